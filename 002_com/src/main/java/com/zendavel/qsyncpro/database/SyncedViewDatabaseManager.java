/*
 * Maintains rows of SyncedViewInfoTable through one eagerly created instance. Each write opens the
 * writable database first and then runs inside synchronized (mDatabaseLock), inherited from
 * QsyncProDatabase, so writes made through this manager are serialized. Most writes catch and
 * print any exception, then return 0 or nothing. Rows are matched by server_unique_id, nas_uid and
 * NasUserUid, plus from_path or to_path and file_name. Folder-sync rows are told apart by the
 * ordinal of OfflineFileInfoDatabaseManager.SyncType held in folder_sync_type. Reads, existence
 * checks and deletion by server are handed to the base class with a fresh SyncedViewDatabase
 * descriptor.
 */
package com.zendavel.qsyncpro.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zendavel.qsyncpro.database.base.QsyncProDatabase;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.lanmetro.common.library.util.QCL_HelperUtil;

import java.util.ArrayList;

public final class SyncedViewDatabaseManager extends QsyncProDatabase {

    /**
     * Created when the class loads, so getInstance never returns null and every caller shares this
     * one manager.
     */
    private static final SyncedViewDatabaseManager ourInstance = new SyncedViewDatabaseManager();

    public static SyncedViewDatabaseManager getInstance() {
        return ourInstance;
    }

    private SyncedViewDatabaseManager() {
    }

    /**
     * Removes rows that match all five columns exactly. Returns the number removed, or 0 when
     * nothing matched or the delete threw.
     */
    public int delete(String server_unique_id, String nas_uid, String NasUserUid, String from_path, String file_name) {
        int returnSize = 0;
        SQLiteDatabase database = getWritableDatabase();
        synchronized (mDatabaseLock) {
            try {
                // The five placeholders bind in the order of the array below. Reordering either
                // the clause or the array alone would compare columns against the wrong values.
                String whereStr = String.format("%s =? and %s =? and %s =? and %s =? and %s =?", "server_unique_id", "nas_uid", "NasUserUid", 
                                                                                                        "from_path", "file_name");
                returnSize = database.delete("SyncedViewInfoTable", whereStr, new String[]{server_unique_id, nas_uid, NasUserUid, from_path, file_name});
            } catch (Exception e) {
                e.printStackTrace();
            }
            return returnSize;
        }
    }

