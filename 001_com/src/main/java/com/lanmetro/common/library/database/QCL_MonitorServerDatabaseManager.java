/*
 * Runs the server list's query, insert, delete and update calls against the MonitorServer table
 * instead of the server list table. onOpen adds that table after the parent's own setup, and each
 * query returns rows newest first by time_used. Every write stamps time_used; failures are logged
 * and swallowed, and queries then give null.
 */
package com.lanmetro.common.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.debugtools.DebugLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The server list calls, on the MonitorServer table. */
public class QCL_MonitorServerDatabaseManager extends QCL_ServerListDatabaseManager {
    private static final String TABLE = QCL_MonitorServerDatabase.TABLENAME;

    public QCL_MonitorServerDatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public QCL_MonitorServerDatabaseManager(Context context) {
        super(context);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        synchronized (mDatabaseLock) {
            // Runs on every open so that an existing database file that lacks MonitorServer gets
            // it.
            db.execSQL(QCL_MonitorServerDatabase.CREATE_TABLE_SQL);
        }
    }

    private static String now() {
        // Millisecond precision keeps two writes in the same second in order under time_used DESC;
        // the zero-padded pattern sorts as text in time order.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
    }

    @Override
    public Cursor query(String uniqueID) {
        try {
            SQLiteDatabase db = getReadableDatabase();
            // A null id lists every monitored server; one id can match several rows because
            // unique_id is not unique in this table.
            if (uniqueID != null) {
                return db.query(TABLE, null, "unique_id=?", new String[]{uniqueID}, null, null, "time_used DESC");
            }
            return db.query(TABLE, null, null, null, null, null, "time_used DESC");
        } catch (Exception e) {
            DebugLog.log(e);
            return null;
        }
    }

    @Override
    public void insert(ContentValues contentValues, String timeUsed) {
        // A time given by the caller is kept as is; the passed ContentValues is changed in place.
        contentValues.put("time_used", timeUsed != null ? timeUsed : now());
        try {
            getWritableDatabase().insertOrThrow(TABLE, null, contentValues);
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    @Override
    public void delete(String uniqueID) {
        try {
            getWritableDatabase().delete(TABLE, "unique_id=?", new String[]{uniqueID});
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    /** Updates the rows of one server on one NAS account. */
    public void update(ContentValues contentValues, String uniqueID, String nasUid, String nasUserId) {
        contentValues.put("time_used", now());
        try {
            // A null nasUid or nasUserId is matched as the empty string, which SQL does not treat
            // as equal to a NULL column value.
            getWritableDatabase().update(TABLE, contentValues, "unique_id=? AND nas_uid=? AND NasUserUid=?",
                    new String[]{uniqueID, nasUid != null ? nasUid : "", nasUserId != null ? nasUserId : ""});
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }
}
