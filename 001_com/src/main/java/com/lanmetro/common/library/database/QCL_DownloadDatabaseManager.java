package com.lanmetro.common.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * The downloads of the transfer list (table downloadlist). A row is found by server and file
 * name; delete by path also takes the folder on the NAS (column from_path).
 */
public class QCL_DownloadDatabaseManager extends QCL_TableDatabaseManager {
    public QCL_DownloadDatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version, QCL_DownloadDatabase.TABLENAME, QCL_DownloadDatabase.CREATE_TABLE_SQL);
    }

    public QCL_DownloadDatabaseManager(Context context) {
        this(context, getDefaultDatabaseName(context), null, getDefaultDatabaseVersion(context));
    }

    public int getCount(String serverId, String fileName) {
        return countRows("server_id=? AND source_file_name=?", new String[]{serverId, fileName});
    }

    /** A completed task also gets the time now, so finished tasks sort by when they finished. */
    public void update(ContentValues values, String serverId, String fileName, boolean isCompleted) {
        if (isCompleted) {
            values.put("time_used", now());
        }
        updateRows(values, "server_id=? AND source_file_name=?", new String[]{serverId, fileName});
    }

    public void delete(String serverId) {
        deleteRows("server_id=?", new String[]{serverId});
    }

    public void delete(String serverId, String path, String fileName) {
        deleteRows("server_id=? AND from_path=? AND source_file_name=?", new String[]{serverId, path, fileName});
    }
}
