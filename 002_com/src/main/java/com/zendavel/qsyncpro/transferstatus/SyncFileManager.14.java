package com.zendavel.qsyncpro.transferstatus;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.Keep;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.SystemConfig;
import com.zendavel.qsyncpro.database.OfflineFileInfoDatabaseManager;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncManager;
import com.zendavel.qsyncpro.nasfilelist.IThreadComplete;
import com.lanmetro.base.ui.widget.dialog.QBU_ProgressDialog;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.util.QCL_MD5;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.debugtools.DebugLog;
import java.util.ArrayList;

public class SyncFileManager {
    private Context mContext = null;
    private boolean mIsDoingSetOfflineFiles = false;
    private boolean mIsDoingCancelOfflineFiles = false;

    /*
     * Background thread that sets or cancels offline status for selected files and
     * folders, gathering folder contents first when needed.
     */
    @Keep
    private class DoMultiOfflineThread extends Thread{
        private ArrayList<FileItem> items=null;
        private boolean isOfflineFileExist=false;
        private boolean cancel=false;
        private QBU_ProgressDialog mQBU_ProgressDialog=null;
        private QCL_Server SelServer;
        private IThreadComplete completeCallback;
        private boolean isFolder=false;
        private ArrayList<String> mRemotePathList=null;
        private int mItemsWhichSubfolderIsEmpty=0;

        public void setParam(boolean bIsOfflineFileExist, QCL_Server sel_qclserver, ArrayList<FileItem> inputItems, IThreadComplete threadComplete) {
            isOfflineFileExist = bIsOfflineFileExist;
            SelServer = sel_qclserver;
            // This copies the input, so later changes to inputItems do not affect this run.
            items = new ArrayList<FileItem>();
            items.addAll(inputItems);
            completeCallback = threadComplete;
            cancel = false;
            isFolder=false;
        }

        public void setParamForFolder(boolean bIsOfflineFileExist, ArrayList<String> remotePathList, QCL_Server sel_qclserver, IThreadComplete threadComplete) {
            isOfflineFileExist = bIsOfflineFileExist;
            SelServer = sel_qclserver;
            completeCallback = threadComplete;
            cancel = false;
            isFolder=true;
            // This keeps a reference to the caller's list rather than a copy.
            mRemotePathList = remotePathList;
        }

        public boolean isOfflineFileExist(){
            return isOfflineFileExist;
        }

