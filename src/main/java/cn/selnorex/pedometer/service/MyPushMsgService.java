package cn.selnorex.pedometer.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import cn.selnorex.pedometer.Contact.ContactUtils;
import cn.selnorex.pedometer.activity.MainActivity;
import cn.selnorex.pedometer.utils.ConfigHelper;
import cn.selnorex.pedometer.utils.Logger;
import cn.selnorex.pedometer.utils.NumberUtils;
import cn.selnorex.pedometer.utils.PublicData;
import cn.selnorex.pedometer.utils.SendCode;
import cn.lbb.w00x.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyPushMsgService extends Service
{

	private final static String TAG = "MyPushMsgService";

	private static final int NO_RESPOND = -3;
	private static final int AUTOSYN_INTERVAL = 300; //5 mins

	private static int unReadsmsNum = 0;

	private static int sendOrderIndex = NO_RESPOND;
	private static int qqmailCount = 0, outlookcount = 0, gmailCount = 0,twitterCount = 0, whatAppCount= 0, facebCount = 0, qqLiteCount = 0, qqCount= 0,weixiCount = 0 ,mailMsgCount = 0 ,lineCount = 0,calMsgCount = 0,skype1Count = 0,skype2Count = 0,instCount=0 ,socMsgCount = 0,gCalCount = 0,androidCalCount = 0;

	private static boolean showDebugToast = false;
	private static long lastSyncCheckTimeStamp = 0;
	private static int lastetState = 0;
	private static long lastCallstateTimeStamp = 0;

	private BluetoothLeService mBluetoothLeService;

	private String mDeviceAddress = "";
	private byte[] byteTotals;
	private Msginfo curMsg = new Msginfo();
	private boolean Needresponse = true;
	private int isEnablesms = 0;
	private int isEnableCall = 0;
	private int isEnableMiscall = 0;

	private int isEnableemail = 0;
	private int isEnableschedule = 0;
	private int isEnablesocial = 0;


	private boolean isNeedConnect = false;
	private String calling_number;
	private boolean isFirstEntry = true;

	private String calling_name;
	private String dvtype;
	private  int  cNum = 0;
	private long recentSetTime = 0;

	private int crruentInfo =1;
	byte[] bytes =null;
	private byte[] byteTotalContens = null;
	private int crruentInfomation =1;
	private boolean needSendMSG = false;

	private MyCallListener customPhoneListener;
	private TelephonyManager tm;
	private Timer timer1;


	@Override
	public IBinder onBind(Intent arg0)
	{
		return null;
	}

	private void refreshMsgCount()
	{
		mailMsgCount =gmailCount + outlookcount +qqmailCount;
		calMsgCount = androidCalCount + gCalCount;

	    socMsgCount =qqLiteCount + qqCount +facebCount + twitterCount + lineCount + whatAppCount +weixiCount +skype1Count + skype2Count + instCount;
	}

	/**
	 * 检查一个字符串是否仅由ASCII字符、拉丁扩展字符和空白组成
	 * @param str 字符串
	 * @return 符合时返回true，否则（包括null）返回false
	 */
	private boolean isAlphaNum(String str)
	{
		if (str == null)
		{
			return false;
		}

		Pattern pattern = Pattern.compile("^[\u00c0-\u017f\u0000-\u007fA-Z0-9a-z\\s]+$");
		Matcher isNum = pattern.matcher(str);

		return isNum.matches();
	}

	/**
	 * 读取来电、未接来电和短信提醒开关，读取失败时全部视为开启
	 */
	private void getPhoneStatus()
	{
		try
		{
			boolean is_callpush = (Boolean)ConfigHelper.getSharePref(getApplicationContext() , "setting" , "NOTI_CALLSW_ITEM_KEY" , ConfigHelper.DATA_BOOLEAN);
			isEnableCall = is_callpush ? 1:0;

			boolean is_callpushmis = (Boolean)ConfigHelper.getSharePref(getApplicationContext() , "setting" , "NOTI_MISCALLSW_ITEM_KEY" , ConfigHelper.DATA_BOOLEAN);
			isEnableMiscall = is_callpushmis ? 1:0;

			boolean is_smspush = (Boolean)ConfigHelper.getSharePref(getApplicationContext() , "setting" , "NOTI_SMSSW_ITEM_KEY" , ConfigHelper.DATA_BOOLEAN);
			isEnablesms = is_smspush ? 1:0;
			Log.d(TAG,"isEnableCall,isEnableMiscall:"+isEnableCall+","+isEnableMiscall);


		}
		catch (Exception e)
		{
			isEnableMiscall = 1 ;
			isEnablesms = 1 ;
			isEnableCall = 1 ;
		}

	}


	private void getTypeByWatchId(String Sn){
		if(Sn!=null && Sn.length()>0){
			String bindDeviceType = Sn.substring(2,5);
			if(bindDeviceType.equals("W00")){
				Log.d(TAG, "\u7528\u6237\u7684\u8bbe\u5907\u662f\uff1aw00");
				dvtype = "is_w00";//用新协议
			}else if(bindDeviceType.equals("W01")){
				Log.d(TAG, "\u7528\u6237\u7684\u8bbe\u5907\u662f\uff1aw01");
				dvtype = "is_w01";//用老协议
			}else{
				dvtype = "is_w00";
			}
		}

	}


	public void sendOrderToDevice(int orderType )
	{
		if(!needSendMSG)
		{
			return;
		}
		String Sn =(String) ConfigHelper.getSharePref(PublicData.appContext2, "setting", "CURRENT_BIND_ID_ITEM",ConfigHelper.DATA_STRING);
		getTypeByWatchId(Sn);
		if(true == PublicData.isSynningSportData)
		{
			return;
		}

		if(mBluetoothLeService ==null)
			return;
		SendCode sendCode = new SendCode(mBluetoothLeService);

		switch (orderType)
		{
		case 0:	//来电
			if(dvtype.equals("is_w00"))
			{
				Log.d(TAG , "\u7528\u65b0\u534f\u8baeW00\u3001W00B:"+calling_name+"---"+calling_number);
				if(calling_name==null){
					sendCode.pushCalling(calling_number);
				}else{
					try {
						sendCode.pushCalling(calling_name);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return;
			}else if(dvtype.equals("is_w01")){
				Log.d(TAG , "\u7528\u8001\u534f\u8baeW01\u3001TX-53/4");
				bytes = new byte[10+45+1];
				bytes[0] = 0x6E;//command group
				bytes[1] = 0x01;//command type
				bytes[2] = (byte) 0xB2;//length
				bytes[bytes.length-1] = (byte) 0x8F;
				if(calling_name==null)
				{
					if(calling_number.equals("00000000000")){
						//未知号码时不填入号码
					}else{
						System.arraycopy(calling_number.getBytes(), 0, bytes, 3, calling_number.getBytes().length);
					}
				}else{
					byte [] bytess;
					if(isAlphaNum(calling_name ) )
					{
						bytess = calling_name.getBytes();
					}
					else
					{
						bytess = calling_name.getBytes();
					}

					if (bytess.length < 52)
					{
						bytess = calling_name.getBytes();
						System.arraycopy(bytess, 0, bytes, 3, bytess.length);
						// 复制数据到第3位开始,原长的

					}
					else
					{
						System.arraycopy(bytess, 0, bytes, 3, 52);

					}
				}



			}
			break;
		case 2://未接来电
			Log.w("MyPushMsgService", "\u672a\u63a5\u6765\u7535== "+cNum+"------"+ContactUtils.UpdateUnAnsweredCalls(getApplicationContext()));
			if(cNum !=ContactUtils.UpdateUnAnsweredCalls(getApplicationContext()))
			{
				cNum = ContactUtils.UpdateUnAnsweredCalls(getApplicationContext());
				Log.w("MyPushMsgService", "\u672a\u63a5\u6765\u7535== "+cNum);
				if(cNum!=0)
				{
					bytes = new byte[] { 0x6E, 0x01, (byte) 0xB3, 0x01, 0x02, (byte) cNum, (byte) 0x8F };
				}
			}
			else
			{
				bytes = null;
			}

			break;
		case 5://未读短信
		{
			int nNum = ContactUtils.UpdateUnreadMmsSms(getApplicationContext());
			Log.w("MyPushMsgService", "\u672a\u63a5\u77ed\u4fe15== "+nNum);
			bytes = new byte[] { 0x6E, 0x01, (byte) 0xB3, 0x01, 0x08, (byte) nNum, (byte) 0x8F };
		}
			break;
		case 8://短信内容
		{
			if(dvtype.equals("is_w00")){
				try {
					if(curMsg.name==null){
						sendCode.pushMessageContent(curMsg.phoneNo, curMsg.content);
						System.out.println("\u77ed\u4fe1\u5185\u5bb9"+curMsg.content + "-------" + curMsg.phoneNo);
					}else{
						sendCode.pushMessageContent(curMsg.name, curMsg.content);
						System.out.println("\u77ed\u4fe1\u5185\u5bb9"+curMsg.content + "------" + curMsg.name);
					}
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}

			}else if(dvtype.equals("is_w01")){
				try {
					bytes = new byte[59];
					// 协议包头
					bytes[0] = 0x6E;

					bytes[1] = 0x01;

					bytes[2] = (byte) 0xB5;

					bytes[3] = 0x01;

					bytes[4] = 0x08;

					bytes[5] = 0x01;

					bytes[bytes.length - 1] = (byte) 0x8F;

					byte[] sms = curMsg.content.getBytes();
					if (sms.length > 52)
					{
						System.arraycopy(sms, 0, bytes, 6, 52);
					}
					else
					{
						// 复制数据到第6位开始,长度为sms.length

						System.arraycopy(sms, 0, bytes, 6, sms.length);
					}
					Log.w(TAG, "\u8981\u53d1\u9001\u7684\u547d\u4ee4\u662f \u65e7\u534f\u8bae="+NumberUtils.bytes2HexString(bytes)+"");

				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

		}
			break;
		case 9://mail


			int nmail = mailMsgCount;
			if (nmail > 0xFF)
			{
				nmail = 0xFF;
			}
			if(mailMsgCount>0)
			{
				Log.wtf(TAG, ">>>>>\u90ae\u4ef6\u6570\u91cf"+mailMsgCount);
			}

			bytes = new byte[]{0x6E , 0x01 , (byte)0xB3 , 0x01 , 0x01 , (byte)nmail , (byte)0x8F};


			break;
		case 11://soc
			int nsoc = socMsgCount;
			if (nsoc > 0xFF)
			{
				nsoc = 0xFF;
			}
			if(socMsgCount>0)
			{
				Log.wtf(TAG, ">>>>>\u793e\u4ea4\u6570\u91cf"+socMsgCount);
			}

			bytes = new byte[]{0x6E , 0x01 , (byte)0xB3 , 0x01 ,0x20, (byte)nsoc , (byte)0x8F};
			break;
		case 10://日历
		{
			int ncal = calMsgCount;
			if (ncal > 0)
			{
				bytes = new byte[] {0x6E , (byte) 0x01 ,(byte)0xB3 , 0x01 ,(byte)0x04,(byte)ncal , (byte)0x8F };
			}
			break;
		}
		case 12:
		{
			bytes = new byte[]{(byte)0x6E , (byte)0x01 ,(byte)0xB3 , (byte)0x02 ,0x40,(byte)0x00 , (byte)0x8F};
			break;
		}
		default:
			break;
		}

		if(bytes!=null)
		{
			Log.w(TAG,"\u63a8\u9001\u8981\u53d1\u9001\u7684\u547d\u4ee4\u662f==="+NumberUtils.bytes2HexString(bytes));
			mBluetoothLeService.sendDataToPedometer(bytes);
			needSendMSG =false;
		}
	}

	public void bindLeService() {
		Intent gattServiceIntent = new Intent(getApplicationContext(), BluetoothLeService.class);
		bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
		IntentFilter Intent1 = BluetoothLeService.makeGattUpdateIntentFilter();
		Intent1.addAction("com.selnorex.new_notification.avitor");
		Intent1.addAction("com.selnorex.del_notification.avitor");
		registerReceiver(mGattUpdateReceiver, Intent1);
	}

	private ServiceConnection mServiceConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
			Log.i(TAG, "onServiceConnected()-->mBluetoothLeService=" + mBluetoothLeService);
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			mBluetoothLeService = null;
			Log.i(TAG, "Service DISCONNECT...");
		}
	};

	private void hideCallingICON()
	{
		try{
			boolean is_callpush = (Boolean)ConfigHelper.getSharePref(getApplicationContext(), "setting", "NOTI_CALLSW_ITEM_KEY", ConfigHelper.DATA_BOOLEAN);
			if(!is_callpush){
				Log.d(TAG, "call notification disable");
			}else{
				isNeedConnect = true;
				Needresponse = true;
				String mDeviceAddress = (String) ConfigHelper.getSharePref(getApplicationContext(),  "setting", "MAC_KEY", ConfigHelper.DATA_STRING);
				mBluetoothLeService.NeedSynTime = false;
				setSendIndex(12);
				if(BluetoothLeService.isConnected)
				{
					Log.d(TAG , "already connected ...");
					sendOrderToDevice(sendOrderIndex);
				} else
				{
					Log.d(TAG , "need connected ...");
					mBluetoothLeService.connect(mDeviceAddress);
				}
			}
		}catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private String getContactNameByNumber(Context context , String number) throws Exception
	{
		String name = null;
		try
		{
			calling_number = number;
			ContentResolver resolver = null;
			Cursor cursor = null;
			Uri uri = Uri.parse("content://com.android.contacts/data/phones/filter/" + calling_number);//uri是用来过滤电话号码的;

			resolver = context.getContentResolver();

			cursor = resolver.query(uri, new String[] {"display_name"},//初始化cursor;
			null,
			null,
			null);

			if (cursor != null &&
			cursor.moveToFirst())
			{
				calling_name = cursor.getString(0);//获取display_name一列的数据;

				Log.d(TAG , "get Contact Name By Number" + calling_name);

				Log.i(TAG , calling_name);

				if (calling_name != null)
				{
					cursor.close();//关闭cursor;
					name = calling_name;
				}
				return name;
			}
		}
		catch (Exception e)
		{
		}
		return name;
	}

	@SuppressLint("NewApi")
	private void myStartForeground()
	{
		String CHANNEL_ID = "cn.selnorex.smartpiece";
		String CHANNEL_NAME = "Channel One";

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
			//如果使用中的设备支持通知灯，则说明此通知通道是带灯的
			notificationChannel.enableLights(true);
			//设置提示灯颜色
			notificationChannel.setLightColor(Color.RED);
			//设置是否显示角标
			notificationChannel.setShowBadge(true);
			//设置锁屏显示
			notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
			//获取通知系统服务
			NotificationManager myService =(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			//创建自定义通知渠道
			if (myService != null) {
				myService.createNotificationChannel(notificationChannel);
			}
		}

		Intent nfIntent = new Intent(this, MainActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, nfIntent, 0);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			Notification.Builder notification = new Notification.Builder(this,CHANNEL_ID)
					.setContentTitle("Message Notify")
					.setTicker(getResources().getString(R.string.app_name))

					.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher))
					.setSmallIcon(R.drawable.ic_launcher)
					.setContentIntent(pendingIntent)
					.setOngoing(true)

					.setWhen(System.currentTimeMillis());

			startForeground(101, notification.build());
		} else
		{
			@SuppressWarnings("deprecation")
			Notification.Builder builder = new Notification.Builder(getApplicationContext()).setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher)).setContentTitle("Message Notify").setSmallIcon(R.drawable.ic_launcher).setWhen(System.currentTimeMillis()).setContentIntent(pendingIntent);
			Notification notification = builder.build();
			startForeground(101, notification);
		}
		Log.e(TAG, "\u521b\u5efa\u524d\u53f0\u670d\u52a1\u6210\u529f");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "MyNotiPushService  Create");
		lastSyncCheckTimeStamp = System.currentTimeMillis()- 280*1000;

		myStartForeground();
		getPhoneStatus();

		// 监控系统短信数据库
		registerObserver();

		bindLeService();
		unReadsmsNum = ContactUtils.UpdateUnreadMmsSms(getApplicationContext());
		Log.e("", "\u672a\u8bfb\u77ed\u4fe1===" + unReadsmsNum);

		tm = (TelephonyManager) this.getSystemService(Service.TELEPHONY_SERVICE);
		customPhoneListener = new MyCallListener(this);
		tm.listen(customPhoneListener, PhoneStateListener.LISTEN_CALL_STATE   );

		timer1 = new Timer();
		timer1.schedule(new TimerTask() {
			@Override
			public void run() {
				if (System.currentTimeMillis() - recentSetTime > 8000)
				{
					sendOrderIndex = NO_RESPOND;
				}
				if ( Math.abs(System.currentTimeMillis() - BluetoothLeService.lastSendCommandTime) >  60000   )
				{
					if ( (Math.abs(System.currentTimeMillis()- lastSyncCheckTimeStamp)/1000) > AUTOSYN_INTERVAL && PublicData.isSynningSportData == false)
					{
						lastSyncCheckTimeStamp = System.currentTimeMillis();
						boolean isAwaysOn = (Boolean) ConfigHelper.getSharePref(PublicData.appContext2, "setting", "ALWAYS_ON_KEY", ConfigHelper.DATA_BOOLEAN);
						String Sn =(String) ConfigHelper.getSharePref(PublicData.appContext2, "setting", "CURRENT_BIND_ID_ITEM", ConfigHelper.DATA_STRING);
						boolean isBinded = true;
						if(Sn==null || "".equals(Sn))
						{
							isBinded = false;
						}
						Log.d("MyPushMsgService","isBinded:" +isBinded);

						if(isAwaysOn && isBinded ){
							TimeZone.getDefault();
							Log.d(TAG,"start new SynBlueData Service");
							Intent intent = new Intent(getApplicationContext(), SynBlueToothDataService.class);
							Log.d(TAG,"Stop  SynBlueData Service");
							stopService(intent);
							try
							{
								Thread.sleep(500);
							} catch (InterruptedException e)
							{
								e.printStackTrace();
							}
							Log.d(TAG,"Start  SynBlueData Service");
							startService(intent);
						}

						else{
							Log.d("MyPushMsgService", "isBinded:"+isBinded+"  isAwaysOn:"+isAwaysOn);
						}
					}
				}

			}

		},1000,1000);
	}


	private void setSendIndex(int index)
	{
		recentSetTime = System.currentTimeMillis();
		sendOrderIndex = index;
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		unregisterObserver();
		tm.listen(customPhoneListener, PhoneStateListener.LISTEN_NONE);
		unregisterReceiver(mGattUpdateReceiver);
		unbindService(mServiceConnection);
		timer1.cancel();
	}

	// 监控系统短信数据库
	private final ContentObserver mSmsMmsObserver = new SmsMmsContentObserver();

	private void unregisterObserver() {
		getContentResolver().unregisterContentObserver(mSmsMmsObserver);
	}

	private void registerObserver()
	{
		getContentResolver().registerContentObserver(Uri.parse("content://sms"), true, mSmsMmsObserver);

	}

	private Handler mhander = new Handler();

	// BroadcastReceiver action
	private final static String ACTION_GATT_CONNECTED = "cn.avitor.selnorex.pedometer.service.ACTION_GATT_CONNECTED";
	private final static String ACTION_GATT_DISCONNECTED = "cn.avitor.selnorex.pedometer.service.ACTION_GATT_DISCONNECTED";
	private final static String ACTION_GATT_SERVICES_DISCOVERED = "cn.avitor.selnorex.pedometer.service.ACTION_GATT_SERVICES_DISCOVERED";
	private final static String ACTION_DATA_AVAILABLE = "cn.avitor.selnorex.pedometer.service.ACTION_DATA_AVAILABLE";
	private final static String EXTRA_DATA = "cn.avitor.selnorex.pedometer.service.EXTRA_DATA";

	private BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (false == PublicData.isSynningSportData || SynBlueToothDataService.isInAutoSynMode)
			{
				final String action = intent.getAction();
				Logger.i(TAG, "BroadcastReceiver.action=" + action);
				if (ACTION_GATT_CONNECTED.equals(action))
				{// 1
					Log.d(TAG, "Connected......................");
				}
				else if (ACTION_GATT_DISCONNECTED.equals(action))
				{// 2
					Log.d(TAG, "DisConnected......................");

				}
				else if (ACTION_GATT_SERVICES_DISCOVERED.equals(action))
				{// 3
					Log.d(TAG, "DISCOVERD......................" + sendOrderIndex);
					Log.d(TAG, "<<<==isNeedConnect:" + isNeedConnect);
					if (isNeedConnect)
					{
						isNeedConnect = false;
						sendOrderToDevice(sendOrderIndex);
					}

				}
				else if (ACTION_DATA_AVAILABLE.equals(action))
				{// 4
					if (Needresponse == false)
					{
						Log.d(TAG, "--Not Need Response");
					}
					else
					{
						byte[] bData = intent.getByteArrayExtra(EXTRA_DATA);

						Log.d(TAG,"\u83b7\u53d6\u5230\u7684\u6570\u636e2"+ NumberUtils.bytes2HexString(bData));
						needSendMSG =false;
					}

				}
				else if (intent.getAction().equals("com.selnorex.new_notification.avitor"))
				{
					needSendMSG =true;
					String newNotyPackageString = intent.getStringExtra("event");
					if (newNotyPackageString != null)
					{
							if (newNotyPackageString.toLowerCase().contains("com.google.android.gm") || newNotyPackageString.toLowerCase().contains("com.android.email"))
							{
								gmailCount++;
								setSendIndex(9);
							}

							else if(newNotyPackageString.contains("com.outlook.Z7") || newNotyPackageString.contains("com.microsoft.office.outlook") || newNotyPackageString.contains("com.outlook")|| newNotyPackageString.contains("com.yahoo.mobile.client.android.mail")|| newNotyPackageString.contains("com.netease.mobimail")|| newNotyPackageString.contains("com.samsung.android.email.provider"))
							{
								//outlook
								outlookcount++;
								setSendIndex(9);

							}
							else if(newNotyPackageString.toLowerCase().contains("com.tencent.androidqqmail"))
							{
								qqmailCount++;
								setSendIndex(9);

							}

							//日历
							else if (newNotyPackageString.toLowerCase().contains("com.android.calendar")
									|| newNotyPackageString.toLowerCase().contains("com.bbk.calendar")
									|| newNotyPackageString.toLowerCase().contains("com.htc.calendar")
									|| newNotyPackageString.toLowerCase().contains("com.samsung.android.app.sreminder")
									|| newNotyPackageString.toLowerCase().contains("com.samsung.android.calendar")
									|| newNotyPackageString.toLowerCase().contains("com.android.providers.calendar")
									|| newNotyPackageString.toLowerCase().contains("com.lenovo.calendar"))
							{

								androidCalCount ++;
								setSendIndex(10);

							}
							else if (newNotyPackageString.toLowerCase().contains("com.google.android.calendar"))
							{

								gCalCount ++;
								setSendIndex(10);

							}
							// 社交
							else if (newNotyPackageString.toLowerCase().contains("com.tencent.qqlite"))//qqlite
							{
								qqLiteCount++;
								setSendIndex(11);

							}
							else if (newNotyPackageString.toLowerCase().contains("com.tencent.mobileqq"))//qq
							{
								qqCount++;
								setSendIndex(11);

							}
							else if (newNotyPackageString.toLowerCase().contains("com.facebook.katana") || newNotyPackageString.toLowerCase().contains("com.facebook.orca"))//facebook
							{
								facebCount++;
								setSendIndex(11);

							}
							else if (newNotyPackageString.toLowerCase().contains("com.twitter.android"))//Twitter
							{
								twitterCount++;
								setSendIndex(11);
							}
							else if (newNotyPackageString.toLowerCase().contains("com.whatsapp"))//whatapp
							{
								whatAppCount++;
								setSendIndex(11);
							}
							else if (newNotyPackageString.toLowerCase().contains("com.tencent.mm"))//weix
							{
								weixiCount++;
								setSendIndex(11);
							}
							else if (newNotyPackageString.toLowerCase().contains("jp.naver.line.android"))//LINE
							{
								lineCount++;
								setSendIndex(11);
							}
							else if (newNotyPackageString.toLowerCase().contains("com.skype.android.verizon"))//skype-1
							{
								skype1Count++;
								setSendIndex(11);
							}
							else if (newNotyPackageString.toLowerCase().contains("com.skype.polaris")
									|| newNotyPackageString.toLowerCase().contains("com.skype.rover")
									|| newNotyPackageString.toLowerCase().contains("com.skype.raider"))//skype-2
							{
								skype2Count++;
								setSendIndex(11);
							}
							else if (newNotyPackageString.toLowerCase().contains("com.instagram.android"))//Instagram
							{
								instCount++;
								setSendIndex(11);
							}

							if(sendOrderIndex >= -1)// 有新通知则按开关发送
							{
								refreshMsgCount();
								Log.d("new-test3" , "add noti: "+" :"+newNotyPackageString+":sendindex :"+sendOrderIndex);
								boolean is_email_on = false;
								boolean is_soc_on = false;
								boolean is_cal_on = false;
								try
								{
									is_email_on = (Boolean)ConfigHelper.getSharePref(getApplicationContext() , "setting" , "NOTI_EMAILSW_ITEM_KEY" , ConfigHelper.DATA_BOOLEAN);
									is_soc_on = (Boolean)ConfigHelper.getSharePref(getApplicationContext() , "setting" , "NOTI_SOCSW_ITEM_KEY" , ConfigHelper.DATA_BOOLEAN);
									is_cal_on = (Boolean)ConfigHelper.getSharePref(getApplicationContext() , "setting" , "NOTI_CALSW_ITEM_KEY" , ConfigHelper.DATA_BOOLEAN);
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
								if(mBluetoothLeService != null && ((sendOrderIndex== 9 && is_email_on) || (sendOrderIndex == 10 && is_cal_on) || (sendOrderIndex == 11 && is_soc_on)))
								{
									isNeedConnect = true;
									Needresponse = true;

									mDeviceAddress = (String) ConfigHelper.getSharePref(getApplicationContext(),  "setting", "MAC_KEY", ConfigHelper.DATA_STRING);
									mBluetoothLeService.NeedSynTime = false;
									mDeviceAddress = (String) ConfigHelper.getSharePref(getApplicationContext(),  "setting", "MAC_KEY", ConfigHelper.DATA_STRING);
									if(BluetoothLeService.isConnected)
									{
										Log.d(TAG , "already connected ...");
										sendOrderToDevice(sendOrderIndex);
									} else
									{
										Log.d(TAG , "need connected ...");
										mBluetoothLeService.connect(mDeviceAddress);
									}
								}

							}


					}
				}
				else if (intent.getAction().equals("com.selnorex.del_notification.avitor"))
				{
					String delNotyPackageString = intent.getStringExtra("event");
					if (delNotyPackageString != null)
					{
							if (delNotyPackageString.toLowerCase().contains("com.google.android.gm") || delNotyPackageString.toLowerCase().contains("com.android.email"))
							{
								gmailCount = 0;
								setSendIndex(9);
							}
							else if(delNotyPackageString.contains("com.outlook.Z7")||delNotyPackageString.contains("com.microsoft.office.outlook") || delNotyPackageString.contains("com.outlook")|| delNotyPackageString.contains("com.yahoo.mobile.client.android.mail")|| delNotyPackageString.contains("com.netease.mobimail")|| delNotyPackageString.contains("com.samsung.android.email.provider"))
							{
								//outlook
								outlookcount = 0;
								setSendIndex(9);
							}
							else if(delNotyPackageString.toLowerCase().contains("com.tencent.androidqqmail"))
							{
								//QQ mail
								qqmailCount = 0;
								setSendIndex(9);
							}

							//日历
							else if (delNotyPackageString.toLowerCase().contains("com.android.calendar")
									|| delNotyPackageString.toLowerCase().contains("com.bbk.calendar")
									|| delNotyPackageString.toLowerCase().contains("com.htc.calendar")
									|| delNotyPackageString.toLowerCase().contains("com.samsung.android.app.sreminder")
									|| delNotyPackageString.toLowerCase().contains("com.samsung.android.calendar")
									|| delNotyPackageString.toLowerCase().contains("com.android.providers.calendar")
									|| delNotyPackageString.toLowerCase().contains("com.lenovo.calendar"))
							{

								androidCalCount = 0;
								setSendIndex(10);

							}
							else if (delNotyPackageString.toLowerCase().contains("com.google.android.calendar"))
							{

								gCalCount = 0;
								setSendIndex(10);

							}
							// 社交
							else if (delNotyPackageString.toLowerCase().contains("com.tencent.qqlite"))//qqlite
							{
								qqLiteCount = 0;
								setSendIndex(11);

							}
							else if (delNotyPackageString.toLowerCase().contains("com.tencent.mobileqq"))//qq
							{
								qqCount = 0;
								setSendIndex(11);

							}
							else if (delNotyPackageString.toLowerCase().contains("com.facebook.katana") || delNotyPackageString.toLowerCase().contains("com.facebook.orca"))//facebook
							{
								facebCount = 0;
								setSendIndex(11);

							}
							else if (delNotyPackageString.toLowerCase().contains("com.twitter.android"))//Twitter
							{
								twitterCount = 0;
								setSendIndex(11);
							}
							else if (delNotyPackageString.toLowerCase().contains("com.whatsapp"))//whatapp
							{
								whatAppCount = 0;
								setSendIndex(11);
							}
							else if (delNotyPackageString.toLowerCase().contains("com.tencent.mm"))//weix
							{
								weixiCount = 0;
								setSendIndex(11);
							}
							else if (delNotyPackageString.toLowerCase().contains("jp.naver.line.android"))//LINE
							{
								lineCount = 0;
								setSendIndex(11);
							}
							else if (delNotyPackageString.toLowerCase().contains("com.skype.android.verizon"))//skype-1
							{
								skype1Count = 0;
								setSendIndex(11);
							}
							else if (delNotyPackageString.toLowerCase().contains("com.skype.polaris")
									|| delNotyPackageString.toLowerCase().contains("com.skype.rover")
									|| delNotyPackageString.toLowerCase().contains("com.skype.raider"))//skype-2
							{
								skype2Count = 0;
								setSendIndex(11);
							}
							else if (delNotyPackageString.toLowerCase().contains("com.instagram.android"))//Instagram
							{
								instCount = 0;
								setSendIndex(11);
							}

							if(sendOrderIndex >= -1)
							{
								Log.d("new-test3" , "add noti: "+" :"+delNotyPackageString+":sendindex :"+sendOrderIndex);

								Log.d("new-test3" , "remove noti: "+delNotyPackageString);
							}
						}

					}
			}


		}
	};

	long lastTimeofCall = 0;
	long lastTimeofUpdate =0;
	long threshold_time = 1000l;

	private class SmsMmsContentObserver extends ContentObserver
	{
		public SmsMmsContentObserver() {
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange) {
			//防止一次电话返回两次短信所作判断
			needSendMSG =true;
			lastTimeofCall = System.currentTimeMillis();

			if((lastTimeofCall-lastTimeofUpdate)>threshold_time)
			{
				if(false == PublicData.isSynningSportData || true == SynBlueToothDataService.isInAutoSynMode)
				{
					// 区分手机设置并发取来的短信
					getPhoneStatus();
					if (isEnablesms!= 0)
					{
						Timer timer = new Timer();
						timer.schedule(
								new TimerTask() {
									@Override
									public void run() {
										int nNum = ContactUtils
												.UpdateUnreadMmsSms(getApplicationContext());
										Log.d(TAG ,"unreadnum:"+unReadsmsNum+"nNum:"+nNum);

										if (nNum > 0)
										{
											curMsg = getSmsFromPhone();
											setSendIndex(5);
											setSendIndex(8);
											if(mBluetoothLeService != null)
											{
												isNeedConnect = true;
												Needresponse = true;
												String mDeviceAddress = (String) ConfigHelper.getSharePref(getApplicationContext(),
														"setting",
														"MAC_KEY", ConfigHelper.DATA_STRING);

												mBluetoothLeService.NeedSynTime = false;

												if(BluetoothLeService.isConnected)
												{
													Log.d(TAG,"already connected ...");
													sendOrderToDevice(sendOrderIndex);
												}else
												{
													Log.d(TAG,"need connected ...");
													mBluetoothLeService.NeedSynTime = false;

													mBluetoothLeService.connect(mDeviceAddress);
												}
											}

										}
										else if (nNum < unReadsmsNum)
										{
											// 短信个数有所减少
											setSendIndex(5);
											setSendIndex(8);

										}
										Log.e(TAG, "------\u672a\u8bfb\u77ed\u4fe1---" + nNum + "," + unReadsmsNum);
										unReadsmsNum = nNum;
									}
								}, 1000);
						super.onChange(selfChange);
						lastTimeofUpdate = lastTimeofCall;
					}
				}

			}
		}
	}


	private Uri SMS_INBOX = Uri.parse("content://sms/inbox");

	public Msginfo getSmsFromPhone()
	{
		try
		{
			Msginfo msg1 = new Msginfo();
			ContentResolver cr =  getContentResolver();
			String[] projection = new String[] {"address", "person", "body","date"};
			String where = " type = 1 and read = 0 and  date >  "
					+ (System.currentTimeMillis() - 30000);

			Cursor cur = cr.query(SMS_INBOX, projection, where, null, "date desc");

			if (cur == null)
			{
				return null;
			}
			if (cur.moveToNext()) {

				SimpleDateFormat sdf = new  SimpleDateFormat( "yyyyMMddHHmmss");
				String number = cur.getString(cur.getColumnIndex("address"));//手机号
				String name = "1";
				try
				{
					name = getContactNameByNumber(getApplicationContext(), number);
				}
				catch (Exception e1)
				{
					e1.printStackTrace();
				}// 取发件人的名字


				String body = cur.getString(cur.getColumnIndex("body"));
				sdf.format(new Date(cur.getLong(cur
						.getColumnIndex("date"))));


				msg1.name = name;
				msg1.phoneNo = number;
				msg1.content = body;
				msg1.recvTimeMs = cur.getLong(cur.getColumnIndex("date"));
				msg1.contentindex = 1;
				msg1.nameindex = 1;


				if (name == null)
				{
					msg1.namePacketCount = 1;
				} else if (name.getBytes().length > 57)
				{
					msg1.namePacketCount = 2;

				} else
				{
					msg1.namePacketCount = 1;

				}

				if(body == null)
				{
					msg1.contentPacketCount = 1;
				}
				else if(body.getBytes().length > 57)
				{
					msg1.contentPacketCount = 2;
				} else
				{
					msg1.contentPacketCount = 1;
				}
			}else
			{
				msg1 = null;
			}
			return msg1;
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return null;
	}

	class Msginfo
	{
		public String name;

		public String phoneNo;
		// 短信内容
		public String content;
		public int nameindex = 1;
		public int namePacketCount = 1;

		// 短信内容包的序列号 开始于0x01
		public int contentindex = 1;
		// 短信内容包的总数
		public int contentPacketCount = 1;
		// 短信到达时间
		public long recvTimeMs;
	}

	class MyCallListener extends PhoneStateListener {
		private Context context;

		public MyCallListener(Context context) {
			super();
			this.context = context;
		}

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {

			Log.d(TAG , "into onCallStateChanged");
			needSendMSG =true;
			if(Math.abs(System.currentTimeMillis() - lastCallstateTimeStamp)<500)
			{
				Log.d(TAG ,"state change interval too fast, Skip...");
				return;
			}
			lastCallstateTimeStamp = System.currentTimeMillis();
			Log.w(TAG, "<<==CallListener call state changed : " + incomingNumber);
			if(false == PublicData.isSynningSportData || true == SynBlueToothDataService.isInAutoSynMode)
			{
				getPhoneStatus();
				calling_number = incomingNumber;
				Log.w(TAG, "<<==state:" + state+ "  " + calling_number);

				// 响铃后直接挂断视为未接来电
				if(lastetState == 1 && state == 0 && isEnableMiscall ==1 && mBluetoothLeService != null)
				{
					mhander.postDelayed(new Runnable() {
						@Override
						public void run() {

							isNeedConnect = true;
							Needresponse = true;
							mDeviceAddress = (String) ConfigHelper.getSharePref(getApplicationContext(),  "setting", "MAC_KEY", ConfigHelper.DATA_STRING);

							mBluetoothLeService.NeedSynTime = false;
							needSendMSG = true;
							setSendIndex(2);
							if(BluetoothLeService.isConnected)
							{
								Log.d(TAG , "already connected ...");
								sendOrderToDevice(sendOrderIndex);
							} else
							{
								Log.d(TAG , "need connected ...");
								mBluetoothLeService.connect(mDeviceAddress);
							}
						}
					}, 1000);
				}
				lastetState = state;

				switch (state)
				{
					case TelephonyManager.CALL_STATE_RINGING://来电
						try
						{
							calling_number = incomingNumber;
						}
						catch (Exception e)
						{
							calling_number = incomingNumber;
						}

						// 获取联系人信息
						try
						{
							calling_name = getContactNameByNumber(context, calling_number);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}

						Log.d(TAG , "calling_number = " + calling_number);
						if (calling_number != null &&
								calling_number.length() > 2)
						{
							Log.d(TAG , "calling_number = " + calling_number);
							boolean is_callpush = (Boolean) ConfigHelper.getSharePref(context, "setting", "NOTI_CALLSW_ITEM_KEY", ConfigHelper.DATA_BOOLEAN);
							if (!is_callpush || mBluetoothLeService == null)
							{
								Log.d("MyPushMsgService", "call notification disable");
								break;
							} else
							{
								Log.d(TAG, "incoming call" + incomingNumber + " , now connect bluetooth device..");
								if (calling_name != null && calling_name.length() > 0)
									Log.w(TAG, "incoming name is " + calling_name);

								isNeedConnect = true;
								Needresponse = true;

								String mDeviceAddress = (String) ConfigHelper.getSharePref(context, "setting", "MAC_KEY", ConfigHelper.DATA_STRING);

								mBluetoothLeService.NeedSynTime = false;
								setSendIndex(0);
								if (BluetoothLeService.isConnected)
								{
									Log.d(TAG, "already connected ...");
									sendOrderToDevice(sendOrderIndex);
								} else
								{
									Log.d(TAG, "need connected ...");
									mBluetoothLeService.connect(mDeviceAddress);
								}
							}

						}
						Log.w(TAG, "<<==RINGING");
						break;
					case TelephonyManager.CALL_STATE_IDLE:
						// 电话结束
						if (isFirstEntry)
						{
							isFirstEntry = false;
						} else
						{
							hideCallingICON();
						}
						Log.d(TAG , "call notification----->>IDLE");

						break;
					case TelephonyManager.CALL_STATE_OFFHOOK:
						// go off hook

						Log.d(TAG , "call notification----->>OFFHOOK");
						hideCallingICON();

						break;
				}
			}


		}
	}


}
