/*
 * Builds paths inside the app's external "sync" files directory, creating that directory first if
 * it is absent, by joining its "remoteFolder" child path with a caller-given suffix.
 */
package com.zendavel.qsyncpro.jsonTypeRef;

import android.content.Context;

import com.zendavel.qsyncpro.transferstatus.SyncUtils;

import java.io.File;

public final class JsonFilePath {
    private static File getDir(Context context) {
        File filePath = context.getExternalFilesDir("sync");
        if (!filePath.exists()) {
            filePath.mkdirs();
        }

        return filePath;
    }

    public static final String getRemoteFolderList(Context context, String filePath) {
        return SyncUtils.formatPath(getDir(context).getPath(), "remoteFolder") + filePath;
    }
}
