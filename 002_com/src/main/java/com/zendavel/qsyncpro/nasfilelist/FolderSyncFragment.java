/*
 * Shows the local folders that take part in folder sync as a browsable list and applies the user's
 * file operations there, telling the sync layer about each change. A FolderScanner built once in
 * init() walks the folders and reports back through mIFolderScannerListener. Each scan result
 * starts a QueryFileList thread that rebuilds mFileList and the adapter rows together on the UI
 * thread, so a list position always indexes mFileList. Menu actions, detail commands and
 * multi-select send deletes and moves to MultiEventThread, renames to renameFileOrFolder and
 * imports to CopyUriTask, and a rescan of the list follows that work. Sort order lives in the
 * "qsync_preferences" file, and the cast state kept by BaseChromecastListener decides whether
 * opening media goes to a cast player or to a local viewer.
 */
package com.zendavel.qsyncpro.nasfilelist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.cast.CastDevice;
import com.zendavel.chromecast.ChromeCastManager;
import com.zendavel.chromecast.MediaCastListenerImpl;
import com.zendavel.qsyncpro.Interface.IDrawerSetInfo;
import com.zendavel.qsyncpro.Interface.IServer;
import com.zendavel.qsyncpro.QsyncApplication;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonFunctions;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.DynamicPermissionManager;
import com.zendavel.qsyncpro.common.IFDEF;
import com.zendavel.qsyncpro.common.IntentDef;
import com.zendavel.qsyncpro.common.SystemConfig;
import com.zendavel.qsyncpro.common.component.FolderInfo;
import com.zendavel.qsyncpro.common.component.SearchViewExt;
import com.zendavel.qsyncpro.common.uicomponent.MultiSelectAdapter;
import com.zendavel.qsyncpro.common.videoplaybackprocess.VideoInfo;
import com.zendavel.qsyncpro.commonType.PairFolderInfo;
import com.zendavel.qsyncpro.database.SmartDeleteDatabaseManager;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.globalsettings.ChooseFolderWithPermission;
import com.zendavel.qsyncpro.globalsettings.ChooseSDCardSubFolderDialog;
import com.zendavel.qsyncpro.jsonTypeRef.qbox_get_sync_log;
import com.zendavel.qsyncpro.transferstatus.SessionManager;
import com.zendavel.qsyncpro.transferstatus.SmartDeleteManager;
import com.zendavel.qsyncpro.transferstatus.SyncFileManager;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.zendavel.qsyncpro.transferstatus.TransferTaskParam;
import com.lanmetro.base.ui.widget.dialog.QBU_MessageDialog;
import com.lanmetro.base.ui.widget.dialog.QBU_ProgressDialog;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.ui.widget.permission.QBU_DynamicPermissionCallback;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.datastruct.QCL_Cancel;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.sdcard.QCL_ExternalStoragePermissionInfo;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.sdcard.QCL_FileUtils;
import com.lanmetro.common.library.sdcard.QCL_SAFFunc;
import com.lanmetro.common.library.sdcard.QCL_Uri;
import com.lanmetro.common.library.threadpool.QCL_ThreadPool;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FileExistsException;
import org.apache.commons.io.FilenameUtils;
import org.talraren.filemanager.IconifiedText;
import org.talraren.filemanager.util.FileUtils;
import org.talraren.filemanager.util.MimeTypeParser;
import org.talraren.filemanager.util.MimeTypes;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Item taps and long presses reach the scanner's handlers, which init() wires to the adapter. Info
 * taps come in through onFileInfoClick and are forwarded to the drawer host activity.
 */
public class FolderSyncFragment extends BaseFileListFragment implements MultiSelectAdapter.OnFileInfoClickListener, MultiSelectAdapter.OnFileItemClickListener {

    /**
     * Request code for the picker started by importFile(); onActivityResult matches it and starts
     * a CopyUriTask for the picked content.
     */
    private final static int RESULT_IMPORT_FILE = 261;
    private SwipeRefreshLayout mRefreshListLayout = null;
    private FolderScanner mFolderScanner = null;
    private boolean mInit = false;
    private boolean mSupportChromeCast = false;
    private ChromeCastManager mCastManager;
    private TextView mNumberofFiles = null;
    private int showUpperMenu = View.GONE;
    /**
     * Breadcrumb segments, one FolderInfo per folder name with a leading slash, so "/a/b" is held
     * as "/a" then "/b". Rebuilt by onRefreshBreadcrumbs and onFolderClicked, and shown through
     * setCurrentFolderPath in onRefreshBreadcrumbs and init().
     */
    private LinkedList<FolderInfo> mLinkedCurrentFolderPath = new LinkedList<FolderInfo>();

    /**
     * Sort key and direction. init() loads them from the preferences, sortingTypeChanged updates
     * both the preferences and these fields, and both places pass them on to
     * FolderScanner.setSortList.
     */
    private int mCompareType = 0;
    private int mCompareDirection = 0;

    //Chrome cast
    protected BaseChromecastListener mCastListenerImpl = new BaseChromecastListener();
    /**
     * Set by any key press on the cast waiting dialog. onRemoteMediaInvoke then skips opening the
     * chosen item and clears the flag so the next attempt is not blocked.
     */
    private boolean mCancelClickItemCastProcess = false;
    /**
     * True between onDeviceConnected and onDeviceDisconnected. openFile checks it first to route
     * media through the cast listener, and onResume clears it when no cast application is
     * connected.
     */
    private boolean mConnectCastManually = false;
    /**
     * Handler returned by the waiting dialog; it receives MSG_CONNECTING_DEVICES when the wait
     * starts and MSG_CONNECT_SUCCESSFUL from onRemoteMediaInvoke.
     */
    private Handler mCastProgressHandler;
    /**
     * Name-to-type table filled by getMimeTypes() during init(); openFile(String) reads it to set
     * the type on the view intent.
     */
    private MimeTypes mMimeTypes;
    private static int MSG_CONNECTING_DEVICES = 1;
    private static int MSG_CONNECT_SUCCESSFUL = 2;
    /**
     * The QueryFileList thread for the latest scan result. onFolderScanResult interrupts a running
     * one before starting a thread for the newer result.
     */
    private Thread mQueryFileList = null;

    private QCL_ThreadPool mRefreshQsyncLogThreadPool = null;
    private String mSyncFolderPath = null;
    /**
     * Sources and destination of a move that is waiting on a storage grant.
     * showMultiMoveFileDialog sets both, and onActivityResult request code 100 starts the move
     * with them after the grant.
     */
    private ArrayList<String> mMoveFileList = null;
    private String mChooseFolder = "";
    private String mRootPath = null;
    /**
     * Four strings from the "FolderSyncActivity.GotoPath" argument, read in order as link name,
     * link type, path and password by init(). init() sets the field to null afterwards so the jump
     * runs only once.
     */
    private ArrayList<String> mParamsOfGotoPath = null;
    /**
     * Progress dialog of a running import; CopyUriTask creates it only when none is open and sets
     * it back to null in onPostExecute.
     */
    private QBU_ProgressDialog mQBU_ProgressDialog= null;
    /**
     * False while a CopyUriTask runs; onPrepareOptionsMenu disables the import item from it so a
     * second import cannot be started from the menu meanwhile.
     */
    private boolean isMenuImportEnabled = true;
    /**
     * Search flag and keyword set by enterSearchMode and reset by exitSearchMode. Back handling
     * asks FolderScanner.isInSearchMode() instead of these fields.
     */
    private boolean mInSearchMode = false;
    private String mSearchKey;
    /**
     * True while the search mask covers the list, from expanding the search field until a submit,
     * a collapse or a back press hides it.
     */
    private boolean mShowSearchMask = false;
    private SearchView mSearchView;

