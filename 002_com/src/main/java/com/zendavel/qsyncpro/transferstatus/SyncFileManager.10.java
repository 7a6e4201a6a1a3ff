package com.zendavel.qsyncpro.transferstatus;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.FileObserver;
import androidx.annotation.Nullable;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.broadcastreceiver.MediaContentObserver;
import com.zendavel.qsyncpro.commonType.PairFolderInfo;
import com.zendavel.qsyncpro.controller.ListController;
import com.zendavel.qsyncpro.database.BlackListDatabaseManager;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.jsonTypeRef.qbox_get_sync_log;
import com.zendavel.qsyncpro.nasfilelist.FilterDirManager;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncManager;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncPairManager;
import com.zendavel.qsyncpro.nasfilelist.TeamFolderManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.sdcard.QCL_StorageHelper;
import com.lanmetro.common.library.thread.QCL_EasyHandlerThread;
import com.lanmetro.common.library.threadpool.QCL_ThreadPool;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import org.apache.commons.io.FilenameUtils;
import org.videolan.libvlc.util.AndroidUtil;

public class SyncFileManager {

    private Context mContext = null;

    private Hashtable<String, FileObserverItem> mObserverSet = new Hashtable<>();
    private MediaContentObserver mMediaContentObserver = null;
    private QCL_EasyHandlerThread mEasyHandlerThread = null;

    private QCL_ThreadPool mFolderSyncThreadPool = null;
    private QCL_ThreadPool mFolderSyncStopThreadPool = null;
    private String mFolderSyncServer = null;
    private Hashtable<String, TransferStatusDefineValue.ActionTodo> mSyncActionByNasSide = new Hashtable<>();

    public interface OnSetFolderSync {
        void onStopFinish(String serverUniqueID, boolean isUpgrade, boolean isRebuild);
    }
    private OnSetFolderSync mISetStartFolderSync = null;

    public final void StartFolderSync(String uniqueId, boolean isFirst, List<String> remoteDirList)
    {
        if(uniqueId == null || uniqueId.isEmpty()) {
            DebugLog.log("Error folder sync server unique id!!");
            return;
        }

        FolderSyncPairManager.getInstance(mContext).initPairFolderInfo();

        mFolderSyncServer = uniqueId;

        // The NAS-side action map is per run and is cleared before new jobs are queued.
        if(mSyncActionByNasSide != null)
            mSyncActionByNasSide.clear();

        // The media observer is set up before any job is queued.
        StartMediaContentObserver(uniqueId);
        // The pool is rebuilt once it has been shut down. A dir whose job is still queued is not
        // submitted again.
        if(mFolderSyncThreadPool == null || mFolderSyncThreadPool.isShutdown())
            mFolderSyncThreadPool = new QCL_ThreadPool("FolderSyncThreadPool", true);

        for(int i = 0; i < remoteDirList.size(); i++)
        {
            String remoteDir = remoteDirList.get(i);
            if(!mFolderSyncThreadPool.hasThreadByName(remoteDir))
            {
                FolderSyncTask task = new FolderSyncTask();
                // Jobs are keyed by remote dir, so the team folder root runs as a single job. That
                // job carries the root plus every accepted team folder that is enabled and not
                // blacklisted.
                if(remoteDir.equals("/home/.Qsync/")) {// team folder root: also sync the accepted, enabled team folders
                    List<String> checkedPathList = new ArrayList<>();
                    checkedPathList.add(remoteDir);

                    for(String teamFolderPath : TeamFolderManager.getInstance().getAcceptTeamFolderQtfSetPref(mContext, uniqueId)) {
                        boolean isTeamFolderPathEnable = TeamFolderManager.getInstance().getAcceptTeamFolderEnablePref(mContext, uniqueId, true, teamFolderPath) == 1;
                        boolean isTeamFolderPathInBlackList = FilterDirManager.getInstance(mContext).isPathInBlackList(uniqueId, teamFolderPath, true);

                        if(isTeamFolderPathInBlackList)
                            continue;

                        if(!isTeamFolderPathEnable)
                            continue;

                        checkedPathList.add(teamFolderPath);
                    }
                    String[] checkedPathArray = checkedPathList.toArray(new String[]{});
                    // Start jobs pass action code 1 to both setParam and SubmitJob; stop, rescan
                    // and migrate use 2, 3 and 4. The last flag is true only for the final entry
                    // of remoteDirList, and no job gets it if that entry is already queued.
                    task.setParam(1, uniqueId, i == remoteDirList.size() - 1, mISetStartFolderSync, checkedPathArray);
                } else {
                    task.setParam(1, uniqueId, i == remoteDirList.size() - 1, mISetStartFolderSync, remoteDir);
                }
                mFolderSyncThreadPool.SubmitJob(remoteDir, 1, task);

                DebugLog.log("[SYNC] - StartFolderSync, uid:"+uniqueId+", isFirstRun:"+isFirst+", remoteDir:"+remoteDir);
            }
            else
                DebugLog.log("[SYNC] - StartFolderSync, thread pool has in queue, remoteDir:"+remoteDirList);
        }
    }

