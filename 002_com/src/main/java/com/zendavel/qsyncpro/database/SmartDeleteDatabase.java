/*
 * Defines the SmartDelete table and migrates it from version 1 up to version 4. Versions 2, 3 and
 * 4 each rebuild the table the same way: copy all rows into a temporary table, drop SmartDelete,
 * recreate it with the new column set, copy the kept columns back, and drop the copy. The switch
 * in beforeUpgradeVersion runs these rebuilds in order by falling through, each inside its own
 * transaction. After the version-2 and version-4 rebuilds it hands the database to
 * SmartDeleteDatabaseManager for data changes. The version-4 step also reads an app preference
 * and, when it is set, has DetectFileChange delete compare files.
 */
package com.zendavel.qsyncpro.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.zendavel.qsyncpro.QsyncApplication;
import com.zendavel.qsyncpro.transferstatus.DetectFileChange;
import com.lanmetro.common.library.database.QCL_IDatabaseInterface;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Unlike the transfer and synced-view tables, this class does not extend the base column class; it
 * only implements the upgrade hooks and exposes constants.
 */
public final class SmartDeleteDatabase implements QCL_IDatabaseInterface{
    public static final String TABLENAME = "SmartDelete";
    public static final String COLUMNNAME_ID = "_id";
    public static final String COLUMNNAME_REMOTE_FILEPATH = "file_remote_path";
    public static final String COLUMNNAME_LOCAL_FILEPATH = "file_local_path";
    public static final String COLUMNNAME_IS_FOLDER = "is_folder";
    public static final String COLUMNNAME_ITEM_KEY = "item_key";
    public static final String COLUMNNAME_FILE_TOTAL_SIZE = "file_size";
    public static final String COLUMNNAME_SERVER_UNIQUE_ID = "server_uid";
    public static final String COLUMNNAME_MODIFY_TIME ="modify_time";
    public static final String COLUMNNAME_DELETE_TIME ="delete_time";
    /**
     * Has the same nine columns as the version-4 rebuild, though file_size, modify_time and
     * server_uid appear in a different order. Only _id is a key, is_folder and item_key default to
     * 0, and no column is declared not null.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE if not exists " + TABLENAME + " (" +
            COLUMNNAME_ID  + " INTEGER primary key autoincrement, " +
            COLUMNNAME_REMOTE_FILEPATH + " text, " +
            COLUMNNAME_LOCAL_FILEPATH + " text, " +
            COLUMNNAME_IS_FOLDER + " INTEGER default 0, " +
            COLUMNNAME_ITEM_KEY + " INTEGER default 0, " +
            COLUMNNAME_FILE_TOTAL_SIZE + " text, " +
            COLUMNNAME_SERVER_UNIQUE_ID + " text, " +
            COLUMNNAME_MODIFY_TIME + " DATETIME, " +
            COLUMNNAME_DELETE_TIME + " DATETIME);";

    /**
     * Returns true after every completed or failed step, except when a call after the version-4
     * transaction throws; that exception leaves the method. Example: oldVersion 1 and newVersion 4
     * runs the version-2 rebuild, the local path update, the version-3 rebuild, the version-4
     * rebuild, the optional compare-file cleanup and the remote path upgrade, then breaks.
     */
    @Override
    public boolean beforeUpgradeVersion(SQLiteDatabase db, ArrayList<HashMap<String, Object>> tableColumns, int oldVersion, int newVersion) {
        // Each case falls through so that every later upgrade step is applied as well
        switch(oldVersion){
            case 1:
                // A target of 1 means no migration is needed.
                if(newVersion <= 1){
                    return true;
                }
                // If the rebuild throws, endTransaction in finally rolls it back, and the return
                // in catch stops all later steps.
                db.beginTransaction();
                try {
                    upgradeDatabaseToVersion2(db);
                    db.setTransactionSuccessful();
                }catch (Throwable e){
                    DebugLog.log("onUpgrade, " + e.getMessage());
                    return true;
                } finally {
                    db.endTransaction();
                }
                // Runs after endTransaction, so it is outside the rebuild's transaction. It
                // receives a table whose new file_local_path column the copy left null in every
                // row. Its exceptions are logged and the fall-through continues.
                try {
                    SmartDeleteDatabaseManager.getInstance().updateDBLocalPath(db);
                }catch (Exception e){
                    DebugLog.log(e);
                }
            case 2:
                // Stops here when the target is exactly 2.
                if(newVersion <= 2){
                    return true;
                }
                db.beginTransaction();
                try {
                    upgradeDatabaseToVersion3(db);
                    db.setTransactionSuccessful();
                }catch (Throwable e){
                    DebugLog.log("onUpgrade, " + e.getMessage());
                    // A failed rebuild returns before case 3, and the rollback leaves the table in
                    // its version-2 shape.
                    return true;
                } finally {
                    db.endTransaction();
                }
            case 3:
                // This is written as a guard rather than an early return, so a target of 3 falls
                // to break and returns true.
                if(newVersion > 3){
                    db.beginTransaction();
                    try {
                        upgradeDatabaseToVersion4(db);
                        db.setTransactionSuccessful();
                    }catch (Throwable e){
                        DebugLog.log("onUpgrade, " + e.getMessage());
                        // Returning here skips the preference check and the remote path upgrade.
                        return true;
                    } finally {
                        db.endTransaction();
                    }
                    // Depends on QsyncApplication.mAppContext already being set when the upgrade
                    // runs; the preference file and key names must match wherever the setting is
                    // written.
                    SharedPreferences globalSetting =  QsyncApplication.mAppContext.getSharedPreferences( "qsync_preferences", Context.MODE_PRIVATE );
                    // Defaults to false, so a missing preference skips the cleanup.
                    if (globalSetting.getBoolean("pref_global_setting_smart_delete", false)){
                        DetectFileChange detectFileChange= DetectFileChange.getInstance(QsyncApplication.mAppContext);
                        detectFileChange.deleteAllCompareFile("/.sync");
                    }
                    // Runs whenever the version-4 rebuild committed, whatever the preference says,
                    // and it is outside any transaction or try block.
                    SmartDeleteDatabaseManager.getInstance().upgradeRemotePathData(db);
                }
                break;
            // Stored versions other than 1, 2 or 3 get no step.
            default:
                return true;
        }
        return true;
    }

