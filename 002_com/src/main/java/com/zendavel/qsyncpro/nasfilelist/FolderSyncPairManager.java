/*
 * Keeps, for each server unique id, the folder pairs that link a remote NAS path to a local device
 * path, and saves each server's pairs and team folder log id as JSON files. It also drives
 * pausing, resuming, deleting and rescanning of those pairs. All per-server state sits in
 * GlobalPairFolderInfo objects held in one map and guarded by one static lock; the local-keyed map
 * and the saved files are both built from the remote-keyed map. Each sync round compares a pair's
 * stored max log id with the server's current one and chooses between no work, an incremental log
 * fetch and a forced full rescan. Resuming runs isCanResume first and turns each non-positive
 * status into a pause plus a user dialog, while SD card mount and eject events rewrite local paths
 * and pause or resume the affected pairs.
 */
package com.zendavel.qsyncpro.nasfilelist;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.zendavel.qsyncpro.QsyncAnnotation;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.broadcastreceiver.ConnectivityChangeBroadcastReceiver;
import com.zendavel.qsyncpro.common.broadcastreceiver.ExternalStorageReceiver;
import com.zendavel.qsyncpro.common.naturalSort.NaturalOrderComparator;
import com.zendavel.qsyncpro.commonType.EnumUtil;
import com.zendavel.qsyncpro.commonType.PairFolderInfo;
import com.zendavel.qsyncpro.controller.AuthController;
import com.zendavel.qsyncpro.controller.ListController;
import com.zendavel.qsyncpro.database.BlackListDatabaseManager;
import com.zendavel.qsyncpro.database.OfflineFileInfoDatabaseManager;
import com.zendavel.qsyncpro.database.QsyncLogPauseDatabaseManager;
import com.zendavel.qsyncpro.database.QsyncTransferDatabaseManager;
import com.zendavel.qsyncpro.database.SyncedViewDatabaseManager;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.jsonTypeRef.JsonFilePath;
import com.zendavel.qsyncpro.jsonTypeRef.qbox_get_quota_info;
import com.zendavel.qsyncpro.jsonTypeRef.qbox_get_syncing_folder_list;
import com.zendavel.qsyncpro.settings.SettingsManager;
import com.zendavel.qsyncpro.transferstatus.FileListDefineValue;
import com.zendavel.qsyncpro.transferstatus.SessionManager;
import com.zendavel.qsyncpro.transferstatus.SyncFileManager;
import com.zendavel.qsyncpro.transferstatus.SyncProcessHelper;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.zendavel.qsyncpro.transferstatus.TransferExTask;
import com.zendavel.qsyncpro.transferstatus.TransferManager;
import com.zendavel.qsyncpro.transferstatus.TransferStatusDefineValue;
import com.zendavel.qsyncpro.transferstatus.TransferStatusManager;
import com.zendavel.qsyncpro.transferstatus.TransferTaskParam;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogDef;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogMgr;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_SessionManagerConfiguration;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.sdcard.QCL_ExternalStoragePermissionInfo;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.sdcard.QCL_SAFFunc;
import com.lanmetro.common.library.sdcard.QCL_StorageInfo;
import com.lanmetro.common.library.threadpool.QCL_ThreadPool;
import com.lanmetro.common.library.util.QCL_FileSizeConvert;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

/**
 * Manager of folder sync pair folders:
 * # add filter dir, rescan paired folder
 * # get pair folder info
 */
public final class FolderSyncPairManager {

    /**
     * Single instance returned by getInstance; the Context of whichever call creates it is the one
     * kept in mContext for every later call.
     */
    private static FolderSyncPairManager ourInstance;
    private Context mContext = null;

    /**
     * Per-server state keyed by server unique id. getGlobalPairFolderInfo adds entries only for
     * non-null, non-empty ids, and getPairFolderServerUniqueIdSet exposes this map's key set.
     */
    private HashMap<String, GlobalPairFolderInfo> mGlobalPairFolderInfo = new HashMap<>();
    /**
     * Private "qsync_preferences" store. getQsyncLogByCgiMulti, getQsyncLogByCgiSingle and
     * resumePairFolder read "folder_sync_server_uniqueid" and "folder_sync_server_uid" from it to
     * decide which server is the folder sync server.
     */
    private SharedPreferences mPreferences = null;
    //User call back--
    private UICallback mUICallback = null;

    /**
     * Set while the different-SD-card warning dialog is open, so doOnCannotResume never stacks a
     * second copy; either dialog button clears it again.
     */
    private boolean mShowDialogDiffSDCard = false;
    // file name for storing pair folder info in json format
    private static String jsonPairFolderStoreFileName = "pairFolder";
    /**
     * Base path of the pair JSON files. writeJson and readJson append the server unique id
     * directly, so server id S1 uses a file whose name is pairFolder followed by S1. The field is
     * static, and startInitConfig and endInitConfig switch it between the "init" and "sync"
     * directories.
     */
    private static String jsonPairFolderStorePath = "";
    private static String jsonPairServerPrefStoreFileName = "pairServerPref";
    /**
     * Base path of the per-server PairServerPreference file, built and switched exactly like
     * jsonPairFolderStorePath.
     */
    private static String jsonPairServerPrefStorePath = "";

    //for resume
    public static final int RESUME_PAIR_FOLDER_ERR_NOT_MOUNT_SD = -1;
    /**
     * Status codes produced by isCanResume. Every value at or below zero means the pair cannot be
     * resumed and is passed to doOnCannotResume; positive values (1 or
     * RESUME_PAIR_FOLDER_OK_NAS_REAL_PATH_EXIST) let resumePairFolder re-enable the pair. The
     * value -1 is also the status isCanResume starts from.
     */
    public static final int RESUME_PAIR_FOLDER_ERR_ROOT_FOLDER_IS_GONE = -2;
    public static final int RESUME_PAIR_FOLDER_ERR_INSERT_DIFF_SDCARD = -3;
    public static final int RESUME_PAIR_FOLDER_ERR_NO_PERMISSION = -4;
    public static final int RESUME_PAIR_FOLDER_ERR_NAS_ROOT_FOLDER_IS_GONE = -5;
    public static final int RESUME_PAIR_FOLDER_ERR_NAS_ROOT_FOLDER_IS_GONE_BUT_LOCAL_EXIST = -6;
    public static final int RESUME_PAIR_FOLDER_ERR_NAS_ROOT_FOLDER_IS_GONE_AND_NO_PERMISSION_BUT_LOCAL_EXIST = -7;
    /**
     * Positive, so resumePairFolder treats it like 1. isCanResume returns it when a pair marked
     * real-path-lost finds its stored NAS real path mapped to its shared root again, and it clears
     * the lost flag at the same moment.
     */
    public static final int RESUME_PAIR_FOLDER_OK_NAS_REAL_PATH_EXIST = 2;


    public static final int REQUEST_CODE_FOLDER_ERR_NO_PERMISSION = 0x1235;

    /**
     * Guards initPairFolderInfo, so the JSON files are loaded and the storage receiver is set up
     * only on the first call.
     */
    private boolean mInitPairFolderInfo = false;
    private PairFolderAddTask mPairFolderAddTask = null;
    private PairFolderDelThread mPairFolderDelThread = null;
    /**
     * Created lazily by PairFolderAdd and recreated once shut down. Each job is named by its
     * pair's remote path, which lets PairFolderAdd skip duplicates and lets delPairFolder cancel a
     * pending add for the same path.
     */
    private QCL_ThreadPool mFolderSyncPairThreadPool = null;
    /**
     * Reused by the asynchronous getRemoteUseAndTotalSize while it is still alive; a new thread is
     * created only after the previous one has finished.
     */
    private GetRemoteSizeInfoThread mGetRemoteSizeInfoThread = null;