        private ArrayList<FileItem> prepareFolderListItem(QCL_Server selServer,ArrayList<String> remotePathList){

            ArrayList<String> selPathList = new ArrayList<>();
            ArrayList<FileItem> folderPathList = new ArrayList<>();
            try {
                if (mQBU_ProgressDialog == null) {
                    mQBU_ProgressDialog = new QBU_ProgressDialog(mContext);
                    mQBU_ProgressDialog.setDialogParam(mContext.getString(R.string.scanning_folder), mContext.getString(R.string.qbu_start), true, true, true, 90104, R.drawable.ic_launcher_qsync, R.string.hide, null, 0, null, 0, null, null);
                    mQBU_ProgressDialog.show();
                }

                QCL_Session session = null;
                // Without a network the session stays null, and the recursive listing is called
                // with that null session.
                if (QCL_NetworkCheck.networkIsAvailable(mContext) == true) {
                    session = SessionManager.getSingletonObject().acquireSession(selServer, new QBW_CommandResultController());
                }

                for (String remotePath : remotePathList) {
                    FileItem folderItem = SyncUtils.convertToNASFileItem(mContext,remotePath,selServer);
                    if (isFolder) folderItem.setTransferStatus(2);
                    mIOnListItemListener.onListSubThumbnailChanged(folderItem);
                }

                // The flag is raised before the scan, so the mode is visible while folders are
                // still being listed.
                if (isOfflineFileExist) mIsDoingCancelOfflineFiles = true;
                else mIsDoingSetOfflineFiles = true;

                for (String remotePath : remotePathList) {
                    if (SyncUtils.isDirectoryByPath(remotePath) == true) {
                        //It's a folder
                        String folderPath = SyncUtils.formatDirNoEndSeparator(remotePath);
                        long subCount = getNASFolderItemRecursive(selPathList, session, folderPath, folderPath);
                        // A count of -1 means the NAS listing failed. Paths are then taken from
                        // the offline database instead, so the folder thumbnail still reflects
                        // what is stored locally.
                        if (subCount == -1){
                            //Fail to get NAS remote files, get offline folder and download status for updating folder thumbnail status
                            OfflineFileInfoDatabaseManager helper = OfflineFileInfoDatabaseManager.getInstance();
                            Cursor cursor = null;
                            try {
                                cursor = helper.queryByStartWithFolder(selServer.getUniqueID(), selServer.getNASUid(), selServer.getNasUserId(), remotePath); // files stored offline under this folder
                                if (cursor != null) {
                                    if (cursor.moveToFirst()) {
                                        do
                                        {
                                            int index = cursor.getColumnIndex("from_path");
                                            String fromPath = cursor.getString(index);
                                            int index2 = cursor.getColumnIndex("file_name");
                                            String fileName = cursor.getString(index2);
                                            selPathList.add(fromPath + fileName);
                                        } while (cursor.moveToNext());
                                    }
                                }
                            }
                            catch(Exception e){
                                e.printStackTrace();
                            }
                            finally {
                                if (cursor != null){
                                    cursor.close();
                                }
                            }
                        }

                        FileItem folderItem = SyncUtils.convertToQCLFileItem(mContext,remotePath,selServer);
                        // When cancelling, the folder is always kept. When setting offline, it is
                        // kept only if it has content or its count is -1.
                        if (isOfflineFileExist || subCount != 0) folderPathList.add(folderItem);

                        if (!isOfflineFileExist) {
                            // An empty folder is reset to status 0, counted for the completion
                            // callback, and skipped. No database rows are written for it.
                            if (subCount == 0){
                                FileItem nasItem = SyncUtils.convertToNASFileItem(mContext,remotePath,selServer);
                                nasItem.setTransferStatus(0);
                                mIOnListItemListener.onListSubThumbnailChanged(nasItem);
                                mItemsWhichSubfolderIsEmpty++;
                                continue;
                            }else{
                                folderItem.setTransferStatus(2);
                                SyncProcessHelper.getInstance(mContext).insertFileItemIntoDb(mContext,selServer, folderItem, TransferTaskParam.SyncType.OFFLINE_BROWSE, TransferStatusDefineValue.TypeCode.TYPE_SYNC_DOWNLOAD);
                                SyncProcessHelper.getInstance(mContext).insertFileItemToSyncedView(mContext,selServer, folderItem, TransferTaskParam.SyncType.OFFLINE_BROWSE);
                            }
                        }

                        // selPathList is only cleared in the finally block. Paths gathered for one
                        // folder are still present when the next folder in remotePathList is
                        // processed.
                        for (String NASPath: selPathList) {
                            FileItem subItem = SyncUtils.convertToQCLFileItem(mContext,NASPath,selServer);
                            folderPathList.add(subItem);
                            if (CommonResource.isFolderType(subItem.getType())){
                                folderItem.setTransferStatus(2);
                                SyncProcessHelper.getInstance(mContext).insertFileItemIntoDb(mContext,selServer, subItem, TransferTaskParam.SyncType.OFFLINE_BROWSE, TransferStatusDefineValue.TypeCode.TYPE_SYNC_DOWNLOAD);
                                SyncProcessHelper.getInstance(mContext).insertFileItemToSyncedView(mContext,selServer, subItem, TransferTaskParam.SyncType.OFFLINE_BROWSE);
                            }

                            String path = subItem.getDisplayPath();
                            // When there is no display path, the target path plus the name is
                            // shown instead.
                            if (!SyncUtils.isStringNotEmpty(path)) path = subItem.getTargetPath() + subItem.getName();
                            String strMsg = mContext.getString(R.string.str_extract_full_path) + ":\n" + path;
                            mQBU_ProgressDialog.setDialogMessage(strMsg);
                        }
                    } else{
                        FileItem qclFileItem = SyncUtils.convertToQCLFileItem(mContext,remotePath,selServer);
                        folderPathList.add(qclFileItem);

                        String path = qclFileItem.getDisplayPath();
                        if (!SyncUtils.isStringNotEmpty(path)) path = qclFileItem.getTargetPath() + qclFileItem.getName();
                        String strMsg = mContext.getString(R.string.str_extract_full_path) + ":\n" + path;
                        mQBU_ProgressDialog.setDialogMessage(strMsg);
                    }
                }
            }catch (Throwable t){
                // scanning stops here; the items gathered so far are returned
            }finally {
                selPathList.clear();
                if (mQBU_ProgressDialog != null) mQBU_ProgressDialog.setDialogTerminated();
                mQBU_ProgressDialog = null;
                // This empties the caller's list, so a list passed to setParamForFolder is cleared
                // once scanning ends, even after a failure.
                if (remotePathList != null) remotePathList.clear();
            }
            return folderPathList;
        }
        /**
         * The key joins the item's server id, the NAS uid and user id (or nothing when selServer
         * is null), the target path and the name, then hashes the result with MD5.
         */
        private String getFileMd5(FileItem item, QCL_Server selServer) {
            String md5 = "";
            String orgMd5 = (selServer != null)?(selServer.getNASUid()+selServer.getNasUserId()):"";
            orgMd5 = item.getServerUniqueId()+orgMd5+item.getTargetPath()+item.getName();
            md5 = QCL_MD5.getMD5(orgMd5.getBytes());

            return md5;
        }



