package com.zendavel.qsyncpro.nasfilelist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ActionMode;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.zendavel.chromecast.ChromeCastManager;
import com.zendavel.chromecast.MediaCastListenerImpl;
import com.zendavel.qsyncpro.Interface.IServer;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonFunctions;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.ConfigDebugToast;
import com.zendavel.qsyncpro.common.DynamicPermissionManager;
import com.zendavel.qsyncpro.common.SystemConfig;
import com.zendavel.qsyncpro.common.backgroundtask.BackgroundTask;
import com.zendavel.qsyncpro.common.backgroundtask.StatusUpdateListener;
import com.zendavel.qsyncpro.common.backgroundtask.impl.BackgroundDeleteTask;
import com.zendavel.qsyncpro.common.component.FolderInfo;
import com.zendavel.qsyncpro.common.uicomponent.MultiSelectAdapter;
import com.zendavel.qsyncpro.common.viewholder.ViewHolder;
import com.zendavel.qsyncpro.controller.FileController;
import com.zendavel.qsyncpro.controller.ListController;
import com.zendavel.qsyncpro.controller.NasDaemonTaskState;
import com.zendavel.qsyncpro.database.OfflineFileInfoDatabaseManager;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.globalsettings.GlobalSettingsActivity;
import com.zendavel.qsyncpro.mediaplayer.AudioPlayerActivity;
import com.zendavel.qsyncpro.mediaplayer.MediaPlayerManager;
import com.zendavel.qsyncpro.mediaplayer.PhotoPlayerActivity;
import com.zendavel.qsyncpro.mediaplayer.VideoPlayerActivity;
import com.zendavel.qsyncpro.multimediadevicelist.MultiMediaDeviceActivity;
import com.zendavel.qsyncpro.multizone.OutputDeviceInfo;
import com.zendavel.qsyncpro.operation.OperationTaskInitInfo;
import com.zendavel.qsyncpro.teamfolder.ModifyShareMemberSettingActivity;
import com.zendavel.qsyncpro.teamfolder.ShareToUserSettingActivity;
import com.zendavel.qsyncpro.teamfolder.TeamFolderOperationAsyncTask;
import com.zendavel.qsyncpro.teamfolder.TeamFolderOperationTaskCallback;
import com.zendavel.qsyncpro.teamfolder.TeamFolderOperationTaskDefineValue;
import com.zendavel.qsyncpro.teamfolder.TeamFolderOperationTaskParam;
import com.zendavel.qsyncpro.teamfolder.TeamFolderOperationTaskResult;
import com.zendavel.qsyncpro.transferstatus.SyncFileManager;
import com.zendavel.qsyncpro.transferstatus.SyncProcessHelper;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.zendavel.qsyncpro.transferstatus.TransferStatusSummaryActivity;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;
import com.lanmetro.base.ui.widget.dialog.QBU_MessageDialog;
import com.lanmetro.base.ui.widget.dialog.QBU_UtilViewHolder;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogMgr;
import com.lanmetro.base.ui.widget.folderview.QBU_FolderViewListener;
import com.lanmetro.base.ui.widget.permission.QBU_DynamicPermissionCallback;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.multizone.QCL_RenderDeviceInfo;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.sdcard.QCL_Uri;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.debugtools.DebugToast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.NoSuchElementException;

import org.apache.commons.io.FilenameUtils;
import org.talraren.filemanager.util.MimeTypes;

/*
 * This file is one section of the NasFileListFragment class. It sets up the
 * listeners, callbacks and handlers used by the file list screen: menu and
 * action mode handling, refresh, filter, search, upload, sharing, playback
 * and the team folder operation callbacks.
 */
public class NasFileListFragment extends BaseFileListFragment implements MultiSelectAdapter.OnFileInfoClickListener, MultiSelectAdapter.OnFileItemClickListener{

    private LinkedList<FolderInfo> mLinkedCurrentFolderPath = new LinkedList<FolderInfo>();
    private ArrayList<FileItem> selectMediaItem = new ArrayList<FileItem>();
    private ChromeCastManager mCastManager = null;
    private boolean refreshFlag = false;
    public static int resumePosition = -1;

    /**
     * These static fields are shared by every instance. showStart is the index the next page
     * starts from, and showCount is the page size of 500.
     */
    public static int showStart = 0;
    public static int showCount = 500;
    public static int cacheCount = 0;
    public static int totalItem = 0;

    private boolean FilterList = false;
    private boolean mAtSearchResult = false;
    private String currentPath = "";
    private String filter_key = "";
    private PickMode currentPickMode = PickMode.MODE_SINGLE_PICK;
    private boolean mFirstClickInActionMode = false;
    private boolean mMultiSelectFromMenu = false;
    private SwipeRefreshLayout mRefreshListLayout = null;
    private ActionMode mActionMode = null;
    private int mSelectCount = 0;
    private final String SETTING_TYPE_WIFI = "setupWiFiSecurity";
    private final String SETTING_TYPE_ADMIN_PW = "setupAdminPw";
    private boolean stopLoadingThumb = false;
    protected boolean mConnectCastManually = false;
    protected MediaCastListenerImpl mCastListenerImpl = new BaseChromecastListener();
    private boolean mCancelClickItemCastProcess = false;
    private String mSelectItemType = "";
    private boolean mCancelClickItemGetDMCListProcess = false;
    private EjectBroadcast ejectBroadcast = new EjectBroadcast();
    private OperationTaskInitInfo mTaskInitInfo = null;
    private TeamFolderOperationAsyncTask mOperationTask = null;
    private Handler mLoadingHandler = null;
    private Thread multiDownloadInitialThread = null;
    private AsyncTask<String, Integer, ArrayList<FileItem>> mLoadMoreTask = null;
    private boolean isInTeamFolder = false;
    private String mChooseFolder = "";
    private MimeTypes mMimeTypes;

    private Dialog dialog;
    private ImageView fileIcon;
    private TextView fileName;
    private ProgressBar progress;
    private Button cancelBtn;
    private Thread openThread;
    private FileItem currentFile;
    InputMethodManager imm;

