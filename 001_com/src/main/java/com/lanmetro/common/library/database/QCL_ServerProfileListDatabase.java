/*
 * Describes the per-server settings table and a view joining it to serverlist, and carries both
 * through a schema change. beforeUpgradeVersion drops the view, then backs up and drops the table.
 * afterUpgradeVersion recreates the table, restores the rows and rebuilds the view.
 */
package com.lanmetro.common.library.database;

import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.common.library.database.util.QCL_DatabaseUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The serverprofilelist table: settings the user keeps per server (how sync conflicts are solved,
 * whom new shares go to), one row per server unique id. The view joins them to the server list.
 */
public class QCL_ServerProfileListDatabase implements QCL_IDatabaseInterface {
    public static final String TABLENAME = "serverprofilelist";
    public static final String VIEWNAME = "serverprofileview";
    public static final String CREATE_TABLE_SQL = "CREATE TABLE if not exists " + TABLENAME + " ("
            + "_id INTEGER primary key autoincrement, unique_id text not null UNIQUE, conflict_policy INTEGER, conflict_policy_nas INTEGER DEFAULT 1, "
            + "share_to_user_type INTEGER, share_to_user_value text, time_used DATETIME);";
    /**
     * The LEFT JOIN keeps every serverlist row; a server without settings shows NULL in the
     * settings columns.
     */
    public static final String CREATE_VIEW_SQL = "CREATE VIEW if not exists " + VIEWNAME + " AS SELECT "
            + "s.unique_id AS unique_id, s.name AS name, p.conflict_policy AS conflict_policy, "
            + "p.share_to_user_type AS share_to_user_type, p.share_to_user_value AS share_to_user_value "
            + "FROM serverlist s LEFT JOIN " + TABLENAME + " p ON s.unique_id = p.unique_id;";

    @Override
    public boolean beforeUpgradeVersion(SQLiteDatabase db, ArrayList<HashMap<String, Object>> dataList, int oldVersion, int newVersion) {
        // Returning false here means afterUpgradeVersion is not run for this table.
        if (db == null) {
            return false;
        }
        // The view reads this table, so the view goes first and is only rebuilt once the new table
        // holds its rows.
        db.execSQL("DROP VIEW IF EXISTS " + VIEWNAME);
        return QCL_DatabaseUtil.backupAndDropTable(db, TABLENAME, dataList);
    }

    @Override
    public boolean afterUpgradeVersion(SQLiteDatabase db, ArrayList<HashMap<String, Object>> dataList, int oldVersion, int newVersion) {
        boolean ok = QCL_DatabaseUtil.createAndRestoreTable(db, TABLENAME, CREATE_TABLE_SQL, dataList);
        // The view is rebuilt even when the restore failed; the result reports only the restore.
        db.execSQL(CREATE_VIEW_SQL);
        return ok;
    }
}
