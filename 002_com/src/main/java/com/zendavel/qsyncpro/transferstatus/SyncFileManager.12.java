package com.zendavel.qsyncpro.transferstatus;

import android.content.Context;
import android.net.Uri;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.sdcard.QCL_FileUtils;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;

import org.apache.commons.io.FileExistsException;
import org.apache.commons.io.FilenameUtils;

//暫時用來防止觸發FileObserver
public class SyncFileManager {

    private Context mContext = null;
    /**
     * Holds formatted folder prefixes whose events are suppressed. A plain set, not a counter:
     * overlapping operations on one folder collapse into one entry, and the first to finish
     * re-enables it for all.
     */
    private volatile HashSet<String> mDisableFileObserverSet = new HashSet<>();

    public boolean notTriggerEventMove(String beforePath, String afterPath, boolean isDir) {
        String beforePar = beforePath;
        String afterPar = afterPath;
        if (isDir) {
            beforePar = SyncUtils.formatDir(beforePath);
            afterPar = SyncUtils.formatDir(afterPath);
        }

        // Files compare the full path prefix and directories compare getParentFolderDir. Each
        // branch below reads only its own flag.
        boolean isSameParFolder = org.apache.commons.io.FilenameUtils.getFullPath(afterPar).equals(org.apache.commons.io.FilenameUtils.getFullPath(beforePar));
        boolean isSameChildFolder = SyncUtils.getParentFolderDir(afterPar).equals(SyncUtils.getParentFolderDir(beforePar));

        DebugLog.log("notTriggerEventMove, path:" + afterPar);
        QCL_File beforePathF = new QCL_File(mContext, beforePar);
        QCL_File afterPathF = new QCL_File(mContext, afterPar);

        FileItem afterItem = FileItem.newFileItem(isDir, afterPar, "");
        FileItem beforeItem = FileItem.newFileItem(isDir, beforePar, "");
        FileItem afterParentItem = FileItem.newFileItem(true, org.apache.commons.io.FilenameUtils.getFullPath(afterPar), "");
        FileItem beforeParentItem = FileItem.newFileItem(true, org.apache.commons.io.FilenameUtils.getFullPath(beforePar), "");
        FileItem afterChildItem = FileItem.newFileItem(true, SyncUtils.getParentFolderDir(afterPar), "");
        FileItem beforeChildItem = FileItem.newFileItem(true, SyncUtils.getParentFolderDir(beforePar), "");

        try {

            //暫停觸發
            StopMonitorCurrentPath(afterItem);
            StopMonitorCurrentPath(beforeItem);
            if (isDir) {
                // When both paths share one parent, suppressing it once is enough. Otherwise both
                // parents are suppressed, since the move touches each.
                if (isSameChildFolder) {
                    disableFileObserverByFolder(afterChildItem.getDownloadDestPath());
                    StopMonitorCurrentPath(afterChildItem);
                } else {
                    disableFileObserverByFolder(afterChildItem.getDownloadDestPath());
                    disableFileObserverByFolder(beforeChildItem.getDownloadDestPath());
                    StopMonitorCurrentPath(afterChildItem);
                    StopMonitorCurrentPath(beforeChildItem);
                }
                StopMonitorDirectory(beforePar, false);
                StopMonitorDirectory(afterPar, false);

                DebugLog.log("SyncFileManager, notTriggerEventMove folder, oldP:" + beforePar + ", newP:" + afterPar);
                QCL_FileUtils.moveDirectory(beforePathF, afterPathF);
            } else {
                if (isSameParFolder) {
                    disableFileObserverByFolder(afterParentItem.getDownloadDestPath());
                    StopMonitorCurrentPath(afterParentItem);
                } else {
                    disableFileObserverByFolder(afterParentItem.getDownloadDestPath());
                    disableFileObserverByFolder(beforeParentItem.getDownloadDestPath());
                    StopMonitorCurrentPath(afterParentItem);
                    StopMonitorCurrentPath(beforeParentItem);
                }

                DebugLog.log("SyncFileManager, notTriggerEventMove file, oldP:" + beforePar + ", newP:" + afterPar);
                QCL_FileUtils.moveFile(beforePathF, afterPathF);
            }

        } catch (FileNotFoundException e) {
            // A missing source is reported as failure without any cleanup.
            return false;
        } catch (FileExistsException fileExistsException) {
            // The file-exists case is caught before IOException because FileExistsException is a
            // subclass of it. Equal length and modify time are taken to mean the destination
            // already holds this content, so only the source is deleted.
            DebugLog.log(fileExistsException);

            //1. 兩個 file 的 size 與 modify time 都一樣, 只刪除 before path
            if (beforePathF.length() == afterPathF.length() && beforePathF.lastModified() == afterPathF.lastModified()) {

                notTriggerEventDelete(beforePar, isDir);

            } else {
                //2. 否則刪除 after path 後再搬一次
                if (notTriggerEventDelete(afterPar, isDir)) {
                    // This nested move runs while this call's suppression is still active. Its own
                    // finally re-enables the same folders first. Whatever the retry returns, this
                    // call still returns true. If deleting the destination fails, no retry
                    // happens.
                    notTriggerEventMove(beforePar, afterPar, isDir);
                }
            }

        } catch (IOException e) {
            DebugLog.log(e);

            //搬移失敗時, 等待並嘗試刪除已清空的來源
            int count = 100;
            // Polls up to 100 times, 100 ms apart (about 10 s). The source is deleted only once it
            // is empty or can't be listed. If it is still there after the last round, the method
            // returns false. If it disappears sooner, the method returns true.
            while (beforePathF.exists()) {
                File[] files = beforePathF.listFiles();
                DebugLog.log("SyncFileManager, *** src path:" + beforePathF.getPath() + ", items:" + (files == null ? 0 : files.length) + ", count:" + count);
                if (files == null || beforePathF.listFiles().length == 0)
                    DebugLog.log("SyncFileManager, delete result: " + beforePathF.delete());
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                if (--count <= 0) {
                    return false;
                }
            }
        } finally {
            // The finally mirrors every stop above, so monitoring resumes even when the move
            // throws. For directories only the destination directory monitor is restarted.
            StartMonitorFile(afterItem, true);
            StartMonitorFile(beforeItem, true);
            if (isDir) {
                if (isSameChildFolder) {
                    enableFileObserverByFolder(afterChildItem.getDownloadDestPath());
                    StartMonitorFile(afterChildItem, true);
                } else {
                    enableFileObserverByFolder(afterChildItem.getDownloadDestPath());
                    enableFileObserverByFolder(beforeChildItem.getDownloadDestPath());
                    StartMonitorFile(afterChildItem, true);
                    StartMonitorFile(beforeChildItem, true);
                }
                StartMonitorDirectory(afterPar, true);
            } else {
                if (isSameParFolder) {
                    enableFileObserverByFolder(afterParentItem.getDownloadDestPath());
                    StartMonitorFile(afterParentItem, true);
                } else {
                    enableFileObserverByFolder(afterParentItem.getDownloadDestPath());
                    enableFileObserverByFolder(beforeParentItem.getDownloadDestPath());
                    StartMonitorFile(afterParentItem, true);
                    StartMonitorFile(beforeParentItem, true);
                }
            }
        }
        return true;
    }

