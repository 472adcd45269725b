package cn.selnorex.pedometer.utils;

import android.content.Context;
import android.content.SharedPreferences;

import cn.lbb.w00x.R;
import cn.selnorex.pedometer.TestEnv;
import cn.selnorex.pedometer.model.AllRecordData;
import cn.selnorex.pedometer.model.SleepData;
import cn.selnorex.pedometer.model.SleepTime;
import cn.selnorex.pedometer.model.SportDataCache;
import cn.selnorex.pedometer.model.SportsEveryDate;
import cn.selnorex.pedometer.service.DBService;
import cn.selnorex.pedometer.service.DBService2;
import cn.selnorex.pedometer.service.DataService;

import java.net.ServerSocket;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cloud.StandInServer;

import static org.junit.Assert.*;

/** The rules of the base layer that the sport, sleep, sync and cloud jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class BaseLayerTest {
	private static final long MIN = 60000L;
	private final Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * Pairs of (type, minute after t0); an odd-length argument runs past the array.
	 */
	private static List<SleepData> night(long t0, int... typeAndMinute) {
		List<SleepData> list = new ArrayList<SleepData>();
		for (int i = 0; i < typeAndMinute.length; i += 2) {
			list.add(new SleepData(typeAndMinute[i], t0 + typeAndMinute[i + 1] * MIN));
		}
		return list;
	}

	@Test
	public void sleepRecordsBecomeAwakeLightDeepSegmentsAndTotals() {
		long t0 = 1718000000000L;
		// minutes: in bed 0, still awake 10, light 30, deep 90, awake 180, light 200, deep 240, up 480
		List<SleepData> recs = night(t0, 16, 0, 1, 10, 2, 30, 3, 90, 1, 180, 2, 200, 3, 240, 1, 480);
		Map<String, List<SleepTime>> day = DataService.getOneDaySleepTimeListlocal(recs);
		assertEquals(Arrays.asList(t0 + 30 * MIN, t0 + 90 * MIN, t0 + 200 * MIN, t0 + 240 * MIN), bounds(day.get("LIGHT")));
		assertEquals(Arrays.asList(t0 + 90 * MIN, t0 + 180 * MIN, t0 + 240 * MIN, t0 + 480 * MIN), bounds(day.get("DEEP")));
		// Light 30–90 and 200–240 give 60 + 40 = 100 min; deep 90–180 and 240–480 give 90 + 240 =
		// 330 min.
		assertEquals(100 * MIN, DataService.totalLightSleep(day));
		assertEquals(330 * MIN, DataService.totalDeepSleep(day));
		assertEquals(30 * MIN, DataService.totalSleepTime(day));	// in bed until asleep
		assertEquals(20 * MIN, DataService.totalAwakeTime(day));	// woken in the night
		assertEquals(1, DataService.awakeTimes(day));
		// The two awake counts differ on the same night; they are not interchangeable.
		assertEquals(2, DataService.awakeTimes2(day));
		// the chart's range: awake pieces hold the night's start and end
		List<SleepTime> awake = day.get("AWAKE");
		assertEquals(t0, awake.get(0).startTime);
		assertEquals(t0 + 480 * MIN, awake.get(awake.size() - 1).endTime);

		// a second 16 starts a new night (ending on a repeated code); unknown codes are skipped; a lone 16 makes no night
		List<SleepData> two = night(t0, 16, 0, 2, 60, 7, 90, 1, 120, 16, 600, 3, 610, 3, 700, 16, 900);
		List<HashMap<String, List<SleepTime>>> pieces = DataService.getOneDaySleepTimeListByDate2(two);
		assertEquals(2, pieces.size());
		assertEquals(t0 + 120 * MIN, pieces.get(0).get("datetime").get(0).endTime);
		// Light runs 60–120; the skipped 7 at 90 neither ends nor splits it.
		assertEquals(60 * MIN, DataService.totalLightSleep(pieces.get(0)));
		assertEquals(t0 + 600 * MIN, pieces.get(1).get("datetime").get(0).startTime);
		// the sleep-day screen adds the pieces of one day together
		Map<String, List<SleepTime>> merged = new HashMap<String, List<SleepTime>>();
		CommonUtil.myAddPieceSleepData(merged, pieces.get(0));
		CommonUtil.myAddPieceSleepData(merged, pieces.get(1));
		// Piece one gives light 60 and in-bed 0–60; piece two gives deep 610–700 = 90 and in-bed
		// 600–610; merged: 60, 90, 60 + 10 = 70.
		assertEquals(60 * MIN, DataService.totalLightSleep(merged));
		assertEquals(90 * MIN, DataService.totalDeepSleep(merged));
		assertEquals(70 * MIN, DataService.totalSleepTime(merged));

		// no night: the screens get null and totals of a null map are 0
		assertNull(DataService.getOneDaySleepTimeListlocal(night(t0, 16, 0)));
		assertNull(DataService.getOneDaySleepTimeListByDate2(null));
		assertEquals(0, DataService.totalDeepSleep(null) + DataService.totalAwakeTime(null) + DataService.awakeTimes(null));
	}

	private static List<Long> bounds(List<SleepTime> list) {
		List<Long> out = new ArrayList<Long>();
		for (SleepTime t : list) {
			out.add(t.startTime);
			out.add(t.endTime);
		}
		return out;
	}

	@Test
	public void dayNumbersAndMidnights() {
		// Days are whole 86400 s spans from 0, so 86399 is still day 0.
		assertEquals(0, TimesrUtils.getUnixDate(86399));
		assertEquals(19888, TimesrUtils.getUnixDate(19888 * 86400L + 3 * 3600 + 59));
		assertEquals(3, TimesrUtils.getUnixHours(19888 * 86400L + 3 * 3600 + 59));
		// midnights of the calendar's own zone
		ZoneId sh = ZoneId.of("Asia/Shanghai");
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone(sh));
		c.setTimeInMillis(ZonedDateTime.of(2024, 6, 14, 15, 30, 12, 0, sh).toInstant().toEpochMilli());
		long morning = ZonedDateTime.of(2024, 6, 14, 0, 0, 0, 0, sh).toEpochSecond();
		// Both bounds are epoch seconds in the calendar's zone, not the default zone.
		assertEquals(morning, TimesrUtils.getTimesMorning(c));
		assertEquals(morning + 86400, TimesrUtils.getTimesNight(c));
		c.setTimeInMillis(morning * 1000);
		// A time exactly at midnight keeps that midnight, not the one before.
		assertEquals(morning, TimesrUtils.getTimesMorning(c));
		// a day of 23 hours (clocks go forward): the night is the next day's 00:00
		ZoneId ny = ZoneId.of("America/New_York");
		Calendar d = Calendar.getInstance(TimeZone.getTimeZone(ny));
		d.setTimeInMillis(ZonedDateTime.of(2024, 3, 10, 12, 0, 0, 0, ny).toInstant().toEpochMilli());
		// This day has 23 hours, so the night is not morning + 86400.
		assertEquals(ZonedDateTime.of(2024, 3, 11, 0, 0, 0, 0, ny).toEpochSecond(), TimesrUtils.getTimesNight(d));
	}

	@Test
	public void bandNumbersAreLittleEndian() {
		// The low byte is last: 2024 = 0x07E8 gives [2] = 0x07 and [3] = 0xE8.
		byte[] year = NumberUtils.intToByteArray(2024);	// the app sends [3] then [2]
		assertArrayEquals(new byte[] { (byte) 0xE8, 0x07 }, new byte[] { year[3], year[2] });
		// steps 100000 = 0x0186A0 as the band sends it; high-bit bytes count unsigned
		assertEquals(100000, NumberUtils.byteReverseToInt(new byte[] { (byte) 0xA0, (byte) 0x86, 0x01, 0x00 }));
		assertEquals(0xFFFE, NumberUtils.byteReverseToInt(new byte[] { (byte) 0xFE, (byte) 0xFF }));
		assertEquals(180, NumberUtils.byteToInt(new byte[] { (byte) 0xB4 }));	// height in cm, one byte
		// byteToInt reads high byte first, byteReverseToInt low byte first.
		assertEquals(0x0102, NumberUtils.byteToInt(new byte[] { 0x01, 0x02 }));
	}

	@Test
	public void weekBoundsAndCachedRangeMerge() {
		Calendar c = Calendar.getInstance();
		c.set(2024, Calendar.JUNE, 16, 13, 45, 10);	// a Sunday
		Calendar monday = Calendar.getInstance();
		// set() leaves the milliseconds as they were; starting from 0 makes them 0 so the dates
		// compare equal.
		monday.setTimeInMillis(0);
		monday.set(2024, Calendar.JUNE, 10, 0, 0, 0);
		// Weeks start on Monday: Sunday 16 June belongs to the week of Monday 10 June.
		assertEquals(monday.getTime(), CommonUtil.getFirstDayOfWeek(c.getTime()));
		assertEquals(monday.getTime(), CommonUtil.getFirstDayOfWeek(monday.getTime()));
		c.set(2024, Calendar.JUNE, 12);	// Wednesday
		monday.add(Calendar.DAY_OF_MONTH, 6);
		// The week's last day is Monday + 6 at 00:00, i.e. Sunday 16 June.
		assertEquals(monday.getTime(), CommonUtil.getLastDayOfWeek(c.getTime()));

		SharedPreferences sp = ctx.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// Ranges are inclusive day numbers; the third argument is the server's latest day and caps
		// the end.
		CommonUtil.setSynSportDateToLocal(ctx, 100, 130, 200);
		CommonUtil.setSynSportDateToLocal(ctx, 70, 99, 200);	// touches: joined
		assertEquals(70L, PublicData.synSport_date_begin);
		assertEquals(130L, sp.getLong("END_SYNSPORTDATE", 0));
		CommonUtil.setSynSportDateToLocal(ctx, 10, 20, 200);	// an older, separate range: the later one stays
		assertEquals(70L, sp.getLong("BEGIN_SYNSPORTDATE", 0));
		CommonUtil.setSynSportDateToLocal(ctx, 140, 300, 150);	// a newer one replaces it, cut at the server's day
		assertEquals(140L, PublicData.synSport_date_begin);
		assertEquals(150L, PublicData.synSport_date_end);
		// emptying the cache resets the keys with Integer 0; the next download starts a fresh range
		new DBService(ctx).delAllSleepCacheData();
		assertEquals(0L, PublicData.synSleep_date_begin);
		// With -1 as the server's day the end is kept as given.
		CommonUtil.setSynSleepDateToLocal(ctx, 50, 60, -1);
		assertEquals(50L, PublicData.synSleep_date_begin);
		assertEquals(60L, sp.getLong("END_SYNSLEEPDATE", 0));
	}

	@Test
	public void httpReturnCodes() throws Exception {
		StandInServer server = TestEnv.server();
		StandInServer.Account a = server.addAccount("base@example.com", "se cret+");
		PropertiesUtil pu = new PropertiesUtil();
		pu.initResRawPropFile(ctx, R.raw.server);
		String login = pu.getPropsObj().getProperty("server.login.address");
		HttpUtil http = new HttpUtil(ctx);
		// a form POST as LoginActivity sends it: values url-encoded
		assertEquals(0, http.httpReq("post", login, "account=base@example.com&password=se cret+"));
		assertTrue(http.httpResponseResult, http.httpResponseResult.contains("\"userId\":\"" + a.userId + "\""));
		// a GET with the params in the query
		assertEquals(0, http.httpReq("get", pu.getPropsObj().getProperty("server.remind.get"), "userId=" + a.userId));
		assertTrue(http.httpResponseResult.startsWith("{\"result\":\"0\""));
		// not 200 -> -1 and no body left from before
		byte[] zip = server.firmwareZip;
		server.firmwareZip = null;	// the server answers 404
		try {
			// Any status but 200 gives -1.
			assertEquals(-1, http.httpGetReq("http://127.0.0.1:" + server.port + "/common/firmware/application.zip"));
		} finally {
			server.firmwareZip = zip;
		}
		assertEquals("", http.httpResponseResult);
		// A malformed URL gives -2.
		assertEquals(-2, http.httpReq("post", "htp:/127.0.0.1/x", "a=1"));
		// Port 0 lets the system pick a free port; once closed, a connect to it is refused, which
		// gives -4.
		ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
		int closed = s.getLocalPort();	// a port nothing listens on any more
		s.close();
		assertEquals(-4, http.httpReq("get", "http://127.0.0.1:" + closed + "/sport/api/login", null));
	}

	@Test
	public void daySumsReadFromSqlite() {
		TimeZone tz = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));	// local days are not UTC days
		try {
			daySums();
		} finally {
			TimeZone.setDefault(tz);
		}
	}

	private void daySums() {
		Calendar today = Calendar.getInstance();
		long day = cacheDay(today);
		List<SportDataCache> rows = new ArrayList<SportDataCache>(Arrays.asList(new SportDataCache(day, 8, 100, 5, 70f),
				new SportDataCache(day, 8, 50, 2, 35f), new SportDataCache(day, 17, 250, 11, 175f),
				new SportDataCache(day - 1, 9, 1000, 40, 700f)));
		new DBService(ctx).saveSportsCacheData(rows);	// the app's writer: a second row of an hour adds up
		DBService2 db = new DBService2(ctx);

		SportsEveryDate sum = db.getSportsEveryDate(today);
		// Steps 100 + 50 + 250 = 400, calories 5 + 2 + 11 = 18; yesterday's row is not counted.
		assertEquals(400, sum.date_steps);
		assertEquals(18, sum.date_cal);
		Calendar midnight = (Calendar) today.clone();
		midnight.set(Calendar.HOUR_OF_DAY, 0);
		midnight.set(Calendar.MINUTE, 0);
		midnight.set(Calendar.SECOND, 0);
		midnight.set(Calendar.MILLISECOND, 0);
		assertEquals(midnight.getTimeInMillis(), sum.date_time_stamp);
		int[] hours = DataService.get24HourSportsData2(sum);	// the day chart's bars
		// Two rows of hour 8 add up: 100 + 50.
		assertEquals(150, hours[8]);
		assertEquals(250, hours[17]);
		Calendar empty = (Calendar) today.clone();
		empty.add(Calendar.DAY_OF_MONTH, -3);
		// A day with no rows gives null, not zeros.
		assertNull(db.getSportsEveryDate(empty));

		// last 7 days, today last
		List<AllRecordData> week = db.getAllRecordDataList2(0, 7);
		assertEquals(7, week.size());
		assertEquals(400f, week.get(6).steps, 0);
		// Distances 70 + 35 + 175 = 280.
		assertEquals(280.0, week.get(6).dist, 0.01);
		assertEquals(1000f, week.get(5).steps, 0);
		// In the list a day without rows is filled with 0.
		assertEquals(0f, week.get(4).steps, 0);
		// the week from Monday, labelled Mon..Sun; the month by day, as calories
		int dow = (today.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		List<AllRecordData> monSun = db.getAllRecordDataList2(0, 7, CommonUtil.getFirstDayOfWeek(today.getTime()));
		assertEquals(ctx.getString(R.string.reminder_mon), monSun.get(0).date);
		assertEquals(400f, monSun.get(dow).steps, 0);
		int dom = today.get(Calendar.DAY_OF_MONTH);
		// The month list is indexed by day - 1 and holds calories in its steps field.
		List<AllRecordData> month = db.getAllRecordDataList_Calories(31, today.getTime());
		assertEquals(String.valueOf(dom), month.get(dom - 1).date);
		assertEquals(18f, month.get(dom - 1).steps, 0);
	}

	/** the cache tables' day: the local date counted as a GMT day */
	private static long cacheDay(Calendar c) {
		// At +8 h the offset adds 28800 s, so 00:30 local counts as that date, not the UTC day
		// before.
		return TimesrUtils.getUnixDate((c.getTimeInMillis() + c.getTimeZone().getOffset(c.getTimeInMillis())) / 1000);
	}
}
