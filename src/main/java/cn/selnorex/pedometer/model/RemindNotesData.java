/*
 * Plain holder for one reminder: type, text, hour and minute, week string and a set-ok flag.
 */
package cn.selnorex.pedometer.model;

/**
 * 一条提醒：tb_remind_notes 的一行，remind_id 为 -1 表示待分配
 */
public class RemindNotesData {
	public int remind_id;
	public int remind_type;
	public String remind_text;
	public int remind_time_hours;
	public int remind_time_minutes;
	public String remind_week;
	public int remind_set_ok;

	/**
	 * Keeps every argument as given and checks no ranges.
	 */
	public RemindNotesData(int remind_id, int remind_type, String remind_text, int remind_time_hours,
			int remind_time_minutes, String remind_week, int remind_set_ok) {
		super();
		this.remind_id = remind_id;
		this.remind_type = remind_type;
		this.remind_text = remind_text;
		this.remind_time_hours = remind_time_hours;
		this.remind_time_minutes = remind_time_minutes;
		this.remind_week = remind_week;
		this.remind_set_ok = remind_set_ok;
	}

	public String toString() {
		// Minutes are not zero-padded, so 7 hours and 5 minutes print as "7:5".
		return "remind_id:" + remind_id + " remind_type:" + remind_type + " remind_text:" + remind_text + " time:"
				+ remind_time_hours + ":" + remind_time_minutes + " remind_week:" + remind_week + " remind_set_ok:" + remind_set_ok;
	}
}
