/*
 * Turns ordered sleep records into segment lists and sums them, and builds hourly step and
 * distance arrays for one day. getOneDaySleepTimeListByDate2 splits the records at each start
 * record, and addPiece turns each group into segments. getOneDaySleepTimeListlocal merges the
 * groups into one map. The totals and counts work on such a map, using afterSleep to tell waking
 * after sleep from time awake before falling asleep. The hourly arrays come from the hour cache
 * that DBService reads for the day's date.
 */
package cn.selnorex.pedometer.service;

import cn.selnorex.pedometer.application.GlobalApp;
import cn.selnorex.pedometer.model.SleepData;
import cn.selnorex.pedometer.model.SleepTime;
import cn.selnorex.pedometer.model.SportDataCache;
import cn.selnorex.pedometer.model.SportsEveryDate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 睡眠/运动数据的计算
 *
 * 睡眠记录（SleepData，按时间升序，时间为毫秒）是状态变化点：每条记录的状态持续到下一条记录。
 * SLEEP_START(16) 开始一次睡眠（在床上、入睡中），之后 SLEEP_AWAKE / SLEEP_LIGHT / SLEEP_DEEP 为清醒、浅睡、深睡，
 * 一次睡眠在下一条 16 之前的最后一条记录处结束（醒来）。
 * 结果 Map 的键："AWAKE"、"LIGHT"、"DEEP" 各为一组 SleepTime；按次分段时另有 "datetime"：该次睡眠的起止。
 * 清醒段包含入睡前那一段，且每次睡眠的开始、结束都在清醒段里（可能是长度为 0 的段），图表以清醒段定出时间范围。
 */
public class DataService {

	public static final int SLEEP_AWAKE = 1;
	public static final int SLEEP_LIGHT = 2;
	public static final int SLEEP_DEEP = 3;
	public static final int SLEEP_START = 16;

	/**
	 * 某天的睡眠（本地 tb_sleep 数据：该天零点前最后一条 + 该天的记录），所有段合在一张表里；没有睡眠返回 null
	 */
	public static Map<String, List<SleepTime>> getOneDaySleepTimeListlocal(List<SleepData> list) {
		List<HashMap<String, List<SleepTime>>> pieces = getOneDaySleepTimeListByDate2(list);
		// An empty or null input gives null rather than an empty map, so callers must check for
		// null.
		if (pieces == null || pieces.size() == 0) {
			return null;
		}
		Map<String, List<SleepTime>> map = newSleepMap();
		// Only the three level lists are merged, so the merged map has no "datetime" entry.
		for (HashMap<String, List<SleepTime>> piece : pieces) {
			map.get("AWAKE").addAll(piece.get("AWAKE"));
			map.get("LIGHT").addAll(piece.get("LIGHT"));
			map.get("DEEP").addAll(piece.get("DEEP"));
		}
		return map;
	}

	/**
	 * 某天的睡眠（云端下载的记录），同 getOneDaySleepTimeListlocal
	 */
	public static Map<String, List<SleepTime>> getOneDaySleepTimeList2(List<SleepData> list) {
		return getOneDaySleepTimeListlocal(list);
	}

	public static List<HashMap<String, List<SleepTime>>> getOneDaySleepTimeListByDate(List<SleepData> list) {
		return getOneDaySleepTimeListByDate2(list);
	}

	/**
	 * 按每次睡眠分段，每段一张表（含 "datetime"）
	 */
	public static List<HashMap<String, List<SleepTime>>> getOneDaySleepTimeListByDate2(List<SleepData> list) {
		// Null input gives null, while an empty list gives an empty result, because addPiece
		// ignores an empty group.
		if (list == null) {
			return null;
		}
		List<HashMap<String, List<SleepTime>>> result = new ArrayList<HashMap<String, List<SleepTime>>>();
		List<SleepData> one = new ArrayList<SleepData>();
		for (SleepData data : list) {
			// Records of unknown type are dropped entirely; they neither split a sleep nor end
			// one.
			if (level(data.sleep_type) == null) {
				continue;
			}
			// A start record closes the current group only when the group is non-empty. Records
			// before the first start record therefore form a group of their own, which is kept if
			// it has at least two records.
			if (data.sleep_type == SLEEP_START && one.size() > 0) {
				addPiece(result, one);
				one = new ArrayList<SleepData>();
			}
			one.add(data);
		}
		// Flushes the last group, which no further start record would close.
		addPiece(result, one);
		return result;
	}

	private static void addPiece(List<HashMap<String, List<SleepTime>>> result, List<SleepData> one) {
		// A single record has no end time, so it yields no segment.
		if (one.size() < 2) {
			return;
		}
		HashMap<String, List<SleepTime>> map = newSleepMap();
		long start = one.get(0).sleep_time_stamp;
		long end = one.get(one.size() - 1).sleep_time_stamp;
		String curLevel = level(one.get(0).sleep_type);
		long curStart = start;
		// This zero-length awake marker at the start, and the one at the end, let the chart's
		// awake list span the whole sleep.
		map.get("AWAKE").add(new SleepTime(start, start));
		for (int i = 1; i < one.size(); i++) {
			String l = level(one.get(i).sleep_type);
			long t = one.get(i).sleep_time_stamp;
			// Equal levels in a row are merged into one run, such as the start record followed by
			// an awake record. A run is closed when the level changes, or at the last record.
			// Example: START@0, LIGHT@10, DEEP@30, AWAKE@50 gives AWAKE(0,10), LIGHT(10,30) and
			// DEEP(30,50). The last record's own state is never given a length.
			if (!l.equals(curLevel) || i == one.size() - 1) {
				// Skips zero-length runs that come from records sharing a time stamp.
				if (t > curStart) {
					map.get(curLevel).add(new SleepTime(curStart, t));
				}
				curLevel = l;
				curStart = t;
			}
		}
		map.get("AWAKE").add(new SleepTime(end, end));
		List<SleepTime> datetime = new ArrayList<SleepTime>();
		datetime.add(new SleepTime(start, end));
		map.put("datetime", datetime);
		result.add(map);
	}