    public NasFileListFragment(){
        super();

        // Chains two team folder tasks. This callback checks whether a folder can be shared, and
        // only statuses 0 and -6 go on to GET_SHARE_FOLDER_INFO. mOperationTaskCallback is read
        // when onCompleted runs, after the constructor has finished, so assigning it further down
        // in the constructor is enough.
        mOperationTaskIsShareFolderCanBeSharedCallback = new TeamFolderOperationTaskCallback() {

            @Override
            public void onPreparing() {
                // Message 1 on start is always paired with message 2, sent from onCompleted or
                // from onCancelled.
                mLoadingHandler.sendEmptyMessage(1);
            }

            @Override
            public void onCompleted(TeamFolderOperationTaskResult result) {
                mLoadingHandler.sendEmptyMessage(2);
                String folderPath = result.getTeamFolderInfo().getFolderPath();
                int responseStatus = result.getTeamFolderInfo().getResponseStatus();
                // responseStatus is only examined when the action result is 0. An action result of
                // -17 shows the not-existed toast, and any other action result shows nothing.
                if(result.getActionResult()==0){
                    if (responseStatus == 0 || responseStatus == -6) {
                        TeamFolderOperationTaskParam param = new TeamFolderOperationTaskParam.Builder()
                                .setFolderPath(folderPath)
                                .build();
                        // The follow-up task replaces mOperationTask, so that field only refers to
                        // the most recent task.
                        mOperationTask = new TeamFolderOperationAsyncTask(mTaskInitInfo, param, mOperationTaskCallback);
                        mOperationTask.execute(TeamFolderOperationTaskDefineValue.ActionCode.GET_SHARE_FOLDER_INFO);

                    } else if (responseStatus == -12) {
                        String message = mActivity.getString(R.string.share_team_folder_not_an_accept_team_folder, folderPath);
                        QCL_HelperUtil.toastMessage(mActivity, message, Toast.LENGTH_SHORT);
                    } else if(responseStatus==-13){
                        String message = mActivity.getString(R.string.share_team_folder_whose_parent_folder_shared, folderPath);
                        QCL_HelperUtil.toastMessage(mActivity, message, Toast.LENGTH_SHORT);
                    } else if(responseStatus==-14){
                        String message = mActivity.getString(R.string.share_team_folder_whose_sub_folder_shared, folderPath);
                        QCL_HelperUtil.toastMessage(mActivity, message, Toast.LENGTH_SHORT);
                    } else {
                        String message = mActivity.getString(R.string.updating_team_folder_failed, folderPath);
                        QCL_HelperUtil.toastMessage(mActivity, message, Toast.LENGTH_SHORT);
                    }
                } else if(result.getActionResult()==-17){
                    String message = mActivity.getString(R.string.share_folder_not_existed, folderPath);
                    QCL_HelperUtil.toastMessage(mActivity, message, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onCancelled() {
                mLoadingHandler.sendEmptyMessage(2);
            }
        };

        mOperationTaskCallback = new TeamFolderOperationTaskCallback() {

            @Override
            public void onPreparing() {
                mLoadingHandler.sendEmptyMessage(1);
            }

            @Override
            public void onCompleted(TeamFolderOperationTaskResult result) {
                mLoadingHandler.sendEmptyMessage(2);
                Intent intent;
                String folderPath = result.getTeamFolderInfo().getFolderPath();
                if (result.getActionResult() == 0) {
                    String share_id = result.getTeamFolderInfo().getShareFolderInfo().getShare_id();
                    DebugToast.show(mActivity, "(debug) shareId:" + share_id, Toast.LENGTH_LONG);
                    // A share_id that is null, empty or "---" is treated as not yet shared and
                    // opens the share-to-user screen. Any other id opens the member editor only
                    // when qbox type is 4. Other types do nothing.
                    if (share_id == null || share_id.equals("") || share_id.equals("---")) {
                        intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("share_folder_path", folderPath);
                        intent.putExtras(bundle);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setClass(mActivity, ShareToUserSettingActivity.class);
                        intent.putExtra("server", mServer);
                        startActivity(intent);
                    } else {
                        int sharing_type = result.getTeamFolderInfo().getShareFolderInfo().getQbox_type();
                        if (sharing_type == 4) {
                            intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString("share_folder_path", folderPath);
                            bundle.putString("share_id", share_id);
                            intent.putExtras(bundle);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.setClass(mActivity, ModifyShareMemberSettingActivity.class);
                            intent.putExtra("server", mServer);
                            startActivity(intent);
                        }
                    }
                } else if(result.getActionResult()==-17){
                    String message = mActivity.getString(R.string.share_folder_not_existed, folderPath);
                    QCL_HelperUtil.toastMessage(mActivity, message, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onCancelled() {
                mLoadingHandler.sendEmptyMessage(2);
            }
        };
    }

    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.cab_nas_file_list_actions, menu);
            mFirstClickInActionMode = true;
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // The order of this array must match the item order in cab_nas_file_list_actions,
            // because menu.getItem(i) is read by position and compared with actions[i]. A menu
            // with fewer items than this array makes getItem throw.
            int[] actions = {
                    R.id.action_select_all,
                    R.id.action_delete,
                    R.id.action_copy,
                    R.id.action_move,
                    R.id.action_compress,
                    R.id.action_offline,
                    R.id.action_cancel_offline,
                    R.id.action_sharelink,
                    R.id.action_streamingto,
            };

            MenuItem menuItem;
            // A value of 2 is what select-all stores for folder rows, while single taps store 0 or
            // 1. So any folder picked through select-all hides both offline buttons below.
            Hashtable<Integer, Byte> AsOfflinePostion = getItemAsOfflinePosition();
            isContainsItemNotSelected();
            boolean needHideOfflineBtns = false;
            for(int i=0;i< actions.length;i++)
            {
                menuItem = menu.getItem(i);

                if ( actions[i] != R.id.action_select_all) {
                    // Every action except select-all is visible only while at least one item is
                    // selected.
                    menuItem.setVisible(mSelectCount > 0);
                    // This runs inside the loop, so with nothing selected the offline map is
                    // cleared once per hidden action.
                    if ( mSelectCount == 0 ) {
                        cleanItemAsOfflinePosition();
                    }
                }

                // Streaming is never offered from the action mode menu.
                if ( actions[i] == R.id.action_streamingto) {
                    menuItem.setVisible(false);
                }
            }

            if (AsOfflinePostion.containsValue((byte)2))
                needHideOfflineBtns = true;

            // The remote folder of a folder sync pair never offers offline or cancel offline,
            // whatever is selected.
            if( FolderSyncPairManager.getInstance(getContext()).isFolderSyncRemoteFolder(mServer.getUniqueID(),CommonResource.getCurrentFolderPath())){
                    menu.findItem(R.id.action_offline).setVisible(false);
                    menu.findItem(R.id.action_cancel_offline).setVisible(false);
            }else if(needHideOfflineBtns){
                menu.findItem(R.id.action_offline).setVisible( false);
                menu.findItem(R.id.action_cancel_offline).setVisible( false);

            }

            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            try {
                switch (item.getItemId()) {
                    case R.id.action_select_all:
                        multi_allEvent.onClick(null);
                        return true;
                    case R.id.action_copy:
                        multiEvent.onClick(mRootView.findViewById(R.id.multiCopy));
                        return true;
                    case R.id.action_move:
                        multiEvent.onClick(mRootView.findViewById(R.id.multiMove));
                        return true;
                    case R.id.action_delete:
                        multiEvent.onClick(mRootView.findViewById(R.id.multiDel));
                        return true;
                    case R.id.action_streamingto:
                        multiEvent.onClick(mRootView.findViewById(R.id.imageView_StreamingTo));
                        return true;
                    case R.id.action_offline:
                        multiEvent.onClick(mRootView.findViewById(R.id.imageView_Offline));
                        return true;
                    case R.id.action_cancel_offline:
                        multiEvent.onClick(mRootView.findViewById(R.id.imageView_Cancel_Offline));
                        return true;
                    case R.id.action_sharelink:
                        multiEvent.onClick(mRootView.findViewById(R.id.imageView_ShareLink));
                        return true;
                    case R.id.action_compress:
                        multiEvent.onClick(mRootView.findViewById(R.id.imageView_Compress));
                        return true;
                    default:
                        return false;
                }
            } catch (Exception ex) {
                DebugLog.log(ex);
            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // A late destroy for an older action mode must not reset the state of the current one.
            if ( mActionMode != mode) {
                return;
            }

            mFirstClickInActionMode = false;
            mMultiSelectFromMenu = false;
            mFileListView.setActionMode(false);
            // Leaving action mode while in multi pick goes back through the multi-select toggle,
            // which calls pickModeClickProcess(true, false).
            if ( currentPickMode == PickMode.MODE_MULTI_PICK ) {
                pickModeFromMultiSelectEvent.onClick(null);
            }
            mActionMode = null;
        }
    };

    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // The swipe spinner is stopped immediately, and the reload goes through
            // enterRefreshEvent with a null view.
            mRefreshListLayout.setRefreshing(false);
            enterRefreshEvent.onClick(null);
        }
    };

    private ListController.OnFileListInFolderErrorListener mOnFileListInFolderErrorListener = new ListController.OnFileListInFolderErrorListener() {
        @Override
        public void onFileListInFolderError(Exception err, String path, QBW_CommandResultController commandResultController) {
        }
    };

    private StatusUpdateListener mDeleteStatusListener = new StatusUpdateListener(){
        @Override
        public void onUpdate(BackgroundTask task) {
            if(task!=null&&task instanceof BackgroundDeleteTask){
                BackgroundDeleteTask mBackgroundDeleteTask=(BackgroundDeleteTask)task;
                int pid=mBackgroundDeleteTask.getPid();
                NasDaemonTaskState state=mBackgroundDeleteTask.getState();
                mBackgroundDeleteTask.getSession();
                DebugLog.log("DeleteStatusListener, "+String.format("pid:%s, fileName:%s, status:%s, percent:%s", pid, state.getFilename(), state.getStatus(), state.getPercent())  );

            }
        }
    };

    private IThreadCallback mThreadCallback = new IThreadCallback() {
        @Override
        public void onThreadStart() {

        }

        @Override
        public void onThreadCompleted(Object receivedObject, int ismore, int errorCode) {

        }

        @Override
        public void onThreadCompletedUI() {

        }

        @Override
        public void onCancelled() {

        }
    };

    AdapterView.OnItemSelectedListener itemListOnItemSelected = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View v, int position,
                                   long id) {
            if (parent.getFocusedChild()!=null) {
                parent.getFocusedChild().setFocusable(false);
            }

            if (v!=null) {
                v.setFocusable(true);
                v.requestFocus();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    private View.OnCreateContextMenuListener onCreateContextMenuListener = new View.OnCreateContextMenuListener() {
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        }
    };

    private DialogInterface.OnClickListener mPositiveBtnClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The positive button closes the whole activity.
            mActivity.finish();
        }
    };

