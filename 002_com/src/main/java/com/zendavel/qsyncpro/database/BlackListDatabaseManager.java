/*
 * Stores and reads per-server exclusion rows in the BlackList SQLite table. The table holds two
 * kinds of row: block paths, whose file_filter is empty, and file filters, whose file_filter is
 * set and whose path columns updateFileFilter blanks. Callers use the one eager instance, and
 * every database write runs inside the inherited mDatabaseLock. That lock is reentrant, so
 * insertBlockPathNotDuplicated and migrateBlackList can call other locked methods while holding
 * it. Block-path writes derive share_folder_root from FolderSyncPairManager pairings or from the
 * parent directory, and most methods log exceptions and return 0 or empty collections instead of
 * throwing.
 */
package com.zendavel.qsyncpro.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import androidx.annotation.Nullable;

import com.zendavel.qsyncpro.commonType.EnumUtil;
import com.zendavel.qsyncpro.commonType.PairFolderInfo;
import com.zendavel.qsyncpro.database.base.QsyncProDatabase;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncPairManager;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Final with a private constructor, so ourInstance is the only object and all callers share the
 * same lock and database helper.
 */
public final class BlackListDatabaseManager extends QsyncProDatabase {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking or null check.
     */
    private static final BlackListDatabaseManager ourInstance = new BlackListDatabaseManager();

    public static BlackListDatabaseManager getInstance() {
        return ourInstance;
    }

    private BlackListDatabaseManager() {
    }

