/*
 * Lets the user set the archive name, password, compression level, format and update mode for
 * items passed in by Intent extras, then starts the compression on the server and hands off to the
 * background task list. initMainFrameControl finds the views, reads the extras and wires the
 * listeners. The three dialog listeners keep the chosen index in an int field and show its label
 * in a summary view. The confirm button, or the compress menu action, validates the name and runs
 * AsyncZipTask. That task copies the form into fields on the UI thread, calls
 * ZipController.compress on a worker thread, and routes on the returned status.
 */
package com.zendavel.qsyncpro.zipsettings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.backgroundtask.BackgroundTaskListActivity;
import com.zendavel.qsyncpro.common.CommonActionBarActivity;
import com.zendavel.qsyncpro.common.CommonFunctions;
import com.zendavel.qsyncpro.common.backgroundtask.BackgroundTaskManager;
import com.zendavel.qsyncpro.common.backgroundtask.impl.BackgroundZipTask;
import com.zendavel.qsyncpro.controller.NasDaemonTaskState;
import com.zendavel.qsyncpro.controller.ZipController;
import com.zendavel.qsyncpro.transferstatus.SessionManager;
import com.lanmetro.base.ui.widget.dialog.QBU_MessageDialog;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

/**
 * Implements View.OnClickListener so the three option rows (level, format, update mode) can share
 * the single onClick switch below.
 */
public class ZipSettingsActivity extends CommonActionBarActivity implements View.OnClickListener
{
    /**
     * Folder holding the items to compress; it also prefixes the archive destination recorded for
     * the background task.
     */
    private String mZipFilePath = "";
    /**
     * Starts as the name from the extras and is overwritten with the edited field text in
     * onPreExecute.
     */
    private String mZipFileName = "";
    /**
     * Empty until onPreExecute reads the password field, so the field is cleared when it is first
     * shown.
     */
    private String mZipPassword = "";
    /**
     * Filled by addAll from the extras, so the reference never changes; the same list goes to
     * ZipController.compress and to the background task.
     */
    private ArrayList<String> mCompressItemList = new ArrayList<>();
    /**
     * Reset before each session acquisition in doInBackground.
     */
    private QBW_CommandResultController mCommandResultController = new QBW_CommandResultController();

    /**
     * Null until onPreExecute builds it, together with the next two fields, from the int
     * selections.
     */
    private ZipController.CompressLevel mCompressLevel;
    private ZipController.CompressFormat mCompressFormat;
    private ZipController.CompressUpdateMode mCompressUpdateMode;

    private Button mBackButton;
    private EditText mCompressFilenameEditText;
    private EditText mCompressPasswordEditText;
    private Button mConfirmButton;

    /**
     * Built with the thread that constructs the activity and used to post closeActivityRunnable
     * from onPostExecute.
     */
    private Handler mHandler = new Handler();

    /**
     * These indices must match the order of getCompressLevelStringItems, e.g. index 2 is the fast
     * label and maps to LEVEL_FAST.
     */
    private static final int COMPRESS_LEVEL_NORMAL = 0;
    private static final int COMPRESS_LEVEL_MAXIMUM = 1;
    private static final int COMPRESS_LEVEL_FAST = 2;

    /**
     * Must match the order of {"ZIP", "7Z"} in getCompressFormatStringItems.
     */
    private static final int COMPRESS_FORMAT_ZIP = 0;
    private static final int COMPRESS_FORMAT_7Z = 1;

    /**
     * Must match the order of the four labels in getCompressUpdateModeStringItems.
     */
    private static final int COMPRESS_MODE_ADD_REPLACE = 0;
    private static final int COMPRESS_MODE_UPDATE_ADD = 1;
    private static final int COMPRESS_MODE_UPDATE_EXIST = 2;
    private static final int COMPRESS_MODE_SYNCHRONIZE = 3;

    /**
     * Current dialog selections; the dialog listeners replace these and the getCompress* methods
     * map them to controller objects.
     */
    private int mCompressLevelValue = COMPRESS_LEVEL_NORMAL;
    private int mCompressFormatValue = COMPRESS_FORMAT_ZIP;
    private int mCompressUpdateModeValue = COMPRESS_MODE_ADD_REPLACE;