    public final boolean StopAllFolderSync(String serverUniqueID, OnSetFolderSync listener, boolean isDeleteFlag)
    {
        ArrayList<String> pairFolderRemoteList = FolderSyncPairManager.getInstance(mContext).getPairFolderRemoteList(serverUniqueID);
        // The same pair list is passed both as the list and as the dir array, with isDeleteServer
        // set to true.
        return StopFolderSync(serverUniqueID, listener, isDeleteFlag, true, pairFolderRemoteList, pairFolderRemoteList.toArray(new String[]{}));
    }

    public final boolean StopFolderSync(String serverUniqueID, OnSetFolderSync listener, boolean isDeleteFlag, boolean isDeleteServer, ArrayList<String> remoteDirArraylist, String... remoteDir)
    {
        if(remoteDir == null)
            return false;

        if(mFolderSyncStopThreadPool == null || mFolderSyncStopThreadPool.isShutdown())
            mFolderSyncStopThreadPool = new QCL_ThreadPool("FolderSyncThreadPool.Stop", true);

        for(String dir : remoteDir) {
            // Running sync jobs are interrupted only for dirs that have no stop job queued yet.
            // The start pool may not exist yet, so it is checked for null.
            if(!mFolderSyncStopThreadPool.hasThreadByName(dir) && mFolderSyncThreadPool != null)// stop the sync jobs of dirs that are not queued to stop yet
                mFolderSyncThreadPool.shutdownNowByName(dir);
        }

        for(int j = 0; j < remoteDir.length; j++) {
            String dir = remoteDir[j];
            // A dir already queued in the stop pool is skipped. A dir with no pair info for this
            // server is skipped too.
            if(!mFolderSyncStopThreadPool.hasThreadByName(dir)) {
                if(FolderSyncPairManager.getInstance(mContext).searchPairFolderInfo(serverUniqueID, dir) == null)
                    continue;
                DebugLog.log("[SYNC] - StopFolderSync, uid:"+serverUniqueID+", isDFlag:"+isDeleteFlag+", isDServer:"+isDeleteServer+", remoteDir:"+dir);
                // Unlike the start path, every accepted team folder is stopped here, including
                // disabled or blacklisted ones.
                if(dir.equals("/home/.Qsync/")) {// team folder root: also stop all accepted team folders
                    List<String> checkedPathList = new ArrayList<>();
                    checkedPathList.add(dir);

                    for(String teamFolderPath : TeamFolderManager.getInstance().getAcceptTeamFolderQtfSetPref(mContext, serverUniqueID)) {
                        checkedPathList.add(teamFolderPath);
                    }
                    String[] checkedPathArray = checkedPathList.toArray(new String[]{});

                    FolderSyncTask task = new FolderSyncTask();
                    // The last flag is true only for the final entry of remoteDir. If that entry
                    // is skipped above, no stop job gets true.
                    task.setParam(2, serverUniqueID, j == remoteDir.length - 1, listener, checkedPathArray);
                    task.setDeleteAllFolderSyncFlag(isDeleteFlag);
                    task.setDeleteServer(isDeleteServer);
                    mFolderSyncStopThreadPool.SubmitJob(dir, 2, task);
                } else {
                    FolderSyncTask task = new FolderSyncTask();
                    task.setParam(2, serverUniqueID, j == remoteDir.length - 1, listener, dir);
                    task.setDeleteAllFolderSyncFlag(isDeleteFlag);
                    task.setDeleteServer(isDeleteServer);
                    mFolderSyncStopThreadPool.SubmitJob(dir, 2, task);
                }
            }
        }

        return true;
    }

    /**
     * Rescans folder sync for the given remote dirs.
     */
    public final void ReScanFolderSync(boolean isFirst, OnSetFolderSync listener, @Nullable List<Long> rootTfIdList, List<String> rootDirList, List<String> dirList)
    {
        if(dirList == null)
            return;

        ReScanFolderSync(isFirst, false, listener, rootTfIdList, rootDirList, dirList.toArray(new String[]{}));
    }

