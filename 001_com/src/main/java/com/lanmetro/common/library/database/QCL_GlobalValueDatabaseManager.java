/*
 * Stores per-feature data versions in one row of the globalvalue table and lets callers read or
 * set each one. Every read goes through getDatabaseVersion(column), which takes the row with the
 * lowest _id and falls back to 0. Every write goes through updateVersion, which first adds the row
 * through initGlobalTableValue when getGlobalValueId finds none. The table is created on open as
 * well as on create, so an older database file gains it on its next open.
 */
package com.lanmetro.common.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.debugtools.DebugLog;

/**
 * The globalvalue table: one row holding the version of each stored feature, so that the app
 * knows which upgrades its data still needs.
 */
public class QCL_GlobalValueDatabaseManager extends QCL_SQLiteDatabaseManager {
    private static final String TABLE = QCL_GlobalValueDatabase.TABLENAME_GLOBALVALUETABLE;

    public QCL_GlobalValueDatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        super.onCreate(db);
        synchronized (mDatabaseLock) {
            db.execSQL(QCL_GlobalValueDatabase.CREATE_TABLE_SQL);
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        synchronized (mDatabaseLock) {
            // Repeated on open because onCreate runs only when the database file is first made; an
            // existing file without this table gets it here.
            db.execSQL(QCL_GlobalValueDatabase.CREATE_TABLE_SQL);
        }
    }

    /** Adds the row with every version at 0 (the column defaults elsewhere) when there is none yet. */
    public void initGlobalTableValue() {
        SQLiteDatabase db = getWritableDatabase();
        // An existing row (non-empty id) stops the insert, so repeated calls add no second row as
        // long as the lookup succeeds.
        if (db == null || !getGlobalValueId().isEmpty()) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(QCL_GlobalValueDatabase.COLUMNNAME_GLOBAL_VERSION, 0);
        values.put(QCL_GlobalValueDatabase.COLUMNNAME_SECURITY_VERSION, 0);
        values.put(QCL_GlobalValueDatabase.COLUMNNAME_DATABASE_VERSION, 0);
        values.put(QCL_GlobalValueDatabase.COLUMNNAME_TRANSFER_STATUS_VERSION, 0);
        values.put(QCL_GlobalValueDatabase.COLUMNNAME_OFFLINE_FILE_INFO_DATABASE_VERSION, 0);
        db.insert(TABLE, null, values);
    }

    /** The _id of the row, or "" when there is none. */
    public String getGlobalValueId() {
        SQLiteDatabase db = getReadableDatabase();
        if (db == null) {
            return "";
        }
        // Ordered by _id with limit 1, so if several rows exist the oldest one is the row that
        // every getter and updater uses.
        try (Cursor cursor = db.query(TABLE, new String[]{QCL_GlobalValueDatabase.COLUMNNAME_ID}, null, null, null, null, "_id", "1")) {
            return cursor.moveToFirst() ? cursor.getString(0) : "";
        } catch (Exception e) {
            DebugLog.log(e);
            return "";
        }
    }

    /** The version stored in a column; 0 when there is no row or no such column. */
    public int getDatabaseVersion(String column) {
        SQLiteDatabase db = getReadableDatabase();
        if (db == null) {
            return 0;
        }
        // The column name goes straight into the projection; an unknown name makes the query
        // throw, which the catch turns into 0. Example: a row holding 3 in the asked column
        // returns 3, and an empty table returns 0.
        try (Cursor cursor = db.query(TABLE, new String[]{column}, null, null, null, null, "_id", "1")) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } catch (Exception e) {
            DebugLog.log(e);
            return 0;
        }
    }

    private void updateVersion(String column, int version) {
        String id = getGlobalValueId();
        // With no row yet, one is inserted with zeros and its id is read again; if that still
        // finds nothing, id stays "" and the update below matches no row, so nothing is stored.
        if (id.isEmpty()) {
            initGlobalTableValue();
            id = getGlobalValueId();
        }
        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(column, version);
        // Only the row chosen by getGlobalValueId changes; its other columns keep their values.
        db.update(TABLE, values, "_id=?", new String[]{id});
    }

    /**
     * Each getter reads one column through getDatabaseVersion(String), so it returns 0 when there
     * is no row.
     */
    public int getGlobalVersion() { return getDatabaseVersion(QCL_GlobalValueDatabase.COLUMNNAME_GLOBAL_VERSION); }
    public int getSecurityVersion() { return getDatabaseVersion(QCL_GlobalValueDatabase.COLUMNNAME_SECURITY_VERSION); }
    public int getDatabaseVersion() { return getDatabaseVersion(QCL_GlobalValueDatabase.COLUMNNAME_DATABASE_VERSION); }
    public int getTransferStatusVersion() { return getDatabaseVersion(QCL_GlobalValueDatabase.COLUMNNAME_TRANSFER_STATUS_VERSION); }
    public int getOfflineFileInfoDatabaseVersion() { return getDatabaseVersion(QCL_GlobalValueDatabase.COLUMNNAME_OFFLINE_FILE_INFO_DATABASE_VERSION); }
    public int getMonitorServerDatabaseVersion() { return getDatabaseVersion(QCL_GlobalValueDatabase.COLUMNNAME_MONITOR_SERVER_DATABASE_VERSION); }
    public int getServerProfileListDatabaseVersion() { return getDatabaseVersion(QCL_GlobalValueDatabase.COLUMNNAME_SERVER_PROFILE_LIST_DATABASE_VERSION); }

    /**
     * Each setter writes one column through updateVersion, which creates the row first if needed.
     */
    public void updateGlobalVersion(int version) { updateVersion(QCL_GlobalValueDatabase.COLUMNNAME_GLOBAL_VERSION, version); }
    public void updateSecurityVersion(int version) { updateVersion(QCL_GlobalValueDatabase.COLUMNNAME_SECURITY_VERSION, version); }
    public void updateDatabaseVersion(int version) { updateVersion(QCL_GlobalValueDatabase.COLUMNNAME_DATABASE_VERSION, version); }
    public void updateTransferStatusVersion(int version) { updateVersion(QCL_GlobalValueDatabase.COLUMNNAME_TRANSFER_STATUS_VERSION, version); }
    public void updateMonitorServerDatabaseVersion(int version) { updateVersion(QCL_GlobalValueDatabase.COLUMNNAME_MONITOR_SERVER_DATABASE_VERSION, version); }
    public void updateServerProfileListDatabaseVersion(int version) { updateVersion(QCL_GlobalValueDatabase.COLUMNNAME_SERVER_PROFILE_LIST_DATABASE_VERSION, version); }
}