    /**
     * When isDeleteFolder is true, file_name is ignored and a trailing % turns to_path into a LIKE
     * prefix, so "/sync/photos" also removes rows under "/sync/photos/trip/". When it is false,
     * only the row with that exact to_path and file_name goes.
     */
    public int deleteByLocalPath(boolean isDeleteFolder, String nas_uid, String NasUserUid, String to_path, String file_name) {
        int returnSize = 0;
        SQLiteDatabase database = getWritableDatabase();
        synchronized (mDatabaseLock) {
            try {
                if (isDeleteFolder) {
                    returnSize = database.delete("SyncedViewInfoTable", String.format("%s=? and %s=? and %s like ?", "nas_uid", "NasUserUid", "to_path"), new String[]{nas_uid, NasUserUid, to_path + "%"});
                } else {
                    returnSize = database.delete("SyncedViewInfoTable", String.format("%s=? and %s=? and %s=? and %s=?", "nas_uid", "NasUserUid", "to_path", "file_name"), new String[]{nas_uid, NasUserUid, to_path, file_name});
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return returnSize;
        }
    }

    /**
     * Same two branches as deleteByLocalPath, but matched against from_path instead of to_path.
     */
    public int deleteByRemotePath(boolean isDeleteFolder, String nas_uid, String NasUserUid, String from_path, String file_name) {
        int returnSize = 0;
        SQLiteDatabase database = getWritableDatabase();
        synchronized (mDatabaseLock) {
            try {
                if (isDeleteFolder) {
                    returnSize = database.delete("SyncedViewInfoTable", String.format("%s=? and %s=? and %s like ?", "nas_uid", "NasUserUid", "from_path"), new String[]{nas_uid, NasUserUid, from_path + "%"});
                } else {
                    returnSize = database.delete("SyncedViewInfoTable", String.format("%s=? and %s=? and %s=? and %s=?", "nas_uid", "NasUserUid", "from_path", "file_name"), new String[]{nas_uid, NasUserUid, from_path, file_name});
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return returnSize;
        }
    }

    /**
     * The filter depends on which arguments are empty strings. ("n1","u1") deletes by both
     * columns, ("n1","") by nas_uid alone, and ("","u1") by NasUserUid alone. Any other mix, such
     * as both empty or one null with the other set, matches no branch and deletes nothing. Both
     * null returns before the database is opened.
     */
    public void delete(String nas_uid, String NasUserUid) {
        if (nas_uid == null && NasUserUid == null) {
            return;
        }
        SQLiteDatabase database = getWritableDatabase();
        synchronized (mDatabaseLock) {
            try {
                if (nas_uid != null && !nas_uid.equals("") && NasUserUid != null && !NasUserUid.equals("")) {
                    database.delete("SyncedViewInfoTable", String.format("%s=? and %s=?", "nas_uid", "NasUserUid"), new String[]{nas_uid, NasUserUid});
                } else if (nas_uid != null && !nas_uid.equals("") && NasUserUid != null && NasUserUid.equals("")) {
                    database.delete("SyncedViewInfoTable", "nas_uid" + "=?", new String[]{nas_uid});
                } else if (nas_uid != null && nas_uid.equals("") && NasUserUid != null && !NasUserUid.equals("")) {
                    database.delete("SyncedViewInfoTable", "NasUserUid" + "=?", new String[]{NasUserUid});
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null where clause makes the delete unconditional, wiping rows for every server and user.
     */
    public void deleteAll() {
        SQLiteDatabase database = getWritableDatabase();
        synchronized (mDatabaseLock) {
            try {
                database.delete("SyncedViewInfoTable", null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * With CONFLICT_REPLACE, a row that clashes on a unique or primary key is removed and the new
     * values are inserted in its place, so the insert does not fail.
     */
    public void insert(ContentValues values) {
        SQLiteDatabase database = getWritableDatabase();
        synchronized (mDatabaseLock) {
            try {
                database.insertWithOnConflict("SyncedViewInfoTable", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns early only when both ids are null. When update_complete_time is true, a UTC
     * timestamp is put into the caller's ContentValues, which still holds it after the call. Every
     * row for that NAS and user is then updated.
     */
    public void update(ContentValues values, String nas_uid, String NasUserUid, boolean update_complete_time) {
        if (nas_uid == null && NasUserUid == null) {
            return;
        }
        if (update_complete_time) {
            values.put("complete_time", QCL_HelperUtil.getUTCDateTimeNow());
        }
        SQLiteDatabase database = getWritableDatabase();

        synchronized (mDatabaseLock) {
            try {
                database.updateWithOnConflict("SyncedViewInfoTable", values, String.format("%s=? and %s=?", "nas_uid", "NasUserUid"), new String[]{nas_uid, NasUserUid}, SQLiteDatabase.CONFLICT_REPLACE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The path argument is compared with from_path. The where arguments list file_name before path
     * to follow the clause's column order. Returns the number of rows changed, or 0 on failure.
     */
    public int update(ContentValues values, String nas_uid, String NasUserUid, String path, String file_name, boolean update_complete_time) {
        int returnSize = 0;
        if (update_complete_time) {
            values.put("complete_time", QCL_HelperUtil.getUTCDateTimeNow());
        }
        SQLiteDatabase database = getWritableDatabase();
        synchronized (mDatabaseLock) {
            try {
                String whereClause = String.format("%s=? and %s=? and %s=? and %s=?", "nas_uid", "NasUserUid", "file_name", "from_path");
                returnSize = database.updateWithOnConflict("SyncedViewInfoTable", values, whereClause, new String[]{nas_uid, NasUserUid, file_name, path}, SQLiteDatabase.CONFLICT_REPLACE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return returnSize;
        }
    }

    public Cursor queryAll() {
        return basequeryAll(new SyncedViewDatabase());
    }

    /**
     * Counts rows for one NAS and user, or the whole table when both ids are null, using the
     * cursor's row count. The cursor is closed in finally. Returns -1 only when the query throws,
     * which keeps that case apart from 0 for no rows.
     */
    public int getCount(String nasUid, String nasUserUid) {
        SQLiteDatabase database = getReadableDatabase();
        String orderBy = "file_name" + " ASC";
        Cursor cursor = null;
        int index = -1;

        try {
            if (null == nasUid && null == nasUserUid) {
                cursor = database.query("SyncedViewInfoTable", null, null, null, null, null, orderBy);
            } else {
                String where = "nas_uid" + "=? and " + "NasUserUid" + "=?";
                String whereArgs[] = new String[]{nasUid, nasUserUid};
                cursor = database.query("SyncedViewInfoTable", null, where, whereArgs, null, null, orderBy);
            }

            if (cursor != null) {
                index = cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return index;
    }

    /**
     * The delegated query runs while mDatabaseLock is held.
     */
    public Cursor query(String serverUniqueID, String nas_uid, String to_path, String file_name) {
        synchronized (mDatabaseLock) {
            return basequery(new SyncedViewDatabase(), serverUniqueID, nas_uid, to_path, file_name);
        }
    }

    public boolean queryFileExist(String serverUniqueID, String nas_uid, String to_path, String file_name, String nasUserUid, int folder_sync_type) {
        boolean exist = basequeryFileExist(new SyncedViewDatabase(),
                serverUniqueID, nas_uid, to_path, file_name, nasUserUid, folder_sync_type);
        return exist;
    }

    public boolean deleteByServerUniqueId(String serverUniqueID)
    {
        synchronized (mDatabaseLock) {
            return baseDeleteByServerUniqueId(new SyncedViewDatabase(), serverUniqueID);
        }
    }

    public void deleteAllFolderSync() {
        SQLiteDatabase database = getWritableDatabase();
        synchronized (mDatabaseLock) {
            try {
                // The sync type is compared as its ordinal in text form. Reordering the SyncType
                // constants would change which stored rows this matches.
                database.delete("SyncedViewInfoTable", "folder_sync_type" + "=?", new String[]{String.valueOf(OfflineFileInfoDatabaseManager.SyncType.FOLDER_SYNC.ordinal())});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void deleteFolderSync(String serverUniqueID, ArrayList<String> rightnessServerPackagePathArray) {
        // SyncUtils.createSqlLikeStr builds a SQL condition over from_path from the given paths.
        // That condition is spliced into the where string, not bound as an argument.
        String rightnessFolderSyncSetFilePathArray = SyncUtils.createSqlLikeStr(rightnessServerPackagePathArray, "from_path");
        SQLiteDatabase database = getWritableDatabase();
        synchronized (mDatabaseLock) {
            try {
                // The parentheses keep the built condition grouped, so it is ANDed as a whole with
                // the server and sync-type tests.
                String whereStr = String.format("%s=? and %s=? and (%s)", "server_unique_id", "folder_sync_type", rightnessFolderSyncSetFilePathArray);
                database.delete("SyncedViewInfoTable", whereStr, new String[]{serverUniqueID, String.valueOf(OfflineFileInfoDatabaseManager.SyncType.FOLDER_SYNC.ordinal())});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rows are found by a to_path prefix match on oldto_path within one server and sync type. Each
     * one is then updated by its _id inside the cursor loop.
     */
    public int renameDirectory(String serverUniqueID, String oldfrom_path, String newfrom_path, String oldto_path, String newto_path, OfflineFileInfoDatabaseManager.SyncType folder_sync_type) {
        int returnSize = 0;
        SQLiteDatabase database = getWritableDatabase();
        synchronized (mDatabaseLock) {
            Cursor cursor = null;
            try {
                String orderByStr = "file_name" + " ASC";
                String whereClause = String.format("%s=? and %s=? and %s like ?", "server_unique_id", "folder_sync_type", "to_path");
                cursor = database.query("SyncedViewInfoTable", null, whereClause, new String[]{serverUniqueID, String.valueOf(folder_sync_type.ordinal()), oldto_path + "%"}, null, null, orderByStr);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        int id = cursor.getInt(cursor.getColumnIndex("_id"));
                        String fromPath = cursor.getString(cursor.getColumnIndex("from_path"));
                        String toPath = cursor.getString(cursor.getColumnIndex("to_path"));
                        // String.replace substitutes every occurrence, not only a leading one. For
                        // example, "/old/a/" with "/old/" → "/new/" becomes "/new/a/".
                        String newFromPath = fromPath.replace(oldfrom_path,newfrom_path);
                        String newToPath = toPath.replace(oldto_path,newto_path);
                        // paths are only rewritten for rows not already under the new path
                        boolean rename_key_changed = !fromPath.startsWith(newfrom_path);
                        ContentValues values = new ContentValues();
                        if(rename_key_changed){
                            values.put("from_path", newFromPath);
                            values.put("to_path", newToPath);
                        }
                        // returnSize is overwritten on each update, so it holds the count for the
                        // last updated row only (0 or 1), not a total.
                        if (values.size() > 0) {
                            // Keying on _id as well as server and type limits each update to the
                            // row just read.
                            returnSize = database.updateWithOnConflict("SyncedViewInfoTable", values, String.format("%s=? and %s=? and %s=?", "server_unique_id", "folder_sync_type", "_id"), new String[]{serverUniqueID, String.valueOf(folder_sync_type.ordinal()), String.valueOf(id)}, SQLiteDatabase.CONFLICT_REPLACE);
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, even after some rows were already updated, makes the method
                // report 0.
                returnSize = 0;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return returnSize;
        }
    }

    @Deprecated
    public int renameFile(String serverUniqueID, String to_path, String oldfilename, String newfilename, OfflineFileInfoDatabaseManager.SyncType folder_sync_type) {
        int returnSize = 0;
        SQLiteDatabase database = getWritableDatabase();
        synchronized (mDatabaseLock) {
            try {
                ContentValues values = new ContentValues();
                values.put("file_name", newfilename);
                String whereClause = String.format("%s=? and %s=? and %s=? and %s=?", "server_unique_id", "folder_sync_type", "to_path", "file_name");
                returnSize = database.updateWithOnConflict("SyncedViewInfoTable", values, whereClause, new String[]{serverUniqueID, String.valueOf(folder_sync_type.ordinal()), to_path, oldfilename}, SQLiteDatabase.CONFLICT_REPLACE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return returnSize;
        }
    }

    /**
     * Renames and moves in one update. Rows found by server, sync type, oldto_path and oldfilename
     * get the new name and newto_path, and from_path is set to the given value as is.
     */
    public int renameFile(String serverUniqueID, String from_path, String oldto_path, String newto_path, String oldfilename, String newfilename, OfflineFileInfoDatabaseManager.SyncType folder_sync_type) {
        int returnSize = 0;
        SQLiteDatabase database = getWritableDatabase();
        synchronized (mDatabaseLock) {
            try {
                ContentValues values = new ContentValues();
                values.put("file_name", newfilename);
                values.put("from_path", from_path);
                values.put("to_path", newto_path);
                String whereClause = String.format("%s=? and %s=? and %s=? and %s=?", "server_unique_id", "folder_sync_type", "to_path", "file_name");
                returnSize = database.updateWithOnConflict("SyncedViewInfoTable", values, whereClause, new String[]{serverUniqueID, String.valueOf(folder_sync_type.ordinal()), oldto_path, oldfilename}, SQLiteDatabase.CONFLICT_REPLACE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return returnSize;
        }
    }

    public void reOrganizeTable(String from_path, String file_name, String server_unique_id, String nas_uid, String NasUserUid) {
        // whereStr is used twice: once for the rows to delete and once in the subquery that picks
        // the row to keep. It must therefore remain a placeholder-only condition matching the bind
        // order below.
        String whereStr = String.format("%s = ? and %s = ? and %s = ? and %s = ? and %s = ? ",
                "from_path",
                "file_name",
                "server_unique_id",
                "nas_uid",
                "NasUserUid");
        // keeps only the most recently modified row of duplicates
        String sql = String.format("Delete from %s where %s and %s != (select %s from %s where %s and %s != '' order by %s DESC limit 1)",
                "SyncedViewInfoTable", whereStr,
                "_id", "_id", "SyncedViewInfoTable", whereStr,
                "modify_time", "modify_time");
        // Ten arguments: the five key values for the outer where, then the same five for the
        // subquery.
        Object[] bindArgs = new Object[]{from_path, file_name, server_unique_id, nas_uid, NasUserUid,
                from_path, file_name, server_unique_id, nas_uid, NasUserUid};
        SQLiteDatabase database = getWritableDatabase();
        synchronized (mDatabaseLock) {
            try {
                // If every matching row has an empty modify_time, the subquery yields NULL, _id !=
                // NULL is never true, and nothing is deleted. With two duplicates a and b, where b
                // has the greater modify_time, only a is removed.
                database.execSQL(sql, bindArgs);
            } catch (Exception e) {

            }
        }
    }
}
