/*
 * Runs one automatic sync session with a Bluetooth LE pedometer as a started Android service, then
 * starts UploadDataService and stops itself. initService binds BluetoothLeService and registers
 * mGattUpdateReceiver. Each GATT broadcast then either reconnects or hands the device's reply
 * frame to parseBytesArray, which stores values and picks the next orderType for
 * sendOrderToDevice. The session steps from the delete-mode order through day totals, sport and
 * sleep detail records (saved by the AsyncTasks) and delete orders. Every path ends in a mHandler
 * message that calls stopSelf, with a 25 s watchdog as the last resort; orderType, the counters
 * and the flags are shared by all of these callbacks.
 */
package cn.selnorex.pedometer.service;

import android.app.Service;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import cn.selnorex.pedometer.model.SleepData;
import cn.selnorex.pedometer.model.SportDataCache;
import cn.selnorex.pedometer.model.SportsData;
import cn.selnorex.pedometer.model.SportsEveryDate;
import cn.selnorex.pedometer.utils.ConfigHelper;
import cn.selnorex.pedometer.utils.HttpUtil;
import cn.selnorex.pedometer.utils.Logger;
import cn.selnorex.pedometer.utils.NumberUtils;
import cn.selnorex.pedometer.utils.PublicData;
import cn.selnorex.pedometer.utils.TimesrUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SynBlueToothDataService extends Service {

	private static final String TAG = "SynBlueToothDataService";
	private BluetoothLeService mBluetoothLeService;
	private BluetoothGattService mGattPedometerService;
	private BluetoothGattCharacteristic mGattPedometerCharacteristic_1;
	private BluetoothGattCharacteristic mGattPedometerCharacteristic_2;

	/**
	 * Set true by the connected, discovered and data broadcasts and false on disconnect; both save
	 * tasks read it to choose between sending the next order and reconnecting first.
	 */
	private boolean mConnected = false;
	private boolean mServiceDiscovered = false;
	private boolean isReaded = false;
	/**
	 * Cleared when order 5 (sport details) is sent and set when the sport end marker arrives;
	 * CANCEL persists the day's totals only while it is true.
	 */
	private boolean isSynSportDataFinish = false;

	/**
	 * The two *data_count fields hold the record counts the device announces, the two cur* fields
	 * count records actually received; each save step runs only when its pair is equal.
	 */
	private int sportdata_count = 0;
	private int sleepdata_count = 0;
	private int cursport_count = 0;
	private int cursleep_count = 0;
	private int currentSteps;
	private int currentSleeps;

	private List<SportsData> mGetPedometerSportsDataList;
	private List<SleepData> mGetPedometerSleepDataList;

	/**
	 * One counter for GATT timeouts and disconnections together; once it passes 20, the next such
	 * broadcast posts CANCEL.
	 */
	private int total = 0;
	private String mDeviceAddress = "";
	/**
	 * Read and cleared when the totals reply is parsed: true makes the session go on with order
	 * 12, false ends it with CANCEL.
	 */
	public static boolean isNeedSynSleepData = false;

	public static boolean isInAutoSynMode = false;

	private static final int RESULT_DATA_LOADED = 333;
	private static final int CANCEL = 9999;
	private static final int FINISH_CLOSE = 1112;
	private static final int UNFINISH_CLOSE = 1111;
	
	private String lastDate ;
	private String lastTime ;

	private static final long SPLASHTIME = 3000;
	private static final int STOPSPLASH = 0;
	private static final int SLEEP_DATA_LOADED = 11222;
	private static final int SPORTS_DATA_LOADED = 11333;
	/**
	 * Delay of the UNFINISH_CLOSE watchdog posted in initService; after 25 s the service stops
	 * whatever step it is in.
	 */
	private static final long TIME_PERIOD = 25000;
	private DBService dbService;
	private DBService2 dbService2;

	private List<SportsData> mSportsDataListFromDb ;

	int battery = 0;
	/**
	 * Current step of the session: sendOrderToDevice maps it to a frame, and the ack switch, the
	 * timeout resend and getGattServiceAndSendData read it. It must be set before each send.
	 */
	private int orderType = 0;
	private int retValue = 0;
	/**
	 * -1 after each send or received data broadcast, 0 once a recognised reply is parsed; it is
	 * only logged.
	 */
	private int finishValue = -1;
	/**
	 * Becomes 1 when the totals reply is parsed, so CANCEL reports 0 rather than -1 when sport
	 * details never completed.
	 */
	private int isfinishTotal = -1;

	private boolean mIsBind = false;

	private boolean  isSaveData = false;
	private boolean isBack = false;
	/**
	 * True while no sport detail record is pending; the first record clears it, and the sport end
	 * marker saves the list only while it is false.
	 */
	private boolean isGetSportsDataFinished = true;
	private boolean isGetSleepDataFinished = true;

	private int TotalStepCount = 0;
	private int totalStep = 0;
	private double totaldis = 0;
	private int totalCal = 0;
	private float stepLength = 0;
	/**
	 * Time of the previous sport record; a record within one second of it is dropped.
	 */
	private long lastTimeStamp = 0;
	/**
	 * Hourly sums of new sport records, keyed by date and hour, written to the database when the
	 * sport end marker arrives.
	 */
	private List<SportDataCache> mSportDataCacheList;
	/**
	 * Sleep records with consecutive repeats removed, saved as the sleep cache; lastRecvSleepData
	 * holds the last record added to it.
	 */
	private List<SleepData> mLocalSleepDataList;	
	private SleepData lastRecvSleepData;
	private int count,otherCount;
	

	private HttpUtil httpUtil = new HttpUtil();

	@Override
	public IBinder onBind(Intent intent) {
		// Binding returns no interface: the service only runs when started, and it ends itself
		// through stopSelf in mHandler.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "SynBlue..Service OnCreate");
		initService();
	}

	/**
	 * Prepares all state before bindLeService is called last, so every list and counter exists
	 * before the first GATT broadcast can reach the receiver.
	 */
	private void initService() {
		PublicData.isSynningSportData = true;
		isInAutoSynMode = true;
		mServiceDiscovered = false;
		httpUtil = new HttpUtil(this);

		mDeviceAddress = (String) ConfigHelper.getSharePref(this, "setting",
				"MAC_KEY", ConfigHelper.DATA_STRING);
		Logger.i(TAG, "mac=" + mDeviceAddress);
		dbService = new DBService(this);
		dbService2 = new DBService2(this);

		// Order 8 is the first one sent once services are discovered; its success ack moves the
		// session on to order 1 (day totals).
		orderType = 8;
		
		mGetPedometerSleepDataList = new ArrayList<SleepData>();
		mGetPedometerSportsDataList = new ArrayList<SportsData>();
		mSportsDataListFromDb = new ArrayList<SportsData>();
		mSportDataCacheList = new ArrayList<SportDataCache>();
		mSportDataCacheList.clear();
		mLocalSleepDataList = new ArrayList<SleepData>();

		lastRecvSleepData = new SleepData(0,0);
	
		// Snapshot of stored sport records taken once at start; isUniqueSportData checks each new
		// record against it.
		mSportsDataListFromDb = dbService.getAllSportsDataList();
		Log.d(TAG, ">>>>start:"
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
						.format(new Date()));
		// Watchdog: if the session has not stopped within TIME_PERIOD, UNFINISH_CLOSE stops it.
		mHandler.sendEmptyMessageDelayed(UNFINISH_CLOSE, TIME_PERIOD);
		sportdata_count =0;
		sleepdata_count = 0;
		cursport_count = 0;
		cursleep_count = 0;
		bindLeService();
	}

	/**
	 * The receiver is unregistered only when mIsBind is set, because bindLeService registers it
	 * together with the bind.
	 */
	@Override
	public void onDestroy() {
		PublicData.isSynningSportData = false;
		isInAutoSynMode = false;
		Logger.w(TAG, "onDestroy()-->");
		if (mIsBind) {
			unbindService(mServiceConnection);
			unregisterReceiver(mGattUpdateReceiver);
			if (mBluetoothLeService != null) {
				mBluetoothLeService.close();
			}
			mBluetoothLeService = null;
			mIsBind = false;
		}
		super.onDestroy();
	}

	/**
	 * 绑定蓝牙服务并注册广播接收
	 */
	public void bindLeService() {
		Log.d(TAG, "bind Service..");
		// Set before binding so that onDestroy undoes both the bind and the receiver registration
		// even if the connection callback never arrives.
		mIsBind = true;
		Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
		bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
		registerReceiver(mGattUpdateReceiver,
				BluetoothLeService.makeGattUpdateIntentFilter());

	}

	/**
	 * 服务管理类
	 */
	private final ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder service) {
			// Connects to the MAC read in initService as soon as the binder arrives; NeedSynTime
			// is cleared before this and before every reconnect.
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service)
					.getService();
			mBluetoothLeService.NeedSynTime = false;
			Log.d(TAG, "connnect dev :" + mDeviceAddress);
			mBluetoothLeService.connect(mDeviceAddress);
			Log.i(TAG, "onServiceConnected()-->mBluetoothLeService="
					+ mBluetoothLeService);
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			Log.d(TAG, "<<===>>onServiceDisconnected");
			mBluetoothLeService = null;
		}
	};

	/**
	 * 蓝牙分发广播
	 */
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Connected only marks the link; timeout and disconnect count toward total and retry;
			// services discovered sends the current order; data available, and any other action
			// from the filter, pass the byte payload to parseBytesArray.
			final String action = intent.getAction();
			Logger.i(TAG, "BroadcastReceiver.action=" + action);
			if ("cn.avitor.selnorex.pedometer.service.ACTION_GATT_CONNECTED".equals(action)) {
				mConnected = true;
			} else if ("cn.avitor.selnorex.pedometer.service.ACTION_GATT_TIMEOUT".equals(action)) {
				total++;
				Log.d(TAG, "<<====蓝牙超时次数total:" + total);
				if (total > 20)
					mHandler.sendEmptyMessage(CANCEL);
				// The current order is resent even on the same broadcast that has just posted
				// CANCEL.
				sendOrderToDevice(orderType);
			} else if ("cn.avitor.selnorex.pedometer.service.ACTION_GATT_DISCONNECTED"
					.equals(action)) {
				Log.d(TAG, "<<===>>222222222222222222222222");
				Log.d(TAG, "<<===>>蓝牙断开");
				mConnected = false;
				mServiceDiscovered = false;
				total++;
				Log.d(TAG, "<<====蓝牙断开次数total:" + total);
				Logger.w(TAG, "<<===>>isGetSportsDataFinished=" + isGetSportsDataFinished + " | SportsDataList="
						+ mGetPedometerSportsDataList);
				Logger.w(TAG, "<<===>>isGetSleepDataFinished=" + isGetSleepDataFinished+ " | SleepDataList="
						+mGetPedometerSleepDataList);
					Log.d(TAG, "<<===>>没有待保存的运动和睡眠数据，进入重连！");
					Log.d(TAG, "<<====total22:" + total);
					if (total > 20){
						mHandler.sendEmptyMessage(CANCEL);
					}
					// Reconnect: when services are discovered again, getGattServiceAndSendData
					// resends orderType, so the session resumes at the step it was on.
					if (mBluetoothLeService != null) {
						Log.d(TAG, "<<===>>mDeviceAddress:" + mDeviceAddress);
						mBluetoothLeService.NeedSynTime = false;
						boolean result1 = mBluetoothLeService
								.connect(mDeviceAddress);
						Log.d(TAG, "<<===>>result1:" + result1+" orderType="+orderType);
					}
			} else if ("cn.avitor.selnorex.pedometer.service.ACTION_GATT_SERVICES_DISCOVERED"
					.equals(action)) {
				Log.d(TAG, "service Discovered..");
				BluetoothLeService.SendTimeOut = true;
				mConnected = true;
				mServiceDiscovered = true;
				Log.d(TAG, "<<===>>333");
				Log.d(TAG,
						"====>>BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED");
				getGattServiceAndSendData();
			} else if ("cn.avitor.selnorex.pedometer.service.ACTION_DATA_AVAILABLE".equals(action)) {
				mConnected = true;
				finishValue = -1;
				final byte[] str = intent
						.getByteArrayExtra("cn.avitor.selnorex.pedometer.service.EXTRA_DATA");
				Logger.e(TAG,
						"获取到的数据："
								+ NumberUtils.bytes2HexString(str));
				Log.d(TAG,"<<==data length is "+str.length);
				parseBytesArray(str);
			} else {
				finishValue = -1;
				final byte[] str = intent
						.getByteArrayExtra("cn.avitor.selnorex.pedometer.service.EXTRA_DATA");
				Logger.e(TAG,
						"获取到的数据111："
								+ NumberUtils.bytes2HexString(str));
				// 根据蓝牙传过来的数据，进行解析
				parseBytesArray(str);

			}

		}

	};

	/**
	 * Linear scan by sport_time_stamp over the database snapshot; a null or empty snapshot makes
	 * every record unique. Records received in this session are not in the snapshot, so they are
	 * not compared with each other here.
	 */
	private boolean isUniqueSportData(SportsData newData) {
		boolean isUnique = true;
		if (mSportsDataListFromDb == null
				|| mSportsDataListFromDb.size() == 0) {
			isUnique = true;
		} else {
			for (SportsData mData : mSportsDataListFromDb) {
				if (newData.sport_time_stamp == mData.sport_time_stamp) {
					isUnique = false;
					break;
				}
			}
		}
		return isUnique;
	}

	/**
	 * Frames start with 0x6E and end with 0x8F; the length and the third byte pick the reply type.
	 * The blocks are separate ifs, so one frame can match several: every six-byte ack also enters
	 * the block at 324.
	 */
	private void parseBytesArray(final byte[] str){
		//电量
		if (str.length ==5 && str[0] == 0x6E && str[1] == 0x01 && str[2] == 0x00 && str[4] == (byte) 0x8F){
			finishValue = 0;
			battery = str[3]*5;
			if (battery >100){
				battery = 100;
			}
			
			lastDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			lastTime = new SimpleDateFormat("HH:mm").format(new Date());
			
			for (int i=0;i<str.length;i++){
				Log.i(TAG, ">>>RS-电量bytes["+i+"]:"+str[i]);
			}
			
			// After a battery reply, order 7 is sent and the generic ack block will not resend.
			retValue =1;
			orderType = 7;
			sendOrderToDevice(orderType);
		}
		
		// Matches every six-byte frame whose third byte is 0x01, including order acks and end
		// markers; it resends only while retValue is 0 and services are discovered, and retValue
		// is 1 from the first send on.
		if (str.length == 6 && str[0] == 0x6E && str[2] == 0x01) {
			finishValue = 0;
			if (retValue == 0 && mServiceDiscovered)
				sendOrderToDevice(orderType);
			retValue = 1;
		}
		
		//个人信息
		if (str.length == 12 && str[0] == 0x6E && str[1]==0x01 && str[2]==0x0B && str[11]==(byte)0x8F) {
			int a = NumberUtils.byteToInt(new byte[] { str[3]});
			boolean issex = false;
			if (a == 0) {
				issex = true;
			}
			int height = NumberUtils.byteToInt(new byte[] { str[8] });
			Log.d(TAG, "<<issex:" + a+"|bytes[3]:"+str[3]+"|bytes[8]:"+str[8] + "|height:"+height);
			ConfigHelper.setSharePref(this, "setting", "SEX_OLD_ITEM", issex);
			ConfigHelper.setSharePref(this, "setting", "HEIGHT_OLD_ITEM", height);
			
			orderType = 11;
			sendOrderToDevice(orderType);
		}
		else if (str.length == 6 && str[0] == 0x6E && str[1] == 0x01
				&& str[2] == 0x01 && str[3] == 50 && str[5] == (byte) 0x8F) {
			if (str[4] == 0) {
				switch (orderType) {
				case 8:
					Log.d(TAG, "set manual delete data success!");
					orderType = 1;
					sendOrderToDevice(orderType);
					break;
				case 9:
					Log.d(TAG, "manual delete sportdata success!");
					orderType = 2;
					sendOrderToDevice(orderType);
					break;
				case 10:
					Log.d(TAG, "manual delete sleepdata success!");
					
						mHandler.sendEmptyMessage(CANCEL);
						// orderType becomes 11 after CANCEL is posted; nothing is sent for it
						// here.
						orderType = orderType + 1;
					break;
				default:
					orderType = 1;
					sendOrderToDevice(orderType);
					break;
				}
			}

			else {
				Log.d(TAG, "set manual delete data Fail, cursend Order :"
						+ orderType);
				mHandler.sendEmptyMessage(CANCEL);
			}
		} else if (str.length == 8 && str[0] == 0x6E && str[1] == 0x01
				&& str[2] == 0x12 && str[7] == (byte) 0x8F) {
			// Sport record count from bytes 3 to 6; order 5 then asks for the sport detail
			// records.
			sportdata_count = NumberUtils.byteReverseToInt(new byte[] { str[3],
					str[4], str[5], str[6] });
			Log.d(TAG, "sport data count:" + sportdata_count);
			orderType = 5;
			sendOrderToDevice(orderType);
		} else if (str.length == 8 && str[0] == 0x6E && str[1] == 0x01
				&& str[2] == 0x15 && str[7] == (byte) 0x8F) {
			// Sleep record count; order 4 then asks for the sleep detail records.
			sleepdata_count = NumberUtils.byteReverseToInt(new byte[] { str[3],
					str[4], str[5], str[6] });
			Log.d(TAG, "sleep data count:" + sleepdata_count);
			orderType = 4;
			sendOrderToDevice(orderType);

		}
		
		// Day totals reply: energy in bytes 3 to 6, calories in 7 to 10, steps in 11 to 14, goal
		// in 15 to 18.
		if (str.length == 20 && str[0] == 0x6E && str[2] == 0x0F
				&& str[19] == (byte) 0x8F) {
			finishValue = 0;
			boolean sex = (boolean) ConfigHelper.getSharePref(this,
					"setting", "SEX_OLD_ITEM", ConfigHelper.DATA_BOOLEAN);
			int currentItemHeight = 0;
			currentItemHeight = (int) ConfigHelper.getSharePref(this,
					"setting", "HEIGHT_ITEM", ConfigHelper.DATA_INT);
			String sheight = (String) ConfigHelper.getSharePref(this,
					"setting", "info_height", ConfigHelper.DATA_STRING);
			String hUnit = (String) ConfigHelper.getSharePref(this, "setting",
					"heightunit", ConfigHelper.DATA_STRING);
			int height = 0;
			if ("0".equals(hUnit)) {
				try {
					height = (int) (Float.valueOf(sheight) * 2.54);
				} catch (Exception e) {
				}
			} else {
				try {
					height = (int) (Float.valueOf(sheight).floatValue());
				} catch (Exception e) {
				}
			}
			
			int height_old = (int) ConfigHelper.getSharePref(this, "setting",
					"HEIGHT_OLD_ITEM", ConfigHelper.DATA_INT);
			Log.d(TAG, "<<===height-old:"+height_old);
			// The height used is the one the device sent in the personal-info reply; sheight still
			// decides whether the default step lengths apply when it is empty.
			height = height_old;
			// Step length is height times 0.415 when sex is true and 0.413 otherwise, e.g. height
			// 170 gives 70.55; the defaults 70.55 and 66.08 apply when info_height is empty.
			if (sex) {
				if ("".equals(sheight)) {
					stepLength = 70.55f;
				} else {
					stepLength = (float) (height * 0.415);
				}
			} else {
				if ("".equals(sheight)) {
					stepLength = 66.08f;
				} else {
					stepLength = (float) (height * 0.413);
				}
			}
			currentSteps = NumberUtils.byteReverseToInt(new byte[] { str[11],
					str[12], str[13], str[14] });
			Logger.writeLog(TAG, "自动同步汇总数据 steps :"+currentSteps);
			Log.d("test-data", "汇总数据 steps :"+currentSteps);
			int targetSteps = (Integer) ConfigHelper.getSharePref(this,
					"setting", "total_target_steps_key", ConfigHelper.DATA_INT);
			
			SportsEveryDate mData = new SportsEveryDate();
			Calendar calendar = Calendar.getInstance();
			long morning = TimesrUtils.getTimesMorning(calendar);
			mData.date_time_stamp = morning;
			mData.date_steps = currentSteps;
			mData.date_cal = NumberUtils.byteReverseToInt(new byte[] { str[7],
					str[8], str[9], str[10] });
			mData.date_energy = NumberUtils.byteReverseToInt(new byte[] {
					str[3], str[4], str[5], str[6] });
			mData.date_goal_energy = NumberUtils.byteReverseToInt(new byte[] {
					str[15], str[16], str[17], str[18] });
			
			// Distance is steps times step length over 100, e.g. 10000 steps at 70.55 give 7055.
			int dists2 = (int) (currentSteps * stepLength / 100);
			ConfigHelper.setSharePref(this, "setting", "cur_steps_total",currentSteps);
			ConfigHelper.setSharePref(this, "setting", "cur_calories_total",mData.date_cal);
			ConfigHelper.setSharePref(this, "setting", "cur_dis_total",dists2);

			// Kept in fields so CANCEL can write them under the TEMP_DAY* keys once sport details
			// have finished.
			totalStep = currentSteps;
			totaldis = dists2;
			totalCal = mData.date_cal;
			
			isfinishTotal = 1;
			
			// The session either continues with order 12 or ends here with CANCEL.
			if (isNeedSynSleepData) {
				isNeedSynSleepData = false;
				Log.d(TAG,".............need SynSleepData: true");
				orderType = 12;
				sendOrderToDevice(orderType);
			} else {
				Log.d(TAG,".............need SynSleepData: false");
				mHandler.sendEmptyMessage(CANCEL);
			}

		}
		// Sleep end marker: with status 0 and every announced record received, the deduplicated
		// cache is written at once and the full list is saved on a background task; otherwise the
		// session is cancelled.
		if (str.length == 6 && str[0] == 0x6E && str[2] == 0x01
				&& str[3] == (byte) 0x31 && str[5] == (byte) 0x8F) {
			finishValue = 0;
			for (int i=0;i<str.length;i++){
				Log.i(TAG, "<<===>>|>>>RS-猎取睡眠详细数据bytes["+i+"]:"+str[i]);
			}
			isGetSleepDataFinished = true;
			if (str[4] == 0) {
				Logger.d(TAG, "<<===>>后台线程启动-->要保存的睡眠数据条数="+mGetPedometerSleepDataList.size()+"<--");
				if (cursleep_count == sleepdata_count) {
					Log.d(TAG,"cursleep_count:"+cursleep_count+"  sleepcount:"+sleepdata_count+"  is equal");
				
					dbService.saveSleepCacheDataList(mLocalSleepDataList);					
					mLocalSleepDataList.clear();
					new DBSaveSleepDataTask()
					.execute(mGetPedometerSleepDataList);
						
				} else {
					Log.d(TAG,"cursleep_count:"+cursleep_count+"  sleepcount:"+sleepdata_count+"  Not equal !!");
					mHandler.sendEmptyMessage(CANCEL);
				}
			} else {
				mHandler.sendEmptyMessage(CANCEL);
			}

		}

		if (str.length == 9 && str[0] == 0x6E && str[2] == 0x13
				&& str[8] == (byte) 0x8F) {
			finishValue = 0;
			Logger.i(TAG, ">>RS收到睡眠详细数据-->1");
			for (int i=0;i<str.length;i++){
				Log.i(TAG, ">>>RS-收到睡眠详细数据bytes["+i+"]:"+str[i]);
			}
			// Counted before the type check, so type-18 frames, which return without being stored,
			// still count toward sleepdata_count.
			cursleep_count++;
			Log.d(TAG, "cursleep count :" + cursleep_count);
			if(str[3] ==18){
				Log.d(TAG, "prep.. SleepTime Set");
				return;
			}
			else{
				isGetSleepDataFinished = false;
				SleepData mData = new SleepData();
				mData.sleep_type = NumberUtils
						.byteToInt(new byte[] { str[3] });
				long sleep_time_stamp = NumberUtils
						.byteReverseToInt(new byte[] { str[4], str[5], str[6],
								str[7] });
				// Shifts the device time by eight hours, the same offset saveSportDataToCache
				// adds.
				sleep_time_stamp +=8*3600;
				mData.sleep_time_stamp = sleep_time_stamp;
					
				// A record is added to the cache list only when its type or time differs from the
				// last one added, e.g. two frames of type 1 at time t give one cache entry but two
				// entries in mGetPedometerSleepDataList.
				if (mData.sleep_type != lastRecvSleepData.sleep_type || mData.sleep_time_stamp !=lastRecvSleepData.sleep_time_stamp){
					mLocalSleepDataList.add(new SleepData(mData.sleep_type, mData.sleep_time_stamp));
					lastRecvSleepData.sleep_type = mData.sleep_type;
					lastRecvSleepData.sleep_time_stamp = mData.sleep_time_stamp;
				}
				
				
				mGetPedometerSleepDataList.add(mData);
			}
			

		}
		
		// Sport end marker: status 0 writes the hourly cache, then saves the records if any
		// arrived and the counts match, or moves on to order 2. Any other status also moves on to
		// order 2 (sleep count).
		if (str.length == 6 && str[0] == 0x6E && str[2] == 0x01 && str[3] == 0x6 && str[5] == (byte) 0x8F){
			finishValue = 0;
			isSynSportDataFinish = true;
			Logger.writeLog(TAG, "==>>自动同步运动详细数据情况："+mGetPedometerSportsDataList.size());
			if (str[4]==0){
				dbService.saveSportsCacheData(mSportDataCacheList);
				mSportDataCacheList.clear();
				Logger.d(TAG, "后台线程启动-->要保存运动的数据条数="+mGetPedometerSportsDataList.size()+"<--");
				// The save task's onPostExecute sends order 9 (sport delete) afterwards, which
				// leads to the sleep steps through the ack switch.
				if (!isGetSportsDataFinished) {
					if(cursport_count==sportdata_count){
						Log.d(TAG, "cursport:"+cursport_count+"  sportdata_count："+sportdata_count+"  equal.. ");
						new DBSaveSportsDataTask()
						.execute(mGetPedometerSportsDataList);

						isGetSportsDataFinished =true;
					}else{
						Log.d(TAG, "cursport:"+cursport_count+"  sportdata_count："+sportdata_count+" not  equal !!! ");
						mHandler.sendEmptyMessage(CANCEL);
					}
				}else{
					orderType = 2;
					sendOrderToDevice(orderType);
				}
			}else if(str[4]==0x4){
				Log.d(TAG, "======<<没有运动详细数据，马上获取睡眠详细数据111>>========");
						orderType = 2;
						sendOrderToDevice(orderType);
			}
			else{
				Log.d(TAG, "======<<没有运动详细数据，马上获取睡眠详细数据222>>========");
						orderType = 2;
						sendOrderToDevice(orderType);
			}
		}
		
		// Sport detail record: time in bytes 4 to 7, steps in 8 to 11, calories in 12 to 15;
		// sport_type is always 1.
		if (str.length == 19 && str[0] == 0x6E && str[2] == 0x05
				&& str[18] == (byte) 0x8F) {			
			finishValue = 0;
			Logger.i(TAG, ">>RS收到运动详细数据-->1");
			for (int i=0;i<str.length;i++){
				Log.i(TAG, ">>>RS-收到运动详细数据bytes["+i+"]:"+str[i]);
			}
			isGetSportsDataFinished = false;

			// count only numbers the log lines.
			Logger.writeLog(TAG, "<<==>自动同步>当前读第"+ (count+1) + " 条运动数据");
			count ++;
			SportsData mSportsData = new SportsData();
			mSportsData.sport_type = 1;
			mSportsData.sport_time_stamp = NumberUtils
					.byteReverseToInt(new byte[] { str[4], str[5], str[6],
							str[7] });
			mSportsData.sport_steps = NumberUtils
					.byteReverseToInt(new byte[] { str[8], str[9], str[10],
							str[11] });
			mSportsData.sport_cal = NumberUtils
					.byteReverseToInt(new byte[] { str[12], str[13], str[14],
							str[15] });
			// A record less than two seconds from the previous one is dropped and not counted,
			// e.g. times 1000, 1001 and 1002 keep only 1000, because lastTimeStamp moves on each
			// time.
			if (Math.abs(mSportsData.sport_time_stamp-lastTimeStamp)>1){
			lastTimeStamp = mSportsData.sport_time_stamp;

			mGetPedometerSportsDataList.add(mSportsData);
			
			cursport_count++;
		
			Log.d(TAG, "cursportData Count :" + cursport_count);
			// Only records absent from the database snapshot go into the hourly buckets; the step
			// length is divided by 100 first.
			if (isUniqueSportData(mSportsData)) {
				saveSportDataToCache(mSportsData,stepLength/100);
			}

			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			Logger.i(TAG, ">>RS运动时间mSportsData.sport_time_stamp:"
					+ mSportsData.sport_time_stamp);
			// The same four time bytes rebuilt low byte first, logged beside sport_time_stamp for
			// comparison.
			long value = (long) ((str[4] & 0xFF)
					| ((str[5] & 0xFF) << 8)
					| ((str[6] & 0xFF) << 16) | ((str[7] & 0xFF) << 24));
			Log.d(TAG, ">>RS运动时间value:" + value + " | format:"
					+ sdf.format(new Date(value * 1000)));
			Logger.writeLog(TAG, ">>自动同步RS收到运动详细数据-->2 time="
					+ sdf.format(new Date(mSportsData.sport_time_stamp * 1000L))
					+ " steps=" + mSportsData.sport_steps + " energy="
					+ mSportsData.sport_energy + " cal="
					+ mSportsData.sport_cal);

			TotalStepCount += mSportsData.sport_steps;
			}
			else{
				Log.d("new-test", "two record time less than 2s"+lastTimeStamp+","+mSportsData.sport_time_stamp);
				lastTimeStamp = mSportsData.sport_time_stamp;
			}
			if ((str[3] & 0x80) == 0) {
			}
		}
		
		if (str.length == 6 && str[0] == 0x6E && str[1] == 0x01
				&& str[2] == 0x01 && str[3] == 50){
		}
		Log.d(TAG,"<<==finishValue:"+finishValue);
	}

	/**
	 * Adds one sport record to the bucket for its date and hour, or creates a bucket if none
	 * matches; the buckets last until the sport end marker writes and clears them.
	 */
	private void saveSportDataToCache(SportsData mSportsData,float mStepLength) {
		boolean find = false;
		// Shifts the record by eight hours before taking its date and hour, as the sleep records
		// are shifted.
		long utcTime = mSportsData.sport_time_stamp + 8*3600; // UTC+8
		long mDate = TimesrUtils.getUnixDate(utcTime);
		int mHour = TimesrUtils.getUnixHours(utcTime);
		Log.d("data-cache", "timesstamp,date,hour :" +mSportsData.sport_time_stamp + "," + mDate + "," + mHour);

		for (SportDataCache mSportCache : mSportDataCacheList) {
			if (mSportCache.sportDataDate == mDate
					&& mSportCache.sportDataHour == mHour) {
				find = true;
				mSportCache.sportDataSteps += mSportsData.sport_steps;
				// Distance is steps times the step length passed in, e.g. 120 steps at 0.7055 add
				// 84.66.
				mSportCache.sportDataDis += mSportsData.sport_steps * mStepLength;
				mSportCache.sportDataCal += mSportsData.sport_cal;
				Log.d("data-cache", "update record");
				break;
			}
		}
		if (find == false){
			SportDataCache spCache = new SportDataCache(mDate,mHour,
					mSportsData.sport_steps,mSportsData.sport_cal,mSportsData.sport_steps*mStepLength);
			mSportDataCacheList.add(spCache);
			Log.d("data-cache", "add a record");
		}
		

	}
	/**
	 * 获取Gatt服务，并发送当前命令
	 */
	private void getGattServiceAndSendData() {
		// The service object is only logged; the order sent is whatever orderType holds, which is
		// how a reconnect resumes the step in progress.
		mGattPedometerService = mBluetoothLeService.getPedometerGattService();
		Logger.i(TAG, "mGattPedometerService="+mGattPedometerService+" Ch_1="+mGattPedometerCharacteristic_1+" Ch_2="+mGattPedometerCharacteristic_2);
		
		retValue = 1; // the order goes now: its ack must not send it again (a second totals reply ended the sync)
		sendOrderToDevice(orderType);
	}

	/**
	 * Every message ends the service with stopSelf, and onDestroy then unbinds and unregisters the
	 * receiver.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case STOPSPLASH:
				Log.d(TAG, "<<===>>STOPSPLASH");
				Logger.i(TAG, "isSaveData="+isSaveData);
				new Intent();
				Log.d(TAG, "stopsplash");
				SynBlueToothDataService.this.stopSelf();
				
				break;
			// FINISH_CLOSE and UNFINISH_CLOSE only stop the service; UNFINISH_CLOSE is the
			// watchdog posted in initService.
			case FINISH_CLOSE:
				Log.d(TAG, "<<===>>>>>>>FINISH_CLOSE");
				Logger.i(TAG, "<<===>>isSaveData="+isSaveData);
				Log.d(TAG, "<<===>>finish接收到的运动条数："+mGetPedometerSportsDataList.size());
				Intent mIntent = new Intent();
				if (isSynSportDataFinish){
					mIntent.putExtra("IS_FINISH_DATA", 1);				
				}else {
					mIntent.putExtra("IS_FINISH_DATA", 0);
				}
				Log.d(TAG, "finish_close");
				SynBlueToothDataService.this.stopSelf();
				break;
			case UNFINISH_CLOSE:
				Log.d(TAG,"<<==UNFINISH_CLOSE-- finishValue:"+finishValue);
				Log.d(TAG, ">>>>end:"
						+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
								.format(new Date()) + "||---->orderType:"
						+ orderType);
				
				Log.d(TAG, "UNfinish_close");				
				SynBlueToothDataService.this.stopSelf();	
				break;
			// Ends both completed and failed sessions. The totals, date, time and battery are
			// stored only when sport details completed, and UploadDataService is started before
			// stopping.
			case CANCEL:
				Log.d(TAG,"<<===handleMessage-->CANCEL");
				Intent mIntent1 = new Intent();
				if (isSynSportDataFinish){
					mIntent1.putExtra("IS_FINISH_DATA", 1);
					ConfigHelper.setSharePref(SynBlueToothDataService.this, "setting", "TEMP_DAYSTEP", totalStep);
					ConfigHelper.setSharePref(SynBlueToothDataService.this, "setting", "TEMP_DAYDIS", (float) totaldis);
					ConfigHelper.setSharePref(SynBlueToothDataService.this, "setting", "TEMP_DAYCAL", totalCal);
					
					String lastDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
					ConfigHelper.setSharePref(SynBlueToothDataService.this, "setting", "lastsynced_total_date_key", lastDate);
					ConfigHelper.setSharePref(SynBlueToothDataService.this, "setting", "top_hint_lastsynced_date_key",lastDate);
					ConfigHelper.setSharePref(SynBlueToothDataService.this, "setting", "top_hint_lastsynced_time_key",lastTime);
					ConfigHelper.setSharePref(SynBlueToothDataService.this, "setting", "top_hint_battery_key",battery);
					
				}else if (isfinishTotal >0){
					mIntent1.putExtra("IS_FINISH_DATA", 0);					
				}
				else{
					mIntent1.putExtra("IS_FINISH_DATA", -1);
				}
				Log.d(TAG, "Cancel...._close");				
				Intent intent = new Intent(SynBlueToothDataService.this.getApplicationContext(),UploadDataService.class);
				startService(intent);
				Log.d(TAG, "start Upload db service");
				SynBlueToothDataService
						.this.stopSelf();

				break;
			default:
				break;

			}
		};
	};

	
	/**
	 * Posts STOPSPLASH after SPLASHTIME (3 s), which stops the service.
	 */
	private void sendDelayedMsg() {
		Message msg = new Message();
		msg.what = STOPSPLASH;
		mHandler.sendMessageDelayed(msg, SPLASHTIME);
	}

	/**
	 * Saves the sleep records off the main thread, then sends order 10 (sleep delete), or
	 * reconnects first if the link dropped.
	 */
	private class DBSaveSleepDataTask extends
			AsyncTask<List<SleepData>, Integer, List<SleepData>> {

		protected synchronized List<SleepData> doInBackground(
				List<SleepData>... params) {
			Log.d(TAG, "<<===>>Sleep->[doInBackground]");
			isSaveData = true;
			// Nothing is written and no list is cleared when the list is empty; onPostExecute
			// still moves on to the delete order.
			if (params[0] != null && params[0].size() > 0) {
				Logger.w(TAG, "保存的睡眠数据条数=" + params[0].size());
				
				dbService.saveSleepDataList(params[0]);
				dbService.saveSleepCacheDataList(mLocalSleepDataList);		
				mLocalSleepDataList.clear();
				mGetPedometerSleepDataList.clear();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			Log.d(TAG, "<<===>>Sleep->[onProgressUpdate]");
			Logger.i(TAG, values[0] + "");
		}

		@Override
		protected void onCancelled() {
			Log.d(TAG, "<<===>>Sleep->[onCancelled]");
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(List<SleepData> result) {
			Log.d(TAG, "<<===>>Sleep->[onPostExecute]");
			Log.d(TAG, "<<===>>mConnected:"+mConnected);
			if (!mConnected) {
				if (mBluetoothLeService != null) {
					Log.d(TAG, "<<===>>mDeviceAddress:" + mDeviceAddress);
					orderType = 10;
					mBluetoothLeService.NeedSynTime = false;
					boolean result1 = mBluetoothLeService
							.connect(mDeviceAddress);
					Log.d(TAG, "<<===>>result1:" + result1+" orderType="+orderType);
				}
			} else {

				Log.d(TAG, "save sleep data ok ,now delete sleepdata!");
				orderType = 10;
				sendOrderToDevice(orderType);
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Saves the sport records off the main thread, then sends order 9 (sport delete), or
	 * reconnects first if the link dropped.
	 */
	private class DBSaveSportsDataTask extends
			AsyncTask<List<SportsData>, Integer, List<SportsData>> {

		@Override
		protected synchronized List<SportsData> doInBackground(
				List<SportsData>... params) {
			Log.d(TAG, "<<===>>进入保存运动数据线程1");
			Log.d(TAG, "<<===>>Sport->[doInBackground]");
			isSaveData = true;
			isReaded = true;
			if (params[0] != null && params[0].size() > 0) {
				Logger.w(TAG, "<<===>>保存的运动数据条数=" + params[0].size());
				dbService.saveSportsDataList(params[0]);
				mGetPedometerSportsDataList.clear();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			Log.d(TAG, "<<===>>Sport->[onProgressUpdate]");
			Logger.i(TAG, ">>>>323" + values[0]);
		}

		@Override
		protected void onCancelled() {
			Log.d(TAG, "<<===>>Sport->[onCancelled]");
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(List<SportsData> result) {
			Log.d(TAG, "<<===>>Sport->[onPostExecute]");
			Log.d(TAG, "<<===>>mConnected:"+mConnected);
			
			// As with sleep, orderType 9 is set before reconnecting so getGattServiceAndSendData
			// sends it after discovery.
			if (!mConnected) {
				if (mBluetoothLeService != null) {
					Log.d(TAG, "<<===>>mDeviceAddress:" + mDeviceAddress);
					mBluetoothLeService.NeedSynTime = false;
					Log.d(TAG,"save data success! ,now del sport data, Bluetooth Disconnected...,reconnect.");
					orderType = 9;
					boolean result1 = mBluetoothLeService
							.connect(mDeviceAddress);
					Logger.d(TAG, "<<===>>result1:" + result1+" orderType="+orderType);
				}
			} else {
					orderType = 9;
				Log.d(TAG, "save data success! ,now del sport data");
				sendOrderToDevice(orderType);

			}
			super.onPostExecute(result);
		}
	}

	

	/**
	 * 向设备发送命令
	 */
	private void sendOrderToDevice(int orderType) {
		// Each frame is five bytes: 0x6E, 0x01, a command, an argument, 0x8F. The parameter hides
		// the field, and every shown caller passes the field.
		finishValue = -1;
		if (mBluetoothLeService != null){
			Logger.writeLog(TAG, "自动同步sendOrderToDevice***********"+orderType);
		}
		byte[] data = null;
		
		switch (orderType) {
		case 1:
			data = new byte[] { 0x6E, 0x01, 0x0F, 01, (byte) 0x8F };
			break;
		case 2:
			data = new byte[] { 0x6E, 0x01, 0x1B, 0x01, (byte) 0x8F };
			break;
		case 3:
			data = new byte[] { 0x6E, 0x01, 0x30, 0x02, (byte) 0x8F };
			break;
		case 4:
			data = new byte[] { 0x6E, 0x01, 0x31, 0x01, (byte) 0x8F };
			break;
		case 5:
			// Cleared here so that only a sport end marker received after this request marks the
			// sport sync complete.
			isSynSportDataFinish =false;
			data = new byte[] { 0x6E, 0x01, 0x06, 0x01, (byte) 0x8F };
			break;
		case 6:
			data = new byte[] { 0x6E, 0x01, 0x04, 0x01, (byte) 0x8F };
			break;
		case 7:
			data = new byte[] { 0x6E, 0x01, 0x14, 0x01, (byte) 0x8F };
			break;
		case 8:
			data = new byte[] { 0x6E, 0x01, 0x32, 0x04, (byte) 0x8F };
			break;
		case 9:
			data = new byte[] { 0x6E, 0x01, 0x32, 0x01, (byte) 0x8F };
			break;
		case 10:
			data = new byte[] { 0x6E, 0x01, 0x32, 0x02, (byte) 0x8F };
			break;
		case 11:
			data = new byte[] { 0x6E, 0x01, 0x30, 0x01, (byte) 0x8F };
			break;
		case 12:
			// Order 12 sends the same frame as order 3.
			data = new byte[] { 0x6E, 0x01, 0x30, 0x02, (byte) 0x8F };
			break;
		default:
			break;
		}

		// Without a bound service nothing is sent, though the frame is still logged.
		if (mBluetoothLeService != null) {
			mBluetoothLeService.sendDataToPedometer(data);
		}
		Logger.w(TAG, "要发送的命令是=" + NumberUtils.bytes2HexString(data));
	}

}