    public final void ReScanFolderSync(boolean isFirst, boolean isDeleteServer, OnSetFolderSync listener, @Nullable List<Long> rootTfIdList, List<String> rootDirList, List<String> dirList)
    {
        if(dirList == null)
            return;

        ReScanFolderSync(isFirst, isDeleteServer, listener, rootTfIdList, rootDirList, dirList.toArray(new String[]{}));
    }

    private final void ReScanFolderSync(boolean isFirst, boolean isDeleteServer, OnSetFolderSync listener, @Nullable List<Long> rootTfIdList, List<String> rootDirList, String... dirList)
    {
        if(dirList == null || rootDirList == null) {
            DebugLog.log("Null list, dirList:"+dirList+", rootDirList:"+rootDirList);
            return;
        }
        // dirList, rootDirList and, when given, rootTfIdList are matched by index. A size mismatch
        // between the first two drops the whole request. The size of rootTfIdList is not checked,
        // so it needs at least as many entries as dirList.
        if(dirList.length != rootDirList.size()) {
            DebugLog.log("Different list size, dirList:"+dirList.length+", rootDirList:"+rootDirList.size());
            return;
        }
        SharedPreferences preferences = mContext.getSharedPreferences("qsync_preferences", Context.MODE_PRIVATE);
        // The server id comes from the stored preference, not from the caller.
        String uniqueID = preferences.getString("folder_sync_server_uniqueid", "");

        // When the server is being deleted, running jobs for these dirs are interrupted before the
        // rescan jobs are queued.
        if(isDeleteServer && mFolderSyncThreadPool != null) {
            for (int j = 0; j < dirList.length; j++) {
                String dir = dirList[j];
                boolean isThreadInterd = mFolderSyncThreadPool.shutdownNowByName(dir);
                DebugLog.log("shutdownNowByName, remoteDir:" + dir + ", result:" + isThreadInterd);
            }
        }

        if(mFolderSyncThreadPool == null || mFolderSyncThreadPool.isShutdown())
            mFolderSyncThreadPool = new QCL_ThreadPool("FolderSyncThreadPool", true);

        for(int i = 0; i < dirList.length; i++)
        {
            String remoteDir = dirList[i];
            if(!mFolderSyncThreadPool.hasThreadByName(remoteDir))
            {
                FolderSyncTask task = new FolderSyncTask();
                String rootDir = rootDirList.get(i);

                List<Long> rootTfIdItem = null;
                if(rootTfIdList != null)
                    rootTfIdItem = Arrays.asList(rootTfIdList.get(i));

                task.setParam(3, uniqueID, i == dirList.length - 1, listener,
                        isFirst, rootTfIdItem, Arrays.asList(rootDir), remoteDir);
                mFolderSyncThreadPool.SubmitJob(remoteDir, 3, task);

                DebugLog.log("[SYNC] - ReScanFolderSync, remoteDir:"+remoteDir);
            }
            else
                DebugLog.log("[SYNC] - ReScanFolderSync, thread pool has in queue, remoteDir:"+remoteDir);
        }
    }

    public final void PauseFolderSync(OnSetFolderSync listener, List<String> dirList)
    {
        if(dirList == null)
            return;

        PauseFolderSync(listener, dirList.toArray(new String[]{}));
    }

    public final void PauseFolderSync(OnSetFolderSync listener, String... dirs)
    {
        SharedPreferences preferences = mContext.getSharedPreferences("qsync_preferences", Context.MODE_PRIVATE);
        String uniqueID = preferences.getString("folder_sync_server_uniqueid", "");

        try {
            if(mFolderSyncThreadPool == null || mFolderSyncThreadPool.isShutdown())
                mFolderSyncThreadPool = new QCL_ThreadPool("FolderSyncThreadPool", true);

            ArrayList<String> folderPairList = new ArrayList<>();
            for(String dir : dirs) {
                mFolderSyncThreadPool.shutdownNowByName(dir);

                folderPairList.add(dir);
                DebugLog.log("180801 - PauseFolderSync, folder:"+dir);
            }

            // Both download and upload transfers of the listed pairs are paused after their sync
            // jobs are interrupted.
            TransferManager.getInstance().pauseTask(TransferStatusDefineValue.TypeCode.TYPE_SYNC_DOWNLOAD, 113, folderPairList);
            TransferManager.getInstance().pauseTask(TransferStatusDefineValue.TypeCode.TYPE_SYNC_UPLOAD, 113, folderPairList);

        }catch (Exception e) {
            DebugLog.log(e);
        }finally {

            // The listener is called in finally, so it runs even when pausing throws, including
            // for a null dirs array. isUpgrade and isRebuild are always false here.
            if(listener != null)
                listener.onStopFinish(uniqueID, false, false);
        }
    }

