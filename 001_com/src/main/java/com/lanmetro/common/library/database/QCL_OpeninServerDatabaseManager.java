package com.lanmetro.common.library.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The OpeninServer table: the unique id (OpeninServerID) of the server that files opened in the app from other apps upload to. Callers empty it before they insert, so it
 * holds at most one row.
 */
public class QCL_OpeninServerDatabaseManager extends QCL_TableDatabaseManager {
    public QCL_OpeninServerDatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version, "OpeninServer", serverIdTableSql("OpeninServer", "OpeninServerID"));
    }

    public Cursor query() {
        return queryRows(null, null);
    }
}
