/*
 * Stores and queries rows of OfflineFileInfoTable in SQLite, one per tracked file. Each row is
 * keyed by server_unique_id, nas_uid, NasUserUid, the remote from_path and file_name, with to_path
 * holding the local path and folder_sync_type holding a SyncType ordinal. A single eagerly built
 * instance is reached through getInstance. Write methods fetch the writable database and then act
 * under the inherited mDatabaseLock; they print or log exceptions and return a row count, a flag
 * or nothing. Read methods return open Cursors that the caller must close, or plain counts.
 * Several of them treat both NAS ids being null as "every row", which drops their other filters.
 */
package com.zendavel.qsyncpro.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import com.zendavel.qsyncpro.database.base.QsyncProDatabase;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.transferstatus.FileListDefineValue;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Single shared accessor for the offline file table; the table name and column names are written
 * as literals in each query rather than shared constants.
 */
public class OfflineFileInfoDatabaseManager extends QsyncProDatabase {
    /**
     * Built when the class loads, so getInstance never returns null and never needs locking.
     */
    private static final OfflineFileInfoDatabaseManager ourInstance = new OfflineFileInfoDatabaseManager();

    /**
     * Builds selection strings for the REGEXP prefix queries; the regex arrives already wrapped in
     * single quotes and is spliced in as SQL text, while the ids stay as ? placeholders.
     */
    private class SQLSelection {
        /**
         * Leaves one placeholder, for folder_sync_type, so the caller must pass exactly one bind
         * argument.
         */
        private String queryOfflineBrowsingByStartWithFolderAll(String folderPath) {
            return String.format("%s=? and %s REGEXP %s", "folder_sync_type", "from_path", folderPath);
        }

        /**
         * Leaves two placeholders, folder_sync_type then server_unique_id, and callers bind them
         * in that order.
         */
        private String queryOfflineBrowsingByStartWithFolder(String folderPath) {
            return String.format("%s=? and %s=? and %s REGEXP %s", "folder_sync_type", "server_unique_id", "from_path", folderPath);
        }
    }
    /**
     * Stored by ordinal in folder_sync_type (NOT_SYNC 0, FOLDER_SYNC 1, OFFLINE_BROWSE 2,
     * STOP_SYNC 3), and search hardcodes the 2, so reordering or inserting constants would change
     * the meaning of stored rows.
     */
    public enum SyncType {
        NOT_SYNC, FOLDER_SYNC, OFFLINE_BROWSE, STOP_SYNC
    }

    public static OfflineFileInfoDatabaseManager getInstance() {
        return ourInstance;
    }

    /**
     * Private so the shared instance is the only one.
     */
    private OfflineFileInfoDatabaseManager() {

    }