    public final void MigrateFolderSync(QCL_Session sess, QCL_Server srcServer, QCL_Server destServer, OnSetFolderSync listener, @Nullable ArrayList<Long> rootTfIdList)
    {
        ArrayList<String> rootDirList = new ArrayList<>();
        ArrayList<String> dirList = new ArrayList<>();

        // Pair info and the blacklist are migrated before the dir list is read from the source
        // server.
        String srcServerId = srcServer.getUniqueID();
        String destServerId = destServer.getUniqueID();

        //migrate pair folder info
        FolderSyncPairManager.getInstance(mContext).MigratePairFolderInfo(sess, srcServerId,
                destServerId, destServer
        );

        //migrate filtering
        BlackListDatabaseManager.getInstance().migrateBlackList(srcServerId, destServerId);

        //get dir list
        for(PairFolderInfo info : FolderSyncPairManager.getInstance(mContext).getPairFolderInfoList(srcServerId)) {
            // Team folder pairs are left out of the migrate list. Every other pair adds its root
            // dir and remote path at the same index.
            if(info.isTeamFolder)
                continue;
            String rootDir = SyncUtils.getRootFolder(info.remotePath);
            rootDirList.add(rootDir);
            dirList.add(info.remotePath);
        }

        MigrateFolderSync(destServer, listener, rootTfIdList, rootDirList, dirList.toArray(new String[]{}));
    }

    private final void MigrateFolderSync(QCL_Server destServer, OnSetFolderSync listener, @Nullable ArrayList<Long> rootTfIdList, ArrayList<String> rootDirList, String... dirList)
    {
        if(dirList == null || rootDirList == null) {
            DebugLog.log("Null list, dirList:"+dirList+", rootDirList:"+rootDirList);
            return;
        }
        if(dirList.length != rootDirList.size()) {
            DebugLog.log("Different list size, dirList:"+dirList.length+", rootDirList:"+rootDirList.size());
            return;
        }
        String uniqueID = destServer.getUniqueID();
        setMigrateDestServer(uniqueID);

        if(mFolderSyncThreadPool == null || mFolderSyncThreadPool.isShutdown())
            mFolderSyncThreadPool = new QCL_ThreadPool("FolderSyncThreadPool", true);

        for(int i = 0; i < dirList.length; i++)
        {
            String remoteDir = dirList[i];
            if(!mFolderSyncThreadPool.hasThreadByName(remoteDir))
            {
                FolderSyncTask task = new FolderSyncTask();
                String rootDir = rootDirList.get(i);

                List<Long> rootTfIdItem = null;
                if(rootTfIdList != null)
                    rootTfIdItem = Arrays.asList(rootTfIdList.get(i));

                // Migrate jobs always run with isFirst false and the destination server's id.
                task.setParam(4, uniqueID, i == dirList.length - 1, listener,
                        false, rootTfIdItem, Arrays.asList(rootDir), remoteDir);
                mFolderSyncThreadPool.SubmitJob(remoteDir, 4, task);

                DebugLog.log("[SYNC] - MigrateFolderSync, remoteDir:"+remoteDir);
            }
            else
                DebugLog.log("[SYNC] - MigrateFolderSync, thread pool has in queue, remoteDir:"+remoteDir);
        }
    }

