package com.zendavel.qsyncpro.transferstatus;

import android.content.Context;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zendavel.qsyncpro.QsyncAnnotation;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.nasfilelist.FileDetailsController;
import com.zendavel.qsyncpro.nasfilelist.FileUpdateCenterFragment;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncManager;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncPairManager;
import com.zendavel.qsyncpro.nasfilelist.IThreadComplete;
import com.zendavel.qsyncpro.nasfilelist.OfflineRefreshManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.sdcard.QCL_FileUtils;
import com.lanmetro.common.library.thread.QCL_EasyHandlerThread;
import com.lanmetro.common.library.threadpool.QCL_ThreadPool;
import com.lanmetro.debugtools.DebugLog;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.commons.io.FileExistsException;
import org.apache.commons.io.FileUtils;

public class SyncFileManager {

    private Context mContext = null;
    private Hashtable<String, FileObserverItem> mObserverSet = new Hashtable<String, FileObserverItem>();

    private boolean mIsCharging = false;

    @Nullable
    private QCL_Server mCurrentLoggedInServer = null;

    private long mAutoSyncUpdateInterval = -1L;

    private QCL_ThreadPool mRefreshQsyncLogThreadPool = null;

    private OfflineRefreshManager mOfflineRefreshManager = null;

    private boolean mIsRemoteFolderSyncFolderMiss = false;

    private DoMultiOfflineThread mDoMultiOfflineThread = null;

    private class FileObserverItem {

        FileObserver mSingleFileObserver;
        FileItem mFileItem;
        boolean isWatching = false;
        boolean isFolderSync = false;

        public FileObserverItem(FileObserver singleFileObserver, FileItem fileItem, boolean isFolderSync) {
            mSingleFileObserver = singleFileObserver;
            mFileItem = fileItem;
            isWatching = true;
            this.isFolderSync = isFolderSync;
        }

        public String getPathDir() {
            return mFileItem.getDownloadDestPath();
        }

        public String getPathFileName() {
            return mFileItem.getName();
        }

        public boolean isWatching() {
            return isWatching;
        }

        public void setWatching(boolean isWatching) {
            this.isWatching = isWatching;
        }
    }

    public boolean doOfflineBrowsingAddCondition(String flagAt, @NonNull QCL_Server server, @NonNull FileItem fileItem, IThreadComplete iThreadComplete) {
        boolean result = false;

        if (server == null || fileItem == null) {
            return false;
        }

        Object findFolderPairInfoItem;
        String serverUniqueId = server.getUniqueID();
        String targetPath = fileItem.getTargetPath();


        if (targetPath.startsWith("qtf")) {
            findFolderPairInfoItem = FolderSyncPairManager.getInstance(mContext).searchPairFolderInfo(serverUniqueId, "/home/.Qsync/");
        } else {
            findFolderPairInfoItem = FolderSyncPairManager.getInstance(mContext).searchPairFolderInfo(serverUniqueId, targetPath);
        }
        if (findFolderPairInfoItem != null) {
            if (iThreadComplete != null) {
                iThreadComplete.onCompleted(R.string.can_not_set_to_offline_browsing_file);
            }

        } else {
            result = true;
        }
        DebugLog.log("doOfflineBrowsingAddCondition, flagAt:" + flagAt + ", result:" + result);
        return result;
    }

