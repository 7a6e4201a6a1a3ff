/*
 * Lets the user edit the list of file filters stored for the current server: it loads the saved
 * list, lets the user add, remove, clear or reset entries in memory, and writes the changes only
 * when Save is chosen. mFilterList is what the screen shows, while mFilterAddList and
 * mFilterRemoveList record pending changes against the database. insert, delete, deleteAll and
 * resetToDefault keep those two pending lists disjoint, because each one takes an entry out of the
 * opposite list. apply turns the pending lists into database inserts and deletes and then clears
 * them, and updateFolderView redraws the list on the UI thread after every edit.
 */
package com.zendavel.qsyncpro.globalsettings;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.zendavel.qsyncpro.Interface.IServer;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.util.StateDrawableBuilder;
import com.zendavel.qsyncpro.common.viewholder.ViewHolderFileExtFilter;
import com.zendavel.qsyncpro.database.BlackListDatabaseManager;
import com.zendavel.qsyncpro.nasfilelist.BaseFileListFragment;
import com.zendavel.qsyncpro.nasfilelist.FilterDirManager;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;

import java.util.ArrayList;
import java.util.Iterator;

public class FilterSettingsFragment extends BaseFileListFragment {

    /**
     * Makes the one-time setup in init() run only on the first onStart of this instance, so views
     * and listeners are not set up again when the fragment restarts.
     */
    private boolean         					mInit = false;

    private View mRootView;
    private ImageView mBtnAddFilter;
    private EditText mEditText;

    /**
     * Filters currently shown on screen; new entries are put at the front.
     */
    private ArrayList<String> mFilterList = new ArrayList<>();
    /**
     * Filters added since the last apply, still to be inserted into the database.
     */
    private ArrayList<String> mFilterAddList = new ArrayList<>();
    /**
     * Filters removed since the last apply, still to be deleted from the database.
     */
    private ArrayList<String> mFilterRemoveList = new ArrayList<>();

    /**
     * The lock is static, so it is shared by every instance of this fragment, not just this one.
     */
    private static final Object mListLock = new Object();

    @Override
    public String getActionBarTitleString() {
        return getString(R.string.filter_settings);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        // The activity must implement IServer; otherwise this cast throws ClassCastException.
        mServer = ((IServer)mActivity).getServer();
    }

    @Override
    protected boolean init(ViewGroup rootView) {
        // Keeps the root view so that init() can look up the edit box and buttons later, from
        // onStart.
        mRootView = rootView;
        return super.init(rootView);
    }

    @Override
    public void onStart() {
        super.onStart();
        if( mInit == false) {
            init();
        }
    }

