/*
 * Lets the user pick a folder or file from the folder-sync listing and returns the choice through
 * a callback, then pops this fragment off the parent fragment's child back stack. setParam must
 * supply the server id, the file-selectable flag and the callback before the view is built.
 * onStart runs init() once: it wires the Save and Cancel buttons and, if a sync pair exists,
 * creates a FolderScanner rooted at "". Scan results arrive in onFolderScanResult, which starts a
 * QueryFileList thread that rebuilds mFileList and the list view together on the UI thread;
 * onClickFolder keeps mCurrentPath and the Save button state up to date.
 */
package com.zendavel.qsyncpro.nasfilelist;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.SystemConfig;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.lanmetro.base.ui.activity.fragment.QBU_ParentFragment;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.commons.io.FilenameUtils;
import org.talraren.filemanager.IconifiedText;

public class LaunchByOtherAppFragment2 extends BaseFileListFragment {
    /**
     * Receives the chosen folder path or file; when null, Save and file clicks do nothing and the
     * fragment stays open.
     */
    private LaunchByOtherAppFragment.ISelectFolderCallback selectFolderCallback;
    private FolderScanner mFolderScanner = null;
    /**
     * Makes onStart call init() only once per fragment instance, so buttons, scanner and listeners
     * are not set up again when the fragment restarts.
     */
    private boolean mInit = false;
    private TextView mSaveButton, mCancelButton;
    /**
     * Set by setParam; passed to the scanner and stamped on every FileItem built in QueryFileList.
     */
    private String mServerUniqueId = "";
    private QueryFileList mQueryFileList;
    private SwipeRefreshLayout mRefreshListLayout = null;
    /**
     * Last path reported by onClickFolder and handed to the callback by Save; while it is empty,
     * Save stays disabled.
     */
    private String mCurrentPath = "";
    /**
     * When true, init(ViewGroup) hides the bottom detail layout and file rows are added as
     * selectable; it only takes effect if setParam runs before the view is initialised.
     */
    private boolean isCanSelectFile = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
    }

    @Override
    public String getActionBarTitleString() {
        return getString(R.string.appName);
    }

    @Override
    protected boolean init(ViewGroup rootView) {
        mRootView = rootView;

        mRefreshListLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.refresh_swipe_refresh_layout);

        // The layout may be absent, so the refresh listener is attached only when it exists.
        if (mRefreshListLayout != null){
            mRefreshListLayout.setOnRefreshListener(mOnRefreshListListener);
        }

        View bottomView = rootView.findViewById(R.id.qbu_bottom_file_detail_layout);
        if(bottomView != null && isCanSelectFile){
            bottomView.setVisibility(View.GONE);
        }


        return super.init(rootView);
    }

    /**
     * Sets up the views the first time the fragment is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        if(!mInit) {
            init();
            mInit = true;
        }
    }

    /**
     * Called when the fragment is no longer in use.  This is called
     * after {@link #onStop()} and before {@link #onDetach()}.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releasing the scanner and nulling mFileList also makes a QueryFileList UI task that is
        // still pending return early, because it checks mFileList for null.
        if(mFolderScanner != null) {
            mFolderScanner.release();
            mFolderScanner = null;
        }
        if(mFileList != null){
            mFileList.clear();
            mFileList = null;
        }
    }

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.fragment_launch_by_other_app2;
    }

    @Override
    protected String getFragmentUniqueID() {
        return "LaunchByOtherAppFragment2";
    }

    /**
     * Must be called before the fragment's view is created and started, since init(ViewGroup) and
     * init() read these values.
     */
    void setParam(String serverId,boolean isCanSelect, LaunchByOtherAppFragment.ISelectFolderCallback selectfolderCallback){
        mServerUniqueId = serverId;
        isCanSelectFile = isCanSelect;
        selectFolderCallback = selectfolderCallback;
    }

    private void init() {
        mRootView.findViewById(R.id.PathhorizontalScrollView).setVisibility(View.GONE);
        mRootView.findViewById(R.id.button_group).setVisibility(View.VISIBLE);
        mSaveButton = (TextView) mRootView.findViewById(R.id.save_button);
        // Save starts disabled and grey until onClickFolder reports a non-empty path.
        mSaveButton.setEnabled(false);
        setBtnColor(mSaveButton, false);

        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectFolderCallback != null) {
                    selectFolderCallback.onSelectFolder(mCurrentPath);
                    // The picker closes only when it is hosted in a QBU_ParentFragment; otherwise
                    // the callback fires and the fragment stays.
                    if(getParentFragment() instanceof QBU_ParentFragment) {
                        ((QBU_ParentFragment) getParentFragment()).getChildFragmentManager().popBackStack();
                    }
                }
            }
        });

        mCancelButton = (TextView) mRootView.findViewById(R.id.cancel_button);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getParentFragment() instanceof QBU_ParentFragment) {
                    ((QBU_ParentFragment) getParentFragment()).getChildFragmentManager().popBackStack();
                }
            }
        });

        // Note that the sync-pair check reads the server id stored in preferences, while the
        // scanner below uses mServerUniqueId from setParam.
        SharedPreferences defSharedPreferences = mActivity.getSharedPreferences("qsync_preferences", 0);
        String serverUniqueId = defSharedPreferences.getString("folder_sync_server_uniqueid", "");

        // With no sync pair, init stops here: the scanner stays null, the folder view is never
        // initialised, Back is not consumed and pull-to-refresh does nothing.
        if (FolderSyncPairManager.getInstance(mActivity).getPairFolderInfoList(serverUniqueId).size() == 0) {
            return;

        }

        if(mFolderScanner == null) {
            mFolderScanner = new FolderScanner(mRootView, mActivity, mServerUniqueId,  new Handler(), mIFolderScannerListener);
            mFolderScanner.setSortList(0, 0);
            mFolderScanner.setRootFolder("");
            mFolderScanner.gotoPath("", "", "", "");
        }

        // Runs after the scanner exists because the click listener below is taken from
        // mFolderScanner.
        initFolderView(mRootView);

        if(mFileListView != null) {
            setDetailInfoType(3);
            // Item clicks go to the scanner; long clicks and multi-select clicks are turned off so
            // only single selection is possible.
            setOnItemClickCallbackListener(mFolderScanner.singleEvent);
            setOnItemLongClickCallbackListener(null);
            setOnItemClickInMultipleModeCallbackListener(null);
        }

        setFileDetailType(4);

    }

    @Override
    public boolean processBackPressed() {
        // The scanner is not created when there is no sync pair
        return mFolderScanner != null && mFolderScanner.onBackKeyPressed();
    }

    @Override
    protected void onListNotifyChanged(boolean hasDataChaged) {

    }

    @Override
    protected void onListNotifyDataSetChanged() {

    }

    /**
     * A null button is ignored; enabled buttons take the action bar colour and disabled ones the
     * progress bar background colour.
     */
    private void setBtnColor(TextView btn, boolean isEnabled){
        if(btn == null){
            return;
        }
        if(isEnabled){
            btn.setTextColor(getResources().getColor(R.color.qbu_ActionBarColor));
        }else{
            btn.setTextColor(getResources().getColor(R.color.progressbar_background_color));
        }
    }

    /**
     The swipe refresh layout listener.
     */
    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh()
        {
            // The spinner is hidden at once instead of waiting for the reload, which arrives later
            // through onFolderScanResult.
            mRefreshListLayout.setRefreshing(false);

            enterRefreshEvent.onClick(null);
        }
    };

    /**
     The refresh event clicked listener.
     */
    private View.OnClickListener enterRefreshEvent = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            // Refreshing is a no-op when init returned early without creating a scanner.
            if (mFolderScanner != null)
                mFolderScanner.refreshList();
        }
    };

    private FolderScanner.IFolderScannerListener mIFolderScannerListener = new FolderScanner.IFolderScannerListener() {
        @Override
        public void onSetListChoiceMode(int _choiceMode) {

        }

        @Override
        public void onRefreshBreadcrumbs(int mode, String title) {

        }

        @Override
        public void onSelectAll(boolean selectall) {

        }

        @Override
        public void onFolderScanResult(ArrayList<IconifiedText> directoryEntries, String resultOfFolderAndFile) {
            // Any earlier QueryFileList is interrupted so its flag stops its loop and only the
            // newest scan result fills the list.
            if (mQueryFileList != null) {
                if (mQueryFileList.isAlive()) {
                    mQueryFileList.interrupt();
                }
                mQueryFileList = null;
            }

            mQueryFileList = new QueryFileList(directoryEntries, resultOfFolderAndFile);
            mQueryFileList.start();
        }

        @Override
        public void onClickFile(ArrayList<Integer> position) {
            // A null or empty selection is ignored.
            if (position == null || position.size() == 0) {
                return;
            }

            int iPos = 0;
            // Only a single position is handled; a list with two or more positions does nothing.
            if (position.size() == 1) {
                // single click
                iPos = position.get(0).intValue();
                // The position indexes mFileList, which QueryFileList fills in the same order as
                // the list view rows.
                FileItem fItem = mFileList.get(iPos);
                if (selectFolderCallback != null){
                    // The callback gets a new FileItem built from the clicked entry rather than
                    // the list's own object.
                    selectFolderCallback.onSelectFile(new FileItem(fItem));
                    if(getParentFragment() instanceof QBU_ParentFragment) {
                        ((QBU_ParentFragment) getParentFragment()).getChildFragmentManager().popBackStack();
                    }
                }
            }
        }

        @Override
        public void onSelectFile(ArrayList<Integer> position) {

        }

        @Override
        public void onMultiDeleteFile(ArrayList<Integer> position) {

        }

        @Override
        public void onMultiMoveFile(ArrayList<Integer> position) {

        }

        @Override
        public void onClickFolder(String resultOfFolderAndFile) {
            mCurrentPath = resultOfFolderAndFile;
            // For example, "" keeps Save disabled and grey, while "Photos/" enables it and gives
            // it the action bar colour.
            boolean bEnabled = !resultOfFolderAndFile.isEmpty();
            mSaveButton.setEnabled(bEnabled);
            setBtnColor(mSaveButton, bEnabled);
        }

        @Override
        public void notifyDataSetChanged() {
        }

        @Override
        public void onShowFab(boolean show) {
        }
    };


    /**
     * The thread only posts a task to the UI thread, so the list is actually built on the main
     * thread; interruption is seen through mIsInterrupted, which the loop checks before each
     * entry.
     */
    private class QueryFileList extends Thread {
        private ArrayList<IconifiedText> mDirectoryEntries = null;
        private String mResultOfFolderAndFile = null;
        private boolean mIsInterrupted = false;
        private QBW_CommandResultController mResult = new QBW_CommandResultController();

        public QueryFileList(ArrayList<IconifiedText> directoryEntries, String resultOfFolderAndFile) {
            setName("QueryFileList");
            mDirectoryEntries = directoryEntries;
            mResultOfFolderAndFile = resultOfFolderAndFile;
        }

        @Override
        public void run() {
            super.run();

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Skips the update if the activity is gone or onDestroy has already cleared
                    // mFileList.
                    if (mActivity == null || mActivity.isDestroyed() || mFileList == null)
                        return;

                    if (mDirectoryEntries != null) {
                        // The view rows and mFileList are cleared together so that row i keeps
                        // matching mFileList.get(i).
                        mFileListView.dropItemList();
                        mFileList.clear();

                        Iterator<IconifiedText> itr = mDirectoryEntries.iterator();

                        for (int i = 0; itr.hasNext(); i++) {
                            IconifiedText fItem = itr.next();
                            if (mIsInterrupted) {
                                break;
                            }

                            boolean isDir = fItem.isDirectory();
                            String path = "";
                            if (isDir) {
                                // Directory paths are normalised with SyncUtils.formatDir; file
                                // paths are used as given.
                                path = SyncUtils.formatDir(fItem.getPath());
                            } else {
                                path = fItem.getPath();
                            }
                            String type = isDir ? CommonResource.FOLDER_TYPE : "";
                            DebugLog.log("FolderSync: getText:" + fItem.getText() + ", isDirectory:" + fItem.isDirectory());

                            // The remote dir is looked up from the entry's parent path; for
                            // "a/b/c.txt", FilenameUtils.getFullPath gives "a/b/".
                            FileItem file = FileItem.newFileItem(isDir, path, FolderSyncPairManager.getInstance(mActivity).getFolderSyncRemoteDir(mServerUniqueId, FilenameUtils.getFullPath(path)));
                            file.setType(type);
                            file.setPath(path);
                            file.setTime(fItem.getTime());
                            file.setServerUniqueId(mServerUniqueId);

                            mFileList.add(file);

                            boolean selected = false;
                            // Selection is kept by row index, so a row counts as selected if its
                            // index i was selected in the previous list.
                            if (getSelectItemPosition(i) != null) {
                                selected = true;
                            }

                            int hashCode = SystemConfig.getNasFileHashCode(file);
                            if (isDir) {
                                file.setFolderPath(fItem.getText());
                                file.setSize("0");
                                // Folder rows are always selectable and their size is set to "0".
                                mFileListView.addItem(0, fItem.getText(), true, false, file, selected, hashCode);
                            } else {

                                file.setSize(fItem.getInfo());
                                // File rows are selectable only when isCanSelectFile is true, and
                                // their size comes from the entry's info text.
                                mFileListView.addItem(1, fItem.getText(), isCanSelectFile, false, file, selected, hashCode);
                            }
                        }
                    }
                    // Runs even when mDirectoryEntries is null, so the view is still refreshed and
                    // switched to display mode 1.
                    mFileListView.notifyDataSetChanged();
                    mFileListView.setDisPlayMode(1);
                }
            });
        }

        @Override
        public void interrupt() {
            super.interrupt();
            // Sets the flag checked by the building loop and cancels mResult, on top of the
            // standard thread interrupt.
            mIsInterrupted = true;
            mResult.cancel();
        }

    }
}
