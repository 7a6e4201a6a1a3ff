package com.zendavel.qsyncpro.transferstatus;
import android.content.Context;
import android.os.FileObserver;
import android.os.Message;
import androidx.annotation.NonNull;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncPairManager;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.sdcard.QCL_StorageHelper;
import com.lanmetro.common.library.thread.QCL_EasyHandlerThread;
import com.lanmetro.common.library.threadpool.QCL_ThreadPool;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import org.apache.commons.io.FilenameUtils;

/**
 * Watches local folder-sync directories with FileObserver and turns each event into a pooled job
 * or a delayed handler message.
 */
public class SyncFileManager {
    /****************************************
     * Field
     ****************************************/
    private QCL_ThreadPool mFileObserverThreadPool = null;
    private Context mContext = null;
    /**
     * Observers keyed by the directory path they watch.
     */
    private Hashtable<String, FileObserver> mObserverItemSet = new Hashtable<>();
    private String mFolderSyncServer = null;
    private String mEventMoveFromPath = null, mEventMoveFromDir = null;
    private HashSet<String> mEventMoveFromSet = new HashSet<>();
    /**
     * Renames whose target vanished, mapped from new path to original path.
     */
    private HashMap<String, String> mEventRenameLostMap = new HashMap<>();
    private QCL_EasyHandlerThread mEasyHandlerThread = null;

    /**
     * Wraps a FileItem for handler messages. Every use shown passes a null observer.
     */
    private class FileObserverItem {
        boolean isWatching = false, isFolderSync = false;
        FileObserver mSingleFileObserver = null;
        FileItem mFileItem = null;

        public FileObserverItem(FileObserver observer, FileItem fileItem, boolean isFolderSync) {
            mSingleFileObserver = observer;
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

        public void setWatching(boolean watching) {
            isWatching = watching;
        }

    }

    /**
     * Handles one observer event off the observer thread. isFromFolder > 0 marks the path as a
     * directory.
     */
    private final class FolderChangeObserverJobTask extends QCL_ThreadPool.QCL_Job {
        private int event, isFromFolder;
        private String path, mPathDir;

        public FolderChangeObserverJobTask(int event, String path, String pathDir, int isFromFolder) {
            this.event = event;
            this.path = path;
            this.mPathDir = pathDir;
            this.isFromFolder = isFromFolder;
        }

