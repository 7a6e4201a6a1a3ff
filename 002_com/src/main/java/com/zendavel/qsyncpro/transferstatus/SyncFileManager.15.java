package com.zendavel.qsyncpro.transferstatus;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.SystemConfig;
import com.zendavel.qsyncpro.commonType.EnumUtil;
import com.zendavel.qsyncpro.commonType.PairFolderInfo;
import com.zendavel.qsyncpro.database.OfflineFileInfoDatabaseManager;
import com.zendavel.qsyncpro.database.QsyncLogDatabaseManager;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.jsonTypeRef.qbox_get_sync_log;
import com.zendavel.qsyncpro.nasfilelist.FileUpdateCenterFragment;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncManager;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncPairManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.threadpool.QCL_ThreadPool;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class SyncFileManager {
    private Context mContext = null;
    private QCL_ThreadPool mFolderSyncThreadPool = null;
    /**
     * Set to true by FolderSyncTask.setParam when a paired local path needs storage permission.
     */
    private boolean mIsSyncFileManualFromExternalSD = false;


    private final class DoOfflineBrowsingRunnable implements Runnable {
        private QCL_Server finalServer;
        private String localDir;
        private String finalTargetPath;
        private boolean isSingle;
        private String flagAt;
        private TransferManager transferManager;
        private QCL_Server SelServer;
        private FileItem fileItem;
        private boolean isOfflineFileExist;

        private DoOfflineBrowsingRunnable(boolean isOfflineFileExist, QCL_Server finalServer, QCL_Server server, FileItem fileItem, String localDir, String finalTargetPath, boolean isSingle, String flagAt, TransferManager transferManager) {
            this.isOfflineFileExist = isOfflineFileExist;
            this.finalServer = finalServer;
            this.SelServer = server;
            this.fileItem = fileItem;
            this.localDir = localDir;
            this.finalTargetPath = finalTargetPath;
            this.isSingle = isSingle;
            this.flagAt = flagAt;
            this.transferManager = transferManager;
        }

        @Override
        public void run() {
            // The false branch downloads the file for offline browsing; the true branch cancels an
            // offline copy that already exists.
            if (!isOfflineFileExist) {
                QCL_Session session = SessionManager.getSingletonObject().acquireSession(finalServer, new QBW_CommandResultController());
                QBW_CommandResultController qbW_commandResultController = new QBW_CommandResultController();
                int[] result_out = new int[1];
                SyncProcessHelper mSyncProcessHelper = SyncProcessHelper.getInstance(mContext);
                mSyncProcessHelper.getNasFileInfo(fileItem, session, result_out, qbW_commandResultController);

                // 2 means the file exists on the NAS
                if (result_out[0] != 2) {
                    // run() executes on a worker thread, so the toast is posted to the main
                    // looper. The early return skips creating the directory and logging for a file
                    // missing on the NAS.
                    new Handler(mContext.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, mContext.getString(R.string.downloading_fail_file_not_exist), Toast.LENGTH_LONG).show();
                        }
                    });
                    if (mIOnListItemListener != null) {
                        mIOnListItemListener.onListRefresh(true);
                    }
                    return;
                }

                QCL_File dir = new QCL_File(mContext, localDir);
                if (!dir.exists()) {
                    DebugLog.log("200724 - mkdirs:" + dir.getPath());
                    dir.mkdirs();
                }

                // The server id must be set before StartMonitorFile so the monitor entry belongs
                // to that server.
                fileItem.setServerUniqueId(finalServer.getUniqueID());
                StartMonitorFile(fileItem, false);
                fileItem.setActionTodo(String.valueOf(TransferStatusDefineValue.ActionTodo.DOWNLOAD));
                fileItem.setTransferStatus(4);
                // toFile joins the target path and file name, and the sync log entry is written
                // for that path.
                String toFile = SyncUtils.formatPath(finalTargetPath, fileItem.getName());

                qbox_get_sync_log.Data data = new qbox_get_sync_log.Data(fileItem.isFolderType(), 120, fileItem.getSize(), fileItem.getTime(), "", toFile, "", fileItem.getDisplayPath(), TransferTaskParam.SyncType.OFFLINE_BROWSE);
                FolderSyncManager.getInstance(mContext).insertEventLogToDb("doOfflineBrowsing", data, finalServer.getUniqueID());
                if (isSingle) {
                    if (mIOnListItemListener != null) {
                        mIOnListItemListener.onRefreshFab(true);
                    }
                }

            } else {
                //取消
                int nasFileHashCode1 = SystemConfig.getNasFileHashCode(fileItem);
                removePreDownloadItem(nasFileHashCode1);
                String localFile = fileItem.getTargetPath() + fileItem.getName();
                String localFileTemp = fileItem.getDownloadDestPath() + fileItem.getName();
                DebugLog.log("Do cancel offline, flagAt:" + flagAt + ", file:" + localFile);

                // Log, transfer queue, DB and monitor entries are all removed before any local
                // file is deleted. Both download and upload items go, since either may still hold
                // the file.
                QsyncLogDatabaseManager.getInstance().deleteByFilePath(localFile, OfflineFileInfoDatabaseManager.SyncType.OFFLINE_BROWSE);
                transferManager.removeTransferProcessItem(TransferStatusDefineValue.TypeCode.TYPE_SYNC_DOWNLOAD, finalServer, fileItem, false);
                transferManager.removeTransferProcessItem(TransferStatusDefineValue.TypeCode.TYPE_SYNC_UPLOAD, finalServer, fileItem, false);

                SyncProcessHelper.getInstance(mContext).deleteOfflineFileItemFromDB(finalServer, fileItem);
                StopMonitorFile(fileItem, true);
                fileItem.setTransferStatus(0);

                boolean isDeleteSuccess = false;
                QCL_File localFileTempObj = new QCL_File(mContext, localFileTemp);
                if (localFileTempObj.exists()) {
                    try {
                        FileUtils.forceDelete(localFileTempObj);
                        isDeleteSuccess = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                String tempPath = SyncUtils.getDownloadTempPath(fileItem.getDownloadDestPath(), fileItem.getName());
                QCL_File tempPathObj = new QCL_File(mContext, tempPath);
                if (tempPathObj.exists()) {
                    try {
                        FileUtils.forceDelete(tempPathObj);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // Only a successful delete of the downloaded copy writes the update-center log,
                // refreshes the list and shows the toast; removing just the temp file, or finding
                // no local file, stays silent.
                if (isDeleteSuccess) {
                    int logDisplayAction = fileItem.isFolderType() ? FileUpdateCenterFragment.LogDisplayAction.FOLDER_DELETED.ordinal() : FileUpdateCenterFragment.LogDisplayAction.FILE_DELETED.ordinal();
                    // The status value written depends on whether a server is logged in: 2 when it
                    // is, otherwise 1.
                    int status = isLoginServer() ? 2 : 1;
                    TransferExTask.insertLogToFileUpdateCenter(mContext, TransferStatusDefineValue.TypeCode.TYPE_SYNC_DOWNLOAD, fileItem, SelServer, status, TransferStatusDefineValue.ActionTodo.DELETE_AT_LOCAL, logDisplayAction, TransferTaskParam.SyncType.OFFLINE_BROWSE.ordinal(), null);
                    if (isSingle) {
                        if (mIOnListItemListener != null) {
                            mIOnListItemListener.onListRefresh(true);
                            mIOnListItemListener.onRefreshFab(false);
                        }
                        new Handler(mContext.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mContext, mContext.getString(R.string.cancel_offline_file_success), Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            }

            // Runs for both branches, but not after the early return for a file missing on the
            // NAS.
            if (isSingle) {
                if (mIOnListItemListener != null) {
                    mIOnListItemListener.onListSubThumbnailChanged(fileItem);
                }
            }
        }
    }

    private class FolderObserverThread extends Thread {
        private File fileRoot;
        private File file;
        private String mServerUniqueId;
        private String mLocalDir;
        private String mRemoteDir;

        public FolderObserverThread(File argServerFile, File argFileRoot, String argServerUniqueId, String argLocalDir, String argRemoteDir) {
            file = argServerFile;
            fileRoot = argFileRoot;
            mServerUniqueId = argServerUniqueId;
            mLocalDir = argLocalDir;
            mRemoteDir = argRemoteDir;
        }

        @Override
        public void run() {
            super.run();
            // The priority is set inside run(), so it applies only after the thread has started;
            // MIN_PRIORITY + 3 is 4.
            this.setPriority(MIN_PRIORITY + 3);

            DebugLog.log("SyncFileManager, ** START - FolderObserverThread");
            FileItem serverFileItem = FileItem.valueOf(file);
            FileItem localFileItem = FileItem.valueOf(fileRoot);
            // Item monitors are added only for directories, but the local directory monitor below
            // always starts.
            if (file.isDirectory()) {
                serverFileItem.setType(CommonResource.FOLDER_TYPE);
                serverFileItem.setName("");
                serverFileItem.setTargetPath(mRemoteDir);
                serverFileItem.setServerUniqueId(mServerUniqueId);
                serverFileItem.setDownloadDestPath(file.getPath() + "/");
                StartMonitorFile(serverFileItem, true);

                localFileItem.setType(CommonResource.FOLDER_TYPE);
                // Example: mLocalDir "/sdcard/Sync/Photos/" gives "/sdcard/Sync/Photos", so the
                // name is "Photos". Without the trailing slash, "/sdcard/Sync/Photos" gives
                // "/sdcard/Sync" and the name becomes "Sync".
                String localRootRemotePath = FilenameUtils.getFullPathNoEndSeparator(mLocalDir);
                localFileItem.setName(FilenameUtils.getName(localRootRemotePath));
                localFileItem.setTargetPath("");
                localFileItem.setServerUniqueId(mServerUniqueId);
                localFileItem.setDownloadDestPath(fileRoot.getPath() + "/");
                StartMonitorFile(localFileItem, true);
            }

            // 監控 localFile.
            StartMonitorDirectory(mLocalDir, true);

            DebugLog.log("SyncFileManager, ** END - FolderObserverThread");
        }
    }

    public interface OnSetFolderSync {
        void onStopFinish(String serverUniqueID, boolean isQsyncLoginServer, boolean isEndTask);
    }

    private class FolderSyncTask extends QCL_ThreadPool.QCL_Job {
        public static final int FOLDER_SYNC_START = 1;
        public static final int FOLDER_SYNC_STOP = 2;
        public static final int FOLDER_SYNC_AGAIN = 3;
        public static final int FOLDER_SYNC_MIGRATE = 4;

        private int mTaskType;
        private String mServerUniqueId = null;
        private ArrayList<String> mLocalDirList = new ArrayList<>();
        private ArrayList<String> mRemoteDirList = new ArrayList<>();
        private ArrayList<String> mRemoteRootDirList = new ArrayList<>();
        private ArrayList<EnumUtil.SyncMethod> mSyncMethodList = new ArrayList<EnumUtil.SyncMethod>();
        private ArrayList<Boolean> mSyncEnabledList = new ArrayList<>();
        private ArrayList<Long> mQsyncLogMaxLogIdList = new ArrayList<>();
        private OnSetFolderSync mOnSetFolderSync = null;
        private boolean mIsDeleteAllFolderSyncFlag = false;
        private boolean mIsDeleteServer = false;
        private boolean mTest = false;
        private boolean mIsHideDialog = false;
        private boolean mIsEndTask = false;
        private QBW_CommandResultController commandResult = new QBW_CommandResultController();

        public FolderSyncTask() {
        }

        /**
         * The pending command is cancelled only when a running job may be interrupted.
         */
        public void interrupt(boolean mayInterruptIfRunning) {
            super.interrupt(mayInterruptIfRunning);
            if (mayInterruptIfRunning) {
                commandResult.cancel();
            }
        }

        public ArrayList<String> getRemoteDirList() {
            return mRemoteDirList;
        }

        /**
         * Folder ids with no pair info are skipped, which keeps the local, remote, method and
         * enabled lists index-aligned.
         */
        public void setParam(int taskType, String serverUniqueId, boolean isEndTask, OnSetFolderSync onSetFolderSync, String... folderId) {
            mTaskType = taskType;
            mServerUniqueId = serverUniqueId;
            mIsEndTask = isEndTask;
            mLocalDirList.clear();
            mRemoteDirList.clear();
            mSyncMethodList.clear();
            mSyncEnabledList.clear();

            for (String remoteDir : folderId) {
                PairFolderInfo pairFolderInfo = FolderSyncPairManager.getInstance(mContext).getPairFolderInfo(mServerUniqueId, remoteDir);
                if (pairFolderInfo != null) {
                    mLocalDirList.add(pairFolderInfo.localPath);
                    mRemoteDirList.add(pairFolderInfo.remotePath);
                    // From here on mRemoteRootDirList and mRemoteDirList are the same list object,
                    // so each later add or clear through either field shows in both.
                    mRemoteRootDirList = mRemoteDirList;
                    mSyncMethodList.add(pairFolderInfo.syncMethod);

                    boolean enabled = pairFolderInfo.enabled;
                    //如果這是個公用資料夾, 資料夾本身在 host 預設是打勾的, 狀態是要以總開關為主要判斷依據
                    if (pairFolderInfo.isTeamFolder) {
                        PairFolderInfo hostTeamFolderPairInfo = FolderSyncPairManager.getInstance(mContext).searchPairFolderInfo(mServerUniqueId, "/home/.Qsync/");
                        if (hostTeamFolderPairInfo != null) {
                            enabled = hostTeamFolderPairInfo.enabled;
                        }
                    }

                    mSyncEnabledList.add(enabled);

                    QCL_File file = new QCL_File(mContext, pairFolderInfo.localPath);
                    // The flag is only ORed in here, so one path needing permission keeps it true
                    // for later tasks too.
                    mIsSyncFileManualFromExternalSD |= file.shouldGetPermission();
                }
            }
            mOnSetFolderSync = onSetFolderSync;
        }

        public void setParam(int taskType, String serverUniqueId, boolean isEndTask, OnSetFolderSync onSetFolderSync, boolean isHideDialog, List<Long> qsyncLogMaxId, List<String> remoteBoxPath, String... folderId) {
            mTaskType = taskType;
            mServerUniqueId = serverUniqueId;
            mIsEndTask = isEndTask;
            mIsHideDialog = isHideDialog;
            mLocalDirList.clear();
            mRemoteDirList.clear();
            mSyncMethodList.clear();
            mSyncEnabledList.clear();
            int idx = 0;
            for (String remoteDir : folderId) {
                String localPath = FolderSyncPairManager.getInstance(mContext).getFolderSyncLocalDir(mServerUniqueId, remoteDir);
                // mLocalDirList and mRemoteDirList get one entry per folderId, but the method and
                // enabled lists get one only when the pair lookup succeeds, so their indexes line
                // up only when every lookup finds pair info.
                mLocalDirList.add(localPath);
                mRemoteDirList.add(remoteDir);

                if (remoteBoxPath != null) {
                    // remoteBoxPath is read by the same index as folderId, so it needs at least as
                    // many entries or get(idx) throws; idx must advance on both the skip path and
                    // the normal path.
                    PairFolderInfo pairFolderInfo = FolderSyncPairManager.getInstance(mContext).searchPairFolderInfo(mServerUniqueId, remoteBoxPath.get(idx));
                    if (pairFolderInfo == null) {
                        idx++;
                        // A skipped folder also skips the qsyncLogMaxId copy and the external-SD
                        // permission check below.
                        continue;
                    }
                    mRemoteRootDirList.add(pairFolderInfo.remotePath);
                    mSyncMethodList.add(pairFolderInfo.syncMethod);
                    boolean enabled = pairFolderInfo.enabled;
                    //如果這是個公用資料夾, 資料夾本身在 host 預設是打勾的, 狀態是要以總開關為主要判斷依據
                    if (pairFolderInfo.isTeamFolder) {
                        PairFolderInfo hostTeamFolderPairInfo = FolderSyncPairManager.getInstance(mContext).searchPairFolderInfo(mServerUniqueId, "/home/.Qsync/");
                        if (hostTeamFolderPairInfo != null) {
                            enabled = hostTeamFolderPairInfo.enabled;
                        }
                    }

                    mSyncEnabledList.add(enabled);
                }

                if (qsyncLogMaxId != null && qsyncLogMaxId.size() > 0) {
                    mQsyncLogMaxLogIdList.addAll(qsyncLogMaxId);
                }

                QCL_File file = new QCL_File(mContext, localPath);
                mIsSyncFileManualFromExternalSD |= file.shouldGetPermission();
                idx++;
            }
            mOnSetFolderSync = onSetFolderSync;
        }

        public void setDeleteAllFolderSyncFlag(boolean flag) {
            mIsDeleteAllFolderSyncFlag = flag;
        }

        public void setDeleteServer(boolean isDeleteServer) {
            mIsDeleteServer = isDeleteServer;
        }

        private boolean getIsEndTask() {
            boolean isEndTask = false;

            if (mFolderSyncThreadPool != null) {
                int executingSize = mFolderSyncThreadPool.getExecutingSize();
                // Counts as the end task when nothing is running, or when exactly one job runs
                // (counting this one) and it was not cancelled. With no pool it always returns
                // false.
                if (executingSize == 0 || (executingSize == 1 && !commandResult.isCancelled())) {
                    isEndTask = true;
                }
                DebugLog.log("180930 - executing size:" + executingSize + ", isEndTask:" + isEndTask);
            }
            return isEndTask;
        }
    }
}
