/*
 * Watches the MediaStore image and video tables and turns newly added screenshot or DCIM files in
 * a paired folder-sync folder into sync work. The shared preference media_store_last_index holds a
 * high-water mark of MediaStore _ID values. registerObserver first stores the current top ID. Each
 * change notification then walks the rows above the mark, newest first, passes each path to
 * notifyChange and saves the top ID. notifyChange checks the folder-sync settings and waits for
 * the file to exist and stop growing. It skips the file when checkItem finds it matches the
 * offline record; otherwise it starts monitoring the file and logs a sync event.
 */
package com.zendavel.qsyncpro.common.broadcastreceiver;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.MediaStore;

import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.jsonTypeRef.qbox_get_sync_log;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncManager;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncPairManager;
import com.zendavel.qsyncpro.process.SyncProcessDefineValue;
import com.zendavel.qsyncpro.transferstatus.SyncFileManager;
import com.zendavel.qsyncpro.transferstatus.SyncProcessHelper;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.zendavel.qsyncpro.transferstatus.TransferTaskParam;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.debugtools.DebugLog;

/**
 * registerObserver registers a separate anonymous observer, not this object; the handler given to
 * the constructor goes only to the superclass.
 */
public final class MediaContentObserver extends ContentObserver{
    /**
     * Starts as a main-looper handler and is replaced at registration by one on a new background
     * thread; unregisterObserver quits that thread's looper only when it is not the main looper.
     */
    private Handler mHandler = null;
    private Context mContext = null;
    /**
     * Guards against registering twice and makes unregisterObserver return false when nothing is
     * registered.
     */
    private boolean mRegister = false;
    private ObserverCallback mObserverCallback = null;
    private ContentObserver mMediaObserver = null;
    public MediaContentObserver(Handler handler, Context context, ObserverCallback observerCallback) {
        super(handler);
        // The inner observer is not built on the handler passed in. It is built on a background
        // handler created at registration, so its callbacks and their sleeps run off the main thread.
        mHandler = new Handler(Looper.getMainLooper());
        mContext = context;
        mObserverCallback = observerCallback;
    }

