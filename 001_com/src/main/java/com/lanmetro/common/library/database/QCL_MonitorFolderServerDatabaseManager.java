package com.lanmetro.common.library.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/** The MonitorFolderServer table: one row naming the server that monitored local folders upload to by its unique id (MonitorFolderServerID). */
public class QCL_MonitorFolderServerDatabaseManager extends QCL_ServerIDDatabaseManager {
    public QCL_MonitorFolderServerDatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version, "MonitorFolderServer", "MonitorFolderServerID");
    }
}
