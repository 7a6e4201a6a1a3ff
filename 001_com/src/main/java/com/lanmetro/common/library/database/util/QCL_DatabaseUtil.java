package com.lanmetro.common.library.database.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.common.library.util.QCL_PasswordEncode;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Stored password forms and the row copy that carries a table across a schema change. */
public class QCL_DatabaseUtil {
    /**
     * How a password is stored under a security version: version 0 keeps the text as it is,
     * version 1 and above store it in the NAS login encoding (QCL_PasswordEncode).
     */
    public static String passwordEncode(String password, int securityVersion) {
        if (password == null) {
            return "";
        }
        if (securityVersion <= 0) {
            return password;
        }
        return QCL_PasswordEncode.ezEncode(password);
    }

    /** The password stored by passwordEncode under the same security version. */
    public static String passwordDecode(String stored, int securityVersion) {
        if (stored == null) {
            return "";
        }
        if (securityVersion <= 0) {
            return stored;
        }
        return QCL_PasswordEncode.ezDecode(stored);
    }

    /** Copies every row of table into dataList, then drops the table. False when reading fails. */
    public static boolean backupAndDropTable(SQLiteDatabase db, String table, ArrayList<HashMap<String, Object>> dataList) {
        if (db == null || dataList == null) {
            return false;
        }
        Cursor cursor = null;
        try {
            cursor = db.query(table, null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                HashMap<String, Object> row = new HashMap<>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    switch (cursor.getType(i)) {
                        case Cursor.FIELD_TYPE_INTEGER:
                            row.put(cursor.getColumnName(i), cursor.getLong(i));
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            row.put(cursor.getColumnName(i), cursor.getDouble(i));
                            break;
                        case Cursor.FIELD_TYPE_BLOB:
                            row.put(cursor.getColumnName(i), cursor.getBlob(i));
                            break;
                        case Cursor.FIELD_TYPE_STRING:
                            row.put(cursor.getColumnName(i), cursor.getString(i));
                            break;
                        default:
                            break;
                    }
                }
                dataList.add(row);
            }
        } catch (Exception e) {
            // A table that doesn't exist yet has nothing to carry over.
            DebugLog.log(e);
            if (cursor != null || tableExists(db, table)) {
                return false;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        try {
            db.execSQL("DROP TABLE IF EXISTS " + table);
            return true;
        } catch (Exception e) {
            DebugLog.log(e);
            return false;
        }
    }

    private static boolean tableExists(SQLiteDatabase db, String table) {
        try {
            Cursor c = db.rawQuery("SELECT 1 FROM sqlite_master WHERE type='table' AND name=?", new String[]{table});
            try {
                return c.moveToFirst();
            } finally {
                c.close();
            }
        } catch (Exception e) {
            DebugLog.log(e);
            return true;
        }
    }

    /**
     * Creates the table with createSql and inserts the rows of dataList, each with the columns the
     * new table has (others are left out; missing ones get the table's defaults).
     */
    public static boolean createAndRestoreTable(SQLiteDatabase db, String table, String createSql, ArrayList<HashMap<String, Object>> dataList) {
        if (db == null || dataList == null) {
            return false;
        }
        db.execSQL(createSql);
        Set<String> columns = new HashSet<>();
        Cursor info = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        try {
            while (info.moveToNext()) {
                columns.add(info.getString(info.getColumnIndex("name")));
            }
        } finally {
            info.close();
        }
        boolean ok = true;
        for (HashMap<String, Object> row : dataList) {
            ContentValues values = new ContentValues();
            for (Map.Entry<String, Object> entry : row.entrySet()) {
                if (!columns.contains(entry.getKey()) || entry.getValue() == null) {
                    continue;
                }
                Object value = entry.getValue();
                if (value instanceof Long) {
                    values.put(entry.getKey(), (Long) value);
                } else if (value instanceof Integer) {
                    values.put(entry.getKey(), (Integer) value);
                } else if (value instanceof Double) {
                    values.put(entry.getKey(), (Double) value);
                } else if (value instanceof byte[]) {
                    values.put(entry.getKey(), (byte[]) value);
                } else {
                    values.put(entry.getKey(), value.toString());
                }
            }
            if (db.insert(table, null, values) == -1) {
                ok = false;
            }
        }
        return ok;
    }
}
