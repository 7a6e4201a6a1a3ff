package com.lanmetro.common.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * A transfer list table (downloads or uploads). A row is found by server and file name; delete by
 * path also takes the NAS folder of the transfer (pathColumn).
 */
class QCL_TransferListDatabaseManager extends QCL_TableDatabaseManager {
    private final String mPathColumn;

    QCL_TransferListDatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version,
                                    String table, String createSql, String pathColumn) {
        super(context, name, factory, version, table, createSql);
        mPathColumn = pathColumn;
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
        deleteRows("server_id=? AND " + mPathColumn + "=? AND source_file_name=?", new String[]{serverId, path, fileName});
    }
}
