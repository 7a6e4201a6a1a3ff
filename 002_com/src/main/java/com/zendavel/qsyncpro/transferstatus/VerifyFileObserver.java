/*
 * Tests once whether Android FileObserver delivers events for a directory and caches the answer in
 * SharedPreferences. verify starts a TestFileObserver, creates a dummy file, waits 500 ms and then
 * reads a volatile flag that the observer sets on its first event. Afterward freeObj stops the
 * observer and deletes the dummy file. The static locker guards the observer field, because
 * freeObj runs on both the verify thread and the observer callback thread. The preference key does
 * not include the path, so one stored result answers later calls for any directory.
 */
package com.zendavel.qsyncpro.transferstatus;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.FileObserver;

import androidx.annotation.NonNull;

import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.debugtools.DebugLog;

import java.io.IOException;

import org.apache.commons.io.FileUtils;

final class VerifyFileObserver {

    private static final String PREFERENCE_VERIFY_OBSERVER = "verify_observer";
    private static final String FILE_OBSERVER_WORKABLE = "file_observer_workable";
    private static final Object locker = new Object();


    private FileObserver fileObserver = null;
    private Context mContext;
    private String pathDir = "";
    private String DUMMY_FILE_NAME = "verifyObserver.temp";
    private volatile boolean isObserverWorkable = false;

    public VerifyFileObserver(@NonNull Context context, @NonNull String path) {
        mContext = context;
        pathDir = path;
    }

    boolean verify() {
        SharedPreferences preferences = mContext.getSharedPreferences(PREFERENCE_VERIFY_OBSERVER, Context.MODE_PRIVATE);
        // A cached answer is returned without touching the file system.
        if (preferences.contains(FILE_OBSERVER_WORKABLE))
            return preferences.getBoolean(FILE_OBSERVER_WORKABLE, false);

        QCL_File file = new QCL_File(mContext, pathDir);
        boolean isExists = file.exists();
        // A missing directory returns false without caching, so the test can run again later.
        if (!isExists) return false;

        // The observer is started before the dummy file is created so that the CREATE event can be
        // caught.
        synchronized (locker) {
            fileObserver = new TestFileObserver(pathDir);
            fileObserver.startWatching();
        }

        file = new QCL_File(mContext, pathDir, DUMMY_FILE_NAME);
        boolean isCreated = false;
        try {
            // A failure returns false without storing it, so a later call tests again.
            isCreated = file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (!isCreated) {
            freeObj();
            return false;
        }

        // give the observer time to report the dummy file
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // The flag is read only after the sleep, so an event arriving later than 500 ms counts as
        // not workable.
        if (isObserverWorkable)
        DebugLog.log("190326 - FileObserver is workable");
        else
            DebugLog.log("190326 - FileObserver is not workable");
        preferences = mContext.getSharedPreferences(PREFERENCE_VERIFY_OBSERVER, Context.MODE_PRIVATE);
        // commit writes synchronously, so the stored answer is in place before verify returns.
        preferences.edit().putBoolean(FILE_OBSERVER_WORKABLE, isObserverWorkable).commit();
        freeObj();
        return  isObserverWorkable;
    }

    /**
     * Stops and clears the observer under the lock and then removes the dummy file; it is called
     * both from verify and from the observer's first event.
     */
    private void freeObj() {
        synchronized (locker) {
            if (fileObserver != null) {
                fileObserver.stopWatching();
                fileObserver = null;
            }
        }
        QCL_File file = new QCL_File(mContext, pathDir, DUMMY_FILE_NAME);
        try {
            FileUtils.forceDelete(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private final class TestFileObserver extends FileObserver {

        /**
         * Watches content, attribute, create, delete and move events; any single one proves events
         * arrive.
         */
        private final static int MOINTOR_MASK = FileObserver.MODIFY | FileObserver.ATTRIB | FileObserver.MOVED_FROM
                | FileObserver.MOVED_TO | FileObserver.CREATE | FileObserver.DELETE | FileObserver.MOVE_SELF;

        private String mPathDir = null;

        public TestFileObserver(String pathDir) {
            super(pathDir, MOINTOR_MASK);
            mPathDir = pathDir;
        }

        @Override
        public void onEvent(int event, String pathName) {
            // Events without a path name are ignored, so only events that name a path set the
            // flag.
            if (pathName == null)
                return;
            // The volatile write lets the verify thread see the flag after its sleep.
            isObserverWorkable = true;
            DebugLog.log("190326 - TestFileObserver, event:" + event + ", path:" + pathName + ", isObserverWorkable:"+ isObserverWorkable);
            // Stops watching after the first event, so later changes from deleting the dummy file
            // are not reported.
            freeObj();
        }
    }
}
