package com.zendavel.qsyncpro.nasfilelist;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ActionMode;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.zendavel.chromecast.ChromeCastManager;
import com.zendavel.chromecast.MediaCastListenerImpl;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.backgroundtask.BackgroundTask;
import com.zendavel.qsyncpro.common.backgroundtask.StatusUpdateListener;
import com.zendavel.qsyncpro.common.backgroundtask.impl.BackgroundDeleteTask;
import com.zendavel.qsyncpro.common.component.FolderInfo;
import com.zendavel.qsyncpro.common.uicomponent.MultiSelectAdapter;
import com.zendavel.qsyncpro.common.util.MultiIconUtil;
import com.zendavel.qsyncpro.common.viewholder.ViewHolder;
import com.zendavel.qsyncpro.controller.NasDaemonTaskState;
import com.zendavel.qsyncpro.database.OfflineFileInfoDatabaseManager;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.lanmetro.base.ui.widget.folderview.QBU_FolderViewListener;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import org.talraren.filemanager.util.FileUtils;
import org.talraren.filemanager.util.MimeTypes;

public class OfflineFolderFileListFragment extends BaseFileListFragment implements MultiSelectAdapter.OnFileInfoClickListener, MultiSelectAdapter.OnFileItemClickListener {

    private enum ListType {
        LIST_WITH_LOGIN,
        LIST_WITHOUT_LOGIN_L1,
        LIST_WITHOUT_LOGIN_L2
    }

    private enum PickMode {
        MODE_SINGLE_PICK,
        MODE_MULTI_PICK
    }

    private static final int MENU_OPEN = 2;
    private static final int MENU_SEND = 3;
    private static final int MENU_DELETE = 4;
    private static final int MENU_RENAME = 5;
    private static final int MULTI_DEL = 0;
    private static final int MULTI_MOVE = 1;
    private static final int MULTI_COPY = 2;
    private static final int MULTI_DOWNLOAD = 3;
    private static final int MULTI_MORE = 4;
    private static final int MULTI_COMPRESS = 5;
    private static final int MULTI_CANCEL_OFFLINE = 7;
    private static final int MULTI_SHARE_LINK = 8;
    private static final int MULTI_STREAMING_TO = 9;
    private static final int MODE_DELETE_FILE = 0;
    private static final int MODE_COPY_FILE = 1;
    private static final int MODE_MOVE_FILE = 2;
    private static final int MODE_RENAME_FILE = 3;
    private static final int MODE_MULTICOPY_FILE = 4;
    private static final int MODE_MULTIMOVE_FILE = 5;
    private static final int MODE_DOWNLOAD_FILE = 6;
    private static final int MODE_ZIP_FILE = 7;
    private static final int MODE_UNZIP_FILE = 8;
    private static final int MODE_SHARE_LINK_ITEM = 9;

    static private int FIRST_LAYER_WITHOUT_LOGIN = 0;
    /**
     * The second layer is always one deeper than the first.
     */
    static private int SECOND_LAYER_WITHOUT_LOGIN = FIRST_LAYER_WITHOUT_LOGIN + 1;
    static private int FIRST_LAYER_WITH_LOGIN = 0;
    static private int SECOND_LAYER_WITH_LOGIN = 1;

    private static final int DEFAULT_SHOW_ITEM_COUNT = 500;
    /**
     * Paging and resume state are static, shared across instances and kept across fragment
     * recreation.
     */
    public static int resumePosition = -1;
    public static int showStart = 0;
    public static int showCount = DEFAULT_SHOW_ITEM_COUNT;
    public static int cacheCount = 0;
    private static Thread multiDownloadInitialThread = null;
    private boolean mInSearchMode = false;
    private String mSearchKey = null;

    int temp;

    private boolean FilterList;
    private FileItem currentFile;
    private TextView mNumberofFiles = null;
    private ViewGroup listViewLayout = null;
    private RelativeLayout noticeTextViewLayout = null;
    private SwipeRefreshLayout mRefreshListLayout = null;
    private ArrayList<FileItem> selectMediaItem = new ArrayList<FileItem>();
    private String filter_key = "";
    private String currentPath = "";
    private int showUpperMenu = View.GONE;
    private boolean refreshFlag = false;
    private InputMethodManager imm;
    private Handler mCastProgressHandler;
    private LayoutInflater mInflater;
    private MimeTypes mMimeTypes;
    private PickMode currentPickMode = PickMode.MODE_SINGLE_PICK;
    private QBW_CommandResultController mErrorHandlingContext = null;
    public BackgroundOperationTask mBackgroundTask = null;
    private boolean mIsOnCreateCalled = false;
    private boolean mInit = false;
    private int mFileCount = 0;
    private ActionMode mActionMode = null;
    private int mSelectCount = 0;
    private String mDownloadFolderPath = null;
    private ChromeCastManager mCastManager = null;
    protected boolean mConnectCastManually = false;
    protected MediaCastListenerImpl mCastListenerImpl = new BaseChromecastListener();
    private boolean mCancelClickItemCastProcess = false;

