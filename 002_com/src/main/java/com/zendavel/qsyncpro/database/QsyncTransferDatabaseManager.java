/*
 * Stores and queries transfer records in the TransferStatus table through one shared instance, for
 * upload, download and sync tasks keyed mostly by server_unique_id, nas_uid, NasUserUid, from_path
 * and file_name. Writes run inside the inherited mDatabaseLock, while most reads do not take it.
 * Some reads return open Cursors that the caller must close. storePreviousTransferStatusInfo and
 * reStorePreviousTransferStatusInfo form a pair that snapshots three status columns and later
 * writes them back. Most failures are logged or printed and reported as 0, -1, false, null or an
 * empty list rather than thrown.
 */
package com.zendavel.qsyncpro.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.Nullable;

import com.zendavel.qsyncpro.database.base.QsyncProDatabase;
import com.zendavel.qsyncpro.transferstatus.FileListDefineValue;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.zendavel.qsyncpro.transferstatus.TransferStatusDefineValue;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public final class QsyncTransferDatabaseManager extends QsyncProDatabase {

    /**
     * Created eagerly; with the private constructor, getInstance is the only way to reach it, so
     * every caller shares the same inherited database and mDatabaseLock.
     */
    private static final QsyncTransferDatabaseManager ourInstance = new QsyncTransferDatabaseManager();

    public static QsyncTransferDatabaseManager getInstance() {
        return ourInstance;
    }

    private QsyncTransferDatabaseManager() {

    }

    /**
     * Forces the inherited database to open once, so a failure on first open is logged here
     * instead of surfacing in a later query.
     */
    public void initDatabase() {
        try {
            getReadableDatabase();
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    /**
     * Returns a Cursor over the row whose _id equals dbid, or null if the query throws. The caller
     * owns the Cursor and must close it. Reads are not taken under mDatabaseLock.
     */
    public Cursor getTransferStatusItem(int dbid) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor dataCursor = null;
        try {
            String whereClause = String.format("%s =?", "_id");
            dataCursor = db.query("TransferStatus",
                    null,
                    whereClause,
                    new String[]{String.valueOf(dbid)},
                    null,
                    null,
                    null);
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return dataCursor;
    }

    /**
     * Looks up the first matching row through the inherited basequery with a new
     * QsyncTransferDatabase. Returns its _id, or -1 when nothing matches or an exception is
     * thrown. The Cursor is always closed here.
     */
    public long queryDBid(String nasUid, String userUid, String fromPath, String file_name, String serverUniqueId) {
        long dbid = -1;
        Cursor dataCursor = null;
        try {
            dataCursor = basequery(new QsyncTransferDatabase(), nasUid, userUid, fromPath, file_name, serverUniqueId);
            if (dataCursor != null && dataCursor.moveToFirst()) {
                int index = dataCursor.getColumnIndex("_id");
                dbid = dataCursor.getLong(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dataCursor != null)
                dataCursor.close();
        }
        return dbid;
    }

    /**
     * DatabaseUtils.stringForQuery throws SQLiteDoneException when no row has this _id, and this
     * method does not catch it.
     */
    public String getPreviousTransferStatusByDbid(long dbid) {
        SQLiteDatabase db = this.getWritableDatabase();
        String queryCmd = String.format("select %s from %s where %s =?", "task_status_prev", "TransferStatus", "_id");
        return DatabaseUtils.stringForQuery(db, queryCmd, new String[]{String.valueOf(dbid)});
    }

    public void storePreviousTransferStatusInfo(String nasUid, String userUid, String fromPath, String file_name, String serverUniqueId) {
        // Resolves the row id first. The UPDATE below is built by string formatting around this
        // id, so it changes only the row with that _id.
        long dbid = queryDBid(nasUid, userUid, fromPath, file_name, serverUniqueId);

        SQLiteDatabase db = this.getWritableDatabase();

        // Each correlated subselect reads a column from the same row. As a result, task_status 3
        // becomes task_status_prev 3, and task_todo and action_type are copied into their _prev
        // columns in the same way.
        String whereClause = String.format("from %s where _id=%s", "TransferStatus", dbid);
        String queryCmd = String.format("Update %s set %s = (Select %s %s), %s = (Select %s %s), %s = (Select %s %s) where _id=%s",
                "TransferStatus",
                "task_status_prev",
                "task_status",
                whereClause,
                "task_todo_prev",
                "task_todo",
                whereClause,
                "action_type_prev",
                "action_type",
                whereClause,
                dbid);

        // The SQL is run under mDatabaseLock, so it cannot interleave with other locked writes.
        synchronized (mDatabaseLock) {
            db.execSQL(queryCmd);
        }
    }

    /**
     * Reverse of storePreviousTransferStatusInfo: copies task_status_prev, task_todo_prev and
     * action_type_prev back into the live columns of the same row. The live values are lost unless
     * they were stored first.
     */
    public void reStorePreviousTransferStatusInfo(String nasUid, String userUid, String fromPath, String file_name, String serverUniqueId) {
        long dbid = queryDBid(nasUid, userUid, fromPath, file_name, serverUniqueId);

        SQLiteDatabase db = this.getWritableDatabase();

        // Same correlated-subselect form as the store method, with source and target columns
        // swapped.
        String whereClause = String.format("from %s where _id=%s", "TransferStatus", dbid);
        String queryCmd = String.format("Update %s set %s = (Select %s %s), %s = (Select %s %s), %s = (Select %s %s) where _id=%s",
                "TransferStatus",
                "task_status",
                "task_status_prev",
                whereClause,
                "task_todo",
                "task_todo_prev",
                whereClause,
                "action_type",
                "action_type_prev",
                whereClause,
                dbid);

        synchronized (mDatabaseLock) {
            db.execSQL(queryCmd);
        }
    }

    /**
     * condition is a comma-separated SQL list that is inserted verbatim inside the IN or NOT IN
     * parentheses. isIn chooses between the two. Returns a Cursor ordered by folder_sync_type
     * descending and then insert_time ascending, or null on error. The caller must close it.
     */
    public Cursor getTransferStatus(String serverUniqueId, int actionType, String condition, boolean isIn) {
        SQLiteDatabase db = this.getReadableDatabase();
        String condType = isIn ? "in" : "Not in";
        Cursor dataCursor = null;
        try {
            String whereClause;
            // Passing TYPE_SYNC selects both sync directions: the ordinals of TYPE_SYNC_UPLOAD and
            // TYPE_SYNC_DOWNLOAD are written as quoted literals in one IN list.
            if (actionType == TransferStatusDefineValue.TypeCode.TYPE_SYNC.ordinal()) {
                whereClause = String.format("%s in ('%s', '%s')",
                        "action_type",
                        TransferStatusDefineValue.TypeCode.TYPE_SYNC_UPLOAD.ordinal(),
                        TransferStatusDefineValue.TypeCode.TYPE_SYNC_DOWNLOAD.ordinal());
            } else {
                whereClause = String.format("%s = '%s'",
                        "action_type",
                        actionType);
            }
            // Without a server id, only the action type and the status list filter the rows, and
            // no bind arguments are needed.
            if (serverUniqueId == null) {
                whereClause += String.format(" and %s %s (%s)",
                        "task_status",
                        condType,
                        condition);
                dataCursor = db.query("TransferStatus",
                        null,
                        whereClause,
                        null,
                        null,
                        null,
                        "folder_sync_type DESC, insert_time ASC");
            } else {
                // The closing parenthesis is appended to the local copy of condition, so the
                // format's "(%s and" closes the list before the server filter. For example, "1,2"
                // gives " and task_status in (1,2) and server_unique_id =?".
                condition += ")";
                whereClause += String.format(" and %s %s (%s and %s =?",
                        "task_status",
                        condType,
                        condition,
                        "server_unique_id");
                dataCursor = db.query("TransferStatus",
                        null,
                        whereClause,
                        new String[]{serverUniqueId},
                        null,
                        null,
                        "folder_sync_type DESC, insert_time ASC");
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return dataCursor;
    }

    /**
     * Counts the rows that getTransferStatus would return for the same arguments, using
     * DatabaseUtils.queryNumEntries. Returns 0 if the query throws.
     */
    public long getTransferStatusCount(String serverUniqueId, int actionType, String condition, boolean isIn) {
        SQLiteDatabase db = this.getReadableDatabase();
        String condType = isIn ? "in" : "Not in";
        long cnt = 0;
        try {
            //add action_type
            String whereClause;
            if (actionType == TransferStatusDefineValue.TypeCode.TYPE_SYNC.ordinal()) {
                whereClause = String.format("%s in ('%s', '%s')",
                        "action_type",
                        TransferStatusDefineValue.TypeCode.TYPE_SYNC_UPLOAD.ordinal(),
                        TransferStatusDefineValue.TypeCode.TYPE_SYNC_DOWNLOAD.ordinal());
            } else {
                whereClause = String.format("%s = '%s'",
                        "action_type",
                        actionType);
            }
            if (serverUniqueId == null) {
                whereClause += String.format(" and %s %s (%s)",
                        "task_status",
                        condType,
                        condition);
                cnt = DatabaseUtils.queryNumEntries(db,
                        "TransferStatus",
                        whereClause,
                        null);
            } else {
                // Same parenthesis trick as in getTransferStatus: the list is closed before
                // server_unique_id =? is added.
                condition += ")";
                whereClause += String.format(" and %s %s (%s and %s =?",
                        "task_status",
                        condType,
                        condition,
                        "server_unique_id");
                cnt = DatabaseUtils.queryNumEntries(db,
                        "TransferStatus",
                        whereClause,
                        new String[]{serverUniqueId});
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return cnt;
    }

    /**
     * Deletes rows that match the same action-type and status filter and that are also among the
     * num rows with the oldest complete_time. Returns the number deleted, or 0 on error.
     */
    public long deleteTopXItems(int num, String serverUniqueId, int actionType, String condition, boolean isIn) {
        SQLiteDatabase db = this.getReadableDatabase();
        String condType = isIn ? "in" : "Not in";
        // The subselect ranks the whole table and does not use the filter. With num 5, only those
        // of the five oldest rows overall that also pass the filter are deleted, so fewer than
        // five rows can go.
        String limitClause = String.format(" and %s in (Select %s from %s order by %s ASC limit %s)", "_id",
                "_id",
                "TransferStatus",
                "complete_time",
                String.valueOf(num));
        long cnt = 0;
        try {
            //add action_type
            String whereClause;
            if (actionType == TransferStatusDefineValue.TypeCode.TYPE_SYNC.ordinal()) {
                whereClause = String.format("%s in ('%s', '%s')",
                        "action_type",
                        TransferStatusDefineValue.TypeCode.TYPE_SYNC_UPLOAD.ordinal(),
                        TransferStatusDefineValue.TypeCode.TYPE_SYNC_DOWNLOAD.ordinal());
            } else {
                whereClause = String.format("%s = '%s'",
                        "action_type",
                        actionType);
            }
            if (serverUniqueId == null) {
                whereClause += String.format(" and %s %s (%s)",
                        "task_status",
                        condType,
                        condition);
                whereClause += limitClause;
                cnt = db.delete("TransferStatus",
                        whereClause,
                        null);
            } else {
                condition += ")";
                whereClause += String.format(" and %s %s (%s and %s =?",
                        "task_status",
                        condType,
                        condition,
                        "server_unique_id");
                whereClause += limitClause;
                cnt = db.delete("TransferStatus",
                        whereClause,
                        new String[]{serverUniqueId});
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return cnt;
    }

    /**
     * Synchronized on this instance, not on mDatabaseLock. An empty or null serverUniqueId drops
     * the server filter and counts by action type only.
     */
    public synchronized int getTransferStatusCount(String serverUniqueId, int actionType) {
        SQLiteDatabase db = this.getReadableDatabase();
        String rawQuery;
        int count = 0;
        Cursor dataCursor = null;
        try {
            if (serverUniqueId != null && !serverUniqueId.isEmpty()) {
                // count('action_type') counts a string literal, so it counts every matching row,
                // the same as count(*).
                rawQuery = String.format("Select count('%s') as %s from %s where %s =? and %s =? ",
                        "action_type",
                        "itemCount",
                        "TransferStatus",
                        "action_type",
                        "server_unique_id"
                );
                dataCursor = db.rawQuery(rawQuery, new String[]{String.valueOf(actionType), serverUniqueId});
            } else {
                rawQuery = "Select count(action_type) as itemCount from TransferStatus where action_type =?";
                dataCursor = db.rawQuery(rawQuery, new String[]{String.valueOf(actionType)});
            }
            // Reads the single aggregate row. count stays 0 if the query fails.
            if (dataCursor != null && dataCursor.moveToFirst()) {
                int index = dataCursor.getColumnIndex("itemCount");
                count = dataCursor.getInt(index);
            }
        } catch (Exception e) {
            DebugLog.log(e);
        } finally {
            if (dataCursor != null) {
                dataCursor.close();
            }
        }
        return count;
    }

    /**
     * Counts rows of this action type whose task_status is in the list from
     * FileListDefineValue.getTransferringStatus().
     */
    public long getTransferStatusIncompleteCountWithTransferring(String serverUniqueId, int actionType) {
        return getTransferStatusCount(serverUniqueId, actionType, FileListDefineValue.getTransferringStatus(), true);
    }

    /**
     * Counts rows whose task_status is in the list from FileListDefineValue.getInCompleteStatus().
     */
    public long getTransferStatusIncompleteCount(String serverUniqueId, int actionType) {
        return getTransferStatusCount(serverUniqueId, actionType, FileListDefineValue.getInCompleteStatus(), true);
    }

    /**
     * Upserts each item keyed on server_unique_id, nas_uid, NasUserUid, file_name and from_path.
     * Returns the row count of the last update tried, so it is 0 when the last item was inserted
     * and -1 for an empty list or when an exception is caught; inserts are not counted. The
     * caller's ContentValues are changed in
     * place.
     */
    public int insertTransferStatus(ArrayList<ContentValues> cvs) {
        // Stays -1 when the list is empty or when every item is skipped for an empty from_path.
        int row = -1;
        if (cvs == null) return -1;

        int cvSize = cvs.size();
        SQLiteDatabase db = this.getWritableDatabase();
        boolean beginTranscation = false;
        ArrayList<ContentValues> validateInsert = new ArrayList<>();
        synchronized (mDatabaseLock) {
            try {
                // begin transaction
                if (cvSize > 1) {
                    db.beginTransaction();
                    beginTranscation = true;
                }
                for (ContentValues cv : cvs) {
                    String serverUniqueId = cv.getAsString("server_unique_id");
                    String nasUid = cv.getAsString("nas_uid");
                    String userUid = cv.getAsString("NasUserUid");
                    String file_name = cv.getAsString("file_name");
                    String fromPath = cv.getAsString("from_path");
                    String time = cv.getAsString("modify_time");
                    // getAsLong is unboxed here. A missing log_id throws NullPointerException,
                    // which the outer catch turns into -1, and the open transaction then ends
                    // without being marked successful.
                    long logID = cv.getAsLong("log_id");
                    // Both keys are taken out so the update does not overwrite the existing row's
                    // modify_time and log_id. They are put back only when the item falls through
                    // to an insert.
                    cv.remove("modify_time");
                    cv.remove("log_id");
                    // Items with an empty from_path are skipped. A null from_path throws here and
                    // ends the whole batch through the outer catch.
                    if (fromPath.isEmpty()) {
                        DebugLog.log("error: fromPath is empty");
                        continue;
                    }
                    // row is overwritten for each item, so after the loop it holds only the last
                    // update's count.
                    row = db.updateWithOnConflict(
                            "TransferStatus",
                            cv,
                            "server_unique_id=? and nas_uid=? and NasUserUid=? and file_name=? and from_path=?",
                            new String[]{serverUniqueId, nasUid, userUid, file_name, fromPath},
                            SQLiteDatabase.CONFLICT_REPLACE);

                    if (row <= 0) {
                        // no existing row was updated, insert it instead
                        cv.put("modify_time", time);
                        cv.put("log_id", logID);
                        // CONFLICT_ABORT throws on a constraint clash without ending the
                        // transaction; it is caught here as -1, so later items still run. Failed
                        // items are kept for a retry.
                        long ret;
                        try {
                            ret = db.insertWithOnConflict(
                                    "TransferStatus",
                                    null,
                                    cv,
                                    SQLiteDatabase.CONFLICT_ABORT);
                        } catch (SQLException e) {
                            ret = -1;
                        }
                        if (ret == -1) {
                            validateInsert.add(cv);
                        }
                    }
                }
                // retry the failed inserts in a new transaction
                if (validateInsert.size() > 0) {
                    // Commits the work done so far before the retry, so the successful updates and
                    // inserts are kept even if a retried insert fails. The retry then runs in a
                    // new transaction after a 100 ms pause.
                    if (beginTranscation) {
                        db.setTransactionSuccessful();
                        db.endTransaction();
                        Thread.sleep(100);
                        db.beginTransaction();
                    }
                    // The retried inserts' results are not checked and do not change row.
                    for (ContentValues cv : validateInsert) {
                        db.insertWithOnConflict(
                                "TransferStatus",
                                null,
                                cv,
                                SQLiteDatabase.CONFLICT_NONE);
                    }
                }
                // Marks the final transaction successful. The finally block ends it, and an
                // exception before this point makes the end a rollback.
                if (beginTranscation) {
                    db.setTransactionSuccessful();
                }
            } catch (Exception e) {
                DebugLog.log(e);
                row = -1;
            } finally {
                if (beginTranscation) {
                    db.endTransaction();
                }
            }
            return row;
        }
    }

    /**
     * When isSuccess is true, complete_time is set to the current UTC time inside the caller's
     * ContentValues. The match uses NAS, user, file name and from_path but not server_unique_id,
     * so matching rows on every server are updated. Returns 0 on error.
     */
    public int update(ContentValues values, String nasUid, String userUid, String fromPath, String fileName, boolean isSuccess) {
        if (isSuccess)
            values.put("complete_time", QCL_HelperUtil.getUTCDateTimeNow());

        SQLiteDatabase db = this.getWritableDatabase();

        synchronized (mDatabaseLock) {
            int ret = 0;
            try {
                ret = db.updateWithOnConflict(
                        "TransferStatus",
                        values,
                        "nas_uid=? and NasUserUid=? and file_name=? and from_path=?",
                        new String[]{nasUid, userUid, fileName, fromPath},
                        SQLiteDatabase.CONFLICT_REPLACE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ret;
        }
    }

    /**
     * condition is raw SQL with no bind arguments. A null condition leaves the update without a
     * WHERE clause, so it applies to every row. Only SQLException is caught.
     */
    public int updateTransferStatus(ContentValues values, String condition) {
        SQLiteDatabase db = this.getWritableDatabase();
        int affectRowCount = 0;
        synchronized (mDatabaseLock) {
            try {
                affectRowCount = db.updateWithOnConflict(
                        "TransferStatus",
                        values,
                        condition,
                        null,
                        SQLiteDatabase.CONFLICT_REPLACE);
            } catch (SQLException e) {
                DebugLog.log(e.getMessage());
            }
        }
        return affectRowCount;
    }

    public int updateTransferStatusById(ContentValues values, int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        int affectRowCount = 0;
        synchronized (mDatabaseLock) {
            try {
                // Locale.ENGLISH keeps the %d digits as ASCII whatever the device locale is, so
                // the id is written as SQL can read it.
                String whereClause = String.format(Locale.ENGLISH, "%s = %d", "_id", id);
                affectRowCount = db.updateWithOnConflict(
                        "TransferStatus",
                        values,
                        whereClause,
                        null,
                        SQLiteDatabase.CONFLICT_REPLACE);
            } catch (SQLException e) {
                DebugLog.log(e.getMessage());
            }
        }
        return affectRowCount;
    }

    /**
     * Updates the rows whose _id is in ids and, if condition is non-empty, that also satisfy
     * condition. A null or empty list returns 0 without opening the database.
     */
    public int updateTransferStatusByIdList(ContentValues values, String condition, ArrayList<Integer> ids) {
        int affectRowCount = 0;
        String idList = "";
        if (ids != null && ids.size() > 0) {
            int size = ids.size();
            // Builds a parenthesised list: [5] gives "(5)" and [1,2,3] gives "(1,2,3)". The first
            // and last checks can both fire for one element.
            for (int i = 0; i < size; i++) {
                if (i == 0) {
                    idList += "(";
                }
                if (i == (size - 1)) {
                    idList += String.valueOf(ids.get(i)) + ")";
                } else {
                    idList += String.valueOf(ids.get(i)) + ",";
                }
            }
        }
        if (idList.isEmpty()) return 0;
        SQLiteDatabase db = this.getWritableDatabase();
        synchronized (mDatabaseLock) {
            try {
                String whereClause = "";
                if (ids != null) {
                    // A non-empty condition is prefixed with " and ", so "task_status=2" plus
                    // [4,7] gives "task_status=2 and  _id in (4,7)".
                    whereClause = String.format("%s %s in %s",
                            (condition == null || condition.isEmpty() ? "" : condition + " and "), "_id", idList);
                } else {
                    whereClause = String.format("%s", (condition == null || condition.isEmpty() ? "" : condition));
                }
                affectRowCount = db.updateWithOnConflict(
                        "TransferStatus",
                        values,
                        whereClause,
                        null,
                        SQLiteDatabase.CONFLICT_REPLACE);
            } catch (SQLException e) {
                DebugLog.log(e.getMessage());
            }
        }
        return affectRowCount;
    }

    // a non-null syncType restricts the update to folder-sync rows
    public int updateTaskStatus(String serverUniqueId, ArrayList<String> fromPath, int task_status, @Nullable OfflineFileInfoDatabaseManager.SyncType syncType) {
        // The path filter comes from SyncUtils.createSqlLikeStr over from_path and is inserted as
        // raw SQL inside parentheses. A null syncType updates every matching row; otherwise only
        // FOLDER_SYNC rows are updated.
        String SqlLikeStr = SyncUtils.createSqlLikeStr(fromPath, "from_path");
        // An empty filter becomes the literal '', which SQLite evaluates as false, so the update
        // matches no row instead of failing on "()".
        if (SqlLikeStr.isEmpty()) SqlLikeStr = "''";
        SQLiteDatabase db = this.getWritableDatabase();
        synchronized (mDatabaseLock) {
            int effectRows = 0;
            try {
                ContentValues values = new ContentValues();
                values.put("task_status", task_status);

                if (syncType == null) {
                    effectRows = db.update(
                            "TransferStatus",
                            values,
                            String.format("%s=? AND (%s)",
                                    "server_unique_id",
                                    SqlLikeStr),
                            new String[]{serverUniqueId});
                } else {
                    // Folder-sync rows are identified by the ordinal of FOLDER_SYNC, passed as a
                    // bind argument.
                    effectRows = db.update(
                            "TransferStatus",
                            values,
                            String.format("%s=? AND %s=? AND (%s)",
                                    "server_unique_id",
                                    "folder_sync_type",
                                    SqlLikeStr),
                            new String[]{serverUniqueId, String.valueOf(OfflineFileInfoDatabaseManager.SyncType.FOLDER_SYNC.ordinal())});
                }

            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable t) {
                // errors are swallowed as well
                return 0;
            }

            return effectRows;
        }
    }

    /**
     * Deletes the row with this _id and returns the number removed, or 0 if an SQLException is
     * caught.
     */
    public int removeTransferStatusItem(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        int affectRowCount = 0;
        synchronized (mDatabaseLock) {
            try {
                String whereClause = String.format("%s=?", "_id");
                affectRowCount = db.delete("TransferStatus",
                        whereClause,
                        new String[]{String.valueOf(id)});
            } catch (SQLException e) {
                DebugLog.log(e.getMessage());
            }
        }
        return affectRowCount;
    }

    /**
     * Builds the same "(a,b,c)" id list as updateTransferStatusByIdList and runs a raw DELETE. A
     * null or empty list does nothing.
     */
    public int removeTransferStatusItem(ArrayList<Integer> ids) {
        if (ids != null && ids.size() > 0) {
            int size = ids.size();
            String idList = "";
            for (int i = 0; i < size; i++) {
                if (i == 0) {
                    idList += "(";
                }
                if (i == (size - 1)) {
                    idList += String.valueOf(ids.get(i)) + ")";
                } else {
                    idList += String.valueOf(ids.get(i)) + ",";
                }
            }
            String deleteClause = String.format("Delete from %s where %s in %s",
                    "TransferStatus",
                    "_id",
                    idList);
            SQLiteDatabase db = getWritableDatabase();
            synchronized (mDatabaseLock) {
                try {
                    db.execSQL(deleteClause);
                } catch (SQLException e) {
                    DebugLog.log(e.getMessage());
                }
            }

        }

        // execSQL reports no row count, so this method returns 0 whether or not rows were deleted.
        return 0;
    }

    /**
     * Deletes by NAS, user, remote path and file name across all servers. Returns the row count,
     * or 0 on error.
     */
    public int delete(String nasUid, String userUid, String fromPath, String fileName) {
        SQLiteDatabase db = this.getWritableDatabase();
        synchronized (mDatabaseLock) {
            int ret = 0;
            try {
                ret = db.delete("TransferStatus",
                        "nas_uid=? and NasUserUid=? and from_path=? and file_name=?",
                        new String[]{nasUid, userUid, fromPath, fileName});
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ret;
        }
    }

    /**
     * An empty string means "any" for that key. Both null returns early. If only one is null, its
     * equals call throws and the catch prints it, so nothing is deleted. If both are empty, no
     * branch matches and nothing is deleted.
     */
    public void delete(String nasUid, String userUid) {

        if (nasUid == null && userUid == null) {
            return;
        }

        SQLiteDatabase db = this.getWritableDatabase();
        synchronized (mDatabaseLock) {
            try {
                if (!nasUid.equals("") && !userUid.equals("")) {
                    db.delete("TransferStatus",
                            "nas_uid=? and NasUserUid=?",
                            new String[]{nasUid, userUid});
                } else if (!nasUid.equals("") && userUid.equals("")) {
                    db.delete("TransferStatus",
                            "nas_uid=?",
                            new String[]{nasUid});
                } else if (nasUid.equals("") && !userUid.equals("")) {
                    db.delete("TransferStatus",
                            "NasUserUid=?",
                            new String[]{userUid});
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs the inherited baseDeleteByServerUniqueId with a new QsyncTransferDatabase under
     * mDatabaseLock and returns its result.
     */
    public boolean deleteByServerUniqueId(String serverUnqiueId) {
        synchronized (mDatabaseLock) {
            QsyncTransferDatabase db = new QsyncTransferDatabase();
            return baseDeleteByServerUniqueId(db, serverUnqiueId);
        }
    }

    /**
     * Runs the inherited baseDeleteByDbId with a new QsyncTransferDatabase under mDatabaseLock and
     * returns its result.
     */
    public boolean deleteByDbId(long dbId) {
        synchronized (mDatabaseLock) {
            QsyncTransferDatabase db = new QsyncTransferDatabase();
            return baseDeleteByDbId(db, dbId);
        }
    }

    /**
     * Returns false only when the delete throws. Deleting zero rows still returns true.
     */
    public boolean deleteByLogId(long logID) {
        SQLiteDatabase db = this.getWritableDatabase();
        synchronized (mDatabaseLock) {
            try {
                db.delete("TransferStatus",
                        "log_id =?",
                        new String[]{String.valueOf(logID)});
            } catch (Exception e) {
                DebugLog.log(e);
                return false;
            }
        }
        return true;
    }

    /**
     * Deletes rename tasks whose from_path and new_remotePath both match. Exceptions are not
     * caught here and reach the caller.
     */
    public int deleteRenameTaskByPath(String fromPath, String newPath) {
        SQLiteDatabase db = this.getWritableDatabase();
        synchronized (mDatabaseLock) {
            return db.delete("TransferStatus",
                    String.format("%s =? and %s=?",
                            "from_path",
                            "new_remotePath"),
                    new String[]{fromPath, newPath});
        }
    }

    /**
     * Removes every FOLDER_SYNC row on every server.
     */
    public void deleteAllFolderSync() {
        SQLiteDatabase db = this.getWritableDatabase();
        synchronized (mDatabaseLock) {
            try {
                db.delete("TransferStatus",
                        "folder_sync_type=?",
                        new String[]{String.valueOf(OfflineFileInfoDatabaseManager.SyncType.FOLDER_SYNC.ordinal())});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes this server's FOLDER_SYNC rows whose from_path passes the raw filter that
     * createSqlLikeStr builds from targetRemotePaths.
     */
    public void deleteFolderSync(String server_unique_id, ArrayList<String> targetRemotePaths) {
        String sqlLikeStr = SyncUtils.createSqlLikeStr(targetRemotePaths, "from_path");
        SQLiteDatabase db = this.getWritableDatabase();
        synchronized (mDatabaseLock) {
            try {
                db.delete("TransferStatus",
                        String.format("%s=? and %s=? and (%s)",
                                "server_unique_id",
                                "folder_sync_type",
                                sqlLikeStr),
                        new String[]{server_unique_id, String.valueOf(OfflineFileInfoDatabaseManager.SyncType.FOLDER_SYNC.ordinal())});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * dirAction selects a prefix match on to_path. For example, "/a/b" also matches "/a/bc",
     * because localPath + "%" has no separator. Otherwise an exact to_path and file_name match is
     * used. Returns the number deleted, or 0 on error.
     */
    public int deleteByLocalPath(boolean dirAction, String nasUid, String userUid, String localPath, String fileName) {
        SQLiteDatabase db = this.getWritableDatabase();
        synchronized (mDatabaseLock) {
            int ret = 0;
            try {
                if (dirAction) {
                    ret = db.delete("TransferStatus",
                            "nas_uid=? and NasUserUid=? and to_path like ?",
                            new String[]{nasUid, userUid, localPath + "%"});
                } else {
                    ret = db.delete("TransferStatus",
                            "nas_uid=? and NasUserUid=? and to_path=? and file_name=?",
                            new String[]{nasUid, userUid, localPath, fileName});
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return ret;
        }
    }

    /**
     * Same as deleteByLocalPath but matches from_path, the remote side. Prefix mode ignores
     * fileName.
     */
    public int deleteByRemotePath(boolean dirAction, String nasUid, String userUid, String remotePath, String fileName) {
        SQLiteDatabase db = this.getWritableDatabase();
        synchronized (mDatabaseLock) {
            int ret = 0;
            try {
                if (dirAction) {
                    ret = db.delete("TransferStatus",
                            "nas_uid=? and NasUserUid=? and from_path like ?",
                            new String[]{nasUid, userUid, remotePath + "%"});
                } else {
                    ret = db.delete("TransferStatus",
                            "nas_uid=? and NasUserUid=? and from_path=? and file_name=?",
                            new String[]{nasUid, userUid, remotePath, fileName});
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return ret;
        }
    }

    /**
     * Not under mDatabaseLock. It selects this server's rows whose to_path contains oldPath
     * anywhere and rewrites each row by its _id.
     */
    @Deprecated
    public int renameDirectory(String serverUniqueId, String oldPath, String newPath) {
        SQLiteDatabase db = this.getWritableDatabase();
        int result = 0;
        Cursor dataCursor = null;
        try {
            dataCursor = db.query("TransferStatus",
                    null,
                    "server_unique_id=? and to_path like ?",
                    new String[]{serverUniqueId, "%" + oldPath + "%"},
                    null,
                    null,
                    "file_name ASC");
            if (dataCursor != null && dataCursor.moveToFirst()) {
                int id;
                String from_path, to_path;
                do {
                    id = dataCursor.getInt(dataCursor.getColumnIndex("_id"));
                    from_path = dataCursor.getString(dataCursor.getColumnIndex("from_path"));
                    to_path = dataCursor.getString(dataCursor.getColumnIndex("to_path"));

                    // String.replace changes every occurrence, so with oldPath "/a" and newPath
                    // "/b" the path "/a/x/a" becomes "/b/x/b".
                    String new_from_path = from_path.replace(oldPath, newPath);
                    String new_to_path = to_path.replace(oldPath, newPath);

                    ContentValues cv = new ContentValues();
                    cv.put("from_path", new_from_path);
                    cv.put("to_path", new_to_path);

                    // Rows with task_todo DELETE_AT_LOCAL are read but not changed. result keeps
                    // only the last row's update count, not a total.
                    result = db.updateWithOnConflict(
                            "TransferStatus",
                            cv,
                            "server_unique_id=? and _id=? and task_todo!=?",
                            new String[]{serverUniqueId, String.valueOf(id), "DELETE_AT_LOCAL"},
                            SQLiteDatabase.CONFLICT_REPLACE);
                } while (dataCursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            if (dataCursor != null)
                dataCursor.close();
        }


        return result;
    }

    /**
     * Renames only file_name for rows matched by server, to_path and the old name. Not under
     * mDatabaseLock.
     */
    @Deprecated
    public int renameFile(String serverUniqueId, String oldPath, String oldFileName, String newName) {
        SQLiteDatabase db = this.getWritableDatabase();
        int result = 0;
        try {
            ContentValues cv = new ContentValues();
            cv.put("file_name", newName);

            result = db.updateWithOnConflict(
                    "TransferStatus",
                    cv,
                    "server_unique_id=? and to_path=? and file_name=?",
                    new String[]{serverUniqueId, oldPath, oldFileName},
                    SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Matches rows by the old local location (to_path and file name), then writes the new name
     * together with new remote and local paths. DELETE_AT_LOCAL tasks are left unchanged.
     */
    public int renameFile(String serverUniqueId, String newRemotePath, String oldToPath, String newLocalPath, String oldFilename, String newName) {
        SQLiteDatabase db = this.getWritableDatabase();
        int result = 0;
        synchronized (mDatabaseLock) {
            try {
                ContentValues cv = new ContentValues();
                cv.put("file_name", newName);
                cv.put("from_path", newRemotePath);
                cv.put("to_path", newLocalPath);

                result = db.updateWithOnConflict(
                        "TransferStatus",
                        cv,
                        "server_unique_id=? and to_path=? and file_name=? and task_todo!=?",
                        new String[]{serverUniqueId, oldToPath, oldFilename, "DELETE_AT_LOCAL"},
                        SQLiteDatabase.CONFLICT_REPLACE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    // keeps only the latest row (by modify_time) of this file and deletes the other ones
    public void reOrgnizeTable(String fromPath, String filename, String serverId, String nasUid, String nasuserUid) {
        // The same five-column filter is used in both the DELETE and its subselect, which is why
        // the bind arguments below are given twice.
        String whereClause = "from_path = ? and file_name = ? and server_unique_id = ? and nas_uid = ? and NasUserUid = ? ";
        // Rows with an empty modify_time cannot be the one kept. If every copy has an empty
        // modify_time, the subselect yields NULL, "_id != NULL" is never true, and nothing is
        // deleted.
        String sql = String.format("Delete from %s where %s and _id != (select _id from %s where %s and %s != '' order by %s DESC limit 1)",
                "TransferStatus",
                whereClause,
                "TransferStatus",
                whereClause,
                "modify_time",
                "modify_time");
        // Ten arguments, in the order in which the placeholders appear: five for the outer filter
        // and then five for the subselect.
        Object[] bindArgs = new Object[]{fromPath, filename, serverId, nasUid, nasuserUid,
                fromPath, filename, serverId, nasUid, nasuserUid};
        SQLiteDatabase db = this.getWritableDatabase();
        synchronized (mDatabaseLock) {
            try {
                // Any failure is ignored silently, with no log.
                db.execSQL(sql, bindArgs);
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Stores the upload_id on the rows matching server, from_path, to_path and file name. Returns
     * the number updated, or 0 on error.
     */
    public int updateUploadId(String uploadID, String serverUniqueId, String fromPath, String toPath, String fileName) {

        SQLiteDatabase db = this.getWritableDatabase();
        synchronized (mDatabaseLock) {
            int ret = 0;
            try {
                ContentValues values = new ContentValues();
                values.put("upload_id", uploadID);

                ret = db.updateWithOnConflict(
                        "TransferStatus",
                        values,
                        String.format("%s=? and %s=? and %s=? and %s=?",
                                "server_unique_id",
                                "from_path",
                                "to_path",
                                "file_name"),
                        new String[]{serverUniqueId, fromPath, toPath, fileName},
                        SQLiteDatabase.CONFLICT_REPLACE);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return ret;
        }
    }

    /**
     * Returns upload_id from the first row matching the same four columns used by updateUploadId.
     * Returns null when no row matches or the query throws.
     */
    public String getUploadId(String serverUniqueId, String fromPath, String toPath, String fileName) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor dataCursor = null;
        try {
            String rawQuery = String.format("Select %s from %s where %s=? and %s=? and %s=? and %s=?",
                    "upload_id",
                    "TransferStatus",
                    "server_unique_id",
                    "from_path",
                    "to_path",
                    "file_name");
            dataCursor = db.rawQuery(rawQuery, new String[]{serverUniqueId, fromPath, toPath, fileName});
            if (dataCursor != null && dataCursor.moveToFirst()) {
                int columnIndex = dataCursor.getColumnIndex("upload_id");
                return dataCursor.getString(columnIndex);
            }
        } catch (Exception e) {

        } finally {
            if (dataCursor != null) {
                dataCursor.close();
            }
        }
        return null;
    }

    /**
     * Collects the distinct task_status values of this server's rows whose from_path matches a
     * regular expression through SQL REGEXP. No rows or an error give an empty list.
     */
    public List<Integer> getDistinctTaskStatus(String serverUniqueId, boolean boolQsync, String qsyncFolder) {
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = String.format("Select distinct %s from %s where %s=? and %s REGEXP ?",
                "task_status",
                "TransferStatus",
                "server_unique_id",
                "from_path");
        String pathPattern = boolQsync ? "^/home/.Qsync/[\\S\\s]*|qtf://[\\S\\s]*" : Pattern.quote(qsyncFolder) + "[\\S\\s]*";
        Cursor dataCursor = null;
        List<Integer> taskList = new ArrayList<>();
        try {
            dataCursor = db.rawQuery(sql, new String[]{serverUniqueId, pathPattern});
            if (dataCursor != null && dataCursor.moveToFirst()) {
                do {
                    int index = dataCursor.getColumnIndex("task_status");
                    taskList.add(dataCursor.getInt(index));
                } while (dataCursor.moveToNext());
            }
        } catch (Exception e) {

        } finally {
            if (dataCursor != null) {
                dataCursor.close();
            }
        }
        return taskList;
    }

    /**
     * Same as getDistinctTaskStatus but tests to_path, the local side, against the quoted
     * qsyncFolder prefix.
     */
    public List<Integer> getDistinctTaskStatusOffline(String serverUniqueId, String qsyncFolder) {
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = String.format("Select distinct %s from %s where %s=? and %s REGEXP ?",
                "task_status",
                "TransferStatus",
                "server_unique_id",
                "to_path");
        String pathPattern = Pattern.quote(qsyncFolder) + "[\\S\\s]*";
        Cursor dataCursor = null;
        List<Integer> taskList = new ArrayList<>();
        try {
            dataCursor = db.rawQuery(sql, new String[]{serverUniqueId, pathPattern});
            if (dataCursor != null && dataCursor.moveToFirst()) {
                do {
                    int index = dataCursor.getColumnIndex("task_status");
                    taskList.add(dataCursor.getInt(index));
                } while (dataCursor.moveToNext());
            }
        } catch (Exception e) {

        } finally {
            if (dataCursor != null) {
                dataCursor.close();
            }
        }
        return taskList;
    }
}
