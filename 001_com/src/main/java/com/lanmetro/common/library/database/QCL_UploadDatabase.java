package com.lanmetro.common.library.database;

import java.util.ArrayList;
import java.util.HashMap;

/** The uploadlist table: the uploads and their state. */
public class QCL_UploadDatabase extends QCL_CopiedTableDatabase {
    public static final String TABLENAME = "uploadlist";
    public static final String CREATE_TABLE_SQL = "CREATE TABLE if not exists " + TABLENAME + " (" + QCL_DownloadDatabase.TRANSFER_COLUMNS + ");";

    /** serverIds: the saved servers ("_id", "unique_id"); rows naming a server by its old row id move to its unique id. */
    public QCL_UploadDatabase(ArrayList<HashMap<String, Object>> serverIds) {
        super(TABLENAME, CREATE_TABLE_SQL, serverIds);
    }
}
