/*
 * Defines the table that is handed to QCL_CopiedTableDatabase. QCL_AutoUploadDatabaseManager
 * builds its table from the same name and create statement.
 */
package com.lanmetro.common.library.database;

/** The autouploadlist table: the camera uploads and their state. */
public class QCL_AutoUploadDatabase extends QCL_CopiedTableDatabase {
    public static final String TABLENAME = "autouploadlist";
    /**
     * Besides _id, only server_id, upload_file_name and time_used are required, and every other
     * column is text. "if not exists" lets the statement run again on a database that already has
     * the table.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE if not exists " + TABLENAME + " (" + "_id INTEGER primary key autoincrement, server_id text not null, server_name text, server_use_ssl text, server_host text, server_local_ip text, server_mycloudnas_name text, server_ddns text, server_external_ip text, server_port text, user_name text, password text, local_file_size text, upload_file_name text not null, upload_file_path text, upload_dest_folder text, upload_task_status text, upload_task_network_policy text, upload_task_overwrite_policy text, complete_time text, time_used DATETIME not null" + ");";

    public QCL_AutoUploadDatabase() {
        super(TABLENAME, CREATE_TABLE_SQL, null);
    }
}
