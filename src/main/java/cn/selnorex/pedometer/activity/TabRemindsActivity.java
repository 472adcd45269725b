/*
 * Lists the locally stored reminders and lets the user add one (time, weekdays, type, text) or
 * delete one by tapping it. Each change goes to the band first over Bluetooth LE: sendToBand
 * connects, mGattUpdateReceiver sends the command once services are discovered, and
 * parseBytesArray checks the band's reply. Only after the band accepts does cloudRunnable post the
 * change to the server on a background thread. Only after the server accepts is the local database
 * updated and the list redrawn. curRemind and isDelete carry the pending operation through these
 * steps, and timeoutRunnable ends the wait if no accepted reply arrives in time.
 */
package cn.selnorex.pedometer.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.selnorex.pedometer.model.RemindNotesData;
import cn.selnorex.pedometer.service.BluetoothLeService;
import cn.selnorex.pedometer.service.DBService;
import cn.selnorex.pedometer.service.HttpResDataService;
import cn.selnorex.pedometer.utils.ConfigHelper;
import cn.selnorex.pedometer.utils.DialogUtil;
import cn.selnorex.pedometer.utils.HttpUtil;
import cn.selnorex.pedometer.utils.PropertiesUtil;
import cn.selnorex.pedometer.utils.PublicData;
import cn.selnorex.pedometer.utils.SendCode;
import cn.lbb.w00x.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 提醒：tb_remind_notes中的提醒，添加/删除，同步到手环和服务器
 */