    /**
     * Sets mark_deleted to 1 on the row matching all five key columns, keeping the row in place;
     * returns the number of rows changed, which is 0 on no match or on an exception.
     */
    public int markAsDeleted(String serverUniqueId, String nasUid, String nasUserUid, String fromPath, String fileName) {
        int result = 0;
        // The database is fetched before the lock is taken, so only the update itself is
        // serialised.
        SQLiteDatabase db = this.getWritableDatabase();
        synchronized (mDatabaseLock) {
            try {
                ContentValues values = new ContentValues();
                values.put("mark_deleted", 1);
                result = db.updateWithOnConflict(
                        "OfflineFileInfoTable",
                        values,
                        String.format("%s =? and %s =? and %s =? and %s =? and %s =?",
                                "server_unique_id",
                                "nas_uid",
                                "NasUserUid",
                                "from_path",
                                "file_name"),
                        new String[]{serverUniqueId, nasUid, nasUserUid, fromPath, fileName}, SQLiteDatabase.CONFLICT_REPLACE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
    /**
     * Reverses markAsDeleted by writing mark_deleted back to 0 under the same five-column match,
     * and returns the changed-row count (0 on failure).
     */
    public int unMarkAsDeleted(String serverUniqueId, String nasUid, String nasUserUid, String fromPath, String fileName) {
        int result = 0;
        SQLiteDatabase db = this.getWritableDatabase();
        synchronized (mDatabaseLock) {
            try {
                ContentValues values = new ContentValues();
                values.put("mark_deleted", 0);
                result = db.updateWithOnConflict(
                        "OfflineFileInfoTable",
                        values,
                        String.format("%s =? and %s =? and %s =? and %s =? and %s =?",
                                "server_unique_id",
                                "nas_uid",
                                "NasUserUid",
                                "from_path",
                                "file_name"),
                        new String[]{serverUniqueId, nasUid, nasUserUid, fromPath, fileName}, SQLiteDatabase.CONFLICT_REPLACE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Removes the row matched by all five key columns and returns how many were removed (0 if none
     * matched or the delete threw).
     */
    public int delete(String serverUniqueId, String nasUid, String nasUserUid, String fromPath, String fileName)
    {
        int result = 0;
        SQLiteDatabase db	= this.getWritableDatabase();
        synchronized(mDatabaseLock){
            try{
                result = db.delete(  "OfflineFileInfoTable",
                        String.format("%s =? and %s =? and %s =? and %s =? and %s =?",
                                "server_unique_id",
                                "nas_uid",
                                "NasUserUid",
                                "from_path",
                                "file_name"),
                        new String[]{serverUniqueId, nasUid, nasUserUid, fromPath, fileName});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Deletes by local path. With prefix true, fileName is ignored and every row of the NAS user
     * whose to_path starts with toPath goes; for example, toPath "/sdcard/Q/" also removes
     * "/sdcard/Q/a/b/". With prefix false, only the exact to_path and file_name pair is removed.
     */
    public int deleteByLocalPath(boolean prefix, String nasUid, String nasUserUid, String toPath, String fileName)
    {
        int result = 0 ;
        SQLiteDatabase db	= this.getWritableDatabase();
        synchronized(mDatabaseLock){
            try{
                // LIKE treats any '%' or '_' inside toPath as a wildcard too, so the prefix match
                // can reach rows beyond the literal prefix.
                if (prefix)
                    result = db.delete("OfflineFileInfoTable",                              // TABLE_NAME
                            "nas_uid=? and NasUserUid=? and to_path like ?",  // CONDITION
                            new String[]{nasUid, nasUserUid, toPath + "%"});             // parameter
                else
                    result = db.delete("OfflineFileInfoTable",                              // TABLE_NAME
                            "nas_uid=? and NasUserUid=? and to_path=? and file_name=?",  // CONDITION
                            new String[]{nasUid, nasUserUid, toPath, fileName});             // parameter
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Same as deleteByLocalPath but keyed on the remote from_path: prefix mode removes the whole
     * subtree under fromPath for the NAS user, while exact mode needs both from_path and file_name
     * to match.
     */
    public int deleteByRemotePath(boolean prefix, String nasUid, String nasUserUid, String fromPath, String fileName)
    {
        int result = 0 ;
        SQLiteDatabase db	= this.getWritableDatabase();
        synchronized(mDatabaseLock){
            try{
                if (prefix)
                    result = db.delete("OfflineFileInfoTable",                              // TABLE_NAME
                            "nas_uid=? and NasUserUid=? and from_path like ?",  // CONDITION
                            new String[]{nasUid, nasUserUid, fromPath + "%"});             // parameter
                else
                    result = db.delete("OfflineFileInfoTable",                              // TABLE_NAME
                            "nas_uid=? and NasUserUid=? and from_path=? and file_name=?",  // CONDITION
                            new String[]{nasUid, nasUserUid, fromPath, fileName});             // parameter
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Deletes one row per FileItem inside a single transaction, matching on server, target path
     * (as from_path) and name only, so no NAS or user id narrows the match.
     */
    public void deleteByFileItemList( @NonNull List<FileItem> fileItems ){
        // Returns at once for null or empty input, so no transaction is opened for nothing.
        if (fileItems == null || fileItems.size() == 0)
            return;
        SQLiteDatabase db = this.getWritableDatabase();
        synchronized(mDatabaseLock){
            db.beginTransaction();
            try{
                for(FileItem fileItem : fileItems){
                    String serverUniqueId = fileItem.getServerUniqueId();
                    String fromPath = fileItem.getTargetPath();
                    String fileName = fileItem.getName();
                    try {
                        // Each delete has its own catch, so one failing item is logged and the
                        // loop continues; the rest still commit.
                        db.delete( "OfflineFileInfoTable",
                                String.format("%s=? and %s=? and %s=?",
                                        "server_unique_id",
                                        "from_path",
                                        "file_name" ),
                                new String[]{serverUniqueId, fromPath, fileName});
                    }catch (Exception e){
                        DebugLog.log(e);
                    }
                }
                // Reached once the loop ends, so endTransaction commits every delete that
                // succeeded; if something outside the per-item catch throws, this is skipped and
                // all deletes roll back.
                db.setTransactionSuccessful();
            }catch (Exception e){
                DebugLog.log(e);
            }finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Deletes every row for a NAS, a NAS user, or both, picking the filter by which id is the
     * empty string. When both are empty, none of the branches run and nothing is deleted.
     */
    public void delete(String nasUid, String nasUserUid )
    {
        if( nasUid == null && nasUserUid == null )
            return;
        SQLiteDatabase db	= this.getWritableDatabase();
        synchronized(mDatabaseLock){
            try{
                // Reached with at most one id null; its equals call then throws inside the try,
                // and the catch only prints it.
                if (!nasUid.equals("") && !nasUserUid.equals(""))
                    db.delete("OfflineFileInfoTable",                              // TABLE_NAME
                            "nas_uid=? and NasUserUid=?",  // CONDITION
                            new String[]{nasUid, nasUserUid});             // parameter
                else if (!nasUid.equals("") && nasUserUid.equals(""))
                    db.delete("OfflineFileInfoTable",                              // TABLE_NAME
                            "nas_uid=?" ,  // CONDITION
                            new String[]{nasUid});             // parameter
                else if(nasUid.equals("") && !nasUserUid.equals("") )
                    db.delete("OfflineFileInfoTable",                              // TABLE_NAME
                            "NasUserUid=?" ,  // CONDITION
                            new String[]{nasUserUid});             // parameter
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same branching as delete(nasUid, nasUserUid), but each branch also keeps only rows whose
     * folder_sync_type equals the given type's ordinal. For example, FOLDER_SYNC binds "1".
     */
    public void deleteByFolderSyncType( String nasUid, String nasUserUid, SyncType folderSyncType )
    {
        if( nasUid == null && nasUserUid == null )
            return;
        SQLiteDatabase db	= this.getWritableDatabase();
        synchronized(mDatabaseLock){
            try{
                if (!nasUid.equals("") && !nasUserUid.equals(""))
                    db.delete("OfflineFileInfoTable",                              // TABLE_NAME
                            "nas_uid=? and NasUserUid=? and folder_sync_type=?",  // CONDITION
                            new String[]{nasUid, nasUserUid, String.valueOf(folderSyncType.ordinal())});             // parameter
                else if (!nasUid.equals("") && nasUserUid.equals(""))
                    db.delete("OfflineFileInfoTable",                              // TABLE_NAME
                            "nas_uid=? and folder_sync_type=?",  // CONDITION
                            new String[]{nasUid, String.valueOf(folderSyncType.ordinal())});             // parameter
                else if(nasUid.equals("") && !nasUserUid.equals("") )
                    db.delete("OfflineFileInfoTable",                              // TABLE_NAME
                            "NasUserUid=? and folder_sync_type=?",  // CONDITION
                            new String[]{nasUserUid, String.valueOf(folderSyncType.ordinal())});             // parameter
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Empties the whole table with no filter.
     */
    public void deleteAll(){
        SQLiteDatabase db	= this.getWritableDatabase();
        synchronized(mDatabaseLock) {
            try{
                db.delete("OfflineFileInfoTable", null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds a row as given. CONFLICT_REPLACE means a row clashing with a unique constraint is
     * removed and replaced rather than rejected.
     */
    public void insert(ContentValues values)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        synchronized(mDatabaseLock){
            try{
                db.insertWithOnConflict("OfflineFileInfoTable",null /* nullColumnHack */, values, SQLiteDatabase.CONFLICT_REPLACE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Applies values to every row of the NAS user, not to a single file. It returns early when
     * both ids are null, or when values is still empty after the optional timestamp.
     */
    public void update( ContentValues values , String nasUid, String nasUserUid, boolean updateCompletedTime )
    {
        if( nasUid == null && nasUserUid == null )
            return;
        // Writes complete_time into the caller's own ContentValues, so that object also carries
        // the timestamp after the call.
        if (updateCompletedTime)
            values.put("complete_time", QCL_HelperUtil.getUTCDateTimeNow());
        // Checked after the timestamp is added, so with updateCompletedTime true an otherwise
        // empty map still updates complete_time on every matching row.
        if (values.keySet().isEmpty()) return;
        SQLiteDatabase db	= this.getWritableDatabase();
        synchronized(mDatabaseLock){
            try {
                db.updateWithOnConflict("OfflineFileInfoTable",
                        values,
                        "nas_uid=? and NasUserUid=?",
                        new String[]{ nasUid , nasUserUid },SQLiteDatabase.CONFLICT_REPLACE);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Updates the single file matched by NAS ids, name and remote path, and returns the
     * affected-row count (0 on failure). Unlike the four-argument overload, it has no null-id
     * guard and no empty-values check.
     */
    public int update(ContentValues values , String nasUid, String nasUserUid, String fromPath, String fileName, boolean updateCompletedTime)
    {
        int resultCount = 0;
        if (updateCompletedTime)
            values.put("complete_time", QCL_HelperUtil.getUTCDateTimeNow());
        SQLiteDatabase db	= this.getWritableDatabase();
        synchronized(mDatabaseLock){
            try {
                // The bind array lists fileName before fromPath to line up with the selection's
                // column order.
                resultCount = db.updateWithOnConflict("OfflineFileInfoTable",
                        values,
                        "nas_uid=? and NasUserUid=? and file_name=? and from_path=?",
                        new String[]{ nasUid , nasUserUid, fileName, fromPath },SQLiteDatabase.CONFLICT_REPLACE);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        return resultCount;
    }

    /**
     * Counts rows by loading a cursor and reading its size, not with SQL COUNT. Both ids null
     * counts the whole table. It returns -1 when the database is null or the query throws.
     */
    public int getCount( String nasUid, String nasUserUid )
    {
        int count = -1;
        Cursor cursor = null;
        SQLiteDatabase db = this.getReadableDatabase();
        try
        {
            if( db != null ) {

                if( nasUid == null && nasUserUid == null )
                    cursor = db.query(
                            "OfflineFileInfoTable",	// TABLE_NAME
                            null,	// ALL COLUMNS
                            null, null, null, null,
                            "file_name ASC");

                else
                    cursor = db.query(
                            "OfflineFileInfoTable",	// TABLE_NAME
                            null,	// ALL COLUMNS
                            "nas_uid=? and NasUserUid=?",  // SELECTION
                            new String[]{ nasUid , nasUserUid },
                            null, null, null);
            }
            if( cursor != null )
                count = cursor.getCount();
        }
        catch (Exception e)
        {
            DebugLog.log(e);
        }
        finally {
            if (cursor != null)
                cursor.close();
            cursor = null;
        }
        return count;
    }

    /**
     * Counts OFFLINE_BROWSE rows, either overall or for one NAS user, with a COUNT query. It
     * returns -1 when no row can be read or on an exception.
     */
    public int getOfflineCount(String nasUid, String nasUserUid)
    {
        int totalCount = -1;
        Cursor cursor = null;
        SQLiteDatabase db = this.getReadableDatabase();

        try
        {
            String rawQuery;
            String[] selectionArgs = null;
            if(nasUid == null && nasUserUid == null) {
                // The sync type is formatted in as the number 2 and the count is aliased "_id" so
                // it can be read back by that column name.
                rawQuery = String.format(Locale.ENGLISH, "select count(%s) as %s from %s where %s = %d",
                        "_id",
                        "_id",
                        "OfflineFileInfoTable",
                        "folder_sync_type",
                        SyncType.OFFLINE_BROWSE.ordinal()
                );
            }
            else {
                rawQuery = String.format(Locale.ENGLISH, "select count(%s) as %s from %s where %s = %d and %s = ? and %s = ?",
                        "_id",
                        "_id",
                        "OfflineFileInfoTable",
                        "folder_sync_type",
                        SyncType.OFFLINE_BROWSE.ordinal(),
                        "nas_uid",
                        "NasUserUid");
                // String.valueOf turns a lone null id into the text "null", which is then matched
                // literally.
                selectionArgs = new String[]{String.valueOf(nasUid), String.valueOf(nasUserUid)};
            }

            cursor = db.rawQuery(rawQuery, selectionArgs);

            if (cursor != null && cursor.moveToFirst()) {
                totalCount = cursor.getInt(cursor.getColumnIndex("_id"));
            }
        }
        catch (Exception e)
        {
            DebugLog.log(e);
        }
        finally {
            if (cursor != null)
                cursor.close();
            cursor = null;
        }
        return totalCount;
    }

    /**
     * Counts the offline browsing entries of the given server.
     */
    public long getOfflineCount( String serverUniqueId)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = String.format(Locale.ENGLISH, "%s=? and %s=%d",
                "server_unique_id",
                "folder_sync_type",
                SyncType.OFFLINE_BROWSE.ordinal());
        return DatabaseUtils.queryNumEntries(db, // database
                "OfflineFileInfoTable",//table
                sql, //selection
                new String[]{String.valueOf(serverUniqueId)});
    }

    /**
     * Returns every row of the offline table through the base-class helper; the caller closes the
     * cursor.
     */
    public Cursor queryAll()
    {
        return basequeryAll(new OfflineFileInfoDatabase());
    }

    /**
     * Passes a null groupBy, so rows are not grouped.
     */
    public Cursor queryOfflineList(String serverUniqueId,String nasUid, String nasUserUid){
        return queryOfflineList(serverUniqueId, nasUid, nasUserUid,null);
    }

    /**
     * Fixes the sync type to OFFLINE_BROWSE; groupBy is handed to SQL as is, so passing a column
     * name collapses rows sharing that value.
     */
    public Cursor queryOfflineList(String serverUniqueId,String nasUid, String nasUserUid, String groupBy)
    {
        return queryList(serverUniqueId,nasUid, nasUserUid, groupBy, SyncType.OFFLINE_BROWSE);
    }

    /**
     * When both NAS ids are null, serverUniqueId is also dropped and every row of the given type,
     * across all servers, is returned. Otherwise all four columns must match. Rows come back
     * sorted by file_name.
     */
    private Cursor queryList(String serverUniqueId,String nasUid, String nasUserUid, String groupBy, SyncType type)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        if( nasUid == null && nasUserUid == null ){
            return db.query(
                    "OfflineFileInfoTable",	// TABLE_NAME
                    null,	// ALL COLUMNS
                    "folder_sync_type=?",
                    new String[]{String.valueOf(type.ordinal())},
                    groupBy,
                    null,
                    "file_name ASC");
        }
        return db.query(
                "OfflineFileInfoTable",	// TABLE_NAME
                null,	// ALL COLUMNS
                String.format("%s=? and %s=? and %s=? and %s=?",
                        "server_unique_id",
                        "nas_uid",
                        "NasUserUid",
                        "folder_sync_type"),
                new String[]{serverUniqueId, nasUid, nasUserUid, String.valueOf(type.ordinal())},
                groupBy,
                null,
                "file_name ASC");
    }

    /**
     * Counts non-folder files directly under fromPath whose task_status is not in taskStatus, for
     * one server and NAS user; 0 is returned both for none and on failure.
     */
    public long queryFolderIncompleteCounts(String fromPath, String taskStatus, String serverUniqueId,String nasUid,String nasUserUid) {
        Cursor cursor = null;
        long result = 0;
        try{
            // taskStatus is spliced into "Not in (...)" as raw SQL, so it must already be a
            // comma-separated list of SQL values; the other values are bound.
            String sql = String.format("select count(%s) as %s from %s where %s = ? and %s Not in (%s) and %s != 'Folder' and %s=? and %s=? and %s=? ",
                    "_id",
                    "incompleteCount",
                    "OfflineFileInfoTable",
                    "from_path",
                    "task_status",
                    taskStatus,
                    "content_type",
                    "server_unique_id",
                    "nas_uid",
                    "NasUserUid");

            cursor = getReadableDatabase().rawQuery( sql , new String[]{ String.valueOf(fromPath), serverUniqueId,nasUid,nasUserUid});
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getLong(cursor.getColumnIndex("incompleteCount"));
            }
        }catch (Exception e){
            DebugLog.log(e);
        }finally {
            if (cursor != null)
                cursor.close();
            cursor = null;
        }
        return result;
    }

    /**
     * Finds OFFLINE_BROWSE rows of a server whose file_name contains title anywhere. The literal 2
     * in the selection is that type's ordinal, and title is wrapped in '%' on both sides.
     */
    public Cursor search(String serverUniqueId, String nasUid, String title)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.query("OfflineFileInfoTable",// TABLE_NAME
                null,	// ALL COLUMNS
                String.format("%s = 2 and %s = ? and (%s like ?)",
                        // FOLDER_SYNC_TYPE = OFFLINE_BROWSE (2)
                        "folder_sync_type",
                        "server_unique_id",
                        "file_name")
                , // SELECTION
                new String[]{String.valueOf(serverUniqueId), "%" + title + "%"}, null, null, null);
    }

    /**
     * Passes selection, groupBy, having and orderBy straight to the base-class query with no bind
     * arguments, so any values must already be inside the selection text.
     */
    public Cursor query(String selection , String groupBy , String having , String orderBy)
    {
        return basequery(new OfflineFileInfoDatabase(), selection , groupBy ,having , orderBy );
    }


    /**
     * Reads from the view view_offlineFileInfoTableTeamFolder instead of the table. Both NAS ids
     * null returns the whole view; an exception gives null, so callers must check before use.
     */
    public synchronized Cursor queryOfflineFileInfoTeamFolder(String serverUniqueId, String nasUid, String nasUserUid)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        try{
            if( nasUid == null && nasUserUid == null )
                return db.query(
                        "view_offlineFileInfoTableTeamFolder",
                        null,
                        null,
                        null, null,
                        null,
                        null);
            return db.query(
                    "view_offlineFileInfoTableTeamFolder",
                    null, // ALL COLUMNS
                    String.format("%s=? and %s=? and %s=?",
                            "server_unique_id",
                            "nas_uid",
                            "NasUserUid"),
                    new String[]{serverUniqueId, nasUid, nasUserUid},
                    null, null, null);
        }catch (Exception e){
            DebugLog.log(e);
        }
        return null;
    }

    /**
     * NOT_SYNC is passed only because it is not OFFLINE_BROWSE, which makes the query skip the
     * sync-type filter and return rows of every type.
     */
    public synchronized Cursor queryByFolder(String serverUniqueId,String nasUid, String nasUserUid, String fromPath )
    {
        return queryByFolderAndSyncType(serverUniqueId, nasUid, nasUserUid, fromPath, SyncType.NOT_SYNC);
    }

    /**
     * Lists the entries of one folder: rows whose from_path or parent_dir equals fromPath, so both
     * the folder's contents and entries recorded with it as parent come back. Both NAS ids null
     * returns the whole table, ignoring fromPath.
     */
    public synchronized Cursor queryByFolderAndSyncType(String serverUniqueId,String nasUid, String nasUserUid, String fromPath, SyncType folderSyncType )
    {
        SQLiteDatabase db = this.getReadableDatabase();
        try{
            if( nasUid == null && nasUserUid == null )
                return db.query(
                        "OfflineFileInfoTable",
                        null,	// ALL COLUMNS
                        null,
                        null, null,
                        null,
                        "file_name ASC");

            return db.query(
                    "OfflineFileInfoTable",
                    null, // ALL COLUMNS
                    folderSyncType == SyncType.OFFLINE_BROWSE ?
                            String.format("%s=? and %s=? and %s=? and (%s=? or %s=?) and %s=%s",
                                    "server_unique_id",
                                    "nas_uid",
                                    "NasUserUid",
                                    "from_path",
                                    "parent_dir",
                                    "folder_sync_type",
                                    SyncType.OFFLINE_BROWSE.ordinal()
                            ) :
                            String.format("%s=? and %s=? and %s=? and (%s=? or %s=?)",
                                    "server_unique_id",
                                    "nas_uid",
                                    "NasUserUid",
                                    "from_path",
                                    "parent_dir"),
                    new String[]{serverUniqueId, nasUid, nasUserUid, fromPath, fromPath},
                    null, null,
                    "file_name ASC");
        }catch (Exception e){
            DebugLog.log(e);
        }
        return null;
    }

    /**
     * Returns every row of the server and NAS user whose from_path starts with fromPath, at any
     * depth, sorted by name; both NAS ids null returns the whole table instead. It returns null on
     * an exception.
     */
    public synchronized Cursor queryByStartWithFolder(String serverUniqueId,String nasUid, String nasUserUid, String fromPath )
    {
        SQLiteDatabase db = this.getReadableDatabase();
        try{
            if( nasUid == null && nasUserUid == null )
                return db.query(
                        "OfflineFileInfoTable",
                        null,	// ALL COLUMNS
                        null,
                        null, null,
                        null,
                        "file_name ASC");

            return db.query(
                    "OfflineFileInfoTable",
                    null, // ALL COLUMNS
                    String.format("%s=? and %s=? and %s=? and %s like ?",
                            "server_unique_id",
                            "nas_uid",
                            "NasUserUid",
                            "from_path"),
                    new String[]{ serverUniqueId, nasUid, nasUserUid, fromPath + "%"}, null, null, "file_name ASC");
        }catch (Exception e){
            DebugLog.log(e);
        }
        return null;
    }
    /**
     * Lists OFFLINE_BROWSE rows under fromPath by regex rather than LIKE, optionally limited to
     * one server when serverUniqueId is not null.
     */
    public synchronized Cursor queryOfflineBrowsingByStartWithFolder( String serverUniqueId, String fromPath ,  boolean isListFolderOnly){

        String select;

        if( fromPath.equals("/home/.Qsync/") && isListFolderOnly ){
            String regex = "'^/home/.Qsync/[\\S\\s]*|qtf://[\\S\\s]*'";
            if( serverUniqueId == null )
                select = new SQLSelection().queryOfflineBrowsingByStartWithFolderAll(regex);
            else
                select = new SQLSelection().queryOfflineBrowsingByStartWithFolder(regex);
        }else{
            // quotes are doubled so the path stays inside the SQL string literal
            String regex = "'^" + Pattern.quote(fromPath).replace("'", "''") + "[\\S\\s]*'";
            if( serverUniqueId == null )
                select = new SQLSelection().queryOfflineBrowsingByStartWithFolderAll(regex);
            else
                select = new SQLSelection().queryOfflineBrowsingByStartWithFolder(regex);
        }

        SQLiteDatabase db = this.getReadableDatabase();
        try{
            // The bind array must match SQLSelection's placeholders: one value (the type) without
            // a server, two (type, then server) with one.
            if( serverUniqueId == null )
                return db.query(
                        "OfflineFileInfoTable",
                        null,
                        select,
                        new String[]{ String.valueOf(OfflineFileInfoDatabaseManager.SyncType.OFFLINE_BROWSE.ordinal()) }, null, null, "file_name ASC");

            return db.query(
                    "OfflineFileInfoTable",
                    null,
                    select,
                    new String[]{ String.valueOf(OfflineFileInfoDatabaseManager.SyncType.OFFLINE_BROWSE.ordinal()), serverUniqueId}, null, null, "file_name ASC");

        }catch (Exception e){
            DebugLog.log(e);
        }
        return null;
    }
    /**
     * Builds exactly the same selection as queryOfflineBrowsingByStartWithFolder and counts the
     * matches with queryNumEntries; the two must stay in step so a count agrees with its list. It
     * returns 0 on an exception.
     */
    public synchronized long queryOfflineBrowsingByStartWithFolderCount( String serverUniqueId, String fromPath ,  boolean isListFolderOnly){

        String select;

        if( fromPath.equals("/home/.Qsync/") && isListFolderOnly ){
            String regex = "'^/home/.Qsync/[\\S\\s]*|qtf://[\\S\\s]*'";
            if( serverUniqueId == null )
                select = new SQLSelection().queryOfflineBrowsingByStartWithFolderAll(regex);
            else
                select = new SQLSelection().queryOfflineBrowsingByStartWithFolder(regex);
        }else{
            // quotes are doubled so the path stays inside the SQL string literal
            String regex = "'^" + Pattern.quote(fromPath).replace("'", "''") + "[\\S\\s]*'";
            if( serverUniqueId == null )
                select = new SQLSelection().queryOfflineBrowsingByStartWithFolderAll(regex);
            else
                select = new SQLSelection().queryOfflineBrowsingByStartWithFolder(regex);
        }

        SQLiteDatabase db = this.getReadableDatabase();
        long resultCount = 0;
        try{
            if( serverUniqueId == null )
                resultCount =  DatabaseUtils.queryNumEntries(db,
                        "OfflineFileInfoTable",
                        select,
                        new String[]{ String.valueOf(OfflineFileInfoDatabaseManager.SyncType.OFFLINE_BROWSE.ordinal()) });
            else
                resultCount = DatabaseUtils.queryNumEntries(db,
                        "OfflineFileInfoTable",
                        select,
                        new String[]{ String.valueOf(OfflineFileInfoDatabaseManager.SyncType.OFFLINE_BROWSE.ordinal()), serverUniqueId});

        }catch (Exception e){
            DebugLog.log(e);
        }
        return resultCount;
    }

    @Deprecated
    public synchronized Cursor queryByNasFolder(String nasUid, String nasUserUid, String fromPath){
        SQLiteDatabase db = this.getReadableDatabase();
        try{
            boolean allNas = nasUid == null && nasUserUid == null;
            String rawQuery = allNas
                    ? "select * from OfflineFileInfoTable where (from_path = ? or (content_type = 'Folder' and from_path like ? and from_path not like ?))"
                    : "select * from OfflineFileInfoTable where "
                    + "nas_uid = ? and NasUserUid = ? and ("
                    + "from_path = ? or (content_type = 'Folder' and from_path like ? and from_path not like ?))";
            // A null NAS id becomes the text "null" here, and fromPath is bound three times:
            // exact, one-level pattern and two-level pattern.
            String[] selectionArgs = allNas
                    ? new String[]{String.valueOf(fromPath), fromPath + "%/", fromPath + "%/%/"}
                    : new String[]{String.valueOf(nasUid), String.valueOf(nasUserUid), String.valueOf(fromPath), fromPath + "%/", fromPath + "%/%/"};

            return db.rawQuery(rawQuery, selectionArgs);
        }catch (Exception e){
            DebugLog.log(e);
        }
        return null;
    }

    /**
     * Delegates to the base-class existence check, passing enable through; this is the variant
     * that does not require setOffline to be 1.
     */
    public boolean queryFileExistIgnoreEnable( String serverUniqueId, String nasUid, String nasUserUid, String fromPath,  String fileName, int enable)
    {
        return basequeryFileExist(new OfflineFileInfoDatabase(),serverUniqueId, nasUid , nasUserUid, fromPath ,  fileName, enable);
    }

    /**
     * True only if a row with these ids, name and path has setOffline set to 1. With both NAS ids
     * null the filter is dropped, so it returns true whenever the table has any row. Exceptions
     * return false.
     */
    public boolean queryFileExist( String serverUniqueId, String nasUid, String nasUserUid, String fromPath, String fileName )
    {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        int count = 0;
        try
        {
            if( nasUid == null && nasUserUid == null )
                cursor = db.query(
                        "OfflineFileInfoTable",
                        null,	// ALL COLUMNS
                        null,           // SELECTION
                        null, null, null,
                        "file_name ASC");
            else
                cursor = db.query(
                        "OfflineFileInfoTable",
                        null,	// ALL COLUMNS
                        String.format("%s=? and %s=? and %s=? and %s=? and %s=? and %s=?",
                                "server_unique_id",
                                "nas_uid",
                                "NasUserUid",
                                "file_name",
                                "from_path",
                                "setOffline"),
                        new String[]{ serverUniqueId, nasUid, nasUserUid,fileName,fromPath, "1"},
                        null, null,
                        "file_name ASC");

            if( cursor != null )
                count = cursor.getCount();
        }catch (Exception e){
            DebugLog.log(e);
            return false;
        }finally {
            if( cursor != null)
                cursor.close();
            cursor = null;
        }
        return count <= 0 ? false : true;
    }

    /**
     * Runs the base-class delete under mDatabaseLock so it cannot interleave with the other
     * writers here.
     */
    public boolean deleteByServerUniqueId(String serverUniqueId)
    {
        synchronized(mDatabaseLock){
            return baseDeleteByServerUniqueId(new OfflineFileInfoDatabase(), serverUniqueId);
        }
    }

    /**
     * Deletes a single row by its _id, under the same lock.
     */
    public boolean deleteByDBId(long id)
    {
        synchronized(mDatabaseLock){
            return baseDeleteByDbId(new OfflineFileInfoDatabase(), id);
        }
    }

    /**
     * Clears every FOLDER_SYNC row on every server, leaving offline-browse and other types in
     * place.
     */
    public void deleteAllFolderSync()
    {
        SQLiteDatabase db	= this.getWritableDatabase();
        synchronized(mDatabaseLock){
            try{
                db.delete("OfflineFileInfoTable",                              // TABLE_NAME
                        "folder_sync_type=?",  // CONDITION
                        new String[]{String.valueOf(SyncType.FOLDER_SYNC.ordinal())});             // parameter
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes one server's FOLDER_SYNC rows whose from_path matches the clause SyncUtils builds
     * from sourcePaths. That clause is spliced in as raw SQL inside parentheses, and only the
     * server id and sync type are bound.
     */
    public void deleteFolderSync(String serverUniqueId, ArrayList<String> sourcePaths)
    {
        String likeSelection = SyncUtils.createSqlLikeStr(sourcePaths, "from_path");
        SQLiteDatabase db	= this.getWritableDatabase();
        synchronized (mDatabaseLock){
            try{
                db.delete("OfflineFileInfoTable",
                        String.format("%s=? and %s=? and (%s)",
                                "server_unique_id",
                                "folder_sync_type",
                                likeSelection),
                        new String[]{ serverUniqueId, String.valueOf(SyncType.FOLDER_SYNC.ordinal())});             // parameter
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Moves a directory's rows to new paths: it selects the server's rows of the given type whose
     * to_path starts with toPath, then rewrites each row by _id. The return value is the row count
     * of the last update only (0 or 1), not a total, and is 0 after any exception.
     */
    public int renameDirectory(String serverUniqueId, String fromPath, String newFromPath, String toPath, String newToPath, SyncType folderSyncType)
    {
        int result = 0;
        SQLiteDatabase db	= this.getWritableDatabase();
        synchronized (mDatabaseLock) {
            Cursor cursor	= null;
            try
            {
                cursor = db.query(
                        "OfflineFileInfoTable",
                        null,	// ALL COLUMNS
                        String.format("%s=? and %s=? and %s like ?"
                                , "server_unique_id"
                                , "folder_sync_type"
                                , "to_path"),
                        new String[]{serverUniqueId, String.valueOf(folderSyncType.ordinal()), toPath + "%"},
                        null,
                        null,
                        "file_name ASC");
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        int id = cursor.getInt(cursor.getColumnIndex("_id"));
                        // String.replace swaps every occurrence, not just the prefix. For example,
                        // with fromPath "/a/" and newFromPath "/b/", "/a/x/a/" becomes "/b/x/b/".
                        String _newFromPath = cursor.getString( cursor.getColumnIndex("from_path")).replace(fromPath,newFromPath );
                        String _newToPath = cursor.getString(cursor.getColumnIndex("to_path")).replace(toPath, newToPath);
                        // Parent dir is worked out from the new directory itself, or set to empty
                        // when that directory is at a root, and is the same for every row unless
                        // the check below overrides it.
                        String parentDir = SyncUtils.isAtRootFolder(newFromPath) ? "" : SyncUtils.getParentFolderDir(SyncUtils.formatDir(newFromPath));
                        boolean needUpdateParentDir = true;
                        String originalParentDir = cursor.getString(cursor.getColumnIndex("from_path"));
                        // A row whose from_path already starts with newFromPath is treated as
                        // already moved: its paths are left alone and only parent_dir is reset
                        // from its current from_path.
                        if( originalParentDir.startsWith(newFromPath) ){
                            needUpdateParentDir = false;
                            parentDir = SyncUtils.getParentFolderDir(originalParentDir);
                        }
                        ContentValues values = new ContentValues();
                        if (needUpdateParentDir) {
                            values.put("from_path", _newFromPath);
                            values.put("to_path", _newToPath);
                        }
                        values.put("parent_dir", parentDir );
                        result = db.updateWithOnConflict("OfflineFileInfoTable",
                                values,
                                String.format("%s=? and %s=? and %s=?",
                                        "server_unique_id",
                                        "folder_sync_type",
                                        "_id"),
                                new String[]{serverUniqueId, String.valueOf(folderSyncType.ordinal()), String.valueOf(id)}, SQLiteDatabase.CONFLICT_REPLACE);

                    } while (cursor.moveToNext());
                }
            }catch(Exception e){
                e.printStackTrace();
                result = 0;
            }finally{
                if( cursor != null )
                    cursor.close() ;
                cursor = null;
            }
            return result;
        }
    }

    /**
     * Counts rows under fromPath (prefix LIKE) for one server and task_todo whose task_status is
     * in the list from FileListDefineValue, which is spliced in as raw SQL. With no catch,
     * exceptions reach the caller.
     */
    public long itemFailCount(String serverUniqueId,String fromPath,String taskTodo) {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), "OfflineFileInfoTable",
                String.format("%s like ? and %s = ? and %s in (%s) and %s = ?",
                        "from_path",
                        "task_todo",
                        "task_status",
                        FileListDefineValue.getFailFolderNotFoundStatus(),
                        "server_unique_id"),
                new String[]{fromPath + "%", String.valueOf(taskTodo), String.valueOf(serverUniqueId)});
    }
    /**
     * Renames a single file by matching its old local path and name for the server and sync type,
     * then writing the new name, remote path and local path; returns the changed-row count, 0 on
     * failure.
     */
    public int renameFile(String serverUniqueId, String newFromPath, String toPath, String newToPath, String fileName, String newFileName, SyncType folderSyncType)
    {
        int result = 0;
        SQLiteDatabase db	= this.getWritableDatabase();
        synchronized(mDatabaseLock){
            try
            {
                ContentValues values = new ContentValues();
                values.put("file_name", newFileName);
                values.put("from_path",newFromPath);
                values.put("to_path", newToPath);
                result = db.updateWithOnConflict(
                        "OfflineFileInfoTable",
                        values,
                        String.format("%s=? and %s=? and %s=? and %s=?",
                                "server_unique_id",
                                "folder_sync_type",
                                "to_path",
                                "file_name"),
                        new String[]{serverUniqueId, String.valueOf(folderSyncType.ordinal()), toPath, fileName},
                        SQLiteDatabase.CONFLICT_REPLACE);
            }catch(Exception e){
                e.printStackTrace();
            }
            return result;
        }
    }

    public static String getRootFolder( String path ){
        if( path == null || path.isEmpty() )
            return "";

        // Alternatives are tried in order at the start of the string, so the "/home/.Qsync/" form
        // wins over the general first-segment form, which would otherwise stop at "/home/".
        Pattern pattern = Pattern.compile("(^\\/home\\/.Qsync\\/|^\\/([^\\/])+\\/|^qtf:\\/\\/([^\\/]+)\\/)");
        Matcher matcher = pattern.matcher(path);
        // Returns on the first match, so the loop body runs at most once.
        while (matcher.find()) // find the matched value
            return matcher.group(0);
        return "";
    }

    /**
     * Reads the view view_offlineFileInfoTable_PathPrefix, filtered by server when an id is given
     * and unfiltered when it is null or empty. It returns null if the query throws, and otherwise
     * a cursor the caller must close.
     */
    public Cursor getOfflinePathPrefix(String serverUniqueId){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            if( serverUniqueId != null && !serverUniqueId.isEmpty())
                cursor = db.rawQuery(String.format("Select * from %s where %s=?",
                        "view_offlineFileInfoTable_PathPrefix",
                        "server_unique_id"), new String[]{serverUniqueId});
            else
                cursor = db.rawQuery(String.format("Select * from %s", "view_offlineFileInfoTable_PathPrefix"), null);
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return cursor;
    }

    // Removes duplicate rows of a file, keeping only the one with the latest modify_time
    public void reOrganizeTable(String fromPath, String fileName, String serverUniqueID,String nasUid,String nasUserUid){
        // Used twice, once for the outer delete and once for the subquery, which is why the ten
        // bind arguments repeat the five values.
        String select = "from_path = ? and file_name = ? and server_unique_id = ? and nas_uid = ? and NasUserUid = ? ";
        // The subquery picks the newest row that has a non-empty modify_time. If every duplicate
        // has an empty modify_time, the subquery returns no row, so "_id != NULL" is never true
        // and nothing is deleted.
        String sql = String.format("Delete from %s where %s and _id != (select _id from %s where %s and %s != '' order by %s DESC limit 1)","OfflineFileInfoTable",select,"OfflineFileInfoTable",select,"modify_time","modify_time");
        Object[] bindArgs = new Object[]{
                String.valueOf(fromPath), String.valueOf(fileName), String.valueOf(serverUniqueID), String.valueOf(nasUid), String.valueOf(nasUserUid),
                String.valueOf(fromPath), String.valueOf(fileName), String.valueOf(serverUniqueID), String.valueOf(nasUid), String.valueOf(nasUserUid)};
        SQLiteDatabase db = this.getWritableDatabase();
        synchronized (mDatabaseLock) {
            try {
                // Runs as a single statement under the lock, so the keep-newest choice and the
                // delete cannot interleave with another writer.
                db.execSQL(sql, bindArgs);
            } catch (Exception e) {
            }
        }

    }
}
