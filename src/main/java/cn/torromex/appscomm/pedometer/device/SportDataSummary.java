/*
 * Holds sport chart values as strings by hour (24), weekday (7) and day of month (31), together
 * with heart-rate records, the day's maximum, a total and a daily heart-rate average; the
 * constructor sets every slot to "0".
 */
package cn.torromex.appscomm.pedometer.device;

import cn.torromex.appscomm.pedometer.contact.HeartRateData;

import java.util.ArrayList;
import java.util.List;

public class SportDataSummary {
    public String[] sportDatasDay = new String[24];
    public String[] sportDatasWeek = new String[7];
    public String[] sportDatasMonth = new String[31];
    public List<HeartRateData> heartRateDatas = new ArrayList<>();
    public int dayMax;
    public int totalSportValue;
    public int heartRateDayAvg;

    public SportDataSummary() {
        for (int i=0;i<this.sportDatasMonth.length;i++)
            this.sportDatasMonth[i] = "0";
        for (int i=0;i<this.sportDatasWeek.length;i++)
            this.sportDatasWeek[i] = "0";
        for (int i=0;i<this.sportDatasDay.length;i++)
            this.sportDatasDay[i] = "0";
        this.dayMax = 0;
        this.totalSportValue = 0;
        this.heartRateDayAvg = 0;
        this.heartRateDatas.clear();
    }
    /**
     * Does nothing here; a subclass can override it to receive the result.
     */
    public void onResult(boolean result) {}
}
