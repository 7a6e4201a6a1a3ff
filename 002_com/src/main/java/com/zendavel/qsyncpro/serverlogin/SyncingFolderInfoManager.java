package com.zendavel.qsyncpro.serverlogin;

import android.content.Context;

import com.zendavel.qsyncpro.datastruct.FileItem;
import com.lanmetro.common.library.datastruct.QCL_Server;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Keeps, per server, which folders of the last listing are paired for sync (path to name), read
 * from the stored sync folder info.
 */
public class SyncingFolderInfoManager {
    private static final SyncingFolderInfoManager sInstance = new SyncingFolderInfoManager();

    private final HashMap<String, HashMap<String, String>> mSelectedMaps = new HashMap<String, HashMap<String, String>>();

    public static SyncingFolderInfoManager getInstance() {
        return sInstance;
    }

    private SyncingFolderInfoManager() {
    }

    /**
     * Rebuilds the server's map from the stored NAS folders that stand in folderList.
     */
    public synchronized void checkSyncingFolderInfo(Context context, ArrayList<FileItem> folderList, QCL_Server server) {
        if (context == null || server == null)
            return;
        HashMap<String, String> stored = new HashMap<String, String>();
        for (FileItem item : new SyncFolderInfoController(context).getInfoList(server.getUniqueID()))
            stored.put(item.getPath(), item.getName());
        HashMap<String, String> selected = new HashMap<String, String>();
        if (folderList != null) {
            for (FileItem item : folderList) {
                if (item != null && stored.containsKey(item.getPath()))
                    selected.put(item.getPath(), stored.get(item.getPath()));
            }
        }
        mSelectedMaps.put(server.getUniqueID(), selected);
    }

    /**
     * Never null: an empty map for a server that was not checked.
     */
    public synchronized HashMap<String, String> getSelectedSyncFolderMap(QCL_Server server) {
        HashMap<String, String> map = server == null ? null : mSelectedMaps.get(server.getUniqueID());
        return map == null ? new HashMap<String, String>() : new HashMap<String, String>(map);
    }
}