    /**
     * Prepares the external "sync" directory, points both JSON base paths into it, opens the
     * preferences and registers the SD card listener under the tag FolderSyncPairManager. The JSON
     * files are not read here; initPairFolderInfo loads them.
     */
    private FolderSyncPairManager(Context context){
        mContext = context;
        File storeDir = mContext.getExternalFilesDir("sync");

        // The directory is created up front because writeJson writes straight into files inside
        // it.
        if (!storeDir.exists()){
            storeDir.mkdirs();
        }
        // Both paths end in the bare file prefix, so appending a server id gives that server's
        // file.
        jsonPairFolderStorePath = SyncUtils.formatPath(storeDir.getPath(), jsonPairFolderStoreFileName);
        jsonPairServerPrefStorePath = SyncUtils.formatPath(storeDir.getPath(), jsonPairServerPrefStoreFileName);

        if (mPreferences == null){
            mPreferences = mContext.getSharedPreferences("qsync_preferences", Context.MODE_PRIVATE);
        }
        // set external storage listener -------
        ExternalStorageReceiver.getInstance().setExternalStorageListenerCallback("FolderSyncPairManager", new ExternalStorageReceiver.ExternalStorageListener() {
            // On a mount, each server's pairs whose local path lies on the old or new mount point
            // are examined. When the old path equals the eject path recorded by insertPairFolder,
            // every pair is examined. SD card pairs get their local path moved onto the new mount
            // point and re-keyed. Error-paused pairs are resumed quietly and checked again, and
            // the affected pairs of each server are reported to mUICallback.
            @Override
            public void onSDCardMounted(@Nullable String oldPath, String newPath, boolean newPathIsRemount) {
                // "storage_info" holds "external_sd_path_while_eject", which insertPairFolder
                // writes when a pair's local path matches the external volume pattern. Comparing
                // oldPath with it shows whether the volume that went away was the one a pair was
                // created on.
                SharedPreferences sharedPreferences = mContext.getSharedPreferences("storage_info", Context.MODE_PRIVATE);
                String pathWhileEject = sharedPreferences.getString("external_sd_path_while_eject", null);
                SettingsManager.getInstance().updateExternalSDAvailableSize(mContext);

                newPath = SyncUtils.formatDir(newPath);
                ArrayList<PairFolderInfo> pairInfoArrayList = new ArrayList<PairFolderInfo>();

                // The flag is set to true in "storage_info" before the pairs are rewritten and set
                // to false again after each server's pairs; both writes use commit(), which saves
                // synchronously.
                sharedPreferences.edit().putBoolean("preferences_external_sd_updating_pair_folder_info_path", true).commit();
                for (GlobalPairFolderInfo globalPairFolderInfo : mGlobalPairFolderInfo.values()) {
                    pairInfoArrayList = new ArrayList<PairFolderInfo>();
                    synchronized (GlobalPairFolderInfo.mPairFolderObjLock) {
                        // Old-to-new local keys are collected here and applied after the loop,
                        // because changing mPairFolderAsKeyLocalPath while iterating over its key
                        // set would throw ConcurrentModificationException.
                        HashMap<String, String> mKeyMapping = new HashMap<>();
                        for (String localPath : globalPairFolderInfo.mPairFolderAsKeyLocalPath.keySet()) {
                            // A null oldPath skips every pair. Otherwise a pair qualifies when its
                            // local path starts with either mount point; when oldPath equals the
                            // recorded eject path, every pair qualifies.
                            if (null != oldPath && (localPath.startsWith(newPath) || localPath.startsWith(oldPath) || oldPath.equals(pathWhileEject))) {
                                PairFolderInfo pairFolderInfo = globalPairFolderInfo.mPairFolderAsKeyLocalPath.get(localPath);
                                boolean isSDcard = false;
                                // Only pairs with a stored SD card UUID can be moved. From Android
                                // M, a move needs either a changed mount point that prefixes the
                                // local path or an old path equal to the recorded eject path. On
                                // older releases the receiver's remount flag alone decides.
                                if (null != pairFolderInfo.sdcardUUID) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        if ((oldPath != null) && ((!oldPath.equals(newPath)) && localPath.startsWith(oldPath) || oldPath.equals(pathWhileEject))) {
                                            isSDcard = true;
                                        }
                                    } else {
                                        isSDcard = newPathIsRemount;
                                    }
                                }
                                if (isSDcard) {

                                    // The local path keeps its segments from index 3 onward and is
                                    // re-rooted on newPath. Example:
                                    // "/storage/1111-2222/Photos/Trip/" splits into "", "storage",
                                    // "1111-2222", "Photos", "Trip", because Java drops the
                                    // trailing empty piece. The postfix is therefore
                                    // "Photos/Trip/", and with newPath "/storage/3333-4444/" the
                                    // pair's path becomes that mount point followed by
                                    // "Photos/Trip/".
                                    String[] tag = pairFolderInfo.localPath.split("/");
                                    String localPathPostFix = "";
                                    for (int i = 3; i < tag.length; i++) {
                                        localPathPostFix += (tag[i] + "/");
                                    }
                                    pairFolderInfo.localPath = SyncUtils.formatDir(SyncUtils.formatDir(newPath) + localPathPostFix);

                                    // Only moved SD card pairs are recorded here for re-keying
                                    // below.
                                    mKeyMapping.put(localPath, pairFolderInfo.localPath);
                                }
                                // isDoLoginDialog is false here, so a pair that still fails
                                // isCanResume is paused again without a dialog. doFolderSyncCheck
                                // then works with the local path as already rewritten above.
                                if (pairFolderInfo.isErrorPaused()) { // local mount again,need to resume pair folder check pause flag
                                    FolderSyncPairManager.getInstance(mContext).resumePairFolder(globalPairFolderInfo.serverUniqueId, false, null, true, new String[]{pairFolderInfo.remotePath});
                                    pairInfoArrayList.add(pairFolderInfo);
                                    SyncFileManager.getInstance(mContext).doFolderSyncCheck(newPathIsRemount, globalPairFolderInfo.serverUniqueId, pairFolderInfo.localPath, pairFolderInfo.remotePath);
                                }
                            }
                        }

                        for (String key : mKeyMapping.keySet()) {
                            // Entries whose path did not change are skipped, since putting and
                            // then removing the same key would drop the pair from the local map.
                            if (mKeyMapping.get(key) == null || !mKeyMapping.get(key).equals(key)) {
                                globalPairFolderInfo.mPairFolderAsKeyLocalPath.put(mKeyMapping.get(key), globalPairFolderInfo.mPairFolderAsKeyLocalPath.get(key));
                                globalPairFolderInfo.mPairFolderAsKeyLocalPath.remove(key);
                            }
                        }

                    }
                    sharedPreferences.edit().putBoolean("preferences_external_sd_updating_pair_folder_info_path", false).commit();

                    // The UI hears only about pairs that were error-paused and sent to resume;
                    // pairs that were only moved are not reported.
                    if(pairInfoArrayList.size() > 0 && mUICallback != null){
                        mUICallback.onUpdateUI(globalPairFolderInfo.serverUniqueId, pairInfoArrayList);
                    }
                }
            }

            // Every pair whose local path lies under the ejected path is marked error-paused and
            // paused, so isCanResume reports it later and a mount event can resume it. Each
            // server's affected pairs are then reported to the UI.
            @Override
            public void onSDCardEject(String path) {
                path = SyncUtils.formatDir(path);

                ArrayList<PairFolderInfo> pairFolderInfoArrayList = new ArrayList<PairFolderInfo>();
                for (GlobalPairFolderInfo globalPairFolderInfo : mGlobalPairFolderInfo.values()) {
                    pairFolderInfoArrayList = new ArrayList<PairFolderInfo>();
                    for (String localPath : globalPairFolderInfo.mPairFolderAsKeyLocalPath.keySet()) {
                        if (localPath.startsWith(path)) {
                            PairFolderInfo pairFolderInfo = globalPairFolderInfo.mPairFolderAsKeyLocalPath.get(localPath);
                            // The error flag is set before the pause, so the isErrorPaused check
                            // in onSDCardMounted picks this pair up again on the next mount.
                            pairFolderInfo.setErrorPaused(true);
                            FolderSyncPairManager.getInstance(mContext).pausePairFolder(globalPairFolderInfo.serverUniqueId, null, pairFolderInfo.remotePath);
                            pairFolderInfoArrayList.add(pairFolderInfo);
                        }
                    }
                    if(pairFolderInfoArrayList.size() > 0 && mUICallback != null){
                        mUICallback.onUpdateUI(globalPairFolderInfo.serverUniqueId, pairFolderInfoArrayList);
                    }
                }
            }
        });
        //----
    }

    /**
     * Returns the state object for a server and creates it on first use. A null or empty id gets a
     * fresh object that is not stored in the map, so reads on it find no pairs.
     */
    private GlobalPairFolderInfo getGlobalPairFolderInfo(final String serverUniqueId) {
        GlobalPairFolderInfo result = null;
        if (!mGlobalPairFolderInfo.containsKey(serverUniqueId)) {
            result = new GlobalPairFolderInfo(serverUniqueId);
            if (serverUniqueId != null && !serverUniqueId.isEmpty())
                mGlobalPairFolderInfo.put(serverUniqueId, result);
        } else {
            result = mGlobalPairFolderInfo.get(serverUniqueId);
        }

        return result;
    }

    /**
     * Returns the live key set of the server map, not a copy, so it also shows servers added
     * later.
     */
    public Set<String> getPairFolderServerUniqueIdSet(){
        return mGlobalPairFolderInfo.keySet();
    }

    /**
     * Records a NAS real path against its shared folder for the server. Null paths, or a real path
     * equal to its shared path, are ignored by GlobalPairFolderInfo.setNasRealVsSharedFolder.
     */
    public void updateNasRealVsSharedFolder(final String serverUniqueId, final String nasRealPath, final String nasSharedPath){
        GlobalPairFolderInfo globalPairFolderInfo = getGlobalPairFolderInfo(serverUniqueId);
        globalPairFolderInfo.setNasRealVsSharedFolder(nasRealPath, nasSharedPath);
    }

    /**
     * Creates the single manager lazily, without synchronisation; the Context of the first call is
     * kept and later Context arguments are ignored.
     */
    public static FolderSyncPairManager getInstance(Context context) {
        if (ourInstance == null) {
            ourInstance = new FolderSyncPairManager(context);
        }
        return ourInstance;
    }

    /**
     * Loads every server's pairs once. Each file in the "sync" directory whose name starts with
     * "pairFolder" yields a server id from the rest of its name (a file named pairFolder followed
     * by S1 yields S1), and that id goes to readJson, which also loads the matching preference
     * file. pairServerPref files do not match the prefix, and a bare "pairFolder" file is skipped
     * because its id is empty.
     */
    public void initPairFolderInfo() {
        if (!mInitPairFolderInfo) {
            File dir = mContext.getExternalFilesDir("sync");
            if (!dir.exists()){
                dir.mkdirs();
            }
            for (File file : dir.listFiles()) {
                if (file.getName().startsWith(jsonPairFolderStoreFileName)) {
                    final String serverUniqueId = file.getName().substring(jsonPairFolderStoreFileName.length());
                    if (SyncUtils.isStringNotEmpty(serverUniqueId)) {
                        readJson(serverUniqueId);
                    }
                }
            }
            // Set external storage listener
            ExternalStorageReceiver.getInstance().init(mContext);
            mInitPairFolderInfo = true;
        }
    }
    /**
     * For displaying data only, should use #insertPairFolder or #delPairFolder directly to manage data
     */
    public void createPairFolderInfo(@NonNull final QCL_Session session, @Nullable ArrayList<String> remoteList,
                                     @Nullable ArrayList<String> localList, @Nullable ArrayList<String> nasRealList, ArrayList<EnumUtil.SyncMethod> methodList, ArrayList<Boolean> enableList, ArrayList<Boolean> isTeamFolderList) {

        // Rebuilds the server's pairs from parallel lists, where index i of every list describes
        // one pair. Only the remote and local lists are checked for equal length; the other lists
        // are read at the same index and must be at least as long. The remote map is cleared
        // first, so pairs missing from the lists disappear from memory, and the local map is then
        // rebuilt from it.
        if (session == null || remoteList == null || localList == null) {
            DebugLog.log("server is null");
            return;
        }

        if (remoteList.size() != localList.size()) {
            DebugLog.log("Size of remote and local is not equal");
            return;
        }

        GlobalPairFolderInfo globalPairFolderInfo = getGlobalPairFolderInfo(session.getServer().getUniqueID());
        synchronized (GlobalPairFolderInfo.mPairFolderObjLock) {
            PairFolderInfo pairFolderInfo;
            globalPairFolderInfo.mPairFolderAsKeyRemotePath.clear();

            for (int i = 0; i < remoteList.size(); i++) {
                String remotePath = remoteList.get(i);
                String localPath = localList.get(i);
                String realPath = nasRealList.get(i);
                EnumUtil.SyncMethod method = methodList.get(i);
                boolean enable = enableList.get(i);
                boolean isTeamFolder = isTeamFolderList.get(i);

                // New entries start with max log id -1; updateMaxQsyncId below fills in the real
                // ids.
                pairFolderInfo = new PairFolderInfo(mContext, session.getServer().getUniqueID(), session.getServer().getCuid(), localPath,
                        remotePath, realPath, method, enable, isTeamFolder, -1);
                globalPairFolderInfo.mPairFolderAsKeyRemotePath.put(remotePath, pairFolderInfo);

            }
        }
        updatePairLocalPathMapping(session.getServer().getUniqueID());

        //set max log id in each folder
        HashMap<String, Long> remoteMaxQsyncLogMap = getQsyncMaxLogMulti(session);
        // Ids are gathered in remoteList order, skipping paths the server returned no id for. If
        // any path is skipped, this list is shorter than remoteList, and updateMaxQsyncId then
        // changes nothing and writes no file.
        ArrayList<Long> maxTeamFolderLogList = new ArrayList<Long>();
        for (String path : remoteList) {
            if (remoteMaxQsyncLogMap.containsKey(path)) {
                maxTeamFolderLogList.add(remoteMaxQsyncLogMap.get(path));
            }
        }
        updateMaxQsyncId(session.getServer().getUniqueID(), session.getServer().getCuid(), remoteList, localList, nasRealList, methodList, enableList, isTeamFolderList, maxTeamFolderLogList);
    }

    /**
     * Add a folder pair.
     *
     * @param session
     * @param remotePath
     * @param localPath
     * @param isTeamFolder
     * @return
     */
    public boolean insertPairFolder(QCL_Session session, String remotePath, String localPath, String nasRealPath, EnumUtil.SyncMethod syncMethod, boolean enable, boolean isTeamFolder) {
        // The pair is stored only when a max log id other than -1 comes back; -1 is returned, for
        // example, when the network is down. The one-element array receives the team folder log id
        // from the same request and starts at -1, so an unset value is never stored.
        boolean result = false;
        Long[] maxTeamFolderLog = {-1L};
        long defaultMaxQsyncLog = getQsyncMaxLogSingle(session, remotePath, maxTeamFolderLog);

        if (defaultMaxQsyncLog != -1) {
            String serverUniqueId = session.getServer().getUniqueID();
            PairFolderInfo pairFolderInfo = new PairFolderInfo(mContext, serverUniqueId, session.getServer().getCuid(), localPath, remotePath, nasRealPath, syncMethod, enable, isTeamFolder, defaultMaxQsyncLog);
            GlobalPairFolderInfo globalPairFolderInfo = getGlobalPairFolderInfo(serverUniqueId);
            synchronized (GlobalPairFolderInfo.mPairFolderObjLock) {
                // The shared root of the remote path is paired with the NAS real path, which lets
                // getSharedFolderPathByRealPath translate real paths back into shared paths.
                String sharedPath = SyncUtils.formatDir(SyncUtils.getRootFolder(remotePath));
                globalPairFolderInfo.mPairFolderAsKeyRemotePath.put(remotePath, pairFolderInfo);
                globalPairFolderInfo.mPairFolderAsKeyLocalPath.put(localPath, pairFolderInfo);
                globalPairFolderInfo.setNasRealVsSharedFolder(pairFolderInfo.nasRealPath, sharedPath);
                if (maxTeamFolderLog[0] > -1) {
                    globalPairFolderInfo.mPairServerPreference.setMaxTeamFolderLog(maxTeamFolderLog[0]);
                }
                // Called before writeJson, so whatever it records is already in the saved entry;
                // isCanResume later compares the stored UUID with the card that is inserted.
                pairFolderInfo.setSdcardUUID(mContext);
                writeJson(serverUniqueId);
            }

            // Matches a prefix such as "/storage/1111-2222/", that is, two runs of word characters
            // joined by a dash. When it matches, the prefix is remembered as the eject path that
            // onSDCardMounted compares against.
            final String externalSDPath = SyncUtils.getMatchedString("\\/storage\\/[\\w]+-[\\w]+\\/", localPath);
            if (SyncUtils.isStringNotEmpty(externalSDPath)) {
                SharedPreferences sharedPreferences = mContext.getSharedPreferences("storage_info", Context.MODE_PRIVATE);
                sharedPreferences.edit().putString("external_sd_path_while_eject", externalSDPath).commit();
            }
            result = true;
        } else {
            // On failure the user sees an error dialog, and nothing is stored or written.
            QBU_DialogManagerV2.showMessageDialog(mContext, mContext.getString(R.string.error),
                    mContext.getString(R.string.add_pair_folder_fail), android.R.string.ok, null);
        }

        return result;
    }

    /**
     * Del a folder pair
     *
     * @param remotePath
     * @return
     */
    public boolean delPairFolder(@Nullable String remotePath, @NonNull final QCL_Server server, boolean needRemoveFolderSyncOnServer, boolean deleteLocal) {

        // Returns true only when a pair existed under remotePath. A pending PairFolderAdd job for
        // the same path is cancelled first, so the add does not run alongside the removal.
        boolean result = false;
        String serverUniqueId = server.getUniqueID();

        if (mFolderSyncPairThreadPool != null && !mFolderSyncPairThreadPool.isShutdown()){
            if (mFolderSyncPairThreadPool.hasThreadByName(remotePath)) {
                boolean isRemoved = mFolderSyncPairThreadPool.shutdownNowByName(remotePath);
                DebugLog.log("180930 - Thread Pool remove job:" + remotePath + ", isRemoved:" + isRemoved);
            }
        }


        ArrayList<String> localFiles = new ArrayList<>();
        ArrayList<FileItem> deleteFilesOnRemote = new ArrayList<>();

        if (deleteLocal) {
            String localFolderRooth = getFolderSyncLocalDir(serverUniqueId, remotePath);
            localFiles.add(localFolderRooth);
            SyncFileManager.getLocalFolderItemRecursive(localFiles, new QCL_File(mContext, localFolderRooth));

            for (String localFile : localFiles) {
                String remoteFile = getFolderSyncRemoteDir(serverUniqueId, localFile);
                boolean isDir = SyncUtils.isDirectoryByPath(localFile);
                FileItem fileItem = SyncUtils.genBasicFileItem(mContext, null, isDir, remoteFile, localFile, "");
                fileItem.setServerUniqueId(serverUniqueId);
                deleteFilesOnRemote.add(fileItem);
            }
            localFiles.clear();
        }

        // The paused entry is dropped before the pair maps, so isPairFolderPausedSet stops
        // matching this path even when no pair is found.
        removePairFolderPaused(serverUniqueId, remotePath);
        GlobalPairFolderInfo globalPairFolderInfo = getGlobalPairFolderInfo(serverUniqueId);
        PairFolderInfo pairFolderInfo;
        synchronized (GlobalPairFolderInfo.mPairFolderObjLock) {
            // The entry is removed under the lock, and the returned value tells whether there is
            // anything left to tear down.
            pairFolderInfo = globalPairFolderInfo.mPairFolderAsKeyRemotePath.remove(remotePath);
        }
        if (pairFolderInfo != null) {
            synchronized (GlobalPairFolderInfo.mPairFolderObjLock) {
                globalPairFolderInfo.removeNasRealVsSharedFolder(remotePath);
            }
            synchronized (GlobalPairFolderInfo.mPairFolderObjLock) {
                // The local key comes from the removed entry, and the JSON is rewritten while the
                // lock is still held, so the file matches memory.
                globalPairFolderInfo.mPairFolderAsKeyLocalPath.remove(pairFolderInfo.localPath);
                writeJson(serverUniqueId);
            }
            // Once the maps are updated, log processing and queued transfers in both directions
            // are stopped for the folder. Its file records are then removed, and also removed on
            // the server when needRemoveFolderSyncOnServer is set.
            FolderSyncManager.getInstance(mContext).stopProcessQsyncLog(serverUniqueId, Arrays.asList(remotePath), true);
            TransferManager.getInstance().removeFolderSyncItem(TransferStatusDefineValue.TypeCode.TYPE_SYNC_DOWNLOAD, serverUniqueId, remotePath);
            TransferManager.getInstance().removeFolderSyncItem(TransferStatusDefineValue.TypeCode.TYPE_SYNC_UPLOAD, serverUniqueId, remotePath);
            SyncProcessHelper.getInstance(mContext).removeAllFileInfoByRemote(true, remotePath, server, needRemoveFolderSyncOnServer);
            if (deleteLocal) {
                SyncFileManager.getInstance(mContext).notTriggerEventDelete(pairFolderInfo.localPath, true);
            }

            result = true;
        }

        // also remove the accepted team folders when the team folder root is removed
        if (result && remotePath.equals("/home/.Qsync/")) {
            // Each accepted team folder path is deleted through the same method, with server-side
            // removal always on, and its acceptance preference is then dropped. qtf paths never
            // equal the team root, so the recursion goes only one level deep.
            Set<String> teamfolder = TeamFolderManager.getInstance().getAcceptTeamFolderQtfSetPref(mContext, serverUniqueId);
            for (String qtfPath : teamfolder){
                delPairFolder(qtfPath, server, true , deleteLocal);
                TeamFolderManager.getInstance().removeAcceptTeamFolderPref(mContext, serverUniqueId, true, qtfPath);
            }
        }
        return result;
    }


    /**
     * Stops syncing one remote folder and deletes its offline, synced-view and transfer database
     * rows and its file observers; the pair maps and the JSON files are left as they are. The path
     * is split with commons-io: "/Photos/trip" gives folder "/Photos/" and name "trip", while
     * "/Photos/trip/" gives folder "/Photos/trip/" and an empty name.
     */
    void disablePairFolder(@Nullable String remotePath, @NonNull final QCL_Server server, boolean deleteLocal) {

        String serverUniqueId = server.getUniqueID();

        FolderSyncManager.getInstance(mContext).stopProcessQsyncLog(serverUniqueId, Arrays.asList(remotePath), true);
        TransferManager.getInstance().removeFolderSyncItem(TransferStatusDefineValue.TypeCode.TYPE_SYNC_DOWNLOAD, serverUniqueId, remotePath);
        TransferManager.getInstance().removeFolderSyncItem(TransferStatusDefineValue.TypeCode.TYPE_SYNC_UPLOAD, serverUniqueId, remotePath);

        String folder = FilenameUtils.getFullPath(remotePath);
        String name = FilenameUtils.getName(remotePath);
        OfflineFileInfoDatabaseManager.getInstance().deleteByRemotePath(true, server.getNASUid(), server.getNasUserId(), folder, name);
        SyncedViewDatabaseManager.getInstance().deleteByRemotePath(true, server.getNASUid(), server.getNasUserId(), folder, name);
        QsyncTransferDatabaseManager.getInstance().deleteByRemotePath(true, server.getNASUid(), server.getNasUserId(), folder, name);
        SyncFileManager.getInstance(mContext).removeFileObserverByRemoteList(serverUniqueId, Arrays.asList(remotePath));
    }


    /**
     * Unknown paths change nothing and write no file. The flag stored here is what
     * getPairFolderSyncingCount counts.
     */
    public void updatePairFolderInfoSyncingStatus(String serverUniqueId, String remoteDir, boolean isSyncing) {

        GlobalPairFolderInfo globalPairFolderInfo = getGlobalPairFolderInfo(serverUniqueId);

        if (globalPairFolderInfo.mPairFolderAsKeyRemotePath != null) {
            synchronized (GlobalPairFolderInfo.mPairFolderObjLock) {
                // team folder paths are tracked under the team folder root
                if( remoteDir.startsWith("qtf://")){
                    remoteDir = "/home/.Qsync/";
                }
                PairFolderInfo pairFolderInfo = globalPairFolderInfo.mPairFolderAsKeyRemotePath.get(remoteDir);
                if (pairFolderInfo != null) {
                    pairFolderInfo.isSyncing = isSyncing;
                    writeJson(serverUniqueId);
                }
            }
        }
    }


    /**
     * Replaces the remote-keyed entry and saves it. The local-keyed map keeps its previous object
     * until updatePairLocalPathMapping or readJson rebuilds it.
     */
    public void updatePairFolderInfo(String serverUniqueId, String remoteDir, PairFolderInfo pairFolderInfo) {
        GlobalPairFolderInfo globalPairFolderInfo = getGlobalPairFolderInfo(serverUniqueId);

        if (globalPairFolderInfo.mPairFolderAsKeyRemotePath != null) {
            synchronized (GlobalPairFolderInfo.mPairFolderObjLock) {
                globalPairFolderInfo.mPairFolderAsKeyRemotePath.put(remoteDir, pairFolderInfo);
                writeJson(serverUniqueId);
            }
        }
    }

    /**
     * Stores the newest processed log id of an existing pair and saves it. Returns true whenever
     * the server's remote map exists.
     */
    protected boolean updateMaxQsyncIdByRemotePath(String serverUniqueId, String remoteDir, long maxQsyncLog) {
        GlobalPairFolderInfo globalPairFolderInfo = getGlobalPairFolderInfo(serverUniqueId);

        if (globalPairFolderInfo.mPairFolderAsKeyRemotePath != null) {
            synchronized (GlobalPairFolderInfo.mPairFolderObjLock) {
                PairFolderInfo pairFolderInfo = globalPairFolderInfo.mPairFolderAsKeyRemotePath.get(remoteDir);
                pairFolderInfo.maxQsyncLog = maxQsyncLog;
                writeJson(serverUniqueId);
            }
            return true;
        } else {
            return false;
        }
    }
    /**
     * Stores the team folder log id in the server preference and saves both files.
     * getQsyncLogByCgiMulti compares the server's id with this value to decide whether team folder
     * logs need processing.
     */
    protected void updateMaxTeamFolderId(String serverUniqueId, long maxTeamFolderLog) {
        GlobalPairFolderInfo globalPairFolderInfo = getGlobalPairFolderInfo(serverUniqueId);

        synchronized (GlobalPairFolderInfo.mPairFolderObjLock) {
            globalPairFolderInfo.mPairServerPreference.setMaxTeamFolderLog(maxTeamFolderLog);
            writeJson(serverUniqueId);
        }
    }

    /**
     * Applies max log ids to the pairs in remoteList, which must be as long as
     * maxTeamFolderLogList, or nothing happens. numberToCheck walks all lists together: a known
     * pair gets only its new id, and an unknown one is created from the parallel lists at the same
     * index. Example: remoteList [/A/, /B/] with ids [40, 55] and only /A/ known sets /A/ to 40
     * and creates /B/ with 55. The local map is then rebuilt and both files are written.
     */
    private void updateMaxQsyncId(String serverUniqueId, String cuid, ArrayList<String> remoteList,
                                  ArrayList<String> localList, ArrayList<String> realPathList,
                                  ArrayList<EnumUtil.SyncMethod> syncMethodList,
                                  ArrayList<Boolean> enabledList,
                                  ArrayList<Boolean> isTeamFolderList,
                                  ArrayList<Long> maxTeamFolderLogList) {
        if (remoteList != null && maxTeamFolderLogList != null && remoteList.size() == maxTeamFolderLogList.size()) {
            int numberToCheck = 0;
            GlobalPairFolderInfo globalPairFolderInfo = getGlobalPairFolderInfo(serverUniqueId);
            synchronized (GlobalPairFolderInfo.mPairFolderObjLock) {
                for (String path : remoteList) {

                    if (globalPairFolderInfo.mPairFolderAsKeyRemotePath.containsKey(path)) {
                        globalPairFolderInfo.mPairFolderAsKeyRemotePath.get(path).maxQsyncLog = maxTeamFolderLogList.get(numberToCheck);
                        numberToCheck++;
                    } else { //insert not created new PairFolderInfo

                        String remotePath = remoteList.get(numberToCheck);
                        String localPath = localList.get(numberToCheck);
                        String realPath = realPathList.get(numberToCheck);
                        EnumUtil.SyncMethod syncMethod = syncMethodList.get(numberToCheck);
                        boolean enable = enabledList.get(numberToCheck);
                        boolean isTeamFolder = isTeamFolderList.get(numberToCheck) ;

                        PairFolderInfo pairFolderInfo = new PairFolderInfo(mContext, serverUniqueId, cuid, localPath, remotePath, realPath, syncMethod, enable, isTeamFolder, maxTeamFolderLogList.get(numberToCheck));
                        globalPairFolderInfo.mPairFolderAsKeyRemotePath.put(path, pairFolderInfo);
                        numberToCheck++;
                    }
                }
                updatePairLocalPathMapping(serverUniqueId);
                writeJson(serverUniqueId);
            }
        }
    }

    //sync

    /**
     * Full scan of all enabled pair folders of the server.
     *
     * @param onFinishScanCallback
     */
    public void startFolderSyncFullScan(@NonNull final String serverUniqueId,
                                        @Nullable final SyncFileManager.OnSetFolderSync onFinishScanCallback) {

        // A null or empty id returns at once. Only enabled pairs are listed for the scan, and when
        // none is enabled no thread is started.
        if (serverUniqueId == null || serverUniqueId.isEmpty()) return;
        ArrayList<PairFolderInfo> pairFolderInfoList = getPairFolderInfoList(serverUniqueId);
        final ArrayList<String> remoteList = new ArrayList<>();
        if (pairFolderInfoList.size() > 0) {
            for (PairFolderInfo pairFolderInfo : pairFolderInfoList) {
                if (pairFolderInfo.enabled) {
                    remoteList.add(pairFolderInfo.remotePath);
                }
            }
        }

        if (remoteList.size() > 0) {
            // The session and the network requests run on a new thread. onFinishScanCallback is
            // passed on to ReScanFolderSync and is not called here.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    QCL_Server server = new QBW_ServerController(mContext).getServer(serverUniqueId);
                    QCL_Session session = SessionManager.getSingletonObject().acquireSession(server, new QBW_CommandResultController());
                    if (session != null && session.isValid()) {
                        ArrayList<Long> maxTeamFolderLogList = new ArrayList<Long>();

                        // Both names refer to the same list object as remoteList, so the retainAll
                        // below trims all three before they reach ReScanFolderSync.
                        final ArrayList<String> toDisableList = remoteList;
                        final ArrayList<String> toDisableListRemote = remoteList;

                        HashMap<String, Long> remoteMaxQsyncLogMap = getQsyncMaxLogMulti(session);
                        // Paths without an id, such as permission-denied ones, are left out.
                        remoteList.retainAll(remoteMaxQsyncLogMap.keySet());
                        // Ids are gathered in the trimmed list's order, so id i belongs to path i.
                        // The "notify" entry is never included, because retainAll kept only pair
                        // paths.
                        for (String path : remoteList) {
                            maxTeamFolderLogList.add(remoteMaxQsyncLogMap.get(path).longValue());
                        }

                        SyncFileManager.getInstance(mContext).ReScanFolderSync(false, onFinishScanCallback,
                                maxTeamFolderLogList, toDisableList, toDisableListRemote);
                    } else {
                        DebugLog.log("startFolderSyncFullScanSingle session is null or not valid");
                    }
                }
            });
            thread.start();
        }
    }

    /**
     * Full scan of a single pair folder (and its team folders for the team folder root).
     *
     * @param onSetFolderSync
     * @param pairFolderInfo
     */
    public void startFolderSyncFullScanSingle(final boolean isDoMerge, final PairFolderInfo pairFolderInfo, final SyncFileManager.OnSetFolderSync onSetFolderSync) {
        // Runs on a new thread and rescans the pair's path with ReScanFolderSync; when the pair is
        // the team root "/home/.Qsync/", every team folder pair is added. With isDoMerge the id
        // list stays null. Otherwise ids are fetched for exactly these paths, and a null map,
        // which means no session, ends the thread without calling onSetFolderSync.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String serverUniqueId = pairFolderInfo.serverUniqueId;
                QCL_Server server = new QBW_ServerController(mContext).getServer(serverUniqueId);
                QCL_Session session = SessionManager.getSingletonObject().acquireSession(server, new QBW_CommandResultController());

                ArrayList<Long> maxTeamFolderLogList = null;
                final ArrayList<String> remoteList = new ArrayList<>();
                remoteList.add(pairFolderInfo.remotePath);

                if ( pairFolderInfo.remotePath.equals("/home/.Qsync/")) {
                    remoteList.addAll(getPairFolderTeamFolderList(serverUniqueId));
                }

                if (!isDoMerge) {
                    maxTeamFolderLogList = new ArrayList<Long>();
                    HashMap<String, Long> remoteMaxQsyncLogMap = getQsyncMaxLogMulti(session, remoteList);
                    if (remoteMaxQsyncLogMap == null) {
                        DebugLog.log("startFolderSyncFullScanSingle session is null");
                        return;
                    }
                    for (String path : remoteList) {
                        maxTeamFolderLogList.add(remoteMaxQsyncLogMap.get(path));
                    }
                }
                SyncFileManager.getInstance(mContext).ReScanFolderSync(false, onSetFolderSync, maxTeamFolderLogList, remoteList, remoteList);
            }
        });
        thread.start();

    }

    /**
     * For normal scene, which doesn't cause by action of user
     */
    @QsyncAnnotation.non_UiThread
    public void startFolderSync(final FolderSyncManager.IFolderSyncListener folderSyncListener) {
        // A null session makes getQsyncLogByCgiMulti look up the folder sync server from
        // preferences and acquire its own session, with all network work on the caller's thread.
        getQsyncLogByCgiMulti(null, folderSyncListener);
    }

    /**
     * Requests ids for every enabled pair of the session's server that is not marked
     * permission-denied.
     */
    @QsyncAnnotation.non_UiThread
    HashMap<String, Long> getQsyncMaxLogMulti(@NonNull QCL_Session session) {
        return getQsyncMaxLogMulti(session, null);
    }

    /**
     * Asks the server for max log ids in one request and returns a map from path to id, plus a
     * "notify" key for the extra trailing value. Example: paths [/A/, /B/] answered with [10, 20,
     * 5] give {/A/:10, /B/:20, notify:5}. Returns null only for a null session, and an empty map
     * when the request returns null. An explicit toCheckRemoteList is used as given, disabled
     * paths included.
     */
    @QsyncAnnotation.non_UiThread
    HashMap<String, Long> getQsyncMaxLogMulti(@NonNull QCL_Session session, @Nullable List<String> toCheckRemoteList) {
        if (session == null)
            return null;
        HashMap<String, Long> remoteMaxQsyncLogMap = new HashMap<>();

        ArrayList<String> localList = new ArrayList<>();
        ArrayList<EnumUtil.SyncMethod> methodList = new ArrayList<>();
        ArrayList<Boolean> enableList = new ArrayList<>();

        QBW_CommandResultController cmdRsltCtrl = new QBW_CommandResultController();
        ArrayList<String> remoteList = new ArrayList<>();
        // Without an explicit list, disabled and permission-denied pairs are left out, so no id is
        // requested for them.
        if (toCheckRemoteList == null) {
            GlobalPairFolderInfo globalPairFolderInfo = getGlobalPairFolderInfo(session.getServer().getUniqueID());
            synchronized (GlobalPairFolderInfo.mPairFolderObjLock) {
                for (PairFolderInfo pairFolderInfo : globalPairFolderInfo.mPairFolderAsKeyRemotePath.values()) {
                    if (pairFolderInfo.enabled && !pairFolderInfo.isPermissionDeny()) {
                        remoteList.add(pairFolderInfo.remotePath);
                        localList.add(pairFolderInfo.localPath);
                        methodList.add(pairFolderInfo.syncMethod);
                        enableList.add(pairFolderInfo.enabled);
                    } else {
                        DebugLog.log("Not getting maxlog, path:" + pairFolderInfo.remotePath + ", enable:"
                                + pairFolderInfo.enabled+", access:" + pairFolderInfo.isPermissionDeny());
                    }
                }
            }
        } else {
            remoteList.addAll(toCheckRemoteList);
        }
        ArrayList<Long> maxTeamFolderLogList = ListController.getQsyncMaxLogMulti(session, remoteList, cmdRsltCtrl);

        DebugLog.log("[SYNC] - Qsync max log Id : " + maxTeamFolderLogList);

        if (maxTeamFolderLogList == null) {
            return remoteMaxQsyncLogMap;
        }
        int i = 0;
        // Ids are matched to paths by position, so the server's answer must follow remoteList's
        // order.
        for (String path: remoteList){
            remoteMaxQsyncLogMap.put(path, maxTeamFolderLogList.get(i));
            i++;
        }
        // the entry after the folders holds the team folder max log
        if (i > 0){
            remoteMaxQsyncLogMap.put("notify", maxTeamFolderLogList.get(i));
        }
        return remoteMaxQsyncLogMap;
    }

    /**
     * Returns -1 without any request when the network is down. Otherwise it returns the value from
     * ListController.getQsyncMaxLog and writes the team folder id into teamFolderMaxLogID[0].
     */
    private long getQsyncMaxLogSingle(QCL_Session session, String remoteDir, Long[] teamFolderMaxLogID){
        long result_qsync_log_id;
        if (!QCL_NetworkCheck.isNetworkAvailable(mContext)) {
            DebugLog.log("[SYNC] - getQsyncMaxLogSingle, network is not available");
            return -1;
        }
        QBW_CommandResultController cmdRsltCtrl = new QBW_CommandResultController();
        result_qsync_log_id = ListController.getQsyncMaxLog(session, remoteDir, teamFolderMaxLogID, cmdRsltCtrl);

        DebugLog.log("[SYNC] - Qsync max log Id : " + result_qsync_log_id);

        return result_qsync_log_id;
    }

    /**
     * Refreshes the permission and real-path state of each non-team pair from the NAS share list.
     * The list request is sent first, and the result is then read back from the JSON file at
     * JsonFilePath.getRemoteFolderList; if that file is missing, nothing changes. Share names
     * starting with "Qsync" are recorded as "/home/.Qsync/" so they match the team root key.
     */
    private void getRemoteDirWritePermission(final Context context, final QCL_Session session, final String serverUniqueId) {
        ListController.getShareFolderList(session, context, false, new QBW_CommandResultController());
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);

        String jsonPath = JsonFilePath.getRemoteFolderList(context, serverUniqueId);

        File jsonFile = new File(jsonPath);
        if (jsonFile.exists()) {
            HashMap<String , Integer> mFolder_Privilege = new HashMap<>();
            try {
                qbox_get_syncing_folder_list qbox_res = mapper.readValue(jsonFile, qbox_get_syncing_folder_list.class);

                for ( qbox_get_syncing_folder_list.folderItem folderItemItem : qbox_res.getFolder()) {
                    String remoteDir = folderItemItem.getName();
                    if (remoteDir.startsWith("Qsync")) {
                        remoteDir = "/home/.Qsync/";
                    }
                    mFolder_Privilege.put(SyncUtils.formatDir(remoteDir),folderItemItem.getPrivilege());
                }

                GlobalPairFolderInfo globalPairFolderInfo = getGlobalPairFolderInfo(serverUniqueId);
                BiMap<String, String> inversedNasRealVsSharedFolder = globalPairFolderInfo.getInversedNasRealVsSharedFolder();


                synchronized (GlobalPairFolderInfo.mPairFolderObjLock) {
                    for (PairFolderInfo pairFolderInfo : globalPairFolderInfo.mPairFolderAsKeyRemotePath.values()) {
                        if (pairFolderInfo.isTeamFolder) {
                            continue;
                        }

                        String shareFolderName = SyncUtils.getRootFolder(pairFolderInfo.remotePath);

                        if (shareFolderName.startsWith("qtf://")) {
                            shareFolderName = "/home/.Qsync/";
                        }

                        final boolean isOriginalPermissionDeny = pairFolderInfo.isPermissionDeny();

                        // A missing share, or privilege 0, counts as denied; any other privilege
                        // value clears the flag.
                        if (null == mFolder_Privilege.get(shareFolderName) || mFolder_Privilege.get(shareFolderName) == 0) {

                            pairFolderInfo.setPermissionDeny(true);

                        } else {
                            pairFolderInfo.setPermissionDeny(false);
                        }

                        // A share missing from the list error-pauses the pair. The nested pause
                        // locks the same monitor again, which Java allows because monitors are
                        // reentrant.
                        if (null == mFolder_Privilege.get(shareFolderName)) {

                            FolderSyncPairManager.getInstance(mContext).pausePairFolderByErrorPause(serverUniqueId, null, pairFolderInfo.remotePath);
                        } else {

                            // The inverse map is keyed by shared root. When the root is mapped to
                            // a different real path than the one the pair stored, the pair is
                            // marked real-path-lost and error-paused. When the root is not mapped
                            // at all, an error-paused pair is resumed quietly.
                            boolean isRealPathExist = inversedNasRealVsSharedFolder.containsKey(shareFolderName);
                            if (isRealPathExist) {
                                String checkSharedFolderName = inversedNasRealVsSharedFolder.get(shareFolderName);
                                if (null == checkSharedFolderName || !checkSharedFolderName.equals(pairFolderInfo.nasRealPath)) {
                                    pairFolderInfo.setNasRealPathLost(true);
                                    FolderSyncPairManager.getInstance(mContext).pausePairFolderByErrorPause(serverUniqueId, null, pairFolderInfo.remotePath);
                                }
                            } else {
                                if(pairFolderInfo.isErrorPaused()){
                                    // use quiet resume
                                    FolderSyncPairManager.getInstance(mContext).resumePairFolder(serverUniqueId, false, null, true, pairFolderInfo.remotePath);
                                }
                            }

                        }

                        // Only a change of the denied flag restarts the transfer status query for
                        // the folder, so unchanged pairs cause no extra requests.
                        if (isOriginalPermissionDeny != pairFolderInfo.isPermissionDeny()) {
                            TransferStatusManager.getInstance(mContext).startQueryTransferStatusList(mContext, serverUniqueId, pairFolderInfo.remotePath, null);
                        }
                    }
                }


            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Get Qsync update by qsync log API for ALL pair folder.
     *
     * @param session          : get from caller, null to acquire one for the folder sync server
     */
    @QsyncAnnotation.non_UiThread
    private void getQsyncLogByCgiMulti( @Nullable QCL_Session session, final FolderSyncManager.IFolderSyncListener folderSyncListener) {

            // Runs one sync round for the folder sync server named in preferences. It returns
            // early without network or without pairs, checks or acquires a session, refreshes
            // permissions, fetches all max log ids and processes team folder logs when their id
            // changed. For each pair it then chooses between no work, an incremental fetch and a
            // full rescan.
            if (!QCL_NetworkCheck.isNetworkAvailable(mContext)) {
                DebugLog.log("[SYNC] - getQsyncLogByCgiMulti, network is not available");
                return;
            }
            // The server comes from preferences, not from the session argument. A missing key
            // gives an empty id whose state object holds no pairs, so the method returns below.
            String serverUniqueId = mPreferences.getString("folder_sync_server_uniqueid", "");
            GlobalPairFolderInfo globalPairFolderInfo = getGlobalPairFolderInfo(serverUniqueId);
            synchronized (GlobalPairFolderInfo.mPairFolderObjLock) {
                if (globalPairFolderInfo.mPairFolderAsKeyRemotePath == null || globalPairFolderInfo.mPairFolderAsKeyRemotePath.size() == 0) {
                    return;
                }
            }

            if (session != null) {
                // A caller's session is used only when its NAS uid equals the one stored for the
                // folder sync server.
                if (!session.getServer().getNASUid().equals(mPreferences.getString("folder_sync_server_uid", ""))) {
                    DebugLog.log("[SYNC] - Login a server but not set as FOLDER SYNC");
                    return;
                }
            } else {
                // Without a session, the server registered for folder sync monitoring is
                // preferred, with the plain server record as fallback. The session manager is set
                // up on first use before a session is acquired.
                QCL_Server server = new QBW_ServerController(mContext).getMonitorServer(serverUniqueId, TransferTaskParam.SyncType.FOLDER_SYNC.ordinal());
                if (server == null) {
                    server = new QBW_ServerController(mContext).getServer(serverUniqueId);
                }
                if (!QBW_SessionManager.getSingletonObject().isInited()) {
                    QBW_SessionManagerConfiguration config = new QBW_SessionManagerConfiguration.Builder(mContext)
                            .setAuthenticationAPI(new AuthController(mContext))
                            .seLoginStatusListener(null)
                            .setSupportRedirect(true)
                            .build();
                    QBW_SessionManager.getSingletonObject().init(config);
                }
                session = SessionManager.getSingletonObject().acquireSession(server, new QBW_CommandResultController());
            }

            if (session == null || !session.isValid()) {
                DebugLog.log("session is not valid");
                return;
            }
            // Permission flags are refreshed before ids are requested, so newly denied pairs are
            // left out of the query made by getQsyncMaxLogMulti.
            getRemoteDirWritePermission(mContext, session, serverUniqueId);

            HashMap<String, Long> remoteMaxQsyncLogMap = getQsyncMaxLogMulti(session);
            ArrayList<String> fullScanRemoteList = new ArrayList<>();
            ArrayList<Long> fullScanMaxTeamFolderLogList = new ArrayList<>();


            synchronized (GlobalPairFolderInfo.mPairFolderObjLock) {

                // The team folder id is the extra "notify" value. Only a non-negative id that
                // differs from the stored one starts team folder log processing.
                if( null != remoteMaxQsyncLogMap.get("notify")){
                    long maxTeamFolderLog = remoteMaxQsyncLogMap.get("notify");
                    if ( maxTeamFolderLog >= 0 && maxTeamFolderLog != globalPairFolderInfo.mPairServerPreference.getMaxTeamFolderLog()) {
                        FolderSyncManager.getInstance(mContext).processTeamFolderLog(serverUniqueId,maxTeamFolderLog, folderSyncListener);
                    }
                }

                // Starts true and turns false once any pair's stored id is ahead of the server's.
                // forceFullScan passes it on as the first argument of ReScanFolderSync.
                boolean isNeedFullScan = true;
                Set<String> isNeedLogProcessed = new HashSet<>();
                for (PairFolderInfo pairFolderInfo : globalPairFolderInfo.mPairFolderAsKeyRemotePath.values()) {
                    //skip max qsync log id to avoid disable the pair folder and got the error log
                    if (!pairFolderInfo.enabled) {
                        DebugLog.log("Share folder is disabled => " + pairFolderInfo.remotePath);
                        continue;
                    }
                    // Pairs with no id in the answer, such as denied ones, are skipped this round.
                    if (!remoteMaxQsyncLogMap.containsKey(pairFolderInfo.remotePath)) {
                        continue;
                    }

                    long maxQsyncLog = pairFolderInfo.maxQsyncLog;
                    long maxLogId = remoteMaxQsyncLogMap.get(pairFolderInfo.remotePath);

                    // Decision for each pair, with stored id S and server id M. S 500 and M 300
                    // forces a rescan and clears isNeedFullScan. M at or below 0 calls
                    // processQsyncLog. S 300 and M 300 means nothing new. S 100 and M 2500 differ
                    // by 2400, which is over 2000, so a rescan is forced. S 100 and M 150 requests
                    // the logs between the two ids.
                    if ( maxLogId > 0 && maxQsyncLog > maxLogId) {  // for NAS restore to old version data, need to force full scan
                        //reset all
                        fullScanRemoteList.add(pairFolderInfo.remotePath);
                        fullScanMaxTeamFolderLogList.add(maxLogId);
                        isNeedFullScan = false;
                        DebugLog.log("[SYNC] - HBS restore and force full scan, path:" + pairFolderInfo.remotePath + ", maxLogId:" + maxLogId );
                        continue;
                    }

                    else if (maxLogId <= 0) {
                        DebugLog.log("[SYNC] - Get max QsyncLog error");
                        FolderSyncManager.getInstance(mContext).processQsyncLog(folderSyncListener);

                        continue;
                    }
                    DebugLog.log("200309 - prevLogId:" + maxQsyncLog + ", maxLogId:" + maxLogId);
                    if (maxQsyncLog == maxLogId) {
                        DebugLog.log("[SYNC] - No new qsyc log was added, path:" + pairFolderInfo.remotePath);
                        FolderSyncManager.getInstance(mContext).processQsyncLog(folderSyncListener);

                        continue;
                    } else if (Math.abs(maxLogId - maxQsyncLog) > 2000) {
                        DebugLog.log("[SYNC] - Do sync again due to qsync log is over 2000, path:" + pairFolderInfo.remotePath);
                        fullScanRemoteList.add(pairFolderInfo.remotePath);
                        fullScanMaxTeamFolderLogList.add(maxLogId);

                    } else {

                        // A pair stored as "admin" is fetched under SyncUtils.formatDir of
                        // "/home/.Qsync" instead of its own path.
                        String toProcessRemotePath = pairFolderInfo.remotePath;
                        if (pairFolderInfo.remotePath.equals("admin")) {
                            toProcessRemotePath = SyncUtils.formatDir("/home/.Qsync");
                        }
                        String toProcessLocalPath = pairFolderInfo.localPath;
                        FolderSyncManager.getInstance(mContext).requestGetQsyncLog(session, folderSyncListener, maxLogId, toProcessRemotePath, toProcessLocalPath, maxQsyncLog);
                    }


                }
                // Called once after the loop, still holding the lock; with an empty list
                // forceFullScan does nothing. The "Over2000" argument appears only in its log
                // line.
                forceFullScan("Over2000", isNeedFullScan, session.getServer(), serverUniqueId, fullScanRemoteList, fullScanMaxTeamFolderLogList);

            }

    }

    /**
     * Resets the listed folders and rescans them. Log processing is stopped, queued sync transfers
     * in both directions are paused and removed, and every incomplete sync row of the server in
     * the transfer database is deleted, not only the rows of these folders. ReScanFolderSync then
     * starts. The lists are parallel: fullScanMaxTeamFolderLogList[i] belongs to
     * fullScanRemoteList[i].
     */
    private void forceFullScan(String whereCome, boolean isNeedFullScan, QCL_Server server, String serverUniqueId, ArrayList<String> fullScanRemoteList, ArrayList<Long> fullScanMaxTeamFolderLogList ) {
        if( fullScanRemoteList.size() > 0 ){
            DebugLog.log("200722 - handle forceFullScan special case, from:"+whereCome);
            FolderSyncManager.getInstance(mContext).stopProcessQsyncLog(serverUniqueId, fullScanRemoteList, true);

            TransferManager tm = TransferManager.getInstance();

            tm.pauseTask(TransferStatusDefineValue.TypeCode.TYPE_SYNC_DOWNLOAD, FileListDefineValue.DONE_PAIR_FOLDER_PAUSE, fullScanRemoteList);
            tm.pauseTask(TransferStatusDefineValue.TypeCode.TYPE_SYNC_UPLOAD, FileListDefineValue.DONE_PAIR_FOLDER_PAUSE, fullScanRemoteList);

            for (String remoteDir : fullScanRemoteList) {
                tm.removeFolderSyncItem(TransferStatusDefineValue.TypeCode.TYPE_SYNC_DOWNLOAD, serverUniqueId, remoteDir);
                tm.removeFolderSyncItem(TransferStatusDefineValue.TypeCode.TYPE_SYNC_UPLOAD, serverUniqueId, remoteDir);
            }

            ArrayList<FileItem> fileInfoList =
                    TransferManager.getInstance().getDBTransferAllIncompleteList(server, TransferStatusDefineValue.TypeCode.TYPE_SYNC);
            if (fileInfoList != null && fileInfoList.size() > 0) {
                ArrayList<Integer> toRemoveItemId = new ArrayList<>();
                for (FileItem fileItem : fileInfoList) {
                    toRemoveItemId.add(fileItem.getItemId());
                }
                TransferManager.getInstance().removeDBTransferStatusList(toRemoveItemId);
            }
            DebugLog.log("200722 - handle over 2000 special case - ReScanFolderSync");
            SyncFileManager.getInstance(mContext).ReScanFolderSync(isNeedFullScan, true, new SyncFileManager.OnSetFolderSync() {
                @Override
                public void onStopFinish(String serverUniqueId, boolean isLogout, boolean isSessionOk) {
                    DebugLog.log("200722 - handle over 2000 special case - ReScanFolderSync done");
                    //sync again due to log id has been updated
                    TransferStatusManager.getInstance(mContext).startQueryTransferStatusList(mContext, serverUniqueId, null);
                }
            }, fullScanMaxTeamFolderLogList, fullScanRemoteList, fullScanRemoteList);
            // Stored ids move to the server's values right after the rescan starts, without
            // waiting for its callback, so the next round compares against the new ids.
            for (int i = 0; i < fullScanRemoteList.size(); i++){
                String removeDir = fullScanRemoteList.get(i);

                FolderSyncManager.getInstance(mContext).updateCurrentMaxQsyncLogId(serverUniqueId, removeDir, fullScanMaxTeamFolderLogList.get(i));
                DebugLog.log("200722 - handle over 2000 special case - update " + removeDir + ", maxQsyncLog to:" + String.valueOf(fullScanMaxTeamFolderLogList.get(i)) );
            }


        }
    }
    /**
     * Get Qsync update by qsync log API for SINGLE pair folder.
     *
     * @param session          : get from caller, null to acquire one for the folder sync server
     */
    @QsyncAnnotation.non_UiThread
    @Deprecated
    private void getQsyncLogByCgiSingle(@Nullable QCL_Session session, String remoteDir, final FolderSyncManager.IFolderSyncListener folderSyncListener) {
        // Single-pair form of getQsyncLogByCgiMulti with the same server and session selection. It
        // fetches one id, skips the permission refresh and never forces a rescan: a non-positive
        // or unchanged id calls processQsyncLog, and any other id requests the log range.
        if (!QCL_NetworkCheck.isNetworkAvailable(mContext)) {
            DebugLog.log("[SYNC] - getQsyncLogByCgiSingle, network is not available");
            return;
        }



        String serverUniqueId = mPreferences.getString("folder_sync_server_uniqueid", "");
        final GlobalPairFolderInfo globalPairFolderInfo = getGlobalPairFolderInfo(serverUniqueId);
        synchronized (GlobalPairFolderInfo.mPairFolderObjLock) {
            if (globalPairFolderInfo.mPairFolderAsKeyRemotePath == null || globalPairFolderInfo.mPairFolderAsKeyRemotePath.size() == 0) {
                return;
            }
        }

        if (session != null) {
            if (!session.getServer().getNASUid().equals(mPreferences.getString("folder_sync_server_uid", ""))) {
                DebugLog.log("[SYNC] - Login a server but not set as FOLDER SYNC");
                return;
            }
        } else {
            QCL_Server server = new QBW_ServerController(mContext).getMonitorServer(serverUniqueId, TransferTaskParam.SyncType.FOLDER_SYNC.ordinal());
            if (server == null) {
                server = new QBW_ServerController(mContext).getServer(serverUniqueId);
            }
            if (!QBW_SessionManager.getSingletonObject().isInited()) {
                QBW_SessionManagerConfiguration config = new QBW_SessionManagerConfiguration.Builder(mContext)
                        .setAuthenticationAPI(new AuthController(mContext))
                        .seLoginStatusListener(null)
                        .setSupportRedirect(true)
                        .build();
                QBW_SessionManager.getSingletonObject().init(config);
            }
            session = SessionManager.getSingletonObject().acquireSession(server, new QBW_CommandResultController());
        }

        // Starts at -1, so the team folder check below runs only when the request wrote a real id.
        Long[] teamFolderMaxLogID={(long)-1};
        long defaultMaxQsyncLog = getQsyncMaxLogSingle(session, remoteDir, teamFolderMaxLogID);

        synchronized (GlobalPairFolderInfo.mPairFolderObjLock) {
            PairFolderInfo pairFolderInfo = globalPairFolderInfo.mPairFolderAsKeyRemotePath.get(remoteDir);

            //skip max qsync log id to avoid disable the pair folder and got the error log
            if ( !pairFolderInfo.enabled) {
                DebugLog.log("Share folder is disabled => " + pairFolderInfo.remotePath);
                return;
            }

            // Team folder processing runs even when this pair's own id has not changed.
            if ((teamFolderMaxLogID[0] > -1) && (globalPairFolderInfo.mPairServerPreference.getMaxTeamFolderLog() != teamFolderMaxLogID[0])) {
                FolderSyncManager.getInstance(mContext).processTeamFolderLog(serverUniqueId, teamFolderMaxLogID[0], folderSyncListener);
            }

            if(defaultMaxQsyncLog <=0){
                DebugLog.log("Get max QsyncLog error");
                FolderSyncManager.getInstance(mContext).processQsyncLog(folderSyncListener);
                return;
            }

            if (pairFolderInfo.maxQsyncLog == defaultMaxQsyncLog) {
                DebugLog.log("[SYNC] - No new qsyc log was added, path:" + pairFolderInfo.remotePath);
                FolderSyncManager.getInstance(mContext).processQsyncLog(folderSyncListener);
                return;
            }

            String remoteDir_noAdmin = pairFolderInfo.remotePath;
            if (pairFolderInfo.remotePath.equals("admin")) {
                remoteDir_noAdmin = SyncUtils.formatDir("/home/.Qsync");
            }
            String localDir = pairFolderInfo.localPath;
            FolderSyncManager.getInstance(mContext).requestGetQsyncLog(session, folderSyncListener, defaultMaxQsyncLog, remoteDir_noAdmin, localDir,  pairFolderInfo.maxQsyncLog);

        }

    }

    /**
     * Write object to Json file
     *
     * @param serverUniqueId Will be used to generate filename to identified which server this object belonged
     */
    private void writeJson(final String serverUniqueId) {
        // Writes the server's remote-keyed pairs as a JSON array to its pairFolder file and its
        // PairServerPreference to its pairServerPref file, both pretty-printed. The lock is held
        // throughout, so both files reflect the same state. A failure of the first write is
        // printed, and the second write is still attempted.
        GlobalPairFolderInfo globalPairFolderInfo = getGlobalPairFolderInfo(serverUniqueId);
        synchronized (GlobalPairFolderInfo.mPairFolderObjLock) {
            if (globalPairFolderInfo.mPairFolderAsKeyRemotePath == null || globalPairFolderInfo.mPairFolderAsKeyRemotePath.size() < 0) {
                return;
            }
            ObjectWriter writer = new ObjectMapper().writer(new DefaultPrettyPrinter());

            String usedPath = jsonPairFolderStorePath + serverUniqueId;
            try {
                Collection<PairFolderInfo> values = globalPairFolderInfo.mPairFolderAsKeyRemotePath.values();
                writer.writeValue(new File(usedPath), values);
            } catch (IOException e) {
                e.printStackTrace();
            }

            String usedPath2 = jsonPairServerPrefStorePath + serverUniqueId;
            try {
                writer.writeValue(new File(usedPath2), globalPairFolderInfo.mPairServerPreference);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Read object from Json file
     *
     * @param serverUniqueId Will be used to generate filename to identified which server this object belonged
     */
    private void readJson(final String serverUniqueId) {
        // Loads a server's pairs and preference from its two JSON files, ignoring unknown
        // properties and matching property names without regard to case. When the pair file
        // exists, all three pair maps are cleared and refilled; when it is missing, memory is left
        // as it was.
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
        GlobalPairFolderInfo globalPairFolderInfo = getGlobalPairFolderInfo(serverUniqueId);

        String usedPath = jsonPairFolderStorePath + serverUniqueId;
        File jsonFile = new File(usedPath);
        if (jsonFile.exists()) {
            try {
                // The file is read-only while Jackson reads it and is made writable again
                // afterwards, also in the finally block when parsing fails.
                jsonFile.setReadOnly();
                PairFolderInfo[] pairFolderInfos = mapper.readValue(jsonFile, PairFolderInfo[].class);
                jsonFile.setWritable(true);

                synchronized (GlobalPairFolderInfo.mPairFolderObjLock) {

                    globalPairFolderInfo.mPairFolderAsKeyRemotePath.clear();
                    globalPairFolderInfo.mPairFolderAsKeyLocalPath.clear();
                    globalPairFolderInfo.mPairFolderPaused.clear();
                    for (PairFolderInfo pairFolderInfo : pairFolderInfos) {
                        String shareFolderRoot = SyncUtils.formatDir(SyncUtils.getRootFolder(pairFolderInfo.remotePath));
                        globalPairFolderInfo.mPairFolderAsKeyRemotePath.put(pairFolderInfo.remotePath, pairFolderInfo);
                        globalPairFolderInfo.mPairFolderAsKeyLocalPath.put(pairFolderInfo.localPath, pairFolderInfo);
                        // Team folders are kept out of the real-path map. A disabled pair is
                        // reloaded as paused, so isPairFolderPausedSet and isPauseAll see it.
                        if (!pairFolderInfo.isTeamFolder) {
                            globalPairFolderInfo.setNasRealVsSharedFolder(pairFolderInfo.nasRealPath, shareFolderRoot);
                        }
                        if (!pairFolderInfo.enabled) {
                            globalPairFolderInfo.mPairFolderPaused.put(pairFolderInfo.remotePath, pairFolderInfo);
                        }
                    }

                }
                updatePairLocalPathMapping(serverUniqueId);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                jsonFile.setWritable(true);
            }
        }

        usedPath = jsonPairServerPrefStorePath + serverUniqueId;
        jsonFile = new File(usedPath);
        if (jsonFile.exists()) {
            jsonFile.setReadOnly();
            try {
                // The deserialised object replaces the previous one and is built with the
                // no-argument constructor. Its lock is therefore null, and setMaxTeamFolderLog on
                // it sets the value without synchronising.
                globalPairFolderInfo.mPairServerPreference = mapper.readValue(jsonFile, PairServerPreference.class);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                jsonFile.setWritable(true);
            }
        }
    }

    /**
     * Deletes both JSON files of a server and returns true when at least one was removed. The
     * pairs in memory are not touched, so a later writeJson creates the files again.
     */
    public final boolean deleteMetadataFiles(String serverUniqueId) {
        boolean result = false;
        String usedPath = jsonPairFolderStorePath + serverUniqueId;
        File jsonFile = new File(usedPath);
        if (jsonFile.exists()) {
            result |= jsonFile.delete();
        }

        usedPath = jsonPairServerPrefStorePath + serverUniqueId;
        jsonFile = new File(usedPath);
        if (jsonFile.exists()) {
            result |= jsonFile.delete();
        }

        return result;
    }

    /**
     * Rebuilds the local-keyed map from the remote-keyed one. If two pairs share a local path,
     * only the one seen last in HashMap order remains.
     */
    private void updatePairLocalPathMapping(final String serverUniqueId) {
        GlobalPairFolderInfo globalPairFolderInfo = getGlobalPairFolderInfo(serverUniqueId);
        synchronized (GlobalPairFolderInfo.mPairFolderObjLock) {
            globalPairFolderInfo.mPairFolderAsKeyLocalPath.clear();
            for (PairFolderInfo pairFolderInfo : globalPairFolderInfo.mPairFolderAsKeyRemotePath.values())
                globalPairFolderInfo.mPairFolderAsKeyLocalPath.put(pairFolderInfo.localPath, pairFolderInfo);
        }
    }

    /**
     * @param remotePath
     * @return enabled flag of the first pair folder containing remotePath, false if none
     */
    public boolean isRemotePathEnabled(String serverUniqueId, String remotePath) {
        // Returns the enabled flag of the first pair whose remote path is a prefix of remotePath.
        // HashMap order is unspecified, so with nested pairs such as /A/ and /A/B/, either one may
        // answer for /A/B/x.
        GlobalPairFolderInfo globalPairFolderInfo = getGlobalPairFolderInfo(serverUniqueId);
        synchronized (GlobalPairFolderInfo.mPairFolderObjLock) {
            for (String folder : globalPairFolderInfo.mPairFolderAsKeyRemotePath.keySet()) {
                if (remotePath.startsWith(folder)) {
                    return globalPairFolderInfo.mPairFolderAsKeyRemotePath.get(folder).enabled;
                }
            }
        }
        return false;
    }

    /**
     * Whether a paired remote folder lies under remoteDir
     *
     * @param remoteDir Directory
     * @return true if a paired remote folder starts with remoteDir
     * @note "/" will be matched up by all folders
     */
    public boolean isFolderSyncRemoteFolderContain(String serverUniqueId, @QsyncAnnotation.MustDir String remoteDir) {
        // After formatting, true when any pair lies at or below remoteDir. Example: remoteDir
        // "/A/" with a pair "/A/B/" gives true, and with only a pair "/C/" it gives false.
        remoteDir = SyncUtils.formatPath(true, remoteDir, "");
        GlobalPairFolderInfo globalPairFolderInfo = getGlobalPairFolderInfo(serverUniqueId);
        synchronized (GlobalPairFolderInfo.mPairFolderObjLock) {
            for (String remote : globalPairFolderInfo.mPairFolderAsKeyRemotePath.keySet()) {
                if (remote.startsWith(remoteDir)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Is remote directory under pair folder
     *
     * @param remoteDir Directory
     * @return true if remoteDir is under a pair folder. e.g.
     * 1. /a -> /a/b, remoteDir = /a, /a/b/
     */
    public boolean isFolderSyncRemoteFolder(String serverUniqueId,@QsyncAnnotation.MustDir String remoteDir) {
        // The reverse test of isFolderSyncRemoteFolderContain: a pair "/A/" makes "/A/", "/A/B/"
        // and any deeper directory return true.
        remoteDir = SyncUtils.formatPath(true, remoteDir, "");
        GlobalPairFolderInfo globalPairFolderInfo = getGlobalPairFolderInfo(serverUniqueId);
        synchronized (GlobalPairFolderInfo.mPairFolderObjLock) {
            for (String pairedRemote : globalPairFolderInfo.mPairFolderAsKeyRemotePath.keySet()) {
                if (remoteDir.startsWith(pairedRemote)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Is local directory under pair folder
     *
     * @param localDir       Directory
     * @param caseIgnoredCmp true for a case-insensitive comparison
     * @return true if localDir is under a pair folder.
     */
    public boolean isFolderSyncLocalFolder(String serverUniqueId, @QsyncAnnotation.MustDir String localDir, boolean caseIgnoredCmp) {
        // Prefix test against the local keys. The case-insensitive branch lowers both sides with
        // the default locale, so "/sdcard/Photos/x/" matches a pair "/sdcard/photos/".
        localDir = SyncUtils.formatPath(true, localDir, "");
        boolean isFolderSyncLocalFolder = false;
        if (caseIgnoredCmp) {
            GlobalPairFolderInfo globalPairFolderInfo = getGlobalPairFolderInfo(serverUniqueId);
            synchronized (GlobalPairFolderInfo.mPairFolderObjLock) {
                for (String pairedLocal : globalPairFolderInfo.mPairFolderAsKeyLocalPath.keySet()) {
                    if (localDir.toLowerCase().startsWith(pairedLocal.toLowerCase())) {
                        isFolderSyncLocalFolder = true;
                        break;
                    }
                }
            }
        } else {
            GlobalPairFolderInfo globalPairFolderInfo = getGlobalPairFolderInfo(serverUniqueId);
            synchronized (GlobalPairFolderInfo.mPairFolderObjLock) {
                for (String pairedLocal : globalPairFolderInfo.mPairFolderAsKeyLocalPath.keySet()) {
                    if (localDir.startsWith(pairedLocal)) {
                        isFolderSyncLocalFolder = true;
                        break;
                    }
                }
            }
        }
        return isFolderSyncLocalFolder;
    }

    public boolean isRootOfSyncRemoteFolder(String serverUniqueId, String remoteDir) {
        // Exact match only, so a subfolder of a pair returns false.
        remoteDir = SyncUtils.formatPath(true, remoteDir, "");
        GlobalPairFolderInfo globalPairFolderInfo = getGlobalPairFolderInfo(serverUniqueId);
        synchronized (GlobalPairFolderInfo.mPairFolderObjLock) {
            for (String remote : globalPairFolderInfo.mPairFolderAsKeyRemotePath.keySet()) {
                if (remoteDir.equals(remote)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isRootOfSyncLocalFolder(String serverUniqueId, String localDir) {
        // Same exact comparison, made against the local keys.
        localDir = SyncUtils.formatPath(true, localDir, "");
        GlobalPairFolderInfo globalPairFolderInfo = getGlobalPairFolderInfo(serverUniqueId);
        synchronized (GlobalPairFolderInfo.mPairFolderObjLock) {
            for (String local : globalPairFolderInfo.mPairFolderAsKeyLocalPath.keySet()) {
                if (localDir.equals(local)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Return if one of local path belongs to external sdcard is still enabled
     *
     * @return
     */
    public boolean isHavingEnabledExternalSDPath(String serverUniqueId) {

        // A non-null SD card UUID is what marks a pair as being on external storage here; disabled
        // pairs do not count.
        GlobalPairFolderInfo globalPairFolderInfo = getGlobalPairFolderInfo(serverUniqueId);
        synchronized (GlobalPairFolderInfo.mPairFolderObjLock) {
            for (PairFolderInfo pairFolderInfo : globalPairFolderInfo.mPairFolderAsKeyLocalPath.values()) {
                if (pairFolderInfo.enabled && pairFolderInfo.sdcardUUID != null) {
                    return true;
                }
            }
        }
        return false;

    }

    /**
     * Returns the local path of the first pair with a stored SD card UUID, in HashMap order, or an
     * empty string when no pair has one.
     */
    public String isHavingExternalSDPath(String serverUniqueId) {


        GlobalPairFolderInfo globalPairFolderInfo = getGlobalPairFolderInfo(serverUniqueId);
        synchronized (GlobalPairFolderInfo.mPairFolderObjLock) {
            for (PairFolderInfo pairFolderInfo : globalPairFolderInfo.mPairFolderAsKeyLocalPath.values()) {
                if (pairFolderInfo.sdcardUUID != null) {
                    return pairFolderInfo.localPath;
                }
            }
        }
        return "";

    }

    /**
     * Return remote directory which is mapped to localDir
     *
     * @param serverUniqueId
     * @param localDir       Directory
     * @return Remote directory
     */
    public String getFolderSyncRemoteDir(String serverUniqueId, @QsyncAnnotation.MustDir String localDir) {
        // The longest local key that is a prefix of localDir wins, and the rest of localDir is
        // appended to that pair's remote path. Example: keys "/sdcard/A/" and "/sdcard/A/B/" with
        // localDir "/sdcard/A/B/x/" pick the longer key and give its remote path followed by "x/".
        // No match returns an empty string.
        int longestLength = 0;
        String result = "";
        GlobalPairFolderInfo globalPairFolderInfo = getGlobalPairFolderInfo(serverUniqueId);
        synchronized (GlobalPairFolderInfo.mPairFolderObjLock) {
            for (String localKey : globalPairFolderInfo.mPairFolderAsKeyLocalPath.keySet()) {
                if (localDir.startsWith(localKey)) {
                    if (localKey.length() > longestLength) {
                        longestLength = localKey.length();
                        result = localKey;
                    }
                }
            }
            if (!result.isEmpty())
                result = globalPairFolderInfo.mPairFolderAsKeyLocalPath.get(result).remotePath + localDir.substring(longestLength);
        }
        return result;
    }

    /**
     * Return complete local directory which is mapped to remoteDir and still existed to pair folder
     *
     * @param serverUniqueId
     * @param remoteDir      Directory
     * @return Local directory. Empty string if it's not paired folder. Longest matching pair folder is used.
     */
    public String getFolderSyncLocalDir(String serverUniqueId, @QsyncAnnotation.MustDir String remoteDir) {
        // Mirror of getFolderSyncRemoteDir keyed by remote paths. With pairs "/A/" and "/A/B/",
        // remoteDir "/A/B/c/" maps to the local path of "/A/B/" followed by "c/". The result is
        // empty when no pair is a prefix of remoteDir.
        int longestLength = 0;
        String result = "";

        GlobalPairFolderInfo globalPairFolderInfo = getGlobalPairFolderInfo(serverUniqueId);
        synchronized (GlobalPairFolderInfo.mPairFolderObjLock) {

            for (String remoteKey : globalPairFolderInfo.mPairFolderAsKeyRemotePath.keySet()) {
                if (remoteDir.startsWith(remoteKey)) {
                    if (remoteKey.length() > longestLength) {
                        longestLength = remoteKey.length();
                        result = remoteKey;
                    }
                }
            }
            if (!result.isEmpty())
                result = globalPairFolderInfo.mPairFolderAsKeyRemotePath.get(result).localPath + remoteDir.substring(longestLength);
        }
        return result;
    }

    /**
     * find to local folder accroding the remote folder which pair setting to
     *
     * @param serverUniqueId
     * @param remoteDir      Directory
     * @return Local directory. Empty string if no pair folder.
     */
    public String getMappedLocalDirByRemoteDir(String serverUniqueId, @QsyncAnnotation.MustDir String remoteDir) {
        // Unlike getFolderSyncLocalDir, returns the pair's local root itself without appending the
        // rest of remoteDir, and takes the first prefix match in HashMap order rather than the
        // longest.
        String result="";
        GlobalPairFolderInfo globalPairFolderInfo = getGlobalPairFolderInfo(serverUniqueId);
        synchronized (GlobalPairFolderInfo.mPairFolderObjLock) {

            for (String remoteKey : globalPairFolderInfo.mPairFolderAsKeyRemotePath.keySet()) {
                if (remoteDir.startsWith(remoteKey)) {
                    return  globalPairFolderInfo.mPairFolderAsKeyRemotePath.get(remoteKey).localPath;

                }
            }
        }
        return result;
    }


    /**
     * Returns a copy, so callers may iterate over it or change it without holding the lock.
     */
    public ArrayList<String> getPairFolderRemoteList(String serverUniqueId) {
        GlobalPairFolderInfo globalPairFolderInfo = getGlobalPairFolderInfo(serverUniqueId);
        ArrayList<String> remoteList = new ArrayList<>();
        synchronized (GlobalPairFolderInfo.mPairFolderObjLock) {

            remoteList.addAll(globalPairFolderInfo.mPairFolderAsKeyRemotePath.keySet());
        }
        return remoteList;
    }

    /**
     * A copy of the local keys, sorted with NaturalOrderComparator when there is more than one.
     */
    public ArrayList<String> getPairFolderLocalList(String serverUniqueId) {
        GlobalPairFolderInfo globalPairFolderInfo = getGlobalPairFolderInfo(serverUniqueId);
        ArrayList<String> localList = new ArrayList<>();
        synchronized (GlobalPairFolderInfo.mPairFolderObjLock) {

            localList.addAll(globalPairFolderInfo.mPairFolderAsKeyLocalPath.keySet());
            if (localList.size() > 1){
                Collections.sort(localList, new NaturalOrderComparator());
            }
        }
        return localList;
    }


    /**
     * Gathers the remote paths of team folder pairs; startFolderSyncFullScanSingle adds them when
     * the team root is rescanned.
     */
    public ArrayList<String> getPairFolderTeamFolderList(String serverUniqueId){
        GlobalPairFolderInfo globalPairFolderInfo = getGlobalPairFolderInfo(serverUniqueId);
        ArrayList<String> localList = new ArrayList<>();
        synchronized (GlobalPairFolderInfo.mPairFolderObjLock) {

            for (PairFolderInfo pairFolderInfo: globalPairFolderInfo.mPairFolderAsKeyRemotePath.values() ){
                if (pairFolderInfo.isTeamFolder){
                    localList.add(pairFolderInfo.remotePath);
                }
            }
        }
        return localList;
    }
    /**
     * A copy of the pairs sorted by local path through NaturalOrderComparator's reflective
     * getLocalPath form; executeDeletePairFolder sends this list to the UI.
     */
    public ArrayList<PairFolderInfo> getPairFolderInfoLocalList(String serverUniqueId) {
        GlobalPairFolderInfo globalPairFolderInfo = getGlobalPairFolderInfo(serverUniqueId);
        ArrayList<PairFolderInfo> infoArrayList = new ArrayList<>();
        synchronized (GlobalPairFolderInfo.mPairFolderObjLock) {
            infoArrayList.addAll(globalPairFolderInfo.mPairFolderAsKeyLocalPath.values());
            if (infoArrayList.size() > 1) {
                Collections.sort( infoArrayList, new NaturalOrderComparator(PairFolderInfo.class, "getLocalPath" , 0));
            }
        }
        return infoArrayList;
    }

    /**
     * An unsorted copy of the list, but its PairFolderInfo objects are the stored ones, so
     * changing them changes the manager's state.
     */
    public ArrayList<PairFolderInfo> getPairFolderInfoList(String serverUniqueId) {
        GlobalPairFolderInfo globalPairFolderInfo = getGlobalPairFolderInfo(serverUniqueId);
        ArrayList<PairFolderInfo> infoArrayList = new ArrayList<>();
        synchronized (GlobalPairFolderInfo.mPairFolderObjLock) {
            infoArrayList.addAll(globalPairFolderInfo.mPairFolderAsKeyRemotePath.values());
        }
        return infoArrayList;
    }

    /**
     * Get pair folder info by key = remote
     *
     * @param remotePath
     * @return
     */
    public PairFolderInfo getPairFolderInfo(String serverUniqueId, String remotePath) {
        // Returns the stored object itself, or null for an unknown path. Callers such as
        // pausePairFolderByErrorPause change its flags in place.
        GlobalPairFolderInfo globalPairFolderInfo = getGlobalPairFolderInfo(serverUniqueId);
        synchronized (GlobalPairFolderInfo.mPairFolderObjLock) {


            return globalPairFolderInfo.mPairFolderAsKeyRemotePath.get(remotePath);
        }
    }

    /**
     * Get pair folder info by key = local
     *
     * @param serverUniqueId
     * @param localPath
     * @return null if not exist
     */
    public PairFolderInfo getPairFolderInfoByLocal(String serverUniqueId, String localPath) {
        GlobalPairFolderInfo globalPairFolderInfo = getGlobalPairFolderInfo(serverUniqueId);
        synchronized (GlobalPairFolderInfo.mPairFolderObjLock) {
            return globalPairFolderInfo.mPairFolderAsKeyLocalPath.get(localPath);
        }
    }

    /**
     * Replace the NAS real path part of remotePath by its shared folder path.
     *
     * @param remotePath
     * @return remotePath itself when no real path matches
     */
    public String getPairFolderInfoRemoteRootByRealPath(String serverUniqueId, String remotePath) {
        // Replaces each real-path key found in remotePath with its shared folder. Each match
        // builds the result from the original remotePath, so when several keys match, the last one
        // in HashMap order wins. Example: a mapping "/vol1/Docs/" to "/Docs/" turns
        // "/vol1/Docs/a.txt" into "/Docs/a.txt".
        GlobalPairFolderInfo globalPairFolderInfo = getGlobalPairFolderInfo(serverUniqueId);
        String resultRemote = "";

        synchronized (GlobalPairFolderInfo.mPairFolderObjLock) {

            for (String strCheckRealPath : globalPairFolderInfo.mNasRealVsSharedFolder.keySet()) {
                if (remotePath.contains(strCheckRealPath)) {
                    resultRemote = remotePath.replace(strCheckRealPath, globalPairFolderInfo.mNasRealVsSharedFolder.get(strCheckRealPath));
                }
            }
        }
        if(resultRemote.isEmpty()){
            resultRemote = remotePath;
        }
        return resultRemote;

    }

    /**
     * Get SharedFolder Remote by path, team folder paths are returned as they are
     *
     * @param remotePath
     * @return
     */
    public String getSharedFolderPathByRealPath(String serverUniqueId, String remotePath) {
        if (remotePath == null) {
            return null;
        } else if (remotePath.isEmpty()) {
            return "";
        } else if (remotePath.startsWith("qtf://")) {
            return remotePath;
        } else {
            return getPairFolderInfoRemoteRootByRealPath(serverUniqueId, remotePath);
        }
    }

    /**
     * By remotePath to search current folder is inside of created pair folder tree items.
     *
     * @param remotePath
     * @return PairFolderInfo - if paired folder item is actually matched with remotePath
     * null - could not find matched data.
     */
    public PairFolderInfo searchPairFolderInfo(String serverUniqueId, String remotePath) {

        // Takes the first pair in HashMap order whose remote path is a prefix of remotePath; with
        // nested pairs this may be the outer one.
        GlobalPairFolderInfo globalPairFolderInfo = getGlobalPairFolderInfo(serverUniqueId);

        PairFolderInfo result = null;

        synchronized (GlobalPairFolderInfo.mPairFolderObjLock) {
            Iterator<PairFolderInfo> iterator = globalPairFolderInfo.mPairFolderAsKeyRemotePath.values().iterator();
            while (iterator.hasNext()) {
                PairFolderInfo pair = iterator.next();
                if (remotePath.startsWith(pair.remotePath)) {
                    result = pair;
                    break;
                }
            }

        }

        return result;
    }

    /**
     * Counts every pair, team folders included; getPairFolderCountDisplay leaves them out.
     */
    public int getPairFolderCount(String serverUniqueId) {
        int folderCount = 0;
        GlobalPairFolderInfo globalPairFolderInfo = getGlobalPairFolderInfo(serverUniqueId);

        if (globalPairFolderInfo.mPairFolderAsKeyRemotePath != null) {
            synchronized (GlobalPairFolderInfo.mPairFolderObjLock) {
                folderCount = globalPairFolderInfo.mPairFolderAsKeyRemotePath.size();
            }
        }
        return folderCount;
    }

    /**
     * Counts pairs whose isSyncing flag was last set to true through
     * updatePairFolderInfoSyncingStatus.
     */
    public int getPairFolderSyncingCount(String serverUniqueId) {
        int folderCount = 0;
        GlobalPairFolderInfo globalPairFolderInfo = getGlobalPairFolderInfo(serverUniqueId);

        if (globalPairFolderInfo.mPairFolderAsKeyRemotePath != null) {
            synchronized (GlobalPairFolderInfo.mPairFolderObjLock) {
                for (PairFolderInfo pairFolderInfo : globalPairFolderInfo.mPairFolderAsKeyRemotePath.values()){
                    if(pairFolderInfo.isSyncing){
                        folderCount++;
                    }
                }
            }
        }
        return folderCount;
    }

    /**
     * Counts non-team pairs whose own server id equals serverUniqueId.
     */
    public int getPairFolderCountDisplay(String serverUniqueId) {
        int folderCount = 0;
        GlobalPairFolderInfo globalPairFolderInfo = getGlobalPairFolderInfo(serverUniqueId);

        if (globalPairFolderInfo.mPairFolderAsKeyRemotePath != null) {
            synchronized (GlobalPairFolderInfo.mPairFolderObjLock) {
                for (PairFolderInfo pairFolderInfo : globalPairFolderInfo.mPairFolderAsKeyRemotePath.values()){
                    if(pairFolderInfo.serverUniqueId.equals(serverUniqueId) && !pairFolderInfo.isTeamFolder){
                        folderCount++;
                    }
                }
            }
        }
        return folderCount;
    }

    /**
     * @return {used size, total size} of the shared folder containing remotePath, null on failure
     */
    @Nullable
    @QsyncAnnotation.non_UiThread
    public final long[] getRemoteUseAndTotalSize(Context context , @NonNull QCL_Session session ,String remotePath, boolean useCache){

        // Needs network and a valid session, and returns null otherwise. Volume quotas are fetched
        // and cached by volume id, then the share list is searched for the root of remotePath. The
        // result is {used, quota} of that share's volume, or the share's own used and free
        // figures.
        long[] sizeInfo = null;
        if (!QCL_NetworkCheck.networkIsAvailable(context) || session == null || !session.isValid()) {
            return sizeInfo;
        }
        GlobalPairFolderInfo globalPairFolderInfo = getGlobalPairFolderInfo(session.getServer().getUniqueID());

        try {
            qbox_get_quota_info qbox_quota_info = ListController.getQuotaInfo(session, context, new QBW_CommandResultController());

            if (qbox_quota_info == null) {
                return sizeInfo;
            }
            List<qbox_get_quota_info.QuotaItem> mVolumeData = qbox_quota_info.getQuota();

            if (mVolumeData == null) {
                return sizeInfo;
            }

            // A quota of "--" is stored as Long.MAX_VALUE, which the selection below reads as no
            // quota. A used size of "--" is also stored as Long.MAX_VALUE and overwrites any
            // earlier value for that volume.
            for (qbox_get_quota_info.QuotaItem quotaItem : mVolumeData) {
                if (quotaItem.getAvaiable_quota_size().equals("--")) {
                    globalPairFolderInfo.mVolumeVsQuota.put(quotaItem.getVol_id(), Long.MAX_VALUE);
                    if (!quotaItem.getUsed_quota_size().equals("--")) {
                        globalPairFolderInfo.mVolumeVsUsed.put(quotaItem.getVol_id(), QCL_FileSizeConvert.humanToByte(quotaItem.getUsed_quota_size()));
                    }
                } else {
                    long intVol_id = QCL_FileSizeConvert.humanToByte(quotaItem.getUsed_quota_size());
                    globalPairFolderInfo.mVolumeVsUsed.put(quotaItem.getVol_id(), intVol_id);

                    long intAvaiable_quota_size = QCL_FileSizeConvert.humanToByte(quotaItem.getAvaiable_quota_size());
                    globalPairFolderInfo.mVolumeVsQuota.put(quotaItem.getVol_id(), intAvaiable_quota_size);
                }

                if (quotaItem.getUsed_quota_size().equals("--")) {
                    globalPairFolderInfo.mVolumeVsUsed.put(quotaItem.getVol_id(), Long.MAX_VALUE);
                }
            }

            qbox_get_syncing_folder_list qbox_res = ListController.getShareFolderList(session, context, useCache, new QBW_CommandResultController());

            ArrayList<qbox_get_syncing_folder_list.folderItem> mFolderData;
            if (qbox_res != null) {
                mFolderData = qbox_res.getFolder();
            } else {
                mFolderData = new ArrayList<>();
            }

            int shareFolderVolId = -1;
            long shareFolderCapacity = 0;
            long shareFolderLeaveCapacity = 0;

            String searchRemotePath = SyncUtils.getRootFolder(remotePath);

            for (qbox_get_syncing_folder_list.folderItem folderItemItem : mFolderData) {
                // The share list names the team folder "Qsync". It is renamed to "/home/.Qsync/"
                // so it can match the root of a team folder path.
                if (folderItemItem.getName().equals("Qsync")) {
                    folderItemItem.setName("/home/.Qsync/");
                }
                if (SyncUtils.formatDir(folderItemItem.getName()).equals(searchRemotePath)) {
                    shareFolderVolId = folderItemItem.getVolume_id();
                    // Number and unit are joined before conversion; the free size is joined with
                    // the capacity unit.
                    shareFolderCapacity = QCL_FileSizeConvert.humanToByte(folderItemItem.getUsed_size() + folderItemItem.getUsed_unit());
                    shareFolderLeaveCapacity = QCL_FileSizeConvert.humanToByte(folderItemItem.getFree_size() + folderItemItem.getCapacity_unit());
                    break;
                }
            }
            if (shareFolderVolId >= 0) {
                long tempVolumeUsedSize = globalPairFolderInfo.mVolumeVsUsed.get(shareFolderVolId);
                // The share's own figures replace the volume's whenever the volume value is
                // Long.MAX_VALUE or the session is an admin session. Example: a volume quota of
                // Long.MAX_VALUE makes the second value the share's converted free size.
                long volumeUsedSize = tempVolumeUsedSize == Long.MAX_VALUE || session.isAdmin() ? shareFolderCapacity : tempVolumeUsedSize;
                long tempVolumeQuotaSize = globalPairFolderInfo.mVolumeVsQuota.get(shareFolderVolId);
                long volumeQuotaSize = tempVolumeQuotaSize == Long.MAX_VALUE || session.isAdmin() ? shareFolderLeaveCapacity : tempVolumeQuotaSize;

                sizeInfo = new long[]{volumeUsedSize, volumeQuotaSize};

            } else {
                // When no share matched, both figures are still 0, so {0, 0} is returned.
                sizeInfo = new long[]{shareFolderCapacity, shareFolderLeaveCapacity};
            }
        } catch (Exception e) {
            // Any exception while fetching, parsing or looking up volume figures is printed and
            // null is returned, because sizeInfo is assigned only at the end.
            e.printStackTrace();
        }
        return sizeInfo;
    }

    private static String replaceBlank(String str) {
        if (str.contains("+")) {
            return str.replace("+", "%20");
        } else {
            return str;
        }
    }

    /**
     * Adds to the paused map that isPairFolderPausedSet and isPauseAll read. It takes no lock
     * itself; pausePairFolder calls it while holding the lock.
     */
    private void AddPairFolderPaused(String serverUniqueId, String remotePath, PairFolderInfo pairFolderInfo) {
        getGlobalPairFolderInfo(serverUniqueId).mPairFolderPaused.put(remotePath, pairFolderInfo);
    }

    private void removePairFolderPaused(String serverUniqueId, String remotePath) {
        getGlobalPairFolderInfo(serverUniqueId).mPairFolderPaused.remove(remotePath);
    }

    /**
     * @param remotePath
     * @return True if remotePath belongs to any paused pair folder
     */
    public final boolean isPairFolderPausedSet(String serverUniqueId, String remotePath) {
        // True when remotePath is a paused pair or lies below one. Example: with "/A/" paused,
        // "/A/b.txt" gives true.
        GlobalPairFolderInfo globalPairFolderInfo = getGlobalPairFolderInfo(serverUniqueId);
        synchronized (GlobalPairFolderInfo.mPairFolderObjLock) {
            for (String pausedRemotePath : globalPairFolderInfo.mPairFolderPaused.keySet()) {
                if (remotePath.startsWith(pausedRemotePath))
                    return true;
            }
        }
        return false;
    }

    /**
     * Mark the pair folder as error paused, pause it and update UI
     *
     * @param onSetFolderSync In case caller need know when can call #resumePairFolder/#resumeAllPairFolder to resume pair folder
     * @param remotePath
     */
    public final void pausePairFolderByErrorPause(String serverUniqueId, @Nullable final SyncFileManager.OnSetFolderSync onSetFolderSync, @QsyncAnnotation.MustDir @NonNull String remotePath) {
        // Error-paused pairs are the ones isCanResume and onSDCardMounted look for, and the flag
        // is set before pausing, so it is already in place when the pause finishes. Unknown paths
        // do nothing.
        PairFolderInfo pairFolderInfo = getPairFolderInfo(serverUniqueId, remotePath);
        if(null != pairFolderInfo){
            pairFolderInfo.setErrorPaused(true);
            pausePairFolder(serverUniqueId, onSetFolderSync, remotePath);
            if (mUICallback != null){
                mUICallback.onUpdateUI(serverUniqueId, pairFolderInfo);
            }
        }
    }

    /**
     * Like pausePairFolderByErrorPause, but also marks the NAS pair folder as lost. That makes
     * isCanResume return RESUME_PAIR_FOLDER_ERR_NAS_ROOT_FOLDER_IS_GONE or its local-exists
     * variant instead of checking local storage.
     */
    public final void pausePairFolderByErrorPauseAndNasPairFolderLost(String serverUniqueId, @Nullable final SyncFileManager.OnSetFolderSync onSetFolderSync, @QsyncAnnotation.MustDir @NonNull String remotePath) {
        PairFolderInfo pairFolderInfo = getPairFolderInfo(serverUniqueId, remotePath);
        if(null != pairFolderInfo){
            pairFolderInfo.setErrorPaused(true);
            pairFolderInfo.setNasPairFolderLost(true);
            pausePairFolder(serverUniqueId, onSetFolderSync, remotePath);
            if (mUICallback != null){
                mUICallback.onUpdateUI(serverUniqueId, pairFolderInfo);
            }
        }
    }
    /**
     * Pause all pair folders of the server
     *
     * @param onSetFolderSync In case caller need know when can call #resumePairFolder/#resumeAllPairFolder to resume pair folder
     */
    public final void pauseAllPairFolder(String serverUniqueId, @Nullable final SyncFileManager.OnSetFolderSync onSetFolderSync) {
        // Pauses every pair known at the time of the call, using a snapshot of the remote keys.
        pausePairFolder(serverUniqueId, onSetFolderSync, getPairFolderRemoteList(serverUniqueId).toArray(new String[0]));
    }

    /**
     * 1. stop the folders
     * 2. update each pair folder flag
     *
     * @param onSetFolderSync In case caller need know when can call #resumePairFolder/#resumeAllPairFolder to resume pair folder
     * @param remotePathArray
     */
    public final void pausePairFolder(String serverUniqueId, @Nullable final SyncFileManager.OnSetFolderSync onSetFolderSync, @QsyncAnnotation.MustDir @NonNull String ... remotePathArray) {
        // Naming the team root "/home/.Qsync/" also adds every pair key starting with "qtf".
        // SyncFileManager stops the folders first; only in its callback are the pairs disabled,
        // added to the paused map and saved. The finally block then calls onSetFolderSync even if
        // that update throws.
        GlobalPairFolderInfo globalPairFolderInfo = getGlobalPairFolderInfo(serverUniqueId);
        // A mutable copy, because team folder keys are appended below.
        final List<String> remoteDirArrayList = new ArrayList<>(Arrays.asList(remotePathArray));
        // pausing the team folder root also pauses all team folders
        for (String remoteDir : remotePathArray) {
            if (remoteDir.equals("/home/.Qsync/")) {
                for (String key : globalPairFolderInfo.mPairFolderAsKeyRemotePath.keySet()) {
                    if (key.startsWith("qtf")) {
                        remoteDirArrayList.add(key);
                    }
                }
            }
        }

        SyncFileManager.getInstance(mContext).PauseFolderSync(new SyncFileManager.OnSetFolderSync() {
            @Override
            public void onStopFinish(String serverUniqueId, boolean isLogout, boolean isSessionOk) {
                try {
                    GlobalPairFolderInfo globalPairFolderInfo = getGlobalPairFolderInfo(serverUniqueId);
                    synchronized (GlobalPairFolderInfo.mPairFolderObjLock) {
                        for (String remoteDir : remoteDirArrayList) {
                            // Paths that are no longer pairs by the time the stop finishes are
                            // skipped.
                            if (globalPairFolderInfo.mPairFolderAsKeyRemotePath.get(remoteDir) != null) {
                                globalPairFolderInfo.mPairFolderAsKeyRemotePath.get(remoteDir).setEnabled(false);
                                AddPairFolderPaused(serverUniqueId, remoteDir, globalPairFolderInfo.mPairFolderAsKeyRemotePath.get(remoteDir));
                            }
                        }

                        writeJson(serverUniqueId);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }finally {
                    if(onSetFolderSync != null){
                        onSetFolderSync.onStopFinish(serverUniqueId, isLogout, isSessionOk);
                    }
                }
            }
        }, remoteDirArrayList);

    }

    /**
     * Ask the user how to delete the pair folder, then delete it.
     *
     * @param pairFolderInfo
     */
    void actionDeletePairFolderInfo(@NonNull final PairFolderInfo pairFolderInfo, final SyncFileManager.OnSetFolderSync onSetFolderSync) {

        // "Keep files" is offered only when the local root still exists. The choice is identified
        // by comparing the selected text with the delete-all string, not by its index, because the
        // list shrinks to one item when the folder is gone. Delete-all needs a second confirmation
        // before executeDeletePairFolder runs.
        QCL_File file = new QCL_File(mContext, pairFolderInfo.localPath);
        final String[] messageList = file.exists()
                ? new String[]{mContext.getString(R.string.delete_folder_pair_but_keep_files_on_device),  mContext.getString(R.string.delete_folder_pair_but_delete_all_files_on_device)}
                : new String[]{mContext.getString(R.string.delete_folder_pair_but_delete_all_files_on_device)};

        QBU_DialogManagerV2.showSingleChoiceDialog(mContext, mContext.getString(R.string.delete_folder_pair), mContext.getString(R.string.how_do_you_want_to_delete_this_folder_pair), messageList,
                0, null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        final boolean finalIsDeleteAllFolderSyncFlag = mContext.getString(R.string.delete_folder_pair_but_delete_all_files_on_device).equals(messageList[which]);
                        if (finalIsDeleteAllFolderSyncFlag){

                            QBU_DialogMgr.getInstance().createDialog(mContext, QBU_DialogDef.MessageDialog)
                                    .setTitle(mContext.getString(R.string.confirm))
                                    .setMessage(mContext.getString(R.string.delete_folder_pair_double_confrim_message1)+"\n\n"+mContext.getString(R.string.delete_folder_pair_double_confrim_message2))
                                    .setPositiveBtnClickListener(new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            executeDeletePairFolder(pairFolderInfo,onSetFolderSync,finalIsDeleteAllFolderSyncFlag);
                                        }
                                    })
                                    .setShowPositiveBtn(true)
                                    .setPositiveBtnStringResId(R.string.str_yes)
                                    .setShowNegativeBtn(true)
                                    .setNegativeBtnStringResId(R.string.no)
                                    .setCancelable(false)
                                    .setCanceledOnTouchOutside(true)
                                    .setCancelListener(null)
                                    .show();

                        }else{
                            executeDeletePairFolder(pairFolderInfo,onSetFolderSync,finalIsDeleteAllFolderSyncFlag);
                        }
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                },true,true);

    }

    private void executeDeletePairFolder(@NonNull final PairFolderInfo pairFolderInfo,final SyncFileManager.OnSetFolderSync onSetFolderSync,boolean isDeleteAllFolderSyncFlag){
        // A transparent overlay covers the screen while StopFolderSync removes the pair. When it
        // finishes, the caller's callback runs first, then the UI gets the list sorted by local
        // path, and the finally block always closes the overlay.
        QBU_DialogManagerV2.showTransparentDialogBackground(mContext, false, false, "");
        SyncFileManager.getInstance(mContext).StopFolderSync(pairFolderInfo.serverUniqueId, new SyncFileManager.OnSetFolderSync() {
            @Override
            public void onStopFinish(String serverUniqueId, boolean isLogout, boolean isSessionOk) {
                try{
                    if(onSetFolderSync != null){
                        onSetFolderSync.onStopFinish(serverUniqueId, isLogout, isSessionOk);
                    }
                    ArrayList<PairFolderInfo> pairFolderInfoArrayList = FolderSyncPairManager.getInstance(mContext).getPairFolderInfoLocalList(serverUniqueId);

                    if (mUICallback != null) {
                        mUICallback.onUpdateUI(serverUniqueId, pairFolderInfoArrayList);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }finally {
                    QBU_DialogManagerV2.closeTransparentDialogBackground();
                }
            }
        },isDeleteAllFolderSyncFlag , false, new ArrayList<String>(Arrays.asList(pairFolderInfo.remotePath)), pairFolderInfo.remotePath);

    }

    /**
     * Action when got RESUME_PAIR_FOLDER_ERR_
     *
     * @param pairFolderInfo
     * @param cannotResumeReason
     */
    private void doOnCannotResume(final PairFolderInfo pairFolderInfo, final String serverUniqueId, final String localRoot, int cannotResumeReason, boolean isDoMerge, @Nullable final SyncFileManager.OnSetFolderSync onSetFolderSync) {

        // A pair that is still enabled, or not yet error-paused, is error-paused first, so every
        // failed resume leaves the pair paused. Dialogs follow only when isDoMerge is true;
        // resumePairFolder clears that flag after its first failure, so one batch shows at most
        // one dialog.
        if (null != pairFolderInfo && (pairFolderInfo.enabled || !pairFolderInfo.isErrorPaused())) {
            pairFolderInfo.setErrorPaused(true);
            pausePairFolder(serverUniqueId, onSetFolderSync, pairFolderInfo.remotePath);
        }
        if (!isDoMerge) {
            return;
        }
        switch (cannotResumeReason) {
            case FolderSyncPairManager.RESUME_PAIR_FOLDER_ERR_NOT_MOUNT_SD:

                String insertedSDCard = mContext.getString(R.string.root_folder_lost_by_lost_sd_card);
                QBU_DialogManagerV2.showMessageDialog(mContext, mContext.getString(R.string.warning),
                        mContext.getString(R.string.can_not_resume_some_sync_folder_reason_is)
                                + "\n" + insertedSDCard);
                break;
            case FolderSyncPairManager.RESUME_PAIR_FOLDER_ERR_ROOT_FOLDER_IS_GONE:
                try {
                    // Maps list position to action: 0 is merge and resync, 1 is delete. UploadOnly
                    // pairs get only the delete item, so position 0 maps to action 1 for them.
                    HashMap<Integer, Integer> mDialogItemsAction = new HashMap<>();
                    String[] action_items;
                    if(pairFolderInfo.syncMethod == EnumUtil.SyncMethod.UploadOnly ){
                        action_items = new String[]{mContext.getString(R.string.file_missing_delete_pair_folder)};
                        mDialogItemsAction.put(0,1);//1 for delete pair folder
                    }else{
                        action_items = new String[]{mContext.getString(R.string.file_missing_merge_sync),
                                mContext.getString(R.string.file_missing_delete_pair_folder)};
                        mDialogItemsAction.put(0,0);
                        mDialogItemsAction.put(1,1);//1 for delete pair folder
                    }
                    QBU_DialogManagerV2.showSingleChoiceDialog(mContext, mContext.getString(R.string.warning),
                            mContext.getString(R.string.file_missing_in_local_qsync_folder), action_items,
                            0, null, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The pair is looked up again by local root when the item is
                                    // clicked, so the object used is the one stored at that
                                    // moment.
                                    final PairFolderInfo pairFolderInfo = getPairFolderInfoByLocal(serverUniqueId, localRoot);
                                    int action = mDialogItemsAction.get(which);
                                    switch (action) {
                                        case 0:
                                            // Merge re-enables the pair and clears its error flag,
                                            // and also enables the team folders when the pair is
                                            // the team root. A merge rescan then runs without ids,
                                            // and resumePairFolder is called once that scan
                                            // reports back.
                                            pairFolderInfo.setEnabled(true);
                                            pairFolderInfo.setErrorPaused(false);
                                            if("/home/.Qsync/".equals(pairFolderInfo.remotePath)){
                                                TeamFolderManager.getInstance().setAcceptTeamFolderAllEnable(mContext, serverUniqueId, true, false);
                                            }
                                            startFolderSyncFullScanSingle(true, pairFolderInfo, new SyncFileManager.OnSetFolderSync() {
                                                @Override
                                                public void onStopFinish(String serverUniqueId, boolean isLogout, boolean isSessionOk) {
                                                    resumePairFolder(serverUniqueId, true, null, true, pairFolderInfo.remotePath);
                                                }
                                            });
                                            break;
                                        case 1:
                                            actionDeletePairFolderInfo(pairFolderInfo, null);
                                            break;
                                    }
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            },true,true);
                }catch (Exception e){
                    DebugLog.log(e);
                }

                break;
            case FolderSyncPairManager.RESUME_PAIR_FOLDER_ERR_NAS_ROOT_FOLDER_IS_GONE_AND_NO_PERMISSION_BUT_LOCAL_EXIST:
                // Runs on a new thread because it first asks the NAS about the folder.
                // getNasFileInfo writing 2 into result[0] sets isRemoteFolderAccessLost, and merge
                // is offered only then and only for pairs that are not DownloadOnly.
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        QCL_Server server = new QBW_ServerController(mContext).getServer(serverUniqueId);
                        QCL_Session session = SessionManager.getSingletonObject().acquireSession(server, new QBW_CommandResultController());
                        String remotePath = pairFolderInfo.remotePath;
                        int[] result = new int[1];
                        SyncProcessHelper.getInstance(mContext).getNasFileInfo(true, remotePath, "", session,result , null);
                        boolean isRemoteFolderAccessLost = result[0] == 2;
                        HashMap<Integer, Integer> mDialogItemsAction = new HashMap<>();
                        String[] action_items;
                        if(isRemoteFolderAccessLost  && pairFolderInfo.syncMethod != EnumUtil.SyncMethod.DownloadOnly  ){
                            action_items = new String[]{mContext.getString(R.string.file_missing_merge_sync),
                                    mContext.getString(R.string.file_missing_delete_pair_folder)};
                            mDialogItemsAction.put(0,0);
                            mDialogItemsAction.put(1,1);//1 for delete pair folder
                        }else{
                            action_items = new String[]{mContext.getString(R.string.file_missing_delete_pair_folder)};
                            mDialogItemsAction.put(0,1);//1 for delete pair folder
                        }
                        DialogInterface.OnClickListener OnSubmitListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                int action = mDialogItemsAction.get(which);
                                switch (action) {
                                    case 0:
                                        pairFolderInfo.setEnabled(true);
                                        pairFolderInfo.setErrorPaused(false);
                                        if("/home/.Qsync/".equals(pairFolderInfo.remotePath)){
                                            TeamFolderManager.getInstance().setAcceptTeamFolderAllEnable(mContext, serverUniqueId, true, false);
                                        }
                                        startFolderSyncFullScanSingle(true, pairFolderInfo, new SyncFileManager.OnSetFolderSync() {
                                            @Override
                                            public void onStopFinish(String serverUniqueId, boolean isLogout, boolean isSessionOk) {
                                                // The denied flag is cleared, and after a one-second
                                                // sleep resumePairFolder runs its isCanResume check.
                                                pairFolderInfo.setPermissionDeny(false);
                                                try {
                                                    Thread.sleep(1000);
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                                resumePairFolder(serverUniqueId, true, null, true, pairFolderInfo.remotePath);
                                            }
                                        });
                                        break;
                                    case 1:
                                        QBU_DialogManagerV2.showTransparentDialogBackground(mContext, false, false, "");
                                        // Delete runs StopFolderSync behind the overlay. Since
                                        // action is 1 here, true is passed in the position
                                        // executeDeletePairFolder uses for the delete-all choice.
                                        SyncFileManager.getInstance(mContext).StopFolderSync(pairFolderInfo.serverUniqueId, new SyncFileManager.OnSetFolderSync() {
                                                    @Override
                                                    public void onStopFinish(String serverUniqueId, boolean isLogout, boolean isSessionOk) {
                                                        QBU_DialogManagerV2.closeTransparentDialogBackground();
                                                        if(onSetFolderSync != null){
                                                            onSetFolderSync.onStopFinish(serverUniqueId, isLogout, isSessionOk);
                                                        }
                                                    }
                                                },
                                                action != 0 , false ,new ArrayList<String>(Arrays.asList(pairFolderInfo.remotePath)), pairFolderInfo.remotePath);

                                        break;
                                }
                            }
                        };

                        try{
                            QBU_DialogManagerV2.showSingleChoiceDialog(mContext, mContext.getString(R.string.warning),
                                    mContext.getString(R.string.file_missing_in_remote_qsync_folder_but_local_exist),
                                    action_items, 0, null, OnSubmitListener, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }, true, true);
                        }catch (Exception e){
                            DebugLog.log(e);
                        }

                    }
                }).start();
                break;
            case RESUME_PAIR_FOLDER_ERR_NAS_ROOT_FOLDER_IS_GONE_BUT_LOCAL_EXIST:
                try {
                    HashMap<Integer, Integer> mDialogItemsAction = new HashMap<>();
                    String[] action_items;
                    // Same position-to-action table, except that DownloadOnly pairs are limited to
                    // the delete item.
                    if(pairFolderInfo.syncMethod == EnumUtil.SyncMethod.DownloadOnly ){
                        action_items = new String[]{mContext.getString(R.string.file_missing_delete_pair_folder)};
                        mDialogItemsAction.put(0,1);//1 for delete pair folder
                    }else{
                        action_items = new String[]{mContext.getString(R.string.file_missing_merge_sync),
                                mContext.getString(R.string.file_missing_delete_pair_folder)};
                        mDialogItemsAction.put(0,0);
                        mDialogItemsAction.put(1,1);//1 for delete pair folder
                    }
                    QBU_DialogManagerV2.showSingleChoiceDialog(mContext, mContext.getString(R.string.warning),
                            mContext.getString(R.string.file_missing_in_remote_qsync_folder_but_local_exist), action_items,
                            0, null, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    final PairFolderInfo pairFolderInfo = getPairFolderInfoByLocal(serverUniqueId, localRoot);
                                    int action = mDialogItemsAction.get(which);
                                    switch (action) {
                                        case 0:
                                            pairFolderInfo.setEnabled(true);
                                            pairFolderInfo.setErrorPaused(false);
                                            if("/home/.Qsync/".equals(pairFolderInfo.remotePath)){
                                                TeamFolderManager.getInstance().setAcceptTeamFolderAllEnable(mContext, serverUniqueId, true, false);
                                            }
                                            startFolderSyncFullScanSingle(true, pairFolderInfo, new SyncFileManager.OnSetFolderSync() {
                                                @Override
                                                public void onStopFinish(String serverUniqueId, boolean isLogout, boolean isSessionOk) {
                                                    // Clearing the lost flag before resumePairFolder
                                                    // lets isCanResume go on to the local checks instead
                                                    // of returning the NAS-gone status again.
                                                    pairFolderInfo.setNasPairFolderLost(false);
                                                    resumePairFolder(serverUniqueId, true, null, true, pairFolderInfo.remotePath);
                                                }
                                            });
                                            break;
                                        case 1:
                                            QBU_DialogManagerV2.showTransparentDialogBackground(mContext, false, false, "");
                                            // action is always 1 in this branch, so the delete-all
                                            // argument below evaluates to true.
                                            SyncFileManager.getInstance(mContext).StopFolderSync(pairFolderInfo.serverUniqueId, new SyncFileManager.OnSetFolderSync() {
                                                        @Override
                                                        public void onStopFinish(String serverUniqueId, boolean isLogout, boolean isSessionOk) {
                                                            QBU_DialogManagerV2.closeTransparentDialogBackground();
                                                            if(onSetFolderSync != null){
                                                                onSetFolderSync.onStopFinish(serverUniqueId, isLogout, isSessionOk);
                                                            }
                                                        }
                                                    },
                                                    action == 0 ? false : true, false, new ArrayList<String>(Arrays.asList(pairFolderInfo.remotePath)), pairFolderInfo.remotePath);
                                            break;
                                    }
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            },true,true);
                }catch (Exception e){
                    DebugLog.log(e);
                }

                break;
            case RESUME_PAIR_FOLDER_ERR_NAS_ROOT_FOLDER_IS_GONE:
        try{
                // Only delete is offered. Here StopFolderSync gets false for the delete-all
                // argument, unlike the delete items of the other cases.
                QBU_DialogManagerV2.showSingleChoiceDialog(mContext, mContext.getString(R.string.warning),
                        mContext.getString(R.string.file_missing_in_remote_qsync_folder), new String[]{mContext.getString(R.string.file_missing_delete_pair_folder)}, 0, null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final PairFolderInfo pairFolderInfo = getPairFolderInfoByLocal(serverUniqueId, localRoot);
                        if (which == 0) {
                            QBU_DialogManagerV2.showTransparentDialogBackground(mContext, false, false, "");
                            SyncFileManager.getInstance(mContext).StopFolderSync(pairFolderInfo.serverUniqueId, new SyncFileManager.OnSetFolderSync() {
                                @Override
                                public void onStopFinish(String serverUniqueId, boolean isLogout, boolean isSessionOk) {
                                    QBU_DialogManagerV2.closeTransparentDialogBackground();
                                    if(onSetFolderSync != null){
                                        onSetFolderSync.onStopFinish(serverUniqueId, isLogout, isSessionOk);
                                    }
                                }
                            },
                                    which == 0 ? false : true , false ,new ArrayList<String>(Arrays.asList(pairFolderInfo.remotePath)), pairFolderInfo.remotePath);
                        }
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                },true,true);
        }catch (Exception e){
            DebugLog.log(e);
        }
                break;
            case FolderSyncPairManager.RESUME_PAIR_FOLDER_ERR_INSERT_DIFF_SDCARD:
                // The flag keeps a second different-card warning from stacking on top of the
                // first.
                if (!mShowDialogDiffSDCard) {
                    mShowDialogDiffSDCard = true;
                    String insertSDCardDifferentMsg = mContext.getString(R.string.insert_different_sdcard);
                    QBU_DialogMgr.getInstance().createDialog(mContext, QBU_DialogDef.MessageDialog)
                            .setTitle(mContext.getString(R.string.warning))
                            .setMessage(mContext.getString(R.string.can_not_resume_some_sync_folder_reason_is)
                                    + "\n"
                                    + insertSDCardDifferentMsg)
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .setPositiveBtnStringResId(R.string.continue_login)
                            .setPositiveBtnClickListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Continue resumes through a full merge scan when no SD write
                                    // permission is needed. Otherwise the UI is asked to obtain
                                    // it, through onCannotResume with
                                    // RESUME_PAIR_FOLDER_ERR_NO_PERMISSION.
                                    if (!shouldSDGetWritePermission(localRoot)) {
                                        startResumeFullScanMerge(serverUniqueId);
                                    } else {
                                        getSDWritePermission(serverUniqueId, localRoot);
                                    }
                                    mShowDialogDiffSDCard = false;
                                }
                            })
                            .setNegativeBtnClickListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mShowDialogDiffSDCard = false;
                                }
                            })
                            .setShowPositiveBtn(true)
                            .setShowNegativeBtn(true)
                            .show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reports RESUME_PAIR_FOLDER_ERR_NO_PERMISSION for the pair at localRoot to the UI; without a
     * callback nothing happens.
     */
    private void getSDWritePermission(String serverUniqueId, String localRoot) {
        PairFolderInfo pairFolderInfo = getPairFolderInfoByLocal(serverUniqueId, localRoot);
        if(mUICallback != null){
            mUICallback.onCannotResume(pairFolderInfo, RESUME_PAIR_FOLDER_ERR_NO_PERMISSION);
        }
    }

    /**
     * True only when the root needs an external storage permission and no permission record for it
     * exists yet.
     */
    private boolean shouldSDGetWritePermission(@NonNull String localRoot) {
        QCL_File fileRoot = new QCL_File(mContext, localRoot);
        boolean needsPermission = fileRoot.shouldGetPermission();
        QCL_ExternalStoragePermissionInfo info = fileRoot.getPermissionInfo();
        return needsPermission && info == null;
    }

    public void startResumeFullScanMerge(final String serverUniqueId) {
        // Re-enables and rescans pairs whose stored SD card UUID differs from the card now
        // inserted, then records the new UUID and resumes them. If the rescan ends in a logout,
        // they are disabled again. The JSON is written when the rescan ends in either case.
        final ArrayList<String> listNeedResumeRemotePath = new ArrayList<>();
        final List<QCL_StorageInfo> storageInfoList = QCL_SAFFunc.getStorageInfo(mContext);
        // Non-external entries are set to null and all removed afterwards in one call, which keeps
        // the indexes stable during the loop.
        for (int i = 0; i < storageInfoList.size(); i++) { // keep only external SD cards
            if (storageInfoList.get(i).mStorageType != QCL_StorageInfo.StorageType.ExternalSD) {
                storageInfoList.set(i, null);
            }
        }
        storageInfoList.removeAll(Collections.singleton(null));
        final ArrayList<PairFolderInfo> pausedPairFolderInfoList = new ArrayList<>();

        ArrayList<PairFolderInfo> allPairFolderInfoList = getPairFolderInfoList(serverUniqueId);
        getGlobalPairFolderInfo(serverUniqueId);
        synchronized (GlobalPairFolderInfo.mPairFolderObjLock) {
            for (PairFolderInfo pairFolderInfo : allPairFolderInfoList) {
                for (QCL_StorageInfo storageInfo : storageInfoList) {
                    if (pairFolderInfo.localPath.startsWith(storageInfo.mAbsolutePath)) {
                        if (pairFolderInfo.sdcardUUID != null && !pairFolderInfo.sdcardUUID.equals(storageInfo.mUUID)) { //stored UUID differs from the inserted SD card
                            listNeedResumeRemotePath.add(pairFolderInfo.remotePath);
                            // The flags change before the rescan, so the pair counts as active
                            // during it; a pair with no stored UUID is left alone.
                            pairFolderInfo.setEnabled(true);
                            pairFolderInfo.setErrorPaused(false);
                            removePairFolderPaused(serverUniqueId, pairFolderInfo.remotePath);
                            pausedPairFolderInfoList.add(pairFolderInfo);
                        }
                    }
                }
            }
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                QCL_Server server = new QBW_ServerController(mContext).getServer(serverUniqueId);
                QCL_Session session = SessionManager.getSingletonObject().acquireSession(server, new QBW_CommandResultController());
                if (session != null && session.isValid()) {
                    // ReScanFolderSync gets no id list and the same path list for both list
                    // arguments.
                    SyncFileManager.getInstance(mContext).ReScanFolderSync(false, new SyncFileManager.OnSetFolderSync() {
                        @Override
                        public void onStopFinish(String serverUniqueId, boolean isLogout, boolean isSessionOk) {
                            getGlobalPairFolderInfo(serverUniqueId);
                            if (!isLogout) {

                                synchronized (GlobalPairFolderInfo.mPairFolderObjLock) {
                                    for (PairFolderInfo pairFolderInfo : pausedPairFolderInfoList) {
                                        for (QCL_StorageInfo storageInfo : storageInfoList) {
                                            if (pairFolderInfo.localPath.startsWith(storageInfo.mAbsolutePath)) { //record the new SD card UUID
                                                if (pairFolderInfo.sdcardUUID != null && !pairFolderInfo.sdcardUUID.equals(storageInfo.mUUID)) {
                                                    pairFolderInfo.sdcardUUID = storageInfo.mUUID;
                                                }
                                            }
                                        }
                                        resumePairFolder(serverUniqueId, true, null, true, pairFolderInfo.remotePath);
                                    }
                                }

                            } else {
                                synchronized (GlobalPairFolderInfo.mPairFolderObjLock) {
                                    for (PairFolderInfo pairFolderInfo : pausedPairFolderInfoList) {
                                        pairFolderInfo.setEnabled(false);
                                    }
                                }
                            }
                            // Saved after either branch, so the new UUID or the restored disabled
                            // state survives a restart.
                            writeJson(serverUniqueId);
                        }
                    }, null, listNeedResumeRemotePath, listNeedResumeRemotePath);

                } else {
                    DebugLog.log("action_sync_again session is null or not valid");
                }
            }
        });
        thread.start();
    }

    /**
     * HashMap<String, Integer> :
     * Key: remote folder abs path
     * Value: (Integer) resume status, positive when it can be resumed, otherwise one of RESUME_PAIR_FOLDER_ERR_
     */
    final HashMap<String, Integer> isCanResume(String serverUniqueId, List<String> remote_toCheck_List) {
        // Checks each path in this order: lost NAS pair folder, lost real path, missing external
        // storage, denied permission on an error-paused pair, different SD card, and finally a
        // missing or error-paused local root. The first case that applies sets the status; 1 means
        // the pair can be resumed. Every path passed in must be a known pair.
        HashMap<String, Integer> resultList = new HashMap<String, Integer>();
        if (null != remote_toCheck_List && remote_toCheck_List.size() > 0) {
            String externalDir = SyncUtils.formatDir(Environment.getExternalStorageDirectory().getPath());
            boolean isExternalSD = ExternalStorageReceiver.getInstance().isInsertExternalSD(mContext);

            List<QCL_StorageInfo> storageInfoList = QCL_SAFFunc.getStorageInfo(mContext);

            for (String remotePath : remote_toCheck_List) {
                PairFolderInfo pairFolderInfo = getPairFolderInfo(serverUniqueId, remotePath);
                String mLocalFolderRoot = getFolderSyncLocalDir(serverUniqueId, remotePath);
                int status = RESUME_PAIR_FOLDER_ERR_NOT_MOUNT_SD;
                if (pairFolderInfo.isNasPairFolderLost()) {
                    if(!pairFolderInfo.remotePath.startsWith("qtf://") && new QCL_File(mContext, mLocalFolderRoot).exists()) {
                        status = RESUME_PAIR_FOLDER_ERR_NAS_ROOT_FOLDER_IS_GONE_BUT_LOCAL_EXIST;
                    }else {
                        status = RESUME_PAIR_FOLDER_ERR_NAS_ROOT_FOLDER_IS_GONE;
                    }
                } else if(pairFolderInfo.isNasRealPathLost()){
                    // Checks the mapping of the pair's root again: a match clears the lost flag
                    // and gives the positive RESUME_PAIR_FOLDER_OK_NAS_REAL_PATH_EXIST.
                    String corrPath = getGlobalPairFolderInfo(serverUniqueId).getInversedNasRealVsSharedFolder().get(SyncUtils.getRootFolder(pairFolderInfo.remotePath));
                    if (!(corrPath != null && corrPath.equals(pairFolderInfo.nasRealPath))) {
                        status = RESUME_PAIR_FOLDER_ERR_NAS_ROOT_FOLDER_IS_GONE;
                        pairFolderInfo.setNasRealPathLost(true);
                    }else {
                        status = RESUME_PAIR_FOLDER_OK_NAS_REAL_PATH_EXIST;
                        pairFolderInfo.setNasRealPathLost(false);
                    }
                } else {
                    // A root outside the primary external storage directory, with no external SD
                    // card inserted, counts as a missing card.
                    if (!mLocalFolderRoot.startsWith(externalDir) && !isExternalSD) {
                        status = RESUME_PAIR_FOLDER_ERR_NOT_MOUNT_SD;

                    }else if(pairFolderInfo.isPermissionDeny() && pairFolderInfo.isErrorPaused()) {
                        status = RESUME_PAIR_FOLDER_ERR_NAS_ROOT_FOLDER_IS_GONE_AND_NO_PERMISSION_BUT_LOCAL_EXIST;
                    }else {
                        String storageUUID = null;
                        // Takes the UUID of the last external SD volume whose path is a prefix of
                        // the local root. Example: a root under "/storage/1111-2222/", where the
                        // inserted card reports UUID 3333-4444 but the pair stored 1111-2222,
                        // gives RESUME_PAIR_FOLDER_ERR_INSERT_DIFF_SDCARD. A pair with no stored
                        // UUID on such a volume also counts as a different card.
                        for (QCL_StorageInfo storageInfo : storageInfoList) {
                            if (storageInfo.mStorageType == QCL_StorageInfo.StorageType.ExternalSD && mLocalFolderRoot.startsWith(storageInfo.mAbsolutePath)) {
                                storageUUID = storageInfo.mUUID;
                            }
                        }

                        String uuidInPair = pairFolderInfo.sdcardUUID;
                        if (storageUUID != null && !storageUUID.equals(uuidInPair)) {
                            status = RESUME_PAIR_FOLDER_ERR_INSERT_DIFF_SDCARD;
                        } else if (pairFolderInfo.isErrorPaused() || !new QCL_File(mContext, mLocalFolderRoot).exists()) {
                            status = RESUME_PAIR_FOLDER_ERR_ROOT_FOLDER_IS_GONE;
                        } else {
                            status = 1;
                        }
                    }
                }

                resultList.put(remotePath, status);

            }
            return resultList;
        }
        return resultList;
    }

    /**
     * Connects to the NAS, then resumes every pair that is not already paused, with dialogs
     * allowed. With isQuickCheck the list stays empty, so resumePairFolder returns without work
     * after the connect.
     */
    public final void resumeAllPairFolder(String serverUniqueId, boolean isQuickCheck,  @Nullable final SyncFileManager.OnSetFolderSync onSetFolderSync, boolean doQuickSync) {
        TransferStatusManager.getInstance(mContext).connectToNas(serverUniqueId, true);
        List<String> remotePathResumeArrayList = new ArrayList<>();
        List<PairFolderInfo> pairFolderInfoArrayList = getPairFolderInfoList(serverUniqueId);
        if (!isQuickCheck) {
            for(PairFolderInfo pairFolderInfo : pairFolderInfoArrayList){
                if(!pairFolderInfo.isAlreadyPaused()){
                    remotePathResumeArrayList.add(pairFolderInfo.remotePath);
                }
            }
        }
        resumePairFolder(serverUniqueId, true, onSetFolderSync, doQuickSync, remotePathResumeArrayList.toArray(new String[0]));
    }

    /**
     * 1. Resume members of remotePathArray
     * 2. Update UI
     *
     * @param remotePathArray
     */
    public final void resumePairFolder(String serverUniqueId, boolean isDoLoginDialog, @Nullable final SyncFileManager.OnSetFolderSync onSetFolderSync, boolean doQuickSync, @QsyncAnnotation.MustDir @NonNull String... remotePathArray) {
        // Copies the varargs into an ArrayList because the list form appends team folder paths,
        // which a fixed-size Arrays.asList list would reject. An empty array does nothing.
        if (remotePathArray == null )
            return;
        if (remotePathArray != null && remotePathArray.length > 0) {
            resumePairFolder(serverUniqueId, isDoLoginDialog, onSetFolderSync, new ArrayList<String>(Arrays.asList(remotePathArray)), doQuickSync);
        }
    }

    /**
     * 1. Resume members of remotePathList
     * 2. Update UI
     * 3. Get Qsync log for the paired folders when doQuickSync is set
     *
     * @param remotePathList
     */
    public final void resumePairFolder(final String serverUniqueId, boolean isDoLoginDialog, @Nullable final SyncFileManager.OnSetFolderSync onSetFolderSync, List<String> remotePathList, boolean doQuickSync) {
        // Resume statuses are computed once for the whole list before the lock is taken. Failed
        // paths go to doOnCannotResume and are reported; the others are enabled, removed from the
        // paused map, queried for transfer status and reported. Afterwards the JSON is written and
        // pause records in the database are resumed. A new thread then runs a sync round when
        // doQuickSync is set, and always ends by calling onSetFolderSync with false, false.
        if (remotePathList != null && remotePathList.size() > 0) {
            final GlobalPairFolderInfo globalPairFolderInfo = getGlobalPairFolderInfo(serverUniqueId);
            final HashMap<String, Integer> isCanResumeHashMap = isCanResume(serverUniqueId, remotePathList);
            synchronized (GlobalPairFolderInfo.mPairFolderObjLock) {
                boolean isAdminResume = false;
                for (String remotePath : remotePathList) {

                    int resumeCheckResult = isCanResumeHashMap.get(remotePath);

                    PairFolderInfo pairFolderInfo = globalPairFolderInfo.mPairFolderAsKeyRemotePath.get(remotePath);
                    if (resumeCheckResult <= 0) { //Could not resume
                        DebugLog.log("Can not resume, path :" + remotePath + ", reason:"+resumeCheckResult);
                        doOnCannotResume(pairFolderInfo, serverUniqueId, getFolderSyncLocalDir(serverUniqueId, remotePath), resumeCheckResult, isDoLoginDialog, onSetFolderSync);
                        if (mUICallback != null) {
                            mUICallback.onCannotResume(pairFolderInfo, resumeCheckResult);
                        }

                        // Only the first failure in a batch may show a dialog.
                        isDoLoginDialog = false;
                        continue;
                    }
                    if (pairFolderInfo != null) {
                        pairFolderInfo.setEnabled(true);
                        pairFolderInfo.setErrorPaused(false);
                        removePairFolderPaused(serverUniqueId, remotePath);

                        if(remotePath.equals("/home/.Qsync/")){ // resume the team folders too
                            isAdminResume = true;
                        }


                        TransferStatusManager.getInstance(mContext).startQueryTransferStatusList(mContext, serverUniqueId, remotePath, mUICallback);
                        if (mUICallback != null) {
                            mUICallback.onUpdateUI(serverUniqueId, pairFolderInfo);
                        }
                    }
                }
                // Team pairs are appended to remotePathList, which is why the list must be
                // modifiable, and so the pause database resumes their records too.
                if(isAdminResume){
                    for (String remotePath : globalPairFolderInfo.mPairFolderAsKeyRemotePath.keySet()) {
                        if( remotePath.startsWith("qtf") ){
                            globalPairFolderInfo.mPairFolderAsKeyRemotePath.get(remotePath).setEnabled(true);
                            removePairFolderPaused(serverUniqueId, remotePath);
                            remotePathList.add(remotePath);
                        }
                    }
                }
                writeJson(serverUniqueId);
                // The pause database is keyed by the folder sync server from preferences, which
                // can differ from serverUniqueId.
                String folderSyncServerUniqueId = mPreferences.getString("folder_sync_server_uniqueid", "");
                QsyncLogPauseDatabaseManager.getInstance().resumeData(remotePathList, folderSyncServerUniqueId);
            }
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (doQuickSync) {
                                // The server currently logged in for sync is preferred, otherwise
                                // the stored record for this id; a session with an empty sid skips
                                // the round.
                                QCL_Server server = SyncFileManager.getInstance(mContext).getLoginServer();

                                if(server == null){
                                    server = new QBW_ServerController(mContext).getServer(globalPairFolderInfo.serverUniqueId);
                                }

                                QCL_Session session = null;
                                if(server != null){
                                    session = SessionManager.getSingletonObject().acquireSession(server, new QBW_CommandResultController());
                                }

                                if(session != null && !session.getSid().isEmpty()){
                                    getQsyncLogByCgiMulti(session, null);
                                }else {
                                    DebugLog.log("session is invalid");
                                }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (onSetFolderSync != null) {
                            onSetFolderSync.onStopFinish(serverUniqueId, false, false);
                        }
                    }
                }
            });
            thread.start();

        }
    }


    @QsyncAnnotation.non_UiThread
    public void MigratePairFolderInfo(@NonNull final QCL_Session session, @NonNull final String fromServerUniqueId, @NonNull final String toServerUniqueId, @NonNull final QCL_Server toServer) {

        // Copies one server's pairs onto another server id. The source is reloaded from its JSON,
        // its ids are fetched with the target session, and all maps are merged into the target by
        // reference, so both servers then hold the same PairFolderInfo objects. Entries still
        // carrying the source id get the target's id, NAS uid and fresh max log ids, and only the
        // target's files are written.
        GlobalPairFolderInfo fromGlobalPairFolderInfo = getGlobalPairFolderInfo(fromServerUniqueId);
        final GlobalPairFolderInfo toGlobalPairFolderInfo = getGlobalPairFolderInfo(toServerUniqueId);

        readJson(fromServerUniqueId);
        HashMap<String, Long> remoteMaxQsyncLogMap = getQsyncMaxLogMulti(session, new ArrayList<String>(fromGlobalPairFolderInfo.mPairFolderAsKeyRemotePath.keySet()));
        synchronized (GlobalPairFolderInfo.mPairFolderObjLock) {

            toGlobalPairFolderInfo.mPairFolderAsKeyRemotePath.putAll(fromGlobalPairFolderInfo.mPairFolderAsKeyRemotePath);
            toGlobalPairFolderInfo.mPairFolderAsKeyLocalPath.putAll(fromGlobalPairFolderInfo.mPairFolderAsKeyLocalPath);
            toGlobalPairFolderInfo.mNasRealVsSharedFolder.putAll(fromGlobalPairFolderInfo.mNasRealVsSharedFolder);
            toGlobalPairFolderInfo.mPairFolderPaused.putAll(fromGlobalPairFolderInfo.mPairFolderPaused);
            toGlobalPairFolderInfo.mVolumeVsUsed.putAll(fromGlobalPairFolderInfo.mVolumeVsUsed);
            toGlobalPairFolderInfo.mVolumeVsQuota.putAll(fromGlobalPairFolderInfo.mVolumeVsQuota);

            for (PairFolderInfo pairFolderInfo : toGlobalPairFolderInfo.mPairFolderAsKeyRemotePath.values()) {
                if (pairFolderInfo.serverUniqueId.equals(fromServerUniqueId)) {
                    pairFolderInfo.serverUniqueId = toServer.getUniqueID();
                    pairFolderInfo.serverUid = toServer.getNASUid();
                    pairFolderInfo.maxQsyncLog = remoteMaxQsyncLogMap.get(pairFolderInfo.remotePath);
                }
            }

            writeJson(toServerUniqueId);
        }
    }

    /**
     * Check whether directory will be duplicated/existed in current remote/local folder tree for pair folder.
     *
     * @param checkRemoteDir True if folderPath is remote path
     * @param folderPath
     * @return RESULT_OK - Current directory will not have any effect in current pair folder tree.
     * HAD_SET_AS_SYNC_FOLDER - folderPath or his parents had been set as pair folder. /a/b/c, /a/b are duplicated.
     * CONTAIN_SYNC_THIS_FOLDER - folderPath contains other sub path which has been set as pair folder. /a/b/c, /a/b/c/d are duplicated.
     */
    public final EnumUtil.ResultSelectPairFolder isPairFolderValid(String serverUniqueId, boolean checkRemoteDir, String folderPath,
                                                                   PairFolderInfo[] info) {

        // Rejects nesting in either direction against the remote or local keys, and returns the
        // first conflicting pair in HashMap order through info[0], which needs room for one
        // element. Example with a pair "/A/B/": candidate "/A/" gives CONTAIN_SYNC_THIS_FOLDER,
        // "/A/B/" and "/A/B/C/" give HAD_SET_AS_SYNC_FOLDER, and "/D/" gives RESULT_OK.
        String folder2Compare = SyncUtils.formatDir(folderPath);
        GlobalPairFolderInfo globalPairFolderInfo = getGlobalPairFolderInfo(serverUniqueId);
        synchronized (GlobalPairFolderInfo.mPairFolderObjLock) {
            if (checkRemoteDir) {

                for (PairFolderInfo pairFolderInfo : globalPairFolderInfo.mPairFolderAsKeyRemotePath.values()) {
                    if (pairFolderInfo.remotePath.length() > folder2Compare.length() && pairFolderInfo.remotePath.startsWith(folder2Compare)) {
                        info[0] = pairFolderInfo;
                        return EnumUtil.ResultSelectPairFolder.CONTAIN_SYNC_THIS_FOLDER;
                    } else if (folder2Compare.startsWith(pairFolderInfo.remotePath)) {
                        info[0] = pairFolderInfo;
                        return EnumUtil.ResultSelectPairFolder.HAD_SET_AS_SYNC_FOLDER;
                    }
                }
            } else {

                for (PairFolderInfo pairFolderInfo : globalPairFolderInfo.mPairFolderAsKeyLocalPath.values()) {
                    if (pairFolderInfo.localPath.length() > folder2Compare.length() && pairFolderInfo.localPath.startsWith(folder2Compare)) {
                        info[0] = pairFolderInfo;
                        return EnumUtil.ResultSelectPairFolder.CONTAIN_SYNC_THIS_FOLDER;
                    } else if (folder2Compare.startsWith(pairFolderInfo.localPath)) {
                        info[0] = pairFolderInfo;
                        return EnumUtil.ResultSelectPairFolder.HAD_SET_AS_SYNC_FOLDER;
                    }
                }
            }
        }
        return EnumUtil.ResultSelectPairFolder.RESULT_OK;
    }


    public final EnumUtil.ResultSelectPairFolder isPairFolderValidCheckOfflineBrowsing(String serverUniqueId, boolean checkOfflineBrowsing, String folderPath,
                                                                   long[] containOfflineBroweCount) {

        // When asked, counts the server's offline-browsing records under the folder; any count
        // above zero is returned in containOfflineBroweCount[0] together with
        // CONTAIN_OFFLINE_BROWSING_FILE. The lock is held during the database query.
        String folder2Compare = SyncUtils.formatDir(folderPath);
        getGlobalPairFolderInfo(serverUniqueId);
        synchronized (GlobalPairFolderInfo.mPairFolderObjLock) {
            if (checkOfflineBrowsing) {
                long count = OfflineFileInfoDatabaseManager.getInstance().queryOfflineBrowsingByStartWithFolderCount(serverUniqueId, folder2Compare, true);
                if (count > 0) {
                    containOfflineBroweCount[0] =  count;
                    return EnumUtil.ResultSelectPairFolder.CONTAIN_OFFLINE_BROWSING_FILE;
                }
            }
        }
        return EnumUtil.ResultSelectPairFolder.RESULT_OK;
    }
    public boolean isPauseAll(String serverUniqueId) {

        // Compares the two sizes without locking; a server with no pairs counts as all paused,
        // because both sizes are zero.
        GlobalPairFolderInfo globalPairFolderInfo = getGlobalPairFolderInfo(serverUniqueId);
        return globalPairFolderInfo.mPairFolderPaused.size() == globalPairFolderInfo.mPairFolderAsKeyRemotePath.size();
    }

    public void PairFolderAdd(List<PairFolderInfo> pairFolderInfoArrayList, IThreadCallback threadCallback) {
        // Queues one PairFolderAddTask per pair, named by its remote path, unless a job with that
        // name is already pending. Only the last task in the list gets isEnd, which makes it
        // enable all listed pairs after its own insertion.
        if (mFolderSyncPairThreadPool == null || mFolderSyncPairThreadPool.isShutdown()){
            mFolderSyncPairThreadPool = new QCL_ThreadPool("FolderSyncPairManager", true);
        }

        for(int i = 0; i < pairFolderInfoArrayList.size(); i++){
            PairFolderInfo pairFolderInfo = pairFolderInfoArrayList.get(i);
            if(!mFolderSyncPairThreadPool.hasThreadByName(pairFolderInfo.remotePath)){
                PairFolderAddTask pairFolderAddTask = new PairFolderAddTask();
                pairFolderAddTask.setParam(pairFolderInfo, pairFolderInfoArrayList, i == pairFolderInfoArrayList.size() - 1, threadCallback);
                mFolderSyncPairThreadPool.SubmitJob(pairFolderInfo.remotePath, 1, pairFolderAddTask);
            }

        }
    }

    /**
     * Use PairFolderAdd instead
     *
     * @param threadCallback
     */
    @Deprecated
    public void PairFolderDel(String serverUniqueId, String remoteDir, IThreadCallback threadCallback) {
        // A running thread is reused: its parameters are replaced and it is not started again. A
        // finished or missing thread is replaced by a new one, which is started.
        if (mPairFolderDelThread == null || !mPairFolderDelThread.isAlive()) {
            mPairFolderDelThread = new PairFolderDelThread();
            mPairFolderDelThread.setName("PairFolderDelThread");
        }

        mPairFolderDelThread.setParam(serverUniqueId, remoteDir, threadCallback);
        if (mPairFolderDelThread.getState() == Thread.State.NEW || mPairFolderDelThread.getState() == Thread.State.TERMINATED) {
            mPairFolderDelThread.start();
        }
    }

    public void setUICallback(UICallback uiCallback) {
        mUICallback = uiCallback;
    }

    /**
     * The callback is bound only when a new thread is created; a call made while the previous
     * thread is alive only replaces the parameters and keeps the earlier callback. The result
     * arrives through onThreadCompleted and may be null.
     */
    public final void getRemoteUseAndTotalSize(Context context, String remotePath, QCL_Server server, boolean useCache, IThreadCallback threadCallback) {
        if (mGetRemoteSizeInfoThread == null || !mGetRemoteSizeInfoThread.isAlive()) {
            mGetRemoteSizeInfoThread = new GetRemoteSizeInfoThread(threadCallback);
            mGetRemoteSizeInfoThread.setName("mGetRemoteSizeInfoThread");
        }

        mGetRemoteSizeInfoThread.setParam(context, remotePath, server, useCache);
        if (mGetRemoteSizeInfoThread.getState() == Thread.State.NEW || mGetRemoteSizeInfoThread.getState() == Thread.State.TERMINATED) {
            mGetRemoteSizeInfoThread.start();
        }
    }


    /**
     * Worker for the asynchronous size query; it holds the parameters from the last setParam call
     * and reports through the callback given to its constructor.
     */
    private class GetRemoteSizeInfoThread extends Thread {
        private Context context;
        private String remotePath;
        private QCL_Server server;
        @Nullable
        private long[] sizeInfo;
        private QBW_CommandResultController ctx = new QBW_CommandResultController();
        private boolean useCache = false;
        private IThreadCallback mThreadCallback = null;

        public GetRemoteSizeInfoThread(IThreadCallback threadCallback) {
            mThreadCallback = threadCallback;
        }

        public void setParam(Context context, String remotePath, QCL_Server server, boolean useCache) {
            this.context = context;
            this.remotePath = remotePath;
            this.server = server;
            this.useCache = useCache;
        }

        @Override
        public void run() {
            super.run();
            QCL_Session session = null;
            // A buffered session is reused only if connectivity has not changed; otherwise, or
            // when that session is invalid, a new one is acquired.
            if (!ConnectivityChangeBroadcastReceiver.isConnectionChanged()) {
                session = TransferStatusManager.getInstance(mContext).getBufferedSession(server.getUniqueID());
            }
            if (session == null || !session.isValid()) {
                session = SessionManager.getSingletonObject().acquireSession(server, ctx);
            }

            ctx = new QBW_CommandResultController();
            sizeInfo = getRemoteUseAndTotalSize(context, session, remotePath, useCache);

            if (mThreadCallback != null) {
                mThreadCallback.onThreadCompleted(sizeInfo, 0, 0);
            }
        }
    }


    /**
     * Stops sync for one pair and polls every 100 ms until the StopFolderSync callback sets the
     * flag. onThreadStart comes first, onCancelled follows an exception, and onThreadCompletedUI
     * always runs.
     */
    @Deprecated
    private class PairFolderDelThread extends Thread {
        private String mServerUniqueId;
        private String mRemoteDir;
        private IThreadCallback mThreadCallback = null;

        public void setParam(String serverUniqueId, String remoteDir, IThreadCallback threadCallback) {
            mServerUniqueId = serverUniqueId;
            mRemoteDir = remoteDir;
            mThreadCallback = threadCallback;
        }

        @Override
        public void run() {
            super.run();

            final boolean[] isEndOfScanningFolder = {false};
            try {
                if (mThreadCallback != null) {
                    mThreadCallback.onThreadStart();
                }
                SyncFileManager.getInstance(mContext).StopFolderSync(mServerUniqueId, new SyncFileManager.OnSetFolderSync() {
                    @Override
                    public void onStopFinish(String serverUniqueId, boolean isDoDeleteDbFile, boolean selectKeepFile) {
                        isEndOfScanningFolder[0] = true;
                    }
                }, false, false, new ArrayList<String>(Arrays.asList(mRemoteDir)), mRemoteDir);

                while (!isEndOfScanningFolder[0]) {
                    sleep(100);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (mThreadCallback != null) {
                    mThreadCallback.onCancelled();
                }
            } finally {
                if (mThreadCallback != null) {
                    mThreadCallback.onThreadCompletedUI();
                }
            }
        }
    }

    /**
     * Pool job that adds one pair. It clears the pair's sibling black-list entries and walks from
     * the pair's remote path up to the root, black-listing unpaired siblings at each level. It
     * then inserts the pair and, for the team root, every enabled accepted team folder.
     * onThreadStart comes first, onCancelled follows an exception, and onThreadCompletedUI and the
     * action bar refresh always run.
     */
    private class PairFolderAddTask extends QCL_ThreadPool.QCL_Job {

        private PairFolderInfo mPairFolderInfo;
        private List<PairFolderInfo> mPairFolderInfoList;
        private IThreadCallback mThreadCallback = null;
        private QBW_CommandResultController mCommandResult = new QBW_CommandResultController();
        private boolean mIsEndTask = false;

        public void setParam(PairFolderInfo pairFolderInfo, List<PairFolderInfo> pairFolderInfoList, boolean isEnd, IThreadCallback threadCallback) {
            mThreadCallback = threadCallback;
            mPairFolderInfo = pairFolderInfo;
            mPairFolderInfoList = pairFolderInfoList;
            mIsEndTask = isEnd;
        }

        /**
         * Cancelling the command controller lets the loops below see isCancelled and stop between
         * steps.
         */
        @Override
        public void interrupt(boolean mayInterruptIfRunning) {
            super.interrupt(mayInterruptIfRunning);
            if (mayInterruptIfRunning) {
                mCommandResult.cancel();
                DebugLog.log("Thread PairFolderAddTask was interrupted");
            }
        }

        @Override
        public Long call() throws Exception {

            final boolean[] isEndOfScanningFolder = {false};
            if (mThreadCallback != null) {
                mThreadCallback.onThreadStart();
            }
            try {
                QBW_ServerController serverController = new QBW_ServerController(mContext);
                final PairFolderInfo pairFolderInfo = mPairFolderInfo;
                final QCL_Server server = serverController.getServer(pairFolderInfo.serverUniqueId);
                QCL_Session session = SessionManager.getSingletonObject().acquireSession(server, new QBW_CommandResultController());

                // clear sibling-folder blacklist entries of this pair folder
                BlackListDatabaseManager.getInstance().delete(mContext, server.getUniqueID(), pairFolderInfo.remotePath, true, EnumUtil.DbBlackListAddBy.BY_SIBLING_FOLDER);
                BlackListDatabaseManager.getInstance().deleteParent(mContext, server.getUniqueID(), pairFolderInfo.remotePath, EnumUtil.DbBlackListAddBy.BY_SIBLING_FOLDER);

                String remotePath = pairFolderInfo.remotePath;
                String parentRemote;
                FolderSyncPairManager.getInstance(mContext).getGlobalPairFolderInfo(pairFolderInfo.serverUniqueId);
                // walk up to the root, blacklisting sibling folders that are not paired, then insert the pair folder
                while (true) {
                    // Example: for "/A/B/" the children of "/A/" other than "/A/B/" are
                    // black-listed, then the walk moves to "/A/". This repeats until
                    // SyncUtils.isAtRootFolder accepts the current path, and only then is the pair
                    // inserted.
                    if (SyncUtils.isAtRootFolder(remotePath)) {
                        boolean result = insertPairFolder(session, pairFolderInfo.remotePath, pairFolderInfo.localPath, pairFolderInfo.nasRealPath, pairFolderInfo.syncMethod, pairFolderInfo.enabled, pairFolderInfo.isTeamFolder);
                        // A failed insert ends the task; insertPairFolder has already shown its
                        // error dialog.
                        if (!result) {
                            DebugLog.log("insertPairFolder result:" + result);
                            break;
                        }
                        //includes sub path by pair team folder
                        if (pairFolderInfo.remotePath.equals("/home/.Qsync/")){
                            // Accepted team folders are fetched from the server and saved to
                            // preferences first, and the saved set then drives the loop.
                            ArrayList<FileItem> acceptTeamFolderList = TeamFolderManager.getInstance().getAcceptTeamFolderList(mContext, session, pairFolderInfo.remotePath, mCommandResult);
                            TeamFolderManager.getInstance().updateAcceptTeamFolderPref(mContext, server.getUniqueID(), acceptTeamFolderList);
                            Set<String> acceptTeamFolderQtfSetPref = TeamFolderManager.getInstance().getAcceptTeamFolderQtfSetPref(mContext, server.getUniqueID());
                            if (acceptTeamFolderQtfSetPref != null){
                                for (String qtfPath : acceptTeamFolderQtfSetPref) {
                                    if (mCommandResult != null && mCommandResult.isCancelled())
                                        return null;

                                    boolean enabled = pairFolderInfo.enabled;
                                    TeamFolderManager.getInstance().setAcceptTeamFolderEnablePref(mContext, pairFolderInfo.serverUniqueId, enabled, qtfPath);
                                    // Each team folder's enable preference follows the root pair;
                                    // black-listed team folders get no pair.
                                    boolean isBlocked = FilterDirManager.getInstance(mContext).isPathInBlackList(pairFolderInfo.serverUniqueId, qtfPath, true);
                                    if (isBlocked){
                                        continue;
                                    }

                                    if (enabled) {
                                        String fullTeamFolderDispName = TeamFolderManager.getInstance().getAcceptTeamFolderDispName(mContext, pairFolderInfo.serverUniqueId, true, qtfPath);
                                        String fullTeamFolderLocalPath = SyncUtils.formatPath(true, pairFolderInfo.localPath, fullTeamFolderDispName);
                                        QCL_File teamFolderLocalDir = new QCL_File(mContext , fullTeamFolderLocalPath);
                                        // A missing local folder is created through
                                        // notTriggerEventCreate, and a FOLDER_ADDED MKDIR entry is
                                        // logged for it.
                                        if (!teamFolderLocalDir.exists()){ // create when not exist
                                            SyncFileManager.getInstance(mContext).notTriggerEventCreate(fullTeamFolderLocalPath, true);

                                            FileItem fileItem = FileItem.newFileItem(true, fullTeamFolderLocalPath, qtfPath);
                                            fileItem.setServerUniqueId(pairFolderInfo.serverUniqueId);
                                            fileItem.setSize("0");
                                            TransferExTask.insertLogToFileUpdateCenter(mContext,
                                                    TransferStatusDefineValue.TypeCode.TYPE_SYNC_DOWNLOAD, fileItem,
                                                    server, 2,
                                                    TransferStatusDefineValue.ActionTodo.MKDIR,
                                                    FileUpdateCenterFragment.LogDisplayAction.FOLDER_ADDED.ordinal(),
                                                    TransferTaskParam.SyncType.FOLDER_SYNC.ordinal(), null);

                                        }
                                        //create Pair Folder then scan
                                        BlackListDatabaseManager.getInstance().delete(mContext, server.getUniqueID(), qtfPath, true, EnumUtil.DbBlackListAddBy.BY_SIBLING_FOLDER);
                                        insertPairFolder(session, qtfPath, fullTeamFolderLocalPath, pairFolderInfo.nasRealPath, pairFolderInfo.syncMethod, enabled, true);
                                    }
                                }
                            }
                        }

                        // For an enabled pair, a start callback is registered that deletes the
                        // pair again, without server-side removal or local deletion, if the scan
                        // ends in a logout.
                        if (pairFolderInfo.enabled) {
                            SyncFileManager.getInstance(mContext).setSetStartFolderSync(new SyncFileManager.OnSetFolderSync() {
                                @Override
                                public void onStopFinish(String serverUniqueId, boolean isLogout, boolean isSessionOk) {
                                    if (mCommandResult != null && mCommandResult.isCancelled())
                                        return;
                                    if(isLogout){
                                        delPairFolder(pairFolderInfo.remotePath, server, false,false);
                                    }
                                    isEndOfScanningFolder[0] = true;
                                }
                            });
                        }

                        FilterDirManager.getInstance(mContext).initFilterList(false);
                        if (mCommandResult != null && mCommandResult.isCancelled()) {
                            return null;
                        }
                        // Only the last task of a PairFolderAdd batch enables the whole batch
                        // through SyncFileManager.
                        if (mIsEndTask) {
                            List<String> remoteList = new ArrayList<>();
                            for (PairFolderInfo info : mPairFolderInfoList) {
                                remoteList.add(info.remotePath);
                            }
                            if (server != null && remoteList.size() > 0) {
                                SyncFileManager.getInstance(mContext).enablePairFolder(server, remoteList);
                            }
                        }
                        break;
                    }
                    if(mCommandResult != null && mCommandResult.isCancelled()){
                        break;
                    }
                    parentRemote = SyncUtils.getParentFolderDir(remotePath);

                    // Siblings that lie inside a pair or contain one are kept; all others are
                    // black-listed once, with reason BY_SIBLING_FOLDER.
                    final ArrayList<FileItem> fileItemList = ListController.getFolderList(mContext, session, parentRemote, null, true, null);
                    String tempRemote;
                    for (FileItem fileItem : fileItemList) {
                        tempRemote = SyncUtils.formatDir(fileItem.getPath());
                        if (!remotePath.equals(tempRemote)) {
                            if (FolderSyncPairManager.getInstance(mContext).isFolderSyncRemoteFolder(server.getUniqueID(), tempRemote) ||
                                    FolderSyncPairManager.getInstance(mContext).isFolderSyncRemoteFolderContain(server.getUniqueID(), tempRemote)) {
                                DebugLog.log("1. Path:" + fileItem + "had already as paired folder");
                                continue;
                            }
                            BlackListDatabaseManager.getInstance().insertBlockPathNotDuplicated(server.getUniqueID(),tempRemote, false, EnumUtil.DbBlackListAddBy.BY_SIBLING_FOLDER);

                        }
                    }
                    remotePath = parentRemote;
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (mThreadCallback != null) {
                    mThreadCallback.onCancelled();
                }
            } finally {
                if (mThreadCallback != null) {
                    mThreadCallback.onThreadCompletedUI();
                }

                INotifyToFragCallback notifyToFragCallback = SyncFileManager.getInstance(mContext).getNotifyToFragCallback();
                if ( notifyToFragCallback != null){
                    notifyToFragCallback.onActionBarMenuChanged();
                }
            }

            return null;
        }

        public void onThreadStart(long jobId, int threadNo, int status) {
        }
    }


    /**
     * Points both static store paths at the "init" directory and loads the server's files from
     * there, so every writeJson until endInitConfig also writes into "init". endInitConfig must
     * follow to switch back to the "sync" directory.
     */
    public void startInitConfig(@NonNull String serverUniqueId){
        File dir = mContext.getExternalFilesDir("init");
        if (!dir.exists()){
            dir.mkdirs();
        }
        jsonPairFolderStorePath = SyncUtils.formatPath(dir.getPath(), jsonPairFolderStoreFileName);
        jsonPairServerPrefStorePath = SyncUtils.formatPath(dir.getPath(), jsonPairServerPrefStoreFileName);
        readJson(serverUniqueId);
    }

    /**
     * The copy and the path switch run under the pair lock, so no writeJson can write between the
     * two changes to the shared static paths.
     */
    public void endInitConfig(String serverUniqueId) {

        getGlobalPairFolderInfo(serverUniqueId);
        synchronized (GlobalPairFolderInfo.mPairFolderObjLock) {
            File initJsonPairFolderStore = null;
            File syncJsonPairFolderStore = null;
            File initJsonPairServerPrefStore = null;
            File syncJsonPairServerPrefStore = null;
            // The copy runs only when startInitConfig had switched the paths. FileUtils.copyFile
            // overwrites the server's files in the sync directory without keeping the file date,
            // and readJson then rereads from the sync directory.
            if(jsonPairFolderStorePath.contains("init")){
                initJsonPairFolderStore = new File(jsonPairFolderStorePath + serverUniqueId);
                initJsonPairServerPrefStore = new File(jsonPairServerPrefStorePath + serverUniqueId);
            }

            File dir = mContext.getExternalFilesDir("sync");
            if (!dir.exists()){
                dir.mkdirs();
            }
            jsonPairFolderStorePath = SyncUtils.formatPath(dir.getPath(), jsonPairFolderStoreFileName);
            jsonPairServerPrefStorePath = SyncUtils.formatPath(dir.getPath(), jsonPairServerPrefStoreFileName);
            if(jsonPairFolderStorePath.contains("sync")){
                syncJsonPairFolderStore = new File(jsonPairFolderStorePath + serverUniqueId);
                syncJsonPairServerPrefStore = new File(jsonPairServerPrefStorePath + serverUniqueId);
            }
            if(initJsonPairFolderStore != null && syncJsonPairFolderStore != null){
                try {
                    FileUtils.copyFile(initJsonPairFolderStore , syncJsonPairFolderStore , false);
                    FileUtils.copyFile(initJsonPairServerPrefStore , syncJsonPairServerPrefStore , false);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        readJson(serverUniqueId);
    }

    /**
     * Implemented by the UI and set through setUICallback. The manager calls both onUpdateUI forms
     * after pause, resume, delete and SD card events, and calls onCannotResume for each failed
     * resume and for a missing SD write permission.
     */
    public interface UICallback {
        void onUpdateUI(String uniqueID, ArrayList<PairFolderInfo> pairFolderInfoList);

        void onUpdateUILinkStatus(String serverUniqueId, EnumUtil.PAIR_FOLDER_STATUS status, QBW_CommandResultController cmdCtrl);

        void onUpdateUI(String uniqueID, PairFolderInfo pairFolderInfo);

        void onUpdateUiRemoteServerConnect(QBW_CommandResultController mCmdCtrl);


        /**
         * The call-back for caller if pair folder is not be resumed
         *
         * @param pairFolderInfo     Pair folder which is not be resumed
         * @param cannotResumeReason result of #isCanResume
         */
        void onCannotResume(PairFolderInfo pairFolderInfo, int cannotResumeReason);


        String getServerUniqueId();
    }

    /**
     * Acts as “Server Preference”
     */
    public static final class PairServerPreference {
        /**
         * -1 means no team folder id has been recorded yet. insertPairFolder stores only values
         * above -1, and getQsyncLogByCgiMulti starts team folder processing whenever the server's
         * id differs from this value.
         */
        private long maxTeamFolderLog = -1;
        /**
         * Lock used by setMaxTeamFolderLog. GlobalPairFolderInfo passes its static lock, while the
         * no-argument constructor that Jackson uses in readJson leaves it null. The field has no
         * getter, so Jackson's default settings do not write it.
         */
        private Object mPairFolderObjLock =null;

        public PairServerPreference() {
        }
        public PairServerPreference(Object mPairFolder) {
            this.mPairFolderObjLock = mPairFolder;
        }
        public long getMaxTeamFolderLog() {
            return maxTeamFolderLog;
        }

        public void setMaxTeamFolderLog(long maxTeamFolderLog) {
            if(mPairFolderObjLock != null){
                synchronized (mPairFolderObjLock) {
                    this.maxTeamFolderLog = maxTeamFolderLog;
                }
            }else{
                this.maxTeamFolderLog = maxTeamFolderLog;
            }
        }
    }

    /**
     * Per-server pair state. The lock is static, so one monitor guards the maps of every server.
     * The remote-keyed map is the one that is saved, and the local-keyed map mirrors it. The
     * paused map holds disabled pairs, and the volume maps cache byte figures from
     * getRemoteUseAndTotalSize.
     */
    private static class GlobalPairFolderInfo {
        private static  final Object mPairFolderObjLock = new Object();
        String serverUniqueId;
        PairServerPreference mPairServerPreference = new PairServerPreference(mPairFolderObjLock);

        //list [ remote ->  contained  PairFolderInfo] cached list
        HashMap<String, PairFolderInfo> mPairFolderAsKeyRemotePath = new HashMap<>();
        HashMap<String, PairFolderInfo> mPairFolderAsKeyLocalPath = new HashMap<>();
        /**
         * Maps NAS real path to shared root. A BiMap rejects two keys with the same value, which
         * is why setNasRealVsSharedFolder first removes, through the inverse view, any key already
         * bound to the shared path.
         */
        private BiMap<String, String> mNasRealVsSharedFolder = HashBiMap.create();
        HashMap<String, PairFolderInfo> mPairFolderPaused = new HashMap<>();
        /**
         * Volume id to used bytes, and in the next map volume id to quota bytes; Long.MAX_VALUE
         * records a "--" answer from the server.
         */
        HashMap<Integer, Long> mVolumeVsUsed = new HashMap<>();
        HashMap<Integer, Long> mVolumeVsQuota = new HashMap<>();

        GlobalPairFolderInfo(String serverUniqueId){
            this.serverUniqueId = serverUniqueId;
        }

        /**
         * Ignores null paths and real paths equal to their shared path. Every real path starting
         * with "/home/.Qsync" is stored against "/home/.Qsync/".
         */
        void setNasRealVsSharedFolder(String nasRealPath, String nasSharedPath){
            if (nasRealPath == null || nasSharedPath == null) {
                return;
            }else if (nasRealPath.equals(nasSharedPath)) {
                return;
            } else {
                synchronized (GlobalPairFolderInfo.mPairFolderObjLock) {

                    getInversedNasRealVsSharedFolder().remove(nasSharedPath);
                    if (nasRealPath.startsWith("/home/.Qsync")){ // uniform team folder name
                        mNasRealVsSharedFolder.put(nasRealPath, "/home/.Qsync/");

                    }else {
                        mNasRealVsSharedFolder.put(nasRealPath, nasSharedPath);

                    }

                }
            }

        }
        /**
         * Finds the real path bound to the root of remotePath through the inverse view and removes
         * that entry; unknown roots are ignored.
         */
        void removeNasRealVsSharedFolder(String remotePath){
            final String sharedPath = SyncUtils.getRootFolder(remotePath);
            BiMap<String, String> mInverseNasRealVsSharedFolder = getInversedNasRealVsSharedFolder();
            if (mInverseNasRealVsSharedFolder.containsKey(sharedPath)) {
                mNasRealVsSharedFolder.remove(mInverseNasRealVsSharedFolder.get(sharedPath));
            }
        }

        /**
         * The inverse is a live view of the same BiMap, so removing through it also changes
         * mNasRealVsSharedFolder.
         */
        BiMap<String, String> getInversedNasRealVsSharedFolder(){
            return mNasRealVsSharedFolder.inverse();
        }
    }

}
