package com.lanmetro.common.library.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The AutoLoginServer table: the unique id (AutoLoginID) of the server the app logs in to at start. Callers empty it before they insert, so it
 * holds at most one row.
 */
public class QCL_AutoLoginServerDatabaseManager extends QCL_TableDatabaseManager {
    public QCL_AutoLoginServerDatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version, "AutoLoginServer", serverIdTableSql("AutoLoginServer", "AutoLoginID"));
    }

    public Cursor query() {
        return queryRows(null, null);
    }
}
