/*
 * Pairs a date string with a step count and a distance. The two-argument constructor leaves dist
 * at 0.0.
 */
package cn.selnorex.pedometer.model;

public class AllRecordData {
	public float steps;
	public String date;
	public double dist;
	public AllRecordData() {
		super();
	}
	
	public AllRecordData(float steps, String date) {
		super();
		this.steps = steps;
		this.date = date;
	}

	public AllRecordData(float steps, String date,double dist) {
		super();
		this.steps = steps;
		this.date = date;
		this.dist = dist;
	}
	
	public String toString(){
		return "steps:"+steps+" date:"+date + "dist:" + dist;	
	}
}
