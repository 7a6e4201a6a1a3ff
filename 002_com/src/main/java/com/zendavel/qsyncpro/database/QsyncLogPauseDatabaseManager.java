/*
 * Moves sync-log rows between the main Qsynclog table and QsynclogPause. pauseData copies a
 * server's rows for the given folders into the pause table and deletes them from the main table;
 * resumeData does the reverse for folder-sync rows only. The class extends QsyncLogDatabaseManager
 * with TableName set to the pause table, so inherited methods work on paused rows. Each move runs
 * under mDatabaseLock.
 */
package com.zendavel.qsyncpro.database;

import android.database.sqlite.SQLiteDatabase;

import com.zendavel.qsyncpro.transferstatus.SyncUtils;

import java.util.List;

public final class QsyncLogPauseDatabaseManager extends QsyncLogDatabaseManager {

    private static final QsyncLogPauseDatabaseManager ourInstance = new QsyncLogPauseDatabaseManager();

    public static QsyncLogPauseDatabaseManager getInstance() {
        return ourInstance;
    }

    /**
     * Retargets every inherited method that uses TableName to the pause table.
     */
    private QsyncLogPauseDatabaseManager() {
        TableName = QsyncLogPauseDatabase.TABLENAME;
    }

    public void pauseData(List<String> arrayFolderPath, String serverUniId) {
        String sql_where_filepath = "";
        sql_where_filepath = SyncUtils.createSqlLikeStr(arrayFolderPath,
                "filepath");

        SQLiteDatabase db = getWritableDatabase();
        synchronized (mDatabaseLock) {
            try {
                // The copy runs before the delete, and both use the same server_uid and filepath
                // condition, so the rows deleted are the ones just copied. SELECT * copies _id
                // values too.
                db.execSQL(String.format("INSERT INTO %s SELECT * FROM %s WHERE %s=? and (%s)",
                        QsyncLogPauseDatabase.TABLENAME,
                        "Qsynclog",
                        "server_uid",
                        sql_where_filepath), new Object[]{serverUniId});
                db.delete("Qsynclog", String.format("%s=? and (%s)",
                        "server_uid",
                        sql_where_filepath), new String[]{serverUniId});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void resumeData(List<String> arrayFolderPathofServer, String server_syncfolder_path_unique_id) {
        String sql_where_filepath = "";
        sql_where_filepath = SyncUtils.createSqlLikeStr(arrayFolderPathofServer,
                "filepath");

        SQLiteDatabase db = getWritableDatabase();
        synchronized (mDatabaseLock) {
            try {
                // Only FOLDER_SYNC rows are restored, so paused rows of other sync types stay in
                // the pause table. The delete repeats the copy's filters so it removes just the
                // restored rows.
                db.execSQL(String.format("INSERT INTO %s SELECT * FROM %s WHERE %s=? and %s=%s and (%s)",
                        "Qsynclog",
                        QsyncLogPauseDatabase.TABLENAME,
                        "server_uid",
                        "sync_type",
                        String.valueOf(OfflineFileInfoDatabaseManager.SyncType.FOLDER_SYNC.ordinal()),
                        sql_where_filepath), new Object[]{server_syncfolder_path_unique_id});
                db.delete(QsyncLogPauseDatabase.TABLENAME, String.format(
                        "%s=? and %s=? and (%s)",
                        "server_uid",
                        "sync_type",
                        sql_where_filepath), new String[]{server_syncfolder_path_unique_id, String.valueOf(OfflineFileInfoDatabaseManager.SyncType.FOLDER_SYNC.ordinal())});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