    @QsyncAnnotation.non_UiThread
    public void doOfflineBrowsing(boolean flag, String flagAt, @Nullable QCL_Server server, String nasFilePathAndFileName, @NonNull FileItem fileItem, boolean isWithSubFolder) {
        if (fileItem == null)
            return;

        QCL_Server workingServer = null;
        if (server == null) {
            QBW_ServerController serverController = new QBW_ServerController(mContext);
            workingServer = serverController.getServer(fileItem.getServerUniqueId());
        } else if (fileItem.getServerUniqueId().equals(server.getUniqueID())) {
            workingServer = server;
        }

        String TargetFolderName = nasFilePathAndFileName;
        if (nasFilePathAndFileName == null || nasFilePathAndFileName.equals("")) {
            TargetFolderName = new String(CommonResource.getCurrentFolderPath());
            if (fileItem.getSearchPath() != null && fileItem.getSearchPath().length() > 0) {
                TargetFolderName = fileItem.getSearchPath();
            }
        }
        String targetDisplayPath = fileItem.getDisplayPath();

        String downloadDestPath = CommonResource.getDownloadDestFolderPath(mContext, TargetFolderName, workingServer.getUniqueID(), true);

        fileItem.setTargetPathAndDisplayPath(TargetFolderName, targetDisplayPath);
        fileItem.setDownloadDestPath(downloadDestPath);

        TransferManager ftManager = TransferManager.initialize(mContext, server);

        if (ftManager != null) {
            Runnable runner = new DoOfflineBrowsingRunnable(flag, workingServer, server, fileItem, downloadDestPath, TargetFolderName, isWithSubFolder, flagAt, ftManager);
            if (Looper.myLooper() == Looper.getMainLooper()) {
                Thread t = new Thread(runner);
                t.start();
            } else {
                runner.run();
            }
        }
    }

    public void doOfflineBrowsingMulti(boolean isSetOfflineMode, QCL_Server server, ArrayList<FileItem> fileList
            , IThreadComplete iThreadComplete) {
        if (mDoMultiOfflineThread != null) {
            if (mDoMultiOfflineThread.isOfflineFileExist() != isSetOfflineMode) {
                //if run thread is delete and new thread is add or,
                //if run thread is add and new thread is delete, just interrupt current thread.
                mDoMultiOfflineThread.interrupt();
                mDoMultiOfflineThread = null;
            }

        }
        if (mDoMultiOfflineThread == null || !mDoMultiOfflineThread.isAlive()) {
            mDoMultiOfflineThread = new DoMultiOfflineThread();
            mDoMultiOfflineThread.setName("DoMultiOfflineThread");
        }

        mDoMultiOfflineThread.setParam(isSetOfflineMode, server, fileList, iThreadComplete);
        if (mDoMultiOfflineThread.getState() == Thread.State.NEW ||
                mDoMultiOfflineThread.getState() == Thread.State.TERMINATED) {
            mDoMultiOfflineThread.start();
        }
    }

    public void doOfflineBrowsingByFolder(String targetPath, boolean isSetOfflineMode, QCL_Server server
            , IThreadComplete iThreadComplete) {
        if (mDoMultiOfflineThread != null) {
            if (mDoMultiOfflineThread.isOfflineFileExist() != isSetOfflineMode) {
                //if run thread is delete and new thread is add or,
                //if run thread is add and new thread is delete, just interrupt current thread.
                mDoMultiOfflineThread.interrupt();
                mDoMultiOfflineThread = null;
            }
        }
        if (mDoMultiOfflineThread == null || !mDoMultiOfflineThread.isAlive()) {
            mDoMultiOfflineThread = new DoMultiOfflineThread();
            mDoMultiOfflineThread.setName("DoMultiOfflineThread_Folder");
        }
        ArrayList<String> folderList = new ArrayList<>();
        folderList.add(targetPath);
        mDoMultiOfflineThread.setParamForFolder(isSetOfflineMode, folderList, server, iThreadComplete);
        if (mDoMultiOfflineThread.getState() == Thread.State.NEW ||
                mDoMultiOfflineThread.getState() == Thread.State.TERMINATED) {
            mDoMultiOfflineThread.start();
        }

    }

