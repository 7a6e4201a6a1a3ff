/*
 * Reads and writes SyncingFolderTable through one eagerly created instance, using the column names
 * declared by SyncingFolderDatabase. Inserts and updates stamp time_used with the current local
 * time as text, and queries sort by it descending, so the most recently used folders come first.
 * Calls go straight to the database with no lock or try block, so SQLite exceptions from delete,
 * update and query reach the caller.
 */
package com.zendavel.qsyncpro.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zendavel.qsyncpro.database.base.QsyncProDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class SyncingFolderDatabaseManager extends QsyncProDatabase {
    private final static String TABLE = SyncingFolderDatabase.TABLENAME_SYNCING_FOLDER_TABLE;
    private final static String SERVER_UNIQUE_ID = SyncingFolderDatabase.COLUMNNAME_SERVER_UNIQUEID;
    private final static String FOLDER_NAME = SyncingFolderDatabase.COLUMNNAME_SYNCING_FOLDER_NAME;
    private final static String FOLDER_PATH = SyncingFolderDatabase.COLUMNNAME_SYNCING_FOLDER_PATH;
    private final static String TIME_USED = SyncingFolderDatabase.COLUMNNAME_TIMEUSED;

    private static final SyncingFolderDatabaseManager ourInstance = new SyncingFolderDatabaseManager();

    public static SyncingFolderDatabaseManager getInstance() {
        return ourInstance;
    }

    private SyncingFolderDatabaseManager() {
    }

    public void delete(String serverUniqueID) {
        SQLiteDatabase database = getWritableDatabase();
        database.delete(TABLE, SERVER_UNIQUE_ID + "=?", new String[]{serverUniqueID});
    }

    public void delete(String serverUniqueID, String syncingFolderName) {
        SQLiteDatabase database = getWritableDatabase();
        database.delete(TABLE, SERVER_UNIQUE_ID + "=? and " + FOLDER_NAME + "=?", new String[]{serverUniqueID, syncingFolderName});
    }

    public void deleteLocalItem(String serverUniqueID, String syncingFolderPath) {
        SQLiteDatabase database = getWritableDatabase();
        // Removes only rows flagged is_local = 1. SQLite's INTEGER affinity on is_local converts
        // the bound text "1" to a number for the comparison.
        database.delete(TABLE, SERVER_UNIQUE_ID + "=? and " + FOLDER_PATH + "=? and " + SyncingFolderDatabase.COLUMNNAME_ISLOCAL + "=?", new String[]{serverUniqueID, syncingFolderPath, "1"});
    }

    /**
     * Overwrites any time_used in the caller's ContentValues. The values must also carry the other
     * not-null text columns, or SQLiteDatabase.insert returns -1 and no row is added.
     */
    public void insert(ContentValues values) {
        SQLiteDatabase database = getWritableDatabase();
        values.put(TIME_USED, getDateTimeNow());
        database.insert(TABLE, null, values);
    }

    /**
     * Always refreshes time_used on every row of the server.
     */
    public void update(ContentValues values, String serverUniqueID) {
        SQLiteDatabase database = getWritableDatabase();
        values.put(TIME_USED, getDateTimeNow());
        database.update(TABLE, values, SERVER_UNIQUE_ID + "=?", new String[]{serverUniqueID});
    }

    /**
     * Same as the two-argument update, but time_used is refreshed only when updateTimeUsed is
     * true.
     */
    public void update(ContentValues values, String serverUniqueID, boolean updateTimeUsed) {
        SQLiteDatabase database = getWritableDatabase();
        if (updateTimeUsed) {
            values.put(TIME_USED, getDateTimeNow());
        }
        database.update(TABLE, values, SERVER_UNIQUE_ID + "=?", new String[]{serverUniqueID});
    }

    public Cursor query() {
        return query(null);
    }

    /**
     * A null id returns every row.
     */
    public Cursor query(String serverUniqueID) {
        SQLiteDatabase database = getReadableDatabase();
        String orderBy = TIME_USED + " DESC";
        if (serverUniqueID == null) {
            return database.query(TABLE, null, null, null, null, null, orderBy);
        } else {
            return database.query(TABLE, null, SERVER_UNIQUE_ID + "=?", new String[]{serverUniqueID}, null, null, orderBy);
        }
    }

    /**
     * Returns null, not an empty cursor, when either argument is null or empty, so callers must
     * check before reading.
     */
    public Cursor query(String serverUniqueID, String syncingFolderName) {
        SQLiteDatabase database = getReadableDatabase();
        String orderBy = TIME_USED + " DESC";
        if (serverUniqueID != null && !serverUniqueID.equals("") && syncingFolderName != null && !syncingFolderName.equals("")) {
            return database.query(TABLE, null, SERVER_UNIQUE_ID + "=? and " + FOLDER_NAME + "=?", new String[]{serverUniqueID, syncingFolderName}, null, null, orderBy);
        } else {
            return null;
        }
    }

    /**
     * A new formatter is made per call because SimpleDateFormat instances are not thread-safe. The
     * zero-padded "yyyy-MM-dd HH:mm:ss" form in the default time zone sorts as text in time order,
     * which the DESC ordering relies on.
     */
    private String getDateTimeNow() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date now = new Date();
        return dateFormat.format(now);
    }
}
