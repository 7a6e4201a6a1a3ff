/*
 * Shows a paged, filterable list of server activity log entries (uploads, downloads, renames,
 * sharing events and more) for one server, fetched on a worker thread and drawn into the base
 * fragment's folder view. Every load goes through QueryFileUpdateList, which interrupts any
 * running QueryFileUpdateThread and starts a new one. That thread fetches an XML log page,
 * re-authenticates and retries once if needed, and hands the entries to mThreadCallback, which
 * replaces or extends the list on the UI thread and updates the bottom counter. The action filter
 * is kept in shared preferences as a LogAction ordinal, while the chosen spinner folder and search
 * key live in fields. Refresh, filter, folder choice, search submit and leaving search all reload
 * from position 0; reaching the list end or tapping the counter loads the next 500 entries.
 */
package com.zendavel.qsyncpro.keep;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.zendavel.qsyncpro.Interface.IDrawerSetInfo;
import com.zendavel.qsyncpro.Interface.IServer;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonFunctions;
import com.zendavel.qsyncpro.common.dialog.OpeningDialog;
import com.zendavel.qsyncpro.common.uicomponent.MultiSelectAdapter;
import com.zendavel.qsyncpro.common.util.MultiIconUtil;
import com.zendavel.qsyncpro.common.viewholder.ViewHolderListLog;
import com.zendavel.qsyncpro.controller.ListController;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.nasfilelist.BaseFileListFragment;
import com.zendavel.qsyncpro.nasfilelist.IThreadCallback;
import com.zendavel.qsyncpro.transferstatus.SessionManager;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.zendavel.qsyncpro.xmlTypeRef.XmlQsyncLog;
import com.zendavel.qsyncpro.xmlTypeRef.XmlQsyncLog.Log;
import com.lanmetro.base.ui.widget.dialog.QBU_MessageDialog;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.ui.widget.folderview.QBU_FolderViewListener;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_NetworkCheck;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

/**
 * The MultiSelectAdapter listener methods have empty bodies; item clicks reach this fragment
 * through the base class callback setters wired in init().
 */
@Deprecated
@Keep
public final class FileUpdateCenterFragmentOld extends BaseFileListFragment implements MultiSelectAdapter.OnFileInfoClickListener, MultiSelectAdapter.OnFileItemClickListener
{

    /**
     * Maps each filter choice to the numeric action code sent to the server. Declaration order
     * matters: ordinals are stored in preferences and must match the label positions in the filter
     * dialog built in onOptionsItemSelected.
     */
    private enum LogAction
    {
        /**
         * ALL has code 0, which QueryFileUpdateThread.setParam turns into an empty filter string,
         * so no action filter is sent.
         */
        ALL(0),
        LOGGED_IN(1),
        LOGGED_OUT(2),
        UPLOADED(14),
        DOWNLOADED(4),
        DELETED(10),
        RENAMED(11),
        MOVED(8),
        COPIED(9),
        CREATE_FOLDER(12),
        START_SYNCING(21),
        FINISHED_SYNCING(22),
        INVITED_SHARING(16),
        ACCEPTED_SHARING(17),
        REJECTED_SHARING(18),
        LEFT_SHARING(19),
        STOPPED_SHARING(20),
        CREATE_A_SHARING_LINK(7),
        DELETED_A_SHARING_LINK(25),
        BLOCKED_THE_CONNECTION(23),
        RESUMED_THE_CONNECTION(24),
        COMPRESS(27),
        BEING_INVITED_FOR_SHARING(28),
        EXTRACT(13),
        REMOTELY_ERASED(32),
        ATTEMPTED_TO_REMOTELY_ERASE(33),
        PREFERENCE_SETTINGS_APPLIED(34);

        private int value;

        LogAction(int value)
        {
            this.value = value;
        }

        public int getValue()
        {
            return value;
        }
    }