    public void doOfflineBrowsingByFolderFileMix(ArrayList<String> targetPath, boolean isSetOfflineMode, QCL_Server server
            , IThreadComplete iThreadComplete) {
        if (mDoMultiOfflineThread != null) {
            if (mDoMultiOfflineThread.isOfflineFileExist() != isSetOfflineMode) {
                //if run thread is delete and new thread is add or,
                //if run thread is add and new thread is delete, just interrupt current thread.
                mDoMultiOfflineThread.interrupt();
                mDoMultiOfflineThread = null;
            }
        }
        if (mDoMultiOfflineThread == null || !mDoMultiOfflineThread.isAlive()) {
            mDoMultiOfflineThread = new DoMultiOfflineThread();
            mDoMultiOfflineThread.setName("DoMultiOfflineThread_FF_Mix");
        }
        mDoMultiOfflineThread.setParamForFolder(isSetOfflineMode, targetPath, server, iThreadComplete);
        if (mDoMultiOfflineThread.getState() == Thread.State.NEW ||
                mDoMultiOfflineThread.getState() == Thread.State.TERMINATED) {
            mDoMultiOfflineThread.start();
        }

    }

    public void doCancelMultipleOffline(ArrayList<String> targetPath, ArrayList<String> srcName
            , ArrayList<String> fileType, QCL_Server server, int checkedCount) {
        boolean isCotainFolder = fileType.contains(CommonResource.FOLDER_TYPE);
        if (isCotainFolder) {
            ArrayList<String> folderArrayList = new ArrayList<String>();
            for (int i = 0; i < checkedCount; i++) {
                String contentPath = "";
                if (CommonResource.isFolderType(fileType.get(i))) {
                    contentPath = SyncUtils.formatDir(targetPath.get(i) + srcName.get(i));
                } else {
                    contentPath = targetPath.get(i) + srcName.get(i);
                }
                FileItem item = FileItem.newFileItem(CommonResource.isFolderType(fileType.get(i)), "", contentPath);
                boolean isOffLineBrowsing = FileDetailsController.isOfflineBrowsingFile(mContext, item, server);
                if (isOffLineBrowsing) folderArrayList.add(contentPath);
            }
            if (folderArrayList.size() > 0) {
                doOfflineBrowsingByFolderFileMix(folderArrayList, true, server, new IThreadComplete() {
                    @Override
                    public void onCompleted(Object obj) {
                        mIOnListItemListener.onListRefresh(true);
                    }
                });
            }
        } else {
            ArrayList<FileItem> itemArrayList = new ArrayList<FileItem>();
            for (int i = 0; i < checkedCount; i++) {
                boolean isFolderType = CommonResource.isFolderType(fileType.get(i));
                String contentPath = "";
                if (isFolderType) {
                    contentPath = SyncUtils.formatDir(targetPath.get(i) + srcName.get(i));
                } else {
                    contentPath = targetPath.get(i) + srcName.get(i);
                }
                FileItem item = FileItem.newFileItem(isFolderType, "", contentPath);
                item.setServerUniqueId(server.getUniqueID());
                boolean isOffLineBrowsing = FileDetailsController.isOfflineBrowsingFile(mContext, item, server);
                if (isOffLineBrowsing) itemArrayList.add(item);
            }
            if (itemArrayList.size() > 0) {
                doOfflineBrowsingMulti(true, server, itemArrayList, new IThreadComplete() {
                    @Override
                    public void onCompleted(Object obj) {
                        mIOnListItemListener.onListRefresh(true);
                    }
                });
            }
        }

    }

