package cn.selnorex.pedometer.service;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Process;
import android.provider.CallLog;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;

import cloud.StandInServer;
import cn.selnorex.pedometer.TestEnv;
import cn.selnorex.pedometer.utils.NumberUtils;
import cn.selnorex.pedometer.utils.PublicData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import wristband.StandInBand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences("setting", Context.MODE_PRIVATE);
	private StandInServer.Account account;
	private StandInBand band;

	// a user logged in with the stand-in band bound, the link down
	private void bound(String... switchesOn) {
		PublicData.appContext2 = app;
		BluetoothLeService.isConnected = false;
		account = TestEnv.server().addAccount("bg" + System.nanoTime() + "@example.com", "secret1");
		band = TestEnv.band();
		SharedPreferences.Editor e = prefs.edit().putString("MAC_KEY", StandInBand.ADDRESS)
				.putString("CURRENT_BIND_ID_ITEM", band.watchId).putString("CURRENT_USERID_ITEM", account.userId);
		for (String key : switchesOn) {
			e.putBoolean(key, true);
		}
		e.commit();
	}

	// the phone's content providers as the shadows answer them
	private void rows(String uri, String[] columns, Object... row) {
		RoboCursor c = new RoboCursor();
		c.setColumnNames(Arrays.asList(columns));
		c.setResults(new Object[][] { row });
		shadowOf(app.getContentResolver()).setCursor(Uri.parse(uri), c);
	}

	// the frames the band took, in hex
	private List<String> sent() {
		List<String> out = new ArrayList<String>();
		for (byte[] f : new ArrayList<byte[]>(band.received)) {
			out.add(NumberUtils.bytes2HexString(f));
		}
		return out;
	}

	// waits (app time and real time: the app's timers run on threads) for the n-th frame of a command
	private byte[] await(int cmd, int n) {
		for (int i = 0; i < 100; i++) {
			for (byte[] f : new ArrayList<byte[]>(band.received)) {
				if ((f[2] & 0xFF) == cmd && n-- == 0) {
					return f;
				}
			}
			TestEnv.settle(100);
		}
		return null;
	}

	// the text of a call or message push: its length at [3], the text from [4]
	private static String text(byte[] f) {
		return new String(f, 4, f[3] & 0xFF).trim();
	}

	// the app's debounces and its timers on threads go by the wall clock
	private static void wall(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		TestEnv.settle(100);
	}

	// onDestroy leaves the service's 1 s timer running; stopped here, so that it can't reset the next test's push
	private static void stop(ServiceController<MyPushMsgService> push) {
		push.destroy();
		((Timer) ReflectionHelpers.getField(push.get(), "timer1")).cancel();
	}

	private Intent started(Class<?> service) {
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			if (i.getComponent().getClassName().equals(service.getName())) {
				return i;
			}
		}
		return null;
	}

	@Test
	public void syncReadsTheBandIntoSqliteAndUploadsIt() {
		bound();
		long now = System.currentTimeMillis() / 1000;
		band.sleepRecords.add(new int[] { 16, (int) now - 30000 });
		band.sleepRecords.add(new int[] { 3, (int) now - 28000 });
		band.steps = 1200;
		band.calories = 45;
		SynBlueToothDataService.isNeedSynSleepData = true; // as the code asks for the sleep records too
		ServiceController<SynBlueToothDataService> sync = Robolectric.buildService(SynBlueToothDataService.class)
				.create().startCommand(0, 1);
		TestEnv.settle(3000);
		// each order once: delete only when told, today's totals, sleep count, sleep records, delete them
		assertEquals(Arrays.asList("6E0132048F", "6E010F018F", "6E0130028F", "6E0131018F", "6E0132028F"), sent());
		assertEquals(1200, prefs.getInt("cur_steps_total", 0));
		assertEquals(45, prefs.getInt("cur_calories_total", 0));
		assertTrue(band.sleepRecords.isEmpty());
		DBService db = new DBService(app);
		assertEquals(2, db.getSleepDataList().size());
		assertTrue(shadowOf(sync.get()).isStoppedBySelf());
		sync.destroy();

		Robolectric.buildService(UploadDataService.class, started(UploadDataService.class)).create().startCommand(0, 1);
		for (int i = 0; i < 50 && !db.getSleepDataList().isEmpty(); i++) {
			TestEnv.settle(100);
		}
		assertEquals(Arrays.asList(16, 3), new ArrayList<Integer>(account.sleep.values()));
		assertEquals((now - 30000 + 8 * 3600) * 1000, (long) account.sleep.firstKey());
		assertEquals(0, db.getSleepDataList().size());
	}

	@Test
	public void incomingCallShowsTheCallerAndAMissedCallCounts() {
		bound("NOTI_CALLSW_ITEM_KEY", "NOTI_MISCALLSW_ITEM_KEY");
		rows("content://com.android.contacts/data/phones/filter/5551234", new String[] { "display_name" }, "Alice");
		ServiceController<MyPushMsgService> push = Robolectric.buildService(MyPushMsgService.class).create();
		ShadowTelephonyManager phone = shadowOf(app.getSystemService(TelephonyManager.class));
		wall(600);
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "5551234");
		assertEquals("Alice", text(await(0xB2, 0)));
		// not answered: the call icon goes off and the missed calls are counted
		rows(CallLog.Calls.CONTENT_URI.toString(), new String[] { CallLog.Calls.TYPE }, CallLog.Calls.MISSED_TYPE);
		wall(600);
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		wall(600);
		TestEnv.settle(1000);
		assertTrue(sent().toString(), sent().containsAll(Arrays.asList("6E01B30240008F", "6E01B30102018F")));
		// a caller not in the contacts: the number
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "5559876");
		assertEquals("5559876", text(await(0xB2, 1)));
		stop(push);

		// the phone-state broadcast: CallReceiver hands it to CallListener, which tells of the missed call
		for (String state : new String[] { TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.EXTRA_STATE_IDLE }) {
			app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
					.putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "5551234"));
			TestEnv.settle(100);
		}
		assertEquals("miss call： 5551234", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void newSmsShowsSenderAndTextOnTheBand() {
		bound("NOTI_SMSSW_ITEM_KEY");
		rows("content://com.android.contacts/data/phones/filter/5551234", new String[] { "display_name" }, "Alice");
		rows("content://sms/inbox", new String[] { "address", "person", "body", "date" }, "5551234", null,
				"See you at six", System.currentTimeMillis());
		ServiceController<MyPushMsgService> push = Robolectric.buildService(MyPushMsgService.class).create();
		app.getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
		assertEquals("Alice \u0002:See you at six", text(await(0xB6, 0)));
		stop(push);
	}

	@Test
	public void appNotificationsCountOnTheBand() {
		bound("NOTI_EMAILSW_ITEM_KEY", "NOTI_CALSW_ITEM_KEY", "NOTI_SOCSW_ITEM_KEY");
		ServiceController<MyPushMsgService> push = Robolectric.buildService(MyPushMsgService.class).create();
		MyNotification listener = Robolectric.buildService(MyNotification.class).create().get();
		String[] apps = { "com.google.android.gm", "com.google.android.gm", "com.android.calendar", "com.whatsapp" };
		for (int i = 0; i < apps.length; i++) {
			listener.onNotificationPosted(new StatusBarNotification(apps[i], apps[i], i, null, 0, 0, new Notification(),
					Process.myUserHandle(), null, System.currentTimeMillis()));
			assertNotNull(await(0xB3, i));
			wall(600);
		}
		// e-mail counts 1 then 2, calendar 1, social 1
		assertEquals(Arrays.asList("6E01B30101018F", "6E01B30101028F", "6E01B30104018F", "6E01B30120018F"),
				sent().subList(0, 4));
		stop(push);
	}

	@Test
	public void switchesOffSendNothingAndASilentBandEndsTheSync() {
		bound();
		rows("content://sms/inbox", new String[] { "address", "person", "body", "date" }, "5551234", null, "Hi",
				System.currentTimeMillis());
		ServiceController<MyPushMsgService> push = Robolectric.buildService(MyPushMsgService.class).create();
		wall(600);
		shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING, "5551234");
		app.getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
		Robolectric.buildService(MyNotification.class).create().get().onNotificationPosted(new StatusBarNotification(
				"com.whatsapp", "com.whatsapp", 1, null, 0, 0, new Notification(), Process.myUserHandle(), null, 0));
		wall(1500); // past the SMS timer
		assertEquals(new ArrayList<String>(), sent());
		stop(push);

		// a band that takes the orders but never answers: the sync gives up after its 25 s, keeping nothing
		band.silent = true;
		band.sleepRecords.add(new int[] { 16, 1000 });
		band.steps = 900;
		ServiceController<SynBlueToothDataService> sync = Robolectric.buildService(SynBlueToothDataService.class).create()
				.startCommand(0, 1);
		TestEnv.settle(26000);
		assertTrue(shadowOf(sync.get()).isStoppedBySelf());
		assertFalse(prefs.contains("cur_steps_total"));
		assertEquals(1, band.sleepRecords.size());
		assertEquals(null, started(UploadDataService.class));
		sync.destroy();
	}
}