    /**
     * Returns false when there is no context or when any setup step throws. Returns true without
     * doing anything when already registered, so a second call starts no extra thread.
     */
    public boolean registerObserver()
    {
        if (mContext == null){
            return false;
        }

        if (mRegister)
        {
            return true;
        }

        try {
            final String[] PROJECTION = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED};
            final SharedPreferences sharedPreferences = mContext.getSharedPreferences("qsync_preferences", Context.MODE_PRIVATE);
            // Recording the current top ID before observing means media that already exists never
            // reaches notifyChange; only rows added later exceed the mark.
            getCurrentMediaSoreIndex();
            HandlerThread observerThread = new HandlerThread("MediaContentObserver");
            observerThread.start();
            mHandler = new Handler(observerThread.getLooper());
            ContentObserver observer = new android.database.ContentObserver(mHandler) {
                @Override
                public void onChange(boolean selfChange) {
                    super.onChange(selfChange);
                    // The no-argument form forwards a null uri, which makes the handler below
                    // query the whole images table.
                    onChange(selfChange, null);
                }

                @Override
                public void onChange(boolean selfChange, Uri uri) {
                    // contentUri is the fallback table for the notifying uri: images, video, or
                    // null for any other uri, which is only logged.
                    Uri contentUri = null;
                    if (uri != null) {
                        if (uri.toString().contains("/images/media"))
                        {
                            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        }
                        else if (uri.toString().contains("/video/media"))
                        {
                            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                        }else
                        {
                            DebugLog.log("contentUri:" + contentUri);
                        }
                    }else{
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    }
                    Cursor cursor = null;

                    try {
                        if (uri == null) {
                            cursor = mContext.getContentResolver().query(contentUri, PROJECTION, null, null, MediaStore.MediaColumns._ID + " DESC");
                        } else {
                            String rawPath = uri.toString();
                            // A notification on the bare external root is ignored. Other uris are
                            // queried directly, and if that query throws, the mapped table is
                            // queried instead.
                            if (rawPath == null || !rawPath.equals("content://media/external")) {
                                try {
                                    cursor = mContext.getContentResolver().query(uri, PROJECTION, null, null, MediaStore.MediaColumns._ID + " DESC");
                                }catch (Exception e) {
                                    cursor = mContext.getContentResolver().query(contentUri, PROJECTION, null, null, MediaStore.MediaColumns._ID + " DESC");
                                }
                            }else{
                                return;
                            }
                        }

                        if (cursor != null && cursor.moveToFirst()) {
                            // Rows are sorted by _ID descending, so the first row holds the
                            // highest ID and becomes the new mark. Example: with a stored mark of
                            // 100 and rows 103, 102, 101, 100, notifyChange is called for 103, 102
                            // and 101, the loop stops at 100, and 103 is saved.
                            long newIndex = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            long lastIndex = 0;
                            long currIndex = 0;
                            // Walk the rows newer than the last stored index (newest first)
                            do {
                                lastIndex = sharedPreferences.getLong("media_store_last_index", 0);
                                currIndex = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                                if (currIndex <= lastIndex) {
                                    break;
                                }

                                String path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                                // notifyChange runs on the observer thread and can sleep for
                                // several seconds per file, which delays later notifications.
                                notifyChange(path, sharedPreferences);

                            } while (cursor.moveToNext());

                            // The top ID is saved only when the last row read had a positive ID;
                            // commit writes synchronously, so the next notification sees the new
                            // mark.
                            if (currIndex > 0) {
                                sharedPreferences.edit().putLong("media_store_last_index", newIndex).commit();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }finally {
                        if (cursor != null)
                        {
                            cursor.close();
                        }
                    }
                }
            };
            // notifyForDescendants is true, so changes to single items, such as a uri ending in an
            // item ID, also reach the observer with that uri.
            mContext.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
            mContext.getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, observer);
            mMediaObserver = observer;
            mRegister = true;
            DebugLog.log("MediaContentObserver, register MediaContent Observer");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Returns false when there is no context or nothing is registered. Otherwise it removes the
     * observer, stops the background looper and clears mRegister, so a later registerObserver
     * starts a fresh thread.
     */
    public boolean unregisterObserver()
    {
        if (mContext == null || !mRegister)
        {
            return false;
        }else{
            DebugLog.log("MediaContentObserver, unregister MediaContent Observer");
            if (mMediaObserver != null) {
                mContext.getContentResolver().unregisterContentObserver(mMediaObserver);
                mMediaObserver = null;
            }
            if (mHandler != null && mHandler.getLooper() != Looper.getMainLooper()) {
                mHandler.getLooper().quit();
            }
            mRegister = false;
        }
        return true;
    }

    /**
     * Seeds the high-water mark with the current top _ID. From API 16 on it queries the external
     * root and falls back to the images table if that query throws. An empty cursor yields -1,
     * which leaves the stored mark as it was; any other error is swallowed.
     */
    private void getCurrentMediaSoreIndex()
    {
        final String[] PROJECTION = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED};
        final SharedPreferences sharedPreferences = mContext.getSharedPreferences("qsync_preferences", Context.MODE_PRIVATE);

        Cursor cursor = null;
        try {
            if(Build.VERSION.SDK_INT < 16) {
                cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, null, null, MediaStore.MediaColumns._ID + " DESC");
            }else{
                try {
                    Uri mediaUri = Uri.parse("content://media/external");
                    cursor = mContext.getContentResolver().query(mediaUri, PROJECTION, null, null, MediaStore.MediaColumns._ID + " DESC");
                }catch (Exception e)
                {
                    cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, null, null, MediaStore.MediaColumns._ID + " DESC");
                }
            }

            long lastIndex = 0;
            if (cursor != null && cursor.moveToFirst()) {
                lastIndex = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            }else{
                lastIndex = -1;
            }
            if (lastIndex > 0) {
                sharedPreferences.edit().putLong("media_store_last_index", lastIndex).commit();
            }
        } catch (Exception e) {
        }finally {
            if (cursor != null)
            {
                cursor.close();
            }
        }
    }

    /**
     * Only paths whose lowercase form contains screenshot or dcim are handled, for example
     * /storage/emulated/0/DCIM/Camera/a.jpg; every other path is ignored without logging.
     */
    private void notifyChange(String path, SharedPreferences sharedPreferences)
    {
        boolean isTargetDir = false;
        if (path.toLowerCase().contains("screenshot")) {
            isTargetDir = true;
            DebugLog.log("MediaContentObserver screenshot path:" + path);
        }else if (path.toLowerCase().contains("dcim")) {
            isTargetDir = true;
            DebugLog.log("MediaContentObserver dcim path:" + path);
        }

        if (isTargetDir) {
            // Folder sync must be enabled, and the path must lie in a local folder paired for the
            // server saved in folder_sync_server_uniqueid; otherwise the file is dropped.
            if (!sharedPreferences.getBoolean("folder_sync_is_enabled", false)){
                return;
            }
            final String uniqueId = sharedPreferences.getString("folder_sync_server_uniqueid", "");
            if (!FolderSyncPairManager.getInstance(mContext).isFolderSyncLocalFolder(uniqueId, path, false)){
                DebugLog.log("210219 - MediaContent notify but not in paired folder:" + path);
                return;
            }

            // Remote directory mapped from the local path by the folder pair; it feeds both the
            // file item and the event record.
            String strDesPath = FolderSyncPairManager.getInstance(mContext).getFolderSyncRemoteDir(uniqueId, path);
            boolean isDir = SyncUtils.isDirectoryByPath(path);
            FileItem fileItem = SyncUtils.genBasicFileItem(mContext, null, isDir, strDesPath, path, strDesPath);
            QCL_File media = new QCL_File(mContext, path);
            // Give the file a few seconds to appear on disk
            if (!media.exists()){
                // count runs 3, 2, 1, 0, so there are at most four one-second waits, after which
                // the code goes on even if the file never appears.
                int count = 3;
                do {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (media.exists()){
                        break;
                    }
                    DebugLog.log("170809 - path:" + path + ", exist:" + (media.exists() ? "true" : "false") + ", size:" + media.length());
                    count--;
                }while (count >= 0);
            }

            // Wait until the size has been seen unchanged three times
            int stableCount = 3;
            // Each pass compares two sizes taken 100 ms apart, and only matching pairs count down,
            // not necessarily in a row. The wait therefore lasts at least 300 ms and keeps looping
            // while the file grows.
            do {
                long lastSize = media.length();
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                long currSize = media.length();
                if (lastSize == currSize){
                    stableCount--;
                }
            } while (stableCount > 0);

            QBW_ServerController mWrapController = new QBW_ServerController(mContext);
            QCL_Server server = mWrapController.getServer(uniqueId);
            // Looks up the stored offline record for this file on the paired server; checkItem
            // treats a null result as changed.
            FileItem localFileItem = SyncProcessHelper.getInstance(mContext).getOfflineFileInfo(fileItem.getTargetPath(), fileItem.getName(), server);
            FileItem newFileItem = FileItem.valueOf(media);
            // Stored as a string so checkItem can compare it with the offline record's modify time
            // by string equality.
            newFileItem.setLocalLastModifyTime(String.valueOf(media.lastModified()));
            if (checkItem(localFileItem, newFileItem) == SyncProcessDefineValue.CompareResult.EQUAL){
                DebugLog.log("210219 - file not modified, do not upload it, path:" + path);
                return;
            }

            SyncFileManager.getInstance(mContext).StartMonitorFile(fileItem, true);

            // The event carries the remote directory and the local path, is tagged as a
            // folder-sync event and is stored under the server's unique ID.
            final qbox_get_sync_log.Data downloadSyncEvent = new qbox_get_sync_log.Data(isDir, 14, "", strDesPath, path, TransferTaskParam.SyncType.FOLDER_SYNC);
            FolderSyncManager.getInstance(mContext).insertEventLogToDb("MediaContentObserver", downloadSyncEvent, uniqueId);
        }
    }

    /**
     * Returns NON_EQUAL if either item is null or the modify time or size strings differ. Returns
     * NON_EQUAL_NAME when both match but the names differ, and EQUAL only when all three match.
     * Example: the same time and size with names a.jpg and b.jpg give NON_EQUAL_NAME.
     */
    private SyncProcessDefineValue.CompareResult checkItem(FileItem offlineItem, FileItem currentItem){
        if (offlineItem == null || currentItem == null)
        {
            return SyncProcessDefineValue.CompareResult.NON_EQUAL;
        }else{
            if (offlineItem.getLocalLastModifyTime().equals(currentItem.getLocalLastModifyTime()) && offlineItem.getSize().equals(currentItem.getSize()))
            {
                if (offlineItem.getName().equals(currentItem.getName()))
                {
                    return SyncProcessDefineValue.CompareResult.EQUAL;
                }else{
                    return SyncProcessDefineValue.CompareResult.NON_EQUAL_NAME;
                }
            }else{
                return SyncProcessDefineValue.CompareResult.NON_EQUAL;
            }
        }
    }

    public interface ObserverCallback{
        void onReceive(String path);
    }
}
