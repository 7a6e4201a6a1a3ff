/*
 * Background job for one server and remote folder. It looks up the matching folder pair and, only
 * when that pair exists and is enabled, asks DetectFileChange to create a compare file for it.
 */
package com.zendavel.qsyncpro.transferstatus;

import android.content.Context;

import com.zendavel.qsyncpro.commonType.PairFolderInfo;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncPairManager;

final class UpdateDetectFileChangeRunnable implements Runnable {

    private Context mContext;
    private String serverUniqueId;
    private String remoteDir = "";

    /**
     * Blocks construction without the context, server id and folder that run needs.
     */
    private UpdateDetectFileChangeRunnable() { }

    public UpdateDetectFileChangeRunnable(Context context, String serverUniqueID, String remoteFolder) {
        mContext = context;
        serverUniqueId = serverUniqueID;
        remoteDir = remoteFolder;
    }

    @Override
    public void run() {
        PairFolderInfo pairFolderInfo = FolderSyncPairManager.getInstance(mContext).searchPairFolderInfo(serverUniqueId, remoteDir);
        // If no pair is found or the pair is disabled, the run does nothing.
        if (pairFolderInfo != null && pairFolderInfo.enabled) {
            if (remoteDir.contains("qtf://")) {
                DetectFileChange.getInstance(mContext).createCompareFile(remoteDir, "/.sync", "/home/.Qsync/");
            } else {
                DetectFileChange.getInstance(mContext).createCompareFile(pairFolderInfo.localPath, "/.sync", pairFolderInfo.remotePath);
            }
        }
    }
}
