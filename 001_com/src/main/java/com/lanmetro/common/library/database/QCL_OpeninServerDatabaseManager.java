package com.lanmetro.common.library.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/** The OpeninServer table: one row naming the server that files opened in the app from other apps upload to by its unique id (OpeninServerID). */
public class QCL_OpeninServerDatabaseManager extends QCL_ServerIDDatabaseManager {
    public QCL_OpeninServerDatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version, "OpeninServer", "OpeninServerID");
    }
}
