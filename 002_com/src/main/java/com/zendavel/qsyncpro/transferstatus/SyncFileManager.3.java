package com.zendavel.qsyncpro.transferstatus;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.FileObserver;
import android.os.Handler;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.DynamicPermissionManager;
import com.zendavel.qsyncpro.common.SystemConfig;
import com.zendavel.qsyncpro.common.util.ThreadTimeOut;
import com.zendavel.qsyncpro.commonType.PairFolderInfo;
import com.zendavel.qsyncpro.database.OfflineFileInfoDatabaseManager;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.jsonTypeRef.qbox_get_sync_log;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncManager;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncPairManager;
import com.zendavel.qsyncpro.nasfilelist.TeamFolderManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.thread.QCL_EasyHandlerThread;
import com.lanmetro.debugtools.DebugLog;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import org.apache.commons.io.FilenameUtils;

/**
 * Watches local files and folders for changes, compares them with the server,
 * and records create, modify and delete events for folder sync.
 */
public class SyncFileManager {
    private Context mContext = null;

    /**
     * Keyed by the full path from SyncUtils.formatPath(dir, name), one entry per watched item.
     * Several entries can point at the same FileObserver when their items share a directory.
     */
    private Hashtable<String, FileObserverItem> mObserverSet = new Hashtable<String, FileObserverItem>();
    /**
     * Keyed by directory only, so there is at most one FileObserver per directory. That observer
     * is shared by every mObserverSet entry whose item lives in that directory.
     */
    private Hashtable<String, FileObserver> mObserverItemSet = new Hashtable<String, FileObserver>();
    private boolean mObserverSetRemoving = false;

    private String mFolderSyncServer = null;
    private QCL_EasyHandlerThread mEasyHandlerThread = null;

    /**
     * isWatching is true from construction until changed with setWatching.
     */
    private class FileObserverItem {
        boolean isWatching = false;
        boolean isFolderSync = false;
        FileObserver mSingleFileObserver;
        FileItem mFileItem;

        public FileObserverItem(FileObserver mSingleFileObserver, FileItem fileItem, boolean isFolderSync) {
            this.mSingleFileObserver = mSingleFileObserver;
            this.mFileItem = fileItem;
            this.isWatching = true;
            this.isFolderSync = isFolderSync;
        }

        public String getPathDir() {
            return mFileItem.getDownloadDestPath();
        }

        public String getPathFileName() {
            return mFileItem.getName();
        }

        public boolean isWatching() {
            return this.isWatching;
        }

        public void setWatching(boolean iswatching) {
            this.isWatching = iswatching;
        }
    }

