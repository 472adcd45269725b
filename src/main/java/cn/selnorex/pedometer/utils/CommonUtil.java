package cn.selnorex.pedometer.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * Date, unit and cache-region helpers.
 */
public class CommonUtil {

	private static final String TAG = "CommonUtil";

	public static void updateGobalcontext(Context context) {
		PublicData.appContext2 = context.getApplicationContext();
	}

	/** Monday 00:00:00 of the week of date */
	public static Date getFirstDayOfWeek(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so Monday gives 0 and Sunday gives 6.
		// For example, Wednesday (4) gives 9 % 7 = 2.
		int back = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;	// days since Monday
		c.add(Calendar.DAY_OF_MONTH, -back);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	/** Sunday of the week that starts on Monday firstDay */
	public static Date getLastDayOfWeek(Date firstDay) {
		Calendar c = Calendar.getInstance();
		// Any day of the week works. It is first moved to that week's Monday at 00:00, so the
		// result is Sunday at 00:00.
		c.setTime(getFirstDayOfWeek(firstDay));
		c.add(Calendar.DAY_OF_MONTH, 6);
		return c.getTime();
	}

	public static String formatDate1(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}

	/** true when local time localSec and band time utcSec (local time kept as GMT) fall on the same day */
	public static boolean isSameDay(long localSec, long utcSec) {
		Calendar local = Calendar.getInstance();
		local.setTimeInMillis(localSec * 1000);
		Calendar band = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		band.setTimeInMillis(utcSec * 1000);
		return local.get(Calendar.YEAR) == band.get(Calendar.YEAR)
				&& local.get(Calendar.DAY_OF_YEAR) == band.get(Calendar.DAY_OF_YEAR);
	}

	// birth date from the cloud, "yyyy-MM-dd..." ; -1 when not set
	public static int getIntYear(String date) {
		return datePart(date, 0);
	}

	public static int getIntMonth(String date) {
		return datePart(date, 1);
	}

	public static int getIntDay(String date) {
		return datePart(date, 2);
	}

	private static int datePart(String date, int index) {
		try {
			// The string is split on runs of non-digits. For example, "2000-1-2 00:00" gives 2000,
			// 1, 2. Null, an empty string or a missing part gives -1.
			return Integer.parseInt(date.trim().split("[^0-9]+")[index]);
		} catch (Exception e) {
			return -1;
		}
	}

	public static double KM2Mile(double km) {
		// 1 km = 0.6213712 mile.
		return km * 0.6213712;
	}

	public static double roundDouble(double value, int scale) {
		// valueOf goes through the decimal text of the double. So 2.675 at scale 2 rounds to 2.68.
		return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).doubleValue();
	}

	public static boolean emailFormat(String email) {
		// The domain needs at least one dot.
		return Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email);
	}

	/** screenshot of the activity, shared as a PNG through ACTION_SEND */
	public static void showShareView(Activity activity) {
		View view = activity.getWindow().getDecorView();
		// The view must be laid out. A width or height of 0 makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// The same file is overwritten each time.
		File file = new File(activity.getExternalCacheDir(), "share.png");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			Log.e(TAG, "screenshot not saved", e);
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/png");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		activity.startActivity(intent);
	}

	/** adds the sleep pieces of one record (lists by sleep type) to the day's map */
	public static <T> void myAddPieceSleepData(Map<String, List<T>> day, Map<String, List<T>> piece) {
		for (Map.Entry<String, List<T>> e : piece.entrySet()) {
			List<T> list = day.get(e.getKey());
			if (list == null) {
				list = new ArrayList<T>();
				day.put(e.getKey(), list);
			}
			// The lists are appended to, not replaced, so adding the same piece twice doubles it.
			list.addAll(e.getValue());
		}
	}

	/*
	 * Cached regions: the days [BEGIN, END] (TimesrUtils.getUnixDate) already downloaded into the local cache
	 * tables, kept as Long in "setting" and mirrored in PublicData.
	 */

	/** records that the sport days [begin, end] were downloaded */
	public static void setSynSportDateToLocal(Context context, long begin, long end, long serverCurDate) {
		mergeRegion(context, "BEGIN_SYNSPORTDATE", "END_SYNSPORTDATE", begin, end, serverCurDate);
		refreshCacheRegion(context);
	}

	/** records that the sleep days [begin, end] were downloaded */
	public static void setSynSleepDateToLocal(Context context, long begin, long end, long serverCurDate) {
		mergeRegion(context, "BEGIN_SYNSLEEPDATE", "END_SYNSLEEPDATE", begin, end, serverCurDate);
		refreshCacheRegion(context);
	}

	/** reloads the cached regions into PublicData */
	public static void refreshCacheRegion(Context context) {
		PublicData.synSport_date_begin = readDate(context, "BEGIN_SYNSPORTDATE");
		PublicData.synSport_date_end = readDate(context, "END_SYNSPORTDATE");
		PublicData.synSleep_date_begin = readDate(context, "BEGIN_SYNSLEEPDATE");
	}

	// a new region joins the old one when they touch; otherwise the later of the two is kept.
	// Days after the server's current day are not counted as downloaded.
	private static void mergeRegion(Context context, String beginKey, String endKey, long begin, long end,
			long serverCurDate) {
		// The end is capped only for a positive server day. -1 and 0 leave it as it is.
		if (serverCurDate > 0 && end > serverCurDate) {
			end = serverCurDate;
		}
		long oldBegin = readDate(context, beginKey);
		long oldEnd = readDate(context, endKey);
		// A stored 0, or no value at all, means no region yet.
		if (oldBegin > 0 && oldEnd > 0) {
			// Overlapping or adjacent regions join. For example, old 50–80 with new 81–90 gives
			// 50–90. Old 50–80 with new 10–30 keeps 50–80. Old 50–80 with new 85–95 becomes 85–95.
			if (begin <= oldEnd + 1 && end >= oldBegin - 1) {
				begin = Math.min(begin, oldBegin);
				end = Math.max(end, oldEnd);
			} else if (oldEnd > end) {
				begin = oldBegin;
				end = oldEnd;
			}
		}
		Log.d(TAG, beginKey + " region: " + begin + " - " + end);
		ConfigHelper.setSharePref(context, "setting", beginKey, Long.valueOf(begin));
		ConfigHelper.setSharePref(context, "setting", endKey, Long.valueOf(end));
	}

	// DBService and DBOpenHelper reset these keys with Integer values (0, -1)
	private static long readDate(Context context, String key) {
		// getAll with a Number check reads both Integer and Long values. getLong would throw
		// ClassCastException on an Integer. A missing key gives 0.
		Object v = context.getSharedPreferences("setting", Context.MODE_PRIVATE).getAll().get(key);
		return v instanceof Number ? ((Number) v).longValue() : 0;
	}
}
