/*
 * Runs one-time data migrations when the version stored in the "qsync_preferences" file differs
 * from the target in the VERSION_CTL string resource. checkUpdate posts a progress dialog to the
 * main looper, then calls doUpdate once per stored version on the calling thread. After each
 * success it bumps the stored version by one and saves it, so a later run resumes from the first
 * step not yet done. On failure or completion it posts a task that runs ten seconds later, ends
 * the dialog and shows a toast; the dialog field is shared by these posted tasks.
 */
package com.zendavel.qsyncpro.commonModule;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.widget.Toast;

import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.SystemConfig;
import com.zendavel.qsyncpro.database.BlackListDatabaseManager;
import com.zendavel.qsyncpro.database.OfflineFileInfoDatabaseManager;
import com.zendavel.qsyncpro.database.QsyncTransferDatabaseManager;
import com.zendavel.qsyncpro.database.SyncedViewDatabaseManager;
import com.zendavel.qsyncpro.nasfilelist.FilterDirManager;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncPairManager;
import com.zendavel.qsyncpro.transferstatus.DetectFileChange;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.lanmetro.base.ui.widget.dialog.QBU_ProgressDialog;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.debugtools.DebugLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.apache.commons.io.FileUtils;

public final class VersionController
{
    /**
     * Used for resources, preferences, the main looper and the database and folder managers.
     */
    private Context mContext = null;

    /**
     * Created by the first posted task and cleared by the finishing task; the null checks keep a
     * second dialog from opening and a closed one from being ended twice.
     */
    private QBU_ProgressDialog mQBU_ProgressDialog = null;

    public VersionController(Context context) {
        mContext = context;
    }

