package com.lanmetro.common.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.debugtools.DebugLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A table that names a server by its unique id for one role (auto login, upload target ...).
 * Callers empty it before they insert, so it holds at most one row; query gives the newest first.
 */
abstract class QCL_ServerIDDatabaseManager extends QCL_SQLiteDatabaseManager {
    private final String mTable;
    private final String mColumn;

    QCL_ServerIDDatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, String table, String column) {
        super(context, name, factory, version);
        mTable = table;
        mColumn = column;
    }

    private String createSql() {
        return "CREATE TABLE if not exists " + mTable + " (_id INTEGER primary key autoincrement, "
                + mColumn + " text not null, time_used DATETIME not null);";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        super.onCreate(db);
        synchronized (mDatabaseLock) {
            db.execSQL(createSql());
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        synchronized (mDatabaseLock) {
            db.execSQL(createSql());
        }
    }

    public void insert(ContentValues values) {
        if (!values.containsKey("time_used")) {
            values.put("time_used", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        }
        SQLiteDatabase db = getWritableDatabase();
        if (db != null) {
            db.insert(mTable, null, values);
        }
    }

    public Cursor query() {
        try {
            SQLiteDatabase db = getReadableDatabase();
            return db == null ? null : db.query(mTable, null, null, null, null, null, "time_used DESC");
        } catch (Exception e) {
            DebugLog.log(e);
            return null;
        }
    }

    public void deleteAll() {
        SQLiteDatabase db = getWritableDatabase();
        if (db != null) {
            db.delete(mTable, null, null);
        }
    }
}
