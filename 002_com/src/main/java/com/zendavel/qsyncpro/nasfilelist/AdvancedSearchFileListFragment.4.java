package com.zendavel.qsyncpro.nasfilelist;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.zendavel.qsyncpro.teamfolder.ModifyShareMemberSettingActivity;
import com.zendavel.qsyncpro.teamfolder.ShareToUserSettingActivity;
import com.zendavel.qsyncpro.teamfolder.TeamFolderOperationTaskCallback;
import com.zendavel.qsyncpro.teamfolder.TeamFolderOperationTaskResult;
import com.zendavel.qsyncpro.transferstatus.SyncFileManager;
import com.lanmetro.base.ui.widget.dialog.QBU_MessageDialog;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.debugtools.DebugToast;
import java.util.Hashtable;
import java.util.LinkedList;

/**
 * Fragment that lists advanced-search results below the location from CommonResource. It adds a
 * filter box, a multi-select action mode and team-folder sharing screens. Every list load runs
 * through BackgroundOperationTask with the current search folder path.
 */
public class AdvancedSearchFileListFragment extends BaseFileListFragment implements MultiSelectAdapter.OnFileInfoClickListener, MultiSelectAdapter.OnFileItemClickListener
{
    private enum PickMode
    {
          MODE_SINGLE_PICK
        , MODE_MULTI_PICK
    }

