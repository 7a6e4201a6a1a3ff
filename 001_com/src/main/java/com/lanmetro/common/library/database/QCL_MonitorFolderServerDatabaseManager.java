package com.lanmetro.common.library.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The MonitorFolderServer table: the unique id (MonitorFolderServerID) of the server that monitored local folders upload to. Callers empty it before they insert, so it
 * holds at most one row.
 */
public class QCL_MonitorFolderServerDatabaseManager extends QCL_TableDatabaseManager {
    public QCL_MonitorFolderServerDatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version, "MonitorFolderServer", serverIdTableSql("MonitorFolderServer", "MonitorFolderServerID"));
    }

    public Cursor query() {
        return queryRows(null, null);
    }
}
