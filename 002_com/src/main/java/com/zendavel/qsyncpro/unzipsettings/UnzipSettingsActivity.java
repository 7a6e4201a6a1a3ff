/*
 * Collects a password and an overwrite choice for extracting a server-side archive, then starts
 * the extraction and opens the background task list. The paths and the item list come from intent
 * extras in initMainFrameControl. The confirm button runs AsyncUnzipTask. Its onPreExecute copies
 * the form values into activity fields, doInBackground calls ZipController.extract and, on status
 * 1, registers a BackgroundUnzipTask, and onPostExecute turns the saved status into navigation or
 * a toast. The fields must be read before the worker runs, so the background thread never touches
 * a view.
 */
package com.zendavel.qsyncpro.unzipsettings;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.backgroundtask.BackgroundTaskListActivity;
import com.zendavel.qsyncpro.common.CommonActionBarActivity;
import com.zendavel.qsyncpro.common.backgroundtask.BackgroundTaskManager;
import com.zendavel.qsyncpro.common.backgroundtask.impl.BackgroundUnzipTask;
import com.zendavel.qsyncpro.controller.NasDaemonTaskState;
import com.zendavel.qsyncpro.controller.ZipController;
import com.zendavel.qsyncpro.transferstatus.SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

/**
 * Screen for the password and overwrite choice of extracting one archive on the server into its
 * folder. It starts the extraction there and then hands over to the background task list.
 */
public class UnzipSettingsActivity extends CommonActionBarActivity
{
    /**
     * Intent extra keys read in initMainFrameControl. Callers put the destination, display path,
     * archive path and item list under these names.
     */
    public static final String KEY_BUNDLE_UNZIP_FILE_DEST_PATH = "unzip_file_dest_path";
    public static final String KEY_BUNDLE_UNZIP_FILE_DEST_PATH_FOR_DISPLAY = "unzip_file_dest_path_for_display";
    public static final String KEY_BUNDLE_UNZIP_FILE_FULL_PATH_NAME = "unzip_file_full_path_name";
    public static final String KEY_BUNDLE_UNZIP_ITEM_LIST = "unzip_content_item_list";

    /**
     * The three path fields stay empty when the activity is started without extras.
     */
    private String mDestPath = "";
    private String mDestPathForDisplay = "";
    private String mFullPathName = "";
    /**
     * Written on the UI thread in onPreExecute and read on the worker thread in doInBackground.
     */
    private String mPassword = "";
    private boolean mOverwrite = false;
    /**
     * Passed to the BackgroundUnzipTask as its file list, and stays empty if the extra is missing.
     */
    private ArrayList<String> mItemList = new ArrayList<>();
    private QBW_CommandResultController mCommandResultController = new QBW_CommandResultController();

    private EditText mPasswordEditText;
    private CheckBox mOverwriteCheckBox;
    private Button mConfirmButton;

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, so
     * posted navigation runs there.
     */
    private Handler mHandler = new Handler();

    @Override
    protected int getIdMainContentLayout()
    {
        return R.layout.activity_unzip_settings;
    }

