/*
 * Drives a screen for creating a shared folder. init fills the view, wires a disk picker and
 * starts a background load from getDiskVolumeList, which fills mDiskInfo and the label array
 * mDisplayDiskList with matching indexes. Typing a name, or a change in disk availability,
 * invalidates the options menu, and doPrepareOptionsMenu enables the done action only when a name
 * and at least one disk exist. Tapping done checks the name for duplicates and format rules, shows
 * a progress dialog and passes the name and the selected disk to the subclass's createShareFolder.
 * mclosePageHandler then closes the page or shows an error, depending on the message it receives.
 */
package com.lanmetro.base.ui.activity.mmc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.debugtools.DebugLog;

import java.util.List;

public abstract class QBU_CreateShareFolderFragment extends QBU_BaseFragment {
    private View mRootView = null;
    private Activity mActivity = null;
    private Dialog mProgressDialog;
    private EditText mNewFolderNameEditText = null;
    /**
     * Index of the disk chosen in the picker; it is passed back as the checked item so the dialog
     * reopens on the current choice.
     */
    private int mDiskVolumeValue = 0;
    /**
     * Labels shown in the picker, in the same order as mDiskInfo, so a picker index also indexes
     * mDiskInfo.
     */
    private String[] mDisplayDiskList;
    private TextView mDiskVolumeText = null;
    /**
     * Upper bound in UTF-8 bytes, not characters; lessThan64Char compares the encoded length
     * against it.
     */
    private final static int NAME_LENGTH_LIMIT = 64;
    protected List<QBU_UserHomeFolderVolumePoolItem> mDiskInfo = null;
    /**
     * The disk that createShareFolder receives; updateDiskUI sets it, first with the first list
     * entry and then with each picker choice.
     */
    private QBU_UserHomeFolderVolumePoolItem mSelectVolume = null;
    /**
     * 2^30 (1073741824); updateDiskUI divides a pool's free byte count by it to get the GB figure
     * it displays.
     */
    private static final long G = (long) 0x40000000;
    private static final long M = (long) 0x100000;
    private static final long K = (long) 0x400;

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.qbu_fragment_createfolder;
    }

    @Override
    protected boolean init(ViewGroup rootView) {
        // Any failure during setup is printed and swallowed, and init still returns true.
        try {
            mRootView = rootView;
            mActivity = getActivity();

            try {
                String shareFolderInfoTemplate = getResources().getString(R.string.str_you_can_upload_the_file);
                // The subclass supplies the text inserted into the upload-info template.
                String messageInfo = String.format(shareFolderInfoTemplate, getUplpadFileDisplayInfo());
                ((TextView) mRootView.findViewById(R.id.message_info)).setText(messageInfo);

                mNewFolderNameEditText = (EditText) mRootView.findViewById(R.id.createFoldernameEditText);
                mNewFolderNameEditText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        try {
                            // Invalidating makes the framework prepare the menu again, so the done
                            // action's enabled state follows the new text, such as turning off
                            // when the field is cleared.
                            mActivity.invalidateOptionsMenu();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                mDiskVolumeText = (TextView) rootView.findViewById(R.id.DiskVolumeText);

                mRootView.findViewById(R.id.diskvolume_info).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the picker with the current choice checked; if the disk list has
                        // not loaded yet, mDisplayDiskList is still null.
                        showSingleChooseDialog(R.string.str_disk_volume, mDisplayDiskList, mDiskVolumeValue, mChangeDiskVolumeListener);

                    }
                });
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
            // Starts with the name error cleared, so the error message view begins hidden.
            updateErrorUI(false, "");

            // The disk list loads asynchronously, so the done action stays disabled until
            // mDiskInfo holds at least one entry.
            getDiskListAndUpdateUI();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    private DialogInterface.OnClickListener mChangeDiskVolumeListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            try {
                if (dialogInterface != null) {
                    // Single-choice dialogs stay open after a pick, so the dialog is dismissed
                    // here by hand.
                    dialogInterface.dismiss();
                }
                mDiskVolumeValue = i;
                // The picker index also indexes mDiskInfo because both arrays are built in the
                // same loop order.
                updateDiskUI(mDiskInfo.get(i));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void showSingleChooseDialog(int titleResId, String[] items, int checkedItem, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
        dialog.setTitle(titleResId);
        dialog.setSingleChoiceItems(items, checkedItem, listener);
        dialog.setNegativeButton(R.string.cancel, null);
        AlertDialog alertDialog = dialog.create();
        // Tapping outside the dialog closes it without a choice, which leaves mDiskVolumeValue and
        // the selection unchanged.
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    private void getDiskListAndUpdateUI() {
        // getDiskVolumeList runs on a worker thread, and only the final view updates are posted to
        // the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                showProgressDlg();
                // Both a null and an empty result are treated as "no disks" below.
                mDiskInfo = getDiskVolumeList();
                if (mDiskInfo != null && mDiskInfo.size() > 0) {
                    mDisplayDiskList = new String[mDiskInfo.size()];
                    for (int i = 0; i < mDiskInfo.size(); i++) {
                        // A volume is shown by its label and a pool by the storage-pool string
                        // plus its ID, for example "Storage Pool 2"; an entry that is neither
                        // leaves its slot null.
                        if (mDiskInfo.get(i).isVolume()) {
                            mDisplayDiskList[i] = mDiskInfo.get(i).volumeLabel;
                        } else if (mDiskInfo.get(i).isPool()) {
                            String poolLabel = String.format("%1$s %2$d", getResources().getString(R.string.storage_pool), mDiskInfo.get(i).poolID);
                            mDisplayDiskList[i] = poolLabel;
                        }
                    }
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateDiskVolumeErrorUI(false);
                            // The first entry becomes the default selection, matching
                            // mDiskVolumeValue's starting value of 0.
                            updateDiskUI(mDiskInfo.get(0));
                        }
                    });
                } else {
                    updateDiskVolumeErrorUI(true);
                }
                // Runs on both branches, so the progress dialog closes whether or not any disks
                // were found.
                dismissProgressDlg();
            }
        }).start();
    }

    protected void updateDiskUI(QBU_UserHomeFolderVolumePoolItem diskInfo) {
        // Set before the try, so the selection changes even if building the display text fails.
        mSelectVolume = diskInfo;
        try {
            String display = "";
            if (diskInfo.isVolume()) {
                // A negative free size is clamped to 0 in the item itself, so the stored value
                // changes as well as the text.
                if (diskInfo.freeSize < 0) {
                    diskInfo.freeSize = 0;
                }
                DebugLog.log("freeSize :" + diskInfo.freeSize);
                // For volumes, freeSize is shown unchanged and followed by " GB".
                display = diskInfo.volumeLabel
                        + " (" + getResources().getString(R.string.str_free_size) + " " + diskInfo.freeSize + " GB)";
            } else if (diskInfo.isPool()) {
                if (diskInfo.freesize_bytes < 0) {
                    diskInfo.freesize_bytes = 0;
                }
                DebugLog.log("freesize_bytes :" + diskInfo.freesize_bytes);
                String diskDisplayName = String.format("%1$s %2$d", getResources().getString(R.string.storage_pool), diskInfo.poolID);
                double size;
                // Pools report bytes. For example, 5368709120 / 1073741824 = 5.0, shown as "5.00".
                // A value of 0 or 1 is shown unchanged, as "0.00" or "1.00".
                if (diskInfo.freesize_bytes > 1) {
                    size = diskInfo.freesize_bytes / (double) G;
                } else {
                    size = diskInfo.freesize_bytes;
                }

                String diskDisplaySize = String.format("%.2f", size);
                display = diskDisplayName + " (" + getResources().getString(R.string.str_free_size) + " " + diskDisplaySize + " GB)";
            }
            DebugLog.log("display :" + display);
            mDiskVolumeText.setText(display);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches the name field between error styling (error color, error divider, message shown)
     * and normal styling (primary color, normal divider, message hidden).
     */
    private void updateErrorUI(boolean error, String errorMes) {
        try {
            if (error) {
                ((TextView) mRootView.findViewById(R.id.createFoldernameTitle)).setTextColor(mActivity
                        .getResources().getColor(R.color.qbu_error_message_color));
                mRootView.findViewById(R.id.create_folder_divider).setBackgroundResource(R.drawable.qbu_error_message);
                mRootView.findViewById(R.id.error_message).setVisibility(View.VISIBLE);
                ((TextView) mRootView.findViewById(R.id.error_message)).setText(errorMes);
            } else {
                ((TextView) mRootView.findViewById(R.id.createFoldernameTitle)).setTextColor(mActivity
                        .getResources().getColor(R.color.text_color_primary));
                mRootView.findViewById(R.id.create_folder_divider).setBackgroundResource(R.drawable.divider_list_item);
                mRootView.findViewById(R.id.error_message).setVisibility(View.GONE);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateDiskVolumeErrorUI(boolean error) {
        try {
            if (error) {
                ((TextView) mRootView.findViewById(R.id.DiskVolumeText)).setText("");
                mRootView.findViewById(R.id.disk_list_divider).setBackgroundResource(R.drawable.qbu_error_message);
                mRootView.findViewById(R.id.diskvolume_info).setOnClickListener(null);
            } else {
                mRootView.findViewById(R.id.disk_list_divider).setBackgroundResource(R.drawable.divider_list_item);
                // Reattaches the same picker listener that init set, in case an earlier error
                // state removed it.
                mRootView.findViewById(R.id.diskvolume_info).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSingleChooseDialog(R.string.str_disk_volume, mDisplayDiskList, mDiskVolumeValue, mChangeDiskVolumeListener);

                    }
                });

            }

            // Makes the menu be prepared again, so the done action reflects whether disks are now
            // available.
            mActivity.invalidateOptionsMenu();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void deinit() {

    }

    @Override
    public String getActionBarTitleString() {
        return getResources().getString(R.string.str_create_share_folder);
    }

    @Override
    public String getActionBarSubtitleString() {
        return null;
    }

    @Override
    protected void doConfigurationChanged(Configuration newConfig) {

    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return true;
    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {
        MenuInflater inflater = mActivity.getMenuInflater();
        if (menu != null) {
            // The menu is cleared and inflated again on each prepare, so items are not added twice
            // when the menu is invalidated repeatedly.
            menu.clear();
        }
        inflater.inflate(R.menu.qbu_create_sharefolder_option_actions, menu);

        try {
            // Done is disabled when the name is empty or no disk is loaded; otherwise it keeps the
            // enabled state it was inflated with.
            if (TextUtils.isEmpty(mNewFolderNameEditText.getText().toString()) || mDiskInfo == null || mDiskInfo.size() == 0) {
                MenuItem doneMenuItem = menu.findItem(R.id.action_set);
                if (doneMenuItem != null) {
                    doneMenuItem.setEnabled(false);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_set) {
            // check if folder name has error
            updateErrorUI(false, "");
            String folderName = mNewFolderNameEditText.getText().toString();

            // Duplicates are checked first, so a name that both exists already and breaks a format
            // rule reports only the duplicate.
            if (hasDuplicate(folderName)) {
                //show error border and info
                updateErrorUI(true, mActivity.getResources().getString(R.string.str_this_folder_name_has_already_existed));

                return true;
            }
            // An empty string means every format rule passed; anything else is the message for the
            // first rule that failed.
            String error = hasErrorFolderName(folderName);
            if (!TextUtils.isEmpty(error)) {
                //show error border and info
                updateErrorUI(true, mActivity.getResources().getString(R.string.str_format_error) + " " + error);

                return true;
            }

            dismissKeyboard();
            //dismiss error
            updateErrorUI(false, "");

            //after check do create folder
            showProgressDlg();
            // The boolean that createShareFolder returns is not used here.
            createShareFolder(folderName, mSelectVolume);

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void dismissKeyboard() {
        try {
            // hide the soft keyboard
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the soft keyboard using the name field's window token, so it does not cover
            // the progress dialog or the next screen.
            imm.hideSoftInputFromWindow(mNewFolderNameEditText.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rules are checked in a fixed order and the first match wins. For example, "a  b." has no
     * forbidden symbol and no reserved prefix but ends with a dot, so the end-with message is
     * returned, and its double space is never reported.
     */
    private String hasErrorFolderName(String folderName) {
        if (containSpecialSymbol(folderName)) {
            return getResources().getString(R.string.str_the_folder_name_cannot_contain_follow);
        } else if (startWithSpecialSymbol(folderName)) {
            return getResources().getString(R.string.str_folder_name_cannot_begin_with);
        } else if (endWithDot(folderName)) {
            return getResources().getString(R.string.str_folder_name_cannot_end_with);
        } else if (containConsecutiveApaces(folderName)) {
            return getResources().getString(R.string.str_the_folder_name_cannot_contain);
        } else if (beginOrEndWithSpace(folderName)) {
            return getResources().getString(R.string.str_the_folder_name_cannot_begin);
        } else if (lessThan64Char(folderName)) {
            return getResources().getString(R.string.str_the_folder_name_must_contain);
        } else {
            return "";
        }
    }

    /**
     * The comparison ignores case, so "Public" counts as a duplicate of an existing "public".
     */
    private boolean hasDuplicate(String folderName) {
        //check in the system share folder list whether the name is already used (case-insensitive)
        if (QBU_ShareFolderData.getSystemShareFolderList() == null
                || QBU_ShareFolderData.getSystemShareFolderList().size() == 0) {
            // With no known share-folder list, every name is accepted as unique.
            return false;
        }

        try {
            for (QBU_ListFolderFragment.ShareFolder folder : QBU_ShareFolderData.getSystemShareFolderList()) {
                if (folder.name.equalsIgnoreCase(folderName)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    private boolean containSpecialSymbol(String folderName) {
        try {
            // Any single occurrence of one of these characters anywhere in the name rejects it.
            if (folderName.contains("/") || folderName.contains("'") || folderName.contains("|")
                    || folderName.contains("\\") || folderName.contains(":") || folderName.contains("?")
                    || folderName.contains("*") || folderName.contains("<") || folderName.contains(">")
                    || folderName.contains("\"") || folderName.contains("`") || folderName.contains("=")
                    || folderName.contains("[") || folderName.contains("]") || folderName.contains("+")
                    || folderName.contains(",") || folderName.contains(";") || folderName.contains("%")) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean startWithSpecialSymbol(String folderName) {
        try {
            // Rejects names that start with the reserved "_sn_" prefix; any name starting with
            // "_sn_bk" also starts with "_sn_".
            if (folderName.startsWith("_sn_") || folderName.startsWith("_sn_bk")) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean endWithDot(String folderName) {
        try {
            if (folderName.endsWith(".")) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    private boolean containConsecutiveApaces(String folderName) {
        try {
            // Two spaces in a row anywhere in the name reject it; single spaces inside the name
            // are allowed.
            if (folderName.contains("  ")) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    private boolean beginOrEndWithSpace(String folderName) {
        try {
            if (folderName.startsWith(" ") || folderName.endsWith(" ")) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Returns true when the name is too long. The limit counts UTF-8 bytes: 64 ASCII characters
     * (64 bytes) pass, but 22 characters of three bytes each (66 bytes) fail.
     */
    private boolean lessThan64Char(String folderName) {
        try {
            if (folderName.getBytes("UTF-8").length > NAME_LENGTH_LIMIT) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Can be called from any thread because the work is posted to the UI thread. A dialog is
     * created only when none exists, so repeated calls do not stack dialogs.
     */
    protected void showProgressDlg() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mProgressDialog == null) {
                        mProgressDialog = QBU_DialogManagerV2.showTransparentDialog(mActivity, false, true, "");
                        // The dismiss listener runs on every dismissal, including the one
                        // dismissProgressDlg makes, so cancel() runs after normal completion as
                        // well as after a user dismissal.
                        mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                cancel();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    protected void dismissProgressDlg() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    // Cleared even when the dialog was not showing, so the next showProgressDlg
                    // always creates a new dialog.
                    mProgressDialog = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Bound to the looper of the thread that creates the fragment; messages handled on any other
     * looper are ignored.
     */
    protected Handler mclosePageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                return;
            }

            try {
                // close this page on success, otherwise show an error
                dismissProgressDlg();
                // A what of 1 ends the page with result code 1808; any other value shows an
                // unknown-error alert whose button also finishes the activity.
                if (msg.what == 1) {
                    mActivity.setResult(1808);
                    mActivity.finish();
                } else {
                    String message = getResources().getString(R.string.str_unknown_error);
                    QBU_DialogManagerV2.showAlertDialog3(mActivity, getResources().getString(R.string.error), message, -1, false, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            //should exit page
                            mActivity.finish();
                        }
                    }, null, null, true, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            dismissProgressDlg();
        }

    };

    /**
     * Receives a name that has already passed the duplicate and format checks, together with the
     * disk currently selected.
     */
    protected abstract boolean createShareFolder(String folderName, QBU_UserHomeFolderVolumePoolItem diskInfo);

    /**
     * Called on a worker thread; a null or empty list puts the disk row into its error state.
     */
    protected abstract List<QBU_UserHomeFolderVolumePoolItem> getDiskVolumeList();

    protected abstract String getUplpadFileDisplayInfo();

    /**
     * Called whenever the progress dialog is dismissed.
     */
    protected abstract void cancel();

    @Override
    public boolean processBackPressed() {
        return false;
    }
}
