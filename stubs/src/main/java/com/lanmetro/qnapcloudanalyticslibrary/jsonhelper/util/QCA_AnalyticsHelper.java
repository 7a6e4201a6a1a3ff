/*
 * Stand-in for the maker's cloud analytics library, which uploads usage records to its cloud.
 * That upload can't be had here: records are built the same way and kept in memory, never sent.
 */
package com.lanmetro.qnapcloudanalyticslibrary.jsonhelper.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class QCA_AnalyticsHelper {
    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    /** The time in UTC, for example 2024-01-31T08:15:00.000Z. */
    public static String getDateTime(long timeInMillis) {
        SimpleDateFormat format = new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(timeInMillis));
    }

    public static String getDateTimeNow() {
        return getDateTime(System.currentTimeMillis());
    }

    /** Milliseconds from start to end, as text. */
    public static String getTotalTime(long startTimeInMillis, long endTimeInMillis) {
        return Long.toString(Math.max(0, endTimeInMillis - startTimeInMillis));
    }
}
