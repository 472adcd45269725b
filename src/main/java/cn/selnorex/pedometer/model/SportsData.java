/*
 * Plain holder for one sports record: id, type, time stamp, steps, energy and calories.
 */
package cn.selnorex.pedometer.model;

/**
 * 一条运动记录：tb_sports_data 的一行
 */
public class SportsData {
	public int sport_id;
	public int sport_type;
	public long sport_time_stamp;
	public int sport_steps;
	public int sport_energy;
	public int sport_cal;

	public SportsData() {
		super();
	}

	/**
	 * Leaves sport_id at 0.
	 */
	public SportsData(int sport_type, long sport_time_stamp, int sport_steps, int sport_energy, int sport_cal) {
		super();
		this.sport_type = sport_type;
		this.sport_time_stamp = sport_time_stamp;
		this.sport_steps = sport_steps;
		this.sport_energy = sport_energy;
		this.sport_cal = sport_cal;
	}

	public SportsData(int sport_id, int sport_type, long sport_time_stamp, int sport_steps, int sport_energy, int sport_cal) {
		// Delegates to the five-argument constructor, then sets the id, so both constructors fill
		// the other fields the same way.
		this(sport_type, sport_time_stamp, sport_steps, sport_energy, sport_cal);
		this.sport_id = sport_id;
	}

	public String toString() {
		return "sport_id:" + sport_id + " sport_type:" + sport_type + " sport_time_stamp:" + sport_time_stamp
				+ " sport_steps:" + sport_steps + " sport_energy:" + sport_energy + " sport_cal:" + sport_cal;
	}
}
