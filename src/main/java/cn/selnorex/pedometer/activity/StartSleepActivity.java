/*
 * Sends a sleep command to the pedometer whose address is saved under MAC_KEY, then shows how long
 * it has been asleep, and lets the user send a wake command that closes the screen. onCreate sets
 * orderType to 1, binds BluetoothLeService and registers mGattUpdateReceiver; once GATT services
 * are discovered the receiver sends the current order, and the first data reply goes to
 * parseBytesArray, which posts SynSleepOK or SynSleepAlreadyIN to mhander. Each request also
 * queues a SynSleepTIMEOUT message tagged with a random code, which shows a failure dialog if no
 * reply has come within MAXSYNTIME. A Timer redraws hours and minutes every two seconds once a
 * start time is known, and the static isInSleepMode is true from onCreate until onDestroy.
 */
package cn.selnorex.pedometer.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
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
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.selnorex.pedometer.service.BluetoothLeService;
import cn.selnorex.pedometer.service.SynBlueToothDataService;
import cn.selnorex.pedometer.utils.ConfigHelper;
import cn.selnorex.pedometer.utils.Logger;
import cn.selnorex.pedometer.utils.NumberUtils;
import cn.selnorex.pedometer.utils.PublicData;
import cn.lbb.w00x.R;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * @title 设置睡眠监控界面
 */
public class StartSleepActivity extends Activity
{
	private final String TAG = this.getClass().getName();
	private TextView tv_title;
	private ImageButton btn_left;
	private TextView sleep_hour, sleep_min;

	private BluetoothLeService mBluetoothLeService;
	/**
	 * Set to true before bindService is called; it gates mhander and makes unBindLeService unbind
	 * and unregister only once.
	 */
	private boolean mIsBind = false;
	/**
	 * Elapsed sleep in whole seconds, recomputed on each timer tick.
	 */
	private long recLen = 0;
	/**
	 * 1 is the order sent when the screen opens and 2 the one sent from the awake button; mhander
	 * branches on it when a reply arrives.
	 */
	private int orderType = 0;
	private String mDeviceAddress;
	private AlertDialog.Builder builder = null;
	/**
	 * Stays false until a reply gives a start time, so the timer leaves the display alone before
	 * then.
	 */
	private boolean isNeedAddTime = false;
	private ProgressDialog mProgressDialog = null;
	/**
	 * Start of sleep in epoch milliseconds, kept in preferences under LAST_SLEEP_TIME_KEY so a
	 * later visit can go on counting from it.
	 */
	private long lastSleepTimeStamp = 0;
	/** 最大的时间越限时间 */
	private static final long MAXSYNTIME = 15 * 1000;
	/**
	 * The three message codes are consecutive, so their what values are distinct.
	 */
	final int SynSleepTIMEOUT = 0x9235;
	final int SynSleepOK = SynSleepTIMEOUT + 1;
	final int SynSleepAlreadyIN = SynSleepTIMEOUT + 2;

	/** 用来控制一个非常简单的计时器的状态 */
	private Timer timer1 = null;

	public static boolean isInSleepMode = false;

	/**
	 * Set by either reply case, so a timeout message that is still pending does not show the
	 * failure dialog.
	 */
	private boolean isAlreadyReturn = false;

	// 用来表示是否需要继续执行onservice绑定时间后的消息
	private boolean isNeedRespond = true;
	// 随机数产生
	private Random rand = null;