        @Override
        public Long call() throws Exception {
            boolean isDir = isFromFolder > 0;
            String pathDir = SyncUtils.formatDir(mPathDir), filename = path;
            // For a directory, formattedPathDir is the item itself. For a file, it is the parent
            // directory.
            String targetPath = SyncUtils.formatPath(isDir, pathDir, filename), formattedPathDir = isDir? targetPath: SyncUtils.getDirFromPath(targetPath);

            QCL_File file = new QCL_File(mContext, targetPath);

            // Only the low 16 bits are compared with the FileObserver constants, so directory flag
            // bits on the incoming event do not block a match.
            event = event & 0xffff;
            DebugLog.log("SyncFileManager, event-2:" + event + ", pathDir:" + mPathDir + ", filename:" + filename);

            if (event == FileObserver.MOVED_FROM) {
                TransferStatusDefineValue.ActionTodo action = getFormattedPathToSyncActionByNasSide(isDir, targetPath);
                // A RENAME_AT_LOCAL entry for this path marks the move as expected. The entry is
                // consumed here, so a later move of the same path is processed normally.
                if(action != null && action == TransferStatusDefineValue.ActionTodo.RENAME_AT_LOCAL){
                    removeFormattedPathToSyncActionByNasSide(isDir, targetPath);
                    DebugLog.log("Trigger by local file changes, action rename");
                    return null;
                }

                // A new MOVED_FROM from another directory while an earlier one is still unpaired
                // means the earlier item left the monitored tree, so it is reported as deleted.
                if (mEventMoveFromDir != null && !mEventMoveFromDir.equals(mPathDir)) {
                    // FilenameUtils.getFullPath keeps the trailing separator. "/s/a/b/" maps to
                    // itself and is reported as a folder (flag 1). "/s/a/b.txt" maps to "/s/a/"
                    // and is reported with flag 0.
                    String eventMoveFromPath = mEventMoveFromPath.equals(FilenameUtils.getFullPath(mEventMoveFromPath)) ? mEventMoveFromPath : FilenameUtils.getFullPath(mEventMoveFromPath);
                    int isiFromFolder = eventMoveFromPath.equals(mEventMoveFromPath) ? 1 : 0;
                    DebugLog.log("onEvent.MOVE, onHandleDeleteEvent, path:" + formattedPathDir);
                    onHandleDeleteEvent("onEvent.MOVE", isiFromFolder, eventMoveFromPath, mEventMoveFromPath);
                    DebugLog.log("Move dir/file to a non-monitor path, orig path:" + mEventMoveFromPath);
                }

                // The latest source is remembered for pairing, and every source is collected in
                // the set.
                mEventMoveFromPath = targetPath;

                mEventMoveFromDir = mPathDir;
                synchronized (mEventMoveFromSet) {
                    mEventMoveFromSet.add(targetPath);
                }

                // Only one message 8 is ever pending. It fires 5 s after the latest MOVED_FROM
                // unless a MOVED_TO cancels it first, and it carries the source directory's
                // observer, which is null if that directory was never registered.
                mEasyHandlerThread.useHandler().removeMessages(8);
                FileObserver observer = mObserverItemSet.get(mPathDir);
                Message msg = Message.obtain(mEasyHandlerThread.useHandler(), 8, observer);
                mEasyHandlerThread.useHandler().sendMessageDelayed(msg, 5000);
            } else if (event == FileObserver.MOVED_TO) {
                // The pending move state is copied and cleared before any early return, so a
                // MOVED_TO always ends the pairing.
                String eventMoveFromPath = mEventMoveFromPath;
                String eventMoveFromDir = mEventMoveFromDir;

                mEventMoveFromPath = null;
                mEventMoveFromDir = null;

                mEasyHandlerThread.useHandler().removeMessages(8);
                TransferStatusDefineValue.ActionTodo action = getFormattedPathToSyncActionByNasSide(isDir, targetPath);
                if(action != null && action == TransferStatusDefineValue.ActionTodo.RENAME_AT_LOCAL){
                    removeFormattedPathToSyncActionByNasSide(isDir, targetPath);
                    DebugLog.log("Trigger by local file changes, action rename, at:MOVED_TO");
                    return null;
                }

                boolean isRename = false, isMove = false;
                if (eventMoveFromDir == null) {
                    /**
                     * No matching MOVED_FROM: the item came from an unmonitored path, so handle it as a creation.
                     */
                    CreateFileObserverThreadPool();
                    FolderChangeObserverJobTask task = null;
                    if (isFromFolder > 0) {
                        // The item is re-dispatched as a creation under a new timestamp key, so it
                        // does not share a key with the job running now.
                        task = new FolderChangeObserverJobTask(536805632, filename, mPathDir, isFromFolder);
                        mFileObserverThreadPool.SubmitJob(System.currentTimeMillis(), 0, task);
                    } else {
                        // 256 is FileObserver.CREATE.
                        task = new FolderChangeObserverJobTask(256, filename, mPathDir, isFromFolder);
                        mFileObserverThreadPool.SubmitJob(System.currentTimeMillis(), 0, task);
                    }
                } else if (!eventMoveFromDir.equals(mPathDir)) {
                    isMove = true;
                } else {
                    isRename = true;
                }

                if (isRename) {
                    // A source path with no NAS path format ends the job silently.
                    String[] originalPathFormat = SyncUtils.getNASPathFormat(eventMoveFromPath);
                    if (originalPathFormat == null) {
                        return null;
                    }
                    String originalDir = originalPathFormat[0], originalName = originalPathFormat[1];
                    String[] currentPathFormat = SyncUtils.getNASPathFormat(targetPath);
                    String currentDir = currentPathFormat[0], currentName = currentPathFormat[1];

                    /**
                     * A hidden target name may disappear shortly after MOVED_TO; wait while it still exists.
                     */
                    long startTime = System.currentTimeMillis();
                    // Each check waits 100 ms, so a folder is waited on for up to about 3 s and a
                    // file for about 0.5 s.
                    int retryCount = isDir? 30: 5;
                    if(currentName.startsWith(".")) {
                        for (int count = 0; count < retryCount; count++) {
                            if(new QCL_File(mContext, targetPath).exists()){
                                try {
                                    Thread.sleep(100);   //wait 0.1 second
                                }catch(InterruptedException e){
                                    e.printStackTrace();
                                }
                            }else{
                                break;
                            }
                        }
                        DebugLog.log("201228 - checking time, diff:" + (System.currentTimeMillis() - startTime) + ", filePath:" + eventMoveFromPath);
                    }
                    if(!new QCL_File(mContext, targetPath).exists()){
                        DebugLog.log("SyncFileManager, Rename error, original:" + eventMoveFromPath + ", filePath:" + targetPath);
                        /**
                         * Keep the lost rename (new path -> original path).
                         */
                        mEventRenameLostMap.put(targetPath, eventMoveFromPath);
                        return null;
                    }

                    //File should not be changed its directory.
                    if(!originalDir.equals(currentDir)){
                        DebugLog.log("SyncFileManager, Rename error, got different folder path, original:" + originalDir + ", new:" + currentDir);
                        return null;
                    }else if(originalName.equals(currentName)){
                        return null;
                    }

                    String oRemoteDir = FolderSyncPairManager.getInstance(mContext).getFolderSyncRemoteDir(mFolderSyncServer, eventMoveFromPath);
                    String nRemoteDir = FolderSyncPairManager.getInstance(mContext).getFolderSyncRemoteDir(mFolderSyncServer, targetPath);
                    FileItem newFileItem = FileItem.newFileItem(isDir, targetPath, nRemoteDir);
                    FileItem oldFileItem = FileItem.newFileItem(isDir, eventMoveFromPath, oRemoteDir);

                    // The old path is unregistered before the new one is registered. Folders are
                    // switched at both file level and directory level.
                    if(isDir){
                        StopMonitorFile(oldFileItem, true);
                        StopMonitorDirectory(eventMoveFromPath, true);

                        StartMonitorFile(newFileItem, true);
                        StartMonitorDirectory(targetPath, true);
                    }else{
                        StopMonitorFile(oldFileItem, true);
                        StartMonitorFile(newFileItem, true);
                    }

                    OnHandleRenameEvent(isFromFolder, originalDir, originalName, currentName, oRemoteDir, nRemoteDir);
                } else if (isMove == true) {
                    onHandleMoveEvent(isDir, eventMoveFromPath, targetPath);
                }
            } else if (event == FileObserver.MODIFY || event == FileObserver.ATTRIB || event == FileObserver.MOVED_TO) {
                String remoteDir = FolderSyncPairManager.getInstance(mContext).getFolderSyncRemoteDir(mFolderSyncServer, formattedPathDir);
                FileItem item = new FileItem();
                item.setServerUniqueId(mFolderSyncServer);   //do not remove;
                item.setDownloadDestPath(formattedPathDir);
                item.setTargetPath(remoteDir);
                item.setPath(targetPath);
                item.setName(FilenameUtils.getName(targetPath));

                FileObserverItem fileObsItem = new FileObserverItem(null, item, true);
                // Any pending message 1 is dropped, whatever its path, so a burst of MODIFY or
                // ATTRIB events within 2 s yields only the last one.
                mEasyHandlerThread.useHandler().removeMessages(1);

                // arg1 carries the masked event and arg2 carries the FOLDER_SYNC ordinal.
                Message msg = mEasyHandlerThread.useHandler().obtainMessage(1, event, TransferTaskParam.SyncType.FOLDER_SYNC.ordinal(), fileObsItem);
                mEasyHandlerThread.useHandler().sendMessageDelayed(msg, 2000);
            } else if (event == FileObserver.DELETE || event == FileObserver.DELETE_SELF) {
                DebugLog.log("onEvent.DELETE, onHandleDeleteEvent2, path:" + formattedPathDir);
                onHandleDeleteEvent("onEvent.DELETE", isFromFolder, formattedPathDir, targetPath);
            } else if (event == FileObserver.CREATE) {
                FileItem item = FileItem.valueOf(file);
                // A file that FileItem.valueOf cannot convert is dropped.
                if(item == null){
                    return null;
                }
                item.setDownloadDestPath(formattedPathDir);
                if (isFromFolder > 0) {
                    item.setType(CommonResource.FOLDER_TYPE);
                    item.setName("");
                    StartMonitorFile(item, true);
                    // Contents already present when a folder appears get their own creation jobs
                    // here. Each subfolder job repeats this, so the whole tree is walked.
                    if (file.isDirectory()) {
                        File[] files = file.listFiles();
                        if (files != null) {
                            CreateFileObserverThreadPool();

                            for (File subPath : files) {
                                String subUFormattedPathDir = null, subFormattedPathDir = null, name = null;
                                boolean isSubDir = subPath.isDirectory();
                                // Folders are split into a parent directory and a folder name.
                                // Files are split into a directory and a file name.
                                if (isSubDir) {
                                    subUFormattedPathDir = SyncUtils.formatDir(subPath.getPath());
                                    subFormattedPathDir = SyncUtils.getParentFolderDir(subUFormattedPathDir);
                                    name = SyncUtils.getParentFolderName(subUFormattedPathDir);
                                } else {
                                    subUFormattedPathDir = subPath.getPath();
                                    subFormattedPathDir = SyncUtils.getDirFromPath(subUFormattedPathDir);
                                    name = FilenameUtils.getName(subUFormattedPathDir);
                                }
                                FolderChangeObserverJobTask task = null;
                                if (subPath.isDirectory()) {
                                    task = new FolderChangeObserverJobTask(536805632, name, subFormattedPathDir, isSubDir? 1: 0);
                                    mFileObserverThreadPool.SubmitJob(System.currentTimeMillis(), 0, task);
                                    DebugLog.log("create pathDir:" + subFormattedPathDir + ", path:" + name);
                                } else {
                                    task = new FolderChangeObserverJobTask(256, name, subFormattedPathDir, isSubDir? 1: 0);
                                    mFileObserverThreadPool.SubmitJob(System.currentTimeMillis(), 0, task);
                                    DebugLog.log("create pathDir:" + subFormattedPathDir + ", path:" + name);
                                }
                            }
                        }
                    }

                    FileObserverItem fileObsItem = new FileObserverItem(null, item, true);
                    String remoteDir = FolderSyncPairManager.getInstance(mContext).getFolderSyncRemoteDir(mFolderSyncServer, formattedPathDir);
                    fileObsItem.mFileItem.setServerUniqueId(mFolderSyncServer);   //do not remove;
                    fileObsItem.mFileItem.setTargetPath(remoteDir);
                    // A folder item's path is its own directory. A file item's path (see the file
                    // branch) is the full file path.
                    fileObsItem.mFileItem.setPath(formattedPathDir);
                    Message msg = mEasyHandlerThread.useHandler().obtainMessage(4, event, 0, fileObsItem);
                    mEasyHandlerThread.useHandler().sendMessageDelayed(msg, 1000);
                } else {
                    item.setName(file.getName());
                    item.setSize(String.valueOf(file.length()));
                    item.setLocalLastModifyTime(String.valueOf(file.lastModified()));

                    StartMonitorFile(item, true);

                    FileObserverItem fileObsItem = new FileObserverItem(null, item, true);
                    String remoteDir = FolderSyncPairManager.getInstance(mContext).getFolderSyncRemoteDir(mFolderSyncServer, formattedPathDir);
                    fileObsItem.mFileItem.setServerUniqueId(mFolderSyncServer);   //do not remove;
                    fileObsItem.mFileItem.setTargetPath(remoteDir);
                    fileObsItem.mFileItem.setPath(targetPath);
                    Message msg = mEasyHandlerThread.useHandler().obtainMessage(5, event, 0, fileObsItem);
                    mEasyHandlerThread.useHandler().sendMessageDelayed(msg, 1000);
                }
            }
            return null;
        }

