/*
 * Shows the current file-update-center filters for the active server and lets the user change or
 * reset them. The folder and action values are read from and written to FileUpdateCenterFragment's
 * stored settings, keyed by the server's unique ID. Tapping a filter row pushes a
 * FileUpdateCenterFilterOptionFragment onto the main container. The labels are refreshed on every
 * resume, so changes made there show up when the user comes back.
 */
package com.zendavel.qsyncpro.nasfilelist;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.UiThread;

import com.zendavel.qsyncpro.Interface.IServer;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.commonModule.CommonDrawerActivity;

public final class FileUpdateCenterFilterFragment extends BaseFileListFragment {

    /**
     * Guards the one-time listener setup in onStart, so listeners are not added again when the
     * fragment restarts.
     */
    private boolean isInit = false;

    @Override
    protected String getFragmentUniqueID() {
        return "FileUpdateCenterFilterFragment";
    }

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.fragment_file_update_center_filter;
    }

    @Override
    public String getActionBarTitleString() {
        return getString(R.string.movie_tvshow_filter_menu);
    }

    @Override
    protected void onListNotifyDataSetChanged() {

    }

    @Override
    protected void onListNotifyChanged(boolean visibility) {

    }


    /**
     * The server comes from the hosting activity only when it implements IServer; the label and
     * reset code later read mServer's unique ID.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = getActivity();
        if (mActivity instanceof IServer) {
            mServer = ((IServer) mActivity).getServer();
        }
    }

    @Override
    protected boolean init(ViewGroup rootView) {
        mRootView = rootView;
        return super.init(rootView);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Depends on mRootView already being set by init(ViewGroup) before the first onStart.
        if (!this.isInit) {
            this.isInit = true;
            this.init();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateUILayout();
    }

    @UiThread
    private void updateUILayout() {
        // filter_paired_folder_text
        TextView filterPairedFolderTextView = (TextView) mActivity.findViewById(R.id.filter_paired_folder_text);
        if (filterPairedFolderTextView != null) {
            String storedPairFolder = FileUpdateCenterFragment.getStoredFilterPairFolder(getContext(), mServer.getUniqueID());
            // An empty stored folder means no folder filter and is shown as "unlimited"; any other
            // value is shown as the folder text itself.
            if (storedPairFolder.isEmpty()) {
                filterPairedFolderTextView.setText(R.string.unlimited);
            } else {
                filterPairedFolderTextView.setText(storedPairFolder);
            }
        }

        TextView filterTransferActionTextView = (TextView) mActivity.findViewById(R.id.filter_transfer_action_text);
        if (filterTransferActionTextView != null) {
            int storedLogAction = FileUpdateCenterFragment.getStoredLogAction(getContext(), mServer.getUniqueID());
            if (storedLogAction == 0) {
                filterTransferActionTextView.setText(R.string.unlimited);
            } else {
                // A stored value other than 0 is used as an index into LogAction.values(), and the
                // label comes from that constant's getValue().
                FileUpdateCenterFragment.LogAction logAction = FileUpdateCenterFragment.LogAction.values()[storedLogAction];
                filterTransferActionTextView.setText(FileUpdateCenterFragment.getLogAction(mActivity, logAction.getValue()));
            }
        }
    }


    /**
     * Attaches the same click handler to the four rows, skipping any id missing from the layout.
     */
    private void init() {
        int[] viewIds = {
            R.id.only_show_fail_status,
            R.id.filter_paired_folder,
            R.id.filter_transfer_action,
            R.id.reset_to_default_button,
        };
        for (int i=0;i<viewIds.length;++i){
            View view = mRootView.findViewById(viewIds[i]);
            if (view != null) {
                view.setOnClickListener(this.listItemClickEvent);
            }
        }
    }

    private View.OnClickListener listItemClickEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()){

                case R.id.filter_paired_folder:
                {
                    FileUpdateCenterFilterOptionFragment f = new FileUpdateCenterFilterOptionFragment();
                    f.setType(FileUpdateCenterFilterOptionFragment.OptionType.FILTER_PAIR_FOLDER);
                    ((CommonDrawerActivity) mActivity).addFragmentToMainContainer(f, true);
                    break;
                }
                case R.id.filter_transfer_action:
                {
                    FileUpdateCenterFilterOptionFragment f = new FileUpdateCenterFilterOptionFragment();
                    f.setType(FileUpdateCenterFilterOptionFragment.OptionType.FILTER_ACTIONS);
                    ((CommonDrawerActivity) mActivity).addFragmentToMainContainer(f, true);
                    break;
                }
                case R.id.only_show_fail_status:
                {
                    Toast.makeText(mActivity, "1", Toast.LENGTH_LONG).show();
                    break;
                }
                case R.id.reset_to_default_button:
                {
                    // Reset writes an empty folder and LogAction.ALL's ordinal for this server,
                    // refreshes the labels, then leaves the screen.
                    FileUpdateCenterFragment.setStoredFilterPairFolder(getContext(), mServer.getUniqueID(), "");
                    FileUpdateCenterFragment.setStoredLogAction(getContext(), mServer.getUniqueID(), FileUpdateCenterFragment.LogAction.ALL.ordinal());

                    updateUILayout();
                    getActivity().onBackPressed();
                    break;
                }
            }
        }
    };
}
