/*
 * A single shared instance keeps two settings objects in memory and mirrors each to a JSON file
 * under the app's external "settings" folder: the sync storage quota (QsyncStorageInfo) and the
 * per-server preferences (ServerPref, keyed by server unique ID). The init methods set the file
 * paths, so they must run before any read or write of the matching file. Each object has its own
 * lock object, which guards its reads, changes and file writes. The rest of the class measures how
 * much space a server's sync folders and offline-browsing folder use, split into internal and
 * external storage, and compares that with the quota the user picked.
 */
package com.zendavel.qsyncpro.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.zendavel.qsyncpro.QsyncAnnotation;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.broadcastreceiver.ExternalStorageReceiver;
import com.zendavel.qsyncpro.commonType.PairFolderInfo;
import com.zendavel.qsyncpro.commonType.QsyncStorageInfo;
import com.zendavel.qsyncpro.commonType.ServerPref;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncPairManager;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.sdcard.QCL_SAFFunc;
import com.lanmetro.common.library.sdcard.QCL_StorageHelper;
import com.lanmetro.debugtools.DebugLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class SettingsManager {
    /**
     * Created eagerly when the class loads, so every caller of getInstance shares the same
     * settings state.
     */
    private static final SettingsManager ourInstance = new SettingsManager();

    public static SettingsManager getInstance() {
        return ourInstance;
    }

    private SettingsManager() {
    }

    /**
     * Stays null until initQsyncStorageInfo or a lazy read fills it. Its lock is
     * mQsyncStorageInfoObj.
     */
    private QsyncStorageInfo mQsyncStorageInfo;
    private String jsonQsyncStorageInfoPathFileName = "qsyncStorageInfo";
    private String jsonQsyncStorageInfoPath = "";

    private String jsonServerPreferenceFileName = "ServerPref";
    private String jsonServerPreferencePath = "";
    private ServerPref mServerPref = new ServerPref();

    /**
     * Two separate monitors, so work on the storage file and work on the server preference file
     * don't block each other.
     */
    private Object mQsyncStorageInfoObj = new Object();
    private Object mServerPrefObj = new Object();

    /**
     * Resolves the JSON path, then either builds default settings and saves them, or loads the
     * existing file. If createDefaultSettings returns null, nothing is written and the field stays
     * null, so getQsyncStorageInfo tries the file again later.
     */
    public void initQsyncStorageInfo(Context context) {
        File fPath = context.getExternalFilesDir("settings");
        if (fPath.exists() == false) {
            fPath.mkdirs();
        }
        jsonQsyncStorageInfoPath = SyncUtils.formatPath(fPath.getPath(), jsonQsyncStorageInfoPathFileName);

        if (new File(jsonQsyncStorageInfoPath).exists() == false) {
            // need to create new file
            mQsyncStorageInfo = QsyncStorageInfo.createDefaultSettings(context);
            if (mQsyncStorageInfo != null) {
                writeJsonQsyncStorageInfo();
            }
        } else {
            // read from json file
            readJsonQsyncStorageInfo();
        }
    }

    /**
     * Loads the file on first use when init has not filled the field. If the file is missing or
     * can't be parsed, this returns null, and callers such as getTotalQsyncAvailableSize then
     * treat the quota as 0.
     */
    public QsyncStorageInfo getQsyncStorageInfo() {
        synchronized (mQsyncStorageInfoObj) {
            if (mQsyncStorageInfo == null) {
                readJsonQsyncStorageInfo();
            }

            return mQsyncStorageInfo;
        }
    }

    public final void readJsonQsyncStorageInfo() {
        synchronized (mQsyncStorageInfoObj) {
            try {
                // Unknown keys are ignored and key names match regardless of case, so extra or
                // differently-cased fields in the file don't fail the parse. If parsing throws,
                // the assignment never happens and the previous in-memory value is kept.
                ObjectMapper mapper = new ObjectMapper();
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                mapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
                File jsonFile = new File(jsonQsyncStorageInfoPath);
                if (jsonFile.exists()) {
                    // The file is read-only only while it is parsed. If parsing throws, it is
                    // made writable again below, so later writes can replace it.
                    jsonFile.setReadOnly();
                    mQsyncStorageInfo = mapper.readValue(jsonFile, QsyncStorageInfo.class);
                    jsonFile.setWritable(true);
                }
            } catch (IOException e) {
                new File(jsonQsyncStorageInfoPath).setWritable(true);
                e.printStackTrace();
            }
        }
    }

    /**
     * Overwrites the whole file with pretty-printed JSON of the current object. The path is read
     * before the lock is taken. IO errors are only printed, so callers can't tell whether the save
     * worked.
     */
    public final void writeJsonQsyncStorageInfo() {
        ObjectMapper mapper = new ObjectMapper();
        ObjectWriter objectWriter = mapper.writer(new DefaultPrettyPrinter());
        String targetPath = jsonQsyncStorageInfoPath;
        try {
            synchronized (mQsyncStorageInfoObj) {
                objectWriter.writeValue(new File(targetPath), mQsyncStorageInfo);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns three flags read from the "qsync_preferences" store: [0] Wi-Fi only, [1] charging
     * only, [2] whether a transfer size limit is set. Long.MAX_VALUE is the "no limit" sentinel,
     * so a stored limit of 1048576 gives true and an absent key gives false.
     */
    public final boolean[] getTransferLimitation(Context context) {
        boolean[] result = new boolean[3];

        SharedPreferences prefs = context.getSharedPreferences("qsync_preferences", Context.MODE_PRIVATE);
        result[0] = prefs.getBoolean("wifi_only", false);
        result[1] = prefs.getBoolean("charging_only", false);
        result[2] = (prefs.getLong("limit_transfer_size", Long.MAX_VALUE) != Long.MAX_VALUE);

        return result;
    }

    /**
     * All servers share one preference file. This makes sure the given server has an entry and
     * writes the file only when it creates the file or adds that entry.
     */
    public void initServerPref(Context context, String serverUniqueID) {
        File fPath = context.getExternalFilesDir("settings");
        if (fPath.exists() == false) {
            fPath.mkdirs();
        }
        jsonServerPreferencePath = SyncUtils.formatPath(fPath.getPath(), jsonServerPreferenceFileName);

        if (new File(jsonServerPreferencePath).exists() == false) {
            // need to create new file
            ServerPref.PrefItem prefItem = new ServerPref.PrefItem();

            mServerPref.setPrefItem(serverUniqueID, prefItem);
            writeJsonServerPrefInfo();

        } else {
            // read from json file
            readJsonServerPrefInfo();

            // The read replaced mServerPref with the file contents, so this server may have no
            // entry yet.
            if (mServerPref.getPrefItem(serverUniqueID) == null) {
                // add a new item for this server
                ServerPref.PrefItem prefItem = new ServerPref.PrefItem();
                mServerPref.setPrefItem(serverUniqueID, prefItem);
                writeJsonServerPrefInfo();
            }
        }
    }

    /**
     * Returns null when there is no entry for the ID, for example when initServerPref was never
     * called for that server.
     */
    public ServerPref.PrefItem getServerPrefItem(String serverUniqueID) {
        synchronized (mServerPrefObj) {
            return mServerPref.getPrefItem(serverUniqueID);
        }
    }

    /**
     * Saves the whole preference set right after each change. writeJsonServerPrefInfo locks the
     * same monitor again, which Java monitors allow because they are reentrant.
     */
    public void updateServerPrefItem(String serverUniqueID, ServerPref.PrefItem prefItem) {
        synchronized (mServerPrefObj) {
            mServerPref.setPrefItem(serverUniqueID, prefItem);

            writeJsonServerPrefInfo();
        }
    }

    public void deleteServerPrefItem(String serverUniqueID) {
        synchronized (mServerPrefObj) {
            mServerPref.removePrefItem(serverUniqueID);

            writeJsonServerPrefInfo();
        }
    }

    public final void readJsonServerPrefInfo() {
        synchronized (mServerPrefObj) {
            try {
                ObjectMapper mapper = new ObjectMapper();
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                mapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
                File jsonFile = new File(jsonServerPreferencePath);
                if (jsonFile.exists()) {
                    jsonFile.setReadOnly();
                    // Replaces the whole object. On a parse failure the old in-memory preferences
                    // stay in use.
                    mServerPref = mapper.readValue(jsonFile, ServerPref.class);
                    jsonFile.setWritable(true);
                }
            } catch (IOException e) {
                new File(jsonServerPreferencePath).setWritable(true);
                e.printStackTrace();
            }
        }
    }

    public final void writeJsonServerPrefInfo() {
        ObjectMapper mapper = new ObjectMapper();
        ObjectWriter objectWriter = mapper.writer(new DefaultPrettyPrinter());
        String targetPath = jsonServerPreferencePath;
        try {
            synchronized (mServerPrefObj) {
                objectWriter.writeValue(new File(targetPath), mServerPref);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sum of the internal and external usage, both measured with du.
     */
    @QsyncAnnotation.non_UiThread
    public final long getTotalQsyncUsageSize(Context context, QCL_Server server) {
        long[] size = getInternalExternalQsyncUsageSizeByDu(context, server);
        return (size[0] + size[1]);
    }

    /**
     * Uses the quota sizes the user selected, not the measured free space. With internal 10 GB and
     * external 5 GB, this gives 15 GB while the SD card is inserted and 10 GB when it is not.
     */
    public final long getTotalQsyncAvailableSize(Context context) {
        boolean insertExternal = ExternalStorageReceiver.getInstance().isInsertExternalSD(context);
        QsyncStorageInfo qsyncStorageInfo = SettingsManager.getInstance().getQsyncStorageInfo();
        if (qsyncStorageInfo == null) {
            return 0;
        }

        if (insertExternal) {
            return (qsyncStorageInfo.internalSDSelectSize + qsyncStorageInfo.externalSDSelectSize);
        } else {
            return qsyncStorageInfo.internalSDSelectSize;
        }
    }

    /**
     * Index 0 holds internal usage and index 1 external usage. Each folder's size is the sum of
     * its file lengths. A folder that throws is logged and skipped, so one bad path doesn't stop
     * the total.
     */
    @QsyncAnnotation.non_UiThread
    public final long[] getInternalExternalQsyncUsageSize(Context context, QCL_Server server) {
        int index_internal = 0;
        int index_external = 1;
        long[] size = {0, 0};

        List<PairFolderInfo> list = FolderSyncPairManager.getInstance(context).getPairFolderInfoList(server.getUniqueID());
        for (int i = 0; i < list.size(); i++) {
            PairFolderInfo pairFolderInfo = list.get(i);
            // Team folders don't count toward the quota.
            if (pairFolderInfo.isTeamFolder) {
                // don't count this size
                continue;
            }

            // The list is already requested by server ID, but entries are checked again so only
            // this server's folders are counted.
            if (pairFolderInfo.serverUniqueId.equals(server.getUniqueID()) == false) {
                // don't count this size
                continue;
            }

            try {
                long folderSize = FileUtils.sizeOfDirectory(new File(pairFolderInfo.localPath));
                // Classification is by path prefix only: any path not under the internal storage
                // root counts as external.
                if (pairFolderInfo.localPath.startsWith(QCL_SAFFunc.getInternalStorageRoot())) {
                    size[index_internal] = size[index_internal] + folderSize;
                } else {
                    size[index_external] = size[index_external] + folderSize;
                }
            } catch (Exception e) {
                com.lanmetro.debugtools.DebugLog.log(e);
            }
        }

        // The offline-browsing folder is always added to the internal total, whatever its
        // location.
        size[index_internal] = size[index_internal] + getOfflineBrowsingUsedSize(context, server);
        return size;
    }

    /**
     * Same split as getInternalExternalQsyncUsageSize, but sizes come from du, which reports disk
     * blocks used rather than summed file lengths, so the two methods can differ slightly.
     */
    @QsyncAnnotation.non_UiThread
    public final long[] getInternalExternalQsyncUsageSizeByDu(Context context, QCL_Server server) {
        int index_internal = 0;
        int index_external = 1;
        long[] size = {0, 0};

        List<PairFolderInfo> list = FolderSyncPairManager.getInstance(context).getPairFolderInfoList(server.getUniqueID());
        for (int i = 0; i < list.size(); i++) {
            PairFolderInfo pairFolderInfo = list.get(i);
            if (pairFolderInfo.isTeamFolder) {
                // don't count this size
                continue;
            }

            if (pairFolderInfo.serverUniqueId.equals(server.getUniqueID()) == false) {
                // don't count this size
                continue;
            }

            try {
                long folderSize = getDirectorySizeByDu(pairFolderInfo.localPath);
                if (pairFolderInfo.localPath.startsWith(QCL_SAFFunc.getInternalStorageRoot())) {
                    size[index_internal] = size[index_internal] + folderSize;
                } else {
                    size[index_external] = size[index_external] + folderSize;
                }
            } catch (Exception e) {
                com.lanmetro.debugtools.DebugLog.log(e);
            }
        }

        // The offline-browsing folder is measured here inline with du and, as in the other method,
        // added to the internal side.
        String offlienePath = CommonResource.getOfflineFileDestFolder(context, server);
        File fileOffline = new File(offlienePath);
        if (fileOffline.exists()) {
            long folderSize = getDirectorySizeByDu(offlienePath);
            size[index_internal] = size[index_internal] + folderSize;
        }
        return size;
    }

    /**
     * Returns the disk usage of path in bytes. It returns 0 for an empty path, for output with no
     * leading number, and for any exception, including a number too large for a long.
     */
    private long getDirectorySizeByDu(String path) {
        if (SyncUtils.isStringNotEmpty(path) == false) {
            return 0;
        }

        try {

            // pass the path as a single argument so paths with spaces stay intact
            String[] duCommand = {"du", "-s", path};
            // Reading until end of output waits for du to finish walking the whole tree. Its
            // errors come in the same stream, so du never blocks on an unread error pipe.
            Process process = new ProcessBuilder(duCommand).redirectErrorStream(true).start();

            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = null;
            StringBuilder builder = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                builder.append(line + "\n");
            }
            reader.close();
            // Called after the output has been read to its end, so the process has finished and
            // its exit status is collected.
            process.waitFor();

            String result = builder.toString();
            // The leading digits of the first line that starts with digits are taken, so error
            // lines are skipped. When du prints nothing usable, the size counts as 0 and the raw
            // output is logged.
            String sizeStr = SyncUtils.getMatchedString("(?m)^(\\d)+", result);
            if (SyncUtils.isStringNotEmpty(sizeStr) == false) {
                DebugLog.log("result:" + result + ", path:" + path);
                return 0;
            }

            // du reports the size in 1 KB blocks
            long sizeByte = (1024 * Long.valueOf(sizeStr));
            DebugLog.log("200214, size: " + sizeStr);
            return sizeByte;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Split version of getTotalQsyncAvailableSize: [internal quota, external quota]. The external
     * quota is 0 while no SD card is inserted, and the result is {0, 0} when the settings can't be
     * loaded.
     */
    public final long[] getInternalExternalQsyncAvailableSize(Context context) {
        boolean insertExternal = ExternalStorageReceiver.getInstance().isInsertExternalSD(context);
        QsyncStorageInfo qsyncStorageInfo = SettingsManager.getInstance().getQsyncStorageInfo();
        long[] size = new long[2];
        if (qsyncStorageInfo == null) {
            return size;
        }
        if (insertExternal) {
            size[0] = qsyncStorageInfo.internalSDSelectSize;
            size[1] = qsyncStorageInfo.externalSDSelectSize;
        } else {
            size[0] = qsyncStorageInfo.internalSDSelectSize;
            size[1] = 0;
        }

        return size;
    }

    /**
     * Keeps the external quota consistent with the card that is present now. An
     * externalSDTotalSize of -1 marks an unknown card, which gets option index 1 by default. A
     * card whose total size differs from the saved one gets its quota recomputed from the saved
     * option index. The file is written only when something changed.
     */
    public void updateExternalSDAvailableSize(Context context) {
        QsyncStorageInfo qsyncStorageInfo = getQsyncStorageInfo();
        if (qsyncStorageInfo == null) {
            return;
        }
        boolean isUnknown = (qsyncStorageInfo.externalSDTotalSize == -1);
        long currentTotalSize = QCL_StorageHelper.getTotalSize(context, false);
        boolean needToUpdate = false;
        long[] items = QsyncStorageInfo.createAvailableSizeOption(context, false);

        if (isUnknown) {
            qsyncStorageInfo.externalSDDialogSelectIndex = 1;
            qsyncStorageInfo.externalSDSelectSize = items[1];
            qsyncStorageInfo.externalSDTotalSize = QCL_StorageHelper.getTotalSize(context, false);
            needToUpdate = true;
        } else if (qsyncStorageInfo.externalSDTotalSize != currentTotalSize) {
            qsyncStorageInfo.externalSDTotalSize = QCL_StorageHelper.getTotalSize(context, false);
            // The saved index is applied to the options built for the new card. If the new card
            // offers fewer options than the saved index, for example index 5 with only 4 options,
            // the quota becomes the card's whole capacity.
            if (qsyncStorageInfo.externalSDDialogSelectIndex < items.length) {
                qsyncStorageInfo.externalSDSelectSize = items[qsyncStorageInfo.externalSDDialogSelectIndex];
            } else {
                qsyncStorageInfo.externalSDSelectSize = qsyncStorageInfo.externalSDTotalSize;
            }
            needToUpdate = true;
        }

        if (needToUpdate) {
            getInstance().writeJsonQsyncStorageInfo();
        }
    }

    /**
     * Sums the file lengths of the offline-browsing folder, or returns 0 if the folder doesn't
     * exist.
     */
    private final long getOfflineBrowsingUsedSize(Context context, QCL_Server server) {
        String offlineFileDestPath = CommonResource.getOfflineFileDestFolder(context, server);
        File offlineFile = new File(offlineFileDestPath);
        return offlineFile.exists() ? FileUtils.sizeOfDirectory(offlineFile) : 0;
    }

    /**
     * Remaining space is the quota minus the du-measured usage, taken on the side that path
     * belongs to. For example, with an internal quota of 10 GB and 9.5 GB used, 0.5 GB remains: a
     * 300 MB file fits and a 600 MB file does not. Without an SD card the external quota is 0, so
     * external paths get false.
     */
    @QsyncAnnotation.non_UiThread
    public final boolean isHavingRemainSpaceByDu(Context context, QCL_Server server, String path, long filesize) {
        long[] existingSize = getInternalExternalQsyncUsageSizeByDu(context, server);
        long[] availableSize = getInternalExternalQsyncAvailableSize(context);
        long[] remainSize = {0, 0};
        boolean hasRemainSpace = false;

        remainSize[0] = availableSize[0] - existingSize[0];
        remainSize[1] = availableSize[1] - existingSize[1];

        long needRemainSize = 0;
        if (path.startsWith(QCL_SAFFunc.getInternalStorageRoot())) {
            needRemainSize = remainSize[0];
        } else {
            needRemainSize = remainSize[1];
        }

        // Remaining space must be positive, so a zero-byte file is refused once the quota is used
        // up.
        hasRemainSpace = (needRemainSize > 0 && needRemainSize >= filesize);

        return hasRemainSpace;
    }


}
