/*
 * Lets the user pick target resolutions for one video file on a NAS session and queues a
 * background transcode task for them. onCreate reads the session, path and file item that
 * createIntent packed into the intent, then uses the session firmware to choose between five
 * checkboxes (after a background lookup of the file's size) and three. Each checkbox click re-runs
 * validateChoices to enable or disable the confirm button. Confirm turns the checked boxes into a
 * bit flag, starts the task and sets RESULT_OK, while the back key hides the waiting dialog and
 * finishes with RESULT_CANCELED.
 */
package com.zendavel.qsyncpro.videotranscodesettings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonActivity;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.backgroundtask.impl.BackgroundVideoTranscodeTask;
import com.zendavel.qsyncpro.controller.ListController;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;

public class VideoTranscodeSettingsActivity extends CommonActivity {

    private QCL_Session mSession = null;
    private String mPath = "";
    private String mFilename = "";
    private FileItem mFileItem = null;
    /**
     * Built before onCreate without a message; onCreate replaces it with a handler that shows the
     * loading string, and showAllChoices and onKeyDown then send messages to it.
     */
    private Handler mWaitingDialogHandler = QBU_DialogManagerV2.getWaitingDialogHandler(this, null, false, null);

    CheckBox mCheckBox240p;
    CheckBox mCheckBox360p;
    CheckBox mCheckBox480p;
    CheckBox mCheckBox720p;
    CheckBox mCheckBox1080p;
    Button mButtonConfirm;
    Button mButtonBack;

    /**
     * Returns null if the context, server, session or file item is null, but a null filePath is
     * still put in. The extra keys must match the ones onCreate reads; the server is stored but
     * never read back in this class.
     */
    public static Intent createIntent(Context context, QCL_Server server, QCL_Session session, String filePath, FileItem fileItem) {
        if (context == null)
            return null;

        if (server == null)
            return null;

        if (session == null)
            return null;

        if (fileItem == null)
            return null;

        Intent intent = new Intent();
        intent.setClass(context, VideoTranscodeSettingsActivity.class);
        intent.putExtra("server", server);
        intent.putExtra("session", session);
        intent.putExtra("path", filePath);
        intent.putExtra("fileItem", fileItem);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_transcode_settings);
        setTitle(R.string.str_add_to_transcode_queue);
        mWaitingDialogHandler = QBU_DialogManagerV2.getWaitingDialogHandler(VideoTranscodeSettingsActivity.this, getString(R.string.loading), false, null);
        findResources();
        initListeners();

        // The file item extra must be present, because its name is read on the next lines with no
        // null check.
        mSession = getIntent().getParcelableExtra("session");
        mPath = getIntent().getStringExtra("path");
        mFileItem = getIntent().getParcelableExtra("fileItem");
        mFilename = mFileItem.getName();

        // With no session neither show method runs, so the checkboxes keep the visibility set in
        // the layout.
        if (mSession != null) {
            if (QCL_FirmwareParserUtil.validNASFWversion("4.1.0", mSession.getFirmwareVersion())) {
                showAllChoices();
            }
            else {
                showThreeChoices();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sends message 2 before finishing so a waiting dialog opened by showAllChoices does not
        // outlive the screen; the back button listener also routes through here with a null event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 2 dismisses the waiting dialog
            mWaitingDialogHandler.sendEmptyMessage(2);
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void findResources() {
        mCheckBox240p = findViewById(R.id.checkBox240p);
        mCheckBox360p = findViewById(R.id.checkBox360p);
        mCheckBox480p = findViewById(R.id.checkBox480p);
        mCheckBox720p = findViewById(R.id.checkBox720p);
        mCheckBox1080p = findViewById(R.id.checkBox1080p);
        mButtonConfirm = findViewById(R.id.ConfirmButton);
    }

    private void initListeners() {
        if (mButtonBack != null) {
            mButtonBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onKeyDown(KeyEvent.KEYCODE_BACK, null);
                }
            });
        }

