/*
 * Keeps the sync log table in SQLite through one shared instance. insertQsyncLog upserts batches
 * of ContentValues and, for some folder-sync entries, prunes older rows for the same path. The
 * query methods read the newest _id or a page of rows from a given _id onward, and the delete
 * methods remove rows by log_id, account, path, server_uid or sync type. Writes run inside
 * synchronized(mDatabaseLock), inherited from QsyncProDatabase, so writers on different threads
 * are serialized on that lock. Most methods use the protected TableName field, so a subclass that
 * reassigns it reuses them on another table.
 */
package com.zendavel.qsyncpro.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zendavel.qsyncpro.database.base.QsyncProDatabase;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FilenameUtils;

public class QsyncLogDatabaseManager extends QsyncProDatabase {
    /**
     * Non-final and protected so that a subclass constructor can point the inherited methods at
     * another table with the same columns.
     */
    protected String TableName = "Qsynclog";
    /**
     * Created eagerly when the class loads. The constructor is protected, so subclasses build
     * their own instances instead of sharing this one.
     */
    private static final QsyncLogDatabaseManager ourInstance = new QsyncLogDatabaseManager();
    /**
     * Holds a copy of the last row inserted here, plus its new _id. It is static, so every
     * instance shares it, including subclass instances that write another table.
     */
    private static ContentValues mLastInsertItem = null;

    public static QsyncLogDatabaseManager getInstance() {
        return ourInstance;
    }

    protected QsyncLogDatabaseManager() {}