    /**
     * Inserts the whole list in one transaction. If any insert throws, setTransactionSuccessful is
     * skipped and endTransaction rolls back every row of the batch.
     */
    public void insert(ArrayList<ContentValues> contentValuesArrayList) {
        SQLiteDatabase db = getWritableDatabase();
        synchronized (mDatabaseLock) {
            try {
                db.beginTransaction();
                for (ContentValues values : contentValuesArrayList) {
                    // SQLiteDatabase.insert returns -1 on a constraint failure instead of
                    // throwing, so such a row is only logged and the rest of the batch still
                    // commits.
                    long inserted = db.insert("BlackList", null, values);
                    DebugLog.log("BlackList db insert:" + inserted);
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // endTransaction sits in finally so the transaction is always closed, whether the
                // batch committed or not.
                db.endTransaction();
            }
        }
    }

    /**
     * Inserts one row with no duplicate check. insertBlockPathNotDuplicated calls this after it
     * has confirmed no row matches.
     */
    public void insert(ContentValues values) {
        SQLiteDatabase db = getWritableDatabase();
        synchronized (mDatabaseLock) {
            // Holds the new row id, or -1 if the insert failed; it is only logged.
            long inserted = 0;
            try {
                inserted = db.insert("BlackList", null, values);
                DebugLog.log("BlackList db insert:" + inserted);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Overwrites the row keyed by server, exact path and team-folder flag. It is private because
     * only insertBlockPathNotDuplicated calls it, after a count shows the row exists.
     */
    private void update(ContentValues values, String serverUid, String blockPath, boolean isTeamFold) {
        SQLiteDatabase db = getWritableDatabase();

        synchronized (mDatabaseLock) {
            String whereClause = String.format("%s=? and %s=? and %s=?"
                    , "server_uid"
                    , "block_path"
                    , "is_teamfolder");
            String[] args = new String[]{
                    serverUid
                    , blockPath
                    , isTeamFold ? "1" : "0"};
            try {
                int updateCount = db.update("BlackList", values, whereClause, args);
                DebugLog.log("BlackList db insert:" + updateCount);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Upserts one block path. It derives share_folder_root, then, under the lock, counts exact
     * matches and either inserts or updates. Running the count and the write under one lock stops
     * two callers that share this lock from both inserting the same path.
     */
    public void insertBlockPathNotDuplicated(String serverUid,
            String blockPath,
            boolean isTeamFolder,
            EnumUtil.DbBlackListAddBy addBy
    ) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("server_uid", serverUid);
        String shareFolderRoot = blockPath;
        // A path that is itself the remote root of a sync pair, or sits at the root folder, is its
        // own share root.
        if( FolderSyncPairManager.getInstance(null).isRootOfSyncRemoteFolder(serverUid, blockPath) || SyncUtils.isAtRootFolder(blockPath) )
        {
            shareFolderRoot = blockPath;
        }
        else
        {
            // Otherwise the root comes from the sync pair that contains the path. When no pair is
            // found, the parent directory is used, so an unpaired path still gets a non-null root.
            PairFolderInfo curPairInfo = FolderSyncPairManager.getInstance(null).searchPairFolderInfo(serverUid, blockPath);
            shareFolderRoot = (curPairInfo != null)?(curPairInfo.remotePath):(SyncUtils.getParentFolderDir(blockPath));
        }
        contentValues.put("share_folder_root", shareFolderRoot);
        contentValues.put("block_path", blockPath);
        contentValues.put("is_teamfolder", (isTeamFolder)?(1):(0));
        // add_by stores the enum ordinal. Reordering DbBlackListAddBy constants would change what
        // existing rows mean, and delete and deleteParent filter by this ordinal.
        contentValues.put("add_by", addBy.ordinal());

        synchronized (mDatabaseLock) {
            long count = 0;
            try {
                // containChild is false, so only a row with exactly this path counts. If the
                // lookup fails, count stays 0 and the code falls through to an insert.
                count = queryNumBlockPath(serverUid, blockPath, isTeamFolder, false);
            } catch (Exception e) {
                DebugLog.log(e);
            }
            try {
                if (count == 0) {
                    insert(contentValues);
                } else {
                    update(contentValues, serverUid, blockPath, isTeamFolder);
                }
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
    }

    /**
     * Counts rows for a server and team-folder flag. With containChild, the LIKE pattern blockPath
     * + "%" is a prefix match: "/a/b" counts "/a/b" and also "/a/b/c". Any exception yields 0.
     */
    public long queryNumBlockPath(String serverUid, String blockPath, boolean isTeamFolder, boolean containChild) {
        SQLiteDatabase db = getReadableDatabase();
        long count = 0;
        try {
            if(containChild) {
                count = DatabaseUtils.queryNumEntries(db, "BlackList"
                        , String.format("%s=? and %s like ? and %s=?", "server_uid", "block_path", "is_teamfolder")
                        , new String[]{serverUid, blockPath + "%", (isTeamFolder) ? ("1") : ("0")});
            }else{
                count = DatabaseUtils.queryNumEntries(db, "BlackList"
                        , String.format("%s=? and %s=? and %s=?", "server_uid", "block_path", "is_teamfolder")
                        , new String[]{serverUid, blockPath, (isTeamFolder) ? ("1") : ("0")});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Counts rows under one share root. Unlike the other queries, it has no catch, so database
     * exceptions reach the caller.
     */
    public long queryCount(String serverUid, String share_folder_root) {
        SQLiteDatabase db = getReadableDatabase();
        return DatabaseUtils.queryNumEntries(db, "BlackList"
                , String.format("%s=? and %s=?", "server_uid", "share_folder_root")
                , new String[]{serverUid, share_folder_root});
    }

    /**
     * Returns the block paths recorded under one share root for a server, sorted ascending. On
     * error it returns the paths read so far, or an empty list.
     */
    public ArrayList<String> query(Context context, String serverUid, String shareFolderRoot) {
        ArrayList<String> blockPathList = new ArrayList<String>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query("BlackList", null
                    , String.format("%s=? and %s=?"
                            , "server_uid"
                            , "share_folder_root")
                    , new String[]{serverUid, shareFolderRoot}
                    , null, null
                    ,"block_path ASC");
            // moveToFirst is false for an empty result, so the do-while body never runs on zero
            // rows.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String blockPath = cursor.getString(cursor.getColumnIndex("block_path"));
                    blockPathList.add(blockPath);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            DebugLog.log(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return blockPathList;
    }

    /**
     * Returns only block-path rows for a server: binding an empty string to file_filter excludes
     * file-filter rows.
     */
    public ArrayList<String> query(Context context, String serverUid) {
        ArrayList<String> blockPathList = new ArrayList<String>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query("BlackList", null
                    , String.format("%s=? and %s=?"
                            , "server_uid"
                            , "file_filter")
                    , new String[]{serverUid, ""}
                    , null, null
                    ,"block_path ASC");
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String blockPath = cursor.getString(cursor.getColumnIndex("block_path"));
                    blockPathList.add(blockPath);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            DebugLog.log(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return blockPathList;
    }

    /**
     * Builds a table from server uid to its sorted block paths, covering every server at once.
     * Only rows with an empty file_filter are included.
     */
    public Hashtable<String, ArrayList<String>> query(Context context) {
        Hashtable<String, ArrayList<String>> ret = new Hashtable<String, ArrayList<String>>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query("BlackList", null
                    , String.format("%s=''"
                            , "file_filter")
                    , null
                    , null, null
                    ,"server_uid ASC, " +
                      "block_path ASC");
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String serverUid = cursor.getString(cursor.getColumnIndex("server_uid"));
                    String blockPath = cursor.getString(cursor.getColumnIndex("block_path"));
                    // Looks up the list for each row rather than relying on sort order, so a
                    // server's list is created on its first row and appended to afterwards.
                    ArrayList<String> blockPathList = ret.get(serverUid);
                    if(blockPathList == null){
                        blockPathList = new ArrayList<String>();
                        ret.put(serverUid, blockPathList);
                    }
                    blockPathList.add(blockPath);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            DebugLog.log(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    //ONLY UPDATE BLOCK PATH OF SPECIFIC DEVICE-ID. NOT TEAM-FOLDER FLAG
    public int update(Context context, String serverUid, String oldPath, String newPath) {
        ContentValues values = new ContentValues();
        values.put("server_uid", serverUid);
        if( FolderSyncPairManager.getInstance(context).isRootOfSyncRemoteFolder(serverUid, newPath) || SyncUtils.isAtRootFolder(newPath) )
        {
            values.put("share_folder_root", newPath);
        }
        else
        {
            PairFolderInfo curPairInfo = FolderSyncPairManager.getInstance(null).searchPairFolderInfo(serverUid, newPath);
            String shareFolderRoot = (curPairInfo != null)?(curPairInfo.remotePath):(SyncUtils.getParentFolderDir(newPath));
            values.put("share_folder_root", shareFolderRoot);
        }
        values.put("block_path", newPath);
        int rowCount = 0;
        SQLiteDatabase db = getWritableDatabase();

        synchronized (mDatabaseLock) {
            try {
                rowCount = db.update("BlackList", values
                        , String.format("%s=? and %s=?",
                                "server_uid"
                                , "block_path")
                        , new String[]{serverUid, oldPath});
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
        return rowCount;
    }

    /**
     * Deletes block-path rows for a server, either the exact path or, with containChild, every
     * path with that prefix. A non-null addBy also limits the delete to rows whose add_by equals
     * that ordinal. Returns rows deleted, 0 on error.
     */
    public int delete(Context context, String serverUid, String blockPath, boolean containChild, @Nullable EnumUtil.DbBlackListAddBy addBy) {
        int rowCount = 0;
        SQLiteDatabase db = getWritableDatabase();

        synchronized (mDatabaseLock) {
            try {
                String whereClause;
                String[] whereArgs;
                // The four branches differ only in the path comparison and the extra add_by
                // condition, and each binds its arguments in the same order as the placeholders.
                if(addBy != null) {
                    if (containChild) {
                        whereClause = String.format("%s=? and %s like ? and %s=?"
                                , "server_uid"
                                , "block_path"
                                , "add_by");
                        whereArgs = new String[]{serverUid, blockPath + "%", String.valueOf(addBy.ordinal())};
                    } else {
                        whereClause = String.format("%s=? and %s=? and %s=?"
                                , "server_uid"
                                , "block_path"
                                , "add_by");
                        whereArgs = new String[]{serverUid, blockPath, String.valueOf(addBy.ordinal())};
                    }
                }else{
                    if (containChild) {
                        whereClause = String.format("%s=? and %s like ?"
                                , "server_uid"
                                , "block_path");
                        whereArgs = new String[]{serverUid, blockPath + "%"};
                    } else {
                        whereClause = String.format("%s=? and %s=?"
                                , "server_uid"
                                , "block_path");
                        whereArgs = new String[]{serverUid, blockPath};
                    }
                }
                rowCount = db.delete("BlackList", whereClause, whereArgs);
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
        return rowCount;
    }

    //ONLY DELETE BLACK-LIST, NOT FILE-FILTER
    public int deleteBlackList(Context context, String serverUid, String blockPath, boolean containChild) {
        int rowCount = 0;
        SQLiteDatabase db = getWritableDatabase();

        synchronized (mDatabaseLock) {
            try {
                String whereClause;
                String[] whereArgs;
                if(containChild) {
                    whereClause = String.format("%s=? and %s like ? and %s=?"
                            , "server_uid"
                            , "block_path"
                            , "file_filter");
                    whereArgs = new String[]{serverUid, blockPath + "%", ""};
                }else{
                    whereClause = String.format("%s=? and %s=? and %s=?"
                            , "server_uid"
                            , "block_path"
                            , "file_filter");
                    whereArgs = new String[]{serverUid, blockPath, ""};
                }
                rowCount = db.delete("BlackList", whereClause, whereArgs);
            }catch (Exception e) {
                DebugLog.log(e);
            }
        }
        return rowCount;

    }

    /**
     * Deletes rows whose block_path is a strict ancestor of blockPath, such as a blocked parent
     * that would otherwise cover the path. Both root forms return 0 straight away, since they have
     * no ancestors.
     */
    public int deleteParent(Context context, String serverUid, String blockPath, @Nullable EnumUtil.DbBlackListAddBy addBy) {
        if(blockPath.equals("/") || blockPath.equals("qtf://")){
            return 0;
        }
        // formatDir is applied before each getParentFolderDir step, so each step normalises the
        // directory form before taking its parent.
        String parentDir = SyncUtils.getParentFolderDir(SyncUtils.formatDir(blockPath));
        // placeholders for every parent folder, bound in order after the server uid
        String list = "";
        ArrayList<String> bindArgs = new ArrayList<>();
        bindArgs.add(serverUid);
        int count = 0;
        // Walks upward until a root form is reached, adding one placeholder and one argument per
        // ancestor. If the walk from "/a/b/c" yields "/a/b", then "/a", then "/", list becomes
        // "?,?" and bindArgs holds serverUid, "/a/b", "/a".
        while(!parentDir.equals("/") && !parentDir.equals("qtf://")){
            count++;
            if(count == 1){
                list = "?";
            }else{
                list = list + ",?";
            }
            bindArgs.add(parentDir);
            parentDir = SyncUtils.getParentFolderDir(SyncUtils.formatDir(parentDir));
        }

        int rowCount = 0;
        SQLiteDatabase db = getWritableDatabase();

        synchronized (mDatabaseLock) {
            try {
                String sql;
                if(addBy != null) {
                    // The add_by ordinal is an int formatted into the SQL text, so only serverUid
                    // and the ancestor paths are bound. bindArgs therefore lines up with the
                    // placeholders in order.
                    sql = String.format("DELETE FROM %s where %s=? and %s in (%s) and %s=%s"
                            , "BlackList"
                            , "server_uid"
                            , "block_path", list
                            , "add_by", String.valueOf(addBy.ordinal()));
                }else{
                    sql = String.format("DELETE FROM %s where %s=? and %s in (%s)"
                            , "BlackList"
                            , "server_uid"
                            , "block_path", list);
                }
                // A compiled statement is used because the number of placeholders in the IN list
                // varies with the path depth.
                SQLiteStatement statement = db.compileStatement(sql);
                try {
                    statement.bindAllArgsAsStrings(bindArgs.toArray(new String[0]));
                    rowCount = statement.executeUpdateDelete();
                } finally {
                    // The statement is closed in finally even if binding or execution throws, and
                    // the outer catch then logs the error.
                    statement.close();
                }
            }catch (Exception e) {
                DebugLog.log(e);
            }
        }
        return rowCount;
    }
    
    /**
     * Removes every row for the server, block paths and file filters alike. Returns rows deleted,
     * or 0 on error.
     */
    public int deleteByServerUniqueId(String serverUniqueId) {
        int rowCount = 0;
        SQLiteDatabase db = getWritableDatabase();
        synchronized (mDatabaseLock) {
            try {
                String whereClause = String.format("%s=?"
                         , "server_uid"
                );
                String[] whereArgs = new String[]{serverUniqueId};
                rowCount = db.delete("BlackList", whereClause, whereArgs);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return rowCount;
    }

    /**
     * Copies all of one server's rows, block paths and file filters, to another server uid. The
     * target's existing rows are cleared first, so repeated migrations don't leave duplicates.
     * Rows under the source uid are left in place.
     */
    public int migrateBlackList(String serverUniqueId, String targetServerUniqueId) {
        // Runs before this method takes the lock, and deleteByServerUniqueId takes the lock
        // itself.
        deleteByServerUniqueId(targetServerUniqueId);

        SQLiteDatabase db = getWritableDatabase();
        synchronized (mDatabaseLock) {
            Cursor cursor = null;
            try {
                cursor = db.query("BlackList", null
                        , String.format("%s=?"
                                , "server_uid")
                        , new String[]{serverUniqueId}
                        , null, null
                        , "server_uid ASC, " + "block_path ASC");
                ArrayList<ContentValues> blockPathList = new ArrayList<ContentValues>();
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("server_uid", targetServerUniqueId);
                        // Every column except server_uid is copied as read, so each copied row
                        // keeps its share root, flag, filter and add_by value.
                        contentValues.put("share_folder_root", cursor.getString(cursor.getColumnIndex("share_folder_root")));
                        contentValues.put("block_path", cursor.getString(cursor.getColumnIndex("block_path")));
                        contentValues.put("is_teamfolder", cursor.getString(cursor.getColumnIndex("is_teamfolder")));
                        contentValues.put("file_filter", cursor.getString(cursor.getColumnIndex("file_filter")));
                        contentValues.put("add_by", cursor.getString(cursor.getColumnIndex("add_by")));
                        blockPathList.add(contentValues);
                    } while (cursor.moveToNext());
                    // Called only when at least one row was read, and it writes the whole batch in
                    // one transaction. The lock is reentrant, so the nested synchronized block in
                    // insert does not block.
                    insert(blockPathList);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if(cursor != null){
                    cursor.close();
                }
            }
        }
        return 0;
    }

        /*
   For file filter
    */

    public Hashtable<String, ArrayList<String>> queryFileFilter(Context context, boolean toRegex) {
        Hashtable<String, ArrayList<String>> fileFilterHashtable = new Hashtable<String, ArrayList<String>>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        try {
            ArrayList<String> fileFilterArrayList = new ArrayList<>();
            cursor = db.query("BlackList", null
                    , String.format("%s!=''"
                            , "file_filter")
                    , null
                    , null, null
                    , "server_uid ASC, " +
                            "file_filter ASC");
            // Rows arrive sorted by server_uid, so all rows for a server are adjacent. A new list
            // is started only when the uid changes, and each uid's filters end up in one list.
            if (cursor != null && cursor.moveToFirst()) {
                // Starts as an empty string so the first row always starts a new list.
                String preDeviceId = "";
                do {
                    String serverUid = cursor.getString(cursor.getColumnIndex("server_uid"));
                    String fileFilter = cursor.getString(cursor.getColumnIndex("file_filter"));
                    if (toRegex) {
                        // Backslashes are doubled first, so the backslashes added by the later
                        // replacements are not escaped again. "*" becomes [\s\S]*, "?" becomes
                        // [\s\S], and "." becomes a literal. Example: "*.txt" becomes
                        // "^[\s\S]*\.txt", anchored at the start only.
                        fileFilter = "^" + fileFilter.replace("\\", "\\\\").replace("*", "[\\s\\S]*").replace("?", "[\\s\\S]").replace(".", "\\.");
                    }
                    if (!serverUid.equals(preDeviceId)) {
                        fileFilterArrayList = new ArrayList<>();
                        fileFilterHashtable.put(serverUid, fileFilterArrayList);
                        preDeviceId = serverUid;
                    }
                    fileFilterArrayList.add(fileFilter);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            DebugLog.log(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return fileFilterHashtable;
    }

    /**
     * Inserts several file-filter rows in one transaction, with the same rollback-on-exception
     * behaviour as the batch insert.
     */
    public void insertFileFilter(Context context, ArrayList<ContentValues> values) {
        SQLiteDatabase db = getWritableDatabase();
        synchronized (mDatabaseLock) {
            try {
                db.beginTransaction();

                for (ContentValues value : values) {
                    long row = 0;
                    row = db.insert("BlackList", null, value);
                    DebugLog.log("BlackList db insert:" + row);
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Renames a filter for one server. The path columns are set to empty strings so the row stays
     * in file-filter form. Returns rows changed, 0 on error.
     */
    public int updateFileFilter(Context context, String serverUid, String oldFileFilter, String newFileFilter) {
        ContentValues values = new ContentValues();
        values.put("server_uid", serverUid);
        values.put("share_folder_root", "");
        values.put("block_path", "");
        values.put("file_filter", newFileFilter);
        int rowCount = 0;
        SQLiteDatabase db = getWritableDatabase();

        synchronized (mDatabaseLock) {
            try {
                rowCount = db.update("BlackList", values
                        , String.format("%s=? and %s=?",
                                "server_uid"
                                , "file_filter")
                        , new String[]{serverUid, oldFileFilter});
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
        return rowCount;
    }

    /**
     * Deletes the rows for a server whose filter text matches exactly, and returns how many were
     * removed, or 0 on error.
     */
    public int deleteFileFilter(Context context, String serverUid, String fileFilter) {
        int rowCount = 0;
        SQLiteDatabase db = getWritableDatabase();

        synchronized (mDatabaseLock) {
            try {
                String whereClause = String.format("%s=? and %s=?"
                        , "server_uid"
                        , "file_filter");
                String[] args = new String[]{serverUid, fileFilter};
                rowCount = db.delete("BlackList", whereClause, args);
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
        return rowCount;
    }
}