        if (mCheckBox240p != null) {
            mCheckBox240p.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every checkbox listener does the same thing: the confirm button is enabled
                    // only while a box that counts for this firmware is checked.
                    mButtonConfirm.setEnabled(validateChoices());
                }
            });
        }

        if (mCheckBox360p != null) {
            mCheckBox360p.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mButtonConfirm.setEnabled(validateChoices());
                }
            });
        }

        if (mCheckBox480p != null) {
            mCheckBox480p.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mButtonConfirm.setEnabled(validateChoices());
                }
            });
        }

        if (mCheckBox720p != null) {
            mCheckBox720p.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mButtonConfirm.setEnabled(validateChoices());
                }
            });
        }

        if (mCheckBox1080p != null) {
            mCheckBox1080p.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mButtonConfirm.setEnabled(validateChoices());
                }
            });
        }

        if (mButtonConfirm != null) {
            mButtonConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Bit flags per resolution: 240p=1, 360p=2, 720p=4, 480p=8, 1080p=0x10
                    int transcodeResolutionFlag = 0x00;
                    // Example: with 240p and 720p checked the flag is 1 | 4 = 5; with 480p and
                    // 1080p it is 8 | 0x10 = 0x18. Boxes are read straight from their checked
                    // state, so a box disabled by showAllChoices contributes nothing, because it
                    // is also unchecked.
                    if (mCheckBox240p.isChecked())
                        transcodeResolutionFlag |= 1;

                    if (mCheckBox360p.isChecked())
                        transcodeResolutionFlag |= 2;

                    if (mCheckBox480p.isChecked())
                        transcodeResolutionFlag |= 8;

                    if (mCheckBox720p.isChecked())
                        transcodeResolutionFlag |= 4;

                    if (mCheckBox1080p.isChecked())
                        transcodeResolutionFlag |= 0x10;

                    // The flag is built first, but the task starts only if at least one box that
                    // counts for this firmware is checked. The task reports and closes the screen;
                    // the button is off until then, so a repeated tap queues nothing more.
                    if (validateChoices()) {
                        // The session, folder path, file name and flag go to the task; the
                        // constant 3 is passed as it stands.
                        new BackgroundVideoTranscodeTask(VideoTranscodeSettingsActivity.this, mSession, 3, mPath, mFilename, transcodeResolutionFlag).execute();
                        setResult(RESULT_OK);
                        mButtonConfirm.setEnabled(false);
                    }
                }
            });
        }
    }

    /**
     * Returns true as soon as one counting box is checked. When the firmware passes the 4.1.0
     * check all five boxes count. Otherwise only 240p, 360p and 720p count, which matches the
     * three boxes showThreeChoices leaves visible. For example, with only 480p checked on older
     * firmware it returns false, even though the confirm handler would have built the flag 8.
     */
    private boolean validateChoices() {
        if (QCL_FirmwareParserUtil.validNASFWversion("4.1.0", mSession.getFirmwareVersion())) {
            if (mCheckBox240p != null && mCheckBox240p.isChecked()) {
                return true;
            }

            if (mCheckBox360p != null && mCheckBox360p.isChecked()) {
                return true;
            }

            if (mCheckBox480p != null && mCheckBox480p.isChecked()) {
                return true;
            }

            if (mCheckBox720p != null && mCheckBox720p.isChecked()) {
                return true;
            }

            if (mCheckBox1080p != null && mCheckBox1080p.isChecked()) {
                return true;
            }
        }
        else {
            if (mCheckBox240p != null && mCheckBox240p.isChecked()) {
                return true;
            }

            if (mCheckBox360p != null && mCheckBox360p.isChecked()) {
                return true;
            }

            if (mCheckBox720p != null && mCheckBox720p.isChecked()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Hides 480p and 1080p with GONE, so they take no space and cannot be clicked, and leaves the
     * three resolutions that validateChoices counts for this firmware.
     */
    private void showThreeChoices() {
        if (mCheckBox240p != null) {
            mCheckBox240p.setVisibility(View.VISIBLE);
        }

        if (mCheckBox360p != null) {
            mCheckBox360p.setVisibility(View.VISIBLE);
        }

        if (mCheckBox480p != null) {
            mCheckBox480p.setVisibility(View.GONE);
        }

        if (mCheckBox720p != null) {
            mCheckBox720p.setVisibility(View.VISIBLE);
        }

        if (mCheckBox1080p != null) {
            mCheckBox1080p.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the waiting dialog first; the background thread dismisses it through message 2 once
     * the boxes are updated.
     */
    private void showAllChoices() {
        // 1 shows the waiting dialog
        mWaitingDialogHandler.sendEmptyMessage(1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread because it fetches file stats for mFileItem using the
                // current folder path. The width and height read next come from mFileItem after
                // this call.
                ListController.getMediaFileStat(VideoTranscodeSettingsActivity.this.getApplicationContext(), mSession, CommonResource.getCurrentFolderPath(), null, mFileItem);

                // 0 means the resolution is unknown and every choice stays enabled
                final int fileItemResolution = QCL_FirmwareParserUtil.compareNASFWversion("4.1.1", mSession.getFirmwareVersion()) >= 0 ?
                        Math.min(mFileItem.getWidth(), mFileItem.getHeight()) : 0;

                // Visibility, enabled and checked state may only be changed on the UI thread, so
                // the result of the background work is applied here.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mCheckBox240p != null) {
                            mCheckBox240p.setVisibility(View.VISIBLE);
                            // A box is disabled and unchecked when its resolution is above the
                            // file's shorter side, unless that side is unknown (0). For example,
                            // with 720, the 240, 360, 480 and 720 boxes stay enabled and 1080 is
                            // turned off, while a resolution equal to the side is still allowed.
                            if (fileItemResolution < 240 && fileItemResolution != 0) {
                                // Unchecking matters along with disabling, because both the
                                // confirm handler and validateChoices read only the checked state,
                                // not whether a box is enabled.
                                mCheckBox240p.setEnabled(false);
                                mCheckBox240p.setChecked(false);
                            }
                            else {
                                mCheckBox240p.setEnabled(true);
                            }
                        }

                        if (mCheckBox360p != null) {
                            mCheckBox360p.setVisibility(View.VISIBLE);
                            if (fileItemResolution < 360 && fileItemResolution != 0) {
                                mCheckBox360p.setEnabled(false);
                                mCheckBox360p.setChecked(false);
                            }
                            else {
                                mCheckBox360p.setEnabled(true);
                            }
                        }

                        if (mCheckBox480p != null) {
                            mCheckBox480p.setVisibility(View.VISIBLE);
                            if (fileItemResolution < 480 && fileItemResolution != 0) {
                                mCheckBox480p.setEnabled(false);
                                mCheckBox480p.setChecked(false);
                            }
                            else {
                                mCheckBox480p.setEnabled(true);
                            }
                        }

                        if (mCheckBox720p != null) {
                            mCheckBox720p.setVisibility(View.VISIBLE);
                            if (fileItemResolution < 720 && fileItemResolution != 0) {
                                mCheckBox720p.setEnabled(false);
                                mCheckBox720p.setChecked(false);
                            }
                            else {
                                mCheckBox720p.setEnabled(true);
                            }
                        }

                        if (mCheckBox1080p != null) {
                            mCheckBox1080p.setVisibility(View.VISIBLE);
                            if (fileItemResolution < 1080 && fileItemResolution != 0) {
                                mCheckBox1080p.setEnabled(false);
                                mCheckBox1080p.setChecked(false);
                            }
                            else {
                                mCheckBox1080p.setEnabled(true);
                            }
                        }
                        // Dismisses the dialog only after every box has been updated, so the user
                        // cannot pick a resolution before the limits are applied.
                        mWaitingDialogHandler.sendEmptyMessage(2);
                    }
                });
            }
        }).start();
    }
}
