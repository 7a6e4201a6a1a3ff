/*
 * Builds a screen of radio buttons for one file-update-center filter, either the paired folder or
 * the log action, and saves the chosen value per server. The caller picks the filter type with
 * setType before showing the fragment. That type is saved in the instance state and restored in
 * onCreate. On the first onStart the matching options are built. Each button's id is its position
 * in the option list, and the click listeners turn that position back into the stored value.
 */
package com.zendavel.qsyncpro.nasfilelist;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.zendavel.qsyncpro.Interface.IServer;
import com.zendavel.qsyncpro.R;

import java.util.ArrayList;

public final class FileUpdateCenterFilterOptionFragment extends BaseFileListFragment {
    /**
     * Sizes in dp, turned into pixels for the current screen in initOptions.
     */
    private static final float UI_OPTION_MIN_HEIGHT = 48;
    private static final float UI_OPTION_PADDING_LEFT_RIGHT = 24;

    private boolean isInit = false;

    /**
     * Selects which option list onStart builds and which click listener writes the choice.
     */
    enum OptionType {
        FILTER_PAIR_FOLDER,
        FILTER_ACTIONS,
    }
    private OptionType mOptionType = OptionType.FILTER_PAIR_FOLDER;
    private static final String KEY_OPTION_TYPE = "option_type";

