package com.zendavel.qdk.qtshttp.photostation;

import java.util.ArrayList;

/** One month of the photo timeline: year, month, how many items it holds and the days with items. */
public class PhotoTimelineEntry {
    private String year = "";
    private String month = "";
    private int count = 0;
    private ArrayList<String> dateList = new ArrayList<String>();

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public ArrayList<String> getDateList() {
        return dateList;
    }
}
