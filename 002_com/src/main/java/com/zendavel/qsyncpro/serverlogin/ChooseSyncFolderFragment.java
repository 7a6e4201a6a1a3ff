/*
 * Lets the user pick which folders on a server to pair for syncing, then saves the choice and
 * opens the server file list. On first start it builds a multi-choice list and runs an
 * asynchronous task for the server's syncing-folder list. The task callback passes the result to
 * setFileList, which fills mFolderList and, through updateFileListLayout, restores each row's
 * checked state from the paths that SyncingFolderInfoManager reports as selected. Row clicks,
 * select-all and refresh change the adapter's selection map, which drives the Done menu item;
 * saving writes that map through SyncFolderInfoController.
 */
package com.zendavel.qsyncpro.serverlogin;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendavel.qsyncpro.Interface.IServer;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.uicomponent.MultiSelectAdapter;
import com.zendavel.qsyncpro.common.viewholder.ViewHolder;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.nasfilelist.NasFileListHD;
import com.zendavel.qsyncpro.operation.FileListInfo;
import com.zendavel.qsyncpro.operation.OperationAsyncTask;
import com.zendavel.qsyncpro.operation.OperationTaskCallback;
import com.zendavel.qsyncpro.operation.OperationTaskDefineValue;
import com.zendavel.qsyncpro.operation.OperationTaskInitInfo;
import com.zendavel.qsyncpro.operation.OperationTaskParam;
import com.zendavel.qsyncpro.operation.OperationTaskResult;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Depends on the host activity implementing IServer, and on ChooseSyncFolderActivity for the
 * dialog listeners at the end.
 */
