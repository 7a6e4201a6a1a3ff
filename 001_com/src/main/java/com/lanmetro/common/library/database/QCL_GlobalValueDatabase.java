/*
 * Carries the rows of the "globalvalue" table, a single table of integer version columns, across a
 * schema upgrade by saving them, dropping the table, recreating it and inserting them back.
 * beforeUpgradeVersion reads every row into a map from column name to Integer, appends the maps to
 * the caller's list and drops the table. afterUpgradeVersion then runs CREATE_TABLE_SQL and
 * inserts one row per saved map, filling in any column a map lacks. The two calls must run in that
 * order with the same list, which is the only state they share. The class keeps no fields of its
 * own, and neither method reads oldVersion or newVersion.
 */
package com.lanmetro.common.library.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

public class QCL_GlobalValueDatabase implements QCL_IDatabaseInterface
{
    /**
     * Both methods use these names as the map keys and the ContentValues keys, so each must match
     * its column in CREATE_TABLE_SQL exactly.
     */
    public static final String TABLENAME_GLOBALVALUETABLE = "globalvalue";
    public static final String COLUMNNAME_ID = "_id";
    public static final String COLUMNNAME_GLOBAL_VERSION = "global_version";
    public static final String COLUMNNAME_SECURITY_VERSION = "security_version";
    public static final String COLUMNNAME_DATABASE_VERSION = "database_version";
    public static final String COLUMNNAME_TRANSFER_STATUS_VERSION = "transfer_status_version";
    public static final String COLUMNNAME_OFFLINE_FILE_INFO_DATABASE_VERSION = "offline_file_info_database_version";
    public static final String COLUMNNAME_MONITOR_SERVER_DATABASE_VERSION = "monitor_server_version";
    public static final String COLUMNNAME_SERVER_PROFILE_LIST_DATABASE_VERSION = "server_profile_list_version";
    public static final String COLUMNNAME_QSYNC_LOG_DATABASE_VERSION = "qsync_log_version";
    public static final String COLUMNNAME_QMAIL_MAILINFO_DATABASE_VERSION = "qmail_mailinfo_version";
    public static final String COLUMNNAME_QSYNC_TRANSFER_STATUS_VERSION = "qsync_transferStatus_version";
    public static final String COLUMNNAME_QSYNC_KEEP_FILE_DATE_TIME_VERSION = "qsync_keep_file_date_time_version";
    public static final String COLUMNNAME_QSYNC_UPDATE_CENTER_VERSION = "qsync_update_center_version";
    public static final String COLUMNNAME_QID_INFO_VERSION = "qid_info_version";
    public static final String COLUMNNAME_CHROMECAST_PLAYLIST_VERSION = "chromecast_playlist_version";
    public static final String COLUMNNAME_QFILE_MONITOR_VERSION = "qfile_monitor_version";
    public static final String COLUMNNAME_QMUSIC_TEXT_SEARCH_VERSION = "qmusic_text_search_version";