    public void setParentFolderDisableOffline(@NonNull FileItem fileItem,QCL_Server server){
        FileItem itemCopy = new FileItem(fileItem);
        String content;
        do{
            QCL_File qclFile;
            if (CommonResource.isFolderType(itemCopy.getType())) {
                itemCopy.setDownloadDestPath(SyncUtils.getParentFolderDir(itemCopy.getDownloadDestPath()));
                itemCopy.setTargetPath(SyncUtils.getParentFolderDir(itemCopy.getTargetPath()));
                qclFile = new QCL_File(mContext, itemCopy.getDownloadDestPath());
            } else {
                qclFile = new QCL_File(mContext, itemCopy.getDownloadDestPath());
            }
            content = itemCopy.getTargetPath();
            if (!qclFile.exists())
                break;
            String[] files = qclFile.list();
            if (files == null || files.length == 0) {

                boolean isDeleted = true;
                itemCopy.setName("");
                itemCopy.setType("Folder");
                SyncProcessHelper.getInstance(mContext).deleteOfflineFileItemFromDB(server,itemCopy);
                try {
                    FileUtils.forceDelete(qclFile);
                } catch (IOException e) {
                    e.printStackTrace();
                    isDeleted = false;
                }
                if (isDeleted) {
                    FileUpdateCenterFragment.LogDisplayAction logDisplayAction = itemCopy.isFolderType() ?
                            FileUpdateCenterFragment.LogDisplayAction.FOLDER_DELETED : FileUpdateCenterFragment.LogDisplayAction.FILE_DELETED;
                    int _logDisplayAction = logDisplayAction.ordinal();
                    int logDisplayPage = isLoginServer() ? 2 : 1;
                    TransferExTask.insertLogToFileUpdateCenter(mContext, TransferStatusDefineValue.TypeCode.TYPE_SYNC_DOWNLOAD,
                            itemCopy, server,
                            logDisplayPage, TransferStatusDefineValue.ActionTodo.DELETE_AT_LOCAL, _logDisplayAction, TransferTaskParam.SyncType.OFFLINE_BROWSE.ordinal(), null);
                }
                if (!CommonResource.isFolderType(itemCopy.getType())) {
                    itemCopy.setDownloadDestPath(SyncUtils.getParentFolderDir(itemCopy.getDownloadDestPath()));
                    itemCopy.setTargetPath(SyncUtils.getParentFolderDir(itemCopy.getTargetPath()));
                }
            } else {
                break;
            }
            if (SyncUtils.isAtRootFolder(itemCopy.getTargetPath()))
                break;
        } while (content != null && content.length() > 0);
    }

    public void setParentFolderEnableOffline(@NonNull FileItem fileItem, QCL_Server server){
        FileItem itemCopy = new FileItem(fileItem);
        boolean enableAutoSet = true;
        String content;
        do {
            QCL_File qclFile;
            if (CommonResource.isFolderType(itemCopy.getType())) {
                itemCopy.setDownloadDestPath(SyncUtils.getParentFolderDir(itemCopy.getDownloadDestPath()));
                itemCopy.setTargetPath(SyncUtils.getParentFolderDir(itemCopy.getTargetPath()));
                qclFile = new QCL_File(mContext, itemCopy.getDownloadDestPath());
            } else {
                qclFile = new QCL_File(mContext, itemCopy.getDownloadDestPath());
            }
            content = itemCopy.getTargetPath();
            if (SyncUtils.isAtRootFolder(itemCopy.getTargetPath()))
                break;

            if (!qclFile.exists()) {
                break;
            }

            String[] files = qclFile.list();
            if (files == null || files.length == 0) {
                break;
            }

            // only the first parent folder is required to hold exactly one entry
            if (enableAutoSet && files.length != 1) {
                break;
            }
            itemCopy.setName("");
            itemCopy.setExtension("");
            itemCopy.setSize("0");
            itemCopy.setType("Folder");
            itemCopy.setTransferStatus(0);

            SyncProcessHelper.getInstance(mContext).insertFileItemIntoDb(mContext, server, itemCopy, TransferTaskParam.SyncType.OFFLINE_BROWSE, TransferStatusDefineValue.TypeCode.TYPE_SYNC_DOWNLOAD, 2);
            SyncProcessHelper.getInstance(mContext).insertFileItemToSyncedView(mContext, server, itemCopy, TransferTaskParam.SyncType.OFFLINE_BROWSE);
            if (!CommonResource.isFolderType(itemCopy.getType())) {
                itemCopy.setDownloadDestPath(SyncUtils.getParentFolderDir(itemCopy.getDownloadDestPath()));
                itemCopy.setTargetPath(SyncUtils.getParentFolderDir(itemCopy.getTargetPath()));
            }
            enableAutoSet = false;
        } while (content != null && content.length() > 0);

    }

