/*
 * Stand-in for the maker's cloud analytics library, which uploads usage records to its cloud.
 * That upload can't be had here: records are built the same way and kept in memory, never sent.
 */
package com.lanmetro.qnapcloudanalyticslibrary.jsonhelper;

import android.content.Context;

import com.lanmetro.qnapcloudanalyticslibrary.jsonhelper.datastruct.QCA_RecordDataMap;

import java.util.ArrayList;
import java.util.List;

public class QCA_CloudAnalyticsManager {
    private static QCA_CloudAnalyticsManager sInstance = null;
    private final ArrayList<QCA_RecordDataMap> mPending = new ArrayList<QCA_RecordDataMap>();

    private QCA_CloudAnalyticsManager() {
    }

    public static synchronized QCA_CloudAnalyticsManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new QCA_CloudAnalyticsManager();
        }
        return sInstance;
    }

    /** Queues one record; the stand-in never uploads it. */
    public synchronized void addAnalyticsTask(QCA_RecordDataMap record) {
        if (record != null) {
            mPending.add(record);
        }
    }

    public synchronized List<QCA_RecordDataMap> getPendingRecords() {
        return new ArrayList<QCA_RecordDataMap>(mPending);
    }
}
