package com.zendavel.qsyncpro.nasfilelist;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ActionMode;
import com.zendavel.chromecast.ChromeCastManager;
import com.zendavel.chromecast.MediaCastListenerImpl;
import com.zendavel.qsyncpro.Interface.IDrawerSetInfo;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonFunctions;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.SystemConfig;
import com.zendavel.qsyncpro.common.component.FolderInfo;
import com.zendavel.qsyncpro.common.component.SearchViewExt;
import com.zendavel.qsyncpro.common.uicomponent.MultiSelectAdapter;
import com.zendavel.qsyncpro.common.viewholder.ViewHolderListFileWithThirdInfo;
import com.zendavel.qsyncpro.transferstatus.SyncFileManager;
import com.lanmetro.base.ui.widget.dialog.QBU_MessageDialog;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.debugtools.DebugLog;

/**
 * Fragment listing the offline folder's files, with single and multiple selection, a name filter,
 * search and a cast listener that is attached only while the fragment is resumed.
 */
public class OfflineFolderFileListFragment extends BaseFileListFragment implements MultiSelectAdapter.OnFileInfoClickListener, MultiSelectAdapter.OnFileItemClickListener{

    /**
     * Static, so every instance shares it; init always resets it to -1.
     */
    public static int resumePosition = -1;

    private boolean FilterList;

    private InputMethodManager imm;

    private LayoutInflater mInflater;

    private TextView mNumberofFiles = null;
    private ViewGroup listViewLayout = null;
    private RelativeLayout noticeTextViewLayout = null;
    private boolean refreshFlag = false;

    private String currentPath = "";

    private String filter_key = "";

    private String mSearchKey = null;
    private boolean mInSearchMode = false;

    private QBW_CommandResultController mErrorHandlingContext = null;

    public BackgroundOperationTask mBackgroundTask = null;
    private boolean mIsOnCreateCalled = false;
    private boolean mInit = false;
    private int mFileCount = 0;
    private ActionMode mActionMode = null;
    private String mDownloadFolderPath = null;
    private ChromeCastManager mCastManager = null;
    protected boolean mConnectCastManually = false;
    protected MediaCastListenerImpl mCastListenerImpl = new BaseChromecastListener();

    private String mOfflineDestFloderPath = "";