    /**
     * Does nothing after an upgrade and returns a constant.
     */
    @Override
    public boolean afterUpgradeVersion(SQLiteDatabase sqLiteDatabase, ArrayList<HashMap<String, Object>> arrayList, int i, int i1) {
        return false;
    }

    private void upgradeDatabaseToVersion2(SQLiteDatabase db){
        // CREATE TABLE AS SELECT copies the rows and their values but not the primary key,
        // autoincrement or defaults, and SmartDelete is then recreated with its full definition.
        // The temporary name must not already exist, or this statement throws and the transaction
        // rolls back.
        String upgradeQuery = "CREATE TABLE sqlitestudio_temp_table AS SELECT * FROM SmartDelete;";
        db.execSQL(upgradeQuery);
        upgradeQuery = "DROP TABLE SmartDelete;";
        db.execSQL(upgradeQuery);
        upgradeQuery = "        CREATE TABLE SmartDelete (\n" +
                "                _id              INTEGER  PRIMARY KEY AUTOINCREMENT,\n" +
                "                file_remote_path TEXT,\n" +
                "                file_local_path  TEXT,\n" +
                "                item_key         INTEGER  DEFAULT 0,\n" +
                "                file_size        TEXT,\n" +
                "                modify_time      DATETIME,\n" +
                "                server_uid       TEXT\n" +
                "        );";
        db.execSQL(upgradeQuery);
        // _id is copied explicitly so existing row ids survive the rebuild; file_local_path is not
        // listed, so it stays null in every copied row.
        upgradeQuery = "        INSERT INTO SmartDelete (\n" +
                "                _id,\n" +
                "                file_remote_path,\n" +
                "                item_key,\n" +
                "                file_size,\n" +
                "                modify_time,\n" +
                "                server_uid\n" +
                "        )\n" +
                "        SELECT _id,\n" +
                "                file_remote_path,\n" +
                "                item_key,\n" +
                "                file_size,\n" +
                "                modify_time,\n" +
                "                server_uid\n" +
                "        FROM sqlitestudio_temp_table;";
        db.execSQL(upgradeQuery);
        // Dropping the copy lets the next rebuild reuse the same temporary name.
        upgradeQuery = "DROP TABLE sqlitestudio_temp_table;";
        db.execSQL(upgradeQuery);
    }