    @Override
    protected String getFragmentUniqueID() {
        return "FileUpdateCenterFilterOptionFragment";
    }

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.fragment_file_update_center_filter_option;
    }

    @Override
    public String getActionBarTitleString() {
        return getString(R.string.actions);
    }

    @Override
    protected void onListNotifyDataSetChanged() {

    }

    @Override
    protected void onListNotifyChanged(boolean visibility) {

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the type after the fragment is recreated; without this, setType's value would
        // be lost and the default folder filter shown.
        if (savedInstanceState != null && savedInstanceState.getString(KEY_OPTION_TYPE) != null) {
            mOptionType = OptionType.valueOf(savedInstanceState.getString(KEY_OPTION_TYPE));
        }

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

        // Options are added to the radio group only once, so a later onStart does not add the
        // buttons twice.
        if (!isInit) {
            isInit = true;
            if (mOptionType == OptionType.FILTER_PAIR_FOLDER) {
                initFilterPairFolder();
            } else if (mOptionType == OptionType.FILTER_ACTIONS) {
                initFilterAction();
            }
        }
    }

    /**
     * Must be called before the fragment starts; changing it afterwards does not rebuild the
     * buttons.
     */
    public void setType(OptionType optionType) {
        mOptionType = optionType;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_OPTION_TYPE, mOptionType.name());
    }


    /**
     * Option 0 is "All", followed by the server's local pair folders in the order
     * FolderSyncPairManager returns them.
     */
    private void initFilterPairFolder() {
        ArrayList arrayList = new ArrayList();
        arrayList.add(getString(R.string.str_all));
        FolderSyncPairManager folderSyncPairManager = FolderSyncPairManager.getInstance(getContext());
        arrayList.addAll(folderSyncPairManager.getPairFolderLocalList(mServer.getUniqueID()));

        String[] options = (String[])arrayList.toArray(new String[0]);

        String storedPairFolder = FileUpdateCenterFragment.getStoredFilterPairFolder(getContext(), mServer.getUniqueID());
        // An empty stored folder checks "All"; a stored folder no longer in the list gives indexOf
        // -1, so no button is checked.
        int checkIndex = storedPairFolder.isEmpty() ? 0 : arrayList.indexOf(storedPairFolder);
        initOptions(options, checkIndex, filterPairFolderOnClickListener);
    }

    private View.OnClickListener filterPairFolderOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                int id = view.getId();
                // The list is rebuilt here on each click, so a button position only maps to the
                // right folder if the pair list has not changed since the buttons were built.
                ArrayList arrayList = new ArrayList();
                arrayList.add(getString(R.string.str_all));
                FolderSyncPairManager folderSyncPairManager = FolderSyncPairManager.getInstance(getContext());
                arrayList.addAll(folderSyncPairManager.getPairFolderLocalList(mServer.getUniqueID()));

                // Button 0 stores "" (no folder filter); any other id stores that folder, e.g.
                // pairs ["/a", "/b"] and tapping id 2 stores "/b".
                String selectPairFolder = id == 0 ? "" : (String)arrayList.get(id);

                FileUpdateCenterFragment.setStoredFilterPairFolder(getContext(), mServer.getUniqueID(), selectPairFolder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void initFilterAction() {
        // Ordinals of the actions as stored; their order here is the order the buttons appear in.
        int[] logValues = {
                FileUpdateCenterFragment.LogAction.ALL.ordinal(),
                FileUpdateCenterFragment.LogAction.DOWNLOAD.ordinal(),
                FileUpdateCenterFragment.LogAction.UPLOAD.ordinal(),
                FileUpdateCenterFragment.LogAction.RENAME.ordinal(),
                FileUpdateCenterFragment.LogAction.DELETE.ordinal(),
                FileUpdateCenterFragment.LogAction.MOVE.ordinal(),
                FileUpdateCenterFragment.LogAction.CREATE.ordinal(),
        };
        // Values used only to look up each button's label, in the same order as logValues.
        int[] logActions = {
                FileUpdateCenterFragment.LogAction.ALL.getValue(),
                FileUpdateCenterFragment.LogAction.DOWNLOAD.getValue(),
                FileUpdateCenterFragment.LogAction.UPLOAD.getValue(),
                FileUpdateCenterFragment.LogAction.RENAME.getValue(),
                FileUpdateCenterFragment.LogAction.DELETE.getValue(),
                FileUpdateCenterFragment.LogAction.MOVE.getValue(),
                FileUpdateCenterFragment.LogAction.CREATE.getValue(),
        };

        int selectIndex = FileUpdateCenterFragment.getStoredLogAction(getContext(), mServer.getUniqueID());
        int checkIndex = 0;
        String[] actions = new String[logValues.length];
        // Checks the button whose ordinal equals the stored value; if none matches, button 0 stays
        // checked.
        for (int i=0;i<logValues.length;++i) {
            if (logValues[i] == selectIndex) {
                checkIndex = i;
            }
            actions[i] = FileUpdateCenterFragment.getLogAction(mActivity, logActions[i]);
        }

        initOptions(actions, checkIndex, filterActionOnClickListener);
    }

    private View.OnClickListener filterActionOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The button's position is used directly as a LogAction ordinal, so the two arrays
            // above must follow the enum's declaration order for the saved action to match the
            // tapped label.
            FileUpdateCenterFragment.LogAction action = FileUpdateCenterFragment.LogAction.values()[view.getId()];
            FileUpdateCenterFragment.setStoredLogAction(getContext(), mServer.getUniqueID(), action.ordinal());

        }
    };



    /**
     * Adds one radio button per option to R.id.radio_group, with its array index as the view id,
     * so the click listeners can map a tap back to an option.
     */
    private void initOptions(String[] options, int checkIndex, View.OnClickListener listener) {
        ViewGroup radioGroup = (ViewGroup)mRootView.findViewById(R.id.radio_group);
        // A 48dp minimum height becomes 96px at density 2.0, and the 24dp side padding becomes
        // 48px, rounded to whole pixels below.
        final float minHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, UI_OPTION_MIN_HEIGHT, getResources().getDisplayMetrics());
        final float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, UI_OPTION_PADDING_LEFT_RIGHT, getResources().getDisplayMetrics());
        for (int i=0;i<options.length;++i) {
            RadioButton radioButton = new RadioButton(getContext());
            radioButton.setId(i);
            radioButton.setText(options[i]);
            if (listener != null) {
                radioButton.setOnClickListener(listener);
            }
            radioButton.setMinHeight(Math.round(minHeight));
            radioButton.setPadding(Math.round(padding), 0, Math.round(padding), 0);

            // Only the button at checkIndex starts checked; an index of -1 or past the end leaves
            // every button unchecked.
            if (i == checkIndex) {
                radioButton.setChecked(true);
            }
            radioGroup.addView(radioButton);
        }
    }
}
