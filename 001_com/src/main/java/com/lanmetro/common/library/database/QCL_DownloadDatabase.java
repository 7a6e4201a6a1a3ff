package com.lanmetro.common.library.database;

import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.common.library.database.util.QCL_DatabaseUtil;

import java.util.ArrayList;
import java.util.HashMap;

/** The downloadlist table: the downloads and their state. */
public class QCL_DownloadDatabase implements QCL_IDatabaseInterface {
    public static final String TABLENAME = "downloadlist";
    public static final String CREATE_TABLE_SQL = "CREATE TABLE if not exists " + TABLENAME + " (_id INTEGER primary key autoincrement, server_id text not null, server_name text, server_host text, server_local_ip text, server_mycloudnas_name text, server_ddns text, server_external_ip text, server_port text, ssl_login text, user_name text, password text, file_size text, source_file_name text not null, destination_file_name text, from_path text, to_path text, task_status text, task_action text, content_type text, insert_time text, modify_time text, complete_time text, network_policy text, overwrite_policy text, link_id text, time_used DATETIME not null);";

    private final ArrayList<HashMap<String, Object>> mServerIds;

    /**
     * serverIds: the saved servers, each with its "_id" and "unique_id". Rows that name their
     * server by the old row id are moved to its unique id on the upgrade.
     */
    public QCL_DownloadDatabase(ArrayList<HashMap<String, Object>> serverIds) {
        mServerIds = serverIds != null ? serverIds : new ArrayList<HashMap<String, Object>>();
    }

    @Override
    public boolean beforeUpgradeVersion(SQLiteDatabase db, ArrayList<HashMap<String, Object>> dataList, int oldVersion, int newVersion) {
        return QCL_DatabaseUtil.backupAndDropTable(db, TABLENAME, dataList);
    }

    @Override
    public boolean afterUpgradeVersion(SQLiteDatabase db, ArrayList<HashMap<String, Object>> dataList, int oldVersion, int newVersion) {
        if (dataList != null) {
            for (HashMap<String, Object> row : dataList) {
                Object serverId = row.get("server_id");
                for (HashMap<String, Object> server : mServerIds) {
                    if (serverId != null && String.valueOf(serverId).equals(String.valueOf(server.get("_id")))) {
                        row.put("server_id", server.get("unique_id"));
                        break;
                    }
                }
            }
        }
        return QCL_DatabaseUtil.createAndRestoreTable(db, TABLENAME, CREATE_TABLE_SQL, dataList);
    }
}
