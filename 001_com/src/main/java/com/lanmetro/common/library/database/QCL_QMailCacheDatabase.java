package com.lanmetro.common.library.database;

import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.common.library.database.util.QCL_DatabaseUtil;

import java.util.ArrayList;
import java.util.HashMap;

/** The qmail_cache table: mail headers kept for offline reading. */
public class QCL_QMailCacheDatabase implements QCL_IDatabaseInterface {
    public static final String TABLENAME = "qmail_cache";
    public static final String CREATE_TABLE_SQL = "CREATE TABLE if not exists " + TABLENAME + " (_id INTEGER primary key autoincrement, server_id text not null, mail_id text not null, folder text, content text, time_used DATETIME not null);";

    @Override
    public boolean beforeUpgradeVersion(SQLiteDatabase db, ArrayList<HashMap<String, Object>> dataList, int oldVersion, int newVersion) {
        return QCL_DatabaseUtil.backupAndDropTable(db, TABLENAME, dataList);
    }

    @Override
    public boolean afterUpgradeVersion(SQLiteDatabase db, ArrayList<HashMap<String, Object>> dataList, int oldVersion, int newVersion) {
        return QCL_DatabaseUtil.createAndRestoreTable(db, TABLENAME, CREATE_TABLE_SQL, dataList);
    }
}