        @Override
        public void run() {
            super.run();
            TransferManager transferManager = TransferManager.getInstance();
            long runningDownloadTask = 0;
            long runningUplloadTask = 0;
            try{
                // For folder requests, items is replaced by the scanned list. The count below must
                // be read after this replacement.
                if (isFolder) items = prepareFolderListItem(SelServer,mRemotePathList);
                int count = items.size();
                if (!isOfflineFileExist) {
                    if (mItemsWhichSubfolderIsEmpty>0) DebugLog.log("171116 - mItemsWhichSubfolderIsEmpty is:"+ mItemsWhichSubfolderIsEmpty);
                    mIsDoingSetOfflineFiles = true;
                    // Items are walked from last to first, in the same order as the processing
                    // loop below.
                    for (int i=items.size()-1; i>= 0; i--) {
                        FileItem item= items.get(i);

                        String destDirPath = CommonResource.getDownloadDestFolderPath(mContext, item.getTargetPath(), SelServer.getUniqueID(), true);
                        QCL_File downloadFile = new QCL_File(mContext, destDirPath, item.getName());
                        // Status 4 marks items with no local copy in the download destination
                        // folder.
                        if (!downloadFile.exists()) item.setTransferStatus(4);
                        if (CommonResource.isFolderType(item.getType())) {
                            SyncUtils.convertToNASFileItem(mContext,item.getTargetPath() + item.getName(), SelServer);
                        } else{
                            // Only files get a pre-download hash entry. Folders are converted to
                            // NAS items instead.
                            int inx0 = SystemConfig.getNasFileHashCode(item);
                            SyncFileManager.getInstance(mContext).setPreDownloadItem(inx0);
                        }
                    }
                    mIOnListItemListener.onListRefreshListDataSet();
                } else {
                    mIsDoingCancelOfflineFiles = true;
                    // Record which queues were running before everything is stopped. The finally
                    // block restarts only those queues.
                    runningDownloadTask = transferManager.getRunningTransferTask(TransferStatusDefineValue.TypeCode.TYPE_SYNC_DOWNLOAD);
                    runningUplloadTask = transferManager.getRunningTransferTask(TransferStatusDefineValue.TypeCode.TYPE_SYNC_UPLOAD);

                    OfflineThreadPoolShutdown();
                    FolderSyncManager.getInstance(mContext).stopAllProcessQsyncLog();
                    TransferManager.getInstance().stopAllTask(TransferStatusDefineValue.TypeCode.TYPE_SYNC_DOWNLOAD);
                    TransferManager.getInstance().stopAllTask(TransferStatusDefineValue.TypeCode.TYPE_SYNC_UPLOAD);

                    // In folder mode the scan has already terminated and nulled its dialog, so a
                    // new cancel dialog is created here.
                    if (mQBU_ProgressDialog == null) {
                        mQBU_ProgressDialog = new QBU_ProgressDialog(mContext);
                        mQBU_ProgressDialog.setDialogParam(mContext.getString(R.string.cancel_offline_file), mContext.getString(R.string.str_preparing), true, false, true, 90102, android.R.drawable.ic_menu_close_clear_cancel, R.string.hide, null, 0, null, 0, null, null);
                        mQBU_ProgressDialog.show();
                    }

                    if (mIOnListItemListener != null) {
                        mIOnListItemListener.onRefreshFab(!isOfflineFileExist);
                    }
                    // An interrupt during this pause is only logged, and processing carries on.
                    try {
                        Thread.sleep(3000);
                    }catch(InterruptedException e){
                        e.printStackTrace();
                    }

                }

                int progress = 0;
                for (int i=items.size()-1; i >= 0; i--) {
                    // interrupt() sets this flag. The current item finishes, and the loop stops
                    // before the next one.
                    if(cancel == true) break;

                    FileItem item=items.get(i);
                    boolean bFolderDownload = CommonResource.isFolderType(item.getType());
                    String remotePath = item.getTargetPath()+item.getName();
                    DebugLog.log("170531 - i:"+i+", setOffline:"+isOfflineFileExist +", remotePath:"+remotePath);

                    if (isOfflineFileExist){
                        String strMsg;
                        String path = SyncUtils.isStringNotEmpty(item.getDisplayPath())?item.getDisplayPath():(item.getTargetPath()+item.getName());
                        // The percentage uses the value before the increment. With 4 items the
                        // dialog shows 0, 25, 50 and 75, never 100. With 0 items the loop does not
                        // run, so there is no division.
                        long percent = Math.round((((double)progress++ / (double)count) * 100.0));
                        mQBU_ProgressDialog.setDialogProgress((int)percent);
                        strMsg = String.format(mContext.getString(R.string.canceling_offline_file), path);
                        mQBU_ProgressDialog.setDialogMessage(strMsg);
                    }
                    doOfflineBrowsing(isOfflineFileExist, "DoMultiOfflineThread", SelServer, item.getTargetPath(), item, false);

                }
            }finally {
                if (isOfflineFileExist){
                    mIsDoingCancelOfflineFiles = false;
                    if (mQBU_ProgressDialog != null){
                        mQBU_ProgressDialog.setDialogTerminated();
                        mQBU_ProgressDialog=null;
                    }
                    DebugLog.log("170531 - runningDOWNLOAD:"+runningDownloadTask+", runningUPLOAD:"+runningUplloadTask);
                    if (runningDownloadTask>0) transferManager.startAllTask(TransferStatusDefineValue.TypeCode.TYPE_SYNC_DOWNLOAD);
                    if (runningUplloadTask>0) transferManager.startAllTask(TransferStatusDefineValue.TypeCode.TYPE_SYNC_UPLOAD);
                }else{
                    mIsDoingSetOfflineFiles = false;
                }
                if (mIOnListItemListener!=null){
                    mIOnListItemListener.onRefreshFab(!isOfflineFileExist);
                }
            }
            // This is reached only if the try block completes without an exception. A thrown error
            // skips the callback but still runs the finally block.
            if (completeCallback != null)  completeCallback.onCompleted(mItemsWhichSubfolderIsEmpty);
        }


        @Override
        public void interrupt(){
            super.interrupt();
            cancel=true;
        }

        /**
         * This reports the cancel flag rather than the thread's own interrupt status.
         */
        @Override
        public boolean isInterrupted() {
            DebugLog.log("170531 - isInterrupted, setOffline:"+isOfflineFileExist);
            return cancel;
        }

    }
}
