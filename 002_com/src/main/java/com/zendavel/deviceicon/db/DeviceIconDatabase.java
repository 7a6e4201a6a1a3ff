/*
 * Wraps one SQLiteDatabase, which DeviceIconDbUtil.openDatabase opens read-only and hands over,
 * and answers lookups on it. The handle is read and closed under the instance lock, so no query
 * runs on a handle that is being closed. After release, every string or icon lookup gives null and
 * every version gives -1.
 */
package com.zendavel.deviceicon.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zendavel.deviceicon.imp.IconData;

// One device icon database file (deviceicon.db from the assets or deviceicon_dl.db downloaded):
// table info (key, value) holds db_version and style_version, table style (name, color) the
// colour of each style, table icon (model, name, svg) the SVG icon of each model.
public class DeviceIconDatabase {
    private final String mPath;
    private SQLiteDatabase mDb;

    DeviceIconDatabase(String path, SQLiteDatabase db) {
        mPath = path;
        mDb = db;
    }

    public String getDBPath() {
        return mPath;
    }

    public synchronized void release() {
        if (mDb != null) {
            mDb.close();
            // Nulled so that later queries see a released database instead of a closed handle.
            mDb = null;
        }
    }

    private synchronized String queryString(String sql, String arg) {
        if (mDb == null)
            return null;
        // The cursor closes with the block; only the first row's first column is read, and a query
        // error also gives null.
        try (Cursor c = mDb.rawQuery(sql, new String[]{arg})) {
            return c.moveToFirst() ? c.getString(0) : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private int getInfoInt(String key) {
        String value = queryString("SELECT value FROM info WHERE key = ?", key);
        try {
            // -1 when the key is missing or its value is not a whole number.
            return value != null ? Integer.parseInt(value) : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public int getDBVersion() {
        return getInfoInt("db_version");
    }

    public int getStyleVersion() {
        return getInfoInt("style_version");
    }

    public String getColor(String style) {
        return queryString("SELECT color FROM style WHERE name = ?", style);
    }

    public synchronized IconData getIcon(String model) {
        if (mDb == null || model == null)
            return null;
        try (Cursor c = mDb.rawQuery("SELECT model, name, svg FROM icon WHERE model = ?",
                new String[]{model.toLowerCase()})) {
            if (c.moveToFirst())
                return new IconData(c.getString(0), c.getString(1), c.getBlob(2));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