    public static int totalItem = 0;

    private String mSelectItemType = "";
    private ListType mListType = ListType.LIST_WITH_LOGIN;
    private String mDefaultBrowseFolder = null;
    private LinkedList<FolderInfo> mRestoreCurrentFolderPathLinkedList = null;
    private QCL_Server mNotLoginServer = null;
    private String mOfflineDestFloderPath = "";

    private StatusUpdateListener mDeleteStatusListener = new StatusUpdateListener() {
        @Override
        public void onUpdate(BackgroundTask task) {
            // Only delete tasks are logged; updates from any other task are ignored.
            if (task != null && task instanceof BackgroundDeleteTask) {
                BackgroundDeleteTask deleteTask = (BackgroundDeleteTask) task;
                int pid = deleteTask.getPid();
                NasDaemonTaskState state = deleteTask.getState();
                deleteTask.getSession();
                DebugLog.log("DeleteStatusListener, " + String.format("pid:%s, fileName:%s, status:%s, percent:%s",
                        pid, state.getFilename(), state.getStatus(), state.getPercent()));
            }
        }
    };

    /**
     * Every callback is a no-op, so thread events reported here have no effect.
     */
    private IThreadCallback mThreadCallback = new IThreadCallback() {
        @Override
        public void onCancelled() {
        }

        @Override
        public void onThreadCompleted(Object result, int what, int arg) {
        }

        @Override
        public void onThreadCompletedUI() {
        }

        @Override
        public void onThreadStart() {
        }
    };