    private void init() {
         mInit = true;

        initFolderView(mRootView);
        mFileListView.registerCustomViewType(1,
                1, R.layout.qbu_custom_file_ext_filter,
                ViewHolderFileExtFilter.class);

		if(mFileListView != null) {
		  mFileListView.setOnImageLoadingListener(null);
		  mFileListView.setOnItemSelectListener(null);
		  mFileListView.setOnItemInfoClickListener(null);
		  mFileListView.setOnItemClickListener(null);
		  mFileListView.setOnItemLongClickListener(null);
		  mFileListView.setOnDataEndReachedListener(null);
		  mFileListView.setHasFooterView(false, "");
		}

        // Loads the stored filters for this server before the input controls are wired.
        getFilterList(mServer.getUniqueID());

        mEditText = (EditText) mRootView.findViewById(R.id.new_filter_condition);
        // The watcher reads mBtnAddFilter only when the text changes, and that field is assigned a
        // few lines below, before any user input can arrive.
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.toString().equals("")) {
                    mBtnAddFilter.setVisibility(View.GONE);
                } else {
                    mBtnAddFilter.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        mBtnAddFilter = (ImageView) mRootView.findViewById(R.id.btn_add_filter);
        // Starts hidden because the edit box starts empty; the watcher shows the button once text
        // is typed.
        mBtnAddFilter.setVisibility(View.GONE);
        mBtnAddFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mEditText != null) {
                    if (mEditText.getText() != null) {
                        insert(mEditText.getText().toString(), true);
                    }
                }

            }
        });
        mBtnAddFilter.setBackground(getDrawableBtnAddIcon(getContext()));

        mRootView.findViewById(R.id.btn_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QBU_DialogManagerV2.showMessageDialog2(mActivity, getString(R.string.warning),
                        getString(R.string.are_you_sure_you_want_to_remove_all_items),
                        false,
                        "",
                        null,
                        getString(android.R.string.yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Clear first, then re-add the defaults. Any default that was
                                // already stored is dropped from the remove list again, so apply
                                // will not delete it.
                                deleteAll(false);
                                resetToDefault();
                            }
                        },
                        getString(android.R.string.no),
                        null);
            }
        });

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.activity_filter_settings, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if( id == R.id.action_save){
            // Writes pending changes to the database before leaving the screen; the back path does
            // not do this.
            apply();
            popChildFragmentBackStack();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onListNotifyDataSetChanged() {
        
    }

    @Override
    protected void onListNotifyChanged(boolean isChecked) {
        
    }

    @Override
    protected String getFragmentUniqueID() {
        return "FilterSettingsFragment";
    }

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.fragment_filter_settings;
    }

    @Override
    public boolean processBackPressed() {
        // Any pending add or remove, or text left in the edit box, counts as unsaved work. In that
        // case the dialog consumes the back press and leaves the decision to the user.
        if (mFilterAddList.size() > 0 ||
                mFilterRemoveList.size() > 0 ||
                SyncUtils.isStringNotEmpty(mEditText.getText().toString())) {
            QBU_DialogManagerV2.showMessageDialog2(mActivity, null,
                    getString(R.string.notifiy_context_would_be_lost),
                    false,
                    "",
                    null,
                    getString(android.R.string.yes),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // "Yes" leaves without calling apply, so the pending lists are
                            // discarded.
                            popChildFragmentBackStack();
                        }
                    },
                    getString(android.R.string.no),
                    null);
            return true;
        }
        // Nothing to lose, so back handling is left to the caller.
        return false;
    }

    private void getFilterList(String userName) {
        ArrayList<String> getFilterList;
        // queryFileFilter returns filters grouped by server id. When this server has no entry, get
        // returns null and an empty list is used instead.
        getFilterList = BlackListDatabaseManager.getInstance()
                .queryFileFilter(getContext(), false).get(userName);
        synchronized (mListLock) {
            if (getFilterList != null) {
                mFilterList = getFilterList;
            } else {
                mFilterList = new ArrayList<>();
            }
        }
        updateFolderView(mFilterList);
    }

    /**
     * Adding an entry that is already shown does not duplicate it. For example, if "*.tmp" was
     * deleted earlier in this session, inserting it again removes it from the remove list and
     * queues it in the add list. apply then skips the insert if the database still holds it.
     */
    private void insert(String filter, boolean updateView) {
        synchronized (mListLock) {
            if (mFilterList.indexOf(filter) == -1) {
                mFilterList.add(0, filter);
            }
            mFilterRemoveList.remove(filter);
            if (mFilterAddList.indexOf(filter) == -1) {
                mFilterAddList.add(0, filter);
            }
        }

        if (updateView == true) {
            updateFolderView(mFilterList);
        }
    }

    /**
     * The entry is always queued for database deletion, even if it was only a pending add that was
     * never stored.
     */
    private void delete(String filter, boolean updateView) {
        synchronized (mListLock) {
                mFilterList.remove(filter);
                mFilterAddList.remove(filter);
                if (mFilterRemoveList.indexOf(filter) == -1) {
                    mFilterRemoveList.add(filter);
                }
            }
        if (updateView == true) {
            updateFolderView(mFilterList);
        }
    }

    /**
     * Queues every shown filter for deletion and drops any pending adds, but does not touch the
     * database until apply.
     */
    private void deleteAll(boolean updateView) {
        synchronized (mListLock) {
            Iterator<String> iterator = mFilterList.iterator();
            while (iterator.hasNext()) {
                String filter = iterator.next();
                mFilterAddList.remove(filter);
                if (mFilterRemoveList.indexOf(filter) == -1) {
                    mFilterRemoveList.add(filter);
                }
            }
            mFilterList.clear();
        }

        if (updateView) {
            updateFolderView(mFilterList);
        }
    }

    private void resetToDefault() {
        synchronized (mListLock) {
            // Defaults are added without a duplicate check. This relies on the list having just
            // been emptied by deleteAll, as the reset button does.
            for (String filter : FilterDirManager.DEFAULT_FILTER_STRING) {
                mFilterAddList.add(filter);
                mFilterList.add(filter);
                mFilterRemoveList.remove(filter);
            }
        }
        updateFolderView(mFilterList);
    }

    /**
     * Example: the database holds "a" and "b", and the user resets to defaults that include "b".
     * Then the remove list is [a] and the add list holds the defaults. Here "b" is skipped because
     * it is already stored, the other defaults are inserted, and "a" is deleted.
     */
    private void apply() {
        synchronized (mListLock) {
            String userName = mServer.getUniqueID();
            BlackListDatabaseManager blackListDatabaseManager = BlackListDatabaseManager.getInstance();
            // Re-reads the stored rows so that pending adds already in the database are not
            // inserted twice.
            ArrayList<String> oldDataList = blackListDatabaseManager.queryFileFilter(mActivity, false).get(userName);
            ArrayList<ContentValues> coutentValuesList = new ArrayList<>();
            Iterator<String> iterator;
            for (iterator = mFilterAddList.iterator(); iterator.hasNext(); ) {
                String filter = iterator.next();
                if (oldDataList != null) {
                    if (oldDataList.contains(filter)) {
                        continue;
                    }
                }
                ContentValues coutentValues = new ContentValues();
                // Each row holds the server id and the filter text. The share-folder root and
                // block path are left empty, and is_teamfolder is "0".
                coutentValues.put("server_uid", userName);
                coutentValues.put("share_folder_root", "");
                coutentValues.put("block_path", "");
                coutentValues.put("is_teamfolder", "0");
                coutentValues.put("file_filter", filter);
                coutentValuesList.add(coutentValues);
            }
            if (coutentValuesList.size() > 0) {
                blackListDatabaseManager.insertFileFilter(getContext(), coutentValuesList);
            }
            for (iterator = mFilterRemoveList.iterator(); iterator.hasNext(); ) {
                blackListDatabaseManager.deleteFileFilter(getContext(), userName, iterator.next());
            }
            // Clearing the pending lists makes processBackPressed see no unsaved changes
            // afterwards.
            mFilterAddList.clear();
            mFilterRemoveList.clear();
        }

        // Asks FilterDirManager to reload its filter list after the database has changed.
        FilterDirManager.getInstance(getContext()).updateFileFilterList();
    }

    private Drawable getDrawableBtnAddIcon(Context context) {
        return StateDrawableBuilder.createDrawable(context, R.color.btnBackgrounddisable, R.color.btnBackgroundNormal, 0, 0);
    }

    private void updateFolderView(ArrayList<String> filterList) {
        // Posts the redraw to the UI thread, so edits made from any thread end up changing the
        // list view only there.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The post may run after the activity is gone, so the redraw is skipped in that
                // case.
                if (mActivity == null || mActivity.isDestroyed() == true) {
                    return;
                }

                if (filterList != null) {
                    // Rebuilds the list from scratch: it drops the old items and adds one custom
                    // row per filter.
                    mFileListView.dropItemList();
                    ArrayList<String> itemList = filterList;
                    Iterator<String> iterator;
                    for (iterator = itemList.iterator(); iterator.hasNext(); ) {
                        String filter = iterator.next();
                        mFileListView.addItem(1, filter, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The tapped row's tag is read back as the filter to delete, which
                                // then triggers another redraw.
                                String filter = (String) view.getTag();
                                delete(filter, true);
                            }
                        });
                    }
                    mFileListView.notifyDataSetChanged();
                }
                // The display mode is set even when the list is null.
                mFileListView.setDisPlayMode(1);
            }
        });
    }

}
