/*
 * Reads and deletes stored cloud account data. Account columns come from the qid info table and
 * per-device tokens from the cloud device list table. The account picture is a file under the
 * app's files directory. Each lookup opens a new database manager and closes it, with its cursor,
 * in finally, so no connection is held between calls. Account column lookups never throw: missing
 * rows, null values and errors give "".
 */
package com.lanmetro.common.library.login;

import android.content.Context;
import android.database.Cursor;

import com.lanmetro.common.library.database.QCL_CloudDeviceListDatabaseManager;
import com.lanmetro.common.library.database.QCL_QidInfoDatabaseManager;
import com.lanmetro.common.library.database.QCL_SQLiteDatabaseManager;
import com.lanmetro.common.library.util.QCL_HashUtil;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;

/** What the app keeps about the cloud accounts (qid) the user signed in with. */
public class QCL_CloudUtil {
    private static final String AVATAR_FOLDER = "qid_avatar";

    private static QCL_QidInfoDatabaseManager qidInfo(Context context) {
        return new QCL_QidInfoDatabaseManager(context, QCL_SQLiteDatabaseManager.getDefaultDatabaseName(context), null,
                QCL_SQLiteDatabaseManager.getDefaultDatabaseVersion(context));
    }

    private static QCL_CloudDeviceListDatabaseManager cloudDevices(Context context) {
        return new QCL_CloudDeviceListDatabaseManager(context, QCL_SQLiteDatabaseManager.getDefaultDatabaseName(context), null,
                QCL_SQLiteDatabaseManager.getDefaultDatabaseVersion(context));
    }

    /** A column of the stored account; "" when the account is not stored. */
    private static String getQidColumn(Context context, String qid, String column) {
        if (context == null || qid == null) {
            return "";
        }
        QCL_QidInfoDatabaseManager manager = qidInfo(context);
        Cursor cursor = null;
        try {
            cursor = manager.query(qid);
            // Only the first matching row is read. An exception, such as a missing column, is
            // logged and also ends in "".
            if (cursor != null && cursor.moveToFirst()) {
                String value = cursor.getString(cursor.getColumnIndex(column));
                return value != null ? value : "";
            }
        } catch (Exception e) {
            DebugLog.log(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            manager.close();
        }
        return "";
    }

    /**
     * Returns the first non-blank item of a ;-separated list, trimmed. For example, " ; first ;
     * second" gives "first", while "" or " ; " gives "".
     */
    private static String first(String joined) {
        for (String item : joined.split(";")) {
            if (!item.trim().isEmpty()) {
                return item.trim();
            }
        }
        return "";
    }

    /** The account's display name, or the qid itself when it has none. */
    public static String getNickInfo(Context context, String qid) {
        String name = getQidColumn(context, qid, "display_name");
        // Falls back to the qid only when the qid is non-null; a null qid gives "", the value
        // getQidColumn returned.
        return name.isEmpty() && qid != null ? qid : name;
    }

    public static String getEmailInfo(Context context, String qid) {
        return first(getQidColumn(context, qid, "email_list"));
    }

    public static String getPhoneInfo(Context context, String qid) {
        return first(getQidColumn(context, qid, "phone_list"));
    }

    /**
     * The account's access token; for a device name, the token stored with that cloud device when
     * there is one.
     */
    public static String getAccessToken(Context context, String qid, String deviceName) {
        // The device table is searched only for a non-empty device name. The first row of this qid
        // whose device_name matches exactly wins.
        if (context != null && deviceName != null && !deviceName.isEmpty()) {
            QCL_CloudDeviceListDatabaseManager manager = cloudDevices(context);
            Cursor cursor = null;
            try {
                cursor = manager.query(qid);
                while (cursor != null && cursor.moveToNext()) {
                    if (deviceName.equals(cursor.getString(cursor.getColumnIndex("device_name")))) {
                        // This token is returned as stored, so it is null when the column holds
                        // null.
                        return cursor.getString(cursor.getColumnIndex("access_token"));
                    }
                }
            } catch (Exception e) {
                DebugLog.log(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                manager.close();
            }
        }
        // Reached when no device name was given, no row matched or the lookup failed. Returns the
        // account-level token, or "".
        return getQidColumn(context, qid, "access_token");
    }

    /** The same account: the same qid, or two qids stored with the same user id. */
    public static boolean compareTwoQidInfo(Context context, String qid1, String qid2) {
        if (qid1 == null || qid2 == null || qid1.isEmpty() || qid2.isEmpty()) {
            return false;
        }
        // Qids that are equal ignoring case, such as "Ab" and "aB", match without a database read.
        if (qid1.equalsIgnoreCase(qid2)) {
            return true;
        }
        String user1 = getQidColumn(context, qid1, "user_id");
        // An empty user id never matches, so two accounts that both lack a stored user id are not
        // treated as the same.
        return !user1.isEmpty() && user1.equals(getQidColumn(context, qid2, "user_id"));
    }

    /** The address of the account's picture; "" when none is stored. */
    public static String getQIDAvatarLink(Context context, String qid) {
        return getQidColumn(context, qid, "avatar_link");
    }

    /** Where the account's picture is kept on the device. */
    public static File getQIDIconPath(Context context, String qid) {
        if (context == null || qid == null) {
            return null;
        }
        // The file name is the result of QCL_HashUtil.computeSha256HexString on the qid plus
        // ".png", inside the qid_avatar folder. The file may not exist.
        return new File(new File(context.getFilesDir(), AVATAR_FOLDER), QCL_HashUtil.computeSha256HexString(qid) + ".png");
    }

    public static void deleteQidInfoFromDB(Context context, String qid) {
        QCL_QidInfoDatabaseManager manager = qidInfo(context);
        try {
            manager.delete(qid);
        } finally {
            manager.close();
        }
        // The icon is removed after the row. The result of delete is ignored, so a missing file
        // causes no error.
        File icon = getQIDIconPath(context, qid);
        if (icon != null) {
            icon.delete();
        }
    }

    /**
     * Removes only the qid's cloud device rows; the account row and picture stay.
     */
    public static void deleteCloudDeviceListFromDB(Context context, String qid) {
        QCL_CloudDeviceListDatabaseManager manager = cloudDevices(context);
        try {
            manager.delete(qid);
        } finally {
            manager.close();
        }
    }
}
