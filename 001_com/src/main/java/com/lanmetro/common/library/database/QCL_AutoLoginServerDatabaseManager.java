package com.lanmetro.common.library.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/** The AutoLoginServer table: one row naming the server the app logs in to at start by its unique id (AutoLoginID). */
public class QCL_AutoLoginServerDatabaseManager extends QCL_ServerIDDatabaseManager {
    public QCL_AutoLoginServerDatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version, "AutoLoginServer", "AutoLoginID");
    }
}
