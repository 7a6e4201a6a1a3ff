package com.zendavel.qsyncpro.nasfilelist;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.zendavel.chromecast.ChromeCastManager;
import com.zendavel.chromecast.MediaCastListenerImpl;
import com.zendavel.qsyncpro.Interface.IDrawerSetInfo;
import com.zendavel.qsyncpro.Interface.IServer;
import com.zendavel.qsyncpro.QsyncApplication;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonFunctions;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.component.FolderInfo;
import com.zendavel.qsyncpro.common.uicomponent.MultiSelectAdapter;
import com.zendavel.qsyncpro.mediaplayer.MediaPlayerManager;
import com.zendavel.qsyncpro.operation.OperationTaskInitInfo;
import com.zendavel.qsyncpro.transferstatus.SyncFileManager;
import com.zendavel.qsyncpro.transferstatus.TransferManager;
import com.lanmetro.base.ui.widget.dialog.QBU_MessageDialog;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.ui.widget.folderview.QBU_FolderViewListener;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.debugtools.DebugLog;

import de.greenrobot.event.EventBus;
import java.util.LinkedList;

public class NasFileListFragment extends BaseFileListFragment
        implements MultiSelectAdapter.OnFileInfoClickListener,
        MultiSelectAdapter.OnFileItemClickListener {
    public static int resumePosition = -1;
    private boolean FilterList;
    public static int showCount = 500;
    public static int showStart = 0;
    public static int cacheCount;
    private enum PickMode {MODE_SINGLE_PICK, MODE_MULTI_PICK}

    private TextView mNumberofFiles = null;

    private ViewGroup listViewLayout = null;
    private RelativeLayout noticeTextViewLayout = null;

    private LinkedList<FolderInfo> mLinkedCurrentFolderPath = new LinkedList<FolderInfo>();
    private LinkedList<String> mQgetDownloadFolderPath = new LinkedList<String>();

    private ChromeCastManager mCastManager = null;

    private String currentPath = "";

    private String filter_key = "";

    InputMethodManager imm;

    private TransferManager mTransferManager = null;

    private volatile boolean mConfirmAddServer = false;

    private PickMode currentPickMode = PickMode.MODE_SINGLE_PICK;

    public BackgroundOperationTask mBackgroundTask = null;


    private boolean mNeedRefresh = false;

    private Intent mIntent = null;
    private boolean mDoRootList = true;
    private String mRootPath = null;

    private SwipeRefreshLayout mRefreshListLayout = null;


    private boolean mInit = false;

    private int mFileCount = 0;

    private ActionMode mActionMode = null;

    protected boolean mConnectCastManually;
    protected MediaCastListenerImpl mCastListenerImpl;
    private OperationTaskInitInfo mTaskInitInfo;
    private Handler mLoadingHandler;
    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListListener;
    private View.OnCreateContextMenuListener onCreateContextMenuListener;
    private View.OnClickListener filterEvent;
    private View.OnClickListener searchCancelEvent;
    private View.OnClickListener moreEvent;
    private QBU_FolderViewListener.OnItemLongClickListener mOnItemLongClickListener;
    AdapterView.OnItemClickListener onUpdateItemCheckedStatusEvent;
    AdapterView.OnItemClickListener singleEvent;
    public Handler noNetworkHandler;
    public Handler serverRequestFailedHandler;
    public Handler pathExistsHandler;
    public Handler mQuotaLimitExceededHandler;
    public Handler showDMClistHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getArguments();
        mIntent = extras == null ? null : extras.getParcelable("Intent");
        mDoRootList = extras.getBoolean("DoRootList");
        mActivity = getActivity();
        if(mActivity instanceof IServer) {
            mServer = ((IServer)mActivity).getServer();
        }
        loadViewType();
        mCastManager = QsyncApplication.getCastManager(mActivity);
        mAudioPlayerManager = MediaPlayerManager.initialize(mActivity, ( (IServer)mActivity ).getServer(), null, "audio");
        mVideoPlayerManager = MediaPlayerManager.initialize(mActivity, ( (IServer)mActivity ).getServer(), null, "video");
        mPhotoPlayerManager = MediaPlayerManager.initialize(mActivity, ( (IServer)mActivity ).getServer(), null, "photo");
        setHasOptionsMenu(true);
        checkInitialPage();
        if(EventBus.getDefault() == null) {
            EventBus.getDefault().register(this);
        }
        mTransferManager = TransferManager.initialize(mActivity, mServer);
        mTaskInitInfo = new OperationTaskInitInfo(mActivity, mServer);
        // The waiting dialog uses a key listener that never consumes keys, so the back key keeps
        // its default dialog handling.
        mLoadingHandler = QBU_DialogManagerV2.getWaitingDialogHandler(mActivity, mActivity.getResources().getString(R.string.loading), false, new LoadingHandlerKeyBackListener());

    }


    @Override
    public String getActionBarTitleString() {
        return getString(R.string.my_nas);
    }

    @Override
    protected boolean init(ViewGroup rootView) {
        mRootView = rootView;
        mRefreshListLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.refresh_swipe_refresh_layout);
        mRefreshListLayout.setOnRefreshListener(mOnRefreshListListener);
        return true;
    }

    @Override
    protected void deinit() {
        // This clears the item listener that onResume registers under the same fragment ID.
        SyncFileManager.getInstance(mActivity).setOnNasFileListItemListener(getFragmentUniqueID(), null);
    }

    @Override
    public void onStart() {
        super.onStart();
        // mInit keeps the view setup from running again when the fragment is started a second
        // time.
        if(!mInit) {
            init();
        }
    }

    private void init() {
        mInit = true;
        // The list view starts hidden. displayFilesByViewType then chooses which view to show.
        mListView = (ListView) mRootView.findViewById(R.id.MediaCenterListView);
        mListView.setVisibility(View.GONE);
        mGridView = (GridView) mRootView.findViewById(R.id.MediaCenterGridView);

        initFolderView(mRootView);
        if(mFileListView != null) {
            setDetailInfoType(3);
            setOnItemClickCallbackListener(singleEvent);
            setOnItemLongClickCallbackListener(mOnItemLongClickListener);
            setOnItemClickInMultipleModeCallbackListener(onUpdateItemCheckedStatusEvent);
            setOnDataEndReachedCallbackListener(moreEvent);
            mFileListView.setOnCreateContextMenuListener(onCreateContextMenuListener);
        }
        displayFilesByViewType();

        mNumberofFiles = (TextView) mRootView.findViewById(R.id.FileNumbers);
        listViewLayout = (ViewGroup) mRootView.findViewById(R.id.MediaCenterListLayout);
        noticeTextViewLayout = (RelativeLayout) mRootView.findViewById(R.id.NoSuchTypeFileNoticeLayout);

        // Change file list when press filter search key
        Button filterEditButton = (Button) mRootView.findViewById(R.id.filter_button);
        filterEditButton.setOnClickListener(filterEvent);
        Button filterCancelButton = (Button) mRootView.findViewById(R.id.button_SearchCancel);
        filterCancelButton.setOnClickListener(searchCancelEvent);

        EditText filterText = ((EditText) mRootView.findViewById(R.id.filter_edit));
        filterText.setOnKeyListener(new View.OnKeyListener(){
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Only ACTION_DOWN is handled, so one Enter press triggers one search instead of
                // two.
                if(event.getAction() == KeyEvent.ACTION_DOWN){
                    switch(keyCode){
                        case KeyEvent.KEYCODE_ENTER:
                            // Removing message 0 before posting it again collapses repeated
                            // presses into a single no-network notice one second later. Returning
                            // false leaves the key unconsumed.
                            if( QCL_NetworkCheck.networkIsAvailable(getActivity()) == false ) {
                                noNetworkHandler.removeMessages(0);
                                noNetworkHandler.sendEmptyMessageDelayed(0, 1000);
                                return false;
                            }

                            if (imm.isActive())
                                imm.showSoftInput((EditText) mRootView.findViewById(R.id.filter_edit), InputMethodManager.SHOW_IMPLICIT);
                            filter_key = (((EditText) mRootView.findViewById(R.id.filter_edit)).getText()).toString();
                            // A filter key that fails the file-name check shows a warning and
                            // starts no search.
                            if (!CommonFunctions.validateFileName(filter_key)) {
                                QBU_MessageDialog.show(mActivity, R.string.warning, R.string.str_folder_name_is_empty);
                                return false;
                            }

                            // The filter flag must be set before the list request so that the
                            // request runs in filter mode.
                            FilterList = true;
                            getFileListThread(0);
                            return true;
                    }
                }
                return false;
            }
        });


        showSingleSelectMode();

        if (mCommandResultController == null) {
            mCommandResultController = new QBW_CommandResultController();
        }

        getMimeTypes();

        // The key listener above reads imm only when a key is pressed, which happens after this
        // assignment.
        imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        resumePosition = -1;

        boolean fromThirdParty = false;
        String action = mIntent.getAction();
        // The BROWSE_FOLDER action passes the server connection values and the folder to open as
        // string extras.
        if (action != null && (action.compareTo("com.zendavel.common.intent.action.BROWSE_FOLDER") == 0)) {
            Bundle bundle = mIntent.getExtras();
            if (bundle != null) {
                String serverID = bundle.getString("server_id");
                String serverName = bundle.getString("server_name");
                String serverHost = bundle.getString("server_host");
                String serverPort = bundle.getString("server_port");
                String username = bundle.getString("username");
                String password = bundle.getString("password");
                String useSSL = bundle.getString("use_ssl");
                String folderPath = bundle.getString("nas_folder_path");

                QCL_Server server = new QCL_Server();
                server.setID(serverID);
                server.setUniqueID(serverID);
                server.setName(serverName);
                server.setHost(serverHost);
                server.setPort(serverPort);
                server.setUsername(username);
                server.setPassword(password);
                server.setSSL(useSSL);


                // The server is replaced and the path queued only when a non-empty folder path is
                // supplied. Splitting on "/" and skipping empty parts turns "/a/b/" into "/a" and
                // "/b".
                if (folderPath != null && folderPath.length() > 0) {
                    ( (IDrawerSetInfo)mActivity ).setServer(server);
                    mQgetDownloadFolderPath.clear();
                    String[] fullPath = folderPath.split("/");

                    for (int ii = 0; ii < fullPath.length; ii++) {
                        if (fullPath[ii].length() > 0) {
                            mQgetDownloadFolderPath.add("/" + fullPath[ii]);
                        }
                    }
                    mConfirmAddServer = true;
                }
                // Any BROWSE_FOLDER intent that carries extras is handled as a third-party launch,
                // even when no folder path was given.
                mDoRootList = false;
                fromThirdParty = true;
            }
        }
        CommonResource.setCurrentFolderPath(mLinkedCurrentFolderPath);
        initViewComponents();
        // Direction 1 is used for the root listing and 0 for the current folder.
        if (!fromThirdParty) {
            if(mDoRootList){
                getFileListThread(1);
            }else {
                getFileListThread(0);
            }
        } else {
            // A third-party launch always starts from the root with an empty path, bypasses the
            // cache and does not force an update.
            mRootPath = null;
            mDoRootList = true;
            mLinkedCurrentFolderPath.clear();
            CommonResource.setCurrentFolderPath(mLinkedCurrentFolderPath);
            getFileListThreadWithoutCache(1, false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        DebugLog.log("onPause");
        stopLoadingThumbnail();
        unregisterEjectBroadcastEvent();
        // This removes the cast listener that onResume sets, keeping the two calls paired.
        if (mCastManager != null)
            mCastManager.removeCastListener(mCastListenerImpl);
    }

    @Override
    public void onResume() {
        super.onResume();

        DebugLog.log("onResume");

        try {
            // The listener is registered again on every resume under this fragment's unique ID,
            // and deinit clears it with null.
            SyncFileManager.getInstance(mActivity).setOnNasFileListItemListener(getFragmentUniqueID(), mIOnListItemListener);

            // Only a non-empty list is published, so an empty list leaves the previously shared
            // list in place.
            if (mFileList != null && mFileList.size() > 0) {
                CommonResource.setFileList(mFileList);
            }

            if (mCastManager != null) {
                mCastManager.setCastListener(mCastListenerImpl);
                // The manual-cast flag is cleared whenever no cast application is connected.
                if (!mCastManager.isApplicationConnected()) {
                    mConnectCastManually = false;
                }
            }

            // Returning here also skips registerEjectBroadcastEvent below, because the return
            // leaves the method from inside the try block.
            if (QCL_NetworkCheck.networkIsAvailable(getActivity()) == false) {
                noNetworkHandler.removeMessages(0);
                noNetworkHandler.sendEmptyMessageDelayed(0, 1000);
                return;
            }
            // A pending refresh resets the shared paging state (start 0, count 500) and reloads
            // without cache. A team folder root uses direction 3, a team folder sub path uses 4,
            // and any other folder uses 0.
            if (mNeedRefresh) {
                showStart = 0;
                showCount = 500;
                cacheCount = 0;
                resumePosition = -1;
                String currentFolder = CommonResource.getCurrentFolderPath();
                if (TeamFolderManager.isTeamFolderRoot(currentFolder)) {
                    getFileListThreadWithoutCache(3, true);
                } else if (TeamFolderManager.isTeamFolderSub(currentFolder)) {
                    getFileListThreadWithoutCache(4, true);
                } else {
                    getFileListThreadWithoutCache(0, true);
                }
                // The flag is cleared only after the reload has been started, so an exception
                // thrown earlier leaves the refresh pending for the next resume.
                mNeedRefresh = false;
            }
            UploadDocumentTypeFile.getInstance().handleUploadDocumentTypeFile(mActivity, ((IServer) mActivity).getServer());

        } catch (NullPointerException e) {
            DebugLog.log(e);
            CommonFunctions.backToLogin(mActivity, ((IServer) mActivity).getServer());
        }catch (Exception e){
            DebugLog.log(e);
        }
        registerEjectBroadcastEvent();


    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.log("onDestroy");
        // Cancelling with interrupt allowed stops a running background operation from delivering
        // results after destroy.
        if(mBackgroundTask != null){
            mBackgroundTask.cancel(true);
            mBackgroundTask = null;
        }
        cancelOfflineRefresh();

        // Pending delayed messages, such as the one-second no-network notice, are dropped so they
        // never run after destroy.
        if (serverRequestFailedHandler != null)
            serverRequestFailedHandler.removeCallbacksAndMessages(null);
        if (noNetworkHandler != null)
            noNetworkHandler.removeCallbacksAndMessages(null);
        if (pathExistsHandler != null)
            pathExistsHandler.removeCallbacksAndMessages(null);
        if (mQuotaLimitExceededHandler != null)
            mQuotaLimitExceededHandler.removeCallbacksAndMessages(null);
        if (showDMClistHandler != null)
            showDMClistHandler.removeCallbacksAndMessages(null);

        if (mActionMode != null)
            mActionMode.finish();
    }

    @Override
    public void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.activity_nas_file_list_actions, menu);
        prepareSearchViewMenuItem(menu);
        super.doCreateOptionsMenu(menu,inflater);
    }

    @Override
    public void doPrepareOptionsMenu(Menu menu) {
        if (mActivity == null)
            return;
        // An open drawer hides every item, whatever folder is shown.
        if (((IDrawerSetInfo) mActivity).isDrawersOpen()) {
            ((IDrawerSetInfo) mActivity).hideAllMenuItems(menu);
        } else {
            if (mActionMode == null) {
                // Inside a folder other than the root, the folder menu is shown. At the root, only
                // sync, view, sync-again and refresh are offered.
                if (currentPath != null &&
                        currentPath.length() > 0 && !currentPath.equals("/")) {
                    int[] showMenuItems = {R.id.action_media_route, R.id.action_search, R.id.action_view, R.id.action_edit, R.id.action_add_folder, R.id.action_sorting, R.id.action_advance_search, R.id.action_resync};
                    boolean isListEmpty = true;
                    // The list counts as empty when mFileCount is 0, even if mFileList exists.
                    if (mFileList != null && mFileCount > 0) {
                        isListEmpty = false;
                    }
                    SharedPreferences prefs = mActivity.getSharedPreferences("qsync_preferences", Context.MODE_PRIVATE);
                    boolean isEnabled = prefs.getBoolean("folder_sync_is_enabled", false);
                    boolean isInitSyncOk = prefs.getBoolean("folder_sync_init_scan_ok", false);
                    for (int i = 0; i < showMenuItems.length; i++) {
                        MenuItem item = menu.findItem(showMenuItems[i]);
                        if (item != null) {
                            if (showMenuItems[i] == R.id.action_sorting) {
                                // Sorting is offered only when there are at least two files.
                                item.setVisible(mFileCount > 1);
                            } else {
                                if (showMenuItems[i] == R.id.action_advance_search) {
                                    // Advanced search is hidden when the firmware fails the 4.0.0
                                    // check or the device is a TOGO box. Otherwise its visibility
                                    // is left as it was.
                                    if (session != null
                                            && (!QCL_FirmwareParserUtil.validNASFWversion(
                                            "4.0.0", session.getFirmwareVersion()) || session
                                            .isToGoBox() )) {
                                        item.setVisible(false);
                                    }
                                } else if (showMenuItems[i] == R.id.action_resync) {
                                    item.setVisible(false);
                                } else if (showMenuItems[i] == R.id.action_add_folder) {
                                    item.setVisible(true);
                                } else {
                                    item.setVisible(!isListEmpty);
                                    if (showMenuItems[i] == R.id.action_view) {
                                        // The icon shows the mode the user would switch to: the
                                        // module icon while in list view, and the list icon
                                        // otherwise.
                                        if (mListViewType)
                                            item.setIcon(R.drawable.qbu_ic_actionbar_view_module);
                                        else
                                            item.setIcon(R.drawable.qbu_ic_actionbar_view_list);
                                    }
                                }
                            }
                        }
                    }
                    FolderInfo currentFolderInfo = CommonResource.getCurrentFolderInfo();
                    String currentFolderInfoFolderType=null;
                    if(currentFolderInfo!=null) {
                        currentFolderInfoFolderType = currentFolderInfo.getFolderType();
                    }
                    // Team folders hide sorting, add-folder, edit, search, advanced search and
                    // media route, overriding the choices made above. These items must exist in
                    // the inflated menu.
                    if ( CommonResource.FOLDER_TYPE_QSYNC_TEAM.equals(currentFolderInfoFolderType)) {
                        menu.findItem(R.id.action_sorting).setVisible(false);
                        menu.findItem(R.id.action_add_folder).setVisible(false);
                        menu.findItem(R.id.action_edit).setVisible(false);
                        menu.findItem(R.id.action_search).setVisible(false);
                        menu.findItem(R.id.action_advance_search).setVisible(false);
                        menu.findItem(R.id.action_media_route).setVisible(false);

                    }
                } else {
                    ((IDrawerSetInfo) mActivity).hideAllMenuItems(menu);
                    int[] showMenuItems = {R.id.action_sync, R.id.action_view, R.id.action_sync_again};
                    boolean isListEmpty = true;
                    if (mFileList != null && mFileCount > 0) {
                        isListEmpty = false;
                    }
                    for (int i = 0; i < showMenuItems.length; i++) {
                        MenuItem item = menu.findItem(showMenuItems[i]);
                        if (item != null) {
                            item.setVisible(!isListEmpty);
                            if (showMenuItems[i] == R.id.action_view) {
                                if (mListViewType)
                                    item.setIcon(R.drawable.qbu_ic_actionbar_view_module);
                                else
                                    item.setIcon(R.drawable.qbu_ic_actionbar_view_list);
                            }
                        }
                    }
                    MenuItem el_refresh = menu.findItem(R.id.action_refresh);
                    el_refresh.setVisible(true);

                    if (mMultiZoneManager.isCanShowDeviceOutputMenu()) {
                        if(menu.findItem(R.id.action_select_output_device)!=null) {
                            menu.findItem(R.id.action_select_output_device).setVisible(false);
                        }
                    } else {
                        if(menu.findItem(R.id.action_select_output_device)!=null) {
                            menu.findItem(R.id.action_select_output_device).setVisible(false);
                        }

                    }
                }
            }
        }
        //hide airplay and dlna
        int[] hideMenuItems = {R.id.action_airplay, R.id.action_dlna};
        // AirPlay and DLNA items are hidden in every state.
        for (int i = 0; i < hideMenuItems.length; i++) {
            MenuItem item = menu.findItem(hideMenuItems[i]);
            if (item != null) {
                item.setVisible(false);
            }
        }
        setSyncMenuIcon(menu);
        super.doPrepareOptionsMenu(menu);
    }



    @Override
    protected void onListNotifyChanged(boolean bForceUpdate) {
        if (QCL_NetworkCheck.networkIsAvailable(mActivity) == false) {
            noNetworkHandler.removeMessages(0);
            noNetworkHandler.sendEmptyMessageDelayed(0, 1000);
            return;
        }
        // A change notification reloads the current folder from the first page without cache. The
        // caller decides whether to force the update.
        getFileListThread(CommonResource.getCurrentFolderPath(), 0, false, false, bForceUpdate);
    }


    @Override
    protected void onListNotifyDataSetChanged() {
        if(mListView != null) {
            mFileListView.notifyDataSetChanged();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        DebugLog.log("onLowMemory");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        DebugLog.log("onSaveInstanceState");
    }

    /**
     * A null item resets to the root path. Type 4 opens "/home/.Qsync", type 5 opens the item's
     * original path, and any other type is ignored with no reload.
     */
    public void onFolderClicked(ItemFolderListAdapter.ItemFolderData data){
        if(data==null){
            mLinkedCurrentFolderPath.clear();
        }else {
            switch (data.mType) {
                case 4:
                    mLinkedCurrentFolderPath.clear();
                    mLinkedCurrentFolderPath.add(new FolderInfo("/home/.Qsync"));
                    break;
                case 5:
                    String[] fullPath;
                    mLinkedCurrentFolderPath.clear();
                    fullPath = data.mFileItem.getOriginalPath().split("/");
                    // For paths with the TAS local prefix, everything before the first "/" at or
                    // after index 7 is dropped. For example, "/abcdef/x/y" becomes "/x/y", which
                    // gives the segments "/x" and "/y".
                    if(data.mFileItem != null && data.mFileItem.getOriginalPath()!=null && !data.mFileItem.getOriginalPath().isEmpty() && data.mFileItem.getOriginalPath().startsWith(QCL_BoxServerUtil.TAS_DEFAULT_PRE_LOCAL_PATH)) {
                        String ss = data.mFileItem.getOriginalPath();
                        int indexOfSeconedSlash = data.mFileItem.getOriginalPath().indexOf("/", 7);
                        fullPath = data.mFileItem.getOriginalPath().substring(indexOfSeconedSlash).split("/");
                    }
                    // Empty segments from leading, trailing or doubled slashes are skipped, so
                    // "/a//b/" yields "/a" and "/b".
                    for (int ii = 0; ii < fullPath.length; ii++) {
                        if (fullPath[ii].length() > 0) {
                            mLinkedCurrentFolderPath.add(new FolderInfo("/" + fullPath[ii]));
                        }
                    }
                    break;
                default:
                    return;
            }
        }
        // Leaving a folder while in multi-pick drops back to single pick, so no selection carries
        // over to the new folder.
        if (currentPickMode != PickMode.MODE_SINGLE_PICK) {
            resetToSinglePickMode();
        }
        CommonResource.setCurrentFolderPath(mLinkedCurrentFolderPath);
        // Opening a folder restarts paging from the first item with a window of 500 and clears the
        // saved scroll position.
        showStart = 0;
        showCount = 500;
        resumePosition = -1;
        getFileListThread(0);
    };

    /**
     * The view counts as at the root when the concatenated real names are empty, which includes an
     * empty path list.
     */
    private void initViewComponents() {
        String per_folder_name = "";
        for (FolderInfo folder : mLinkedCurrentFolderPath) {
            per_folder_name = per_folder_name + folder.getRealName();
        }
        if (per_folder_name.equals("")) {
            currentPath = "/";
        } else {
            currentPath = CommonResource.getCurrentFolderPath();
        }
        initListView();
        setMultiButton();
        setEnable();
        setPath();
    }

    private void getFileListThread(int direction) {
        getFileListThread(CommonResource.getCurrentFolderPath(), direction, true, false, false);
    }

    /**
     * This differs from getFileListThread(int) only by passing false as the third argument and
     * taking the force-update flag from the caller.
     */
    private void getFileListThreadWithoutCache(int direction, boolean forceUpdate) {
        getFileListThread(CommonResource.getCurrentFolderPath(), direction, false, forceUpdate, false);
    }
    /**
     * Returning false leaves back-key handling to the dialog itself.
     */
    private class LoadingHandlerKeyBackListener implements DialogInterface.OnKeyListener{
        @Override
        public boolean onKey(DialogInterface qbu_messageDialog, int keyCode, KeyEvent keyEvent) {
            return false;
        }
    }
}
