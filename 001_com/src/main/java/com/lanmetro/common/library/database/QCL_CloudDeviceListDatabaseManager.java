/*
 * Stores the cloud device list in one SQLite table, with rows keyed by qid for most operations and
 * by mac0 for one update. Both onCreate and onOpen run the same create-if-not-exists statement
 * while holding mDatabaseLock. Each write opens the writable database, runs a single statement and
 * closes it. Writes stamp time_used with the current time, except an update called with
 * insertUseTime false. All queries order rows by time_used descending. The cursor from query()
 * stays open and belongs to the caller.
 */
package com.lanmetro.common.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.debugtools.DebugLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class QCL_CloudDeviceListDatabaseManager extends QCL_SQLiteDatabaseManager {
    private final static String TABLENAME_DEVICE_LIST = "cloud_device_list";
    private final static String COLUMNNAME_QID ="qid";
    private final static String COLUMNNAME_ACCESS_TOKEN ="access_token";
    private final static String COLUMNNAME_REFRESH_TOKEN ="refresh_token";
    private final static String COLUMNNAME_MODEL_NAME ="model_name";
    private final static String COLUMNNAME_DISPLAY_MODEL_NAME ="display_model_name";
    private final static String COLUMNNAME_DEVICE_NAME ="device_name";
    private final static String COLUMNNAME_DEVICE_ID ="device_id";
    private final static String COLUMNNAME_MAC0 ="mac0";
    private final static String COLUMNNAME_MYQNAPCLOUD ="myqnapcloud";
    private final static String COLUMNNAME_BELONGTYPE ="belongtype";
    private final static String COLUMNNAME_ID = "_id";
    private final static String COLUMNNAME_TIMEUSED = "time_used";

    /**
     * Every column except _id is not null, so an insert must supply qid through belongtype;
     * insert() adds time_used itself.
     */
    private final static String DEEP_TABLE_DEVICE_LIST ="CREATE TABLE if not exists " + TABLENAME_DEVICE_LIST + " ("
                                           + COLUMNNAME_ID + " INTEGER primary key autoincrement, "
                                           + COLUMNNAME_QID + " text not null, "
                                           + COLUMNNAME_ACCESS_TOKEN+" text not null, "
                                           + COLUMNNAME_REFRESH_TOKEN+" text not null, "
                                           + COLUMNNAME_MODEL_NAME+" text not null, "
                                           + COLUMNNAME_DISPLAY_MODEL_NAME+" text not null, "
                                           + COLUMNNAME_DEVICE_NAME+" text not null, "
                                           + COLUMNNAME_DEVICE_ID+" text not null, "
                                           + COLUMNNAME_MAC0+" text not null, "
                                           + COLUMNNAME_MYQNAPCLOUD+" text not null, "
                                           + COLUMNNAME_BELONGTYPE+" INTEGER not null,"
                                           + COLUMNNAME_TIMEUSED+" DATETIME not null);";

    @Override
    public void onCreate(SQLiteDatabase db) {
        synchronized (mDatabaseLock) {
            db.execSQL(DEEP_TABLE_DEVICE_LIST);
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        synchronized (mDatabaseLock) {
            // Running the create on each open restores the table if it has been dropped since;
            // otherwise "if not exists" makes it a no-op.
            db.execSQL(DEEP_TABLE_DEVICE_LIST);
        }
    }

    public QCL_CloudDeviceListDatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version){
        super(context, name, factory, version);
    }

    public void deleteAll(){
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLENAME_DEVICE_LIST, null, null);
        db.close();
    }

    public void delete(String qid){
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLENAME_DEVICE_LIST, COLUMNNAME_QID+"=?", new String[]{qid});
        db.close();
    }

    public void insert(ContentValues values){
        // The timestamp is written into the caller's ContentValues object, so that object still
        // holds time_used after the call.
        values.put(COLUMNNAME_TIMEUSED, getDateTimeNow());
        SQLiteDatabase db = getWritableDatabase();
        db.insert(TABLENAME_DEVICE_LIST, null, values);
        db.close();
    }

    public void update(ContentValues values, String qid){
        values.put(COLUMNNAME_TIMEUSED, getDateTimeNow());
        SQLiteDatabase db = getWritableDatabase();
        db.update(TABLENAME_DEVICE_LIST, values, COLUMNNAME_QID+"=?", new String[]{qid});
        db.close();
    }

    /**
     * Passing false keeps the stored time_used, so the update does not move the row within the
     * time_used DESC order.
     */
    public void update(ContentValues values, String qid, boolean insertUseTime){
        if(insertUseTime)
            values.put(COLUMNNAME_TIMEUSED, getDateTimeNow());
        SQLiteDatabase db = getWritableDatabase();
        db.update(TABLENAME_DEVICE_LIST, values, COLUMNNAME_QID+"=?", new String[]{qid});
        db.close();
    }

    public void updateByMac0(ContentValues values, String mac0){
        values.put(COLUMNNAME_TIMEUSED, getDateTimeNow());
        SQLiteDatabase db = getWritableDatabase();
        // mac0 is matched exactly as given here, with no lowercasing as in isServerLoginQid.
        db.update(TABLENAME_DEVICE_LIST, values, COLUMNNAME_MAC0+"=?", new String[]{mac0});
        db.close();
    }

    public boolean isServerLoginQid(String myQnapCloud, String mac0) {
        boolean isLogin = false;
        SQLiteDatabase db = getReadableDatabase();
        // Lowercasing with the ENGLISH locale keeps the result independent of the device locale.
        // Only rows whose stored mac0 is already lowercase can match. A null mac0 throws here,
        // before the try.
        String lowerMac0 = mac0.toLowerCase(Locale.ENGLISH);
        Cursor cursor = null;
        try {
            cursor = db.query(TABLENAME_DEVICE_LIST, null, COLUMNNAME_MYQNAPCLOUD +"=? and " + COLUMNNAME_MAC0  + "=? ", new String[]{myQnapCloud, lowerMac0}, null, null, null, null);
            // The result is true when at least one row matches both values, and stays false if the
            // query throws.
            int rows= cursor.getCount();
            if (rows <= 0 ) {
                isLogin = false;
            } else {
                isLogin = true;
            }
        } catch (Exception e) {
            DebugLog.log(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return isLogin;
    }

    public Cursor query(){
        return query(null);
    }

    /**
     * With a null qid every row is returned. The database is not closed here, so the cursor stays
     * readable until the caller closes it.
     */
    public Cursor query(String qid){
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor;
        if(qid == null){
            cursor = db.query(TABLENAME_DEVICE_LIST, null, null, null, null, null, COLUMNNAME_TIMEUSED+" DESC");
        } else {
            cursor = db.query(TABLENAME_DEVICE_LIST, null, COLUMNNAME_QID+"=?", new String[]{qid}, null, null, COLUMNNAME_TIMEUSED+" DESC");
        }
        return cursor;
    }



    /**
     * The result is -1 when qid is null (no query runs) or when the query throws; otherwise it is
     * the number of matching rows. Unlike the no-argument overload, this one closes the database
     * afterwards.
     */
    public int getCount(String qid){
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        int count = -1;
        try{
            if(qid != null){
                cursor = db.query(TABLENAME_DEVICE_LIST, null, COLUMNNAME_QID+"=?", new String[]{qid}, null, null, COLUMNNAME_TIMEUSED+" DESC");
            }
            if(cursor != null){
                count = cursor.getCount();
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor != null)
                cursor.close();
        }
        db.close();
        return count;
    }

    /**
     * Counts all rows through query(null), returns 0 on failure and leaves the database open.
     */
    public int getCount() {
        int count = 0;
        Cursor cursor = null;
        try {
            cursor = query(null);
            if (cursor != null)
                count = cursor.getCount();
        } catch (Exception e) {
            DebugLog.log(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return count;
    }

    private String getDateTimeNow(){
        // Each field is zero-padded and the hour uses 24-hour form, so comparing these strings as
        // text orders them by time, which the time_used DESC sorting relies on. The formatter uses
        // the default time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        return simpleDateFormat.format(date);
    }
}