	private static HashMap<String, List<SleepTime>> newSleepMap() {
		HashMap<String, List<SleepTime>> map = new HashMap<String, List<SleepTime>>();
		map.put("AWAKE", new ArrayList<SleepTime>());
		map.put("LIGHT", new ArrayList<SleepTime>());
		map.put("DEEP", new ArrayList<SleepTime>());
		return map;
	}

	/**
	 * A start record counts as awake, so time in bed before sleep lands in the awake list.
	 */
	private static String level(int type) {
		switch (type) {
		case SLEEP_START:
		case SLEEP_AWAKE:
			return "AWAKE";
		case SLEEP_LIGHT:
			return "LIGHT";
		case SLEEP_DEEP:
			return "DEEP";
		default:
			return null;
		}
	}

	/**
	 * A null map or missing key gives a fresh empty list, not one stored in the map.
	 */
	private static List<SleepTime> get(Map<String, List<SleepTime>> map, String key) {
		if (map == null || map.get(key) == null) {
			return new ArrayList<SleepTime>();
		}
		return map.get(key);
	}

	private static long sum(List<SleepTime> list) {
		long total = 0;
		for (SleepTime t : list) {
			total += t.endTime - t.startTime;
		}
		return total;
	}

	/**
	 * 清醒段前面紧接着浅睡或深睡，即睡着以后的醒来；否则是入睡前的清醒
	 */
	private static boolean afterSleep(Map<String, List<SleepTime>> map, SleepTime awake) {
		for (SleepTime t : get(map, "LIGHT")) {
			if (t.endTime == awake.startTime) {
				return true;
			}
		}
		for (SleepTime t : get(map, "DEEP")) {
			if (t.endTime == awake.startTime) {
				return true;
			}
		}
		return false;
	}

	/** 浅睡总时长，毫秒 */
	public static long totalLightSleep(Map<String, List<SleepTime>> map) {
		return sum(get(map, "LIGHT"));
	}

	/** 深睡总时长，毫秒 */
	public static long totalDeepSleep(Map<String, List<SleepTime>> map) {
		return sum(get(map, "DEEP"));
	}

	/** 睡着以后清醒的总时长（不含入睡），毫秒 */
	public static long totalAwakeTime(Map<String, List<SleepTime>> map) {
		// With START@0, LIGHT@10, AWAKE@20, DEEP@25, AWAKE@40 (the last record), all awake time is
		// 10+5=15 and pre-sleep time is 10, so the result is 5.
		return sum(get(map, "AWAKE")) - totalSleepTime(map);
	}

	/** 入睡（上床到睡着）的总时长，毫秒 */
	public static long totalSleepTime(Map<String, List<SleepTime>> map) {
		long total = 0;
		for (SleepTime t : get(map, "AWAKE")) {
			// In the example above, (0,0) and (0,10) count toward this total, while (20,25)
			// follows light sleep and (40,40) follows deep sleep, so neither counts.
			if (!afterSleep(map, t)) {
				total += t.endTime - t.startTime;
			}
		}
		return total;
	}

	/** 入睡时长，毫秒 */
	public static long EnterSleepTime(Map<String, List<SleepTime>> map) {
		return totalSleepTime(map);
	}

	/** 睡着以后醒来的次数 */
	public static int awakeTimes(Map<String, List<SleepTime>> map) {
		int n = 0;
		for (SleepTime t : get(map, "AWAKE")) {
			// Zero-length markers are excluded; the example above gives 1, from the segment
			// (20,25).
			if (t.endTime > t.startTime && afterSleep(map, t)) {
				n++;
			}
		}
		return n;
	}

	/** 清醒的次数（含入睡前的清醒） */
	public static int awakeTimes2(Map<String, List<SleepTime>> map) {
		int n = 0;
		for (SleepTime t : get(map, "AWAKE")) {
			// Counts every awake segment with a length, before or after sleep; the example above
			// gives 2.
			if (t.endTime > t.startTime) {
				n++;
			}
		}
		return n;
	}

	/**
	 * 该天（date_time_stamp，毫秒）每小时的步数
	 */
	public static int[] get24HourSportsData2(SportsEveryDate mSportsEveryDate) {
		int[] steps = new int[24];
		for (SportDataCache mData : getHourData(mSportsEveryDate)) {
			// sportDataHour is used directly as the index, so it must lie between 0 and 23.
			steps[mData.sportDataHour] += mData.sportDataSteps;
		}
		return steps;
	}

	/**
	 * 该天（date_time_stamp，毫秒）每小时的距离
	 */
	public static float[] get24HourSportsData2_Distance(SportsEveryDate mSportsEveryDate) {
		float[] dis = new float[24];
		for (SportDataCache mData : getHourData(mSportsEveryDate)) {
			dis[mData.sportDataHour] += mData.sportDataDis;
		}
		return dis;
	}

	private static List<SportDataCache> getHourData(SportsEveryDate mSportsEveryDate) {
		List<SportDataCache> list = null;
		if (mSportsEveryDate != null) {
			// The date is formatted in the device's default time zone, so the stamp is read as
			// local time.
			String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(mSportsEveryDate.date_time_stamp));
			list = new DBService(GlobalApp.mContext).getCacheDataByHours3(day, day);
		}
		// With no day or no cached rows, the list is empty and both arrays come back all zeros.
		return list == null ? new ArrayList<SportDataCache>() : list;
	}
}