    /**
     * Because of "if not exists", this statement leaves a table that is already there unchanged,
     * so the new layout only appears after beforeUpgradeVersion has dropped the old table. Four
     * columns are declared not null with no default, so every insert must supply them, and
     * afterUpgradeVersion puts 0 when a value is missing. The defaults of 4 for qid_info_version
     * and 1 for qfile_monitor_version match the fallbacks used at restore.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE if not exists globalvalue (_id INTEGER primary key autoincrement, global_version INTEGER default 0, security_version INTEGER not null, database_version INTEGER not null, transfer_status_version INTEGER not null, offline_file_info_database_version INTEGER not null, monitor_server_version INTEGER default 0, server_profile_list_version INTEGER default 0, qsync_log_version INTEGER default 0, qmail_mailinfo_version INTEGER default 0, qsync_transferStatus_version INTEGER default 0, qsync_keep_file_date_time_version INTEGER default 0, qsync_update_center_version INTEGER default 0,qid_info_version INTEGER default 4,chromecast_playlist_version INTEGER default 0,qfile_monitor_version INTEGER default 1,qmusic_text_search_version INTEGER default 0);";

    /**
     * Returns true only after every row has been copied into backupDataList and the table has been
     * dropped. An empty table still returns true, with nothing added to the list. A null argument
     * returns false and touches nothing. Any exception returns false and skips the drop, and the
     * list may then already hold the rows read before the failure. Querying a table that does not
     * exist throws SQLiteException, so that case also returns false.
     */
    @Override
    public boolean beforeUpgradeVersion(SQLiteDatabase database, ArrayList<HashMap<String, Object>> backupDataList, int oldVersion, int newVersion)
    {

        if (database != null && backupDataList != null)
        {
            Cursor query = null;
            try
            {
                // Passing null for the column list and for every clause selects all columns of all
                // rows in no set order.
                query = database.query(TABLENAME_GLOBALVALUETABLE, null, null, null, null, null, null);
                if (query != null && query.moveToFirst())
                {
                    do
                    {
                        // A new map is built for each row, so the entries in the list never share
                        // state. The _id column is never saved, so restored rows get fresh
                        // autoincrement ids.
                        HashMap<String, Object> hashMap;
                        hashMap = new HashMap<>();

                        // getColumnIndex returns -1 for a column the old table lacks, and that key
                        // is then left out of the map. For example, an old table with no
                        // qmusic_text_search_version column gives a map without that key, and
                        // afterUpgradeVersion restores it as 0.
                        if (query.getColumnIndex(COLUMNNAME_GLOBAL_VERSION) != -1)
                            hashMap.put(COLUMNNAME_GLOBAL_VERSION, query.getInt(query.getColumnIndex(COLUMNNAME_GLOBAL_VERSION)));

                        if (query.getColumnIndex(COLUMNNAME_SECURITY_VERSION) != -1)
                            hashMap.put(COLUMNNAME_SECURITY_VERSION, query.getInt(query.getColumnIndex(COLUMNNAME_SECURITY_VERSION)));

                        if (query.getColumnIndex(COLUMNNAME_DATABASE_VERSION) != -1)
                            hashMap.put(COLUMNNAME_DATABASE_VERSION, query.getInt(query.getColumnIndex(COLUMNNAME_DATABASE_VERSION)));

                        if (query.getColumnIndex(COLUMNNAME_TRANSFER_STATUS_VERSION) != -1)
                            hashMap.put(COLUMNNAME_TRANSFER_STATUS_VERSION, query.getInt(query.getColumnIndex(COLUMNNAME_TRANSFER_STATUS_VERSION)));

                        if (query.getColumnIndex(COLUMNNAME_OFFLINE_FILE_INFO_DATABASE_VERSION) != -1)
                            hashMap.put(COLUMNNAME_OFFLINE_FILE_INFO_DATABASE_VERSION, query.getInt(query.getColumnIndex(COLUMNNAME_OFFLINE_FILE_INFO_DATABASE_VERSION)));

                        if (query.getColumnIndex(COLUMNNAME_MONITOR_SERVER_DATABASE_VERSION) != -1)
                            hashMap.put(COLUMNNAME_MONITOR_SERVER_DATABASE_VERSION, query.getInt(query.getColumnIndex(COLUMNNAME_MONITOR_SERVER_DATABASE_VERSION)));

                        if (query.getColumnIndex(COLUMNNAME_SERVER_PROFILE_LIST_DATABASE_VERSION) != -1)
                            hashMap.put(COLUMNNAME_SERVER_PROFILE_LIST_DATABASE_VERSION, query.getInt(query.getColumnIndex(COLUMNNAME_SERVER_PROFILE_LIST_DATABASE_VERSION)));

                        if (query.getColumnIndex(COLUMNNAME_QSYNC_LOG_DATABASE_VERSION) != -1)
                            hashMap.put(COLUMNNAME_QSYNC_LOG_DATABASE_VERSION, query.getInt(query.getColumnIndex(COLUMNNAME_QSYNC_LOG_DATABASE_VERSION)));

                        if (query.getColumnIndex(COLUMNNAME_QMAIL_MAILINFO_DATABASE_VERSION) != -1)
                            hashMap.put(COLUMNNAME_QMAIL_MAILINFO_DATABASE_VERSION, query.getInt(query.getColumnIndex(COLUMNNAME_QMAIL_MAILINFO_DATABASE_VERSION)));

                        if (query.getColumnIndex(COLUMNNAME_QSYNC_TRANSFER_STATUS_VERSION) != -1)
                            hashMap.put(COLUMNNAME_QSYNC_TRANSFER_STATUS_VERSION, query.getInt(query.getColumnIndex(COLUMNNAME_QSYNC_TRANSFER_STATUS_VERSION)));

                        if (query.getColumnIndex(COLUMNNAME_QSYNC_KEEP_FILE_DATE_TIME_VERSION) != -1)
                            hashMap.put(COLUMNNAME_QSYNC_KEEP_FILE_DATE_TIME_VERSION, query.getInt(query.getColumnIndex(COLUMNNAME_QSYNC_KEEP_FILE_DATE_TIME_VERSION)));


                        if (query.getColumnIndex(COLUMNNAME_QSYNC_UPDATE_CENTER_VERSION) != -1)
                            hashMap.put(COLUMNNAME_QSYNC_UPDATE_CENTER_VERSION, query.getInt(query.getColumnIndex(COLUMNNAME_QSYNC_UPDATE_CENTER_VERSION)));

                        if (query.getColumnIndex(COLUMNNAME_QID_INFO_VERSION) != -1)
                            hashMap.put(COLUMNNAME_QID_INFO_VERSION, query.getInt(query.getColumnIndex(COLUMNNAME_QID_INFO_VERSION)));

                        if (query.getColumnIndex(COLUMNNAME_CHROMECAST_PLAYLIST_VERSION) != -1)
                            hashMap.put(COLUMNNAME_CHROMECAST_PLAYLIST_VERSION, query.getInt(query.getColumnIndex(COLUMNNAME_CHROMECAST_PLAYLIST_VERSION)));

                        if (query.getColumnIndex(COLUMNNAME_QFILE_MONITOR_VERSION) != -1)
                            hashMap.put(COLUMNNAME_QFILE_MONITOR_VERSION, query.getInt(query.getColumnIndex(COLUMNNAME_QFILE_MONITOR_VERSION)));

                        if (query.getColumnIndex(COLUMNNAME_QMUSIC_TEXT_SEARCH_VERSION) != -1)
                            hashMap.put(COLUMNNAME_QMUSIC_TEXT_SEARCH_VERSION, query.getInt(query.getColumnIndex(COLUMNNAME_QMUSIC_TEXT_SEARCH_VERSION)));

                        backupDataList.add(hashMap);

                        // The cursor advances before the isAfterLast test, so each row is appended
                        // exactly once, and the loop ends after the last row.
                        query.moveToNext();
                    }
                    while (!query.isAfterLast());
                }

                // The drop runs only after every row has been read, so a read failure leaves the
                // old table and its data in place.
                database.execSQL("DROP TABLE IF EXISTS " + TABLENAME_GLOBALVALUETABLE);
                return true;
            } catch (Exception e)
            {
                DebugLog.log(e);
                return false;
            } finally
            {
                // This runs on every path, including after the return true and the return false
                // above, so the cursor is always released.
                if (query != null)
                    query.close();
            }
        }
        // Reached only when database or backupDataList is null.
        return false;
    }