    /**
     * Writes each entry as a log row: first it updates rows that match ten identifying columns,
     * then it inserts when nothing was updated. Entries whose insert still fails get one more try
     * after the loop. A null list returns at once, and an empty list does nothing. Each entry must
     * hold log_id, action, is_folder and sync_type, because unboxing a missing one throws into the
     * outer catch. That stops the batch, and any open transaction rolls back.
     */
    public void insertQsyncLog(String cs_name,ArrayList<ContentValues> _arraylistContentValue) {
        if (_arraylistContentValue == null)
            return;

        int iCmdSize = _arraylistContentValue.size();
        String TAG = cs_name;
        SQLiteDatabase db = getWritableDatabase();
        // Records whether this call opened a transaction, so that finally ends only a transaction
        // it began.
        boolean transig_do = false;

        synchronized (mDatabaseLock) {
            ArrayList<ContentValues> failTransFiles = new ArrayList<>();
            try {
                // A single entry runs without an explicit transaction. Two or more entries are
                // grouped so they commit together.
                if (iCmdSize > 1) {
                    db.beginTransaction();
                    transig_do = true;
                }
                for (ContentValues _contentValue : _arraylistContentValue) {
                    long log_id = _contentValue.getAsLong("log_id");
                    String user = _contentValue.getAsString("user");
                    String old_filepath = _contentValue.getAsString("old_filepath");
                    String filepath = _contentValue.getAsString("filepath");
                    String file_local_path = _contentValue.getAsString("file_local_path");
                    String display_path = _contentValue.getAsString("display_path");
                    int action = _contentValue.getAsInteger("action");
                    int is_folder = _contentValue.getAsInteger("is_folder");
                    String device = _contentValue.getAsString("device");
                    String nas_uid = _contentValue.getAsString("nas_uid");
                    String NasUserUid = _contentValue.getAsString("NasUserUid");
                    String server_uid = _contentValue.getAsString("server_uid");
                    int sync_type = _contentValue.getAsInteger("sync_type");
                    // Bind values in the same order as the WHERE placeholders below.
                    // file_local_path, server_uid and sync_type are not matched on, so they change
                    // only through the updated values.
                    String[] parameters = {String.valueOf(log_id),
                            user,
                            old_filepath,
                            filepath,
                            display_path,
                            String.valueOf(action),
                            String.valueOf(is_folder),
                            device,
                            nas_uid,
                            NasUserUid
                    };
                    // Returns the number of rows changed, so 0 means no existing row matched and
                    // the entry must be inserted.
                    long result = db.updateWithOnConflict(TableName, _contentValue, "log_id=? and user=? and old_filepath=? and filepath=? and display_path=? and action=? and is_folder=? and device=? and nas_uid=? and NasUserUid=?", parameters, SQLiteDatabase.CONFLICT_REPLACE);
                    if (result <= 0) {
                        // With CONFLICT_ABORT a constraint failure throws, and it is caught here as
                        // a result of -1. That entry is then queued in failTransFiles for a second
                        // attempt.
                        try {
                            // On success this returns the new row's _id, so from here on result
                            // holds an id rather than a row count.
                            result = db.insertWithOnConflict(TableName, null, _contentValue, SQLiteDatabase.CONFLICT_ABORT);
                        } catch (SQLException e) {
                            result = -1;
                        }
                        DebugLog.log(String.format("[SYNC] - insertQsyncLog, from:%s, Rlt:%s, logId:%s, fP:%s, fLP:%s, act:%d, isF:%d, typ:%s, sUid:%s",
                                                   TAG, result, log_id, filepath, file_local_path, action, is_folder, sync_type, server_uid));
                        if (result > 0) {
                            int tmpId = -1;
                            if (mLastInsertItem != null) {
                                // The _id was stored as a long. getAsInteger converts it, and
                                // tmpId is widened back to long for the comparison below.
                                tmpId = mLastInsertItem.getAsInteger("_id");
                            }
                            // A new id that differs from the remembered one replaces the memory.
                            // For example, a remembered _id 41 and a new insert returning 42 just
                            // make this row the remembered item.
                            if (tmpId != result) {
                                mLastInsertItem = new ContentValues(_contentValue);
                                mLastInsertItem.put("_id", result);
                            }else{
                                // Same _id as the last inserted item: insert a copy of that item again
                                ContentValues tmpItem = new ContentValues(mLastInsertItem);
                                // Dropping _id lets SQLite assign a fresh autoincrement key to the
                                // copy. The remembered item itself is left unchanged.
                                tmpItem.remove("_id");
                                long reResult = db.insert(TableName, null, tmpItem);
                                DebugLog.log(String.format("[SYNC] - re.insertQsyncLog, from:%s, Rlt:%s, logId:%s, fP:%s, fLP:%s, act:%d, isF:%d, typ:%s, sUid:%s",
                                                           TAG, reResult, log_id, filepath, file_local_path, action, is_folder, sync_type, server_uid));
                            }
                        }
                        // Entries that still have no row are kept for the retry pass after the
                        // loop.
                        if (result <= 0)
                            failTransFiles.add(_contentValue);

                        // Runs only when the update matched nothing, and only for folder-sync
                        // entries with a negative log_id. It runs whether or not the insert above
                        // succeeded.
                        if(log_id<0 && sync_type==OfflineFileInfoDatabaseManager.SyncType.FOLDER_SYNC.ordinal()){
                            String _deletelogid="";
                            // Match on file_local_path if it is set, otherwise on filepath
                            String sColumnNameFilePath = (file_local_path!=null)&&(!file_local_path.isEmpty())?
                                                                        "file_local_path" :
                                                                        "filepath";
                            String sFilePathValue = (file_local_path!=null)&&(!file_local_path.isEmpty())?
                                                                        file_local_path :
                                                                        filepath;

                            Cursor nQuerycursor = null;
                            try {
                                // Lists newest first the rows for this path whose action is one of
                                // the listed codes. The column names and the code list are
                                // formatted into the SQL; only the path value is bound.
                                String tmp_query_str = String.format(
                                        "SELECT %s, %s, %s, %s FROM %s WHERE %s = ? and %s in " +
                                                "('%s') ORDER BY _id DESC",
                                        "_id", "log_id",
                                        "file_local_path",
                                        "action", TableName,
                                        sColumnNameFilePath,
                                        "action",
                                        "10','14','4','124','120"+"','121");

                                // String.valueOf turns a null path into the text "null", so the
                                // bind argument is never null.
                                nQuerycursor = db.rawQuery(tmp_query_str, new String[]{String.valueOf(sFilePathValue)});
                                // Pruning needs at least two matches: the row with the highest _id
                                // is kept, and the older ones are candidates for deletion.
                                if (nQuerycursor != null && nQuerycursor.getCount() > 1) {
                                    if(nQuerycursor.moveToFirst()){
                                        int nAction = nQuerycursor.getInt(nQuerycursor.getColumnIndex("action"));
                                        // If the newest matching row's action is not 10, the
                                        // offline record is unmarked as deleted. filepath is split
                                        // into its directory, with trailing separator, and its
                                        // name: "/a/b/c.txt" gives "/a/b/" and "c.txt".
                                        if(nAction!=10) {
                                            String full_path =  FilenameUtils.getFullPath(filepath);
                                            String file_name = FilenameUtils.getName(filepath);
                                            OfflineFileInfoDatabaseManager.getInstance().unMarkAsDeleted(server_uid, nas_uid, NasUserUid, full_path, file_name);
                                        }
                                        if(nQuerycursor.moveToNext()){
                                            do{
                                                long localqsynclogid = nQuerycursor.getLong(nQuerycursor.getColumnIndex("_id"));
                                                long qsynclogid = nQuerycursor.getLong(nQuerycursor.getColumnIndex("log_id"));
                                                nAction = nQuerycursor.getInt(nQuerycursor.getColumnIndex("action"));
                                                // Only older rows whose log_id is zero or negative
                                                // are deleted. For example, _ids 9, 7, 5 with
                                                // log_ids -1, 0, 12 keep 9 as newest, add 7, and
                                                // keep 5.
                                                if(qsynclogid<=0){
                                                    _deletelogid += String.valueOf(localqsynclogid)+",";
                                                }
                                            }while(nQuerycursor.moveToNext());

                                            if(!_deletelogid.equals("")){
                                                // Drops the trailing comma so the ids form an IN
                                                // list: "7,3," becomes "7,3".
                                                _deletelogid = _deletelogid.substring(0,_deletelogid.length()-1);
                                            }
                                        }
                                    }
                                }

                                if(!_deletelogid.equals("")){
                                    // The ids are integers read from the _id column, joined by
                                    // commas and formatted straight into the IN clause.
                                    db.execSQL(String.format("DELETE FROM %s WHERE %s in (%s)", TableName, "_id",_deletelogid));
                                    DebugLog.log("[SYNC] - delete qsync log id:"+_deletelogid);
                                }
                            } catch (Exception e) {
                                // Pruning errors are logged and swallowed, so the remaining
                                // entries in the batch are still written.
                                DebugLog.log(e);
                            } finally {
                                if (nQuerycursor != null) {
                                    nQuerycursor.close();
                                }
                            }
                        }
                    }
                }
                // Retry pass. When a transaction is open, the rows so far are committed and, after
                // a 100 ms pause, a new transaction begins. Each failed entry is then inserted
                // once more and its result is only logged; entries that fail again are not
                // retried.
                if (failTransFiles.size() > 0) {
                    if (transig_do) {
                        db.setTransactionSuccessful();
                        db.endTransaction();
                        Thread.sleep(100);
                        db.beginTransaction();
                    }
                    for(ContentValues cVal : failTransFiles) {
                        long log_id = cVal.getAsLong("log_id");
                        String filepath = cVal.getAsString("filepath");
                        String file_local_path = cVal.getAsString("file_local_path");
                        int action = cVal.getAsInteger("action");
                        int is_folder = cVal.getAsInteger("is_folder");
                        String server_uid = cVal.getAsString("server_uid");
                        int sync_type = cVal.getAsInteger("sync_type");
                        // A throw here reaches the outer catch. That skips the remaining retries
                        // and leaves the second transaction uncommitted, while rows committed
                        // before the pause stay.
                        long result = db.insertWithOnConflict(TableName, null, cVal, SQLiteDatabase.CONFLICT_NONE);
                        DebugLog.log(String.format("[SYNC] - retry.insertQsyncLog, from:%s, Rlt:%s, logId:%s, fP:%s, fLP:%s, act:%d, isF:%d, typ:%s, sUid:%s",
                                TAG, result, log_id, filepath, file_local_path, action, is_folder, sync_type, server_uid));
                    }
                }
                // Marks the transaction currently open to commit when finally ends it; this is the
                // first transaction, or the one reopened for retries.
                if (transig_do)
                    db.setTransactionSuccessful();
            } catch (Exception e) {
                DebugLog.log(e);
            } finally {
                // Without setTransactionSuccessful having run, ending the transaction rolls it
                // back.
                if (transig_do)
                    db.endTransaction();
            }
        }
    }

