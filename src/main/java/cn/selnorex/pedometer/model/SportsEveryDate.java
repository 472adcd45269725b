/*
 * Plain holder for one day's sports totals and its energy goal.
 */
package cn.selnorex.pedometer.model;

/**
 * 一天的运动汇总（对应 tb_sports_every_date 的各列）
 */
public class SportsEveryDate {
	/**
	 * DataService formats this as a date, so it is read in milliseconds.
	 */
	public long date_time_stamp;
	public int date_steps;
	public int date_energy;
	public int date_cal;
	public int date_goal_energy;

	public SportsEveryDate() {
		super();
	}

	public String toString() {
		return "date_time_stamp:" + date_time_stamp + " date_steps:" + date_steps + " date_energy:" + date_energy
				+ " date_cal:" + date_cal + " date_goal_energy:" + date_goal_energy;
	}
}
