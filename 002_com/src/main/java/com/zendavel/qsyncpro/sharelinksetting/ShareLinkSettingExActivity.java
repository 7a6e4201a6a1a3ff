/*
 * Collects the link options for one file or a multi-item selection and creates the links away from
 * the UI thread. createIntent packs the server, folder paths and item list into the Intent.
 * initMainFrameControl reads the folder path and list back, closes at once if either is missing or
 * the list is empty, and wires the access-code check box and the create button. createLink reads
 * the form on the UI thread, rejects an empty expiry period, acquires a session and calls
 * LinkController on a worker thread, then returns to the UI thread to open SelectCopyLinkActivity
 * or show an error. The static thumbnail must be set before this screen initialises, because it is
 * shown once and then cleared.
 */
package com.zendavel.qsyncpro.sharelinksetting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonActionBarActivity;
import com.zendavel.qsyncpro.controller.LinkController;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.selectcopylink.SelectCopyLinkActivity;
import com.zendavel.qsyncpro.transferstatus.SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

/**
 * Share link settings for one file or a selection in one NAS folder: the link never expires or
 * expires after a number of days and hours, optionally over SSL and behind an access code.
 * Creating asks the NAS through LinkController and hands the links to SelectCopyLinkActivity.
 */
public class ShareLinkSettingExActivity extends CommonActionBarActivity {

    /**
     * Static, so the caller can hand over the thumbnail of the file it shares before starting this
     * screen. It is shown once and dropped.
     */
    private static Bitmap mFileImageBitmap = null;

    /**
     * Items to share, read from the "file_list" extra. Past the check in initMainFrameControl it
     * is never null or empty, which createLink relies on.
     */
    private ArrayList<FileItem> mFileList = null;
    /**
     * Folder on the NAS that holds every item in mFileList. LinkController receives it together
     * with the list.
     */
    private String mFolderPath = "";

    /**
     * A single item is wrapped in a one-element list, and its folder path doubles as the display
     * path, so both entry points produce the same extras.
     */
    public static Intent createIntent(Context context, QCL_Server server, String folderPath, FileItem fileItem) {
        ArrayList<FileItem> fileList = new ArrayList<FileItem>();
        fileList.add(fileItem);
        return createIntent(context, server, folderPath, folderPath, fileList);
    }

    /**
     * The extra keys written here are the ones initMainFrameControl reads back. Renaming a key on
     * one side alone makes the screen close immediately.
     */
    public static Intent createIntent(Context context, QCL_Server server, String folderPath, String folderDisplayPath, ArrayList<FileItem> fileList) {
        Intent intent = new Intent();
        intent.setClass(context, ShareLinkSettingExActivity.class);
        intent.putExtra("server", server);
        intent.putExtra("folder_path", folderPath);
        intent.putExtra("folder_display_path", folderDisplayPath);
        intent.putParcelableArrayListExtra("file_list", fileList);
        return intent;
    }

    /**
     * The bitmap stays in the static field until the next initMainFrameControl shows it and clears
     * it, so call this just before starting the activity.
     */
    public static void setFileImageBitmap(Bitmap bitmap) {
        mFileImageBitmap = bitmap;
    }

    @Override
    protected int getIdMainContentLayout() {
        return R.layout.activity_share_link_setting_ex;
    }

    @Override
    public boolean initMainFrameControl(Bundle savedInstanceState) {
        super.initMainFrameControl(savedInstanceState);
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setHomeButtonEnabled(true);
            mActionBar.setTitle(R.string.create_a_sharing_link);
        }

        Intent intent = getIntent();
        mFolderPath = intent.getStringExtra("folder_path");
        mFileList = intent.getParcelableArrayListExtra("file_list");
        // With nothing to share the screen finishes right away. Returning true stops the rest of
        // the set-up from touching the empty list.
        if (mFolderPath == null || mFileList == null || mFileList.size() == 0) {
            finish();
            return true;
        }

