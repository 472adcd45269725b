/*
 * Runs the binding flow: SetUpDeviceActivity leads to DeviceSearchingActivity, which scans, lists
 * the advertising band and, once a row is picked and confirmed, binds it on the server and writes
 * user info, clock, goals and notification settings to the band. setUp logs a new account in over
 * HTTP, so the preferences hold what a login leaves, and it frees the band's watch id on every
 * account. The failure test turns Bluetooth or the network off, binds the band to another account,
 * gives the account a band of the same type, or makes the band silent.
 */
package cn.selnorex.pedometer.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

import cloud.StandInServer;
import cn.lbb.w00x.R;
import cn.selnorex.pedometer.TestEnv;
import cn.selnorex.pedometer.service.BluetoothLeService;
import cn.selnorex.pedometer.service.HttpResDataService;
import cn.selnorex.pedometer.service.SynBlueToothDataService;
import cn.selnorex.pedometer.utils.HttpUtil;
import cn.selnorex.pedometer.utils.PublicData;
import wristband.StandInBand;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BindTest {
	/**
	 * A counter plus nanoTime keeps each test's mail different.
	 */
	private static int n;
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences("setting", Context.MODE_PRIVATE);
	private StandInServer server;
	private StandInBand band;
	private StandInServer.Account account;
	private ActivityController<DeviceSearchingActivity> screen;

	@Before
	public void setUp() {
		ShadowChoreographer.setPaused(true); // else the list's scroll animation runs the clock on by seconds
		server = TestEnv.server();
		server.firmwareVersion = "1.10";
		band = TestEnv.band();
		BluetoothLeService.isConnected = false;
		// The chained assignment clears both static device fields.
		BluetoothLeService.bluetoothdevice = BluetoothLeService.lastpairedble = null;
		SynBlueToothDataService.isInAutoSynMode = false;
		PublicData.mSelectDeviceType = "";
		PublicData.Is2ActivityIndex = 1;
		// Any account still holding the band's watch id gets "" while the server's lock is held,
		// so the bind always starts from an unbound band.
		synchronized (server) { // the band is free on the server, whatever ran before
			for (StandInServer.Account b : server.accounts.values()) {
				b.watchId = b.watchId.equals(band.watchId) ? "" : b.watchId;
			}
		}
		account = server.addAccount("bind" + (++n) + "." + System.nanoTime() + "@example.com", "secret1");
		// the prefs a login leaves: the account as the server gave it, and the goals
		HttpUtil http = new HttpUtil(app);
		// The login response is parsed by commonParse as the app parses it, which writes the
		// account's preferences.
		http.httpReq("post", "http://127.0.0.1:" + server.port + "/sport/api/login",
				"account=" + account.mail + "&password=secret1");
		new HttpResDataService(app).commonParse(0, http.httpResponseResult, "2");
		// The goals and flags that the bind later sends: 8000 steps, 420 calories, distance 6,
		// 12-hour clock, call and SMS notifications on.
		prefs.edit().putInt("total_target_steps_key", 8000).putInt("total_target_calories_key", 420)
				.putInt("total_target_distance_key", 6).putString("time_format_key", "12")
				.putBoolean("NOTI_CALLSW_ITEM_KEY", true).putBoolean("NOTI_SMSSW_ITEM_KEY", true).commit();
	}

	/** a new search screen (the one before it stopped), its first scan running */
	private DeviceSearchingActivity searching() {
		// The previous screen is paused, stopped and destroyed first, so its scan is not left
		// running beside the new one.
		if (screen != null) {
			screen.pause().stop().destroy();
		}
		screen = Robolectric.buildActivity(DeviceSearchingActivity.class).setup();
		TestEnv.settle(1200);
		return screen.get();
	}

	private static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.dev_listView)).getRefreshableView();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String dialog() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static void pull(View v) {
		// Sends one down event at y 0, moves every 50 px up to 600, then an up event: thirteen
		// events dragging 600 px down, enough for the list to refresh.
		for (int y = 0; y <= 600; y += 50) {
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, y == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 600, 0));
		TestEnv.settle(100);
	}

	/** the band advertised, picked from the list and confirmed */
	private DeviceSearchingActivity pick(DeviceSearchingActivity a) {
		// Advertising and 200 ms of settling put the band in the list; row 1 is clicked by
		// building its view from the adapter, then the bind is confirmed.
		band.advertise();
		TestEnv.settle(200);
		ListView lv = list(a);
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 0);
		a.findViewById(R.id.bind_yes).performClick();
		return a;
	}

	@Test
	public void bindsTheBandFoundByTheScan() {
		// An alarm placed before binding, so the test can show the bind clears the band's alarms.
		band.alarms.put(0, new int[] { 7, 30, 0x7F, 0 });
		Activity setUp = Robolectric.buildActivity(SetUpDeviceActivity.class).setup().get();
		setUp.findViewById(R.id.btn_next).performClick();
		DeviceSearchingActivity a = (DeviceSearchingActivity) TestEnv.next(setUp);
		TestEnv.settle(1200);
		band.advertise();
		TestEnv.settle(200);
		assertTrue(TestEnv.texts(a.findViewById(R.id.dev_listView)).contains(StandInBand.NAME));
		TestEnv.settle(10000); // the scan ends; pulling the list clears it and scans again
		pull(a.findViewById(R.id.dev_listView));
		assertFalse(TestEnv.texts(a.findViewById(R.id.dev_listView)).contains(StandInBand.NAME));
		TestEnv.settle(1200);
		pick(a);
		TestEnv.settle(3000);

		assertEquals(app.getString(R.string.SuccessfulSetUp), text(a, R.id.tv_result));
		assertEquals(StandInBand.ADDRESS, prefs.getString("MAC_KEY", ""));
		assertEquals(band.watchId, prefs.getString("CURRENT_BIND_ID_ITEM", ""));
		assertEquals(band.watchId, account.watchId);
		assertEquals("W00", account.watchType);
		assertArrayEquals(new byte[] { 0, (byte) 0xC6, 0x07, 1, 1, (byte) 170, 0x70, 0x17 }, band.userInfo);
		// The year is read little-endian from the clock bytes, low byte first; & 0xFF stops a byte
		// above 0x7F from turning negative.
		assertEquals(Calendar.getInstance().get(Calendar.YEAR), (band.clock[0] & 0xFF) | (band.clock[1] & 0xFF) << 8);
		assertTrue(band.alarms.isEmpty());
		assertEquals(1, band.displayFormat);
		assertEquals(8000, band.stepGoal);
		assertEquals(420, band.calorieGoal);
		// The stored distance 6 reaches the band as 6000.
		assertEquals(6000, band.distanceGoal);
		// 0x05 is the call bit 1 plus the SMS bit 4, from the two flags setUp stored.
		assertEquals(0x05, band.notifications);
		assertEquals(0, band.language);

		a.findViewById(R.id.btn_next).performClick();
		Intent main = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// Next opens MainActivity with an empty dateType.
		assertEquals("", main.getStringExtra("dateType"));
	}

	@Test
	public void eachBindFailureShowsItsMessage() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(false);
		// With Bluetooth off the search screen asks for it to be turned on.
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(searching()).getNextStartedActivity().getAction());
		shadowOf(adapter).setEnabled(true);

		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		NetworkInfo net = cm.getActiveNetworkInfo();
		// With no active network the screen shows NetWorkError; the saved network info is restored
		// afterwards.
		shadowOf(cm).setActiveNetworkInfo(null);
		searching();
		assertEquals(app.getString(R.string.NetWorkError), dialog());
		shadowOf(cm).setActiveNetworkInfo(net);

		// A band held by another account gives the already-bound message with its watch id; its
		// positive button starts an ACTION_SENDTO intent. The band is then released.
		StandInServer.Account other = server.addAccount("other" + System.nanoTime() + "@example.com", "secret1");
		other.watchId = band.watchId;
		DeviceSearchingActivity a = pick(searching());
		TestEnv.settle(2000);
		assertEquals(app.getString(R.string.ZefitAlreadyBind) + "\n D/N:" + band.watchId, dialog());
		assertEquals(app.getString(R.string.SetUpFailed), text(a, R.id.tv_result));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestEnv.settle(100);
		assertEquals(Intent.ACTION_SENDTO, shadowOf(a).getNextStartedActivity().getAction());
		other.watchId = "";

		// An account that already has a W00 band is refused and keeps that band's id.
		account.watchId = "W00X0000000000000099";
		account.watchType = "W00";
		pick(searching());
		TestEnv.settle(3000);
		assertEquals(app.getString(R.string.NotAllowSameTypeBind), dialog());
		assertEquals("W00X0000000000000099", account.watchId);

		// A silent band fails within the 60 s settled and no address is stored.
		band.silent = true;
		a = pick(searching());
		TestEnv.settle(60000);
		assertEquals(app.getString(R.string.SetUpFailed), text(a, R.id.tv_result));
		assertEquals("", prefs.getString("MAC_KEY", ""));
	}

	@Test
	public void aBandOlderThanTheServersFirmwareIsUpdatedFirst() {
		// With a newer server firmware and the update flag set, binding gives way to
		// UpdateFirmware2 and the account stays unbound.
		server.firmwareVersion = "2.20";
		prefs.edit().putInt("ISSHOW_SERVER_FW_UPDATE", 1).commit(); // as the login left it
		DeviceSearchingActivity a = pick(searching());
		TestEnv.settle(2000);
		assertEquals(UpdateFirmware2.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", account.watchId);
	}
}
