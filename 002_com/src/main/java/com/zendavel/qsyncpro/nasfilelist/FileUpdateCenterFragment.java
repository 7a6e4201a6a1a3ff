/*
 * Shows a paged, filterable history of sync events for the current server, read from a local
 * database on a worker thread and drawn into the base class's folder view. A query starts on
 * refresh, search, back press, reaching the end of the list, or a change in the stored filters
 * found on resume. Each query creates a QueryFileUpdateThread, which reads one page of rows into
 * LogItem objects and hands them to mSearchThreadCallback. That callback runs on the UI thread,
 * replaces or appends to mLogList and the list view according to the shared isListAttached flag,
 * then updates the bottom item counter. The action filter, pair-folder filter and search key are
 * kept per server in SharedPreferences, and each caller of QueryFileUpdateList reads the action
 * and folder filters from there.
 */
package com.zendavel.qsyncpro.nasfilelist;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.SearchView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.zendavel.qsyncpro.Interface.IDrawerSetInfo;
import com.zendavel.qsyncpro.Interface.IServer;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonFunctions;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.IntentDef;
import com.zendavel.qsyncpro.common.dialog.OpeningDialog;
import com.zendavel.qsyncpro.common.uicomponent.MultiSelectAdapter;
import com.zendavel.qsyncpro.common.util.MultiIconUtil;
import com.zendavel.qsyncpro.common.viewholder.ViewHolderListLog;
import com.zendavel.qsyncpro.commonModule.CommonDrawerActivity;
import com.zendavel.qsyncpro.commonType.EnumUtil;
import com.zendavel.qsyncpro.commonType.PairFolderInfo;
import com.zendavel.qsyncpro.database.FileUpdateCenterDatabaseManager;
import com.zendavel.qsyncpro.database.OfflineFileInfoDatabaseManager;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.transferstatus.SyncFileManager;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.zendavel.qsyncpro.transferstatus.TransferStatusDefineValue;
import com.lanmetro.base.ui.widget.dialog.QBU_MessageDialog;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogDef;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogMgr;
import com.lanmetro.base.ui.widget.folderview.QBU_FolderViewListener;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

import org.apache.commons.io.FilenameUtils;

/**
 * Implements the adapter click interfaces with empty bodies; row clicks, icons and info taps are
 * handled by the listener fields that init registers on mFileListView.
 */
public final class FileUpdateCenterFragment extends BaseFileListFragment implements MultiSelectAdapter.OnFileInfoClickListener, MultiSelectAdapter.OnFileItemClickListener{
    private SwipeRefreshLayout          mRefreshListLayout = null;
    /**
     * Guards init so the view wiring and the first forced load run only on the first onStart of
     * this fragment instance.
     */
    private boolean                     mInit = false;
    /**
     * Created lazily the first time a query starts, then reused: its text is switched between
     * searching and loading, and it is dismissed when the query finishes.
     */
    private Snackbar				    mSnackbar = null;
    private BottomLayoutInfo		    mBottomLayoutInfo = null;
    private SearchView                  mSearchView = null;
    /**
     * mLogAction, mSelectFolder and mSearchKey hold the filters of the last query that updateList
     * started, so it can skip a requery when nothing changed; init sets mSearchKey to "" before
     * updateList first calls equals on it.
     */
    private LogAction                   mLogAction = LogAction.ALL;
    private String                      mSelectFolder = "";
    private String                      mSearchKey = null;
    private boolean                     mInSearchMode = false;
    /**
     * Set in onDestroy and checked by the completion callback, so a result that arrives after
     * destruction only clears the progress UI and is never put into the list.
     */
    private boolean                     mIsDestroy = false;
    /**
     * Items in the same order as the rows in the list view, so a row position can index it
     * directly (singleEvent relies on this).
     */
    private ArrayList<LogItem>          mLogList = null;    //all log items
    /**
     * Start offset for the next page, written by the worker thread as its start position plus
     * MAX_ITEM_PER_PAGE, so 0 becomes 500 and 500 becomes 1000.
     */
    private int                         mCurrentPos = 0;
    /**
     * Total number of matching rows the last query reported through size[0]; moreEvent stops
     * paging once the list holds this many.
     */
    private int							mTotalItems = 0;
    /**
     * Hard cap on how many rows paging can load; the worker also clamps a page's end position to
     * this value.
     */
    private final static int            MAX_ITEMS = 100000;
    private final static int            MAX_ITEM_PER_PAGE = 500;
    private QueryFileUpdateThread		mQueryFileUpdateThread = null;
    /**
     * Hides the swipe spinner at once and runs the normal refresh; progress is then shown by the
     * snackbar that the query thread raises.
     */
    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListListener = new SwipeRefreshLayout.OnRefreshListener(){
        @Override
        public void onRefresh() {
            mRefreshListLayout.setRefreshing(false);
            enterRefreshEvent.onClick(null);
        }
    };

    /**
     * The number stored in preferences is the position in values(), while getValue is the action
     * code sent to the query: a stored 4 selects MOVE and sends 7. A stored number outside 0 to 6
     * would make values()[...] throw.
     */
    enum LogAction {
        ALL(0),
        DOWNLOAD(1),
        UPLOAD(2),
        RENAME(3),
        DELETE(5),
        MOVE(7),
        CREATE(9);

        private int value;
        LogAction(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }
    };
    /**
     * Each value equals its ordinal; getLogDisplayAction turns a value into its label.
     */
    public enum LogDisplayAction {
        FILE_ADDED(0),
        FILE_DELETED(1),
        FILE_RENAMED(2),
        FILE_EDITED(3),
        FILE_MOVED(4),
        FOLDER_ADDED(5),
        FOLDER_DELETED(6),
        FOLDER_RENAMED(7),
        FOLDER_MOVED(8);

        private int value;
        LogDisplayAction(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }
    };

