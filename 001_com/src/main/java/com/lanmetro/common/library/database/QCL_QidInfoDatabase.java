/*
 * Defines the signed-in cloud account table's schema and lets QCL_CopiedTableDatabase copy its
 * rows across a schema change.
 */
package com.lanmetro.common.library.database;

/** The qid_info table: the cloud accounts the user signed in with. */
public class QCL_QidInfoDatabase extends QCL_CopiedTableDatabase {
    public static final String TABLENAME = "qid_info";
    public static final String CREATE_TABLE_SQL = "CREATE TABLE if not exists " + TABLENAME + " (" + "_id INTEGER primary key autoincrement, qid text not null, access_token text, refresh_token text, display_name text, phone_list text, email_list text, user_id text, avatar_link text, time_used DATETIME not null" + ");";

    /**
     * Null server ids: rows go back unchanged, since this table has no server_id column.
     */
    public QCL_QidInfoDatabase() {
        super(TABLENAME, CREATE_TABLE_SQL, null);
    }
}
