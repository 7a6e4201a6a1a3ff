/*
 * Stand-in for the maker's cloud analytics library, which uploads usage records to its cloud.
 * That upload can't be had here: records are built the same way and kept in memory, never sent.
 */
package com.lanmetro.qnapcloudanalyticslibrary.jsonhelper.datastruct;

import java.util.LinkedHashMap;

/** One analytics record: its type, when it was made, and its named values. */
public class QCA_RecordDataMap extends LinkedHashMap<String, String> {
    private final String recordType;
    private final String recordTime;

    public QCA_RecordDataMap(String recordType, String recordTime) {
        this.recordType = recordType;
        this.recordTime = recordTime;
    }

    public String getRecordType() {
        return recordType;
    }

    public String getRecordTime() {
        return recordTime;
    }
}
