/*
 * Plain holder for one sleep state change: its id, type and start time.
 */
package cn.selnorex.pedometer.model;

/**
 * 一条睡眠记录：tb_sleep / tb_sleep_cache 的一行
 * sleep_type 见 DataService.SLEEP_* ，sleep_time_stamp 该状态开始的时间
 */
public class SleepData {
	public int sleep_id;
	public int sleep_type;
	/**
	 * Milliseconds, as DataService reads it.
	 */
	public long sleep_time_stamp;

	public SleepData() {
		super();
	}

	/**
	 * Leaves sleep_id at 0.
	 */
	public SleepData(int sleep_type, long sleep_time_stamp) {
		super();
		this.sleep_type = sleep_type;
		this.sleep_time_stamp = sleep_time_stamp;
	}

	public SleepData(int sleep_id, int sleep_type, long sleep_time_stamp) {
		super();
		this.sleep_id = sleep_id;
		this.sleep_type = sleep_type;
		this.sleep_time_stamp = sleep_time_stamp;
	}

	public String toString() {
		return "sleep_id:" + sleep_id + " sleep_type:" + sleep_type + " sleep_time_stamp:" + sleep_time_stamp;
	}
}
