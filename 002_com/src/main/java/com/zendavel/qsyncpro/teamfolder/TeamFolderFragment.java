/*
 * Shows a paged list of team-folder share events for one event type and runs per-row actions
 * (accept, deny, leave, unshare, remove log) as background tasks against the server held in
 * mServer. Every server request goes through the single TeamFolderOperationAsyncTask kept in
 * mOperationTask, and a new request is skipped while one is still running. Results return through
 * mOperationTaskCallback, which either replaces or appends the list for a fetch, or edits the
 * affected row of mTeamFolderList by its position and redraws through updateListLayout. onStart
 * fetches the first page, and scrolling to the end while fewer rows are held than the reported
 * total fetches the next one.
 */
package com.zendavel.qsyncpro.teamfolder;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.zendavel.qsyncpro.Interface.IServer;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.dialogFrag.DialogUtil;
import com.zendavel.qsyncpro.filestation.QtsFileStationDefineValue;
import com.zendavel.qsyncpro.jsonTypeRef.qbox_team_folder.Receiver;
import com.zendavel.qsyncpro.jsonTypeRef.qbox_team_folder.TeamFolderItem;
import com.zendavel.qsyncpro.nasfilelist.BaseFileListFragment;
import com.zendavel.qsyncpro.operation.OperationTaskInitInfo;
import com.zendavel.qsyncpro.teamfolder.TeamFolderOperationTaskDefineValue.ActionCode;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.debugtools.DebugLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class TeamFolderFragment extends BaseFileListFragment implements TeamFolderItemBtnClickListener {
    /**
     * Created once, on the first updateListLayout call that has a list view and a non-null list;
     * later calls only hand it new data and notify it.
     */
    private TeamFolderAdapter mAdapter = null;
    private StickyListHeadersListView mStickyList = null;
    private View mRootView = null;
    private QCL_Server mServer = null;
    /**
     * Rows on screen. A first-page result replaces this reference and a next-page result appends
     * to it; row actions remove or edit entries by index, so the positions the adapter reports
     * must index into this same list.
     */
    private ArrayList<TeamFolderItem> mTeamFolderList = null;
    /**
     * The only server task in flight; each do*Operation method starts a new one only when this is
     * null or not RUNNING, so a click made during a running task is dropped without notice.
     */
    private TeamFolderOperationAsyncTask mOperationTask = null;
    private OperationTaskInitInfo mTaskInitInfo = null;
    /**
     * Waiting-dialog handler built in onCreate; the task callback sends it message 1 before work
     * and message 2 afterwards.
     */
    private Handler mLoadingHandler = null;
    /**
     * Chooses which events the list fetch asks for and which ID getFragmentUniqueID returns; it
     * must be set before onStart, because onStart fetches with whatever value is held then.
     */
    private QtsFileStationDefineValue.EventType mEventType = QtsFileStationDefineValue.EventType.ALL;
    private OnEditBtnSelectedListener mEditBtnListener = null;
    private ViewGroup mEmptyNotice = null;
    private TextView mNumberOfItems = null;
    /**
     * Row to scroll back to in onResume; -1 means the top.
     */
    private int mResumePosition = -1;
    /**
     * Total reported by the server, held at no less than the number of rows already loaded.
     */
    private int mTotalCount = 0;
    /**
     * Last page loaded. A first-page request resets it to 0 and a successful fetch with a positive
     * total increments it, so after page 1 it is 1 and the next-page request asks for page 2.
     */
    private int mCurrentPage = 1;
    private int mPageSize = 100;
    /**
     * These three hold the values from the latest onScroll call so that onScrollStateChanged can
     * tell whether the end of the list is in view.
     */
    private int mFirstVisibleItem = 0;
    private int mVisibleItemCount = 0;
    private int mListViewTotalItemCount = 0;
    /**
     * False only until the first onStart; later starts rebind the views of the new root view and
     * show the list that is already held.
     */
    private boolean mInit = false;
    /**
     * Records whether the fetch in flight is a next-page request, so its completion appends rather
     * than replaces.
     */
    private boolean mGetMoreData = false;
    public void setEventType(QtsFileStationDefineValue.EventType eventType){
        mEventType = eventType;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected String getFragmentUniqueID() {
        // Only SHARE and SHARED have their own IDs; ALL and any other type fall through to the
        // initial value.
        String resultID = "";
        if(mEventType == QtsFileStationDefineValue.EventType.SHARE){
            resultID = "ShareToFragment";
        } else if (mEventType == QtsFileStationDefineValue.EventType.SHARED){
            resultID = "ShareWithYouFragment";
        }
        return resultID;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        // The host activity must implement IServer; otherwise this cast throws ClassCastException.
        // The task init info built next captures this server and is reused for every later task.
        mServer = ((IServer)mActivity).getServer();
        mTaskInitInfo = new OperationTaskInitInfo(mActivity, mServer);
        // The waiting dialog is not cancelable, and its key listener returns false, so key presses
        // keep the dialog's default handling.
        mLoadingHandler = QBU_DialogManagerV2.getWaitingDialogHandler(mActivity, mActivity.getResources().getString(R.string.loading), false, new LoadingHandlerKeyBackListener());
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_team_folder_manager_tab_item, container, false);
        // Kept so initUI can look its views up here; initUI must not run before this.
        mRootView = v;
        return mRootView;
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.team_folder_manager_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Drops show and hide messages still queued, so none of them is handled after the view is
        // gone.
        mLoadingHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_refresh) {
            // The refresh menu item reuses the refresh listener: it refetches page one and jumps
            // to the top.
            enterRefreshEvent.onClick(null);
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onStart always runs before this and binds mStickyList. A saved position that is -1 or
        // past the current count falls back to row 0.
        setAdapterViewSelection(mResumePosition, mStickyList.getCount());
    }
    @Override
    public void onStart() {
        super.onStart();
        if(!mInit){
            init();
        }else{
            // On a restart the view is new, so the views are looked up again, the kept list is fed
            // back in replace mode, and the existing adapter is attached to the new list view.
            initUI();
            setFileList(mTeamFolderList, mTotalCount,false);
            refreshListAdapter();
        }
        // Every start refetches page one, and its result replaces whatever list is then on screen.
        doGetTeamFolderListOperation(mEventType, false);
    }
    @Override
    public void onStop() {
        super.onStop();
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails at attach time when the host lacks the listener, because OnEditBtnClick calls
            // it without a check.
            mEditBtnListener = (OnEditBtnSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnEditBtnSelectedListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // On API levels below 28 this sets the private mChildFragmentManager field of the androidx
        // Fragment class to null by reflection. Either reflection exception is rethrown unchecked,
        // so onDetach throws if that field is absent or cannot be set.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            try {
                Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
                childFragmentManager.setAccessible(true);
                childFragmentManager.set(this, null);
            } catch (NoSuchFieldException e) {
                throw new RuntimeException(e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Left empty because list redraws here go through updateListLayout and setListViewShow instead
     * of these base-class hooks.
     */
    @Override
    protected void onListNotifyChanged(boolean clearAll) {
        //Do nothing.
    }
    @Override
    protected void onListNotifyDataSetChanged() {
        //Do nothing.
    }
    /**
     * Performs the same rebind-and-redisplay as a restart in onStart, but without refetching from
     * the server.
     */
    public void onRefreshUi(){
        initUI();
        setFileList(mTeamFolderList, mTotalCount,false);
        refreshListAdapter();
    }
    /**
     * Implemented by the host activity, which receives edit clicks together with the row position.
     */
    public interface OnEditBtnSelectedListener {
        public void onEditBtnSelected(TeamFolderItem item,int position);
    }

    private void init(){
        mInit = true;
        initUI();
    }
    private void initUI(){
        // Each lookup searches mRootView, so after a new onCreateView these references must be
        // refreshed before the list is touched.
        mStickyList = (StickyListHeadersListView) mRootView.findViewById(R.id.listView_stickyListHeaders);
        mEmptyNotice = (ViewGroup)mRootView.findViewById(R.id.NoSuchTypeFileNoticeLayout);
        mNumberOfItems = (TextView)mRootView.findViewById(R.id.textView_itemNumbers);
    }

    /**
     * Posts to the UI thread because it is also called from task completion. The post is skipped
     * if the activity is destroyed by the time it runs. Showing the list attaches the paging
     * scroll listener, and hiding it detaches the listener, so an empty or failed list never
     * triggers a next-page load.
     */
    private void setListViewShow(final boolean isShow) {

        if(mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(mActivity!= null && !mActivity.isDestroyed()) {
                        if (isShow) {
                            if(mStickyList != null){
                                mStickyList.setVisibility(View.VISIBLE);
                            }
                            if(mEmptyNotice != null){
                                mEmptyNotice.setVisibility(View.GONE);
                            }
                            mStickyList.setOnScrollListener(scrollEvent);
                        } else {
                            if(mStickyList != null){
                                mStickyList.setVisibility(View.GONE);
                            }
                            if(mEmptyNotice != null){
                                mEmptyNotice.setVisibility(View.VISIBLE);
                            }
                            mStickyList.setOnScrollListener(null);
                        }
                    }
                }
            });
        }
    }

    private void initCancelledNoticeView() {
        // A cancelled task leaves the empty notice on screen in place of the list.
        setListViewShow(false);
    }
    /**
     * isSetWhole true appends a next page to the held list; false replaces the held reference with
     * the given list, which may be null. Any exception is logged and the rest of the update is
     * skipped.
     */
    private void setFileList(ArrayList<TeamFolderItem> fileList, int totalCount, boolean isSetWhole) {
        try {
            if(isSetWhole){
                mTeamFolderList.addAll(fileList);
            } else {
                mTeamFolderList = fileList;
            }

            if(mTeamFolderList != null && mTeamFolderList.size() > 0){
                // The total is never smaller than what is held: if the server reports 3 but 5 rows
                // are held, mTotalCount becomes 5. A null or empty list gives 0, which hides the
                // list.
                if(totalCount < mTeamFolderList.size()){
                    mTotalCount = mTeamFolderList.size();
                } else {
                    mTotalCount = totalCount;
                }
            } else {
                mTotalCount = 0;
            }
            // Visibility changes are posted to the UI thread, while updateListLayout runs at once,
            // though it does its work only when the caller is already on the main thread.
            setListViewShow(mTotalCount > 0);
            updateListLayout();
        } catch(Exception e) {
            DebugLog.log(e);
        }
    }

    /**
     * Off the main thread this returns without doing anything. A null list clears the adapter and
     * sets the counter to 0/0.
     */
    private void updateListLayout(){
        // Views are only touched on the main thread
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if(mStickyList == null){
                return;
            }
            if(mTeamFolderList == null){
                mStickyList.setAdapter(null);
                setNumberOfFilesText(0, 0, false);
                return;
            }

            if(mAdapter == null){
                mAdapter = new TeamFolderAdapter(mActivity, mServer, mTeamFolderList);
                mAdapter.setTeamFolderItemBtnClickListener(this);
                // Headers are configured not to stick and rows are not drawn under them; this is
                // done only once, when the adapter is first attached.
                mStickyList.setDrawingListUnderStickyHeader(false);
                mStickyList.setAreHeadersSticky(false);
                mStickyList.setAdapter(mAdapter);
            } else {
                mAdapter.setData(mTeamFolderList);
                mAdapter.notifyDataSetChanged();
                if(mTeamFolderList != null){
                    setListViewShow(mTeamFolderList.size() > 0);
                }
            }

            // Shows held rows against the total, for example 100 held of 250 gives "100/250"
            // followed by the items label.
            setNumberOfFilesText(mTeamFolderList.size(), mTotalCount, false);
        }
    }

    /**
     * The position must index into the current list; otherwise nothing changes. The four removal
     * actions delete the row, so every later row shifts up by one. Accept writes the new status to
     * the first receiver of the item, and any other action writes it to the item itself.
     */
    protected void updateTeamFolderListEventStatus(int currentPosition, ActionCode act){
        if(mTeamFolderList != null && mTeamFolderList.size() > currentPosition && currentPosition > -1) {
            if(act == ActionCode.REMOVE_LOG || act == ActionCode.UNSHARE_TEAM_FOLDER || act == ActionCode.LEAVE_TEAM_FOLDER || act == ActionCode.DENY_TEAM_FOLDER){
                if(mTeamFolderList.get(currentPosition) != null){
                    mTeamFolderList.remove(currentPosition);
                }
            } else if (act == ActionCode.ACCEPT_TEAM_FOLDER){
                TeamFolderItem item = mTeamFolderList.get(currentPosition);
                List<Receiver>list = item.getreceiver();
                if(list != null && list.size() > 0){
                    Receiver eventItem = list.get(0);
                    eventItem.setStatus(actionCodeToEventStatus(act));
                }
            } else {
                mTeamFolderList.get(currentPosition).setStatus(actionCodeToEventStatus(act));
            }
        }
    }

    /**
     * Maps the deny, accept and leave actions to the numeric statuses 16, 32 and 128; every other
     * action yields 0.
     */
    private int actionCodeToEventStatus(ActionCode act){
        int status = 0;
        switch(act){
            case ACCEPT_TEAM_FOLDER:
                status = 32;
                break;
            case DENY_TEAM_FOLDER:
                status = 16;
                break;
            case LEAVE_TEAM_FOLDER:
                status = 128;
                break;
            case REMOVE_LOG:
            case UNSHARE_TEAM_FOLDER:
            case GET_TEAM_FOLDER_LIST:
                //do nothing
                break;
            default:
                break;
        }
        return status;
    }

    /**
     * Builds the request bounds from a page number: a refresh always asks for page 1, and a
     * next-page request asks for mCurrentPage + 1. getListItemBound turns the page and the
     * items-per-page constant into the lower and upper item bounds sent to the task.
     */
    private void doGetTeamFolderListOperation(QtsFileStationDefineValue.EventType event,boolean isGetMoreData){
        if(mOperationTask == null || mOperationTask.getStatus() != AsyncTask.Status.RUNNING){
            mGetMoreData = isGetMoreData;
            int page = 0;
            if(isGetMoreData){
                page = mCurrentPage+1;//get next page
            } else {
                // Reset to 0 rather than 1 because the completion handler increments it on
                // success, which leaves it at 1 after page one arrives.
                mCurrentPage = 0;
                page = 1;//get first page
            }

            int[] bound = TeamFolderDefineValue.getListItemBound(page, TeamFolderDefineValue.TEAM_FOLDER_LIST_ITEMS_PER_PAGE);
            TeamFolderOperationTaskParam param = new TeamFolderOperationTaskParam.Builder()
                    .setEventType(event)
                    .setLower(bound[0])
                    .setUpper(bound[1])
                    .build();
            mOperationTask = new TeamFolderOperationAsyncTask(mTaskInitInfo, param, mOperationTaskCallback);
            mOperationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,ActionCode.GET_TEAM_FOLDER_LIST);
        }
    }
    /**
     * The display name is sent so the rename path of the callback can resend the accept with a
     * user-edited name. The position travels through the task and comes back in the result's
     * TeamFolderInfo to locate the row.
     */
    private void doAcceptOperation(TeamFolderItem item,int position){
        if(mOperationTask == null || mOperationTask.getStatus() != AsyncTask.Status.RUNNING){
            TeamFolderOperationTaskParam param = new TeamFolderOperationTaskParam.Builder()
                    .setEventId(String.valueOf(item.event_id))
                    .setShareId(item.getShare_id())
                    .setDisplayName(item.getDisplayName())
                    .setPosition(position)
                    .build();
            mOperationTask = new TeamFolderOperationAsyncTask(mTaskInitInfo, param, mOperationTaskCallback);
            mOperationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,ActionCode.ACCEPT_TEAM_FOLDER);
        }
    }

    /**
     * Deny, leave and remove-log all send the event ID, share ID and row position; they differ
     * only in the action code given to the task.
     */
    private void doDenyOperation(TeamFolderItem item,int position){
        if(mOperationTask == null || mOperationTask.getStatus() != AsyncTask.Status.RUNNING){
            TeamFolderOperationTaskParam param = new TeamFolderOperationTaskParam.Builder()
                    .setEventId(String.valueOf(item.event_id))
                    .setShareId(item.getShare_id())
                    .setPosition(position)
                    .build();
            mOperationTask = new TeamFolderOperationAsyncTask(mTaskInitInfo, param, mOperationTaskCallback);
            mOperationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,ActionCode.DENY_TEAM_FOLDER);
        }
    }

    private void doLeaveOperation(TeamFolderItem item,int position){
        if(mOperationTask == null || mOperationTask.getStatus() != AsyncTask.Status.RUNNING){
            TeamFolderOperationTaskParam param = new TeamFolderOperationTaskParam.Builder()
                    .setEventId(String.valueOf(item.event_id))
                    .setShareId(item.getShare_id())
                    .setPosition(position)
                    .build();
            mOperationTask = new TeamFolderOperationAsyncTask(mTaskInitInfo, param, mOperationTaskCallback);
            mOperationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,ActionCode.LEAVE_TEAM_FOLDER);
        }
    }

    private void doRemoveOperation(TeamFolderItem item, int position){
        if(mOperationTask == null || mOperationTask.getStatus() != AsyncTask.Status.RUNNING){
            TeamFolderOperationTaskParam param = new TeamFolderOperationTaskParam.Builder()
                    .setEventId(String.valueOf(item.event_id))
                    .setShareId(item.getShare_id())
                    .setPosition(position)
                    .build();
            mOperationTask = new TeamFolderOperationAsyncTask(mTaskInitInfo, param, mOperationTaskCallback);
            mOperationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ActionCode.REMOVE_LOG);
        }
    }

    /**
     * Unshare sends only the share ID and the row position, with no event ID.
     */
    private void doUnshareOperation(String shareId,int position){
        if(mOperationTask == null || mOperationTask.getStatus() != AsyncTask.Status.RUNNING){
            TeamFolderOperationTaskParam param = new TeamFolderOperationTaskParam.Builder()
                    .setShareId(shareId)
                    .setPosition(position)
                    .build();

            mOperationTask = new TeamFolderOperationAsyncTask(mTaskInitInfo, param, mOperationTaskCallback);
            mOperationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ActionCode.UNSHARE_TEAM_FOLDER);
        }
    }

    /**
     * Writes a counter such as "100/250 items", with the loading text appended while a next page
     * is being requested. It needs mNumberOfItems, so initUI must have run first.
     */
    private void setNumberOfFilesText(int displayFilesNumber, int fileTotalNumber, boolean isSupprtLoadingText) {
        StringBuilder numberOfFiles = new StringBuilder();
        numberOfFiles.append(String.valueOf(displayFilesNumber))
                .append("/").append(String.valueOf(fileTotalNumber)).append(" ")
                .append(mActivity.getResources().getString(R.string.items));
        if (isSupprtLoadingText) {
            numberOfFiles.append(" ").append(mActivity.getResources().getString(R.string.str_loading));
        }
        mNumberOfItems.setText(numberOfFiles.toString());
    }
    private void setAdapterViewSelection(final int position, int currentListCount) {
        // With a position of -1, or one at or past the list count, this falls back to row 0;
        // enterRefreshEvent passes (-1, -1) to force the top.
        if (position != -1 && position < currentListCount) {
            mStickyList.setSelection(position);
        } else {
            mStickyList.setSelection(0);
        }
    }
    private void refreshListAdapter(){
        // Reattaches the existing adapter, which may still be null, to a list view that initUI has
        // just looked up again.
        mStickyList.setAdapter(mAdapter);
    }

    private AbsListView.OnScrollListener scrollEvent = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                // Loads more once the last visible row reaches the second-to-last list item and
                // fewer rows are held than the total. For example, a first visible row of 80 with
                // 20 visible rows out of 100 gives 100, which is at least 99, so page two is
                // requested while 100 of 250 rows are held.
                if (mFirstVisibleItem + mVisibleItemCount >= mListViewTotalItemCount - 1 && mTotalCount > 0
                        && mTeamFolderList != null && mTeamFolderList.size() < mTotalCount) {
                    moreEvent.onClick(null);
                }
                // On idle this overwrites the value stored in onScroll with the first visible row
                // itself.
                mResumePosition = mFirstVisibleItem;
            }
        }
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
            // While scrolling, any row past the top stores the next row's index, and the very top
            // stores -1, which onResume treats as row 0.
            if(firstVisibleItem > 0){
                mResumePosition = (firstVisibleItem+1);
            }else {
                mResumePosition = -1;
            }

            mFirstVisibleItem = firstVisibleItem;
            mVisibleItemCount = visibleItemCount;
            mListViewTotalItemCount = totalItemCount;
        }
    };

    private View.OnClickListener moreEvent = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            // The counter shows the loading text before the request starts; a fetch dropped
            // because a task is running leaves that text in place.
            int currentLoadNumber = 0;
            if (mTeamFolderList != null) {
                currentLoadNumber = mTeamFolderList.size();
            }
            setNumberOfFilesText(currentLoadNumber, mTotalCount, true);
            doGetTeamFolderListOperation(mEventType, true);
        }

    };

    /**
     * Receives the start and end of every task this fragment launches, and routes each result by
     * its action code.
     */
    private TeamFolderOperationTaskCallback mOperationTaskCallback = new TeamFolderOperationTaskCallback() {

        @Override
        public void onPreparing() {
            // 1: show the waiting dialog
            mLoadingHandler.sendEmptyMessage(1);
        }

        @Override
        public void onCompleted(TeamFolderOperationTaskResult result) {
            // Stays -1 when the result has no TeamFolderInfo, which then fails every bounds check
            // below, so no row is touched.
            int position = -1;
            try {
                ActionCode actionCode = result.getActionCode();
                // Either of these two accept statuses opens a rename dialog instead of the normal
                // result handling. The getAcceptReturnInfo chain runs only when getTeamFolderInfo
                // is present.
                if (actionCode == ActionCode.ACCEPT_TEAM_FOLDER && result.getTeamFolderInfo() != null && (result.getTeamFolderInfo().getAcceptReturnInfo().getStatus() == -6 || result.getTeamFolderInfo().getAcceptReturnInfo().getStatus() == -3)) {
                    if (result.getTeamFolderInfo() != null) {
                        position = result.getTeamFolderInfo().getPosition();
                    }
                    // The rename dialog appears only for a position inside the current list;
                    // otherwise execution falls through to the general handling below.
                    if (mTeamFolderList != null && mTeamFolderList.size() > position && position > -1) {

                        TeamFolderItem item = mTeamFolderList.get(position);
                        final String originName = item.getName();

                        final EditText editField = new EditText(mActivity);
                        editField.setInputType(InputType.TYPE_CLASS_TEXT);
                        final int currentPosition = position;
                        final TeamFolderItem finalItem = item;
                        final ActionCode finalActionCode = actionCode;

                        DialogUtil.showEditTextDialog2(mActivity,
                                getString(R.string.rename),
                                getString(R.string.team_folder_name_exists, originName),
                                editField, originName, null,
                                getString(R.string.ok),
                                getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        // OK accepts again at the same position, using the typed
                                        // text as the display name; Cancel shows the accept-failed
                                        // message for that row.
                                        finalItem.setDisplayName(editField.getText().toString());
                                        doAcceptOperation(finalItem, currentPosition);
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        showErrorMessage(finalActionCode, mTeamFolderList.get(currentPosition));
                                    }
                                });
                        // Returning here skips the general handling below; the finally block still
                        // hides the waiting dialog.
                        return;
                    }
                }
                if (actionCode == TeamFolderOperationTaskDefineValue.ActionCode.GET_TEAM_FOLDER_LIST) {
                    if (result.getActionResult() == 0) {
                        TeamFolderInfo teamFolderInfor = result.getTeamFolderInfo();
                        if(teamFolderInfor != null){
                            int totalCount = teamFolderInfor.getTotalCounts();
                            // The page counter advances only when the server reports a positive
                            // total, so an empty result leaves it where it was.
                            if(totalCount > 0){
                                mCurrentPage++;//update current page info
                            }

                            setFileList(teamFolderInfor.getTeamFolderList(), totalCount, mGetMoreData);
                        } else {
                            // A missing body or a non-zero result clears the list and shows the
                            // empty notice, even when the request was for a next page.
                            setFileList(null, 0, false);
                        }
                    } else {
                        setFileList(null, 0, false);
                    }
                } else {
                    if (result.getTeamFolderInfo() != null) {
                        position = result.getTeamFolderInfo().getPosition();
                    }

                    if (result.getActionResult() == 0) {
                        // On success the row is removed or given its new status in place, then the
                        // adapter and counter are refreshed.
                        updateTeamFolderListEventStatus(position, actionCode);
                        updateListLayout();
                    } else {
                        if (mTeamFolderList != null && mTeamFolderList.size() > position && position > -1) {
                            // On failure the row stays unchanged and a toast names the folder.
                            showErrorMessage(actionCode, mTeamFolderList.get(position));
                        }
                    }
                }
            } finally {
                // 2: hide the waiting dialog
                mLoadingHandler.sendEmptyMessage(2);
            }
        }

        @Override
        public void onCancelled() {
            // Treated like an empty list: the list view and its paging listener are switched off
            // and the waiting dialog is closed.
            initCancelledNoticeView();
            mLoadingHandler.sendEmptyMessage(2);
        }
    };
    private void showErrorMessage(ActionCode act,TeamFolderItem item) {
        // REMOVE_LOG, GET_TEAM_FOLDER_LIST and a null item produce no message, so no toast is
        // shown for them.
        if(item == null)
            return;
        String errorMsg = "";
        String item_name = item.getName();
        switch (act) {
            case ACCEPT_TEAM_FOLDER: {
                errorMsg = String.format(mActivity.getString(R.string.accepting_team_folder_failed), item_name);
                break;
            }
            case DENY_TEAM_FOLDER: {
                errorMsg = String.format(mActivity.getString(R.string.rejecting_team_folder_failed), item_name);
                break;
            }
            case LEAVE_TEAM_FOLDER: {
                errorMsg = String.format(mActivity.getString(R.string.leaving_team_folder_failed), item_name);
                break;
            }
            case UNSHARE_TEAM_FOLDER: {
                errorMsg = String.format(mActivity.getString(R.string.failed_to_unshare_the_folder), item_name);
                break;
            }
        }
        if(errorMsg.length() > 0){
            QCL_HelperUtil.toastMessage(mActivity, errorMsg, Toast.LENGTH_SHORT);
        }
    }

    private View.OnClickListener enterRefreshEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Refetches page one and, through the forced (-1, -1) arguments, scrolls to row 0.
            doGetTeamFolderListOperation(mEventType, false);
            setAdapterViewSelection(-1, -1);
        }
    };
    public void onViewPageSwitch() {
        if(mEventType != QtsFileStationDefineValue.EventType.SHARE){
        }
    }

    /**
     * Passed to the waiting dialog created in onCreate.
     */
    private class LoadingHandlerKeyBackListener implements DialogInterface.OnKeyListener {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Key events are not consumed here
            return false;
        }
    }
    @Override
    public void OnEditBtnClick(View view,int position,TeamFolderItem item) {
        // Relies on the cast made in onAttach, since there is no null check here.
        mEditBtnListener.onEditBtnSelected(item,position);
    }

    /**
     * Unshare starts at once, with no confirmation dialog, and sends only the item's share ID.
     */
    @Override
    public void OnUnshareBtnClick(View view,int position,TeamFolderItem item) {
        if(item != null){
            doUnshareOperation(item.getShare_id(), position);
        }
    }

    @Override
    public void OnAcceptBtnClick(View view,int position,TeamFolderItem item) {
        if(item != null){
            doAcceptOperation(item,position);
        }

    }

    /**
     * Deny runs only after the user confirms with Yes; No has a null listener and does nothing.
     */
    @Override
    public void OnDenyBtnClick(View view,int position,TeamFolderItem item) {
        if(item != null){
            QBU_DialogManagerV2.showMessageDialog(mActivity,
                    getString(R.string.team_folder_manager),
                    getString(R.string.reject_team_folder_message,item.getDisplayName()),
                    false,
                    "",
                    null,
                    R.string.str_yes,
                    R.string.str_no,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            doDenyOperation(item,position);
                        }
                    }, null);
        }
    }

    /**
     * Leave follows the same confirmation flow as deny before starting its task.
     */
    @Override
    public void OnLeaveBtnClick(View v,int position,TeamFolderItem item) {
        if(item != null){
            QBU_DialogManagerV2.showMessageDialog(mActivity,
                    getString(R.string.team_folder_manager),
                    getString(R.string.leave_team_folder_message,item.getDisplayName()),
                    false,
                    "",
                    null,
                    R.string.str_yes,
                    R.string.str_no,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            doLeaveOperation(item,position);
                        }
                    }, null);
        }
    }
    /**
     * Removing the log starts without confirmation; on success the row is dropped from the list.
     */
    @Override
    public void OnRemoveShareEventBtnClick(View v,int position,TeamFolderItem item) {
        if(item != null){
            doRemoveOperation(item,position);
        }
    }
}