    private DialogInterface.OnClickListener mNgativeBtnClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    };

    private QBU_FolderViewListener.OnItemLongClickListener mOnItemLongClickListener = new QBU_FolderViewListener.OnItemLongClickListener() {

        @Override
        public void onItemLongClick(int arg2, Object fileItem) {
            // Long press is ignored at the top level (path empty or "/") and inside a team folder.
            if ( currentPath == null || currentPath.length() <= 1 ) {
                return;
            }

            FolderInfo currentFolderInfo = CommonResource.getCurrentFolderInfo();
            if(currentFolderInfo!=null&&CommonResource.FOLDER_TYPE_QSYNC_TEAM.equals(currentFolderInfo.getFolderType())){
                return;
            }
            // A null item or a team folder item enters pick mode without selecting anything. Any
            // other item is selected.
            if(fileItem ==null){
                pickModeClickProcess(false, false);
            } else if(CommonResource.FOLDER_TYPE_QSYNC_TEAM.equals(((FileItem)fileItem).getType())){
                pickModeClickProcess(false,false);
            } else{
                pickModeClickProcess(false, true);
            }

        }

    };

    private View.OnClickListener enterRefreshEvent = new View.OnClickListener() {

        public void onClick(View v) {
            // Removing any pending message before posting a new one debounces the toast. Repeated
            // taps within one second give a single no-network toast 1000 ms later. The same
            // pattern is used by every handler below.
            if (!QCL_NetworkCheck.networkIsAvailable(getActivity())) {
                noNetworkHandler.removeMessages(0);
                noNetworkHandler.sendEmptyMessageDelayed(0, 1000);
                refreshFlag = false;
                return;
            }

            // A refresh restarts paging at index 0 with a page of 500 and drops the saved scroll
            // position.
            refreshFlag = true;
            resumePosition = -1;
            showStart = 0;
            showCount = 500;
            cacheCount = 0;
            FolderInfo currentFolderInfo = CommonResource.getCurrentFolderInfo();
            String currentFolderType=null;
            if(currentFolderInfo!=null){
                currentFolderType = currentFolderInfo.getFolderType();
            }

            // Team folder roots load with mode 3. With no current folder, the list loads without
            // cache. Every other folder loads with mode 0.
            if (CommonResource.FOLDER_TYPE_QSYNC_TEAM.equals(currentFolderType)) {
                getFileListThread(3);
            } else if ( null == currentFolderInfo ){
                getFileListThreadWithoutCache(1, false);
            } else {
                getFileListThread(0);
            }
            showStartQuickSync(v);

        }
    };

    private View.OnClickListener filterEvent = new View.OnClickListener() {
        public void onClick(View v) {
            if (!QCL_NetworkCheck.networkIsAvailable(getActivity())) {
                noNetworkHandler.removeMessages(0);
                noNetworkHandler.sendEmptyMessageDelayed(0, 1000);
                return;
            }
            // FilterList stays true after this call. filter_key is the raw text of filter_edit and
            // may be empty.
            FilterList = true;
            filter_key = ((EditText) mRootView.findViewById(R.id.filter_edit)).getText().toString();
            getFileListThread(0);
        }
    };

    private View.OnClickListener searchCancelEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((EditText) mRootView.findViewById(R.id.filter_edit)).setText("");
        }
    };

    private View.OnClickListener advancedSearchCancelEvent = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            AdvancedSearchFragment advancedSearchFragment = new AdvancedSearchFragment();
            ((QBU_Toolbar)mActivity).addFragmentToMainContainer(advancedSearchFragment,true);
        }

    };

    private View.OnClickListener moreEvent = new View.OnClickListener() {

        public void onClick(View v) {
            if (!QCL_NetworkCheck.networkIsAvailable(getActivity())) {
                noNetworkHandler.removeMessages(0);
                noNetworkHandler.sendEmptyMessageDelayed(0, 1000);
                return;
            }

            // Load-more is skipped while a search result is shown.
            if (mAtSearchResult) {
                return;
            }

            refreshFlag = true;
            // The next page starts after the rows already loaded. For example, 500 loaded rows
            // request from index 500.
            showStart = mFileList.size();
            stopLoadingThumbnail();

            // Only one load-more task runs at a time. A request made while one is running is
            // dropped, not queued.
            if ( mLoadMoreTask == null || mLoadMoreTask.getStatus() != AsyncTask.Status.RUNNING) {
                mLoadMoreTask = new BackgroundGetMoreFileTask(CommonResource.getCurrentFolderPath(), showStart);
                mLoadMoreTask.execute();
            }
        }
    };

    private View.OnClickListener enterAddFolderEvent = new View.OnClickListener() {
        // The field holds the EditText of the latest dialog, which both the OK handler and the
        // delayed keyboard runnable read.
        EditText et;

        public void onClick(View v) {
            if (!QCL_NetworkCheck.networkIsAvailable(getActivity())) {
                noNetworkHandler.removeMessages(0);
                noNetworkHandler.sendEmptyMessageDelayed(0, 1000);
                return;
            }

            AlertDialog.Builder alert;
            alert = new AlertDialog.Builder(mActivity);
            // With no view, creation is allowed. Otherwise the view tag must be an integer string,
            // and 0 shows the cannot-change warning. A tag that is not an integer throws.
            int newFolderFlag = 1;
            if (v != null) {
                newFolderFlag = Integer.parseInt(v.getTag().toString());
            }

            if (newFolderFlag != 0) {
                et = new EditText(mActivity);
                et.setLayoutParams(new android.view.ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                et.setText(R.string.new_folder);
                et.setSelectAllOnFocus(true);
                et.setSingleLine(true);

                alert.setTitle(R.string.new_a_folder);
                alert.setMessage(R.string.folder_name);
                alert.setView(et);
                alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // The leading-character check runs first, so a name with a bad first
                            // character always gets that message, even if it would also fail the
                            // general check.
                            if (!CommonFunctions.validateFileNameStartWith(et.getText().toString())) {
                                QBU_MessageDialog.show(mActivity, R.string.warning, R.string.qcl_cannot_support_beginning_char);
                            }
                            else {
                                if (!CommonFunctions.validateFileName(et.getText().toString())) {
                                    QBU_MessageDialog.show(mActivity, R.string.warning, R.string.str_folder_name_is_empty);
                                } else {

                                    // -- Create folder --------

                                    refreshFlag = true;
                                    Bundle bundle = new Bundle();
                                    String refinedFileName = CommonFunctions.getRefinedFileName(et.getText().toString());

                                    bundle.putString("addFolder", refinedFileName);
                                    BackgroundOperationTask cmdExecuteTask = new BackgroundOperationTask(CommonResource.getCurrentFolderPath(), bundle);
                                    cmdExecuteTask.execute("doAddFolderInCurrentPath");
                                }
                            }
                        } catch (Exception e) {
                            DebugLog.log(e);
                        }
                    }
                });
                alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                alert.show();
                et.requestFocus();
                // The keyboard is requested 200 ms after the dialog is shown, once the EditText
                // has focus inside the shown window.
                et.postDelayed(new Runnable() {
                    public void run() {
                        final InputMethodManager inputManager = (InputMethodManager) mActivity
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(et, 0);
                    }
                }, 200);
            } else {
                alert.setTitle(R.string.warning);
                alert.setMessage(R.string.cant_change);
                alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alert.show();
            }
            ShowHideUpperMene(View.GONE);
        }
    };

    private View.OnClickListener enterUploadEvent = new View.OnClickListener() {

        public void onClick(View v) {
            if (!QCL_NetworkCheck.networkIsAvailable(getActivity())) {
                noNetworkHandler.removeMessages(0);
                noNetworkHandler.sendEmptyMessageDelayed(0, 1000);
                return;
            }

            AlertDialog.Builder alterMaxFileSizeExceeded = null;

            int uploadFlag = 1;
            if (v != null) {
                uploadFlag = Integer.parseInt(v.getTag().toString());
            }
            if (uploadFlag != 0) {
                showUploadOptionMenu();
                // The current folder is saved as the photo upload target. commit() writes the
                // preference synchronously.
                mActivity.getSharedPreferences("qsync_preferences", Context.MODE_PRIVATE).edit().putString("PreferencesPhotoUploadForderPath", CommonResource.getCurrentFolderPath()).commit();
            } else {
                alterMaxFileSizeExceeded = new AlertDialog.Builder(mActivity);
                alterMaxFileSizeExceeded.setTitle(R.string.warning).setMessage(R.string.cant_upload)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
            }
            ShowHideUpperMene(View.GONE);
        }
    };

    public View.OnClickListener enterTransferStatusEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!QCL_NetworkCheck.networkIsAvailable(getActivity())) {
                noNetworkHandler.removeMessages(0);
                noNetworkHandler.sendEmptyMessageDelayed(0, 1000);
                return;
            }
            Intent intent = new Intent();
            intent.setClass(mActivity, TransferStatusSummaryActivity.class);
            startActivity(intent);
            ShowHideUpperMene(View.GONE);
        }
    };

    private View.OnClickListener enterMoreMenuEvent = new View.OnClickListener() {

        public void onClick(View v) {
            updateUpperMenuStatus();
        }
    };

    private View.OnClickListener enterAirPlayEvent = new View.OnClickListener() {

        public void onClick(View v) {
            showAirplayOptionMenu();
            ShowHideUpperMene(View.GONE);
        }
    };

    private View.OnClickListener enterDLNAEvent = new View.OnClickListener() {

        public void onClick(View v) {
            Intent intent;
            // An empty list is handed over, so the device screen opens with nothing queued.
            ArrayList<FileItem> fileList = new ArrayList<FileItem>();
            QCL_Server server = ((IServer) mActivity).getServer();
            ShowHideUpperMene(View.GONE);
            intent = new Intent(mActivity, MultiMediaDeviceActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("MultiMediaDeviceType", "DLNA");
            MultiMediaDeviceActivity.setFileList(fileList);
            intent.putExtras(bundle);
            intent.putExtra("server", server);
            startActivity(intent);
        }
    };

    private View.OnClickListener enterDownloadFolderEvent = new View.OnClickListener() {

        public void onClick(View v) {
        }
    };

    public View.OnClickListener enterSettingEvent = new View.OnClickListener() {

        public void onClick(View v) {

            QCL_Server server = ((IServer) mActivity).getServer();
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(mActivity, GlobalSettingsActivity.class);
            intent.putExtra("server", server);
            startActivity(intent);
            ShowHideUpperMene(View.GONE);
        }
    };

    private View.OnClickListener multi_allEvent = new View.OnClickListener() {
        public void onClick(View v) {
            // Select-all toggles, so a second press clears the whole selection.
            mIsSelectAll = !mIsSelectAll;

            if (mIsSelectAll) {
                int listSize = mFileList.size();
                FileItem fileItem = null;
                ArrayList<String> fileInfoList = new ArrayList<>();
                for (int i = 0; i < listSize; i++) {
                    setSelectItemPosition(i);
                    fileItem = mFileList.get(i);
                    if (CommonResource.isFolderType(fileItem.getType())) {
                        setItemAsOfflinePosition(i, (byte) 2, false);
                    }
                    // The offline lookup key is server unique id, NAS uid, NAS user id, target
                    // path and name, concatenated without separators.
                    fileInfoList.add(fileItem.getServerUniqueId() + mServer.getNASUid() + mServer.getNasUserId() + fileItem.getTargetPath() + fileItem.getName());

                }
                // One query covers every row and runs after the loop.
                querySelectedOfflineItem(fileInfoList, mServer, currentPath);
            } else {
                cleanSelectItemPosition();
            }
            if (mFileListView != null) {
                mFileListView.selectAll(mIsSelectAll);
            }
            int selectCount = getSelectItemCount();
            selectCountChanged(selectCount);
        }
    };

    private View.OnClickListener pickModeFromMultiSelectEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            pickModeClickProcess(true, false);
        }
    };

    @Deprecated
    private View.OnClickListener backEvent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // If the back key path hits a null, the activity is simply finished.
            try {
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(((EditText) mRootView.findViewById(R.id.filter_edit)).getWindowToken(), 0);
                }
                mActivity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
            } catch (NullPointerException npex) {
                mActivity.finish();
            }
        }

    };

    private View.OnClickListener homeEvent = new View.OnClickListener() {

        public void onClick(View v) {
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(((EditText) mRootView.findViewById(R.id.filter_edit)).getWindowToken(), 0);
            }
            mActivity.finish();
            stopLoadingThumbnail();
        }
    };

    private View.OnClickListener searchEvent = new View.OnClickListener() {
        public void onClick(View v) {
            try {
                // Each tap toggles the filter bar, and a null layout finishes the activity.
                if (((RelativeLayout) mRootView.findViewById(R.id.filterLayout)).getVisibility() == View.VISIBLE) {
                    setFilterLayoutEnable(false);
                } else {
                    setFilterLayoutEnable(true);
                }

            } catch (NullPointerException npex) {
                mActivity.finish();
            }
        }
    };

    private View.OnClickListener multiEvent = new View.OnClickListener() {
        public void onClick(View v) {
            try {
                if (!QCL_NetworkCheck.networkIsAvailable(getActivity())) {
                    noNetworkHandler.removeMessages(0);
                    noNetworkHandler.sendEmptyMessageDelayed(0, 1000);
                    return;
                }

                // Tag 4 only refreshes the upper menu. Every other tag runs the operation for that
                // id.
                int viewID = ((Integer) v.getTag()).intValue();
                if ( viewID == 4 ) {
                    updateUpperMenuStatus();
                    return;
                }

                ((Integer) v.getTag()).intValue();

                Thread t = new MultiEventThread(viewID);
                t.run();
            } catch (Exception ex) {
                DebugLog.log(ex);
            }
        }
    };

    private Handler mMultiDownloadInitializeFinishHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // The reference is dropped, and single pick mode is restored even if that step
                // throws.
                multiDownloadInitialThread = null;
            } catch (Exception ex) {
                DebugLog.log(ex);
            }

            resetToSinglePickMode();
        }
    };

    AdapterView.OnItemClickListener onUpdateItemCheckedStatusEvent = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The checkbox is toggled here. Then an id above 0 selects the row, and 0 or below
            // deselects it.
            if (view != null) {
                ViewHolder tmpViewHolder = (ViewHolder) view.getTag();
                tmpViewHolder.cBox.toggle();
            }

            OfflineFileInfoDatabaseManager processDatabase = OfflineFileInfoDatabaseManager.getInstance();
            FileItem tmpFileItem = mFileList.get(position);
            boolean isOfflineFolderCreated = false;
            // Without a server, the offline lookup runs with null ids.
            if (mServer != null) {
                isOfflineFolderCreated = processDatabase.queryFileExist(mServer.getUniqueID(), mServer.getNASUid(), mServer.getNasUserId(), tmpFileItem.getTargetPath(), tmpFileItem.getName());
            } else {
                isOfflineFolderCreated = processDatabase.queryFileExist(null, null, null, tmpFileItem.getTargetPath(), tmpFileItem.getName());
            }

            setItemAsOfflinePosition(position, (id > 0) ? (byte) 1 : (byte) 0, isOfflineFolderCreated);

            if (id > 0) {
                setSelectItemPosition(position);
            } else {
                removeSelectItemPosition(position);
            }

            int selectCount = getSelectItemCount();
            selectCountChanged(selectCount);
        }

    };

    AdapterView.OnItemClickListener singleEvent = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // A new progress dialog is built on every tap. Folder taps return before it is shown.
            cancelOfflineRefresh();
            ShowHideUpperMene(View.GONE);
            LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.hd_reading_progressbar, null);
            dialog = new Dialog(mActivity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(v);
            fileIcon = (ImageView) dialog.findViewById(R.id.read_file_icon);
            fileName = (TextView) dialog.findViewById(R.id.read_file_name);
            progress = (ProgressBar) dialog.findViewById(R.id.read_file_progress);
            cancelBtn = (Button) dialog.findViewById(R.id.read_btn_cancel);
            progress.setMax(100);
            // Cancel clears downloadFlag so a pending open does no work, interrupts the thread and
            // deletes the temp file named after currentFile.
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    downloadFlag = false;
                    ListController.isloading = false;
                    File file = com.zendavel.qsyncpro.controller.FileController.getTempDirectoryFile(currentFile.getName());
                    if(openThread != null)
                        openThread.interrupt();
                    openThread = null;
                    file.delete();
                    dialog.dismiss();
                }
            });
            // List positions map one to one onto mFileList. A position at or past its size is
            // ignored.
            int currentPosition = position + 0;
            if (mFileList != null && currentPosition < mFileList.size()) {
                final FileItem fileItem = mFileList.get(currentPosition);
                String fileType = fileItem.getType();

                if (fileItem != null) {
                    // Qsync, team and share folder roots have their own entry methods and never
                    // reach the download code.
                    if (fileType.equals(CommonResource.FOLDER_TYPE_QSYNC))
                    {
                        enteringQsyncFolder(fileItem);
                        return;
                    } else if (fileType.equals(CommonResource.FOLDER_TYPE_QSYNC_TEAM))
                    {
                        enteringTeamFolder(fileItem);
                        return;
                    } else if (fileType.equals(CommonResource.FOLDER_TYPE_SHARE_FOLDER))
                    {
                        enteringRootFolder(fileItem);
                        return;
                    }

                    if (!fileItem.isFolderType()) {
                        // The permission state is captured before the request. If it was missing,
                        // this tap returns below, and onPermissionsGranted replays the same
                        // position once the grant arrives, so the file opens only once, after the
                        // grant. If it was already held, the callback does nothing and opening
                        // continues on this call.
                        final boolean hasStoragePermission = DynamicPermissionManager.getInstance().hasStoragePermission(mActivity);
                        DynamicPermissionManager.getInstance().checkPermission(mActivity, 200, new QBU_DynamicPermissionCallback() {
                            @Override
                            public void onPermissionsGranted() {
                                if (!hasStoragePermission) {
                                    singleEvent.onItemClick(null, null, position, 0);
                                    SyncFileManager.getInstance(mActivity).prepareFileObserverThread("NasFileListFragment@4");
                                }
                            }
                            @Override
                            public void onPermissionsDenied(ArrayList<Integer> deniedPermissions) {
                                Toast.makeText(mActivity, getResources().getString(R.string.str_collection_no_permission), Toast.LENGTH_LONG).show();
                            }
                        });

                        if (!hasStoragePermission) {
                            return;
                        }

                    }
                    // currentFile is shared by openThread, the cancel button, the cast wait dialog
                    // and dismissDialog.
                    currentFile = fileItem;
                    openThread = new Thread(new Runnable() {
                        public void run() {
                            QCL_Server _server = mServer;
                            // When downloadFlag is false, for example after cancel, the thread
                            // only resets loading and closes the dialog.
                            if (downloadFlag) {
                                updateProgress();
                                boolean isFileAlreadyExistInLocalCache = OfflineFileInfoDatabaseManager.getInstance().queryFileExist(_server.getUniqueID(), _server.getNASUid(), _server.getNasUserId(), currentFile.getTargetPath(), currentFile.getName());
                                // 1 when an offline copy exists, 0 otherwise; passed on as the message code.
                                int fileOfflineStatus = isFileAlreadyExistInLocalCache ? 1 : 0;
                                // An offline copy is opened from its local download path without
                                // any transfer.
                                if (fileOfflineStatus == 1) {
                                    FileItem tempFileInfo = SyncProcessHelper.getInstance(mActivity).getOfflineFileInfo(currentFile.getTargetPath(), currentFile.getName(), _server);
                                    downloadFile = new File(tempFileInfo.getDownloadDestPath(), tempFileInfo.getName());
                                } else {
                                    downloadFile = ListController.downloadFilefromServer(mActivity, session, currentFile);
                                }
                                // The message code tells dismissDialog whether the file came from
                                // the offline copy (1) or from the server (0).
                                if (downloadFile != null) {
                                    dismissDialog.sendEmptyMessage(fileOfflineStatus);
                                } else {
                                    ListController.isloading = false;
                                    if (openThread != null) {

                                        openThread.interrupt();
                                    }
                                    dialog.dismiss();
                                }

                            } else {
                                ListController.isloading = false;
                                if (openThread != null) {
                                    openThread.interrupt();
                                }
                                dialog.dismiss();
                            }
                        }
                    });
                    // In ACTION_GET_CONTENT mode, media and documents are fetched and returned to
                    // the caller instead of played. Free space and the size limit are checked
                    // first, and either check stops the open.
                    if (SystemConfig.ACTION_GET_CONTENT == 1) {
                        if (fileType.equals(CommonResource.AUDIO_TYPE) || fileType.equals(CommonResource.PHOTO_TYPE)
                                || fileType.equals(CommonResource.VIDEO_TYPE) || fileType.equals(CommonResource.DOCUMENT_TYPE)) {
                            if (!QCL_NetworkCheck.networkIsAvailable(getActivity())) {
                                noNetworkHandler.removeMessages(0);
                                noNetworkHandler.sendEmptyMessageDelayed(0, 1000);
                                return;
                            }

                            if (!CommonResource.hasAvailableSize(mActivity, currentFile.getName(), Long.valueOf(currentFile.getSize())))
                                return;

                            if (CommonResource.isFileSizeOverLimitation(mActivity, currentFile))
                                return;

                            startOpenThread();
                            return;
                        }
                    }
                    if (CommonResource.isFolderType(fileType)) {
                        // A folder found by search rebuilds the breadcrumb from its search path,
                        // one FolderInfo per non-empty segment. For example, "/a/b" gives "/a"
                        // then "/b", and the tapped folder is appended after them.
                        if (fileItem.getSearchPath() != null && fileItem.getSearchPath().length() > 0) {
                            mLinkedCurrentFolderPath.clear();
                            String[] tempSearchPath = fileItem.getSearchPath().split("/");
                            for (int i = 0; i < tempSearchPath.length; i++) {
                                if (tempSearchPath[i].length() > 0) {
                                    FolderInfo tmpFolderInfo = new FolderInfo("/" + tempSearchPath[i]);
                                    mLinkedCurrentFolderPath.add(tmpFolderInfo);
                                }
                            }
                        }
                        String targetPath = null;
                        // Paths inside the team folder area keep the parent path and title for
                        // team sub folders. Other folders add only their name.
                        if(fileItem.getTargetPath().contains("/.Qtf_TeamFolder")){
                            targetPath = FilenameUtils.getFullPathNoEndSeparator(TeamFolderManager.getValidCurrentPath(SyncUtils.formatDir(fileItem.getTargetPath())));
                            if(fileItem.getType().equals(CommonResource.FOLDER_TYPE_QSYNC_TEAM_SUB)){
                                mLinkedCurrentFolderPath.add(new FolderInfo("/" + targetPath, "/" + fileItem.getTitle(), CommonResource.FOLDER_TYPE_QSYNC_TEAM_SUB));
                            }else{
                                mLinkedCurrentFolderPath.add(new FolderInfo("/" + fileItem.getName()));
                            }
                        }else{
                            mLinkedCurrentFolderPath.add(new FolderInfo("/" + fileItem.getName()));
                        }
                        CommonResource.setCurrentFolderPath(mLinkedCurrentFolderPath);
                        showStart = 0;
                        showCount = 500;
                        resumePosition = -1;
                        // List-type folders load with mode 0 and team sub folders with mode 4.
                        // Other folder types update the path without loading.
                        if (CommonResource.isFolderTypeOnList(fileType)) {
                            getFileListThread(0);
                        } else if ( fileType.equals(CommonResource.FOLDER_TYPE_QSYNC_TEAM_SUB)) {
                            getFileListThread(4);
                        }

                    } else if (fileType.equals(CommonResource.AUDIO_TYPE) && (Build.VERSION.SDK_INT > 10 || !(session.getSSL().equals("https://")))) {
                        if (!QCL_NetworkCheck.networkIsAvailable(getActivity())) {
                            noNetworkHandler.removeMessages(0);
                            noNetworkHandler.sendEmptyMessageDelayed(0, 1000);
                            return;
                        }

                        if (CommonResource.checkFileSupportStreaming(fileItem)) {
                            // When cast was chosen manually but is not yet connected, playback
                            // waits for the route dialog. currentFile marks the file to play
                            // afterwards.
                            if (mConnectCastManually == true && mCastManager.isApplicationConnected() == false) {
                                //dont fire intent, because going to show Media Routing dialog
                                currentFile = fileItem;
                                showWaitCastProcessDlg(CommonResource.AUDIO_TYPE);
                                return;
                            }
                            gotoAudioPlayer();
                        } else {
                            streamingAudioWithOtherApps();
                        }

                    } else if (fileType.equals(CommonResource.PHOTO_TYPE)) {
                        if (!QCL_NetworkCheck.networkIsAvailable(getActivity())) {
                            noNetworkHandler.removeMessages(0);
                            noNetworkHandler.sendEmptyMessageDelayed(0, 1000);
                            return;
                        }

                        // The photo player gets every photo in the current list, positioned at the
                        // tapped file.
                        ArrayList<FileItem> photoFileList = ListController.getPhotoList(mFileList);
                        PhotoPlayerActivity.setPhotoList(photoFileList, fileItem);
                        QCL_Server server = ((IServer) mActivity).getServer();
                        String serverId = "";
                        if ( server != null ) {
                            serverId = server.getUniqueID();
                        } else if ( session != null && session.getServer() != null) {
                            serverId = session.getServer().getUniqueID();
                        }
                        if (mPhotoPlayerManager != null) {
                            mPhotoPlayerManager.playbackSongList( photoFileList, currentFile, (mCastManager.isApplicationConnected()), serverId, 1);
                        }
                        if (mConnectCastManually == true && mCastManager.isApplicationConnected() == false) {
                            //dont fire intent, because going to show Media Routing dialog
                            showWaitCastProcessDlg(CommonResource.PHOTO_TYPE);
                            return;
                        }

                        gotoPhotoPlayer();
                    }  else if (fileType.equals(CommonResource.VIDEO_TYPE)) {

                        if (!QCL_NetworkCheck.networkIsAvailable(getActivity())) {

                            noNetworkHandler.removeMessages(0);
                            noNetworkHandler.sendEmptyMessageDelayed(0, 1000);
                            return;
                        }

                        // On firmware older than 3.8.0, the user is offered download-and-open
                        // instead of streaming.
                        if ( !QCL_FirmwareParserUtil.validNASFWversion("3.8.0", session.getFirmwareVersion())) {
                            showConfirmDownloadAndOpenDialog();
                            return;
                        }


                        // The viewer URL swaps func=download for func=get_viewer, so
                        // "...?func=download&..." becomes "...?func=get_viewer&...".
                        fileItem.setHttpPath(fileItem.getPath().replace("func=download", "func=get_viewer"));
                        VideoPlayerActivity.setVideoFile(fileItem, session);

                        if (CommonResource.checkFileSupportStreaming(fileItem)) {
                            try {
                                new Intent();
                                String tmpPath = CommonResource.getTranscodingFilePath(fileItem,SystemConfig.VIDEO_QUALITY_RULE);
                                Uri.parse(tmpPath);
                                currentFile.setHttpPath(tmpPath);
                                if (mConnectCastManually == true && mCastManager.isApplicationConnected() == false) {
                                    //dont fire intent, because going to show Media Routing dialog
                                    currentFile = fileItem;
                                    showWaitCastProcessDlg(CommonResource.VIDEO_TYPE);
                                    return;
                                }
                                CommonResource.startOnlineVideoStreamingProcess(mActivity, session, currentFile);

                            } catch (Exception e) {
                                DebugLog.log(e);
                                if (e.getMessage().contains("No Activity found to handle Intent")) {
                                    Toast.makeText(mActivity, getString(R.string.str_please_check_you_have_appropriate_video_player), Toast.LENGTH_LONG).show();
                                }
                                DebugLog.logE("error: " + e.getMessage());
                            }
                            return;
                        }
                        // Video that cannot be streamed is downloaded and then opened.
                        startOpenThread();
                    } else if (fileItem.getType().equals(CommonResource.DOCUMENT_TYPE)) {
                        if (!QCL_NetworkCheck.networkIsAvailable(getActivity())) {
                            noNetworkHandler.removeMessages(0);
                            noNetworkHandler.sendEmptyMessageDelayed(0, 1000);
                            return;
                        }

                        startOpenThread();
                        return;

                    } else {
                        if (!QCL_NetworkCheck.networkIsAvailable(getActivity())) {
                            noNetworkHandler.removeMessages(0);
                            noNetworkHandler.sendEmptyMessageDelayed(0, 1000);
                            return;
                        }

                        // Each check returns early. The file is downloaded only when there is room
                        // and it is under the size limit.
                        if (!CommonResource.hasAvailableSize(mActivity, currentFile.getName(), Long.valueOf(currentFile.getSize())))
                            return;

                        if (CommonResource.isFileSizeOverLimitation(mActivity, currentFile))
                            return;

                        startOpenThread();
                        return;
                    }
                }
            }
        }
    };

    private final int ACTIVITY_RESULT_VCARD = 200;

    private QCL_File contactsImportFile = null;

    /**
     * Handles the contacts export result. An empty vCard file is deleted and reported instead of
     * opened. On failure, the code and message from the bundle are shown.
     */
    Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg != null) {
                Bundle bundle = msg.getData();
                boolean result = bundle.getBoolean("result");
                if (result) {
                    String filePath = bundle.getString("filePath");

                    if (contactsImportFile != null) {
                        contactsImportFile = null;
                    }

                    contactsImportFile = new QCL_File(mActivity, filePath);

                    if (contactsImportFile.length() == 0) {
                        contactsImportFile.delete();
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(R.string.no_need_to_import_contact);
                        builder.setPositiveButton(R.string.ok, null);
                        builder.setCancelable(false);
                        builder.show();
                    } else {
                        final Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(QCL_Uri.parse("file://" + filePath, NasFileListFragment.this.getContext(), intent), "text/x-vcard");
                        startActivityForResult(intent, ACTIVITY_RESULT_VCARD);
                    }
                } else {
                    int errCode = bundle.getInt("code");
                    String errMsg = bundle.getString("message");
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("Error code " + errCode + "\n" + errMsg);
                    builder.setPositiveButton(R.string.ok, null);
                    builder.setCancelable(false);
                    builder.show();
                }
            }
            // Returning false lets the owning Handler run its own handleMessage as well.
            return false;
        }
    };

    /**
     * Written by openThread and read by dismissDialog after the message is posted.
     */
    boolean downloadFlag = false;
    File downloadFile = null;

    /**
     * Runs after openThread finishes. In ACTION_GET_CONTENT mode it returns the file URI to the
     * caller and finishes the activity. Otherwise it opens the file with a view intent, typed by
     * its file name.
     */
    private Handler dismissDialog = new Handler() {
        public void handleMessage(Message msg) {
            downloadFlag = false;
            ListController.isloading = false;
            // Starting a new Intent
            if (SystemConfig.ACTION_GET_CONTENT == 1) {
                Intent result = new Intent();

                Bundle bundle = new Bundle();

                result.putExtras(bundle);

                if (downloadFile != null) {
                    Uri filePath = QCL_Uri.fromFile(downloadFile, getContext(), result);
                    result.setData(filePath);
                }
                mActivity.setResult(Activity.RESULT_OK, result);

                if (openThread != null) {
                    openThread.interrupt();
                }

                // The bar is shown full just before the dialog closes.
                progress.setProgress(100);
                dialog.dismiss();

                mActivity.finish();

                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = QCL_Uri.fromFile(downloadFile, getContext(), intent);
            String mimeType = mMimeTypes.getMimeType(downloadFile.getName());
            intent.setDataAndType(uri, mimeType);
            try {
                startActivity(intent);

                // A document fetched from the server rather than from an offline copy
                if (msg.what == 0 && currentFile.getType().equals(CommonResource.DOCUMENT_TYPE)) {
                    UploadDocumentTypeFile.getInstance().openWithOtherAPP(mActivity, downloadFile, mimeType);
                }

            } catch (ActivityNotFoundException e) {
                Toast.makeText(mActivity, R.string.application_not_available, Toast.LENGTH_SHORT).show();
            } catch (Exception ex) {
                DebugLog.log(ex);
            }
            if (openThread != null) {
                openThread.interrupt();
            }
            progress.setProgress(100);
            dialog.dismiss();
        }
    };

    public Handler noNetworkHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
        }
    };


    public Handler serverRequestFailedHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(mActivity==null){
                return;
            }
            Exception err = (Exception) msg.obj;
            // A toast is shown only when the exception has a message. The optional "response"
            // string from the data bundle is appended to it.
            if ((err != null) && (err.getMessage() != null)) {
                try {
                    String message = mActivity.getString(R.string.error_generic) + err.getMessage();
                    Bundle data = msg.getData();
                    if (data != null) {
                        String response = data.getString("response");
                        if (response != null) {
                            message += " response: " + response;
                        }
                    }

                    ConfigDebugToast.show(mActivity, message, Toast.LENGTH_LONG);
                    DebugLog.log(message);
                } catch (Exception e) {
                    DebugLog.log("Exception: " + e.toString());
                }
            }
        }
    };

    public Handler pathExistsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Toast.makeText(mActivity, mActivity.getString(R.string.str_file_exists), Toast.LENGTH_LONG).show();
        }
    };

    public Handler mQuotaLimitExceededHandler = new Handler(){
                @Override
                public void handleMessage(Message msg){
                    Toast.makeText(mActivity, getString(R.string.quota_limit_exceeded), Toast.LENGTH_LONG).show();

                }
    };

    public Handler mReadDeleableHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            Toast.makeText(mActivity, getString(R.string.you_do_not_have_the_correct_permission_storage_full), Toast.LENGTH_LONG).show();

        }
    };

    private Handler progressHandler = new Handler();
    private Runnable update_progress = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };

    private View.OnClickListener pathEvent = new View.OnClickListener() {
        public void onClick(View v) {

            int selectMenuId = v.getId();
            String currentPath = "";
            switch (selectMenuId) {
                // Root clears the whole path and then acts as a tap on the first node.
                case R.id.RootPath:

                    selectMenuId = R.id.CurrentPath;
                    mLinkedCurrentFolderPath.clear();
                    break;
                default:
                    currentPath = CommonResource.getCurrentFolderDisplayPath();
                    break;
            }
            currentPath = SyncUtils.ReplaceQsync(currentPath);
            if (currentPath == null || currentPath.length() <= 0) {
                currentPath = "/";
            }
            String path_nodes[] = currentPath.split("/");
            // Any pick mode is reset to single pick before navigating.
            if (currentPickMode != null) {
                resetToSinglePickMode();
            }
            resumePosition = -1;
            int path_node_id[] = { R.id.CurrentPath, R.id.CurrentPath2, R.id.CurrentPath3, R.id.CurrentPath4 };
            boolean click_event = false;

            int path_node_idx = -1;
            for (int i = 0; i < path_node_id.length; i++) {
                if (selectMenuId == path_node_id[i]) {
                    path_node_idx = i;
                    click_event = true;
                    break;
                }
            }
            if (!click_event) {
                return;
            }

            // Drops breadcrumb entries to match the tapped node. For "/a/b", split gives ["", "a",
            // "b"] (length 3): tapping CurrentPath2 (index 1) removes one entry and leaves [a],
            // tapping CurrentPath removes two and returns to the top, and tapping CurrentPath3
            // keeps the folder. When the path has more segments than the four node views, 4 -
            // (index + 1) entries are removed, so tapping CurrentPath removes three.
            int linkcurrentPathLen = path_node_id.length;
            if (path_node_id.length >= path_nodes.length) {
                int i = path_node_idx + 1;
                // Clicking the last shown node keeps the current folder.
                if (i == path_nodes.length)
                    return;

                for (; i < path_nodes.length; i++) {
                    try {
                        // Stops early once the linked path runs out, which happens when the
                        // display path has more segments than the stored path.
                        mLinkedCurrentFolderPath.removeLast();
                    } catch (NoSuchElementException ex) {
                        break;
                    }
                }
            } else {
                int i = linkcurrentPathLen;
                for (; i > path_node_idx + 1; i--) {
                    try {
                        mLinkedCurrentFolderPath.removeLast();
                    } catch (NoSuchElementException ex) {
                        break;
                    }
                }
            }

            // Paging and the scroll position reset for the new folder.
            CommonResource.setCurrentFolderPath(mLinkedCurrentFolderPath);
            showStart = 0;
            showCount = 500;
            cacheCount = 0;
            resumePosition = -1;

            int size = mLinkedCurrentFolderPath.size();
            if (size > 0) {
                FolderInfo currentFolderInfo = CommonResource.getCurrentFolderInfo();
                String folderType = null;
                if(currentFolderInfo!=null){
                    folderType = currentFolderInfo.getFolderType();
                }

                if (CommonResource.FOLDER_TYPE_QSYNC_TEAM.equals(folderType)) {
                    getFileListThread(3);
                } else {
                    getFileListThread(0);
                }

            } else {
                getFileListThread(0);
            }
        }

    };

    private int currentFirstVisibleItem = 0;
    private int currentVisibleItemCount = 0;
    private int currentTotalItemCount = 0;
    private AbsListView.OnScrollListener scrollEvent = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Loads the next page when scrolling stops at the bottom while the server reports more
            // items than are listed. For example, with totalItem 1200 and 500 rows shown, reaching
            // the end calls moreEvent.
            if (scrollState == SCROLL_STATE_IDLE && (currentFirstVisibleItem + currentVisibleItemCount >= currentTotalItemCount) && totalItem > 0 && totalItem > currentTotalItemCount ) {
                moreEvent.onClick(null);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (firstVisibleItem > 0) {
                // The first visible row plus one is stored, and -1 means the top. For example,
                // first visible 10 stores 11.
                resumePosition = firstVisibleItem + 1;
            } else {
                resumePosition = -1;
            }

            currentFirstVisibleItem = firstVisibleItem;
            currentVisibleItemCount = visibleItemCount;
            currentTotalItemCount = totalItemCount;
        }

    };

    /**
     * Tracks the same resume position as scrollEvent but never loads more rows.
     */
    private AbsListView.OnScrollListener scrollEventGetPos = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (firstVisibleItem > 0) {
                resumePosition = firstVisibleItem + 1;
            } else {
                resumePosition = -1;
            }
        }

    };

    public Handler showDMClistHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // arg1 is the select mode and obj is the media type, either "photo", "video" or
                // "audio".
                final int selectMode = msg.arg1;
                final String filterType = msg.obj.toString();

                String title = getActivity().getResources().getString(R.string.streaming_to);


                // With no render device, currentFile is cleared and only a message is shown.
                if(mRenderDeviceList.size() == 0){
                    currentFile=null;

                    QBU_DialogManagerV2.showMessageDialog(getActivity(), title, mActivity.getResources().getString(R.string.no_support_device));
                }else {
                    ArrayList<HashMap<String, Object>> dlgItemList = new ArrayList<HashMap<String, Object>>();

                    for (int i = 0; i < mRenderDeviceList.size(); i++) {
                        QCL_RenderDeviceInfo renderDeviceInfo = mRenderDeviceList.get(i);
                        String name = renderDeviceInfo.getDeviceName();
                        HashMap<String, Object> item = new HashMap<String, Object>();
                        item.put("item_master_info",name);
                        dlgItemList.add(item);
                    }


                    QBU_DialogManagerV2.showMultiItemDialog(getActivity()
                            , title
                            , dlgItemList
                            , false //enable checkable
                            , false
                            , null //central_view
                            , new View.OnClickListener() {//left click event
                                @Override
                                public void onClick(View v) {

                                    QBU_DialogMgr.getInstance().closeDialog();
                                }
                            }
                            , new View.OnClickListener() {//right click event
                                @Override
                                public void onClick(View v) {
                                    QBU_UtilViewHolder holder = (QBU_UtilViewHolder) v.getTag();
                                    // Falls back to the first device when the tapped view has no
                                    // holder.
                                    int choice = 0;
                                    if (holder != null) {
                                        choice = holder.position;
                                    }
                                    QBU_DialogMgr.getInstance().closeDialog();
                                    QCL_RenderDeviceInfo renderDeviceInfo = mRenderDeviceList.get(choice);
                                    OutputDeviceInfo deviceInfo = new OutputDeviceInfo();
                                    deviceInfo.setRenderDeviceID(renderDeviceInfo.getDeviceID());
                                    deviceInfo.setRenderDeviceName(renderDeviceInfo.getDeviceName());
                                    String baseDeviceType = renderDeviceInfo.getBaseDeviceType();
                                    deviceInfo.setRenderDeviceType(baseDeviceType);

                                    int outputType = 0;
                                    // Device types are compared ignoring case. Any other type
                                    // keeps output type 0.
                                    if (baseDeviceType.equalsIgnoreCase("Nas dlna device"))
                                        outputType = 2;
                                    else if (baseDeviceType.equalsIgnoreCase("Nas Airplay device"))
                                        outputType = 3;
                                    else if (baseDeviceType.equalsIgnoreCase("Nas chromecast device"))
                                        outputType = 6;

                                    if (selectMode == 1) {
                                        resetToSinglePickMode();
                                    }

                                    ArrayList<FileItem> uuidList = new ArrayList<FileItem>();

                                    // Mode 0 plays only currentFile. Mode 1 plays the
                                    // multi-selection and returns to single pick first.
                                    if (selectMode == 0) {
                                        selectMediaItem.clear();
                                        selectMediaItem.add(currentFile);
                                    }
                                    uuidList.addAll(selectMediaItem);

                                    MediaPlayerManager mediaPlayerManager = null;

                                    if (filterType.equals("photo")) {
                                        mediaPlayerManager = mPhotoPlayerManager;
                                    } else if (filterType.equals("video")) {
                                        mediaPlayerManager = mVideoPlayerManager;
                                    } else if (filterType.equals("audio")) {
                                        mediaPlayerManager = mAudioPlayerManager;
                                    }

                                    // The order is stop, clear the queue, set the output device,
                                    // switch output mode, queue the files, then play from the
                                    // first queued item.
                                    if (mediaPlayerManager != null) {
                                        mediaPlayerManager.stop();
                                        mediaPlayerManager.setCurrentPlaybackFileType(0);
                                        mediaPlayerManager.clearNowPlayingList();

                                        mMultiZoneManager.setOutputDeviceInfo(deviceInfo);
                                        mediaPlayerManager.switchOutputMode(outputType, deviceInfo, -1);
                                        mediaPlayerManager.addToNowPlayingList(null, uuidList, null, false);

                                        mediaPlayerManager.play(uuidList.get(0), 0);
                                    }

                                    QCL_Server server = ((IServer) mActivity).getServer();
                                    if (filterType.equals("photo")) {
                                        Intent intent = new Intent();
                                        intent.putExtra("server", server);
                                        intent.putExtra("session", session);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        intent.putExtra("dmcviewmode", true);
                                        intent.setClass(mActivity, PhotoPlayerActivity.class);
                                        startActivity(intent);
                                    } else if (filterType.equals("video")) {
                                        Intent intent = new Intent();
                                        intent.putExtra("server", server);
                                        intent.putExtra("session", session);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        intent.putExtra("dmcviewmode", true);
                                        intent.setClass(mActivity, VideoPlayerActivity.class);
                                        startActivity(intent);
                                    } else if (filterType.equals("audio")) {
                                        Intent intent = new Intent();
                                        intent.setClass(mActivity, AudioPlayerActivity.class);
                                        intent.putExtra("server", server);
                                        intent.putExtra("session", session);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        intent.putExtra("issameaudio", false);
                                        intent.putExtra("dmcviewmode", true);
                                        startActivity(intent);
                                    }
                                }
                            }
                    );
                }
            } catch (Exception ex) {
                // Any error while building the dialog is printed, and no dialog is shown.
                ex.printStackTrace();
            }
        }
    };

    private final int REQUEST_STREAMING_VIDEO_PLAYER = 0;
    private final int REQUEST_STREAMING_EXTERNAL_PLAYER = 1;
    private final int REQUEST_DOWNLOAD_FILE_VIDEO_PLAYER = 2;
    private final int REQUEST_VIDEO_TRANSCODE_SETTINGS = 3;
}
