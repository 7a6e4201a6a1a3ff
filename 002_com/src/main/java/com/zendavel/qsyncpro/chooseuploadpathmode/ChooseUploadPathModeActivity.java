/*
 * Lets the user pick where photos are auto-uploaded on the server held in SelServer, either one of
 * three preset folders or a folder chosen by hand. On creation the preset buttons are wired and
 * then hidden, and ValidatePathAsyncTask logs in on a background thread to learn which presets the
 * account can use; only then are the matching buttons shown and one of them focused. A preset
 * button stores the path on the server record, saves it through QBW_ServerController and sets
 * static flags in GlobalSettingsFragment before closing. The manual button and the back key
 * instead pass SelServer to another activity and close this one.
 */
package com.zendavel.qsyncpro.chooseuploadpathmode;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonActivity;
import com.zendavel.qsyncpro.controller.AuthController;
import com.zendavel.qsyncpro.controller.ListController;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.globalsettings.GlobalSettingsFragment;
import com.zendavel.qsyncpro.serverlogin.ChoosePhotoAutoUploadServer;
import com.zendavel.qsyncpro.transferstatus.SessionManager;
import com.zendavel.qsyncpro.uploadfile.UploadFolderSelectorActivity;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

public class ChooseUploadPathModeActivity extends CommonActivity
{
    private View buttonUseDefaultPath;
    private View buttonUseDefaultHomePath;
    private View buttonUseDefaultMultimediaPath;
    private View buttonChooseManualPath;
    private Button backButton;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qsync_choose_upload_path_mode);
        setTitle(R.string.selectFolder);
        // Without an intent no button gets a listener and the validation task is never started.
        if(getIntent() == null)
            return;
        if (backButton != null)
        {
            backButton.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View view)
                {
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    intent.putExtra("server", SelServer);
                    intent.setClass(ChooseUploadPathModeActivity.this, ChoosePhotoAutoUploadServer.class);
                    if(SelServer != null && SelServer.isQGenie() == true)
                    {
                        intent.putExtra("chooseFrom", "QGenie");
                    }
                    startActivity(intent);
                    finish();
                }
            });
        }
        buttonUseDefaultPath = findViewById(R.id.buttonUseDefaultPath);
        if (buttonUseDefaultPath != null)
        {
            buttonUseDefaultPath.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View view)
                {
                    if (SelServer != null)
                    {
                        DebugLog.log("server.getUniqueID(): " + SelServer.getUniqueID());
                        if(SelServer.isQGenie() == true)
                        {
                            SelServer.setEnableAutoUpload(true);
                            // QGenie servers take their own Qsync default path and are marked as
                            // not uploading from a NAS; all other servers take the regular Qsync
                            // default path and are marked as NAS.
                            SelServer.setPhotoAutoUploadPath(SelServer.getQGenieQsyncDefaultCameraUploadPath());
                            GlobalSettingsFragment.mUploadFromNAS = false;
                        }
                        else
                        {
                            SelServer.setEnableAutoUpload(true);
                            SelServer.setPhotoAutoUploadPath(SelServer.getQsyncDefaultCameraUploadPath());
                            GlobalSettingsFragment.mUploadFromNAS = true;
                        }
                        // Auto upload and the path are set on the in-memory server before saving;
                        // the save result only decides whether the upload-all confirmation is
                        // requested, while the NAS flag above is already set either way.
                        QBW_ServerController serverController = new QBW_ServerController(mActivity);
                        if(serverController.updateServer(SelServer.getUniqueID(), SelServer))
                        {
                            GlobalSettingsFragment.mShowUploadAllPhotoConfirm = true;
                        }
                    }
                    // The screen closes whether or not the server was saved, and also when
                    // SelServer is null.
                    finish();
                }
            });
        }

        buttonUseDefaultHomePath = findViewById(R.id.buttonUseDefaultHomePath);
        if (buttonUseDefaultHomePath != null)
        {
            buttonUseDefaultHomePath.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View view)
                {
                    if (SelServer != null)
                    {
                        DebugLog.log("server.getUniqueID(): " + SelServer.getUniqueID());
                        SelServer.setEnableAutoUpload(true);
                        // Fixed path under the home share; unlike the Qsync button, here both
                        // static flags are set only when the save succeeds.
                        SelServer.setPhotoAutoUploadPath("/home/Camera Uploads");
                        QBW_ServerController serverController = new QBW_ServerController(mActivity);
                        if(serverController.updateServer(SelServer.getUniqueID(), SelServer))
                        {
                            GlobalSettingsFragment.mShowUploadAllPhotoConfirm = true;
                            if(SelServer.isQGenie() == true)
                                GlobalSettingsFragment.mUploadFromNAS = false;
                            else
                                GlobalSettingsFragment.mUploadFromNAS = true;
                        }
                    }
                    finish();
                }
            });
        }

        buttonUseDefaultMultimediaPath = findViewById(R.id.buttonUseDefaultMultimediaPath);
        if (buttonUseDefaultMultimediaPath != null)
        {
            buttonUseDefaultMultimediaPath.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View view)
                {
                    if (SelServer != null)
                    {
                        DebugLog.log("server.getUniqueID(): " + SelServer.getUniqueID());
                        SelServer.setEnableAutoUpload(true);
                        // Same flow as the home button, with a fixed path under the Multimedia
                        // share.
                        SelServer.setPhotoAutoUploadPath("/Multimedia/Camera Uploads");
                        QBW_ServerController serverController = new QBW_ServerController(mActivity);
                        if(serverController.updateServer(SelServer.getUniqueID(), SelServer))
                        {
                            GlobalSettingsFragment.mShowUploadAllPhotoConfirm = true;
                            if(SelServer.isQGenie() == true)
                                GlobalSettingsFragment.mUploadFromNAS = false;
                            else
                                GlobalSettingsFragment.mUploadFromNAS = true;
                        }
                    }
                    finish();
                }
            });
        }

        buttonChooseManualPath = findViewById(R.id.buttonChooseManualPath);
        if (buttonChooseManualPath != null)
        {
            buttonChooseManualPath.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View view)
                {
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setClass(ChooseUploadPathModeActivity.this, UploadFolderSelectorActivity.class);
                    // folder selector mode for choosing the auto-upload path
                    intent.putExtra("function", 6);
                    // The selector receives SelServer to work with; this screen finishes right
                    // after launching it, so it is no longer on the back stack.
                    intent.putExtra("server", SelServer);
                    startActivity(intent);
                    finish();
                }
            });
        }

        // All presets start hidden and ValidatePathAsyncTask decides which to reveal; if the task
        // is cancelled they stay hidden and only the manual choice remains.
        buttonUseDefaultPath.setVisibility(View.GONE);
        buttonUseDefaultHomePath.setVisibility(View.GONE);
        buttonUseDefaultMultimediaPath.setVisibility(View.GONE);
        new ValidatePathAsyncTask().execute();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back returns to the server chooser with CLEAR_TOP, passing SelServer along and adding
        // chooseFrom "QGenie" for QGenie servers; returning true consumes the key so the default
        // back handling does not also run.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("server", SelServer);
            intent.setClass(ChooseUploadPathModeActivity.this, ChoosePhotoAutoUploadServer.class);
            if(SelServer != null && SelServer.isQGenie() == true) {
                intent.putExtra("chooseFrom", "QGenie");
            }
            startActivity(intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs the login and share checks off the main thread and records three flags that
     * onPostExecute turns into button visibility and focus.
     */
    private class ValidatePathAsyncTask extends AsyncTask<Void, Void, Void>
    {
        private boolean mShowQsyncPathButton = false;
        boolean mIsHomeFolderWritable = false;
        boolean mIsMultimediaFolderWritable = false;
        /**
         * Receives the error code from acquireSession; any non-zero code is treated as a failed
         * login.
         */
        QBW_CommandResultController mCommandResultController = new QBW_CommandResultController();

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            try
            {
                // Dismissing the progress dialog cancels the task; AsyncTask then calls
                // onCancelled instead of onPostExecute, so no preset button is shown.
                showProgressDialog(true, false, true, new DialogInterface.OnDismissListener()
                {
                    @Override
                    public void onDismiss(DialogInterface dialog)
                    {
                        cancel(true);
                    }
                });
            }
            catch(Exception e)
            {
                DebugLog.log(e);
                // If the dialog cannot be shown the task is cancelled rather than run without it.
                cancel(true);
            }
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            if (SelServer != null)
            {
                SessionManager sessionManager = SessionManager.getSingletonObject();
                QCL_Session session = sessionManager.acquireSession(SelServer, mCommandResultController);
                // A session, a non-empty SID and error code 0 are all required; otherwise every
                // flag stays false and only the manual path is offered.
                if(session != null && session.getSid().length() > 0 && mCommandResultController.getErrorCode() == 0)
                {
                    {
                        AuthController authController = new AuthController(ChooseUploadPathModeActivity.this);
                        QBW_CommandResultController authResult = new QBW_CommandResultController();
                        // If verification does not report the service or the user as disabled and
                        // leaves the Qsync SID empty, a new one is requested once, with a fresh
                        // result holder.
                        if(authController.verifyQsyncSid(session, authResult) >= 0 &&
                                session.getQsyncSid().length() == 0)
                        {
                            authResult = new QBW_CommandResultController();
                            authController.getQsyncSid(session, authResult);
                        }

                        // The Qsync preset becomes available whenever a Qsync SID is present after
                        // verification and the optional second request.
                        if(session.getQsyncSid().length() > 0)
                        {
                            mShowQsyncPathButton = true;
                        }
                    }

                    // Only writable share roots are listed, so a share that exists but is
                    // read-only does not enable its preset.
                    ArrayList<FileItem> shareList = ListController.getWritableShareRootFolderList(ChooseUploadPathModeActivity.this, session, null, false, false);
                    if(shareList != null)
                    {
                        for(FileItem shareItem : shareList)
                        {
                            // Names must match exactly, case included, for home and Multimedia; a
                            // share called "multimedia" would not enable the Multimedia preset.
                            if(shareItem.getName().compareTo("home") == 0)
                                mIsHomeFolderWritable = true;
                            if(shareItem.getName().compareTo("Multimedia") == 0)
                                mIsMultimediaFolderWritable = true;
                            if(SelServer.isQGenie() == true)
                            {
                                // For QGenie servers a writable share named Qsync in any letter
                                // case also enables the Qsync preset, even without a Qsync SID.
                                if(shareItem.getName().compareToIgnoreCase("Qsync") == 0)
                                {
                                    mShowQsyncPathButton = true;
                                }
                            }
                        }
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            if(mShowQsyncPathButton)
                buttonUseDefaultPath.setVisibility(View.VISIBLE);
            else
                buttonUseDefaultPath.setVisibility(View.GONE);
            if(mIsHomeFolderWritable)
                buttonUseDefaultHomePath.setVisibility(View.VISIBLE);
            else
                buttonUseDefaultHomePath.setVisibility(View.GONE);
            if(mIsMultimediaFolderWritable)
                buttonUseDefaultMultimediaPath.setVisibility(View.VISIBLE);
            else
                buttonUseDefaultMultimediaPath.setVisibility(View.GONE);

            // The dialog is hidden only after the buttons are updated; onCancelled hides it on the
            // other path.
            showProgressDialog(false, false, true, null);

            // Focus goes to the first available option in the order Qsync, home, Multimedia,
            // manual; with only Multimedia writable and no Qsync SID, the Multimedia button gets
            // focus.
            if(mShowQsyncPathButton)
            {
                buttonUseDefaultPath.requestFocus();
            }
            else if(mIsHomeFolderWritable)
            {
                buttonUseDefaultHomePath.requestFocus();
            }
            else if(mIsMultimediaFolderWritable)
            {
                buttonUseDefaultMultimediaPath.requestFocus();
            }
            else
            {
                buttonChooseManualPath.requestFocus();
            }
        }

        @Override
        protected void onCancelled()
        {
            super.onCancelled();
            // Hides the dialog here because onPostExecute does not run after cancellation.
            showProgressDialog(false, false, true, null);
        }
    }
}