    /**
     * Returns the _id of the newest row, or -1 when nasUid is null, nothing matches or the query
     * fails. A NasUserUid equal to nasUid filters on nas_uid alone, and a different one matches
     * either value. A null NasUserUid ignores the NAS and filters on three sync types.
     */
    public long getLastQsyncLogdbId(@NonNull String nasUid, @Nullable String NasUserUid) {
        if (nasUid == null)
            return -1;

        long nLastId = -1;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        String selection = null;
        String[] selectionArgs = null;

        if (NasUserUid != null) {
            if (NasUserUid.equals(nasUid)) {
                selectionArgs = new String[]{nasUid};
                selection = "nas_uid" + "=?";
            } else {
                selection = String.format("%s in (?, ?)", "nas_uid");
                selectionArgs = new String[]{nasUid, NasUserUid};
            }
        } else {
            // Ordinals are formatted in as integer literals. Locale.ENGLISH keeps the digits ASCII
            // whatever the device locale.
            selection = String.format(Locale.ENGLISH, "%s in (%d, %d, %d)", "sync_type", OfflineFileInfoDatabaseManager.SyncType.NOT_SYNC.ordinal(), OfflineFileInfoDatabaseManager.SyncType.FOLDER_SYNC.ordinal(), OfflineFileInfoDatabaseManager.SyncType.OFFLINE_BROWSE.ordinal());
        }

        try {
            // Rows sharing nas_uid and log_id collapse into one group. The result is sorted by _id
            // descending and limited to the first row.
            cursor = db.query(TableName, null, selection, selectionArgs, "nas_uid" + ", " + "log_id", null, "_id" + " DESC", "1");
            if (cursor != null && cursor.moveToFirst()) {
                nLastId = cursor.getLong(cursor.getColumnIndex("_id"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return nLastId;
    }

    /**
     * Returns an open cursor, which the caller must close, over up to 50 rows with _id at or above
     * fromLogId. Rows are grouped by nas_uid and log_id and sorted by sync_type descending, then
     * _id ascending. The NAS filter matches getLastQsyncLogdbId, except that a null NasUserUid
     * applies no NAS or type filter. Returns null for a null nasUid or a failed query.
     */
    public Cursor getQsyncLog(@NonNull String nasUid, @Nullable String NasUserUid, long fromLogId) {
        if (nasUid == null)
            return null;

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        String selection = null;
        String[] selectionArgs = null;

        if (NasUserUid != null) {
            if (NasUserUid.equals(nasUid)) {
                selectionArgs = new String[]{nasUid, String.valueOf(fromLogId)};
                selection = "nas_uid" + "=? and " +
                        "_id" + ">=?";
            } else {
                selection = String.format("%s in (?, ?) and %s >=?",
                        "nas_uid", "_id");
                selectionArgs = new String[]{nasUid, NasUserUid, String.valueOf(fromLogId)};
            }
        } else {
            selection = String.format("%s >=?", "_id");
            selectionArgs = new String[]{String.valueOf(fromLogId)};
        }
        try {
            cursor = db.query(TableName, null, selection, selectionArgs, "nas_uid" + ", " + "log_id", null, "sync_type" + " DESC, " + "_id" + " ASC", "50");
        } catch (Exception e) {
            DebugLog.log(e);
            return null;
        }
        return cursor;
    }

    /**
     * Deletes every row with this log_id and returns how many were removed, or 0 on error.
     */
    public int deleteQsyncLog(long log_id) {
        SQLiteDatabase db = getWritableDatabase();
        int result = 0;
        synchronized (mDatabaseLock) {
            try {
                result = db.delete(TableName, "log_id" + "=?", new String[]{String.valueOf(log_id)});
                DebugLog.log("deleteQsyncLog, logId:" + log_id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * When both values are non-empty, rows must match nas_uid and NasUserUid together. When only
     * one is non-empty, its column alone is matched, and two empty strings delete nothing. Only
     * two nulls return early; a single null throws inside the try and is caught.
     */
    public void delete(String NasAddr, String Account) {
        if(NasAddr==null && Account==null)
            return;
        SQLiteDatabase db = getWritableDatabase();
        synchronized (mDatabaseLock) {
            try {
                if (!NasAddr.equals("") && !Account.equals(""))
                    db.delete(TableName, "nas_uid" + "=? and " + "NasUserUid" + "=?", new String[]{NasAddr, Account});
                else if (!NasAddr.equals("") && Account.equals(""))
                    db.delete(TableName, "nas_uid" + "=?", new String[]{NasAddr});
                else if (NasAddr.equals("") && !Account.equals(""))
                    db.delete(TableName, "NasUserUid" + "=?", new String[]{Account});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes rows for one filepath whose sync_type equals the enum's ordinal.
     */
    public void deleteByFilePath(String file_path, OfflineFileInfoDatabaseManager.SyncType type ){
        if (file_path == null || type ==null) {
            return;
        }

        SQLiteDatabase db = getWritableDatabase();

        synchronized (mDatabaseLock) {
            try {
                db.delete(TableName, String.format("%s =? and %s =?"
                        , "filepath"
                        , "sync_type")
                        , new String[]{file_path, String.valueOf(type.ordinal())});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true once the delete has run, even if no row matched. Returns false for a null id or
     * an error.
     */
    public boolean deleteByServerUniqueId(String server_syncfolder_path_unique_id) {
        if (server_syncfolder_path_unique_id == null)
            return false;
        SQLiteDatabase db = getWritableDatabase();
        synchronized (mDatabaseLock) {

            try {
                db.delete(TableName, "server_uid" + "=?", new String[]{server_syncfolder_path_unique_id});
                return true;
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }

        return false;
    }

    public void deleteAllFolderSync() {
        SQLiteDatabase db = getWritableDatabase();
        synchronized (mDatabaseLock) {
            try{
                // Deletes folder-sync rows for every server_uid.
                db.delete(TableName, "sync_type" + "=?", new String[]{String.valueOf(OfflineFileInfoDatabaseManager.SyncType.FOLDER_SYNC.ordinal())});
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes folder-sync rows for one server_uid whose filepath meets the condition that
     * SyncUtils.createSqlLikeStr builds from the folder list. That condition is pasted into the
     * WHERE clause inside parentheses.
     */
    public void deleteFolderSync(String server_syncfolder_path_unique_id, List<String> arrayFolderPathofServer) {
        String sql_where_filepath="";
        sql_where_filepath = SyncUtils.createSqlLikeStr(arrayFolderPathofServer,"filepath");

        SQLiteDatabase db = getWritableDatabase();
        synchronized (mDatabaseLock) {
            try {
                db.delete(TableName, String.format("%s=? and %s=? and (%s)", "server_uid", "sync_type", sql_where_filepath), new String[]{server_syncfolder_path_unique_id, String.valueOf(OfflineFileInfoDatabaseManager.SyncType.FOLDER_SYNC.ordinal())});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void deleteAllOfflineBrowse() {
        SQLiteDatabase db = getWritableDatabase();
        synchronized (mDatabaseLock) {
            try{
                db.delete(TableName, "sync_type" + "=?", new String[]{String.valueOf(OfflineFileInfoDatabaseManager.SyncType.OFFLINE_BROWSE.ordinal())});
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Counts rows with this server_uid. An error is logged and gives 0.
     */
    public long getCount(String server_syncfolder_path_unique_id){
        SQLiteDatabase db = getReadableDatabase();
        long count=0;
        synchronized (mDatabaseLock) {
            try{
                count = DatabaseUtils.queryNumEntries(db, TableName, "server_uid" + "=?", new String[]{server_syncfolder_path_unique_id});
            }catch (Exception e) {
                DebugLog.log(e);
            }
        }
        return count;
    }

    /**
     * Counts by log_id in the Qsynclog table named here, not TableName, so a subclass instance
     * still checks the main table.
     */
    public boolean isLogExistByLogid(long logId) {
        SQLiteDatabase db = getWritableDatabase();
        long tmpcount=0;

        synchronized (mDatabaseLock) {
            try {
                String sWhereCondition;
                sWhereCondition = "log_id =?";
                tmpcount = DatabaseUtils.queryNumEntries(db,
                        "Qsynclog",
                        sWhereCondition,
                        new String[]{String.valueOf(logId)});
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
        return (tmpcount > 0);
    }
}