    public void doQuickSync(@Nullable Class<?> fromFrag, @Nullable String serverUniqueId, FolderSyncManager.IFolderSyncListener folderSyncListener) {
        String threadName = serverUniqueId == null ? "null" : serverUniqueId;
        if (mRefreshQsyncLogThreadPool == null || mRefreshQsyncLogThreadPool.isShutdown()) {
            mRefreshQsyncLogThreadPool = new QCL_ThreadPool("doQuickSync", true);
        }

        if (!mRefreshQsyncLogThreadPool.hasThreadByName(threadName)) {
            mRefreshQsyncLogThreadPool.SubmitJob(threadName, 0, new JobTask(fromFrag, serverUniqueId, folderSyncListener));
        }
    }

    private class JobTask extends QCL_ThreadPool.QCL_Job {

        @Nullable
        private Class<?> fromFrag;
        @Nullable
        private String serverUniqueId;
        private FolderSyncManager.IFolderSyncListener folderSyncListener = null;

        public JobTask(@Nullable Class<?> fromFrag, @Nullable String serverUniqueId, FolderSyncManager.IFolderSyncListener folderSyncListener) {
            this.fromFrag = fromFrag;
            this.serverUniqueId = serverUniqueId;
            this.folderSyncListener = folderSyncListener;
        }

        @Override
        public Long call() throws Exception {
            if (isLastTask()) {
                SyncFileManager.getInstance(mContext).updateAllOfflineFileByServerUniqueId(fromFrag, serverUniqueId, folderSyncListener);
            }
            return null;
        }

        public void onThreadStart(long taskID, int groupID, int threadID) {

        }
    }

