/*
 * Shows the users a team folder is shared with, lets the user tick or untick them, and sends the
 * changes or an unshare request to the server. A first start runs a GET_AD_INFO task, whose result
 * builds the user-type spinner (local users, then either one entry per AD entry or one generic
 * domain entry) and schedules a fetch of the first member page for the selected type. Member pages
 * are merged into per-type maps keyed by user name, so ticks survive paging, searching and
 * switching types. Apply compares every map entry's selection with its server state and sends only
 * the differences. Only one operation task runs at a time, so a request made while another is
 * running is dropped.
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
import com.zendavel.qsyncpro.filestation.ShareMemberInfo;
import com.zendavel.qsyncpro.jsonTypeRef.qbox_team_folder_get_member;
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
import java.util.List;
import java.util.Map;

/**
 * Registered as the search view's query listener in setupSearchView; searches run on submit and an
 * emptied query restores the saved unfiltered list.
 */
public class ModifyShareMemberSettingFragment extends Fragment implements SearchView.OnQueryTextListener {

    private Activity mActivity = null;
    private ListView mShareMemberListView = null;
    private View mRootView = null;//find view use this
    private QCL_Server mServer = null;
    /**
     * The one in-flight server operation; every do*Operation method returns without doing anything
     * while this still reports RUNNING, so overlapping requests are dropped rather than queued.
     */
    private TeamFolderOperationAsyncTask mOperationTask = null;
    private OperationTaskInitInfo mTaskInitInfo = null;
    /**
     * Waiting-dialog handler: message 1 is sent when work starts and message 2 when it ends,
     * including on cancel and on the early exits of applyBtnProcess.
     */
    private Handler mLoadingHandler = null;
    private ModifyShareMemberSettingAdapter mAdapter = null;
    /**
     * Stays null until a GET_AD_INFO task succeeds, so the first initUI builds the spinner with
     * only the local entry and the generic domain entry.
     */
    private AdInfoResponse mAdListInfo = null;
    private SearchView mSearchView = null;
    private TextView mApplyBtn = null;
    /**
     * Snapshot of the unfiltered list, page, scroll position and total, taken when a search starts
     * from an unfiltered state.
     */
    private SavedInfo mSavedInfo = null;
    /**
     * Used only to post the delayed member fetch after AD info arrives.
     */
    private Handler mHandler = new Handler();
    /**
     * The caller that opened this screen; told about a successful unshare only when it is a
     * TeamFolderFragment.
     */
    private Fragment mFragment = null;

    /**
     * The rows shown right now; setFileList either replaces it or appends a fetched page to it,
     * and the adapter is given this same list.
     */
    private ArrayList<ShareMemberInformation> mCurrentShareMemberInfoList = null;
    /**
     * Position 0 is always local users; the following positions match the spinner positions and
     * the AD entries in order, or hold one generic domain entry when there is no AD info.
     */
    private ArrayList<UserTypeInfo> mUserTypeInfoList = new ArrayList<>();
    private ViewGroup mEmptyNotice = null;
    private TextView mNumberOfItems = null;
    /**
     * Local users by name. The same ShareMemberInformation objects also appear as list rows, so a
     * tick on a row is kept here across page loads and type switches. Created on the first local
     * fetch.
     */
    private HashMap<String, ShareMemberInformation> mLocalUserListMap = null;
    /**
     * Generic domain users by name, filled only when the selected spinner entry has no AD info; it
     * is sent on apply only when there is no AD info.
     */
    private HashMap<String, ShareMemberInformation> mDomainUserListMap = null;
    /**
     * One user map per AD domain, keyed by the domain string of the AD entry, each filled the
     * first time that entry's members are fetched.
     */
    private HashMap<String, HashMap<String, ShareMemberInformation>> mAdUserListMap = null;

    //for control READ page
    private int mResumePosition = -1;
    /**
     * Total row count for the current query, never less than the number of rows already loaded;
     * drives paging and the item counter.
     */
    private int mTotalCount = 0;
    /**
     * One-based page number; with a page size of 100, page 3 asks for rows 200 to 300.
     */
    private int mCurrentPage = 1;
    private int mPageSize = 100;
    /**
     * These three are copied from the latest onScroll call and read when scrolling stops to decide
     * whether to load the next page.
     */
    private int mFirstVisibleItem = 0;
    private int mVisibleItemCount = 0;
    private int mListViewTotalItemCount = 0;
    /**
     * Spinner position of the selected user type; 0 means local, and any higher value means a
     * domain or AD entry.
     */
    private int mCurrentUserTypeIdx = 0;
    /**
     * Position of this folder in the caller's list, passed back when an unshare succeeds.
     */
    private int mModifyTeamFolderListPosition = -1;

    /**
     * Set by the first onStart; later starts rebuild the views from cached data and fetch nothing.
     */
    private boolean mInit = false;
    /**
     * Whether the fetch in flight appends a page (true) or replaces the list (false); read when
     * the result is merged.
     */
    private boolean mGetMoreData = false;
    /**
     * While true, the next successful GET_AD_INFO result rebuilds the user types and triggers a
     * first-page member fetch; the refresh action sets it again.
     */
    private boolean mRefresh = true;

    private String mShareId = "";
    private String mShareFolderName = "";
    /**
     * Empty means no search is active; the value is sent as the filter of every member fetch.
     */
    private String mFilterName = "";

    public static final String BUNDLE_PARAM_SHARE_ID = "share_id";
    public static final String BUNDLE_PARAM_SHARE_FOLDER_PATH = "share_folder_path";
    public static final String BUNDLE_PARAM_POSITION = "position";
    /**
     * Maximum number of add or remove changes one apply may send; a bigger batch is rejected with
     * a toast.
     */
    private static final int QSYNC_MAX_SHARETO_USER_NUM = 100;
    /**
     * Spinner positions: local users are always at 0, and index 1 is the fallback type when a
     * saved domain label cannot be found.
     */
    private static final int USER_TYPE_IDX_LOCAL = 0;
    private static final int USER_TYPE_IDX_DOMAIN = 1;