public class TabRemindsActivity extends Fragment {
	private static final String TAG = "TabRemindsActivity";
	/**
	 * Milliseconds to wait for the band's reply after connecting (18000 = 18 s). sendToBand posts
	 * the timeout, and parseBytesArray or onPause cancels it.
	 */
	private static final long MAXSYNTIME = 18000L;
	// 本地类型1~6对应的云端类型（HttpResDataService.ConverCloudReminerToLocal的反向）
	private static final String[] CLOUD_TYPES = { "00000010", "00000011", "00000000", "00000001", "00000100", "11111111" };
	/**
	 * Index 0..6 runs Monday to Sunday, the same order as the characters of remind_week and the
	 * checkboxes in cb_weeks.
	 */
	private static final int[] WEEK_NAMES = { R.string.reminder_mon, R.string.reminder_tues, R.string.reminder_wed,
			R.string.reminder_thu, R.string.reminder_fri, R.string.reminder_sat, R.string.reminder_sun };
	private View rootView;
	private View layout_remind_add;
	private TextView tv_remind_time;
	/**
	 * The order of these boxes sets the order of the week string built on save, so it must stay
	 * Monday first.
	 */
	private CheckBox[] cb_weeks = new CheckBox[7];
	private Spinner sp_remind_type;
	private EditText et_remind_text;
	private ListView lv_reminds;
	private DBService dbService;
	private List<RemindNotesData> mReminds;
	/**
	 * Set before every sendToBand call and read later by sendOrderToDevice and cloudRunnable, so
	 * only one operation can be in flight at a time.
	 */
	private RemindNotesData curRemind;// 正在添加或删除的提醒
	/**
	 * Chooses the delete or the add branch in sendOrderToDevice, parseBytesArray and
	 * cloudRunnable.
	 */
	private boolean isDelete = false;
	/**
	 * Time chosen for a new reminder. It defaults to 07:00 and is kept between openings of the
	 * picker.
	 */
	private int hours = 7, minutes = 0;
	private ProgressDialog mProgressDialog = null;
	private BluetoothLeService mBluetoothLeService;
	private boolean mIsBind = false;
	/**
	 * True only from sendToBand until a matching reply, the timeout or onPause. The broadcast
	 * receiver ignores everything while it is false.
	 */
	private boolean Needresponse = false;
	/**
	 * Makes sure the command is sent once per operation, even if the services-discovered broadcast
	 * arrives more than once.
	 */
	private boolean isNeedConnect = false;
	private Handler mHandler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root view is kept across view recreation, so widgets and checkboxes are built only
		// once.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.tab_reminds_view, container, false);
			dbService = new DBService(getActivity());
			layout_remind_add = rootView.findViewById(R.id.layout_remind_add);
			tv_remind_time = (TextView) rootView.findViewById(R.id.tv_remind_time);
			sp_remind_type = (Spinner) rootView.findViewById(R.id.sp_remind_type);
			et_remind_text = (EditText) rootView.findViewById(R.id.et_remind_text);
			lv_reminds = (ListView) rootView.findViewById(R.id.lv_reminds);
			LinearLayout layout_remind_week = (LinearLayout) rootView.findViewById(R.id.layout_remind_week);
			for (int i = 0; i < 7; i++) {
				cb_weeks[i] = new CheckBox(getActivity());
				cb_weeks[i].setText(WEEK_NAMES[i]);
				layout_remind_week.addView(cb_weeks[i]);
			}
			showTime();
			rootView.findViewById(R.id.btn_remind_add).setOnClickListener(clickListener);
			rootView.findViewById(R.id.btn_remind_save).setOnClickListener(clickListener);
			tv_remind_time.setOnClickListener(clickListener);
			lv_reminds.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
					// An unbound user is sent to pairing, and this activity finishes.
					if (!checkBind()) {
						return;
					}
					new AlertDialog.Builder(getActivity()).setMessage(R.string.remind_delete)
							.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The position indexes mReminds, which is the same list, in
									// the same order, that showReminds gave the adapter.
									curRemind = mReminds.get(position);
									isDelete = true;
									sendToBand();
								}
							}).setNegativeButton(android.R.string.no, null).show();
				}
			});
			showReminds();
		}
		return rootView;
	}

	private void showTime() {
		tv_remind_time.setText(String.format("%02d:%02d", hours, minutes));
	}

	private void showReminds() {
		// Each row reads "HH:MM  Mon Wed  type  text". For example, 07:05 with week "1010000"
		// shows Mon and Wed. The type name is indexed by remind_type - 1, so stored types are
		// 1-based.
		mReminds = dbService.getRemindNotesList();
		String[] types = getResources().getStringArray(R.array.remind_types);
		List<String> items = new ArrayList<String>();
		for (RemindNotesData r : mReminds) {
			StringBuilder sb = new StringBuilder(String.format("%02d:%02d ", r.remind_time_hours, r.remind_time_minutes));
			// The bound on the string length lets a week string shorter than 7 characters show
			// only the days it has.
			for (int i = 0; i < 7 && i < r.remind_week.length(); i++) {
				if (r.remind_week.charAt(i) == '1') {
					sb.append(" ").append(getString(WEEK_NAMES[i]));
				}
			}
			sb.append("  ").append(types[r.remind_type - 1]).append("  ").append(r.remind_text);
			items.add(sb.toString());
		}
		lv_reminds.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, items));
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_remind_add:
					if (!checkBind()) {
						return;
					}
					// Toggles the add form between shown and hidden.
					layout_remind_add.setVisibility(layout_remind_add.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
					break;
				case R.id.tv_remind_time:
					new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
							hours = hourOfDay;
							minutes = minute;
							showTime();
						}
					}, hours, minutes, true).show();
					break;
				case R.id.btn_remind_save:
					// Any result other than -1 means a stored reminder already has this hour and
					// minute. The band's delete command identifies a reminder only by hour and
					// minute.
					if (dbService.findSameTimesID(hours, minutes, -1) != -1) {
						DialogUtil.commonDialog(getActivity(), getString(R.string.app_name), getString(R.string.remind_same_time));
						return;
					}
					// Character i is '1' when box i is checked. For example, Monday and Friday
					// checked gives "1000100".
					StringBuilder week = new StringBuilder();
					for (CheckBox cb : cb_weeks) {
						week.append(cb.isChecked() ? '1' : '0');
					}
					// The id -1 is temporary. The record saved after the server accepts takes its
					// id from the server reply. The type is spinner position + 1, to match the
					// 1-based stored types.
					curRemind = new RemindNotesData(-1, sp_remind_type.getSelectedItemPosition() + 1,
							et_remind_text.getText().toString().trim(), hours, minutes, week.toString(), 1);
					isDelete = false;
					sendToBand();
					break;
			}
		}
	};

	// 云端及手环的重复格式：本地周字符串倒序（第0位为最低位）
	private String getCloudRepeat(RemindNotesData r) {
		// Reverses the string so Monday becomes the last character. For example, "1000100" becomes
		// "0010001".
		return new StringBuffer(r.remind_week).reverse().toString();
	}

	// 未绑定手环，先去绑定，返回提醒页
	private boolean checkBind() {
		// On false the activity is already finishing, so callers must return at once.
		if (PublicData.isBindingPedometer(getActivity(), 3)) {
			return true;
		}
		PublicData.Is2ActivityIndex = 2;
		startActivity(new Intent(getActivity(), TurnOnZefit.class));
		getActivity().finish();
		return false;
	}

	private void sendToBand() {
		// The dialog cannot be cancelled by the user. Only showResult or onPause dismisses it.
		mProgressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.loading), true, false);
		// The service reference is null before binding completes or after onPause, so the
		// operation fails at once.
		if (mBluetoothLeService == null) {
			showResult(false);
			return;
		}
		Needresponse = true;
		isNeedConnect = true;
		BluetoothLeService.NeedSynTime = false;
		// Connects to the band address saved in the "setting" preferences under MAC_KEY. The reply
		// arrives later through mGattUpdateReceiver.
		mBluetoothLeService.connect((String) ConfigHelper.getSharePref(getActivity(), "setting", "MAC_KEY", ConfigHelper.DATA_STRING));
		// The timeout starts only after the connect call, so a band that never answers still ends
		// the operation as a failure.
		mHandler.postDelayed(timeoutRunnable, MAXSYNTIME);
	}

	private void sendOrderToDevice() {
		SendCode sendCode = new SendCode(mBluetoothLeService);
		if (isDelete) {
			// Delete sends only the hour and minute. Add sends the zero-based type and the
			// reversed week string.
			sendCode.deleteAReminder(curRemind.remind_time_hours, curRemind.remind_time_minutes);
		} else {
			sendCode.addAReminder(curRemind.remind_type - 1, curRemind.remind_time_hours, curRemind.remind_time_minutes,
					getCloudRepeat(curRemind));
		}
	}

	// 应答 6E 01 01 <40添加/09删除> <status> 8F
	private void parseBytesArray(byte[] bytes) {
		// Any other packet is ignored and the wait continues. For example, a successful add reply
		// has 6 bytes, byte 2 = 0x01, byte 3 = 0x40 and byte 4 = 0.
		if (bytes == null || bytes.length != 6 || bytes[2] != 0x01 || bytes[3] != (isDelete ? 0x09 : 0x40)) {
			return;
		}
		// The timeout is cancelled first, so it cannot report a second result for the same
		// operation.
		mHandler.removeCallbacks(timeoutRunnable);
		Needresponse = false;
		if (bytes[4] == 0) {
			// The band link is closed before the server step. Android does not allow HTTP on the
			// main thread, so the request runs on a new thread.
			mBluetoothLeService.close();
			new Thread(cloudRunnable).start();
		} else {
			showResult(false);
		}
	}

	Runnable timeoutRunnable = new Runnable() {
		@Override
		public void run() {
			// Clearing the flag makes the receiver drop any late reply after the failure is shown.
			Needresponse = false;
			showResult(false);
		}
	};

	Runnable cloudRunnable = new Runnable() {
		@Override
		public void run() {
			PropertiesUtil pu = new PropertiesUtil();
			// Server addresses come from a raw properties file, with the default addresses in the
			// code used when a key is missing.
			pu.initResRawPropFile(getActivity(), R.raw.server);
			String uid = (String) ConfigHelper.getCommonSharePref(getActivity(), "setting", "CURRENT_USERID_ITEM", ConfigHelper.DATA_STRING);
			String params = "userId=" + uid + "&watchId=" + ConfigHelper.GetBind_DN(getActivity());
			String url;
			if (isDelete) {
				url = pu.getPropsObj().getProperty("server.remind.del", "http://api.wearable-hub.example/sport/api/del_remind_info");
				// Delete sends the stored remind_id. For reminders saved by this screen, that id
				// came from the server.
				params += "&id=" + curRemind.remind_id;
			} else {
				url = pu.getPropsObj().getProperty("server.remind.set", "http://api.wearable-hub.example/sport/api/set_remind_info");
				// For 07:05 on Monday and Friday with type 1, this sends time=07:05,
				// repeat=0010001 and type=CLOUD_TYPES[0].
				params += "&time=" + String.format("%02d:%02d", curRemind.remind_time_hours, curRemind.remind_time_minutes)
						+ "&repeat=" + getCloudRepeat(curRemind) + "&type=" + CLOUD_TYPES[curRemind.remind_type - 1]
						+ "&text=" + curRemind.remind_text + "&status=1";
			}
			Log.d(TAG, "请求地址：" + url + " params:" + params);
			HttpUtil httpUtil = new HttpUtil(getActivity());
			int respondStatus = httpUtil.httpReq("post", url, params);
			// The expected code passed to commonParse is "200" for delete and "9" for set, and the
			// returned int is read differently in each branch below.
			int i = new HttpResDataService(getActivity()).commonParse(respondStatus, httpUtil.httpResponseResult, isDelete ? "200" : "9");
			final boolean ok;
			if (isDelete) {
				ok = i == 0;
				if (ok) {
					dbService.deleteRemindNoteByID(curRemind.remind_id);
				}
			} else {
				// For example, i = 90012 saves the reminder locally with id 12. Any value below
				// 90000 counts as a failure, and nothing is saved.
				ok = i >= 90000;// busi 9 返回 90000+服务器id
				if (ok) {
					dbService.saveRemindNotesData(new RemindNotesData(i - 90000, curRemind.remind_type, curRemind.remind_text,
							curRemind.remind_time_hours, curRemind.remind_time_minutes, curRemind.remind_week, 1));
				}
			}
			// This runs on a worker thread, so the result is posted back to the main thread
			// through mHandler before any view is touched.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					showResult(ok);
				}
			});
		}
	};

	private void showResult(boolean ok) {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		// getActivity() is null if the fragment detached while the request ran. In that case the
		// UI is skipped, but the dialog is still dismissed.
		if (getActivity() != null) {
			if (ok) {
				layout_remind_add.setVisibility(View.GONE);
				// The list is reloaded from the database, so the saved or deleted reminder shows
				// at once.
				showReminds();
			}
			DialogUtil.commonDialog(getActivity(), getString(R.string.tips), getString(ok ? R.string.success : R.string.setting_failed));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// mIsBind pairs this bind and register with the unbind and unregister in onPause, so
		// neither is undone twice.
		mIsBind = true;
		getActivity().bindService(new Intent(getActivity(), BluetoothLeService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
		getActivity().registerReceiver(mGattUpdateReceiver, BluetoothLeService.makeGattUpdateIntentFilter());
	}

	@Override
	public void onPause() {
		// Pausing abandons a pending operation. The dialog is closed only if a band reply was
		// still awaited.
		if (Needresponse && mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		Needresponse = false;
		mHandler.removeCallbacks(timeoutRunnable);
		if (mIsBind) {
			getActivity().unbindService(mServiceConnection);
			getActivity().unregisterReceiver(mGattUpdateReceiver);
			// The service reference is cleared, so a later sendToBand fails until onResume binds
			// again.
			mBluetoothLeService = null;
			mIsBind = false;
		}
		super.onPause();
	}

	private ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service) {
			// The binder comes from a local service in the same process, so it can be cast to
			// LocalBinder.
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
			// Services discovered triggers the one command send. Incoming data is passed to
			// parseBytesArray to look for the reply.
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
