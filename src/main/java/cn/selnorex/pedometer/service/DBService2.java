/*
 * Reads daily sums of steps, distance and calories from tb_sports_cache_data, whose cache_date
 * counts days. Each public method opens the database, turns each calendar day into that day number
 * through getUnixDay, sums its rows with getDaySum, then closes the database. Lists cover a span
 * of days back from today, a week starting on Monday, or a month from the 1st. Days without rows
 * give zeros in lists and null from getSportsEveryDate. All public methods are synchronized on the
 * instance.
 */
package cn.selnorex.pedometer.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.selnorex.pedometer.model.AllRecordData;
import cn.selnorex.pedometer.model.SportsEveryDate;
import cn.selnorex.pedometer.utils.Logger;
import cn.selnorex.pedometer.utils.TimesrUtils;
import cn.lbb.w00x.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * 按天读取运动缓存表 tb_sports_cache_data（cache_date 为天数，cache_hour 为小时）的汇总
 */
public class DBService2 {
	private static final String TAG = "DBService2";
	private DBOpenHelper dbOpenHelper;
	private Context mContext;

	public DBService2(Context context) {
		dbOpenHelper = new DBOpenHelper(context);
		mContext = context;
	}

	/**
	 * 本地日期对应的缓存表天数
	 */
	private long getUnixDay(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
		sdf1.setTimeZone(TimeZone.getTimeZone("GMT"));
		try {
			return TimesrUtils.getUnixDate(sdf1.parse(sdf.format(date)).getTime() / 1000);
		} catch (ParseException e) {
			Log.d(TAG, "parse date error");
			return 0;
		}
	}

	/**
	 * 某天的步数、距离、卡路里之和，没有记录返回 null
	 */
	private float[] getDaySum(SQLiteDatabase db, Date date) {
		Cursor cursor = db.rawQuery("select count(*), sum(cache_steps), sum(cache_dis), sum(cache_cal) from tb_sports_cache_data where cache_date="
				+ getUnixDay(date), null);
		float[] sum = null;
		if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
			sum = new float[] { cursor.getInt(1), cursor.getFloat(2), cursor.getInt(3) };
		}
		cursor.close();
		return sum;
	}

	/**
	 * 某天的运动汇总，date_time_stamp 为该天零点（毫秒）
	 */
	public synchronized SportsEveryDate getSportsEveryDate(Calendar cal) {
		// The day's sum is read and the database closed before the result is built.
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		float[] sum = getDaySum(db, cal.getTime());
		db.close();
		if (sum == null) {
			return null;
		}
		// The Calendar is cloned so the caller's copy keeps its time; only the time stamp is cut
		// back to midnight.
		Calendar c = (Calendar) cal.clone();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		SportsEveryDate mData = new SportsEveryDate();
		mData.date_time_stamp = c.getTimeInMillis();
		mData.date_steps = (int) sum[0];
		mData.date_cal = (int) sum[2];
		Logger.i(TAG, "getSportsEveryDate=" + mData);
		return mData;
	}

	/**
	 * 从今天往前 startDays 天为止的连续 afterDays 天的步数（日期 M/dd）
	 */
	public synchronized List<AllRecordData> getAllRecordDataList2(int startDays, int afterDays) {
		DateFormat dateFormat2 = new SimpleDateFormat("M/dd");
		Calendar c = Calendar.getInstance();
		// Example: startDays 0 with afterDays 7 starts six days ago and ends today, while
		// startDays 7 with afterDays 7 covers thirteen to seven days ago.
		c.add(Calendar.DAY_OF_MONTH, -startDays - afterDays + 1);
		List<AllRecordData> mDatas = new ArrayList<AllRecordData>();
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		for (int i = 0; i < afterDays; i++) {
			float[] sum = getDaySum(db, c.getTime());
			// Missing days still get an entry, so the list always has afterDays items. The value
			// is steps and the third argument is distance.
			mDatas.add(new AllRecordData(sum == null ? 0 : sum[0], dateFormat2.format(c.getTime()), sum == null ? 0 : sum[1]));
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		db.close();
		return mDatas;
	}

	/**
	 * firstDayOfWeek 所在周（星期一开始）从第 startDays 天起 afterDays 天的步数和距离
	 */
	public synchronized List<AllRecordData> getAllRecordDataList2(int startDays, int afterDays, Date firstDayOfWeek) {
		return getWeekList(startDays, afterDays, firstDayOfWeek, false);
	}

	/**
	 * firstDayOfWeek 所在周（星期一开始）从第 startDays 天起 afterDays 天的卡路里
	 */
	public synchronized List<AllRecordData> getAllRecordDataList2_Calories(int startDays, int afterDays, Date firstDayOfWeek) {
		return getWeekList(startDays, afterDays, firstDayOfWeek, true);
	}

	/**
	 * firstDayOfMonth 所在月 1..days 日的步数
	 */
	public synchronized List<AllRecordData> getAllRecordDataList(int days, Date firstDayOfMonth) {
		return getMonthList(days, firstDayOfMonth, false);
	}

	/**
	 * firstDayOfMonth 所在月 1..days 日的卡路里
	 */
	public synchronized List<AllRecordData> getAllRecordDataList_Calories(int days, Date firstDayOfMonth) {
		return getMonthList(days, firstDayOfMonth, true);
	}

	private List<AllRecordData> getWeekList(int startDays, int afterDays, Date firstDayOfWeek, boolean calories) {
		int[] weeks = { R.string.reminder_mon, R.string.reminder_tues, R.string.reminder_wed, R.string.reminder_thu,
				R.string.reminder_fri, R.string.reminder_sat, R.string.reminder_sun };
		Calendar c = Calendar.getInstance();
		// Monday must be made the first day before setTime and the DAY_OF_WEEK set, so that a
		// Sunday moves back six days to its own week's Monday rather than forward.
		c.setFirstDayOfWeek(Calendar.MONDAY);
		c.setTime(firstDayOfWeek == null ? new Date() : firstDayOfWeek);
		c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		c.add(Calendar.DAY_OF_MONTH, startDays);
		List<AllRecordData> mDatas = new ArrayList<AllRecordData>();
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		for (int i = 0; i < afterDays; i++) {
			// Labels follow the offset from Monday: startDays 2 with i 0 gives the Wednesday
			// string.
			mDatas.add(getRecord(db, c.getTime(), mContext.getString(weeks[(startDays + i) % 7]), calories));
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		db.close();
		return mDatas;
	}

	private List<AllRecordData> getMonthList(int days, Date firstDayOfMonth, boolean calories) {
		Calendar c = Calendar.getInstance();
		if (firstDayOfMonth != null) {
			c.setTime(firstDayOfMonth);
		}
		// A null date means the current month, and the loop labels days 1 to days in order.
		c.set(Calendar.DAY_OF_MONTH, 1);
		List<AllRecordData> mDatas = new ArrayList<AllRecordData>();
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		for (int i = 1; i <= days; i++) {
			mDatas.add(getRecord(db, c.getTime(), String.valueOf(i), calories));
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		db.close();
		return mDatas;
	}

	private AllRecordData getRecord(SQLiteDatabase db, Date date, String label, boolean calories) {
		float[] sum = getDaySum(db, date);
		if (sum == null) {
			return new AllRecordData(0, label, 0);
		}
		// The value is calories or steps, and distance always stays in the third argument.
		AllRecordData mData = new AllRecordData(calories ? sum[2] : sum[0], label, sum[1]);
		Logger.i(TAG, "getRecord=" + mData);
		return mData;
	}
}