    private View.OnCreateContextMenuListener onCreateContextMenuListener = new View.OnCreateContextMenuListener() {
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            int id = v.getId();
            // Context menus are built only for the list or grid view.
            if (id == mListView.getId() || id == mGridView.getId()) {
                try {
                    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
                    // info.position indexes mFileList directly, so the menu must be built from the
                    // list currently shown.
                    FileItem fileItem = mFileList.get(info.position);
                    File file = FileUtils.getFile(fileItem.getPath(), fileItem.getName());
                    menu.setHeaderTitle(fileItem.getName());
                    // Folders get no Send entry. Rename and Delete are offered for every item.
                    if (file.isDirectory()) {
                        menu.setHeaderIcon(getResources().getDrawable(MultiIconUtil.ICON_FOLDER));
                    } else {
                        menu.setHeaderIcon(MultiIconUtil.getIconFilterResId(fileItem));
                        menu.add(0, MENU_SEND, 0, R.string.menu_send);
                    }
                    menu.add(0, MENU_RENAME, 0, R.string.menu_rename);
                    menu.add(0, MENU_DELETE, 0, R.string.menu_delete);
                } catch (ClassCastException e) {
                    Log.e("error", "bad menuInfo", e);
                    return;
                }
            }
        }
    };

    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // The spinner is stopped at once and the reload goes through the same path as the
            // refresh button, which passes a null view on to showStartQuickSync.
            mRefreshListLayout.setRefreshing(false);
            enterRefreshEvent.onClick(null);
        }
    };

    private View.OnClickListener enterRefreshEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // In search mode a refresh re-runs this server's stored search key against
            // currentPath. The paging counters below are left untouched.
            if(mInSearchMode){
                String serverUniqueID = mServer.getUniqueID();
                String searchKey = getStoredSearchKey(serverUniqueID);
                doSearch(serverUniqueID, searchKey, currentPath);
            }else {
                // These paging fields are static, so resetting them here affects every instance of
                // this fragment.
                refreshFlag = true;
                resumePosition = -1;
                showStart = 0;
                showCount = DEFAULT_SHOW_ITEM_COUNT;
                cacheCount = 0;
                String typeFolder = null;
                FolderInfo folderInfo = CommonResource.getCurrentFolderInfo();
                if(folderInfo != null){
                    typeFolder = folderInfo.getFolderType();
                }
                // Team folders always take listing mode 3. With no current folder info, the list
                // is fetched without the cache.
                if (CommonResource.FOLDER_TYPE_QSYNC_TEAM.equals(typeFolder)) {
                    getFileListThread(3);
                } else{
                    if(folderInfo == null){
                        getFileListThreadWithoutCache(1, false);
                    }else{
                        getFileListThread(0);
                    }
                }

                showStartQuickSync(v);
            }

        }
    };

    private View.OnClickListener filterEvent = new View.OnClickListener() {
        public void onClick(View v) {
            FilterList = true;
            // The filter text is taken when the button is pressed and applied through a full
            // reload in mode 0.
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

    private View.OnClickListener enterMoreMenuEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            updateUpperMenuStatus();
        }
    };

    private View.OnClickListener multi_allEvent = new View.OnClickListener() {
        public void onClick(View v) {
            // The flag is toggled, so a second tap clears the whole selection instead of
            // reselecting.
            mIsSelectAll = !mIsSelectAll;
            if (mIsSelectAll) {
                int count = mFileList.size();
                ArrayList<String> pathList = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    setSelectItemPosition(i);
                    FileItem fileItem = mFileList.get(i);
                    if (CommonResource.isFolderType(fileItem.getType())) {
                        // During select-all, folders get offline state 2, while a single click
                        // sets only 1 or 0.
                        setItemAsOfflinePosition(i, (byte) 2, false);
                    }
                    // The key joins server unique id, NAS uid, NAS user id, target path and name
                    // with no separator. For example, "s1", "n1", "u1", "/a/" and "b.txt" give
                    // "s1n1u1/a/b.txt".
                    String keyString = fileItem.getServerUniqueId() + mServer.getNASUid() + mServer.getNasUserId() + fileItem.getTargetPath() + fileItem.getName();
                    pathList.add(keyString);
                }
                querySelectedOfflineItem(pathList, mServer, currentPath);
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

    private QBU_FolderViewListener.OnItemLongClickListener mOnItemLongClickListener = new QBU_FolderViewListener.OnItemLongClickListener() {
        @Override
        public void onItemLongClick(int pressPosition, Object object) {
            // A long press enters pick mode only when currentPath is longer than one character. On
            // an empty path or "/" it does nothing. A null object selects the non-item variant.
            if (currentPath != null && currentPath.length() > 1) {
                if (object == null) {
                    pickModeClickProcess(false, false);
                } else {
                    pickModeClickProcess(false, true);
                }
                return;
            }
        }
    };

    private View.OnClickListener backEvent = new View.OnClickListener() {
        public void onClick(View v) {
            try {
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(mRootView.findViewById(R.id.filter_edit).getWindowToken(), 0);
                }
                mActivity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
            } catch (NullPointerException e) {
                mActivity.finish();
            }
        }
    };

    private View.OnClickListener homeEvent = new View.OnClickListener() {
        public void onClick(View v) {
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(mRootView.findViewById(R.id.filter_edit).getWindowToken(), 0);
            }

            mActivity.finish();
        }
    };

    private View.OnClickListener multiEvent = new View.OnClickListener() {
        public void onClick(View v) {

            try {
                // The tag must be an Integer. Any other tag, or any failure in the action, is only
                // logged by the catch below.
                int tag = (Integer) v.getTag();
                // cancelling offline items works without a network connection
                if (tag != MULTI_CANCEL_OFFLINE) {
                    if (!SyncUtils.isNetworkAvailableWithSetting(mActivity)) {
                        Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                        return;
                    }
                }

                // "More" only toggles the upper menu, but it is checked after the network test, so
                // it too needs a connection.
                if (tag == MULTI_MORE) {
                    updateUpperMenuStatus();
                    return;
                }

                MultiEventThread streamingThread = new MultiEventThread(tag);
                streamingThread.run();
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
    };

    /**
     * A Handler built without a Looper binds to the thread that creates this fragment.
     */
    private Handler mMultiDownloadInitializeFinishHandler = new Handler() {
        public void handleMessage(Message msg) {

            try {
                // Clearing the static reference marks multi-download initialization as finished.
                multiDownloadInitialThread = null;
                CommonResource.dismissLoadingProgressDialog();
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }

    };

    AdapterView.OnItemSelectedListener itemListOnItemSelected = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            DebugLog.log("0316 itemListOnItemSelected - position: " + position);
            // Focus moves from the previously focused child to the selected row, so only one row
            // stays focusable.
            if (parent.getFocusedChild() != null) {
                parent.getFocusedChild().setFocusable(false);
            }
            if (view != null) {
                view.setFocusable(true);
                view.requestFocus();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }

    };

    AdapterView.OnItemClickListener onUpdateItemCheckedStatusEvent = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The checkbox is toggled before the checked state is read from id. The view's tag
            // must be a ViewHolder.
            if (view != null) {
                ((ViewHolder) view.getTag()).cBox.toggle();
            }
            OfflineFileInfoDatabaseManager databaseManager = OfflineFileInfoDatabaseManager.getInstance();
            FileItem fileItem = mFileList.get(position);
            boolean isOfflineFile;
            // Offline lookup uses the server's unique id, NAS uid and user id. Without a server,
            // as when browsing without login, these are passed as null.
            if (mServer != null) {
                isOfflineFile = databaseManager.queryFileExist(mServer.getUniqueID(), mServer.getNASUid(),
                        mServer.getNasUserId(), fileItem.getTargetPath(), fileItem.getName());
            } else {
                isOfflineFile = databaseManager.queryFileExist(null, null, null, fileItem.getTargetPath(), fileItem.getName());
            }
            // a positive id means the item is checked
            setItemAsOfflinePosition(position, id > 0L ? (byte) 1 : (byte) 0, isOfflineFile);
            if (id > 0L) {
                setSelectItemPosition(position);
            } else {
                removeSelectItemPosition(position);
                // Unchecking any single item clears the select-all flag, so the next select-all
                // tap selects everything again.
                mIsSelectAll = false;
            }
            int selectCount = getSelectItemCount();
            selectCountChanged(selectCount);
        }
    };

}
