/*
 * Robolectric tests that open MainActivity with a "dateType" extra and check the home page and the
 * day, week and month chart pages for steps, distance, calories and sleep against records put on
 * the server from TestEnv. Each test first writes the user id and goals into the "setting"
 * preferences, then adds hourly sport records for a fresh account. It opens a page, lets
 * TestEnv.settle run, and reads TextViews and, by reflection, the data fields of the chart view.
 * Click helpers follow TestEnv.next to the activity a click started, so tests can walk from page
 * to page.
 */
package cn.selnorex.pedometer.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cloud.StandInServer;
import cn.lbb.w00x.R;
import cn.selnorex.pedometer.TestEnv;
import cn.selnorex.pedometer.model.AllRecordData;
import cn.selnorex.pedometer.model.SleepData;
import cn.selnorex.pedometer.service.DBService;
import cn.selnorex.pedometer.utils.CommonUtil;
import cn.selnorex.pedometer.utils.ConfigHelper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SportChartsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private StandInServer server;
	private StandInServer.Account account;

	@Before
	public void setUp() {
		server = TestEnv.server();
		// The address includes System.nanoTime(), so each test gets its own account and records
		// from other tests on the same server are not mixed in.
		account = server.addAccount("charts" + System.nanoTime() + "@example.com", "secret1");
		pref("CURRENT_USERID_ITEM", account.userId);
		// Percentage assertions divide by these goals, e.g. 5600 steps of 8000 gives 70% and 7200
		// gives 90%.
		pref("total_target_steps_key", 8000);
		pref("total_target_distance_key", 4);
		pref("total_target_calories_key", 300);
		pref("total_target_sleep_key", 8);
		// Cleared so that opening home is not treated as the first entry; the home test sets it to
		// true to see the sync service start.
		TabSportsNewActivity.firstEnter = false;
	}

	private void pref(String key, Object value) {
		ConfigHelper.setSharePref(app, "setting", key, value);
	}

	/**
	 * Keeps the current time of day; callers use only the date, and sport replaces the hour.
	 */
	private Calendar day(int addDays) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, addDays);
		return c;
	}

	private void sport(Calendar day, int hour, int steps, int cal) {
		// Builds a local "yyyy-MM-dd HH:00:00" time, so hour 8 gives a record at 08:00:00 of that
		// day.
		server.addSport(account, new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()) + String.format(" %02d:00:00", hour), steps, cal);
	}

	// metres the stand-in gives for these steps (170 cm, male step = 41.5 % of the height)
	private static double metres(int steps) {
		// Example: 1200 steps give 1200 × 70.55 / 100 = 846.6, rounded to 847, which the day page
		// shows as 0.847 km at hour 8.
		return Math.round(steps * (170 * 0.415) / 100);
	}

	private Activity open(String dateType) {
		Intent intent = new Intent(app, MainActivity.class).putExtra("dateType", dateType);
		// setup() runs the lifecycle through resume, and settle gives the server request time to
		// finish before the page is read.
		Activity a = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		TestEnv.settle(600);
		return a;
	}

	private Activity click(Activity a, int id) {
		a.findViewById(id).performClick();
		TestEnv.settle(600);
		// Null when the click started no activity, as at today where the forward arrow only shows
		// a toast.
		Activity next = TestEnv.next(a);
		if (next != null) {
			TestEnv.settle(600);
		}
		return next;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Object chart(Activity a, String field) throws Exception {
		// The chart must be the first child of common_show_layout, and getDeclaredField finds only
		// fields declared on that exact class, otherwise it throws NoSuchFieldException.
		Object view = ((ViewGroup) a.findViewById(R.id.common_show_layout)).getChildAt(0);
		Field f = view.getClass().getDeclaredField(field);
		f.setAccessible(true);
		return f.get(view);
	}

	// "label=value" of each bar, value the steps (or calories) or, with dist, the metres
	@SuppressWarnings("unchecked")
	private static List<String> bars(Activity a, String field, boolean dist) throws Exception {
		Object o = chart(a, field);
		// The bar data is held either as an array or as a List, depending on the chart, so both
		// are turned into one List.
		List<Object> list = o instanceof Object[] ? Arrays.asList((Object[]) o) : (List<Object>) o;
		List<String> out = new ArrayList<String>();
		for (Object r : list) {
			// Steps are cast to double, giving "Mon=1200.0", to match how the tests build their
			// expected strings.
			out.add(((AllRecordData) r).date + "=" + (dist ? ((AllRecordData) r).dist : (double) ((AllRecordData) r).steps));
		}
		return out;
	}

	@Test
	public void homeShowsTodayAgainstTheGoalsAndOpensEachDayPage() {
		pref("cur_steps_total", 5600);
		// With heightunit "0" distances are shown in miles, and 4023 m is about 2.50 mi.
		pref("cur_dis_total", 4023);
		pref("cur_calories_total", 210);
		pref("heightunit", "0");
		Calendar night = day(0);
		night.set(Calendar.HOUR_OF_DAY, 1);
		night.set(Calendar.MINUTE, 0);
		night.set(Calendar.SECOND, 0);
		// The zone offset is added so t counts local wall-clock seconds, here 01:00 today.
		long t = (night.getTimeInMillis() + night.getTimeZone().getOffset(night.getTimeInMillis())) / 1000; // band time
		// The expected 4 h 30 min equals the span from t + 1800 to t + 18000, i.e. 16200 s, and
		// 4.5 of the 8 h goal gives 56%.
		new DBService(app).saveSleepCacheDataList(Arrays.asList(new SleepData(16, t), new SleepData(2, t + 1800),
				new SleepData(3, t + 7200), new SleepData(1, t + 18000))); // where the sync and the download put it
		// t / 86400 is today's day number, so yesterday and today are passed.
		CommonUtil.setSynSleepDateToLocal(app, t / 86400 - 1, t / 86400, -1);
		// A bind id and MAC, together with firstEnter set to true, are what this test sets up
		// before it expects SynBlueToothDataService to start.
		pref("CURRENT_BIND_ID_ITEM", "W00X0000000000000001");
		pref("MAC_KEY", "C4:00:00:00:00:01");
		TabSportsNewActivity.firstEnter = true;

		Activity home = open("");
		assertEquals("Steps  5600 / 8000  70%", text(home, R.id.tv_home_steps));
		assertEquals("Distance  2.50 / 4 mi  62%", text(home, R.id.tv_home_distance));
		assertEquals("Calories  210 / 300 kcal  70%", text(home, R.id.tv_home_calories));
		assertEquals("Sleep  4 h 30 min / 8 h  56%", text(home, R.id.tv_home_sleep));
		List<String> started = new ArrayList<String>();
		// Drains the queue of started services so each one can be checked.
		for (Intent s; (s = shadowOf(app).getNextStartedService()) != null;) {
			started.add(s.getComponent().getShortClassName());
		}
		assertTrue(started.toString(), started.contains("cn.selnorex.pedometer.service.SynBlueToothDataService"));

		List<String> opened = new ArrayList<String>();
		for (int id : new int[] { R.id.tv_home_steps, R.id.tv_home_distance, R.id.tv_home_calories, R.id.tv_home_sleep }) {
			home.findViewById(id).performClick();
			opened.add(shadowOf(home).getNextStartedActivity().getStringExtra("dateType"));
		}
		// The first digit picks steps, distance, calories or sleep; the trailing 01, 02 or 03
		// picks the day, week or month page, as the other tests open them.
		assertEquals(Arrays.asList("1101", "2201", "3301", "4401"), opened);
		assertTrue(home.isFinishing());

		open("");
		for (Intent s; (s = shadowOf(app).getNextStartedService()) != null;) {
			assertFalse(s.getComponent().getClassName().endsWith("SynBlueToothDataService")); // once after login only
		}
	}

	@Test
	public void dayPagesShowTheHoursOfTodayFromTheServer() throws Exception {
		sport(day(0), 8, 1200, 48);
		sport(day(0), 12, 2400, 96);
		sport(day(0), 18, 3600, 144);
		// Yesterday's record must be left out: 7200 = 1200 + 2400 + 3600.
		sport(day(-1), 9, 5000, 200);

		Activity steps = click(open(""), R.id.tv_home_steps);
		assertEquals("Today , ", text(steps, R.id.textview_top));
		assertEquals("7200", text(steps, R.id.common_day_tv_left01));
		assertEquals("90%", text(steps, R.id.common_day_tv_right01));
		int[] hours = new int[24];
		hours[8] = 1200;
		hours[12] = 2400;
		hours[18] = 3600;
		// mData holds one value per hour of the day, indexed 0 to 23.
		assertArrayEquals(hours, (int[]) chart(steps, "mData"));

		Activity distance = click(open(""), R.id.tv_home_distance);
		// 847 + 1693 + 2540 = 5080 m gives 5.08 km, and 5.08 of the 4 km goal gives 127.0%.
		assertEquals(Arrays.asList("5.08", "km", "127.0%"), Arrays.asList(text(distance, R.id.common_day_tv_left01),
				text(distance, R.id.common_day_tv_left02), text(distance, R.id.common_day_tv_right01)));
		float[] km = (float[]) chart(distance, "mData");
		assertEquals(0.847f, km[8], 1e-4);
		assertEquals(1.693f, km[12], 1e-4);
		assertEquals(2.54f, km[18], 1e-4);

		Activity calories = click(open(""), R.id.tv_home_calories);
		// 48 + 96 + 144 = 288 kcal, and 288 of the 300 goal gives 96.0%.
		assertEquals(Arrays.asList("288.0", "kcal", "96.0%"), Arrays.asList(text(calories, R.id.common_day_tv_left01),
				text(calories, R.id.common_day_tv_left02), text(calories, R.id.common_day_tv_right01)));
		float[] kcal = (float[]) chart(calories, "mData");
		assertEquals(Arrays.asList(48f, 96f, 144f, 0f), Arrays.asList(kcal[8], kcal[12], kcal[18], kcal[9]));
	}

	@Test
	public void weekPagesShowEachWeekdayOfTheWeekShown() throws Exception {
		Calendar monday = day(-7);
		// (DAY_OF_WEEK + 5) % 7 counts the days since Monday (Monday 2 gives 0, Sunday 1 gives 6),
		// so this lands on last week's Monday.
		monday.add(Calendar.DATE, -((monday.get(Calendar.DAY_OF_WEEK) + 5) % 7));
		List<String> steps = new ArrayList<String>(), dist = new ArrayList<String>(), cal = new ArrayList<String>();
		String[] names = { "Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun" };
		for (int i = 0; i < 7; i++) {
			Calendar d = (Calendar) monday.clone();
			d.add(Calendar.DATE, i);
			sport(d, 9, 1200 * (i + 1), 50 * (i + 1));
			// A second record on Wednesday checks that a day's records are summed: 3600 + 500 =
			// 4100 steps.
			int extra = i == 2 ? 500 : 0;
			if (extra > 0) {
				sport(d, 17, extra, 20);
			}
			steps.add(names[i] + "=" + (double) (1200 * (i + 1) + extra));
			// Distance is the sum of each record's rounded metres, e.g. Wednesday gives 2540 + 353
			// = 2893.0.
			dist.add(names[i] + "=" + (metres(1200 * (i + 1)) + (extra > 0 ? metres(extra) : 0)));
			cal.add(names[i] + "=" + (double) (50 * (i + 1) + (extra > 0 ? 20 : 0)));
		}
		// Records the day after Sunday and the day before Monday must not appear in this week's
		// bars.
		Calendar after = (Calendar) monday.clone();
		after.add(Calendar.DATE, 7);
		sport(after, 9, 9999, 999);
		Calendar before = (Calendar) monday.clone();
		before.add(Calendar.DATE, -1);
		sport(before, 9, 8888, 888);
		pref("heightunit", "0");
		String range = new SimpleDateFormat("MMMM dd", Locale.ENGLISH).format(monday.getTime());

		Activity a = open("1102");
		// The week page opens on the current week, so one step back shows the week that was
		// filled.
		click(a, R.id.imagebutton_sub);
		assertTrue(text(a, R.id.textview_bottom), text(a, R.id.textview_bottom).startsWith(range));
		assertEquals(Arrays.asList("8000", "Daily steps"), Arrays.asList(text(a, R.id.common_weekAndMonth_tv_center02),
				text(a, R.id.common_weekAndMonth_tv_center03)));
		assertEquals(steps, bars(a, "mObj", false));

		a = open("2202");
		click(a, R.id.imagebutton_sub);
		assertEquals(Arrays.asList("4", "mi"), Arrays.asList(text(a, R.id.common_weekAndMonth_tv_center02),
				text(a, R.id.common_weekAndMonth_tv_center03)));
		assertEquals(dist, bars(a, "mObj", true));
		// heightunit "0" gives lengthunit 0 on the chart; the month test leaves it unset and sees
		// km.
		assertEquals(0, chart(a, "lengthunit"));

		a = open("3302");
		click(a, R.id.imagebutton_sub);
		assertEquals(Arrays.asList("300", "kcal"), Arrays.asList(text(a, R.id.common_weekAndMonth_tv_center02),
				text(a, R.id.common_weekAndMonth_tv_center03)));
		assertEquals(cal, bars(a, "mObj", false));
	}

	@Test
	public void monthPagesShowEachDayOfTheMonthShown() throws Exception {
		Calendar first = day(0);
		first.set(Calendar.DATE, 1);
		// Goes to the first day of last month; the day is set to 1 before the month is changed.
		first.add(Calendar.MONTH, -1);
		int days = first.getActualMaximum(Calendar.DATE);
		List<String> steps = new ArrayList<String>(), dist = new ArrayList<String>(), cal = new ArrayList<String>();
		for (int i = 1; i <= days; i++) {
			Calendar d = (Calendar) first.clone();
			d.set(Calendar.DATE, i);
			// Days divisible by 3 get no records and expect a 0.0 bar.
			if (i % 3 != 0) {
				sport(d, 10, 120 * i, 5 * i);
				sport(d, 15, 300, 12);
			}
			// Only days 1, 7, 13, 19, 25 and 30 carry a label; the others expect an empty label
			// before "=".
			String label = Arrays.asList(1, 7, 13, 19, 25, 30).contains(i) ? "" + i : "";
			steps.add(label + "=" + (i % 3 != 0 ? 120.0 * i + 300 : 0.0));
			dist.add(label + "=" + (i % 3 != 0 ? metres(120 * i) + metres(300) : 0.0));
			cal.add(label + "=" + (i % 3 != 0 ? 5.0 * i + 12 : 0.0));
		}
		// Records today and on the day before the month begins, to check the month bounds.
		sport(day(0), 10, 9999, 999);
		Calendar before = (Calendar) first.clone();
		before.add(Calendar.DATE, -1);
		sport(before, 10, 8888, 888);
		String month = new SimpleDateFormat("MMM yyyy", Locale.ENGLISH).format(first.getTime());

		Activity a = open("1103");
		click(a, R.id.imagebutton_sub);
		assertEquals(month, text(a, R.id.textview_bottom));
		assertEquals("8000", text(a, R.id.common_weekAndMonth_tv_center02));
		assertEquals(steps, bars(a, "data", false));

		a = open("2203");
		click(a, R.id.imagebutton_sub);
		assertEquals(Arrays.asList("4", "km"), Arrays.asList(text(a, R.id.common_weekAndMonth_tv_center02),
				text(a, R.id.common_weekAndMonth_tv_center03)));
		assertEquals(dist, bars(a, "data", true));

		a = open("3303");
		click(a, R.id.imagebutton_sub);
		assertEquals("300", text(a, R.id.common_weekAndMonth_tv_center02));
		assertEquals(cal, bars(a, "data", false));
	}

	@Test
	public void arrowsMoveByPeriodAndStopAtTodayTabsSwitchPagesAndShare() throws Exception {
		sport(day(0), 8, 1200, 48);
		sport(day(-1), 8, 3000, 120);
		Activity a = open("1101");
		// At today the forward arrow only shows a toast and starts no activity.
		assertNull(click(a, R.id.imagebutton_add));
		assertEquals("No more data", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("Today , ", "1200"), Arrays.asList(text(a, R.id.textview_top), text(a, R.id.common_day_tv_left01)));
		click(a, R.id.imagebutton_sub);
		String yesterday = new SimpleDateFormat("EEEE").format(day(-1).getTime()) + ", ";
		assertEquals(Arrays.asList(yesterday, "3000"), Arrays.asList(text(a, R.id.textview_top), text(a, R.id.common_day_tv_left01)));
		click(a, R.id.imagebutton_add);
		assertEquals(Arrays.asList("Today , ", "1200"), Arrays.asList(text(a, R.id.textview_top), text(a, R.id.common_day_tv_left01)));
		click(a, R.id.imagebutton_sub);

		Activity week = click(a, R.id.tv_week);
		assertTrue(a.isFinishing());
		List<String> bars = bars(week, "mObj", false);
		// substring(3) drops the three-letter weekday name, and the index counts from Monday, as
		// at the week setup.
		assertEquals(bars.toString(), "=3000.0", bars.get((day(-1).get(Calendar.DAY_OF_WEEK) + 5) % 7).substring(3));

		Activity month = click(week, R.id.tv_months);
		// Reset so the next assertion sees only the toast from the forward arrow.
		ShadowToast.reset();
		click(month, R.id.imagebutton_add);
		assertEquals("No more data", ShadowToast.getTextOfLatestToast());
		Calendar last = day(0);
		last.add(Calendar.MONTH, -1);
		click(month, R.id.imagebutton_sub);
		assertEquals(new SimpleDateFormat("MMM yyyy", Locale.ENGLISH).format(last.getTime()), text(month, R.id.textview_bottom));

		month.findViewById(R.id.btn_right_share).performClick();
		Intent share = shadowOf(month).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("image/png", share.getType());
		assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));

		assertEquals("1101", click(month, R.id.tv_day).getIntent().getStringExtra("dateType"));
		month.findViewById(R.id.btn_left).performClick();
		// The left button goes back to home, which is opened with an empty dateType.
		assertEquals("", shadowOf(month).getNextStartedActivity().getStringExtra("dateType"));
	}

	@Test
	public void aServerErrorOrNoNetworkLeavesThePageEmptyWithAMessage() throws Exception {
		// An unknown user id makes the request fail, so the page must stay empty and the loading
		// dialog must be closed.
		pref("CURRENT_USERID_ITEM", "no-such-user");
		Activity a = open("1101");
		assertEquals("Network error, please check your connection", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("", text(a, R.id.common_day_tv_left01));
		assertArrayEquals(new int[24], (int[]) chart(a, "mData"));

		pref("CURRENT_USERID_ITEM", account.userId);
		sport(day(0), 8, 1200, 48);
		// A null active network means there is no connection; the week page then adds no chart
		// view at all.
		shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		ShadowToast.reset();
		a = open("3302");
		assertEquals("Network error, please check your connection", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, ((ViewGroup) a.findViewById(R.id.common_show_layout)).getChildCount());
	}

	@Test
	public void aPageLeftBeforeTheServerAnswersTakesTheAnswerQuietly() {
		sport(day(0), 8, 1200, 48);
		for (String page : new String[] { "1102", "2202", "2203", "3301", "3302", "4402", "4403" }) {
			synchronized (server) { // the server answers once the page is closed
				ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
						new Intent(app, MainActivity.class).putExtra("dateType", page)).setup();
				c.pause().stop().destroy();
			}
			// There is no assertion: the test fails only if the late answer, handled after the
			// page was destroyed, throws.
			TestEnv.settle(1000);
		}
	}
}
