/*
 * Serves device icon data from one of two icon databases kept in a shared folder: a copy of the
 * bundled asset database and an optional downloaded one. mDb points at whichever of the two is
 * selected. The constructor runs init, which tries an external folder and then an internal one,
 * makes sure the local copy is current, selects the active database and loads the saved style
 * color. The lookup methods get and getPath recheck the storage permission and rerun init when it
 * has changed. Update checks run on a single-thread executor; a successful download switches mDb
 * to the downloaded database, clears the SVG cache and notifies registered callbacks, which hold
 * delivery while their lifecycle owner is paused.
 */
package com.zendavel.deviceicon.imp;

import android.Manifest;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.content.PermissionChecker;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.zendavel.deviceicon.R;
import com.zendavel.deviceicon.db.DeviceIconDatabase;
import com.zendavel.deviceicon.db.DeviceIconDbUtil;
import com.zendavel.deviceicon.update.DownloadDatabaseTask;
import com.zendavel.deviceicon.update.QueryUpdateInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DeviceIconImp implements IDeviceIcon {
    private static final boolean USE_SEPARATE_FOLDER = false;

    /**
     * Active database for every lookup; it is the same object as mLocalDb or mDlDB and is not
     * released on its own.
     */
    private DeviceIconDatabase mDb; // to the used db
    private DeviceIconDatabase mLocalDb; //local db from Assets
    private DeviceIconDatabase mDlDB; // downloaded db on local storage
    /**
     * Folder holding both database files and the Icons SVG cache; checkUsableDBData assigns it
     * before testing, so after a failed external attempt it holds the internal path.
     */
    private String mShareDBFolder;
    private ExecutorService mExecutor;

    private String mStyle;
    private String mStyleColor;
    private boolean isInChina = false;
    /**
     * Copied from mDb in checkUseDb and embedded, together with styleVersion, in the cache name
     * built by getPath, so selecting another database yields new cache keys.
     */
    private int dbVersion; // for cache control
    private int styleVersion; // for cache control
    private DebugConfig debugCfg;

    /**
     * Guards mStyle and mStyleColor, and the SVG file write in getPath.
     */
    private final Object styleLock = new Object();
    /**
     * Result of the last WRITE_EXTERNAL_STORAGE check, compared by checkRuntimePermission to
     * detect a change.
     */
    private int cachePermission; // remember permission to check if we should recheck db source file or not.

    /**
     * Volatile because done() on the executor thread replaces it while checkUpdate reads it on
     * caller threads.
     */
    volatile CheckUpdateFutureTask mCheckUpdateTask;

    private Context mCtx;

    /**
     * Guarded by synchronizing on the list itself, both here and in the update thread's notify
     * loop.
     */
    private final List<CallbackWrapper> mCallbacks = new ArrayList<>();

    public DeviceIconImp(Context context) {

        // The application context keeps this long-lived instance from holding on to an Activity.
        mCtx = context.getApplicationContext();

        // set thread pools
        mExecutor =  new ThreadPoolExecutor(1,1, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        ((ThreadPoolExecutor) mExecutor).allowCoreThreadTimeOut(true);
        init();
    }

    /**
     * Loads the debug settings before checkUseDb because ensureLocalDB reads
     * debugCfg.customDbPath; an empty path returns false without touching any database.
     */
    private boolean checkUsableDBData(String shareDBFolder) {
        mShareDBFolder = shareDBFolder;
        if (TextUtils.isEmpty(mShareDBFolder))
            return false;

        checkDebugConfig();

        return checkUseDb(false,mShareDBFolder);
    }

    private void init() {
        String externalPath   = DeviceIconDbUtil.getShareDatabaseRootFolder(mCtx, false);
        String internalPath   = DeviceIconDbUtil.getShareDatabaseRootFolder(mCtx, true);
        Log.w("DeviceIconImp", "externalPath: "+ externalPath);
        Log.w("DeviceIconImp", "internalPath: "+ internalPath);

        if (TextUtils.isEmpty(externalPath) && TextUtils.isEmpty(internalPath)) {
            throw new RuntimeException("Device Icon library, Can't get root folder path!");
        }

        // init can run again from checkRuntimePermission, so the previous local handle is closed
        // before the folders are rechecked.
        if (mLocalDb != null) {
            mLocalDb.release();
            mLocalDb = null;
        }
        // The external folder is preferred; the internal one is tried only when the external path
        // is empty or no local database could be prepared there.
        if(!checkUsableDBData(externalPath))
            checkUsableDBData(internalPath);

        Log.w("DeviceIconImp", "init()>>> mShareDBFolder : " + mShareDBFolder);

        // Must follow database selection because the color is read from mDb.
        checkDefaultStyleColor();

        // Recorded last, so later lookups can detect that the permission changed since this init.
        cachePermission = PermissionChecker.checkSelfPermission(mCtx, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void checkRuntimePermission() {
        // re-init db when something loss permission
        int permit = PermissionChecker.checkSelfPermission(mCtx, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // For example, a permission granted after start differs from the recorded value and
        // triggers a full reselection of folder and databases.
        if (permit != cachePermission) {
            cachePermission = permit;
            init();
        }
    }

    /**
     * Opens into mLocalDb a local database whose version is at least the device_icon_db_version
     * resource. A debug custom file name is tried first, and deviceicon.db is used when that file
     * is absent. If the file is older, for example version 3 against resource 5, it is closed, the
     * bundled asset is copied to deviceicon.db and the SVG cache is cleared. Returns false when
     * that copy throws IOException or the final open yields null.
     */
    private boolean ensureLocalDB(String folder) {
        File customDb = null;
        String localPath = null;
        if (debugCfg != null && !TextUtils.isEmpty(debugCfg.customDbPath)) {
            localPath = folder + File.separator + debugCfg.customDbPath;
            customDb = new File(localPath);
        }

        if (customDb == null || !customDb.exists()) {
            localPath = folder + File.separator + "deviceicon.db";
            customDb = new File(localPath);
        }

        boolean needToCopyDB = true;
        try {
            if (customDb != null && customDb.exists()) {
                if (mLocalDb != null)
                    mLocalDb.release();
                mLocalDb = DeviceIconDbUtil.openDatabase(localPath);
                if (mLocalDb != null) {
                    int curDBVersin = mLocalDb.getDBVersion();
                    int loadDBVersion = mCtx.getResources().getInteger(R.integer.device_icon_db_version);
                    if (curDBVersin < loadDBVersion) {
                        mLocalDb.release();
                        mLocalDb = null;
                    } else {
                        needToCopyDB = false;
                    }
                } else {
                    // An existing file that cannot be opened is not overwritten; the reopen
                    // attempt further down decides the result.
                    needToCopyDB = false;
                }
            }

            if (needToCopyDB) {
                try {
                    DeviceIconDbUtil.copyAssetDb(mCtx, folder, "deviceicon.db");
                    //clear svg cache when we update db
                    DeviceIconDbUtil.clearAllSVGFolder(folder);
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }catch (Resources.NotFoundException e){
            // A missing version resource is only logged; control falls through to the reopen
            // attempt.
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }

        // Reached after a fresh copy or after an outdated file was closed, so whatever now sits at
        // localPath is opened.
        if (mLocalDb == null) {
            mLocalDb = DeviceIconDbUtil.openDatabase(localPath);
        }

        return (mLocalDb != null);
    }

    /**
     * Selects mDb once ensureLocalDB succeeds. With useDl true, the downloaded file is reopened
     * and used unconditionally. Otherwise it wins when either its style version or its db version
     * is at least the local one; for example, downloaded db 7 with style 2 against local db 6 with
     * style 3 picks the download. Returns true whenever the local database is open, even if
     * selection threw. Synchronized like get and getPath, so the update thread's switch cannot
     * interleave with a lookup.
     */
    private synchronized boolean checkUseDb(boolean useDl, String folder) {
        if (!ensureLocalDB(folder) || mLocalDb == null)
            return false;

        try {
            String dlPath = folder+File.separator+"deviceicon_dl.db";
            File dlDb = new File(dlPath);
            if (dlDb.exists()) {
                // useDl forces the existing handle to be dropped so the downloaded file is opened
                // again.
                if (useDl && mDlDB != null) {
                    mDlDB.release();
                    mDlDB = null;
                }
                // A handle pointing at another folder, left from an earlier init, is dropped.
                if (mDlDB != null && !mDlDB.getDBPath().equals(dlDb.getPath())) {
                    mDlDB.release();
                    mDlDB = null;
                }
                if (mDlDB == null) {
                    mDlDB = DeviceIconDbUtil.openDatabase(dlPath);
                }
                if (useDl) { // request to use dl db
                    mDb = mDlDB;
                }
                else if (mDlDB != null) { // check use dl or local
                    if (mDlDB.getStyleVersion() >= mLocalDb.getStyleVersion() || mDlDB.getDBVersion() >= mLocalDb.getDBVersion()) {
                        mDb = mDlDB;
                    } else {
                        mDb = mLocalDb;
                    }
                } else {
                    mDb = mLocalDb;
                }

            } // dl db not exist
            else {
                mDb = mLocalDb;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs even after an exception, so the cache-key versions always follow whatever mDb
            // now holds.
            if (mDb != null) {
                dbVersion = mDb.getDBVersion();
                styleVersion = mDb.getStyleVersion();
            }
        }
        return true;
    }

    /**
     * Acts only when debug mode is enabled in preferences. It builds debugCfg from the stored URL
     * with an empty custom db path, so ensureLocalDB then uses deviceicon.db. An empty config is
     * substituted if reading the URL fails; with debug mode off, debugCfg keeps its earlier value.
     */
    private void checkDebugConfig() {
        try {
            if (Setting.isNASIconDebugModeEnable(mCtx)) {
                String customDbPath = "";
                String customSite;
                try {
                    customSite = Setting.getDebugModeUrl(mCtx);
                    debugCfg = new DebugConfig(customSite, customDbPath);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (debugCfg == null) {
                        debugCfg = new DebugConfig(null,null);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkDefaultStyleColor() {
        if (mDb == null) return;
        // "light" is used when no style was ever saved; with no database selected the method
        // returns early and mStyle stays unset.
        String style = Setting.getPreference(mCtx).getString(Setting.PREF_ICON_STYLE, "light");
        String colorCode = mDb.getColor(style);
        // assign caches color and style to be preference values.
        synchronized (styleLock) {
            mStyle = style;
            mStyleColor = colorCode;
        }
    }

    @Override
    public synchronized IconData get(String model) {
        checkRuntimePermission();
        if (mDb != null)
            return mDb.getIcon(model);
        return null;
    }

    @Override
    public synchronized IconPath getPath(String model) {
        checkRuntimePermission();
        if (mDb != null) {
            boolean fallback = false;
            // Lookups delegate to mDb.getIcon; an unknown model falls back to the record named
            // "default".
            IconData data = mDb.getIcon(model);

            if (data == null) {
                data = mDb.getIcon("default");
                fallback = true;
            }
            if (fallback) {
                //check update
                checkUpdate(CHECK_DATABASE_VERSION);
            }
            synchronized (styleLock) {
                File folder = new File(mShareDBFolder, "Icons");
                if (!folder.exists())
                    folder.mkdirs();

                String name = data.name;
                File svg = new File(folder, name +".svg");
                // The SVG bytes are written once to Icons/<name>.svg and reused afterwards, until
                // an update clears the folder.
                if (!svg.exists())
                    DeviceIconDbUtil.saveSVGFile(data.svg, svg);

                // For example, name nas with db version 12 and style version 3 gives DI_nas_12_3,
                // which changes with each new database even when the file path stays the same.
                String cacheName = String.format(Locale.ENGLISH, "DI_%s_%d_%d", name, dbVersion, styleVersion);
                return new IconPath(model, cacheName, svg.getAbsolutePath());
            }
        }
        return null;
    }

    @Override
    public String getStyleColorString(String style) {
        // Unlike get and getPath, this does not recheck permission; it returns null while no
        // database is loaded.
        if (mDb != null)
            return mDb.getColor(style);
        return null;
    }

    @Override
    public boolean setColorStyle(String style) {
        // Only light, dark and androidtv return true, even when nothing changed. A new style is
        // saved and its color cached only while a database is loaded; any other name returns
        // false.
        switch(style) {
            case "light":
            case "dark":
            case "androidtv":
                if (mDb != null && !style.equalsIgnoreCase(mStyle)) {
                    String colorCode = mDb.getColor(style);
                    Setting.getPreference(mCtx).edit()
                            .putString(Setting.PREF_ICON_STYLE, style).apply();

                    synchronized (styleLock) {
                        mStyle = style;
                        mStyleColor = colorCode;
                    }
                }
                return true;
        }
        return false;
    }

    @Override
    public String getCurrentStyleColor() {
        synchronized (styleLock) {
            // Holds the color set by checkDefaultStyleColor or setColorStyle; it stays null until
            // one of them has run with a database.
            return mStyleColor;
        }
    }

    @Override
    public void setChinaRegion(boolean bChina) {
        // Read only when CheckUpdate.call builds its query, and a non-empty debug URL takes
        // precedence.
        isInChina = bChina;
    }

    @Override
    public void addCallback(LifecycleOwner owner, DataChangeCallback callback) {
        synchronized (mCallbacks) {
            // The probe wrapper uses the constructor that does not observe a lifecycle; duplicates
            // are matched by callback identity through CallbackWrapper.equals.
            if (!mCallbacks.contains(new CallbackWrapper(callback)))
                mCallbacks.add(new CallbackWrapper(callback, owner.getLifecycle()));
        }
    }

    @Override
    public void addCallback(DataChangeCallback callback) {
        synchronized (mCallbacks) {
            if (!mCallbacks.contains(new CallbackWrapper(callback)))
                mCallbacks.add(new CallbackWrapper(callback));
        }
    }

    @Override
    public void removeCallback(DataChangeCallback callback) {
        synchronized (mCallbacks) {
            // Finds the first wrapper whose callback is the same object.
            int index = mCallbacks.indexOf(new CallbackWrapper(callback));
            if (index >= 0 && index < mCallbacks.size())
                mCallbacks.remove(index);
        }
    }

    @Override
    public void checkUpdate(int check) {
        // A new task starts only when none exists or the last one finished. Otherwise the type is
        // stored on the running task, whose done hook queues one follow-up; only one extra type is
        // kept, so a later request replaces an earlier one.
        if (mCheckUpdateTask == null || mCheckUpdateTask.isDone()) {
            mCheckUpdateTask = new CheckUpdateFutureTask(check, new CheckUpdate(check));

            mExecutor.submit(mCheckUpdateTask);
        }
        else {
            // mCheckUpdateTask is not done, just record additional checks
            mCheckUpdateTask.setAdditionalCheckType(check);
        }
    }

    @Override
    public DebugConfig getDebugConfig() {
        return debugCfg;
    }

    @Override
    public DbInfo getDbInfo() {
        if (mDb != null) {
            return new DbInfo(mDb.getDBPath(), mDb.getDBVersion(), mDb.getStyleVersion());
        }
        return null;
    }

    @Override
    public void deleteNASIconFolder() {
        try {
            // Removes the whole shared folder, including both database files and the Icons cache.
            File file = new File(mShareDBFolder);
            if (file.exists()) {
                DeviceIconDbUtil.deleteContentsAndDir(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds notifications while its lifecycle owner is paused and replays one on resume. Equality
     * is by callback identity, so a probe wrapper or the raw callback finds it in mCallbacks.
     */
    private class CallbackWrapper implements LifecycleObserver {
        private final DataChangeCallback callback;
        boolean isPause = false;
        boolean notifiedDuringPause = false;

        public CallbackWrapper(DataChangeCallback callback) {
            this.callback = callback;
        }

        public CallbackWrapper(DataChangeCallback callback, Lifecycle lifecycle) {
            this.callback = callback;
            lifecycle.addObserver(this);
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        public void onPause() {
            isPause = true;
        }
        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        public void onResume() {
            isPause = false;
            // Several notifications during one pause collapse into a single call on resume.
            if (notifiedDuringPause) {
                notifiedDuringPause = false;
                notifyCallback();
            }
        }
        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        public void selfUnregister() {
            synchronized (mCallbacks) { // we might not need lock here.
                // remove matches this wrapper through equals, which compares the wrapped callback.
                mCallbacks.remove(this);
            }
        }

        /**
         * Called on the update thread while mCallbacks is locked, so the callback runs on that
         * thread.
         */
        public void notifyCallback() {
            if (isPause)
                notifiedDuringPause = true;
            else
                callback.onDeviceIconDataChanged();
        }

        @Override
        public boolean equals(@Nullable Object obj) {
            if (obj instanceof CallbackWrapper)
                return this.callback == ((CallbackWrapper) obj).callback;
            else if (obj instanceof DataChangeCallback)
                return this.callback == obj;
            else
                return super.equals(obj);
        }
    }

    /**
     * Runs on the executor. It fetches update info, or reuses a map handed over from a previous
     * task, and compares it with mDb for its check type. After a successful download it switches
     * to the downloaded database, reloads the style color, clears the SVG cache and notifies every
     * callback. Returns the map for reuse, or null when no database or no info is available.
     */
    private class CheckUpdate implements Callable<HashMap<String, String>> {
        private int checkType = 0;
        private HashMap<String, String> cachedResult;

        public CheckUpdate(int type) {
            checkType = type;
        }

        public CheckUpdate(int type, HashMap<String, String> result) {
            checkType = type;
            cachedResult = result;
        }

        @Override
        public HashMap<String, String> call() throws Exception {
            QueryUpdateInfo sl = (debugCfg != null && !debugCfg.customSite.isEmpty())?
                    new QueryUpdateInfo(debugCfg.customSite) : new QueryUpdateInfo(isInChina);

            // Reusing the earlier map lets a follow-up check type skip a second network query.
            HashMap<String, String> update = cachedResult != null?
                    cachedResult : sl.call();

            if (mDb != null && update != null) {
                String url = checkVersion(update);
                if (url != null && !url.isEmpty()) {
                    DownloadDatabaseTask downloader = new DownloadDatabaseTask(mShareDBFolder, url);
                    if (downloader.call()) {
                        // if download successfully, then re-init to use dl db.
                        checkUseDb(true,mShareDBFolder);
                        checkDefaultStyleColor();
                        //clear svg folder
                        DeviceIconDbUtil.clearAllSVGFolder(mShareDBFolder);

                        synchronized (mCallbacks) {
                            for (CallbackWrapper cb : mCallbacks) {
                                cb.notifyCallback();
                            }
                        }
                    }
                }
                return update;
            }
            else
                return null;
        }

        /**
         * Returns the download URL only when the remote value is greater than the local one; for
         * example, local version 5 and remote "6" gives the URL. A local value of -1 blocks the
         * update, a combined value such as 3 matches neither case and returns null, and a
         * non-numeric remote value makes parseInt throw, failing the task.
         */
        private String checkVersion(HashMap<String, String> result) {
            switch (checkType) {
                case CHECK_DATABASE_VERSION: {
                    int localVersion = mDb.getDBVersion();
                    String newVersion = result.get("version");

                    if (localVersion != -1 && newVersion != null) {
                        int check = Integer.parseInt(newVersion);
                        if (localVersion < check) {
                            return result.get("downloadURL");
                        }
                    }
                    break;
                }
                case CHECK_STYLE_VERSION: {
                    int localStyleVersion = mDb.getStyleVersion();
                    String newValue = result.get("styleVersion");

                    if (newValue != null) {
                        int newVersion = Integer.parseInt(newValue);
                        if (localStyleVersion != -1 && localStyleVersion < newVersion) {
                            return result.get("downloadURL");
                        }
                    }
                    break;
                }
                default:
                    break;
            }

            return null;
        }
    }

    /**
     * A FutureTask that remembers one extra check type requested while it ran, and in done
     * schedules a single follow-up for it. The follow-up reuses this task's result map when this
     * task succeeded, and fetches again when it failed. No follow-up is made when the extra type
     * is zero or equals the original type.
     */
    private class CheckUpdateFutureTask extends FutureTask<HashMap<String, String>> {

        private int originalCheckType = 0;
        private int additionalCheckType = 0;

        public CheckUpdateFutureTask(int checkType, CheckUpdate runnable) {
            super(runnable);
            originalCheckType = checkType;
        }

        public void setAdditionalCheckType(int additionalCheckType) {
            this.additionalCheckType = additionalCheckType;
        }

        @Override
        protected void done() {
           if (additionalCheckType != 0 && additionalCheckType != originalCheckType) {
               try {
                   // get does not block here because done runs only after the task has completed.
                   CheckUpdateFutureTask additionalTask = new CheckUpdateFutureTask(additionalCheckType,
                           new CheckUpdate(additionalCheckType, get()));
                   // Publishing the follow-up before submitting it makes checkUpdate attach
                   // further requests to it.
                   mCheckUpdateTask = additionalTask;
               } catch (ExecutionException e) {
                   e.printStackTrace();
                   mCheckUpdateTask = new CheckUpdateFutureTask(additionalCheckType,
                           new CheckUpdate(additionalCheckType));
               } catch (InterruptedException e) {
                   e.printStackTrace();
               }
               mExecutor.submit(mCheckUpdateTask);
           }
        }
    }
}
