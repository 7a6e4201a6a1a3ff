/*
 * Builds slash-delimited folder paths for local, sync and temporary storage, naming the top folder
 * from a string resource when a Context is given, else from fixed constants.
 */
package org.talraren.util;

import android.content.Context;

public class UtilString {
    public static final String APP_FOLDER_NAME = "Qsync";
    private static final String LOCAL_FOLDER_PATH = "/Qsync/localfolder/";
    public static final int LOCAL_LIST = 1;
    public static final int PICK_FOLDER = 0;
    private static final String SYNC_FOLDER_PATH = "/Qsync/syncfolder/";
    public static final int SYNC_LIST = 2;
    public static final String TEMP_FOLDER_PATH = "/Qsync/tmp/";

    public static String getLocalFolderPath(Context context) {
        if (context != null) {
            // Slashes at both ends keep the same shape as the constant fallback.
            return "/" + context.getString(2131755137) + "/localfolder/";
        }
        return LOCAL_FOLDER_PATH;
    }

    public static String getSyncFolderPath(Context context) {
        if (context != null) {
            return "/" + context.getString(2131755137) + "/syncfolder/";
        }
        return SYNC_FOLDER_PATH;
    }

    /**
     * Always the fixed constant; no resource lookup applies here.
     */
    public static String getTempFolderPath() {
        return TEMP_FOLDER_PATH;
    }
}