    /**
     * Requery from position 0 with the stored action and folder filters and the in-memory search
     * key, which replaces the whole list; without a network it only shows a toast.
     */
    private View.OnClickListener    enterRefreshEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(QCL_NetworkCheck.networkIsAvailable(getActivity()) != true){
                Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                return;
            }
            LogAction logAction = LogAction.values()[getStoredLogAction(getContext(), mServer.getUniqueID())];
            String folderSelect = getStoredFilterPairFolder(getContext(), mServer.getUniqueID());
            QueryFileUpdateList(folderSelect, logAction.getValue(), mSearchKey, mServer);
        }
    };

    /**
     * Opens a row only when its action code is one that getLogActionCanOpenFile allows and it is
     * not a folder; the file is opened by its remote path, from_path plus fileName.
     */
    private AdapterView.OnItemClickListener singleEvent = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
			if (mLogList != null && mLogList.size() >0 ) {
                LogItem log = mLogList.get(position);

                if(getLogActionCanOpenFile(log.actionTodo) && !CommonResource.isFolderType(log.contentType)) {
                    String remotePath = log.getRemotePath();
                    new OpeningDialog(mActivity, mActivity, mServer, remotePath).show();
                }

    		}
		}
    };

    /**
     * Folders get the folder icon; files get an icon chosen from the lowercased extension of
     * getPath, which is the local path when updateAt is 1 and the remote path otherwise, e.g.
     * "Report.PDF" is looked up as "pdf".
     */
    private QBU_FolderViewListener.OnImageLoadingListener mOnFileUpdateCenterImageLoadingListener = new QBU_FolderViewListener.OnImageLoadingListener(){
        @Override
        public void onImageLoadingRequest(int index, ImageView imageView, Object object){
            LogItem log = null;
            if(object != null){
                log = (LogItem)object;
            }

            if(CommonResource.isFolderType(log.contentType)) {
                imageView.setImageResource(MultiIconUtil.ICON_FOLDER);
            }else if(log.getPath() != null){
                imageView.setImageResource(MultiIconUtil.getIconResIdByExtension(FilenameUtils.getExtension(log.getPath()).toLowerCase(), null));
            }else{
                imageView.setImageResource(MultiIconUtil.getIconResIdByExtension("", null));
            }
        }
    };

    /**
     * data is copied into a final local so the popup listener can reach it. The info icon's tag
     * holds its drawable resource: for the plain info icon a popup of row actions is shown and
     * routed to OnPopupMenuItemClick, and for any other tagged icon the details dialog opens
     * straight away.
     */
    private QBU_FolderViewListener.OnItemInfoClickListener mOnFileUpdateCenterItemInfoClickListener = new QBU_FolderViewListener.OnItemInfoClickListener(){
        @Override
        public void OnItemInfoClick(int index, View view, Object itemData) {
            final Object data;
            LogItem log = null;

            if(itemData != null){
                data = itemData;
                log = (LogItem)data;
            }else{
                data = null;
            }

            ImageView infoIconImageView = (ImageView)view.findViewById(R.id.qbu_base_item_info);
            if(infoIconImageView != null && infoIconImageView.getTag(R.id.qbu_base_item_info) != null){
                if(((Integer)infoIconImageView.getTag(R.id.qbu_base_item_info)).intValue() == R.drawable.qbu_ic_info){
                    View popupView = view.findViewById(R.id.qbu_base_item_info);
                    ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(mActivity, R.style.popupMenu);
                    PopupMenu popupMenu = new PopupMenu(contextThemeWrapper, popupView);
                    popupMenu.inflate(R.menu.popup_menu_file_update_center);
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            OnPopupMenuItemClick(item.getItemId(), data);
                            return true;
                        }
                    });
                    popupMenu.show();
                }else{
                    showLogItemInfo(log);
                }
            }
        }
    };

    /**
     * Registered by init as the long-click callback, but it does nothing, so long presses have no
     * effect.
     */
    private QBU_FolderViewListener.OnItemLongClickListener mOnItemLongClickListener = new QBU_FolderViewListener.OnItemLongClickListener(){
        @Override
        public void onItemLongClick(int index, Object object){
        }
    };

    /**
     * Registered by init for clicks in multiple-selection mode, and it too does nothing.
     */
    private AdapterView.OnItemClickListener onUpdateItemCheckedStatusEvent = new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }
    };

    /**
     * Loads the next page from mCurrentPos when the list has room: with 500 rows shown and 1200 in
     * total it asks for rows from 500, while 1200 shown of 1200, or MAX_ITEMS shown, returns at
     * once.
     */
    private View.OnClickListener      moreEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int listSize = mFileListView.getListSize();

            if( listSize >= MAX_ITEMS || listSize >= mTotalItems)
                return;
            if(QCL_NetworkCheck.networkIsAvailable(getActivity()) != true){
                Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                return;
            }
            LogAction logAction = LogAction.values()[getStoredLogAction(getContext(), mServer.getUniqueID())];
            String folderSelect = getStoredFilterPairFolder(getContext(), mServer.getUniqueID());
            QueryFileUpdateList(folderSelect, logAction.getValue(), mSearchKey, mServer, mCurrentPos);
        }
    };

    /**
     * Written by setParam on the calling thread and read by onThreadCompleted: true when the query
     * started past position 0, so its rows are appended instead of replacing the list.
     */
    private boolean isListAttached = false;

    /**
     * Receives progress from QueryFileUpdateThread; its methods are called from the worker thread
     * and post their UI work through runOnUiThread, skipping it once the activity is gone.
     */
    private IThreadCallback        mSearchThreadCallback = new IThreadCallback() {
		@Override
		public void onThreadStart() {
            if (mActivity != null) {
            	mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if ((mActivity != null) && (!mActivity.isDestroyed())) {
                            // The text follows mInSearchMode, so a search query shows "searching"
                            // and any other query shows "loading".
                            int iStrId = mInSearchMode ? R.string.searching : R.string.loading;
                            if(mSnackbar == null){
                                mSnackbar = Snackbar.make(getView(), iStrId, Snackbar.LENGTH_INDEFINITE);
                            }
                            mSnackbar.setText(iStrId);
                            if(mSnackbar.isShown() == false){
                                mSnackbar.show();
                            }
                        }
                    }
                });
            }
		}

        // Called from the completion runnable and from the destroyed path; it removes the snackbar
        // and the semi-transparent search mask that prepareSearchViewMenuItem shows.
        @Override
        @UiThread
        public void onThreadCompletedUI() {
            if (mActivity != null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if ((mActivity != null) && (!mActivity.isDestroyed())) {

                            if (null != mSnackbar) {
                                mSnackbar.dismiss();
                            }

                            FrameLayout searchMask = (FrameLayout) mRootView.findViewById(R.id.search_mask);
                            if (null != searchMask) {
                                mRootView.findViewById(R.id.search_mask).setVisibility(View.GONE);
                            }
                        }
                    }
                });
            }
        }

        // startPos is the next page offset and totalItems the total row count; both go to the
        // bottom bar. The runnable checks mIsDestroy first so that nothing is added to views after
        // onDestroy.
        @Override
        public void onThreadCompleted(final Object result, final int startPos, final int totalItems) {
            if (mActivity != null) {
            	mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if ((mActivity != null) && (!mActivity.isDestroyed())) {
                            if(mIsDestroy){
                                onThreadCompletedUI();
                                return;
                            }

                            boolean isContinue = true;
                            try {
                                ArrayList<LogItem> Log = (ArrayList<LogItem>) result;
                                // Append path: the new page joins mLogList; if the view still
                                // holds no rows after a page arrives, the empty notice is shown
                                // and no rows are added.
                                if(isListAttached){
                                    mLogList.addAll(Log);
                                    if(mFileListView.getListSize() == 0){
                                        initNoFileNoticeView();
                                        isContinue = false;
                                    }
                                }else{
                                    mLogList = Log;
                                    mFileListView.dropItemList();
                                    if (mLogList == null || mLogList.size() == 0) {
                                        initNoFileNoticeView();
                                        isContinue = false;
                                    }
                                }

                                if(isContinue){
                                    initListView();
                                    // Numbering continues from the rows already shown, so with 500
                                    // rows present the new items get index 500, 501 and so on,
                                    // matching their list positions.
                                    int index = mFileListView.getListSize();

                                    for(LogItem logItem : Log){
                                        // onDestroy may run while rows are being added; stopping
                                        // here leaves the rest of the page out.
                                        if(mIsDestroy){
                                            return;
                                        }
                                        logItem.index = index;
                                        index++;

                                        // Rows with no path get an empty title; otherwise the
                                        // title is the display form of the local or remote path,
                                        // chosen by updateAt.
                                        String path = "";
                                        if(SyncUtils.isStringNotEmpty(logItem.getPath())){
                                            path = logItem.getDisplayPath(mActivity);
                                        }

                                        // Type 1 is the custom log row layout registered in init,
                                        // and the LogItem is stored as the row's data, so the
                                        // listeners get it back as their object argument.
                                        mFileListView.addItem(1, path, true, true, logItem, false);
                                    }
                                }

                                mFileListView.notifyDataSetChanged(false);
                                // The same list or grid mode flag from the base class is applied
                                // after each fill.
                                mFileListView.setDisPlayMode(mListViewType? 1: 0);

                                // The counter appears only when rows were shown; an empty result
                                // hides the bottom detail bar.
                                if(isContinue)
                                    mBottomLayoutInfo.onShow(startPos, totalItems);
                                else
                                    mBottomLayoutInfo.onHide();

                            } catch (Exception e) {
                                // Any failure while filling is printed, and the finally block
                                // still clears the snackbar and search mask.
                                e.printStackTrace();
                            } finally {
                                onThreadCompletedUI();
                            }
                        }
                    }
                });
            }
        }

		@Override
		public void onCancelled() {
		}
    };

    /**
     * The server comes from the host activity when it implements IServer; later code calls
     * mServer.getUniqueID() without a check, so the host must provide it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        if(mActivity instanceof IServer){
            mServer = ((IServer)mActivity).getServer();
        }
    }

	@Override
    protected String getFragmentUniqueID() {
        return "FileUpdateCenterFragment";
    }

	@Override
	protected int getIdFragmentContentLayout() {
		return R.layout.hd_file_update;
	}

	@Override
    public String getActionBarTitleString() {
		return getString(R.string.file_update_center);
	}

	@Override
	protected boolean init(ViewGroup rootView) {
        this.mRootView = rootView;

        mRefreshListLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.refresh_swipe_refresh_layout);
        mRefreshListLayout.setOnRefreshListener(mOnRefreshListListener);

		return true;
	}

	@Override
	protected void deinit() {
	}

    @Override
    public void onStart(){
        super.onStart();

        if (!mInit) {
            init();
        }
    }

    /**
     * The plain ListView is hidden because rows are drawn by mFileListView, which initFolderView
     * sets up from the root view.
     */
    private void init(){
        mInit = true;

        mListView = (ListView)mRootView.findViewById(R.id.MediaCenterListView);
        mListView.setVisibility(View.GONE);

        mGridView = (GridView)mRootView.findViewById(R.id.MediaCenterGridView);

        //init folderView
        initFolderView(mRootView);
        // Registers view type 1 with the log row layout and its holder; onThreadCompleted adds
        // every row with this type.
        mFileListView.registerCustomViewType(1, 1, R.layout.qbu_custom_list_log_item, ViewHolderListLog.class);
        mFileListView.setOnImageLoadingListener(mOnFileUpdateCenterImageLoadingListener);
        mFileListView.setOnItemInfoClickListener(mOnFileUpdateCenterItemInfoClickListener);
        // disable long click
        mFileListView.setOnItemLongClickListener(null);

        if(mFileListView != null){
            // Detail info type 3 is passed to the base class, then the click, long-click,
            // multiple-mode and end-of-list callbacks are connected; moreEvent is the one that
            // drives paging.
            setDetailInfoType(3);
            //list click event
            setOnItemClickCallbackListener(singleEvent);
            //list long click event
            setOnItemLongClickCallbackListener(mOnItemLongClickListener);
            setOnItemClickInMultipleModeCallbackListener(onUpdateItemCheckedStatusEvent);
            setOnDataEndReachedCallbackListener(moreEvent);
        }

        // Each new fragment instance starts with no search: the stored key is cleared and the
        // in-memory key set to "", which updateList needs to be non-null.
        setStoredSearchKey("", mServer.getUniqueID());
        mSearchKey = "";

        // Built after the views exist, since it looks up the counter and bottom layout in
        // mRootView.
        mBottomLayoutInfo = new BottomLayoutInfo(mRootView);

        //load the list
        updateList(true);
    }

    @Override
    public void onDestroy() {
    	super.onDestroy();
        mIsDestroy = true;

        if(mQueryFileUpdateThread != null){
            mQueryFileUpdateThread.interrupt();
            mQueryFileUpdateThread = null;
        }

        if(mLogList != null){
            mLogList.clear();
            mLogList = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateList(false);
    }

    /**
     * Reads the stored filters and starts a query from position 0 when forced or when any differs
     * from the last applied one, then records them.
     */
    private void updateList(boolean force){
        String folderSelect = getStoredFilterPairFolder(getContext(), mServer.getUniqueID());
        // A stored folder that is no longer a local folder of a sync pair for this server falls
        // back to "" (all folders) and the reset is saved.
        if(FolderSyncPairManager.getInstance(getContext()).isFolderSyncLocalFolder(mServer.getUniqueID(), folderSelect, true) == false){
            folderSelect = "";
            setStoredFilterPairFolder(getContext(), mServer.getUniqueID(), "");
        }

        int actionsSelect = getStoredLogAction(getContext(), mServer.getUniqueID());
        LogAction logAction = LogAction.values()[actionsSelect];
        String key = getStoredSearchKey(mServer.getUniqueID());

        if(force || !mSelectFolder.equals(folderSelect) || !mSearchKey.equals(key) || mLogAction != logAction){
            QueryFileUpdateList(folderSelect, logAction.getValue(), key, mServer);

            mSelectFolder = folderSelect;
            mSearchKey = key;
            mLogAction = logAction;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(R.menu.activity_file_update_center_actions, menu);
        prepareSearchViewMenuItem(menu);
		super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The filter icon shows as off only when the action is ALL and no folder is picked; either
     * filter set turns it on.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        for(int count = 0; count < menu.size() ; count++){
            MenuItem item = menu.getItem(count);
            int i = item.getItemId();
            if(i == R.id.action_filter){
                LogAction logAction = LogAction.values()[getStoredLogAction(getContext(), mServer.getUniqueID())];
                String folderSelect = getStoredFilterPairFolder(getContext(), mServer.getUniqueID());
                if(logAction == LogAction.ALL && folderSelect.isEmpty())
                    item.setIcon(R.drawable.ic_actionbar_filter_off);
                else
                    item.setIcon(R.drawable.ic_actionbar_filter_on);
            }

        }
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Maps raw action codes to labels: 3 and 4 both read rename, 5 and 6 delete, 7 and 8 move, 9
     * and 12 both create new folder, 0 is all, and codes such as 10 or 11 give "".
     */
    public static String getLogAction(Context context, int action){
        String sAction = "";

        switch(action) {
            case 0:
                sAction = context.getString(R.string.str_all);
                break;
            case 1: //download
                sAction = context.getString(R.string.download);
                break;
            case 2: //upload
                sAction = context.getString(R.string.upload);
                break;
            case 3: //rename1
                sAction = context.getString(R.string.rename);
                break;
            case 4: //rename2
                sAction = context.getString(R.string.rename);
                break;
            case 5: //delete1
                sAction = context.getString(R.string.delete);
                break;
            case 6: //delete2
                sAction = context.getString(R.string.delete);
                break;
            case 7: //move1
                sAction = context.getString(R.string.move);
                break;
            case 8: //move2
                sAction = context.getString(R.string.move);
                break;
            case 9: //create
                sAction = context.getString(R.string.create_new_folder);
                break;
            case 12: //create new folder
                sAction = context.getString(R.string.create_new_folder);
                break;
            default:
                break;
        }

        return sAction;
    }

    /**
     * Maps the display action to its label; each value has its own string and nothing returns "".
     */
    public static String getLogDisplayAction(Context context, LogDisplayAction action){
        String sAction = "";

        switch(action) {
            case FOLDER_ADDED:
                sAction = context.getString(R.string.folder_add);
                break;
            case FOLDER_RENAMED:
                sAction = context.getString(R.string.folder_rename);
                break;
            case FOLDER_DELETED:
                sAction = context.getString(R.string.folder_delete);
                break;
            case FOLDER_MOVED:
                sAction = context.getString(R.string.folder_move);
                break;
            case FILE_ADDED:
                sAction = context.getString(R.string.file_add);
                break;
            case FILE_EDITED:
                sAction = context.getString(R.string.file_edit);
                break;
            case FILE_RENAMED:
                sAction = context.getString(R.string.file_rename);
                break;
            case FILE_DELETED:
                sAction = context.getString(R.string.file_delete);
                break;
            case FILE_MOVED:
                sAction = context.getString(R.string.file_move);
                break;
            default:
                break;
        }

        return sAction;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh requeries; filter opens the filter screen in the drawer activity's main
        // container when a network is present; remove-all asks first, then deletes this server's
        // rows from the database and requeries.
        switch(item.getItemId()){
			case R.id.action_refresh:
                this.enterRefreshEvent.onClick(null);
                break;
            case R.id.action_filter:
                if(QCL_NetworkCheck.networkIsAvailable(getActivity()) != true){
                    Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                    return super.onOptionsItemSelected(item);
                }

                FileUpdateCenterFilterFragment fragment = new FileUpdateCenterFilterFragment();
                ((CommonDrawerActivity)mActivity).addFragmentToMainContainer(fragment, true);
                break;
            case R.id.action_remove_all_items:
                QBU_DialogManagerV2.showMessageDialog(mActivity, getString(R.string.str_remove_all),
                        getString(R.string.str_are_you_sure_you_want_to_remove_all_tasks), false, "", null,
                        R.string.str_yes, R.string.str_no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                FileUpdateCenterDatabaseManager.getInstance().deleteByServerUniqueId(mServer.getUniqueID());
                                enterRefreshEvent.onClick(null);
                            }
                        }, null);
                break;
		}
        return super.onOptionsItemSelected(item);
    }

	/**
	 * Shows the list layout and hides the empty notice; each view is changed only if the layout
	 * contains it.
	 */
	private void initListView() {
		ViewGroup MediaListView= (ViewGroup)mRootView.findViewById(R.id.MediaCenterListLayout);
		RelativeLayout noFileNotice = (RelativeLayout)mRootView.findViewById(R.id.NoSuchTypeFileNoticeLayout);
		
		if (MediaListView != null) {
			MediaListView.setVisibility(View.VISIBLE);
		}
		if (noFileNotice != null) {
			noFileNotice.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Shows the empty notice with the no-files text and hides the list layout.
	 */
	private void initNoFileNoticeView() {
		ViewGroup MediaListView= (ViewGroup)mRootView.findViewById(R.id.MediaCenterListLayout);
		RelativeLayout noFileNotice =(RelativeLayout)mRootView.findViewById(R.id.NoSuchTypeFileNoticeLayout);
		TextView noFileTextView = (TextView)mRootView.findViewById(R.id.NoSuchTypeofFileTextView);
		noFileTextView.setText(R.string.no_files_or_folders);		
		if (MediaListView != null) {
			MediaListView.setVisibility(View.GONE);
		}
		if (noFileNotice != null) {
			noFileNotice.setVisibility(View.VISIBLE);
		}
	}

    @Override
    protected void onListNotifyChanged(boolean notify) {
    }

    @Override
    protected void onListNotifyDataSetChanged() {
    }

    @Override
    public void onFileItemClick(AdapterView<?> view, View clickItemView, int position, long id) {

    }

    @Override
    public boolean onFileItemLongClick(AdapterView<?> view, View clickItemView, int position, long id) {
        return false;
    }

    @Override
    public void onFileInfoClick(boolean isGridMode, int position, FileItem fileItem, Drawable icon, QCL_Server server, QCL_Session session) {

    }

    /**
     * itemData may be null for a row without data, in which case nothing happens. "More" shows the
     * details dialog; "recovery" tries to restore the row's remote item from the trash.
     */
    private void OnPopupMenuItemClick(int itemId , Object object){
        DebugLog.log("OnPopupMenuItemClick, command:" + itemId + ", data:" + object);
        if(object == null){
            return;
        }

        LogItem item = (LogItem)object;
        if(itemId == R.id.action_more){
            showLogItemInfo(item);
        }else if(itemId == R.id.action_recovery){
            boolean isFolder = CommonResource.isFolderType(item.contentType);
            final String remotePath = item.getRemotePath();
            // The remote path is split into its folder and name, so "/docs/a/report.txt" gives
            // "/docs/a/" and "report.txt".
            final String path = FilenameUtils.getFullPath(remotePath);
            final String name = FilenameUtils.getName(remotePath);

            PairFolderInfo pairFolderInfo = FolderSyncPairManager.getInstance(mActivity).searchPairFolderInfo(mServer.getUniqueID(), path);
            // A restore is refused when the matching pair folder syncs upload only; the note
            // dialog offers a button that opens the pair editing screen with that pair's local,
            // remote, real path and server id.
            if(pairFolderInfo.syncMethod == EnumUtil.SyncMethod.UploadOnly) {
                String message = String.format(getString(R.string.stop_restore_item_due_to_sync_method));

                QBU_DialogMgr.getInstance().createDialog(mActivity, QBU_DialogDef.MessageDialog)
                        .setTitle(getString(R.string.str_note)).setMessage(message)
                        .setShowPositiveBtn(true).setPositiveBtnStringResId(android.R.string.ok)
                        .setShowNeutralBtn(true).setNeutralBtnClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.putExtra("LOCAL_DIR", pairFolderInfo.localPath);
                        intent.putExtra("REMOTE_DIR", pairFolderInfo.remotePath);
                        intent.putExtra("NAS_REAL_PATH", pairFolderInfo.nasRealPath);
                        intent.putExtra("SERVER_UNIQUE_ID", pairFolderInfo.serverUniqueId);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra(IntentDef.InitialSetup, false);
                        intent.setClass(getContext(), PairFolderAddActivity.class);
                        getActivity().startActivity(intent);
                    }
                }).setNeutralBtnStringResId(R.string.edit_paired_sync_folder)
                        .setCancelable(false).setCanceledOnTouchOutside(true).show();
                return;
            }

            // The restore runs in SyncFileManager; on completion a long snackbar with the
            // file-does-not-exist message is posted on the UI thread while the activity is alive.
            SyncFileManager.getInstance(getContext()).trashRecovery(mActivity, mServer, isFolder, path, name, new IThreadComplete() {
                @Override
                public void onCompleted(Object result) {
                    if (mActivity != null) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if ((mActivity != null) && (!mActivity.isDestroyed())) {

                                    Snackbar.make(mRootView, mActivity.getString(R.string.error_file_does_not_exists), Snackbar.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                }
            });

        }
    }

    /**
     * Fills the details dialog: formatted completion time, the remote and local folders (the path
     * without the file name), the file name, the action label and where the update came from.
     */
    private void showLogItemInfo(LogItem item){
        View alertLayout = View.inflate(mActivity, R.layout.hd_file_update_item_info, null);

        String date = QCL_HelperUtil.transferTimeFormat(item.completeTime);
        ((TextView)alertLayout.findViewById(R.id.info_time)).setText(date);
        TextView remotePathTv = (TextView)alertLayout.findViewById(R.id.info_remote_path);
        remotePathTv.setText(FilenameUtils.getFullPath(item.getDisplayRemotePath(mActivity)));
        remotePathTv.setSelected(true);
        TextView localPathTv = (TextView)alertLayout.findViewById(R.id.info_file_path);
        localPathTv.setText(FilenameUtils.getFullPath(item.getDisplayLocalPath()));
        localPathTv.setSelected(true);
        TextView fileNameTv = (TextView)alertLayout.findViewById(R.id.info_file_name);
        fileNameTv.setText(item.fileName);
        fileNameTv.setSelected(true);
        ((TextView)alertLayout.findViewById(R.id.info_actions)).setText(getLogAction(mActivity, item.actionTodo));

        TextView updateTv = (TextView) alertLayout.findViewById(R.id.update_from);
        // A row whose sync type is the offline-browse ordinal is labelled offline browsing
        // whatever its updateAt value is.
        boolean isOfflineBrowse = item.syncType == OfflineFileInfoDatabaseManager.SyncType.OFFLINE_BROWSE.ordinal();
        updateTv.setText(getUpdateAtStr(mActivity, item.updateAt, isOfflineBrowse, false));

        QBU_DialogManagerV2.showMessageDialog(mActivity, mActivity.getString(R.string.info_item), "", alertLayout, true, R.string.str_close, null);
	}

    /**
     * Drives the bottom counter, which also acts as the button for loading more rows.
     */
    private final class BottomLayoutInfo{
        private TextView mNumberofFiles = null;
        private LinearLayout mBottomDetailLayout = null;

        public BottomLayoutInfo(View root){
            mNumberofFiles = (TextView)mRootView.findViewById(R.id.FileNumbers);
            mBottomDetailLayout = (LinearLayout)mRootView.findViewById(R.id.qbu_bottom_file_detail_layout);
        }

        public void onLoading(){
            mNumberofFiles.setText(getString(R.string.loading));
            mNumberofFiles.setOnClickListener(null);
            mNumberofFiles.setFocusable(false);
        }

        /**
         * Shows "loaded/total, more" and makes the counter a tappable load-more button.
         */
        public void onCancel(int startPos, int total){
            mNumberofFiles.setText(String.valueOf(startPos) + "/" + String.valueOf(total) + ", "
                    + getString(R.string.menu_more));
            mNumberofFiles.setOnClickListener(moreEvent);
            mNumberofFiles.setFocusable(true);
        }

        /**
         * startPos is the next page offset, so it can exceed the row count: with total 320 and
         * startPos 500 it reads "320 items" and is not tappable, with total 1200 and startPos 500
         * it reads "500/1200" plus the more-items text and tapping runs moreEvent.
         */
        public void onShow(int startPos, int total){
            mBottomDetailLayout.setVisibility(View.VISIBLE);
            if(total <= startPos){
                mNumberofFiles.setText(total + " " + getString(R.string.items));
                mNumberofFiles.setOnClickListener(null);
                mNumberofFiles.setFocusable(false);
            }else{
                mNumberofFiles.setText(String.valueOf(startPos) + "/" + String.valueOf(total) + ", "
                        + getString(R.string.more_items));
                mNumberofFiles.setOnClickListener(moreEvent);
                mNumberofFiles.setFocusable(true);
            }
            mNumberofFiles.setPadding(0, 10, 0, 0);
        }

        public void onHide(){
            mBottomDetailLayout.setVisibility(View.GONE);
        }
    }

    /**
     * All filter settings live in one preference file per server, named with the server id prefix;
     * "" means no folder filter.
     */
    static final String getStoredFilterPairFolder(Context context, String serverUniqueID) {
        SharedPreferences sp = context.getSharedPreferences("by_server_pref_" + serverUniqueID, Context.MODE_PRIVATE);
        return(sp.getString("stored_pair_folder", ""));
    }
    static final void setStoredFilterPairFolder(Context context, String serverUniqueID, String path) {
        SharedPreferences sp = context.getSharedPreferences("by_server_pref_" + serverUniqueID, Context.MODE_PRIVATE);
        // commit writes synchronously, so a read right after returns the new value.
        sp.edit().putString("stored_pair_folder", path).commit();
    }
    /**
     * The default 0 is the position of ALL in LogAction.values().
     */
    static final int getStoredLogAction(Context context, String serverUniqueID) {
        SharedPreferences sp = context.getSharedPreferences("by_server_pref_" + serverUniqueID, Context.MODE_PRIVATE);
        return(sp.getInt("stored_logaction", 0));
    }
    static final void setStoredLogAction(Context context, String serverUniqueID, int logAction) {
        SharedPreferences sp = context.getSharedPreferences("by_server_pref_" + serverUniqueID, Context.MODE_PRIVATE);
        sp.edit().putInt("stored_logaction", logAction).commit();
    }

    /**
     * The search key is kept in the same per-server file as the other filters.
     */
    private String getStoredSearchKey(String serverUniqueID) {
        SharedPreferences sp = mActivity.getSharedPreferences("by_server_pref_" + serverUniqueID, Context.MODE_PRIVATE);
        return(sp.getString("stored_searchkey", ""));
    }

    private void setStoredSearchKey(String searchKey, String serverUniqueID) {
        SharedPreferences sp = mActivity.getSharedPreferences("by_server_pref_" + serverUniqueID, Context.MODE_PRIVATE);
        sp.edit().putString("stored_searchkey", searchKey).commit();
    }

    /**
     * Does nothing if the menu has no search item or the item has no SearchView. Expanding shows a
     * semi-transparent mask over the list; collapsing hides it and, if the query is empty while
     * still in search mode, leaves search mode through processBackPressed.
     */
    private void prepareSearchViewMenuItem(Menu menu) {
        final  MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        if (searchMenuItem == null) {
            return;
        }

        mSearchView = (SearchView) searchMenuItem.getActionView();
        if (mSearchView == null) {
            return;
        }
        searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                //semi-transparent layer
                FrameLayout mask = (FrameLayout) mRootView.findViewById(R.id.search_mask);
                if (null != mask) {
                    mRootView.findViewById(R.id.search_mask).setVisibility(View.VISIBLE);
                }
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                //semi-transparent layer
                FrameLayout mask = (FrameLayout) mRootView.findViewById(R.id.search_mask);
                if (null != mask) {
                    mRootView.findViewById(R.id.search_mask).setVisibility(View.GONE);
                }
                // if previous search action is not onQueryTextSubmit, but type in serach view and use back to exit.
                if (!SyncUtils.isStringNotEmpty(mSearchView.getQuery().toString()) && mInSearchMode) {
                    processBackPressed();
                }
                return true;
            }
        });

        mSearchView.setQueryHint(getResources().getString(R.string.search));
        mSearchView.setFocusable(true);
        // Losing focus clears the view, the key and search mode, saves the empty key and requeries
        // without a search; gaining focus puts the stored key back into the view.
        mSearchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    searchMenuItem.collapseActionView();
                    mSearchView.setQuery("", false);
                    mSearchKey = "";
                    exitSearchMode();

                    setStoredSearchKey(mSearchKey, mServer.getUniqueID());
                    LogAction logAction = LogAction.values()[getStoredLogAction(getContext(), mServer.getUniqueID())];
                    QueryFileUpdateList(getStoredFilterPairFolder(getContext(), mServer.getUniqueID()), logAction.getValue(), mSearchKey, mServer);
                } else {
                    String searchKey = getStoredSearchKey(mServer.getUniqueID());
                    mSearchView.setQuery(searchKey, false);
                }
            }
        });
        // Submit needs a network and a query that passes validateFileName (otherwise a warning is
        // shown); enterSearchMode must run before QueryFileUpdateList because the query reads
        // mSearchKey, which it sets.
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            public boolean onQueryTextSubmit(String query) {

                if (!QCL_NetworkCheck.networkIsAvailable(getActivity())) {
                    Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();

                } else if (!CommonFunctions.validateFileName(query)) {
                    QBU_MessageDialog.show(mActivity, R.string.warning, R.string.str_folder_name_is_empty);
                }   else {
					enterSearchMode(query);
                    setStoredSearchKey(query, mServer.getUniqueID());
                    LogAction logAction = LogAction.values()[getStoredLogAction(getContext(), mServer.getUniqueID())];
                    QueryFileUpdateList(getStoredFilterPairFolder(getContext(), mServer.getUniqueID()), logAction.getValue(), mSearchKey, mServer);
                }
                // Returning false leaves the SearchView's default submit handling in place.
                return false;
            }

            public boolean onQueryTextChange(String newText) {
                // Typing alone never queries; only a submit does.
                return false;
            }
        });
    }

    /**
     * Sets the key and flag that the snackbar text and back handling read, and shows the keyword
     * banner above the list.
     */
    private void enterSearchMode(String key){
        mSearchKey = key;
        mInSearchMode = true;

		TextView searchKeyWord = (TextView) mRootView.findViewById(R.id.SearchKeyword);
		searchKeyWord.setVisibility(View.VISIBLE);
		
        String searchKeyWordTitleString =  getString(R.string.search) + " : " + mSearchKey;
        if(searchKeyWord != null)
        	searchKeyWord.setText(searchKeyWordTitleString);
    }

    /**
     * Clears the key and flag and hides the keyword banner; callers save the empty key and
     * requery.
     */
    private void exitSearchMode(){
		mSearchKey = "";
        mInSearchMode = false;
            
        TextView searchKeyword = (TextView)(mRootView.findViewById(R.id.SearchKeyword));
        searchKeyword.setVisibility(View.GONE);
    }

    @Override
    public boolean processBackPressed(){
        if (mActivity instanceof IDrawerSetInfo) {
            IDrawerSetInfo setInfo = (IDrawerSetInfo) mActivity;
            if (setInfo.isDrawersOpen()) {
                ((IDrawerSetInfo) mActivity).closeDrawers();
                return true;
            }
        }

    	if(mInSearchMode){
            exitSearchMode();
            setStoredSearchKey(mSearchKey, mServer.getUniqueID());
            LogAction logAction = LogAction.values()[getStoredLogAction(getContext(), mServer.getUniqueID())];
            QueryFileUpdateList(getStoredFilterPairFolder(getContext(), mServer.getUniqueID()), logAction.getValue(), mSearchKey, mServer);
            return true;
    	}
        
    	return false;
    }

    /**
     * Query from the start, which replaces the list instead of appending.
     */
    private void QueryFileUpdateList(String folderSelect, int actionTodo, String searchKey, QCL_Server server){
        QueryFileUpdateList(folderSelect, actionTodo, searchKey,  server, 0);
    }

    /**
     * An older running query is interrupted, which sets its break flag so its result is dropped
     * unless the fragment is being destroyed. A fresh thread is created each time, so its state is
     * NEW and it is always started.
     */
    private void QueryFileUpdateList(String folderSelect, int actionTodo, String searchKey, QCL_Server server, int startPos){

        //create a new thread, cancelling one that is still running
        if(mQueryFileUpdateThread != null && mQueryFileUpdateThread.isAlive()){
            mQueryFileUpdateThread.interrupt();
        }
        mQueryFileUpdateThread = new QueryFileUpdateThread();
        mQueryFileUpdateThread.setName("QueryFileUpdateThread");
        mQueryFileUpdateThread.setParam(folderSelect, actionTodo, searchKey, mSearchThreadCallback, server, startPos);

        if(mQueryFileUpdateThread.getState() == Thread.State.NEW || mQueryFileUpdateThread.getState() == Thread.State.TERMINATED)
            mQueryFileUpdateThread.start();
    }
    
	/**
	 * One query run; its fields hold a snapshot of the parameters taken when it was created, and
	 * mCancel is the flag that marks it as replaced.
	 */
	private class QueryFileUpdateThread extends Thread {
		String mQueryRoot = null;
		int mFilterAction = 0;
		String mSearchKey = "";
		IThreadCallback mListener = null;
		QCL_Server mServer = null;
		int mStartPos;
		SyncUtils.BreakFlag mCancel = new SyncUtils.BreakFlag();

		/**
		 * A null search key becomes "" so the database query never receives null; a startPos above
		 * 0 sets the shared isListAttached flag that marks the result as an appended page.
		 */
		public void setParam(String queryRoot, int filterAction, String searchKey, IThreadCallback listener, QCL_Server server, int startPos){
			mQueryRoot = queryRoot;
			mFilterAction = filterAction;
			mSearchKey = searchKey;
			if(mSearchKey == null) mSearchKey = "";
            mListener = listener;
            mServer = server;
            mStartPos = startPos;
            isListAttached = (startPos!=0)?true:false;
		}

		@Override
		public void run() {

            super.run();

            // Raises the loading or searching snackbar before the database work.
            mSearchThreadCallback.onThreadStart();

            ArrayList<LogItem> Log = null;

            int startPos = 0;
            int size[] = new int[1];

            try {
                long sPos = 0;
                // The first page covers 0 to 500; a later page covers mStartPos up to 500 more,
                // capped, so a start of 99800 ends at 100000 rather than 100300.
                long end = MAX_ITEM_PER_PAGE;

                if(isListAttached){
                    sPos = mStartPos;
                    end = (mStartPos + MAX_ITEM_PER_PAGE > MAX_ITEMS)? MAX_ITEMS:(mStartPos + MAX_ITEM_PER_PAGE);
                }

                // The selected pair folder is turned into its remote directory, which is what the
                // stored rows are filtered by.
                String localCloudPath = FolderSyncPairManager.getInstance(mActivity).getFolderSyncRemoteDir(mServer.getUniqueID(), mQueryRoot);
                    Log = getLogList(mServer.getUniqueID(), sPos, end, size, localCloudPath, mFilterAction, mSearchKey);
                    // A return here still runs the finally block, which reports a cancelled
                    // query only after onDestroy.
                    if(mCancel.isBreakFlag()){
                        return;
                    }

                // Updated only after a successful query: the next offset becomes this start plus
                // the page size and the total comes from size[0]; these fields are written from
                // the worker thread.
                startPos = mStartPos + MAX_ITEM_PER_PAGE;
                mCurrentPos = startPos;
                mTotalItems = size[0];
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // This reports unless a newer query replaced this one; after onDestroy it still
                // reports, so the snackbar is dismissed. After an exception Log may be null and
                // startPos and size[0] stay 0, so the UI callback must cope with a null result.
                if(!mCancel.isBreakFlag() || mIsDestroy)
                    mListener.onThreadCompleted(Log, startPos, size[0]);
            }
		}
		
		/**
		 * Returns null only when size is null; otherwise a list, empty when nothing matched. The
		 * query fills size[0] with the total match count, and each row is copied into a LogItem by
		 * column name, e.g. the task_todo column becomes actionTodo.
		 */
		private ArrayList<LogItem> getLogList(String serverUniqueId, long currentPosition, long offset, int[] size, String localCloudPath, int filterAction, String searchKey){
			Cursor cursor = null;

            if(size == null)
				return(null);

			ArrayList<LogItem> resultList = new ArrayList<>();

            FileUpdateCenterDatabaseManager DBManager = FileUpdateCenterDatabaseManager.getInstance();
            try{
                cursor = DBManager.query(serverUniqueId, currentPosition, offset, localCloudPath, getFilterAction(filterAction), searchKey, size);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        String _server_unique_id = cursor.getString(cursor.getColumnIndex("server_unique_id"));
                        String _server_name = cursor.getString(cursor.getColumnIndex("server_name"));
                        String _file_name = cursor.getString(cursor.getColumnIndex("file_name"));
                        String _extension = cursor.getString(cursor.getColumnIndex("extension"));
                        String _file_size = cursor.getString(cursor.getColumnIndex("file_size"));
                        String _from_path = cursor.getString(cursor.getColumnIndex("from_path"));
                        String _to_path = cursor.getString(cursor.getColumnIndex("to_path"));
                        String _display_path = cursor.getString(cursor.getColumnIndex("display_path"));
                        int _action_todo = cursor.getInt(cursor.getColumnIndex("task_todo"));
                        int _action_bitmap = cursor.getInt(cursor.getColumnIndex("action_type"));
                        int _action_display = cursor.getInt(cursor.getColumnIndex("action_display"));
                        String _content_type = cursor.getString(cursor.getColumnIndex("content_type"));
                        String _complete_time = cursor.getString(cursor.getColumnIndex("complete_time"));
                        int _update_at = cursor.getInt(cursor.getColumnIndex("update_at"));
                        String _nas_uid = cursor.getString(cursor.getColumnIndex("nas_uid"));
                        String _nas_userid = cursor.getString(cursor.getColumnIndex("NasUserUid"));
                        int _sync_type = cursor.getInt(cursor.getColumnIndex("folder_sync_type"));
                        resultList.add(new LogItem(_server_unique_id, _server_name, _file_name, _extension, _from_path, _to_path,
                                _display_path, _action_todo, _action_bitmap, _action_display, _content_type, _complete_time, _update_at, _nas_uid, _nas_userid, _sync_type));
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                DebugLog.log(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

			return resultList;
		}

        /**
         * Turns the filter value into the action codes the query matches: the NONE ordinal gives
         * null, and each of delete, move, rename and mkdir matches both its remote and at-local
         * ordinals; any other value matches only itself.
         */
        private int[] getFilterAction(int filterAction){

            if(filterAction == TransferStatusDefineValue.ActionTodo.NONE.ordinal())
                return null;
            //return delete/delete@local in the same table
            else if(filterAction == TransferStatusDefineValue.ActionTodo.DELETE.ordinal() ||
                    filterAction == TransferStatusDefineValue.ActionTodo.DELETE_AT_LOCAL.ordinal()
            ){
                return new int[] { TransferStatusDefineValue.ActionTodo.DELETE.ordinal(),
                                   TransferStatusDefineValue.ActionTodo.DELETE_AT_LOCAL.ordinal() };
            }
            //return move/move@local in the same table
            else if(filterAction == TransferStatusDefineValue.ActionTodo.MOVE.ordinal() ||
                    filterAction == TransferStatusDefineValue.ActionTodo.MOVE_AT_LOCAL.ordinal()
            ){
                return new int[] { TransferStatusDefineValue.ActionTodo.MOVE.ordinal(),
                                   TransferStatusDefineValue.ActionTodo.MOVE_AT_LOCAL.ordinal() };
            }
            //return rename/rename@local in the same table
            else if(filterAction == TransferStatusDefineValue.ActionTodo.RENAME.ordinal() ||
                    filterAction == TransferStatusDefineValue.ActionTodo.RENAME_AT_LOCAL.ordinal()
            ){
                return new int[] { TransferStatusDefineValue.ActionTodo.RENAME.ordinal(),
                                   TransferStatusDefineValue.ActionTodo.RENAME_AT_LOCAL.ordinal() };
            }
            //return mkdir/mkdir@local in the same table
            else if(filterAction == TransferStatusDefineValue.ActionTodo.MKDIR.ordinal() ||
                    filterAction == TransferStatusDefineValue.ActionTodo.MKDIR_AT_LOCAL.ordinal()
            ){
                return new int[] { TransferStatusDefineValue.ActionTodo.MKDIR.ordinal(),
                                   TransferStatusDefineValue.ActionTodo.MKDIR_AT_LOCAL.ordinal() };
            }
            return new int[] { filterAction };
        }

        @Override
        public void interrupt() {
            super.interrupt();
            mCancel.setBreakFlag(true);
        }

        @Override
        public synchronized void start() {
            super.start();
            mCancel.setBreakFlag(false);
        }
    }

    /**
     * One database row; updateAt decides which side the row is shown from, 1 for the local path
     * and 2 or any other value for the remote path.
     */
    public final static class LogItem {
        public int index;
        public String serverUniqueId;
        public String serverName;
        public String fileName;
        public String extension;
        public String from_path;
        public String to_path;
        public String display_path;
        public int actionTodo;
        public int actionType;
        public int actionDisplayType;
        public String contentType;
        public String completeTime;
        public int updateAt;
        public String nasUid;
        public String nasUserId;
        public int syncType;
        public LogItem(String _server_unique_id, String _server_name, String _file_name, String _extension,
                       String _from_path, String _to_path, String _display_path,
                       int _action_todo, int _action_type, int _action_display,
                       String _content_type, String _complete_time, int _update_at, String _nas_uid, String _nas_userid, int _sync_type){
            this.serverUniqueId = _server_unique_id;
            this.serverName = _server_name;
            this.fileName = _file_name;
            this.extension = _extension;
            this.from_path = _from_path;
            this.to_path = _to_path;
            this.display_path = _display_path;
            this.actionTodo = _action_todo;
            this.actionType = _action_type;
            this.actionDisplayType = _action_display;
            this.contentType = _content_type;
            this.completeTime = _complete_time;
            this.updateAt = _update_at;
            this.nasUid = _nas_uid;
            this.nasUserId = _nas_userid;
            this.syncType = _sync_type;
        }

        /**
         * Full path of the side the row is shown from; with updateAt 1 it is to_path plus
         * fileName, otherwise from_path plus fileName.
         */
        public String getPath(){
            if (updateAt == 1) {
                return getLocalPath();
            } else if (updateAt == 2) {
                return getRemotePath();
            } else {
                return getRemotePath();
            }
        }

        public String getDisplayPath(Context context){
            if (updateAt == 1) {
                return getDisplayLocalPath();
            } else if (updateAt == 2) {
                return getDisplayRemotePath(context);
            } else {
                return getDisplayRemotePath(context);
            }
        }

        /**
         * Folder and name are joined without a separator, so "/docs/a.txt" needs from_path
         * "/docs/" and fileName "a.txt".
         */
        public String getRemotePath(){
            return from_path + fileName;
        }

        public String getLocalPath(){
            return to_path + fileName;
        }

        public String getDisplayRemotePath(Context context){
            String path = from_path;

            if (path.startsWith("qtf://")) {
                boolean isFolder = contentType.startsWith("Folder");
                if (isFolder) {
                    if (SyncUtils.isAtRootFolder(path)) { // in /Qsync/ teamfolder accepted
                        String decoratedFolderPath = "/Qsync/" + context.getString(R.string.accepted_team_folder) + "/";
                        String teamFolderDispName = TeamFolderManager.getInstance().getAcceptTeamFolderDispName(context, serverUniqueId, isFolder, path);
                        if (fileName.isEmpty()) {
                            fileName = teamFolderDispName;
                        } else {
                            decoratedFolderPath = SyncUtils.formatPath(isFolder, decoratedFolderPath, teamFolderDispName);
                        }
                        path = decoratedFolderPath;
                    } else {
                        String teamFolderDispPath = TeamFolderManager.getInstance().getAcceptTeamFolderPathToDisplayPath(context, serverUniqueId, isFolder, path);
                        path = teamFolderDispPath;
                    }
                } else {
                    String teamFolderDispPath = TeamFolderManager.getInstance().getAcceptTeamFolderPathToDisplayPath(context, serverUniqueId, isFolder, path);
                    path = teamFolderDispPath;
                }

            } else if (path.startsWith("/home/.Qsync")) {
                path = path.replace("/home/.Qsync", "/Qsync");
                path = SyncUtils.replaceDoubleSlashToSingle(path);
            }

            return path;
        }

        /**
         * Double slashes in to_path are collapsed; a folder row shows only that folder path, while
         * a file row gets fileName appended.
         */
        public String getDisplayLocalPath(){
            String path = SyncUtils.replaceDoubleSlashToSingle(to_path);

            if (contentType.startsWith("Folder")) {
                return path;
            }

            return path + fileName;
        }
    }

    /**
     * Codes 1, 2, 3, 4, 7 and 8 (download, upload, rename and move) leave a file that can be
     * opened; delete, create and unknown codes return false.
     */
    public static boolean getLogActionCanOpenFile(int _action_todo){
        switch(_action_todo){
            case 1: //DOWNLOAD:
            case 2: //UPLOAD
            case 3: //RENAME:
            case 4: //RENAME2:
            case 7: //MOVE:
            case 8: //MOVE2:
                return true;
            default:
                return false;
        }
    }

    /**
     * The offline flag forces 3; 1 gives the local label, 2 gives "NAS", 3 gives the
     * offline-browsing label and any other value gives "". withBracket wraps the label with a
     * leading space, e.g. " (NAS)".
     */
    public static final String getUpdateAtStr(Context context, int updateAt, boolean isOffline, boolean withBracket){
        if(isOffline)
            updateAt = 3;

        String updateAtStr = "";
        if(updateAt == 1){
            updateAtStr = withBracket? (" (" + context.getString(R.string.local) + ")"):context.getString(R.string.local);
        }else if(updateAt == 2){
            updateAtStr = withBracket? " (NAS)" : "NAS";
        }else if(updateAt == 3){
            updateAtStr = withBracket? (" (" + context.getString(R.string.offline_browsing) + ")"):context.getString(R.string.offline_browsing);
        }

        return updateAtStr;
    }
}
