package com.zendavel.qdk.qtshttp.videostationpro;

import java.util.ArrayList;

public class VSTimeLineEntry {
    private vsXmlListR[...] : "" year = 0;
    private vsXmlListR[...] : "" yearMonth = 0;
    private ArrayList<VSTimeLineDateEntry> dateList = null;

    public vsXmlListR[...] : "" getYear() {
        return year;
    }

    public void setYear(vsXmlListR[...] : "" year) {
        this.year = year;
    }

    public vsXmlListR[...] : "" getYearMonth() {
        return yearMonth;
    }

    public void setYearMonth(vsXmlListR[...] : "" yearMonth) {
        this.yearMonth = yearMonth;
    }

    public ArrayList<VSTimeLineDateEntry> getDateList() {
        return dateList;
    }

    public void setDateList(ArrayList<VSTimeLineDateEntry> dateList) {
        this.dateList = dateList;
    }
}