    /**
     * Extra keys a caller uses to pass the folder, the default archive name and the item list.
     */
    public static final String KEY_BUNDLE_ZIP_FILE_PATH = "zip_file_path";
    public static final String KEY_BUNDLE_ZIP_FILE_NAME = "zip_file_name";
    public static final String KEY_BUNDLE_ZIP_ITEM_LIST = "zip_content_item_list";

    @Override
    protected int getIdMainContentLayout()
    {
        return R.layout.activity_zip_settings;
    }

    @Override
    protected boolean processBackPressed()
    {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState)
    {
        // Views must be found and the extras read before initActivityUIControls, which fills the
        // name field from mZipFileName and the summaries from the listeners.
        super.initMainFrameControl(savedInstanceState);
        findActivityUIControlId();
        initIntentExtraData();
        initActivityUIControls();

        if(mActionBar != null)
        {
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setHomeButtonEnabled(true);
            mActionBar.setTitle(R.string.str_zip_settings);
        }

        return true;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_zip_settings_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // Only the compress action is handled here; every other item, such as home/up, falls
        // through to the superclass.
        if(id != R.id.action_compress)
        {
            return  super.onOptionsItemSelected(item);
        }

        // Routes the menu action through the same listener as the button, so both get the same
        // name check and the same disabling of mConfirmButton.
        onClickConfirmButtonEvent.onClick(mConfirmButton);
        return true;
    }

    @Override
    public void onClick(View v)
    {
        // Each row opens a single-choice dialog with its current index checked and a listener that
        // stores the new choice.
        switch (v.getId())
        {
            case R.id.CompressLevel:
                showSingleChooseDialog(R.string.str_zip_level, getCompressLevelStringItems(), mCompressLevelValue, mCompressLevelListener);
                break;
            case R.id.CompressFormat:
                showSingleChooseDialog(R.string.str_zip_level, getCompressFormatStringItems(), mCompressFormatValue, mCompressFormatListener);
                break;
            case R.id.CompressUpdateMode:
                showSingleChooseDialog(R.string.str_zip_level, getCompressUpdateModeStringItems(), mCompressUpdateModeValue, mCompressUpdateModeListener);
                break;
        }
    }

    private void findActivityUIControlId()
    {
        mCompressFilenameEditText = findViewById(R.id.CompressFilenameEditText);
        mCompressPasswordEditText = findViewById(R.id.CompressPasswordEditText);
        mConfirmButton = findViewById(R.id.ConfirmButton);
    }

    private void initIntentExtraData()
    {
        // With no Intent or no extras, the fields keep their defaults: empty path and name, and an
        // empty item list.
        Intent intent = getIntent();

        if(intent == null)
        {
            return;
        }

        Bundle bundle = intent.getExtras();

        if(bundle == null)
        {
            return;
        }

        // Bundle.getString yields null for an absent key, which replaces the empty-string default.
        mZipFilePath = bundle.getString(KEY_BUNDLE_ZIP_FILE_PATH);
        mZipFileName = bundle.getString(KEY_BUNDLE_ZIP_FILE_NAME);

        ArrayList<String> list = bundle.getStringArrayList(KEY_BUNDLE_ZIP_ITEM_LIST);

        if(list != null)
        {
            mCompressItemList.addAll(list);
        }
    }

    private void initActivityUIControls()
    {
        if(mBackButton != null)
        {
            mBackButton.setOnClickListener(onClickBackButtonEvent);
        }

        if(mCompressFilenameEditText != null)
        {
            mCompressFilenameEditText.setText(mZipFileName);
        }

        int[] clickObjectIds = {
                R.id.CompressLevel, R.id.CompressFormat, R.id.CompressUpdateMode
        };

        // Rows missing from the layout are skipped instead of throwing.
        for(int index = 0; index < clickObjectIds.length; index ++)
        {
            View view = findViewById(clickObjectIds[index]);
            if(view != null)
            {
                view.setOnClickListener(this);
            }
        }

        // Parallel arrays: position k pairs each listener with its current selection index.
        DialogInterface.OnClickListener[] clickListeners = {
                mCompressLevelListener, mCompressFormatListener, mCompressUpdateModeListener
        };

        int[] clickListenerValues = {
                mCompressLevelValue, mCompressFormatValue, mCompressUpdateModeValue
        };

        // Apply the initial selections to the summary text views
        for(int index = 0; index < clickListeners.length; index ++)
        {
            if(clickListeners[index] != null)
            {
                // A null dialog makes the listener skip dismiss, so this call only fills each
                // summary text with the default label, e.g. level 0 shows the normal-level text.
                clickListeners[index].onClick(null, clickListenerValues[index]);
            }
        }

        if(mCompressPasswordEditText != null)
        {
            mCompressPasswordEditText.setText(mZipPassword);
        }

        if(mConfirmButton != null)
        {
            mConfirmButton.setOnClickListener(onClickConfirmButtonEvent);
        }
    }

