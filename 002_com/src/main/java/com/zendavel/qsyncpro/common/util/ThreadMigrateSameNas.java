/*
 * Moves sync state from one server record to another on its own thread. run shows a progress
 * dialog and stops sync log processing and sync transfers. It then pauses each paired remote
 * folder of the old server and copies cloud identity fields from old to new. Finally it saves the
 * new record under the old unique id, registers monitoring, and resumes those same pairs. The
 * callback hears onThreadStart first and onThreadCompleted last, with 1 or -1 and the last step
 * reached. changeIdsFromDB and moveOfflineBrowsingDestFolder are not called from run.
 */
package com.zendavel.qsyncpro.common.util;

import android.content.Context;

import androidx.annotation.Keep;

import com.google.common.collect.ImmutableMap;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.database.BlackListDatabaseManager;
import com.zendavel.qsyncpro.database.FileUpdateCenterDatabaseManager;
import com.zendavel.qsyncpro.database.KeepFileDateTimeDatabaseManager;
import com.zendavel.qsyncpro.database.OfflineFileInfoDatabaseManager;
import com.zendavel.qsyncpro.database.QsyncLogDatabaseManager;
import com.zendavel.qsyncpro.database.QsyncLogPauseDatabaseManager;
import com.zendavel.qsyncpro.database.QsyncTransferDatabaseManager;
import com.zendavel.qsyncpro.database.SmartDeleteDatabaseManager;
import com.zendavel.qsyncpro.database.SyncedViewDatabaseManager;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncManager;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncPairManager;
import com.zendavel.qsyncpro.nasfilelist.IThreadCallback;
import com.zendavel.qsyncpro.transferstatus.SyncFileManager;
import com.zendavel.qsyncpro.transferstatus.TransferManager;
import com.zendavel.qsyncpro.transferstatus.TransferStatusDefineValue;
import com.lanmetro.base.ui.widget.dialog.QBU_ProgressDialog;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_Cancel;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.Iterator;

public class ThreadMigrateSameNas extends Thread {

    /**
     * May be null; each use checks for that first.
     */
    private IThreadCallback mThreadCallback;
    private Context mContext;
    private QCL_Server oldServer;
    private QCL_Server newServer;

    /**
     * Created in startProgressDialog and cleared in endProgressDialog. setProgress uses it without
     * a null check, so it must only run between those two calls.
     */
    private QBU_ProgressDialog mQBU_ProgressDialog = null;
    /**
     * Number of steps shown in the dialog; setProgress ignores any step above it.
     */
    private static int DIALOG_MAX_PROGRESS = 2;
    /**
     * Last step passed to setProgress, reported to onThreadCompleted so the caller can see how far
     * a failed run got. It stays 0 if failure comes before step 1, becomes 1 if failure comes
     * during pausing, and 2 after that.
     */
    private int mStep = 0;

    public ThreadMigrateSameNas(Context context, QCL_Server oldServer, QCL_Server newServer, IThreadCallback threadCallback) {
        this.mContext = context;
        this.mThreadCallback = threadCallback;
        this.oldServer = oldServer;
        this.newServer = newServer;
    }

