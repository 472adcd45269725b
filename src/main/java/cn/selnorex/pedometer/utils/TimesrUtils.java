package cn.selnorex.pedometer.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;

/**
 * Time helpers. Time stamps are unix seconds, dates are days since 1970-01-01.
 */
public class TimesrUtils {

	/** day number of a unix time (seconds) */
	public static long getUnixDate(long seconds) {
		// UTC days with no time zone applied: 1700000000 / 86400 = 19675.
		return seconds / 86400;
	}

	/** hour of the day (0-23) of a unix time (seconds) */
	public static int getUnixHours(long seconds) {
		// UTC hour: 1700000000 % 86400 = 80000, and 80000 / 3600 = 22.
		return (int) (seconds % 86400 / 3600);
	}

	/** unix time (seconds) of 00:00 of the day of cal */
	public static int getTimesMorning(Calendar cal) {
		Calendar c = (Calendar) cal.clone();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// Midnight in cal's own time zone, cut to int seconds.
		return (int) (c.getTimeInMillis() / 1000);
	}

	/** unix time (seconds) of 24:00 of the day of cal (00:00 of the next day) */
	public static int getTimesNight(Calendar cal) {
		Calendar c = (Calendar) cal.clone();
		c.setTimeInMillis(getTimesMorning(cal) * 1000L);
		// Adding a calendar day rather than 86400 s keeps this right on 23- or 25-hour days.
		c.add(Calendar.DAY_OF_MONTH, 1);
		return (int) (c.getTimeInMillis() / 1000);
	}

	/** a number as text with two decimals, "1.5" -> "1.50" */
	public static String getFormatData(String data) {
		return new BigDecimal(data).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}
}