    /**
     * Only the share id, folder path and list position go into the arguments bundle; the calling
     * fragment is kept in a plain field.
     */
    public static ModifyShareMemberSettingFragment newInstance(String shareId, String folderPath, int position, Fragment fragment) {
        ModifyShareMemberSettingFragment mInstance = new ModifyShareMemberSettingFragment();
        mInstance.setModifyShareMemberSettingFragment(fragment);
        Bundle args = new Bundle();
        args.putString(BUNDLE_PARAM_SHARE_ID, shareId);
        args.putString(BUNDLE_PARAM_SHARE_FOLDER_PATH, folderPath);
        args.putInt(BUNDLE_PARAM_POSITION, position);
        mInstance.setArguments(args);
        return mInstance;
    }

    private void setModifyShareMemberSettingFragment(Fragment fragment) {
        this.mFragment = fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this.getActivity();
        mServer = ((IServer) mActivity).getServer();
        mTaskInitInfo = new OperationTaskInitInfo(mActivity, mServer);
        // The back-key listener passed here returns false, so key presses on the waiting dialog
        // are not consumed by it.
        mLoadingHandler = QBU_DialogManagerV2.getWaitingDialogHandler(mActivity, mActivity.getResources().getString(R.string.loading), false, new LoadingHandlerKeyBackListener());
        mShareId = getArguments().getString(BUNDLE_PARAM_SHARE_ID);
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
        inflater.inflate(R.menu.modify_share_member_setting_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Drops any pending waiting-dialog messages so none are handled after the view is gone.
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

    /**
     * The first start loads everything. A later start, after the view was built again, looks up
     * the new views, rebuilds the spinner from the cached AD info and shows the cached rows with
     * the cached total.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!mInit) {
            init();
        } else {
            initUI();
            setFileList(mCurrentShareMemberInfoList, mTotalCount, false);
            refreshListAdapter();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh is the only menu action handled here; the super result is returned for every
        // item.
        if (item.getItemId() == R.id.action_refresh) {
            enterRefreshEvent.onClick(null);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Only a non-empty submit searches. When no search is active, the unfiltered list, page
        // and scroll position are saved first, so clearing the query can restore them without a
        // new fetch.
        if (query != null && (query.length() != 0)) {
            if (mSavedInfo == null) {
                mSavedInfo = new SavedInfo();
            }
            // The snapshot is taken only from an unfiltered state, so two searches in a row still
            // restore the original list, not the first search's results.
            if (mFilterName.length() == 0) {
                mSavedInfo.shareMemberInfoList = mCurrentShareMemberInfoList;
                mSavedInfo.currentPage = mCurrentPage;
                mSavedInfo.resumePosition = mResumePosition;
                mSavedInfo.total = mTotalCount;
            }
            mFilterName = query;
            // A search always starts again at page 1, with the filter and the currently selected
            // user type.
            doGetShareMemberInfoOperation(false);
        } else {
            this.searchEmptyStringProcess();
        }
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Typing non-empty text does nothing, so search runs only on submit. Clearing the box
        // restores the saved list at once.
        if (newText != null && (newText.length() != 0)) {
            return false;
        } else {
            this.searchEmptyStringProcess();
            return true;
        }
    }

    /**
     * Clears the filter and, when a snapshot exists, shows the saved rows, total, scroll position
     * and page again without contacting the server. With no snapshot only the filter is cleared.
     */
    private void searchEmptyStringProcess() {
        mFilterName = "";
        if (mSavedInfo != null) {
            this.setFileList(mSavedInfo.shareMemberInfoList, mSavedInfo.total, false);
            // The selection is checked against the row count after the saved list is in place; a
            // saved position beyond it scrolls to the top.
            setAdapterViewSelection(mSavedInfo.resumePosition, mShareMemberListView.getCount());
            mCurrentPage = mSavedInfo.currentPage;
            clearSearchViewFocus();
        }
    }

    private void init() {
        // Marked before any work, so a later onStart takes the cached path even if the first load
        // is still running.
        mInit = true;
        initUI();
        // Starts with GET_AD_INFO rather than a member fetch, because the member request needs the
        // user type and the AD netbios and domain.
        enterRefreshEvent.onClick(null);
    }

    /**
     * Views are looked up on every call because the view may have been built again; the spinner is
     * rebuilt from whatever AD info is cached, which is null on the first run.
     */
    private void initUI() {
        TextView mTextView_folder_info = mRootView.findViewById(R.id.textView_folder_info);
        mTextView_folder_info.setText(mShareFolderName);
        mShareMemberListView = mRootView.findViewById(R.id.list_view);
        mEmptyNotice = mRootView.findViewById(R.id.NoSuchTypeFileNoticeLayout);
        mNumberOfItems = mRootView.findViewById(R.id.textView_itemNumbers);
        mSearchView = mRootView.findViewById(R.id.search_view);
        mApplyBtn = mRootView.findViewById(R.id.view_applyBtn);
        TextView mUnshareBtn = mRootView.findViewById(R.id.view_unshareBtn);
        TextView mCancelBtn = mRootView.findViewById(R.id.view_cancelBtn);
        mUnshareBtn.setOnClickListener(btnClickEvent);
        mCancelBtn.setOnClickListener(btnClickEvent);
        mApplyBtn.setOnClickListener(btnClickEvent);

        prepareUserTypeInfoList(mAdListInfo);

        setupSearchView();
    }

    //set listview layout visible
    private void setListViewShow(boolean isVisible) {
        // Only runs on the main thread; a call from any other thread changes nothing.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (isVisible) {
                if (mShareMemberListView != null)
                    mShareMemberListView.setVisibility(View.VISIBLE);
                if (mEmptyNotice != null)
                    mEmptyNotice.setVisibility(View.GONE);
                // The scroll listener is attached only while the list is shown, so paging cannot
                // start from a hidden or empty list.
                mShareMemberListView.setOnScrollListener(scrollEvent);
            } else {
                if (mShareMemberListView != null)
                    mShareMemberListView.setVisibility(View.GONE);
                if (mEmptyNotice != null)
                    mEmptyNotice.setVisibility(View.VISIBLE);
                mShareMemberListView.setOnScrollListener(null);
            }
        }
    }

    //initView operation task is cancelled
    private void initCancelledNoticeView() {
        // A cancelled task leaves the empty notice in place of the list.
        setListViewShow(false);
    }

    private void setupSearchView() {
        mSearchView.setIconifiedByDefault(false);
        mSearchView.setOnQueryTextListener(this);
        // With no submit button, a search is submitted from the keyboard's search action.
        mSearchView.setSubmitButtonEnabled(false);
        mSearchView.setQueryHint("");
        mSearchView.clearFocus();
    }

