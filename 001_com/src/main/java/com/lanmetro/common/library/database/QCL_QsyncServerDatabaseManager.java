package com.lanmetro.common.library.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/** The QsyncServer table: one row naming the server that camera photos upload to by its unique id (QsyncServerID). */
public class QCL_QsyncServerDatabaseManager extends QCL_ServerIDDatabaseManager {
    public QCL_QsyncServerDatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version, "QsyncServer", "QsyncServerID");
    }
}
