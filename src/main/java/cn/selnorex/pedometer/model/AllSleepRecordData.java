/*
 * Sleep record for one date string. The int constructor fills sleeps and the double constructor
 * fills dsleeps, so a double-built record prints sleeps:0.
 */
package cn.selnorex.pedometer.model;

public class AllSleepRecordData {
	public int sleeps;
	public String date;
	public double dsleeps;
	public AllSleepRecordData() {
		super();
	}

	public AllSleepRecordData(int sleeps, String date) {
		super();
		this.sleeps = sleeps;
		this.date = date;
	}
	public AllSleepRecordData(double sleeps, String date) {
		super();
		this.dsleeps = sleeps;
		this.date = date;
	}
	
	public String toString(){
		return "sleeps:"+sleeps+" date:"+date;
		
	}

}
