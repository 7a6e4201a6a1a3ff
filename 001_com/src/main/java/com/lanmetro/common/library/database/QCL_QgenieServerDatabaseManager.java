package com.lanmetro.common.library.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/** The QgenieServer table: one row naming the portable (QGenie) device that camera photos upload to by its unique id (QgenieServerID). */
public class QCL_QgenieServerDatabaseManager extends QCL_ServerIDDatabaseManager {
    public QCL_QgenieServerDatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version, "QgenieServer", "QgenieServerID");
    }
}