    public void doFolderSyncCheck(final boolean isFirstTime,
                                  final String SyncServerUniqueId,
                                  String localFolder,
                                  String targetFolder) {
        // The first check does nothing. Later checks compare the local and remote folders by time
        // and size, and the results are recorded as create, modify and delete events.
        if(!isFirstTime) {
            DetectFileChange.getInstance(mContext).doCompare(SyncServerUniqueId, DetectFileChange.CompareType.BY_TIME_AND_SIZE, localFolder, "/.sync", targetFolder, new DetectFileChange.IDetectFileChangeListener() {
                @Override
                public void onFileUpload(Set<String> uploadSet, Hashtable<String, String> localSizeTable, Hashtable<String, String> localTimeTable) {
                }

                @Override
                public void onFileIdentical(Set<String> uploadSet, Hashtable<String, String> localSizeTable, Hashtable<String, String> localTimeTable, Hashtable<String, String> remoteSizeTable, Hashtable<String, String> remoteTimeTable) {

                }

                @Override
                public void onFileAdded(Set<String> uploadSet, Hashtable<String, String> localSizeTable, Hashtable<String, String> localTimeTable) {
                    // Sorting puts a folder path ending in "/" before the paths inside it, e.g.
                    // "a/" before "a/b.txt". Parent folders therefore reach the log ahead of their
                    // children.
                    List<String> sortedList = new ArrayList(uploadSet);
                    Collections.sort(sortedList);
                    ArrayList<qbox_get_sync_log.Data> arrayList = new ArrayList<>();

                    for (String path : sortedList) {
                        DebugLog.log(String.format("DetectFileChange, onFileAdded: %s", path));
                        // In this callback a folder is recognised only by a trailing "/". The
                        // other callbacks use SyncUtils.isDirectoryByPath instead.
                        boolean isDir = path.endsWith("/");
                        String targetPath = FolderSyncPairManager.getInstance(mContext).getFolderSyncRemoteDir(SyncServerUniqueId, path);
                        qbox_get_sync_log.Data logData = null;

                        // A missing or empty local time stays null, but a missing size becomes "",
                        // so the two fields carry different empty values.
                        String modifyTime = null;
                        if (SyncUtils.isStringNotEmpty(localTimeTable.get(path))) {
                            modifyTime = localTimeTable.get(path);
                        }

                        String size = !SyncUtils.isStringNotEmpty(localSizeTable.get(path)) ? "" : localSizeTable.get(path);
                        // Folder and file entries differ only in the code value passed as the
                        // second argument.
                        if (isDir) {
                            logData = new qbox_get_sync_log.Data(isDir, 12, modifyTime, size, "", targetPath, path, "", TransferTaskParam.SyncType.FOLDER_SYNC);
                        } else {
                            logData = new qbox_get_sync_log.Data(isDir, 14,  modifyTime, size, "", targetPath, path, "", TransferTaskParam.SyncType.FOLDER_SYNC);
                        }
                        arrayList.add(logData);
                    }
                    // The whole batch is written in one call after the loop. An empty set still
                    // passes an empty list.
                    FolderSyncManager.getInstance(mContext).insertEventLogToDb("doFolderSyncCheck", arrayList, SyncServerUniqueId);
                }

                @Override
                public void onFileModified(Set<String> uploadSet, Hashtable<String, String> localSizeTable, Hashtable<String, String> localTimeTable, Hashtable<String, String> remoteTimeTable) {
                    QCL_Server nasServer = null;
                    final QBW_ServerController mServerCtrl = new QBW_ServerController(mContext);
                    nasServer = mServerCtrl.getMonitorServer(SyncServerUniqueId, TransferTaskParam.SyncType.FOLDER_SYNC.ordinal());
                    for (String filePath : uploadSet) {
                        if (getSkipFileFilter(filePath))
                            continue;
                        boolean isDir = SyncUtils.isDirectoryByPath(filePath);
                        String targetPath = FolderSyncPairManager.getInstance(mContext).getFolderSyncRemoteDir(SyncServerUniqueId, filePath);
                        FileItem fileItem = SyncUtils.genBasicFileItem(true, nasServer, mContext, null, isDir, targetPath, filePath, "");
                        onHandleModifyEvent(isDir, SyncServerUniqueId, fileItem, TransferTaskParam.SyncType.FOLDER_SYNC);
                    }
                }

                @Override
                public void onFileDeleted(Set<String> deleteSet, Hashtable<String, String> localSizeTable, Hashtable<String, String> localTimeTable) {
                    for (String filePath : deleteSet) {
                        if (getSkipFileFilter(filePath))
                            continue;
                        // existsAndPermission: 1 means the path still exists and -1 means it
                        // cannot be checked. Only any other result is treated as a real deletion.
                        int fileExist = new QCL_File(mContext, filePath).existsAndPermission();
                        if (fileExist == 1) {
                            DebugLog.log(String.format("File %s still exist, do not add to delete log - (%d)", filePath, fileExist));
                            continue;
                        }
                        else if (fileExist == -1) {
                            DebugLog.log(String.format("File %s can't get permission, do not add to delete log - (%d)", filePath, 1));
                            continue;
                        }
                        DebugLog.log(String.format("DetectFileChange, onFileDeleted: %s", filePath));
                        int isDir = SyncUtils.isDirectoryByPath(filePath) ? 1 : 0;
                        // getFullPath keeps the parent folder, e.g. "/sd/x/a.txt" gives "/sd/x/".
                        // A folder path ending in "/" comes back unchanged.
                        String path = FilenameUtils.getFullPath(filePath);
                        onHandleDeleteEvent("doFolderSyncCheck", isDir, path, filePath);
                    }
                }

            });
        }
    }