        public void onThreadStart(long l, int i, int i1) {

        }
    }

    private class FolderChangeObserver extends FileObserver {
        private static final int MOINTOR_MASK = FileObserver.MODIFY | FileObserver.ATTRIB |
                FileObserver.MOVED_FROM | FileObserver.MOVED_TO | FileObserver.CREATE |
                FileObserver.DELETE | FileObserver.MOVE_SELF;
        private String mPathDir = null;
        private boolean isStartedWatch = false;

        @Deprecated
        public FolderChangeObserver(String pathDir) {
            super(pathDir, MOINTOR_MASK);
            mPathDir = pathDir;
        }

        public FolderChangeObserver(@NonNull File path) {
            super(path, MOINTOR_MASK);
            // Directory paths are stored formatted, and file paths are stored as given.
            mPathDir = path.isDirectory()? SyncUtils.formatDir(path.getPath()): path.getPath();
        }


        @Override
        public void startWatching() {
            // Watching is skipped if the path is missing. Because the flag stays false, a later
            // call can still start it.
            if(!new QCL_File(mContext, mPathDir).exists()){
                return;
            }
            // The flag stops a second start on an observer that is already watching.
            if (!isStartedWatch) {
                super.startWatching();
                isStartedWatch = true;
            }
        }

        @Override
        public void stopWatching() {
            super.stopWatching();
            this.isStartedWatch = false;
        }