        // One file shows its name, a selection shows its count.
        TextView fileName = (TextView) findViewById(R.id.share_link_file_name);
        // For example, three items show str_items_selected formatted with 3 rather than a name.
        fileName.setText(mFileList.size() == 1 ? mFileList.get(0).getName() : getString(R.string.str_items_selected, mFileList.size()));
        ImageView fileImage = (ImageView) findViewById(R.id.share_link_file_image);
        if (mFileImageBitmap != null) {
            fileImage.setImageBitmap(mFileImageBitmap);
            // The static reference is dropped once shown, so a later start without a thumbnail
            // does not reuse this image and the bitmap is not held after use.
            mFileImageBitmap = null;
        }

        final CheckBox accessCodeCheck = (CheckBox) findViewById(R.id.share_link_access_code_check);
        final EditText accessCodeEdit = (EditText) findViewById(R.id.share_link_access_code);
        // The field's enabled state is synced with the check box before any click, so a restored
        // checked state keeps the field editable.
        accessCodeEdit.setEnabled(accessCodeCheck.isChecked());
        accessCodeCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accessCodeEdit.setEnabled(accessCodeCheck.isChecked());
            }
        });

        ((Button) findViewById(R.id.share_link_create)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createLink();
            }
        });
        return true;
    }

    private void createLink() {
        // The whole form is read here on the UI thread; the worker thread below only uses these
        // final copies.
        final boolean alwaysValid = ((RadioButton) findViewById(R.id.share_link_always_valid)).isChecked();
        final String day = ((EditText) findViewById(R.id.share_link_expire_day)).getText().toString().trim();
        final String hour = ((EditText) findViewById(R.id.share_link_expire_hour)).getText().toString().trim();
        final boolean sslMode = ((CheckBox) findViewById(R.id.share_link_ssl)).isChecked();
        // When the box is unchecked the code is null even if text was typed, so no access code is
        // sent.
        final String accessCode = ((CheckBox) findViewById(R.id.share_link_access_code_check)).isChecked()
                ? ((EditText) findViewById(R.id.share_link_access_code)).getText().toString() : null;

        // An expiring link needs a period of at least one hour.
        if (!alwaysValid && parseCount(day) + parseCount(hour) <= 0) {
            // For example, day "0" and hour "" sum to 0 and show this toast; day "1" with an empty
            // hour passes as 1.
            Toast.makeText(this, R.string.str_invalid_expire_time, Toast.LENGTH_LONG).show();
            return;
        }

        // The dialog stays up until the result is handled on the UI thread below.
        showProgressDialog(true, false, false, null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> links = new ArrayList<String>();
                try {
                    // Acquiring a session can block on the network, which is why it runs on this
                    // thread.
                    QCL_Session session = SessionManager.getSingletonObject().acquireSession(SelServer, new QBW_CommandResultController());
                    // With no session, or an empty sid, links stays empty and the user sees the
                    // error toast.
                    if (session != null && session.getSid().length() > 0) {
                        if (alwaysValid) {
                            links = LinkController.createLinkByAlwaysValid(mActivity, session, mFileList, mFolderPath, null, sslMode, accessCode);
                        } else {
                            // day and hour are parsed again here with the same parseCount, so they
                            // match the values checked before the thread started.
                            links = LinkController.createLinkByExpireInTime(mActivity, session, mFileList, mFolderPath, parseCount(day), parseCount(hour), null, sslMode, accessCode);
                        }
                    }
                } catch (Exception e) {
                    // Any failure leaves links empty, which leads to the same error toast as a
                    // refused request.
                    DebugLog.log(e);
                }
                final ArrayList<String> result = links;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The activity may have been closed while the request ran, so its views
                        // and dialog are no longer touched.
                        if (isDestroyed()) {
                            return;
                        }
                        showProgressDialog(false, false, false, null);
                        if (result.size() == 0) {
                            Toast.makeText(mActivity, R.string.error_sharing_the_folder_link, Toast.LENGTH_LONG).show();
                            return;
                        }
                        startActivity(SelectCopyLinkActivity.createIntent(mActivity, result, null));
                        // The form finishes once the link screen starts, so going back does not
                        // return to a form whose links already exist.
                        finish();
                    }
                });
            }
        }).start();
    }

    /**
     * Turns an empty or non-numeric field into 0 instead of throwing. For example, "12" gives 12,
     * "" or "abc" gives 0, "-3" gives -3, and a value past the int range also gives 0.
     */
    private static int parseCount(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
