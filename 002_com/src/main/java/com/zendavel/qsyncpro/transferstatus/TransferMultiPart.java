/*
 * Collects small upload tasks bound for one NAS folder and sends them together as a single
 * multipart HTTP POST to the upload CGI. Callers check isCanInsertMultiPartUpload, add tasks with
 * insertTask (duplicates dropped) and use isCanMultiPartUpload to decide when the batch should be
 * sent. call() then runs executeMultiPartUpload, which makes sure the destination folder exists,
 * streams every file and parses the JSON reply. It records a success or failure status per file
 * and notifies observers. The file list, task list, byte total, item count and batch folder are
 * shared state that clearData resets after each run or cancel.
 */
package com.zendavel.qsyncpro.transferstatus;

import android.content.Context;
import android.os.Handler;

import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.zendavel.qsyncpro.common.SystemConfig;
import com.zendavel.qsyncpro.common.util.HttpRequestUtil;
import com.zendavel.qsyncpro.controller.ListController;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.jsonTypeRef.get_multipart_upload;
import com.zendavel.qsyncpro.nasfilelist.FileUpdateCenterFragment;
import com.zendavel.qsyncpro.nasfilelist.IOnListItemListener;
import com.zendavel.qsyncpro.nasfilelist.TeamFolderManager;
import com.zendavel.qsyncpro.uploadfile.MultiPartUtility;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;

final class TransferMultiPart extends TransferExTask {
    public static final int UpdateResultAsMultipartItem=1;
    public static final int UpdateResultAfterMultipartItemExecuted=2;
    /**
     * Kept in insertion order, because the upload pairs each entry of the server's reply with the
     * item at the same index.
     */
    private ArrayList<FileItem> mFileItemList = new ArrayList<>();
    private ArrayList<TransferExTask> mTaskList=new ArrayList<>();
    private Context mContext;
    private Handler mHandler;
    private FileItem fakeFileItem=null;
    /**
     * Running byte total of the accepted items, parsed from their size strings.
     */
    private long size=0;
    /**
     * Number of accepted items; it drives the 10-item limit and marks the batch empty when 0.
     */
    private int count=0;
    /**
     * Download destination path of the first accepted item, taken as the batch folder that later
     * target paths are compared with.
     */
    private String localDir;
    private UpdateDetectFileChangeRunnable updateDetectFileChangeRunnable=null;
    /**
     * Set by cancel() and checked in each upload loop and in call(), which then turns the result
     * into CANCELED.
     */
    private boolean mCancel=false;
    private QBW_CommandResultController qbwCommandResultController = new QBW_CommandResultController();
    private MultiPartUtility multipart=null;
    /**
     * Static, so every instance shares one lock around the JSON file at jsonPairFolderStorePath.
     */
    private static final Object locker = new Object();
    private boolean endInsertItem=false;
    private static String jsonPairFolderStorePath="/storage/emulated/0/Android/data/com.zendavel.qsyncpro/multipart";
    /**
     * True only while call() is running, because the finally block clears it on every exit path.
     */
    private boolean executingItem=false;
    /**
     * Every batch is a folder-sync upload, whatever type code is passed.
     */
    public TransferMultiPart(TransferStatusDefineValue.TypeCode typeCode){
        super(typeCode);
        mActionTodo= TransferStatusDefineValue.ActionTodo.UPLOAD;
        setSyncType(TransferTaskParam.SyncType.FOLDER_SYNC);
    }
    public boolean getExecutingItem(){
        return executingItem;
    }
    public void setParam(Context context,Handler handler){
        mContext=context;
        mHandler=handler;
    }
    public void setFakeFileItem(FileItem fileItem){
        fakeFileItem=fileItem;
    }
    public FileItem getFakeFileItem(){
        return fakeFileItem;
    }

    @Override
    public void cancel() {
        mCancel=true;
        qbwCommandResultController.cancel();
        if(multipart!=null)
        {
            multipart.onCancel();
        }
        clearData();
    }
    public void setEndInsertItem(boolean endInsert){
        endInsertItem=endInsert;
    }
    public boolean isEndInsertItem(){
        return endInsertItem;
    }