    @Override
    public void run() {
        super.run();

        if (mThreadCallback != null) {
            mThreadCallback.onThreadStart();
        }

        // Handed to the progress dialog in startProgressDialog.
        QCL_Cancel qcl_cancel = new QCL_Cancel();
        boolean success = false;
        // Stays null until the pair list is fetched, which tells the catch block whether any pair
        // may have been paused.
        ArrayList<String> selectList = null;

        try {
            startProgressDialog(qcl_cancel);

            // Shows 50 percent: round(1 / 2 * 100) = 50.
            setProgress(1);

            // Log processing and all sync-type transfers stop before the pairs are paused and the
            // server record is replaced.
            FolderSyncManager.getInstance(mContext).stopAllProcessQsyncLog();

            TransferManager.getInstance().stopAllTask(TransferStatusDefineValue.TypeCode.TYPE_SYNC);
            FolderSyncPairManager folderSyncPairManager = FolderSyncPairManager.getInstance(mContext);
            // Remote paths of the old server's folder pairs. The same list later goes to
            // resumePairFolder, so exactly these pairs are resumed.
            selectList = folderSyncPairManager.getPairFolderRemoteList(oldServer.getUniqueID());

            // Each pair is paused one at a time by its remote path under the old unique id.
            Iterator<String> iterator = selectList.iterator();
            while (iterator.hasNext()) {
                String path = iterator.next();
                folderSyncPairManager.pausePairFolder(oldServer.getUniqueID(), null, path);
            }

            // Shows 100 percent; this is the last step counted in mStep.
            setProgress(2);

            // newServer takes over these four identity values from oldServer; its other fields
            // stay as the caller set them.
            newServer.setQid(oldServer.getQid());
            newServer.setDeviceId(oldServer.getDeviceId());
            newServer.setCloudDeviceBelongType(oldServer.getCloudDeviceBelongType());
            newServer.setMycloudnas(oldServer.getMycloudnas());

            QBW_ServerController qbwServerController = new QBW_ServerController(mContext);
            // The old unique id is passed with newServer, so the stored entry for that id receives
            // the new data.
            qbwServerController.updateServer(oldServer.getUniqueID(), newServer);

            // Monitoring is not registered when the host package is com.zendavel.qsync.
            if (!QCL_HelperUtil.getVlinkAppPackageName(mContext).equalsIgnoreCase("com.zendavel.qsync")) {
                qbwServerController.newMonitorServer(newServer);
            }

            // Resumes under the old unique id, the same id the record was just saved under.
            folderSyncPairManager.resumePairFolder(oldServer.getUniqueID(), false, null, selectList, true);
            // Set only after every step has returned, so an exception anywhere reports -1.
            success = true;

        } catch (Exception e) {
            // Any exception reports -1. Pairs paused before the failure are resumed here.
            e.printStackTrace();
            if (selectList != null) {
                // A failure here is only printed, so the finally block still closes the dialog and
                // the callback still receives -1.
                try {
                    FolderSyncPairManager.getInstance(mContext).resumePairFolder(oldServer.getUniqueID(), false, null, selectList, true);
                } catch (Exception resumeException) {
                    resumeException.printStackTrace();
                }
            }
        } finally {
            // Runs on success and on failure. The callback gets newServer either way, and its
            // identity fields are already copied if the run got that far.
            endProgressDialog();
            if (mThreadCallback != null) {
                mThreadCallback.onThreadCompleted(newServer, success ? 1 : -1, mStep);
            }
        }
    }

    /**
     * Creates and shows the dialog once, with the processing title, the start label and the cancel
     * object. A second call while it exists does nothing.
     */
    private void startProgressDialog(QCL_Cancel qcl_cancel) {
        if (mQBU_ProgressDialog == null) {
            mQBU_ProgressDialog = new QBU_ProgressDialog(mContext);
            mQBU_ProgressDialog.setDialogParam(mContext.getString(R.string.dialogProcessing), mContext.getString(R.string.qbu_start), true, true,
                    false, 90107, R.drawable.ic_launcher_qsync, R.string.hide, null, 0, null, 0, null, qcl_cancel);
            mQBU_ProgressDialog.show();

        }
    }

    /**
     * Clearing the field after termination lets a later startProgressDialog build a new dialog.
     */
    private void endProgressDialog() {
        if (mQBU_ProgressDialog != null) {
            mQBU_ProgressDialog.setDialogTerminated();
            mQBU_ProgressDialog = null;
        }
    }

    /**
     * The percentage is progress / max * 100, rounded: step 1 of 2 gives 50. The message is the
     * processing string followed directly by "1/2", with no separator. A step above the maximum
     * leaves both mStep and the dialog untouched.
     */
    private void setProgress(int progress) {
        if (progress > DIALOG_MAX_PROGRESS) {
            return;
        }
        mStep = progress;
        int msgProgress = (int) Math.round(((double) progress / (double) DIALOG_MAX_PROGRESS) * 100);
        mQBU_ProgressDialog.setDialogProgress(msgProgress);
        String progressString = mContext.getString(R.string.dialogProcessing) + progress + "/" + DIALOG_MAX_PROGRESS;
        mQBU_ProgressDialog.setDialogMessage(progressString);
    }


