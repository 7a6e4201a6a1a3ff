package com.zendavel.qsyncpro.transferstatus;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.FileObserver;
import com.zendavel.qsyncpro.common.NotificationMgr;
import com.zendavel.qsyncpro.common.broadcastreceiver.MediaContentObserver;
import com.zendavel.qsyncpro.commonType.PairFolderInfo;
import com.zendavel.qsyncpro.database.KeepFileDateTimeDatabaseManager;
import com.zendavel.qsyncpro.database.OfflineFileInfoDatabaseManager;
import com.zendavel.qsyncpro.database.SyncedViewDatabaseManager;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.jsonTypeRef.qbox_get_sync_log;
import com.zendavel.qsyncpro.nasfilelist.FilterDirManager;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncManager;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncPairManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.thread.QCL_EasyHandlerThread;
import com.lanmetro.debugtools.DebugLog;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import org.apache.commons.io.FilenameUtils;

public class SyncFileManager
{
    private Context mContext = null;
        
    private Hashtable<String, FileObserverItem> mObserverSet = new Hashtable<String, FileObserverItem>();
    private Hashtable<String, FileObserver> mObserverItemSet = new Hashtable<String, FileObserver>();
            
    private boolean mObserverSetRemoving = false;
    private MediaContentObserver mMediaContentObserver = null;
    private boolean mIsDoingStopFolderSync = false;
    private String mFolderSyncServer = null;

    private QCL_EasyHandlerThread mEasyHandlerThread = null;
    private boolean mIsHandlingDelete = false;
    /**
     * Posted on mEasyHandlerThread to end the delete-handling window.
     */
    private Runnable mReSetHandlingDelete = new Runnable()
    {
        @Override
        public void run()
        {
            mIsHandlingDelete = false;
        }
    };
    /**
     * A new item starts out watching.
     */
    private class FileObserverItem
    {
        FileObserver mSingleFileObserver;
        FileItem mFileItem;
        boolean isWatching = false;
        boolean isFolderSync = false;
        
        public FileObserverItem(FileObserver obs, FileItem fileItem, boolean isFolderSync)
        {
            mSingleFileObserver = obs;
            mFileItem = fileItem;
            isWatching = true;
            this.isFolderSync = isFolderSync;
        }
        
        public String getPathDir()
        {
            return mFileItem.getDownloadDestPath();
        }
        public String getPathFileName()
        {
            return mFileItem.getName();
        }
        
        public boolean isWatching()  
        {
            return isWatching;
        }
        
        public void setWatching(boolean isWatching)
        {
            this.isWatching = isWatching;
        }
    }
    
    public interface OnSetFolderSync
    {
        void onStopFinish(String server, boolean isAllPaired, boolean isServerDeleted);
    }
    
