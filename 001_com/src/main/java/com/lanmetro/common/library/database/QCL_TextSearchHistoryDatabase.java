/*
 * Keeps a per-server keyword history table and provides two steps that carry its rows across a
 * table rebuild. beforeUpgradeVersion copies each row's server id, keyword and add time into maps
 * in the caller's list, then drops the table. afterUpgradeVersion recreates the table and inserts
 * those maps back. The steps must run in that order with the same list, because the create
 * statement does nothing while the table still exists.
 */
package com.lanmetro.common.library.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

public class QCL_TextSearchHistoryDatabase
    implements QCL_IDatabaseInterface
{
    public static final String TABLENAME_TEXT_SEARCH_HISTORY_TBL = "TextSearchHistoryTable";
    public static final String COLUMNNAME_ID = "_id";
    public static final String COLUMNNAME_SERVER_UNIQUE_ID = "server_unique_id";
    public static final String COLUMNNAME_KEYWORD = "keyword";
    public static final String COLUMNNAME_ADD_TIME = "add_time";

    /**
     * Every column except _id is NOT NULL. _id is assigned by autoincrement.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE if not exists " + TABLENAME_TEXT_SEARCH_HISTORY_TBL + " (" +
            COLUMNNAME_ID + " INTEGER primary key autoincrement, " + COLUMNNAME_SERVER_UNIQUE_ID + " text not null, " +
            COLUMNNAME_KEYWORD + " text not null, " +
            COLUMNNAME_ADD_TIME + " DATETIME not null);";

    @Override
    public boolean beforeUpgradeVersion(SQLiteDatabase db, ArrayList<HashMap<String, Object>> list, int oldVersion, int newVersion)
    {
        if ((db != null) && (list != null))
        {
            Cursor cursor = null;
            try
            {
                cursor = db.query(TABLENAME_TEXT_SEARCH_HISTORY_TBL, null, null, null, null, null, null);
                if (cursor != null)
                {
                    if (cursor.moveToFirst())
                    {
                        do
                        {
                            HashMap<String, Object> data = new HashMap<>();
                            // Only columns present in the cursor are copied. _id is never copied,
                            // so restored rows get fresh ids.
                            if (cursor.getColumnIndex(COLUMNNAME_SERVER_UNIQUE_ID) != -1) {
                                data.put(COLUMNNAME_SERVER_UNIQUE_ID, cursor.getString(cursor.getColumnIndex(COLUMNNAME_SERVER_UNIQUE_ID)));
                            }
                            if (cursor.getColumnIndex(COLUMNNAME_KEYWORD) != -1) {
                                data.put(COLUMNNAME_KEYWORD, cursor.getString(cursor.getColumnIndex(COLUMNNAME_KEYWORD)));
                            }
                            if (cursor.getColumnIndex(COLUMNNAME_ADD_TIME) != -1) {
                                data.put(COLUMNNAME_ADD_TIME, cursor.getString(cursor.getColumnIndex(COLUMNNAME_ADD_TIME)));
                            }
                            list.add(data);
                            cursor.moveToNext();
                        } while (!cursor.isAfterLast());
                    }
                }

                // The table is dropped only after every row is copied. If reading throws, the
                // method returns false and the table is left in place.
                db.execSQL("DROP TABLE IF EXISTS " + TABLENAME_TEXT_SEARCH_HISTORY_TBL);
            }
            catch (Exception e)
            {
                DebugLog.log(e);
                return false;
            }
            finally
            {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean afterUpgradeVersion(SQLiteDatabase db, ArrayList<HashMap<String, Object>> list, int oldVersion, int newVersion)
    {
        if ((db != null) && (list != null))
        {
            // CREATE runs outside the try, so a failure there propagates instead of returning
            // false.
            db.execSQL(CREATE_TABLE_SQL);
            if (list != null) {
                try
                {
                    if (list.size() > 0) {
                        for (int i = 0; i < list.size(); i++)
                        {
                            HashMap<String, Object> data = list.get(i);

                            ContentValues contentValues = new ContentValues();
                            // A missing value is written as "" so the NOT NULL constraints hold.
                            // For example, a map with no keyword still restores as a row with an
                            // empty keyword.
                            String tmp = "";
                            if (data.get(COLUMNNAME_SERVER_UNIQUE_ID) != null) {
                                tmp = (String)data.get(COLUMNNAME_SERVER_UNIQUE_ID);
                            }
                            contentValues.put(COLUMNNAME_SERVER_UNIQUE_ID, tmp);
                            tmp = "";
                            if (data.get(COLUMNNAME_KEYWORD) != null) {
                                tmp = (String)data.get(COLUMNNAME_KEYWORD);
                            }
                            contentValues.put(COLUMNNAME_KEYWORD, tmp);
                            tmp = "";
                            if (data.get(COLUMNNAME_ADD_TIME) != null) {
                                tmp = (String)data.get(COLUMNNAME_ADD_TIME);
                            }
                            contentValues.put(COLUMNNAME_ADD_TIME, tmp);
                            db.insert(TABLENAME_TEXT_SEARCH_HISTORY_TBL, null, contentValues);
                        }
                    }
                }
                catch (Exception e)
                {
                    // A non-String value fails its cast and ends here with false. Rows inserted
                    // before it stay in the table.
                    DebugLog.log(e);
                    return false;
                }
            }
            return true;
        }
        return false;
    }
}
