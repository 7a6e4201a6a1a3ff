/*
 * Declares the QsynclogPause table, with an autoincrement _id plus the log columns that the log
 * managers read and write, and hooks it into the shared database's upgrade steps. An upgrade from
 * version 0 runs the version-1 step in its own transaction, and later upgrade callbacks do
 * nothing.
 */
package com.zendavel.qsyncpro.database;

import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.common.library.database.QCL_IDatabaseInterface;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

public final class QsyncLogPauseDatabase extends QsyncLogDatabase implements QCL_IDatabaseInterface {

    public static final String TABLENAME = "QsynclogPause";

    /**
     * Column order matters. QsyncLogPauseDatabaseManager copies rows with INSERT ... SELECT *,
     * which maps columns by position, so this order must match the Qsynclog table's.
     */
    public static final String CREATE_TABLE_SQL =
            "CREATE TABLE if not exists QsynclogPause (" +
                    "_id" + " INTEGER primary key autoincrement, " +
                    "log_id" + " INTEGER, " +
                    "user" + " text, " +
                    "old_filepath" + " text, " +
                    "filepath" + " text, " +
                    "file_local_path" + " text, " +
                    "display_path" + " text, " +
                    "file_size" + " text, " +
                    "modify_time" + " DATETIME, " +
                    "action" + " INTEGER, " +
                    "is_folder" + " INTEGER DEFAULT 0, " +
                    "device" + " text, " +
                    "nas_uid" + " text, " +
                    "NasUserUid" + " text, " +
                    "server_uid" + " text, " +
                    "sync_type" + " INTEGER );";

    /**
     * Any Throwable from the step is logged instead of propagating, and its transaction rolls
     * back. Either way the method returns true.
     */
    @Override
    public boolean beforeUpgradeVersion(SQLiteDatabase db, ArrayList<HashMap<String, Object>> tableVersionZeroDetailArray, int oldVersion, int newVersion) {
        if (oldVersion == 0 && newVersion > 0) {
            db.beginTransaction();
            try {
                upgradeDatabaseToVersion1(db);
                db.setTransactionSuccessful();
            } catch (Throwable e) {
                DebugLog.log("onUpgrade, " + e.getMessage());
            } finally {
                db.endTransaction();
            }
        }
        return true;
    }

    @Override
    public boolean afterUpgradeVersion(SQLiteDatabase db, ArrayList<HashMap<String, Object>> tableVersionZeroDetailArray, int oldVersion, int newVersion) {
        return false;
    }

    private void upgradeDatabaseToVersion1(SQLiteDatabase db) {

    }
}
