/*
 * Holds one month of a timeline: month as an int, year and yearMonth as Strings, a count and the
 * per-date entries in dateList. Every field is set independently, so count is not summed from
 * dateList and yearMonth is not built from year and month.
 */
package com.zendavel.qdk.qtshttp.videostationpro;

import java.util.ArrayList;

public class VSTimeLineEntry {
    private int month = 0;
    private int count = 0;
    private String year = "";
    private String yearMonth = "";
    /**
     * dateList starts as null, not empty, so callers must check it before iterating.
     */
    private ArrayList<VSTimeLineDateEntry> dateList = null;

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getYearMonth() {
        return yearMonth;
    }

    public void setYearMonth(String yearMonth) {
        this.yearMonth = yearMonth;
    }

    public ArrayList<VSTimeLineDateEntry> getDateList() {
        return dateList;
    }

    public void setDateList(ArrayList<VSTimeLineDateEntry> dateList) {
        this.dateList = dateList;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }
}
