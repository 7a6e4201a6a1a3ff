/*
 * Models a sync-log response as status, end and number counters plus a list of Data entries, each
 * describing one file or folder action. Data is also built in code through its constructors to
 * describe local sync events. Such entries carry the local path, a sync type and, once
 * setServerInfo is called, the server and user identity. The path setters normalize slashes
 * through SyncUtils, while the constructors store paths as given. setRemoteLogId replaces the log
 * id with one generated by FolderSyncManager.
 */
package com.zendavel.qsyncpro.jsonTypeRef;

import androidx.annotation.Size;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncManager;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.zendavel.qsyncpro.transferstatus.TransferTaskParam;

import java.util.List;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
final public class qbox_get_sync_log {
    /**
     * The counters default to 0 and data to null when the response omits them.
     */
    private int status = 0;
    private int end = 0;
    private int number = 0;
    private List<Data> data = null;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public List<Data> getData() {
        return data;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }

    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
    public static class Data {

        private long logdbId;
        private long log_id;
        private String user;
        private String old_filepath;
        private String filepath;
        private String fileLocalPath;
        private String displayPath;
        /**
         * size and mtime start as "" so they are not null when the response lacks them or a
         * constructor without them is used.
         */
        private String size = "";
        private String mtime = "";
        private int action;
        private int isfolder;
        private String device;
        private TransferTaskParam.SyncType syncType;
        /**
         * The server identity fields stay "" until setServerInfo or setServerUniqueId fills them;
         * the long constructor sets only serverUniqueId.
         */
        private String nasUid = "";
        private String nasUserId = "";
        private String serverUniqueId = "";

        /**
         * The no-argument constructor lets Jackson create entries from a response.
         */
        public Data() {}

        /**
         * Leaves log_id, logdbId, user, device and displayPath unset, and size and mtime at "".
         */
        public Data(boolean isFolder, int action, String old_filepath, @Size(min = 1) String filepath, String fileLocalPath, TransferTaskParam.SyncType syncType) {
            // 1 marks a folder, 2 a file
            this.isfolder = isFolder ? 1 : 2;
            this.action = action;
            this.old_filepath = old_filepath;
            this.filepath = filepath;
            this.fileLocalPath = fileLocalPath;
            this.syncType = syncType;
        }
        /**
         * isfolder is taken here as the raw int, unlike the boolean constructors, which map it to
         * 1 or 2.
         */
        public Data(long logdbId, long log_id, String user, String old_filepath, @Size(min = 1) String filepath, String fileLocalPath, String displayPath, String size, String mtime, int action, int isfolder, String device, TransferTaskParam.SyncType syncType, String serverUniqueId) {
            this.logdbId = logdbId;
            this.log_id = log_id;
            this.user = user;
            this.old_filepath = old_filepath;
            this.filepath = filepath;
            this.fileLocalPath = fileLocalPath;
            this.displayPath = displayPath;
            this.size = size;
            this.mtime = mtime;
            this.action = action;
            this.isfolder = isfolder;
            this.device = device;
            this.syncType = syncType;
            this.serverUniqueId = serverUniqueId;
        }
        public Data(boolean isFolder, int action, String size, String mtime, String old_filepath, @Size(min = 1) String filepath, String fileLocalPath, String displayPath, TransferTaskParam.SyncType syncType) {
            // Delegates first, then overwrites size, mtime and displayPath; passing null replaces
            // the "" defaults with null.
            this(isFolder, action, old_filepath, filepath, fileLocalPath, syncType);
            this.size = size;
            this.mtime = mtime;
            this.displayPath = displayPath;
        }
        /**
         * usersId is stored as nasUserId.
         */
        public void setServerInfo(String serverUniqueId, String nasUid, String usersId) {
            this.serverUniqueId = serverUniqueId;
            this.nasUid = nasUid;
            this.nasUserId = usersId;
        }
        public String getNasUid() {
            return nasUid;
        }
        public String getNasUserId() {
            return nasUserId;
        }
        public long getLog_id() {
            return log_id;
        }

        public void setLog_id(long log_id) {
            this.log_id = log_id;
        }
        public void setRemoteLogId() {
            this.log_id = FolderSyncManager.generateRemoteQsyncLogId();
        }
        public String getUser() {
            return user;
        }

        public void setUser(String user) {
            this.user = user;
        }

        public String getOld_filepath() {
            return old_filepath;
        }

        public void setOld_filepath(String old_filepath) {
            // Passes the path through SyncUtils.replaceDoubleSlashToSingle; the constructors skip
            // this step, so paths set there are kept exactly as passed, and setFilepath below does
            // the same.
            this.old_filepath = SyncUtils.replaceDoubleSlashToSingle(old_filepath);
        }

        public String getFilepath() {
            return filepath;
        }
        public void setFilepath(String filepath) {
            this.filepath = SyncUtils.replaceDoubleSlashToSingle(filepath);
        }

        public String getFileLocalPath() {
            return fileLocalPath;
        }
        public void setFileLocalPath(String fileLocalPath) {
            this.fileLocalPath = fileLocalPath;
        }
        /**
         * displayPath has no setter, so after construction only Jackson's field binding can change
         * it.
         */
        public String getDisplayPath() {
            return displayPath;
        }

        public int getAction() {
            return action;
        }

        public void setAction(int action) {
            this.action = action;
        }

        public int getIsfolder() {
            return isfolder;
        }

        public void setIsfolder(int isfolder) {
            this.isfolder = isfolder;
        }

        public String getDevice() {
            return device;
        }

        public void setDevice(String device) {
            this.device = device;
        }

        public long getLogdbId() {
            return logdbId;
        }

        public void setLogdbId(long logdbId) {
            this.logdbId = logdbId;
        }

        public TransferTaskParam.SyncType getSyncType() {
            return syncType;
        }

        public void setSyncType(TransferTaskParam.SyncType syncType) {
            this.syncType = syncType;
        }

        public String getServerUniqueId() {
            return serverUniqueId;
        }

        public void setServerUniqueId(String serverUniqueId) {
            this.serverUniqueId = serverUniqueId;
        }
        /**
         * Lowercase accessors for size and mtime; Jackson still maps these values through the
         * fields.
         */
        public String getsize() {
            return size;
        }
        public void setsize(String size) {
            this.size = size;
        }
        public String getmtime() {
            return mtime;
        }
        public void setmtime(String mtime) {
            this.mtime = mtime;
        }
    }
}
