package com.zendavel.qsyncpro.nasfilelist;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;
import com.zendavel.qsyncpro.Interface.IServer;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.component.FolderInfo;
import com.zendavel.qsyncpro.common.uicomponent.MultiSelectAdapter;
import com.zendavel.qsyncpro.controller.ListController;
import com.zendavel.qsyncpro.controller.LocalFileListController;
import com.zendavel.qsyncpro.database.OfflineFileInfoDatabaseManager;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.jsonTypeRef.qbox_get_sync_log;
import com.zendavel.qsyncpro.transferstatus.SessionManager;
import com.zendavel.qsyncpro.transferstatus.SyncFileManager;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.zendavel.qsyncpro.transferstatus.TransferExTask;
import com.zendavel.qsyncpro.transferstatus.TransferStatusDefineValue;
import com.zendavel.qsyncpro.transferstatus.TransferTaskParam;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.debugtools.DebugLog;
import java.util.ArrayList;
import java.util.HashMap;

public class OfflineFolderFileListFragment extends BaseFileListFragment implements MultiSelectAdapter.OnFileInfoClickListener, MultiSelectAdapter.OnFileItemClickListener {

    private enum PickMode {
        MODE_SINGLE_PICK,
        MODE_MULTI_PICK,
    }

    private enum ListType {
        LIST_WITH_LOGIN,
        LIST_WITHOUT_LOGIN_L1,
        LIST_WITHOUT_LOGIN_L2,
    }

    /**
     * Depth is measured as the size of mLinkedCurrentFolderPath. Without login, depth 0 is the
     * root and depth 1 is the second layer.
     */
    private static int FIRST_LAYER_WITH_LOGIN = 0;
    private static int FIRST_LAYER_WITHOUT_LOGIN = 0;
    private static int SECOND_LAYER_WITHOUT_LOGIN = FIRST_LAYER_WITHOUT_LOGIN + 1;

    private ListType mListType = ListType.LIST_WITH_LOGIN;

    private QCL_Server mNotLoginServer = null;


    /**
     * This runs a list, search or rename operation off the UI thread. Each operation leaves its
     * result in mTaskFileList.
     */
    private class BackgroundOperationTask extends AsyncTask<String, Integer, ArrayList<FileItem>> {
        private String mCurrentPath = "";
        private Bundle mBundle = null;
        private HashMap<String, doBackgroundOperation> mOperationMap = new HashMap<>();
        private ArrayList<FileItem> mTaskFileList = null;
        private QBW_CommandResultController mCommandResult = new QBW_CommandResultController();

        private class doListItemsInCurrentPath implements doBackgroundOperation {

