package cn.selnorex.pedometer.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.selnorex.pedometer.service.BluetoothLeService;
import cn.selnorex.pedometer.service.HttpResDataService;
import cn.selnorex.pedometer.utils.ConfigHelper;
import cn.selnorex.pedometer.utils.DialogUtil;
import cn.selnorex.pedometer.utils.HttpUtil;
import cn.selnorex.pedometer.utils.NumberUtils;
import cn.selnorex.pedometer.utils.PropertiesUtil;
import cn.selnorex.pedometer.utils.PublicData;
import cn.lbb.w00x.R;

/**
 * 目标设置：步数、距离、卡路里、睡眠，保存到本地、手环和服务器
 */
public class TabGoalsActivity extends Fragment {
	private static final String TAG = "TabGoalsActivity";
	private static final long MAXSYNTIME = 18000L;
	private View rootView;
	private EditText et_goal_steps, et_goal_distance, et_goal_calories, et_goal_sleep;
	private int steps, distance, calories, sleep;
	private boolean isMiles;
	private ProgressDialog mProgressDialog = null;
	private BluetoothLeService mBluetoothLeService;
	private boolean mIsBind = false;
	private boolean Needresponse = false;
	private boolean isNeedConnect = false;
	private int orderType = 6;
	private Handler mHandler = new Handler();

	// 目标步数 6E 01 0D <steps 4字节,低位在前> 8F
	public static byte[] GetStepsBytes(int steps) {
		return new byte[] { 0x6e, 0x01, 0x0d, (byte) steps, (byte) (steps >> 8), (byte) (steps >> 16), (byte) (steps >> 24), (byte) 0x8f };
	}

	// 目标卡路里 6E 01 A2 01 <kcal 4字节> 8F
	public static byte[] GetCalorieBytes(int cal) {
		return new byte[] { 0x6e, 0x01, (byte) 0xa2, 0x01, (byte) cal, (byte) (cal >> 8), (byte) (cal >> 16), (byte) (cal >> 24), (byte) 0x8f };
	}