    private void upgradeDatabaseToVersion3(SQLiteDatabase db){
        // Uses the same rebuild pattern as version 2, but this time file_local_path is carried
        // over.
        String upgradeQuery = "CREATE TABLE sqlitestudio_temp_table AS SELECT * FROM SmartDelete;";
        db.execSQL(upgradeQuery);
        upgradeQuery = "DROP TABLE SmartDelete;";
        db.execSQL(upgradeQuery);
        upgradeQuery = "        CREATE TABLE SmartDelete (\n" +
                "                _id              INTEGER  PRIMARY KEY AUTOINCREMENT,\n" +
                "                file_remote_path TEXT,\n" +
                "                file_local_path  TEXT,\n" +
                "                item_key         INTEGER  DEFAULT 0,\n" +
                "                file_size        TEXT,\n" +
                "                server_uid       TEXT,\n" +
                "                modify_time      DATETIME,\n" +
                "                delete_time      DATETIME\n" +
                "        );";
        db.execSQL(upgradeQuery);
        // delete_time is new and not part of the copy, so every carried-over row has it null.
        upgradeQuery = "INSERT INTO SmartDelete (\n" +
                "                _id,\n" +
                "                file_remote_path,\n" +
                "                file_local_path,\n" +
                "                item_key,\n" +
                "                file_size,\n" +
                "                server_uid,\n" +
                "                modify_time\n" +
                "        )\n" +
                "        SELECT _id,\n" +
                "                file_remote_path,\n" +
                "                file_local_path,\n" +
                "                item_key,\n" +
                "                file_size,\n" +
                "                server_uid,\n" +
                "                modify_time\n" +
                "        FROM sqlitestudio_temp_table;";
        db.execSQL(upgradeQuery);

        upgradeQuery = "DROP TABLE sqlitestudio_temp_table;";
        db.execSQL(upgradeQuery);
    }

    private void upgradeDatabaseToVersion4(SQLiteDatabase db){
        String upgradeQuery = "CREATE TABLE sqlitestudio_temp_table AS SELECT * FROM SmartDelete;";
        db.execSQL(upgradeQuery);
        upgradeQuery = "DROP TABLE SmartDelete;";
        db.execSQL(upgradeQuery);
        // is_folder is new here, and rows copied back take its default of 0.
        upgradeQuery = "        CREATE TABLE SmartDelete (\n" +
                "                _id              INTEGER  PRIMARY KEY AUTOINCREMENT,\n" +
                "                file_remote_path TEXT,\n" +
                "                file_local_path  TEXT,\n" +
                "                is_folder        INTEGER  DEFAULT 0,\n" +
                "                item_key         INTEGER  DEFAULT 0,\n" +
                "                file_size        TEXT,\n" +
                "                modify_time      DATETIME,\n" +
                "                server_uid       TEXT,\n" +
                "                delete_time      DATETIME\n" +
                "        );";
        db.execSQL(upgradeQuery);
        // Every column except is_folder is copied, including the delete_time added in version 3.
        upgradeQuery = "        INSERT INTO SmartDelete (\n" +
                "                _id,\n" +
                "                file_remote_path,\n" +
                "                file_local_path,\n" +
                "                item_key,\n" +
                "                file_size,\n" +
                "                modify_time,\n" +
                "                server_uid,\n" +
                "                delete_time\n" +
                "        )\n" +
                "        SELECT _id,\n" +
                "                file_remote_path,\n" +
                "                file_local_path,\n" +
                "                item_key,\n" +
                "                file_size,\n" +
                "                modify_time,\n" +
                "                server_uid,\n" +
                "                delete_time\n" +
                "        FROM sqlitestudio_temp_table;";
        db.execSQL(upgradeQuery);
        upgradeQuery = "DROP TABLE sqlitestudio_temp_table;";
        db.execSQL(upgradeQuery);
    }
}