            @Override
            public void invoke() {
                mCommandResult.reset();
                mServer = SyncFileManager.getInstance(mActivity).getLoginServer();
                // When a NAS is logged in, the listing depends on that server; otherwise it is
                // rebuilt from the selected entry.
                if (mServer != null) {//表示有登入過任何NAS 所列出的列表與登入狀態有關

                    mListType = ListType.LIST_WITH_LOGIN; //有登入
                    int listCount = mLinkedCurrentFolderPath.size();
                    // At depth 0 the root share folders of the login server are listed; deeper
                    // levels list mCurrentPath.
                    if (listCount > FIRST_LAYER_WITH_LOGIN) {
                        mTaskFileList = LocalFileListController.getOfflineFileList(mCurrentPath, mActivity, null, mServer);
                        if (mTaskFileList!=null && mTaskFileList.size() >0) {
                            mFragmentCallback.onShowFab(true);
                        } else {
                            mFragmentCallback.onShowFab(true); //空的列表仍然要顯示新增按鈕讓使用者可以新增檔夾
                        }
                    } else {
                        mTaskFileList = LocalFileListController.getOfflineLocalShareRootFolderList(mActivity, mServer.getUniqueID());
                        mFragmentCallback.onShowFab(true);

                    }

                } else {//已經不登入任何NAS
                    String folderName = "";
                    String currentPath = "";
                    final QCL_Server backupServer = mServer;
                    int lastIndex = mLinkedCurrentFolderPath.size();
                    FileItem fileItem = null;
                    if (mFileList != null && mFileList.size() > 0) {
                        // The bound check keeps a stale selection position from indexing past the
                        // current list; fileItem then stays null.
                        if (mListItemSelectPos < mFileList.size()) {
                            fileItem = mFileList.get(mListItemSelectPos);
                        }
                    }
                    if (lastIndex < FIRST_LAYER_WITHOUT_LOGIN) {
                        return;
                    } else if (lastIndex == FIRST_LAYER_WITHOUT_LOGIN) { //根目錄
                        // At the root without login, the add button is hidden.
                        mListType = ListType.LIST_WITHOUT_LOGIN_L1;//沒有登入
                        mFragmentCallback.onShowFab(false);
                        currentPath = mCurrentPath;
                    } else if (lastIndex == SECOND_LAYER_WITHOUT_LOGIN) {
                        // With no selected item, the server from the previous visit is reused. It
                        // must already be set, or getUniqueID() below throws.
                        if (fileItem == null) {
                            mNotLoginServer.getUniqueID();
                        } else {
                            String uniqueId = fileItem.getServerUniqueId();
                            if (SyncUtils.isStringNotEmpty(fileItem.getTitle())) {
                                // The title holds the NAS uid and the NAS user id, separated by '$'
                                String[] nameStrArray = fileItem.getTitle().split("\\$");
                                // Splitting on the escaped '$' yields e.g. "abc$user" -> ["abc",
                                // "user"]. The title must contain a '$', or reading index 1
                                // throws.
                                String nasUid = nameStrArray[0];
                                String nasUserId = nameStrArray[1];
                                QBW_ServerController serverController = new QBW_ServerController(mActivity);
                                mNotLoginServer = serverController.getServer(uniqueId);
                                mNotLoginServer.setNASUid(nasUid);
                                mNotLoginServer.setNasUserId(nasUserId);
                            }

                        }
                        if (mNotLoginServer != null) {
                            if (QCL_NetworkCheck.networkIsAvailable(getActivity())) {
                                session = SessionManager.getSingletonObject().acquireSession(mNotLoginServer, new QBW_CommandResultController());
                            }
                            ((IServer) mActivity).setServer(mNotLoginServer);
                        }
                        mListType = ListType.LIST_WITHOUT_LOGIN_L2;
                        mTaskFileList = LocalFileListController.getOfflineLocalShareRootFolderList(mActivity, mNotLoginServer.getUniqueID());
                        // This returns before the shared call below, so second-layer listing never
                        // goes through getOfflineFileListNotLoginServer.
                        return;
                    } else if (lastIndex > SECOND_LAYER_WITHOUT_LOGIN) {
                        mListType = ListType.LIST_WITHOUT_LOGIN_L2;
                        folderName = mLinkedCurrentFolderPath.getLast().getRealName();
                        boolean isExistTeamFolderType = false;
                        for (FolderInfo folderInfo : mLinkedCurrentFolderPath) {
                            if (folderInfo.getFolderType().equals(CommonResource.FOLDER_TYPE_QSYNC_TEAM_SUB)) {
                                isExistTeamFolderType = true;
                                break;
                            }
                        }
                        // When any level of the path is a team sub-folder, the first character of
                        // the folder name is dropped and the full path is kept.
                        if (isExistTeamFolderType) {
                            folderName = folderName.substring(1);
                            currentPath = mCurrentPath;
                        } else {
                            // This drops the first path segment, e.g. "/Share/a/b" gives endIndex
                            // 6 and "/a/b". The path needs a second '/', since -1 would make
                            // substring throw.
                            int endIndex = mCurrentPath.indexOf("/", 1);
                            currentPath = mCurrentPath.substring(endIndex);
                        }

                    }
                    // lastIndex is passed on as the depth of the listing.
                    mTaskFileList = LocalFileListController.getOfflineFileListNotLoginServer(currentPath, ((IServer) mActivity).getServer(), folderName, mActivity, null, lastIndex,mCommandResult);
                }
            }
        }

        private class doListItemsInTeamFolderRoot implements doBackgroundOperation {

            @Override
            public void invoke() {
                mTaskFileList = LocalFileListController.getOfflineFileTeamFolderList(mActivity, mServer);
            }
        }

        private class doListItemsSearch implements doBackgroundOperation {

            @Override
            public void invoke() {
                if (mBundle != null) {
                    String serverUniqueID = mBundle.getString("BUNDLE_SERVER_UNIQUE_ID");
                    String searchkey = mBundle.getString("BUNDLE_SEARCH_KEY");
                    String searchFolderPath = mBundle.getString("BUNDLE_SEARCH_FOLDER");
                    ArrayList<FileItem> taskSearchFileList = new ArrayList<>();
                    Cursor taskSearchCursor = OfflineFileInfoDatabaseManager.getInstance().search(serverUniqueID, searchFolderPath, searchkey);
                    LocalFileListController.parseCursorDateToList(getContext(), taskSearchCursor, taskSearchFileList, searchFolderPath, false);
                    // The previous list is emptied before it is replaced by the search result.
                    if (mTaskFileList != null) {
                        mTaskFileList.clear();
                    }
                    mTaskFileList = taskSearchFileList;
                }
            }
        }

        private class doRenamePath implements doBackgroundOperation {