    /**
     * Appends a fetched page or replaces the list. The total becomes the larger of the server
     * total and the loaded row count, and 0 when there are no rows. For example, a server total of
     * 250 with 100 rows gives 250, and a total of 0 with 3 rows gives 3. Any exception is only
     * logged.
     */
    private void setFileList(ArrayList<ShareMemberInformation> list, int targetLocalTotalCount, boolean appendNewData) {
        try {
            if (appendNewData) {
                mCurrentShareMemberInfoList.addAll(list);
            } else {
                mCurrentShareMemberInfoList = list;
            }

            if (mCurrentShareMemberInfoList != null && mCurrentShareMemberInfoList.size() > 0) {
                if (targetLocalTotalCount < mCurrentShareMemberInfoList.size()) {
                    mTotalCount = mCurrentShareMemberInfoList.size();
                } else {
                    mTotalCount = targetLocalTotalCount;
                }
            } else {
                mTotalCount = 0;
            }

            // Shows the list when there is at least one row and the empty notice otherwise.
            setListViewShow(mTotalCount > 0);

            updateListLayout();

        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    /**
     * The adapter is created once and attaches the click listener and multi-choice mode. Later
     * calls hand it the current list and notify it, so the scroll position is kept when a page is
     * appended.
     */
    private void updateListLayout() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (mShareMemberListView == null) {
                return;
            }
            // no local datas
            if (mCurrentShareMemberInfoList == null) {
                // No list at all clears the adapter and shows "0/0" items.
                mShareMemberListView.setAdapter(null);
                setNumberOfFilesText(0, 0, false);
                return;
            }

            if (mAdapter == null) {//ListView is first load
                mAdapter = new ModifyShareMemberSettingAdapter(mActivity, mServer, mCurrentShareMemberInfoList);
                mShareMemberListView.setAdapter(mAdapter);
                mShareMemberListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                mShareMemberListView.setLongClickable(false);
                mShareMemberListView.setOnItemClickListener(itemClickEvent);

            } else {//ListView data is changed.
                mAdapter.setData(mCurrentShareMemberInfoList);
                mAdapter.notifyDataSetChanged();
            }

            // Shows loaded over total, for example "100/250 items", then enables apply only if
            // some shown row is ticked.
            this.setNumberOfFilesText(mCurrentShareMemberInfoList.size(), mTotalCount, false);
            setApplyBtnEnabled();
        }
    }

    /**
     * Builds the user-type entries. With two AD entries the list is local users, then each AD
     * netbios name followed by the users label. With no AD info it is local users, then the
     * generic domain users label.
     */
    private void prepareUserTypeInfoList(AdInfoResponse adinfoResponse) {
        ArrayList<UserTypeInfo> list = new ArrayList<>();
        //初始title,自動放入第一項
        UserTypeInfo localUser = new UserTypeInfo();
        localUser.userType = mActivity.getString(R.string.local_users);
        list.add(localUser);

        if (adinfoResponse != null && adinfoResponse.getAdInfoDatasResult().size() > 0) {
            //將ad資訊加入userTypeInfoList
            for (AdInfoDatasResult adInfo : adinfoResponse.getAdInfoDatasResult()) {
                UserTypeInfo domainUser = new UserTypeInfo();
                domainUser.userType = adInfo.getNetbios() + " " + mActivity.getString(R.string.users);
                domainUser.adInfo = adInfo;
                list.add(domainUser);
            }
        } else {
            UserTypeInfo domainUser = new UserTypeInfo();
            domainUser.userType = mActivity.getString(R.string.domain_users);
            list.add(domainUser);
        }

        // The list is refilled in place before the spinner is rebuilt from it, so spinner
        // positions and list indices match.
        mUserTypeInfoList.clear();
        mUserTypeInfoList.addAll(list);
        prepareUserTypeSpinner();
    }

    /**
     * Fills the spinner from the user-type labels, saves each selection in the server profile
     * database keyed by the server's unique id, and tries to restore the saved selection for this
     * server.
     */
    private void prepareUserTypeSpinner() {
        List<String> categories = new ArrayList<>();
        for (UserTypeInfo userTypeInfo : mUserTypeInfoList) {
            if (userTypeInfo.userType != null) {
                categories.add(userTypeInfo.userType);
            }
        }

        QCL_ServerProfileListDatabaseManager serverProfileListDatabaseManager = new QCL_ServerProfileListDatabaseManager(mActivity);

        final Spinner userTypeSpinner = mRootView.findViewById(R.id.spinner_user_type);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_spinner_item, categories);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        userTypeSpinner.setAdapter(dataAdapter);

        // Each reported selection, including one from setSelection during the restore below,
        // fetches page 1 for that type (dropped if a task is running) and saves the choice.
        userTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mCurrentUserTypeIdx = position;
                doGetShareMemberInfoOperation(false);

