/*
 * Defines the BlackList SQLite table and links it to the library's database interface. Its create
 * statement uses IF NOT EXISTS, so it leaves an existing table unchanged.
 */
package com.zendavel.qsyncpro.database;

import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.common.library.database.QCL_IDatabaseInterface;

import java.util.ArrayList;
import java.util.HashMap;

public final class BlackListDatabase implements QCL_IDatabaseInterface  {
	//DATABASE specification
	public final static String TABLENAME = "BlackList";
	// Column name
	public final static String COLUMNNAME_ID = "_id";
	public final static String COLUMNNAME_SERVER_UNIQUEID = "server_uid";
	public final static String COLUMNNAME_SHARE_FOLDER_ROOT = "share_folder_root";
	public final static String COLUMNNAME_BLOCK_PATH = "block_path";

	public final static String COLUMNNAME_IS_TEAMFOLDER = "is_teamfolder";
	public final static String COLUMNNAME_FILE_FILTER = "file_filter";
	public final static String COLUMNNAME_ADDED_BY = "add_by";

	/**
	 * Only _id is constrained, so the text columns accept nulls and duplicate rows. An insert that
	 * omits the last three columns gets 0, empty text and 0.
	 */
	public final static String CREATE_TABLE_SQL = "CREATE TABLE if not exists " + TABLENAME + " ("
						+ COLUMNNAME_ID + " INTEGER primary key autoincrement, "
						+ COLUMNNAME_SERVER_UNIQUEID + " text, "
						+ COLUMNNAME_SHARE_FOLDER_ROOT + " text, "
						+ COLUMNNAME_BLOCK_PATH + " text, "
						+ COLUMNNAME_IS_TEAMFOLDER + " INTEGER DEFAULT 0,"
						+ COLUMNNAME_FILE_FILTER + " text DEFAULT '',"
						+ COLUMNNAME_ADDED_BY + " INTEGER DEFAULT 0"
						+");";
	
	/**
	 * Returns false and does nothing to the database before a version change.
	 */
	@Override
	public boolean beforeUpgradeVersion(SQLiteDatabase sqlDatabase, ArrayList<HashMap<String, Object>> originaltableInfo,
			int oldVersion, int newVerion) {
		return false;
	}

	/**
	 * Also returns false with no change, so an existing table keeps its old columns after an
	 * upgrade.
	 */
	@Override
	public boolean afterUpgradeVersion(SQLiteDatabase sqlDatabase, ArrayList<HashMap<String, Object>> originaltableInfo,
			int oldVersion, int newVerion) {
		return false;
	}
	
}
