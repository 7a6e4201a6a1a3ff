/*
 * Wraps SyncingFolderDatabaseManager with row conversion: FileItems go in through toValues and
 * come back through query, which scans every row of a server and keeps those whose is_local flag
 * matches the kind asked for. NAS and local folders share the table but are replaced differently,
 * NAS rows by name and local rows by path. The constructor must run before any other call, since
 * it initialises the shared database before taking the manager instance.
 */
package com.zendavel.qsyncpro.serverlogin;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.database.SyncingFolderDatabase;
import com.zendavel.qsyncpro.database.SyncingFolderDatabaseManager;
import com.zendavel.qsyncpro.database.base.QsyncProSQLiteDatabaseManager;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

/**
 * The folders chosen for sync on one server, kept in SyncingFolderTable: NAS folders (is_local 0)
 * and local folders (is_local 1).
 */
public class SyncFolderInfoController {

    /**
     * A folder row of the local list. isStored tells whether the row already stands in the table,
     * isLocal whether it is a folder of this device.
     */
    public static class LocalFileItem {
        private FileItem mFileItem;
        private boolean mIsStored;
        private boolean mIsLocal;

        public LocalFileItem(FileItem fileItem, boolean isStored, boolean isLocal) {
            mFileItem = fileItem;
            mIsStored = isStored;
            mIsLocal = isLocal;
        }

        public FileItem getFileItem() {
            return mFileItem;
        }

        public boolean isStored() {
            return mIsStored;
        }

        public boolean isLocal() {
            return mIsLocal;
        }
    }

    private SyncingFolderDatabaseManager mDatabaseManager;

    public SyncFolderInfoController(Context context) {
        // Initialises the shared database first, so the manager fetched on the next line has one
        // to work on.
        QsyncProSQLiteDatabaseManager.initDatabase(context.getApplicationContext());
        mDatabaseManager = SyncingFolderDatabaseManager.getInstance();
    }

    /**
     * Stores a NAS folder for the server; a row of the same name is replaced.
     */
    public void insertInfo(String serverUniqueID, FileItem fileItem) {
        if (serverUniqueID == null || fileItem == null)
            return;
        // Deleting by name before inserting keeps one row per name: inserting "Docs" twice leaves
        // a single row.
        mDatabaseManager.delete(serverUniqueID, fileItem.getName());
        mDatabaseManager.insert(toValues(serverUniqueID, fileItem, false));
    }

    /**
     * Saves a mixed list; each item's isLocal flag decides the is_local value of its row.
     */
    public void insertInfo(String serverUniqueID, ArrayList<LocalFileItem> fileItemList) {
        if (serverUniqueID == null || fileItemList == null)
            return;
        for (LocalFileItem item : fileItemList) {
            // Only local items are cleared by path first; NAS items in this list go straight to
            // insert.
            if (item.isLocal())
                mDatabaseManager.deleteLocalItem(serverUniqueID, item.getFileItem().getPath());
            mDatabaseManager.insert(toValues(serverUniqueID, item.getFileItem(), item.isLocal()));
        }
    }

    /**
     * Deletes the NAS folder rows of the server with this path.
     */
    public void deleteInfo(String serverUniqueID, String path) {
        // Rows are found by path through query, then removed by the name of each match, the key
        // that delete takes.
        for (LocalFileItem item : query(serverUniqueID, false)) {
            if (item.getFileItem().getPath().equals(path))
                mDatabaseManager.delete(serverUniqueID, item.getFileItem().getName());
        }
    }

    public void deleteInfoList(String serverUniqueID) {
        if (serverUniqueID != null)
            mDatabaseManager.delete(serverUniqueID);
    }

    /**
     * The NAS folders stored for the server, newest first.
     */
    public ArrayList<FileItem> getInfoList(String serverUniqueID) {
        // Order follows the cursor from mDatabaseManager.query; a null server gives an empty list.
        ArrayList<FileItem> list = new ArrayList<FileItem>();
        for (LocalFileItem item : query(serverUniqueID, false))
            list.add(item.getFileItem());
        return list;
    }

    public ArrayList<LocalFileItem> queryLocalSyncFolderInfo(String serverUniqueID) {
        return query(serverUniqueID, true);
    }

    /**
     * Returns false for null input or when a delete throws; rows deleted before the failure stay
     * deleted.
     */
    public boolean deleteLocalSyncFolder(String serverUniqueID, ArrayList<LocalFileItem> fileItemList) {
        if (serverUniqueID == null || fileItemList == null)
            return false;
        try {
            for (LocalFileItem item : fileItemList)
                mDatabaseManager.deleteLocalItem(serverUniqueID, item.getFileItem().getPath());
            return true;
        } catch (Exception e) {
            DebugLog.log(e);
            return false;
        }
    }

    /**
     * The display name column gets the same name; is_local is stored as 1 or 0, which query reads
     * back.
     */
    private ContentValues toValues(String serverUniqueID, FileItem fileItem, boolean isLocal) {
        ContentValues values = new ContentValues();
        values.put(SyncingFolderDatabase.COLUMNNAME_SERVER_UNIQUEID, serverUniqueID);
        values.put(SyncingFolderDatabase.COLUMNNAME_SYNCING_FOLDER_NAME, fileItem.getName());
        values.put(SyncingFolderDatabase.COLUMNNAME_SYNCING_FOLDER_DISPLAY_NAME, fileItem.getName());
        values.put(SyncingFolderDatabase.COLUMNNAME_SYNCING_FOLDER_PATH, fileItem.getPath());
        values.put(SyncingFolderDatabase.COLUMNNAME_ISLOCAL, isLocal ? 1 : 0);
        return values;
    }

    /**
     * isStored is set to true for every returned item, since each one came from the table.
     */
    private ArrayList<LocalFileItem> query(String serverUniqueID, boolean isLocal) {
        ArrayList<LocalFileItem> list = new ArrayList<LocalFileItem>();
        if (serverUniqueID == null)
            return list;
        Cursor cursor = null;
        try {
            cursor = mDatabaseManager.query(serverUniqueID);
            while (cursor != null && cursor.moveToNext()) {
                // Compares each row's flag with the wanted kind: with isLocal false, a row with
                // is_local 1 gives true != false and is skipped.
                if ((cursor.getInt(cursor.getColumnIndex(SyncingFolderDatabase.COLUMNNAME_ISLOCAL)) == 1) != isLocal)
                    continue;
                FileItem fileItem = new FileItem();
                fileItem.setName(cursor.getString(cursor.getColumnIndex(SyncingFolderDatabase.COLUMNNAME_SYNCING_FOLDER_NAME)));
                fileItem.setPath(cursor.getString(cursor.getColumnIndex(SyncingFolderDatabase.COLUMNNAME_SYNCING_FOLDER_PATH)));
                // Only name and path are read back; every item is typed as a folder, whatever it
                // held when inserted.
                fileItem.setType(CommonResource.FOLDER_TYPE);
                list.add(new LocalFileItem(fileItem, true, isLocal));
            }
        } catch (Exception e) {
            // Any failure ends the scan, and the rows collected so far are still returned.
            DebugLog.log(e);
        } finally {
            // Closed in finally, so the cursor is released on both the normal and the failing
            // path.
            if (cursor != null)
                cursor.close();
        }
        return list;
    }
}