    /**
     * Stops folder sync for the remote folders in folderSyncList on one server.
     * localFolderSyncList is read by the same index as folderSyncList, so when it is non-empty it
     * must be at least as long. The finally block always runs, even after the early return or an
     * exception. It clears mIsDoingStopFolderSync and calls the listener, always with isAllPaired
     * false.
     */
    private void StopMonitorFolderSync(String server, final OnSetFolderSync listener, ArrayList<String> localFolderSyncList, ArrayList<String> folderSyncList, final boolean isServerDeleted, boolean isSimpleStop)
    {   
        boolean isAllPairedFolderRemoved = false;
        // The editor is committed only in the finally block, and only when no pairs remain for the
        // server.
        SharedPreferences.Editor settings = mContext.getSharedPreferences("qsync_preferences", 0).edit();
        // The count is taken on entry, before any pair is deleted below. Zero here means the
        // caller already removed every pair, so the media observer can go.
        if(FolderSyncPairManager.getInstance(mContext).getPairFolderCount(server) == 0)
            isAllPairedFolderRemoved = true;
        
        try
        {
            try
            {
                try
                {
                    if(isAllPairedFolderRemoved)
                    {
                        if (mMediaContentObserver != null)
                        {
                            mMediaContentObserver.unregisterObserver();
                            DebugLog.log( "MediaContentObserver, unregisterObserver");
                            mMediaContentObserver = null;
                        }
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
        
                // Returning here still runs the finally block, so the listener is notified.
                if(mObserverSet == null)
                    return;
                
                // This must run before delPairFolder below, because it maps each remote folder to
                // its local folder through the pair records. Once a pair is deleted, its observers
                // can no longer be found.
                removeFileObserverByRemoteList(server, folderSyncList);
                FolderSyncManager.getInstance(mContext).stopProcessQsyncLog(server, folderSyncList, true);
                
                KeepFileDateTimeDatabaseManager keepDb = KeepFileDateTimeDatabaseManager.getInstance();
                // Stored file times for these folders are always cleared. They are written back
                // unless the whole server is being deleted.
                keepDb.clearData(mContext, folderSyncList, server);
                if(!isServerDeleted)
                    keepDb.insertFileDateTime(folderSyncList);
                
                for(String remoteFolder: folderSyncList)
                {
                    TransferManager.getInstance().removeFolderSyncItem(TransferStatusDefineValue.TypeCode.TYPE_SYNC_DOWNLOAD, server, remoteFolder);
                    TransferManager.getInstance().removeFolderSyncItem(TransferStatusDefineValue.TypeCode.TYPE_SYNC_UPLOAD, server, remoteFolder); 
                }
                // A simple stop of a deleted server clears every row for the server. Every other
                // case clears only the listed folders.
                if(isSimpleStop)
                {
                    if(!isServerDeleted)
                        deleteFromBDWhenDeleteServer(server, folderSyncList);
                    else
                        deleteFromBDWhenDeleteServer(server);
                }
                else
                    deleteFromBDWhenDeleteServer(server, folderSyncList);
                    

                // The local folder is looked up here, while the pair records still exist. The loop
                // below deletes them.
                if(isServerDeleted)
                {       
                    for(String remoteFolder : folderSyncList)
                    {
                        String localFolder = FolderSyncPairManager.getInstance(mContext).getFolderSyncLocalDir(server, remoteFolder);
                        notTriggerEventDelete(localFolder, true);
                    }
                }   
                
                int localFolderSyncListIndex = 0;
                for(String remoteFolder : folderSyncList)
                {
                    DetectFileChange.getInstance(mContext).deleteCompareFile("/.initsync", remoteFolder);
                    DetectFileChange.getInstance(mContext).deleteCompareFile("/.sync", remoteFolder);
                    // A null or empty localFolderSyncList keeps the pair records. Only the compare
                    // files, blacklist entries and the index are handled then.
                    if(localFolderSyncList != null && localFolderSyncList.size() > 0)
                    {
                        QCL_Server qcl_server = new QBW_ServerController(mContext).getServer(server);
                        boolean isTeamTr = false;
                        // A "qtf" prefix marks a team folder for delPairFolder.
                        isTeamTr = remoteFolder.startsWith("qtf");
                        FolderSyncPairManager.getInstance(mContext).delPairFolder(localFolderSyncList.get(localFolderSyncListIndex), qcl_server, isTeamTr, isServerDeleted);
                    }
                    if(!isSimpleStop)
                    {
                        // The blacklist is cleared from the parent folder, or from the folder
                        // itself at root level. If the parent still matches a pair still listed at
                        // this point, only this folder's entries are cleared.
                        String filterParentPath = null;
                        if(SyncUtils.isAtRootFolder(remoteFolder))
                            filterParentPath = remoteFolder;
                        else
                            filterParentPath = SyncUtils.getParentFolderDir(remoteFolder);
                        
                        if(isStartWithRemotePath(server, filterParentPath))
                            filterParentPath = remoteFolder;
                        FilterDirManager.getInstance(mContext).deleteBlackList(server, filterParentPath, null);
                    }
                    localFolderSyncListIndex++;
                    DebugLog.log("[SYNC] - Done stop folder sync path:"+remoteFolder);
                }
                
                if(isSimpleStop)
                    SyncUtils.deleteAllMetadataFile(mContext, server);
                if(localFolderSyncList != null)
                    NotificationMgr.getInstance().closeAllTransferNotification(mContext);
                
            }
            catch(Exception e)
            {
                DebugLog.log(e);
            }
        }
        finally
        {
            if(FolderSyncPairManager.getInstance(mContext).getPairFolderCount(server) == 0)
            {
                // Every folder-sync flag is reset together with commit(), which writes
                // synchronously.
                settings.putBoolean("folder_sync_is_enabled", false).putBoolean("folder_sync_init_scan_ok", false).putBoolean("folder_sync_stopping", false).commit();
                getInstance(mContext).onDeInit();
            }
            mIsDoingStopFolderSync = false;
            if(listener != null)
            {
                listener.onStopFinish(server, false, isServerDeleted);
            }   
        }
    }   
    
    /**
     * Uses a substring test, not a prefix test. For example, folderPath "/Public" matches a paired
     * folder "/Public2/a". With no pairs for the server, the result is false.
     */
    private boolean isStartWithRemotePath(String server, String folderPath)
    {
        boolean isStartWith = false;
        for(String folder: FolderSyncPairManager.getInstance(mContext).getPairFolderRemoteList(server))
        {
            isStartWith = folder.contains(folderPath);
            if(isStartWith)
                break;
        }
        return isStartWith;
    }
    
    public void removeFileObserverByRemoteList(String server, List<String> folderSyncList)
    {
        List<String> localFolderList = new ArrayList<String>();
        for(String remoteFolder : folderSyncList)
        {
            localFolderList.add(FolderSyncPairManager.getInstance(mContext).getFolderSyncLocalDir(server, remoteFolder));
        }
        
        ArrayList<FileObserverItem> toBeDeleteList = new ArrayList<FileObserverItem>();
    
        try
        {
            if(mObserverSet != null)
            {
                mObserverSetRemoving = true;

                // Matches are collected first and removed after the loop. Removing from a
                // Hashtable while iterating its values view would make the fail-fast iterator
                // throw ConcurrentModificationException.
                for (FileObserverItem observerItem : mObserverSet.values())
                 {
                    if(observerItem.isFolderSync)
                    {
                        boolean isBelongToFolderSync = false;
                        for(String localFolder : localFolderList)
                        {
                            // This is a plain prefix test, so local folder "/sdcard/A" also claims
                            // observers under "/sdcard/AB".
                            if(observerItem.mFileItem.getDownloadDestPath().startsWith(localFolder))
                            {
                                isBelongToFolderSync = true;
                                break;
                            }
                        }

                        if(isBelongToFolderSync)
                        {
                            DebugLog.log("SyncFileManager, stopWatching, pathDir:"+observerItem.mFileItem.getDownloadDestPath() + ", filename:" + observerItem.mFileItem.getName());
                            FileObserverStopWatching(observerItem.mSingleFileObserver);
                            if(mObserverItemSet != null)
                                mObserverItemSet.remove(observerItem.mSingleFileObserver);
                            toBeDeleteList.add(observerItem);
                        }   
                    }
                }
            }
            for(FileObserverItem observerItem : toBeDeleteList)
            {
                // mObserverSet is keyed by the path built from the item's destination dir and
                // name, so the same key is rebuilt here.
                mObserverSet.remove(SyncUtils.formatPath(observerItem.getPathDir(), observerItem.getPathFileName()));
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // The flag is reset even if the removal throws.
            mObserverSetRemoving = false;
        }
    }
    
    /**
     * Case-sensitive suffix test. For example, "a.temp" is skipped but "a.TEMP" is not.
     */
    private boolean getSkipFileFilter(String stringName) {
        boolean isSpecial = false; 
        if(stringName.endsWith(".markdelete") || stringName.endsWith(".download") || stringName.endsWith(".temp"))
            isSpecial = true;

        return isSpecial;
    }
    
    /**
     * A null target is a no-op. Observer types other than the two checked here are left untouched.
     */
    private void FileObserverDoStartWatching(String path, FileObserver target)
    {
        if(target == null)
            return;
        
        if(target instanceof FolderChangeObserver)
            ((FolderChangeObserver)target).startWatching();
        else if(target instanceof SingleFileObserver)
            ((SingleFileObserver)target).startWatching();    
    }
    
    private void FileObserverDoStopWatching(FileObserver target)
    {
        if(target == null)
            return;

        if(target instanceof FolderChangeObserver)
            ((FolderChangeObserver)target).stopWatching();
        else if(target instanceof SingleFileObserver)
            ((SingleFileObserver)target).stopWatching();
    }     
    
       
    private synchronized void onHandleMoveEvent(boolean isFolder, String fromPath, String toPath)
    {
        String fromRemotePath = FolderSyncPairManager.getInstance(mContext).getFolderSyncRemoteDir(mFolderSyncServer, fromPath);
        String toRemotePath = FolderSyncPairManager.getInstance(mContext).getFolderSyncRemoteDir(mFolderSyncServer, toPath);

        FileItem object = FileItem.newFileItem(isFolder, toPath, toRemotePath);
        FileItem object2= FileItem.newFileItem(isFolder, fromPath, fromRemotePath);

        // The observers are moved to the new path before the root-folder check, so monitoring
        // follows the item even when the move log is skipped. Folders also get their directory
        // watch moved.
        if(isFolder){
            StopMonitorFile(object2, true);
            StopMonitorDirectory(fromPath, true);
            StartMonitorFile(object, true);
            StartMonitorDirectory(toPath, true);
        }else{
            StopMonitorFile(object2, true);
            StartMonitorFile(object, true);
        }
        
        if(handleLocalRootFolderGoneByRenameMove(isFolder, fromPath, toPath, fromRemotePath))
            return;
            
        // 8: move event log type
        qbox_get_sync_log.Data fileData = new qbox_get_sync_log.Data(isFolder, 8, fromRemotePath, toRemotePath, toPath, TransferTaskParam.SyncType.FOLDER_SYNC);
        FolderSyncManager.getInstance(mContext).insertEventLogToDb("Folder.onEvent.doMove", fileData, mFolderSyncServer);
        
        DebugLog.log("on event move, folder:"+isFolder+", from:"+fromPath+", to:"+toPath);
        
        HashSet<String> targetPathList = new HashSet<String>();
        // Only the old path is rescanned.
        targetPathList.add(fromPath);
        mediaStoreRescan(targetPathList);
    }

    /**
     * at > 0 marks a folder. dirPath is joined to the names without a separator, so it must
     * already end with one.
     */
    private synchronized void OnHandleRenameEvent(final int at, final String dirPath, final String oldName, String newName, String srcRemoteFolder, String targetRemoteFolder)
    {
        String targetLocalFolder = SyncUtils.formatDir(dirPath+newName);
         boolean isFolder = at > 0 ? true : false;
         PairFolderInfo folderSyncTargetObj = FolderSyncPairManager.getInstance(mContext).getPairFolderInfoByLocal(mFolderSyncServer, targetLocalFolder);
         // Events whose target pair folder is error-paused are dropped before anything is logged.
         if(folderSyncTargetObj != null && folderSyncTargetObj.isErrorPaused())
         {
             DebugLog.log("190919 - Pair Folder was error paused, drop event, path:"+folderSyncTargetObj.remotePath);
             return;
         }

         if(handleLocalRootFolderGoneByRenameMove(isFolder, dirPath+oldName, dirPath+newName, srcRemoteFolder))
            return;
            
         // 11: rename event log type
         qbox_get_sync_log.Data fileData = new qbox_get_sync_log.Data(at > 0, 11, srcRemoteFolder, targetRemoteFolder, dirPath+newName, TransferTaskParam.SyncType.FOLDER_SYNC);
         FolderSyncManager.getInstance(mContext).insertEventLogToDb("Folder.onEvent.doRename", fileData, mFolderSyncServer);

         HashSet<String> targetPathList = new HashSet<String>();
         targetPathList.add(dirPath+oldName);
         
         mediaStoreRescan(targetPathList);
    }
     

    private boolean handleLocalRootFolderGoneByRenameMove(boolean isFolder, String dirPath, String newDirPath, String srcRemoteFolder)
    {
        boolean isRootOfFolderSyncCloudMove = isFolder && FolderSyncPairManager.getInstance(mContext).isRootOfSyncRemoteFolder(mFolderSyncServer, srcRemoteFolder);
        if( isRootOfFolderSyncCloudMove)
         {
             if(srcRemoteFolder.startsWith("qtf://"))
             {
                 // 125: team folder leave log type
                 qbox_get_sync_log.Data fileData = new qbox_get_sync_log.Data(isFolder, 125, "0", "0", "", srcRemoteFolder, dirPath, "", TransferTaskParam.SyncType.FOLDER_SYNC);
                 FolderSyncManager.getInstance(mContext).insertEventLogToDb("OnHandleRenameEvent.teamFolderLeaveLog", fileData, mFolderSyncServer);
             }
             else
                 FolderSyncPairManager.getInstance(mContext).pausePairFolderByErrorPause(mFolderSyncServer, null, srcRemoteFolder);
             if(srcRemoteFolder.startsWith("qtf://"))
             {
                ArrayList<String> newFolderDirPathCollection = new ArrayList<String>();
                getLocalFolderItemRecursive(newFolderDirPathCollection, new QCL_File(mContext, newDirPath));
                for(String localFolder : newFolderDirPathCollection)
                {
                    boolean isDirectory = SyncUtils.isDirectoryByPath(localFolder);
                    DebugLog.log("handleLocalRootFolderGoneByRenameMove.onHandleCreateEvent, localPath:"+localFolder);
                    onHandleCreateEvent(isDirectory, mFolderSyncServer, localFolder);
                }
             }
            return true;
         }
         else
             return false;
    }
    
    /**
     * A delete that the sync itself caused (a pending DELETE_AT_LOCAL action from the NAS side) is
     * consumed without a log. A path that exists again by now is ignored.
     */
    private synchronized void onHandleDeleteEvent(String dirPath, int at, String localCheckedFolder, String localPath)
    {
        boolean isFolderEventByDir= at > 0 ? true : false;
        
        String checkPath = isFolderEventByDir? localCheckedFolder : localPath;
        TransferStatusDefineValue.ActionTodo action = getFormattedPathToSyncActionByNasSide(isFolderEventByDir, checkPath);
        if(action != null && action == TransferStatusDefineValue.ActionTodo.DELETE_AT_LOCAL)
        {
            removeFormattedPathToSyncActionByNasSide(isFolderEventByDir, localPath);
            DebugLog.log("Trigger by local file changes, action delete");
            return;
        }
        QCL_File targetLocalFile = new QCL_File(mContext, checkPath);
        if(targetLocalFile.exists())
            return;

        // The flag stays true until 3000 ms after the latest delete. The pending reset is
        // cancelled first, so a burst of deletes keeps extending the window.
        mIsHandlingDelete = true;
        mEasyHandlerThread.useHandler().removeCallbacks(mReSetHandlingDelete);
        mEasyHandlerThread.useHandler().postDelayed(mReSetHandlingDelete, 3000);
    
        QBW_ServerController serverController = new QBW_ServerController(mContext);
        QCL_Server server = serverController.getMonitorServer(mFolderSyncServer, TransferTaskParam.SyncType.FOLDER_SYNC.ordinal());
        String remoteFolderPath = FolderSyncPairManager.getInstance(mContext).getFolderSyncRemoteDir(mFolderSyncServer, localCheckedFolder);
        String remoteFilePath = FolderSyncPairManager.getInstance(mContext).getFolderSyncRemoteDir(mFolderSyncServer, localPath);
        // Folder events look up the offline record by folder path with an empty file name.
        String remoteFileName = at > 0 ? "" : FilenameUtils.getName(remoteFilePath);
        FileItem currFile = SyncProcessHelper.getInstance(mContext).getOfflineFileInfo(server.getNASUid(), server.getNasUserId(), remoteFolderPath, remoteFileName);
        boolean isSmartDeletePaired = SmartDeleteManager.getInstance().isEnableSmartDelete();
        boolean isTriggerByInSelectedFolder = FolderSyncPairManager.getInstance(mContext).isFolderSyncLocalFolder(mFolderSyncServer, localPath, false);
        
        if(isTriggerByInSelectedFolder)
        {
            // With smart delete on, a delete inside a paired local folder is queued as a
            // smart-delete item. Its offline and synced-view rows are dropped, and no delete log
            // is written.
            if(isSmartDeletePaired)
            {
                if(currFile == null)
                {
                    currFile = FileItem.newFileItem(isFolderEventByDir, checkPath, remoteFilePath);
                    currFile.setServerUniqueId(mFolderSyncServer);
                    currFile.setSize(String.valueOf(targetLocalFile.length()));
                    currFile.setTime(String.valueOf(targetLocalFile.lastModified()));
                }
                String srcServerUniqueId = currFile.getServerUniqueId();
                List<FileItem> smartDeleteFileList = null;
                if(currFile.isFolderType())
                {
                    smartDeleteFileList = SyncProcessHelper.getInstance(mContext).getOfflineDirList(server, remoteFolderPath, true);
                    // The list returned here is appended to, so it has to be modifiable. An empty
                    // listing stands in for the folder itself.
                    if(smartDeleteFileList.size() == 0)
                        smartDeleteFileList.add(currFile);
                }
                else
                {
                    // Fixed-size list; nothing is added to it afterwards.
                    smartDeleteFileList = Arrays.asList(currFile);
                }
                SmartDeleteManager.getInstance().insertSmartDeleteItem(srcServerUniqueId, smartDeleteFileList);
                OfflineFileInfoDatabaseManager.getInstance().deleteByRemotePath(currFile.isFolderType(), server.getNASUid(), server.getNasUserId(), currFile.getTargetPath(), currFile.getName());
                SyncedViewDatabaseManager.getInstance().deleteByRemotePath(currFile.isFolderType(), server.getNASUid(), server.getNasUserId(), currFile.getTargetPath(), currFile.getName());
                
                updateDetectFilePure(srcServerUniqueId, remoteFilePath, 4000);
                return;
            }
        }
        else
        {
            DebugLog.log("onHandleDeleteEvent, Smart Delete is not paired folder:"+localPath);
        }
        DebugLog.log("onHandleDeleteEvent, flagAt: "+dirPath+", local:"+checkPath+", remote:"+remoteFilePath);
        // Size and time fall back to "0" when no offline record was found.
        String size = currFile != null? currFile.getSize():"0";
        String time = currFile != null? currFile.getTime():"0";
        // 10: delete event log type
        qbox_get_sync_log.Data data = new qbox_get_sync_log.Data(at > 0, 10, size, time, "", remoteFilePath, checkPath, "", TransferTaskParam.SyncType.FOLDER_SYNC);
        data.setServerInfo(server.getUniqueID(), server.getNASUid(), server.getNasUserId());
        genDeleteQsyncLog("onHandleDeleteEvent", isFolderEventByDir, remoteFilePath, checkPath, server, data);
    }
    
    /**
     * The public triggers delegate to synchronized handlers, so move, rename and delete events are
     * serialized on this instance.
     */
    public void triggerMoveEvent(boolean isFolder, String sourceFile, String targetFile) {
        onHandleMoveEvent(isFolder, sourceFile, targetFile);
    }

    
    public void triggerRenameEvent(int at, String dirPath, String oldName, String newName,
            String srcRemotePath, String targetRemotePath)
    {
        OnHandleRenameEvent(at, dirPath, oldName, newName, srcRemotePath, targetRemotePath);
    }
        
    public void triggerDeleteEvent(String dirPath, int at, String localCheckedFolder, String path)
    {
        onHandleDeleteEvent(dirPath, at, localCheckedFolder, path);
    }

}