    /**
     * Upper bound on total entries: it caps the server total in run() and the count of a page
     * request, and moreEvent stops once the adapter holds this many.
     */
    private static int MAX_ITEMS = 100000;
    /**
     * Page size. The first load asks for entries from 0 with count 500, and each later page moves
     * mCurrentPos forward by 500.
     */
    private static int MAX_ITEM_PER_PAGE = 500;
    private SwipeRefreshLayout mRefreshListLayout = null;
    private boolean mInit = false;
    private Spinner mSpinner = null;
    private Snackbar mSnackbar = null;
    private BottomLayoutInfo mBottomLayoutInfo = null;
    /**
     * Spinner text currently chosen, either the localized All label or a share folder path;
     * onThreadCompleted compares it against formatted log paths.
     */
    private String mSelectFolder = null;
    private String mSearchKey = null;
    /**
     * When true, the loading snackbar reads searching instead of loading.
     */
    private boolean mInSearchMode = false;
    /**
     * Set in onDestroy so that UI work posted by a late query thread returns without touching
     * views.
     */
    private boolean mIsDestory = false;
    /**
     * Entries shown so far; replaced when the first page loads and extended when a later page is
     * attached.
     */
    private ArrayList<Log> mLogList = null;
    /**
     * Next start position and capped total, written by the query thread at the end of run() and
     * read by moreEvent; e.g. after the page starting at 500, mCurrentPos is 1000.
     */
    private int mCurrentPos = 0;
    private int mTotalItems = 0;
    private QueryFileUpdateThread mQueryFileUpdateThread = null;
    /**
     * Pull-to-refresh stops the swipe indicator at once and reuses the refresh click path; loading
     * progress is shown by the snackbar from mThreadCallback instead.
     */
    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh()
        {
            mRefreshListLayout.setRefreshing(false);
            enterRefreshEvent.onClick(null);
        }
    };
    /**
     * Reloads from position 0 using the stored action filter, the current folder and the search
     * key. The view argument is not read, so callers pass null.
     */
    private View.OnClickListener enterRefreshEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            if (!QCL_NetworkCheck.networkIsAvailable(getActivity())) {
                Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                return;
            }

            // The preference holds an ordinal, not the server code, so it indexes values() and
            // getValue() supplies the code; e.g. ordinal 3 is UPLOADED, sent as "14".
            LogAction logAction = LogAction.values()[getStoredLogAction()];
            QueryFileUpdateList(mSelectFolder, String.valueOf(logAction.getValue()), mSearchKey, mServer);
        }
    };
    /**
     * Opens the tapped entry's file only for actions that getLogActionCanOpenFile accepts, after
     * mapping its server path to the /home/.Qsync form produced by formatRemotePath.
     */
    private AdapterView.OnItemClickListener singleEvent = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3)
        {
            if (mLogList != null && mLogList.size() > 0) {
                Log log = mLogList.get(pos);
                if (!getLogActionCanOpenFile(log.action)) {
                    return;
                }

                String filePath = formatRemotePath(log.path);
                OpeningDialog openingDlg = new com.zendavel.qsyncpro.common.dialog.OpeningDialog(mActivity, mActivity, mServer, filePath);
                openingDlg.show();
            }
        }
    };
    /**
     * Picks the row icon. Folders (log.folder == 1) get the folder icon, other entries get an icon
     * chosen from the lowercased file extension, and an entry with no path gets the icon for an
     * empty extension.
     */
    private QBU_FolderViewListener.OnImageLoadingListener mOnFileUpdateCenterImageLoadingListener = new QBU_FolderViewListener.OnImageLoadingListener() {
        @Override
        public void onImageLoadingRequest(int iconIndex, ImageView imageView, Object data)
        {
            Log log = null;
            if (data != null) {
                log = (Log) data;
            }

            if (log.folder == 1) {
                imageView.setImageResource(MultiIconUtil.ICON_FOLDER);
            } else if (log.path != null) {
                imageView.setImageResource(MultiIconUtil.getIconResIdByExtension(FilenameUtils.getExtension(log.path).toLowerCase(), null));
            } else {
                imageView.setImageResource(MultiIconUtil.getIconResIdByExtension("", null));
            }
        }
    };

    /**
     * Builds a details dialog for one entry from its time, comp, formatted path, localized action
     * label and user, and shows it with a single close button.
     */
    private QBU_FolderViewListener.OnItemInfoClickListener mOnFileUpdateCenterItemInfoClickListener = new QBU_FolderViewListener.OnItemInfoClickListener() {
        @Override
        public void OnItemInfoClick(int iconIndex, View infoButton, Object data)
        {
            Log log = null;
            if (data != null) {
                log = (Log) data;
            }

            View itemInfo = View.inflate(mActivity, R.layout.hd_file_update_item_info, null);
            TextView time = (TextView) itemInfo.findViewById(R.id.info_time);
            time.setText(log.time);

            TextView fileName = (TextView) itemInfo.findViewById(R.id.info_remote_path);
            fileName.setText(log.comp);

            TextView filePath = (TextView) itemInfo.findViewById(R.id.info_file_path);
            filePath.setText(formatPath(log.path));
            filePath.setSelected(true);

            TextView actions = (TextView) itemInfo.findViewById(R.id.info_actions);
            actions.setText(getLogAction(mActivity, log.action));

            TextView updateFrom = (TextView) itemInfo.findViewById(R.id.update_from);
            updateFrom.setText(log.user);
            QBU_DialogManagerV2.showMessageDialog(
                    mActivity,
                    mActivity.getString(R.string.info_item),
                    "",
                    itemInfo,
                    true,
                    R.string.str_close,
                    null
            );
        }
    };

    private QBU_FolderViewListener.OnItemLongClickListener mOnItemLongClickListener = new QBU_FolderViewListener.OnItemLongClickListener() {
        @Override
        public void onItemLongClick(int iconIndex, Object data)
        {

        }
    };

    private AdapterView.OnItemClickListener onUpdateItemCheckedStatusEvent = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {

        }
    };

    /**
     * Loads the next page when the list end is reached or the counter is tapped. It stops when the
     * adapter already holds MAX_ITEMS or at least the server total; e.g. with 1000 of 2300 shown
     * it requests from mCurrentPos 1000.
     */
    private View.OnClickListener moreEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            int itemCount = mFileListView.getAdapter().getItemCount();
            if (itemCount >= MAX_ITEMS || itemCount >= mTotalItems) {
                return;
            }

            if (!QCL_NetworkCheck.networkIsAvailable(getActivity())) {
                Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                return;
            }

            LogAction logAction = LogAction.values()[getStoredLogAction()];
            QueryFileUpdateList(mSelectFolder, String.valueOf(logAction.getValue()), mSearchKey, mServer, mCurrentPos);
        }
    };

    /**
     * True while the running query is a later page (start position not 0).
     * QueryFileUpdateThread.setParam sets it, and both run() and onThreadCompleted read it to
     * choose between appending and replacing.
     */
    private boolean isListAttached = false;
    /**
     * Bridge from the query thread to the UI. Start shows a snackbar, completion rebuilds or
     * extends the list and the counter, and completed-UI dismisses the snackbar.
     */
    private IThreadCallback mThreadCallback = new IThreadCallback() {
        @Override
        public void onThreadStart()
        {
            // Posted to the UI thread because run() calls this from the worker thread.
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run()
                {
                    int noticeId = R.string.loading;
                    if (mInSearchMode) {
                        noticeId = R.string.searching;
                    }
                    mSnackbar = Snackbar.make(mRootView, noticeId, Snackbar.LENGTH_INDEFINITE);
                    mSnackbar.show();
                }
            });
        }

        @Override
        public void onThreadCompleted(final Object obj, final int currentPos, final int totalItems)
        {
            mActivity.runOnUiThread(new Runnable() {
                @SuppressWarnings("unchecked")
                @Override
                public void run()
                {
                    if (mIsDestory) {
                        return;
                    }

                    ArrayList<Log> list = (ArrayList<Log>) obj;
                    boolean hasItem = true;
                    // For an attached page, a null page counts as empty and is added to mLogList.
                    // The no-files view appears only if the adapter still has no rows.
                    if (isListAttached) {
                        if (list == null) {
                            list = new ArrayList<Log>();
                        }
                        mLogList.addAll(list);
                        if (mFileListView.getAdapter().getItemCount() == 0) {
                            initNoFileNoticeView();
                            hasItem = false;
                        }
                    } else {
                        // For a first page, the old rows are dropped and the new list becomes
                        // mLogList, so a null or empty list means there is nothing to show.
                        mLogList = list;
                        mFileListView.dropItemList();
                        if (mLogList == null || mLogList.size() == 0) {
                            initNoFileNoticeView();
                            hasItem = false;
                        }
                    }

                    if (hasItem) {
                        initListView();
                        // Indexes continue from the rows already in the adapter, so an attached
                        // page is numbered from 500 onward after the first 500.
                        int pos = mFileListView.getAdapter().getItemCount();
                        for (Log item : list) {
                            if (mIsDestory) {
                                return;
                            }

                            item.index = pos++;
                            String path = "";
                            if (SyncUtils.isStringNotEmpty(item.path)) {
                                path = formatPath(item.path);
                            }

                            // When a folder is chosen, entries whose formatted path does not start
                            // with "/" plus that folder are skipped. Entries without a path are
                            // always shown, labelled by their comp field.
                            if (SyncUtils.isStringNotEmpty(path)) {
                                if (!mSelectFolder.equals(getString(R.string.str_all)) && !path.startsWith("/" + mSelectFolder)) {
                                    continue;
                                }
                            } else {
                                path = item.comp;
                            }

                            // Rows are added as custom type 1, the type registered for both
                            // display modes in init().
                            mFileListView.addItem(1, path, true, true, item, false);
                        }
                    }

                    // Refreshes the adapter and reapplies list or grid mode from mListViewType.
                    mFileListView.notifyDataSetChanged(false);
                    mFileListView.setDisPlayMode(mListViewType ? 1 : 0);

                    // The counter is shown only when there are rows; see BottomLayoutInfo.onShow
                    // for its text.
                    if (hasItem) {
                        mBottomLayoutInfo.onShow(currentPos, totalItems);
                    } else {
                        mBottomLayoutInfo.onHide();
                    }
                }
            });
        }

        @Override
        public void onThreadCompletedUI()
        {
            if (mSnackbar != null) {
                mSnackbar.dismiss();
            }
        }

        @Override
        public void onCancelled()
        {

        }
    };

    /**
     * Takes the server from the hosting activity when that activity implements IServer; init()
     * later reads mServer.getUniqueID() to build the folder list.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mActivity = getActivity();
        if (mActivity instanceof IServer) {
            mServer = ((IServer) mActivity).getServer();
        }
    }

    @Override
    public String getActionBarTitleString()
    {
        return getString(R.string.file_update_center);
    }

    /**
     * Only stores the root view and wires pull-to-refresh; the rest of the view setup waits for
     * onStart.
     */
    @Override
    protected boolean init(ViewGroup rootView)
    {
        mRootView = rootView;
        mRefreshListLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.refresh_swipe_refresh_layout);
        mRefreshListLayout.setOnRefreshListener(mOnRefreshListListener);
        return true;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // mInit keeps the folder view, spinner and listeners from being set up again on later
        // starts.
        if (!mInit) {
            init();
        }
    }

    /**
     * Builds the list UI on first start. It hides the plain ListView, registers the log row layout
     * for both display modes (1 and 0, matching setDisPlayMode), wires the click, long-click,
     * multi-select and end-reached callbacks, clears the stored search key and fills the folder
     * spinner.
     */
    private void init()
    {
        mInit = true;
        mListView = (ListView) mRootView.findViewById(R.id.MediaCenterListView);
        mListView.setVisibility(View.GONE);

        mGridView = (GridView) mRootView.findViewById(R.id.MediaCenterGridView);
        initFolderView(mRootView);

        mFileListView.registerCustomViewType(1, 1, R.layout.qbu_custom_list_log_item, ViewHolderListLog.class);
        mFileListView.registerCustomViewType(1, 0, R.layout.qbu_custom_list_log_item, ViewHolderListLog.class);

        mFileListView.setOnImageLoadingListener(mOnFileUpdateCenterImageLoadingListener);
        mFileListView.setOnItemInfoClickListener(mOnFileUpdateCenterItemInfoClickListener);

        mFileListView.setOnItemLongClickListener(null);

        if (mFileListView != null) {
            setDetailInfoType(3);
            setOnItemClickCallbackListener(singleEvent);
            setOnItemLongClickCallbackListener(mOnItemLongClickListener);
            setOnItemClickInMultipleModeCallbackListener(onUpdateItemCheckedStatusEvent);
            setOnDataEndReachedCallbackListener(moreEvent);
        }

        // The stored and in-memory search keys both start empty, so a keyword saved earlier is not
        // applied to the first load.
        setStoredSearchKey("");
        mSearchKey = "";

        mSpinner = (Spinner) mRootView.findViewById(R.id.spinner);
        List<String> spinnerList = new ArrayList<String>();

        // Position 0 is the localized All label, which onThreadCompleted treats as no folder
        // filter.
        spinnerList.add(getString(R.string.str_all));
        for (FileItem item : ListController.getLocalShareRootFolderList(mActivity, mServer.getUniqueID())) {
            String folderName = item.getFolderPath();
            if (SyncUtils.isStringNotEmpty(folderName)) {
                // Share root paths show the Qsync label in place of /home/.Qsync; e.g.
                // "/home/.Qsync/docs" becomes the label followed by "/docs".
                folderName = folderName.replace("/home/.Qsync", getString(R.string.qsync));
            }

            spinnerList.add(folderName);
        }

        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_spinner_item, spinnerList);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(spinnerAdapter);
        // Choosing a folder records it and reloads from position 0. Android normally reports the
        // initial selection as well, so this also drives the first load.
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                String text = (String) parent.getItemAtPosition(position);
                mSelectFolder = text;

                LogAction logAction = LogAction.values()[getStoredLogAction()];
                QueryFileUpdateList(text, String.valueOf(logAction.getValue()), mSearchKey, mServer);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });
        spinnerAdapter.notifyDataSetChanged();

        // Counter helper that onThreadCompleted uses to show or hide the bottom detail layout.
        mBottomLayoutInfo = new BottomLayoutInfo(mRootView);
    }

    /**
     * Marks the fragment destroyed before stopping the query thread, so any result already posted
     * to the UI thread is ignored. It then releases the entries.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        mIsDestory = true;

        if (mQueryFileUpdateThread != null) {
            mQueryFileUpdateThread.interrupt();
            mQueryFileUpdateThread = null;
        }

        if (mLogList != null) {
            mLogList.clear();
            mLogList = null;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    protected String getFragmentUniqueID()
    {
        // Fixed identifier returned to the base fragment.
        return "FileUpdateCenterFragment";
    }

    @Override
    protected int getIdFragmentContentLayout()
    {
        return R.layout.hd_file_update;
    }

    @Override
    protected void deinit()
    {
    }

    /**
     * Inflates the action menu, whose items include refresh, filter and search, and sets up the
     * search view before the base class adds its own items.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.activity_file_update_center_actions, menu);
        this.prepareSearchViewMenuItem(menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Returns the localized label for a server action code. Codes 3 and 5 are labelled here even
     * though LogAction offers no filter for them, and any code not listed yields an empty string.
     * It is used for both the filter choices and the info dialog.
     */
    public static String getLogAction(Context context, int action)
    {
        String s = "";
        switch (action) {
            case 14:
                s = context.getString(R.string.upload);
                break;
            case 4:
                s = context.getString(R.string.download);
                break;
            case 5:
                s = context.getString(R.string.downloading_fail);
                break;
            case 8:
                s = context.getString(R.string.move);
                break;
            case 9:
                s = context.getString(R.string.copy);
                break;
            case 11:
                s = context.getString(R.string.rename);
                break;
            case 10:
                s = context.getString(R.string.delete);
                break;
            case 12:
                s = context.getString(R.string.create_new_folder);
                break;
            case 21:
                s = context.getString(R.string.started_syncing);
                break;
            case 22:
                s = context.getString(R.string.finished_syncing);
                break;
            case 1:
                s = context.getString(R.string.login);
                break;
            case 2:
                s = context.getString(R.string.logged_out);
                break;
            case 3:
                s = context.getString(R.string.login_failed);
                break;
            case 16:
                s = context.getString(R.string.invited_sharing);
                break;
            case 17:
                s = context.getString(R.string.accepted_sharing);
                break;
            case 18:
                s = context.getString(R.string.rejected_sharing);
                break;
            case 19:
                s = context.getString(R.string.left_sharing);
                break;
            case 20:
                s = context.getString(R.string.stopped_sharing);
                break;
            case 7:
                s = context.getString(R.string.create_a_sharing_link);
                break;
            case 25:
                s = context.getString(R.string.delete_a_sharing_link);
                break;
            case 23:
                s = context.getString(R.string.blocked_the_connection);
                break;
            case 24:
                s = context.getString(R.string.resumed_the_connection);
                break;
            case 27:
                s = context.getString(R.string.str_compress);
                break;
            case 28:
                s = context.getString(R.string.being_invited_for_sharing);
                break;
            case 13:
                s = context.getString(R.string.str_extract);
                break;
            case 32:
                s = context.getString(R.string.remotely_erased);
                break;
            case 33:
                s = context.getString(R.string.attempted_to_remotely_erase);
                break;
            case 34:
                s = context.getString(R.string.prefrence_settings_applied);
                break;
            // Code 0 is the All filter entry.
            case 0:
                s = context.getString(R.string.str_all);
                break;
        }

        return s;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        switch (item.getItemId()) {
            // Refresh goes through the same network check and reload as pull-to-refresh.
            case R.id.action_refresh:
                enterRefreshEvent.onClick(null);
                break;
            case R.id.action_filter:
                if (!QCL_NetworkCheck.networkIsAvailable(getActivity())) {
                    Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                    return super.onOptionsItemSelected(item);
                }

                // Labels follow LogAction declaration order, so the dialog's checked item (the
                // stored ordinal) and each tapped position are LogAction ordinals. Adding an
                // action means keeping the enum and this array in the same order.
                String[] logActionDesc = new String[]{
                        getLogAction(mActivity, LogAction.ALL.getValue()),
                        getLogAction(mActivity, LogAction.LOGGED_IN.getValue()),
                        getLogAction(mActivity, LogAction.LOGGED_OUT.getValue()),
                        getLogAction(mActivity, LogAction.UPLOADED.getValue()),
                        getLogAction(mActivity, LogAction.DOWNLOADED.getValue()),
                        getLogAction(mActivity, LogAction.DELETED.getValue()),
                        getLogAction(mActivity, LogAction.RENAMED.getValue()),
                        getLogAction(mActivity, LogAction.MOVED.getValue()),
                        getLogAction(mActivity, LogAction.COPIED.getValue()),
                        getLogAction(mActivity, LogAction.CREATE_FOLDER.getValue()),
                        getLogAction(mActivity, LogAction.START_SYNCING.getValue()),
                        getLogAction(mActivity, LogAction.FINISHED_SYNCING.getValue()),
                        getLogAction(mActivity, LogAction.INVITED_SHARING.getValue()),
                        getLogAction(mActivity, LogAction.ACCEPTED_SHARING.getValue()),
                        getLogAction(mActivity, LogAction.REJECTED_SHARING.getValue()),
                        getLogAction(mActivity, LogAction.LEFT_SHARING.getValue()),
                        getLogAction(mActivity, LogAction.STOPPED_SHARING.getValue()),
                        getLogAction(mActivity, LogAction.CREATE_A_SHARING_LINK.getValue()),
                        getLogAction(mActivity, LogAction.DELETED_A_SHARING_LINK.getValue()),
                        getLogAction(mActivity, LogAction.BLOCKED_THE_CONNECTION.getValue()),
                        getLogAction(mActivity, LogAction.RESUMED_THE_CONNECTION.getValue()),
                        getLogAction(mActivity, LogAction.COMPRESS.getValue()),
                        getLogAction(mActivity, LogAction.BEING_INVITED_FOR_SHARING.getValue()),
                        getLogAction(mActivity, LogAction.EXTRACT.getValue()),
                        getLogAction(mActivity, LogAction.REMOTELY_ERASED.getValue()),
                        getLogAction(mActivity, LogAction.ATTEMPTED_TO_REMOTELY_ERASE.getValue()),
                        getLogAction(mActivity, LogAction.PREFERENCE_SETTINGS_APPLIED.getValue()),
                };

                QBU_DialogManagerV2.showSingleChoiceDialog(
                        mActivity,
                        getString(R.string.actions),
                        "",
                        logActionDesc,
                        getStoredLogAction(),
                        null,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Stores the ordinal, not the code, then reloads from position 0
                                // with the new code.
                                LogAction logAction = LogAction.values()[which];
                                setStoredLogAction(logAction.ordinal());
                                QueryFileUpdateList(mSelectFolder, String.valueOf(logAction.getValue()), mSearchKey, mServer);
                            }
                        },
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                            }
                        },
                        true, true
                );
                break;
            default:
                break;
        }
        // The base handler runs for every item, including the ones handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFileInfoClick(boolean isFolder, int position, com.zendavel.qsyncpro.datastruct.FileItem fileitem,
            Drawable fileDrawable, QCL_Server server, QCL_Session session)
    {

    }

    /**
     * Shows the list container and hides the no-files notice; views that are not found are
     * skipped.
     */
    private void initListView()
    {
        ViewGroup mediaCenterListLayout = (ViewGroup) mRootView.findViewById(R.id.MediaCenterListLayout);
        RelativeLayout mediaCenterNoFileLayout = (RelativeLayout) mRootView.findViewById(R.id.NoSuchTypeFileNoticeLayout);

        if (mediaCenterListLayout != null) {
            mediaCenterListLayout.setVisibility(View.VISIBLE);
        }

        if (mediaCenterNoFileLayout != null) {
            mediaCenterNoFileLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Does the reverse of initListView and also sets the notice text.
     */
    private void initNoFileNoticeView()
    {
        ViewGroup mediaCenterListLayout = (ViewGroup) mRootView.findViewById(R.id.MediaCenterListLayout);
        RelativeLayout mediaCenterNoFileLayout = (RelativeLayout) mRootView.findViewById(R.id.NoSuchTypeFileNoticeLayout);
        TextView mediaCenterNoFilenoticTextView = (TextView) mRootView.findViewById(R.id.NoSuchTypeofFileTextView);
        mediaCenterNoFilenoticTextView.setText(R.string.no_files_or_folders);
        if (mediaCenterListLayout != null) {
            mediaCenterListLayout.setVisibility(View.GONE);
        }

        if (mediaCenterNoFileLayout != null) {
            mediaCenterNoFileLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Action filter stored as a LogAction ordinal in a private preferences file; returns 0 (ALL)
     * when nothing is stored.
     */
    private int getStoredLogAction()
    {
        return mActivity.getSharedPreferences("stored_logaction", 0).getInt("stored_logaction", 0);
    }

    private void setStoredLogAction(int action)
    {
        // commit() writes synchronously, so the next getStoredLogAction call sees the new value.
        mActivity.getSharedPreferences("stored_logaction", 0).edit().putInt("stored_logaction", action).commit();
    }

    /**
     * Search keyword kept so that focusing the search view can show it again; empty when unset.
     */
    private String getStoredSearchKey()
    {
        return mActivity.getSharedPreferences("stored_searchkey", 0).getString("stored_searchkey", "");
    }

    private void setStoredSearchKey(String key)
    {
        mActivity.getSharedPreferences("stored_searchkey", 0).edit().putString("stored_searchkey", key).commit();
    }

    /**
     * Controls the bottom counter text and whether tapping the counter loads more through
     * moreEvent.
     */
    private final class BottomLayoutInfo
    {
        private TextView mNumberofFiles = null;
        private LinearLayout mBottomDetailLayout = null;

        /**
         * The view argument is not read; both views are looked up from the fragment's root view.
         */
        public BottomLayoutInfo(View view)
        {
            mNumberofFiles = (TextView) mRootView.findViewById(R.id.FileNumbers);
            mBottomDetailLayout = (LinearLayout) mRootView.findViewById(R.id.qbu_bottom_file_detail_layout);
        }

        public void onLoading()
        {
            mNumberofFiles.setText(getString(R.string.loading));
            mNumberofFiles.setOnClickListener(null);
            mNumberofFiles.setFocusable(false);
        }

        /**
         * Shows the position over the total with a more label and makes the counter tappable.
         */
        public void onCancel(int currentPos, int totalItems)
        {
            mNumberofFiles.setText(String.valueOf(currentPos) + "/" + String.valueOf(totalItems) + ", " + getString(R.string.menu_more));
            mNumberofFiles.setOnClickListener(moreEvent);
            mNumberofFiles.setFocusable(true);
        }

        /**
         * When the total has been reached, the counter shows only the item count and cannot be
         * tapped. Otherwise, e.g. currentPos 500 and totalItems 1200 show "500/1200, " plus the
         * more-items label, and tapping loads the next page.
         */
        public void onShow(int currentPos, int totalItems)
        {
            mBottomDetailLayout.setVisibility(View.VISIBLE);
            if (totalItems <= currentPos) {
                mNumberofFiles.setText(totalItems + " " + getString(R.string.items));
                mNumberofFiles.setOnClickListener(null);
                mNumberofFiles.setFocusable(false);
            } else {
                mNumberofFiles.setText(String.valueOf(currentPos) + "/" + String.valueOf(totalItems) + ", " + getString(R.string.more_items));
                mNumberofFiles.setOnClickListener(moreEvent);
                mNumberofFiles.setFocusable(true);
            }

            mNumberofFiles.setPadding(0, 10, 0, 0);
        }

        public void onHide()
        {
            mBottomDetailLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Turns a server path into a display path. A per-user .Qsync folder becomes /Qsync/, any other
     * /share/<name>/ prefix becomes /, and double slashes are collapsed. E.g.
     * "/share/homes/user1/.Qsync/docs/a.txt" becomes "/Qsync/docs/a.txt" and "/share/Public/x.txt"
     * becomes "/x.txt"; null gives an empty string.
     */
    private String formatPath(String path)
    {
        if (path == null) {
            return "";
        }

        path = path.replaceFirst("\\/share\\/homes\\/(\\w)+\\/.Qsync\\/", "/Qsync/");
        path = path.replaceFirst("\\/share\\/(\\w)+\\/", "/");
        path = SyncUtils.replaceDoubleSlashToSingle(path);

        return path;
    }

    /**
     * Same mapping as formatPath, except the .Qsync folder becomes /home/.Qsync/, matching the
     * form of the share root paths read in init(); e.g. "/share/homes/user1/.Qsync/a.txt" gives
     * "/home/.Qsync/a.txt".
     */
    private String formatRemotePath(String path)
    {
        if (path == null) {
            return "";
        }

        path = path.replaceFirst("\\/share\\/homes\\/(\\w)+\\/.Qsync\\/", "/home/.Qsync/");
        path = path.replaceFirst("\\/share\\/(\\w)+\\/", "/");
        path = SyncUtils.replaceDoubleSlashToSingle(path);

        return path;
    }

    /**
     * Wires the search action view. It returns early when the menu has no search item or that item
     * has no action view.
     */
    private void prepareSearchViewMenuItem(Menu menu)
    {
        final MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        if (searchMenuItem == null) {
            return;
        }

        final SearchView searchView = (SearchView) searchMenuItem.getActionView();
        if (searchView == null) {
            return;
        }

        searchView.setQueryHint(getResources().getString(R.string.search));
        searchView.setFocusable(true);
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                // Losing focus collapses the view and clears its text; gaining focus refills the
                // last submitted keyword from preferences.
                if (hasFocus == false) {
                    MenuItemCompat.collapseActionView(searchMenuItem);
                    searchView.setQuery("", false);
                } else {
                    String current_keyword = getStoredSearchKey();
                    searchView.setQuery(current_keyword, false);
                }

            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query)
            {
                // Collapses the view and clears focus first, which fires the focus listener above
                // and clears the query text.
                MenuItemCompat.collapseActionView(searchMenuItem);
                searchView.clearFocus();

                if (!QCL_NetworkCheck.networkIsAvailable(getActivity())) {
                    Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                } else if (!CommonFunctions.validateFileName(query)) {
                    QBU_MessageDialog.show(mActivity, R.string.warning, R.string.str_folder_name_is_empty);
                } else {
                    // enterSearchMode sets mSearchKey, which the reload below passes to the
                    // server.
                    enterSearchMode(query);
                    setStoredSearchKey(query);

                    LogAction logAction = LogAction.values()[getStoredLogAction()];
                    QueryFileUpdateList(mSelectFolder, String.valueOf(logAction.getValue()), mSearchKey, mServer);
                }

                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText)
            {
                return false;
            }

        });
    }

    /**
     * Sets the key and the search flag, which switches the snackbar text to searching, and shows
     * the keyword label.
     */
    private void enterSearchMode(String searchKey)
    {
        mSearchKey = searchKey;
        mInSearchMode = true;

        TextView searchTextView = (TextView) mRootView.findViewById(R.id.SearchKeyword);
        searchTextView.setVisibility(View.VISIBLE);
        String searchString = getString(R.string.search) + " : " + mSearchKey;
        if (searchTextView != null) {
            searchTextView.setText(searchString);
        }
    }

    /**
     * Clears the key and flag and hides the label; processBackPressed then stores the empty key.
     */
    private void exitSearchMode()
    {
        mSearchKey = "";
        mInSearchMode = false;

        TextView searchTextView = (TextView) mRootView.findViewById(R.id.SearchKeyword);
        searchTextView.setVisibility(View.GONE);
    }

    /**
     * Back first closes any open drawers, then leaves search mode and reloads without a keyword.
     * It returns false when neither applies, so the caller handles back.
     */
    @Override
    public boolean processBackPressed()
    {
        if (mActivity instanceof IDrawerSetInfo) {
            IDrawerSetInfo iDrawerSetInfo = (IDrawerSetInfo) mActivity;
            if (iDrawerSetInfo.isDrawersOpen()) {
                iDrawerSetInfo.closeDrawers();
                return true;
            }
        }

        if (mInSearchMode) {
            exitSearchMode();
            setStoredSearchKey(mSearchKey);

            LogAction logAction = LogAction.values()[getStoredLogAction()];
            QueryFileUpdateList(mSelectFolder, String.valueOf(logAction.getValue()), mSearchKey, mServer);
            return true;
        }

        return false;
    }

    @Override
    public void onFileItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
    {

    }

    @Override
    public boolean onFileItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
    {

        return false;
    }

    /**
     * First-page variant with start position 0, which makes setParam mark the query as replacing
     * the list rather than appending.
     */
    private void QueryFileUpdateList(String localSharePath, String action, String searchKey, QCL_Server server)
    {
        QueryFileUpdateList(localSharePath, action, searchKey, server, 0);
    }

    /**
     * A query thread that is still alive is interrupted, so its result is dropped. A new thread is
     * then created and started.
     */
    private void QueryFileUpdateList(String localSharePath, String action, String searchKey, QCL_Server server, int currentPos)
    {
        if (mQueryFileUpdateThread != null && mQueryFileUpdateThread.isAlive()) {
            mQueryFileUpdateThread.interrupt();
        }
        mQueryFileUpdateThread = new QueryFileUpdateThread();
        mQueryFileUpdateThread.setName("QueryFileUpdateThread");

        mQueryFileUpdateThread.setParam(localSharePath, action, searchKey, mThreadCallback, server, currentPos);
        // A freshly created thread is always in state NEW, so start() runs here.
        if (mQueryFileUpdateThread.getState() == Thread.State.NEW || mQueryFileUpdateThread.getState() == Thread.State.TERMINATED) {
            mQueryFileUpdateThread.start();
        }
    }

    /**
     * Worker that fetches one page of log entries and reports through the callback. Cancellation
     * is a break flag that run() checks once, after its requests.
     */
    private class QueryFileUpdateThread extends Thread
    {
        String mQueryRoot = null;
        String mFilterAction = "0";
        String mSearchKey = "";
        IThreadCallback mListener = null;
        QCL_Server mServer = null;
        /**
         * Set by interrupt() and cleared by start(); run() returns without callbacks when it is
         * set.
         */
        SyncUtils.BreakFlag mCancel = new SyncUtils.BreakFlag();
        int mStartPos;

        /**
         * Normalizes the filters before start(): the ALL code "0" becomes an empty action filter
         * and a null key becomes empty. It also sets the fragment-wide isListAttached, which is
         * true for any startPos other than 0.
         */
        public void setParam(String queryRoot, String filterAction, String searchKey, IThreadCallback listener, QCL_Server server, int startPos)
        {
            mQueryRoot = queryRoot;
            mFilterAction = filterAction;
            if (mFilterAction.equals(String.valueOf(LogAction.ALL.getValue()))) {
                mFilterAction = "";
            }

            mSearchKey = searchKey;
            if (mSearchKey == null) {
                mSearchKey = "";
            }

            mListener = listener;
            mServer = server;
            mStartPos = startPos;

            isListAttached = (mStartPos == 0) ? false : true;
        }

        /**
         * Shows the snackbar, acquires a session for the server and requests the page. A null
         * parse or an authPassed of 0 triggers one re-login through getAuthSid and a single retry.
         * The first page sends start 0 and count 500; a page from 500 sends start 500 and count
         * 1000, and count never exceeds MAX_ITEMS.
         */
        public void run()
        {
            super.run();
            mThreadCallback.onThreadStart();

            QCL_Session session = SessionManager.getSingletonObject().acquireSession(mServer, new QBW_CommandResultController());
            QBW_CommandResultController commandResultController = new QBW_CommandResultController();
            session.setSid(getValidAuthSid());
            String username = mServer.getUsername();
            String keyword = "";
            long start = 0;
            long count = MAX_ITEM_PER_PAGE;
            if (isListAttached) {
                start = mStartPos;
                count = (mStartPos + MAX_ITEM_PER_PAGE > MAX_ITEMS) ? MAX_ITEMS : (mStartPos + MAX_ITEM_PER_PAGE);
            }

            ArrayList<Log> logList = null;
            int limit = 0;
            XmlQsyncLog xmlQsyncLog = ListController.parseXmlQsyncLog(ListController.getXmlQsyncLog(session, mActivity, start, count, username, keyword, mFilterAction, mSearchKey, "0", commandResultController));
            if (xmlQsyncLog == null || xmlQsyncLog.authPassed == 0) {
                String authSid = ListController.getAuthSid(session, mActivity, commandResultController);
                session.setSid(authSid);
                setValidAuthSid(authSid);
                xmlQsyncLog = ListController.parseXmlQsyncLog(ListController.getXmlQsyncLog(session, mActivity, start, count, username, keyword, mFilterAction, mSearchKey, "0", commandResultController));
            }

            if (xmlQsyncLog != null && xmlQsyncLog.logroot != null && xmlQsyncLog.logroot.data != null) {
                logList = xmlQsyncLog.logroot.data.log;
                // The server total is capped; e.g. a count of 150000 is reported as 100000.
                limit = (xmlQsyncLog.logroot.count > MAX_ITEMS) ? MAX_ITEMS : xmlQsyncLog.logroot.count;
            }

            // A query replaced through interrupt() stops here, so it never updates mCurrentPos,
            // mTotalItems or the list.
            if (mCancel.isBreakFlag()) {
                return;
            }

            // The next start moves forward by a full page, whatever the page actually held; onShow
            // compares it with the total to decide whether more entries remain.
            mCurrentPos = mStartPos + MAX_ITEM_PER_PAGE;
            mTotalItems = limit;
            mListener.onThreadCompleted(logList, mCurrentPos, limit);
            mListener.onThreadCompletedUI();
        }

        /**
         * Besides interrupting the thread, raises the break flag that run() checks after its
         * requests.
         */
        @Override
        public void interrupt()
        {
            super.interrupt();
            mCancel.setBreakFlag(true);
        }

        @Override
        public synchronized void start()
        {
            super.start();
            mCancel.setBreakFlag(false);
        }
    }

    /**
     * Returns an empty string, so run() sends its first request with an empty sid, and any real
     * sid comes from the authPassed retry.
     */
    private String getValidAuthSid()
    {
        return "";
    }

    /**
     * Stores nothing, so the sid obtained by the retry lives only in that run's session.
     */
    private void setValidAuthSid(String sid)
    {
    }

    /**
     * True only for download (4), move (8), copy (9), rename (11) and upload (14), the actions for
     * which singleEvent opens a file.
     */
    public static boolean getLogActionCanOpenFile(int action)
    {
        if (action == 4 || action == 8 ||
                action == 9 || action == 11 ||
                action == 14) {
            return true;
        }
        return false;
    }

    @Override
    protected void onListNotifyChanged(boolean is_add)
    {
    }
    
    @Override
    protected void onListNotifyDataSetChanged()
    {
    }
}