                if (mServer != null && SyncUtils.isStringNotEmpty(mServer.getUniqueID())) {
                    String serverUniqueId = mServer.getUniqueID();
                    String selectedValue = categories.get(position);
                    ContentValues cv = new ContentValues();
                    cv.put("unique_id", serverUniqueId);
                    // Both the index and the label are stored, so the restore can find the same
                    // domain entry if the AD list has a different order next time.
                    cv.put("share_to_user_type", position);
                    cv.put("share_to_user_value", selectedValue.toString());
                    serverProfileListDatabaseManager.insertOrUpdate(cv, serverUniqueId);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        if (mServer != null && SyncUtils.isStringNotEmpty(mServer.getUniqueID())) {
            String serverUniqueId = mServer.getUniqueID();
            int dbSelectedUserType = -1;
            String dbSelectedUserValue = "";
            // Right after setAdapter this is normally 0, so a saved local selection causes no
            // change.
            int currentSelectedCategoriesIdx = userTypeSpinner.getSelectedItemPosition();
            int categoriesCount = userTypeSpinner.getCount();

            Cursor mCursor = null;
            try {
                mCursor = serverProfileListDatabaseManager.query(serverUniqueId);
                if (mCursor != null && mCursor.moveToFirst()) {
                    // If the row cannot be read before the type is taken, the type stays -1 and
                    // nothing is restored; the cursor is always closed.
                    dbSelectedUserType = mCursor.getInt(mCursor.getColumnIndex("share_to_user_type"));
                    dbSelectedUserValue = mCursor.getString(mCursor.getColumnIndex("share_to_user_value"));
                } else {
                    dbSelectedUserType = -1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (mCursor != null) {
                    mCursor.close();
                }
            }
            // Restores only a saved index that is still inside the spinner and differs from the
            // current selection.
            if ((dbSelectedUserType != -1) && (dbSelectedUserType < categoriesCount) && (dbSelectedUserType != currentSelectedCategoriesIdx)) {
                // Local users are restored by index alone; a domain entry is restored by index
                // only when the label at that index still matches.
                if (dbSelectedUserType == USER_TYPE_IDX_LOCAL || dbSelectedUserValue.equals(categories.get(dbSelectedUserType))) {
                    userTypeSpinner.setSelection(dbSelectedUserType);
                } else {
                    // Otherwise the saved label is searched for in order. For example, a saved
                    // index 2 with label "B users" and a current list of local, "B users", "C
                    // users" selects index 1.
                    boolean setFlag = false;
                    int targetIdx = USER_TYPE_IDX_LOCAL;
                    for (String userValue : categories) {
                        if (dbSelectedUserValue.equals(userValue)) {
                            userTypeSpinner.setSelection(targetIdx);
                            setFlag = true;
                            break;
                        }
                        targetIdx++;//update target idx
                    }
                    // A label that is no longer present falls back to the first non-local entry,
                    // which always exists because the list has at least two entries.
                    if (!setFlag) {
                        userTypeSpinner.setSelection(USER_TYPE_IDX_DOMAIN);
                    }
                }
            }
        }
    }

    /**
     * Builds the counter text "current/total items", adding the loading suffix while a further
     * page is being fetched.
     */
    private void setNumberOfFilesText(int currentCount, int totalCount, boolean loading) {
        String mText = currentCount + "/" + totalCount + " " + mActivity.getResources().getString(R.string.items);
        if (loading) {
            mText += " " + mActivity.getResources().getString(R.string.str_loading);
        }
        mNumberOfItems.setText(mText);
    }

    /**
     * -1, or any position at or beyond the row count, scrolls to the top; the refresh action
     * passes -1, -1 for this reason.
     */
    private void setAdapterViewSelection(int targetPosition, int totalCount) {
        if (targetPosition != -1 && (targetPosition < totalCount)) {
            mShareMemberListView.setSelection(targetPosition);
        } else {
            mShareMemberListView.setSelection(0);
        }
    }

    private void refreshListAdapter() {
        // Reattaches the existing adapter, because the ListView found by initUI after the view was
        // re-created has none, along with its choice mode and click listener.
        mShareMemberListView.setAdapter(mAdapter);
        mShareMemberListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mShareMemberListView.setLongClickable(false);
        mShareMemberListView.setOnItemClickListener(itemClickEvent);
    }

    /**
     * Copies a row's new tick state into the matching entry of the per-type maps that apply reads.
     * The local map is used for index 0, the map for the AD entry's domain when AD info is given,
     * and the generic domain map otherwise. Empty names, negative indexes and AD entries with an
     * empty netbios change nothing.
     */
    private void changeUserListMapSelectedInfo(String userName, boolean isChecked, int userTypeIdx, AdInfoDatasResult adInfo) {
        if (userName == null || userName.equals("") || userTypeIdx < 0) {
            return;
        }
        ShareMemberInformation shareMemberInfo = null;
        if (userTypeIdx == USER_TYPE_IDX_LOCAL) {
            shareMemberInfo = mLocalUserListMap.get(userName);
        } else if (adInfo != null) {//AD
            if (adInfo.getNetbios().equals("")) {
                return;
            } else {
                String adDomain = adInfo.getDomain();
                HashMap<String, ShareMemberInformation> adUserListMap = mAdUserListMap.get(adDomain);
                if (adUserListMap != null) {
                    shareMemberInfo = adUserListMap.get(userName);
                }
            }
        } else {//DOMAIN
            shareMemberInfo = mDomainUserListMap.get(userName);
        }

        if (shareMemberInfo != null) {
            int selected = isChecked ? 1 : 0;
            shareMemberInfo.setSelected(selected);
        }
    }

    /**
     * Asks for the AD info only; the result is handled in onCompleted, which starts the member
     * fetch when a refresh is pending.
     */
    private void doGetAdInfoOperation() {
        if (mOperationTask != null && mOperationTask.getStatus() == AsyncTask.Status.RUNNING)
            return;

        TeamFolderOperationTaskParam taskParam = new TeamFolderOperationTaskParam.Builder()
                .build();

        //add async task
        mOperationTask = new TeamFolderOperationAsyncTask(mTaskInitInfo, taskParam, mOperationTaskCallback);
        TeamFolderOperationTaskDefineValue.ActionCode[] actionCodes = {TeamFolderOperationTaskDefineValue.ActionCode.GET_AD_INFO};
        mOperationTask.execute(actionCodes);
    }

    /**
     * Fetches one page of members for the selected user type and the current filter. The
     * running-task check comes before any page change, so a dropped request leaves the page number
     * as it was.
     */
    private void doGetShareMemberInfoOperation(boolean appendData) {
        if (mOperationTask != null && mOperationTask.getStatus() == AsyncTask.Status.RUNNING)
            return;

        mGetMoreData = appendData;

        if (!appendData) {
            //first page
            mCurrentPage = 1;
            mResumePosition = -1;
        } else {
            //get next page
            mCurrentPage += 1;
        }

        // Row range of the page, for example page 1 gives 0 to 100 and page 2 gives 100 to 200.
        int lower = (mCurrentPage - 1) * mPageSize;
        int upper = (mCurrentPage * mPageSize);
        // AD entries and the generic domain entry are all sent as DOMAIN_USER; only an AD entry
        // also fills netbios and domain, which otherwise stay empty.
        QtsFileStationDefineValue.UserType userType = getCurrentUserType();
        String netbios = "";
        String domain = "";

        if (getCurrentAdInfo() != null) {
            netbios = getCurrentAdInfo().getNetbios();
            domain = getCurrentAdInfo().getDomain();
        }

        TeamFolderOperationTaskParam taskParam = new TeamFolderOperationTaskParam.Builder()
                .setShareId(mShareId)
                .setLower(lower)
                .setUpper(upper)
                .setUserType(userType)
                .setNetbios(netbios)
                .setDomain(domain)
                .setFilter(mFilterName)
                .build();

        //add async task
        mOperationTask = new TeamFolderOperationAsyncTask(mTaskInitInfo, taskParam, mOperationTaskCallback);
        TeamFolderOperationTaskDefineValue.ActionCode[] actionCodes = {TeamFolderOperationTaskDefineValue.ActionCode.GET_SHARE_MEMBER_USER_LIST};
        mOperationTask.execute(actionCodes);
    }

    private void doUnshareOperation(String shareId) {
        if (mOperationTask != null && mOperationTask.getStatus() == AsyncTask.Status.RUNNING)
            return;

        TeamFolderOperationTaskParam taskParam = new TeamFolderOperationTaskParam.Builder()
                .setShareId(shareId)
                .build();

        //add async task
        mOperationTask = new TeamFolderOperationAsyncTask(mTaskInitInfo, taskParam, mOperationTaskCallback);
        TeamFolderOperationTaskDefineValue.ActionCode[] actionCodes = {TeamFolderOperationTaskDefineValue.ActionCode.UNSHARE_TEAM_FOLDER};
        mOperationTask.execute(actionCodes);
    }

    /**
     * Sends the list of add and remove changes built by applyBtnProcess, with its size as the user
     * count.
     */
    private void doShareMemberOperation(String shareId, ArrayList<ShareMemberInfo> tempShareMemberInfoList) {
        if (mOperationTask != null && mOperationTask.getStatus() == AsyncTask.Status.RUNNING)
            return;

        TeamFolderOperationTaskParam taskParam = new TeamFolderOperationTaskParam.Builder()
                .setShareId(shareId)
                .setUserNumber(tempShareMemberInfoList.size())
                .setShareMemberInfoList(tempShareMemberInfoList)
                .build();

        //add async task
        mOperationTask = new TeamFolderOperationAsyncTask(mTaskInitInfo, taskParam, mOperationTaskCallback);
        TeamFolderOperationTaskDefineValue.ActionCode[] actionCodes = {TeamFolderOperationTaskDefineValue.ActionCode.SET_SHARE_MEMBER_LIST};
        mOperationTask.execute(actionCodes);
    }

    private TeamFolderOperationTaskCallback mOperationTaskCallback = new TeamFolderOperationTaskCallback() {
        @Override
        public void onPreparing() {
            // Message 1 is sent whenever any task starts preparing, so every operation starts the
            // waiting dialog.
            mLoadingHandler.sendEmptyMessage(1);
        }

        @Override
        public void onCompleted(TeamFolderOperationTaskResult result) {
            if (result.getActionCode() == TeamFolderOperationTaskDefineValue.ActionCode.UNSHARE_TEAM_FOLDER) {
                // An action result of 0 counts as success; the caller's list is told which row was
                // unshared before this screen is closed.
                if (result.getActionResult() == 0) {
                    if (mFragment != null && mFragment instanceof TeamFolderFragment) {
                        TeamFolderFragment fragment = (TeamFolderFragment) mFragment;
                        fragment.updateTeamFolderListEventStatus(mModifyTeamFolderListPosition, TeamFolderOperationTaskDefineValue.ActionCode.UNSHARE_TEAM_FOLDER);
                    }

                    Toast.makeText(mActivity, getString(R.string.success), Toast.LENGTH_LONG).show();
                    mActivity.onBackPressed();
                } else {
                    //Failed unshare folder
                    showErrorMessage(TeamFolderOperationTaskDefineValue.ActionCode.UNSHARE_TEAM_FOLDER);
                }
            } else if (result.getActionCode() == TeamFolderOperationTaskDefineValue.ActionCode.SET_SHARE_MEMBER_LIST) {
                if (result.getActionResult() == 0) {
                    Toast.makeText(mActivity, getString(R.string.success), Toast.LENGTH_LONG).show();
                    mActivity.onBackPressed();
                } else {
                    showErrorMessage(TeamFolderOperationTaskDefineValue.ActionCode.SET_SHARE_MEMBER_LIST);
                }
            } else {
                // Both fetch actions are handled here; a successful result with no folder info, or
                // any failed result, shows an empty list.
                if (result.getActionResult() == 0) {
                    TeamFolderInfo qbox_team_folder_get_member_info = result.getTeamFolderInfo();
                    if (qbox_team_folder_get_member_info == null) {
                        setFileList(null, 0, false);
                    } else {
                        if (result.getActionCode() == TeamFolderOperationTaskDefineValue.ActionCode.GET_AD_INFO) {
                            // When a refresh is pending, the spinner is rebuilt from the new AD
                            // info and the member fetch is posted 100 ms later instead of being
                            // called now. The early return skips message 2, which the member
                            // fetch's own completion sends.
                            mAdListInfo = qbox_team_folder_get_member_info.getAdInfo();
                            if (mRefresh) {//還原右上refresh
                                mRefresh = false;
                                prepareUserTypeInfoList(mAdListInfo);
                                mHandler.postDelayed(getShareMemberInfoRunnable, 100);
                                return;
                            }
                        } else if (result.getActionCode() == TeamFolderOperationTaskDefineValue.ActionCode.GET_SHARE_MEMBER_USER_LIST) {
                            // The fetched page is merged into the per-type maps and then shown.
                            qbox_team_folder_get_member shareMemberUserInfo = qbox_team_folder_get_member_info.getShareMemberUserInfo();
                            putShareMemberInfoToUserListMap(shareMemberUserInfo);
                        }
                    }
                } else {
                    setFileList(null, 0, false);
                }
            }
            // Every other completed path clears search focus and sends message 2.
            clearSearchViewFocus();
            mLoadingHandler.sendEmptyMessage(2);
        }

        @Override
        public void onCancelled() {
            // A cancelled task shows the empty notice and ends the waiting dialog.
            initCancelledNoticeView();
            mLoadingHandler.sendEmptyMessage(2);
        }
    };

    private Runnable getShareMemberInfoRunnable = new Runnable() {
        @Override
        public void run() {
            doGetShareMemberInfoOperation(false);
        }
    };

    // List Trigger Action
    private AbsListView.OnScrollListener scrollEvent = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // When scrolling stops with the last row about in view and fewer rows loaded than the
            // total, the next page is requested. For example, with 100 rows, a total of 250, first
            // visible 92 and 8 visible, 100 is at least 99, so page 2 is fetched.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                if ((mFirstVisibleItem + mVisibleItemCount) >= (mListViewTotalItemCount - 1)) {
                    //Load more contents
                    if ((mTotalCount > 0) && (mTotalCount > mListViewTotalItemCount)) {
                        moreEvent.onClick(null);
                    }
                }
                mResumePosition = mFirstVisibleItem;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Any position past the top is saved one row further down; the top is saved as -1 so a
            // restore scrolls to row 0.
            if (firstVisibleItem > 0) {
                mResumePosition = firstVisibleItem + 1;
            } else {
                mResumePosition = -1;
            }
            mFirstVisibleItem = firstVisibleItem;
            mVisibleItemCount = visibleItemCount;
            mListViewTotalItemCount = totalItemCount;

        }
    };

    /**
     * Adds the loading suffix to the counter, then requests the next page in append mode.
     */
    private View.OnClickListener moreEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int mCurrentCount = 0;
            if (mCurrentShareMemberInfoList != null) {
                mCurrentCount = mCurrentShareMemberInfoList.size();
            }
            setNumberOfFilesText(mCurrentCount, mTotalCount, true);
            doGetShareMemberInfoOperation(true);
        }
    };

    /**
     * Sets the refresh flag before asking for AD info, so the result rebuilds the user types and
     * reloads page 1, and scrolls the list to the top.
     */
    private View.OnClickListener enterRefreshEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mRefresh = true;
            doGetAdInfoOperation();
            setAdapterViewSelection(-1, -1);
        }
    };

    /**
     * The logged-in user's own row cannot be toggled. The new state is read from the row's
     * checkbox before toggling it, so isChecked is the state after the click.
     */
    private AdapterView.OnItemClickListener itemClickEvent = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {

            String userName = mCurrentShareMemberInfoList.get(position).getShareMemberUserInfo().getName();
            if (isOwnerUser(userName)) {
                return;
            }

            ModifyShareMemberSettingAdapter.ViewHolder vh = (ModifyShareMemberSettingAdapter.ViewHolder) view.getTag();
            boolean isChecked = !(vh.cBox.isChecked());
            vh.cBox.toggle();

            int selected = (isChecked) ? 1 : 0;
            mCurrentShareMemberInfoList.get(position).setSelected(selected);

            AdInfoDatasResult adInfo = null;
            // AD entries start at spinner index 1, so the AD entry is the index minus 1; for
            // example index 2 uses AD entry 1. With no AD info, index 1 is the generic domain
            // entry and adInfo stays null.
            if (mCurrentUserTypeIdx >= 1 && mAdListInfo != null) {
                int adInfoIdx = mCurrentUserTypeIdx - 1;
                if (adInfoIdx > -1 && mAdListInfo.getAdInfoDatasResult().size() > adInfoIdx) {
                    adInfo = mAdListInfo.getAdInfoDatasResult().get(adInfoIdx);
                }
            }

            changeUserListMapSelectedInfo(userName, isChecked, mCurrentUserTypeIdx, adInfo);
            setApplyBtnEnabled();
        }
    };

    private View.OnClickListener btnClickEvent = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.view_applyBtn:
                    applyBtnProcess();

                    break;

                // Unshare is sent at once with no confirmation; success closes the screen.
                case R.id.view_unshareBtn:
                    doUnshareOperation(mShareId);
                    break;

                case R.id.view_cancelBtn:
                    mActivity.onBackPressed();
                    break;
            }
        }
    };

    /**
     * Joins the local map with either the generic domain map (when there is no AD info) or every
     * AD domain map, then compares each entry's tick with its server state. A user name present in
     * more than one map keeps only the entry put last.
     */
    private void applyBtnProcess() {
        mLoadingHandler.sendEmptyMessage(1);
        ArrayList<ShareMemberInfo> updateShareMemberInfoList = new ArrayList<>();
        HashMap<String, ShareMemberInformation> tempShareMemberInfoMap = new HashMap<>();

        if (mLocalUserListMap != null && mLocalUserListMap.size() > 0) {
            tempShareMemberInfoMap.putAll(mLocalUserListMap);
        }

        if (mAdListInfo == null || mAdListInfo.getAdInfoDatasResult().size() <= 0) {
            if (mDomainUserListMap != null && mDomainUserListMap.size() > 0) {
                tempShareMemberInfoMap.putAll(mDomainUserListMap);
            }
        } else {
            //ad user
            if (mAdUserListMap != null && mAdUserListMap.size() > 0) {
                for (Map.Entry<String, HashMap<String, ShareMemberInformation>> adUserListEntry : mAdUserListMap.entrySet()) {
                    HashMap<String, ShareMemberInformation> adUserListHashMap = adUserListEntry.getValue();
                    if (adUserListHashMap != null && adUserListHashMap.size() > 0) {
                        tempShareMemberInfoMap.putAll(adUserListHashMap);
                    }
                }
            }
        }

        for (Map.Entry<String, ShareMemberInformation> entry : tempShareMemberInfoMap.entrySet()) {
            final ShareMemberInformation mShareMemberInfo = entry.getValue();
            int selected = mShareMemberInfo.getSelected();
            int current_status = mShareMemberInfo.getShareMemberUserInfo().getShare_member();
            int event_status = mShareMemberInfo.getShareMemberUserInfo().getEvent_status();

            //add user
            if (selected == 1 && (current_status == 0 || ((event_status == 16) || (event_status == 128) || (event_status == 1)))) {
                ShareMemberInfo mNewShareMemberInfo = new ShareMemberInfo();
                mNewShareMemberInfo.setEventAction(QtsFileStationDefineValue.EventAction.SHARE_TO);
                mNewShareMemberInfo.setEventId(mShareMemberInfo.getShareMemberUserInfo().getEventId());
                mNewShareMemberInfo.setName(mShareMemberInfo.getShareMemberUserInfo().getName());
                updateShareMemberInfoList.add(mNewShareMemberInfo);
            }
            //delete user
            else if (selected == 0 && current_status == 1) {
                ShareMemberInfo mNewShareMemberInfo = new ShareMemberInfo();
                mNewShareMemberInfo.setEventAction(QtsFileStationDefineValue.EventAction.KICK_OUT);
                mNewShareMemberInfo.setEventId(mShareMemberInfo.getShareMemberUserInfo().getEventId());
                mNewShareMemberInfo.setName(mShareMemberInfo.getShareMemberUserInfo().getName());
                updateShareMemberInfoList.add(mNewShareMemberInfo);
            }
        }

        if (updateShareMemberInfoList.size() > 0) {
            String errorMessage = null;
            // More than 100 changes in one batch, for example 101, are rejected with a toast and
            // nothing is sent.
            if (updateShareMemberInfoList.size() > QSYNC_MAX_SHARETO_USER_NUM) {
                errorMessage = mActivity.getString(R.string.the_maximum_nubmer_of_the_users_you_can_select_here_is_100);
            }

            if (errorMessage != null) {
                QCL_HelperUtil.toastMessage(mActivity, errorMessage, Toast.LENGTH_SHORT);
                mLoadingHandler.sendEmptyMessage(2);
                return;
            } else {
                doShareMemberOperation(mShareId, updateShareMemberInfoList);
            }
        } else {
            // With no changes the waiting dialog ends and the screen closes without a request.
            mLoadingHandler.sendEmptyMessage(2);
            mActivity.onBackPressed();
        }
    }

    private QtsFileStationDefineValue.UserType getCurrentUserType() {
        QtsFileStationDefineValue.UserType userType = QtsFileStationDefineValue.UserType.LOCAL_USER;
        if (mCurrentUserTypeIdx > 0) {
            userType = QtsFileStationDefineValue.UserType.DOMAIN_USER;
        }
        return userType;
    }

    /**
     * Label of the selected spinner entry, falling back to the local users label when the index is
     * past the list.
     */
    private String getUserTypeString() {
        String userTypeStr = mActivity.getString(R.string.local_users);
        if (mCurrentUserTypeIdx < mUserTypeInfoList.size()) {
            userTypeStr = mUserTypeInfoList.get(mCurrentUserTypeIdx).userType;
        }
        return userTypeStr;
    }

    /**
     * Returns null for local users and for the generic domain entry, which is recognised by its
     * label matching the domain users string.
     */
    private AdInfoDatasResult getCurrentAdInfo() {
        AdInfoDatasResult adInfo = null;
        if (mCurrentUserTypeIdx > 0 && mCurrentUserTypeIdx < mUserTypeInfoList.size()) {
            UserTypeInfo userTypeInfo = mUserTypeInfoList.get(mCurrentUserTypeIdx);
            if (!userTypeInfo.userType.equals(mActivity.getString(R.string.domain_users))) {
                adInfo = userTypeInfo.adInfo;
            }
        }

        return adInfo;
    }

    /**
     * Merges one fetched page into the map for the selected type. A name seen for the first time
     * gets a new entry whose tick starts from the server's membership flag. A name already in the
     * map keeps its object and its tick, with only the server info and label refreshed, so a
     * user's earlier change survives refetches and searches. The page's objects are then shown in
     * server order.
     */
    private void putShareMemberInfoToUserListMap(qbox_team_folder_get_member shareMemberUserInfo) {
        final ArrayList<ShareMemberInformation> tempShareMemberInfos = new ArrayList<>();

        if (mCurrentUserTypeIdx == USER_TYPE_IDX_LOCAL) {
            if (mLocalUserListMap == null) {
                mLocalUserListMap = new HashMap<>();

                for (qbox_team_folder_get_member.ShareMemberUserInfo shareMember : shareMemberUserInfo.getUser()) {
                    String userName = shareMember.getName();
                    ShareMemberInformation shareMemberInfo = new ShareMemberInformation();
                    shareMemberInfo.setUserType(this.getUserTypeString());
                    shareMemberInfo.setShareMemberUserInfo(shareMember);
                    shareMemberInfo.setSelected(shareMember.getShare_member());
                    mLocalUserListMap.put(userName, shareMemberInfo);
                    tempShareMemberInfos.add(shareMemberInfo);
                }
            } else {
                for (qbox_team_folder_get_member.ShareMemberUserInfo shareMember : shareMemberUserInfo.getUser()) {
                    String userName = shareMember.getName();
                    ShareMemberInformation shareMemberInfo = mLocalUserListMap.get(userName);
                    if (shareMemberInfo == null) {
                        shareMemberInfo = new ShareMemberInformation();
                        shareMemberInfo.setUserType(this.getUserTypeString());
                        shareMemberInfo.setShareMemberUserInfo(shareMember);
                        shareMemberInfo.setSelected(shareMember.getShare_member());
                        mLocalUserListMap.put(userName, shareMemberInfo);
                    } else {
                        shareMemberInfo.setUserType(this.getUserTypeString());
                        shareMemberInfo.setShareMemberUserInfo(shareMember);
                    }
                    tempShareMemberInfos.add(shareMemberInfo);
                }
            }
        } else {
            // An entry with AD info uses that domain's map inside the map of AD domains; one
            // without uses the generic domain map.
            if (mUserTypeInfoList.get(mCurrentUserTypeIdx).adInfo != null) {
                String adDomain = mUserTypeInfoList.get(mCurrentUserTypeIdx).adInfo.getDomain();

                // The outer map is created with the first AD page, and each domain's inner map is
                // created the first time that domain is fetched.
                if (mAdUserListMap == null) {
                    mAdUserListMap = new HashMap<>();
                    HashMap<String, ShareMemberInformation> adUserListMap = new HashMap<>();
                    for (qbox_team_folder_get_member.ShareMemberUserInfo shareMember : shareMemberUserInfo.getUser()) {
                        String userName = shareMember.getName();
                        ShareMemberInformation shareMemberInfo = new ShareMemberInformation();
                        shareMemberInfo.setUserType(this.getUserTypeString());
                        shareMemberInfo.setShareMemberUserInfo(shareMember);
                        shareMemberInfo.setSelected(shareMember.getShare_member());
                        adUserListMap.put(userName, shareMemberInfo);
                        tempShareMemberInfos.add(shareMemberInfo);
                    }
                    mAdUserListMap.put(adDomain, adUserListMap);
                } else {
                    HashMap<String, ShareMemberInformation> adUserListMap = mAdUserListMap.get(adDomain);
                    if (adUserListMap == null) {
                        adUserListMap = new HashMap<>();
                        for (qbox_team_folder_get_member.ShareMemberUserInfo shareMember : shareMemberUserInfo.getUser()) {
                            String userName = shareMember.getName();
                            ShareMemberInformation shareMemberInfo = new ShareMemberInformation();
                            shareMemberInfo.setUserType(this.getUserTypeString());
                            shareMemberInfo.setShareMemberUserInfo(shareMember);
                            shareMemberInfo.setSelected(shareMember.getShare_member());
                            adUserListMap.put(userName, shareMemberInfo);
                            tempShareMemberInfos.add(shareMemberInfo);
                        }
                        mAdUserListMap.put(adDomain, adUserListMap);
                    } else {//此ad曾被選取
                        for (qbox_team_folder_get_member.ShareMemberUserInfo shareMember : shareMemberUserInfo.getUser()) {
                            String userName = shareMember.getName();
                            ShareMemberInformation shareMemberInfo = adUserListMap.get(userName);
                            if (shareMemberInfo == null) {
                                shareMemberInfo = new ShareMemberInformation();
                                shareMemberInfo.setUserType(this.getUserTypeString());
                                shareMemberInfo.setShareMemberUserInfo(shareMember);
                                shareMemberInfo.setSelected(shareMember.getShare_member());
                                adUserListMap.put(userName, shareMemberInfo);
                            } else {
                                shareMemberInfo.setUserType(this.getUserTypeString());
                                shareMemberInfo.setShareMemberUserInfo(shareMember);
                            }
                            tempShareMemberInfos.add(shareMemberInfo);
                        }
                    }
                }
            } else {
                if (mDomainUserListMap == null) {
                    mDomainUserListMap = new HashMap<>();

                    for (qbox_team_folder_get_member.ShareMemberUserInfo shareMember : shareMemberUserInfo.getUser()) {
                        String userName = shareMember.getName();
                        ShareMemberInformation shareMemberInfo = new ShareMemberInformation();
                        shareMemberInfo.setUserType(this.getUserTypeString());
                        shareMemberInfo.setShareMemberUserInfo(shareMember);
                        shareMemberInfo.setSelected(shareMember.getShare_member());
                        mDomainUserListMap.put(userName, shareMemberInfo);
                        tempShareMemberInfos.add(shareMemberInfo);
                    }
                } else {
                    for (qbox_team_folder_get_member.ShareMemberUserInfo shareMember : shareMemberUserInfo.getUser()) {
                        String userName = shareMember.getName();
                        ShareMemberInformation shareMemberInfo = mDomainUserListMap.get(userName);
                        if (shareMemberInfo == null) {
                            shareMemberInfo = new ShareMemberInformation();
                            shareMemberInfo.setUserType(this.getUserTypeString());
                            shareMemberInfo.setShareMemberUserInfo(shareMember);
                            shareMemberInfo.setSelected(shareMember.getShare_member());
                            mDomainUserListMap.put(userName, shareMemberInfo);
                        } else {
                            shareMemberInfo.setUserType(this.getUserTypeString());
                            shareMemberInfo.setShareMemberUserInfo(shareMember);
                        }
                        tempShareMemberInfos.add(shareMemberInfo);
                    }
                }
            }
        }

        // Rows are appended for any "more" request, even one that returned no users. Any other
        // result replaces the shown list.
        boolean appendNewData = mGetMoreData;
        // The server's total for the query is passed in; setFileList keeps it only if it is at
        // least the number of loaded rows.
        setFileList(tempShareMemberInfos, shareMemberUserInfo.getTotal(), appendNewData);
    }

    /**
     * Returns the last path segment after dropping one trailing slash. For example, "/Team/Docs/"
     * gives "Docs", while "/" and null give an empty string.
     */
    private String getShareFolderName(String shareFolderPath) {
        String shareFolderName = "";
        if (shareFolderPath == null) {
            return shareFolderName;
        }

        if (shareFolderPath.endsWith("/")) {
            shareFolderPath = shareFolderPath.substring(0, shareFolderPath.length() - 1);
        }

        String[] splitPaths = shareFolderPath.split("/");

        if (splitPaths != null && splitPaths.length > 0 && !splitPaths[splitPaths.length - 1].equals("")) {
            return splitPaths[splitPaths.length - 1];
        } else {
            return shareFolderName;
        }
    }

    /**
     * True only for an exact match with the user name of this server profile; that row's tick
     * cannot be changed.
     */
    private boolean isOwnerUser(String userName) {
        if (mServer == null || userName == null || userName.equals("")) {
            return false;
        }
        if (mServer.getUsername().equals(userName)) {
            return true;
        }
        return false;
    }

    /**
     * State restored when a search is cleared; filled only from an unfiltered view.
     */
    class SavedInfo {
        ArrayList<ShareMemberInformation> shareMemberInfoList = null;
        int total = 0;
        int resumePosition = 0;
        int currentPage = 0;
    }

    /**
     * One spinner entry: adInfo is null for local users and for the generic domain entry.
     */
    class UserTypeInfo {
        AdInfoDatasResult adInfo;
        String userType;
    }

    /**
     * Formats the failure message with the folder name for unshare or apply; any other action
     * shows nothing.
     */
    private void showErrorMessage(TeamFolderOperationTaskDefineValue.ActionCode actionCode) {
        String errorMessage = "";
        String sharedName = mShareFolderName;

        if (actionCode == TeamFolderOperationTaskDefineValue.ActionCode.UNSHARE_TEAM_FOLDER) {
            errorMessage = String.format(mActivity.getString(R.string.failed_to_unshare_the_folder), sharedName);
        } else if (actionCode == TeamFolderOperationTaskDefineValue.ActionCode.SET_SHARE_MEMBER_LIST) {
            errorMessage = String.format(mActivity.getString(R.string.updating_team_folder_failed), sharedName);
        }

        if (errorMessage.length() > 0) {
            QCL_HelperUtil.toastMessage(mActivity, errorMessage, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Also hides the soft keyboard, using the search view's window token.
     */
    private void clearSearchViewFocus() {
        if (mSearchView != null) {
            mSearchView.clearFocus();
        }

        QCL_ScreenUtil.hideSoftInput(mActivity, mSearchView.getWindowToken());
    }

    /**
     * Counts ticked rows only in the shown list, not in the per-type maps, so apply is enabled
     * when at least one shown row is ticked.
     */
    private void setApplyBtnEnabled() {
        int selectCount = 0;
        if (mCurrentShareMemberInfoList != null) {
            for (ShareMemberInformation shareMemberInfo : mCurrentShareMemberInfoList) {
                int selected = shareMemberInfo.getSelected();
                if (selected != 0) {
                    selectCount++;
                }
            }
        }

        boolean enabled = false;
        if (selectCount > 0) {
            enabled = true;
        }

        if (mApplyBtn != null) {
            mApplyBtn.setEnabled(enabled);
        }
    }

    /**
     * Returns false for every key, so the waiting dialog's own key handling, such as back, still
     * applies.
     */
    private class LoadingHandlerKeyBackListener implements DialogInterface.OnKeyListener {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            return false;
        }
    }
}