    /**
     * Walks a NAS folder depth first, 500 items per request, collecting subfolder paths into
     * listFolder. Returns the summed item totals, or -1 on failure.
     */
    public long getNASFolderItemRecursive(ArrayList<String> listFolder, QCL_Session sess, String uniqueID, String dirPath){

        long dirSizeAcc = 0;
        long[] totalCount = {0};
        int listLimit = 500;

        if (listFolder == null) {
            DebugLog.log("ItemList does not new, please new a instance first");
            return 0;
        }

        // -1 marks a failure and is kept apart from an empty folder, which returns 0. A null
        // listFolder also returns 0.
        if (sess == null || sess.getSid().isEmpty()) {
            return -1;
        }

        long countRet = 0;
        // Paging: each request lists up to 500 items starting at countRet, and the parser sets
        // totalCount[0] to this folder's item total. For 1200 items the offsets are 0, 500 and
        // 1000, so three requests are made.
        do {

            QBW_CommandResultController verController = new QBW_CommandResultController();
            ArrayList<String> folderList = ListController.JSONParser.parseFileListToFile(
                    ListController.getFileList(mContext, sess, dirPath, countRet, listLimit, null, true, 0, 0, true, null, null),
                    listFolder, totalCount, 1, "/.tmp", uniqueID, dirPath, false, verController);

            if(folderList == null) { // listing failed
                return -1;
            } else {
                if (folderList.size() > 0) {
                    for (String folder : folderList) {
                        long dirSizeRecursive = getNASFolderItemRecursive(listFolder, sess, uniqueID, dirPath+"/"+folder);
                        // A subfolder whose listing fails (-1) is neither counted nor added to
                        // listFolder, and the walk goes on with its siblings.
                        if (dirSizeRecursive == -1)
                            continue;

                        String toRecord = SyncUtils.formatPath(dirPath, folder);
                        toRecord = SyncUtils.formatDir(toRecord);
                        dirSizeAcc += dirSizeRecursive;
                        // A subfolder path is appended only after its subtree has been walked, so
                        // deeper folders land in listFolder before their parent.
                        listFolder.add(toRecord);
                    }
                }
                countRet += listLimit;
            }
        } while (countRet < totalCount[0]);
        // The result adds this folder's own item total to the totals returned by its subfolders. A
        // folder with 3 items, one of them a subfolder holding 2, returns 3 + 2 = 5.
        dirSizeAcc += totalCount[0];

        return dirSizeAcc;
    }

    public static void getLocalFolderItemRecursive(Collection<String> srcPathList, File localRootPath){

        File[] list = localRootPath.listFiles();

        // listFiles returns null for a path that is not a readable folder, and then nothing is
        // added. Folders are added, formatted as dirs, before their contents; files keep their
        // plain path.
        if(list != null) {
            for (File f : list) {
                if (f.isDirectory()) {
                    srcPathList.add( SyncUtils.formatDir(f.getPath()) );
                    getLocalFolderItemRecursive(srcPathList, f);
                } else {
                    srcPathList.add(f.getPath());
                }
            }
        }
    }

    public void setFolderObserverThread(File srcRootPath, File destRootPath, String serverUniqueID, String parentPath, String remotePath)
    {
        new FolderObserverThread(srcRootPath, destRootPath, serverUniqueID, parentPath, remotePath).start();
    }