        @Override
        public void onEvent(int event, String path) {
            // Events on the watched path itself, such as MOVE_SELF, arrive with a null path and
            // stop here.
            if (path == null) {
                return;
            }
            try {
                DebugLog.log("SyncFileManager, event-3:" + event + ", pathDir:" + mPathDir + ", filename:" + path);
                FolderChangeObserverJobTask task = null;
                // Bits above the low 16 carry the directory flag
                int folderFlags = ~0xffff & event;
                event = event & 0xffff;
                boolean isFromFolder = folderFlags > 0;

                String pathDir = SyncUtils.formatDir(mPathDir), filename = path;
                String targetPath = SyncUtils.formatPath(isFromFolder, pathDir, filename);
                // Skipped names also clear any pending NAS-side action for their path.
                if(getSkipFileFilter(filename)){
                    removeFormattedPathToSyncActionByNasSide(isFromFolder, targetPath);
                    return;
                }

                QCL_File file = new QCL_File(mContext, targetPath);
                // Names containing the storage helper's dummy prefix are ignored.
                if(file.getName().contains(QCL_StorageHelper.DUMMY_PREFIX)){
                    return;
                }

                /**
                 * Delete and move events are handled even when the file no longer exists.
                 */
                if(event != FileObserver.DELETE && event != FileObserver.DELETE_SELF && event != FileObserver.MOVED_FROM && event != FileObserver.MOVED_TO &&
                        (!file.exists() || (!file.isDirectory() && !file.isFile()))) {
                    DebugLog.log("SyncFileManager, file not exist, event:" + event + ", pathDir:" + mPathDir + ", filename:" + path);
                    return;
                }
                DebugLog.log("SyncFileManager, event-1:" + event + ", pathDir:" + mPathDir + ", filename:" + path);

                task = new FolderChangeObserverJobTask(event, filename, mPathDir, folderFlags);
                CreateFileObserverThreadPool();
                // The job key is the hash of the string event + path + flags, so the same event on
                // the same path and flag always yields the same key. For example, event 2 on
                // "/x/a.txt" with flags 0 hashes "2/x/a.txt0".
                mFileObserverThreadPool.SubmitJob((event + targetPath + folderFlags).hashCode(), 0, task);
            } catch(Exception e){
                DebugLog.log(e);
            }
        }

