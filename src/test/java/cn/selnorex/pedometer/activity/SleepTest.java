/*
 * Checks the sleep pages against nights stored on the server: the day page (4401), the night's
 * detail (440101), week (4402) and month (4403), SleptActivity, the download service that fills
 * the local cache, and sleep mode run on the band. A night is a list of timed band status records,
 * 16 marking the start, written in band time, which keeps the wall clock as GMT. Pages are opened
 * as MainActivity with a dateType extra, and each check reads text views or records the texts a
 * chart draws while a finger slides over it. setUp gives every test a new account, a 7 h sleep
 * goal and a disconnected band service.
 */
package cn.selnorex.pedometer.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cloud.StandInServer;
import cn.lbb.w00x.R;
import cn.selnorex.pedometer.TestEnv;
import cn.selnorex.pedometer.UI.SleepRecordView;
import cn.selnorex.pedometer.model.SerializableMap;
import cn.selnorex.pedometer.model.SleepData;
import cn.selnorex.pedometer.service.BluetoothLeService;
import cn.selnorex.pedometer.service.DBService;
import cn.selnorex.pedometer.service.DownloadSleepDataService;
import cn.selnorex.pedometer.utils.CommonUtil;
import cn.selnorex.pedometer.utils.ConfigHelper;
import cn.selnorex.pedometer.utils.PublicData;
import wristband.StandInBand;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SleepTest {
	// {hour, minute, band status}: a long night (light 2h45, deep 2h30, woken once for 15 min, 15 min to fall asleep)
	private static final int[][] LONG = { { 1, 0, 16 }, { 1, 15, 2 }, { 2, 30, 3 }, { 4, 0, 1 }, { 4, 15, 2 }, { 5, 45, 3 },
			{ 6, 45, 1 } };
	// a short one: 30 min to fall asleep, deep 1h30
	private static final int[][] SHORT = { { 1, 0, 16 }, { 1, 30, 3 }, { 3, 0, 1 } };
	/**
	 * Band time keeps the wall clock in GMT, so records built in this zone keep their hours and
	 * minutes.
	 */
	private static final TimeZone GMT = TimeZone.getTimeZone("GMT");
	/**
	 * Hours and minutes slept and the percent of the goal: 5 h 15 against 7 h is 315 / 420 = 75%.
	 */
	private static final int[] SLEPT = { R.id.textview_slept_hours, R.id.textview_slept_mins, R.id.textview_sleep_goal };
	/**
	 * Light, deep, awake count, awake time, time to fall asleep and time in bed, each split into
	 * hours and minutes. For SHORT, deep runs 1:30 to 3:00, 1 h 30, and bed 1:00 to 3:00, 2 h 0.
	 */
	private static final int[] DETAIL = { R.id.textview_light_sleep_h, R.id.textview_light_sleep_m,
			R.id.textview_deep_sleep_h, R.id.textview_deep_sleep_m, R.id.textview_awake_times, R.id.textview_awake_time_h,
			R.id.textview_awake_time_m, R.id.textview_sleep_time_h, R.id.textview_sleep_time_m,
			R.id.textview_total_bed_time_h, R.id.textview_total_bed_time_m };
	/**
	 * The period's total: the two nights inside it, 5.25 h and 1.50 h, make 6.75 h, which the page
	 * shows as "7 h".
	 */
	private static final int[] TOTAL = { R.id.common_weekAndMonth_tv_center02, R.id.common_weekAndMonth_tv_center03 };
	/**
	 * The hours and minutes counted while sleep mode runs.
	 */
	private static final int[] COUNTED = { R.id.sleep_hour, R.id.sleep_min };
	private final Context app = RuntimeEnvironment.getApplication();
	private StandInServer server;
	private StandInServer.Account account;

	@Before
	public void setUp() {
		server = TestEnv.server();
		account = server.addAccount("sleep" + System.nanoTime() + "@example.com", "secret1");
		pref("CURRENT_USERID_ITEM", account.userId);
		pref("total_target_sleep_key", 7);
		PublicData.appContext2 = app;
		PublicData.isSynningSportData = false;
		PublicData.synSleep_date_begin = 0;
		TabSportsNewActivity.firstEnter = false;
		BluetoothLeService.isConnected = false;
		// The Bluetooth service starts disconnected, so the band objects from TestEnv are reached
		// through the app's own connection path.
		BluetoothLeService.SendTimeOut = true;
	}

	private void pref(String key, Object value) {
		ConfigHelper.setSharePref(app, "setting", key, value);
	}

	// the night's records in the cloud, in band time (the wall clock kept as GMT), on the day days after day
	private void night(Calendar day, int days, int[][] night) {
		// One server record per row, at that hour and minute on the shifted day.
		for (int[] r : night) {
			server.addSleep(account, time(day, days, r, GMT), r[2]);
		}
	}

	private static long time(Calendar day, int days, int[] r, TimeZone zone) {
		Calendar c = Calendar.getInstance(zone);
		c.clear();
		// Calendar is lenient, so day-of-month plus days may leave the month: day 1 with −1 gives
		// the last day of the month before.
		c.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH) + days, r[0], r[1]);
		return c.getTimeInMillis();
	}

	private Activity open(String dateType) {
		Activity a = Robolectric.buildActivity(MainActivity.class,
				new Intent(app, MainActivity.class).putExtra("dateType", dateType)).setup().get();
		// Lets the page's loading and download work run before anything is read.
		TestEnv.settle(1500);
		return a;
	}

	private static Activity next(Activity from) {
		Activity a = TestEnv.next(from);
		TestEnv.settle(1500);
		return a;
	}

	// clicks a view; the dateType of the page it opens (the current one closing), or null
	private static String click(Activity a, int id) {
		a.findViewById(id).performClick();
		TestEnv.settle(1500);
		Intent i = shadowOf(a).peekNextStartedActivity();
		return i == null ? null : a.isFinishing() + " " + i.getStringExtra("dateType");
	}

	private static String texts(Activity a, int... ids) {
		StringBuilder sb = new StringBuilder();
		for (int id : ids) {
			// Joins the texts with single spaces, so the assertions can compare several views at
			// once.
			sb.append(sb.length() > 0 ? " " : "").append(((TextView) a.findViewById(id)).getText());
		}
		return sb.toString();
	}

	// the texts once the screen's own thread or timer has changed them
	private static String changed(Activity a, int[] ids, String before) {
		// Polls up to 200 times at 100 ms, about 20 seconds, until the trimmed text differs from
		// before.
		for (int i = 0; i < 200 && texts(a, ids).trim().equals(before); i++) {
			TestEnv.settle(100);
		}
		return texts(a, ids);
	}

	private static View chart(Activity a, int layout) {
		// The page adds its chart as the first child of the layout.
		return ((ViewGroup) a.findViewById(layout)).getChildAt(0);
	}

	// a finger slid along the chart: the distinct texts it draws at the finger, in order
	private static List<String> slide(View chart) {
		final List<String> seen = new ArrayList<String>();
		// The day chart prefixes its label with a time, which is cut off at the first space so
		// repeated labels compare equal.
		final boolean day = chart instanceof SleepRecordView; // it draws "<time> light sleep"
		Canvas canvas = new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String t, float x, float y, Paint paint) {
				String s = day ? t.substring(t.indexOf(' ') + 1) : t;
				// Only hour values and stage labels are kept, each once, in the order first drawn.
				if ((s.endsWith(" h") || s.contains("sleep") || s.contains("awake")) && !seen.contains(s)) {
					seen.add(s);
				}
			}
		};
		// Down at x 0, then moves every 3 px across the full width, redrawing after each move so
		// the label at the finger is captured.
		chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 10, 0));
		for (int x = 0; x <= chart.getWidth(); x += 3) {
			chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, 10, 0));
			chart.draw(canvas);
		}
		return seen;
	}

	// a view of the popup window now shown
	private static View popup(int id) {
		List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
		// The last window view is the one added most recently, here the sleep popup.
		return windows.get(windows.size() - 1).findViewById(id);
	}

	private static void startSleepMode(Activity day) {
		day.findViewById(R.id.btn_sleep_set).performClick();
		popup(R.id.sleepWheelStart).performClick();
	}

	@Test
	public void dayPageShowsEachNightWithItsChart() {
		Calendar today = Calendar.getInstance();
		night(today, 0, LONG);
		night(today, -1, SHORT);
		Activity home = open("");
		home.findViewById(R.id.tv_home_sleep).performClick();
		Activity day = next(home);
		// Today's long night: 5 h 15 of light and deep is 75% of 7 h.
		assertEquals("5 15 75%", texts(day, SLEPT));
		assertEquals(Arrays.asList("awake times", "light sleep", "deep sleep"), slide(chart(day, R.id.sleep_layout)));
		click(day, R.id.imagebutton_sub);
		// The previous day's short night, 1 h 30 of deep, is 90 / 420, shown as 21%.
		assertEquals("1 30 21%", texts(day, SLEPT));
		click(day, R.id.imagebutton_add);
		click(day, R.id.imagebutton_add);
		// Stepping past today gives the toast and stays on today.
		assertEquals("No more data", ShadowToast.getTextOfLatestToast());
		assertEquals("5 15 75% Today, ", texts(day, SLEPT) + " " + texts(day, R.id.textview_top));
		assertEquals("true 4402", click(day, R.id.tv_week));
		// From the day page, the left button returns to the home page.
		assertEquals("true ", click(open("4401"), R.id.btn_left));
	}

	@Test
	public void detailPageShowsTheStagesOfTheNightTheDayPageShows() {
		Calendar today = Calendar.getInstance();
		night(today, 0, LONG);
		night(today, -1, SHORT);
		Activity day = open("4401");
		click(day, R.id.imagebutton_sub);
		assertEquals("true 440101", click(day, R.id.btn_sleep_report));
		Activity detail = next(day);
		// The short night: no light sleep, 1 h 30 deep, no wake-ups, 30 min awake and 30 min to
		// fall asleep, 2 h in bed.
		assertEquals("0 0 1 30 0 0 30 0 30 2 0", texts(detail, DETAIL));
		assertEquals("1 30 17%", texts(detail, SLEPT));
		click(detail, R.id.imagebutton_add);
		// The long night: bed time runs from 1:00 to 6:45, 5 h 45.
		assertEquals("2 45 2 30 1 0 30 0 15 5 45", texts(detail, DETAIL));
		assertEquals("true 4401", click(detail, R.id.iv_pre));
	}

	@Test
	public void weekPageShowsTheHoursOfEachWeekday() {
		Calendar monday = Calendar.getInstance();
		// The week page's period starts on the day CommonUtil.getFirstDayOfWeek returns.
		monday.setTime(CommonUtil.getFirstDayOfWeek(monday.getTime()));
		periodPageShowsTheHoursOfEachDay(monday, "4402", R.id.tv_day, "true 4401");
	}

	@Test
	public void monthPageShowsTheHoursOfEachDay() {
		Calendar first = Calendar.getInstance();
		first.set(Calendar.DAY_OF_MONTH, 1);
		periodPageShowsTheHoursOfEachDay(first, "4403", R.id.tv_week, "true 4402");
	}

	// nights on the period's first and third days and on the day before it: the page, then the period before
	private void periodPageShowsTheHoursOfEachDay(Calendar first, String dateType, int tab, String tabOpens) {
		night(first, 0, LONG);
		night(first, 2, SHORT);
		// The night on the day before lies outside the period, so it only shows after stepping
		// back one period.
		night(first, -1, SHORT);
		Activity page = open(dateType);
		assertEquals("7 h", texts(page, TOTAL));
		assertEquals(Arrays.asList("5.25 h", "1.50 h"), slide(chart(page, R.id.common_show_layout)));
		click(page, R.id.imagebutton_sub);
		// The period before includes that day and so shows only its 1.50 h.
		assertEquals(Arrays.asList("1.50 h"), slide(chart(page, R.id.common_show_layout)));
		assertEquals(tabOpens, click(page, tab));
	}

	@Test
	public void sleptShowsTheLocalNight() {
		Calendar today = Calendar.getInstance();
		List<SleepData> rows = new ArrayList<SleepData>();
		for (int[] r : SHORT) {
			// SleptActivity reads local rows in the device zone, with times in seconds.
			rows.add(new SleepData(r[2], time(today, -1, r, TimeZone.getDefault()) / 1000));
		}
		for (int[] r : LONG) {
			rows.add(new SleepData(r[2], time(today, 0, r, TimeZone.getDefault()) / 1000));
		}
		new DBService(app).saveSleepDataList(rows);
		Activity slept = Robolectric.buildActivity(SleptActivity.class, new Intent(app, SleptActivity.class)
				.putExtra("calendar", "Last night").putExtra("slept", new SerializableMap())).setup().get();
		// the goal is 8 h here: its key SLEEP_ITEM is set nowhere, read as -1
		int[] ids = { R.id.textview_slept_hours, R.id.textview_slept_mins, R.id.textview_sleep_goal,
				R.id.textview_light_sleep, R.id.textview_deep_sleep, R.id.textview_awake_times, R.id.textview_awake_time,
				R.id.textview_sleep_time, R.id.textview_total_bed_time };
		// Light plus deep gives 5 h 15, 66% of the 8 h goal: 315 / 480 is 65.6.
		assertEquals("5 15 66% 2 h 45 min 2 h 30 min 1 times 0 h 15 min 5 h 15 min 5 h  30 min", changed(slept, ids, ""));
		assertEquals("Last night", texts(slept, R.id.textview_day));
		assertTrue(chart(slept, R.id.sleep_layout) instanceof SleepRecordView);
		String before = texts(slept, ids);
		slept.findViewById(R.id.imagebutton_sub).performClick();
		// The short night is 90 / 480, 18.75, shown as 19%.
		assertEquals("1 30 19% 0 h 0 min 1 h 30 min 0 times 0 h 0 min 1 h 30 min 1 h  30 min", changed(slept, ids, before));
		today.add(Calendar.DAY_OF_MONTH, -1);
		// Away from the first night the day label becomes the date with its weekday.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd E").format(today.getTime()), texts(slept, R.id.textview_day));
	}

	@Test
	public void downloadFillsTheLocalCacheFromTheCloud() {
		Calendar today = Calendar.getInstance();
		night(today, -2, LONG);
		// This night has no start record; the download inserts one at the time of its first
		// record.
		night(today, -9, new int[][] { { 2, 0, 2 }, { 3, 0, 3 }, { 4, 0, 1 } }); // no 16: the download adds one
		DBService db = new DBService(app);
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		f.setTimeZone(GMT);
		String day = f.format(time(today, -2, LONG[0], GMT));
		// A null answer means the day is not cached and a download has been started, which is
		// picked up next as the started service.
		assertNull(db.getSleepCacheDataList(day, day, new int[1])); // not in the cache: starts the download
		DownloadSleepDataService service = Robolectric.buildService(DownloadSleepDataService.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1).get();
		TestEnv.settle(1500);
		assertEquals(DownloadSleepDataService.DOWNLOAD_DATA_OK,
				shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
		assertTrue(shadowOf(service).isStoppedBySelf());
		List<SleepData> cached = db.getSleepCacheDataList(f.format(time(today, -9, LONG[0], GMT)), day, new int[1]);
		f.applyPattern("HH:mm");
		StringBuilder got = new StringBuilder();
		for (SleepData d : cached) {
			got.append(d.sleep_type + "@" + f.format(d.sleep_time_stamp) + " ");
		}
		// Cached rows run oldest night first; the inserted 16 follows the 2 at 02:00.
		assertEquals("2@02:00 16@02:00 3@03:00 1@04:00 16@01:00 2@01:15 3@02:30 1@04:00 2@04:15 3@05:45 1@06:45 ", got.toString());
	}

	@Test
	public void sleepModeStartsCountsAndEndsOnTheBand() {
		StandInBand band = TestEnv.band();
		pref("MAC_KEY", StandInBand.ADDRESS);
		Activity day = open("4401");
		startSleepMode(day);
		Activity start = next(day);
		assertTrue(start instanceof StartSleepActivity);
		// Starting sleep mode sets the band's start time and stores the phone's start time in
		// milliseconds.
		assertTrue(band.sleepingSince > 0);
		long since = (Long) ConfigHelper.getSharePref(app, "setting", "LAST_SLEEP_TIME_KEY", ConfigHelper.DATA_LONG);
		assertTrue(Math.abs(System.currentTimeMillis() - since) < 60000);
		assertEquals("0 0", changed(start, COUNTED, ""));
		ArrayList<View> awake = new ArrayList<View>();
		start.getWindow().getDecorView().findViewsWithText(awake, start.getString(R.string.awake), View.FIND_VIEWS_WITH_TEXT);
		// The screen's awake button ends sleep mode: the band stops, the screen closes and the
		// stored start time returns to 0.
		awake.get(0).performClick();
		TestEnv.settle(1500);
		assertEquals(0, band.sleepingSince);
		assertTrue(start.isFinishing());
		assertEquals(0, ConfigHelper.getSharePref(app, "setting", "LAST_SLEEP_TIME_KEY", ConfigHelper.DATA_INT));
	}

	@Test
	public void sleepModeWithABandAsleepSilentBusyOrOff() {
		StandInBand band = TestEnv.band();
		pref("MAC_KEY", StandInBand.ADDRESS);
		band.sleepingSince = 1000;
		// A start 150 min 20 s ago counts as 2 h 30, and the band, already asleep, is left as it
		// is.
		pref("LAST_SLEEP_TIME_KEY", System.currentTimeMillis() - (150 * 60 + 20) * 1000L);
		ActivityController<StartSleepActivity> asleep = Robolectric.buildActivity(StartSleepActivity.class).setup();
		assertEquals("2 30", changed(asleep.get(), COUNTED, ""));
		assertEquals(1000, band.sleepingSince);
		asleep.pause().stop().destroy();

		band.silent = true;
		StartSleepActivity silent = Robolectric.buildActivity(StartSleepActivity.class).setup().get();
		// Sixteen seconds let the band wait run out; the counter never starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
		assertEquals("Setting failed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals("", texts(silent, R.id.sleep_hour));

		ShadowAlertDialog.reset();
		// While sport data is syncing, starting sleep mode fails and no screen opens.
		PublicData.isSynningSportData = true;
		Activity day = open("4401");
		startSleepMode(day);
		assertEquals("Setting failed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(shadowOf(day).peekNextStartedActivity());

		PublicData.isSynningSportData = false;
		// With Bluetooth off, starting sleep mode asks the system to enable it.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		startSleepMode(day);
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(day).getNextStartedActivity().getAction());
	}

	@Test
	public void emptyNightsAndFailedDownloadsShowNothing() {
		// A start record with no stages gives a night with nothing to show.
		server.addSleep(account, time(Calendar.getInstance(), 0, LONG[0], GMT), 16);
		Activity day = open("4401");
		assertEquals("0 0 0%", texts(day, SLEPT));
		assertEquals(View.GONE, day.findViewById(R.id.sleeptime2_layout).getVisibility());
		// With no stages the day page adds no chart.
		assertEquals(0, ((ViewGroup) day.findViewById(R.id.sleep_layout)).getChildCount());
		assertEquals("0 0 0 0 0 0 0 0 0 0 0", texts(open("440101"), DETAIL));
		assertEquals(Arrays.asList(), slide(chart(open("4402"), R.id.common_show_layout)));
		assertEquals(Arrays.asList(), slide(chart(open("4403"), R.id.common_show_layout)));

		// An account id the server does not know makes the page's download fail with the network
		// toast and dismiss its dialog.
		pref("CURRENT_USERID_ITEM", "nobody");
		open("4401");
		assertEquals("Network error, please check your connection", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		new DBService(app).getSleepCacheDataList("2026-01-01", "2026-01-01", new int[1]);
		Robolectric.buildService(DownloadSleepDataService.class, shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedService()).create().startCommand(0, 1);
		TestEnv.settle(1500);
		assertEquals("Failed to download the data", ShadowToast.getTextOfLatestToast());
		// A failed download leaves the sync start date at 0.
		assertEquals(0L, PublicData.synSleep_date_begin);
	}
}
