package com.zendavel.qdk.qtshttp.videostationpro;

import java.util.ArrayList;

/**
 * The months of a video station timeline answer: one Month per "timeline" element with its year,
 * month, yearMonth and count, and one Day per "day" element inside it with its date and count.
 */
public class VSXmlTimelineListResult extends VSXmlValues {
    private final ArrayList<Month> timelinelist = new ArrayList<Month>();

    /** One month of the timeline. */
    public static class Month extends VSXmlValues {
        private final ArrayList<Day> list = new ArrayList<Day>();

        public ArrayList<Day> getList() {
            return list;
        }

        public String getYear() {
            return value("year");
        }

        public String getMonth() {
            return value("month");
        }

        public String getYearMonth() {
            return value("yearMonth");
        }

        public String getCount() {
            return value("count");
        }
    }

    /** One day of a month. */
    public static class Day extends VSXmlValues {
        public String getDate() {
            return value("date");
        }

        public String getCount() {
            return value("count");
        }
    }

    public ArrayList<Month> getTimelinelist() {
        return timelinelist;
    }

    VSXmlValues startItem(String tag, VSXmlValues parent) {
        if (tag.equalsIgnoreCase("timeline") && parent == this) {
            Month month = new Month();
            timelinelist.add(month);
            return month;
        }
        if (tag.equalsIgnoreCase("day") && parent instanceof Month) {
            Day day = new Day();
            ((Month) parent).list.add(day);
            return day;
        }
        return null;
    }
}
