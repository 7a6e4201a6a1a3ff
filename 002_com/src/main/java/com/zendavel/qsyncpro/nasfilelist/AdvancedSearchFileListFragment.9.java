package com.zendavel.qsyncpro.nasfilelist;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.view.ActionMode;
import com.zendavel.qsyncpro.Interface.IDrawerSetInfo;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.backgroundtask.BackgroundTaskManager;
import com.zendavel.qsyncpro.common.backgroundtask.impl.BackgroundDeleteTask;
import com.zendavel.qsyncpro.common.component.FolderInfo;
import com.zendavel.qsyncpro.common.uicomponent.MultiSelectAdapter;
import com.zendavel.qsyncpro.common.util.CacheParse;
import com.zendavel.qsyncpro.controller.ListController;
import com.zendavel.qsyncpro.controller.NasDaemonTaskState;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.jsonTypeRef.qbox_get_sync_log;
import com.zendavel.qsyncpro.transferstatus.SyncFileManager;
import com.zendavel.qsyncpro.transferstatus.SyncProcessHelper;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.zendavel.qsyncpro.transferstatus.TransferExTask;
import com.zendavel.qsyncpro.transferstatus.TransferManager;
import com.zendavel.qsyncpro.transferstatus.TransferStatusDefineValue;
import com.zendavel.qsyncpro.transferstatus.TransferTaskParam;
import com.lanmetro.base.ui.widget.dialog.QBU_MessageDialog;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.debugtools.DebugLog;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Lists either advanced-search results or a NAS folder in a background task, and applies a result
 * to the views only while the task's path still equals the current search folder path.
 */
public class AdvancedSearchFileListFragment extends BaseFileListFragment implements MultiSelectAdapter.OnFileInfoClickListener, MultiSelectAdapter.OnFileItemClickListener {
    /**
     * Static, so every instance shares it. When true, listing runs the advanced search; when
     * false, it lists the folder or the share roots.
     */
    private static boolean FilterList = false;
    /**
     * -1 means there is no saved position. Any other value is applied only when it is below the
     * list's item count; otherwise both views scroll to the top.
     */
    public static int resumePosition = -1;
    private LinkedList<FolderInfo> mLinkedCurrentFolderPath = new LinkedList<>();
    private boolean refreshFlag = false;
    /**
     * Page size passed to getFileListInFolder with offset 0, so at most this many items are
     * requested per listing. Static, so changing it affects all instances.
     */
    public static int showCount = 500;

