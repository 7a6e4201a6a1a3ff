/*
 * Tracks a sync status for each pair folder and for the offline download folder of each server. It
 * pushes these statuses and a combined link status to up to two registered UI callbacks. Transfer
 * item events, network changes and NAS login results queue status queries on one handler thread,
 * which reads distinct task statuses from the transfer database, folds them with the shared global
 * bitmask in mGlobalStatus, and stores the outcome per server in mPairFolderStatus. A second
 * handler thread acquires or refreshes NAS sessions, caches them in mSessionMap, and reports each
 * attempt through onConnectingToNAS, which edits the global bits and queues an all-folder query.
 * init() must run before transfer events reach this class at all.
 */
package com.zendavel.qsyncpro.transferstatus;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zendavel.qsyncpro.QsyncAnnotation;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.broadcastreceiver.ConnectivityChangeBroadcastReceiver;
import com.zendavel.qsyncpro.commonType.EnumUtil;
import com.zendavel.qsyncpro.commonType.PairFolderInfo;
import com.zendavel.qsyncpro.database.OfflineFileInfoDatabaseManager;
import com.zendavel.qsyncpro.database.QsyncTransferDatabaseManager;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncPairManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.thread.QCL_EasyHandlerThread;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TransferStatusManager {
    private static TransferStatusManager ourInstance = null;
    /**
     * Lazily creates the instance on the first call. The context passed then is kept for the
     * instance's lifetime, and later arguments are ignored.
     */
    public static TransferStatusManager getInstance(Context context) {
        if(ourInstance==null) {
            ourInstance = new TransferStatusManager(context);
        }
        return ourInstance;
    }

    private Context mContext = null;
    private FolderSyncPairManager.UICallback mLinkStatusCallback = null;
    private FolderSyncPairManager.UICallback mPairFolderStatusCallback = null;

    private static final int MESSAGE_GET_STATUS = 1; // remoteRootDir available

    /**
     * Maps the message what of each queued per-folder query to its server id, so an all-status
     * query for that server can find and cancel them. Access is guarded by synchronizing on this
     * map.
     */
    private HashMap<Integer, String> mHandlerWhat = new HashMap<>();


    /**
     * Holds, per server, the latest status of each pair folder keyed by its remotePath hashCode,
     * plus one entry for the offline download folder keyed by that path's hashCode.
     * getFinalLinkStatus reduces it to one link status.
     */
    private Map<String, Map<Integer, EnumUtil.PAIR_FOLDER_STATUS>> mPairFolderStatus = new HashMap<>();
    /**
     * Holds the last login result per server, recorded whenever a connect attempt finishes with a
     * result controller. It is read through getBufferedLoginErrorCode and passed to the link
     * status callback.
     */
    private Map<String, QBW_CommandResultController> mLoginNasResultControllerMap = new HashMap<>();
    /**
     * Written by the session thread after each acquire and read by callers through
     * getBufferedSession.
     */
    private Map<String, QCL_Session> mSessionMap = new HashMap<>();

    private QCL_EasyHandlerThread mEasyHandlerThread;
    private QCL_EasyHandlerThread mAcquireSessionThread;

    private TransferStatusManager(Context context) {
        mContext = context;

        // Status queries run on this thread through mHandlerCallback, and session requests run on
        // the second thread through mSessionCallback. Both callback fields are declared further
        // down, but instance field initializers run before the constructor body, so they are
        // already set here.
        mEasyHandlerThread = new QCL_EasyHandlerThread("TransferStatusManager.HandlerThread", 5, 60000, mHandlerCallback);
        mAcquireSessionThread = new QCL_EasyHandlerThread("TransferStatusManager.AcquireSessionThread", 5, 60000 * 3, mSessionCallback);
    }

    /**
     * Subscribes to TransferManager events. Until this runs, item status changes never queue
     * status queries.
     */
    public final void init(){
        startUpdateProgress();
    }

    @NonNull
    public EnumUtil.PAIR_FOLDER_STATUS getBufferedLinkStatus(String mServerUniqueID) {
        return getFinalLinkStatus(mServerUniqueID);
    }

    @Nullable
    public QBW_CommandResultController getBufferedLoginErrorCode(String mServerUniqueID) {
        return mLoginNasResultControllerMap.get(mServerUniqueID);
    }

    @Nullable
    public QCL_Session getBufferedSession(@NonNull String serverUniqueId) {
        return mSessionMap.get(serverUniqueId);
    }

    public void removeBufferedSession(@NonNull String serverUniqueId) {
        if(serverUniqueId == null) return;
        mSessionMap.remove(serverUniqueId);
    }

    /**
     * Recomputes the link status and hands it, with the server's last login result, to the link
     * callback if one is set.
     */
    private void showLinkStatusIcon(String serverUniqueId) {
        EnumUtil.PAIR_FOLDER_STATUS finalLinkStatus = getFinalLinkStatus(serverUniqueId);
        if(mLinkStatusCallback!=null) {
            mLinkStatusCallback.onUpdateUILinkStatus(serverUniqueId, finalLinkStatus, mLoginNasResultControllerMap.get(serverUniqueId));
        }
    }

    @NonNull
    private EnumUtil.PAIR_FOLDER_STATUS getFinalLinkStatus(String serverUniqueId) {
        Map<Integer, EnumUtil.PAIR_FOLDER_STATUS> map = mPairFolderStatus.get(serverUniqueId);
        if(map==null) {
            StatusInfo statusInfo = new StatusInfo();
            statusInfo.addGroupStatus(EnumUtil.PAIR_FOLDER_STATUS.INFO);
            statusInfo.appendGlobalStatus();
            EnumUtil.PAIR_FOLDER_STATUS finalLinkStatus = statusInfo.getPriorityStatus();
            DebugLog.log("finalLinkStatus@1:"+finalLinkStatus);
            return finalLinkStatus;
        }
        // Holds one counter per enum constant, indexed by ordinal.
        int[] statusCount = new int[EnumUtil.PAIR_FOLDER_STATUS.values().length];

        for(EnumUtil.PAIR_FOLDER_STATUS status : map.values()) {
            statusCount[status.ordinal()]++;
        }
        // Uses the number of pair folders known to FolderSyncPairManager, not the map size,
        // because the map also holds the offline folder entry.
        int pairFolderCount = FolderSyncPairManager.getInstance(mContext).getPairFolderCount(serverUniqueId);
        EnumUtil.PAIR_FOLDER_STATUS finalLinkStatus = EnumUtil.PAIR_FOLDER_STATUS.INFO;
        // Pause takes precedence over every other status, including DISCONNECT.
        if(isLinkStatusPause(pairFolderCount, statusCount, serverUniqueId)) {
            finalLinkStatus = EnumUtil.PAIR_FOLDER_STATUS.PAUSE;
        } else if(statusCount[EnumUtil.PAIR_FOLDER_STATUS.DISCONNECT.ordinal()]>0) {
            finalLinkStatus = EnumUtil.PAIR_FOLDER_STATUS.DISCONNECT;
        } else if(statusCount[EnumUtil.PAIR_FOLDER_STATUS.CONNECTING.ordinal()]>0) {
            finalLinkStatus = EnumUtil.PAIR_FOLDER_STATUS.CONNECTING;
        } else if(statusCount[EnumUtil.PAIR_FOLDER_STATUS.SYNCING.ordinal()]>0) {
            finalLinkStatus = EnumUtil.PAIR_FOLDER_STATUS.SYNCING;
        } else if(statusCount[EnumUtil.PAIR_FOLDER_STATUS.WARING.ordinal()]>0) {
            finalLinkStatus = EnumUtil.PAIR_FOLDER_STATUS.WARING;
        } else if(statusCount[EnumUtil.PAIR_FOLDER_STATUS.ERROR_GLOBAL.ordinal()]>0) {
            finalLinkStatus = EnumUtil.PAIR_FOLDER_STATUS.ERROR_GLOBAL;
        } else if(statusCount[EnumUtil.PAIR_FOLDER_STATUS.ERROR_PAUSED.ordinal()]>0) {
            finalLinkStatus = EnumUtil.PAIR_FOLDER_STATUS.ERROR_PAUSED;
        } else if(statusCount[EnumUtil.PAIR_FOLDER_STATUS.ERROR_ACCESS_DENY.ordinal()]>0) {
            finalLinkStatus = EnumUtil.PAIR_FOLDER_STATUS.ERROR_ACCESS_DENY;
        } else if(statusCount[EnumUtil.PAIR_FOLDER_STATUS.ERROR_MANUALLY_BUT_SHOW_SYNCED.ordinal()]>0) {
            finalLinkStatus = EnumUtil.PAIR_FOLDER_STATUS.ERROR_MANUALLY_BUT_SHOW_SYNCED;
        } else if(statusCount[EnumUtil.PAIR_FOLDER_STATUS.ERROR.ordinal()]>0) {
            finalLinkStatus = EnumUtil.PAIR_FOLDER_STATUS.ERROR;
        } else if(statusCount[EnumUtil.PAIR_FOLDER_STATUS.SYNCED.ordinal()]>0) {
            finalLinkStatus = EnumUtil.PAIR_FOLDER_STATUS.SYNCED;
        }
        DebugLog.log("finalLinkStatus@2:"+finalLinkStatus);
        return finalLinkStatus;
    }

    /**
     * PAUSE and ERROR_PAUSED both count as paused, and their sum must equal the folder count
     * exactly. With 3 pair folders, 2 PAUSE and 1 ERROR_PAUSED give 3 == 3 and so PAUSE, while 2
     * PAUSE and 1 SYNCED give 2 and fall through. A server with zero pair folders is never
     * reported paused.
     */
    private boolean isLinkStatusPause(int pairFolderCount, int[] statusCount, String serverUniqueId) {
        // Paused only when there are no offline files and every pair folder is paused
        return (OfflineFileInfoDatabaseManager.getInstance().getOfflineCount(serverUniqueId)<=0) && (pairFolderCount>0) &&
                (statusCount[EnumUtil.PAIR_FOLDER_STATUS.PAUSE.ordinal()]+statusCount[EnumUtil.PAIR_FOLDER_STATUS.ERROR_PAUSED.ordinal()] == pairFolderCount);
    }

    /**
     * Reads the distinct task statuses of transfers under the server's download destination
     * folder, folds their status groups with the global bits, and puts the priority status into
     * the given map under that path's hashCode, replacing any earlier offline entry. With no
     * offline tasks only the global bits are set, so the result is the lowest-ordinal global
     * status, or UNKNOWN when none is set.
     */
    private void getOfflineFolderStatus(String serverUniqueId, QsyncTransferDatabaseManager databaseManager, Map<Integer, EnumUtil.PAIR_FOLDER_STATUS> map) {
        String path = CommonResource.getDownloadDestFolderPath(mContext, "", serverUniqueId, true);
        List<Integer> taskStatusList = databaseManager.getDistinctTaskStatusOffline(serverUniqueId, path);
        // Holds the global lock across the whole fold, so the global bits cannot change between
        // being appended and the priority being read.
        synchronized (mGlobalStatusObj) {
            StatusInfo statusInfo = new StatusInfo();
            for(Integer taskStatus : taskStatusList) {
                statusInfo.addGroupStatus(FileListDefineValue.getStatusGroup(taskStatus));
            }
            statusInfo.appendGlobalStatus();
            statusInfo.getGroupStatus();
            map.put(path.hashCode(), statusInfo.getPriorityStatus());
        }
    }

    public final void startQueryTransferStatusList(Context context, String serverUniqueId, @Nullable @QsyncAnnotation.MustDir String remoteRootDir) {
        // Picks the pair-folder callback when it is set, else the link callback, else null.
        startQueryTransferStatusList(context, serverUniqueId, remoteRootDir, mPairFolderStatusCallback!=null?mPairFolderStatusCallback:mLinkStatusCallback!=null?mLinkStatusCallback:null);
    }

    /**
     * Queues a status query for one pair folder, or for all of a server's folders when
     * remoteRootDir is null. The hashCode of "1"+server+dir serves as the message what, so
     * duplicates can be detected with hasMessages. A request whose key is already pending is not
     * queued again, and any exception is caught and printed.
     */
    public final void startQueryTransferStatusList(Context context, String serverUniqueId, @Nullable @QsyncAnnotation.MustDir String remoteRootDir, @Nullable FolderSyncPairManager.UICallback uiCallback) {
        try {
            Handler handler = mEasyHandlerThread.useHandler();

            // Java string concatenation turns a null remoteRootDir into "null", so for an
            // all-status query msg and workStatusIdentification hold the same value.
            int msg = ("1" + serverUniqueId + "null").hashCode();
            int workStatusIdentification = ("1" + serverUniqueId + remoteRootDir).hashCode();

            // A queued all-status query suppresses every new query for the same server.
            if (handler.hasMessages(msg))            // in query all status,
                return;


            // A query for all status replaces pending per-folder queries of the same server
            if(remoteRootDir==null) {
                // Collects the ids first and removes them after the scan, because removing from
                // mHandlerWhat while iterating its keySet would throw
                // ConcurrentModificationException.
                List<Integer> removeMsgIDList = new ArrayList<>();
                synchronized (mHandlerWhat) {

                    for (Integer id : mHandlerWhat.keySet()) {
                        if(mHandlerWhat.get(id)!=null && mHandlerWhat.get(id).equals(serverUniqueId)) {
                            removeMsgIDList.add(id);
                        }
                    }
                    if(removeMsgIDList.size()>0) {
                        for(Integer removeMsgID : removeMsgIDList) {
                            // Drops the pending per-folder message and its record, because the
                            // all-status query queued next recomputes every folder of this server
                            // anyway.
                            handler.removeMessages(removeMsgID);
                            mHandlerWhat.remove(removeMsgID);
                        }
                    }
                }
            } else {
                // The same folder is already queued, and that pending message reads the database
                // only when it runs, so this request is dropped.
                if(handler.hasMessages(workStatusIdentification))    // in query,
                    return;
            }
            // All-status queries are not recorded in mHandlerWhat; their per-server what is enough
            // to find them.
            if (remoteRootDir == null) {
                // GET ALL status, stipulate what
                workStatusIdentification = msg;
            } else {
                // GET status by folder
                synchronized (mHandlerWhat) {
                    // Recorded so that a later all-status query for this server can cancel it.
                    // mHandlerCallback erases the record when the message is handled.
                    mHandlerWhat.put(workStatusIdentification, serverUniqueId);
                }
            }
            // The payload carries the callback chosen for this request, and only that callback
            // receives the per-folder onUpdateUI calls of this query.
            Message message = handler.obtainMessage(workStatusIdentification, 0, 0, new GetTransferStatus(context, serverUniqueId, remoteRootDir, uiCallback));
            // The first query of the instance's lifetime runs at once, and every later one waits
            // 1000 ms. The delay gives bursts of transfer events time to hit the hasMessages
            // checks above and collapse into one query.
            if(isFirstQuery) {
                handler.sendMessage(message);
                isFirstQuery = false;
            } else {
                handler.sendMessageDelayed(message, 1000);
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Request payload carried in Message.obj to mHandlerCallback.
     */
    private class GetTransferStatus {
        private Context context;
        private String serverUniqueId;
        @QsyncAnnotation.MustDir
        private String remoteRootDir;
        private FolderSyncPairManager.UICallback uiCallback;
        SyncUtils.BreakFlag mCancel = new SyncUtils.BreakFlag();

        public GetTransferStatus(Context context, String serverUniqueId, String remoteRootDir, FolderSyncPairManager.UICallback uiCallback) {
            this.context = context;
            this.serverUniqueId = serverUniqueId;
            this.remoteRootDir = remoteRootDir;
            this.uiCallback = uiCallback;
        }
    }

    /**
     * Maps each distinct task status to its status group through
     * FileListDefineValue.getStatusGroup, sets one bit per group, adds the global bits, and
     * applies the result. A null folder or list leaves the folder untouched.
     */
    private void setPairFolderStatus(String serverUniqueId, PairFolderInfo pairFolderInfo, List<Integer> taskStatusList, FolderSyncPairManager.UICallback uiCallback) {

        if (pairFolderInfo==null || taskStatusList==null) {
            return;
        }
        StatusInfo statusInfo = new StatusInfo();

        for(Integer taskStatus : taskStatusList) {
            statusInfo.addGroupStatus(FileListDefineValue.getStatusGroup(taskStatus));
        }
        statusInfo.appendGlobalStatus();
        updatePairFolderInfoGroupStatus(serverUniqueId, pairFolderInfo, uiCallback, statusInfo);
    }

    /**
     * Stores the bitmask and its priority status on the folder and tells the callback. The mask is
     * negative only when bit 31 is set, and then nothing is stored or sent.
     */
    private void updatePairFolderInfoGroupStatus(String serverUniqueId, PairFolderInfo pairFolderInfo, FolderSyncPairManager.UICallback uiCallback, StatusInfo statusInfo) {

        int groupStatus = 0;
        synchronized (mGlobalStatusObj) {
            groupStatus = statusInfo.getGroupStatus();
        }
        if(groupStatus>=0) {
            pairFolderInfo.setGroupStatus(groupStatus);
            pairFolderInfo.setStatus(statusInfo.getPriorityStatus());
            if(uiCallback!=null) {
                uiCallback.onUpdateUI(serverUniqueId, pairFolderInfo);
            }
        }
    }

    /**
     * Passing enabled=false clears the field whatever callback is passed.
     */
    public void setLinkStatusUICallback(FolderSyncPairManager.UICallback uiCallback, boolean enabled) {
        mLinkStatusCallback = enabled?uiCallback:null;
    }

    public void setPairFolderStatusUICallback(FolderSyncPairManager.UICallback uiCallback, boolean enabled) {
        mPairFolderStatusCallback = enabled?uiCallback:null;
    }

    /**
     * Registers the same listener instance with TransferManager that stopUpdateProgress
     * unregisters.
     */
    private void startUpdateProgress() {
        TransferManager.getInstance().setOnTransferStatusListener(mTransferStatusListener, true);
    }
    private void stopUpdateProgress() {
        TransferManager.getInstance().setOnTransferStatusListener(mTransferStatusListener, false);
    }

    /**
     * Only start and status-change events lead to queries. Totals, inserts and progress are
     * ignored, and onItemProgressChanged always returns false.
     */
    private OnTransferStatusListener mTransferStatusListener = new OnTransferStatusListener() {
        @Override
        public void onTransferStatus(TransferStatusDefineValue.TypeCode transferType, int successCount, int failCount, int resolveCount, int totalCount, float progress) {

        }

        @Override
        public boolean onItemProgressChanged(TransferStatusDefineValue.TypeCode transferType, FileItem fileItem, String mappedDid, int prevStatus, float progress, long bytes, long totalBytes) {
            return false;
        }

        @Override
        public void onItemStart(TransferStatusDefineValue.TypeCode transferType, FileItem fileItem) {
            // A started item is handled as a status change with prevStatus 0, a value
            // onItemStatusChanged does not read.
            onItemStatusChanged(transferType, fileItem, 0);
        }

        @Override
        public void onItemInserted(TransferStatusDefineValue.TypeCode transferType) {

        }

        // Did holds the sync type's ordinal as a string. A folder-sync item queries the pair
        // folder that contains its remote path, an offline-browse item queries its target path,
        // and other items are ignored. Both calls for one folder share a message what, so while
        // the first is still queued the second returns without queuing. Exceptions, such as one
        // from a null Did, are caught and printed.
        @Override
        public void onItemStatusChanged(TransferStatusDefineValue.TypeCode transferType, FileItem fileItem, int prevStatus) {
            try {
                String serverUniqueId = fileItem.getServerUniqueId();
                String remotePath = fileItem.getRemotePath();

                if(fileItem.getDid().equals(String.valueOf(TransferTaskParam.SyncType.FOLDER_SYNC.ordinal()))) {

                    PairFolderInfo pairFolderInfo = FolderSyncPairManager.getInstance(null).searchPairFolderInfo(serverUniqueId, remotePath);

                    // An item outside any known pair folder does not affect any status.
                    if(pairFolderInfo==null) return;
                    if(mPairFolderStatusCallback!=null) {
                        startQueryTransferStatusList(mContext, serverUniqueId, pairFolderInfo.remotePath, mPairFolderStatusCallback);
                    }
                    if(mLinkStatusCallback!=null) {
                        startQueryTransferStatusList(mContext, serverUniqueId, pairFolderInfo.remotePath, mLinkStatusCallback);
                    }

                } else if(fileItem.getDid().equals(String.valueOf(TransferTaskParam.SyncType.OFFLINE_BROWSE.ordinal()))) {
                    String targetPath = fileItem.getTargetPath();
                    if(mPairFolderStatusCallback!=null) {
                        startQueryTransferStatusList(mContext, serverUniqueId, targetPath, mPairFolderStatusCallback);
                    }
                    if(mLinkStatusCallback!=null) {
                        startQueryTransferStatusList(mContext, serverUniqueId, targetPath, mLinkStatusCallback);
                    }
                }
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }
    };


    /**
     * Stores a set of statuses as an int bitmask with bit 1<<ordinal per enum constant. A folder
     * can therefore be in several groups at once, and getPriorityStatus picks one of them.
     */
    private class StatusInfo {
        int groupStatus = 0;

        public void addGroupStatus(EnumUtil.PAIR_FOLDER_STATUS group) {
            groupStatus |= 1<<group.ordinal();
        }
        public void removeGroupStatus(EnumUtil.PAIR_FOLDER_STATUS group) {
            groupStatus &= ~(1<<group.ordinal());
        }

        /**
         * ORs in the shared global bits under the global lock. In this class these are DISCONNECT,
         * CONNECTING, ERROR_GLOBAL and ERROR_ACCESS_DENY.
         */
        public void appendGlobalStatus() {
            synchronized(mGlobalStatusObj) {
                groupStatus |= mGlobalStatus.groupStatus;
            }
        }

        // The lowest set bit wins
        public EnumUtil.PAIR_FOLDER_STATUS getPriorityStatus() {
            // Scans bits from 0 up to MAX_VALUE's ordinal, exclusive. A mask of 0b1010 returns the
            // constant with ordinal 1, and a mask with no bit below MAX_VALUE returns UNKNOWN.
            synchronized(mGlobalStatusObj) {
                try {
                    for (int i = 0; i < EnumUtil.PAIR_FOLDER_STATUS.MAX_VALUE.ordinal(); i++) {
                        if (((groupStatus >> i) & 1) == 1) {
                            return EnumUtil.PAIR_FOLDER_STATUS.values()[i];
                        }
                    }
                } catch(Exception ex) {
                    ex.printStackTrace();
                }
            }
            return EnumUtil.PAIR_FOLDER_STATUS.UNKNOWN;
        }

        public int getGroupStatus() {
            return groupStatus;
        }

        public boolean isInGroupStatus(EnumUtil.PAIR_FOLDER_STATUS group) {
            boolean find;
            synchronized(mGlobalStatusObj) {
                find = (groupStatus & (1 << group.ordinal())) > 0;
            }
            return find;
        }

        public void setGroupStatus(int groupStatus) {
            this.groupStatus = groupStatus;
        }
    }

    /**
     * Only the very first query is sent without delay, and this flag is never set back to true.
     */
    private boolean isFirstQuery = true;
    /**
     * Runs each queued status query on the handler thread. The what is removed from mHandlerWhat
     * first, so a new per-folder request for the same folder can be recorded and queued while this
     * one works.
     */
    private Handler.Callback mHandlerCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            synchronized (mHandlerWhat) {
                mHandlerWhat.remove(msg.what);
            }

            GetTransferStatus getTransferStatus = (GetTransferStatus) msg.obj;

            // A null payload ends handling with nothing stored.
            if(getTransferStatus==null) return true;

            SyncUtils.BreakFlag cancel = new SyncUtils.BreakFlag();
            Context context = getTransferStatus.context;
            String serverUniqueId = getTransferStatus.serverUniqueId;
            String remoteRootDir = getTransferStatus.remoteRootDir;
            FolderSyncPairManager.UICallback callback = getTransferStatus.uiCallback;



            if(cancel.isBreakFlag())
                return true;


            QsyncTransferDatabaseManager databaseManager = QsyncTransferDatabaseManager.getInstance();
            PairFolderInfo pairFolderInfo;
            List<Integer> taskStatusList;

            // An all-status query rebuilds the server's whole folder map.
            if(remoteRootDir==null) {
                ArrayList<PairFolderInfo> folderInfoList = FolderSyncPairManager.getInstance(context).getPairFolderInfoList(serverUniqueId);

                // With no pair folders, the map holds only the offline folder entry. It replaces
                // any earlier map, so removed folders stop counting.
                if(folderInfoList==null || folderInfoList.size()==0) {
                    Map<Integer, EnumUtil.PAIR_FOLDER_STATUS> map = new HashMap<>();
                    getOfflineFolderStatus(serverUniqueId, databaseManager, map);
                    mPairFolderStatus.put(serverUniqueId, map);
                    if(mLinkStatusCallback!=null) {
                        showLinkStatusIcon(serverUniqueId);
                    }
                    return true;
                }


                Map<Integer, EnumUtil.PAIR_FOLDER_STATUS> map = new HashMap<>();
                for(PairFolderInfo folderInfo : folderInfoList) {

                    // Team folders are skipped and get no map entry.
                    if(folderInfo.isTeamFolder) continue;
                    boolean is2Tree = SyncUtils.isQsyncFolder(folderInfo.remotePath);
                    // A disabled folder gets only PAUSE or ERROR_PAUSED, without a database read
                    // or the global bits. Its status therefore stays paused whatever the
                    // connection state.
                    if (!folderInfo.enabled) {
                        StatusInfo statusInfo = new StatusInfo();
                        if(folderInfo.isErrorPaused()) {
                            statusInfo.addGroupStatus(EnumUtil.PAIR_FOLDER_STATUS.ERROR_PAUSED);
                        } else {
                            statusInfo.addGroupStatus(EnumUtil.PAIR_FOLDER_STATUS.PAUSE);
                        }

                        updatePairFolderInfoGroupStatus(serverUniqueId, folderInfo, callback, statusInfo);
                    } else {
                        long start2 = System.nanoTime();
                        taskStatusList = databaseManager.getDistinctTaskStatus(serverUniqueId, is2Tree, folderInfo.remotePath);
                        long stop2 = System.nanoTime();
                        DebugLog.log("181109 - diffTime:"+(stop2-start2)+", path:"+folderInfo.remotePath);

                        // An empty result is replaced by task status 2, so the folder still maps
                        // to a status group instead of being left with only the global bits.
                        if(taskStatusList.size()==0) {
                            taskStatusList.add(2);
                        }

                        // The shared ERROR_ACCESS_DENY bit is set or cleared from this folder's
                        // permission just before its status is computed. Each folder thus sees its
                        // own permission, and the bit left afterwards reflects the last enabled
                        // folder processed.
                        synchronized (mGlobalStatusObj) {
                            if(folderInfo.isPermissionDeny()) {
                                mGlobalStatus.addGroupStatus(EnumUtil.PAIR_FOLDER_STATUS.ERROR_ACCESS_DENY);
                            } else {
                                mGlobalStatus.removeGroupStatus(EnumUtil.PAIR_FOLDER_STATUS.ERROR_ACCESS_DENY);
                            }
                        }

                        setPairFolderStatus(serverUniqueId, folderInfo, taskStatusList, callback);
                    }
                    // Disabled folders are recorded too, so isLinkStatusPause can count them.
                    map.put(folderInfo.remotePath.hashCode(), folderInfo.getStatus());

                }

                // add offline folder status to link status
                getOfflineFolderStatus(serverUniqueId, databaseManager, map);
                // Replacing the server's map drops entries of folders that no longer exist.
                mPairFolderStatus.put(serverUniqueId, map);
                if(mLinkStatusCallback!=null) {
                    showLinkStatusIcon(serverUniqueId);
                }


            } else {
                // A per-folder query updates one folder and merges its entry into the existing
                // map.
                boolean is2Tree = SyncUtils.isQsyncFolder(remoteRootDir);
                pairFolderInfo = FolderSyncPairManager.getInstance(context).getPairFolderInfo(serverUniqueId, remoteRootDir);


                // An unknown folder path stores nothing and sends no update.
                if(pairFolderInfo==null) {
                    return true;
                }

                if (!pairFolderInfo.enabled) {
                    StatusInfo statusInfo = new StatusInfo();
                    if(pairFolderInfo.isErrorPaused()) {
                        statusInfo.addGroupStatus(EnumUtil.PAIR_FOLDER_STATUS.ERROR_PAUSED);
                    } else {
                        statusInfo.addGroupStatus(EnumUtil.PAIR_FOLDER_STATUS.PAUSE);
                    }

                    updatePairFolderInfoGroupStatus(serverUniqueId, pairFolderInfo, callback, statusInfo);

                } else {
                    long start2 = System.nanoTime();
                    taskStatusList = databaseManager.getDistinctTaskStatus(serverUniqueId, is2Tree, remoteRootDir);
                    long stop2 = System.nanoTime();
                    DebugLog.log("181109 - diffTime:"+(stop2-start2)+", path:"+remoteRootDir);
                    if(taskStatusList.size()==0) {

                        taskStatusList.add(2);
                    }

                    synchronized (mGlobalStatusObj) {
                        if(pairFolderInfo.isPermissionDeny()) {
                            mGlobalStatus.addGroupStatus(EnumUtil.PAIR_FOLDER_STATUS.ERROR_ACCESS_DENY);
                        } else {
                            mGlobalStatus.removeGroupStatus(EnumUtil.PAIR_FOLDER_STATUS.ERROR_ACCESS_DENY);
                        }
                    }

                    setPairFolderStatus(serverUniqueId, pairFolderInfo, taskStatusList, callback);
                }


                // Entries of other folders are kept. The map is created here if no all-status
                // query has run yet for this server.
                int hash = pairFolderInfo.remotePath.hashCode();
                Map<Integer, EnumUtil.PAIR_FOLDER_STATUS> map = mPairFolderStatus.get(serverUniqueId);
                if(map==null) {
                    map = new HashMap<Integer, EnumUtil.PAIR_FOLDER_STATUS>();
                    mPairFolderStatus.put(serverUniqueId, map);
                }
                map.put(hash, pairFolderInfo.getStatus());
                if(mLinkStatusCallback!=null) {
                    showLinkStatusIcon(serverUniqueId);
                }

            }

            return true;
        }
    };


    /**
     * Global status bits shared by every server and folder, ORed into each computed folder status
     * and guarded by mGlobalStatusObj.
     */
    private StatusInfo mGlobalStatus = new StatusInfo();
    /**
     * Lock for mGlobalStatus. Java monitors are reentrant, so StatusInfo methods that take this
     * lock can be called while it is already held.
     */
    private Object mGlobalStatusObj = new Object();

    /**
     * Sets or clears the DISCONNECT bit. It then queues an all-status query for the server each
     * callback currently shows, so every folder status is recomputed with the new bit.
     */
    public void onNetworkChanged(boolean connecting) {
        synchronized(mGlobalStatusObj) {

            if(connecting) {
                mGlobalStatus.removeGroupStatus(EnumUtil.PAIR_FOLDER_STATUS.DISCONNECT);
            } else {
                mGlobalStatus.addGroupStatus(EnumUtil.PAIR_FOLDER_STATUS.DISCONNECT);
            }
        }
        if(mPairFolderStatusCallback!=null) {
            String serverUniqueId = mPairFolderStatusCallback.getServerUniqueId();
            startQueryTransferStatusList(mContext, serverUniqueId, null, mPairFolderStatusCallback);
        }
        if(mLinkStatusCallback!=null) {
            String serverUniqueId = mLinkStatusCallback.getServerUniqueId();
            startQueryTransferStatusList(mContext, serverUniqueId, null, mLinkStatusCallback);
        }
    }

    /**
     * Records the state of a login attempt in the global bits and requeues all-status queries for
     * the server. The start of an attempt swaps DISCONNECT for CONNECTING. The end clears
     * CONNECTING, clears ERROR_GLOBAL and DISCONNECT only for error code 0 with a usable network,
     * and otherwise sets ERROR_GLOBAL. Without device connectivity only DISCONNECT is set, and an
     * already set CONNECTING bit stays set.
     */
    private void onConnectingToNAS(boolean connecting, String serverUniqueId, QBW_CommandResultController resultController) {
        synchronized(mGlobalStatusObj) {
            if(ConnectivityChangeBroadcastReceiver.isConnection()) {
                if(connecting) {
                    mGlobalStatus.removeGroupStatus(EnumUtil.PAIR_FOLDER_STATUS.DISCONNECT);
                    mGlobalStatus.addGroupStatus(EnumUtil.PAIR_FOLDER_STATUS.CONNECTING);
                } else {
                    mGlobalStatus.removeGroupStatus(EnumUtil.PAIR_FOLDER_STATUS.CONNECTING);
                    if(resultController!=null) {
                        // Stored before the error check, so failed results are kept as well as
                        // successful ones.
                        mLoginNasResultControllerMap.put(serverUniqueId, resultController);
                        if(resultController.getErrorCode()==0) {
                            if(QCL_NetworkCheck.networkIsAvailable(mContext)) {
                                mGlobalStatus.removeGroupStatus(EnumUtil.PAIR_FOLDER_STATUS.ERROR_GLOBAL);
                                mGlobalStatus.removeGroupStatus(EnumUtil.PAIR_FOLDER_STATUS.DISCONNECT);
                            } else {
                                mGlobalStatus.addGroupStatus(EnumUtil.PAIR_FOLDER_STATUS.ERROR_GLOBAL);
                            }
                        } else {
                            // Error Global remove when login successfully
                            mGlobalStatus.addGroupStatus(EnumUtil.PAIR_FOLDER_STATUS.ERROR_GLOBAL);
                        }
                    } else {
                        // Error Global remove when login successfully
                        mGlobalStatus.addGroupStatus(EnumUtil.PAIR_FOLDER_STATUS.ERROR_GLOBAL);
                    }
                }
            } else {
                mGlobalStatus.addGroupStatus(EnumUtil.PAIR_FOLDER_STATUS.DISCONNECT);
            }

        }

        if(mPairFolderStatusCallback!=null) {
            startQueryTransferStatusList(mContext, serverUniqueId, null, mPairFolderStatusCallback);
        }
        if(mLinkStatusCallback!=null) {
            // The link callback gets the raw login result, which is null on the connecting call,
            // before its query is queued.
            mLinkStatusCallback.onUpdateUiRemoteServerConnect(resultController);
            startQueryTransferStatusList(mContext, serverUniqueId, null, mLinkStatusCallback);
        }

    }

    public void connectToNas(String serverUniqueId, boolean forceVerify) {
        // forceVerify here goes into the forceVerify slot; onlyVerify is always false.
        connectToNas(new QBW_ServerController(mContext).getServer(serverUniqueId), false, forceVerify);
    }
    /**
     * At most one session request is queued at a time, on message what 0, with arg1 and arg2
     * carrying onlyVerify and forceVerify as 1 or 0. While one is pending, further requests are
     * dropped. A connectivity change still raises CONNECTING at once and requeues the status
     * queries.
     */
    public void connectToNas(@NonNull QCL_Server server, boolean onlyVerify, boolean forceVerify) {
        if(server==null) return;
        Handler handler = mAcquireSessionThread.useHandler();



        if(!handler.hasMessages(0)) {
            Message message = handler.obtainMessage(0, onlyVerify?1:0, forceVerify?1:0, server);
            handler.sendMessage(message);
        } else {
            if(ConnectivityChangeBroadcastReceiver.isConnectionChanged()) {
                onConnectingToNAS(true, server.getUniqueID(), null);
            }
        }
    }


    /**
     * Acquires a session for the server on the session thread, with forceVerify choosing
     * acquireSessionForceVerify over acquireSession. A valid cached session is refreshed only
     * while the device has connectivity, and CONNECTING is raised first only if connectivity
     * changed. An invalid or missing session always raises CONNECTING before acquiring. Any
     * exception is caught and printed.
     */
    private Handler.Callback mSessionCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            QCL_Server server = (QCL_Server) msg.obj;
            if(server==null) {
                return true;
            }

            boolean onlyVerify = msg.arg1 == 1;
            boolean forceVerify = msg.arg2 == 1;

            String serverUniqueId = server.getUniqueID();

            QBW_CommandResultController resultController = new QBW_CommandResultController();
            QCL_Session session = mSessionMap.get(serverUniqueId);
            try {
                if(session!=null) {
                    if(session.isValid()) {
                        if(ConnectivityChangeBroadcastReceiver.isConnectionChanged()) {
                            onConnectingToNAS(true, serverUniqueId, null);
                        }


                        if(ConnectivityChangeBroadcastReceiver.isConnection()) {
                            QCL_Session newSession;
                            if(forceVerify) {
                                newSession = SessionManager.getSingletonObject().acquireSessionForceVerify(server, resultController);
                            } else {
                                newSession = SessionManager.getSingletonObject().acquireSession(server, resultController);
                            }
                            // The domain list is updated only when the refreshed session has a
                            // non-empty sid that differs from the cached one.
                            if (!TextUtils.isEmpty(newSession.getSid())) {
                                if (!newSession.getSid().equals(session.getSid())) {
                                    CommonResource.updateDomainList("@TransferStatusManager1", serverUniqueId, newSession);
                                }

                            }
                            // The new session replaces the cached one even when its sid is empty.
                            mSessionMap.put(serverUniqueId, newSession);
                        }
                    } else {
                        onConnectingToNAS(true, serverUniqueId, null);
                        if(ConnectivityChangeBroadcastReceiver.isConnection()) {
                            QCL_Session newSession;
                            if(forceVerify) {
                                newSession = SessionManager.getSingletonObject().acquireSessionForceVerify(server, resultController);
                            } else {
                                newSession = SessionManager.getSingletonObject().acquireSession(server, resultController);
                            }
                            // Without a usable cached session, any non-empty sid updates the
                            // domain list.
                            if (!TextUtils.isEmpty(newSession.getSid())) {
                                CommonResource.updateDomainList("@TransferStatusManager2", serverUniqueId, newSession);
                            }
                            mSessionMap.put(serverUniqueId, newSession);
                        }

                    }
                } else {
                    onConnectingToNAS(true, serverUniqueId, null);
                    if(ConnectivityChangeBroadcastReceiver.isConnection()) {
                        QCL_Session newSession;
                        if(forceVerify) {
                            newSession = SessionManager.getSingletonObject().acquireSessionForceVerify(server, resultController);
                        } else {
                            newSession = SessionManager.getSingletonObject().acquireSession(server, resultController);
                        }
                        if (!TextUtils.isEmpty(newSession.getSid())) {
                            CommonResource.updateDomainList("@TransferStatusManager3", serverUniqueId, newSession);
                        }
                        mSessionMap.put(serverUniqueId, newSession);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // Runs on every path, including exceptions and no connectivity, so each request
                // ends with an end-of-attempt report carrying its result controller.
                onConnectingToNAS(false, serverUniqueId, resultController);
            }
            return true;
        }
    };
}