public class ChooseSyncFolderFragment extends QBU_BaseFragment {
    /**
     * Set by the first onStart so the list is built and loaded only once, not on every restart.
     */
    private boolean mInit = false;
    private OperationTaskInitInfo mTaskInitInfo = null;
    private OperationAsyncTask mOperationTask = null;
    private ArrayList<FileItem> mFolderList = new ArrayList<FileItem>();
    private Handler mLoadingHandler = null;
    private QCL_Session mSession = null;
    /**
     * Count shown beside the folder label; setFileList raises it to the list size when the server
     * reports fewer.
     */
    private int mFolderCount = 0;
    private int mFirstVisibleItem = 0;
    private int mVisibleItemCount = 0;
    /**
     * Stays -1 until the list first comes to rest, then holds the first visible row.
     */
    private int mResumePosition = -1;
    private int mListViewTotalItemCount = 0;
    private TextView mNumberOfFolders = null;
    private ListView mListView = null;
    private ViewGroup mListViewLayout = null;
    private RelativeLayout mNoticeTextViewLayout = null;
    private MultiSelectAdapter mListAdapter = null;
    private PickMode mCurrentPickMode = PickMode.MODE_MULTI_PICK;
    private Activity mActivity = null;
    private QCL_Server mServer = null;
    private View mRootView = null;
    private Menu mMenu = null;
    /**
     * The ordinal is passed to MultiSelectAdapter as its pick mode, so MODE_MULTI_PICK (the
     * default here) passes 1.
     */
    private enum PickMode {
        MODE_SINGLE_PICK,
        MODE_MULTI_PICK
    }
    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.fragment_choose_sync_folder;
    }
    @Override
    protected boolean init(ViewGroup viewGroup) {
        // The layout root is kept so views can be looked up later in initUI, after onStart.
        mRootView = viewGroup;
        mActivity = getActivity();
        mServer = ((IServer) mActivity).getServer();
        // Back-key presses on the waiting dialog go to LoadingHandlerKeyBackListener, which does
        // not consume them.
        mLoadingHandler = QBU_DialogManagerV2.getWaitingDialogHandler(mActivity, mActivity.getResources().getString(R.string.loading), false, new LoadingHandlerKeyBackListener());
        // Without this the fragment would not receive onCreateOptionsMenu, so mMenu would stay
        // null.
        setHasOptionsMenu(true);
        return true;
    }
    @Override
    protected boolean hasFragmentOptionsMenu() {
        return true;
    }
    @Override
    public String getActionBarSubtitleString() {
        return null;
    }
    @Override
    public String getActionBarTitleString() {
        return getString(R.string.manage_paired_folders);
    }
    @Override
    protected void doConfigurationChanged(Configuration newConfig) {

    }
    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {

    }
    @Override
    protected boolean doOptionsItemSelected(MenuItem menuItem) {
        return false;
    }
    @Override
    protected void doPrepareOptionsMenu(Menu menu) {

    }
    @Override
    public boolean processBackPressed() {
        return false;
    }
    @Override
    protected void deinit() {

    }
    @Override
    public void onStart() {
        super.onStart();
        // Guards against a second load when the fragment restarts after onStop.
        if(mInit == false) {
            init();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // mMenu is kept so updateSaveButtonState can enable or disable the Done item later.
        menuInflater.inflate(R.menu.choose_sync_folder_menu, menu);
        mMenu = menu;
        super.onCreateOptionsMenu(menu, menuInflater);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                mActivity.finish();
                return true;
            case R.id.action_select_all:
                multi_allEvent.onClick(null);
                return true;
            case R.id.action_done:
                saveEvent.onClick(null);
                return true;
            case R.id.action_refresh:
                // Clears the ListView's own checks before reloading; the reload then sets the
                // adapter's selection again from the stored sync-folder map.
                int n = mListAdapter.getCount();
                for (int i = 0; i < n; i++) {
                    mListView.setItemChecked(i, false);
                }
                doGetSyncingFolderOperationTask();
                return true;
           default:
                return super.onOptionsItemSelected(item);

        }
    }
    @Override
    public void onStop() {
        // Drops queued dialog messages so none run after the fragment has stopped.
        if (mLoadingHandler != null) {
            mLoadingHandler.removeCallbacksAndMessages(null);
        }
        super.onStop();
    }
    private void init() {
        // Flag is set before the load starts, so a restart during the first load does not start a
        // second one.
        mInit = true;
        initUI();
        doGetSyncingFolderOperationTask();
    }
    private void initUI() {
        mListView = (ListView) mRootView.findViewById(R.id.MediaCenterListView);
        displayFilesByViewType();

        mNumberOfFolders = (TextView) mRootView.findViewById(R.id.FileNumbers);

        mListView.setFooterDividersEnabled(true);
        mListViewLayout = (ViewGroup) mRootView.findViewById(R.id.MediaCenterListLayout);
        mNoticeTextViewLayout = (RelativeLayout) mRootView.findViewById(R.id.NoSuchTypeFileNoticeLayout);
        showMultiSelectMode();
    }
    private void doGetSyncingFolderOperationTask() {
        // The builder is given no values; the action code passed to execute selects what the task
        // fetches.
        OperationTaskParam taskParam = new OperationTaskParam.Builder()
                .build();
        mTaskInitInfo = new OperationTaskInitInfo(mActivity, mServer);
        mOperationTask = new OperationAsyncTask(mTaskInitInfo, taskParam, mOperationTaskCallback);
        mOperationTask.execute(OperationTaskDefineValue.ActionCode.GET_SYNCING_FOLDER_LIST);
    }

    private void displayFilesByViewType() {
        mListView.setVisibility(ListView.VISIBLE);
        mActivity.invalidateOptionsMenu();
    }

    private void showMultiSelectMode() {
        if (mListView == null)
            mListView = (ListView) mRootView.findViewById(R.id.MediaCenterListView);

        // Row clicks go to onUpdateItemCheckedStatusEvent instead of long-press selection.
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mListView.setLongClickable(false);
        mListView.setOnItemClickListener(onUpdateItemCheckedStatusEvent);

        if (mListAdapter == null) {
            return;
        }

        // Clears any selection the adapter still holds; on the first call the adapter does not
        // exist yet, so this is skipped.
        int n = mListAdapter.getCount();
        for (int i = 0; i < n; i++) {
            mListAdapter.setSelected(i, false);
        }
    }

    /**
     * Flips the clicked row's selection using the adapter's stored state, copies it to the
     * ListView check state, then refreshes the Done item.
     */
    private AdapterView.OnItemClickListener onUpdateItemCheckedStatusEvent = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View view, int index, long arg3) {
            MultiSelectAdapter tmpAdapter = mListAdapter;
            ViewHolder holder = (ViewHolder) view.getTag();
            holder.cBox.toggle();
            holder.cBox.setChecked(!tmpAdapter.isSelected(index));

            if (tmpAdapter != null) {
                tmpAdapter.setSelected(index, holder.cBox.isChecked());
                mListView.setItemChecked(index, holder.cBox.isChecked());
            }
            updateSaveButtonState();
        }
    };
    /**
     * Callbacks from the syncing-folder task; onPreparing sends message 1 to the waiting-dialog
     * handler, and both onCancelled and onCompleted send message 2.
     */
    private OperationTaskCallback mOperationTaskCallback = new OperationTaskCallback() {
        @Override
        public void onPreparing() {
            mLoadingHandler.sendEmptyMessage(1);
        }

        @Override
        public void onCancelled() {
            mLoadingHandler.sendEmptyMessage(2);
        }

        @Override
        public void onCompleted(OperationTaskResult result) {
            ArrayList<FileItem> fileList = null;
            FileListInfo fileListInfo = null;
            int resultCode = result.getActionResult();
            // Only result code 0 reads the session and list; any other code, or no list info,
            // shows an empty list with a total of 0.
            if (resultCode == 0) {
                mSession = result.getSession();
                fileListInfo = result.getFileListInfo();
                if (fileListInfo != null) {
                    fileList = fileListInfo.getFileList();
                    setFileList(fileList, fileListInfo.getTotalCounts(), false);
                } else {
                    setFileList(fileList, 0, false);
                }
            } else {
                setFileList(fileList, 0, false);
            }
            mLoadingHandler.sendEmptyMessage(2);
        }
    };

    /**
     * Pauses the adapter's image loader during a fling and resumes it in any other scroll state,
     * and records positions for later use.
     */
    private AbsListView.OnScrollListener onScrollEvent = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollStatus) {
            MultiSelectAdapter tAdapter = mListAdapter;
            if (tAdapter != null) {
                if (scrollStatus == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    tAdapter.getImageLoader().pause();
                } else {
                    tAdapter.getImageLoader().resume();
                }
            }
            // Records the first visible row only once scrolling has stopped, so mid-scroll
            // positions are not kept.
            if (scrollStatus == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                mResumePosition = mFirstVisibleItem;
            }
        }

        @Override
        public void onScroll(AbsListView arg0, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            mFirstVisibleItem = firstVisibleItem;
            mVisibleItemCount = visibleItemCount;
            mListViewTotalItemCount = totalItemCount;
        }
    };
    /**
     * Toggles between all and none: if every row is already selected, all are cleared, otherwise
     * all are selected. Example: with 3 rows and 2 selected, all 3 become selected; with 0 rows
     * nothing changes.
     */
    private View.OnClickListener multi_allEvent = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            MultiSelectAdapter tmpAdapter = mListAdapter;
            if (tmpAdapter != null) {
                int nSize = tmpAdapter.getCount();
                boolean isAllCheck = true;
                // detect all select or not
                for (int i = 0; i < nSize; i++) {
                    if (tmpAdapter.isSelected(i) == false) {
                        isAllCheck = false;
                    }
                }
                // set each item's selection status
                if (isAllCheck) {
                    for (int i = 0; i < nSize; i++) {
                        tmpAdapter.setSelected(i, false);
                    }
                } else {
                    for (int i = 0; i < nSize; i++) {
                        tmpAdapter.setSelected(i, true);
                    }
                }
                tmpAdapter.notifyDataSetChanged();

                for (int i = 0; i < nSize; i++) {
                    tmpAdapter.isSelected(i);
                }

                // let listview selection status sync to adapter's data.
                for (int i = 0; i < nSize; i++) {
                    // The ListView's check state is set to the opposite of the earlier
                    // all-selected test, which matches what the adapter now holds.
                    mListView.setItemChecked(i, !isAllCheck);
                }
                updateSaveButtonState();
            }
        }
    };
    /**
     * Refuses to save with nothing selected; otherwise it stores or removes one record per row,
     * refreshes the manager, and opens the file list.
     */
    private View.OnClickListener saveEvent = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            // check if no folder selected
            int count = getListItemSelectedCount();
            if (count <= 0) {
                Toast.makeText(mActivity, R.string.please_select_the_folder_you_want_to_sync, Toast.LENGTH_SHORT).show();
                return;
            }
            SyncFolderInfoController controller = new SyncFolderInfoController(mActivity);
            if(mListAdapter!=null && mServer!=null) {
                // Records are keyed by the server's unique ID, so each server keeps its own paired
                // folders.
                String macAddress = mServer.getUniqueID();
                Map<Integer, Boolean> mapSelectedInfo = mListAdapter.getSelected();
                // Walks indices 0 to size-1 of the selection map and reads the row at the same
                // index, so it expects one entry per row, keyed by position.
                for (int i = 0; i < mapSelectedInfo.size(); i++) {
                    FileItem fileItem = (FileItem) mListAdapter.getItem(i);
                    // Selected rows are inserted and unselected rows are deleted by path, so
                    // unchecking a folder that was paired before removes it.
                    if (mapSelectedInfo.get(i)) {
                        controller.insertInfo(macAddress, fileItem);
                    } else {
                        controller.deleteInfo(macAddress, fileItem.getPath());
                    }
                }
                // Runs after every insert and delete so the manager reflects the new records
                // before the next screen opens.
                SyncingFolderInfoManager.getInstance().checkSyncingFolderInfo(mActivity, mFolderList, mServer);
            }
            startNasFileListHDActivity();
        }
    };
    /**
     * Replaces or appends to mFolderList and updates the counter and views; the view work runs
     * only on the main thread.
     */
    private void setFileList(ArrayList<FileItem> fileList, int totalCount, boolean isAppendList) {
        int nCount = 0;
        mFolderCount = totalCount;
        // With append on and a null list nothing changes; otherwise the old list is cleared first,
        // so a null result leaves it empty.
        if (isAppendList && fileList != null)
            mFolderList.addAll(fileList);
        else {
            mFolderList.clear();
            if (fileList != null) {
                mFolderList.addAll(fileList);
            }
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if(mFolderList!=null){
                nCount = mFolderList.size();
            }
            // Example: a reported total of 0 with 5 folders received shows 5.
            if (nCount > mFolderCount)
                mFolderCount = nCount;
            setNumberOfFilesText(nCount, mFolderCount, false);
            mListView.setLongClickable(false);
            // The notice or list view is chosen by the list passed in, not by mFolderList; these
            // match because every call here replaces the list.
            if (fileList == null || fileList.size() <= 0) {
                initNoFileNoticeView();
            } else {
                initListView();
            }
        }
        updateFileListLayout();
    }
    /**
     * Builds the adapter on first use, or re-attaches it and swaps in the new data; in both cases
     * a row is checked only if its path appears in the manager's selected-folder map.
     */
    private void updateFileListLayout() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if(mFolderList==null)return;
            SyncingFolderInfoManager infoManager = SyncingFolderInfoManager.getInstance();
            // Refreshes the manager's records against the current folder list before reading the
            // selected map.
            infoManager.checkSyncingFolderInfo(mActivity, mFolderList, mServer);
            HashMap<String, String> selectedMap = infoManager.getSelectedSyncFolderMap(mServer);
            if (mListAdapter==null) {
                // The key names are matched, in order, to the view IDs in the row layout.
                mListAdapter = new MultiSelectAdapter(mActivity, mServer, mSession, mFolderList, R.layout.hd_listview_item,
                        new String[] { "ItemImage", "ItemTitle", "ItemText", "ItemSize", "listImage" }, new int[] { R.id.ItemImage, R.id.ItemTitle, R.id.ItemText, R.id.ItemSize, R.id.listImage },
                        mCurrentPickMode.ordinal(), mListView);
                mListAdapter.setListViewType(true);
                int n = mListAdapter.getCount();
                for (int i = 0; i < n; i++) {
                    boolean isContains = selectedMap.containsKey(mFolderList.get(i).getPath());
                    mListAdapter.setSelected(i, isContains);
                }
                mListView.setAdapter(mListAdapter);
            } else {
                mListView.setAdapter(mListAdapter);
                mListAdapter.setData(mFolderList);
                int n = mListAdapter.getCount();
                for (int i = 0; i < n; i++) {
                    boolean isContains = selectedMap.containsKey(mFolderList.get(i).getPath());
                    mListAdapter.setSelected(i, isContains);
                }
                mListAdapter.notifyDataSetChanged();
            }
            updateSaveButtonState();
        }
    }
    private void initNoFileNoticeView() {
        mListViewLayout = (ViewGroup) mRootView.findViewById(R.id.MediaCenterListLayout);
        mNoticeTextViewLayout = (RelativeLayout) mRootView.findViewById(R.id.NoSuchTypeFileNoticeLayout);
        TextView noFileTextView = (TextView) mRootView.findViewById(R.id.NoSuchTypeofFileTextView);
        noFileTextView.setText(R.string.no_files_in_this_folder);

        // Hides the list and shows the no-files notice; the scroll listener is removed because
        // there is nothing to scroll.
        if (mListViewLayout != null)
            mListViewLayout.setVisibility(ViewGroup.GONE);
        if (mNoticeTextViewLayout != null)
            mNoticeTextViewLayout.setVisibility(RelativeLayout.VISIBLE);

        mListView.setOnScrollListener(null);
    }

    private void initListView() {
        if (mListViewLayout != null)
            mListViewLayout.setVisibility(ViewGroup.VISIBLE);
        if (mNoticeTextViewLayout != null)
            mNoticeTextViewLayout.setVisibility(RelativeLayout.GONE);

        mListView.setOnScrollListener(onScrollEvent);
    }

    /**
     * Builds text such as "12 " followed by the folder label; needLoadNext adds the loading label,
     * and every call here passes false.
     */
    private void setNumberOfFilesText(int itemCount, int totalCount, boolean needLoadNext) {
        String entryText = null;
        if (needLoadNext) {
            entryText = (itemCount + " " + getResources().getString(R.string.folders) + " " + getResources().getString(R.string.str_loading));
        } else {
            entryText = itemCount + " " + getResources().getString(R.string.folders);
        }
        mNumberOfFolders.setText(entryText);
    }

    private class LoadingHandlerKeyBackListener implements DialogInterface.OnKeyListener {
        @Override
        public boolean onKey(DialogInterface p_dialog, int p_keyCode, KeyEvent p_keyEvent) {
            // Returning false leaves back-key handling to the dialog's default behaviour.
            return false;
        }
    }

    /**
     * Enables Done only while at least one row is selected; it needs mMenu from
     * onCreateOptionsMenu and an existing adapter.
     */
    private void updateSaveButtonState() {
        MenuItem item = mMenu.findItem(R.id.action_done);
        if(item!=null) {
            int count = getListItemSelectedCount();
            if (count > 0) {
                item.setEnabled(true);
            } else {
                item.setEnabled(false);
            }
        }
    }
    /**
     * Counts true values in the adapter's selection map; rows marked false are stored but not
     * counted.
     */
    private int getListItemSelectedCount() {
        int count = 0;
        Map<Integer, Boolean> mapSelectedInfo = mListAdapter.getSelected();
        Collection<Boolean> values = mapSelectedInfo.values();
        for (Boolean value : values) {
            if (value) count++;
        }
        return count;
    }
    private void startNasFileListHDActivity() {
        Intent intent = new Intent();
        // CLEAR_TOP brings an existing file-list activity to the front with the activities above
        // it removed; the host is then finished so back does not return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("server", mServer);
        intent.setClass(mActivity, NasFileListHD.class);
        startActivity(intent);
        mActivity.finish();
    }
    private DialogInterface.OnClickListener mDialogPositiveButtonClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            // Opens the local-folder chooser in the host's main container, marked as a first
            // launch.
            ChooseLocalSyncFolderFragment fragment = new ChooseLocalSyncFolderFragment();
            fragment.setFirstLaunch();
            ((ChooseSyncFolderActivity)mActivity).replaceFragmentToMainContainer(fragment);
        }
    };
    private DialogInterface.OnClickListener mDialogNegativeButtonClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            // Closes the dialog, then opens the file list in the same way as a save does.
            dialogInterface.dismiss();
            startNasFileListHDActivity();
        }
    };
}