	// 目标距离 6E 01 A2 02 <米 4字节> 8F
	public static byte[] GetDistanceBytes(int meters) {
		return new byte[] { 0x6e, 0x01, (byte) 0xa2, 0x02, (byte) meters, (byte) (meters >> 8), (byte) (meters >> 16), (byte) (meters >> 24), (byte) 0x8f };
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.tab_goals_view, container, false);
			et_goal_steps = (EditText) rootView.findViewById(R.id.et_goal_steps);
			et_goal_distance = (EditText) rootView.findViewById(R.id.et_goal_distance);
			et_goal_calories = (EditText) rootView.findViewById(R.id.et_goal_calories);
			et_goal_sleep = (EditText) rootView.findViewById(R.id.et_goal_sleep);
			isMiles = "0".equals(ConfigHelper.getSharePref(getActivity(), "setting", "heightunit", ConfigHelper.DATA_STRING));
			((TextView) rootView.findViewById(R.id.tv_goal_distance_unit)).setText(isMiles ? R.string.feetmiles : R.string.km);
			steps = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "total_target_steps_key", ConfigHelper.DATA_INT);
			distance = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "total_target_distance_key", ConfigHelper.DATA_INT);
			calories = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "total_target_calories_key", ConfigHelper.DATA_INT);
			sleep = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "total_target_sleep_key", ConfigHelper.DATA_INT);
			showGoals();
			rootView.findViewById(R.id.btn_goals_save).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					saveGoals();
				}
			});
		}
		return rootView;
	}

	// 与绑定时发给手环的范围相同
	private void showGoals() {
		if (steps > 99000)
			steps = 99999;
		else if (steps <= 0)
			steps = 7000;
		if (calories <= 0)
			calories = 350;
		else if (calories > 5000)
			calories = 5000;
		if (distance <= 0)
			distance = 5;
		else if (distance > 500)
			distance = 500;
		if (sleep < 1)
			sleep = 8;
		et_goal_steps.setText("" + steps);
		et_goal_distance.setText("" + distance);
		et_goal_calories.setText("" + calories);
		et_goal_sleep.setText("" + sleep);
	}

	private int getValue(EditText et) {
		try {
			return Integer.parseInt(et.getText().toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private void saveGoals() {
		steps = getValue(et_goal_steps);
		distance = getValue(et_goal_distance);
		calories = getValue(et_goal_calories);
		sleep = getValue(et_goal_sleep);
		showGoals();
		ConfigHelper.setSharePref(getActivity(), "setting", "total_target_steps_key", steps);
		ConfigHelper.setSharePref(getActivity(), "setting", "total_target_distance_key", distance);
		ConfigHelper.setSharePref(getActivity(), "setting", "total_target_calories_key", calories);
		ConfigHelper.setSharePref(getActivity(), "setting", "total_target_sleep_key", sleep);
		mProgressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.loading), true, false);
		if (PublicData.isBindingPedometer(getActivity(), 3) && mBluetoothLeService != null) {
			orderType = 6;
			Needresponse = true;
			isNeedConnect = true;
			BluetoothLeService.NeedSynTime = false;
			mBluetoothLeService.connect((String) ConfigHelper.getSharePref(getActivity(), "setting", "MAC_KEY", ConfigHelper.DATA_STRING));
			mHandler.postDelayed(timeoutRunnable, MAXSYNTIME);
		} else {
			new Thread(setGoalRunnable).start();
		}
	}

	private void sendOrderToDevice() {
		byte[] bytes;
		if (orderType == 6) {
			bytes = GetStepsBytes(steps);
		} else if (orderType == 7) {
			bytes = GetCalorieBytes(calories);
		} else {
			bytes = GetDistanceBytes(isMiles ? (int) (distance * 1609.344) : distance * 1000);
		}
		Log.d(TAG, "send:" + NumberUtils.bytes2HexString(bytes));
		mBluetoothLeService.sendDataToPedometer(bytes);
	}

	// 应答 6E 01 01 <cmd> <status> 8F
	private void parseBytesArray(byte[] bytes) {
		if (bytes == null || bytes.length != 6 || bytes[2] != 0x01 || (bytes[3] != 0x0d && bytes[3] != (byte) 0xa2)) {
			return;
		}
		if (bytes[4] != 0) {
			mHandler.removeCallbacks(timeoutRunnable);
			timeoutRunnable.run();
		} else if (bytes[3] == 0x0d) {
			orderType = 7;
			sendOrderToDevice();
		} else if (bytes[3] == (byte) 0xa2 && orderType == 7) {
			orderType = 8;
			sendOrderToDevice();
		} else if (bytes[3] == (byte) 0xa2) {
			mHandler.removeCallbacks(timeoutRunnable);
			Needresponse = false;
			mBluetoothLeService.close();
			new Thread(setGoalRunnable).start();
		}
	}

	Runnable timeoutRunnable = new Runnable() {
		@Override
		public void run() {
			Needresponse = false;
			showResult(false);
		}
	};

	Runnable setGoalRunnable = new Runnable() {
		@Override
		public void run() {
			PropertiesUtil pu = new PropertiesUtil();
			pu.initResRawPropFile(getActivity(), R.raw.server);
			String url = pu.getPropsObj().getProperty("server.goal.set",
					"http://app.wearable-cloud.example/cloud/api/sport-info/target/set");
			String uid = (String) ConfigHelper.getCommonSharePref(getActivity(), "setting", "CURRENT_USERID_ITEM", ConfigHelper.DATA_STRING);
			String params = "userId=" + uid + "&steps_target=" + steps + "&distance_target=" + distance
					+ "&calories_target=" + calories + "&sleep_target=" + sleep;
			Log.d(TAG, "请求地址：" + url + " params:" + params);
			HttpUtil httpUtil = new HttpUtil(getActivity());
			int respondStatus = httpUtil.httpReq("post", url, params);
			final int i = new HttpResDataService(getActivity()).commonParse(respondStatus, httpUtil.httpResponseResult, "7");
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					showResult(i == 0);
				}
			});
		}
	};

	private void showResult(boolean ok) {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		if (getActivity() != null) {
			DialogUtil.commonDialog(getActivity(), getString(R.string.tips), getString(ok ? R.string.success : R.string.setting_failed));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		mIsBind = true;
		getActivity().bindService(new Intent(getActivity(), BluetoothLeService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
		getActivity().registerReceiver(mGattUpdateReceiver, BluetoothLeService.makeGattUpdateIntentFilter());
	}

	@Override
	public void onPause() {
		if (Needresponse && mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		Needresponse = false;
		mHandler.removeCallbacks(timeoutRunnable);
		if (mIsBind) {
			getActivity().unbindService(mServiceConnection);
			getActivity().unregisterReceiver(mGattUpdateReceiver);
			mBluetoothLeService = null;
			mIsBind = false;
		}
		super.onPause();
	}

	private ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service) {
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			mBluetoothLeService = null;
		}
	};

	private BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!Needresponse) {
				return;
			}
			String action = intent.getAction();
			if ("cn.avitor.selnorex.pedometer.service.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
				if (isNeedConnect) {
					isNeedConnect = false;
					sendOrderToDevice();
				}
			} else if ("cn.avitor.selnorex.pedometer.service.ACTION_DATA_AVAILABLE".equals(action)) {
				parseBytesArray(intent.getByteArrayExtra("cn.avitor.selnorex.pedometer.service.EXTRA_DATA"));
			}
		}
	};
}
