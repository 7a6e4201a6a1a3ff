/*
 * Keeps copies of file modify times taken from OfflineFileInfoTable rows whose folder_sync_type is
 * 1, and serves them back by path. insertFileDateTime copies rows in, getFileDateTime returns them
 * as a map keyed by full path, and clearData removes them for one server. Path matching for
 * copying and clearing comes from SyncUtils.createSqlLikeStr. None of these methods take
 * mDatabaseLock.
 */
package com.zendavel.qsyncpro.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zendavel.qsyncpro.database.base.QsyncProDatabase;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.debugtools.DebugLog;

import java.util.Hashtable;
import java.util.List;

public final class KeepFileDateTimeDatabaseManager extends QsyncProDatabase {

    private static final KeepFileDateTimeDatabaseManager ourInstance = new KeepFileDateTimeDatabaseManager();

    public static KeepFileDateTimeDatabaseManager getInstance() {
        return ourInstance;
    }

    private KeepFileDateTimeDatabaseManager() {
    }

    @Deprecated
    public void clearAllData() {
        SQLiteDatabase db = getWritableDatabase();
        String deleteSql = "Delete from " + KeepFileDateTimeDatabase.TABLENAME;
        db.execSQL(deleteSql);
    }

    // Removes the kept modify times of the given server paths on the server with the given key
    public int clearData(Context context, List<String> serverPath, String key) {
        int errorCode = 0;

        try {
            // The server's NAS uid comes from QBW_ServerController by key. Any exception along the
            // way, including from that lookup, is printed and 0 is returned; otherwise the result
            // is the count of deleted rows.
            String nasUid = (new QBW_ServerController(context)).getServer(key).getNASUid();
            String filter = "(" + SyncUtils.createSqlLikeStr(serverPath, KeepFileDateTimeDatabase.COLUMNNAME_FROM_PATH) + ") AND " + "nas_uid" + "=?";
            SQLiteDatabase db = getWritableDatabase();
            errorCode = db.delete(KeepFileDateTimeDatabase.TABLENAME, filter, new String[]{String.valueOf(nasUid)});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return errorCode;
    }

    @Deprecated
    public void insertFileDateTime() {
        SQLiteDatabase db = getWritableDatabase();
        String filter = String.format("INSERT INTO %s (%s, %s, %s, %s, %s) SELECT %s, %s, %s, %s, %s FROM %s where %s = 1", KeepFileDateTimeDatabase.TABLENAME
                , "nas_uid", KeepFileDateTimeDatabase.COLUMNNAME_FROM_PATH, KeepFileDateTimeDatabase.COLUMNNAME_FILE_NAME
                , KeepFileDateTimeDatabase.COLUMNNAME_FILE_TOTAL_SIZE, KeepFileDateTimeDatabase.COLUMNNAME_MODIFY_TIME,
                "server_unique_id", "from_path"
                , "file_name", "file_size"
                , "modify_time", "OfflineFileInfoTable"
                , "folder_sync_type");
        db.execSQL(filter);
    }

    /**
     * Copies only rows whose from_path matches the serverPath filter, taking nas_uid as it is.
     * Existing rows are not replaced, so a second call for the same path adds second copies, and
     * getFileDateTime then keeps whichever it reads last.
     */
    public void insertFileDateTime(List<String> serverPath) {
        SQLiteDatabase db = getWritableDatabase();

        String pathFilter = SyncUtils.createSqlLikeStr(serverPath, "from_path");
        String filter = String.format("INSERT INTO %s (%s, %s, %s, %s, %s) SELECT %s, %s, %s, %s, %s FROM %s where %s = 1 AND (%s)", KeepFileDateTimeDatabase.TABLENAME
                , "nas_uid", KeepFileDateTimeDatabase.COLUMNNAME_FROM_PATH, KeepFileDateTimeDatabase.COLUMNNAME_FILE_NAME
                , KeepFileDateTimeDatabase.COLUMNNAME_FILE_TOTAL_SIZE, KeepFileDateTimeDatabase.COLUMNNAME_MODIFY_TIME,
                "nas_uid", "from_path"
                , "file_name", "file_size"
                , "modify_time", "OfflineFileInfoTable"
                , "folder_sync_type", pathFilter);
        db.execSQL(filter);
    }

    /**
     * Collects one NAS's modify times under a path prefix, keyed by from_path and file_name joined
     * without a separator. For example, "/a/" and "b.txt" give "/a/b.txt". Returns an empty map
     * when nothing matches or the query throws.
     */
    public Hashtable<String, String> getFileDateTime(String nasUid, String serverPath) {
        Hashtable<String, String> hashtable = new Hashtable<>();
        SQLiteDatabase db = getReadableDatabase();
        String sql = String.format("Select * from %s where %s = ? and from_path like ?", KeepFileDateTimeDatabase.TABLENAME, "nas_uid");
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, new String[]{String.valueOf(nasUid), serverPath + "%"});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String fromPath = cursor.getString(cursor.getColumnIndex(KeepFileDateTimeDatabase.COLUMNNAME_FROM_PATH));
                    String fileName = cursor.getString(cursor.getColumnIndex(KeepFileDateTimeDatabase.COLUMNNAME_FILE_NAME));
                    String modifyTime = cursor.getString(cursor.getColumnIndex(KeepFileDateTimeDatabase.COLUMNNAME_MODIFY_TIME));
                    // Hashtable rejects null values, so rows without a modify time are skipped,
                    // and a repeated key keeps the last row read.
                    if (modifyTime != null)
                        hashtable.put(fromPath + fileName, modifyTime);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            DebugLog.log(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return hashtable;
    }
}