    public boolean notTriggerEventCopy(String beforePath, String afterPath, boolean isDir) {
        String beforePar = beforePath;
        String afterPar = afterPath;
        if (isDir) {
            beforePar = SyncUtils.formatDir(beforePath);
            afterPar = SyncUtils.formatDir(afterPath);
        }

        QCL_File beforePathF = new QCL_File(mContext, beforePar);
        QCL_File afterPathF = new QCL_File(mContext, afterPar);

        FileItem afterItem = FileItem.newFileItem(isDir, afterPar, "");
        FileItem beforeItem = FileItem.newFileItem(isDir, beforePar, "");
        FileItem afterParentItem = FileItem.newFileItem(true, org.apache.commons.io.FilenameUtils.getFullPath(afterPar), "");
        FileItem beforeParentItem = FileItem.newFileItem(true, org.apache.commons.io.FilenameUtils.getFullPath(beforePar), "");
        FileItem afterChildItem = FileItem.newFileItem(true, SyncUtils.getParentFolderDir(afterPar), "");
        FileItem beforeChildItem = FileItem.newFileItem(true, SyncUtils.getParentFolderDir(beforePar), "");

        try {
            //暫停觸發
            StopMonitorCurrentPath(afterItem);
            StopMonitorCurrentPath(beforeItem);
            if (isDir) {
                StopMonitorCurrentPath(afterChildItem);
                StopMonitorCurrentPath(beforeChildItem);
                StopMonitorDirectory(beforePar, false);
                StopMonitorDirectory(afterPar, false);
                // Copy only stops monitoring; unlike move, it adds nothing to the suppression set.
                QCL_FileUtils.copyDirectory(beforePathF, afterPathF);

            } else {
                StopMonitorCurrentPath(afterParentItem);
                StopMonitorCurrentPath(beforeParentItem);
                QCL_FileUtils.copyFile(beforePathF, afterPathF);
            }
        } catch (IOException e) {
            e.printStackTrace();
            removeFormattedPathToSyncActionByNasSide(isDir, afterPar);
            return false;

        } finally {
            StartMonitorFile(afterItem, true);
            StartMonitorFile(beforeItem, true);
            if (isDir) {
                StartMonitorFile(afterChildItem, true);
                StartMonitorFile(beforeChildItem, true);
                // Both directory monitors are restarted here because copying leaves the source in
                // place.
                StartMonitorDirectory(beforePar, true);
                StartMonitorDirectory(afterPar, true);
            } else {
                StartMonitorFile(afterParentItem, true);
                StartMonitorFile(beforeParentItem, true);
            }
        }
        return true;
    }