    private class LoadingHandlerKeyBackListener implements DialogInterface.OnKeyListener {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Returning false consumes no key, back included, so the waiting dialog keeps its
            // default key handling.
            return false;
        }
    }

    /**
     * Static, so the flag is shared by every instance of this fragment, not kept per screen.
     */
    private static boolean FilterList = false;
    public static int resumePosition = -1;
    private TextView mNumberofFiles = null;
    private ViewGroup listViewLayout = null;
    private RelativeLayout noticeTextViewLayout = null;

    private SwipeRefreshLayout mRefreshListLayout = null;

    private LinkedList<FolderInfo> mLinkedCurrentFolderPath = new LinkedList<>();
    private InputMethodManager imm;

    private LayoutInflater mInflater;
    private QBW_CommandResultController mCommandResultController = null;

    private Handler mLoadingHandler = null;
    private boolean mIsOnCreateCalled = false;
    private boolean mInit = false;

    private String filter_key = "";
    private PickMode currentPickMode = PickMode.MODE_SINGLE_PICK;
    private int mFileCount = 0;
    private ActionMode mActionMode = null;
    private int mSelectCount = 0;

    private String mSearchFolderPath = null;
    private ChromeCastManager mCastManager = null;
    protected boolean mConnectCastManually = false;
    protected MediaCastListenerImpl mCastListenerImpl = new BaseChromecastListener();
    private String mDefaultBrowseFolder = null;
    private LinkedList<FolderInfo> mRestoreCurrentFolderPathLinkedList = null;

    private boolean mFirstClickInActionMode = false;
    private boolean mMultiSelectFromMenu = false;

    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListListener = new SwipeRefreshLayout.OnRefreshListener() {
        public void onRefresh() {
            // The swipe spinner is stopped at once, and the reload is handed to enterRefreshEvent
            // with a null view.
            mRefreshListLayout.setRefreshing(false);
            enterRefreshEvent.onClick(null);
        }
    };

    public AdvancedSearchFileListFragment()
    {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mActivity = getActivity();

        if (mActivity instanceof IServer)
            mServer=((IServer) mActivity).getServer();

        mCastManager= QsyncApplication.getCastManager(mActivity);
        // One player manager per media kind: photo, audio and video.
        mPhotoPlayerManager= MediaPlayerManager.initialize(mActivity,((IServer) mActivity).getServer(),null, "photo");
        mAudioPlayerManager=MediaPlayerManager.initialize(mActivity,((IServer) mActivity).getServer(),null, "audio");
        mVideoPlayerManager=MediaPlayerManager.initialize(mActivity,((IServer) mActivity).getServer(),null, "video");
        loadViewType();

        // The waiting dialog is driven only by messages from mOperationTaskCallback: 1 when work
        // starts, 2 on completion or cancel.
        mLoadingHandler = QBU_DialogManagerV2.getWaitingDialogHandler(
                mActivity,
                mActivity.getResources().getString(R.string.loading),
                false,
                new LoadingHandlerKeyBackListener());
    }

    @Override
    public String getActionBarTitleString() {
        return getString(R.string.search_result);
    }

    @Override
    protected boolean init(ViewGroup rootView) {
        mRootView=rootView;
        //set listener
        SyncFileManager.getInstance(mActivity).setOnNasFileListItemListener(getFragmentUniqueID(),mIOnListItemListener);
        //Refresh List Layout
        mRefreshListLayout = (SwipeRefreshLayout)mRootView.findViewById(R.id.refresh_swipe_refresh_layout);
        mRefreshListLayout.setOnRefreshListener(mOnRefreshListListener);
        return true;
    }

    @Override
    protected void deinit() {
        SyncFileManager.getInstance(mActivity).setOnNasFileListItemListener(getFragmentUniqueID(), null);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The view setup and first load run once per instance. init() sets mInit before doing
        // anything else.
        if(!mInit){
            init();
        }
    }

    private void init(){
        mInit = true;
        mListView = (ListView) mRootView.findViewById(R.id.MediaCenterListView);
        mListView.setVisibility(View.GONE);
        mGridView = (GridView) mRootView.findViewById(R.id.MediaCenterGridView);

        initFolderView(mRootView);

        if (mFileListView != null) {
            setDetailInfoType(3);
            setOnItemClickCallbackListener(singleEvent);
            setOnItemLongClickCallbackListener(mOnItemLongClickListener);
            setOnItemClickInMultipleModeCallbackListener(onUpdateItemCheckedStatusEvent);
            mFileListView.setOnCreateContextMenuListener(onCreateContextMenuListener);
        }
        // A column count of zero or less keeps the layout's own column setting.
        if (mGridViewNumColumns > 0) {
            mGridView.setNumColumns(mGridViewNumColumns);
        }
        displayFilesByViewType();

        mNumberofFiles = (TextView)mRootView.findViewById(R.id.FileNumbers);
        mListView.setFooterDividersEnabled(true);

        listViewLayout = (ViewGroup)mRootView.findViewById(R.id.MediaCenterListLayout);
        noticeTextViewLayout = (RelativeLayout)mRootView.findViewById(R.id.NoSuchTypeFileNoticeLayout);

        ((Button)mRootView.findViewById(R.id.filter_button)).setOnClickListener(filterEvent);
        ((Button)mRootView.findViewById(R.id.button_SearchCancel)).setOnClickListener(searchCancelEvent);
        ((EditText)mRootView.findViewById(R.id.filter_edit)).setOnKeyListener(new EditText.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Only the Enter key-down starts a filtered search. Every other key event is left
                // unconsumed.
                if( (event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER) )
                {
                    // imm is assigned further down in init(). Key events can only arrive after
                    // init() has returned.
                    if(imm.isActive())
                    {
                        imm.showSoftInput(((EditText)mRootView.findViewById(R.id.filter_edit)), InputMethodManager.SHOW_IMPLICIT);
                    }

                    filter_key = ((EditText)mRootView.findViewById(R.id.filter_edit)).getText().toString();
                    // An invalid filter shows a warning and returns false, so Enter is not
                    // consumed and no search starts.
                    if(!CommonFunctions.validateFileName(filter_key))
                    {
                        QBU_MessageDialog.show(mActivity, R.string.warning, R.string.str_folder_name_is_empty);
                        return false;
                    }
                    FilterList = true;
                    BackgroundOperationTask backgroundTask = new BackgroundOperationTask(CommonResource.getCurrentSearchFolderPath(), null );
                    backgroundTask.execute("doListItemsInCurrentPath");
                    return true;
                }
                return false;
            }
        });
        showSingleSelectMode();
        mCommandResultController = new QBW_CommandResultController();
        mInflater = LayoutInflater.from(mActivity);
        getMimeTypes();
        imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Static position, reset on every fresh init.
        resumePosition = -1;
        mSearchFolderPath = CommonResource.getAdvancedSearchLocation();
        // One trailing slash is dropped so the prefix test below compares like with like. For
        // example, "/Public/" becomes "/Public". An empty location is left as it is.
        if (mSearchFolderPath.length() > 0 && mSearchFolderPath.charAt(mSearchFolderPath.length()-1) == '/')
            mSearchFolderPath = mSearchFolderPath.substring(0, mSearchFolderPath.length()-1);
        // A default folder under the search location starts browsing there, and the previous
        // search path list is kept for restoring. Otherwise the current folder path is rebuilt
        // from new FolderInfo objects, so the two lists share no entries.
        if (mDefaultBrowseFolder != null && mDefaultBrowseFolder.startsWith(mSearchFolderPath)) {
            mLinkedCurrentFolderPath.add(new FolderInfo(mDefaultBrowseFolder));
            mRestoreCurrentFolderPathLinkedList = CommonResource.getCurrentSearchFolderPathLinkedList();
        }
        else {
            for (FolderInfo folderInfo : CommonResource.getCurrentFolderPathLinkedList()) {
                mLinkedCurrentFolderPath.add(new FolderInfo(folderInfo.getRealName(), folderInfo.getDisplayName(), folderInfo.getFolderType()));
            }
        }
        // Must be published before the task below reads it through getCurrentSearchFolderPath().
        CommonResource.setCurrentSearchFolderPath(mLinkedCurrentFolderPath);

        initViewComponents();

        DebugLog.log("CommonResource.getCurrentFolderPath(): "+CommonResource.getCurrentFolderPath());
        DebugLog.log("start refreshing list: "+"new BackgroundOperationTask().execute(\"doListItemsInCurrentPath\")");

        // Makes the onResume() that follows skip a second load of the list that was just
        // requested.
        mIsOnCreateCalled = true;
        BackgroundOperationTask backgroundTask = new BackgroundOperationTask(CommonResource.getCurrentSearchFolderPath(), null );
        backgroundTask.execute("doListItemsInCurrentPath");
    }

    @Override
    public void onPause()
    {
        super.onPause();
        DebugLog.log("onPause");
        if (mCastManager != null) {
            mCastManager.removeCastListener(mCastListenerImpl);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        DebugLog.log("onResume");

        try
        {
            // Only later resumes reload, and they do it silently. The first resume after init()
            // just clears the flag.
            if( !mIsOnCreateCalled )
            {
                BackgroundOperationTask backgroundTask = new BackgroundOperationTask(CommonResource.getCurrentSearchFolderPath(), null);
                backgroundTask.mSilentMode = true;
                backgroundTask.execute("doListItemsInCurrentPath");
            }else
                mIsOnCreateCalled = false;

            // The cast listener is added here and removed in onPause(), so it is only attached
            // while the fragment is resumed.
            if (mCastManager!= null) {
                mCastManager.setCastListener(mCastListenerImpl);
                if (!mCastManager.isApplicationConnected())
                    mConnectCastManually = false;
            }
        }
        catch (NullPointerException e)
        {
            DebugLog.log(e);
        }
        catch (Exception e)
        {
            DebugLog.log(e);
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.log("onDestroy");
        // Pending toasts and failure messages are dropped so none run after the fragment is gone.
        if (pathExistsHandler != null)
            pathExistsHandler.removeCallbacksAndMessages(null);
        if (serverRequestFailedHandler != null)
            serverRequestFailedHandler.removeCallbacksAndMessages(null);

        // Leaving this screen always ends advanced-search mode.
        CommonResource.setInAdvancedSearchMode(false);
        if(this.mActionMode!=null){
            mActionMode.finish();
        }
    }
    @Override
    public void doCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.activity_advanced_search_file_list_actions, menu);
        super.doCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void doPrepareOptionsMenu(Menu menu)
    {
        if(mCastManager != null) {
            mCastManager.addMediaRouterButton(menu, R.id.action_media_route);
        }
        if(mActivity == null)
            return;
        if(((IDrawerSetInfo)mActivity).isDrawersOpen()){
            ((IDrawerSetInfo)mActivity).hideAllMenuItems(menu);
        }else {
            if(mActionMode == null) {
                // These items are shown only outside action mode. The contextual menu takes over
                // while it is open.
                int showAllItemArray[] = {R.id.action_media_route, R.id.action_view, R.id.action_edit, R.id.action_sorting, R.id.action_select_output_device};
                boolean isReadable = false;
                // View and edit need at least one file. Sorting needs at least two, since one file
                // has no order to change.
                if (mFileList != null && mFileCount > 0) {
                    isReadable = true;
                }
                for (int i = 0; i < showAllItemArray.length; i++) {
                    MenuItem item = menu.findItem(showAllItemArray[i]);
                    if (item != null) {
                        if (showAllItemArray[i] == R.id.action_sorting) {
                            item.setVisible(mFileCount > 1 ? true : false);
                        } else if (showAllItemArray[i] == R.id.action_media_route) {
                            item.setVisible(isCanShowChromecastIcon());
                        } else if (showAllItemArray[i] == R.id.action_select_output_device) {
                            // Output-device selection is always hidden on this screen.
                            item.setVisible(false);
                        } else {
                            item.setVisible(isReadable);
                            if (showAllItemArray[i] == R.id.action_view) {
                                // The icon shows the layout the user would switch to, not the
                                // current one.
                                item.setIcon(mListViewType ? R.drawable.qbu_ic_actionbar_view_module : R.drawable.qbu_ic_actionbar_view_list);
                            }
                        }
                    }
                }
            }
        }
        super.doPrepareOptionsMenu(menu);
    }

    @Override
    protected void onListNotifyChanged(boolean changeHasException)
    {
        // Without a network the change is only reported and no reload is started.
        if(!QCL_NetworkCheck.networkIsAvailable(mActivity)){
            Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
            return;
        }

        BackgroundOperationTask backgroundTask = new BackgroundOperationTask(CommonResource.getCurrentSearchFolderPath(), null );
        backgroundTask.execute("doListItemsInCurrentPath");
    }

    @Override
    protected void onListNotifyDataSetChanged() {
        if (mListView != null) {
            mFileListView.notifyDataSetChanged();
        }
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
        DebugLog.log("onLowMemory");
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        DebugLog.log("onSaveInstanceState");
    }

    private View.OnClickListener pickModeFromMultiSelectEvent = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            pickModeClickProcess(true, false);
        }
    };

    private View.OnClickListener searchCancelEvent = new View.OnClickListener()
    {
        public void onClick( View v )
        {
            ((EditText)mRootView.findViewById(R.id.filter_edit)).setText("");
        }
    };

    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback()
    {
        public boolean onCreateActionMode(ActionMode mode, Menu menu)
        {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.cab_local_file_list_actions, menu);
            mFirstClickInActionMode = true;
            return true;
        }

        public boolean onPrepareActionMode(ActionMode mode, Menu menu)
        {
            // menu.getItem(i) goes by position, so this array must follow the item order in
            // cab_local_file_list_actions.
            int itemId[] = {R.id.action_select_all,
                R.id.action_delete, R.id.action_offline, R.id.action_cancel_offline};
            Hashtable<Integer,Byte> asOfflineItemTable = getItemAsOfflinePosition();
            isContainsItemNotSelected();
            for(int i = 0; i < itemId.length; i++)
            {
                MenuItem item = menu.getItem(i);
                if(itemId[i] != R.id.action_select_all) {
                    // Select-all always stays visible. The other actions need at least one
                    // selected item.
                    item.setVisible(mSelectCount>0?true:false);
                }
                if(itemId[i] == R.id.action_cancel_offline && asOfflineItemTable != null){
                    //has selected one image/video at least, and selected image/video are set as offline
                    item.setEnabled((asOfflineItemTable.contains((byte)1) || asOfflineItemTable.contains((byte)2)) ? true : false);
                }
            }

            return true;
        }

        public boolean onActionItemClicked(ActionMode mode, MenuItem item)
        {
            switch(item.getItemId())
            {
                case R.id.action_select_all:
                    multi_allEvent.onClick(null);
                    return true;

                case R.id.action_delete:
                    multiEvent.onClick(mRootView.findViewById(R.id.multiDel));
                    return true;

                case R.id.action_offline:
                    multiEvent.onClick(mRootView.findViewById(R.id.imageView_Offline));
                    return true;
                case R.id.action_cancel_offline:
                    multiEvent.onClick(mRootView.findViewById(R.id.imageView_Cancel_Offline));
                    return true;
                default:
                    break;
            }

            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode)
        {
            // A callback from an ActionMode that has already been replaced must not clear the
            // newer mode's selection.
            if(mActionMode != mode)
                return;
            mFirstClickInActionMode = false;
            mMultiSelectFromMenu = false;

            // Checks are cleared in both the list and the grid, and in both adapters' maps, so
            // switching layouts shows no stale selection.
            int count = mFileListAdapter == null? 0 : mFileListAdapter.getCount();
            for(int i = 0; i < count; i++)
            {
                mListView.setItemChecked(i, false);
                mGridView.setItemChecked(i, false);
                mFileListAdapter.isSelected.put(i, false);
                mFileGridAdapter.isSelected.put(i, false);
            }
            mFileListView.setActionMode(false);
            // Leaving action mode while in multi-pick falls back to single pick.
            if(currentPickMode == PickMode.MODE_MULTI_PICK){
                pickModeFromMultiSelectEvent.onClick(null);
            }
            // Cleared last. doPrepareOptionsMenu() shows the full menu again only once this is
            // null.
            mActionMode = null;
        }
    };

    public Handler pathExistsHandler = new Handler(){
        // Message contents are ignored. Any message just shows the file-exists toast.
        public void handleMessage(Message msg) {
            Toast.makeText(mActivity, getString(R.string.str_file_exists), Toast.LENGTH_LONG).show();
        }
    };

    private TeamFolderOperationTaskCallback mOperationTaskCallback = new TeamFolderOperationTaskCallback() {
        @Override
        public void onPreparing() {
            mLoadingHandler.sendEmptyMessage(1);

        }

        @Override
        public void onCompleted(TeamFolderOperationTaskResult result) {
            mLoadingHandler.sendEmptyMessage(2);
            String sharedFolderPath = result.getTeamFolderInfo().getFolderPath();
            // Only result 0 can open a settings screen. -17 shows the share-folder-not-existed
            // message, and any other result shows nothing.
            if(result.getActionResult() == 0) {
                String shareId = result.getTeamFolderInfo().getShareFolderInfo().getShare_id();
                DebugToast.show(mActivity,"(debug) shareId:"+shareId, Toast.LENGTH_LONG);

                // A null, empty or "---" share ID opens the new-share screen. A real share ID
                // opens member settings only for qbox type 4, and does nothing for other types.
                if (shareId != null && !shareId.equals("") && !shareId.equals("---")) {
                    if (result.getTeamFolderInfo().getShareFolderInfo().getQbox_type() == 4) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("share_folder_path", sharedFolderPath);
                        bundle.putString("share_id", shareId);
                        intent.putExtras(bundle);
                        // Clears any activities above an existing instance of the target, so
                        // repeated shares do not stack screens.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setClass(mActivity, ModifyShareMemberSettingActivity.class);
                        intent.putExtra("server", mServer);
                        AdvancedSearchFileListFragment.this.startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("share_folder_path", sharedFolderPath);
                    intent.putExtras(bundle);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setClass(mActivity, ShareToUserSettingActivity.class);
                    intent.putExtra("server", mServer);
                    AdvancedSearchFileListFragment.this.startActivity(intent);
                }
            }else if(result.getActionResult() == -17){
                String message = mActivity.getString(R.string.share_folder_not_existed,sharedFolderPath);
                QCL_HelperUtil.toastMessage(mActivity,message, Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void onCancelled() {
            mLoadingHandler.sendEmptyMessage(2);
        }
    };

    /**
     * Request codes must stay distinct so activity results can be told apart.
     */
    final private int REQUEST_STREAMING_VIDEO_PLAYER = 0;
    final private int REQUEST_STREAMING_EXTERNAL_PLAYER = 1;
    final private int REQUEST_DOWNLOAD_FILE_VIDEO_PLAYER = 2;
    final private int REQUEST_VIDEO_TRANSCODE_SETTINGS = 3;
}
