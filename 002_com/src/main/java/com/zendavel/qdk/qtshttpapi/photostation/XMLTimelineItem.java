package com.zendavel.qdk.qtshttpapi.photostation;

import java.util.ArrayList;
import java.util.Collections;

/**
 * One month of a photo station timeline: year, month, the number of items and the days that
 * hold items. Months order by year, then month, as numbers.
 */
public class XMLTimelineItem implements Comparable<XMLTimelineItem> {
    private String year = "";
    private String month = "";
    private String count = "";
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

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public ArrayList<String> getDateList() {
        return dateList;
    }

    /** Empties every field. */
    public void clean() {
        year = "";
        month = "";
        count = "";
        dateList.clear();
    }

    /** Turns the order of the days around. */
    public void reverseList() {
        Collections.reverse(dateList);
    }

    /** Puts the latest day first. */
    public void sortDateListDsc() {
        Collections.sort(dateList, Collections.reverseOrder());
    }

    @Override
    public int compareTo(XMLTimelineItem other) {
        int byYear = Integer.compare(number(year), number(other.year));
        return byYear != 0 ? byYear : Integer.compare(number(month), number(other.month));
    }

    private static int number(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
