/*
 * A filter screen for the smart delete center that lets the user pick one remote folder, one local
 * folder and a sort order. Each choice is saved per server through SmartDeleteCenterFragment's
 * static getters and setters, keyed by mServer.getUniqueID(). onCreate takes the server from the
 * host activity, init(ViewGroup) keeps the root view, and onStart wires the rows once. After every
 * change, and on each resume, updateUILayout recomputes which rows are enabled and the sort
 * summary. The clean buttons' visibility serves as shared state: a path row stays enabled only
 * while the other side's clean button is GONE, so only one path filter can be set at a time.
 */
package com.zendavel.qsyncpro.nasfilelist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.UiThread;

import com.google.common.collect.ImmutableMap;
import com.zendavel.qsyncpro.Interface.IServer;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.FolderSelector.FolderInfo;
import com.zendavel.qsyncpro.common.FolderSelector.FolderSelectorActivity;
import com.zendavel.qsyncpro.common.FolderSelector.FolderSelectorFragmentAbs;
import com.zendavel.qsyncpro.globalsettings.ChooseFolderWithPermission;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.zendavel.qsyncpro.uploadfile.UploadFolderSelectorActivity;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.ui.widget.listener.QBU_SortingDialogOnClickListener;
import com.lanmetro.common.library.datastruct.QCL_Server;

import java.util.Map;

public final class SmartDeleteCenterFilterFragment extends BaseFileListFragment
{
    /**
     * Set on the first onStart so listeners are wired once, even though onStart runs again each
     * time the fragment returns to the foreground.
     */
    private boolean isInit = false;
    // stored sort value -> selected index in the sorting dialog
    private Map<Integer, Integer> mSortValueMapSelectIndex = ImmutableMap.of(0, 0, 4, 1, 1, 2);

