/*
 * Keeps one row per server and cached file name in a SQLite table, holding the NAS file time and
 * the cache file time given by the caller. All access goes through one shared instance whose
 * synchronized methods serialize reads and writes. Every operation first opens the writable
 * database and creates the table if needed, so no setup call is required before insert, query or
 * deleteByServer.
 */
package com.lanmetro.common.library.dbcontroller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.common.library.database.QCL_SQLiteDatabaseManager;
import com.lanmetro.common.library.database.data.QCL_PreDownloadInfo;
import com.lanmetro.debugtools.DebugLog;

/**
 * The NAS files kept in the local cache (table cachefilelist): for each server and local file,
 * the NAS file's time when it was fetched and the cached copy's time, so a newer NAS file is
 * fetched again.
 */
public class QCL_PreDownloadListController {
    private static final String TABLE = "cachefilelist";
    /**
     * The schema has no unique key on server and file name; insert is what keeps them to one row
     * per pair.
     */
    private static final String CREATE_TABLE_SQL = "CREATE TABLE if not exists " + TABLE + " (_id INTEGER primary key autoincrement, "
            + "server_uniqueid text not null, file_name text not null, nas_file_time text not null, cache_file_time text not null);";

    private static QCL_PreDownloadListController sInstance;

    private final QCL_SQLiteDatabaseManager mDatabase;

    private QCL_PreDownloadListController(Context context) {
        mDatabase = new QCL_SQLiteDatabaseManager(context, QCL_SQLiteDatabaseManager.getDefaultDatabaseName(context), null,
                QCL_SQLiteDatabaseManager.getDefaultDatabaseVersion(context));
    }

    /**
     * Keeps the first caller's application context for the life of the process. Later contexts are
     * ignored, and no activity is held.
     */
    public static synchronized QCL_PreDownloadListController getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new QCL_PreDownloadListController(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Runs CREATE TABLE if not exists on every access, so the table is present even when the
     * shared database file was created without it.
     */
    private SQLiteDatabase database() {
        SQLiteDatabase db = mDatabase.getWritableDatabase();
        if (db != null) {
            db.execSQL(CREATE_TABLE_SQL);
        }
        return db;
    }

    private static String notNull(String value) {
        return value != null ? value : "";
    }

    /** Records a cached file, replacing the record of the same server and file. */
    public synchronized void insert(QCL_PreDownloadInfo info) {
        SQLiteDatabase db = database();
        if (db == null || info == null) {
            return;
        }
        // A null server id or file name becomes "", matching how query normalizes its arguments,
        // so a record with a null key can be found again.
        String[] key = {notNull(info.getmServeruniqueId()), notNull(info.getFileName())};
        // Deleting first is what replaces an older record. Without it, a second insert for the
        // same file would add a duplicate row.
        db.delete(TABLE, "server_uniqueid=? AND file_name=?", key);
        ContentValues values = new ContentValues();
        values.put("server_uniqueid", key[0]);
        values.put("file_name", key[1]);
        values.put("nas_file_time", notNull(info.getmLastNASFileTime()));
        values.put("cache_file_time", notNull(info.getmLastCacheFileTime()));
        db.insert(TABLE, null, values);
    }

    /** The record of a cached file; null when the file was not cached. */
    public synchronized QCL_PreDownloadInfo query(String serverUniqueId, String fileName) {
        SQLiteDatabase db = database();
        if (db == null) {
            return null;
        }
        try (Cursor cursor = db.query(TABLE, null, "server_uniqueid=? AND file_name=?",
                new String[]{notNull(serverUniqueId), notNull(fileName)}, null, null, null)) {
            // Reads only the first matching row; no match means the file was never recorded.
            if (!cursor.moveToFirst()) {
                return null;
            }
            QCL_PreDownloadInfo info = new QCL_PreDownloadInfo();
            info.setmServeruniqueId(cursor.getString(cursor.getColumnIndex("server_uniqueid")));
            info.setFileName(cursor.getString(cursor.getColumnIndex("file_name")));
            info.setmLastNASFileTime(cursor.getString(cursor.getColumnIndex("nas_file_time")));
            info.setmLastCacheFileTime(cursor.getString(cursor.getColumnIndex("cache_file_time")));
            return info;
        } catch (Exception e) {
            DebugLog.log(e);
            return null;
        }
    }

    /**
     * Removes every cached-file record of the server. A null id matches rows stored with an empty
     * id.
     */
    public synchronized void deleteByServer(String serverUniqueId) {
        SQLiteDatabase db = database();
        if (db != null) {
            db.delete(TABLE, "server_uniqueid=?", new String[]{notNull(serverUniqueId)});
        }
    }
}
