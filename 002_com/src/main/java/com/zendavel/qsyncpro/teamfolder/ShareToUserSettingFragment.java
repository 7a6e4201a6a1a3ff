/*
 * Lets the user choose which users a shared folder is shared to and sends the checked names to the
 * server in one share request. The users come from a local group plus either one plain domain
 * group or one group for each AD entry the server reports. Every server call runs through a
 * TeamFolderOperationAsyncTask, and its callback routes each result by action code. The AD info
 * result rebuilds the user-type spinner and schedules the first user-list fetch. User-list results
 * merge into per-type maps keyed by user name, and share or unshare results show a toast and leave
 * the screen. Checkbox state lives in the UserInformation objects held in those maps, so it
 * survives type switching, paging and searching, and the apply button collects it from the maps.
 */
package com.zendavel.qsyncpro.teamfolder;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.zendavel.qsyncpro.Interface.IServer;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.filestation.AdInfoDatasResult;
import com.zendavel.qsyncpro.filestation.AdInfoResponse;
import com.zendavel.qsyncpro.filestation.QtsFileStationDefineValue;
import com.zendavel.qsyncpro.jsonTypeRef.qbox_get_user_list;
import com.zendavel.qsyncpro.operation.OperationTaskInitInfo;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.common.library.database.QCL_ServerProfileListDatabaseManager;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.util.QCL_ScreenUtil;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ShareToUserSettingFragment extends Fragment implements SearchView.OnQueryTextListener {
    private Activity mActivity = null;
    private ListView mUserListView = null;
    private View mRootView = null;
    private QCL_Server mServer = null;
    /**
     * The most recently started task. Each request starter checks whether it is still RUNNING and
     * drops its own request if so, so only one server call is in flight at a time.
     */
    private TeamFolderOperationAsyncTask mOperationTask = null;
    private OperationTaskInitInfo mTaskInitInfo = null;
    /**
     * Waiting-dialog handler. Message 1 is sent when work starts and message 2 when it ends.
     */
    private Handler mLoadingHandler = null;
    private ShareToUserSettingAdapter mAdapter = null;
    /**
     * Last AD info result, null until the first GET_AD_INFO completes. Its result at index i backs
     * spinner position i + 1.
     */
    private AdInfoResponse mAdListInfo = null;
    private SearchView mSearchView = null;
    private TextView mUnshareBtn = null;
    private TextView mApplyBtn = null;
    /**
     * Snapshot of the unfiltered list, taken when a search starts and restored when the query is
     * cleared.
     */
    private SavedInfo mSavedInfo = null;
    private Handler mHandler = new Handler();
    /**
     * Caller fragment. It is used only when it is a TeamFolderFragment, to report an unshare at
     * mModifyTeamFolderListPosition.
     */
    private Fragment mFragment = null;
    /**
     * List bound to the adapter. Its entries are the same objects stored in the user map for the
     * current type, so changing one changes the other.
     */
    private ArrayList<UserInformation> mCurrentUserInfoList = null;
    /**
     * Spinner entries. Position 0 is always local users, followed by either one entry per AD
     * result or a single plain domain entry.
     */
    private ArrayList<UserTypeInfo> mUserTypeInfoList = new ArrayList<>();
    private ViewGroup mEmptyNotice = null;
    private TextView mNumberOfItems = null;
    private HashMap<String, UserInformation> mLocalUserListMap = null;
    private HashMap<String, UserInformation> mDomainUserListMap = null;
    /**
     * AD users, keyed first by AD domain and then by user name, so each AD entry keeps its own
     * selections.
     */
    private HashMap<String, HashMap<String, UserInformation>> mAdUserListMap = null;
    /**
     * First list row to return to. -1 means the top.
     */
    private int mResumePosition = -1;
    /**
     * Server-reported total. It is raised to the loaded count when the server reports fewer.
     */
    private int mTotalCount = 0;
    /**
     * One-based page number of the last user-list request.
     */
    private int mCurrentPage = 1;
    private int mPageSize = 100;
    private int mFirstVisibleItem = 0;
    private int mVisibleItemCount = 0;
    private int mListViewTotalItemCount = 0;
    /**
     * Spinner position of the user type currently shown.
     */
    private int mCurrentUserTypeIdx = 0;
    private int mModifyTeamFolderListPosition = -1;
    /**
     * Makes onStart run the full init and first fetch once. Later starts only rebuild the views
     * from the fields.
     */
    private boolean mInit = false;
    /**
     * Remembers whether the pending user-list request is a next page, so the callback appends
     * instead of replacing.
     */
    private boolean mGetMoreData = false;
    /**
     * When true, the next AD info result rebuilds the type list and reloads page 1.
     * enterRefreshEvent sets it and the callback clears it.
     */
    private boolean mRefresh = true;
    private String mShareFolderName = "";
    private String mFilterName = "";
    private String mShareFolderPath = "";
    public static final String BUNDLE_PARAM_SHARE_FOLDER_PATH = "share_folder_path";
    public static final String BUNDLE_PARAM_SHARE_ID = "share_id";
    public static final String BUNDLE_PARAM_POSITION = "position";
    private static final int USER_TYPE_IDX_LOCAL = 0;
    private static final int USER_TYPE_IDX_DOMAIN = 1;
    /**
     * Upper limit on how many names applyBtnProcess sends in one request.
     */
    private static final int QSYNC_MAX_SHARETO_USER_NUM = 100;

    /**
     * Attached only while the list is visible, so an empty view never triggers paging.
     */
    private AbsListView.OnScrollListener scrollEvent = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            switch (scrollState) {
                case SCROLL_STATE_FLING:
                case SCROLL_STATE_TOUCH_SCROLL:
                    //1.SCROLL_STATE_FLING：手指在滑动屏幕，滑动两下
                    //2.SCROLL_STATE_TOUCH_SCROLL：正在滑动，不是滑动两下的那种情况
                    //3.SCROLL_STATE_IDLE :滑动屏幕后静止的情况
                    break;
                // Worked example: 100 rows loaded, first visible 90, 10 visible gives 100 >= 99,
                // and with a total of 250 > 100 page 2 is requested.
                case SCROLL_STATE_IDLE:
                    //接近列表底部且仍有未加载的数据时，加载下一页
                    if (mFirstVisibleItem + mVisibleItemCount >= mListViewTotalItemCount - 1 &&
                            mTotalCount > 0 && mTotalCount > mListViewTotalItemCount) {
                        moreEvent.onClick(null);
                    }

                    // Replaces the plus-one value that onScroll stores with the exact first
                    // visible row once scrolling stops.
                    mResumePosition = mFirstVisibleItem;

                    break;
            }
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            // While the list is scrolled this stores the first visible row plus one; at the top it
            // stores -1.
            if (firstVisibleItem > 0)
                mResumePosition = firstVisibleItem + 1;
            else
                mResumePosition = -1;
            mFirstVisibleItem = firstVisibleItem;
            mVisibleItemCount = visibleItemCount;
            // 所有的条目等于滑动条里总的条目的数量
            mListViewTotalItemCount = totalItemCount;
        }
    };
    /**
     * Shows the count text with the loading label, then requests the next page. The page counter
     * advances inside doGetUserListInfoOperation, and only if no task is running.
     */
    private View.OnClickListener moreEvent = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int currentCount = (mCurrentUserInfoList != null) ? mCurrentUserInfoList.size() : 0;
            setNumberOfFilesText(currentCount, mTotalCount, true);
            //由于保存searchview修改的filter，下一页需要针对改后的filter继续作业
            doGetUserListInfoOperation(true);
        }
    };
    /**
     * Shared by every task this fragment starts. Each branch decides from the action code whether
     * to leave the screen or refresh the list.
     */
    private TeamFolderOperationTaskCallback mOperationTaskCallback = new TeamFolderOperationTaskCallback() {
        @Override
        public void onPreparing() {
            mLoadingHandler.sendEmptyMessage(1);
        }

        @Override
        public void onCompleted(TeamFolderOperationTaskResult taskResult) {
            // On a successful unshare, tells the caller's list which row changed before going
            // back.
            if (taskResult.getActionCode() == TeamFolderOperationTaskDefineValue.ActionCode.UNSHARE_TEAM_FOLDER) { //unshare folder
                if (taskResult.getActionResult() == 0) {
                    if (mFragment != null && mFragment instanceof TeamFolderFragment) {
                        ((TeamFolderFragment) mFragment).updateTeamFolderListEventStatus(mModifyTeamFolderListPosition, TeamFolderOperationTaskDefineValue.ActionCode.UNSHARE_TEAM_FOLDER);
                    }
                    Toast.makeText(mActivity, getString(R.string.success), Toast.LENGTH_LONG).show();
                    // Leaves this screen after success. The shared cleanup below still runs.
                    mActivity.onBackPressed();
                } else {
                    showErrorMessage(TeamFolderOperationTaskDefineValue.ActionCode.UNSHARE_TEAM_FOLDER);
                }
            } else if (taskResult.getActionCode() == TeamFolderOperationTaskDefineValue.ActionCode.SET_SHARE_MEMBER_LIST) {
                if (taskResult.getActionResult() == 0) {
                    Toast.makeText(mActivity, getString(R.string.success), Toast.LENGTH_LONG).show();
                    mActivity.onBackPressed();
                } else {
                    showErrorMessage(TeamFolderOperationTaskDefineValue.ActionCode.SET_SHARE_MEMBER_LIST);
                }
            } else if (taskResult.getActionCode() == TeamFolderOperationTaskDefineValue.ActionCode.SHARE_TO) {
                if (taskResult.getActionResult() == 0) {
                    Toast.makeText(mActivity, getString(R.string.success), Toast.LENGTH_LONG).show();
                    mActivity.onBackPressed();
                } else {
                    showErrorMessage(TeamFolderOperationTaskDefineValue.ActionCode.SHARE_TO);
                }
            } else {
                // Both AD info and user-list results reach this branch. A failure or a missing
                // payload clears the list.
                if (taskResult.getActionResult() == 0) {    //GetAdInfo / GetUserList
                    TeamFolderInfo teamFolderInfo = taskResult.getTeamFolderInfo();
                    if (teamFolderInfo != null) {
                        if (taskResult.getActionCode() == TeamFolderOperationTaskDefineValue.ActionCode.GET_AD_INFO) {  //GetAdInfo
                            mAdListInfo = teamFolderInfo.getAdInfo();
                            // Only a refresh rebuilds the spinner and reloads. The early return
                            // skips the dialog dismissal, so the waiting dialog stays up through
                            // the user-list fetch. If this callback runs while the task still
                            // counts as RUNNING, the 100 ms delay lets it finish first, because
                            // the RUNNING guard in doGetUserListInfoOperation would otherwise drop
                            // the request.
                            if (mRefresh) {
                                mRefresh = false;
                                prepareUserTypeInfoList(mAdListInfo);    //prepare user type list
                                mHandler.postDelayed(getUserListInfoRunnable, 100);
                                return;
                            }
                        } else if (taskResult.getActionCode() == TeamFolderOperationTaskDefineValue.ActionCode.GET_USER_LIST) {    //GetUserList
                            qbox_get_user_list userListInfo = teamFolderInfo.getUserListInfo();
                            // Merges the page into the type's map and refreshes the shown list
                            // through setFileList.
                            putUserListInfoToUserListMap(userListInfo);
                        }
                    } else {
                        // A null list sets the total to 0, which hides the list and shows the
                        // empty notice.
                        setFileList(null, 0, false);
                    }
                } else {
                    setFileList(null, 0, false);
                }
            }

            // After every result that does not return early: hide the keyboard, recompute the
            // apply button for the new list, and dismiss the waiting dialog.
            clearSearchViewFocus();
            setApplyBtnEnabled();
            mLoadingHandler.sendEmptyMessage(2);
        }

        @Override
        public void onCancelled() {
            // A cancelled task leaves the empty notice showing in place of the list.
            initCancelledNoticeView();
            mLoadingHandler.sendEmptyMessage(2);
        }
    };
    /**
     * Toggles one user's checkbox and mirrors the new state into the user map. The server's own
     * login user cannot be toggled.
     */
    private AdapterView.OnItemClickListener itemClickEvent = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Position indexes mCurrentUserInfoList directly, because the adapter is built from
            // that same list.
            String userName = mCurrentUserInfoList.get(position).getUserInfo().getName();
            if (isOwnerUser(userName)) {
                return;
            }
            ShareToUserSettingAdapter.ViewHolder holder = (ShareToUserSettingAdapter.ViewHolder) view.getTag();
            // The new state is read before toggle() so that it is the inverse of what the row
            // showed.
            boolean bSelected = !holder.cBox.isChecked();    //new state
            holder.cBox.toggle();

            mCurrentUserInfoList.get(position).setSelected((bSelected) ? 1 : 0);

            AdInfoDatasResult currentAdInfo = null;

            // Spinner position p >= 1 maps to AD result p - 1. For example, position 2 uses result
            // 1. With no AD info this stays null and the plain domain map is used.
            if (mCurrentUserTypeIdx >= USER_TYPE_IDX_DOMAIN && mAdListInfo != null) {
                int index = mCurrentUserTypeIdx - 1;
                if (index > -1 && mAdListInfo.getAdInfoDatasResult().size() > index) {
                    currentAdInfo = mAdListInfo.getAdInfoDatasResult().get(index);
                }
            }

            changeUserListMapSelectedInfo(userName, bSelected, mCurrentUserTypeIdx, currentAdInfo);
            setApplyBtnEnabled();
        }
    };

    /**
     * Unfiltered browsing state saved when a search begins.
     */
    class SavedInfo {
        ArrayList<UserInformation> userInfoList = null;
        int total = 0;
        int resumePosition = 0;
        int currentPage = 0;
    }

    /**
     * One spinner entry. adInfo is null for the local entry and for the plain domain entry.
     */
    class UserTypeInfo {
        String userType = null;
        AdInfoDatasResult adInfo = null;
    }

    /**
     * Refetches AD info with mRefresh set, so completion rebuilds the types and reloads page 1.
     * The list scrolls back to the top.
     */
    private View.OnClickListener enterRefreshEvent = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mRefresh = true;
            doGetAdInfoOperation();

            setAdapterViewSelection(-1, -1);
        }
    };
    /**
     * Cancel leaves the screen without sending anything. Apply gathers the selections from every
     * type and shares them.
     */
    private View.OnClickListener btnClickEvent = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.view_cancelBtn:
                    mActivity.onBackPressed();
                    break;
                case R.id.view_applyBtn:
                    applyBtnProcess();
                    break;
            }
        }
    };
    private Runnable getUserListInfoRunnable = new Runnable() {
        @Override
        public void run() {
            doGetUserListInfoOperation(false);
        }
    };

    /**
     * The share path and the caller's list position go into the arguments. The caller fragment is
     * kept in a field.
     */
    public static ShareToUserSettingFragment newInstance(String shareFolderPath, int position, Fragment fragment) {
        ShareToUserSettingFragment modifyTeamFolderShareMember = new ShareToUserSettingFragment();
        modifyTeamFolderShareMember.setShareToUserSettingFragment(fragment);
        Bundle args = new Bundle();
        args.putString(BUNDLE_PARAM_SHARE_FOLDER_PATH, shareFolderPath);
        args.putInt(BUNDLE_PARAM_POSITION, position);
        modifyTeamFolderShareMember.setArguments(args);

        return modifyTeamFolderShareMember;
    }

    private void setShareToUserSettingFragment(Fragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = getActivity();
        // The host activity must implement IServer; otherwise this cast throws ClassCastException.
        mServer = ((IServer) mActivity).getServer();
        mTaskInitInfo = new OperationTaskInitInfo(mActivity, mServer);
        mLoadingHandler = QBU_DialogManagerV2.getWaitingDialogHandler(mActivity,
                mActivity.getResources().getString(R.string.loading),
                false, new LoadingHandlerKeyBackListener());

        mShareFolderPath = getArguments().getString(BUNDLE_PARAM_SHARE_FOLDER_PATH);
        // Display name is the last segment of the share path, for example "/share/Team/" gives
        // "Team".
        mShareFolderName = getShareFolderName(getArguments().getString(BUNDLE_PARAM_SHARE_FOLDER_PATH));
        mModifyTeamFolderListPosition = getArguments().getInt(BUNDLE_PARAM_POSITION);

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.fragment_team_folder_modify_share_member, container, false);

        return mRootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.share_to_user_setting_menu, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Drops queued show and dismiss messages so none run after the view is gone.
        mLoadingHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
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
    }

    @Override
    public void onStart() {
        super.onStart();

        // The first start fetches everything. Returning starts rebuild the views from the kept
        // list, total and scroll position without a server call.
        if (!mInit) {
            init();
        } else {
            initUI();
            setFileList(mCurrentUserInfoList, mTotalCount, false);
            // initUI found a new ListView, so the existing adapter and item listener must be
            // attached to it again.
            refreshListAdapter();
            setAdapterViewSelection(mResumePosition, mUserListView.getCount());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_refresh) {
            enterRefreshEvent.onClick(null);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // A non-empty submit snapshots the shown list, page, position and total when no search is
        // active, then loads page 1 with the filter. Later pages keep the filter.
        if (query != null && query.length() != 0) {
            if (mSavedInfo == null)
                mSavedInfo = new SavedInfo();

            if (mFilterName.length() == 0) {
                mSavedInfo.userInfoList = mCurrentUserInfoList;
                mSavedInfo.currentPage = mCurrentPage;
                mSavedInfo.resumePosition = mResumePosition;
                mSavedInfo.total = mTotalCount;
            }

            mFilterName = query;
            doGetUserListInfoOperation(false);
        } else {
            searchEmptyStringProcess();
        }

        return true;
    }

    /**
     * Only an empty query acts here, restoring the unfiltered list. Typing does not fetch.
     * Returning false for other text leaves it to the SearchView's default handling.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        if (newText == null || newText.length() == 0) {
            searchEmptyStringProcess();

            return true;
        }

        return false;
    }

    /**
     * Restores the snapshot list, scroll position and page. Checks made during the search still
     * show, because search results reuse the same map objects by user name. Without a snapshot
     * only the filter is cleared.
     */
    private void searchEmptyStringProcess() {
        mFilterName = "";
        if (mSavedInfo != null) {
            setFileList(mSavedInfo.userInfoList, mSavedInfo.total, false);
            setAdapterViewSelection(mSavedInfo.resumePosition, mUserListView.getCount());
            mCurrentPage = mSavedInfo.currentPage;
            mSavedInfo = null;
            clearSearchViewFocus();
        }
    }

    /*--------------------------------------------------------------------------------------------------------------------------------------
    |                                                      Private Methods                                                                |
    --------------------------------------------------------------------------------------------------------------------------------------*/
    private void init() {
        // Set before fetching, so a restart while the first fetch is pending does not run init
        // again.
        mInit = true;

        initUI();

        enterRefreshEvent.onClick(null);    //call onCompleted
    }

    /**
     * onCreateView inflates a new root each time, so every view reference is looked up again here.
     * The spinner is rebuilt from mAdListInfo, which on the first run is null and gives local plus
     * plain domain.
     */
    private void initUI() {

        TextView folderLabelTextView = (TextView) mRootView.findViewById(R.id.textView_folder_info);
        folderLabelTextView.setText(mShareFolderName);

        mUserListView = (ListView) mRootView.findViewById(R.id.list_view);
        mEmptyNotice = (ViewGroup) mRootView.findViewById(R.id.NoSuchTypeFileNoticeLayout);
        mNumberOfItems = (TextView) mRootView.findViewById(R.id.textView_itemNumbers);
        mSearchView = (SearchView) mRootView.findViewById(R.id.search_view);

        mUnshareBtn = (TextView) mRootView.findViewById(R.id.view_unshareBtn);
        mApplyBtn = (TextView) mRootView.findViewById(R.id.view_applyBtn);

        mUnshareBtn.setOnClickListener(btnClickEvent);
        TextView cancelBtn = (TextView) mRootView.findViewById(R.id.view_cancelBtn);
        cancelBtn.setOnClickListener(btnClickEvent);
        mApplyBtn.setOnClickListener(btnClickEvent);

        prepareUserTypeInfoList(mAdListInfo);    //prepare user type list
        setupSearchView();
        setApplyBtnEnabled();
        // The unshare button stays hidden on this screen.
        mUnshareBtn.setVisibility(View.GONE);
    }

    private void setListViewShow(boolean bShow) {
        // Acts only on the main thread; a call from another thread changes nothing.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (bShow) {
                if (mUserListView != null) {
                    mUserListView.setVisibility(View.VISIBLE);
                }

                if (mEmptyNotice != null) {
                    mEmptyNotice.setVisibility(View.GONE);
                }

                mUserListView.setOnScrollListener(scrollEvent);
            } else {
                if (mUserListView != null) {
                    mUserListView.setVisibility(View.GONE);
                }

                if (mEmptyNotice != null) {
                    mEmptyNotice.setVisibility(View.VISIBLE);
                }

                mUserListView.setOnScrollListener(null);
            }
        }
    }

    private void initCancelledNoticeView() {
        setListViewShow(false);
    }

    private void setupSearchView() {
        mSearchView.setIconifiedByDefault(false);
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setSubmitButtonEnabled(false);
        mSearchView.setQueryHint("");
        mSearchView.clearFocus();
    }

    /**
     * With getMoreData set the page is appended to the current list; otherwise the list reference
     * is replaced. Any exception is logged and the rest of the update is skipped.
     */
    private void setFileList(ArrayList<UserInformation> list, int total, boolean getMoreData) {
        try {
            if (getMoreData) {
                mCurrentUserInfoList.addAll(list);
            } else {
                mCurrentUserInfoList = list;
            }

            // Worked example: server total 250 with 100 loaded keeps 250, while a total of 0 with
            // 5 users loaded becomes 5.
            if (mCurrentUserInfoList != null && mCurrentUserInfoList.size() > 0) {
                if (total < mCurrentUserInfoList.size())
                    mTotalCount = mCurrentUserInfoList.size();
                else
                    mTotalCount = total;
            } else {
                mTotalCount = 0;
            }

            setListViewShow((mTotalCount > 0) ? true : false);
            updateListLayout();

        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    /**
     * Runs only on the main thread. The adapter is created once and later fed new data.
     */
    private void updateListLayout() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (mUserListView == null) {
                return;
            }

            // A null list detaches the adapter and shows 0/0.
            if (mCurrentUserInfoList == null) {
                mUserListView.setAdapter(null);

                setNumberOfFilesText(0, 0, false);

                return;
            }

            if (mAdapter == null) {
                mAdapter = new ShareToUserSettingAdapter(mActivity, mServer, mCurrentUserInfoList);
                mUserListView.setAdapter(mAdapter);
                mUserListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                mUserListView.setLongClickable(false);
                mUserListView.setOnItemClickListener(itemClickEvent);
            } else {
                mAdapter.setData(mCurrentUserInfoList);
                mAdapter.notifyDataSetChanged();
            }

            setNumberOfFilesText(mCurrentUserInfoList.size(), mTotalCount, false);
        }
    }

    /**
     * Builds the spinner entries in a new list, then copies them into mUserTypeInfoList. The field
     * keeps the same list object, so references to it stay valid.
     */
    private void prepareUserTypeInfoList(AdInfoResponse adList) {
        ArrayList<UserTypeInfo> newUserTypeInfoList = new ArrayList<>();
        UserTypeInfo typeInfo = new UserTypeInfo();
        typeInfo.userType = mActivity.getString(R.string.local_users);

        newUserTypeInfoList.add(typeInfo);

        // When AD results exist, the plain domain entry is left out. For example, two AD results
        // give three entries: local, first AD, second AD.
        if (adList != null && adList.getAdInfoDatasResult().size() > 0) { //ad
            for (AdInfoDatasResult datasResult : adList.getAdInfoDatasResult()) {
                UserTypeInfo userTypeInfo = new UserTypeInfo();
                userTypeInfo.userType = datasResult.getNetbios() + " " + mActivity.getString(R.string.users);
                userTypeInfo.adInfo = datasResult;
                newUserTypeInfoList.add(userTypeInfo);
            }
        } else { //domain
            UserTypeInfo userTypeInfo = new UserTypeInfo();
            userTypeInfo.userType = mActivity.getString(R.string.domain_users);
            newUserTypeInfoList.add(userTypeInfo);
        }

        mUserTypeInfoList.clear();
        mUserTypeInfoList.addAll(newUserTypeInfoList);
        prepareUserTypeSpinner();
    }

    /**
     * Creates a new adapter each time. It then restores this server's last choice from the profile
     * database, keyed by the server's unique ID.
     */
    private void prepareUserTypeSpinner() {
        List<String> spinnerList = new ArrayList<>();

        for (UserTypeInfo typeInfo : mUserTypeInfoList) {
            if (typeInfo.userType != null) {
                spinnerList.add(typeInfo.userType);
            }
        }

        QCL_ServerProfileListDatabaseManager dbHandler = new QCL_ServerProfileListDatabaseManager(mActivity);

        Spinner spinner = mRootView.findViewById(R.id.spinner_user_type);
        final ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_spinner_item, spinnerList);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner also reports its initial selection once laid out, so this can fire
                // without user action. An overlapping request is dropped by the RUNNING guard.
                // Reselecting the current type with a list already loaded keeps that list.
                if (position != mCurrentUserTypeIdx || mCurrentUserInfoList == null) {
                    mCurrentUserTypeIdx = position; //update mCurrentUserTypeIdx

                    doGetUserListInfoOperation(false);
                }

                String set_uid = null;
                String value = null;
                if (mServer != null && SyncUtils.isStringNotEmpty(mServer.getUniqueID())) {
                    set_uid = mServer.getUniqueID();
                    value = spinnerList.get(position);

                    ContentValues values = new ContentValues();
                    values.put("unique_id", set_uid);
                    values.put("share_to_user_type", position);
                    values.put("share_to_user_value", value.toString());
                    dbHandler.insertOrUpdate(values, set_uid);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        if (mServer != null) {
            if (SyncUtils.isStringNotEmpty(mServer.getUniqueID())) {
                String uid = mServer.getUniqueID();
                int currentSelection = spinner.getSelectedItemPosition();
                int ItemCount = spinner.getCount();
                Cursor queryCursor = null;
                int savedSelection = -1;
                String savedVlaue = "";
                try {
                    queryCursor = dbHandler.query(uid);

                    if(queryCursor!= null&& queryCursor.moveToFirst()){
                        savedSelection = queryCursor.getInt(queryCursor.getColumnIndex("share_to_user_type"));;
                        savedVlaue = queryCursor.getString(queryCursor.getColumnIndex("share_to_user_value"));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }finally {
                    if(queryCursor != null)
                        queryCursor.close();
                }

                boolean isFound = false;
                // Restores only a saved index that is in range and differs from the current one.
                // Index 0 is restored directly. Any other index is restored if its label still
                // matches; otherwise the saved label is searched for anywhere in the list, and if
                // it is not found position 1 is used. Example: saved 1 "X users" with current
                // entries local, Y users, X users selects 2.
                if(savedSelection !=-1 && savedSelection < ItemCount && savedSelection != currentSelection) {
                    if (savedSelection == 0) {
                        spinner.setSelection(savedSelection);
                    } else if (savedVlaue.equals(spinnerList.get(savedSelection))) {
                        spinner.setSelection(savedSelection);
                    } else {
                        int cnt = 0;
                        for (String item : spinnerList) {
                            if (savedVlaue.equals(item)) {
                                isFound = true;
                                spinner.setSelection(cnt);
                                break;
                            }
                            cnt++;
                        }

                        if (!isFound)
                            spinner.setSelection(USER_TYPE_IDX_DOMAIN);
                    }
                }
            }
        }
    }

    /**
     * Shows "current/total" plus the items label, and the loading label while a page is pending.
     * For example, it shows 100/250 before page 2 arrives.
     */
    private void setNumberOfFilesText(int currentCount, int totalCount, boolean loading) {
        String nubmerString = "";
        String currentInfo = "";

        currentInfo = currentCount + "/" + totalCount + " " + mActivity.getResources().getString(R.string.items);

        if (loading)
            currentInfo = currentInfo + " " + mActivity.getResources().getString(R.string.str_loading);

        nubmerString = currentInfo;
        mNumberOfItems.setText(nubmerString);
    }

    /**
     * -1 or a position past the end scrolls to the top.
     */
    private void setAdapterViewSelection(int position, int itemCount) {
        if (position != -1 && position < itemCount)
            mUserListView.setSelection(position);
        else
            mUserListView.setSelection(0);
    }

    /**
     * Re-attaches the kept adapter and listeners to the current ListView without rebuilding the
     * adapter.
     */
    private void refreshListAdapter() {
        mUserListView.setAdapter(mAdapter);
        mUserListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mUserListView.setLongClickable(false);
        mUserListView.setOnItemClickListener(itemClickEvent);
    }

    /**
     * Finds the user's entry in the map for the given type and sets its selected flag to 1 or 0.
     * An empty name, a negative type index, an AD entry with an empty netbios name, or a name
     * missing from the map changes nothing.
     */
    private void changeUserListMapSelectedInfo(String userName, boolean selected, int currentTypeIdx, AdInfoDatasResult adInfo) {
        if (userName == null || userName.equals("") || currentTypeIdx < 0)
            return;

        UserInformation userInformation = null;

        if (currentTypeIdx == USER_TYPE_IDX_LOCAL) {
            userInformation = mLocalUserListMap.get(userName);
        } else if (adInfo != null) {
            if (!adInfo.getNetbios().equals("")) {
                String domain = adInfo.getDomain();
                HashMap<String, UserInformation> userInfoMap = mAdUserListMap.get(domain);
                if (userInfoMap != null)
                    userInformation = userInfoMap.get(userName);
            }
        } else {
            userInformation = mDomainUserListMap.get(userName);
        }

        if (userInformation != null)
            userInformation.setSelected((!selected) ? 0 : 1);
    }

    /**
     * AD info takes no parameters. The request is dropped while another task is running.
     */
    private void doGetAdInfoOperation() {
        if (mOperationTask != null && mOperationTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }

        TeamFolderOperationTaskParam param = new TeamFolderOperationTaskParam.Builder()
                .build();

        mOperationTask = new TeamFolderOperationAsyncTask(mTaskInitInfo, param, mOperationTaskCallback);
        mOperationTask.execute(TeamFolderOperationTaskDefineValue.ActionCode.GET_AD_INFO);
    }

    /**
     * If dropped while a task runs, the page number, resume position and append flag are left
     * unchanged.
     */
    private void doGetUserListInfoOperation(boolean getMoreData) {
        if (mOperationTask != null && mOperationTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        mGetMoreData = getMoreData;

        if (!getMoreData) {
            mCurrentPage = 1;
            mResumePosition = -1;
        } else {
            mCurrentPage += 1;
        }

        // Worked example: page 1 asks for 0 to 100; page 3 asks for 200 to 300.
        int lower = (mCurrentPage - 1) * mPageSize;
        int upper = mCurrentPage * mPageSize;

        // Every position above 0, AD entries included, is sent as DOMAIN_USER. AD entries are told
        // apart by the netbios and domain values.
        QtsFileStationDefineValue.UserType qtsUserType = getCurrentUserType();
        String netbios = "";
        String domain = "";
        // Stays empty for the local and plain domain entries.
        AdInfoDatasResult myCurrentAdInfo = getCurrentAdInfo();
        if (myCurrentAdInfo != null) {
            netbios = myCurrentAdInfo.getNetbios();
            domain = myCurrentAdInfo.getDomain();
        }

        TeamFolderOperationTaskParam param = new TeamFolderOperationTaskParam.Builder()
                .setLower(lower)
                .setUpper(upper)
                .setUserType(qtsUserType)
                .setNetbios(netbios)
                .setDomain(domain)
                .setFilter(mFilterName)
                .build();

        mOperationTask = new TeamFolderOperationAsyncTask(mTaskInitInfo, param, mOperationTaskCallback);
        mOperationTask.execute(TeamFolderOperationTaskDefineValue.ActionCode.GET_USER_LIST);
    }

    /**
     * Sends the whole name list in one SHARE_TO request for mShareFolderPath. Nothing is sent for
     * an empty or null list.
     */
    private void doShareToOperation(ArrayList<String> userList) {
        if (mOperationTask != null && mOperationTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }

        if (userList == null || userList.size() < 1) {
            return;
        }

        int userNo = userList.size();

        TeamFolderOperationTaskParam param = new TeamFolderOperationTaskParam.Builder()
                .setUserNumber(userNo)
                .setUserList(userList)
                .setFolderPath(mShareFolderPath)
                .build();

        mOperationTask = new TeamFolderOperationAsyncTask(mTaskInitInfo, param, mOperationTaskCallback);
        mOperationTask.execute(TeamFolderOperationTaskDefineValue.ActionCode.SHARE_TO);
    }

    /**
     * Merges local users with the AD maps when AD info exists, or with the plain domain map
     * otherwise. On a name clash, the entry merged later replaces the earlier one.
     */
    private void applyBtnProcess() {
        mLoadingHandler.sendEmptyMessage(1);

        ArrayList<String> inputList = new ArrayList<>();
        HashMap<String, UserInformation> tmpMap = new HashMap<>();

        if (mLocalUserListMap != null && mLocalUserListMap.size() > 0)
            tmpMap.putAll(mLocalUserListMap);

        if (mAdListInfo != null && mAdListInfo.getAdInfoDatasResult().size() > 0) {    //ad
            if (mAdUserListMap != null && mAdUserListMap.size() > 0) {
                Iterator<HashMap.Entry<String, HashMap<String, UserInformation>>> iterator = mAdUserListMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    HashMap.Entry<String, HashMap<String, UserInformation>> entry = iterator.next();
                    HashMap<String, UserInformation> userList = entry.getValue();
                    if (userList != null && userList.size() > 0)
                        tmpMap.putAll(userList);
                }
            }
        } else {    //domain
            if (mDomainUserListMap != null && mDomainUserListMap.size() > 0)
                tmpMap.putAll(mDomainUserListMap);
        }

        Iterator<HashMap.Entry<String, UserInformation>> iterator = tmpMap.entrySet().iterator();
        while (iterator.hasNext()) {
            HashMap.Entry<String, UserInformation> entry = iterator.next();
            UserInformation userInformation = entry.getValue();
            qbox_get_user_list.ShareUserInfo userInfo = null;
            // -1 is treated as untouched; only entries marked 1 are sent. Entries created here
            // start at 0.
            if (userInformation.getSelected() != -1) //not default
            {
                userInfo = userInformation.getUserInfo();
                String userName = userInfo.getName();

                if (userInformation.getSelected() == 1)    //selected
                {
                    inputList.add(userName);
                }
            }
        }

        if (inputList.size() > 0) {
            // Exactly 100 names are allowed; 101 or more show a toast, dismiss the dialog and send
            // nothing.
            if (inputList.size() > QSYNC_MAX_SHARETO_USER_NUM) {
                //do not allow more than QSYNC_MAX_SHARETO_USER_NUM at a time
                String warningMessage = mActivity.getString(R.string.the_maximum_nubmer_of_the_users_you_can_select_here_is_100);
                QCL_HelperUtil.toastMessage(mActivity, warningMessage, Toast.LENGTH_SHORT);
                mLoadingHandler.sendEmptyMessage(2);
                return;
            }
            doShareToOperation(inputList);
        } else {
            // Nothing selected in any type: dismiss the dialog and leave without a request.
            mLoadingHandler.sendEmptyMessage(2);
            mActivity.onBackPressed();
        }
    }

    /**
     * Position 0 is local; any other position is a domain user type.
     */
    private QtsFileStationDefineValue.UserType getCurrentUserType() {
        QtsFileStationDefineValue.UserType myType = QtsFileStationDefineValue.UserType.LOCAL_USER;
        if (mCurrentUserTypeIdx > 0) {
            myType = QtsFileStationDefineValue.UserType.DOMAIN_USER;
        }
        return myType;
    }

    /**
     * Label stored on new list entries. It falls back to the local label when the index is out of
     * range.
     */
    private String getUserTypeString() {
        String myType = mActivity.getString(R.string.local_users);
        if (mCurrentUserTypeIdx < mUserTypeInfoList.size()) {
            myType = mUserTypeInfoList.get(mCurrentUserTypeIdx).userType;
        }
        return myType;
    }

    /**
     * Returns the AD result for the current position, or null for local and plain domain. The
     * plain domain entry is recognized by its label.
     */
    private AdInfoDatasResult getCurrentAdInfo() {
        AdInfoDatasResult myAdInfo = null;
        if (mCurrentUserTypeIdx > 0 && mCurrentUserTypeIdx < mUserTypeInfoList.size()) {
            UserTypeInfo userTypeInfo = mUserTypeInfoList.get(mCurrentUserTypeIdx);
            if (!userTypeInfo.userType.equals(mActivity.getString(R.string.domain_users))) {
                myAdInfo = userTypeInfo.adInfo;
            }
        }
        return myAdInfo;
    }

    /**
     * Puts the page into the map for the current type and shows it. A new name gets an entry with
     * selected 0. A known name keeps its entry and selection and only has its info refreshed, so a
     * user checked on page 1 stays checked when a search returns them again. Entries are added to
     * the shown list in server order.
     */
    private void putUserListInfoToUserListMap(qbox_get_user_list userListInfo) {
        boolean isGetNewData = false;
        ArrayList<UserInformation> myUserList = new ArrayList<>();
        if (mCurrentUserTypeIdx == USER_TYPE_IDX_LOCAL) { //local
            if (mLocalUserListMap == null) {
                mLocalUserListMap = new HashMap<String, UserInformation>();
                // First page for this type: every entry is new. If a name repeats, the map keeps
                // the last entry while the list shows both.
                for (qbox_get_user_list.ShareUserInfo userInfo : userListInfo.getUser()) {
                    String userName = userInfo.getName();
                    UserInformation userInformation = new UserInformation();
                    userInformation.setUserType(getUserTypeString());
                    userInformation.setUserInfo(userInfo);
                    userInformation.setSelected(0);
                    mLocalUserListMap.put(userName, userInformation);
                    myUserList.add(userInformation);
                }
            } else {
                for (qbox_get_user_list.ShareUserInfo userInfo : userListInfo.getUser()) {
                    String userName = userInfo.getName();
                    UserInformation userInformation = mLocalUserListMap.get(userName);
                    if (userInformation == null) {
                        userInformation = new UserInformation();
                        userInformation.setUserType(getUserTypeString());
                        userInformation.setUserInfo(userInfo);
                        userInformation.setSelected(0);
                        mLocalUserListMap.put(userName, userInformation);
                    } else {
                        userInformation.setUserType(getUserTypeString());
                        userInformation.setUserInfo(userInfo);
                    }
                    myUserList.add(userInformation);
                }

            }
        } else if (mUserTypeInfoList.get(mCurrentUserTypeIdx).adInfo != null) { //ad
            String domain = mUserTypeInfoList.get(mCurrentUserTypeIdx).adInfo.getDomain();
            if (mAdUserListMap == null) {
                mAdUserListMap = new HashMap<String, HashMap<String, UserInformation>>();
                HashMap<String, UserInformation> userMap = new HashMap<String, UserInformation>();
                for (qbox_get_user_list.ShareUserInfo userInfo : userListInfo.getUser()) {
                    String userName = userInfo.getName();
                    UserInformation userInformation = new UserInformation();
                    userInformation.setUserType(getUserTypeString());
                    userInformation.setUserInfo(userInfo);
                    userInformation.setSelected(0);
                    userMap.put(userName, userInformation);
                    myUserList.add(userInformation);
                }
                mAdUserListMap.put(domain, userMap);
            } else {
                HashMap<String, UserInformation> userMap = mAdUserListMap.get(domain);
                if (userMap == null) {
                    userMap = new HashMap<String, UserInformation>();
                    for (qbox_get_user_list.ShareUserInfo userInfo : userListInfo.getUser()) {
                        String userName = userInfo.getName();
                        UserInformation userInformation = new UserInformation();
                        userInformation.setUserType(getUserTypeString());
                        userInformation.setUserInfo(userInfo);
                        userInformation.setSelected(0);
                        userMap.put(userName, userInformation);
                        myUserList.add(userInformation);
                    }
                    mAdUserListMap.put(domain, userMap);
                } else {
                    for (qbox_get_user_list.ShareUserInfo userInfo : userListInfo.getUser()) {
                        String userName = userInfo.getName();
                        UserInformation userInformation = userMap.get(userName);
                        if (userInformation == null) {
                            userInformation = new UserInformation();
                            userInformation.setUserType(getUserTypeString());
                            userInformation.setUserInfo(userInfo);
                            userInformation.setSelected(0);
                            userMap.put(userName, userInformation);
                        } else {
                            userInformation.setUserType(getUserTypeString());
                            userInformation.setUserInfo(userInfo);
                        }
                        myUserList.add(userInformation);
                    }
                }
            }
        } else { //domain
            if (mDomainUserListMap == null) {
                mDomainUserListMap = new HashMap<String, UserInformation>();
                for (qbox_get_user_list.ShareUserInfo userInfo : userListInfo.getUser()) {
                    String userName = userInfo.getName();
                    UserInformation userInformation = new UserInformation();
                    userInformation.setUserType(getUserTypeString());
                    userInformation.setUserInfo(userInfo);
                    userInformation.setSelected(0);
                    mDomainUserListMap.put(userName, userInformation);
                    myUserList.add(userInformation);
                }
            } else {
                for (qbox_get_user_list.ShareUserInfo userInfo : userListInfo.getUser()) {
                    String userName = userInfo.getName();
                    UserInformation userInformation = mDomainUserListMap.get(userName);
                    if (userInformation == null) {
                        userInformation = new UserInformation();
                        userInformation.setUserType(getUserTypeString());
                        userInformation.setUserInfo(userInfo);
                        userInformation.setSelected(0);
                        mDomainUserListMap.put(userName, userInformation);
                    } else {
                        userInformation.setUserType(getUserTypeString());
                        userInformation.setUserInfo(userInfo);
                    }
                    myUserList.add(userInformation);
                }
            }
        }

        // Results are appended for any next-page request, even one that returned no users.
        // Everything else replaces the shown list.
        if (mGetMoreData)
            isGetNewData = true;

        // The server's total drives the count text and whether paging continues.
        setFileList(myUserList, userListInfo.getTotal(), isGetNewData);
    }

    /**
     * Returns "" for a null path, for "/", and for any path whose last segment is empty after one
     * trailing slash is removed.
     */
    private String getShareFolderName(String shareFolderPath) {

        if (shareFolderPath == null) {
            return "";
        }

        String trimmedPath = shareFolderPath;

        // Remove trailing "/".
        if (trimmedPath.endsWith("/")) {
            // Removes only one trailing slash.
            trimmedPath = trimmedPath.substring(0, trimmedPath.length() - 1);
        }

        String[] pathParts = trimmedPath.split("/");
        String shareFolderName = "";
        if (pathParts != null && pathParts.length > 0 && !pathParts[pathParts.length - 1].equals("")) {
            shareFolderName = pathParts[pathParts.length - 1];
        }

        return shareFolderName;
    }

    /**
     * Compares the name exactly, case-sensitively, with the login user of the current server.
     */
    private boolean isOwnerUser(String userName) {
        if (mServer == null || userName == null || userName.equals("")) {
            return false;
        }

        return mServer.getUsername().equals(userName);
    }

    /**
     * Formats the failure string with the folder name. Action codes other than the three listed
     * show nothing.
     */
    private void showErrorMessage(TeamFolderOperationTaskDefineValue.ActionCode actionCode) {
        String toastMessage = "";
        String shareFolderName = mShareFolderName;
        switch (actionCode) {
            case UNSHARE_TEAM_FOLDER:
                toastMessage = String.format(mActivity.getString(R.string.failed_to_unshare_the_folder), shareFolderName);
                break;
            case SET_SHARE_MEMBER_LIST:
                toastMessage = String.format(mActivity.getString(R.string.updating_team_folder_failed), shareFolderName);
                break;
            case SHARE_TO:
                toastMessage = String.format(mActivity.getString(R.string.updating_team_folder_failed), shareFolderName);
                break;
            default:
                break;
        }

        if (toastMessage.length() > 0) {
            QCL_HelperUtil.toastMessage(mActivity, toastMessage, Toast.LENGTH_SHORT);
        }
    }

    private void clearSearchViewFocus() {
        if (mSearchView != null)
            mSearchView.clearFocus();
        // Hides the soft keyboard using the search view's window token.
        QCL_ScreenUtil.hideSoftInput(mActivity, mSearchView.getWindowToken());
    }

    /**
     * Enables apply only when the shown list has an entry whose selected value is anything other
     * than 0. Selections in other types do not count.
     */
    private void setApplyBtnEnabled() {
        boolean enableBtn = false;
        int selectedCnt = 0;
        if (mCurrentUserInfoList != null) {
            for (UserInformation u : mCurrentUserInfoList) {
                if (u.getSelected() != 0)
                    selectedCnt++;
            }
        }

        enableBtn = (selectedCnt > 0) ? true : false;

        if (mApplyBtn != null) {
            mApplyBtn.setEnabled(enableBtn);
        }
    }

    /**
     * Returns false, so key presses on the waiting dialog get the dialog's default handling.
     */
    private class LoadingHandlerKeyBackListener implements DialogInterface.OnKeyListener {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            return false;
        }
    }
}