        @Deprecated
        private void onRescan(int event, String path) {
            if(getSkipFileFilter(path)){
                return;
            }

            // Bits above the low 16 mark a folder, as in onEvent.
            boolean isFromFolder = (~0xffff & event) > 0;
            event = event & 0xffff;

            String targetPath = SyncUtils.formatPath(isFromFolder, mPathDir, path), formattedPathDir = isFromFolder? targetPath: SyncUtils.getDirFromPath(targetPath);
            QCL_File file = new QCL_File(mContext, targetPath);

            if (event == FileObserver.CREATE) {
                FileItem item = FileItem.valueOf(file);
                if(item == null){
                    return;
                }
                item.setDownloadDestPath(formattedPathDir);
                if (isFromFolder) {
                    item.setType(CommonResource.FOLDER_TYPE);
                    item.setName("");
                    StartMonitorFile(item, true);
                    if (file.isDirectory()) {
                        File[] files = file.listFiles();
                        if (files != null) {

                            for (File subPath : files) {
                                String subUFormattedPathDir = subPath.isDirectory() ? SyncUtils.getParentFolderDir(subPath.getPath()) : SyncUtils.getDirFromPath(subPath.getPath());
                                if (subPath.isDirectory()) {
                                    onRescan(536805632, subUFormattedPathDir);
                                    DebugLog.log("create subPath folder:" + subUFormattedPathDir);
                                } else {
                                    onRescan(FileObserver.CREATE, subUFormattedPathDir);
                                    DebugLog.log("create subPath file:" + subUFormattedPathDir);
                                }
                            }
                        }
                    }

                    FileObserverItem fileObsItem = new FileObserverItem(null, item, true);
                    String remoteDir = FolderSyncPairManager.getInstance(mContext).getFolderSyncRemoteDir(mFolderSyncServer, formattedPathDir);
                    fileObsItem.mFileItem.setServerUniqueId(mFolderSyncServer);   //do not remove;
                    fileObsItem.mFileItem.setTargetPath(remoteDir);
                    onHandleCreateEvent(true, mFolderSyncServer, fileObsItem.mFileItem.getPath());
                } else {
                    item.setName(file.getName());
                    item.setSize(String.valueOf(file.length()));
                    item.setLocalLastModifyTime(String.valueOf(file.lastModified()));

                    StartMonitorFile(item, true);

                    FileObserverItem fileObsItem = new FileObserverItem(null, item, true);
                    String remoteDir = FolderSyncPairManager.getInstance(mContext).getFolderSyncRemoteDir(mFolderSyncServer, formattedPathDir);
                    fileObsItem.mFileItem.setServerUniqueId(mFolderSyncServer);   //do not remove;
                    fileObsItem.mFileItem.setTargetPath(remoteDir);
                    onHandleCreateEvent(false, mFolderSyncServer, fileObsItem.mFileItem.getPath());
                }
            }
        }
    }

}