    private String currentPath = "";
    private PickMode currentPickMode = PickMode.MODE_SINGLE_PICK;
    private int mFileCount = 0;
    private ActionMode mActionMode = null;
    /**
     * Operations are looked up by name in mOperationMap. Each delete or rename ends by invoking
     * "doListItemsInCurrentPath", so that entry must be present. A missing entry throws inside the
     * caller's try, is only logged, and skips whatever follows it.
     */
    private class BackgroundOperationTask extends AsyncTask<String , Integer, ArrayList<FileItem>> {
        private String mCurrentPath = "";
        private boolean mSilentMode = false;
        private Bundle mBundle = null;
        private HashMap<String, doBackgroundOperation> mOperationMap = new HashMap<>();
        private ArrayList<FileItem> mTaskFileList = null;
        /**
         * 0 means no error. 1 is set when the server answers status 4 (permission denied), and
         * makes onPostExecute show a warning dialog.
         */
        private int mErrorCode = 0;
        private QBW_CommandResultController mCommandResult = new QBW_CommandResultController();
        @Override
        protected void onPostExecute(ArrayList<FileItem> fileList) {
            DebugLog.log("onPostExecute() called");
            super.onPostExecute(fileList);
            if(!isCancelled()) {
                CommonResource.setFileList(fileList);
                if(fileList != null) {
                    DebugLog.log("fileList.size(): " + fileList.size());
                }
                if (mCurrentPath.equals(CommonResource.getCurrentSearchFolderPath())) {
                    // Silent mode rebuilds the views without setPath() and leaves the progress
                    // dialog alone (see the dismissal below).
                    if (mSilentMode) {
                        initViewComponents();
                    } else {
                        setPath();
                    }
                    switch (currentPickMode) {
                        case MODE_MULTI_PICK:
                            mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                            mListView.setLongClickable(false);
                            mListView.setOnItemClickListener(onUpdateItemCheckedStatusEvent);
                            mListView.setOnScrollListener(scrollEvent);

                            mGridView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                            mGridView.setLongClickable(false);
                            mGridView.setOnItemClickListener(onUpdateItemCheckedStatusEvent);
                            mGridView.setOnScrollListener(scrollEvent);
                            break;
                        case MODE_SINGLE_PICK:
                            mListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
                            // Setting the same adapter again resets the view, which drops check
                            // marks left over from multi-pick mode.
                            mListView.setAdapter(mListView.getAdapter());
                            mListView.setLongClickable(true);
                            mListView.setOnItemClickListener(singleEvent);
                            mListView.setOnScrollListener(scrollEvent);

                            mGridView.setChoiceMode(ListView.CHOICE_MODE_NONE);
                            mGridView.setAdapter(mGridView.getAdapter());
                            mGridView.setLongClickable(true);
                            mGridView.setOnItemClickListener(singleEvent);
                            mGridView.setOnScrollListener(scrollEvent);

                            if (!currentPath.equals("/") && !currentPath.equals("")) {

                            }
                            break;
                        default:
                            break;
                    }
                    // A null list means the request did not complete. mCommandResult tells a user
                    // cancel apart from a network failure.
                    if(fileList == null) {
                        if(mCommandResult.isCancelled()) {
                            initCancelledNoticeView();
                        } else {
                            initNetworkErrorNoticeView();
                        }
                    } else if (fileList.size() > 0) {
                        ((IDrawerSetInfo) mActivity).setServerAccount(session);
                        // Zero when no listing ran in this task.
                        int taskFileCount = mTaskFileList != null ? mTaskFileList.size() : 0;
                        setFileList(fileList, taskFileCount, false, true);
                    } else {
                        initNoFileNoticeView();
                    }
                    refreshFlag = false;
                    // While an action mode is open, mFileCount and the options menu are left
                    // unchanged.
                    if(mActionMode == null){
                        mFileCount = fileList == null ? 0 : fileList.size();
                        mActivity.invalidateOptionsMenu();
                    }
                }
                DebugLog.log("resumePosition: "+resumePosition);
                if(resumePosition != -1 && resumePosition < mListView.getCount()) {
                    mListView.setSelection(resumePosition);
                    mGridView.setSelection(resumePosition);
                }
                else {
                    mListView.setSelection(0);
                    mGridView.setSelection(0);
                }
                // Scroll listeners are set again even when the path did not match, because the
                // switch above is skipped in that case.
                mListView.setOnScrollListener(scrollEvent);
                mGridView.setOnScrollListener(scrollEvent);
                if(!mSilentMode) {
                    showProgressDialog(false,false,true,null);
                    DebugLog.log("mProgressDialog.dismiss()");

                }
                if(mErrorCode == 1) {
                    QBU_MessageDialog.show(mActivity, R.string.warning, R.string.str_permission_denied);
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        /**
         * Bundle keys: "multiDeletePaths", "multiDeleteNames" and "itemTypes". The paths list must
         * not be empty, and types must line up with names by index. Only the first path is used as
         * the parent of every name. With a null bundle nothing is deleted and no refresh runs.
         */
        private class doMultipleDeletion implements doBackgroundOperation {
            @Override
            public void invoke() {
                try {
                    if(mBundle != null) {
                        ArrayList<String> deletePathArray = mBundle.getStringArrayList("multiDeletePaths");
                        ArrayList<String> deleteFileArray = mBundle.getStringArrayList("multiDeleteNames");
                        ArrayList<String> typeArray = mBundle.getStringArrayList("itemTypes");
                        String sourcePath = deletePathArray.get(0);
                        NasDaemonTaskState state = new NasDaemonTaskState();
                        state= ListController.multiDelete(getContext(),session, deletePathArray.get(0), deleteFileArray, deleteFileArray.size(),serverRequestFailedHandler);
                        // status 4 means permission denied
                        if(state.getStatus() == 4) {
                            mErrorCode = 1;
                        } else if(state.getStatus() == 1 || state.getStatus() == 6 ) {
                            String tempCacheFileCode = URLEncoder.encode(sourcePath, "UTF-8");
                            CacheParse.deleteCache(mActivity.getCacheDir() + "/" + tempCacheFileCode);

                            BackgroundDeleteTask task = new BackgroundDeleteTask.Builder()
                                    .setContext(getContext())
                                    .setSession(session)
                                    .setStartTime(QCL_HelperUtil.getDateTimeNow())
                                    .setPid(state.getPid())
                                    .setSource(sourcePath)
                                    .setFileList(deleteFileArray)
                                    .setState(state)
                                    .build();
                            // The server delete is tracked in the background by its pid and state.
                            BackgroundTaskManager.getInstance().add(task);
                            QCL_Server server = session.getServer();
                            SyncFileManager syncFileManager = SyncFileManager.getInstance(mActivity);
                            TransferManager transferManager = TransferManager.getInstance();
                            int size = deleteFileArray.size();
                            // In a folder-sync remote folder, each deleted name is queued as a
                            // sync download with DELETE_AT_LOCAL, so its local copy is removed.
                            // Otherwise the offline copies are cancelled instead.
                            if(FolderSyncPairManager.getInstance(getContext()).isFolderSyncRemoteFolder(server.getUniqueID(), sourcePath)) {
                                for(int idx = 0 ; idx < size ; idx++) {
                                    String name = deleteFileArray.get(idx);
                                    SyncProcessHelper.getInstance(mActivity).removeOfflineFileInfo(true, sourcePath, name, server, false);
                                    SyncProcessHelper.getInstance(mActivity).removeSyncedViewInfo(sourcePath, name, server);
                                    FileItem item = new FileItem();
                                    String rightPath = "";
                                    String type = typeArray.get(idx);
                                    // A folder item targets its own directory with an empty name.
                                    // A file item targets the parent directory plus its name.
                                    if(CommonResource.isFolderType(type)) {
                                        rightPath = SyncUtils.formatDir(SyncUtils.formatPath(sourcePath, name));
                                        item.setTargetPath(rightPath);
                                        item.setName("");
                                    }
                                    else {
                                        rightPath = SyncUtils.formatPath(sourcePath, name);
                                        item.setTargetPath(sourcePath);
                                        item.setName(name);
                                    }
                                    item.setType(type);
                                    item.setSize("0");
                                    item.setTime(String.valueOf(System.currentTimeMillis()));
                                    DebugLog.log("[SYNC] - doMultipleDeletion@search, path:"+rightPath+name);
                                    syncFileManager.uploadFileToRemoteFolderSyncDirectory("doMultipleDeletion_AdvSearch", transferManager, server, rightPath, item, TransferStatusDefineValue.TypeCode.TYPE_SYNC_DOWNLOAD, TransferStatusDefineValue.ActionTodo.DELETE_AT_LOCAL);
                                }

                            } else {
                                SyncFileManager.getInstance(mActivity).doCancelMultipleOffline(deletePathArray, deleteFileArray, typeArray, server, size);
                            }
                        }
                        // Refreshes the current search folder, not the delete source. This runs
                        // after any status, including permission denied.
                        mCurrentPath = CommonResource.getCurrentSearchFolderPath();
                        mOperationMap.get("doListItemsInCurrentPath").invoke();
                    }
                }catch (Exception e) {
                    DebugLog.log(e);
                }
            }
        }

        private class doRenamePath implements doBackgroundOperation {
            @Override
            public void invoke(){
                try {
                    if(mBundle != null) {
                        final String renamePath = mBundle.getString("renamePath");
                        final String oldFile = mBundle.getString("renameOldFile");
                        final String newFile = mBundle.getString("renameNewFile");
                        // Here "itemTypes" is read as a single string, unlike the list stored
                        // under the same key for multiple deletion.
                        boolean isFolderType = CommonResource.isFolderType(mBundle.getString("itemTypes"));
                        final QCL_Server server = session.getServer();
                        if( renamePath != null && oldFile != null && newFile != null ) {
                            String oldFullPath = "";
                            String newFullPath = "";
                            if(isFolderType) {
                                oldFullPath = SyncUtils.formatDir(SyncUtils.formatPath(renamePath, oldFile));
                                newFullPath = SyncUtils.formatDir(SyncUtils.formatPath(renamePath, newFile));
                            }
                            else {
                                oldFullPath = SyncUtils.formatPath(renamePath, oldFile);
                                newFullPath = SyncUtils.formatPath(renamePath, newFile);
                            }
                            String oldFullPath1 = oldFullPath;
                            String newFullPath1 = newFullPath;
                            // For a folder this is its own old full path; for a file it is the
                            // containing directory. Folder-sync handling is decided on the old
                            // path before the server rename happens.
                            final String parentPath = isFolderType ? oldFullPath : renamePath;
                            boolean shouldHandleLocalEvent2RemoteFolderSyncDir = SyncFileManager.getInstance(mActivity).shouldHandleLocalEventToRemoteFolderSyncDirectory(server, parentPath);
                            final int status = ListController.rename(session, renamePath, oldFile, newFile, serverRequestFailedHandler);
                            if(status == 1) { //Rename action success
                                // For a folder-sync directory, only a rename event is logged for
                                // later sync. Otherwise the local offline copy is renamed now and
                                // a File Update Center entry is written.
                                if(shouldHandleLocalEvent2RemoteFolderSyncDir) {
                                    qbox_get_sync_log.Data data = new qbox_get_sync_log.Data(isFolderType, 11, oldFullPath1, newFullPath1, "", TransferTaskParam.SyncType.FOLDER_SYNC);
                                    data.setRemoteLogId();
                                    FolderSyncManager.getInstance(mActivity).insertEventLogToDb("Adv.Search.doRenamePath", data, server.getUniqueID());
                                }
                                else {
                                    String newFullPathAtLocal = "";
                                    if(isFolderType) {
                                        newFullPathAtLocal = SyncFileManager.getInstance(mActivity).renameOfflineFolder(renamePath, oldFile, newFile, server);
                                    }
                                    else {
                                        newFullPathAtLocal = SyncFileManager.getInstance(mActivity).renameOfflineFile(renamePath, oldFile, newFile, server);
                                    }
                                    FileItem f = FileItem.newFileItem(isFolderType, newFullPathAtLocal, SyncUtils.formatPath(isFolderType, renamePath, newFile));
                                    f.setServerUniqueId(session.getServer().getUniqueID());
                                    QCL_File fileAtLocal = new QCL_File(mActivity, newFullPathAtLocal);
                                    // A folder's size is always "0". A file's size is the local
                                    // length, and it stays unset if the renamed local file does
                                    // not exist.
                                    if(fileAtLocal.exists()) {
                                        long length = fileAtLocal.length();
                                        f.setSize(isFolderType ? "0" : String.valueOf(length));
                                    }
                                    FileUpdateCenterFragment.LogDisplayAction action = FileUpdateCenterFragment.LogDisplayAction.FILE_RENAMED;
                                    if(f.isFolderType()) {
                                        action = FileUpdateCenterFragment.LogDisplayAction.FOLDER_RENAMED;
                                    }
                                    TransferExTask.insertLogToFileUpdateCenter(mActivity, TransferStatusDefineValue.TypeCode.TYPE_SYNC_DOWNLOAD, f, server, 2, TransferStatusDefineValue.ActionTodo.RENAME, action.ordinal(), TransferTaskParam.SyncType.OFFLINE_BROWSE.ordinal(), null);
                                }
                            }
                            // Blocks this background thread for 3 s before re-listing, so every
                            // rename, including a failed one, takes at least that long.
                            Thread.sleep(3000);
                            mOperationMap.get("doListItemsInCurrentPath").invoke();

                            // Toasts must be shown on the UI thread. Status 4 gives the permission
                            // message, any other non-1 status gives the generic rename failure,
                            // and nothing is shown if the activity is destroyed.
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mActivity != null && !mActivity.isDestroyed()) {
                                        if (status == 4) {
                                            Toast.makeText(mActivity, getString(R.string.str_permission_denied), Toast.LENGTH_LONG).show();
                                        }else if (status != 1) {
                                            Toast.makeText(mActivity, getString(R.string.qcl_fail_to_rename), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                            });


                        }
                    }
                }catch (Exception e) {
                    DebugLog.log(e);
                }
            }
        }
        /**
         * Single-item delete with bundle keys "deletePath" and "deleteFile". Unlike multiple
         * deletion, the cache is cleared and the list refreshed only for status 1 or 6.
         */
        private class doDeletePath implements doBackgroundOperation {
            @Override
            public void invoke(){
                try {
                    if(mBundle != null) {
                        final String deletePath = mBundle.getString("deletePath");
                        final String deleteFile = mBundle.getString("deleteFile");
                        if( deletePath != null && deleteFile != null ) {
                            NasDaemonTaskState state = ListController.deletePath(session, deletePath,deleteFile,serverRequestFailedHandler);
                            if(state.getStatus() == 4) {
                                mErrorCode = 1;
                            } else if(state.getStatus() == 1 || state.getStatus() == 6) {
                                ArrayList<String> fileList = new ArrayList<>();
                                fileList.add(deleteFile);
                                BackgroundDeleteTask task = new BackgroundDeleteTask.Builder()
                                        .setContext(getContext())
                                        .setSession(session)
                                        .setStartTime(QCL_HelperUtil.getDateTimeNow())
                                        .setPid(state.getPid())
                                        .setSource(deletePath)
                                        .setFileList(fileList)
                                        .setState(state)
                                        .build();
                                BackgroundTaskManager.getInstance().add(task);
                                String tempCacheFileCode = URLEncoder.encode(deletePath, "UTF-8");
                                CacheParse.deleteCache(mActivity.getCacheDir() + "/" + tempCacheFileCode);
                                mCurrentPath = CommonResource.getCurrentSearchFolderPath();
                                mOperationMap.get("doListItemsInCurrentPath").invoke();

                            }

                        }
                    }
                }catch (Exception e) {
                    DebugLog.log(e);
                }

            }
        }

        private class doListItemsInCurrentPath implements doBackgroundOperation {
            @Override
            public void invoke() {
                // Both sorting settings default to 0 when unset.
                int sortingType = mActivity.getSharedPreferences("qsync_preferences", mActivity.MODE_PRIVATE).getInt("file_list_sorting_type", 0);
                int sortingDirection = mActivity.getSharedPreferences("qsync_preferences", mActivity.MODE_PRIVATE).getInt("file_list_sorting_direction", 0);
                if(FilterList) {
                    mTaskFileList = ListController.search(session,mActivity,CommonResource.isQsirchAdvancedSearch(),CommonResource.getAdvancedSearchKeyword(),CommonResource.getAdvancedSearchLocation(),CommonResource.getCurrentFolderDisplayPath(),CommonResource.getAdvancedSearchFileType(),CommonResource.getAdvancedSearchFileTypeInput(),CommonResource.getAdvancedSearchFileSizeType(),CommonResource.getAdvancedSearchFileSize(),CommonResource.getAdvancedSearchModifydatetype(),CommonResource.getAdvancedSearchModifydate1(),CommonResource.getAdvancedSearchModifydate2(),CommonResource.getAdvancedSearchQwnerType(),CommonResource.getAdvancedSearchModifydatetype(), sortingType, sortingDirection,mCommandResult);
                } else {
                    // An empty folder path stack means the user is at the top level, so the share
                    // roots are listed.
                    if(mLinkedCurrentFolderPath.size() > 0 ) {
                        mTaskFileList=  ListController.getFileListInFolder(mActivity, session, mCurrentPath, CommonResource.getCurrentFolderDisplayPath(), 0, showCount, new long [1], serverRequestFailedHandler,true ,sortingType, sortingDirection ,null,mCommandResult);
                        DebugLog.log("0106 invoke()"+" "+"mCurrentPath:"+mCurrentPath);
                    } else {
                        mTaskFileList = ListController.getShareRootFolderList(session,mActivity,serverRequestFailedHandler,true);
                    }

                    // Cleared only on the folder branch; a search leaves refreshFlag as it was.
                    refreshFlag = false;
                }
            }
        }
    }
    public interface doBackgroundOperation {
        public void invoke();
    }

    private enum PickMode {
        MODE_SINGLE_PICK, MODE_MULTI_PICK
    }

}