    private boolean StartMonitorDirectory(String dirPath, boolean isRecursive)
    {
        QCL_File dir = new QCL_File(mContext, dirPath);
        if(!dir.exists())
            return false;

        try {
            File[] subDirs = dir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    return file.isDirectory();
                }
            });
            // Returns false when the folder is missing, cannot be listed or has observing
            // disabled. Otherwise it returns true, even if some subfolders failed or an exception
            // was caught. Only subfolders are watched here, not dirPath itself.
            if(subDirs == null)
                return false;

            if(isDisableFileObserverByFolder(dirPath))
                return false;

            for(File subDir : subDirs) {
                FileItem item = FileItem.valueOf(subDir);
                if(item == null) {
                    // the folder can't be monitored, record it in the event log
                    String remoteDir = FolderSyncPairManager.getInstance(mContext).getFolderSyncRemoteDir(mFolderSyncServer, subDir.getPath());
                    qbox_get_sync_log.Data data = new qbox_get_sync_log.Data(subDir.isDirectory(), 14, "",
                            remoteDir, subDir.getPath(), TransferTaskParam.SyncType.FOLDER_SYNC);
                    FolderSyncManager.getInstance(mContext).insertEventLogToDb("StartMonitorDirectory", data, mFolderSyncServer);
                } else {
                    item.setServerUniqueId(mFolderSyncServer);
                    if(subDir.isDirectory()) {
                        // The trailing "/" matters because the media callback compares this path
                        // with FilenameUtils.getFullPath, which keeps the trailing separator.
                        item.setDownloadDestPath(subDir.getPath() + "/");
                        item.setType(CommonResource.FOLDER_TYPE);
                        item.setName("");
                        StartMonitorFile(item, true);
                        if(isRecursive)
                            StartMonitorDirectory(subDir.getPath(), isRecursive);
                        DebugLog.log("SyncFileManager, start monitor directory: " + subDir.getPath());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    private boolean StopMonitorDirectory(String dirPath, boolean isFolderSync)
    {
        QCL_File dir = new QCL_File(mContext, dirPath);
        if(!dir.exists())
            return false;

        try {
            File[] files = dir.listFiles();
            if(files == null)
                return false;

            for(File file : files) {
                FileItem item = FileItem.valueOf(file);
                if(item == null)
                    continue;

                item.setServerUniqueId(mFolderSyncServer);
                if(file.isDirectory()) {
                    item.setDownloadDestPath(file.getPath() + "/");
                    item.setType(CommonResource.FOLDER_TYPE);
                    item.setName("");
                    StopMonitorFile(item, isFolderSync);
                    // Stopping always walks the whole tree, whatever isFolderSync is. Each file is
                    // passed with its parent folder, size and modify time.
                    StopMonitorDirectory(file.getPath(), isFolderSync);
                } else {
                    item.setDownloadDestPath(file.getParent() + "/");
                    item.setSize(String.valueOf(file.length()));
                    item.setLocalLastModifyTime(String.valueOf(file.lastModified()));
                    StopMonitorFile(item, isFolderSync);
                    DebugLog.log("Stop Monitor, file:" + file.getPath());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    private void StartMediaContentObserver(String uniqueID)
    {
        // Media content is observed only on Android 6.0 and later, and only while folder sync is
        // enabled.
        if(!AndroidUtil.isMarshMallowOrLater)
            return;

        if(!isEnableFolderSync())
            return;

        QCL_StorageHelper.determineStorageOptions(mContext);

        // only observe media content when a camera or pictures folder is a folder sync local folder
        boolean hasMediaFolder = false;
        for(int i = 0; i < QCL_StorageHelper.getPaths().length; i++) {
            String dcimPath = QCL_StorageHelper.getPaths()[i] + "/DCIM/";
            String picturesPath = QCL_StorageHelper.getPaths()[i] + "/Pictures/";
            if(FolderSyncPairManager.getInstance(mContext).isFolderSyncLocalFolder(uniqueID, dcimPath, true)
                    || FolderSyncPairManager.getInstance(mContext).isFolderSyncLocalFolder(uniqueID, picturesPath, true)) {
                hasMediaFolder = true;
                break;
            }
        }

        if(hasMediaFolder) {
            // The observer is built once and then reused. It runs on the handler of
            // mEasyHandlerThread, which must be set by then.
            if(mMediaContentObserver == null) {
                mMediaContentObserver = new MediaContentObserver(mEasyHandlerThread.useHandler(), mContext,
                        new MediaContentObserver.ObserverCallback() {
                    @Override
                    public void onReceive(String filePath) {
                        DebugLog.log("MediaContentObserver, filePath:" + filePath);
                        try {
                            if(!SyncUtils.isStringNotEmpty(filePath))
                                return;

                            // For "/storage/emulated/0/DCIM/a.jpg", fullPath is
                            // "/storage/emulated/0/DCIM/" and name is "a.jpg". A folder matches
                            // either exactly or ignoring case.
                            String fullPath = FilenameUtils.getFullPath(filePath);
                            String name = FilenameUtils.getName(filePath);

                            // find the observer watching the file's folder and pass it a close-write event
                            FileObserverItem observerItem = null;
                            for(FileObserverItem item : mObserverSet.values()) {
                                String downloadDestPath = item.mFileItem.getDownloadDestPath();
                                if(fullPath.equals(downloadDestPath)
                                        || fullPath.toLowerCase().equals(downloadDestPath.toLowerCase())) {
                                    observerItem = item;
                                    break;
                                }
                            }
                            if(observerItem != null)
                                observerItem.mSingleFileObserver.onEvent(256, name);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                if(mMediaContentObserver != null)
                    mMediaContentObserver.registerObserver();
            }
        } else {
            mMediaContentObserver = null;
        }
    }

    /**
     * Pairs a FileObserver with the FileItem it belongs to. The watched folder is the item's
     * download dest path, and isWatching starts as true.
     */
    private class FileObserverItem {
        FileObserver mSingleFileObserver;
        FileItem mFileItem;
        boolean isWatching = false;
        boolean isFolderSync = false;

        public FileObserverItem(FileObserver obs, FileItem item, boolean isSync)
        {
            mSingleFileObserver = obs;
            mFileItem = item;
            isWatching = true;
            isFolderSync = isSync;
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

        public void setWatching(boolean watching) {
            isWatching = watching;
        }
    }

}