    private View.OnClickListener onClickBackButtonEvent = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            try
            {
                // Sends a synthetic back key; if that throws, the activity is closed directly.
                onKeyDown(KeyEvent.KEYCODE_BACK, null);
            }
            catch (Exception e)
            {
                DebugLog.log(e);
                finish();
            }
        }
    };

    private View.OnClickListener onClickConfirmButtonEvent = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            try
            {
                // A name that fails validation shows a warning and leaves the button enabled, so
                // no task starts.
                if (CommonFunctions.validateFileName(mCompressFilenameEditText.getText().toString()) != true)
                {
                    QBU_MessageDialog.show(ZipSettingsActivity.this,
                            R.string.warning,
                            R.string.str_folder_name_is_empty);
                }
                else
                {
                    // Disabled so a second task can't start; onCancelled and the non-success
                    // branches of onPostExecute enable it again, and success closes the activity.
                    mConfirmButton.setEnabled(false);
                    new AsyncZipTask().execute();
                }
            }
            catch (Exception e)
            {
                DebugLog.log(e);
                finish();
            }
        }
    };

    /**
     * Stores the picked row index and shows its label; i indexes the same three-item array the
     * dialog lists, so it stays in range.
     */
    private DialogInterface.OnClickListener mCompressLevelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i)
        {
            if(dialogInterface != null)
            {
                dialogInterface.dismiss();
            }

            mCompressLevelValue = i;
            TextView zipLevelTextView = findViewById(R.id.CompressLevelText);
            if(zipLevelTextView != null)
            {
                zipLevelTextView.setText(getCompressLevelStringItems()[i]);
            }
        }
    };

    /**
     * Same pattern as the level listener, for the two-item format list.
     */
    private DialogInterface.OnClickListener mCompressFormatListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i)
        {
            if(dialogInterface != null)
            {
                dialogInterface.dismiss();
            }

            mCompressFormatValue = i;
            TextView zipLevelTextView = findViewById(R.id.CompressFormatText);
            if(zipLevelTextView != null)
            {
                zipLevelTextView.setText(getCompressFormatStringItems()[i]);
            }
        }
    };

    /**
     * Same pattern, for the four update-mode labels.
     */
    private DialogInterface.OnClickListener mCompressUpdateModeListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i)
        {
            if(dialogInterface != null)
            {
                dialogInterface.dismiss();
            }

            mCompressUpdateModeValue = i;
            TextView zipLevelTextView = findViewById(R.id.CompressUpdateModeText);
            if(zipLevelTextView != null)
            {
                zipLevelTextView.setText(getCompressUpdateModeStringItems()[i]);
            }
        }
    };

    /**
     * Each toast helper posts through runOnUiThread, so it can be called from any thread; here all
     * callers already run on the UI thread.
     */
    private void showCancelledToast()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                Toast toast = Toast.makeText(getApplicationContext(), R.string.str_canceled, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    private void showCompressFailedToast(final int status)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                Toast toast = null;
                // status 4: no permission on the target folder
                if(status == 4)
                {
                    toast = Toast.makeText(getApplicationContext(), R.string.qcl_folder_permission_denied, Toast.LENGTH_SHORT);
                }
                else
                {
                    toast = Toast.makeText(getApplicationContext(), R.string.str_compress_failed, Toast.LENGTH_SHORT);
                }
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    /**
     * Shown for status 46 from the compress call.
     */
    private void showReadDeletableToast()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                Toast.makeText(getApplicationContext(), R.string.you_do_not_have_the_correct_permission_storage_full, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showCompressSucceededToast()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                Toast toast = Toast.makeText(getApplicationContext(), R.string.str_compress_succeeded, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    /**
     * Tapping a row calls clickListener at once, and that listener dismisses the dialog; Cancel or
     * an outside touch closes it with no change.
     */
    private void showSingleChooseDialog(int titleId, String[] itemNames, int defaultCheckedItem, DialogInterface.OnClickListener clickListener)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(titleId);

        builder.setSingleChoiceItems(itemNames, defaultCheckedItem, clickListener);

        builder.setNegativeButton(R.string.cancel, null);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private String[] getCompressLevelStringItems()
    {
        String[] items = {getString(R.string.str_zip_level_normal), getString(R.string.str_zip_level_maximum), getString(R.string.str_zip_level_fast)};
        return items;
    }

    /**
     * Maps the stored index to a controller level plus its display label; any index outside the
     * constants falls back to normal, e.g. 1 gives LEVEL_LARGE with the maximum label.
     */
    private ZipController.CompressLevel getCompressLevel()
    {
        ZipController.CompressLevel result;
        switch (mCompressLevelValue)
        {
            case COMPRESS_LEVEL_MAXIMUM:
                result = new ZipController.CompressLevel(ZipController.EnumCompressLevel.LEVEL_LARGE, getString(R.string.str_zip_level_maximum));
                break;
            case COMPRESS_LEVEL_FAST:
                result = new ZipController.CompressLevel(ZipController.EnumCompressLevel.LEVEL_FAST, getString(R.string.str_zip_level_fast));
                break;
            case COMPRESS_LEVEL_NORMAL:
            default:
                result = new ZipController.CompressLevel(ZipController.EnumCompressLevel.LEVEL_NORMAL, getString(R.string.str_zip_level_normal));
                break;
        }

        return result;
    }

    private String[] getCompressFormatStringItems()
    {
        // Literal labels, not string resources; getCompressFormat uses the same texts.
        String[] items = {"ZIP", "7Z"};
        return items;
    }

    /**
     * Index 1 gives FORMAT_7Z labelled "7Z"; anything else gives ZIP.
     */
    private ZipController.CompressFormat getCompressFormat()
    {
        ZipController.CompressFormat result;
        switch (mCompressFormatValue)
        {
            case COMPRESS_FORMAT_7Z:
                result = new ZipController.CompressFormat(ZipController.EnumCompressFormat.FORMAT_7Z, "7Z");
                break;
            case COMPRESS_FORMAT_ZIP:
            default:
                result = new ZipController.CompressFormat(ZipController.EnumCompressFormat.FORMAT_ZIP, "ZIP");
                break;
        }

        return result;
    }

    private String[] getCompressUpdateModeStringItems()
    {
        String[] items = {
                getString(R.string.str_add_and_replace_files),
                getString(R.string.str_update_and_add_files),
                getString(R.string.str_update_existing_files),
                getString(R.string.str_synchronize_files)
        };
        return items;
    }

    /**
     * Index 1 gives MODE_ADD_UPDATE, 2 MODE_UPDATE_EXISTING, 3 MODE_SYNCHRONIZED; 0 or any other
     * value gives MODE_ADD_OVERWRITE, each paired with its label.
     */
    private ZipController.CompressUpdateMode getCompressUpdateMode()
    {
        ZipController.CompressUpdateMode result;
        switch (mCompressUpdateModeValue)
        {
            case COMPRESS_MODE_UPDATE_ADD:
                result = new ZipController.CompressUpdateMode(ZipController.EnumCompressUpdateMode.MODE_ADD_UPDATE, getString(R.string.str_update_and_add_files));
                break;
            case COMPRESS_MODE_UPDATE_EXIST:
                result = new ZipController.CompressUpdateMode(ZipController.EnumCompressUpdateMode.MODE_UPDATE_EXISTING, getString(R.string.str_update_existing_files));
                break;
            case COMPRESS_MODE_SYNCHRONIZE:
                result = new ZipController.CompressUpdateMode(ZipController.EnumCompressUpdateMode.MODE_SYNCHRONIZED, getString(R.string.str_synchronize_files));
                break;
            case COMPRESS_MODE_ADD_REPLACE:
            default:
                result = new ZipController.CompressUpdateMode(ZipController.EnumCompressUpdateMode.MODE_ADD_OVERWRITE, getString(R.string.str_add_and_replace_files));
                break;
        }

        return result;
    }

    /**
     * Opens the background task list for the same server and finishes this screen, so back does
     * not return to the settings form.
     */
    private class closeActivityRunnable implements Runnable
    {
        public closeActivityRunnable()
        {
        }

        @Override
        public void run()
        {
            Intent intent = new Intent(ZipSettingsActivity.this, BackgroundTaskListActivity.class);
            intent.putExtra("server", SelServer);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Runs the compress request off the UI thread; the dismiss listener on the progress dialog
     * decides whether onCancelled or onPostExecute ends it.
     */
    private class AsyncZipTask extends AsyncTask<Void, Void, Void>
    {
        /**
         * Stays 0 if no session with a sid is acquired or an exception is thrown before the status
         * is read, which leads to the failure toast.
         */
        private int mStatus = 0;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Copies the form into fields on the UI thread, because doInBackground reads these
            // fields and must not touch the views.
            mZipFileName = mCompressFilenameEditText.getText().toString();
            mZipPassword = mCompressPasswordEditText.getText().toString();
            mCompressLevel = getCompressLevel();
            mCompressFormat = getCompressFormat();
            mCompressUpdateMode = getCompressUpdateMode();

            // Dismissing the progress dialog cancels the task with interruption, so onCancelled
            // runs instead of onPostExecute.
            showProgressDialog(true, false, true,
                new DialogInterface.OnDismissListener()
                {
                    @Override
                    public void onDismiss(DialogInterface dialog)
                    {
                        AsyncZipTask.this.cancel(true);
                    }
                });

            DebugLog.log("mZipFilePath: " + mZipFilePath);
            DebugLog.log("mZipFileName: " + mZipFileName);
            DebugLog.log("mCompressItemList.size(): " + mCompressItemList.size());
            DebugLog.log("mCompressLevel: " + mCompressLevel.getValue().toString());
            DebugLog.log("mCompressFormat: " + mCompressFormat.getValue().toString());
            DebugLog.log("mCompressUpdateMode: " + mCompressUpdateMode.getValue().toString());
            // The password itself is never logged; only whether one was entered.
            DebugLog.log("mZipPassword: " + (mZipPassword.isEmpty() ? "" : "******"));
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                mCommandResultController.reset();
                // Acquires a session for SelServer, with mCommandResultController passed along.
                QCL_Session session = SessionManager.getSingletonObject().acquireSession(SelServer, mCommandResultController);

                // Requires a session with a non-empty sid; otherwise nothing is sent and mStatus
                // stays 0.
                if (session != null && session.getSid().length() > 0)
                {
                    NasDaemonTaskState nasDaemonTaskState = ZipController.compress(getApplicationContext(),
                            session, mZipFilePath, mCompressItemList, mZipFileName, mZipPassword,
                            mCompressLevel, mCompressFormat, mCompressUpdateMode);

                    // Recorded so onPostExecute, back on the UI thread, can choose the outcome.
                    mStatus = nasDaemonTaskState.getStatus();

                    // status 1: compress task started
                    if (nasDaemonTaskState.getStatus() == 1)
                    {
                        // The destination joins folder, name and the format's string, e.g. path
                        // "/Public" and name "backup" give "/Public/backup." followed by the
                        // format text.
                        BackgroundZipTask backgroundZipTask = new BackgroundZipTask.Builder()
                                .setContext(getApplicationContext())
                                .setSession(session)
                                .setStartTime(QCL_HelperUtil.getDateTimeNow())
                                .setPid(nasDaemonTaskState.getPid())
                                .setSource(mZipFilePath)
                                .setDestination(mZipFilePath + "/" + mZipFileName + "." + mCompressFormat.toString())
                                .setFileList(mCompressItemList)
                                .build();
                        // Registers the task with the shared manager, which is how the list screen
                        // opened next can find it.
                        BackgroundTaskManager.getInstance().add(backgroundZipTask);
                    }
                    // status 46: read/deletable permission problem
                    else if(nasDaemonTaskState.getStatus() == 46)
                    {
                        mStatus = 46;
                    }
                }
            }
            catch (Exception e)
            {
                // The exception is only logged; mStatus keeps whatever value was set before the
                // throw.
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
            showCancelledToast();
            mConfirmButton.setEnabled(true);
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);

            // The progress dialog is hidden before any result is shown.
            showProgressDialog(false, false, true, null);

            // Status 1 or 6 closes the screen through the handler, though only status 1 registered
            // a background task above.
            if(mStatus == 1 || mStatus == 6)
            {
                mHandler.post(new closeActivityRunnable());
            }
            else if(mStatus == 46)
            {
                showReadDeletableToast();
                mConfirmButton.setEnabled(true);
            }
            else
            {
                // Every other status, including 0 and the permission case 4, gets the failure
                // toast and a re-enabled button.
                showCompressFailedToast(mStatus);
                mConfirmButton.setEnabled(true);
            }
        }
    }
}