    /**
     * A null task or one with no file item is ignored. A duplicate, judged by NAS file hash, is
     * dropped silently and leaves count and size unchanged. Example: adding the same file twice
     * still gives count 1.
     */
    public void insertTask(TransferExTask task) {
        if(task==null||task.getFileItem()==null){
            return;
        }
        if(!SyncUtils.isStringNotEmpty(task.getFileItem().getSize())){
            // A missing size becomes "0" so the Long.parseLong below cannot fail on it.
            task.getFileItem().setSize("0");
        }
        if(count==0){
            // Only the first accepted item sets the batch folder.
            localDir=task.getFileItem().getDownloadDestPath();
        }
        int hashCode= SystemConfig.getNasFileHashCode(task.getFileItem());
        for(FileItem fileItem:mFileItemList){
            int hashCode2=SystemConfig.getNasFileHashCode(fileItem);
            if(hashCode==hashCode2){
                return;
            }
        }
        mFileItemList.add(task.getFileItem());
        mTaskList.add(task);
        size+=Long.parseLong(task.getFileItem().getSize());
        count++;
    }
    /**
     * Returns true when the batch should be sent now: 10 or more items, at least 10 MiB (10485760
     * bytes), a different target folder, or useShare false. Example: 3 items of 2 MiB total, same
     * folder, useShare true gives false, so collecting continues. An empty batch always gives
     * false.
     */
    public boolean isCanMultiPartUpload(String targetPath, boolean useShare){
        if(count==0){
            return false;
        }
        targetPath=SyncUtils.formatDir(targetPath);
        if(count>=10 || size>=10*1024*1024 || !targetPath.equals(localDir) || !useShare){
            return true;
        }else{
            return false;
        }
    }
    /**
     * Checks whether one more item of the given byte size still fits within 10 items and 10485760
     * bytes and the same folder. Example: 9 items totalling 9 MiB plus a 2 MiB file reaches 11
     * MiB, so it returns false. The folder check is skipped while the batch is empty.
     */
    public boolean isCanInsertMultiPartUpload(long size,String targetPath){

        if(count+1>10){
            return false;
        }
        if(this.size+size>10*1024*1024){
            return false;
        }
        if(count>0&&localDir!=null&&!SyncUtils.formatDir(targetPath).equals(localDir)){
            return false;
        }

        return true;
    }
    @Override
    public TaskResult call() {
        TaskResult result=null;
        try{
            executingItem=true;
            result=executeMultiPartUpload();
            if(mCancel){
                result.setNotChange(true);
                result.setError(TaskResult.ReturnCode.CANCELED);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        finally {
           executingItem=false;
            if(result==null){
                result=new TaskResult();
            }
            result.setMultiPartUploadResult(UpdateResultAfterMultipartItemExecuted);
            setChanged();
            notifyObservers(result);
        }
        return result;
    }
    /**
     * An empty batch counts as SUCCESS with no change. Otherwise the first item supplies the
     * server and destination for the whole batch, which relies on isCanInsertMultiPartUpload
     * having kept all items in one folder.
     */
    private TaskResult executeMultiPartUpload() {
        TaskResult retryResult = new TaskResult();
        if (mFileItemList == null || mFileItemList.size() == 0) {
            retryResult.setError(TaskResult.ReturnCode.SUCCESS);
            retryResult.setNotChange(true);
            DebugLog.log("FileItemList is null or 0");
            return retryResult;
        }
        qbwCommandResultController.reset();
        FileItem firstFileItem = mFileItemList.get(0);
        String serverUniqueId = firstFileItem.getServerUniqueId();
        String targetPath = firstFileItem.getTargetPath();
        QBW_ServerController serverController = new QBW_ServerController(mContext);
        QCL_Server server = serverController.getServer(serverUniqueId);
        QCL_Session targetSession = SessionManager.getSingletonObject().acquireSession(server, qbwCommandResultController);
        String destFolderPath = SyncUtils.formatDir(targetPath);
        // One-element array used as an out-parameter that getNasFileInfo fills with the folder's
        // status.
        int statusId[] = new int[1];
        SyncProcessHelper syncProcessHelper = SyncProcessHelper.getInstance(mContext);
        syncProcessHelper.getNasFileInfo(true, destFolderPath, "", targetSession, statusId, null);
        // Status 5: the destination folder is missing on the NAS, so create it level by level
        if (statusId[0] == 5) {
            DebugLog.log("[MULTIPART] : request Create folder task, dstFolderPath:" + destFolderPath);
            String root = destFolderPath;
            // Each pass splits the last path segment off and asks the NAS to create it under its
            // parent, moving upward until the root is reached. Each status is only logged.
            while (!SyncUtils.isAtRootFolder(root)) {
                String folderName = SyncUtils.getParentFolderName(root);
                root = SyncUtils.getParentFolderDir(root);
                int ret=ListController.addFolder(targetSession, root, folderName, null);
                DebugLog.log("[MULTIPART] : Create folder task, status:" + ret + ", root:" + root + ", name:" + folderName);
            }
        }

        StringBuilder url = new StringBuilder();
        // The session getters supply the scheme, host and port pieces, which are joined directly
        // in front of the CGI path.
        url = url.append(targetSession.getSSL()).append(targetSession.getServerHost()).append(targetSession.getPort()).append("/cgi-bin/qsync/upload.php");
        // The trailing separator is removed before the path is sent as dest_path[].
        destFolderPath = SyncUtils.formatDirNoEndSeparator(destFolderPath);
        try {
            String encode = URLEncoder.encode(destFolderPath, "UTF-8");
            HttpRequestUtil.replaceBlank(encode);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {

            // Kept in a field so cancel() can abort the stream while it is being sent; progress
            // goes to mPercentageCallback.
            multipart = new MultiPartUtility(url.toString(), "UTF-8", mPercentageCallback);


            multipart.addFormField("sid", targetSession.getSid());
            multipart.addFormField("dest_path[]", destFolderPath);

            // Each item adds one files[] part read from its download path plus name, and a
            // matching mtime[] in whole seconds. Example: 1700000000123 ms becomes "1700000000"; a
            // file that does not exist gives lastModified 0.
            for (FileItem item : mFileItemList) {
                // An early cancel return leaves retryResult without an error, but the finally
                // below still clears the batch and call() marks the result CANCELED.
                if (mCancel) {
                    return retryResult;
                }
                if (item != null) {
                    File uploadFile = new File(item.getDownloadDestPath() + item.getName());
                    multipart.addFilePart("files[]", uploadFile, item);
                    multipart.addFormField("mtime[]", String.valueOf(uploadFile.lastModified() / 1000));
                }
            }
            multipart.addFormField("mtime[]", String.valueOf(0));
            // Completes the request and returns the response body that is parsed below.
            String response = multipart.finish();
            ObjectMapper mapper = new ObjectMapper();
            // Parsing is lenient: unknown fields are ignored and property names match
            // case-insensitively.
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            mapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
            get_multipart_upload ret = mapper.readValue(response, get_multipart_upload.class);
            DebugLog.log("[MULTIPART] : Do MultiPart upload, response :" + response);

            // Transfer status written to the database: 2 on success, 3 on failure
            if(ret.getStatus() == MultiPartCGIResult.OK.getValue()) {
                int index = 0;
                // Reply entries are matched to items by position. A reply with more entries than
                // items makes get(index) throw, and the generic catch turns that into FAILED.
                for (get_multipart_upload.files file : ret.getFiles()) {
                    if (mCancel) {
                        return retryResult;
                    }
                    TaskResult result = new TaskResult();
                    FileItem fileItem = mFileItemList.get(index);

                    // A file that already exists on the NAS counts as uploaded, the same as OK.
                    if (file.getStatus() == MultiPartCGIResult.OK.getValue() || file.getStatus() == MultiPartCGIResult.EXIST.getValue()) {
                        // The item's did string is parsed as a SyncType ordinal. Example: "0"
                        // selects the first constant. A non-numeric value throws and ends the run
                        // as FAILED.
                        TransferTaskParam.SyncType type = TransferTaskParam.SyncType.values()[Integer.valueOf(fileItem.getDid())];
                        updateDatabase(fileItem, server, fileItem.getQsyncLogId(), type, 2);
                        updateTransferUI(fileItem);
                        updateFileUpdateCenter(fileItem, type, fileItem.isNew());
                        updateCompareFile(fileItem);
                    } else {
                        DebugLog.log("[MULTIPART] : upload fail1, path :" + fileItem.getTargetPath() + fileItem.getName());
                        setTaskResultError(fileItem, result, TransferStatusDefineValue.TypeCode.TYPE_SYNC_UPLOAD, TransferStatusDefineValue.ProcessCode.FAILED);
                        TransferTaskParam.SyncType type = TransferTaskParam.SyncType.values()[Integer.valueOf(fileItem.getDid())];
                        updateDatabase(fileItem, server, fileItem.getQsyncLogId(), type, 3);
                    }
                    index++;
                }
            }else{
                // A failed overall status marks every item as failed, because no per-file data can
                // be relied on.
                for(int i=0;i<mFileItemList.size();i++){
                    if (mCancel) {
                        return retryResult;
                    }
                    TaskResult result = new TaskResult();
                    FileItem fileItem = mFileItemList.get(i);
                    DebugLog.log("[MULTIPART] : upload fail2, path :" + fileItem.getTargetPath() + fileItem.getName());
                    setTaskResultError(fileItem, result, TransferStatusDefineValue.TypeCode.TYPE_SYNC_UPLOAD, TransferStatusDefineValue.ProcessCode.FAILED);
                    TransferTaskParam.SyncType type = TransferTaskParam.SyncType.values()[Integer.valueOf(fileItem.getDid())];
                    updateDatabase(fileItem, server, fileItem.getQsyncLogId(), type, 3);
                }
            }
        } catch (SocketTimeoutException e) {
            DebugLog.log(e);
            retryResult.setError(TaskResult.ReturnCode.FAILED);
            return retryResult;
        } catch (ConnectException e) {
            DebugLog.log(e);
            retryResult.setError(TaskResult.ReturnCode.FAILED);
            return retryResult;
        } catch (Exception e) {
            DebugLog.log(e);
            retryResult.setError(TaskResult.ReturnCode.FAILED);
            return retryResult;
        }
        finally {
            // Runs on every path, including cancel returns and failures, so the batch is always
            // empty after a run.
            clearData();
        }
        retryResult.setError(TaskResult.ReturnCode.SUCCESS);
        return retryResult;
    }


    private void clearData(){
        // Resets the batch to empty. Because count is 0, the next insertTask sets the folder
        // again.
        localDir="";
        mFileItemList.clear();
        mTaskList.clear();
        size=0;
        count=0;
        endInsertItem=false;
    }
    /**
     * Stamps the UTC completion time and the given status, then updates the offline table,
     * refreshes the list item's thumbnail if a listener is set, and writes the transfer status. If
     * the local file is found, it also refreshes time and size in three tables chosen by the codes
     * passed, using the local last-modified time.
     */
    private void updateDatabase(FileItem fileItem, QCL_Server qclServer, long qsyncLogId, TransferTaskParam.SyncType syncType,int status) {
        SyncProcessHelper mSyncProcessHelper = SyncProcessHelper.getInstance(mContext);
        fileItem.setCompleteTime(QCL_HelperUtil.getUTCDateTimeNow());
        fileItem.setTransferStatus(status);
        mSyncProcessHelper.updateOfflineTableTransferStatus(mContext, qclServer, fileItem);

        SyncFileManager manager = null;
        manager = SyncFileManager.getInstance(mContext);
        IOnListItemListener listener = manager.getOnNasFileListItemListener();
        if(listener != null){
            listener.onListSubThumbnailChanged(fileItem);
        }
        TransferManager.getInstance().updateTransferStatusToDb(fileItem, qsyncLogId, qclServer, TransferStatusDefineValue.TypeCode.TYPE_SYNC_UPLOAD, syncType);
        setTransferStatusChanged(TransferStatusDefineValue.TypeCode.TYPE_SYNC_UPLOAD,fileItem);
        FileItem localFileItem=mSyncProcessHelper.getLocalActualFileInfo(fileItem.getTargetPath(),fileItem.getName(),qclServer);
        if(localFileItem!=null){
            localFileItem.setTime(localFileItem.getLocalLastModifyTime());
            mSyncProcessHelper.updateTableTimeAndSize(mContext,5,qclServer,localFileItem,localFileItem.getLocalLastModifyTime(),syncType,TransferStatusDefineValue.TypeCode.TYPE_SYNC_UPLOAD);
            mSyncProcessHelper.updateTableTimeAndSize(mContext,4,qclServer,localFileItem,localFileItem.getLocalLastModifyTime(),syncType,TransferStatusDefineValue.TypeCode.TYPE_SYNC_UPLOAD);
            mSyncProcessHelper.updateTableTimeAndSize(mContext,6,qclServer,localFileItem,localFileItem.getLocalLastModifyTime(),syncType,TransferStatusDefineValue.TypeCode.TYPE_SYNC_UPLOAD);
        }
    }
    private void updateFileUpdateCenter(FileItem fileItem, TransferTaskParam.SyncType syncType,boolean localNewFileType)
    {
        QBW_ServerController controller = new QBW_ServerController(mContext);
        String serverUniqueID = fileItem.getServerUniqueId();
        QCL_Server db_Server = controller.getServer(serverUniqueID);

        int qsyncLogAction;
        // A new local file is logged as added; any other file is logged as edited.
        if(localNewFileType) {
            qsyncLogAction = FileUpdateCenterFragment.LogDisplayAction.FILE_ADDED.ordinal();
        } else{
            qsyncLogAction = FileUpdateCenterFragment.LogDisplayAction.FILE_EDITED.ordinal();
        }
        insertLogToFileUpdateCenter(mContext, TransferStatusDefineValue.TypeCode.TYPE_UPLOAD, fileItem,db_Server, 1
                ,TransferStatusDefineValue.ActionTodo.UPLOAD,qsyncLogAction, syncType.ordinal(), null);
    }
    private void updateCompareFile(FileItem item) {
        String localDir=item.getTargetPath();
        if(localDir.contains("qtf://")){
            localDir= TeamFolderManager.getTeamFolderDir(localDir);
        }
        if(mHandler!=null){
            mHandler.removeCallbacks(updateDetectFileChangeRunnable);
            updateDetectFileChangeRunnable=new UpdateDetectFileChangeRunnable(mContext,item.getServerUniqueId(), localDir);
            mHandler.postDelayed(updateDetectFileChangeRunnable,1000);
        }
    }
    private void updateTransferUI(FileItem fileItem) {

    }
    /**
     * Number of accepted items; it drops to 0 after any run or cancel.
     */
    public int getUploadItemCount() {
        return count;
    }

    /**
     * Writes the current file list as pretty-printed JSON to the fixed path, holding the shared
     * lock. IO errors are only printed.
     */
    private void writeJson(){
        synchronized(locker) {
            ObjectMapper mapper = new ObjectMapper();
            ObjectWriter writer = mapper.writer(new DefaultPrettyPrinter());

            File resultFile = null;
            resultFile = new File(jsonPairFolderStorePath);

            try {
                writer.writeValue(resultFile, mFileItemList);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Replaces the file list with the saved array and rebuilds count, size and folder from it. The
     * counters are reset only when the first element is read, so an empty array leaves them as
     * they were. The file is made read-only during the read and writable again afterwards;
     * mTaskList is left untouched.
     */
    private void readJson(){
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
        File resultFile = new File(jsonPairFolderStorePath);
        if(resultFile.exists()){
            resultFile.setReadOnly();
            try {
                synchronized(locker) {
                    FileItem[] fileArray = mapper.readValue(resultFile, FileItem[].class);
                    mFileItemList.clear();
                    int idx = 0;
                    for (FileItem item : fileArray) {
                        if (idx == 0) {
                            count = 0;
                            size = 0;
                            localDir = item.getDownloadDestPath();
                        }
                        mFileItemList.add(item);
                        count++;
                        size += Long.parseLong(item.getSize());
                        idx++;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }finally {
                resultFile.setWritable(true);
            }
            DebugLog.log("count:"+count);
        }
    }
    /**
     * Forwards per-file byte progress from the multipart stream as sync-upload progress for that
     * item.
     */
    private MultiPartUtility.IPercentageCallback mPercentageCallback = new MultiPartUtility.IPercentageCallback() {
        @Override
        public void onPercentageChanged(FileItem item, int percentage, float percentageUnit, long totalUploadSize, long fileSize) {
            setTransferProgressChanged(TransferStatusDefineValue.TypeCode.TYPE_SYNC_UPLOAD, item, item.getServerName(), percentage,percentageUnit,totalUploadSize,fileSize);
        }
    };
    /**
     * Status codes returned by the upload CGI, both overall and per file; only OK and EXIST are
     * compared in this class.
     */
    private enum MultiPartCGIResult {
        OK(1),
        EXIST(-1),
        AUTH_FAIL(3),
        PERMISSION_DENY(4),
        INVALID_PATH(12);
        private int value;
        MultiPartCGIResult(int returnValue){
            this.value = returnValue;
        }
        public int getValue()
        {
            return this.value;
        }

    }
}