            @Override
            public void invoke() {
                try {
                    if (mBundle != null) {
                        String filePath = mBundle.getString("renamePath");
                        String oldName = mBundle.getString("renameOldFile");
                        String newName = mBundle.getString("renameNewFile");
                        boolean isFolder = false;
                        if (CommonResource.isFolderType(mBundle.getString("itemTypes"))) {
                            isFolder = true;
                        }
                        QCL_Server server = session.getServer();
                        // If any rename argument is null, this -5 is kept, and no refresh or toast
                        // happens, because both are inside the null check.
                        int ret = -5;
                        if (filePath != null && oldName != null && newName != null) {
                            String modifyEventDstPath = "";
                            String modifyEventSrcPath = "";
                            if (isFolder) {
                                modifyEventSrcPath = SyncUtils.formatDir(SyncUtils.formatPath(filePath, oldName));
                                modifyEventDstPath = SyncUtils.formatDir(SyncUtils.formatPath(filePath, newName));
                            } else {
                                modifyEventSrcPath = SyncUtils.formatPath(filePath, oldName);
                                modifyEventDstPath = SyncUtils.formatPath(filePath, newName);
                            }
                            String modifyEventSrcFilterPath = "";
                            // Folders are filtered by their own old path, files by their parent
                            // folder.
                            if (isFolder) modifyEventSrcFilterPath = modifyEventSrcPath;
                            else  modifyEventSrcFilterPath = filePath;

                            SyncFileManager syncFileManager = SyncFileManager.getInstance(mActivity);
                            // This is checked before the rename, while the old path is still the
                            // current one.
                            boolean isInFilterList = syncFileManager.shouldHandleLocalEventToRemoteFolderSyncDirectory(server, modifyEventSrcFilterPath);
                            ret = ListController.rename(session, filePath, oldName, newName, serverRequestFailedHandler);
                            // 1 means success. The UI step below treats 4 as permission denied and
                            // any other value as a failure.
                            if (ret == 1) {
                                // Inside a folder-sync directory, the rename is only written as an
                                // event log. Otherwise the offline copy is renamed locally and
                                // logged to the update center.
                                if (isInFilterList) {
                                    qbox_get_sync_log.Data eventData = new qbox_get_sync_log.Data(isFolder, 11, modifyEventSrcPath, modifyEventDstPath, "", TransferTaskParam.SyncType.FOLDER_SYNC);
                                    eventData.setRemoteLogId();
                                    FolderSyncManager.getInstance(mActivity).insertEventLogToDb("OfflineFolderListFragment.doRenamePath", eventData, server.getUniqueID());
                                } else {
                                    String localDstPath = "";
                                    if (isFolder) {
                                        localDstPath = SyncFileManager.getInstance(mActivity).renameOfflineFolder(filePath, oldName, newName, server);
                                    } else {
                                        localDstPath = SyncFileManager.getInstance(mActivity).renameOfflineFile(filePath, oldName, newName, server);
                                    }
                                    FileItem fileItem = FileItem.newFileItem(isFolder, localDstPath, SyncUtils.formatPath(isFolder,filePath, newName));
                                    fileItem.setServerUniqueId(session.getServer().getUniqueID());

                                    QCL_File fileObj = new QCL_File(mActivity, localDstPath);
                                    if (fileObj.exists()) {
                                        long fileLength = fileObj.length();
                                        // Folders always record size "0"; files record their
                                        // on-disk length.
                                        fileItem.setSize(isFolder ? "0" : String.valueOf(fileLength));
                                    }
                                    FileUpdateCenterFragment.LogDisplayAction fileUpdateCenterAction = FileUpdateCenterFragment.LogDisplayAction.FILE_RENAMED;
                                    if (fileItem.isFolderType()) {
                                        fileUpdateCenterAction = FileUpdateCenterFragment.LogDisplayAction.FOLDER_RENAMED;
                                    }
                                    TransferExTask.insertLogToFileUpdateCenter(mActivity, TransferStatusDefineValue.TypeCode.TYPE_SYNC_UPLOAD, fileItem, server, 1, TransferStatusDefineValue.ActionTodo.RENAME, fileUpdateCenterAction.ordinal(), TransferTaskParam.SyncType.OFFLINE_BROWSE.ordinal(), null);
                                }
                            }
                            // This blocks the background thread for 3 s before re-listing,
                            // whatever the rename result was.
                            Thread.sleep(3000);


                            // This needs the "doListItemsInCurrentPath" entry in mOperationMap; it
                            // refreshes mTaskFileList on this same thread.
                            mOperationMap.get("doListItemsInCurrentPath").invoke();
                            final int status = ret;
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // After the delay the activity may be gone, so no toast is
                                    // shown then.
                                    if(mActivity == null || mActivity.isDestroyed())
                                        return;
                                    if (status == 4) {
                                        Toast.makeText(mActivity, getString(R.string.str_permission_denied), Toast.LENGTH_LONG).show();
                                    } else if (status != 1) {
                                        Toast.makeText(mActivity, getString(R.string.qcl_fail_to_rename), Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    DebugLog.log(e);
                }
            }
        }
    }

    /**
     * This is a single background step, looked up by name in mOperationMap.
     */
    public interface doBackgroundOperation {
        void invoke();
    }
}
