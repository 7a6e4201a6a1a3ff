package com.zendavel.qsyncpro.common.util;

import android.content.Context;

import com.zendavel.qsyncpro.controller.ListController;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.util.ArrayList;

/**
 * Reads folder listings back from the list cache that ListController writes, and clears cache
 * entries that a change on the NAS has made stale.
 */
public class CacheParse {

    /**
     * Parses a cached get_list answer the same way as a fresh one.
     */
    public static ArrayList<FileItem> parse(String data, int isHiddenFile, String path, String displayPath, QCL_Session session) {
        if (data == null || data.trim().isEmpty())
            return new ArrayList<FileItem>();
        return ListController.JSONParser.parseFileList(data, new long[]{0}, isHiddenFile, path, displayPath, session, new QBW_CommandResultController());
    }

    /**
     * Deletes the cache file or folder at the path; a missing one is nothing to do.
     */
    public static boolean deleteCache(String path) {
        if (path == null)
            return false;
        return deleteRecursive(new File(path));
    }

    /**
     * Empties the app's internal and external cache folders, keeping the folders themselves.
     */
    public static void deleteCache(Context context) {
        if (context == null)
            return;
        for (File cacheDir : new File[]{context.getCacheDir(), context.getExternalCacheDir()}) {
            File[] files = (cacheDir != null) ? cacheDir.listFiles() : null;
            if (files == null)
                continue;
            for (File f : files) {
                deleteRecursive(f);
            }
        }
    }

    private static boolean deleteRecursive(File file) {
        if (!file.exists())
            return false;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        boolean deleted = file.delete();
        if (!deleted)
            DebugLog.log("CacheParse, delete failed: " + file.getAbsolutePath());
        return deleted;
    }
}
