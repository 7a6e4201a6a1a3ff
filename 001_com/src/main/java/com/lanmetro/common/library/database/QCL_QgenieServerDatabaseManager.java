package com.lanmetro.common.library.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The QgenieServer table: the unique id (QgenieServerID) of the portable (QGenie) device that camera photos upload to. Callers empty it before they insert, so it
 * holds at most one row.
 */
public class QCL_QgenieServerDatabaseManager extends QCL_TableDatabaseManager {
    public QCL_QgenieServerDatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version, "QgenieServer", serverIdTableSql("QgenieServer", "QgenieServerID"));
    }

    public Cursor query() {
        return queryRows(null, null);
    }
}
