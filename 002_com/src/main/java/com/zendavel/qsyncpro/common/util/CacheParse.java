package com.zendavel.qsyncpro.common.util;

import android.content.Context;

import com.zendavel.qsyncpro.controller.ListController;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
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
     * Deletes the cache file or folder at the path, given as the cache folder plus the URL-encoded
     * NAS folder path. The listing of that NAS folder that FileController keeps for each server
     * (named after the folder path) is deleted as well. Returns whether anything was deleted.
     */
    public static boolean deleteCache(String path) {
        if (path == null)
            return false;
        File file = new File(path);
        boolean deleted = deleteRecursive(file);
        File[] serverDirs = (file.getParentFile() != null) ? file.getParentFile().listFiles() : null;
        if (serverDirs == null)
            return deleted;
        try {
            String folderPath = URLDecoder.decode(file.getName(), "UTF-8");
            String fileID = String.valueOf(ListController.replaceBlank(URLEncoder.encode(SyncUtils.formatDir(folderPath), "UTF-8")).hashCode());
            for (File serverDir : serverDirs) {
                if (serverDir.isDirectory())
                    deleted |= deleteRecursive(new File(serverDir, fileID));
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return deleted;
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
