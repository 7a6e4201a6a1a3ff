package com.lanmetro.common.library.database;

import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.common.library.database.util.QCL_DatabaseUtil;

import java.util.ArrayList;
import java.util.HashMap;

/** The qid_info table: the cloud accounts the user signed in with. */
public class QCL_QidInfoDatabase implements QCL_IDatabaseInterface {
    public static final String TABLENAME = "qid_info";
    public static final String CREATE_TABLE_SQL = "CREATE TABLE if not exists " + TABLENAME + " (_id INTEGER primary key autoincrement, qid text not null, access_token text, refresh_token text, display_name text, phone_list text, email_list text, user_id text, avatar_link text, time_used DATETIME not null);";

    @Override
    public boolean beforeUpgradeVersion(SQLiteDatabase db, ArrayList<HashMap<String, Object>> dataList, int oldVersion, int newVersion) {
        return QCL_DatabaseUtil.backupAndDropTable(db, TABLENAME, dataList);
    }

    @Override
    public boolean afterUpgradeVersion(SQLiteDatabase db, ArrayList<HashMap<String, Object>> dataList, int oldVersion, int newVersion) {
        return QCL_DatabaseUtil.createAndRestoreTable(db, TABLENAME, CREATE_TABLE_SQL, dataList);
    }
}