    /**
     * One listener serves all five rows and dispatches on the clicked view's id.
     */
    private View.OnClickListener listItemClickEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Button btnClean = null;
            switch (v.getId()) {
                // Reset clicks both clean buttons so their own listeners clear the stored paths
                // and hide themselves. It then clears the stored sort, refreshes the layout and
                // leaves the screen through the back action.
                case R.id.reset_to_default_button:
                    btnClean = (Button) mRootView.findViewById(R.id.btn_clean_remote);
                    btnClean.performClick();
                    btnClean = (Button) mRootView.findViewById(R.id.btn_clean_local);
                    btnClean.performClick();
                    SmartDeleteCenterFragment.setStoredFilterSortBy(mActivity, mServer.getUniqueID(),"");
                    updateUILayout();
                    getActivity().onBackPressed();
                    break;
                case R.id.filter_remote_path:
                    // The callback stores the formatted real path. The text view and toast show
                    // the display form that setRemoteDirTextView returns.
                    FolderSelectorActivity.openDialog(mActivity, FolderSelectorActivity.DIALOG_TYPE.TYPE_REMOTE, mServer.getUniqueID(), new FolderSelectorFragmentAbs.ISelectFolder() {
                        @Override
                        public void notifySelectFolder(FolderInfo selectInfo) {
                            String dirRemotePath = SyncUtils.formatDir(selectInfo.getRealPath());
                            SmartDeleteCenterFragment.setStoredFilterRemotePath(mActivity, mServer.getUniqueID(), dirRemotePath);
                            dirRemotePath = setRemoteDirTextView(dirRemotePath, remoteDirText);
                            Button btnClean = (Button) mRootView.findViewById(R.id.btn_clean_remote);
                            // Showing the remote clean button marks a remote filter as set, so the
                            // updateUILayout call below disables the local path row.
                            if(btnClean != null) btnClean.setVisibility(View.VISIBLE);
                            updateUILayout();
                            Toast.makeText(mActivity, getString(R.string.selectFolder) + " : " + dirRemotePath, Toast.LENGTH_SHORT).show();
                        }
                    });
                    break;
                case R.id.filter_local_path:
                    FolderSelectorActivity.openDialog(mActivity, FolderSelectorActivity.DIALOG_TYPE.TYPE_LOCAL, mServer.getUniqueID(), new FolderSelectorFragmentAbs.ISelectFolder() {
                        @Override
                        public void notifySelectFolder(FolderInfo selectInfo) {
                            String dirLocalPath = SyncUtils.formatDir(selectInfo.getRealPath());
                            SmartDeleteCenterFragment.setStoredFilterLocalPath(mActivity, mServer.getUniqueID(), dirLocalPath);
                            // Unlike the remote path, the local path is shown exactly as stored,
                            // with no display conversion.
                            if(localDirText != null) localDirText.setText(dirLocalPath);
                            Button btnClean = (Button) mRootView.findViewById(R.id.btn_clean_local);
                            if(btnClean != null) btnClean.setVisibility(View.VISIBLE);
                            updateUILayout();
                            Toast.makeText(mActivity, getString(R.string.selectFolder) + " : " + dirLocalPath, Toast.LENGTH_SHORT).show();
                        }
                    });
                    break;
                case R.id.filter_sort_action:
                    // With no stored sort, the dialog opens on index 0 (NAS path) with direction
                    // 0.
                    int savedSelectIndex = 0;
                    int savedDirection = 0;
                    String savedSortVal = SmartDeleteCenterFragment.getStoredFilterSortBy(mActivity, mServer.getUniqueID());
                    // The stored sort is "value,direction". For example, "4,1" opens the dialog on
                    // index 1 with direction 1.
                    if(savedSortVal != null && savedSortVal.isEmpty() == false) {
                        String[] sortVal = savedSortVal.split(",");
                        try {
                            // A stored value missing from the map makes get return null, and
                            // unboxing it throws. The catch falls back to index 0. For example,
                            // "5,0" opens on index 0, while "1,1" opens on index 2.
                            savedSelectIndex = mSortValueMapSelectIndex.get(Integer.valueOf(sortVal[0]));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            savedSelectIndex = 0;
                        }
                        savedDirection = Integer.valueOf(sortVal[1]);
                    }
                    // Label order must match the index-to-value switch below: 0 is NAS path, 1 is
                    // local path, 2 is modification date.
                    QBU_DialogManagerV2.showSortingDialog(mActivity, new String[]{getString(R.string.nas_path),getString(R.string.local_path),getString(R.string.modification_date_on_nas)}, savedSelectIndex,savedDirection, new QBU_SortingDialogOnClickListener() {
                        @Override
                        public void onDirectionButtonClick(String s, int selectIndex, int direction) {
                            int selectValue;
                            // This is the inverse of mSortValueMapSelectIndex. Index 1 stores 4,
                            // index 2 stores 1, and any other index stores 0. Picking index 2 with
                            // direction 1 saves "1,1".
                            switch (selectIndex) {
                                case 1:
                                    selectValue = 4;
                                    break;
                                case 2:
                                    selectValue = 1;
                                    break;
                                default:
                                    selectValue = 0;
                                    break;
                            }
                            String sortValue = selectValue+","+direction;
                            SmartDeleteCenterFragment.setStoredFilterSortBy(mActivity, mServer.getUniqueID(),sortValue);
                            // Refreshes the sort summary text so it shows the value just saved.
                            updateUILayout();
                        }
                    });
                    break;
                case R.id.only_show_fail_status:
                    Toast.makeText(mActivity, 1+"", Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public String getActionBarTitleString() {
        return getString(R.string.movie_tvshow_filter_menu);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mActivity is cached for the listeners. mServer is set only when the host implements
        // IServer, yet every stored setting is keyed on it.
        mActivity = getActivity();
        if(mActivity instanceof IServer)
            mServer = ((IServer) mActivity).getServer();
    }

    @Override
    protected boolean init(ViewGroup fragmentRootView)
    {
        // Keeps the root view for all later findViewById calls. The base class calls init before
        // onStart, which is where the rows are wired.
        mRootView = fragmentRootView;
        return super.init(fragmentRootView);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Run once per fragment instance. Later starts rely on onResume to refresh the state.
        if(!isInit) {
            isInit = true;
            init();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the stored values on every resume, so changes made while the screen was hidden
        // show up.
        updateUILayout();
    }

    @UiThread
    private void updateUILayout() {
        // With no folder pairs for this server, both path rows are disabled whatever the clean
        // buttons show.
        int totalFolderPairCount = FolderSyncPairManager.getInstance(mActivity).getPairFolderCount(mServer.getUniqueID());
        Button btnClean = (Button) mRootView.findViewById(R.id.btn_clean_remote);
        // The && is evaluated before the ternary, so the ?true:false just yields that boolean. The
        // local path row is enabled only when pairs exist and the remote clean button is GONE. For
        // example, 3 pairs with no remote filter gives true.
        mRootView.findViewById(R.id.filter_local_path).setEnabled(totalFolderPairCount > 0 && (btnClean.getVisibility() == View.GONE)?true:false);
        mRootView.findViewById(R.id.filter_local_path_title).setEnabled(totalFolderPairCount > 0 && (btnClean.getVisibility() == View.GONE)?true:false);

        // Mirror rule: the remote path row is enabled only when the local clean button is GONE.
        btnClean = (Button) mRootView.findViewById(R.id.btn_clean_local);
        mRootView.findViewById(R.id.filter_remote_path).setEnabled(totalFolderPairCount > 0 && (btnClean.getVisibility() == View.GONE)?true:false);
        mRootView.findViewById(R.id.filter_remote_path_title).setEnabled(totalFolderPairCount > 0 && (btnClean.getVisibility() == View.GONE)?true:false);

        // Despite the variable name, this is the sort summary text view.
        TextView dirLocalText = (TextView) mRootView.findViewById(R.id.filter_sort_action_text);
        String savedSortVal = SmartDeleteCenterFragment.getStoredFilterSortBy(mActivity, mServer.getUniqueID());
        if(savedSortVal != null && savedSortVal.isEmpty() == false) {
            String[] sortVal = savedSortVal.split(",");
            // A stored "4,0" is shown as the local path label, a comma, and ascending.
            dirLocalText.setText(getSortDisplay(Integer.valueOf(sortVal[0]), Integer.valueOf(sortVal[1])));
        } else {
            // Without a stored sort, the summary reads as unlimited.
            dirLocalText.setText(getString(R.string.unlimited));
        }
    }

    /**
     * Value 4 gives local path, 5 gives deleted date and 1 gives date modified. Value 0 and any
     * unknown value keep the NAS path label. Only direction 1 reads as descending; every other
     * direction reads as ascending. For example, (1, 1) gives date modified, a comma, and
     * descending.
     */
    private String getSortDisplay(int sortBy, int direction) {
        String sortDisplay = getString(R.string.nas_path);
        switch (sortBy) {
            case 4:
                sortDisplay = getString(R.string.local_path);
                break;
            case 5:
                sortDisplay = getString(R.string.deleted_date);
                break;
            case 1://dir by date modified
                sortDisplay = getString(R.string.str_date_modified);
                break;
            default:
                break;
        }
        sortDisplay += " , ";
        if (direction != 1) {
            sortDisplay += getString(R.string.str_sorting_dialog_ascending);
        }
        else {
            sortDisplay += getString(R.string.str_sorting_dialog_descending);
        }
        return sortDisplay;
    }

    /**
     * Kept as fields because the folder-selector callbacks and clean listeners update them after
     * init returns.
     */
    private TextView remoteDirText;
    private TextView localDirText;
    /**
     * Row ids missing from the layout are skipped. Each clean button starts visible only when its
     * stored path is non-empty. updateUILayout runs last because it reads those visibilities.
     */
    private void init() {
        int[] listItemIds = {R.id.only_show_fail_status, R.id.filter_remote_path, R.id.filter_local_path
                ,R.id.filter_sort_action,R.id.reset_to_default_button};
        View listItemView = null;

        for (int i = 0; i < listItemIds.length; i++) {
            listItemView = mRootView.findViewById(listItemIds[i]);
            if(listItemView != null) {
                listItemView.setOnClickListener(listItemClickEvent);
            }
        }

        remoteDirText = (TextView) mRootView.findViewById(R.id.filter_remote_path_text);
        String dirRemotePath = SmartDeleteCenterFragment.getStoredFilterRemotePath(mActivity, mServer.getUniqueID());
        setRemoteDirTextView(dirRemotePath, remoteDirText);
        final Button btnCleanRemoteTextBtn = (Button) mRootView.findViewById(R.id.btn_clean_remote);
        if(btnCleanRemoteTextBtn != null) {
            btnCleanRemoteTextBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The empty string is what init and updateUILayout treat as "no filter".
                    // Hiding the button then re-enables the local path row.
                    SmartDeleteCenterFragment.setStoredFilterRemotePath(mActivity, mServer.getUniqueID(), "");
                    setRemoteDirTextView("", remoteDirText);
                    btnCleanRemoteTextBtn.setVisibility(View.GONE);
                    updateUILayout();
                }
            });
            // An empty stored path hides the button; any other path shows it.
            btnCleanRemoteTextBtn.setVisibility((dirRemotePath.isEmpty())? View.GONE:View.VISIBLE);
        }

        localDirText = (TextView) mRootView.findViewById(R.id.filter_local_path_text);
        String dirLocalPath = SmartDeleteCenterFragment.getStoredFilterLocalPath(mActivity, mServer.getUniqueID());
        if(localDirText != null) {
            localDirText.setText(dirLocalPath);
        }
        final Button btnCleanLocalTextBtn = (Button) mRootView.findViewById(R.id.btn_clean_local);
        if(btnCleanLocalTextBtn != null) {
            btnCleanLocalTextBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the local path hides its button, which lets updateUILayout enable
                    // the remote path row again.
                    SmartDeleteCenterFragment.setStoredFilterLocalPath(mActivity, mServer.getUniqueID(), "");
                    if(localDirText != null) localDirText.setText("");
                    btnCleanLocalTextBtn.setVisibility(View.GONE);
                    updateUILayout();
                }
            });
            btnCleanLocalTextBtn.setVisibility((dirLocalPath.isEmpty())? View.GONE:View.VISIBLE);
        }
        // Must come after both clean buttons' visibility is set, since the enabled rules depend on
        // it.
        updateUILayout();
    }

    /**
     * Returns the display form of a remote real path and puts it in the given view when that view
     * is non-null. When the Qsync prefix check passes, the first "/home/.Qsync/" becomes
     * "/Qsync/", so "/home/.Qsync/docs/" shows as "/Qsync/docs/". Team-folder paths go through
     * TeamFolderManager's display mapping. Other paths are returned unchanged.
     */
    private String  setRemoteDirTextView(String dirRemotePath, TextView dirRemoteText) {
        if (TeamFolderManager.isQsyncPrefix(dirRemotePath)) {
            dirRemotePath = dirRemotePath.replaceFirst("/home/.Qsync/", "/Qsync/");
        } else if(TeamFolderManager.isTeamFolderPrefix(dirRemotePath)) {
            String toDisplayFolderPath = TeamFolderManager.getInstance().getAcceptTeamFolderPathToDisplayPath(mActivity, mServer.getUniqueID(), true, dirRemotePath);
            dirRemotePath = toDisplayFolderPath;
        }
        if(dirRemoteText != null) dirRemoteText.setText(dirRemotePath);
        return dirRemotePath;
    }

    /**
     * Starts the upload folder selector for a result with request code 3. FLAG_ACTIVITY_CLEAR_TOP
     * is set, and extras ask it to show team folders and allow subfolders.
     */
    @Deprecated
    private void OpenChooseNasFolder(QCL_Server server) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.setClass(getContext(), UploadFolderSelectorActivity.class);
        intent.putExtra("function", 3);
        intent.putExtra("openin", true);
        intent.putExtra("server", server);
        intent.putExtra("showTeamFolder", true);
        intent.putExtra("canSelectSubFolder", true);
        this.startActivityForResult(intent, 3);
    }

    @Deprecated
    private void OpenChooseLocalFolder() {
        // The folder result is stored and displayed the same way as in the local folder-selector
        // callback. After that, the chooser's click listener is invoked with a null view when one
        // is given.
        ChooseFolderWithPermission.gotoChooseFolderSyncDirectory(mActivity, mServer, new ChooseFolderWithPermission.IChooseFolderCallback() {
            @Override
            public void onChooseFolderResult(final String dirLocalPath, View.OnClickListener mChooseFolderWithPermissionClickListener) {
                SmartDeleteCenterFragment.setStoredFilterLocalPath(mActivity, mServer.getUniqueID(), dirLocalPath);
                if(localDirText != null) localDirText.setText(dirLocalPath);
                Button btnClean = (Button) mRootView.findViewById(R.id.btn_clean_local);
                if(btnClean != null) btnClean.setVisibility(View.VISIBLE);
                updateUILayout();
                Toast.makeText(mActivity, "on choose local folder:" + dirLocalPath, Toast.LENGTH_LONG).show();
                if (mChooseFolderWithPermissionClickListener != null) {
                    mChooseFolderWithPermissionClickListener.onClick(null);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected String getFragmentUniqueID()
    {
        // A fixed id, so every instance of this screen reports the same identity to the base
        // class.
        return "SmartDeleteCenterFilterFragment";
    }

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.fragment_smart_delete_center_filter;
    }

    @Override
    protected void onListNotifyDataSetChanged() {

    }

    @Override
    protected void onListNotifyChanged(boolean selectionMode) {

    }
}
