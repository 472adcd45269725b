/*
 * Runs a short-lived screen that writes the user's profile and then a display-unit setting to the
 * paired pedometer over Bluetooth LE, and reports the outcome as its activity result. onCreate
 * reads the profile from Intent extras, and initView binds BluetoothLeService and starts a
 * 10-second timeout. Once the service is bound, it connects to the MAC address saved in
 * preferences. The GATT receiver sends the profile command when services are discovered, then
 * sends the unit command only after the device acknowledges the profile. A SUCCESS message
 * finishes with RESULT_DATA_LOADED; a rejected reply, the Back key or the timeout finishes with
 * FINISH_CLOSE.
 */
package cn.selnorex.pedometer.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.selnorex.pedometer.service.BluetoothLeService;
import cn.selnorex.pedometer.service.SynBlueToothDataService;
import cn.selnorex.pedometer.utils.ConfigHelper;
import cn.selnorex.pedometer.utils.Logger;
import cn.selnorex.pedometer.utils.NumberUtils;
import cn.selnorex.pedometer.utils.PublicData;
import cn.lbb.w00x.R;

import java.text.SimpleDateFormat;

/**
 * 同步个人信息
 */
public class SynBaseInfoActivity extends Activity {

	private static final String TAG = "SynBaseInfoActivity";
	private boolean mConnected =false;
	private String mDeviceAddress;
	private BluetoothLeService mBluetoothLeService;
	private BluetoothGattService mGattPedometerService;

