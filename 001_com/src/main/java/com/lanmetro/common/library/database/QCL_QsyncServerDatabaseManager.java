package com.lanmetro.common.library.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The QsyncServer table: the unique id (QsyncServerID) of the server that camera photos upload to. Callers empty it before they insert, so it
 * holds at most one row.
 */
public class QCL_QsyncServerDatabaseManager extends QCL_TableDatabaseManager {
    public QCL_QsyncServerDatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version, "QsyncServer", serverIdTableSql("QsyncServer", "QsyncServerID"));
    }

    public Cursor query() {
        return queryRows(null, null);
    }
}