    public void checkUpdate() {

        // Integer.valueOf throws NumberFormatException if the resource is not a whole number.
        int iUpdate = Integer.valueOf(mContext.getString(R.string.VERSION_CTL));

        SharedPreferences userPreferences = mContext.getSharedPreferences("qsync_preferences", Context.MODE_PRIVATE);
        // With no stored value the default is the target itself, so a device that never saved a
        // version skips every migration.
        int iVer = userPreferences.getInt("pref_version_control", Integer.valueOf(mContext.getString(R.string.VERSION_CTL)));

        // Nothing to migrate, so no dialog is shown and no toast is posted.
        if (iUpdate == iVer) {
            return;
        }

        // Dialog and toast work is posted here so it runs on the main thread, while the migration
        // steps run on whichever thread called checkUpdate.
        final Handler handler = new Handler(mContext.getMainLooper());

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mQBU_ProgressDialog == null) {
                    mQBU_ProgressDialog = new QBU_ProgressDialog(mContext);
                    mQBU_ProgressDialog.setDialogParam(
                            mContext.getString(R.string.version_ctl_dialog_title),
                            mContext.getString(R.string.version_ctl_dialog_message),
                            true,
                            true,
                            false,
                            90103,
                            R.drawable.ic_notification_qsync, 0, null, 0, null, 0, null, null);
                    mQBU_ProgressDialog.show();
                }
            }
        });

        // Apply each pending migration step in turn until the stored version reaches the target
        while (iUpdate!=iVer) {

            // On failure the stored version stays at the failed step, so the next checkUpdate
            // retries it, and the done message is never posted. A stored version with no matching
            // step, such as 3 or above, also fails here.
            if (!doUpdate(iVer)){
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mQBU_ProgressDialog != null) {
                            mQBU_ProgressDialog.setDialogTerminated();
                            mQBU_ProgressDialog = null;
                        }
                        Toast.makeText(mContext, mContext.getString(R.string.version_ctl_dialog_message_fail), Toast.LENGTH_LONG).show();
                    }
                }, 10000);
                return;
            }

            // The ++iVer inside the format arguments advances the loop: with iVer 0 the log reads
            // "from 0 to 1" and iVer becomes 1. Removing it from this call would stall the loop.
            DebugLog.log(String.format("Version Control success, from %d to %d, target:%d", iVer, ++iVer, iUpdate));
            // commit writes synchronously, so each finished step is saved before the next one
            // starts.
            userPreferences.edit().putInt("pref_version_control", iVer).commit();
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mQBU_ProgressDialog != null) {
                    mQBU_ProgressDialog.setDialogTerminated();
                    mQBU_ProgressDialog = null;
                }
                Toast.makeText(mContext, mContext.getString(R.string.version_ctl_dialog_message_done), Toast.LENGTH_LONG).show();
            }
        }, 10000);
    }

    /**
     * Deletes the server's black-list entries whose sub folder passes either FolderSyncPairManager
     * check; a null list does nothing.
     */
    private void doDeleteBlackListByServerUniqueId(String serverUniqueId, ArrayList<String> subFolderList){
        if(subFolderList == null){
            return;
        }
        FolderSyncPairManager folderSyncPairManager = FolderSyncPairManager.getInstance(mContext);
        for(String subFolder : subFolderList){
            if(folderSyncPairManager.isFolderSyncRemoteFolder(serverUniqueId, subFolder)
                    || folderSyncPairManager.isFolderSyncRemoteFolderContain(serverUniqueId, subFolder)){
                BlackListDatabaseManager.getInstance().deleteBlackList(mContext, serverUniqueId, subFolder, false);
            }
        }
    }

    /**
     * Runs migration step i and reports success. Step 0 can fail; steps 1 and 2 catch their own
     * exceptions and still return true. Any other value returns false.
     */
    private boolean doUpdate(int i) {
        switch(i) {
            case 0: {
                // The three tables are converted in this order, and the first failure returns at
                // once, leaving the later tables unconverted.
                boolean isSuccess = OfflineFileInfoDatabaseManager.getInstance().transferDataTimeToTimestamp("OfflineFileInfoTable");
                if(!isSuccess){
                    DebugLog.log("Update transferDataTimeToTimestamp OfflineFileInfoDatabase fail");
                    return isSuccess;
                }
                isSuccess = SyncedViewDatabaseManager.getInstance().transferDataTimeToTimestamp("SyncedViewInfoTable");
                if(!isSuccess){
                    DebugLog.log("Update transferDataTimeToTimestamp SyncedViewDatabase fail");
                    return isSuccess;
                }
                isSuccess = QsyncTransferDatabaseManager.getInstance().transferDataTimeToTimestamp("TransferStatus");
                if(!isSuccess){
                    DebugLog.log("Update transferDataTimeToTimestamp QsyncTransferDatabase fail");
                    return isSuccess;
                }
                break;
            }
            case 1: {
                // A null cache directory skips the step, but it still counts as a success.
                QCL_File cacheDir = SystemConfig.getExternalCacheDir(mContext);
                if (cacheDir != null)
                {
                    String cacheDirPath = cacheDir.getAbsolutePath();
                    
                    QCL_File beforeFile = new QCL_File(mContext, cacheDirPath, "/.beforeFileList");
                    QCL_File currentFile = new QCL_File(mContext, cacheDirPath, "/.currentFileList");
                    QCL_File oldFileDir = new QCL_File(mContext, SyncUtils.formatDir(cacheDirPath + "/.sync"));
                    
                    // Any existing .sync directory is force-deleted before the list files are
                    // moved in; a delete failure is only printed.
                    if (oldFileDir.exists())
                    {
                        try
                        {
                            FileUtils.forceDelete(oldFileDir);
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    
                    try
                    {                     
                        // Each list file is parsed by DetectFileChange and then moved into .sync,
                        // where the true flag creates the directory. An IOException from the first
                        // file stops the second from being handled.
                        if(beforeFile.exists()){
                            DetectFileChange.getInstance(mContext).parseCompareFile(beforeFile.getPath());
                            FileUtils.moveToDirectory(beforeFile, oldFileDir, true);
                        }
                        
                        if(currentFile.exists()){
                            DetectFileChange.getInstance(mContext).parseCompareFile(currentFile.getPath());
                            FileUtils.moveToDirectory(currentFile, oldFileDir, true);
                        }
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
                break;
            }
            case 2:
            {
                try{
                    // Pair and filter information is loaded before the black list is pruned,
                    // because the pruning queries FolderSyncPairManager.
                    FolderSyncPairManager.getInstance(mContext).initPairFolderInfo();
                    FilterDirManager.getInstance(mContext).initFilterList(true);
                    // Maps each server unique id to its black-listed sub folders. Any exception in
                    // this step is logged, and the step still returns true.
                    Hashtable<String ,ArrayList<String>> blackListMap = BlackListDatabaseManager.getInstance().query(mContext);
                    Iterator<String> serverUniqueId = blackListMap.keySet().iterator();
                    while (serverUniqueId.hasNext()){
                        String uniqueIdKey = serverUniqueId.next();
                        ArrayList<String> blackList = blackListMap.get(uniqueIdKey);
                        doDeleteBlackListByServerUniqueId(uniqueIdKey, blackList);
                    }
                }
                catch (Exception e){
                    DebugLog.log(e);
                }
                break;
            }
            default:
                return false;
        }
        return true;
    }
}
