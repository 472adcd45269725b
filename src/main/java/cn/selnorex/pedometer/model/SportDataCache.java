/*
 * Mutable holder for one hour's sport figures: a date value, the hour, steps, calories and
 * distance. The constructor sets all five fields at once.
 */
package cn.selnorex.pedometer.model;

public class SportDataCache {

    public long sportDataDate;
    public int sportDataHour;
    public int sportDataSteps;
    public int sportDataCal;
    public float sportDataDis;
    /**
     * Prints all five fields by name.
     */
    @Override
    public String toString() {
        return "SportDataCache [sportDataDate=" + sportDataDate + ", sportDataHour=" + sportDataHour + ", sportDataSteps=" + sportDataSteps + ", sportDataCal=" + sportDataCal + ", sportDataDis=" + sportDataDis + "]";
    }

    public SportDataCache(long sportDataDate, int sportDataHour, int sportDataSteps, int sportDataCal, float sportDataDis) {
        super();
        this.sportDataDate = sportDataDate;
        this.sportDataHour = sportDataHour;
        this.sportDataSteps = sportDataSteps;
        this.sportDataCal = sportDataCal;
        this.sportDataDis = sportDataDis;
    }


}