	private BluetoothGattCharacteristic mGattPedometerCharacteristic_1;
	private BluetoothGattCharacteristic mGattPedometerCharacteristic_2;
	private TextView textview_battery,textview_today_steps,tv_syndata;
	private ProgressBar progress_horizontal;
	/**
	 * Overwritten with 1 in initView before any command is sent; 1 selects the profile command and
	 * 2 the unit command in sendOrderToDevice.
	 */
	private int orderType = 2;
	private String sex,time_format;
	private int height, weight, year, month, day,unit;
    public static final int   FINISH_CLOSE =1112;
    private int retValue=0;
    private boolean mIsBind = false;
    private static final int SUCCESS = 1111;
    private static final int   RESULT_DATA_LOADED = 333;;
    private static final int   STOPSPLASH =0;
    private static final long  SPLASHTIME = 3000;
	/**
	 * Ten seconds; the delayed FINISH_CLOSE posted in initView ends the screen if the two-step
	 * exchange has not finished by then.
	 */
	private static final long TIME_PERIOD = 1000*10;
    /**
     * 消息处理类**/
    private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				Intent intent2 = new Intent();
		    	setResult(RESULT_DATA_LOADED,intent2);  
		    	finish();
				break;
			case STOPSPLASH:
				Log.d(TAG,"<<===>>STOPSPLASH");
			    Intent intent = new Intent();
			    setResult(RESULT_DATA_LOADED,intent);  
			    finish();
				break;
			case FINISH_CLOSE:
		    	Log.d(TAG,"<<===>>>>>>>FINISH_CLOSE" );
				Intent intent1 = new Intent();
				setResult(FINISH_CLOSE,intent1);
				finish();
				break;
			default:
				break;
			}
		}
	};
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Must come before setContentView, because Android rejects window features requested after
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.syn_baseinfo_view);
			// Keeps a dialog-styled window from being dismissed by an outside tap, so the activity
			// can only end through the handler.
			setFinishOnTouchOutside(false);
			sex =getIntent().getStringExtra("sex");
			String sheight =getIntent().getStringExtra("height");
			// Only an empty string falls back to the default; any other text goes straight to the
			// parser.
			if ("".equals(sheight)) {
				sheight = "170";
			}
			// Parsed as a float and truncated, so "172.5" becomes 172.
			height = (int) Float.parseFloat(sheight);
			String sweight =getIntent().getStringExtra("weight");
			Log.d(TAG,"<<==sweight11:" + sweight);
			if ("".equals(sweight)) {
				sweight = "75";
			}
			// The cast binds before the multiply, so "75.6" gives 75 * 100 = 7500. Weight is
			// therefore kept in hundredths of a kilogram, which matches the 2000..40000 range
			// checked in getSynPerSonData.
			weight = (int) Float.parseFloat(sweight) * 100;
			Log.d(TAG,"<<==sweight22:" + sweight);
			String syear =getIntent().getStringExtra("year");
			if ("".equals(syear)) {
				syear = "1988";
			}
			year = Integer.parseInt(syear);
			String smonth =getIntent().getStringExtra("month");
			if ("".equals(smonth)) {
				smonth = "1";
			}
			month = Integer.parseInt(smonth);
			String sday =getIntent().getStringExtra("day");
			if ("".equals(sday)) {
				sday = "1";
			}
			day = Integer.parseInt(sday);
			unit =getIntent().getIntExtra("unit", 1);
			time_format = (String) ConfigHelper.getSharePref(SynBaseInfoActivity.this,"setting", "time_format_key", ConfigHelper.DATA_STRING);
			initView();
	}

	private void initView() {
		textview_battery = (TextView) findViewById(R.id.textview_battery);
		textview_today_steps = (TextView) findViewById(R.id.textview_today_steps);
		tv_syndata = (TextView) findViewById(R.id.tv_syndata);
		progress_horizontal = (ProgressBar) findViewById(R.id.progress_horizontal);
		mDeviceAddress = (String) ConfigHelper.getSharePref(SynBaseInfoActivity.this,"setting", "MAC_KEY", ConfigHelper.DATA_STRING);
		Logger.i(TAG, "mac=" + mDeviceAddress);
		bindLeService();
        // The first command after connection must be the profile; the unit command is sent only
        // from the acknowledgement handled in parseBytesArray.
        orderType = 1;
        Log.d(TAG,">>>>start:"+new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
        mHandler.sendEmptyMessageDelayed(FINISH_CLOSE,TIME_PERIOD);
	}

	@Override
	public void onResume() {
		Logger.w(TAG, "onResume()-->");
		super.onResume();
	}

	@Override
	public void onPause() {
		Logger.w(TAG, "onPause()-->");
		super.onPause();

	}

	@Override
	public void onDestroy() {
		Logger.w(TAG, "onDestroy()-->");
		 // The receiver is registered and the service bound together in bindLeService, so both are
		 // undone only when that call has run.
		 if(mIsBind){  
	            unbindService(mServiceConnection);  
	            unregisterReceiver(mGattUpdateReceiver);
	            if(mBluetoothLeService != null){
	            	mBluetoothLeService.close();
	            }
	            mBluetoothLeService = null;
	            mIsBind = false;
	        }  
		super.onDestroy();
	}

	public void bindLeService()
	{
		 // Set before binding so that onDestroy always pairs unbindService and unregisterReceiver
		 // with this call.
		 mIsBind = true;
		 Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
		 bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
		 registerReceiver(mGattUpdateReceiver, BluetoothLeService.makeGattUpdateIntentFilter());
	}
	
	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName,IBinder service) {
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
			// Clears the service's static NeedSynTime flag before connecting.
			BluetoothLeService.NeedSynTime =false;
			mBluetoothLeService.connect(mDeviceAddress);
			Log.i(TAG, "onServiceConnected()-->mBluetoothLeService=" + mBluetoothLeService);
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			Log.d(TAG,"<<===>>onServiceDisconnected");
			mBluetoothLeService = null;
		}
	};

	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// While SynBlueToothDataService reports auto-sync mode, every broadcast is ignored,
			// including connection and data events.
			if(SynBlueToothDataService.isInAutoSynMode){
				Log.d(TAG,"In AutoSynMode.... exit...");
				return;
			}
			Logger.i(TAG, "BroadcastReceiver.action=" + action);
			if ("cn.avitor.selnorex.pedometer.service.ACTION_GATT_CONNECTED".equals(action)) {
				mConnected = true;
			} else if ("cn.avitor.selnorex.pedometer.service.ACTION_GATT_DISCONNECTED"
					.equals(action)) {
				Log.d(TAG,"<<===>>222222222222222222222222");
				Log.d(TAG,"<<===>>蓝牙断开");
				mConnected = false;
			} else if ("cn.avitor.selnorex.pedometer.service.ACTION_GATT_SERVICES_DISCOVERED"
					.equals(action)) {
				Log.d(TAG,"<<===>>333");
				 Log.d(TAG,"====>>BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED");
				 // Service discovery is the trigger for the first write, so nothing is sent before
				 // the GATT services are known.
				 sendOrderToDevice(orderType);
			} else if ("cn.avitor.selnorex.pedometer.service.ACTION_DATA_AVAILABLE".equals(action)) {
				byte[] bytes = intent.getByteArrayExtra("cn.avitor.selnorex.pedometer.service.EXTRA_DATA");
				Logger.e(TAG,"获取到的数据："+NumberUtils.bytes2HexString(bytes));
				parseBytesArray(bytes);
			}else{
				byte[] bytes = intent.getByteArrayExtra("cn.avitor.selnorex.pedometer.service.EXTRA_DATA");
				Logger.e(TAG,"获取到的数据111："+NumberUtils.bytes2HexString(bytes));
				parseBytesArray(bytes);
			}
		}
	};
	
	/**
	 * Recognises two 6-byte acknowledgements that share bytes 0-2 and byte 5 and differ in byte 3
	 * (0x0c for the profile, 0x34 for the unit). Byte 4 is the status, and zero means success. Any
	 * other frame is ignored.
	 */
	private void parseBytesArray(byte[] bytes){
		Log.d(TAG,"<<==>>进入解析数据");
		if(bytes.length==6  && bytes[0] ==(byte)0x6E && bytes[1]== 0x01  && bytes[2]==0x01 && bytes[3]== 0x0c && bytes[5]==(byte)0x8F){
			if(bytes[4] == 0x00){
				Log.d(TAG,"<<==>>设置个人信息操作成功");
				orderType = 2;
				// Chains the second step: a successful profile acknowledgement triggers the unit
				// command.
				sendOrderToDevice(orderType);
			}else{
				mHandler.sendEmptyMessage(FINISH_CLOSE);
			}
		}
		if(bytes.length==6  && bytes[0] ==(byte)0x6E && bytes[1]== 0x01  && bytes[2]==0x01 && bytes[3]== 0x34 && bytes[5]==(byte)0x8F){
			if(bytes[4] == 0x00){
				Log.d(TAG,"<<==>>设置单位操作成功");
				mHandler.sendEmptyMessage(SUCCESS);
			}else{
				mHandler.sendEmptyMessage(FINISH_CLOSE);
			}
		}
	}
	
	

	/**
	 * Fills a 12-byte template in place: byte 3 is the sex flag, bytes 4-5 the year, 6-7 month and
	 * day, 8 the height and 9-10 the weight. Out-of-range values are replaced with defaults and
	 * written back to the fields. Example: height 300 becomes 170 and is sent as (byte) 170.
	 */
	private byte[] getSynPerSonData() {
		byte[] bytes = { 0x6E, 0x01, 0x0C, 0x00, 0x07, (byte) 0xBA, 0x08, 0x02,(byte) 0xAA, 0x58, 0x1B, (byte) 0x8F };
		try {
			Log.d(TAG, "<<==sex:" + sex);
			Log.d(TAG, "<<==height:" + height);
			Log.d(TAG, "<<==weight:" + weight);
			Log.d(TAG, "<<==year:" + year);
			Log.d(TAG, "<<==month:" + month);
			Log.d(TAG, "<<==day:" + day);
			// Only the exact string "0" gives 0x00; null or any other value gives 0x01.
			if ("0".equals(sex)) {
				bytes[3] = 0x00;
			} else {
				bytes[3] = 0x01;
			}

			if (height < 50 || height > 280) {
				height = 170;
			}
			// 体重20kg～400kg
			if (weight < 2000 || weight > 40000) {
				weight =7500;
			}
			// Only a lower bound is checked for the year; month and day are checked as ranges but
			// not against each other.
			if (year < 1900) {
				year = 2014;
			}
			if (month < 1 || month > 12) {
				month = 1;
			}
			if (day < 1 || day > 31) {
				day = 1;
			}
			// Takes elements 3 and 2 of NumberUtils.intToByteArray, in that order, for the two
			// year bytes; the weight uses the same order in bytes 9-10.
			bytes[4] = NumberUtils.intToByteArray(year)[3];
			bytes[5] = NumberUtils.intToByteArray(year)[2];
			bytes[6] = (byte) month;
			bytes[7] = (byte) day;
			bytes[8] = (byte) height;
			bytes[9] = NumberUtils.intToByteArray(weight)[3];
			bytes[10] = NumberUtils.intToByteArray(weight)[2];
			Log.d(TAG, NumberUtils.binaryToHexString(bytes));
		} catch (Exception e) {
			Log.d(TAG, "-----------Exception");
		}
		return bytes;
	}

	private void getGattServiceAndSendData() {
		mGattPedometerService = mBluetoothLeService.getPedometerGattService();
		Logger.i(TAG, "mGattPedometerService=" + mGattPedometerService+ " Ch_1=" + mGattPedometerCharacteristic_1+ " Ch_2=" + mGattPedometerCharacteristic_2);
		sendOrderToDevice(orderType);
	}
	/*
	 * 发送命令
	 */
	private void sendOrderToDevice(int orderType) {
		 Log.d(TAG,"<<==time_format:" + time_format);
		 Log.d(TAG,"<<==unit:" + unit);
		// With no bound service the command is silently dropped; the timeout then closes the
		// screen.
		if (mBluetoothLeService != null) {
			byte[] sendBytes = null;
			switch (orderType) {
			case 1:
				sendBytes = getSynPerSonData();
				break;
			case 2:
				sendBytes = SetDisPlayUnit();
				break;
			default:
				break;
			}
			mBluetoothLeService.sendDataToPedometer(sendBytes);
			Logger.w(TAG, "要发送的命令是=" + NumberUtils.bytes2HexString(sendBytes));
		}
	}
	/**
	 * Builds the unit command. An L28 device gets a payload from AdvancedActivity, with 24-hour
	 * mode taken from the saved time format and date and battery display always off. Other devices
	 * get a 5-byte frame whose data byte encodes the distance unit and the date type.
	 */
	private byte[] SetDisPlayUnit() {
    	boolean is24H = false;
    	boolean isShowDate = false;
    	boolean isShowBattery = false;
		byte mUnitData = 0x01;
		// This local variable shadows the time_format field and rereads the preference on each
		// call.
		String time_format = (String)ConfigHelper.getSharePref(SynBaseInfoActivity.this,"setting","time_format_key",ConfigHelper.DATA_STRING);
        int dateType = (Integer)ConfigHelper.getSharePref(PublicData.appContext2,"setting", "DATE_TYPE_ITEM_KEY",ConfigHelper.DATA_INT);
    	
    	boolean isKm;
    	// Any unit value other than 0 counts as kilometres; unit defaults to 1 when the extra is
    	// absent.
    	if(unit == 0){
    		isKm = false;
    	}else{
    		isKm = true;
    	}
		byte [] sendBytes;
		
    	if(PublicData.mBindDeviceType.equals("L28"))
        {
        	if("12".equals(time_format)){
        		is24H = false;
        		isShowDate = false;
        		isShowBattery = false;
        	}else if("24".equals(time_format)){
        		is24H = true;
        		isShowDate = false;
        		isShowBattery = false;
        	}
        	
        	sendBytes = AdvancedActivity.getTimeorderBytesWithUnit(SynBaseInfoActivity.this, is24H, isShowDate, isShowBattery, dateType, isKm);
        }
		else
		{
			// For dateType 0-3 the byte is dateType * 2, plus 1 when not in kilometres. Example:
			// dateType 2 with unit 0 gives 0x05. Out of range, kilometres gives 0x00, while the
			// other unit keeps the initial 0x01.
			if(isKm){
				if (dateType == 0) {
		    		mUnitData = 0x00;
		    	} else if (dateType == 1) {
		    		mUnitData = 0x02;
		    	} else if (dateType == 2) {
		    		mUnitData = 0x04;
		    	} else if (dateType == 3) {
		    		mUnitData = 0x06;
		    	} else {
		    		mUnitData = 0x00;
		    	}
			}else{
				if (dateType == 0) {
					mUnitData = 0x01;
		    	} else if (dateType == 1) {
					mUnitData = 0x03;
		    	} else if (dateType == 2) {
		    		mUnitData = 0x05;
		    	} else if (dateType == 3) {
		    		mUnitData = 0x07;
		    	}
			}
			sendBytes = new byte[]{0x6E, 0x01, 0x34, mUnitData, (byte) 0x8F};
		}
    	Log.d(TAG,"now set device Unit : data :" + NumberUtils.binaryToHexString(sendBytes) );
    	return sendBytes;
 	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed through the handler so the caller receives FINISH_CLOSE rather than the
		// default cancelled result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.d(TAG,"<<=>>KEYCODE_BACK");
			mHandler.sendEmptyMessage(FINISH_CLOSE);
			return true;
		} 
		return super.onKeyDown(keyCode, event);
	}
	
}