    /**
     * Returns true once the table exists and every saved map has been passed to insert, or when
     * the list is empty. Returns false when an argument is null or an exception occurs during the
     * inserts.
     */
    @Override
    public boolean afterUpgradeVersion(SQLiteDatabase database, ArrayList<HashMap<String, Object>> backupDataList, int oldVersion, int newVersion)
    {
        if (database != null && backupDataList != null)
        {
            // This call sits outside the try, so an error while creating the table reaches the
            // caller as an exception instead of a false return.
            database.execSQL(CREATE_TABLE_SQL);

            // Restore the table after drop
            if (backupDataList != null && backupDataList.size() > 0)
            {
                HashMap<String, Object> hashMap;
                ContentValues args;
                try
                {
                    for (int i = 0; i < backupDataList.size(); i++)
                    {
                        hashMap = backupDataList.get(i);

                        args = new ContentValues();
                        // The stored values are Integers boxed from getInt, so the cast holds. A
                        // key that is absent gets 0, which also satisfies the not null columns.
                        args.put(COLUMNNAME_GLOBAL_VERSION, (hashMap.get(COLUMNNAME_GLOBAL_VERSION) != null) ? ((Integer) hashMap.get(COLUMNNAME_GLOBAL_VERSION)) : 0);
                        args.put(COLUMNNAME_SECURITY_VERSION, (hashMap.get(COLUMNNAME_SECURITY_VERSION) != null) ? ((Integer) hashMap.get(COLUMNNAME_SECURITY_VERSION)) : 0);
                        args.put(COLUMNNAME_DATABASE_VERSION, (hashMap.get(COLUMNNAME_DATABASE_VERSION) != null) ? ((Integer) hashMap.get(COLUMNNAME_DATABASE_VERSION)) : 0);
                        args.put(COLUMNNAME_TRANSFER_STATUS_VERSION, (hashMap.get(COLUMNNAME_TRANSFER_STATUS_VERSION) != null) ? ((Integer) hashMap.get(COLUMNNAME_TRANSFER_STATUS_VERSION)) : 0);
                        args.put(COLUMNNAME_OFFLINE_FILE_INFO_DATABASE_VERSION, (hashMap.get(COLUMNNAME_OFFLINE_FILE_INFO_DATABASE_VERSION) != null) ? ((Integer) hashMap.get(COLUMNNAME_OFFLINE_FILE_INFO_DATABASE_VERSION)) : 0);
                        args.put(COLUMNNAME_MONITOR_SERVER_DATABASE_VERSION, (hashMap.get(COLUMNNAME_MONITOR_SERVER_DATABASE_VERSION) != null) ? ((Integer) hashMap.get(COLUMNNAME_MONITOR_SERVER_DATABASE_VERSION)) : 0);
                        args.put(COLUMNNAME_SERVER_PROFILE_LIST_DATABASE_VERSION, (hashMap.get(COLUMNNAME_SERVER_PROFILE_LIST_DATABASE_VERSION) != null) ? ((Integer) hashMap.get(COLUMNNAME_SERVER_PROFILE_LIST_DATABASE_VERSION)) : 0);
                        args.put(COLUMNNAME_QSYNC_LOG_DATABASE_VERSION, (hashMap.get(COLUMNNAME_QSYNC_LOG_DATABASE_VERSION) != null) ? ((Integer) hashMap.get(COLUMNNAME_QSYNC_LOG_DATABASE_VERSION)) : 0);
                        args.put(COLUMNNAME_QMAIL_MAILINFO_DATABASE_VERSION, (hashMap.get(COLUMNNAME_QMAIL_MAILINFO_DATABASE_VERSION) != null) ? ((Integer) hashMap.get(COLUMNNAME_QMAIL_MAILINFO_DATABASE_VERSION)) : 0);
                        args.put(COLUMNNAME_QSYNC_TRANSFER_STATUS_VERSION, (hashMap.get(COLUMNNAME_QSYNC_TRANSFER_STATUS_VERSION) != null) ? ((Integer) hashMap.get(COLUMNNAME_QSYNC_TRANSFER_STATUS_VERSION)) : 0);
                        args.put(COLUMNNAME_QSYNC_KEEP_FILE_DATE_TIME_VERSION, (hashMap.get(COLUMNNAME_QSYNC_KEEP_FILE_DATE_TIME_VERSION) != null) ? ((Integer) hashMap.get(COLUMNNAME_QSYNC_KEEP_FILE_DATE_TIME_VERSION)) : 0);
                        args.put(COLUMNNAME_QSYNC_UPDATE_CENTER_VERSION, (hashMap.get(COLUMNNAME_QSYNC_UPDATE_CENTER_VERSION) != null) ? ((Integer) hashMap.get(COLUMNNAME_QSYNC_UPDATE_CENTER_VERSION)) : 0);
                        // The fallback of 4 matches the column default, so a row saved from a
                        // table without this column comes back with the same value a fresh insert
                        // would get.
                        args.put(COLUMNNAME_QID_INFO_VERSION, (hashMap.get(COLUMNNAME_QID_INFO_VERSION) != null) ? ((Integer) hashMap.get(COLUMNNAME_QID_INFO_VERSION)) : 4);
                        args.put(COLUMNNAME_CHROMECAST_PLAYLIST_VERSION, (hashMap.get(COLUMNNAME_CHROMECAST_PLAYLIST_VERSION) != null) ? ((Integer) hashMap.get(COLUMNNAME_CHROMECAST_PLAYLIST_VERSION)) : 0);
                        // The fallback of 1 matches this column's default in CREATE_TABLE_SQL.
                        args.put(COLUMNNAME_QFILE_MONITOR_VERSION, (hashMap.get(COLUMNNAME_QFILE_MONITOR_VERSION) != null) ? ((Integer) hashMap.get(COLUMNNAME_QFILE_MONITOR_VERSION)) : 1);
                        args.put(COLUMNNAME_QMUSIC_TEXT_SEARCH_VERSION, (hashMap.get(COLUMNNAME_QMUSIC_TEXT_SEARCH_VERSION) != null) ? ((Integer) hashMap.get(COLUMNNAME_QMUSIC_TEXT_SEARCH_VERSION)) : 0);

                        // SQLiteDatabase.insert reports a failed row by returning -1 rather than
                        // throwing, so such a row does not reach the catch, and the loop goes on
                        // to the next map.
                        database.insert(TABLENAME_GLOBALVALUETABLE, null, args);
                    }
                } catch (Exception e)
                {
                    DebugLog.log(e);
                    // Rows inserted before the exception stay in the table, so a false result can
                    // leave only some of the saved rows restored.
                    return false;
                }
            }
            return true;
        }
        // With a null database or list, no table is created and no rows are inserted.
        return false;
    }
}