    public boolean notTriggerEventCopyFromUri(Uri beforeUri, String afterPath) {
        FileItem afterItem = FileItem.newFileItem(false, afterPath, "");
        FileItem afterParentItem = FileItem.newFileItem(true, org.apache.commons.io.FilenameUtils.getFullPath(afterPath), "");
        try {
            //暫停觸發
            StopMonitorCurrentPath(afterItem);
            StopMonitorCurrentPath(afterParentItem);
            OutputStream writeStream = null;
            try {
                QCL_File file = new QCL_File(mContext, afterPath);
                // A directory at the destination is refused; the outer finally still restarts
                // monitoring.
                if (file.isDirectory()) {
                    //folder
                    return false;
                } else {
                    //file
                    writeStream = file.getOutputStream(false);
                    InputStream readStream = mContext.getContentResolver().openInputStream(beforeUri);
                    byte[] data = new byte[8192];
                    int len;
                    // read returns -1 only at end of stream. A zero-length read just writes
                    // nothing and loops.
                    while ((len = readStream.read(data)) >= 0) {
                        writeStream.write(data, 0, len);
                    }
                    return true;
                }
            } catch(Exception e) {
                e.printStackTrace();
                return true;
            } finally {
                if(writeStream != null) {
                    try {
                        // Flushing before closing keeps whatever was written, even when the copy
                        // stopped partway.
                        writeStream.flush();
                        writeStream.close();
                    } catch(Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }

        } catch (Exception e) {
            // Only exceptions from stopping the monitors reach here; stream errors are handled by
            // the inner catch.
            e.printStackTrace();
            return false;
        } finally {
            StartMonitorFile(afterItem, true);
            StartMonitorFile(afterParentItem, true);
        }
    }

    public boolean notTriggerEventCreate(String path, boolean isDir) {
        QCL_File dst = new QCL_File(mContext, path);
        // An existing path is left untouched and still counts as success.
        if (!dst.exists()) {

            FileItem fileItem = FileItem.newFileItem(true, SyncUtils.getParentFolderDir(path), "");
            try {
                //暫停觸發
                disableFileObserverByFolder(fileItem.getDownloadDestPath());
                StopMonitorCurrentPath(fileItem);

                QCL_FileUtils.forceMkdir(dst);
                DebugLog.log("200724 - not trigger mkdir:" + dst.getPath());
            } catch (Exception e) {
                DebugLog.log(e);
                return false;
            } finally {
                // Suppression is lifted on the parent before the new directory gets its own
                // monitor, whether or not creation succeeded.
                enableFileObserverByFolder(fileItem.getDownloadDestPath());
                StartMonitorFile(fileItem, true);
            }
            try {
                // The new directory is monitored only if it really exists. A failure here is just
                // printed and the call still returns true.
                if (dst.exists()) {
                    FileItem afterItem = FileItem.newFileItem(true, path, "");
                    StartMonitorFile(afterItem, true);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    public boolean notTriggerEventSetLastModifiedTime(String path, long fileTime) {
        QCL_File file = new QCL_File(mContext, path);
        // A missing path is skipped and still reported as success.
        if (file.exists()) {
            boolean isDir = file.isDirectory();

            FileItem changingItem = FileItem.newFileItem(isDir, path, "");
            FileItem itemParent = FileItem.newFileItem(true, org.apache.commons.io.FilenameUtils.getFullPath(path), "");
            FileItem itemPathChild = FileItem.newFileItem(true, SyncUtils.getParentFolderDir(path), "");
            try {
                //暫停觸發
                StopMonitorCurrentPath(changingItem);
                // A directory's change is suppressed through getParentFolderDir plus its own
                // directory monitor; a file's through its full path prefix.
                if (isDir) {
                    disableFileObserverByFolder(itemPathChild.getDownloadDestPath());
                    StopMonitorCurrentPath(itemPathChild);
                    StopMonitorDirectory(path, false);
                } else {
                    disableFileObserverByFolder(itemParent.getDownloadDestPath());
                    StopMonitorCurrentPath(itemParent);
                }

                file.setLastModified(fileTime);
                DebugLog.log("200724 - not trigger SetLastModifiedTime:" + path);

            } catch (Exception e) {
                DebugLog.log(e);
                return false;

            } finally {
                StartMonitorFile(changingItem, true);
                if (isDir) {
                    enableFileObserverByFolder(itemPathChild.getDownloadDestPath());
                    StartMonitorFile(itemPathChild, true);
                    StartMonitorDirectory(path, true);
                } else {
                    enableFileObserverByFolder(itemParent.getDownloadDestPath());
                    StartMonitorFile(itemParent, true);
                }
            }
        }
        return true;
    }

    public boolean notTriggerEventDelete(String path, boolean isDir) {
        QCL_File file = new QCL_File(mContext, path);
        // Deleting a path that is already gone counts as success; move relies on this when
        // clearing a source or destination.
        if (file.exists()) {
            FileItem fileItem = FileItem.newFileItem(isDir, path, "");
            FileItem filePathParent = FileItem.newFileItem(true, org.apache.commons.io.FilenameUtils.getFullPath(path), "");
            FileItem filePathChild = FileItem.newFileItem(true, SyncUtils.getParentFolderDir(path), "");
            // Monitors are stopped before deleting and restarted in the finally, so a failed
            // delete does not leave the folder unwatched.
            try {
                //暫停觸發
                StopMonitorCurrentPath(fileItem);
                if (isDir) {
                    disableFileObserverByFolder(filePathChild.getDownloadDestPath());
                    StopMonitorCurrentPath(filePathChild);
                    StopMonitorDirectory(path, false);
                } else {
                    disableFileObserverByFolder(filePathParent.getDownloadDestPath());
                    StopMonitorCurrentPath(filePathParent);
                }

                QCL_FileUtils.forceDelete(file);

            } catch (FileNotFoundException e) {
                DebugLog.log(e);
                return true;
            } catch (IOException e) {
                DebugLog.log(e);
                return false;

            } finally {
                StartMonitorFile(fileItem, true);
                if (isDir) {
                    enableFileObserverByFolder(filePathChild.getDownloadDestPath());
                    StartMonitorFile(filePathChild, true);
                    StartMonitorDirectory(path, true);
                } else {
                    enableFileObserverByFolder(filePathParent.getDownloadDestPath());
                    StartMonitorFile(filePathParent, true);
                }
            }

        }
        return true;
    }

    private void disableFileObserverByFolder(String folderPath) {
        // Paths are normalised the same way as in enable and lookup, so add, remove and prefix
        // matching all agree.
        String formatPath = SyncUtils.formatDir(folderPath);
        mDisableFileObserverSet.add(formatPath);
    }

    private void enableFileObserverByFolder(String folderPath) {
        String formatPath = SyncUtils.formatDir(folderPath);
        mDisableFileObserverSet.remove(formatPath);
    }

    private boolean isDisableFileObserverByFolder(String filePath) {
        String formatPath = SyncUtils.formatDir(filePath);

        for (String folderPath : mDisableFileObserverSet) {
            // Plain string prefix match, so a suppressed folder also covers everything beneath it.
            // Both sides go through formatDir so they compare in the same form.
            if (formatPath.startsWith(folderPath)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only records a pending NAS-side action for the path. Nothing on disk changes here, and the
     * result is always true.
     */
    public boolean notTriggerEventDownload(String destPath, boolean isDir, boolean isQsync) {
        if (isDir) {
            setFormattedPathToSyncActionByNasSide(isQsync, destPath, TransferStatusDefineValue.ActionTodo.MKDIR_AT_LOCAL);
        } else {
            setFormattedPathToSyncActionByNasSide(isQsync, destPath, TransferStatusDefineValue.ActionTodo.DOWNLOAD);
        }
        return true;
    }
}
