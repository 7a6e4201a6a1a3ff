package com.zendavel.qsyncpro.transferstatus;


import android.content.Context;
import android.os.FileObserver;
import android.os.Message;
import androidx.annotation.NonNull;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.thread.QCL_EasyHandlerThread;
import com.lanmetro.common.library.threadpool.QCL_ThreadPool;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.util.Hashtable;

public class SyncFileManager {
    private QCL_ThreadPool mFileObserverThreadPool = null;
    private Context mContext = null;

    private Hashtable< String, FileObserverItem > mObserverSet = new Hashtable<>();
    private QCL_EasyHandlerThread mEasyHandlerThread = null;

    private class FileObserverItem {
        FileObserver mSingleFileObserver;
        FileItem mFileItem;
        boolean isWatching=false;
        boolean isFolderSync=false;

        public FileObserverItem(FileObserver mSingleFileObserver, FileItem mFileItem, boolean isFolderSync) {
            this.mSingleFileObserver = mSingleFileObserver;
            this.mFileItem = mFileItem;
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
            return isWatching;
        }

        public void setWatching(boolean watching) {
            isWatching = watching;
        }
    }

    private class SingleFileObserver extends FileObserver {
        // MODIFY | ATTRIB | MOVED_TO | DELETE = 646
        private static final int MOINTOR_MASK = 646;
        private String mPathDir = null;
        private boolean isStartedWatch = false;

        @Deprecated
        public SingleFileObserver(String path) {
            super(path, MOINTOR_MASK);
            mPathDir = path;
        }

        public SingleFileObserver(@NonNull File path) {
            super(path, MOINTOR_MASK);
            // Directories are normalised with formatDir and files keep their path as is, so full
            // paths built from mPathDir match the keys of mObserverSet.
            mPathDir = path.isDirectory() ? SyncUtils.formatDir(path.getPath()) : path.getPath();
        }

        /**
         * Start watching for events. The monitored file or directory must exist at
         * the time this method is called.
         */
        @Override
        public void startWatching() {
            QCL_File docFile = new QCL_File(mContext, mPathDir);
            if (!docFile.exists())
                return;

            // Calling startWatching again while already watching is a no-op, and a missing path
            // leaves the observer stopped so it can be started later.
            if (!isStartedWatch) {
                super.startWatching();
                isStartedWatch = true;
            }
        }

        /**
         * Stop watching for events. Some events may be in process, so events
         * may continue to be reported even after this method is called.
         */
        @Override
        public void stopWatching() {
            super.stopWatching();
            isStartedWatch = false;
        }

        @Override
        public void onEvent(int event, String path) {
            // Events that carry no relative path are dropped.
            if (path == null)
                return;

            if(getSkipFileFilter(path)){
                return;
            }

            // the high bits carry flags such as ISDIR, the low bits the event type
            int isFromFolder = ~0x0000FFFF & event;
            event &= 0x0000FFFF;
            // ISDIR is 0x40000000, so the masked flag stays positive and the test above 0 means
            // the event came from a directory.
            String fullPath = SyncUtils.formatPath( isFromFolder > 0 , SyncUtils.formatDir(mPathDir) , path);

            //check file
            if(event != DELETE && event != DELETE_SELF) {
                QCL_File docFile = new QCL_File(mContext, fullPath);
                if (!docFile.exists()) {
                    DebugLog.log("SyncFileManager, file not exist, event:" + event + ", pathDir:" + mPathDir + ", filename:" + path);
                    return;
                }
            }

            SingleFileObserverJobTask localJob = new SingleFileObserverJobTask(event, path, mPathDir, isFromFolder);
            CreateFileObserverThreadPool();
            // The job id hashes the concatenated string, e.g. event 2, "/a/b.txt" and flag 0 give
            // "2/a/b.txt0", so repeated identical events share one id.
            mFileObserverThreadPool.SubmitJob((event+fullPath+isFromFolder).hashCode(), 0, localJob);
        }
    }

    private final class SingleFileObserverJobTask extends QCL_ThreadPool.QCL_Job {
        private int event = 0;
        private String path = null;
        private String mPathDir = null;
        private int isFromFolder = 0;

        public SingleFileObserverJobTask(int event, String path, String pathDir, int isFromFolder) {
            this.event = event;
            this.path = path;
            this.mPathDir = pathDir;
            this.isFromFolder = isFromFolder;
        }

        public void onThreadStart(long id, int OwnerTid, int currentCountOfJobsExecuting) {
        }

        @Override
        public Long call() throws Exception {

            String fullPath = SyncUtils.formatPath( isFromFolder > 0 , SyncUtils.formatDir(mPathDir) , path);
            event &= 0x0000FFFF;
            DebugLog.log("SyncFileManager, event-4:" + event + ", pathDir:" + mPathDir + ", filename:" + path);
            // mObserverSet is keyed by full path, and the directory and name must also match the
            // stored item.
            FileObserverItem fileObserverItem = mObserverSet.get(fullPath);

            // only handle events of a file that is still being watched
            boolean isWatching = fileObserverItem != null &&
                    mPathDir.equals(fileObserverItem.getPathDir()) &&
                    path.equals(fileObserverItem.getPathFileName());
            if (!isWatching) {
                return null;
            }

            // DELETE and every other event fall through and post nothing.
            switch (event) {
                case FileObserver.MODIFY:
                case FileObserver.ATTRIB:
                case FileObserver.MOVED_TO:
                    // message 1: watched file event, debounced by one second
                    mEasyHandlerThread.useHandler().removeMessages(1);
                    Message message = null;
                    // arg1 is the event, arg2 the sync type ordinal and obj the watched item.
                    message = mEasyHandlerThread.useHandler().obtainMessage(1, event, TransferTaskParam.SyncType.OFFLINE_BROWSE.ordinal(), fileObserverItem);
                    mEasyHandlerThread.useHandler().sendMessageDelayed(message, 1000);

                    break;
            }
            return null;
        }

    }

    public interface OnSetFolderSync{
        void onStopFinish(String pathName, boolean isWatching, boolean hasRemoveWatchFolder);
    }
}