    /**
     * Rewrites server identity columns in nine tables from the old server's values to the new
     * ones. Each manager gets the table name, a map of the column to match with its old value, and
     * a map of the columns to set. Null arguments or any exception return false. Tables updated
     * before an exception keep their changes, since each table is a separate call. Guava's
     * ImmutableMap rejects null values, so a null id or name throws and ends up as false.
     */
    @Keep
    private boolean changeIdsFromDB(QCL_Server oldServer, QCL_Server newServer) {
        if (oldServer == null || newServer == null) {
            return false;
        }

        String tableName;

        try {
            //BlackList
            tableName = "BlackList";
            // BlackList and SmartDelete change only the server id column. The other tables also
            // set NAS uid and NAS user id.
            ImmutableMap<String, String> blackListOldKeys = ImmutableMap.of("server_uid", oldServer.getUniqueID());
            ImmutableMap<String, String> blackListNewKeys = ImmutableMap.of("server_uid", newServer.getUniqueID());

            BlackListDatabaseManager blackListDatabaseManager = BlackListDatabaseManager.getInstance();
            int blackListResult = blackListDatabaseManager.updateServerUniqueId(tableName, blackListOldKeys, blackListNewKeys);
            DebugLog.log("Update BlackListDatabase, count:" + blackListResult);

            //FileUpdateCenter
            tableName = "FileUpdateCenter";

            ImmutableMap<String, String> fileUpdateOldKeys = ImmutableMap.of("server_unique_id", oldServer.getUniqueID());

            // Rows with the old unique id get four columns: unique id, NAS uid, NAS user id and
            // server name. OfflineFileInfoTable, SyncedViewInfoTable and TransferStatus follow the
            // same pattern.
            ImmutableMap.Builder<String, String> fileUpdateNewKeys = new ImmutableMap.Builder<>();
            fileUpdateNewKeys.put("server_unique_id", newServer.getUniqueID());
            fileUpdateNewKeys.put("nas_uid", newServer.getNASUid());
            fileUpdateNewKeys.put("NasUserUid", newServer.getNasUserId());
            fileUpdateNewKeys.put("server_name", newServer.getName());

            FileUpdateCenterDatabaseManager fileUpdateCenterDatabaseManager = FileUpdateCenterDatabaseManager.getInstance();
            int fileUpdateCenterResult =
                    fileUpdateCenterDatabaseManager.updateServerUniqueId(tableName, fileUpdateOldKeys, fileUpdateNewKeys.build());
            DebugLog.log("Update FileUpdateCenterDatabase, count:" + fileUpdateCenterResult);

            //KeepFileDateTime
            tableName = "KeepFileDateTime";

            // Unlike the other tables, rows here are matched on the old NAS uid, and only the NAS
            // uid changes.
            ImmutableMap<String, String> keepFileOldKeys = ImmutableMap.of("nas_uid", oldServer.getNASUid());
            ImmutableMap<String, String> keepFileNewKeys = ImmutableMap.of("nas_uid", newServer.getNASUid());

            KeepFileDateTimeDatabaseManager keepFileDateTimeDatabaseManager = KeepFileDateTimeDatabaseManager.getInstance();
            int keepFileResult = keepFileDateTimeDatabaseManager.updateServerUniqueId(tableName, keepFileOldKeys, keepFileNewKeys);
            DebugLog.log("Update KeepFileDateTime, count:" + keepFileResult);

            //OfflineFileInfo
            tableName = "OfflineFileInfoTable";

            ImmutableMap<String, String> offlineFileOldKeys = ImmutableMap.of("server_unique_id", oldServer.getUniqueID());

            ImmutableMap.Builder<String, String> offlineFileNewKeys = new ImmutableMap.Builder<>();
            offlineFileNewKeys.put("server_unique_id", newServer.getUniqueID());
            offlineFileNewKeys.put("nas_uid", newServer.getNASUid());
            offlineFileNewKeys.put("NasUserUid", newServer.getNasUserId());
            offlineFileNewKeys.put("server_name", newServer.getName());

            OfflineFileInfoDatabaseManager offlineFileInfoDatabaseManager = OfflineFileInfoDatabaseManager.getInstance();
            int offlineFileInfoResult = offlineFileInfoDatabaseManager.updateServerUniqueId(tableName,
                    offlineFileOldKeys, offlineFileNewKeys.build());
            DebugLog.log("Update OfflineFileInfo, count:" + offlineFileInfoResult);

            //Qsynclog
            tableName = "Qsynclog";

            ImmutableMap<String, String> qsyncLogOldKeys = ImmutableMap.of("server_uid", oldServer.getUniqueID());
            // The two log tables set three columns and leave the server name unchanged.
            ImmutableMap<String, String> qsyncLogKeys = ImmutableMap.of("server_uid", newServer.getUniqueID(),
                    "nas_uid", newServer.getNASUid(), "NasUserUid", newServer.getNasUserId());

            QsyncLogDatabaseManager qsyncLogDatabaseManager = QsyncLogDatabaseManager.getInstance();
            int qsyncLogResult = qsyncLogDatabaseManager.updateServerUniqueId(tableName, qsyncLogOldKeys, qsyncLogKeys);
            DebugLog.log("Update QsyncLog, count:" + qsyncLogResult);

            //QsyncLogPause
            tableName = "QsynclogPause";

            ImmutableMap<String, String> qsyncLogPauseOldKeys = ImmutableMap.of("server_uid", oldServer.getUniqueID());
            ImmutableMap<String, String> qsyncLogPauseKeys = ImmutableMap.of("server_uid", newServer.getUniqueID(),
                    "nas_uid", newServer.getNASUid(), "NasUserUid", newServer.getNasUserId());

            QsyncLogPauseDatabaseManager qsyncLogPauseDatabaseManager = QsyncLogPauseDatabaseManager.getInstance();
            int qsyncLogPauseResult = qsyncLogPauseDatabaseManager.updateServerUniqueId(tableName, qsyncLogPauseOldKeys, qsyncLogPauseKeys);
            DebugLog.log("Update QsynclogPause, count:" + qsyncLogPauseResult);

            //SmartDelete
            tableName = "SmartDelete";

            ImmutableMap<String, String> smartDeleteOldKeys = ImmutableMap.of("server_uid",
                    oldServer.getUniqueID());
            ImmutableMap<String, String> smartDeleteKeys = ImmutableMap.of("server_uid", newServer.getUniqueID());

            SmartDeleteDatabaseManager smartDeleteDatabaseManager = SmartDeleteDatabaseManager.getInstance();
            int smartDeleteResult = smartDeleteDatabaseManager.updateServerUniqueId(tableName, smartDeleteOldKeys, smartDeleteKeys);

            DebugLog.log("Update SmartDelete, count:" + smartDeleteResult);

            //SyncedView
            tableName = "SyncedViewInfoTable";

            ImmutableMap<String, String> syncedViewOldKeys = ImmutableMap.of("server_unique_id", oldServer.getUniqueID());

            ImmutableMap.Builder<String, String> syncedViewNewKeys = new ImmutableMap.Builder<>();
            syncedViewNewKeys.put("server_unique_id", newServer.getUniqueID());
            syncedViewNewKeys.put("nas_uid", newServer.getNASUid());
            syncedViewNewKeys.put("NasUserUid", newServer.getNasUserId());
            syncedViewNewKeys.put("server_name", newServer.getName());

            SyncedViewDatabaseManager syncedViewDatabaseManager = SyncedViewDatabaseManager.getInstance();
            int syncedViewResult = syncedViewDatabaseManager.updateServerUniqueId(tableName, syncedViewOldKeys, syncedViewNewKeys.build());
            DebugLog.log("Update SyncedView, count:" + syncedViewResult);

            //TransferStatus
            tableName = "TransferStatus";

            ImmutableMap<String, String> transferStatusOldKeys = ImmutableMap.of("server_unique_id",
                    oldServer.getUniqueID());

            ImmutableMap.Builder<String, String> transferStatusNewKeys = new ImmutableMap.Builder<>();
            transferStatusNewKeys.put("server_unique_id", newServer.getUniqueID());
            transferStatusNewKeys.put("nas_uid", newServer.getNASUid());
            transferStatusNewKeys.put("NasUserUid", newServer.getNasUserId());
            transferStatusNewKeys.put("server_name", newServer.getName());

            QsyncTransferDatabaseManager transferStatusDatabaseManager = QsyncTransferDatabaseManager.getInstance();
            int transferStatusResult = transferStatusDatabaseManager.updateServerUniqueId(tableName, transferStatusOldKeys, transferStatusNewKeys.build());
            DebugLog.log("Update TransferStatus, count:" + transferStatusResult);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Builds the download destination folder path for each NAS uid with the same other arguments,
     * then asks SyncFileManager to move the old folder to the new one.
     */
    @Keep
    private void moveOfflineBrowsingDestFolder(String oldNasUid, String newNasUid) {
        String oldPath = CommonResource.getDownloadDestFolderPath(mContext, "", oldNasUid, true);
        String newPath = CommonResource.getDownloadDestFolderPath(mContext, "", newNasUid, true);
        SyncFileManager.getInstance(mContext).notTriggerEventMove(oldPath, newPath, true);

    }
}
