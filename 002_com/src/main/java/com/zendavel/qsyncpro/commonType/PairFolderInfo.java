/*
 * Holds one pairing of a local folder with a folder on a server, with its sync method, enabled
 * flag, error flags and status. The Jackson annotation serializes fields directly, private ones
 * included, and ignores getters and setters; the private no-argument constructor is available for
 * that. Status is kept as an ordinal int of PAIR_FOLDER_STATUS and turned back into the enum on
 * read.
 */
package com.zendavel.qsyncpro.commonType;

import android.content.Context;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.zendavel.qsyncpro.common.broadcastreceiver.ExternalStorageReceiver;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncPairManager;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
public final class PairFolderInfo {
    public String serverUniqueId;
    public String serverUid;
    public String localPath;
    public String remotePath;
    public String nasRealPath;
    public EnumUtil.SyncMethod syncMethod;
    public String remoteRoot;       // root folder of remotePath without the leading '/'
    public boolean enabled;
    public boolean isSyncing = false;
    public boolean isTeamFolder = false;
    public @Nullable String sdcardUUID;
    public long maxQsyncLog;
    public int groupStatus;
    
    private boolean isErrorPaused = false;
    private boolean isNasPairFolderLost = false;
    private boolean isNasRealPathLost = false;
    private boolean isPermissionDeny = false;
    /**
     * Starts as SYNCED and is stored as an ordinal, so setStatus and getStatus must use the same
     * enum order.
     */
    private int status = EnumUtil.PAIR_FOLDER_STATUS.SYNCED.ordinal();
    private boolean isAlreadyPaused = false;

    private PairFolderInfo()
    {
    }
    
    public PairFolderInfo(Context context, String id, String uid, String local, String remote, String real, EnumUtil.SyncMethod method, boolean enable, boolean team, long max_log) {
        this.serverUniqueId = id;
        this.serverUid = uid;
        this.localPath = local;
        this.remotePath = remote;
        this.nasRealPath = real;
        this.syncMethod = method;
        this.enabled = enable;
        this.isTeamFolder = team;
        this.maxQsyncLog = max_log;
        // remoteRoot stays null when remotePath has no root folder. If the root were "/Public",
        // remoteRoot would become "Public", since replaceFirst drops only the first slash.
        if (SyncUtils.isStringNotEmpty(SyncUtils.getRootFolder(remotePath)))
        {
            this.remoteRoot = SyncUtils.getRootFolder(remotePath).replaceFirst("/", "");
        }
    }

    /**
     * Sets sdcardUUID to the storage that holds localPath.
     */
    public void setSdcardUUID(Context context) {
        // When localPath has no root folder, sdcardUUID is left as it was.
        if (SyncUtils.isStringNotEmpty(SyncUtils.getRootFolder(localPath))) {
            sdcardUUID = ExternalStorageReceiver.getInstance().getSdUUID(context, localPath);
        }
    }

    /**
     * isAlreadyPaused is set only when the pair is disabled again while already disabled and its
     * server is not under pause-all. Enabling clears it. For example, with enabled false and no
     * pause-all, setEnabled(false) sets the flag; under pause-all the flag is left alone.
     */
    public void setEnabled(boolean enabled) {
        if (!FolderSyncPairManager.getInstance(null).isPauseAll(this.serverUniqueId)) {
            if (!this.enabled && !enabled) {
                isAlreadyPaused = true;
            }
        }

        if (enabled) {
            isAlreadyPaused = false;
        }

        this.enabled = enabled;
    }
    public void setStatus(EnumUtil.PAIR_FOLDER_STATUS status) {
        this.status = status.ordinal();
    }

    public EnumUtil.PAIR_FOLDER_STATUS getStatus() {
        // The stored ordinal indexes values(), so a value outside the enum's range throws
        // ArrayIndexOutOfBoundsException.
        return EnumUtil.PAIR_FOLDER_STATUS.values()[status];
    }

    public int getGroupStatus() {
        return groupStatus;
    }

    public void setGroupStatus(int groupStatus) {
        this.groupStatus = groupStatus;
    }

    public String getLocalPath() {
        return this.localPath;
    }

    public boolean isErrorPaused() {
        return isErrorPaused;
    }

    public void setErrorPaused(boolean errorPaused) {
        isErrorPaused = errorPaused;
    }

    public boolean isNasPairFolderLost() {
        return isNasPairFolderLost;
    }

    public void setNasPairFolderLost(boolean nasPairFolderLost) {
        isNasPairFolderLost = nasPairFolderLost;
    }

    public boolean isNasRealPathLost() {
        return isNasRealPathLost;
    }

    public void setNasRealPathLost(boolean nasRealPathLost) {
        isNasRealPathLost = nasRealPathLost;
    }

    public boolean isPermissionDeny() {
        return isPermissionDeny;
    }

    public void setPermissionDeny(boolean permissionDeny) {
        isPermissionDeny = permissionDeny;
    }

    public boolean isAlreadyPaused() {
        return isAlreadyPaused;
    }
}