    private void AutoUpdateOfflineFileFromNasFile() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    _AutoUpdateOfflineFileFromNasFile();
                }
            });
            t.start();
        } else {
            _AutoUpdateOfflineFileFromNasFile();
        }
    }

    private void _AutoUpdateOfflineFileFromNasFile() {
        getInstance(mContext).checkFileChangeByManual();
        FolderSyncPairManager.getInstance(mContext).startFolderSync(null);
        updateOfflineFileFromNasFile(null, null, null);
    }

    public void updateAllOfflineFileByServerUniqueId(@Nullable Class<?> fromFrag, @Nullable String serverUniqueId, @Nullable FolderSyncManager.IFolderSyncListener folderSyncListener) {
        updateOfflineFileFromNasFile(fromFrag, serverUniqueId, folderSyncListener);
    }

    private void updateOfflineFileFromNasFile(@Nullable Class<?> fromFrag, @Nullable String serverUniqueId, @Nullable FolderSyncManager.IFolderSyncListener folderSyncListener) {
        QCL_Server server = null;
        if (SyncUtils.isStringNotEmpty(serverUniqueId)) {
            QBW_ServerController qbwServerController = new QBW_ServerController(mContext);
            server = qbwServerController.getServer(serverUniqueId);
        }

        String mOfflineFolderPath = CommonResource.getOfflineFileDestFolder(mContext, mCurrentLoggedInServer);
        if (mOfflineRefreshManager != null) {
            mOfflineRefreshManager.interrupt();
            mOfflineRefreshManager = null;
        }
        mOfflineRefreshManager = new OfflineRefreshManager(fromFrag, mContext, false, false, mOfflineFolderPath, null, false, server, true,true,true, mIOnListItemListener, null, null, folderSyncListener);
        mOfflineRefreshManager.setName("OfflineRefreshManager@Auto");
        mOfflineRefreshManager.start();
    }

    public boolean doAutoUpdateOnCharging(boolean bIsCharging, long updateTimerInterval) {
        if (bIsCharging) {
            if(updateTimerInterval == 65244L){
                AutoUpdateOfflineFileFromNasFile();
                Toast.makeText(mContext, "AutoUpdateOfflineFile", Toast.LENGTH_LONG).show();
                return false;
            }

            mAutoSyncUpdateInterval = updateTimerInterval < 1L ? -1L : updateTimerInterval;
            {
                AutoUpdateOfflineFileFromNasFile();
            }
            DebugLog.log("[SYNC] - Auto offline sync after " + mAutoSyncUpdateInterval + "(ms), isEnableAutoSync:" + true + ", IsCharging:" + mIsCharging);

        } else {
            if (mOfflineRefreshManager != null) {
                mOfflineRefreshManager.interrupt();
            }
        }
        return false;
    }

    public void setRemoteFolderSyncFolderMiss(boolean setRemoteFolderSyncFolderMiss) {
        mIsRemoteFolderSyncFolderMiss = setRemoteFolderSyncFolderMiss;
    }

    private QCL_EasyHandlerThread mRecycleRecoveryThread = null;

    public void trashRecovery(Context mContext, QCL_Server server, boolean isMultiDeleteMode, String dstPath, String srcPath, IThreadComplete iThreadComplete) {
        mRecycleRecoveryThread.useHandler().post(new TrashRecoveryRunnable(mContext, server, isMultiDeleteMode, dstPath, srcPath, iThreadComplete));
    }

    private QCL_EasyHandlerThread mTutkHandlerThread = null;

    public void setTUTKConnectionCheckThread(boolean isEnableDialog) {
        if (isEnableDialog) {
            if (mTutkHandlerThread == null) {
                mTutkHandlerThread = new QCL_EasyHandlerThread("Tutk.HandlerThread", 5, Integer.MAX_VALUE, mTutkHandlerCallback);
            }
            Handler tutkHandler = mTutkHandlerThread.useHandler();
            tutkHandler.removeMessages(0);
            tutkHandler.sendEmptyMessageDelayed(0, 300 * 1000);
            DebugLog.log("191227 - start disconnect handler after:" + 300 * 1000);
        } else if (mTutkHandlerThread != null) {
            mTutkHandlerThread.quit();
            mTutkHandlerThread = null;
        }
    }

    public boolean isCharging() {
        return mIsCharging;
    }


    private void replaceObserverFileItem(String fileItemHashCode, FileItem newFileItem) {
        FileObserverItem observedOne = mObserverSet.get(fileItemHashCode);
        if (observedOne != null) {
            observedOne.mFileItem = newFileItem;
        }
    }

    /**
     * @return Continue or not
     */
    @Deprecated
    public boolean notTriggerEventMoveFile(String oldP, String newP) {
        DebugLog.log("notTriggerEventMove, path:" + newP);
        QCL_File oldPathItem = new QCL_File(mContext, oldP);
        QCL_File newPathItem = new QCL_File(mContext, newP);
        try {
            QCL_FileUtils.moveFile(oldPathItem, newPathItem);
        } catch (FileNotFoundException e) {
            removeFormattedPathToSyncActionByNasSide(false, oldP);
            removeFormattedPathToSyncActionByNasSide(false, newP);
            return false;
        } catch (FileExistsException e) {
            DebugLog.log(e);
            if (oldPathItem.length() == newPathItem.length() && oldPathItem.lastModified() == newPathItem.lastModified()) {
                notTriggerEventDelete(oldP, false);
            } else if (notTriggerEventDelete(newP, false)) {
                notTriggerEventMoveFile(oldP, newP);
            }
        } catch (IOException e) {
            DebugLog.log(e);
            removeFormattedPathToSyncActionByNasSide(false, oldP);
            removeFormattedPathToSyncActionByNasSide(false, newP);
            return false;
        }
        return true;
    }
}
