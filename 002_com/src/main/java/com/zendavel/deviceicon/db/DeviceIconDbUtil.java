/*
 * Static helpers with no state of their own. The databases live in a DeviceIcon folder under the
 * app's internal or external files folder. copyAssetDb puts an asset database there, and
 * openDatabase opens one read-only as a DeviceIconDatabase. clearAllSVGFolder removes an Icons
 * subfolder of a given folder as a whole.
 */
package com.zendavel.deviceicon.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

// File work of the device icon library: its folder, copying the database out of the assets,
// opening it, and the SVG files cut out of it.
public class DeviceIconDbUtil {
    private static final String FOLDER_NAME = "DeviceIcon";
    private static final String SVG_FOLDER_NAME = "Icons";

    /**
     * @return the folder that holds the icon databases, in internal or external storage;
     * "" when that storage can't be had
     */
    public static String getShareDatabaseRootFolder(Context ctx, boolean internal) {
        // getExternalFilesDir gives null when external storage is unavailable; callers then get ""
        // and must check for it.
        File root = internal ? ctx.getFilesDir() : ctx.getExternalFilesDir(null);
        if (root == null)
            return "";
        File folder = new File(root, FOLDER_NAME);
        if (!folder.exists() && !folder.mkdirs())
            return "";
        return folder.getAbsolutePath();
    }

    public static DeviceIconDatabase openDatabase(String path) {
        // null when the path is null or missing, or when the open fails; a missing file is never
        // created.
        if (path == null || !new File(path).exists())
            return null;
        try {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
            return new DeviceIconDatabase(path, db);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void copyAssetDb(Context ctx, String folder, String name) throws IOException {
        File dir = new File(folder);
        if (!dir.exists())
            dir.mkdirs();
        // The asset is copied to a .tmp file and renamed at the end, so the real name never holds
        // a half-written copy.
        File tmp = new File(dir, name + ".tmp");
        try (InputStream in = ctx.getAssets().open(name); OutputStream out = new FileOutputStream(tmp)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0)
                out.write(buffer, 0, n);
        }
        File db = new File(dir, name);
        // The old file is deleted first because File.renameTo is not guaranteed to replace an
        // existing file.
        if (db.exists())
            db.delete();
        if (!tmp.renameTo(db))
            throw new IOException("Can't rename " + tmp + " to " + db);
    }

    public static void clearAllSVGFolder(String folder) {
        if (folder == null)
            return;
        File svgFolder = new File(folder, SVG_FOLDER_NAME);
        if (svgFolder.exists())
            deleteContentsAndDir(svgFolder);
    }

    public static boolean saveSVGFile(byte[] svg, File file) {
        if (svg == null)
            return false;
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(svg);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // A failed write removes the partial file, so no truncated SVG stays behind.
            file.delete();
            return false;
        }
    }

    public static boolean deleteContentsAndDir(File dir) {
        // listFiles gives null for a non-directory or an unreadable one; then only dir itself is
        // deleted.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory())
                    deleteContentsAndDir(f);
                else
                    f.delete();
            }
        }
        // True only if dir itself is removed; a child that could not be deleted leaves it
        // non-empty, so the result is false.
        return dir.delete();
    }
}
