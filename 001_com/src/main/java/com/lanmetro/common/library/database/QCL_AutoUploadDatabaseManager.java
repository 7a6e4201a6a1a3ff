package com.lanmetro.common.library.database;

import android.content.ContentValues;
import android.content.Context;

/** The camera uploads of the transfer list (table autouploadlist). */
public class QCL_AutoUploadDatabaseManager extends QCL_TableDatabaseManager {
    public QCL_AutoUploadDatabaseManager(Context context) {
        super(context, getDefaultDatabaseName(context), null, getDefaultDatabaseVersion(context),
                QCL_AutoUploadDatabase.TABLENAME, QCL_AutoUploadDatabase.CREATE_TABLE_SQL);
    }

    public int getCount() {
        return countRows(null, null);
    }

    /** Updates the row of the same server and local file; a completed one also gets the time now. */
    public void update(ContentValues values, boolean isCompleted) {
        if (isCompleted) {
            values.put("time_used", now());
        }
        updateRows(values, "server_id=? AND upload_file_name=? AND upload_file_path=?", new String[]{
                values.getAsString("server_id"), values.getAsString("upload_file_name"), values.getAsString("upload_file_path")});
    }

    public void delete(String serverId) {
        deleteRows("server_id=?", new String[]{serverId});
    }

    public void delete(String serverId, String fileName, String filePath, String destFolder) {
        deleteRows("server_id=? AND upload_file_name=? AND upload_file_path=? AND upload_dest_folder=?",
                new String[]{serverId, fileName, filePath, destFolder});
    }
}
