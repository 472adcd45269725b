/*
 * Holds a sleep type code with its start and end positions.
 */
package cn.selnorex.pedometer.model;

public class SleepTypeData {

    public int type;
    public int startTimePx;
    public int endTimePx;

    public SleepTypeData() {
        super();
    }
}
