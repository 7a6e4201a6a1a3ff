/*
 * A subclass of the folder dialog that lets the user select several folders and returns them as
 * one list. It replaces the parent's item-click handler and its positive and negative buttons, and
 * hides the neutral button. Tapping a storage row at the root, or "..", moves to another folder
 * and clears the selection. Tapping any other row toggles its selection. The listener is held in a
 * static field that each show overwrites, so results go to the listener from the latest show.
 */
package com.zendavel.qsyncpro.globalsettings;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import com.zendavel.qsyncpro.R;
import com.lanmetro.common.library.sdcard.QCL_File;

import java.util.ArrayList;

/**
 * Multi-select variant of the folder dialog. A new instance is created for each call.
 */
public class ChooseSDCardLiteDialog extends ChooseSDCardSubFolderDialog {

    /**
     * Not final. When the start path equals it and there is one storage, init opens that storage
     * at once.
     */
    public static String DEFAULT_ROOT = "/storage";

    private ArrayList<ChooseSDCardSubFolderDialog.FolderItem> mFolderSelectedList = new ArrayList<ChooseSDCardSubFolderDialog.FolderItem>();

    /**
     * Returns null and shows nothing when context or callback is null.
     */
    public static ChooseSDCardSubFolderDialog show(final Context context, String startAtSdCard, String unSelectablePrefix, OnChooseMultiFolderDialogListener callback, int option) {
        if (context == null || callback == null) {
            return null;
        }
        // Each show creates and initialises a fresh instance, so no activity context is kept statically.
        ChooseSDCardLiteDialog dialog = new ChooseSDCardLiteDialog();
        // Set before init, because init can perform an item click.
        setOnChooseMultiFolderDialogListener(callback);
        dialog.init(context, startAtSdCard, unSelectablePrefix, option, true, true);
        return dialog;
    }

    /**
     * Static, so every instance reports to the listener from the most recent show.
     */
    protected static OnChooseMultiFolderDialogListener mOnChooseMultiFolderDialogListener = null;
    private static void setOnChooseMultiFolderDialogListener(OnChooseMultiFolderDialogListener onChooseFolderDialogListener) {
        mOnChooseMultiFolderDialogListener = onChooseFolderDialogListener;
    }

    protected boolean init(Context context, String startAtSdCard, String unselectablePrefix, int option, boolean v5Style, boolean showLongClickRemoveFunction) {
        // super.init must run first, because the code below uses mDialog, mListView and
        // mSdCardsPathList after it.
        boolean initSuccess = super.init(context, startAtSdCard, unselectablePrefix, option, v5Style,showLongClickRemoveFunction);
        setOnItemClickListener(mOnItemClickListener);

        // The parent's handlers are replaced only when a positive button exists; the negative
        // button is then assumed to exist as well.
        if(mDialog.getButton(DialogInterface.BUTTON_POSITIVE)!=null) {
            mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(mOnPositiveButtonClickListener);
            mDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(mOnNegativeButtonClickListener);
        }

        if(mDialog.getButton(DialogInterface.BUTTON_NEUTRAL)!=null) mDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setVisibility(View.GONE);

        // Starts each show with no selections.
        if (mFolderSelectedList != null) mFolderSelectedList.clear();

        if (startAtSdCard.equals(DEFAULT_ROOT)) {
            // Clicking row 0 at the root goes through the root branch of mOnItemClickListener and
            // opens the only storage.
            if(mSdCardsPathList.size() == 1) {
                mListView.performItemClick(null, 0, 0);
            }
        }
        return initSuccess;
    }

    private View.OnClickListener mOnPositiveButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mDialog != null) mDialog.dismiss();
            // Passes the live list, not a copy.
            mOnChooseMultiFolderDialogListener.onChooseFolder(mFolderSelectedList);
        }
    };

    private View.OnClickListener mOnNegativeButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mDialog != null) mDialog.dismiss();
            // Cancelling reports no list.
            mOnChooseMultiFolderDialogListener.onCancel();
        }
    };

    private AdapterView.OnItemClickListener mOnItemClickListener =  new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            FolderItem item = (FolderItem) mFolderAdapter.getItem(position);
            String nextDirectory = item.name;
            // The item's level is passed on as the event type to processUpOneLevel.
            int event_type = item.level ;

            if (nextDirectory == null) return;
            String upperLayernDir = (String) mTextView.getTag();

            // At root, each row carries the storage path it was built from.
            if (mFolderAdapter.isInRoot() && !nextDirectory.equals("..")) {
                // Entering a storage drops selections made elsewhere.
                String nextPath = item.path;
                mFolderAdapter.folderChanged(mDialog, nextPath, 0);
                mFolderSelectedList.clear();
            } else if (mFolderAdapter.isIsSpecialProcess()) {
                // In special mode, the default sdcard row creates the default local folder if a
                // path is set, then closes and reports the current selection.
                if (!mReadOnlySdcardPath.isEmpty() && nextDirectory.endsWith(String.format(mContext.getString(R.string.sdcard_default_path), ChooseSDCardSubFolderDialog.getSdcardNumber(mReadOnlySdcardPath)))) {
                    if (!mDefaultExternalStorageLocalFolderPath.isEmpty()) {
                        QCL_File localFile = new QCL_File(mContext, mDefaultExternalStorageLocalFolderPath);
                        localFile.mkdir();
                    }
                    mDialog.dismiss();
                    mOnChooseMultiFolderDialogListener.onChooseFolder(mFolderSelectedList);
                } else if (!mReadOnlySdcardPath.isEmpty() && nextDirectory.endsWith(mContext.getString(R.string.other_path))) {
                    mFolderAdapter.folderChanged(mDialog, mReadOnlySdcardPath, 0);
                } else {
                    processUpOneLevel(mDialog, mFolderAdapter, upperLayernDir, event_type);
                    mFolderSelectedList.clear();
                }
            } else if (upperLayernDir.equals("/")) {
                item.path = upperLayernDir + nextDirectory;
                setListItemSelectState(item);
            } else if (!nextDirectory.equals("..")) {
                item.path = upperLayernDir + "/" + nextDirectory;
                setListItemSelectState(item);
            } else {
                // Going up with ".." clears the selection, since it belonged to the folder being
                // left.
                item.path = upperLayernDir;
                processUpOneLevel(mDialog, mFolderAdapter, upperLayernDir, event_type);
                mFolderSelectedList.clear();
            }
        }
    };

    /**
     * Flips the item's flag and keeps the list in click order. notifyDataSetChanged redraws the
     * rows' selection state.
     */
    private void setListItemSelectState(FolderItem item){
        item.isSelected = !item.isSelected;
        if(item.isSelected){
            mFolderSelectedList.add(item);
        }else{
            mFolderSelectedList.remove(item);
        }
        mFolderAdapter.notifyDataSetChanged();
    }

    /**
     * onChooseFolder gets the dialog's own list, which the next show clears.
     */
    public interface OnChooseMultiFolderDialogListener {
        public void onChooseFolder(ArrayList<FolderItem> folderSelectedList);
        public void onCancel();
    }
}
