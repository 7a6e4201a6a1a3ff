/*
 * Connects the shared query helpers to QsyncProSQLiteDatabaseManager, asking its singleton for a
 * connection on every call.
 */
package com.zendavel.qsyncpro.database.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class QsyncProDatabase extends AbsQsyncDatabase {
    public static final String DATABASENAME = "qsyncpro_db";
    public static final int DATABASEVERSION = 4;

    protected static final Object mDatabaseLock = new Object();

    @Override
    protected SQLiteDatabase getReadableDatabase() {
        return QsyncProSQLiteDatabaseManager.getInstance(null).getReadableDatabase();
    }

    @Override
    protected SQLiteDatabase getWritableDatabase() {
        return QsyncProSQLiteDatabaseManager.getInstance(null).getWritableDatabase();
    }

    /**
     * The only call here that hands the manager a Context; the getters pass null. Returns whether
     * a readable connection was obtained.
     */
    public boolean initDatabase(Context context) {
        SQLiteDatabase database = QsyncProSQLiteDatabaseManager.getInstance(context).getReadableDatabase();
        if (database != null) {
            return true;
        }
        return false;
    }
}
