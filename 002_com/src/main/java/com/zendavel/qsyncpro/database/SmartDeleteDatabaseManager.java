/*
 * Keeps, for each server, the items removed locally under Smart Delete, and answers lookups, paged
 * listings, counts and deletes over them. Paths are matched in SQL: files by exact equality,
 * folders by prefix LIKE patterns, which work because a folder path ends with '/'. Writers open
 * the writable database and then hold mDatabaseLock for their statements; readers run without the
 * lock. Failures are logged and turned into 0, false, an empty set or null instead of being
 * thrown, except in updateDBLocalPath. The two upgrade steps work on the SQLiteDatabase they are
 * given.
 */
package com.zendavel.qsyncpro.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.zendavel.qsyncpro.QsyncApplication;
import com.zendavel.qsyncpro.database.base.QsyncProDatabase;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncPairManager;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Singleton over the SmartDelete table: one row per item that was deleted locally while Smart
 * Delete is on and waits for the user to restore or remove it on the NAS. file_remote_path and
 * file_local_path hold whole paths (a folder's ends with '/'), item_key the hash of the remote
 * path. Writes are serialized on mDatabaseLock.
 */
public final class SmartDeleteDatabaseManager extends QsyncProDatabase {

    /**
     * The instance is built when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static final SmartDeleteDatabaseManager ourInstance = new SmartDeleteDatabaseManager();

    /**
     * Sort values stored by the Smart Delete center ("value,direction"): the value indexes this
     * array, direction 0 sorts descending and 1 ascending.
     */
    private static final String[] SORT_COLUMNS = {
            SmartDeleteDatabase.COLUMNNAME_REMOTE_FILEPATH,
            SmartDeleteDatabase.COLUMNNAME_MODIFY_TIME,
            null,
            null,
            SmartDeleteDatabase.COLUMNNAME_LOCAL_FILEPATH,
            SmartDeleteDatabase.COLUMNNAME_DELETE_TIME};

    public static SmartDeleteDatabaseManager getInstance() {
        return ourInstance;
    }

    private SmartDeleteDatabaseManager() {
    }

    /**
     * One row per item, in one transaction. An item already listed under the same remote path is
     * replaced, so the list holds each path once.
     */
    public void insertItem(String serverUniqueId, List<FileItem> itemList) {
        // A null server id or a null list leaves the table untouched.
        if (serverUniqueId == null || itemList == null)
            return;
        SQLiteDatabase db = getWritableDatabase();
        // The whole batch runs under the lock and in one transaction. If any statement throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back every row of the call,
        // including the deletes made earlier in it.
        synchronized (mDatabaseLock) {
            try {
                db.beginTransaction();
                for (FileItem item : itemList) {
                    String remotePath = item.getRemotePath();
                    // Deleting before inserting keeps one row per server and remote path:
                    // inserting "/a/b.jpg" twice leaves a single row carrying the later
                    // delete_time.
                    db.delete(SmartDeleteDatabase.TABLENAME, "server_uid=? and file_remote_path=?", new String[]{serverUniqueId, remotePath});
                    ContentValues values = new ContentValues();
                    values.put(SmartDeleteDatabase.COLUMNNAME_REMOTE_FILEPATH, remotePath);
                    values.put(SmartDeleteDatabase.COLUMNNAME_LOCAL_FILEPATH, item.getLocalPath());
                    values.put(SmartDeleteDatabase.COLUMNNAME_IS_FOLDER, item.isFolderType() ? 1 : 0);
                    // item_key is the Java hashCode of the remote path, the same value
                    // queryItem(String) returns, so an item can be looked up by hashing its path.
                    values.put(SmartDeleteDatabase.COLUMNNAME_ITEM_KEY, remotePath.hashCode());
                    values.put(SmartDeleteDatabase.COLUMNNAME_FILE_TOTAL_SIZE, item.getSize());
                    values.put(SmartDeleteDatabase.COLUMNNAME_SERVER_UNIQUE_ID, serverUniqueId);
                    values.put(SmartDeleteDatabase.COLUMNNAME_MODIFY_TIME, item.getTime());
                    // delete_time records when the row was written, stored as epoch milliseconds
                    // in text form.
                    values.put(SmartDeleteDatabase.COLUMNNAME_DELETE_TIME, String.valueOf(System.currentTimeMillis()));
                    long inserted = db.insert(SmartDeleteDatabase.TABLENAME, null, values);
                    DebugLog.log("SmartDelete db insert:" + inserted);
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                DebugLog.log(e);
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * True when the path itself is listed, or lies under a listed folder.
     */
    public boolean isSmartDeleteItem(String serverUniqueId, int pairId, String remotePath) {
        if (serverUniqueId == null || remotePath == null)
            return false;
        SQLiteDatabase db = getReadableDatabase();
        try {
            // This is a prefix test in SQL. For a listed folder "/a/" and the path "/a/b/c.jpg",
            // substr takes the first 3 characters, "/a/", which equal the folder, so the row
            // counts. The folder's trailing '/' keeps "/ab.jpg" from matching, because its first 3
            // characters are "/ab".
            return DatabaseUtils.queryNumEntries(db, SmartDeleteDatabase.TABLENAME,
                    "server_uid=? and (file_remote_path=? or (is_folder=1 and substr(?, 1, length(file_remote_path)) = file_remote_path))",
                    new String[]{serverUniqueId, remotePath, remotePath}) > 0;
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return false;
    }

    /**
     * The item keys (remote path hashes) listed for one server.
     */
    public Set<Integer> queryItem(String serverUniqueId) {
        Set<Integer> keySet = new HashSet<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(SmartDeleteDatabase.TABLENAME, new String[]{SmartDeleteDatabase.COLUMNNAME_ITEM_KEY},
                    "server_uid=?", new String[]{serverUniqueId}, null, null, null);
            // Keys are read back as int; because the result is a set, rows that share a key add
            // only one entry.
            while (cursor != null && cursor.moveToNext()) {
                keySet.add(cursor.getInt(0));
            }
        } catch (Exception e) {
            DebugLog.log(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return keySet;
    }

    /**
     * Returns true only for a row of exactly that path; unlike isSmartDeleteItem, a path under a
     * listed folder is not found.
     */
    public boolean queryItem(String serverUniqueId, String remotePath) {
        SQLiteDatabase db = getReadableDatabase();
        try {
            return DatabaseUtils.queryNumEntries(db, SmartDeleteDatabase.TABLENAME, "server_uid=? and file_remote_path=?",
                    new String[]{serverUniqueId, remotePath}) > 0;
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return false;
    }

    /**
     * The rows at or under each of the given remote paths.
     */
    public List<FileItem> queryItemList(String serverUniqueId, List<String> remotePaths) {
        ArrayList<String> args = new ArrayList<>();
        args.add(serverUniqueId);
        // Each path adds one OR term. With "/a/" and "/x.jpg", the clause is "file_remote_path
        // like ? or file_remote_path=?", bound to "/a/%" and "/x.jpg", so "/a/" itself and
        // everything under it match. An empty or null list gives "0", so nothing is returned.
        String where = "server_uid=? and (" + likeClause(SmartDeleteDatabase.COLUMNNAME_REMOTE_FILEPATH, remotePaths, args, "") + ")";
        return queryFileItems(where, args, null, null);
    }

    /**
     * One page of rows. Every non-empty text of remotePathKeys must stand in the remote path and
     * every one of localPathKeys in the local path; sortBy is the stored "value,direction".
     */
    public List<FileItem> queryItemList(String serverUniqueId, List<String> remotePathKeys, List<String> localPathKeys, long begin, long count, String sortBy) {
        // filterClause fills args in the same order as its placeholders, so the where clause and
        // args have to come from the same call.
        ArrayList<String> args = new ArrayList<>();
        String where = filterClause(serverUniqueId, remotePathKeys, localPathKeys, args);
        // The limit uses SQLite's "offset,count" form: begin 40 with count 20 returns the 41st to
        // the 60th rows in the chosen order.
        return queryFileItems(where, args, orderBy(sortBy), begin + "," + count);
    }

    public long getCount(String serverUniqueId, List<String> remotePathKeys, List<String> localPathKeys, String sortBy) {
        ArrayList<String> args = new ArrayList<>();
        String where = filterClause(serverUniqueId, remotePathKeys, localPathKeys, args);
        SQLiteDatabase db = getReadableDatabase();
        try {
            // This counts with the same filter as the paged query, so it gives the total the pages
            // are taken from.
            return DatabaseUtils.queryNumEntries(db, SmartDeleteDatabase.TABLENAME, where, args.toArray(new String[0]));
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return 0;
    }

    /**
     * Removes the row of the path; for a folder also every row under it.
     */
    public int deleteByRemotePath(String tag, boolean isFolder, String serverUniqueId, String remotePath) {
        if (serverUniqueId == null || remotePath == null)
            return 0;
        int count = 0;
        SQLiteDatabase db = getWritableDatabase();
        synchronized (mDatabaseLock) {
            try {
                if (isFolder) {
                    // A trailing '/' is added before the pattern is built, so "/a" removes the row
                    // "/a", the row "/a/" and everything under "/a/", but not "/ab".
                    String folder = remotePath.endsWith("/") ? remotePath : remotePath + "/";
                    count = db.delete(SmartDeleteDatabase.TABLENAME, "server_uid=? and (file_remote_path=? or file_remote_path like ?)",
                            new String[]{serverUniqueId, remotePath, folder + "%"});
                } else {
                    count = db.delete(SmartDeleteDatabase.TABLENAME, "server_uid=? and file_remote_path=?",
                            new String[]{serverUniqueId, remotePath});
                }
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
        // The log line is written after the lock is released; count stays 0 when the delete
        // throws.
        DebugLog.log(tag + ", SmartDelete db delete:" + count + ", path:" + remotePath);
        return count;
    }

    /**
     * Removes the rows at or under each of the given remote paths.
     */
    public int deleteItem(String tag, String serverUniqueId, List<String> remotePaths) {
        ArrayList<String> args = new ArrayList<>();
        args.add(serverUniqueId);
        // With extra "", each folder pattern matches the folder's own row as well as its contents,
        // while a file path is removed by exact match.
        String where = "server_uid=? and (" + likeClause(SmartDeleteDatabase.COLUMNNAME_REMOTE_FILEPATH, remotePaths, args, "") + ")";
        return delete(tag, where, args);
    }

    /**
     * Removes the rows strictly under each of the given folders, keeping the folders' own rows.
     */
    public int deleteSubFolderItem(String tag, String serverUniqueId, List<String> remotePaths) {
        ArrayList<String> args = new ArrayList<>();
        args.add(serverUniqueId);
        // With extra "_", at least one character must follow the folder path: "/a/" becomes
        // "/a/_%", which matches "/a/b" but not "/a/" itself.
        String where = "server_uid=? and (" + likeClause(SmartDeleteDatabase.COLUMNNAME_REMOTE_FILEPATH, remotePaths, args, "_") + ")";
        return delete(tag, where, args);
    }

    /**
     * Removes the rows whose remote path matches one of the given LIKE patterns.
     */
    public int deleteSubItem(String tag, String serverUniqueId, List<String> subItemPathPatterns) {
        // With no pattern there is nothing to OR together, so nothing is deleted and the database
        // is not opened.
        if (subItemPathPatterns == null || subItemPathPatterns.isEmpty())
            return 0;
        ArrayList<String> args = new ArrayList<>();
        args.add(serverUniqueId);
        StringBuilder where = new StringBuilder("server_uid=? and (");
        for (int i = 0; i < subItemPathPatterns.size(); i++) {
            where.append(i > 0 ? " or " : "").append("file_remote_path like ?");
            // The patterns are bound exactly as given, so callers supply their own '%' or '_'
            // wildcards.
            args.add(subItemPathPatterns.get(i));
        }
        return delete(tag, where.append(")").toString(), args);
    }

    /**
     * Removes every Smart Delete row of one server.
     */
    public int deleteItemByServerUniqueId(String serverUniqueId) {
        ArrayList<String> args = new ArrayList<>();
        args.add(serverUniqueId);
        return delete("deleteItemByServerUniqueId", "server_uid=?", args);
    }

    /**
     * Version-2 step: rows migrated from version 1 have no local path; it is worked out from the
     * sync pair that holds the remote path.
     */
    public void updateDBLocalPath(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            // Runs on the database passed in by the upgrade and has no catch: an exception leaves
            // the loop and reaches the caller once the cursor has been closed.
            cursor = db.query(SmartDeleteDatabase.TABLENAME, null, "file_local_path is null", null, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex(SmartDeleteDatabase.COLUMNNAME_ID));
                String serverUid = cursor.getString(cursor.getColumnIndex(SmartDeleteDatabase.COLUMNNAME_SERVER_UNIQUE_ID));
                String remotePath = cursor.getString(cursor.getColumnIndex(SmartDeleteDatabase.COLUMNNAME_REMOTE_FILEPATH));
                // The local path is looked up through FolderSyncPairManager for that server and
                // remote path, and stored exactly as returned.
                String localPath = FolderSyncPairManager.getInstance(QsyncApplication.mAppContext).getFolderSyncLocalDir(serverUid, remotePath);
                ContentValues values = new ContentValues();
                values.put(SmartDeleteDatabase.COLUMNNAME_LOCAL_FILEPATH, localPath);
                db.update(SmartDeleteDatabase.TABLENAME, values, "_id=?", new String[]{id});
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Version-4 step: is_folder came in with version 4. A folder row is told by the trailing '/'
     * of its remote path, and item_key is set again from the remote path.
     */
    public void upgradeRemotePathData(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            // Every row is rewritten, not only rows without values, so afterwards is_folder and
            // item_key agree with each row's current remote path.
            cursor = db.query(SmartDeleteDatabase.TABLENAME, null, null, null, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex(SmartDeleteDatabase.COLUMNNAME_ID));
                String remotePath = cursor.getString(cursor.getColumnIndex(SmartDeleteDatabase.COLUMNNAME_REMOTE_FILEPATH));
                // A row without a remote path cannot be classified and keeps its old values.
                if (remotePath == null)
                    continue;
                ContentValues values = new ContentValues();
                values.put(SmartDeleteDatabase.COLUMNNAME_IS_FOLDER, remotePath.endsWith("/") ? 1 : 0);
                values.put(SmartDeleteDatabase.COLUMNNAME_ITEM_KEY, remotePath.hashCode());
                db.update(SmartDeleteDatabase.TABLENAME, values, "_id=?", new String[]{id});
            }
        } catch (Exception e) {
            DebugLog.log(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Shared body of the list deletes: the caller builds where and args in matching order. A
     * failure is logged and reported as 0 rows.
     */
    private int delete(String tag, String where, List<String> args) {
        int count = 0;
        SQLiteDatabase db = getWritableDatabase();
        synchronized (mDatabaseLock) {
            try {
                count = db.delete(SmartDeleteDatabase.TABLENAME, where, args.toArray(new String[0]));
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
        DebugLog.log(tag + ", SmartDelete db delete:" + count);
        return count;
    }

    /**
     * "column like ? or ..." over the paths, each bound as path + extra + '%'; a file path (no
     * trailing '/') with no extra is matched whole instead. No path gives a clause that matches
     * nothing.
     */
    private static String likeClause(String column, List<String> paths, List<String> args, String extra) {
        // "0" is SQL false, so the enclosing "server_uid=? and (0)" selects no row, where an empty
        // clause would select every row of the server.
        if (paths == null || paths.isEmpty())
            return "0";
        StringBuilder clause = new StringBuilder();
        for (String path : paths) {
            // Only the no-extra case uses equality for files; with "_", a file path still becomes
            // a LIKE pattern.
            boolean file = extra.isEmpty() && path != null && !path.endsWith("/");
            clause.append(clause.length() > 0 ? " or " : "").append(column).append(file ? "=?" : " like ?");
            // A null path is bound as extra plus "%"; with no extra that is just "%".
            args.add(file ? path : (path == null ? "" : path) + extra + "%");
        }
        return clause.toString();
    }

    private static String filterClause(String serverUniqueId, List<String> remotePathKeys, List<String> localPathKeys, List<String> args) {
        StringBuilder where = new StringBuilder("server_uid=?");
        args.add(serverUniqueId);
        String[] columns = {SmartDeleteDatabase.COLUMNNAME_REMOTE_FILEPATH, SmartDeleteDatabase.COLUMNNAME_LOCAL_FILEPATH};
        List<?>[] keys = {remotePathKeys, localPathKeys};
        for (int i = 0; i < columns.length; i++) {
            if (keys[i] == null)
                continue;
            for (Object key : keys[i]) {
                // Null or empty keys are skipped, so an empty search text filters nothing. The
                // remaining keys are ANDed: remote keys "img" and "2020" must both appear in the
                // path.
                if (key == null || key.toString().isEmpty())
                    continue;
                where.append(" and ").append(columns[i]).append(" like ?");
                // Each key is bound as "%key%", which makes it a substring match.
                args.add("%" + key + "%");
            }
        }
        return where.toString();
    }

    private static String orderBy(String sortBy) {
        String column = SmartDeleteDatabase.COLUMNNAME_DELETE_TIME;
        String direction = " ASC";
        if (sortBy != null && !sortBy.isEmpty()) {
            try {
                String[] split = sortBy.split(",");
                // "1,0" selects SORT_COLUMNS[1], the modify time, in descending order. Index 2 or
                // 3 holds null and keeps delete_time. A non-number or an out-of-range index
                // throws, is logged, and leaves the default or whatever part was already set.
                String sortColumn = SORT_COLUMNS[Integer.parseInt(split[0])];
                if (sortColumn != null)
                    column = sortColumn;
                // A missing direction, or any value other than 0, sorts ascending.
                if (split.length > 1 && Integer.parseInt(split[1]) == 0)
                    direction = " DESC";
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
        return column + direction;
    }

    private List<FileItem> queryFileItems(String where, List<String> args, String orderBy, String limit) {
        ArrayList<FileItem> itemList = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        try {
            // Each row becomes a FileItem of the stored kind, with its local and remote paths.
            // Size, modify time and delete time are copied as text, and the delete time goes into
            // the insert time.
            cursor = db.query(SmartDeleteDatabase.TABLENAME, null, where, args.toArray(new String[0]), null, null, orderBy, limit);
            while (cursor != null && cursor.moveToNext()) {
                boolean isFolder = cursor.getInt(cursor.getColumnIndex(SmartDeleteDatabase.COLUMNNAME_IS_FOLDER)) == 1;
                FileItem item = FileItem.newFileItem(isFolder,
                        cursor.getString(cursor.getColumnIndex(SmartDeleteDatabase.COLUMNNAME_LOCAL_FILEPATH)),
                        cursor.getString(cursor.getColumnIndex(SmartDeleteDatabase.COLUMNNAME_REMOTE_FILEPATH)));
                item.setServerUniqueId(cursor.getString(cursor.getColumnIndex(SmartDeleteDatabase.COLUMNNAME_SERVER_UNIQUE_ID)));
                item.setSize(cursor.getString(cursor.getColumnIndex(SmartDeleteDatabase.COLUMNNAME_FILE_TOTAL_SIZE)));
                item.setTime(cursor.getString(cursor.getColumnIndex(SmartDeleteDatabase.COLUMNNAME_MODIFY_TIME)));
                item.setInsertTime(cursor.getString(cursor.getColumnIndex(SmartDeleteDatabase.COLUMNNAME_DELETE_TIME)));
                itemList.add(item);
            }
        } catch (Exception e) {
            DebugLog.log(e);
            // A failed query returns null rather than an empty list, so "no rows" and "error" give
            // different results.
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return itemList;
    }
}