    private View.OnClickListener searchCancelEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((EditText) mRootView.findViewById(R.id.filter_edit)).setText("");
        }
    };

    /**
     * Any message, whatever its content, shows the "file exists" toast. onDestroy clears pending
     * messages so none arrives after the fragment is gone.
     */
    public Handler pathExistsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Toast.makeText(mActivity, getString(R.string.str_file_exists), Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Expects mRootView to be inflated already. If the early returns below are taken, no listing
     * starts and mIsOnCreateCalled stays false, so the next onResume does the listing instead.
     */
    private void init() {
        mInit = true;
        mListView = (ListView) mRootView.findViewById(R.id.MediaCenterListView);
        mListView.setVisibility(View.GONE);
        mGridView = (GridView) mRootView.findViewById(R.id.MediaCenterGridView);
        initFolderView(mRootView);
        if (mFileListView != null) {
            mFileListView.registerCustomViewType(1, 1, R.layout.qbu_custom_list_file_item, ViewHolderListFileWithThirdInfo.class);
            setDetailInfoType(2);
            setOnItemClickCallbackListener(singleEvent);
            setOnItemLongClickCallbackListener(mOnItemLongClickListener);
            setOnItemClickInMultipleModeCallbackListener(onUpdateItemCheckedStatusEvent);
            mFileListView.setOnCreateContextMenuListener(onCreateContextMenuListener);
        }
        if (mGridViewNumColumns > 0) {
            mGridView.setNumColumns(mGridViewNumColumns);
        }
        displayFilesByViewType();
        mNumberofFiles = (TextView) mRootView.findViewById(R.id.FileNumbers);
        mListView.setFooterDividersEnabled(true);
        listViewLayout = (ViewGroup) mRootView.findViewById(R.id.MediaCenterListLayout);
        noticeTextViewLayout = (RelativeLayout) mRootView.findViewById(R.id.NoSuchTypeFileNoticeLayout);

        Button filterButton = (Button) mRootView.findViewById(R.id.filter_button);
        filterButton.setOnClickListener(filterEvent);
        Button searchCancelButton = (Button) mRootView.findViewById(R.id.button_SearchCancel);
        searchCancelButton.setOnClickListener(searchCancelEvent);

        EditText filterEditText = (EditText) mRootView.findViewById(R.id.filter_edit);
        filterEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Apply the filter when Enter is pressed
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Runs only on the ACTION_DOWN of Enter. An invalid key returns false, leaving
                    // the event unconsumed; a valid key sets FilterList and relists the current
                    // path.
                    filter_key = ((EditText) mRootView.findViewById(R.id.filter_edit)).getText().toString();
                    if (!CommonFunctions.validateFileName(filter_key)) {
                        QBU_MessageDialog.show(mActivity, R.string.warning, R.string.str_folder_name_is_empty);
                        return false;
                    }
                    FilterList = true;
                    getFileListThread(0);
                    return true;
                }
                return false;
            }
        });

        showSingleSelectMode();
        mErrorHandlingContext = new QBW_CommandResultController();
        mInflater = LayoutInflater.from(mActivity);
        getMimeTypes();
        imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        resumePosition = -1;

        mDownloadFolderPath = SystemConfig.getOfflineFileDestPath(mActivity);
        // Strip the trailing separator
        if (mDownloadFolderPath.length() > 0 && mDownloadFolderPath.charAt(mDownloadFolderPath.length() - 1) == '/') {
            mDownloadFolderPath = mDownloadFolderPath.substring(0, mDownloadFolderPath.length() - 1);
        }
        if (TextUtils.isEmpty(mDownloadFolderPath)) {
            return;
        }
        QCL_File file = new QCL_File(mActivity, mDownloadFolderPath);
        // mkdirs is tried only when the path does not exist. If mkdirs fails but a directory
        // exists by then, setup still continues.
        if (!file.exists() && !file.mkdirs() && !file.isDirectory()) {
            Toast.makeText(mActivity, R.string.str_no_available_storage, Toast.LENGTH_SHORT).show();
            return;
        }

        // Clearing keeps the shared list instance and empties it, so listing starts from the root.
        // If there is no shared list yet, this fragment's own list becomes the shared one.
        if (CommonResource.getCurrentFolderPathLinkedList() != null) {
            CommonResource.getCurrentFolderPathLinkedList().clear();
        } else {
            CommonResource.setCurrentFolderPath(mLinkedCurrentFolderPath);
        }
        initViewComponents();
        DebugLog.log("mOfflineDestFloderPath: " + mOfflineDestFloderPath);
        DebugLog.log("start refreshing list: new BackgroundOperationTask().execute(\"doListItemsInCurrentPath\")");
        // Set before the first listing so the onResume that follows skips a second load; onResume
        // clears the flag again.
        mIsOnCreateCalled = true;
        // First load uses changeType 1, is not silent and does not reset the page.
        getFileListThread(CommonResource.getCurrentFolderPath(), 1, false, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        DebugLog.log("onPause");
        // Paired with setCastListener in onResume, so cast events reach this fragment only while
        // it is resumed.
        if (mCastManager != null) {
            mCastManager.removeCastListener(mCastListenerImpl);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        DebugLog.log("onResume");
        try {
            // Every resume after the first reloads silently with changeType 0 and a page reset.
            // Exceptions from the reload or the cast calls are logged and swallowed.
            if (!mIsOnCreateCalled) {
                getFileListThread(CommonResource.getCurrentFolderPath(), 0, true, true);
            } else {
                mIsOnCreateCalled = false;
            }
            if (mCastManager != null) {
                mCastManager.setCastListener(mCastListenerImpl);
                if (!mCastManager.isApplicationConnected()) {
                    // The manual-connect flag is cleared whenever the cast application is not
                    // connected.
                    mConnectCastManually = false;
                }
            }
        } catch (NullPointerException e) {
            DebugLog.log(e);
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.log("onDestroy");
        // Cancels the running listing and drops queued handler messages, so no result or toast is
        // delivered after destruction.
        if (mBackgroundTask != null) {
            mBackgroundTask.cancel(true);
            mBackgroundTask = null;
        }
        cancelOfflineRefresh();
        if (pathExistsHandler != null) {
            pathExistsHandler.removeCallbacksAndMessages(null);
        }
        if (serverRequestFailedHandler != null) {
            serverRequestFailedHandler.removeCallbacksAndMessages(null);
        }
        if (mActionMode != null) {
            mActionMode.finish();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.activity_offline_list_actions, menu);
        prepareSearchViewMenuItem(menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        int menuItem_hide_ids[] = new int[] { R.id.action_media_route, R.id.action_view, R.id.action_edit, R.id.action_sorting };
        // When true, the four items below get visibility item by item; when false, all four are
        // hidden. When not logged in, it only becomes false at a depth of one folder or less.
        boolean hide_menu = true;
        if (mActivity == null){
            return;
        }

        if (SyncFileManager.getInstance(mActivity).isLoginServer()) {
            hide_menu = true;
            if(mActivity instanceof IDrawerSetInfo){
                if(((IDrawerSetInfo)mActivity).isDrawersOpen()){
                    ((IDrawerSetInfo)mActivity).hideAllMenuItems(menu);
                }
            }

        } else {
            if (mLinkedCurrentFolderPath.size() <= 1) {
                hide_menu = false;
            }
        }

        if (hide_menu && mCastManager != null) {
            mCastManager.addMediaRouterButton(menu, R.id.action_media_route);
        }

        if (hide_menu ) {
            boolean isFilesExisted = (mFileList != null && mFileCount > 0);
            for (int i = 0; i < menuItem_hide_ids.length; i++) {
                MenuItem menuItem = menu.findItem(menuItem_hide_ids[i]);
                if (menuItem != null){
                    if (menuItem_hide_ids[i] == R.id.action_sorting) {
                        // Sorting is offered only when there are at least two files to order.
                        menuItem.setVisible((mFileCount > 1) ? true : false);
                    }else if(menuItem_hide_ids[i] == R.id.action_media_route){
                        menuItem.setVisible(true);
                    }else{
                        menuItem.setVisible(isFilesExisted);
                        if(menuItem_hide_ids[i] == R.id.action_view){
                            // The icon shows the mode a tap switches to: the grid icon while in
                            // list mode, the list icon while in grid mode.
                            if(mListViewType){
                                menuItem.setIcon(R.drawable.qbu_ic_actionbar_view_module);
                            }else{
                                menuItem.setIcon(R.drawable.qbu_ic_actionbar_view_list);
                            }
                        }
                    }
                }
            }

            // With no server, a list that starts with a folder hides refresh, sorting and edit.
            if (mServer == null && mFileList != null && mFileList.size() > 0 && mFileList.get(0).getType().equals("Folder")) {
                menu.findItem(R.id.action_refresh).setVisible(false);
                menu.findItem(R.id.action_sorting).setVisible(false);
                menu.findItem(R.id.action_edit).setVisible(false);
            }
            // Applied last, so this decides edit visibility. Edit is hidden only at the empty path
            // of a connected server.
            menu.findItem(R.id.action_edit).setVisible(!(mServer != null && CommonResource.getCurrentFolderPath().isEmpty()));

        } else {
            for (int j=0;j<menuItem_hide_ids.length;j++){
                MenuItem menuItem = menu.findItem(menuItem_hide_ids[j]);
                if(menuItem!=null){
                    menuItem.setVisible(false);
                }
            }
        }
        setSyncMenuIcon(menu);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Refresh and sync both run the same refresh handler.
            case R.id.action_refresh:
            case R.id.action_sync:
                enterRefreshEvent.onClick(null);
                break;
            case R.id.action_view:
                viewTypeChanged(!mListViewType);
                break;
            case R.id.action_sorting:
                showSortingOptionMenu();
                break;
            case R.id.action_edit:
                // Multiple-selection mode is entered through the long-click path at position 0,
                // and only when no action mode is active.
                if(mActionMode==null) {
                    View itm = new View(mActivity);
                    itm.setTag(Integer.valueOf(R.id.action_edit));
                    mOnItemLongClickListener.onItemLongClick(0, null);
                }
                break;
            case R.id.action_search:
            default:
                break;
        }
		// Every item, handled or not, is also passed to the superclass, and its result is
		// returned.
		return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The menu position indexes mFileList directly, so the list must still match what the
        // context menu was built from.
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        int selectedItem = menuInfo.position;
        boolean folderType = CommonResource.isFolderType(mFileList.get(selectedItem).getType());
        switch (item.getItemId()) {
            // Menu ids 2 to 5 map to detail command codes 0, 2, 8 and 5. Other ids return false,
            // so other handlers can still take them.
            case 2:
                doFileDetailCommand(folderType, selectedItem, 0);
                return true;
            case 3:
                doFileDetailCommand(folderType, selectedItem, 2);
                return true;
            case 4:
                doFileDetailCommand(folderType, selectedItem, 8);
                return true;
            case 5:
                doFileDetailCommand(folderType, selectedItem, 5);
                return true;
            default:
                return false;
        }
    }
    ///////////////////////////////////
    //Start of SearchView Related
	///////////////////////////////////

    private void prepareSearchViewMenuItem(Menu menu) {
        // If the menu has no search item, no search view is set up.
        if (menu.findItem(R.id.action_search) == null) {
            return;
        }

        SearchViewExt sv = new SearchViewExt(
                mActivity,
                menu,
                mRootView,
                new SearchViewExt.ISearchViewCallback() {
                    @Override
                    public void OnExitSearchMode() {
                        exitSearchMode();

                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        return false;
                    }

                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        return true;
                    }

                    @Override
                    public void onFocusChange(View view, boolean queryTextFocused) {
                    }

                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        // Collapsing the search view relists the current path with changeType 0.
                        getFileListThread(0);
                        return true;
                    }

                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // Without a network only a toast is shown. Submit always returns false,
                        // with or without a search.
                        if (QCL_NetworkCheck.networkIsAvailable(getActivity()) == false) {
                            Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                        }else{
                            if(!com.zendavel.qsyncpro.common.CommonFunctions.validateFileName(query)){
                                QBU_MessageDialog.show(mActivity, R.string.warning , R.string.str_folder_name_is_empty);
                                return false;
                            }
                            enterSearchMode(query);
                            // Needs mServer to be set. The key is stored in preferences named
                            // after the server's unique ID, so each server keeps its own last
                            // search.
                            setStoredSearchKey(query, mServer.getUniqueID());
                            doSearch(mServer.getUniqueID(), query, currentPath);
                        }
                        return false;
                    }
                }
        );
        sv.initActionView();
    }
    private void doSearch(String serverUniqueID, String searchKey, String searchFolderPath) {
        Bundle argument = new Bundle();
        argument.putString("BUNDLE_SERVER_UNIQUE_ID", serverUniqueID);
        argument.putString("BUNDLE_SEARCH_KEY", searchKey);
        argument.putString("BUNDLE_SEARCH_FOLDER", searchFolderPath);
        // The search task is not kept in mBackgroundTask, so getFileListThread does not cancel a
        // running search.
        new BackgroundOperationTask(getCurrentFolderPath(), argument, 0, true).execute("doListItemsSearch");
    }

  //--Start of search mode and search related functions----
   private void enterSearchMode(String searchKey) {
       mSearchKey = searchKey;
       mInSearchMode = true;
       TextView tvSearchKeywords = (TextView) mRootView.findViewById(R.id.SearchKeyword);
       tvSearchKeywords.setVisibility(View.VISIBLE);
       String display = getString(R.string.search) + " : " + mSearchKey;
       if (tvSearchKeywords != null){
           tvSearchKeywords.setText(display);
       }
   }

   private void exitSearchMode() {
       mSearchKey = "";
       mInSearchMode = false;
       TextView tvSearchKeywords = (TextView) mRootView.findViewById(R.id.SearchKeyword);
       tvSearchKeywords.setVisibility(View.GONE);
   }

   private boolean isInSearchMode() {
       return mInSearchMode;
   }

   private String getStoredSearchKey(String serverUniqueID) {
       return mActivity.getSharedPreferences(serverUniqueID, Context.MODE_PRIVATE).getString("offline_folder_searchkey", "");
   }

   private void setStoredSearchKey(String searchKey, String serverUniqueID) {
       // commit writes synchronously on the calling thread.
       mActivity.getSharedPreferences(serverUniqueID, Context.MODE_PRIVATE)
               .edit().putString("offline_folder_searchkey", searchKey).commit();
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

    private void initViewComponents() {
        String path = "";
        // Real names are joined with no separator added; an empty list gives "/".
        for(FolderInfo folderInfo : mLinkedCurrentFolderPath) {
            path = path + folderInfo.getRealName();
        }
        currentPath = path.equals("") ? "/":path;
        initListView();
        if (currentPath.equals("/") || currentPath.equals("")){

        }
        if (mRootView != null){
            setMultiButton();
            setEnable();
            setPath();
        }
    }

    /**
     * Relists the shared current path with the cache flag set, not silent and without a page
     * reset.
     */
    private void getFileListThread(int changeType) {
        this.getFileListThread(CommonResource.getCurrentFolderPath(), changeType, true, false, false);
    }

    private void getFileListThreadWithoutCache(int changeType, boolean useSilentMode) {
        this.getFileListThread(CommonResource.getCurrentFolderPath(), changeType, false, useSilentMode, false);
    }

    /**
     * Always passes false for the cache flag.
     */
    private void getFileListThread(String path, int changeType, boolean useSilentMode, boolean isResetPage) {
        this.getFileListThread(path, changeType, false, useSilentMode, isResetPage);
    }

    private void getFileListThread(String path, int changeType, boolean useCache, boolean useSilentMode, boolean isResetPage) {
        // At most one listing task runs: any earlier one and its offline refresh are cancelled
        // first.
        if (mBackgroundTask != null) {
            mBackgroundTask.cancel(true);
            mBackgroundTask = null;
            cancelOfflineRefresh();
        }
        mBackgroundTask = new BackgroundOperationTask(path, null, changeType, isResetPage);
        mBackgroundTask.mSilentMode = useSilentMode;
        // changeType 3 lists the team folder root. Every other value lists the current path, and
        // only 0 also sets refreshFlag.
        if (changeType == 3)
            mBackgroundTask.execute("doListItemsInTeamFolderRoot");
        else{

            if(changeType == 0)
                refreshFlag = true;

            mBackgroundTask.execute("doListItemsInCurrentPath");
        }
    }

    private void setEnable() {
        if (mRootView == null){
            return;
        }

        // The filter bar is hidden while the folder path list is empty.
        if (mLinkedCurrentFolderPath.size() <= 0){
            RelativeLayout FilterlayoutBar = (RelativeLayout) mRootView.findViewById(R.id.filterLayout);
            FilterlayoutBar.setVisibility(View.GONE);
        }

        EditText FilterEditText = (EditText) mRootView.findViewById(R.id.filter_edit);
        FilterEditText.setCursorVisible(true);
    }

    private void setMultiButton(){

        ImageView multiDel= (ImageView) mRootView.findViewById(R.id.multiDel);
        ImageView multiCopy= (ImageView) mRootView.findViewById(R.id.multiCopy);
        ImageView multiMove= (ImageView) mRootView.findViewById(R.id.multiMove);
        ImageView multiDownload= (ImageView) mRootView.findViewById(R.id.multiDownload);
        ImageView imageView_Moremenu= (ImageView) mRootView.findViewById(R.id.imageView_EditMoreButton);
        ImageView imageView_Compress= (ImageView) mRootView.findViewById(R.id.imageView_Compress);
        ImageView imageView_Cancel_Offline = (ImageView) mRootView.findViewById(R.id.imageView_Cancel_Offline);
        ImageView imageView_ShareLink = (ImageView) mRootView.findViewById(R.id.imageView_ShareLink);
        ImageView imageView_StreamingTo = (ImageView) mRootView.findViewById(R.id.imageView_StreamingTo);

        // Each button carries a distinct integer tag from 0 to 9; 6 is not assigned here.
        multiDel.setTag(0);
        multiCopy.setTag(2);
        multiMove.setTag(1);
        multiDownload.setTag(3);
        imageView_Moremenu.setTag(4);
        imageView_Compress.setTag(5);
        imageView_Cancel_Offline.setTag(7);
        imageView_ShareLink.setTag(8);
        imageView_StreamingTo.setTag(9);
    }

    private void initListView(){
        DebugLog.log("show listview");
        if (listViewLayout != null)
            listViewLayout.setVisibility(View.VISIBLE);

        if (noticeTextViewLayout != null)
            noticeTextViewLayout.setVisibility(View.GONE);
    }

    private void initNoFileNoticeView(){
        DebugLog.log("show no file notice");
        listViewLayout = (ViewGroup) mRootView. findViewById(R.id.MediaCenterListLayout);
        noticeTextViewLayout = (RelativeLayout) mRootView.findViewById(R.id.NoSuchTypeFileNoticeLayout);
        int totalFilesCounts = 0;
        if (mFileList!=null)
            totalFilesCounts = mFileList.size();
        TextView noticeTextView = (TextView) mRootView.findViewById(R.id.NoSuchTypeofFileTextView);
        noticeTextView.setText(R.string.no_files_or_folders);

        // GONE lets the notice take the list's space, while the network-error view below uses
        // INVISIBLE and keeps the list's space.
        if (listViewLayout != null)
            listViewLayout.setVisibility(View.GONE);

        if (noticeTextViewLayout != null)
            noticeTextViewLayout.setVisibility(View.VISIBLE);
    }

    private void initNetworkErrorNoticeView(){
        DebugLog.log("show network error notice");
        int totalFilesCounts = 0;
        if(mFileList != null)
            totalFilesCounts = mFileList.size();
        TextView noticeTextView = (TextView) mRootView.findViewById(R.id.NoSuchTypeofFileTextView);
        noticeTextView.setText(R.string.str_there_was_an_error_loading_the_current_folder);

        if (listViewLayout != null)
            listViewLayout.setVisibility(View.INVISIBLE);

        if (noticeTextViewLayout != null)
            noticeTextViewLayout.setVisibility(View.VISIBLE);
    }

    private void initCancelledNoticeView() {
        DebugLog.log("show cancelled notice");
        int totalFilesCounts = 0;
        if (mFileList!=null)
            totalFilesCounts = mFileList.size();
        TextView noticeTextView = (TextView) mRootView.findViewById(R.id.NoSuchTypeofFileTextView);
        noticeTextView.setText(R.string.cancel);

        // Uses both layouts without null checks, so init must have set them first.
        listViewLayout.setVisibility(View.INVISIBLE);
        noticeTextViewLayout.setVisibility(View.VISIBLE);
    }
}
