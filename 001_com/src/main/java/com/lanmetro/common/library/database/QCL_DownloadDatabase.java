package com.lanmetro.common.library.database;

import java.util.ArrayList;
import java.util.HashMap;

/** The downloadlist table: the downloads and their state. */
public class QCL_DownloadDatabase extends QCL_CopiedTableDatabase {
    /** The columns of a transfer list (downloads and uploads alike). */
    static final String TRANSFER_COLUMNS = "_id INTEGER primary key autoincrement, server_id text not null, server_name text, server_host text, server_local_ip text, server_mycloudnas_name text, server_ddns text, server_external_ip text, server_port text, ssl_login text, user_name text, password text, file_size text, source_file_name text not null, destination_file_name text, from_path text, to_path text, task_status text, task_action text, content_type text, insert_time text, modify_time text, complete_time text, network_policy text, overwrite_policy text, link_id text, time_used DATETIME not null";
    public static final String TABLENAME = "downloadlist";
    public static final String CREATE_TABLE_SQL = "CREATE TABLE if not exists " + TABLENAME + " (" + TRANSFER_COLUMNS + ");";

    /** serverIds: the saved servers ("_id", "unique_id"); rows naming a server by its old row id move to its unique id. */
    public QCL_DownloadDatabase(ArrayList<HashMap<String, Object>> serverIds) {
        super(TABLENAME, CREATE_TABLE_SQL, serverIds);
    }
}
