/*
 * Checks the firmware update path: UpdateFirmware2 compares the band version kept by SharedUtils
 * with the server's and downloads the zip into the app's files dir. On Update it starts
 * DfuActivity, which starts DfuService with the band's address and the zip's path. Progress, abort
 * and completion reach DfuActivity as local broadcasts, which report() sends here; on completion
 * the new version is stored, and the firmware page shows it once it gets the result. setUp puts
 * "2.20" on the server and "2.16" as the band's version, and tearDown restores the zip that one
 * test sets to null.
 */
package cn.selnorex.pedometer.activity;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cloud.StandInServer;
import cn.lbb.w00x.R;
import cn.selnorex.pedometer.TestEnv;
import cn.selnorex.pedometer.service.BluetoothLeService;
import cn.selnorex.pedometer.service.SynBlueToothDataService;
import cn.selnorex.pedometer.utils.SharedUtils;
import no.nordicsemi.android.dfu.DfuBaseService;
import no.nordicsemi.android.nrftoolbox.dfu.DfuActivity;
import no.nordicsemi.android.nrftoolbox.dfu.DfuService;
import no.nordicsemi.android.nrftoolbox.dfu.NotificationActivity;
import wristband.StandInBand;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences("setting", Context.MODE_PRIVATE);
	/**
	 * Where the page stores the download; tests compare its bytes or check whether it exists.
	 */
	private final File zip = new File(app.getFilesDir(), "application.zip");
	private StandInServer server;
	private StandInBand band;
	private byte[] firmware;

	@Before
	public void setUp() {
		BluetoothLeService.isConnected = false;
		SynBlueToothDataService.isInAutoSynMode = false;
		server = TestEnv.server();
		server.firmwareVersion = "2.20";
		// Kept so tearDown can put the zip back after a test sets the server's zip to null.
		firmware = server.firmwareZip;
		band = TestEnv.band();
		prefs.edit().putString("MAC_KEY", StandInBand.ADDRESS).putString("CURRENT_BIND_ID_ITEM", band.watchId).commit();
		SharedUtils.wirteFirmwareVersion(app, "2.16"); // the band's version, as binding read it
	}

	@After
	public void tearDown() {
		server.firmwareZip = firmware;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private UpdateFirmware2 firmwarePage() {
		UpdateFirmware2 page = Robolectric.buildActivity(UpdateFirmware2.class).setup().get();
		// One second lets the page's version check and download run.
		TestEnv.settle(1000);
		return page;
	}

	/**
	 * Takes started services off the queue until it finds DfuService; any others taken first are
	 * dropped, and null means none was started.
	 */
	private Intent dfuStarted() {
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			if (i.getComponent().getClassName().equals(DfuService.class.getName())) {
				return i;
			}
		}
		return null;
	}

	/**
	 * Broadcasts locally with the band's address attached, then settles 100 ms so the receivers
	 * run.
	 */
	private static void report(String action, String extra, int value) {
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent(action)
				.putExtra(extra, value).putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, StandInBand.ADDRESS));
		TestEnv.settle(100);
	}

	@Test
	public void findsDownloadsAndUpdatesTheBoundBand() throws Exception {
		Intent intent = new Intent(app, MainActivity.class).putExtra("dateType", "settings_item_key");
		Activity settings = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		settings.findViewById(R.id.settings_firmware).performClick();
		UpdateFirmware2 page = (UpdateFirmware2) TestEnv.next(settings);
		TestEnv.settle(1000);
		assertEquals("2.16", text(page, R.id.tv_fireware_ver));
		assertEquals(app.getString(R.string.current_version_text), text(page, R.id.tv_tip));
		// The downloaded file holds exactly the server's zip.
		assertArrayEquals(server.firmwareZip, Files.readAllBytes(zip.toPath()));

		page.findViewById(R.id.update_now_btn).performClick();
		// Peeking leaves the intent on the queue, and the intent is kept for delivering the result
		// later.
		Intent toDfu = shadowOf(page).peekNextStartedActivityForResult().intent;
		assertEquals("2.20", toDfu.getStringExtra("newVersion"));
		DfuActivity dfu = (DfuActivity) TestEnv.next(page);
		Intent service = dfuStarted();
		assertEquals(StandInBand.ADDRESS, service.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
		assertEquals(zip.getPath(), service.getStringExtra(DfuBaseService.EXTRA_FILE_PATH));
		assertEquals(app.getString(R.string.dfu_status_connecting), text(dfu, R.id.dfu_status));

		// the library reads the zip's entries relative to the JVM's working directory: here it stops with 4098
		Robolectric.buildService(DfuService.class, service).create().startCommand(0, 1);
		// Waits up to 50 × 100 ms for the status to leave "connecting".
		for (int i = 0; i < 50 && text(dfu, R.id.dfu_status).equals(app.getString(R.string.dfu_status_connecting)); i++) {
			TestEnv.settle(100);
		}
		assertEquals(app.getString(R.string.dfu_status_error, "DFU FILE ERROR"), text(dfu, R.id.dfu_status));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The last notification opens NotificationActivity.
		Notification shown = shadowOf(nm).getAllNotifications().get(shadowOf(nm).getAllNotifications().size() - 1);
		assertEquals(NotificationActivity.class.getName(),
				shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

		// On completion DfuActivity finishes with RESULT_OK and "2.20" is stored, split into major
		// 2 and minor 20.
		report(DfuBaseService.BROADCAST_PROGRESS, DfuBaseService.EXTRA_DATA, DfuBaseService.PROGRESS_COMPLETED);
		assertTrue(dfu.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(dfu).getResultCode());
		assertEquals("2.20", SharedUtils.getFirmwareVersion(app));
		assertEquals(2, prefs.getInt("CURRENT_VER_MAJOR_ITEM", 0));
		assertEquals(20, prefs.getInt("CURRENT_VER_MINOR_ITEM", 0));
		// Handing the result to the firmware page makes it show the new version.
		shadowOf(page).receiveResult(toDfu, Activity.RESULT_OK, null);
		assertEquals("2.20", text(page, R.id.tv_fireware_ver));
	}

	@Test
	public void libraryProgressAndAbortAreShown() {
		DfuActivity dfu = Robolectric.buildActivity(DfuActivity.class,
				new Intent(app, DfuActivity.class).putExtra("newVersion", "2.20")).setup().get();
		report(DfuBaseService.BROADCAST_PROGRESS, DfuBaseService.EXTRA_DATA, 42);
		// Progress 42 fills the bar to 42 and shows the uploading text with that number.
		assertEquals(42, ((ProgressBar) dfu.findViewById(R.id.dfu_progress)).getProgress());
		assertEquals(app.getString(R.string.dfu_status_uploading, 42), text(dfu, R.id.dfu_status));
		report(DfuBaseService.BROADCAST_PROGRESS, DfuBaseService.EXTRA_DATA, DfuBaseService.PROGRESS_ABORTED);
		assertEquals(app.getString(R.string.dfu_status_aborted), text(dfu, R.id.dfu_status));
		// An abort leaves the activity open and the stored version unchanged.
		assertFalse(dfu.isFinishing());
		assertEquals("2.16", SharedUtils.getFirmwareVersion(app));
	}

	@Test
	public void noUpdateOfferedWhenVersionUnknownOrCurrent() {
		// With the zip deleted, an unknown version "0" and then a version equal to the server's
		// each hide the update button, and neither page downloads the zip.
		zip.delete();
		SharedUtils.wirteFirmwareVersion(app, "0");
		UpdateFirmware2 page = firmwarePage();
		assertEquals(app.getString(R.string.unknow_please_sync), text(page, R.id.tv_tip));
		assertEquals(View.GONE, page.findViewById(R.id.update_now_btn).getVisibility());

		SharedUtils.wirteFirmwareVersion(app, "2.20");
		page = firmwarePage();
		assertEquals(app.getString(R.string.allready_version_text), text(page, R.id.tv_tip));
		assertEquals(View.GONE, page.findViewById(R.id.update_now_btn).getVisibility());
		assertFalse(zip.exists());
	}

	@Test
	public void bluetoothOffAsksFirstAndAFailedDownloadLeaves() {
		// With Bluetooth off, Update first asks for it with a result request; once the result is
		// OK, DfuActivity starts with the new version.
		BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		shadowOf(adapter).setEnabled(false);
		UpdateFirmware2 page = firmwarePage();
		page.findViewById(R.id.update_now_btn).performClick();
		Intent ask = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
		shadowOf(page).receiveResult(ask, Activity.RESULT_OK, null);
		Intent toDfu = shadowOf(page).getNextStartedActivity();
		assertEquals(DfuActivity.class.getName(), toDfu.getComponent().getClassName());
		assertEquals("2.20", toDfu.getStringExtra("newVersion"));

		// With no zip on the server the download fails: a NetWorkError toast, and the page
		// finishes.
		server.firmwareZip = null;
		page = firmwarePage();
		assertEquals(app.getString(R.string.NetWorkError), ShadowToast.getTextOfLatestToast());
		assertTrue(page.isFinishing());
	}

	@Test
	public void aBandFoundInItsBootloaderIsUpdated() {
		// With no bound band, a device named "DfuTarg" found in the scan can be picked and
		// updated.
		prefs.edit().remove("MAC_KEY").remove("CURRENT_BIND_ID_ITEM").commit();
		zip.delete();
		DeviceSearchingActivity searching = Robolectric.buildActivity(DeviceSearchingActivity.class).setup().get();
		TestEnv.settle(1200);
		BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		BluetoothDevice boot = adapter.getRemoteDevice("C4:00:00:00:00:02");
		shadowOf(boot).setName("DfuTarg");
		// The callbacks are copied first, so the loop does not walk the live collection while the
		// callbacks run.
		for (BluetoothAdapter.LeScanCallback scan : new ArrayList<BluetoothAdapter.LeScanCallback>(
				shadowOf(adapter).getLeScanCallbacks())) {
			scan.onLeScan(boot, -50, new byte[0]);
		}
		TestEnv.settle(200);
		ListView list = ((PullToRefreshListView) searching.findViewById(R.id.dev_listView)).getRefreshableView();
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		searching.findViewById(R.id.bind_yes).performClick();
		// Waits up to 50 × 100 ms for the search screen to start an activity.
		for (int i = 0; i < 50 && shadowOf(searching).peekNextStartedActivity() == null; i++) {
			TestEnv.settle(100); // the version check, then the download, each on its own thread
		}
		assertTrue(zip.exists());
		assertTrue(TestEnv.next(searching) instanceof DfuActivity);
		Intent service = dfuStarted();
		// The service targets the scanned device's address.
		assertEquals("C4:00:00:00:00:02", service.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
		assertEquals(zip.getPath(), service.getStringExtra(DfuBaseService.EXTRA_FILE_PATH));
	}
}