    public boolean isNeedCheckFileChangeByManual() {
        String SyncServerUniqueId = mFolderSyncServer;
        boolean bIsNeedCheck = false;

        // On API 23 and 24, with a folder sync server set, the check depends only on whether an
        // enabled external SD pair exists. Otherwise a manual check is needed only when an
        // external SD pair exists and a FileObserver cannot be verified on it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1 && SyncUtils.isStringNotEmpty(mFolderSyncServer)) {
            bIsNeedCheck = FolderSyncPairManager.getInstance(mContext).isHavingEnabledExternalSDPath(SyncServerUniqueId);
        } else {
            String LocalPath = FolderSyncPairManager.getInstance(mContext).isHavingExternalSDPath(SyncServerUniqueId);

            if (!LocalPath.isEmpty()) {
                if (!new VerifyFileObserver(mContext, LocalPath).verify()) {
                    bIsNeedCheck = true;
                }
            }
        }

        return bIsNeedCheck;
    }

    public void updateDetectFileForFilterItem(String SyncServerUniqueId, String PairRemotePath, long delayMsecond)
    {
        // Only a negative delay is replaced by 4000 ms; zero is kept and posts at once.
        if (delayMsecond <0) {
            delayMsecond = 4 * 1000; //4 seconds
        }
        if(isNeedCheckFileChangeByManual()) {
            updateDetectFilePure(SyncServerUniqueId, PairRemotePath, delayMsecond);
        }
    }

    public void updateDetectFilePure(String SyncServerUniqueId, String PairRemotePath, long delayMsecond) {
        // mEasyHandlerThread must be set before this call, and the compare runs on that thread
        // after the delay.
        final Handler mHandler = mEasyHandlerThread.useHandler();

        String targetFolder = PairRemotePath;

        if (PairRemotePath.contains("qtf://"))
            targetFolder = TeamFolderManager.getTeamFolderDir(PairRemotePath);

        UpdateDetectFileChangeRunnable mUpdateDetectFileChangeRunnable = new UpdateDetectFileChangeRunnable(mContext, SyncServerUniqueId, targetFolder);
        mHandler.removeCallbacks(mUpdateDetectFileChangeRunnable);
        DebugLog.log("DetectFileChange, update file list again from external sd");
        mHandler.postDelayed(mUpdateDetectFileChangeRunnable, delayMsecond);
    }

    /**
     * Synchronized with the monitor methods, so observer registration and a manual scan never run
     * together on this object.
     */
    public synchronized void checkFileChangeByManual() {
        String SyncServerUniqueId;
        try
        {
            //check necessary condition before start checking file changes
            if(!isNeedCheckFileChangeByManual()) {
                return;//stop check file changes
            }

            if(!DynamicPermissionManager.getInstance().hasStoragePermission(mContext)) {
                DebugLog.log("[SYNC] - Does not has storage permission");
                return;//stop check file changes
            }

            if(!checkFolderSyncFolderExist()) {
                return;//stop check file changes
            }

            TransferManager mTransferManager = TransferManager.getInstance();
            if(mTransferManager.isTaskExecuting(TransferStatusDefineValue.TypeCode.TYPE_SYNC_DOWNLOAD) || mTransferManager.isTaskExecuting(TransferStatusDefineValue.TypeCode.TYPE_SYNC_UPLOAD)) {
                DebugLog.log("[SYNC] - Exist a task is executing on Background task.");
                return;//stop check file changes
            }
        }catch(Exception e) {
            e.printStackTrace();
            return;//stop check file changes
        }

        SharedPreferences SyncPref = mContext.getSharedPreferences("qsync_preferences", Context.MODE_PRIVATE);
        // The server id comes from preferences, not mFolderSyncServer. An unset preference gives
        // an empty id.
        SyncServerUniqueId = SyncPref.getString("folder_sync_server_uniqueid", "");
        DebugLog.log("[SYNC] - start checkFileChangeByManual");

        List<PairFolderInfo> pairFolderInfoList = FolderSyncPairManager.getInstance(mContext).getPairFolderInfoList(SyncServerUniqueId);
        for (final PairFolderInfo pairFolderInfo : pairFolderInfoList) {
            // Only enabled pairs stored with an SD card UUID are compared.
            if (pairFolderInfo.enabled && (pairFolderInfo.sdcardUUID != null)) {
                DetectFileChange.getInstance(mContext).doCompare(SyncServerUniqueId, DetectFileChange.CompareType.BY_TIME_AND_SIZE, pairFolderInfo.localPath, "/.sync", pairFolderInfo.remotePath, new DetectFileChange.IDetectFileChangeListener() {

                    @Override
                    public void onFileUpload(Set<String> uploadSet, Hashtable<String, String> localSizeTable, Hashtable<String, String> localTimeTable) {
                    }

                    @Override
                    public void onFileIdentical(Set<String> uploadSet, Hashtable<String, String> localSizeTable, Hashtable<String, String> localTimeTable, Hashtable<String, String> remoteSizeTable, Hashtable<String, String> remoteTimeTable) {

                    }

                    @Override
                    public void onFileAdded(Set<String> uploadSet, Hashtable<String, String> localSizeTable, Hashtable<String, String> localTimeTable) {
                        OfflineFileInfoDatabaseManager mOfflineFileInfoDatabaseManager = OfflineFileInfoDatabaseManager.getInstance();
                        final QBW_ServerController mServerCtrl = new QBW_ServerController(mContext);
                        QCL_Server nasServer = mServerCtrl.getMonitorServer(SyncServerUniqueId, TransferTaskParam.SyncType.FOLDER_SYNC.ordinal());
                        for (String path : uploadSet) {
                            if(getSkipFileFilter(path)) {
                                continue;
                            }
                            DebugLog.log(String.format("checkFileChangeByManual, onFileAdded: %s", path));
                            boolean isDir = SyncUtils.isDirectoryByPath(path);
                            String targetPath = FolderSyncPairManager.getInstance(mContext).getFolderSyncRemoteDir(SyncServerUniqueId, path);
                            String nasFullPath = FilenameUtils.getFullPath(targetPath);
                            String fileName    = FilenameUtils.getName(targetPath);

                            // A path already in the offline file database is skipped, even when
                            // its entry is disabled, so known files are not logged as new.
                            boolean bFileExist = mOfflineFileInfoDatabaseManager.queryFileExistIgnoreEnable(
                                                        nasServer.getUniqueID(),
                                                        nasServer.getNASUid(),
                                                        nasServer.getNasUserId(),
                                                        nasFullPath,
                                                        fileName,
                                                        TransferTaskParam.SyncType.FOLDER_SYNC.ordinal());

                            if(bFileExist == true) { //if file exist on local DB
                                DebugLog.log(String.format("180925 - File %s exist on DB, do not add to log - (%d)", path, 2));
                                continue;
                            }

                            onHandleCreateEvent(isDir, SyncServerUniqueId, path);
                        }
                    }

                    @Override
                    public void onFileModified(Set<String> uploadSet, Hashtable<String, String> localSizeTable, Hashtable<String, String> localTimeTable, Hashtable<String, String> remoteTimeTable) {
                        QCL_Server nasServer = null;
                        final QBW_ServerController mServerCtrl = new QBW_ServerController(mContext);
                        nasServer = mServerCtrl.getMonitorServer(SyncServerUniqueId, TransferTaskParam.SyncType.FOLDER_SYNC.ordinal());
                        for (String filePath : uploadSet) {
                            if(getSkipFileFilter(filePath)) {
                                continue;
                            }
                            DebugLog.log(String.format("checkFileChangeByManual, onFileModified: %s", filePath));
                            boolean isDir = SyncUtils.isDirectoryByPath(filePath);
                            String targetPath = FolderSyncPairManager.getInstance(mContext).getFolderSyncRemoteDir(SyncServerUniqueId, filePath);
                            FileItem fileItem = SyncUtils.genBasicFileItem(true, nasServer, mContext, null, isDir, targetPath, filePath, "");
                            onHandleModifyEvent(isDir, SyncServerUniqueId, fileItem, TransferTaskParam.SyncType.FOLDER_SYNC);
                        }
                    }

                    @Override
                    public void onFileDeleted(Set<String> deleteSet, Hashtable<String, String> localSizeTable, Hashtable<String, String> localTimeTable) {
                        QCL_Server monitorServer = null;
                        final QBW_ServerController mServerCtrl = new QBW_ServerController(mContext);
                        monitorServer = mServerCtrl.getMonitorServer(SyncServerUniqueId, TransferTaskParam.SyncType.FOLDER_SYNC.ordinal());
                        // Without a monitor server the whole delete set is dropped for this pair.
                        if (monitorServer == null) {
                            DebugLog.log("can not get QCL_Server info");
                            return;
                        }
                        for (String filePath : deleteSet) {
                            if(getSkipFileFilter(filePath)) {
                                continue;
                            }
                            int fileExist = new QCL_File(mContext, filePath).existsAndPermission();
                            if (fileExist == 1) {
                                DebugLog.log(String.format("File %s still exist, do not add to delete log - (%d)", filePath, fileExist));
                                continue;
                            }
                            else if (fileExist == -1) {
                                DebugLog.log(String.format("File %s can't get permission, do not add to delete log - (%d)", filePath, 1));
                                continue;
                            }
                            int isDir = SyncUtils.isDirectoryByPath(filePath) ? 1 : 0;
                            String targetPath = FolderSyncPairManager.getInstance(mContext).getFolderSyncRemoteDir(SyncServerUniqueId, filePath);
                            // a folder is reported by itself, a file by its parent folder
                            String path;
                            if (isDir > 0) {
                                path = filePath;
                            } else {
                                path = FilenameUtils.getFullPath(filePath);
                            }

                            if(SyncProcessHelper.getInstance(mContext).getOfflineFileInfo(FilenameUtils.getFullPath(targetPath), FilenameUtils.getName(targetPath), monitorServer) == null) {
                                SyncUtils.genBasicFileItem(mContext, null, isDir > 0, targetPath, filePath, "");
                            }
                            DebugLog.log("checkFileChangeByManual onFileDeleted, onHandleDeleteEvent, path:"+path);
                            onHandleDeleteEvent("checkFileChangeByManual", isDir, path, filePath);
                        }
                    }
                });
            }
        }
    }

    /**
     * Always returns true, so the check in checkFileChangeByManual never stops the scan.
     */
    public synchronized boolean checkFolderSyncFolderExist()
    {
        boolean isExist = true;
        return isExist;
    }

    /**
     * Registers one item for watching. A null item, an active removal, missing storage permission
     * or a disabled folder leaves everything unregistered. Exceptions are logged and swallowed.
     */
    public synchronized void StartMonitorFile(FileItem fileItem, boolean isContainDir) {
        try
        {
            if (fileItem == null) {
                DebugLog.log("@SyncFileManager:StartMonitorFile, fileItem is null");
                return;
            }

            // While this flag is set, no new observers are registered.
            if (mObserverSetRemoving) {
                DebugLog.log("@SyncFileManager:StartMonitorFile, mObserverSetRemoving:"+mObserverSetRemoving);
                return;
            }

            if(!DynamicPermissionManager.getInstance().hasStoragePermission(mContext)) {
                DebugLog.log("[SYNC] - Does not has storage permission@StartMonitorFile");
                return;//stop monitor file
            }

            String pathDir = fileItem.getDownloadDestPath();
            String pathFileName = fileItem.getName();
            String key = SyncUtils.formatPath(pathDir, pathFileName);
            if (isDisableFileObserverByFolder(pathDir)) {
                return;
            }
            // offline files are never watched as a folder
            if(pathDir.startsWith(SystemConfig.getOfflineFileDestPath(mContext))) {
                isContainDir = false;
            }
            DebugLog.log("SyncFileManager, message create [StartMonitorFile] 1. pathDir:" + pathDir + ", pathFileName:" + pathFileName);
            FileObserverItem fileObserverItem = mObserverSet.get(key);
            // The item is already registered. Watching restarts only if the file at the full key
            // path still exists; otherwise the stale entry stays untouched.
            if (fileObserverItem != null) {
                QCL_File file = new QCL_File(mContext, key);
                if(file.exists()) {
                    FileObserverDoStartWatching(pathDir, fileObserverItem.mSingleFileObserver);
                }
            } else {
                // file is not monitoring now
                FileObserver mFolderChangeObserver = mObserverItemSet.get(pathDir);

                // An existing directory observer is reused as is. Whether it watches a folder or a
                // single file was fixed by the first caller, and a later isContainDir value does
                // not change it.
                if(mFolderChangeObserver == null) {
                    QCL_File file = new QCL_File(mContext, pathDir);

                    if (isContainDir)
                    {
                        // FileObserver(File) exists only from API 29, so newer systems use it and
                        // older ones fall back to the String path constructor.
                        if( Build.VERSION.SDK_INT > 28 ) {
                            mFolderChangeObserver = new FolderChangeObserver(file);
                        }
                        else {
                            mFolderChangeObserver = new FolderChangeObserver(pathDir);
                        }
                    } else {
                        if( Build.VERSION.SDK_INT > 28 ) {
                            mFolderChangeObserver = new SingleFileObserver(file);
                        }
                        else {
                            mFolderChangeObserver = new SingleFileObserver(pathDir);
                        }
                    }

                    mObserverItemSet.put(pathDir, mFolderChangeObserver);
                }

                FileObserverDoStartWatching(pathDir, mFolderChangeObserver);
                DebugLog.log("SyncFileManager, startWatching, pathDir:" + pathDir + ", filename:" + pathFileName);
                // The item records isContainDir as its folder-sync flag. This happens after the
                // offline-path override, so offline items are always stored as non-folder.
                fileObserverItem = new FileObserverItem(mFolderChangeObserver, fileItem, isContainDir);
                mObserverSet.put(key, fileObserverItem);
            }
        }catch(Exception e) {
            e.printStackTrace();
            return;
        }
    }

    public synchronized void StopMonitorFile(FileItem fileItem, boolean isRemoveItem) {
        if (fileItem == null) {
            DebugLog.log("@SyncFileManager:StopMonitorFile, fileItem is null");
            return;
        }

        try
        {
            String pathDir = fileItem.getDownloadDestPath();
            String pathFileName = fileItem.getName();
            String key = SyncUtils.formatPath(pathDir, pathFileName);
            FileObserverItem fileObserverItem;
            ArrayList<FileObserverItem> stopFileObserverItemList = new ArrayList<>();
            fileObserverItem = mObserverSet.get(key);
            if (fileObserverItem != null) {
                // A folder item stops every entry in the same directory, not just itself. This
                // only happens when the folder item itself is registered under its key.
                if (CommonResource.isFolderType(fileItem.getType())) {
                    Collection<FileObserverItem> list = mObserverSet.values();
                    Iterator<FileObserverItem> mIterator = list.iterator();

                    while (mIterator.hasNext()) {
                        FileObserverItem fileItemTemp = mIterator.next();
                        if (pathDir.equals(fileItemTemp.getPathDir())) {
                            DebugLog.log("SyncFileManager, stopWatching - stopMonitorDir, pathDir:" + pathDir + ", filename:" + pathFileName);
                            stopFileObserverItemList.add(fileItemTemp);
                        }
                    }
                } else {
                    // A file item only drops its own entry. The shared directory observer keeps
                    // running because other files in that directory may still rely on it.
                    if(isRemoveItem) {
                        mObserverSet.remove(key);
                    }
                }
            }

            for (int i = 0; i < stopFileObserverItemList.size(); i++) {
                fileObserverItem = stopFileObserverItemList.get(i);
                // The same shared observer can be stopped once per matching entry, since all of
                // them hold one instance.
                FileObserverStopWatching(fileObserverItem.mSingleFileObserver);
                if(isRemoveItem) {
                    mObserverSet.remove(SyncUtils.formatPath(fileObserverItem.getPathDir(), fileObserverItem.getPathFileName()));
                    // Dropping the directory observer forces the next StartMonitorFile in this
                    // directory to build a new observer instead of restarting this one.
                    mObserverItemSet.remove(pathDir);
                }
            }
            DebugLog.log("SyncFileManager, stopWatching - removeItem, pathDir:" + pathDir + ", filename:" + pathFileName);
        }catch(Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Stops watching but keeps both map entries. A later StartMonitorFile for the same key
     * therefore takes the restart branch instead of registering again.
     */
    public synchronized void StopMonitorCurrentPath(FileItem fileItem) {
        if (fileItem == null) {
            DebugLog.log("@SyncFileManager:StopMonitorCurrentPath, fileItem is null");
            return;
        }

        boolean isStopFileObserver = false;

        try
        {
            String pathDir = fileItem.getDownloadDestPath();
            String pathFileName = fileItem.getName();
            String key = SyncUtils.formatPath(pathDir, pathFileName);
            FileObserverItem fileObserverItem;
            fileObserverItem = mObserverSet.get(key);
            if (fileObserverItem != null) {
                // The first check goes by the item's own key and type. The second goes by the
                // directory observer, so a folder is stopped even if it was never registered under
                // its own key.
                if (CommonResource.isFolderType(fileItem.getType())) {
                    FileObserverStopWatching(fileObserverItem.mSingleFileObserver);
                    isStopFileObserver = true;
                }
            }

            if(fileItem.isFolderType()) {
                FileObserver fileObserver = mObserverItemSet.get(pathDir);
                if (fileObserver != null) {
                    FileObserverStopWatching(fileObserver);
                    isStopFileObserver = true;
                }
            }

            DebugLog.log("SyncFileManager, stopWatching - removeItem, pathDir:" + pathDir + ", filename:" + pathFileName + ", isStopFileObserver:" + isStopFileObserver);
        }catch(Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * stopWatching runs under ThreadTimeOut, so a hanging call cannot hold this object's lock for
     * longer than that timeout. On timeout it is only logged, and the observer's state is left
     * unknown.
     */
    private void FileObserverStopWatching(FileObserver fileObserver) {
        try {
            ThreadTimeOut threadTimeOut = new ThreadTimeOut(new Callable<String>() {
                @Override
                public String call() throws Exception {
                    if(fileObserver != null) {
                        FileObserverDoStopWatching(fileObserver);
                    }
                    return null;
                }
            }, 1);

            if(threadTimeOut.isTimeout()) {
                DebugLog.log("180129 - FileObserverStopWatching timeout");
            }
        } catch(Exception e) {
            DebugLog.log(e);
        }
    }

}