    /**
     * Pull-to-refresh handler. The spinner is stopped at once instead of being tied to the work,
     * then the list is rescanned, a quick sync is requested and the start notice is shown.
     */
    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            mRefreshListLayout.setRefreshing(false);
            enterRefreshEvent.onClick(null);
            showStartQuickSync(null);
        }
    };

    /**
     * Shared refresh action used by pull-to-refresh, onResume, the add-folder dialog,
     * onListNotifyChanged and MultiEventThread. It rescans the current folder and asks
     * SyncFileManager for a quick sync; calls made before init() builds the scanner or after
     * onDestroy() releases it are ignored.
     */
    private View.OnClickListener enterRefreshEvent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if(mFolderScanner != null) {
                mFolderScanner.refreshList();
                doQuickSync();
            }
        }
    };

    /**
     * Creates a subfolder in the folder being shown. When that folder needs a storage grant that
     * has not been given yet, the document picker opens with request code 101 and this listener
     * registers itself, so onActivityResult runs it again once the grant is confirmed. If the
     * current folder no longer exists, nothing happens.
     */
    private View.OnClickListener enterAddFolderEvent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            final Context mContext = getContext();
            // The real path is read once here; the dialog callback below keeps using this captured
            // value even if the user browses away before pressing OK.
            final String mCurrentSelectFolder = mFolderScanner.getRealPath();

            QCL_File selectedPath = new QCL_File(mContext, mCurrentSelectFolder);

            if (selectedPath.exists()) {
                if(selectedPath.shouldGetPermission()) {
                    QCL_ExternalStoragePermissionInfo permissionInfo = selectedPath.getPermissionInfo();
                    if (permissionInfo == null) {
                        ChooseFolderWithPermission.showChooseDocumentFolderForPermission(mActivity, mCurrentSelectFolder, 101);
                        // Registered after the picker is opened; onActivityResult request code 101
                        // reads it back, calls it and clears the registration.
                        ChooseFolderWithPermission.setAddFolderListener(enterAddFolderEvent);
                        return;
                    }
                }
                final EditText editText = new EditText(mContext);

                QBU_DialogManagerV2.showEditTextDialog(mContext, mContext.getString(R.string.new_a_folder), mContext.getString(R.string.folder_name), editText, "",
                        mContext.getString(android.R.string.ok), mContext.getString(android.R.string.cancel),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Built before the name is checked, but only used after the check
                                // passes.
                                String newPath = SyncUtils.formatPath(true, SyncUtils.formatDir(mCurrentSelectFolder), editText.getText().toString());

                                // Rejects a name containing any of * / " : ? | < >, so "a:b" shows
                                // the toast and nothing is created.
                                if (SyncUtils.isMatch("\\*|\\/|\\\"|\\:|\\?|\\||\\<|\\>", editText.getText().toString())) {
                                    Toast.makeText(mContext, R.string.path_can_not_contain_special_characters, Toast.LENGTH_LONG).show();
                                    return;
                                }

                                // An existing file or folder of that name stops the create with a
                                // notice. A successful mkdirs rescans the list and requests a
                                // quick sync through enterRefreshEvent; a failed one only shows a
                                // toast.
                                QCL_File tmpQCL_File = new QCL_File(mContext, newPath);
                                if (!tmpQCL_File.exists()) {
                                    if (tmpQCL_File.mkdirs()) {
                                        Toast.makeText(mContext, R.string.create_new_folder_success, Toast.LENGTH_LONG).show();
                                        enterRefreshEvent.onClick(null);
                                    } else {
                                        Toast.makeText(mContext, R.string.create_new_folder_fail, Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(mContext, mContext.getString(R.string.folder_exist_notify), Toast.LENGTH_LONG).show();
                                }
                            }
                        }, null);
            }
        }
    };

    @Override
    protected String getFragmentUniqueID(){
        // Key under which init(ViewGroup) registers and deinit() clears the list item listener in
        // SyncFileManager; also the interface ID sent with info taps.
        return "FolderSyncFragment";
    }

    @Override
    protected int getIdFragmentContentLayout(){
        return R.layout.hd_nas_file_list;
    }

    @Override
    protected boolean hasFragmentOptionsMenu(){
        return true;
    }

    /**
     * Receives FolderScanner events: choice-mode switches, breadcrumb updates, clicks, selection
     * actions and scan results. Scan results become mFileList through QueryFileList, and the click
     * and multi-select callbacks look items up by position in that list.
     */
    private FolderScanner.IFolderScannerListener mIFolderScannerListener = new FolderScanner.IFolderScannerListener() {

        @Override
        public void onSetListChoiceMode(int intChoiceMode) {

            // Only the no-choice and multiple-choice modes change the screen; any other mode value
            // leaves it as it is.
            switch (intChoiceMode) {
                case ListView.CHOICE_MODE_NONE:
                    showSingleSelectMode();
                    break;

                case ListView.CHOICE_MODE_MULTIPLE:
                    showMultiSelectMode();
                    break;
            }
        }

        @Override
        public void onRefreshBreadcrumbs(int intFiles, String currentPath) {
            String path = new String(currentPath);
            // An empty path is treated as the root. Splitting "/" yields no parts, so the
            // breadcrumbs become empty. For "/a/b" the parts are "", "a" and "b", and the loop
            // from index 1 adds "/a" and "/b", skipping the empty part before the first slash.
            if (path.length() <= 0) {
                path = "/";
            }

            String [] folders = path.split("/");
            mLinkedCurrentFolderPath.clear();
            for ( int i = 1; i < folders.length; ++i ){
                mLinkedCurrentFolderPath.add(new FolderInfo("/" + folders[i]));
            }
            setCurrentFolderPath(mLinkedCurrentFolderPath);
        }

        @Override
        public void onShowFab(boolean show) {
            mFragmentCallback.onShowFab(true);
        }

        @Override
        public void onFolderScanResult(ArrayList<IconifiedText> directoryEntries, String resultOfFolderAndFile) {

            // A rebuild that is still running is interrupted, which sets its stop flag and cancels
            // its session request, before a thread for this newer result starts.
            if (mQueryFileList != null) {
                if (mQueryFileList.isAlive()){
                    mQueryFileList.interrupt();
                }
                mQueryFileList = null;
            }

            mQueryFileList = new QueryFileList(directoryEntries, resultOfFolderAndFile);
            mQueryFileList.start();
        }

        @Override
        public void onClickFile(ArrayList<Integer> positionList) {

            if (positionList == null || positionList.size() == 0) {
                return;
            }

            // Only a single-item click opens anything; two or more positions are ignored here. The
            // position indexes mFileList, which QueryFileList fills in the same order as the
            // adapter rows.
            if (positionList.size() == 1) {
                int position = positionList.get(0);
                FileItem fileItem = mFileList.get(position);
                openFile(fileItem, position);
            }

        }

        @Override
        public void onClickFolder(String szFolderPath) {

        }

        @Override
        public void onSelectFile(ArrayList<Integer> positionList) {

            if (positionList == null || positionList.size() == 0) {
                return;
            }

            if (positionList.size() != 1) {
                String str = "";
                for (Integer position : positionList) {
                    FileItem fileItem = mFileList.get(position);
                    str = str + fileItem.getName() + ",";
                }
            }
        }

        @Override
        public void onMultiDeleteFile(ArrayList<Integer> positionList) {

            if (positionList == null || positionList.size() == 0) {
                return;
            }

            // The dialog copies the paths out of mFileList before any worker starts, so positions
            // must still match the current list when this is called.
            showMultiDeleteFileDialog(positionList);
        }

        @Override
        public void onMultiMoveFile(ArrayList<Integer> positionList) {
            if (positionList == null || positionList.size() == 0) {
                return;
            }

            // The move dialog reads mFileList only after a destination is chosen, so the positions
            // must still match the list at that point.
            showMultiMoveFileDialog(positionList);
        }

        @Override
        public void onSelectAll(boolean selectAll) {
            if (mFileListView!=null){
                mFileListView.selectAll(selectAll);
            }
        }

        // May be called off the UI thread, so the adapter update is posted to the UI thread and
        // dropped if the activity has been destroyed by then.
        @Override
        public void notifyDataSetChanged() {
            if (mFileListView != null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mActivity != null && !mActivity.isDestroyed()) {
                            mFileListView.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    };

    /**
     * Handed to FolderScanner in init(); handleMessage adds nothing to the default behaviour.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * True from init() until onDestroy(), the span in which mFolderScanner is set.
     */
    public final boolean isFolderScannerExist(){
        if ( null == mFolderScanner ){
            return false;
        }
        else{
            return true;
        }
    }

    /**
     * Entered when the scanner switches to multiple choice. Pull-to-refresh is disabled so a swipe
     * cannot reload the list under a selection, the adapter enters action mode and the filter bar
     * is hidden.
     */
    private void showMultiSelectMode() {
        mRefreshListLayout.setEnabled(false);
        if (mFileListView != null) {
            mFileListView.setActionMode(true);
        }
        setFilterLayoutEnable(false);
        ((RelativeLayout)mRootView.findViewById(R.id.filterLayout)).setVisibility(View.GONE);
        ShowHideUpperMenu(View.GONE);
    }

    /**
     * Back to single choice. Pull-to-refresh is enabled again and the stored selection is cleaned
     * through cleanSelectItemPosition; QueryFileList reads that selection through
     * getSelectItemPosition on its next rebuild.
     */
    private void showSingleSelectMode() {
        mRefreshListLayout.setEnabled(true);
        cleanSelectItemPosition();
        if (mFileListView != null) {
            mFileListView.setActionMode(false);
        }
        try {
            ShowHideUpperMenu(View.GONE);
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    public void ShowHideUpperMenu(int action) {
        showUpperMenu = action;
    }

    private void setFilterLayoutEnable(boolean enable) {
        if (enable == false) {
            ((RelativeLayout)mRootView.findViewById(R.id.filterLayout)).setVisibility(View.GONE);
        } else {
            ((RelativeLayout)mRootView.findViewById(R.id.filterLayout)).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the server from the hosting IServer activity, the saved view type and any go-to-path
     * arguments, then marks that server as the current login in SystemConfig and SyncFileManager.
     * Views are not touched here; onStart() builds them through init().
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        mAllowSubThumbnailChanged = false;
        mCastManager = QsyncApplication.getCastManager(mActivity);
        if (mActivity instanceof IServer) {
            mServer = ((IServer) mActivity).getServer();
        }

        loadViewType();

        Bundle data = getArguments();
        if (data != null) {
            mParamsOfGotoPath = data.getStringArrayList("FolderSyncActivity.GotoPath");
        }

        if (mServer != null) {
            // Both calls are skipped when the host supplied no server, so later code that reads
            // mServer expects a host that does.
            SystemConfig.setCurrentLoginServer(getContext(), mServer.getUniqueID(), true);
            SyncFileManager.getInstance(mActivity).setLoginServer(mServer);
        }
    }

    /**
     * Releases the scanner and clears the field. After this, enterRefreshEvent, the
     * MultiEventThread refresh and the quick-sync listener all skip their rescans because they
     * test the field for null.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if(mFolderScanner != null){
            mFolderScanner.release();
            mFolderScanner = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Captured before checkPermission. If the grant arrives later, onPermissionsGranted sees
        // false here and runs onResume again; that second run sees true, so it proceeds and does
        // not recurse a second time.
        final boolean hasStoragePermission = DynamicPermissionManager.getInstance().hasStoragePermission(mActivity);
        DynamicPermissionManager.getInstance().checkPermission(mActivity, 200, new QBU_DynamicPermissionCallback() {
            @Override
            public void onPermissionsGranted() {
                if (hasStoragePermission == false) {
                    FolderSyncFragment.this.onResume();
                    // Restarts SyncFileManager's file observer thread once storage access is
                    // granted, next to the rerun of onResume.
                    SyncFileManager.getInstance(mActivity).prepareFileObserverThread("retryItemProcess");
                }
            }

            @Override
            public void onPermissionsDenied(ArrayList<Integer> notGrantedPermissionIdList) {
                Toast.makeText(mActivity, mActivity.getString(R.string.str_collection_no_permission), Toast.LENGTH_LONG).show();
            }
        });
        // Without storage permission nothing below runs: no refresh, no sync-folder check and no
        // cast listener setup.
        if(hasStoragePermission == false){
            return;
        }
        // A sync folder that no longer exists locally stops every folder sync for this server,
        // shows an error naming the path and switches the drawer to the offline menu. The method
        // returns without refreshing the list.
        if (mSyncFolderPath != null) {
            File file = new File(mSyncFolderPath);
            boolean fileExists = file.exists();
            if (fileExists == false) {
                SyncFileManager.getInstance(mActivity).StopAllFolderSync( mServer.getUniqueID(), null, false);
                String alertMessage = getString(R.string.NotFoundFolderSyncFolderAtLocal, mSyncFolderPath);
                QBU_DialogManagerV2.showMessageDialog(mActivity, getString(R.string.error), alertMessage, R.string.qbu_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                if( mActivity instanceof IDrawerSetInfo ){
                    ((IDrawerSetInfo)mActivity).setOfflineBrowsingSlideMenu();
                }
                return;
            }
        }
        // Normal path: rescan with a quick sync, then attach the cast listener. Manual-cast mode
        // is cleared when no cast application is connected, so openFile does not wait on a device
        // that is gone.
        enterRefreshEvent.onClick(null);

        if (mCastManager != null) {
            mCastManager.setCastListener(mCastListenerImpl);
            if (!mCastManager.isApplicationConnected()) {
                mConnectCastManually = false;
            }
        }
    }

    @Override
    public String getActionBarTitleString() {
        return getString(R.string.my_device);
    }

    @Override
    protected boolean init(ViewGroup rootView) {
        // Runs with the inflated layout before init(): stores the root view, registers the item
        // listener under this fragment's ID and wires pull-to-refresh. deinit() removes the same
        // registration by passing null under the same ID.
        mRootView = rootView;
        SyncFileManager.getInstance(mActivity).setOnNasFileListItemListener(this.getFragmentUniqueID(), mIOnListItemListener);
        mRefreshListLayout = mRootView.findViewById(R.id.refresh_swipe_refresh_layout);
        mRefreshListLayout.setOnRefreshListener(mOnRefreshListListener);
        return true;
    }

    @Override
    protected void deinit() {
        SyncFileManager.getInstance(mActivity).setOnNasFileListItemListener(this.getFragmentUniqueID(), null);
    }

    @Override
    public void onStart(){
        super.onStart();

        // Views and scanner are built on the first start only; mInit stops later starts from
        // building them again.
        if (mInit == false) {
            init();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.activity_local_file_list_actions, menu);
        // SearchViewExt is given the inflated menu, so this call has to come after inflate.
        this.prepareSearchViewMenuItem(menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Adjusts menu items to the list state. Until init() has built the scanner, only the cast
     * button step runs. In single-choice mode, sorting needs more than one item, edit and view
     * need at least one, and the view icon alternates with mListViewType.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        if (mSupportChromeCast == true) {
            if (mCastManager != null) {
                mCastManager.addMediaRouterButton(menu, R.id.action_media_route);
            }
        }

        if(mActivity == null || mFolderScanner == null) {
            return;
        }

        // With a drawer open the host hides all items; the steps below still run and can set some
        // of them visible again.
        if(mActivity instanceof IDrawerSetInfo && ((IDrawerSetInfo)mActivity).isDrawersOpen()){
            ((IDrawerSetInfo)mActivity).hideAllMenuItems(menu);
        }

        boolean isMultiSelectMode = mFolderScanner.isMultiSelectMode();
        if (isMultiSelectMode == false) {

            int[] actionMode = new int[]{R.id.action_media_route, R.id.action_view, R.id.action_edit, R.id.action_sorting};
            boolean canShowMenuActionMode = false;
            if ( mFileList != null && mFileList.size() > 0 ) {
                canShowMenuActionMode = true;
            }
            for (int i = 0; i < actionMode.length; i++) {
                MenuItem item = menu.findItem(actionMode[i]);
                if (item != null) {
                    if (actionMode[i] == R.id.action_sorting) {
                        // Sorting reads mFileList directly; with zero or one item there is nothing
                        // to reorder, so the item is hidden.
                        if (mFileList.size()>1){
                            item.setVisible(true);
                        }else{
                            item.setVisible(false);
                        }
                    } else if (actionMode[i] == R.id.action_media_route) {
                        if (mSupportChromeCast == true) {
                            item.setVisible(true);
                        }
                        else {
                            item.setVisible(false);
                        }
                    } else {
                        if(canShowMenuActionMode){
                            item.setVisible(true);
                        }else{
                            item.setVisible(false);
                        }
                        if(actionMode[i] == R.id.action_view){
                            if (mListViewType){
                                item.setIcon(R.drawable.qbu_ic_actionbar_view_module);
                            }else{
                                item.setIcon(R.drawable.qbu_ic_actionbar_view_list);
                            }
                        }

                    }
                }
            }
        }

        setSyncMenuIcon(menu);

        String path = mFolderScanner.getRealPath();
        // A null real path hides both add-folder and import, since both of them write into that
        // folder.
        menu.findItem(R.id.action_add_folder).setVisible(path == null ? false : true);

        if (IFDEF.SHOW_INITIAL_SETUP_MENU_OPTION){
            menu.findItem(R.id.action_init).setVisible(true);
        }

        // Search is hidden while the scanner is at its root.
        menu.findItem(R.id.action_search).setVisible(!mFolderScanner.isAtRoot());
        menu.findItem(R.id.action_import).setVisible(path == null ? false : true);
        // Disabled while CopyUriTask runs; the task calls invalidateOptionsMenu at its start and
        // end so this is evaluated again.
        menu.findItem(R.id.action_import).setEnabled(isMenuImportEnabled);

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Each action is handled here, and the item is still passed on to the base class
        // afterwards.
        switch (item.getItemId()) {
            case R.id.action_sorting:
                showSortingOptionMenu();
                break;
            case R.id.action_edit:
                // Edit enters multi-select by replaying a long press on position 0 through the
                // scanner's own listener, with a null view.
                if ( ! mFolderScanner.isMultiSelectMode() ) {
                    View fakeView = new View(mActivity);
                    fakeView.setTag(R.id.action_edit);
                    mFolderScanner.mOnItemLongClickListener.onItemLongClick(0, null);
                }
                break;
            case R.id.action_add_folder:
                enterAddFolderEvent.onClick(null);
                break;
            case R.id.action_view:
                // Flips between list and grid; onPrepareOptionsMenu swaps the view icon to match.
                viewTypeChanged(!mListViewType);
                break;
            case R.id.action_sync:
                // Same sequence as pull-to-refresh: rescan, quick sync, start notice.
                mFolderScanner.refreshList();
                doQuickSync();
                showStartQuickSync(null);
                break;
            case R.id.action_sync_again:
                // Starts a full folder-sync scan for the server of the hosting activity, which
                // must implement IServer for this cast to work.
                QCL_Server server = ((IServer)mActivity).getServer();
                FolderSyncPairManager.getInstance(getContext()).startFolderSyncFullScan(server.getUniqueID(), null);
                break;
            case R.id.action_import:
                importFile();
                break;
            case R.id.action_init:
                // Restarts FolderSyncActivity in initial-setup mode for this server;
                // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing instance of it.
                Intent intent = new Intent();
                intent.putExtra(IntentDef.InitialSetup, true);
                intent.putExtra("SERVER_UNIQUE_ID", mServer.getUniqueID());
                intent.putExtra("server", mServer);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(getContext(), FolderSyncActivity.class);
                getActivity().startActivity(intent);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void prepareSearchViewMenuItem(Menu menu) {
        // Wires the search field. Expanding shows a mask over the list, collapsing hides it and,
        // in search mode, runs the back logic; submitting hides it and starts a search if the name
        // check passes.
        SearchViewExt searchViewExt = new SearchViewExt(mActivity, menu, mRootView, new SearchViewExt.ISearchViewCallback() {

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                FrameLayout root = (FrameLayout) mRootView.findViewById(R.id.search_mask);
                if (root != null) {
                    root.setVisibility(View.VISIBLE);
                    mShowSearchMask = true;
                }
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                FrameLayout root = (FrameLayout) mRootView.findViewById(R.id.search_mask);
                if (root != null) {
                    root.setVisibility(View.GONE);
                    mShowSearchMask = false;
                }
                // Collapsing the field while the scanner is in search mode runs the same steps as
                // a back press, so the list goes back to the folder where the search began when
                // that rule applies.
                if (isInSearchMode()) {
                    processBackPressed();
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                FrameLayout root = (FrameLayout) mRootView.findViewById(R.id.search_mask);
                if (root != null) {
                    root.setVisibility(View.GONE);
                    mShowSearchMask = false;
                }
                // The query is checked like a file name; a query that fails shows a warning and no
                // search starts.
                if(CommonFunctions.validateFileName(query) == false){
                    QBU_MessageDialog.show(mActivity, R.string.warning, R.string.str_folder_name_is_empty);
                } else {
                    enterSearchMode(query);
                }
                return false;
            }

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }

            @Override
            public void OnExitSearchMode() {
                exitSearchMode();
            }
        });
        mSearchView = (SearchView) searchViewExt.initActionView();
    }

    /**
     * Stores the keyword, shows it as a label above the list and asks the scanner to search with
     * it.
     */
    private void enterSearchMode(String keyword) {
        this.mSearchKey = keyword;
        mInSearchMode = true;
        TextView el = (TextView) mRootView.findViewById(R.id.SearchKeyword);
        el.setVisibility(View.VISIBLE);
        String name = getString(R.string.search) + " : " + mSearchKey;
        if (el != null) {
            el.setText(name);
        }
        if (mFolderScanner != null) {
            mFolderScanner.doSearch(keyword);
        }

    }

    /**
     * Clears the keyword, hides the label and tells the scanner to leave search.
     */
    private void exitSearchMode() {
        mSearchKey = "";
        mInSearchMode = false;
        TextView el = (TextView) mRootView.findViewById(R.id.SearchKeyword);
        el.setVisibility(View.GONE);
        if (mFolderScanner != null) {
            mFolderScanner.exitSearch();
        }
    }

    private boolean isInSearchMode() {
        // Reads the scanner's state instead of mInSearchMode, so it needs init() to have built the
        // scanner.
        return mFolderScanner.isInSearchMode();
    }

    /**
     * Ignores a choice equal to the current one, then saves the new choice under the same keys
     * that init() and QueryFileList read, and sorts again through a rescan. commit() writes
     * synchronously, so the values are stored before the rescan starts.
     */
    @Override
    protected void sortingTypeChanged(int previousType, int previousDirection, int newType, int newDirection) {
        if (previousType == newType && previousDirection == newDirection) {
            return;
        }
        if (mActivity == null) {
            return;
        }

        SharedPreferences.Editor prefsEditor = mActivity.getSharedPreferences("qsync_preferences", 0).edit();
        prefsEditor.putInt("file_list_sorting_type", newType);
        prefsEditor.putInt("file_list_sorting_direction", newDirection);
        prefsEditor.commit();
        mCompareType = newType;
        mCompareDirection = newDirection;

        if (mFolderScanner != null) {
            mFolderScanner.setSortList(mCompareType, mCompareDirection);
            mFolderScanner.refreshList();
        }
    }

    /**
     * One-time setup called from onStart(): creates mFileList, restores breadcrumbs and sort
     * order, finds the list and grid views, builds the scanner, then connects the adapter's
     * callbacks to the scanner. The sort is set on the scanner before any pending go-to-path jump,
     * so the first listing comes out in the saved order.
     */
    private void init() {
        mInit = true;
        if (mFileList == null) {
            mFileList = new ArrayList<FileItem>();
        }


        // Marks the drawer entry named by the first breadcrumb with its slashes removed; the host
        // must be a FolderSyncActivity for this cast.
        if ( null != mLinkedCurrentFolderPath && mLinkedCurrentFolderPath.size() > 0 ) {
            ((FolderSyncActivity)mActivity).setItemFolderSelected(mLinkedCurrentFolderPath.get(0).getRealName().replace("/", ""), true);
        }

        setCurrentFolderPath(mLinkedCurrentFolderPath);

        SharedPreferences prefs = mActivity.getSharedPreferences("qsync_preferences", 0);
        // Zero is the default for both values when nothing has been saved yet.
        mCompareType = prefs.getInt("file_list_sorting_type", 0);
        mCompareDirection = prefs.getInt("file_list_sorting_direction", 0);

        mListView = (ListView) mRootView.findViewById(R.id.MediaCenterListView);
        mListView.setVisibility(View.GONE);
        mGridView = (GridView) mRootView.findViewById(R.id.MediaCenterGridView);

        mActivity.getSharedPreferences("qsync_preferences", 0).getBoolean("folder_sync_is_enabled", false);

        if (mFolderScanner == null) {
            // Built once per fragment instance; its listener, handler and server ID tie scan
            // events back to this class, and onDestroy() releases it.
            mFolderScanner = new FolderScanner(mRootView, mActivity, mServer.getUniqueID(), mHandler, mIFolderScannerListener);
            mFolderScanner.setSortList(mCompareType, mCompareDirection);
            mFolderScanner.setRootFolder("");

            if ( null != mParamsOfGotoPath ) {
                showPath(mParamsOfGotoPath.get(0), mParamsOfGotoPath.get(1), mParamsOfGotoPath.get(2), mParamsOfGotoPath.get(3));
                mParamsOfGotoPath = null;
            }
        }

        initFolderView(mRootView);

        mFileListView.setOnImageLoadingListener(mFolderScanner.mOnImageLoadingListener);

        if (mFileListView != null) {
            // Taps, long presses and taps in multiple-choice mode from the adapter all go to the
            // scanner's handlers, which is why openFile sends folder taps back to singleEvent.
            setDetailInfoType(3);
            setOnItemClickCallbackListener(mFolderScanner.singleEvent);
            setOnItemLongClickCallbackListener(mFolderScanner.mOnItemLongClickListener);
            setOnItemClickInMultipleModeCallbackListener(mFolderScanner.onMultiSelectModeItemCheckedStatusEvent);
        }

        setFileDetailType(4);
        displayFilesByViewType();

        // Loads the MIME table now; a malformed resource throws from here and stops init().
        getMimeTypes();

        mNumberofFiles = (TextView) mRootView.findViewById(R.id.FileNumbers);
    }

    /**
     * Decides how a tapped entry opens. Folders go to the scanner's click handler by position. For
     * other entries, a manual cast connection stores the item on the cast listener and either
     * waits for the device or opens the matching player; an already connected cast application
     * opens the player directly; otherwise videos go to the player picker and other files to an
     * external viewer.
     */
    private void openFile(FileItem fileItem, int position) {
        FileItem fileItemDeepCopy = new FileItem(fileItem);
        if(fileItemDeepCopy.getType().equals(CommonResource.FOLDER_TYPE) == false){
            if (mConnectCastManually && mCastManager != null) {
                mCastListenerImpl.setFileItem(fileItemDeepCopy, fileItemDeepCopy.getType());
                // When the cast application is not connected yet, the item stored on
                // mCastListenerImpl is opened later by onRemoteMediaInvoke, unless the wait is
                // cancelled by a key press.
                if (mCastManager.isApplicationConnected() == false) {
                    showWaitCastProcessDlg(fileItemDeepCopy.getType());
                } else {
                    if (fileItemDeepCopy.getType().equals(CommonResource.AUDIO_TYPE)) {
                        gotoAudioPlayer(fileItemDeepCopy);
                    } else if (fileItemDeepCopy.getType().equals(CommonResource.PHOTO_TYPE)) {
                        gotoPhotoPlayer(fileItemDeepCopy);
                    } else if (fileItemDeepCopy.getType().equals(CommonResource.VIDEO_TYPE)) {
                        gotoVideoPlayer(fileItemDeepCopy);
                    }
                }
            } else if (mCastManager != null && mCastManager.isApplicationConnected()) {
                if (fileItemDeepCopy.getType().equals(CommonResource.AUDIO_TYPE)) {
                    gotoAudioPlayer(fileItemDeepCopy);
                } else if (fileItemDeepCopy.getType().equals(CommonResource.PHOTO_TYPE)) {
                    gotoPhotoPlayer(fileItemDeepCopy);
                } else if (fileItemDeepCopy.getType().equals(CommonResource.VIDEO_TYPE)) {
                    gotoVideoPlayer(fileItemDeepCopy);
                }
            } else if (fileItemDeepCopy.getType().equals(CommonResource.VIDEO_TYPE)) { //play local video by UI
                // The media URL and the duration lookup both join folder path, "/" and name, so
                // "/x/y" and "a.mp4" give "/x/y/a.mp4".
                VideoInfo videoInfo = new VideoInfo(0, false);
                videoInfo.setMediaURL(fileItemDeepCopy.getPath() + "/" + fileItemDeepCopy.getName());
                fileItemDeepCopy.setDuration(String.valueOf(FileUtils.getLocalFileDuration(fileItemDeepCopy.getPath()+"/"+fileItemDeepCopy.getName())));
                CommonResource.showVideoPlayerSelectDlg(getActivity(), null, fileItemDeepCopy, videoInfo);
            } else { //open file text mode and other files
                // Files that are not video pass getPath() alone to openFile(String).
                openFile(fileItemDeepCopy.getPath());
            }
            return;
        }else{//the others are directory
            mFolderScanner.singleEvent.onItemClick(null, null, position, 0);
        }
    }

    /**
     * Asks for confirmation showing the item count. On OK it leaves multi-select, turns positions
     * into paths (folders passed through SyncUtils.formatDir) and hands them to a
     * MultiEventThread. The paths are copied out before the thread starts, so later rebuilds of
     * mFileList do not change what is deleted, and the caller's list is cleared.
     */
    private final void showMultiDeleteFileDialog(@NonNull final ArrayList<Integer> selectedPositionList) {

        String numberOfItems = String.valueOf(selectedPositionList.size());

        QBU_DialogManagerV2.showMessageDialog(mActivity, getString(R.string.delete)
                , getString(R.string.really_delete_multiselect, numberOfItems),
                false, "",
                null,
                android.R.string.ok, android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        mFolderScanner.leaveMultiSelectMode();

                        ArrayList<String> selectedFileList = new ArrayList<>();
                        for (Integer position : selectedPositionList) {
                            FileItem item = mFileList.get(position);
                            selectedFileList.add(CommonResource.isFolderType(item.getType()) ? SyncUtils.formatDir(item.getPath()) : item.getPath());
                        }
                        selectedPositionList.clear();

                        FolderSyncFragment.MultiEventThread multiThread = new FolderSyncFragment.MultiEventThread(FolderSyncFragment.MultiEventThread.ACTION_DELETE, selectedFileList);
                        multiThread.start();
                    }
                }, null);

    }

    private void showHintSmartDelete() {
    }

    /**
     * Lets the user pick a destination, then moves the selected items there. If the destination
     * needs a storage grant that has not been given, the sources and destination are kept in
     * mMoveFileList and mChooseFolder and the permission picker opens; otherwise the move thread
     * starts at once.
     */
    private final void showMultiMoveFileDialog(ArrayList<Integer> positionList) {
        final ArrayList<Integer> selectedPositionList = positionList;
        ChooseSDCardSubFolderDialog.show(mActivity, "/", "", new ChooseSDCardSubFolderDialog.OnChooseFolderDialogListener() {
            @Override
            public void onChooseFolder(String path, View.OnClickListener clickListener) {
                // The destination gets a trailing slash, so "/x/y" becomes "/x/y/";
                // MultiEventThread removes it again with formatDirNoEndSeparator before building
                // new paths.
                if (path.charAt(path.length() - 1) != '/') {
                    path += "/";
                }
                mFolderScanner.leaveMultiSelectMode();
                final QCL_File destQCL_File = new QCL_File(mActivity, path);

                ArrayList<String> selectedFileList = new ArrayList<>();
                for (Integer position : selectedPositionList) {
                    FileItem item = mFileList.get(position);
                    selectedFileList.add(CommonResource.isFolderType(item.getType()) ? SyncUtils.formatDir(item.getPath()) : item.getPath());
                }
                selectedPositionList.clear();

                // Stored on both branches, so the fields always describe the most recent move
                // choice.
                mMoveFileList = selectedFileList;
                mChooseFolder = path;

                boolean shouldGetPermission = destQCL_File.shouldGetPermission();
                QCL_ExternalStoragePermissionInfo permissionInfo = destQCL_File.getPermissionInfo();
                if (shouldGetPermission && permissionInfo == null) {
                    ChooseFolderWithPermission.showChooseDocumentFolderForPermission(mActivity, path);
                } else {
                    FolderSyncFragment.MultiEventThread multiThread = new FolderSyncFragment.MultiEventThread(FolderSyncFragment.MultiEventThread.ACTION_MOVE, selectedFileList, path);
                    multiThread.start();
                }

            }
        }, 2);
    }

    /**
     * Forwards an info tap to the drawer host together with this fragment's ID; a host that is not
     * IDrawerSetInfo receives nothing.
     */
    @Override
    public void onFileInfoClick(boolean isLongPress
            , int position
            , FileItem fileItem
            , Drawable image
            , QCL_Server server
            , QCL_Session qcl_session) {
        if(mActivity instanceof IDrawerSetInfo){
            ((IDrawerSetInfo)mActivity).notifyFileInfoClick(  getFragmentUniqueID() //String interfaceID
                    , isLongPress //boolean isLongPress
                    , position //int position
                    , fileItem //FileItem fileItem
                    , image // Drawable image
                    , server // QCL_Server server
                    , qcl_session // QCL_Session qcl_session
                    , 2 //int showInfoType
            );
        }
    }

    @Override
    public void onFileItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public boolean onFileItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }

    /**
     * Runs a command chosen from an item's detail menu after the base class has handled it, and
     * stops in advanced search mode. Command 0 opens the item. Commands 1 to 19, 21 and 22 need a
     * network and a valid position; among them only delete, move, rename, share, share now and the
     * two fetch commands act here, and other values do nothing more.
     */
    @Override
    protected void doFileDetailCommand(boolean isLongPress, int position, int selectFileDetailItemPosition) {
        super.doFileDetailCommand(isLongPress, position, selectFileDetailItemPosition);

        if( CommonResource.isInAdvancedSearchMode() ) {
            return;
        }

        FileItem selectedItem;
        switch (selectFileDetailItemPosition) {
            case 0: // open
                openFile(mFileList.get(position), position);
                return;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 21:
            case 22:
                // The network is checked before the position, so without a network even delete,
                // move and rename, which work on local files, show the no-network toast.
                if (!QCL_NetworkCheck.networkIsAvailable(getActivity())) {
                    Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                    return;
                }
                // A position past the end, for example after the list was rebuilt shorter, leaves
                // selectedItem null and the command is dropped.
                if (mFileList != null && position < mFileList.size()) {
                    selectedItem = mFileList.get(position);
                } else {
                    selectedItem = null;
                }
                if (null == selectedItem) {
                    return;
                }
                String currentPath;

                if (selectedItem.getSearchPath() != null && !selectedItem.getSearchPath().equals("")) {//search
                    currentPath = selectedItem.getSearchPath();
                } else {
                    currentPath = getCurrentFolderPath();
                }
                QCL_Server curServer = ((IServer) mActivity).getServer();
                QCL_File sourceFile = new QCL_File(mActivity, selectedItem.getPath());
                switch (selectFileDetailItemPosition) {
                    // Delete and move reuse the multi-item dialogs with a one-element position
                    // list.
                    case 8: { // delete
                            ArrayList<Integer> positionList = new ArrayList<>();
                            positionList.add(position);
                            showMultiDeleteFileDialog(positionList);
                        }
                        break;
                    case 7: // move
                        ArrayList<Integer> positionList = new ArrayList<>();
                        positionList.add(position);
                        showMultiMoveFileDialog(positionList);
                        break;
                    case 5: // rename
                        // Rename works on a QCL_File built from the item's path and keeps the item
                        // for its server ID and local path.
                        showRenameFileDialog(sourceFile, selectedItem);
                        break;
                    case 2: // share
                        FileOperateManager.getInstance(mActivity).LocalShareFile(mActivity, sourceFile);
                        break;
                    case 17: // share now
                        FileOperateManager.getInstance(mActivity).LocalShareNow(mActivity, sourceFile);
                        break;
                    case 21: // fetch all deleted items from the NAS
                        // Removes the smart-delete records for the item's remote folder. Only when
                        // at least one record was removed is the folder rescanned, and a toast is
                        // posted to the UI thread once that rescan's stop callback runs.
                        String remotePath = FolderSyncPairManager.getInstance(mActivity).getFolderSyncRemoteDir(selectedItem.getServerUniqueId(), selectedItem.getDownloadDestPath());
                        ArrayList<String> items = new ArrayList<String>(Arrays.asList(remotePath));
                        int count = SmartDeleteManager.getInstance().deleteSmartDelete("FOLDER_DETAIL_CMD_FETCH_ALL_DELETED_ITEM_FROM_NAS", selectedItem.getServerUniqueId(), items);
                        if (count > 0) {
                            SyncFileManager.getInstance(mActivity).ReScanFolderSync(false, new SyncFileManager.OnSetFolderSync() {
                                @Override
                                public void onStopFinish(String szServerUniqueId, boolean bIgnoreCheckOrblockPerm, boolean bRemoveLogAuto) {
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mActivity != null && !mActivity.isDestroyed()){
                                                Toast.makeText(mActivity, mActivity.getString(R.string.completed), Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    });
                                }
                            }, null, items, items);
                        }
                        break;
                    case 22: // fetch all failed items from the NAS
                        // Each smart-delete record under the item's remote folder is turned into a
                        // delete log entry and then removed. The remote file path is the record's
                        // target path followed by its name, so "/r/" and "f.txt" give "/r/f.txt",
                        // and its local path comes from getFolderSyncLocalDir.
                        String path = FolderSyncPairManager.getInstance(mActivity).getFolderSyncRemoteDir(selectedItem.getServerUniqueId(), selectedItem.getDownloadDestPath());
                        List<FileItem> fileItemList = SmartDeleteDatabaseManager.getInstance().queryItemList(selectedItem.getServerUniqueId(), Arrays.asList(path));
                        if (fileItemList != null && fileItemList.size() > 0) {
                            for (FileItem fi : fileItemList) {
                                String remoteFilePath = fi.getTargetPath() + fi.getName();
                                String localFilePath = FolderSyncPairManager.getInstance(mActivity).getFolderSyncLocalDir(selectedItem.getServerUniqueId(), remoteFilePath);
                                boolean isFolder = fi.isFolderType();
                                // An empty size is logged as null and an empty time as "".
                                String fileSize = SyncUtils.isStringNotEmpty(fi.getSize()) ? fi.getSize() : null;
                                String fi_time = SyncUtils.isStringNotEmpty(fi.getTime()) ? fi.getTime() : "";

                                qbox_get_sync_log.Data data = new qbox_get_sync_log.Data(
                                        isFolder,
                                        124,
                                        fileSize,
                                        fi_time,
                                        "", remoteFilePath,
                                        localFilePath, "", TransferTaskParam.SyncType.FOLDER_SYNC);
                                SyncFileManager.getInstance(mActivity).genDeleteQsyncLog("CMD_SYNC_THIS_FOLDER_NOW", isFolder, remoteFilePath, localFilePath, curServer, data);
                                SmartDeleteManager.getInstance().deleteSmartDelete("CMD_SYNC_THIS_FOLDER_NOW", isFolder, selectedItem.getServerUniqueId(), remoteFilePath);
                            }
                        }
                        break;
                }
                break;
        }

    }

    /**
     * Shows the rename dialog filled with the current name; for files the label switches to the
     * file-name string. OK renames and rescans. The keyboard is requested 200 ms after the dialog
     * opens so the field already holds focus.
     */
    private void showRenameFileDialog(final QCL_File sourceFile, final FileItem origFileItem) {

        LayoutInflater layoutInflater = LayoutInflater.from(mActivity);

        View dialogView = layoutInflater.inflate(R.layout.dialog_new_folder, null);
        TextView foldernametext = (TextView) dialogView.findViewById(R.id.foldernametext);

        if (null != foldernametext) {
            if (false == sourceFile.isDirectory()) {
                foldernametext.setText(R.string.file_name);
            }
        }

        final EditText et = (EditText) dialogView.findViewById(R.id.foldername);
        et.setText(sourceFile.getName());
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);
        alertDialogBuilder.setTitle(R.string.menu_rename)
                .setView(dialogView)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                renameFileOrFolder(sourceFile, origFileItem, et.getText().toString());
                                mFolderScanner.refreshList();
                            }
                        })
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });

        AlertDialog dialog = alertDialogBuilder.create();
        dialog.show();
        et.requestFocus();

        et.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(et, 0);
            }
        }, 200);
    }

    /**
     * Renames on disk, then tells the sync layer. A new name with no dot gets the extension that
     * FileUtils.getExtension returns for the old name appended; a name containing a dot is used as
     * typed. A failed move returns before any sync event, so the sync side only hears about
     * renames that took place.
     */
    private void renameFileOrFolder(QCL_File source, FileItem origFileItem, String newName) {
        String newExtension;
        if (newName != null && newName.length() > 0) {
            int dotposition = newName.lastIndexOf('.');
            if (dotposition < 0) {
                newExtension = FileUtils.getExtension(source.getName());
                newName += newExtension;
            }
        }

        String path = source.getAbsolutePath();
        // Parent folder of the source, so "/x/y/a.txt" gives "/x/y"; the renamed entry stays in
        // the same folder.
        String newPath = path.substring(0, path.lastIndexOf('/'));

        QCL_File dest = new QCL_File(mActivity, newPath, newName);

        // The external-storage test uses the FileItem's local path, not the QCL_File, against the
        // formatted primary external storage directory.
        String sdCardPath = SyncUtils.formatDir(Environment.getExternalStorageDirectory().getPath());
        SyncFileManager syncFileManager = SyncFileManager.getInstance(mActivity);
        String szServerUniqueId = origFileItem.getServerUniqueId();
        String oldPath = origFileItem.getLocalPath();
        boolean isFolder = source.isDirectory();
        boolean oldPathIsOnSdCard = oldPath.startsWith(sdCardPath);


        try {
            if (isFolder) {
                QCL_FileUtils.moveDirectory(source, dest);
            } else {
                QCL_FileUtils.moveFile(source, dest);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        // Events are raised only when SyncFileManager asks for manual change checks and the old
        // path is outside the primary external storage directory.
        if (syncFileManager.isNeedCheckFileChangeByManual() && oldPathIsOnSdCard == false) {

            String oldPathParent;
            String oldPathName;
            String srcPath;
            String dstPath;

            // Folders use the folder-aware parent and name helpers and a dir-formatted
            // destination; files split the old path with FilenameUtils and keep the item's name.
            if (isFolder) {
                oldPathParent = SyncUtils.getParentFolderDir(oldPath);
                oldPathName = SyncUtils.getParentFolderName(oldPath);
                srcPath = FolderSyncPairManager.getInstance(mActivity).getFolderSyncRemoteDir(origFileItem.getServerUniqueId(), oldPath);
                dstPath = FolderSyncPairManager.getInstance(mActivity).getFolderSyncRemoteDir(origFileItem.getServerUniqueId(), SyncUtils.formatDir(dest.getPath()));

            } else {
                oldPathParent = FilenameUtils.getFullPath(oldPath);
                oldPathName = origFileItem.getName();
                srcPath = FolderSyncPairManager.getInstance(mActivity).getFolderSyncRemoteDir(origFileItem.getServerUniqueId(), oldPath);
                dstPath = FolderSyncPairManager.getInstance(mActivity).getFolderSyncRemoteDir(origFileItem.getServerUniqueId(), dest.getPath());
            }

            // The path marked in the detect filter is the pair's remote path when dstPath matches
            // a pair, otherwise the path that getFolderSyncRemoteDir maps from dstPath.
            PairFolderInfo pairFolderInfo = FolderSyncPairManager.getInstance(mActivity).searchPairFolderInfo(szServerUniqueId, dstPath);
            String szRemotePath;
            if (pairFolderInfo != null) {
                szRemotePath = pairFolderInfo.remotePath;
            } else {
                szRemotePath = FolderSyncPairManager.getInstance(mActivity).getFolderSyncRemoteDir(szServerUniqueId, dstPath);
            }
            syncFileManager.updateDetectFileForFilterItem(szServerUniqueId, szRemotePath, 10);
            // The event type is 1 for a folder and 0 for a file, followed by old parent, old name,
            // new name and both mapped paths.
            syncFileManager.triggerRenameEvent(isFolder ? 1 : 0, oldPathParent, oldPathName, newName, srcPath, dstPath);
        }

    }

    /**
     * Parses the mimetypes XML resource; any parse or read error is rethrown as a
     * RuntimeException, which ends init().
     */
    private void getMimeTypes() {
        MimeTypeParser mtp = new MimeTypeParser();
        XmlResourceParser in = getResources().getXml(R.xml.mimetypes);
        try {
            mMimeTypes = mtp.fromXmlResource(in);
        } catch (XmlPullParserException e) {
            Log.e("", "PreselectedChannelsActivity: XmlPullParserException", e);
            throw new RuntimeException("PreselectedChannelsActivity: XmlPullParserException");
        } catch (IOException e) {
            Log.e("", "PreselectedChannelsActivity: IOException", e);
            throw new RuntimeException("PreselectedChannelsActivity: IOException");
        }
    }

    /**
     * Back handling in three steps. A visible search mask is hidden and search ends. In search
     * mode, standing in the folder where the search started restores that path and ends search.
     * Anything else is left to the scanner.
     */
    @Override
    public boolean processBackPressed() {
        if (mShowSearchMask == true) {
            FrameLayout root = (FrameLayout) mRootView.findViewById(R.id.search_mask);
            if (root != null) {
                root.setVisibility(View.GONE);
                mShowSearchMask = false;
                exitSearchMode();
                return false;
            }
        }

        if (isInSearchMode()) {

            // If the current search path equals the path where back is pressed, exit search mode.
            String currpath = SyncUtils.formatDir(mFolderScanner.getCurrentPath());
            String searchCurrentPath = SyncUtils.formatDir(mFolderScanner.getSearchCurrentPath());
            if (currpath.equals(searchCurrentPath)) {
                mFolderScanner.restoreCurrentPathWhenExitSearch();
                exitSearchMode();
                mFolderScanner.exitSearch();
                return true;
            }
        }

        // The scanner's answer is returned as this fragment's answer.
        return mFolderScanner.onBackKeyPressed();
    }

    /**
     * Any key on the cast waiting dialog, back included, marks the pending cast open as cancelled;
     * returning false still lets the dialog handle the key.
     */
    public class ProgressDlgOnKeyListener implements DialogInterface.OnKeyListener {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            mCancelClickItemCastProcess = true;
            return false;
        }
    }

    /**
     * Opens a waiting dialog and keeps its handler. The cancel flag is reset first so an earlier
     * cancel does not block this attempt.
     */
    private void showWaitCastProcessDlg(String itemType) {
        mCancelClickItemCastProcess = false;
        String msg = mActivity.getResources().getString(R.string.connecting);
        mCastProgressHandler = QBU_DialogManagerV2.getWaitingDialogHandler(getActivity(), msg, false, new FolderSyncFragment.ProgressDlgOnKeyListener());
        mCastProgressHandler.sendEmptyMessage(MSG_CONNECTING_DEVICES);
    }

    /**
     * Cast callbacks. setFileItem stores what openFile wants to show; onRemoteMediaInvoke opens it
     * once the remote side reports ready, and the connect and disconnect callbacks switch the
     * players' output mode and the manual-cast flag that openFile checks.
     */
    public class BaseChromecastListener extends MediaCastListenerImpl {

        private FileItem mFileItem = null;
        private String mSelectItemType = "";

        public void setFileItem(FileItem fileItem, String itemType) {
            mFileItem = fileItem;
            mSelectItemType = itemType;
        }

        @Override
        public void onRemoteMediaInvoke() {
            DebugLog.log("--> BaseChromecastListener  onRemoteMediaInvoke");
            // Opens the stored item only when casting came from a device connection and the wait
            // was not cancelled; a cancelled wait just clears the flag.
            if (mConnectCastManually && !mCancelClickItemCastProcess) {
                if (mCastProgressHandler != null) {
                    mCastProgressHandler.sendEmptyMessage(MSG_CONNECT_SUCCESSFUL);
                }

                if (mSelectItemType.equals(CommonResource.PHOTO_TYPE)) {
                    gotoPhotoPlayer(mFileItem);
                } else if (mSelectItemType.equals(CommonResource.VIDEO_TYPE)) {
                    gotoVideoPlayer(mFileItem);
                } else if (mSelectItemType.equals(CommonResource.AUDIO_TYPE)) {
                    gotoAudioPlayer(mFileItem);
                }
            } else {
                mCancelClickItemCastProcess = false;
            }
        }

        @Override
        public void onDeviceConnected(CastDevice castDevice) {

            DebugLog.log("--> BaseChromecastListener  onDeviceConnected");
            // From here on openFile routes media through this listener instead of the local
            // players.
            mConnectCastManually = true;
            if (mMultiZoneManager != null) {
                mMultiZoneManager.setCanShowDeviceOutputMenu(false);
            }
            updateActionbarIcon();

            // An audio player whose current playback file type is 3 is reset, emptied and its
            // notification hidden before its output mode is switched.
            if (mAudioPlayerManager != null
                    && mAudioPlayerManager.getCurrentPlaybackFileType() == 3) {

                mAudioPlayerManager.reset();
                mAudioPlayerManager.clearNowPlayingList();
                mAudioPlayerManager.hideNotificationBar();
            }
            if (mPhotoPlayerManager != null) {
                mPhotoPlayerManager.setOutputMode(4);
            }
            if (mVideoPlayerManager != null) {
                mVideoPlayerManager.setOutputMode(4);
            }
            if (mAudioPlayerManager != null) {
                mAudioPlayerManager.setOutputMode(4);
            }
        }

        @Override
        public void onDeviceDisconnected() {
            DebugLog.log("--> BaseChromecastListener  onDeviceDisconnected");
            // Clearing the flag sends openFile back to the local branches for the next tap.
            mConnectCastManually = false;
            if (mMultiZoneManager != null) {
                mMultiZoneManager.setCanShowDeviceOutputMenu(true);
            }
            updateActionbarIcon();

            if (mPhotoPlayerManager != null) {
                mPhotoPlayerManager.setOutputMode(0);
            }
            if (mVideoPlayerManager != null) {
                mVideoPlayerManager.setOutputMode(0);
            }
            if (mAudioPlayerManager != null) {
                mAudioPlayerManager.setOutputMode(0);
            }
        }

    }

    /**
     * Rescans with a quick sync when a network is available; without one only a toast is shown.
     */
    @Override
    protected void onListNotifyChanged(boolean isListChange) {
        if(QCL_NetworkCheck.networkIsAvailable(mActivity)) {
            enterRefreshEvent.onClick(null);
        } else {
            Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected  void onListNotifyDataSetChanged() {
        if (mListView != null) {
            mFileListView.notifyDataSetChanged();
        }
    }

    /**
     * Background worker for multi-item delete and move. It takes over the path list it is given,
     * shows a progress dialog around the work, then clears the list and, when at least one path
     * was given and the scanner still exists, rescans on the UI thread.
     */
    private class MultiEventThread extends Thread {

        public static final short ACTION_NONE = 0x0;
        public static final short ACTION_DELETE = 0x1;
        public static final short ACTION_MOVE = 0x2;


        private short mThreadAction = ACTION_NONE;
        private ArrayList<String> mSelectedFileList = null;
        private String mMoveDestinationPath = null;

        public MultiEventThread(short action, ArrayList<String> list) {
            super();
            mThreadAction = action;
            mSelectedFileList = list;
        }

        public MultiEventThread(short action, ArrayList<String> list, String destinationPath) {
            this(action, list);
            this.mMoveDestinationPath = destinationPath;
        }

        @Override
        public void run() {
            super.run();
            switch(mThreadAction){
                case ACTION_NONE:
                    break;
                case ACTION_DELETE:
                    if(null != mSelectedFileList){
                        // Paths under the primary external storage directory are deleted and
                        // marked in the detect filter but raise no delete event.
                        String sdCardPath = SyncUtils.formatDir(Environment.getExternalStorageDirectory().getPath());
                        try {
                            showProgressDialog(true, false, true, null);
                            SyncFileManager syncFileManager = SyncFileManager.getInstance(mActivity);
                            String szServerUniqueId = mServer.getUniqueID();
                            for (String filepath : mSelectedFileList) {
                                QCL_File oldFile = new QCL_File(mActivity, filepath);
                                try {
                                    QCL_FileUtils.forceDelete(oldFile);
                                } catch (IOException e) {
                                    // A path that cannot be deleted raises no event; the other
                                    // paths are still deleted.
                                    e.printStackTrace();
                                    continue;
                                }
                                //For delete event
                                String remotePath = FolderSyncPairManager.getInstance(mActivity).getFolderSyncRemoteDir(szServerUniqueId, filepath);
                                // Marks the mapped remote path in SyncFileManager's detect filter
                                // before any delete event is raised for it.
                                syncFileManager.updateDetectFileForFilterItem(szServerUniqueId, remotePath, 10);

                                boolean oldPathIsOnSdCard = filepath.startsWith(sdCardPath);
                                if (syncFileManager.isNeedCheckFileChangeByManual() && oldPathIsOnSdCard == false) {
                                    String oldPathParent = FilenameUtils.getFullPath(filepath);

                                    // The event type is 1 for a directory path and 0 otherwise,
                                    // followed by the parent folder and the deleted path.
                                    syncFileManager.triggerDeleteEvent("FolderSyncFragment.ACTION_DELETE", SyncUtils.isDirectoryByPath(filepath) ? 1 : 0,
                                            oldPathParent, filepath);
                                }
                            }
                            showHintSmartDelete();
                        } finally {
                            // The finally hides the dialog even when a delete throws something
                            // other than IOException.
                            showProgressDialog(false, true, false,null);
                        }
                    }
                    break;
                case ACTION_MOVE:
                    // An empty destination returns before the dialog, the list cleanup and the
                    // rescan below.
                    if(!SyncUtils.isStringNotEmpty(mMoveDestinationPath)){
                        return;
                    }
                    if(null != mSelectedFileList){
                        try {
                            showProgressDialog(true, false, true, null);
                            // The trailing separator is removed, so "/x/y/" becomes "/x/y", before
                            // the destination is opened and names are joined to it.
                            mMoveDestinationPath = SyncUtils.formatDirNoEndSeparator(mMoveDestinationPath);
                            String szServerUniqueId = mServer.getUniqueID();
                            for(String selectedFile : mSelectedFileList){
                                QCL_File sourceFile = new QCL_File(mActivity, selectedFile);
                                QCL_File destFile = new QCL_File(mActivity, mMoveDestinationPath);

                                boolean isFolder = SyncUtils.isDirectoryByPath(selectedFile);
                                if (isFolder) {
                                    // A FileExistsException or IOException from either move ends
                                    // the whole loop; items after the failing one stay where they
                                    // are.
                                    QCL_FileUtils.moveDirectoryToDirectory(sourceFile, destFile, true);
                                } else {
                                    QCL_FileUtils.moveFileToDirectory(sourceFile, destFile, true);
                                }

                                boolean oldPathIsOnSdCard = selectedFile.startsWith(SyncUtils.formatDir(Environment.getExternalStorageDirectory().getPath()));
                                SyncFileManager syncFileManager = SyncFileManager.getInstance(mActivity);
                                if (syncFileManager.isNeedCheckFileChangeByManual() && oldPathIsOnSdCard == false) {

                                    String oldName = isFolder?SyncUtils.getParentFolderName(selectedFile):FilenameUtils.getName(selectedFile);
                                    // The new location is the destination plus the old name, so
                                    // "/x/y" and "a.txt" give a path for a.txt inside /x/y;
                                    // folders are formatted as directories.
                                    String nowPath = SyncUtils.formatPath(isFolder, SyncUtils.formatDir(mMoveDestinationPath), oldName);
                                    String remoteNowPath = FolderSyncPairManager.getInstance(mActivity).getFolderSyncRemoteDir(szServerUniqueId, nowPath);
                                    syncFileManager.updateDetectFileForFilterItem(szServerUniqueId, remoteNowPath, 10);

                                    // The move event carries the folder flag, the old path and the
                                    // new path built above.
                                    syncFileManager.triggerMoveEvent(isFolder, selectedFile, nowPath);
                                }
                            }
                        } catch (FileExistsException e) {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mActivity != null && !mActivity.isDestroyed()) {
                                        String alertMessage = getString(R.string.str_file_exists);
                                        Toast.makeText(mActivity, alertMessage, Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                        }finally {
                            showProgressDialog(false, true, false, null);
                        }
                    }
                    break;
            }

            // The count is taken before the list is cleared; a list of zero paths skips the
            // rescan.
            int listCount = 0;
            if(null != mSelectedFileList) {
                listCount = mSelectedFileList.size();
            }
            if(null != mSelectedFileList) {
                mSelectedFileList.clear();
                mSelectedFileList = null;
            }

            if(mFolderScanner != null) {
                final int finalListCount = listCount;
                FolderSyncFragment.this.runOnUiThread(new IRunOnUiThreadCallback() {
                    @Override
                    public void run() {
                        if(finalListCount > 0) {
                            enterRefreshEvent.onClick(null);
                        }
                    }
                });
            }

        }
    }

    private void doQuickSync(){

        // Requests a quick sync for this server; mIFolderSyncListener rescans the list when the
        // sync log completes.
        SyncFileManager.getInstance(mActivity).doQuickSync(FolderSyncFragment.class, mServer.getUniqueID(), mIFolderSyncListener);
    }

    /**
     * Called when a sync log completes; the rescan is posted to the UI thread and skipped once the
     * activity is destroyed or the scanner released.
     */
    private FolderSyncManager.IFolderSyncListener mIFolderSyncListener = new FolderSyncManager.IFolderSyncListener() {
        @Override
        public void onCompleteSyncLog(long syncLogId) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mActivity != null && !mActivity.isDestroyed()) {
                        if(mFolderScanner != null) {
                            mFolderScanner.refreshList();
                        }
                    }
                }
            });
        }
    };

    /**
     * Turns one scan result into mFileList and adapter rows, then fills the drawer. The list
     * rebuild runs as one UI-thread runnable, the session lookup runs on this thread, and the
     * drawer updates are posted after it. interrupt() stops the row loop and cancels the session
     * request.
     */
    public class QueryFileList extends Thread {
        private ArrayList<IconifiedText> mDirectoryEntries = null;
        private String mResultOfFolderAndFile = null;
        private boolean mIsInterrupted = false;
        private QBW_CommandResultController mResult = new QBW_CommandResultController();

        public QueryFileList(ArrayList<IconifiedText> directoryEntries, String resultOfFolderAndFile) {
            super();
            setName("QueryFileList");
            mDirectoryEntries = directoryEntries;
            mResultOfFolderAndFile = resultOfFolderAndFile;
        }

        @Override
        public void run() {
            super.run();

            // The server ID stamped on each FileItem comes from the preferences file, not from
            // mServer.
            final String server_uniqueid = mActivity.getSharedPreferences("qsync_preferences", 0).getString("folder_sync_server_uniqueid", "");
            int compare_type = mActivity.getSharedPreferences("qsync_preferences", 0).getInt("file_list_sorting_type", 0);
            int compare_direction = mActivity.getSharedPreferences("qsync_preferences", 0).getInt("file_list_sorting_direction", 0);


            final SyncFileManager syncFileManager = SyncFileManager.getInstance(mActivity);

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mActivity != null && !mActivity.isDestroyed()) {
                        boolean isDrawerSelectEntityMode = syncFileManager.isLoginServer();

                        if (mDirectoryEntries != null) {

                            // Adapter rows and mFileList are emptied together and refilled in the
                            // same order, so index i in one is row i in the other; the click
                            // callbacks rely on that.
                            mFileListView.dropItemList();
                            mFileList.clear();

                            int index = 0;
                            for (IconifiedText text : mDirectoryEntries) {
                                // Set by interrupt(); the loop stops and the list keeps the
                                // entries added so far.
                                if (mIsInterrupted) {
                                    break;
                                }

                                boolean isDirectory = text.isDirectory();
                                String path;
                                if (isDirectory) {
                                    path = SyncUtils.formatDir(text.getPath());
                                } else {
                                    path = text.getPath();
                                }

                                String type = isDirectory ? CommonResource.FOLDER_TYPE : "";

                                DebugLog.log("FolderSync: getText:" + text.getText() + ", isDirectory:" + isDirectory);

                                // The remote folder is mapped from the entry's parent path, so a
                                // file "/x/y/a.txt" maps "/x/y/".
                                String remotePath = FolderSyncPairManager.getInstance(mActivity).getFolderSyncRemoteDir(server_uniqueid, FilenameUtils.getFullPath(path));
                                FileItem item = FileItem.newFileItem(isDirectory, path, remotePath);
                                item.setType(type);
                                item.setPath(path);
                                item.setTime(text.getTime());
                                item.setServerUniqueId(server_uniqueid);

                                mFileList.add(item);
                                // Selection survives the rebuild by position: a row is marked
                                // selected when the base class holds a stored selection at that
                                // index.
                                boolean isSelected = getSelectItemPosition(index) == null ? false : true;

                                int hashcode = SystemConfig.getNasFileHashCode(item);
                                // Folders get size "0" and item kind 0; files get the scan's info
                                // text as size and item kind 1.
                                if (isDirectory) {
                                    item.setFolderPath(text.getText());
                                    item.setSize("0");
                                    mFileListView.addItem(0, text.getText(), true, isDrawerSelectEntityMode, item, isSelected, hashcode);
                                } else {
                                    item.setSize(text.getInfo());
                                    mFileListView.addItem(1, text.getText(), true, isDrawerSelectEntityMode, item, isSelected, hashcode);
                                }

                                index++;
                            }
                            CommonResource.setFileList(mFileList);
                        }

                        // Runs even without directory entries, so the layout mode and file-count
                        // text are refreshed either way.
                        mFileListView.notifyDataSetChanged();
                        mFileListView.setDisPlayMode(mListViewType ? 1 : 0);
                        mNumberofFiles.setText(mResultOfFolderAndFile);
                        mNumberofFiles.setPadding(0, 10, 0, 0);

                    }
                }
            });

            try {

                // A session is requested only when none exists and a network is available; mResult
                // lets interrupt() cancel the request. Failures are printed and the drawer is
                // still updated.
                if (session == null) {

                    if (QCL_NetworkCheck.networkIsAvailable(mActivity)) {
                        session = SessionManager.getSingletonObject().acquireSession(mServer, mResult);
                    }

                }
            }catch(Exception e){

                e.printStackTrace();
            }

            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Drawer updates need the scanner. At the root the list also goes to the
                    // drawer and to the activity as its root file list, so the host must be both
                    // IDrawerSetInfo and FolderSyncActivity.
                    if(mFolderScanner != null) {
                        if (mFileList != null) {
                            ((IDrawerSetInfo)mActivity).setServerName(mServer.getInternalModelName());
                            if (session != null)
                                ((IDrawerSetInfo)mActivity).setServerAccount(session);
                            if( mFolderScanner.isAtRoot()) {
                                ((IDrawerSetInfo)mActivity).setDrawerSyncFolder(mFileList, true);
                                ((FolderSyncActivity)mActivity).setRootfileList(mFileList);
                            }
                        }

                        String currentDirectoryDisplayName = mFolderScanner.getCurrentFolderDisplayName();
                        String path = mFolderScanner.getRealPath();

                        // The drawer selects the current folder's display name together with its
                        // real path.
                        if( currentDirectoryDisplayName != null ){
                            ((IDrawerSetInfo)mActivity).selectMenuItem(currentDirectoryDisplayName, path);
                        }
                    }
                }
            });
        }

        /**
         * Sets the flag read by the rebuild loop and cancels the session request in addition to
         * the thread interrupt.
         */
        @Override
        public void interrupt() {
            super.interrupt();
            mIsInterrupted = true;
            mResult.cancel();
        }
    }

    /**
     * Delegates to the scanner, so init() must have built it first.
     */
    void showPath(String linkName, String linkType, String path, String password) {
        mFolderScanner.gotoPath(linkName, linkType, path, password);
    }

    public void onViewPageSwitch() {
    }

    /**
     * Rebuilds the breadcrumbs from a drawer selection without showing them. Null clears them,
     * type 4 sets a single fixed entry, type 5 derives them from the item's original path, and
     * other types leave them unchanged.
     */
    public void onFolderClicked(final ItemFolderListAdapter.ItemFolderData itemFolderData) {
        if (itemFolderData == null){
            mLinkedCurrentFolderPath.clear();

        } else {
            switch (itemFolderData.mType) {
                case 4:
                    mLinkedCurrentFolderPath.clear();
                    mLinkedCurrentFolderPath.add(new FolderInfo("/home/.Qsync"));
                    break;
                case 5: {
                    mLinkedCurrentFolderPath.clear();
                    // Example: an original path "/a/b" splits into "", "a" and "b", and the loop
                    // below adds "/a" and "/b", skipping empty parts.
                    String [] folders = (itemFolderData.mFileItem != null && itemFolderData.mFileItem.getOriginalPath() != null) ? itemFolderData.mFileItem.getOriginalPath().split("/") : new String[0];
                    if ( itemFolderData.mFileItem != null 
                            && itemFolderData.mFileItem.getOriginalPath() != null 
                            && !itemFolderData.mFileItem.getOriginalPath().isEmpty() 
                            && itemFolderData.mFileItem.getOriginalPath().startsWith(QCL_BoxServerUtil.TAS_DEFAULT_PRE_LOCAL_PATH)) {
                        // For paths starting with TAS_DEFAULT_PRE_LOCAL_PATH, the part before the
                        // first slash at or after index 7 is cut off before splitting.
                        int startIndex = itemFolderData.mFileItem.getOriginalPath().indexOf("/", 7);
                        folders = itemFolderData.mFileItem.getOriginalPath().substring(startIndex).split("/");
                    }
                    for ( int i = 0; i < folders.length; ++i ) {
                        if ( folders[i].length() > 0 ) {
                            mLinkedCurrentFolderPath.add(new FolderInfo("/" + folders[i]));
                        }
                    }
                }
                break;
                default:
                    break;
            }
        }
    }

    /**
     * Opens a system content picker for several openable files of any type, pointed at the folder
     * being shown; the result comes back under RESULT_IMPORT_FILE. No picker opens when there is
     * no real path.
     */
    private void importFile() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);

        String path = mFolderScanner.getRealPath();
        if(path == null) {
            return;
        }
        Uri uri = Uri.parse(path);

        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.setDataAndType(uri, "*/*");
        try {
            // Started from the activity, so the result is delivered to the activity with this
            // request code.
            mActivity.startActivityForResult(intent, RESULT_IMPORT_FILE);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(mActivity, getString(R.string.please_install_a_file_manager),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles three results: an import result copies picked files in, request 101 confirms a
     * storage grant for the add-folder flow, and request 100 confirms a grant for a pending move.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case RESULT_IMPORT_FILE:
                // A null Intent, such as a picker closed without data, does nothing.
                if (data == null) {
                    return;
                }
                String szRemotePath = "";
                Set<String> serverUniqueId_set = FolderSyncPairManager.getInstance(mActivity).getPairFolderServerUniqueIdSet();
                // Import needs at least one paired server; with none, nothing is copied.
                if (serverUniqueId_set == null || serverUniqueId_set.size() < 1) {
                    return;
                }
                // The import is logged under this screen's server. The variable holds a server
                // id despite its name.
                szRemotePath = mServer.getUniqueID();
                CopyUriTask task = new CopyUriTask(szRemotePath);
                // Runs on the thread pool executor, so it does not wait behind other AsyncTasks on
                // the default serial executor.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data, null, null);
                break;
            case 101:
                if( resultCode != Activity.RESULT_OK ) return;
                // Stops unless a RESULT_OK result is confirmed as a grant for the folder stored by
                // ChooseFolderWithPermission.
                if(ChooseFolderWithPermission.identifyUserSelectFolderPermission(mActivity, ChooseFolderWithPermission.getPermissionChooseFolder(), requestCode, resultCode, data) == false){
                    return;
                }
                View.OnClickListener addFolderListener = ChooseFolderWithPermission.getAddFolderListener();
                if(addFolderListener != null){
                    addFolderListener.onClick(null);

                    ChooseFolderWithPermission.setAddFolderListener(null);
                }
            break;
            case 100:

                // A granted folder is stored as a document folder permission. Then a cancel
                // (RESULT_CANCELED, 0) shows a toast, and a grant restarts the move kept in
                // mMoveFileList and mChooseFolder.
                if (resultCode == Activity.RESULT_OK) {
                    DebugLog.log("selectedDir, requestCode:" + requestCode + ", resultCode:" + resultCode + ", data:" + data);
                    Uri uri = data.getData();
                    DebugLog.log("selectedDir:" + QCL_SAFFunc.getAbsolutePath(mActivity, uri, true));
                    QCL_SAFFunc.setDocumentFolderPermission(mActivity, uri);
                }
                DebugLog.log("selectedDir, requestCode:" + requestCode + ", resultCode:" + resultCode + ", data:" + data);
                if (resultCode == 0) {
                    Toast.makeText(mActivity, R.string.setting_incomplete, Toast.LENGTH_LONG).show();
                    return;
                }
                if(resultCode == Activity.RESULT_OK) {
                    new FolderSyncFragment.MultiEventThread(FolderSyncFragment.MultiEventThread.ACTION_MOVE,mMoveFileList, mChooseFolder).start();
                }
                break;
        }
    }


    /**
     * Copies picked content into the folder being shown on a background thread and logs each copy.
     * onPreExecute opens the progress dialog and disables the import item; onPostExecute closes
     * the dialog, rescans and enables the item again.
     */
    private class CopyUriTask extends AsyncTask<Intent, String, Object> {
        private String serverUniqueId = "";

        public CopyUriTask(String serverUniqueId) {
            this.serverUniqueId = serverUniqueId;
        }

        @Override
        protected void onPreExecute() {
            QCL_Cancel qcl_cancel = new QCL_Cancel();
            // An open dialog is reused instead of creating a second one.
            if (mQBU_ProgressDialog == null) {
                mQBU_ProgressDialog = new QBU_ProgressDialog(mActivity);
                mQBU_ProgressDialog.setDialogParam(mActivity.getString(R.string.subtitle_import),
                        mActivity.getString(R.string.str_current_running),
                        true, true, false, 90105, R.drawable.ic_import_export_black_24dp, R.string.hide, null,
                        0, null, 0, null, qcl_cancel);

                mQBU_ProgressDialog.show();
            }

            isMenuImportEnabled = false;
            mActivity.invalidateOptionsMenu();
        }

        @Override
        protected Intent doInBackground(Intent... intents) {
            Intent data = intents[0];
            Uri uri = data.getData();
            // A single pick arrives through getData(); several picks leave it null and come as
            // ClipData items, copied one by one in order.
            if (uri == null) { // multi select
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    int data_length = clipData.getItemCount();
                    for (int i = 0; i < data_length; i++) {
                        uri = clipData.getItemAt(i).getUri();
                        final String destPath = parseSingleUri(uri);

                        if (mQBU_ProgressDialog != null) {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mActivity != null && !mActivity.isDestroyed()){
                                        // Only the multi-pick branch rescans between items, so
                                        // files copied so far show up while the next one is
                                        // copied.
                                        mFolderScanner.refreshList();// refresh list while the copy task is in progress
                                        mQBU_ProgressDialog.setDialogMessage(destPath);
                                    }
                                }
                            });
                        }
                        // Each copy runs synchronously on this background thread before the next
                        // item is handled.
                        copyFromUri(getContext(), serverUniqueId, uri, destPath);
                    }
                }
            } else {
                final String destPath = parseSingleUri(uri);

                if (mQBU_ProgressDialog != null) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mActivity != null && !mActivity.isDestroyed()){
                                mQBU_ProgressDialog.setDialogMessage(destPath);
                            }
                        }
                    });
                }
                copyFromUri(getContext(), serverUniqueId, uri, destPath);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            if (mQBU_ProgressDialog != null) {
                mQBU_ProgressDialog.setDialogTerminated();
                mQBU_ProgressDialog = null;
            }
            // Rescans once all copies are done, then enables the import item and rebuilds the
            // menu.
            mFolderScanner.refreshList();// refresh list after the copy task is done
            isMenuImportEnabled = true;
            mActivity.invalidateOptionsMenu();
        }
    }

    /**
     * Builds the destination for a picked uri: the file name part of the first value the content
     * provider returns, with "." and ".." turned into "", joined to the current real path by
     * SyncUtils.formatPath. A name "a.jpg" in folder "/x/y" gives a path for a.jpg inside /x/y.
     */
    private String parseSingleUri(Uri uri) {
        String[] queryData = QCL_Uri.getFileInfoFromContentUri(mActivity, uri);
        String targetPath = "";
        if (queryData != null && queryData[0] != null) {
            targetPath = FilenameUtils.getName(queryData[0]);
            if (".".equals(targetPath) || "..".equals(targetPath)) {
                targetPath = "";
            }
        }
        String localPath = mFolderScanner.getRealPath();
        targetPath = SyncUtils.formatPath(localPath, targetPath);
        return targetPath;
    }

    /**
     * Hands the uri and destination to notTriggerEventCopyFromUri, then records one log entry when
     * the destination exists, with its size, modification time and the remote path mapped for the
     * given server. The log insert runs even when the list is empty.
     */
    private void copyFromUri(Context context, String remoteServerUniqueId, Uri uri, String receivePath) {
        ArrayList<qbox_get_sync_log.Data> fileList = new ArrayList<>();
        SyncFileManager.getInstance(context).notTriggerEventCopyFromUri( uri, receivePath );

        QCL_File dest = new QCL_File(getContext(), receivePath);
        if(dest.exists() == true) {
            String size = String.valueOf(dest.length());
            String time = String.valueOf(dest.lastModified());
            String destPath = FolderSyncPairManager.getInstance(context).getFolderSyncRemoteDir( remoteServerUniqueId, receivePath);
            qbox_get_sync_log.Data data = new qbox_get_sync_log.Data(
                    false,
                    14,
                    size,
                    time,
                    "",
                    destPath,
                    receivePath,
                    "",
                    TransferTaskParam.SyncType.FOLDER_SYNC);
            fileList.add(data);
        }
        FolderSyncManager.getInstance(context).insertEventLogToDb("copyFromUri", fileList, remoteServerUniqueId);
    }

    /**
     * Opens a file in another app by MIME type. A missing file shows a toast, a missing handler
     * app shows another, and any other start error is only logged.
     */
    private void openFile(String path) {
        File file = new File(path);
        if(!file.exists()) {
            Toast.makeText(mActivity, R.string.error_file_does_not_exists, Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);

        // QCL_Uri.fromFile gets the intent as well as the file when it builds the uri the viewer
        // receives.
        Uri uri = QCL_Uri.fromFile(file, getContext(), intent);
        // Needs mMimeTypes, which init() loads through getMimeTypes().
        String mime = mMimeTypes.getMimeType(file.getName());

        intent.setDataAndType(uri, mime);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(mActivity, R.string.application_not_available, Toast.LENGTH_SHORT).show();
        } catch (Exception ex){
            DebugLog.log(ex);
        }
    }

    private static void showChooseDocumentFolderForPermission(Activity context, String folderPath) {
    }
}