	/**
	 * Only the most recent timeout matters: if opening queues code A and an awake press then
	 * queues code B, A's message still arrives after 15 s but is ignored because randomcode is now
	 * B.
	 */
	private int randomcode = 0;
	private Handler mhander = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.startsleep_view);
		isInSleepMode = true;
		findView();
		init();
		rand = new Random();
		// Created on the main thread, so its cases may touch dialogs and views directly.
		mhander = new Handler() {
			@Override
			public void handleMessage(Message msg)
			{
				// 如果这个界面并没有绑定上蓝牙服务就不继续向下执行
				if (!mIsBind)
					return;
				Log.d(TAG, "msg.what:" + msg.what);
				switch (msg.what)
				{

				case SynSleepTIMEOUT:
					Log.d(TAG, "SynSleepTimeout");
					// 我们只接收由timeoutmessage发过来的消息
					if (msg.arg1 == randomcode)
					{
						// 已经放回了，就不需要进行处理了,没有返回才需要弹框提示
						if (!isAlreadyReturn)
						{
							closeProgressDiag();
							builder = new AlertDialog.Builder(StartSleepActivity.this);
							builder.setTitle(R.string.tips);
							builder.setMessage(R.string.setting_failed);
							builder.setPositiveButton(getString(android.R.string.ok), null);
							builder.show();
						}
					}
					break;

				case SynSleepOK:
					Log.d(TAG, "startsleepstatus:synokordertype:" + orderType);
					isAlreadyReturn = true;
					closeProgressDiag();
					if (orderType == 1)
					{
						isNeedAddTime = true;
						// A fresh start: the current time becomes the start and is saved for later
						// visits.
						lastSleepTimeStamp = System.currentTimeMillis();
						ConfigHelper.setSharePref(PublicData.appContext2, "setting",
								"LAST_SLEEP_TIME_KEY", lastSleepTimeStamp);

					} else if (orderType == 2)
					{
						// Saving 0 clears the start time, so the next visit after waking begins a
						// new count.
						ConfigHelper.setSharePref(PublicData.appContext2, "setting",
								"LAST_SLEEP_TIME_KEY", 0);
						finish();
					}
					break;
				case SynSleepAlreadyIN:
					Log.d(TAG, "startsleepstatus:synalreadyinordertype:" + orderType);
					isAlreadyReturn = true;
					closeProgressDiag();
					if (orderType == 1)
					{
						isNeedAddTime = true;
						try
						{
							// The device was already asleep, so the saved start is reused and the
							// count goes on; a failed read, or a value of 0, falls back to the
							// current time.
							lastSleepTimeStamp = (Long) ConfigHelper.getSharePref(
									PublicData.appContext2, "setting",
									"LAST_SLEEP_TIME_KEY", ConfigHelper.DATA_LONG);
						} catch (Exception e)
						{
							lastSleepTimeStamp = 0;
						}
						if (lastSleepTimeStamp <= 0)
						{
							lastSleepTimeStamp = System.currentTimeMillis();
						}
					} else if (orderType == 2)
					{
						ConfigHelper.setSharePref(PublicData.appContext2, "setting",
								"LAST_SLEEP_TIME_KEY", 0);
						finish();
					}
					break;
				default:
					break;
				}
			}

		};
		setListeners();
		bindLeService();
		timer1 = new Timer();
		// TimerTask runs on a background thread, so the view updates go through runOnUiThread; the
		// first tick comes 2 s after scheduling, then every 2 s.
		timer1.schedule(new TimerTask() {
			@Override
			public void run()
			{
				if (isNeedAddTime)
				{
					try
					{
						runOnUiThread(new Runnable() {
							public void run()
							{
								// Example: 3725 s gives hours = 3725 / 3600 = 1 and mins = 3725 /
								// 60 % 60 = 62 % 60 = 2. Math.abs keeps the value positive if the
								// saved start lies in the future.
								recLen = Math.abs(System.currentTimeMillis() - lastSleepTimeStamp) / 1000;
								int hours = (int) recLen / 3600;
								int mins = (int) recLen / 60 % 60;
								sleep_hour.setText("" + hours);
								sleep_min.setText("" + mins);
							}
						});
					} catch (Exception e)
					{
					}
				}
			}
		}, 2000, 2000);
		// The progress dialog and the first timeout cover the wait for connection, discovery and
		// reply.
		showProressDiag();
	}

	private void showProressDiag()
	{
		// Each call resets the reply flag and draws a new code, so only the timeout from this call
		// can raise the dialog.
		isAlreadyReturn = false;
		Message msg = Message.obtain();
		randomcode = rand.nextInt();
		msg.arg1 = randomcode;
		msg.what = SynSleepTIMEOUT;
		mhander.sendMessageDelayed(msg, MAXSYNTIME);
		// The dialog is reused after the first call; it can be cancelled with back but not by
		// touching outside it.
		if (mProgressDialog == null)
		{
			mProgressDialog = ProgressDialog.show(this, null, getString(R.string.loading), true,
					true);
		} else
		{
			mProgressDialog.show();
		}
		mProgressDialog.setCanceledOnTouchOutside(false);
	}

	private void closeProgressDiag()
	{
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
	}

	private void findView()
	{
		tv_title = (TextView) findViewById(R.id.title);
		btn_left = (ImageButton) findViewById(R.id.btn_left);
		sleep_hour = (TextView) findViewById(R.id.sleep_hour);
		sleep_min = (TextView) findViewById(R.id.sleep_min);
	}

	public void init()
	{
		tv_title.setText(getString(R.string.sleep));
	}

	/*
	 * 绑定服务
	 */
	private void bindLeService()
	{
		// orderType is set before binding so the command sent on the first service discovery is
		// order 1.
		orderType = 1;
		mIsBind = true;
		Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
		bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
		// Registered together with the bind and unregistered together with the unbind in
		// unBindLeService.
		registerReceiver(mGattUpdateReceiver, BluetoothLeService.makeGattUpdateIntentFilter());

	}

	private void unBindLeService()
	{
		if (mIsBind)
		{
			unbindService(mServiceConnection);
			unregisterReceiver(mGattUpdateReceiver);
			if (mBluetoothLeService != null)
			{
				// Calls close on the service before the reference is dropped.
				mBluetoothLeService.close();
			}

			mBluetoothLeService = null;
			mIsBind = false;
		}
	}

	/**
	 * Does nothing while the service is not connected; otherwise picks the fixed 8-byte frame for
	 * the order and hands it to the service.
	 */
	private void sendOrderToDevice(int orderType)
	{
		if (mBluetoothLeService != null)
		{
			byte[] bytes = null;

			switch (orderType)
			{

			case 1:
				bytes = new byte[]
				{ 0x6e, 0x01, 0x36, 0x20, 0x00, 0x00, 0x00, (byte) 0x8f };
				break;
			case 2:
				bytes = new byte[]
				{ 0x6e, 0x01, 0x36, 0x40, 0x00, 0x00, 0x00, (byte) 0x8f };
				break;
			default:
				break;
			}
			mBluetoothLeService.sendDataToPedometer(bytes);
			Logger.w(TAG, "要发送的命令是=" + NumberUtils.bytes2HexString(bytes));
		}
	}

	private void parseBytesArray(byte[] bytes)
	{
		// Two reply shapes are recognised by length and fixed bytes; any other reply is ignored,
		// and the pending timeout then shows the failure dialog.
		if (bytes.length == 6 && bytes[0] == 0x6e && bytes[1] == 0x01 && bytes[3] == 0x36
				&& bytes[5] == (byte) 0x8f)
		{
			mhander.sendEmptyMessage(SynSleepOK);
			Log.d(TAG, "set sucessful");
		} else if (bytes.length == 8 && bytes[0] == 0x6e && bytes[1] == 0x01 && bytes[2] == 0x1b
				&& bytes[7] == (byte) 0x8f)
		{
			Log.d(TAG, "set sucessful,already in sleep Mode");
			mhander.sendEmptyMessage(SynSleepAlreadyIN);
		}
	}

	private final ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service)
		{
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
			BluetoothLeService.NeedSynTime = false;
			// 获取上次的连接设备的地址
			mDeviceAddress = (String) ConfigHelper.getSharePref(StartSleepActivity.this,
					"setting", "MAC_KEY", ConfigHelper.DATA_STRING);
			isNeedRespond = true;
			mBluetoothLeService.connect(mDeviceAddress);
			Log.i(TAG, "onServiceConnected()-->mBluetoothLeService=" + mBluetoothLeService);
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName)
		{
			Log.d(TAG, "<<===>>onServiceDisconnected");
			// With the reference null, sendOrderToDevice does nothing until the service connects
			// again.
			mBluetoothLeService = null;
		}
	};

	/**
	 * Handles various events fired by the Service.
	 * 
	 * @see BluetoothLeService
	 * @see ACTION_GATT_CONNECTED: connected to a GATT server.
	 * @see ACTION_GATT_DISCONNECTED: disconnected from a GATT server.
	 * @see ACTION_GATT_SERVICES_DISCOVERED: discovered GATT services.
	 * @see ACTION_DATA_AVAILABLE: received data from the device. This can be a
	 *      result of read or notification operations.
	 * */
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			Logger.i(TAG, "BroadcastReceiver.action=" + action + "isNeedRepond:" + isNeedRespond);
			// Every broadcast is ignored after a reply has been taken or the screen is destroyed,
			// and also while SynBlueToothDataService is auto-syncing.
			if (!isNeedRespond || SynBlueToothDataService.isInAutoSynMode)
			{
				Log.d(TAG, "isNeedRespond ||  SynBlueToothDataService.isInAutoSynMode : True");

				return;
			}
			// 当与gatt服务连接
			if ("cn.avitor.selnorex.pedometer.service.ACTION_GATT_CONNECTED".equals(action)
					|| "cn.avitor.selnorex.pedometer.service.ACTION_GATT_TIMEOUT".equals(action)
					|| "cn.avitor.selnorex.pedometer.service.ACTION_GATT_DISCONNECTED".equals(action))
			{
			}
			else if ("cn.avitor.selnorex.pedometer.service.ACTION_GATT_SERVICES_DISCOVERED".equals(action))
			{
				// The command is sent only after discovery because writing to the device needs its
				// GATT services; the connect, timeout and disconnect actions above cause no
				// action.
				BluetoothLeService.SendTimeOut = false;

				// 向手环发送当前的命令
				sendOrderToDevice(orderType);
			}
			// 可以获取到数据
			else if ("cn.avitor.selnorex.pedometer.service.ACTION_DATA_AVAILABLE".equals(action))
			{
				// Only the first data packet after a command is parsed; later packets are dropped
				// until a new command sets the flag again.
				isNeedRespond = false;
				byte[] bytes = intent
						.getByteArrayExtra("cn.avitor.selnorex.pedometer.service.EXTRA_DATA");
				Logger.e(TAG, "获取到的数据：" + NumberUtils.bytes2HexString(bytes));
				Log.d(TAG, "<<==data length is " + bytes.length);
				parseBytesArray(bytes);

			}
		}
	};

	/**
	 * The progress dialog and timeout come first, so the early returns below still end in the
	 * failure dialog after 15 s. With Bluetooth off it only asks to enable it; if the device is
	 * connected the order is sent at once, otherwise it reconnects and the order goes out on
	 * service discovery.
	 */
	public void btn_awake_clicked(View v)
	{
		showProressDiag();
		System.out.println("onclick awake btn");
		orderType = 2;
		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
		// Checks if Bluetooth is supported on the device.
		if (mBluetoothAdapter == null)
		{
			Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
			return;
		}
		if (!mBluetoothAdapter.isEnabled())
		{
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivity(enableBtIntent);
		} else
		{
			if (BluetoothLeService.isConnected)
			{
				isNeedRespond = true;
				sendOrderToDevice(orderType);
			} else
			{
				isNeedRespond = true;
				mDeviceAddress = (String) ConfigHelper.getSharePref(this, "setting",
						"MAC_KEY", ConfigHelper.DATA_STRING);
				mBluetoothLeService.connect(mDeviceAddress);
			}
		}
	}

	public void setListeners()
	{

	}

	private Handler handler = new Handler();
	private Runnable runnable = new Runnable() {
		public void run()
		{

		};
	};

	@Override
	protected void onDestroy()
	{
		// Cancelling the timer stops the UI updates, and clearing isNeedRespond makes the receiver
		// ignore any broadcast that arrives before it is unregistered.
		isInSleepMode = false;
		super.onDestroy();
		timer1.cancel();
		timer1 = null;
		isNeedRespond = false;
		unBindLeService();

	}

	@Override
	protected void onPause()
	{
		super.onPause();

	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	public void btn_return_clicked(View v)
	{
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back closes the screen directly, and onDestroy then releases the service and the timer.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			return false;
		} else
		{
			// 执行系统的其他操作
			return super.onKeyDown(keyCode, event);
		}
	}

}