    @Override
    protected boolean processBackPressed()
    {
        return false;
    }

    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState)
    {
        super.initMainFrameControl(savedInstanceState);
        // With no intent or no extras, every field keeps its default and the path label shows an
        // empty string.
        Bundle bundle = getIntent() != null ? getIntent().getExtras() : null;
        if(bundle != null)
        {
            mDestPath = bundle.getString(KEY_BUNDLE_UNZIP_FILE_DEST_PATH, "");
            // The display path falls back to the real destination, so a bundle carrying only
            // "/share/a" shows "/share/a".
            mDestPathForDisplay = bundle.getString(KEY_BUNDLE_UNZIP_FILE_DEST_PATH_FOR_DISPLAY, mDestPath);
            mFullPathName = bundle.getString(KEY_BUNDLE_UNZIP_FILE_FULL_PATH_NAME, "");
            ArrayList<String> list = bundle.getStringArrayList(KEY_BUNDLE_UNZIP_ITEM_LIST);
            if(list != null)
            {
                mItemList.addAll(list);
            }
        }

        TextView pathText = findViewById(R.id.ExtractPathText);
        if(pathText != null)
        {
            pathText.setText(mDestPathForDisplay);
        }
        mPasswordEditText = findViewById(R.id.ExtractPasswordEditText);
        mOverwriteCheckBox = findViewById(R.id.ExtractOverwriteCheckBox);
        mConfirmButton = findViewById(R.id.ConfirmButton);
        // Disabling first stops a second tap from starting another extraction. The button is
        // enabled again only after a cancel or a failed result, because on success the activity
        // finishes.
        mConfirmButton.setOnClickListener(v -> {
            mConfirmButton.setEnabled(false);
            new AsyncUnzipTask().execute();
        });

        if(mActionBar != null)
        {
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setHomeButtonEnabled(true);
            mActionBar.setTitle(R.string.str_unzip_settings);
        }
        return true;
    }

    /**
     * Posts to the UI thread, so the toast can be requested from any thread.
     */
    private void showToast(final int messageId)
    {
        runOnUiThread(() -> {
            Toast toast = Toast.makeText(getApplicationContext(), messageId, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        });
    }

    /**
     * A non-static inner class, so it reads and writes the activity's fields and views directly.
     */
    private class AsyncUnzipTask extends AsyncTask<Void, Void, Void>
    {
        /**
         * 0 means no result was obtained (no session or an exception): the failure toast.
         */
        private int mStatus = 0;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            mPassword = mPasswordEditText.getText().toString();
            mOverwrite = mOverwriteCheckBox.isChecked();
            // Dismissing the dialog cancels the task, and the framework then calls onCancelled
            // instead of onPostExecute.
            showProgressDialog(true, false, true, new DialogInterface.OnDismissListener()
            {
                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    AsyncUnzipTask.this.cancel(true);
                }
            });
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                // Clears the result of any earlier attempt before acquiring a session.
                mCommandResultController.reset();
                QCL_Session session = SessionManager.getSingletonObject().acquireSession(SelServer, mCommandResultController);
                // Needs a session with a non-empty sid. Otherwise mStatus stays 0 and
                // onPostExecute shows the generic failure toast.
                if (session != null && session.getSid().length() > 0)
                {
                    // Extracts every entry with full paths, using the password and overwrite flag
                    // captured in onPreExecute.
                    NasDaemonTaskState state = ZipController.extract(getApplicationContext(), session, mFullPathName,
                            mDestPath, mPassword, mOverwrite,
                            new ZipController.ExtractMode(ZipController.EnumExtractMode.MODE_ALL, ""),
                            new ZipController.ExtractPathMode(ZipController.EnumExtractPathMode.PATHMODE_FULL, ""), null);
                    // Kept for onPostExecute whether or not the task starts, so server errors can
                    // pick a specific toast.
                    mStatus = state.getStatus();
                    // status 1: extract task started, followed by its pid
                    if (mStatus == 1)
                    {
                        // Only a started task gets a pid, so only then is a tracked task
                        // registered for the task list screen to follow.
                        BackgroundUnzipTask task = new BackgroundUnzipTask.Builder()
                                .setContext(getApplicationContext())
                                .setSession(session)
                                .setStartTime(QCL_HelperUtil.getDateTimeNow())
                                .setPid(state.getPid())
                                .setSource(mFullPathName)
                                .setDestination(mDestPath)
                                .setFileList(mItemList)
                                .build();
                        BackgroundTaskManager.getInstance().add(task);
                    }
                }
            }
            catch (Exception e)
            {
                // If extract throws, mStatus stays 0, which leads to the generic failure toast.
                DebugLog.log(e);
            }
            return null;
        }

        @Override
        protected void onCancelled()
        {
            super.onCancelled();
            // Hides the progress dialog and enables the button again so the user can retry.
            showProgressDialog(false, false, true, null);
            showToast(R.string.str_canceled);
            mConfirmButton.setEnabled(true);
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);
            showProgressDialog(false, false, true, null);
            // On success or in-progress, goes to the task list for the same server and finishes,
            // so Back does not return to this form.
            if (mStatus == ZipController.SUCCESS || mStatus == ZipController.PROCESSING)
            {
                mHandler.post(() -> {
                    Intent intent = new Intent(UnzipSettingsActivity.this, BackgroundTaskListActivity.class);
                    intent.putExtra("server", SelServer);
                    startActivity(intent);
                    finish();
                });
                return;
            }
            // Any status not matched here, including 0, falls through to the generic failure
            // message.
            if (mStatus == ZipController.READ_DELETABLE)
                showToast(R.string.you_do_not_have_the_correct_permission_storage_full);
            else if (mStatus == ZipController.PERMISSION_DENIED)
                showToast(R.string.qcl_folder_permission_denied);
            else if (mStatus == ZipController.REQUIRE_PASSWORD)
                showToast(R.string.str_unzip_wrong_password);
            else
                showToast(R.string.str_unzip_failed);
            // Enabled again so the user can retry, for example with a corrected password.
            mConfirmButton.setEnabled(true);
        }
    }
}
