/*
 * Shows the current server's paired sync folders as a list and lets the user add, edit, pause,
 * resume, rescan, select-sync or delete each pair. Setup runs once, on the first onStart. It
 * registers mUICallback with both TransferStatusManager and FolderSyncPairManager, wires the
 * list's item and info-button listeners, and loads the pairs. The managers report back through
 * mUICallback; each report is posted to the UI thread, filtered by server id, and then either
 * rebuilds the whole list or refreshes one row. Rows are keyed by the hash of the server id joined
 * with the remote path, so single-row refreshes can find their position again. deinit unregisters
 * the callback from both managers.
 */
package com.zendavel.qsyncpro.nasfilelist;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.SimpleShowcaseEventListener;
import com.zendavel.qsyncpro.Interface.IDrawerSetInfo;
import com.zendavel.qsyncpro.Interface.IServer;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.DynamicPermissionManager;
import com.zendavel.qsyncpro.common.IntentDef;
import com.zendavel.qsyncpro.common.ShowCaseManager;
import com.zendavel.qsyncpro.common.viewholder.ViewHolderListPairFolder;
import com.zendavel.qsyncpro.commonType.EnumUtil;
import com.zendavel.qsyncpro.commonType.PairFolderInfo;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.globalsettings.ChooseFolderWithPermission;
import com.zendavel.qsyncpro.transferstatus.SyncFileManager;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.zendavel.qsyncpro.transferstatus.TransferStatusManager;
import com.lanmetro.base.ui.widget.folderview.QBU_FolderViewListener;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

public class PairFolderManageFragment extends BaseFileListFragment{
    /**
     * Request code used when onListNotifyChanged opens the add screen; when that result comes
     * back, the list is reloaded whatever the result code is.
     */
    public static final int REQUEST_PAIR_FOLDER_ADD = 545;
    public static final int REQUEST_SETTINGS = 546;
    /**
     * Guards the private init() so it runs once per fragment instance, even though onStart fires
     * every time the fragment starts again; deinit never resets it.
     */
    private boolean     mInit = false;
    /**
     * Pair whose resume failed with reason code -4 in onCannotResume. It is remembered until the
     * folder-permission result (request code 4661) arrives, so the full scan merge can be
     * restarted for its server; it is never cleared afterwards.
     */
    private PairFolderInfo mGetSAFStoragePairFolderInfo = null;

    protected boolean mIsCheckSystemBatteryOptimize = false;

    protected int mBatteryOptimizeSelectCommand = -1;

