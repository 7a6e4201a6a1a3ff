/*
 * Keeps three update settings in one private preferences file and runs two background tasks on
 * them. DownloadAndInstallTask saves a package into the cache folder, records its path under the
 * name key, and then opens the package installer on it. deleteFileTask removes such files and
 * clears that key once a delete succeeds. The accessors and both tasks reach the same file through
 * prefs, so the path the download writes is what getSoftwareName later returns.
 */
package com.lanmetro.common.library.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.lanmetro.common.library.sdcard.QCL_Uri;
import com.lanmetro.debugtools.DebugLog;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The app's own updates: whether the user wants to be told of them, the version last seen, and the
 * download of a new package (kept under its file name so that the next start can delete it).
 */
public class QCL_SoftwareUpdateHelper {
    private static final String PREFS = "qcl_software_update";
    private static final String KEY_AUTO_UPDATE = "auto_software_update";
    private static final String KEY_VERSION = "software_version";
    private static final String KEY_NAME = "software_name";

    /**
     * Goes through the application context, so every caller reads and writes the same preferences
     * file whatever context it passes.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isAutoSoftwareUpdateEnabled(Context context) {
        // Defaults to true, so update notices stay on until the user turns them off.
        return prefs(context).getBoolean(KEY_AUTO_UPDATE, true);
    }

    public static void setAutoSoftwareUpdate(Context context, boolean enable) {
        prefs(context).edit().putBoolean(KEY_AUTO_UPDATE, enable).apply();
    }

    /** The version whose news the user has seen; "" before the first start. */
    public static String getSoftwareVersion(Context context) {
        return prefs(context).getString(KEY_VERSION, "");
    }

    public static void setSoftwareVersion(Context context, String version) {
        // A null version is stored as the empty string, which cannot be told apart from the value
        // before the first start.
        prefs(context).edit().putString(KEY_VERSION, version != null ? version : "").apply();
    }

    /** The path of the last downloaded package; "" when there is none. */
    public static String getSoftwareName(Context context) {
        return prefs(context).getString(KEY_NAME, "");
    }

    /** Downloads the package at the given URL and opens the installer on it. */
    public static class DownloadAndInstallTask extends AsyncTask<String, Void, File> {
        private final Context mContext;

        public DownloadAndInstallTask(Context context) {
            // Only the application context is kept. A task still running after its activity closes
            // therefore holds no reference to that activity.
            mContext = context.getApplicationContext();
        }

        @Override
        protected File doInBackground(String... urls) {
            if (urls == null || urls.length == 0 || urls[0] == null) {
                return null;
            }
            // getExternalCacheDir returns null when shared storage is unavailable, and the
            // internal cache is used then.
            File folder = mContext.getExternalCacheDir() != null ? mContext.getExternalCacheDir() : mContext.getCacheDir();
            // The file name is the text after the last slash: a URL ending in /dl/app.apk gives
            // app.apk. A URL ending in a slash gives "" and falls back to update.apk.
            String name = urls[0].substring(urls[0].lastIndexOf('/') + 1);
            File target = new File(folder, name.isEmpty() ? "update.apk" : name);
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(urls[0]).openConnection();
                try (InputStream in = connection.getInputStream()) {
                    FileUtils.copyInputStreamToFile(in, target);
                }
                // The path is recorded only after the whole body has been copied, so a failed
                // download never becomes the stored name.
                prefs(mContext).edit().putString(KEY_NAME, target.getAbsolutePath()).apply();
                return target;
            } catch (Exception e) {
                DebugLog.log(e);
                // Removes a partly written file. The null return tells onPostExecute not to open
                // the installer.
                target.delete();
                return null;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(File file) {
            if (file == null) {
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(QCL_Uri.fromFile(file, mContext, intent), "application/vnd.android.package-archive");
            // Needed because the stored context is the application context, not an activity.
            // Android requires this flag to start an activity from such a context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                mContext.startActivity(intent);
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
    }

    /** Deletes downloaded packages (paths) that are no longer needed. */
    public static class deleteFileTask extends AsyncTask<String, Void, Void> {
        private final Context mContext;

        public deleteFileTask(Context context) {
            mContext = context.getApplicationContext();
        }

        @Override
        protected Void doInBackground(String... paths) {
            for (String path : paths) {
                if (path != null && !path.isEmpty() && new File(path).delete()) {
                    // The stored name is removed when any listed path is actually deleted, whether
                    // or not it is the stored one. A failed delete, a null path or an empty path
                    // leaves it in place.
                    prefs(mContext).edit().remove(KEY_NAME).apply();
                }
            }
            return null;
        }
    }
}
