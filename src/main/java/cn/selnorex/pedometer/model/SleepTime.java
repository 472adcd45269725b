/*
 * Serializable pair of start and end times for one sleep segment.
 */
package cn.selnorex.pedometer.model;

import java.io.Serializable;

/**
 * 一段睡眠（清醒/浅睡/深睡）的起止时间，毫秒
 */
public class SleepTime implements Serializable {
	/**
	 * Fixed so serialized instances keep matching this class while its fields stay the same.
	 */
	private static final long serialVersionUID = 102L;
	public long startTime;
	public long endTime;

	public SleepTime(long startTime, long endTime) {
		super();
		this.startTime = startTime;
		this.endTime = endTime;
	}

	public String toString() {
		return "startTime:" + startTime + " endTime:" + endTime;
	}
}