    @Nullable
    protected PairFolderInfo mBatteryOptimizeSelectData = null;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // mActivity is cached here and used by the callbacks and list code later, so it stays set
        // after getActivity() starts returning null.
        mActivity = getActivity();
        mServer = ((IDrawerSetInfo)mActivity).getServer();
    }

    @Override
    protected String getFragmentUniqueID() {
        return "PairFolderManageFragment";
    }

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.fragment_pair_folder;
    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return true;
    }

    @Override
    public String getActionBarTitleString() {
        return getString(R.string.manage_paired_folders);
    }

    @Override
    protected boolean init(ViewGroup mRootView) {
        // Only stores the root view; building the folder view and wiring listeners is deferred to
        // the private init() called from onStart.
        this.mRootView = mRootView;
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        if(!mInit) {
            init();
        }
    }

    private void init(){
        mInit = true;
        // Registers with the status manager using the true flag; deinit passes the same callback
        // with false, so the two calls must stay paired.
        TransferStatusManager.getInstance(getContext()).setPairFolderStatusUICallback(mUICallback, true);
        setFab(true, false);
        initFolderView(mRootView);

        // View type 1 registered here is the type used by addItem(1, ...) and setDisPlayMode(1) in
        // updateUIByItemList; change them together.
        mFileListView.registerCustomViewType(1, 1, R.layout.qbu_custom_pair_folder, ViewHolderListPairFolder.class);
        // Image loading, plain click, long click and selection listeners are cleared, so a row tap
        // (edit) and the info button (popup menu) are the two ways to act on a pair.
        mFileListView.setOnImageLoadingListener(null);
        mFileListView.setOnClickListener(null);
        mFileListView.setOnLongClickListener(null);
        mFileListView.setOnItemSelectListener(null);
        mFileListView.setOnItemClickListener(mOnItemClickListener);
        mFileListView.setOnItemInfoClickListener(moreEvent);

        // The same mUICallback instance goes to both managers, so list-wide and single-item
        // updates arrive through one object.
        FolderSyncPairManager.getInstance(getContext()).setUICallback(mUICallback);

        // Loads the list before the tutorial showcase is shown.
        updatePairFolderInfoList();

        showCaseInitAddPairFolder();
    }

    @Override
    protected void deinit() {
        // Unregisters from both managers and clears the parent fragment's overlapped flag,
        // detaching it so it is not cleared twice.
        super.deinit();
        FolderSyncPairManager.getInstance(getContext()).setUICallback(null);
        TransferStatusManager.getInstance(getContext()).setPairFolderStatusUICallback(mUICallback, false);
        BaseFileListFragment fileListFragment = getMyParentFragment();
        if(fileListFragment != null){
            fileListFragment.setOverlapped(false);
            setMyParentFragment(null);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Requests the status list again for the whole server (no remote path); results come back
        // through mUICallback, which refreshes the rows.
        TransferStatusManager.getInstance(getContext()).startQueryTransferStatusList(getContext(), mServer.getUniqueID(), null, mUICallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests the status list on every resume, so pairs changed while the fragment was in the
        // background are redrawn.
        TransferStatusManager.getInstance(getContext()).startQueryTransferStatusList(getContext(), mServer.getUniqueID(), null, mUICallback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Three request codes are handled: the add screen (always reload), the edit screen (delete
        // or reload) and folder-permission code 4661 (restart scan).
        if(requestCode == REQUEST_PAIR_FOLDER_ADD){
            updatePairFolderInfoList();
        }
        else if(requestCode == PairFolderAddFragment.REQUEST_CODE_PAIR_FOLDER_EDIT) {
            // With RESULT_CODE_PAIR_FOLDER_DELETE, the pair named by the returned REMOTE_DIR is
            // looked up for the current server and removed through the normal delete action.
            // Nothing happens when LOCAL_DIR is absent or no pair matches.
            if(resultCode == PairFolderAddFragment.RESULT_CODE_PAIR_FOLDER_DELETE){
                if (data != null) {
                    if (data.hasExtra("LOCAL_DIR")) {
                        QCL_Server server = ((IServer) mActivity).getServer();
                        String remotePath = data.getStringExtra("REMOTE_DIR");
                        PairFolderInfo pairFolderInfo = FolderSyncPairManager.getInstance(mActivity).getPairFolderInfo(server.getUniqueID(), remotePath);
                        if (pairFolderInfo != null) {
                            OnPopupMenuItemClick(R.id.action_delete, pairFolderInfo);
                        }
                    }
                }
            }
            else if(resultCode == PairFolderAddFragment.REQUEST_CODE_PAIR_FOLDER_EDIT){
                updatePairFolderInfoList();
            }
        }
        else if(requestCode == 4661){
            // Restarts the merge only when the user confirmed and ChooseFolderWithPermission
            // accepts the chosen folder; a cancelled or rejected choice leaves the pair as it is.
            if(resultCode == Activity.RESULT_OK && ChooseFolderWithPermission.identifyUserSelectFolderPermission(mActivity, ChooseFolderWithPermission.getPermissionChooseFolder(), requestCode, resultCode, data)){
                if(mGetSAFStoragePairFolderInfo != null){
                    FolderSyncPairManager.getInstance(getContext()).startResumeFullScanMerge(mGetSAFStoragePairFolderInfo.serverUniqueId);
                }
            }
        }
    }
    /**
     * Subclasses can return a different request code for the edit screen; the action_edit branch
     * uses this value.
     */
    protected int getRequestCodePairFolderEdit(){
        return PairFolderAddFragment.REQUEST_CODE_PAIR_FOLDER_EDIT;
    }

    /**
     * When a subclass returns true, onListNotifyChanged returns early and does not open the add
     * screen.
     */
    protected boolean isShowBatteryOptimizedDialog(){
        return false;
    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.activity_pair_folder_actions, menu);
    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {
        // Menu preparation can run while the fragment is detached; skipping it then avoids
        // setSyncMenuIcon working without an activity.
        if (getActivity() == null) {
            return;
        }

        // updatePairFolderInfoList calls invalidateOptionsMenu after each reload, which reruns
        // this so the sync icon follows the latest state.
        setSyncMenuIcon(menu);
    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {
        // Every branch, including unmatched item ids, ends with return true, so this fragment
        // consumes all option items that reach it.
        switch (item.getItemId()){
            case R.id.action_add_new_pair_folder: {
                Intent intent = new Intent();
                QCL_Server server = ((IServer) mActivity).getServer();
                if (server != null) {
                    // Without a server the add screen is started with no SERVER_UNIQUE_ID extra.
                    intent.putExtra ("SERVER_UNIQUE_ID", server.getUniqueID ());
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass (getContext(), PairFolderAddActivity.class);
                getActivity().startActivity(intent);
                break;
            }
            case R.id.action_sync: {
                // Quick sync covers the whole server (no single path); showStartQuickSync is then
                // given no extra argument.
                SyncFileManager.getInstance(mActivity).doQuickSync(PairFolderManageFragment.class, mServer.getUniqueID(), null);
                showStartQuickSync(null);
                break;
            }
            case R.id.action_pause: {
                // Pause and resume read the server from the activity rather than the cached
                // mServer.
                PauseAllPairFolder(((IServer) mActivity).getServer().getUniqueID());
                break;
            }
            case R.id.action_resume: {
                ResumeAllPairFolder(((IServer) mActivity).getServer().getUniqueID());
                break;
            }
            case R.id.action_sync_again:{
                QCL_Server server = ((IServer) mActivity).getServer();
                // Full rescan for every pair of the server; no completion callback is given, so
                // the list is not refreshed from here.
                FolderSyncPairManager.getInstance(getContext()).startFolderSyncFullScan(server.getUniqueID(), null);
                break;
            }
        }
        return true;
    }

    @UiThread
    protected void ResumeAllPairFolder(String serverUniqueID){
        FolderSyncPairManager.getInstance(getContext()).resumeAllPairFolder(serverUniqueID, false, null, true);
        updatePairFolderInfoList();
    }

    protected void PauseAllPairFolder(String serverUniqueID){
        // The list refresh waits for the stop callback; that may arrive off the UI thread, so it
        // is posted back and skipped if the activity is gone.
        FolderSyncPairManager.getInstance(getContext()).pauseAllPairFolder(serverUniqueID, new SyncFileManager.OnSetFolderSync() {
            @Override
            public void onStopFinish(String mServerUniqueID, boolean isStopSuccessful, boolean isQuitSessionInstance) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(getActivity() != null && !getActivity().isDestroyed()){
                                updatePairFolderInfoList();
                            }
                        }
                    });
                }
            }
        });
    }

    protected void createPopupMenuItem(PopupMenu menu, PairFolderInfo pairFolderInfo){
        // An enabled pair offers Pause and Sync again and hides Resume; a paused pair offers only
        // Resume. For example, enabled=true with isSyncing=true shows Pause and Sync again, both
        // greyed out. While a pair is syncing, every one of the three items is disabled.
        if(pairFolderInfo.enabled) {
            boolean visible = true;
            menu.getMenu().findItem(R.id.action_resume).setVisible(!visible).setEnabled(!pairFolderInfo.isSyncing);
            menu.getMenu().findItem(R.id.action_pause).setVisible(visible).setEnabled(!pairFolderInfo.isSyncing);
            menu.getMenu().findItem(R.id.action_sync_again).setVisible(visible).setEnabled(!pairFolderInfo.isSyncing);
        }
        else{
            boolean visible = true;
            menu.getMenu().findItem(R.id.action_resume).setVisible(visible).setEnabled(!pairFolderInfo.isSyncing);
            menu.getMenu().findItem(R.id.action_pause).setVisible(!visible).setEnabled(!pairFolderInfo.isSyncing);
            menu.getMenu().findItem(R.id.action_sync_again).setVisible(!visible).setEnabled(!pairFolderInfo.isSyncing);
        }
    }

    /**
     * Single dispatcher for per-pair actions. It is reached from the popup menu, from a row tap
     * (as action_edit) and from the edit screen's delete result. A null object is ignored; any
     * object that is not a PairFolderInfo makes the cast throw.
     */
    protected void OnPopupMenuItemClick(int actionId, Object pairFolderInfoObj){
        DebugLog.log("OnPopupMenuItemClick, command:" + actionId + ", data:" + pairFolderInfoObj);
        if(pairFolderInfoObj == null){
            return;
        }
        PairFolderInfo pairFolderInfo = (PairFolderInfo)pairFolderInfoObj;
        switch (actionId) {
            case R.id.action_resume:
                // Resume acts only on a paused pair, and pause only on an enabled one, so repeated
                // taps do nothing.
                if(pairFolderInfo != null && !pairFolderInfo.enabled) {
                    SyncFileManager.OnSetFolderSync onSetFolderSync = new SyncFileManager.OnSetFolderSync() {
                        @Override
                        public void onStopFinish(String serverUniqueID, boolean isStopSuccessful, boolean isQuitSessionInstance) {
                            if (mActivity != null) {
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(mActivity != null && !mActivity.isDestroyed()) {
                                            updatePairFolderInfoList();
                                        }
                                    }
                                });
                            }
                        }
                    };
                    // Resumes just this pair's remote path. The list is redrawn now and again when
                    // the callback reports completion.
                    FolderSyncPairManager.getInstance(getContext()).resumePairFolder(pairFolderInfo.serverUniqueId, true, onSetFolderSync, true, new String[]{pairFolderInfo.remotePath});
                    updatePairFolderInfoList();
                }
                break;
            case R.id.action_pause:
                if(pairFolderInfo != null && pairFolderInfo.enabled) {
                    // The pair is marked disabled and saved before the stop is requested, so the
                    // reload after the stop callback shows it as paused.
                    pairFolderInfo.setEnabled(false);
                    FolderSyncPairManager.getInstance(getContext()).updatePairFolderInfo(pairFolderInfo.serverUniqueId, pairFolderInfo.remotePath, pairFolderInfo);
                    FolderSyncPairManager.getInstance(getContext()).pausePairFolder(pairFolderInfo.serverUniqueId, new SyncFileManager.OnSetFolderSync() {
                        @Override
                        public void onStopFinish(String mServerUniqueID, boolean isStopSuccessful, boolean isQuitSessionInstance) {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(getActivity() != null && !getActivity().isDestroyed()) {
                                            updatePairFolderInfoList();
                                        }
                                    }
                                });
                            }
                        }
                    }, pairFolderInfo.remotePath);
                }
                break;
            case R.id.action_edit:
                // The edit screen gets local, remote and NAS paths plus the server id; the delete
                // branch of onActivityResult later reads REMOTE_DIR back.
                Intent intent = new Intent();
                intent.putExtra("LOCAL_DIR", pairFolderInfo.localPath);
                intent.putExtra("REMOTE_DIR", pairFolderInfo.remotePath);
                intent.putExtra("NAS_REAL_PATH", pairFolderInfo.nasRealPath);
                intent.putExtra("SERVER_UNIQUE_ID", pairFolderInfo.serverUniqueId);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Passes the initial-setup flag from isInitSetup, which is false here and can be
                // overridden by subclasses.
                intent.putExtra(IntentDef.InitialSetup, isInitSetup());
                intent.setClass (getContext(), PairFolderAddActivity.class);
                // Started through the activity with the code from getRequestCodePairFolderEdit, so
                // overriding that method changes which result branch applies.
                getActivity().startActivityForResult(intent, getRequestCodePairFolderEdit());
                break;
            case R.id.action_select_sync:{
                Intent selectIntent = new Intent();
                selectIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The select-sync screen opens at this pair's remote path.
                selectIntent.putExtra("PairFolderSelectSyncActivity.start_path", pairFolderInfo.remotePath);
                selectIntent.setClass (getContext(), PairFolderSelectSyncActivity.class);
                getActivity().startActivity(selectIntent);
                break;}
            case R.id.action_delete:{
                doDeletePairFolderInfo(pairFolderInfo);
                break;}
            case R.id.action_sync_again:{
                // Rescans just this pair; on completion only its row is redrawn through
                // updateUIByItem rather than the whole list.
                FolderSyncPairManager.getInstance(getContext()).startFolderSyncFullScanSingle(false, pairFolderInfo, new SyncFileManager.OnSetFolderSync() {
                    @Override
                    public void onStopFinish(String mServerUniqueID, boolean isStopSuccessful, boolean isQuitSessionInstance) {
                        if (mActivity != null) {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(mActivity != null && !mActivity.isDestroyed()) {
                                        updateUIByItem(pairFolderInfo);
                                    }
                                }
                            });
                        }
                    }
                });
                break;}
        }
    }

    protected void doDeletePairFolderInfo(PairFolderInfo pairFolderInfo){
        // The list reload and the success toast both wait for the manager's completion callback
        // and run on the UI thread while the activity is still alive.
        FolderSyncPairManager.getInstance(getContext()).actionDeletePairFolderInfo(pairFolderInfo, new SyncFileManager.OnSetFolderSync() {
            @Override
            public void onStopFinish(String mServerUniqueID, boolean isStopSuccessful, boolean isQuitSessionInstance) {
                if(getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(getActivity() != null && !getActivity().isDestroyed()) {
                                updatePairFolderInfoList();
                                Toast.makeText(getContext(), getString(R.string.remove_pair_folder_success), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Subclasses used for first-time setup can return true; the value is passed to the edit screen
     * as IntentDef.InitialSetup.
     */
    protected boolean isInitSetup(){
        return false;
    }

    @Override
    protected void onListNotifyChanged(boolean forceRefresh) {
        // Opens the add screen unless a subclass reports that the battery-optimisation dialog is
        // in use.
        if(isShowBatteryOptimizedDialog()){
            return;
        }
        Intent intent = new Intent();
        QCL_Server server = ((IServer) mActivity).getServer();

        if (server != null) {
            intent.putExtra ("SERVER_UNIQUE_ID", server.getUniqueID ());
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass (getContext(), PairFolderAddActivity.class);
        // Uses REQUEST_PAIR_FOLDER_ADD, so the returning result reloads the list in
        // onActivityResult.
        getActivity().startActivityForResult(intent, REQUEST_PAIR_FOLDER_ADD);
    }

    @Override
    protected void onListNotifyDataSetChanged(){
    }

    /**
     * Manager events can come from any thread. Each handler checks that the activity is alive,
     * posts to the UI thread and checks again there, because the activity can be destroyed between
     * posting and running. It also ignores events for any server other than the one currently
     * shown.
     */
    private FolderSyncPairManager.UICallback mUICallback = new FolderSyncPairManager.UICallback() {
        @Override
        public void onUpdateUI(String serverUniqueID, final ArrayList<PairFolderInfo> pairFolderInfoList) {
            // Both onUpdateUI overloads return early when the activity is gone or has no server,
            // dropping the event.
            if(getActivity() == null || getActivity().isDestroyed()){
                return;
            }
            QCL_Server server = ((IServer) getActivity()).getServer();
            if(server == null){
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(getActivity() != null && !getActivity().isDestroyed()) {
                        if(server.getUniqueID().equals(serverUniqueID)) {
                            // A list event triggers a full reload from the manager's local list;
                            // the list passed in is not used.
                            updatePairFolderInfoList();
                        }
                    }
                }
            });
        }

        @Override
        public void onUpdateUI(String serverUniqueID, final PairFolderInfo pairFolderInfo) {
            if(getActivity() == null || getActivity().isDestroyed()){
                return;
            }
            QCL_Server server = ((IServer) getActivity()).getServer();
            if(server == null){
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(getActivity() != null && !getActivity().isDestroyed()) {
                        if (server.getUniqueID().equals(serverUniqueID)) {
                            // A single-item event redraws only the row whose key matches this
                            // pair.
                            updateUIByItem(pairFolderInfo);
                        }
                    }
                }
            });
        }

        @Override
        public String getServerUniqueId() {
            // Returns null until onCreate has set mServer.
            return mServer != null ? mServer.getUniqueID(): null;
        }

        @Override
        public void onCannotResume(PairFolderInfo pairFolderInfo, int reasonCmdResultCode) {
            if(pairFolderInfo != null){
                // Reason code -4 opens the document-folder chooser for the pair's local path with
                // request code 4661 and remembers the pair for onActivityResult.
                if(reasonCmdResultCode == -4){
                    ChooseFolderWithPermission.showChooseDocumentFolderForPermission(getActivity(), pairFolderInfo.localPath, 4661);
                    mGetSAFStoragePairFolderInfo = pairFolderInfo;
                }
                else {
                    // Any other code marks the pair error-paused when the code is zero or negative
                    // (for example 0 gives true, 3 gives false), then requests that pair's status
                    // again so its row is refreshed.
                    pairFolderInfo.setErrorPaused(reasonCmdResultCode <= 0);
                    TransferStatusManager.getInstance(getContext()).startQueryTransferStatusList(getContext(), pairFolderInfo.serverUniqueId, pairFolderInfo.remotePath, mUICallback);
                }
            }
        }

        @Override
        public void onUpdateUiRemoteServerConnect(QBW_CommandResultController cmdResultController) {

        }

        @Override
        public void onUpdateUILinkStatus(String serverUniqueId, EnumUtil.PAIR_FOLDER_STATUS pairFolderStatus, QBW_CommandResultController cmdResultController) {

        }
    };

    private boolean checkPage(){
        if(!isAdded() || isRemoving() ||(getActivity() == null)) {
            return false;
        }
        return true;
    }

    private QBU_FolderViewListener.OnItemClickListener mOnItemClickListener = new QBU_FolderViewListener.OnItemClickListener() {
        @Override
        public int onItemClick(int position, Object attached) {
            OnPopupMenuItemClick(R.id.action_edit, attached);
            return 0;
        }
    };

    private QBU_FolderViewListener.OnItemInfoClickListener moreEvent = new QBU_FolderViewListener.OnItemInfoClickListener() {
        @Override
        public void OnItemInfoClick(int p, View itemView, final Object attached) {
            // The popup is anchored to the row's info view and themed with the popupMenu style;
            // item visibility is set before show().
            View mView = itemView.findViewById(R.id.qbu_base_item_info);
            ContextThemeWrapper wrapper = new ContextThemeWrapper(mActivity, R.style.popupMenu);
            final PopupMenu popup = new PopupMenu(wrapper, mView);
            popup.inflate(R.menu.popup_menu_pair_folder);

            // Assumes every row carries a PairFolderInfo, which updateUIByItemList attaches with
            // addItem.
            final PairFolderInfo pairFolderInfo = (PairFolderInfo) attached;

            createPopupMenuItem(popup, pairFolderInfo);
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem m) {
                    // The raw attached object is passed on, and the dispatcher casts it again.
                    OnPopupMenuItemClick(m.getItemId(), attached);
                    return true;
                }
            });

            popup.show();
        }
    };

    @UiThread
    protected void updatePairFolderInfoList(){
        try {
            QCL_Server server = ((IServer) mActivity).getServer();
            updateUIByItemList(FolderSyncPairManager.getInstance(getContext()).getPairFolderInfoLocalList(server.getUniqueID()));

            getActivity().invalidateOptionsMenu();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @UiThread
    protected void updateUIByItemList(final ArrayList<PairFolderInfo> pairFolderInfoList){
        try {
            mFileListView.dropItemList();
            ArrayList<FileItem> rootFileList = new ArrayList<>();
            int folderIndex = 0;
            if(pairFolderInfoList != null) {
                for (PairFolderInfo pairFolderInfo : pairFolderInfoList) {
                    if (pairFolderInfo.isTeamFolder) {
                        continue;
                    }
                    // The key is the hash of the server id followed by the remote path, for
                    // example ("S1" + "/Docs").hashCode(); updateUIByItem rebuilds the same key to
                    // find the row.
                    int itemKey = (mServer.getUniqueID() + pairFolderInfo.remotePath).hashCode();
                    mFileListView.addItem(1, "", true, true, pairFolderInfo, false, itemKey);
                    folderIndex++;

                    // Drawer entries are built when the host implements IDrawerSetInfo, using the
                    // local path, its parent folder name and the remote path.
                    if(getActivity() instanceof IDrawerSetInfo){
                        FileItem fileItem = FileItem.newFileItem(SyncUtils.isDirectoryByPath(pairFolderInfo.localPath), pairFolderInfo.localPath, pairFolderInfo.remotePath);
                        fileItem.setFolderPath(SyncUtils.getParentFolderName(pairFolderInfo.localPath));
                        fileItem.setPath(pairFolderInfo.localPath);
                        rootFileList.add(fileItem);
                    }
                }
            }

            // The empty-state layout is looked up in the activity and may be missing, so each use
            // checks it for null.
            ViewGroup emptyLayout = mActivity.findViewById(R.id.empty_state_layout);
            if(folderIndex > 0) {
                mFileListView.setDisPlayMode(1);
                mFileListView.notifyDataSetChanged(false);
                mFileListView.setVisibility(View.VISIBLE);
                if (emptyLayout != null) {
                    emptyLayout.setVisibility(View.GONE);
                }
            }
            else{
                mFileListView.setVisibility(View.GONE);
                if(emptyLayout != null){
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            }

            // The drawer list is handed over only when the host is a FolderSyncActivity; other
            // IDrawerSetInfo hosts build rootFileList but never receive it.
            if(getActivity() instanceof IDrawerSetInfo){
                if(getActivity() instanceof FolderSyncActivity) {
                    ((IDrawerSetInfo)getActivity()).setDrawerSyncFolder(rootFileList, false);
                    ((FolderSyncActivity) getActivity()).setRootfileList(rootFileList);
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @UiThread
    protected void updateUIByItem(PairFolderInfo pairFolderInfo){
        try {
            if (pairFolderInfo != null && pairFolderInfo.remotePath != null) {
                int itemKey = (mServer.getUniqueID() + pairFolderInfo.remotePath).hashCode();
                int position = mFileListView.getItemPositionByKey(itemKey);
                // Only a non-negative position is redrawn; any other result from the key lookup is
                // ignored.
                if(position >= 0) {
                    mFileListView.notifyItemChanged(position);
                }
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    private void showBatteryOptimizeDialog(){
        DynamicPermissionManager.getInstance ().showBatteryOptimizeDialog (getActivity(), new DialogInterface.OnClickListener () {
            @Override
            public void onClick (DialogInterface dialog, int which) {
                mIsCheckSystemBatteryOptimize = true;
            }
        }, new DialogInterface.OnClickListener () {
            @Override
            public void onClick (DialogInterface dialog, int which) {
                Toast.makeText (getActivity (), "Will pause sync until this option is enabled", Toast.LENGTH_LONG).show ();
                mIsCheckSystemBatteryOptimize = true;
            }
        });
    }

    protected void showCaseInitAddPairFolder(){
        // Shows the initial add-pair tutorial pointed at the floating action button; both showcase
        // listener methods are empty, so showing or hiding it triggers nothing here.
        ShowCaseManager.getInstance().show(mActivity, ShowCaseManager.SHOW_CASE_ID.INIT_ADD_PAIR_FOLDER, R.id.fab,
                mActivity.getString(R.string.tutorial_start), mActivity.getString(R.string.showcase_initialize), new SimpleShowcaseEventListener() {
                    @Override
                    public void onShowcaseViewHide(ShowcaseView showcaseView) {

                    }

                    @Override
                    public void onShowcaseViewShow(ShowcaseView showcaseView) {

                    }
                });
    }
}
