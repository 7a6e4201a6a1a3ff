/*
 * Backs the global settings screen. Values are read from the "qsync_preferences" and
 * "qgenie_initial_setting" SharedPreferences and bound into checkboxes, switches and summary
 * labels. Each user change is written back with commit(), and several are also mirrored into
 * static SystemConfig fields. onStart marks the fragment running and calls startInit, which finds
 * the views, fills the labels, draws the QID account rows, calls init, and routes the clicks of a
 * fixed list of rows to the single dispatcher listItemClickEvent, which calls the per-setting
 * listeners and dialogs. onResume refreshes the size, auto-upload and folder-sync sections and
 * honours scroll requests set beforehand. Background threads for avatar download, QID sign-out,
 * cache size and the retry of size-limited sync items hand their results back to the UI thread
 * through handlers or runOnUiThread.
 */
package com.zendavel.qsyncpro.globalsettings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import com.zendavel.qsyncpro.Interface.IDrawerSetInfo;
import com.zendavel.qsyncpro.Interface.IServer;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonActionBarActivity;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.IFDEF;
import com.zendavel.qsyncpro.common.SystemConfig;
import com.zendavel.qsyncpro.common.broadcastreceiver.ExternalStorageReceiver;
import com.zendavel.qsyncpro.common.util.CacheParse;
import com.zendavel.qsyncpro.common.util.FailedReason;
import com.zendavel.qsyncpro.common.util.ItemProcessListenerInterface;
import com.zendavel.qsyncpro.commonModule.CommonDrawerActivity;
import com.zendavel.qsyncpro.commonType.QsyncStorageInfo;
import com.zendavel.qsyncpro.controller.FileController;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.editserver.EditServerActivity;
import com.zendavel.qsyncpro.nasfilelist.BaseFileListFragment;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncPairManager;
import com.zendavel.qsyncpro.preference.PreferenceActivity;
import com.zendavel.qsyncpro.qid.QidLoginActivity;
import com.zendavel.qsyncpro.serverlogin.ChoosePhotoAutoUploadServer;
import com.zendavel.qsyncpro.settings.SettingsManager;
import com.zendavel.qsyncpro.transferstatus.SessionManager;
import com.zendavel.qsyncpro.transferstatus.SyncFileManager;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.zendavel.qsyncpro.transferstatus.TransferManager;
import com.zendavel.qsyncpro.transferstatus.TransferStatusDefineValue;
import com.zendavel.qsyncpro.transferstatus.TransferTaskParam;
import com.zendavel.tutkcontroller.VlinkController1_1;
import com.lanmetro.base.ui.activity.debuglog.QBU_DevelopFragment;
import com.lanmetro.base.ui.activity.startupwizard.region.QBU_RegionSettingActivity;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;
import com.lanmetro.base.ui.widget.dialog.QBU_MessageDialog;
import com.lanmetro.base.ui.widget.dialog.QBU_UtilViewHolder;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogMgr;
import com.lanmetro.base.wrapper.loginmanager.cloud.QBW_CloudLinkInfoManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.base.wrapper.qid.QBW_QidDetailActivity2;
import com.lanmetro.common.library.database.QCL_QidInfoDatabaseManager;
import com.lanmetro.common.library.database.data.QCL_DeviceAlbumItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.login.QCL_CloudInfo;
import com.lanmetro.common.library.login.QCL_CloudUtil;
import com.lanmetro.common.library.sdcard.QCL_StorageHelper;
import com.lanmetro.common.library.startupwizard.QCL_RegionUtil;
import com.lanmetro.common.library.util.QCL_ABI_Helper;
import com.lanmetro.common.library.util.QCL_FileSizeConvert;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.debugtools.DebugToast;
import com.lanmetro.debugtools.LogReporter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * The file-list hooks inherited from BaseFileListFragment are overridden below with empty bodies
 * or fixed return values. The screen content comes from R.layout.fragment_global_settings, and the
 * settings are bound in startInit rather than in init(ViewGroup).
 */
public class GlobalSettingsFragment extends BaseFileListFragment {
    /**
     * Tag values set on the change buttons and read back with an int cast in
     * changePhotoAutoUploadEvent and buttonFolderSyncEvent to tell which section a click came
     * from. EVENT_QNAP and EVENT_QGENIE also decide which album-policy field showSelectAlbum
     * fills.
     */
    private static final int EVENT_QNAP = 0;
    private static final int EVENT_QGENIE = 1;
    private static final int EVENT_OPENIN = 2;
    private static final int EVENT_FOLDERSYNC_CHANGE = 3;
    private static final int EVENT_FOLDERSYNC_RESET = 4;
    /**
     * Static, so it is shared by every instance of this fragment. onStart sets it and onStop
     * clears it. mOnSetFolderSync checks it before touching the UI, and isRunning() exposes it to
     * other code.
     */
    private static boolean mIsRunning = false;
    /**
     * Both preference handles are null until startInit runs from onStart. Every listener below
     * dereferences them, so no handler may fire before the fragment has started.
     */
    SharedPreferences preferences;
    SharedPreferences mPreferencesForQGenie;
    TextView cache_size;
    boolean mPaused = false;
    /**
     * Mirrors "pause_qgenie_photo_auto_upload" == 1. It is refreshed each time
     * updatePhotoAutoUploadLayout sees a qgenie auto-upload server.
     */
    boolean mQGenieAutoUploadPaused = false;
    private boolean mInitFinish = false;
    /**
     * Album policies chosen in showSelectAlbum: 1 means all content, 2 the camera roll only, 3 a
     * custom folder. Both stay 0 until the user picks one. onResume copies the matching one into
     * "auto_upload_select_folder" or "auto_upload_select_folder_qgenie" when the upload-confirm
     * handshake fires.
     */
    private int mServerAutoUploadSelectAlbumpolicy = 0;
    private int mQgenieAutoUploadSelectAlbumpolicy = 0;
    /**
     * Set to UPDATE_OVERWRITE_POLICY_DOWNLOAD by changeForDownloads just before it shows the
     * rule-change dialog.
     */
    private int mOverwritePolicyUpdateMode = 0;

    private final static int UPDATE_OVERWRITE_POLICY_UPLOAD = 0;
    private final static int UPDATE_OVERWRITE_POLICY_DOWNLOAD = 1;

    /**
     * Public static handshake read once in onResume. When mShowUploadAllPhotoConfirm is true, the
     * auto-upload reset keys are written for the target picked by mUploadFromNAS (true for the NAS
     * keys, false for the qgenie keys). Afterwards both flags go back to false and true, so the
     * reset cannot repeat on the next resume.
     */
    public static boolean mShowUploadAllPhotoConfirm = false;
    public static boolean mUploadFromNAS = true;
    CheckBox checkBoxAutoLogin;
    CheckBox checkBoxShowTransferStatusNotification;
    SwitchCompat switchCompatShowHiddenFiles;
    CheckBox checkBoxWebDav;
    CheckBox checkBoxEnableDebugMessage;
    CheckBox checkBoxUseOriginalFilename;
    CheckBox checkBoxUseOriginalFilenameQGenie;
    CheckBox checkBoxDisplayPhotoThumbOnListing;
    CheckBox checkBoxTextMarquee;
    SwitchCompat SwitchCompatSmartDelete;
    SwitchCompat switchCompatViewer360Upload;
    View mAutoUploadPhotosFromPhotoGalleryContainer;
    View mAutoUploadPhotosInfoContainer;
    View mAutoUploadPhotosInfoContainerQGenie;
    /**
     * Summary labels of the auto-upload sections. The unsuffixed ones belong to the NAS section
     * and the QGenie-suffixed ones to the qgenie section; updatePhotoAutoUploadLayout fills the
     * latter from the qgenie auto-upload server.
     */
    TextView photoautouploadserverTextView, photoautouploadserverTextViewQGenie, photoautouploadselectalbumTextView, photoautouploadselectalbumTextViewQGenie, photoautouploadfolderTextView, photoautouploadfolderTextViewQGenie;
    @Deprecated
    TextView shareFromOtherAppserverTextView, shareFromOtherAppfolderTextView;
    Button pauseresumeButton, pauseResumeButtonQGenie, changeButton, changeButtonQGenie, changeButtonOpenin, foldersyncResetButton, foldersyncRescanButton, foldersyncchangeButton;
    View mSetupNowFrameLayout, setupnowFrameLayoutQGenie, mSetupNowFrameLayoutOpenin;
    TextView local_folder_size_text;
    LinearLayout linearLayoutWebDav, mLinearLayoutResetAllWarningMessages;
    ConstraintLayout mLinearLayoutViewer360Enable;
    View mShareFromOtherAppContainer, mShareFromOtherAppInfoContainer;
    private String mPrevoiusDownloadFolderPath = "";
    private String mVideoResolutionString = "";
    private String mVideoPlayerString = "";
    /**
     * Holds the folder returned by the folder-sync chooser callback. onActivityResult hands it to
     * doRequestCodeChooseDocumentFolder when request code 100 comes back, so the chooser must run
     * before that result arrives.
     */
    private String mChooseFolder = "";
    private SwitchCompat switchCompatWifiOnly, switchCompatChargingOnly;
    private LinearLayout manageQIDUI = null;
    private View signinQID = null;
    /**
     * Tracks the account rows currently added to manageQIDUI, one entry per QID in the database.
     * updateQidAccountUI removes every tracked view and clears the list before inflating new rows,
     * so repeated refreshes do not stack duplicate rows.
     */
    private ArrayList<QID_AccountViewInfo> mQIDAccountListMap = new ArrayList<>();
    private AlertDialog mQidSignoutDialog = null;
    /**
     * Worker created by signOutQidAccount. It is replaced on each sign-out and is not joined
     * anywhere in this class.
     */
    private Thread mSignoutQidThread = null;
    /**
     * Created lazily in startInit, and re-created inside the sign-out thread if still null, so a
     * single instance serves every sign-out.
     */
    private VlinkController1_1 mVlinkController = null;
    /**
     * Waiting-dialog handler from QBU_DialogManagerV2. signOutQidAccount sends message 1 before
     * the worker starts and message 2 once the account list has been redrawn. If this handler is
     * missing, the sign-out is skipped entirely.
     */
    private Handler mProgressHandler = null;

    /**
     * Scroll requests are set through the public setters before the fragment resumes. onResume
     * consumes each one once: it resets the flag and posts a smooth scroll to the matching row.
     */
    private boolean mIsBackToFinish = true;
    private boolean mIsScrollToFileSizeLimit = false;
    private boolean mIsScrollToQuota = false;
    private boolean mIsScrollToSmartDelete = false;

    /**
     * Reflects SystemConfig.PIN_THE_LEFT_PANEL rather than a preference read. pinTheLeftPanelEvent
     * keeps the flag, the preference and this checkbox in step.
     */
    CheckBox mCheckBoxPinTheLeftPanel = null;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment. The
     * avatar-download worker sends message 0 here, so updateQidAccountUI touches views on that
     * thread and not on the worker. The message content is ignored.
     */
    public Handler updateQIDUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                updateQidAccountUI();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Opens the detail page of the QID whose id was stored as the row's tag in updateQidAccountUI.
     * It is launched with REQUEST_CODE_QID_LOGOUT, and that result branch in onActivityResult
     * reads ACCOUNT_INFO and KEEP_LOGOUT_DEVICE and calls signOutQidAccount.
     */
    private View.OnClickListener qidDetailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String imgQid = "";
            if (v != null) {
                // The tag is expected to be the QID string. With a null view the empty id is sent,
                // and a later sign-out with that id returns at its first guard.
                imgQid = (String) v.getTag();
            }
            Intent intent = new Intent();
            intent.putExtra("ACCOUNT_INFO", imgQid);
            intent.putExtra("SHOW_BTN_DELETE", false);
            intent.putExtra("SHOW_BTN_MODIFY", true);
            intent.setClass(mActivity, QBW_QidDetailActivity2.class);
            // Started on the activity, so the result reaches the activity's onActivityResult. The
            // REQUEST_CODE_QID_LOGOUT branch of this fragment acts on it only when the activity
            // passes the result on.
            mActivity.startActivityForResult(intent, SystemConfig.REQUEST_CODE_QID_LOGOUT);
        }
    };

    /**
     * Opens the QID login screen with both LOGIN_ANOTHER_QID and IS_INIT_LOGIN_QID false. The
     * REQUEST_CODE_QID_LOGIN result only produces a debug toast. The account list is redrawn by
     * the next startInit, which runs on the following onStart.
     */
    private View.OnClickListener manageQIDEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(mActivity, QidLoginActivity.class);
            intent.putExtra("LOGIN_ANOTHER_QID", false);
            intent.putExtra("IS_INIT_LOGIN_QID", false);
            mActivity.startActivityForResult(intent, SystemConfig.REQUEST_CODE_QID_LOGIN);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Layout inflated by the base class into the root that init(ViewGroup) later receives.
     * startInit and init look up every widget by id inside this layout.
     */
    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.fragment_global_settings;
    }


    /**
     * This string is the key under which init registers the external-storage listener and deinit
     * removes it. Both sides must produce the same value, or the callback outlives the fragment.
     */
    @Override
    protected String getFragmentUniqueID() {
        return "GlobalSettingsFragment";
    }

    /**
     * Runs before the settings are bound. It keeps the root view and activity, takes the server
     * only when the activity implements IServer (otherwise mServer keeps whatever value it had),
     * and turns on options-menu callbacks. Returning true lets the base class continue.
     */
    @Override
    protected boolean init(ViewGroup rootView) {
        mRootView = rootView;
        mActivity = getActivity();

        if (mActivity instanceof IServer) {
            mServer = ((IServer) mActivity).getServer();
        }

        setHasOptionsMenu(true);

        return true;
    }

    /**
     * Counterpart of the registration at the end of init(). It removes the SD-card mount and eject
     * callback so the receiver stops calling back into a finished fragment.
     */
    @Override
    protected void deinit() {
        ExternalStorageReceiver.getInstance().removeExternalStorageListenerCallback(getFragmentUniqueID());

    }

    /**
     * This screen adds no menu items, so all the menu hooks below do nothing and
     * doOptionsItemSelected reports every item as unhandled.
     */
    @Override
    protected boolean hasFragmentOptionsMenu() {
        return false;
    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {

    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {
        return false;
    }

    /**
     * The action bar shows the "setting" string with no subtitle.
     */
    @Override
    public String getActionBarTitleString() {
        return getString(R.string.setting);
    }

    @Override
    public String getActionBarSubtitleString() {
        return null;
    }

    /**
     * The list-change and configuration hooks required by the base class do nothing here; the
     * screen is refreshed through onResume and the explicit update methods instead.
     */
    @Override
    protected void onListNotifyDataSetChanged() {

    }

    @Override
    protected void onListNotifyChanged(boolean recursive) {

    }

    @Override
    protected void doConfigurationChanged(Configuration newConfig) {

    }

    /**
     * Returning false leaves back handling to the host activity.
     */
    @Override
    public boolean processBackPressed() {
        return false;
    }

    /**
     * Nothing is saved on pause. Each setting is already committed at the moment it changes.
     */
    @Override
    public void onPause() {
        super.onPause();


        DebugLog.log("onPause");
    }

    /**
     * Runs after onStart, so startInit has already bound the preferences and views. The pending
     * upload-confirm reset runs first, then the download-folder, cache-size, auto-upload,
     * folder-sync, developer and region sections are refreshed, and last the one-shot scroll
     * requests are served. Each scroll block has its own try, so a failure in one does not skip
     * the others.
     */
    @Override
    public void onResume() {
        super.onResume();

        try {
            // The handshake is raised by code elsewhere before this fragment resumes. Reading it
            // here means the reset keys are written once per request.
            if (mShowUploadAllPhotoConfirm == true) {
                SharedPreferences.Editor editor = preferences.edit();
                // When mUploadFromNAS is false, the qgenie set of keys is reset. Each commit()
                // flushes everything put on the shared editor so far, so the keys land in the
                // order written: reset flag 1, existing-photos 0, pause 0, then the album policy
                // chosen in showSelectAlbum.
                if (mUploadFromNAS != true) { // for Qgenie
                    editor.putInt("reset_qgenie_photo_auto_upload", 1).commit();
                    editor.putInt("qgenie_photo_auto_upload_existing_photos", 0).commit();
                    editor.putInt("pause_qgenie_photo_auto_upload", 0).commit();
                    editor.putInt("auto_upload_select_folder_qgenie", mQgenieAutoUploadSelectAlbumpolicy).commit();

                    // A checkbox is inflated and bound to
                    // "qgenie_photo_upload_use_original_filename": a stored 1 shows it checked,
                    // and each toggle writes 1 or 0 back.
                    View view = View.inflate(mActivity, R.layout.checkbox_framelayout, null);
                    CheckBox checkBox = view.findViewById(R.id.checkbox);
                    if (checkBox != null) {
                        checkBox.setText(R.string.str_use_original_filename);
                        if (preferences.getInt("qgenie_photo_upload_use_original_filename", 0) == 1) {
                            checkBox.setChecked(true);
                        } else {
                            checkBox.setChecked(false);
                        }
                        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView,
                                                         boolean isChecked) {
                                DebugLog.log("isChecked: " + isChecked);
                                SharedPreferences.Editor editor = preferences.edit();
                                if (isChecked) {
                                    editor.putInt("qgenie_photo_upload_use_original_filename", 1).commit();
                                } else {
                                    editor.putInt("qgenie_photo_upload_use_original_filename", 0).commit();
                                }
                            }
                        });
                    }
                } else { // for NAS
                    // The NAS branch writes the same four settings under the unprefixed key names,
                    // using mServerAutoUploadSelectAlbumpolicy for the folder policy.
                    editor.putInt("reset_photo_auto_upload", 1).commit();
                    editor.putInt("photo_auto_upload_existing_photos", 0).commit();
                    editor.putInt("pause_photo_auto_upload", 0).commit();
                    editor.putInt("auto_upload_select_folder", mServerAutoUploadSelectAlbumpolicy).commit();

                    View view = View.inflate(mActivity, R.layout.checkbox_framelayout, null);
                    CheckBox checkBox = view.findViewById(R.id.checkbox);
                    if (checkBox != null) {
                        checkBox.setText(R.string.str_use_original_filename);
                        if (preferences.getInt("photo_upload_use_original_filename", 0) == 1) {
                            checkBox.setChecked(true);
                        } else {
                            checkBox.setChecked(false);
                        }
                        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView,
                                                         boolean isChecked) {
                                DebugLog.log("isChecked: " + isChecked);
                                SharedPreferences.Editor editor = preferences.edit();
                                if (isChecked) {
                                    editor.putInt("photo_upload_use_original_filename", 1).commit();
                                } else {
                                    editor.putInt("photo_upload_use_original_filename", 0).commit();
                                }
                            }
                        });
                    }
                }
                // Clearing the flag and restoring the NAS default here means the next resume does
                // nothing unless the handshake is raised again.
                mShowUploadAllPhotoConfirm = false;
                mUploadFromNAS = true;
            }
            // Rewrites the offline-folder size label. The cache size is computed on a worker
            // thread, so the label updates a moment after resume.
            updateDownloadFolderPathLayout();
            startGetCacheSizeThread();
            updatePhotoAutoUploadLayout();
            updateFolderSyncLayout();

            // The developer section follows LogReporter's decision on every resume, so a change
            // made elsewhere is picked up without a restart.
            LinearLayout development_layout = (LinearLayout) mRootView.findViewById(R.id.DevelopLayout);
            boolean bIsShowLogReport = LogReporter.isShowLogReportUI(getContext());
            if (development_layout != null) {
                development_layout.setVisibility(bIsShowLogReport ? View.VISIBLE : View.GONE);
            }

            updateRegionUI();
        } catch (Exception e) {
            DebugLog.log(e);
        } catch (Error e) {
            DebugLog.log(e);
        }

        try {
            // The flag is cleared before scrolling, so a later resume does not scroll again.
            if (mIsScrollToFileSizeLimit) {
                mIsScrollToFileSizeLimit = false;

                final View view = mRootView.findViewById(R.id.limit_transfer_file_size);
                // The cast assumes the layout root is a ScrollView. If it is not, the
                // ClassCastException is caught and printed, and the scroll is skipped.
                final ScrollView scrollView = (ScrollView) mRootView;
                // Posting defers the scroll until the views have been laid out, so getTop returns
                // the row's real position rather than 0.
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.smoothScrollTo(0, view.getTop());
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (mIsScrollToQuota) {
                mIsScrollToQuota = false;

                final View view = mRootView.findViewById(R.id.sync_use_quota);
                final ScrollView scrollView = (ScrollView) mRootView;
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.smoothScrollTo(0, view.getTop());
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (mIsScrollToSmartDelete) {
                mIsScrollToSmartDelete = false;
                // The smart-delete row sits inside a nested container. getTop is measured from the
                // direct parent, so the container's top is added to turn it into a scroll offset.
                final View itemInitBolder = mRootView.findViewById(R.id.global_setting_init_bottom_bolder);
                final View view = mRootView.findViewById(R.id.item_smart_delete);
                if (view != null) {
                    final ScrollView scrollView = (ScrollView) mRootView;
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.smoothScrollTo(0, itemInitBolder.getTop() + view.getTop());
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing the running flag makes mOnSetFolderSync skip its toast and layout refresh while the
     * screen is not visible.
     */
    @Override
    public void onStop() {
        super.onStop();
        mIsRunning = false;
    }


    /**
     * startInit runs on every start, so the views, labels and listeners are bound again each time
     * the fragment becomes visible, and changes made on other screens are picked up.
     */
    @Override
    public void onStart() {
        super.onStart();
        mIsRunning = true;
        startInit();
    }


    /**
     * Detaches the start-folder-sync callback installed at the end of init(), so SyncFileManager
     * stops calling into this destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        SyncFileManager.getInstance(mActivity).setSetStartFolderSync(null);
    }

    /**
     * Lets other classes check whether a settings screen is between onStart and onStop.
     */
    public static boolean isRunning() {
        return mIsRunning;
    }

    /**
     * Binds the whole screen and must run after init(ViewGroup) has stored the root and activity.
     * Preferences are opened first because every later step reads them. If a step in the try
     * throws, the rest of that block is skipped, but mInitFinish and the click wiring after the
     * catch still run.
     */
    private void startInit() {
        try {
            // Two separate preference files are used. "qsync_preferences" holds almost every
            // setting, while "qgenie_initial_setting" holds only the qgenie don't-show-again flags
            // that the reset-warnings row clears.
            preferences = mActivity.getSharedPreferences("qsync_preferences", android.content.Context.MODE_PRIVATE);
            mPreferencesForQGenie = mActivity.getSharedPreferences("qgenie_initial_setting", android.content.Context.MODE_PRIVATE);

            cache_size = (TextView) mRootView.findViewById(R.id.cache_size);
            checkBoxAutoLogin = mRootView.findViewById(R.id.checkBoxAutoLogin);
            switchCompatShowHiddenFiles = mRootView.findViewById(R.id.switchCompatShowHiddenFiles);
            checkBoxDisplayPhotoThumbOnListing = mRootView.findViewById(R.id.checkBox_DisplayPhotoThumbOnListing);
            checkBoxShowTransferStatusNotification = mRootView.findViewById(R.id.checkBoxShowTransferStatusNotification);
            checkBoxWebDav = mRootView.findViewById(R.id.checkBoxWebDav);
            checkBoxEnableDebugMessage = mRootView.findViewById(R.id.checkBoxEnableDebugMessage);
            // The labels come from stored indexes with defaults 0, 0 and 2. Each setter ignores an
            // index outside its string array and leaves the label unchanged.
            setFileSortByString((TextView) mRootView.findViewById(R.id.file_sort_by_text), preferences.getInt("file_list_sorting_type", 0));
            setSortOrderString((TextView) mRootView.findViewById(R.id.sort_order_text), preferences.getInt("file_list_sorting_direction", 0));
            setUploadAfterEditString((TextView) mRootView.findViewById(R.id.upload_after_edit_text), preferences.getInt("upload_after_edit", 2));

            // The checkbox shows the static flag, which is assumed to have been loaded from
            // "pin_the_left_panel" before this screen opens.
            mCheckBoxPinTheLeftPanel = (CheckBox) mRootView.findViewById(R.id.checkBox_pinTheLeftPanel);
            if (mCheckBoxPinTheLeftPanel != null) {
                mCheckBoxPinTheLeftPanel.setChecked(SystemConfig.PIN_THE_LEFT_PANEL);
            }

            switchCompatWifiOnly = mRootView.findViewById(R.id.switchCompatWifiOnly);
            switchCompatChargingOnly = mRootView.findViewById(R.id.switchCompatChargingOnly);
            checkBoxUseOriginalFilename = (CheckBox) mRootView.findViewById(R.id.checkBoxUseOriginalFilename);
            mAutoUploadPhotosFromPhotoGalleryContainer = mRootView.findViewById(R.id.auto_upload_photos_from_photo_gallery_container);
            mAutoUploadPhotosInfoContainer = mRootView.findViewById(R.id.auto_upload_photos_info_container);
            photoautouploadserverTextView = (TextView) mRootView.findViewById(R.id.photoautouploadserverTextView);
            photoautouploadfolderTextView = (TextView) mRootView.findViewById(R.id.photoautouploadfolderTextView);
            photoautouploadselectalbumTextView = (TextView) mRootView.findViewById(R.id.photoautouploadselectalbumTextView);

            //Added for QGenie Photo Auto Upload
            mAutoUploadPhotosInfoContainerQGenie = mRootView.findViewById(R.id.auto_upload_photos_info_container_qgenie);
            photoautouploadfolderTextViewQGenie = (TextView) mRootView.findViewById(R.id.photoautouploadfolderTextView_qgenie);
            photoautouploadserverTextViewQGenie = (TextView) mRootView.findViewById(R.id.photoautouploadserverTextView_qgenie);
            checkBoxUseOriginalFilenameQGenie = (CheckBox) mRootView.findViewById(R.id.checkBoxUseOriginalFilename_qgenie);
            photoautouploadselectalbumTextViewQGenie = (TextView) mRootView.findViewById(R.id.photoautouploadselectalbumTextView_qgenie);

            changeButton = (Button) mRootView.findViewById(R.id.changeButton);
            checkBoxTextMarquee = mRootView.findViewById(R.id.checkBox_TextMarquee);
            switchCompatViewer360Upload = mRootView.findViewById(R.id.switchCompatViewer360);
            mLinearLayoutViewer360Enable = mRootView.findViewById(R.id.viewer360_setting);
            SwitchCompatSmartDelete = mRootView.findViewById(R.id.switchCompatSmartDelete);

            mShareFromOtherAppContainer = mRootView.findViewById(R.id.share_from_other_app_container);
            mShareFromOtherAppInfoContainer = mRootView.findViewById(R.id.share_from_other_app_info_container);
            shareFromOtherAppserverTextView = (TextView) mRootView.findViewById(R.id.photoautouploadserverTextView_openin);
            shareFromOtherAppfolderTextView = (TextView) mRootView.findViewById(R.id.photoautouploadfolderTextView_openin);
            changeButtonOpenin = (Button) mRootView.findViewById(R.id.changeButton_openin);
            // Each tag is set before its listener. changePhotoAutoUploadEvent casts getTag() to
            // int, so a button without a tag would throw on click.
            if (changeButtonOpenin != null) {
                changeButtonOpenin.setTag(EVENT_OPENIN);
                changeButtonOpenin.setOnClickListener(changePhotoAutoUploadEvent);
            }
            mSetupNowFrameLayoutOpenin = mRootView.findViewById(R.id.setupnowFrameLayout_openin);

            if (changeButton != null) {
                changeButton.setTag(EVENT_QNAP);
                changeButton.setOnClickListener(changePhotoAutoUploadEvent);
            }
            changeButtonQGenie = (Button) mRootView.findViewById(R.id.changeButton_qgenie);
            if (changeButtonQGenie != null) {
                changeButtonQGenie.setTag(EVENT_QGENIE);
                changeButtonQGenie.setOnClickListener(changePhotoAutoUploadEvent);
            }
            mSetupNowFrameLayout = mRootView.findViewById(R.id.setupnowFrameLayout);
            setupnowFrameLayoutQGenie = mRootView.findViewById(R.id.setupnowFrameLayout_qgenie);

            local_folder_size_text = (TextView) mRootView.findViewById(R.id.Local_folder_size_text);

            // Init Sync interval
            int selectPos = preferences.getInt("auto_sync_interval_pos", 0);
            // The interval labels are built from two parallel arrays, values and units, joined by
            // position. The debug arrays are appended to both when the debug option is on, so the
            // two lists must keep equal lengths.
            List<String> limitIntrvalList = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.limit_intrvallist)));
            List<String> limitIntrvalUnitList = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.limit_intrvallist_unit)));

            if (IFDEF.DEBUG_ONLY.ENABLE_AUTOSYNC_DEBUG_OPTION) {
                limitIntrvalList.addAll(Arrays.asList(getResources().getStringArray(R.array.limit_intrvallist_debug)));
                limitIntrvalUnitList.addAll(Arrays.asList(getResources().getStringArray(R.array.limit_intrvallist_unit_debug)));
            }

            // When the debug option is off and the stored position lies past the base list,
            // checkSelectPosValid resets the stored interval to position 1. The label below is
            // still built from the position read above.
            checkSelectPosValid(selectPos);
            TextView autoSyncIntervalTextView = (TextView) mRootView.findViewById(R.id.auto_sync_interval_text);
            if (autoSyncIntervalTextView != null) {
                // Example: if position 2 holds the strings "15" and "min", the label reads
                // "<interval title> : 15 min". An out-of-range position throws here and is caught
                // at the end of startInit.
                autoSyncIntervalTextView.setText(getString(R.string.sett_auto_sync_interval_time) + " : " + limitIntrvalList.get(selectPos) + " " + limitIntrvalUnitList.get(selectPos));
            }
            initVideoPlaybackResolution();
            initVideoPlaybackPlayer();
            // Both helpers are created only once per fragment instance, even though startInit runs
            // on every onStart.
            if (mVlinkController == null) {
                mVlinkController = new VlinkController1_1(mActivity);
            }
            if (mProgressHandler == null) {
                mProgressHandler = QBU_DialogManagerV2.getWaitingDialogHandler(mActivity, "", false, null);
            }
            // Container into which updateQidAccountUI adds one row per QID, or the single sign-in
            // row when there are none.
            manageQIDUI = (LinearLayout) mRootView.findViewById(R.id.manage_qid);

            // The avatar worker starts first. The immediate updateQidAccountUI draws rows with
            // whatever icons are already cached, and the worker triggers a second redraw through
            // updateQIDUIHandler once it has downloaded the missing ones.
            getQidIconThread();
            updateQidAccountUI();

            // The migrate row is hidden here, although it is still listed in idList below and so
            // keeps a click listener.
            View migrateNASView = mRootView.findViewById(R.id.migrate_nas);
            if (migrateNASView != null) {
                migrateNASView.setVisibility(View.GONE);
            }
            // init() loads the remaining settings, including the switches and storage limits, and
            // registers the storage and folder-sync callbacks.
            init();

            // The transfer singleton is created on first use with the current server. The switch
            // and interval handlers call TransferManager.getInstance() and rely on it existing.
            if (TransferManager.getInstance() == null) {
                TransferManager.initialize(mActivity, mServer);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            DebugLog.log(ex);
        } catch (Error er) {
            DebugLog.log(er);
        }
        // Set outside the try, so it becomes true even when part of the binding failed.
        mInitFinish = true;
        preferences.edit();
        int size_pos = preferences.getInt("folder_size", 0);
        // Rows whose taps go to listItemClickEvent. setupnowFrameLayout_foldersync appears twice;
        // setting the same listener again has no further effect. Ids missing from the inflated
        // layout are skipped by the null check below.
        int idList[] = {
                R.id.folder_size,
                R.id.auto_sync_interval,
                R.id.setupnowFrameLayout_foldersync,
                R.id.folder_path, R.id.clear_cache,
                R.id.region_setting,
                R.id.filter_ext_file_name_setting,
                R.id.auto_login,
                R.id.browsing_photo_size,
                R.id.TextMarquee_setting,
                R.id.viewer360_setting,
                R.id.photo_display_with_thumbnail_lists,
                R.id.file_sort_by,
                R.id.sort_order,
                R.id.upload_after_edit,
                R.id.linearLayout_Webdav,
                R.id.video_quality,
                R.id.linearLayout_VideoPlaybackResolution,
                R.id.linearLayout_ShowDebugMessage,
                R.id.for_uploads,
                R.id.for_downloads,
                R.id.display_tansfer_notification_bar,
                R.id.playback_resolution,
                R.id.playback_player,
                R.id.setupnowbtn,
                R.id.setupnowbtn_qgenie,
                R.id.setupnowbtn_openin,
                R.id.auto_upload_photos_use_original_filename,
                R.id.auto_upload_photos_use_original_filename_qgenie,
                R.id.linearLayout_ResetAllWarningMessages,
                R.id.pinLeftPanel,
                R.id.preference_setting,
                R.id.share_from_other_app_container,
                R.id.setupnowFrameLayout_foldersync,
                R.id.switchCompatWifiOnly,
                R.id.switchCompatChargingOnly,
                R.id.device_space,
                R.id.external_sd_space,
                R.id.limit_transfer_file_size,
                R.id.switchCompatSmartDelete,
                R.id.migrate_nas
        };
        // Runs after init(), so for any id that linkSwitchCompatToOuterLayout already wired, this
        // setOnClickListener replaces that listener. viewer360_setting therefore ends up handled
        // by the listItemClickEvent case.
        for (int id : idList) {
            View view = mRootView.findViewById(id);
            // Switches are excluded because initSwitchCompat already routes their checked-change
            // events into listItemClickEvent. A tap on a switch toggles it, so a click listener on
            // it as well would run the same handler twice.
            if (view != null && !(view instanceof SwitchCompat)) {
                view.setOnClickListener(listItemClickEvent);
            }
        }

        // These rows are hidden on every start. checkInvisibleUi also recognises
        // upload_after_edit, but that id is not passed here.
        int visibilityId[] = {
                R.id.folder_path,
                R.id.linearLayout_Webdav,
                R.id.setup_qgenie
        };
        for (int id : visibilityId) {
            checkInvisibleUi(id);
        }
    }

    /**
     * Applies only when the debug interval option is off. A position greater than the base list
     * length is reset through checkAutoSyncIntervalSelected(1), which stores position 1 and starts
     * the 300000 ms (five minute) interval.
     */
    private void checkSelectPosValid(int selectPos) {
        String[] limitIntrvalList = getResources().getStringArray(R.array.limit_intrvallist);

        if (!(IFDEF.DEBUG_ONLY.ENABLE_AUTOSYNC_DEBUG_OPTION)) {
            if (selectPos > limitIntrvalList.length) {
                checkAutoSyncIntervalSelected(1);
            }
        }
    }

    /**
     * Asks SyncFileManager to stop every folder sync, with mOnSetFolderSync as the completion
     * callback. deleteRemoteFolder comes from the reset dialog's checkbox. The flags and the
     * refresh below happen only when the stop request was accepted.
     */
    @Deprecated
    private void StopFolderSyncAndUpdateUI(boolean deleteRemoteFolder) {
        if (SyncFileManager.getInstance(mActivity).StopAllFolderSync(null, mOnSetFolderSync, deleteRemoteFolder)) {
            // Setting "folder_sync_stopping" makes updateFolderSyncLayout disable the change and
            // reset buttons until something else clears it. The problem-dialog flag is cleared as
            // well.
            preferences.edit().putBoolean("folder_sync_stopping", true)
                    .putBoolean("folder_sync_problem_dialog_show", false).commit();
            // Posted to the UI thread because this method can be reached from a dialog callback;
            // the refresh is dropped if the activity has already been destroyed.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mActivity != null && !mActivity.isDestroyed()) {
                        updateFolderSyncLayout();
                    }
                }
            });
        }
    }

    /**
     * Downloads missing QID avatar files. The cursor over the local QID table is read on the UI
     * thread, and only when it has rows is a worker started. That worker takes over the cursor and
     * the database manager and closes both in its finally block. With no rows or no cursor they
     * are closed here, and no redraw message is sent.
     */
    public void getQidIconThread() {

        QCL_QidInfoDatabaseManager manager = null;
        try {
            // Opens "qsync_db" at version 4, the same arguments updateQidAccountUI uses to list
            // the accounts.
            manager = new QCL_QidInfoDatabaseManager(getActivity(), "qsync_db", null, 4);
            Cursor cu = manager.query();
            if (cu != null) {
                cu.moveToFirst();
                final Cursor qidCursor = cu;
                final QCL_QidInfoDatabaseManager qidManager = manager;
                final int count = qidCursor.getCount();
                // Rows exist, so the earlier moveToFirst left the cursor on the first record,
                // which the worker reads first.
                if (count > 0) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (count > 0) {
                                    while (true) {
                                        // The walk stops early when the activity is finishing or
                                        // the network is down. The finally block still closes the
                                        // cursor and the redraw message is still sent.
                                        if (getActivity().isFinishing() || !QCL_NetworkCheck.networkIsAvailable(getActivity())) {
                                            break;
                                        }
                                        String qid = qidCursor.getString(qidCursor.getColumnIndex("qid"));
                                        String qidAvatarLink = QCL_CloudUtil.getQIDAvatarLink(getActivity(), qid);
                                        File iconfile = QCL_CloudUtil.getQIDIconPath(getActivity(), qid);
                                        // Only absent icon files are fetched, so an avatar already
                                        // on disk is reused and never refreshed here.
                                        if (iconfile != null && !iconfile.exists()) {
                                            QCL_HelperUtil.getFileFromServer(iconfile, qidAvatarLink, false);
                                        }
                                        // Advancing and then testing isAfterLast ends the loop
                                        // after the last row has been processed. For 3 rows, rows
                                        // 1, 2 and 3 are handled and the third moveToNext ends it.
                                        qidCursor.moveToNext();
                                        if (qidCursor.isAfterLast()) {
                                            break;
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            } finally {
                                if (qidCursor != null) {
                                    qidCursor.close();
                                }
                                qidManager.close();
                            }
                            // Sent after the cleanup whether the walk finished or stopped early,
                            // so the account list is redrawn with whatever icons now exist.
                            updateQIDUIHandler.sendEmptyMessage(0);
                        }
                    }).start();
                } else {
                    qidCursor.close();
                    manager.close();
                }
            } else {
                manager.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Rebuilds the QID account area from the database. It removes the sign-in row and every
     * tracked account row, inflates a new row per QID, and adds the sign-in row back only when no
     * account was found. It changes views, so callers run it on the UI thread: startInit,
     * updateQIDUIHandler and the sign-out completion runnable.
     */
    private void updateQidAccountUI() {
        if (manageQIDUI == null) {
            return;
        }
        if (mQIDAccountListMap == null) {
            mQIDAccountListMap = new ArrayList<>();
        }
        Cursor cu = null;
        // Created outside the try so the finally block can always close it, together with any
        // cursor opened.
        QCL_QidInfoDatabaseManager manager = new QCL_QidInfoDatabaseManager(getActivity(), "qsync_db", null, 4);
        try {
            // The sign-in row is inflated once and reused. Removing it first matters because
            // adding a view that already has a parent throws IllegalStateException.
            if (signinQID == null) {
                signinQID = View.inflate(mActivity, R.layout.qbu_custom_setting_signin_qid_item, null);
            }
            if (manageQIDUI != null) {
                manageQIDUI.removeView(signinQID);
            }
            if (mQIDAccountListMap == null) {
                mQIDAccountListMap = new ArrayList<>();
            }
            cu = manager.query();
            if (cu != null) {
                cu.moveToFirst();
                int count = cu.getCount();
                // Old rows are removed before new ones are inflated, so each refresh leaves
                // exactly one row per current account.
                if (mQIDAccountListMap != null && mQIDAccountListMap.size() > 0) {
                    for (int i = 0; i < mQIDAccountListMap.size(); i++) {
                        View accountView = mQIDAccountListMap.get(i).getAccountView();
                        if (accountView != null) {
                            if (manageQIDUI != null) {
                                manageQIDUI.removeView(accountView);
                            }
                        }
                    }
                    mQIDAccountListMap.clear();
                }
                if (count > 0) {
                    while (true) {
                        String strQidItem = cu.getString(cu.getColumnIndex("qid"));
                        View accountView = View.inflate(mActivity, R.layout.qbu_custom_setting_qid_account_item, null);
                        QID_AccountViewInfo info = new QID_AccountViewInfo(strQidItem, accountView);
                        mQIDAccountListMap.add(info);
                        TextView tvitem = (TextView) accountView.findViewById(R.id.qid_account_info);
                        String nickName = QCL_CloudUtil.getNickInfo(getActivity(), strQidItem);
                        // A missing or empty nickname falls back to the raw QID string, so the row
                        // never shows blank text.
                        if (nickName == null || nickName.isEmpty()) {
                            nickName = strQidItem;
                        }
                        if (tvitem != null) {
                            tvitem.setText(nickName);
                        }

                        // The first character of the displayed name acts as a letter avatar. It is
                        // hidden below when an avatar image file exists.
                        StringBuffer nickNameTmp = new StringBuffer(nickName);
                        TextView sns = (TextView) accountView.findViewById(R.id.short_nickname);
                        if (sns != null) {
                            sns.setText(String.valueOf(nickNameTmp.charAt(0)));
                        }

                        ImageView img = (ImageView) accountView.findViewById(R.id.accout_img);
                        ImageView img_transparent = (ImageView) accountView.findViewById(R.id.accout_img_transparent);
                        if (img != null) {
                            File avatarFile = QCL_CloudUtil.getQIDIconPath(getActivity(), strQidItem);
                            // With an avatar file present, the decoded image replaces the letter
                            // and the transparent overlay is shown. Without one, the overlay is
                            // hidden and the letter stays.
                            if (avatarFile != null && avatarFile.exists()) {
                                img.setImageBitmap(BitmapFactory.decodeFile(avatarFile.getAbsolutePath()));
                                if (sns != null) {
                                    sns.setVisibility(View.GONE);
                                }
                                if (img_transparent != null) {
                                    img_transparent.setVisibility(View.VISIBLE);
                                }
                            } else {
                                if (img_transparent != null) {
                                    img_transparent.setVisibility(View.GONE);
                                }
                            }
                        }

                        LinearLayout infolayout = accountView.findViewById(R.id.qid_account_area);
                        if (infolayout != null) {
                            // The QID is stored as the tag so qidDetailClickListener knows which
                            // account's detail page to open.
                            infolayout.setTag(strQidItem);
                            infolayout.setOnClickListener(qidDetailClickListener);
                        }
                        // The for-each-row loop has the same shape as the avatar worker: process,
                        // moveToNext, and stop once isAfterLast.
                        manageQIDUI.addView(accountView);
                        cu.moveToNext();
                        if (cu.isAfterLast()) {
                            break;
                        }
                    }
                }
            }
            if (manageQIDUI != null) {
                // A tap on the sign-in row goes to manageQIDEvent, which ignores its view
                // argument, so null is passed.
                signinQID.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        manageQIDEvent.onClick(null);
                    }
                });
                // The sign-in row is added only when the account list is empty, after its label
                // has been set to the "add" string.
                if (mQIDAccountListMap == null || mQIDAccountListMap.size() == 0) {
                    TextView tvSignin = (TextView) signinQID.findViewById(R.id.qid_signin);
                    tvSignin.setText(getString(R.string.qid_add));
                    manageQIDUI.addView(signinQID);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cu != null) {
                cu.close();
            }
            manager.close();
        }
    }

    /**
     * Signs a QID out in the background. It returns quietly for an empty id and with a toast when
     * there is no network, and it does nothing at all if the progress handler was never created.
     * The waiting dialog is shown before the worker starts and hidden once the account list has
     * been redrawn.
     */
    private void signOutQidAccount(String qidAccount, boolean bisKeepDevice) {
        if (qidAccount == null || qidAccount.equals("")) {
            return;
        }
        if (!QCL_NetworkCheck.networkIsAvailable(mActivity)) {
            Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
            return;
        }
        if (mProgressHandler != null) {
            mProgressHandler.sendEmptyMessage(1);
        } else {
            return;
        }
        final String accountname = qidAccount;
        final boolean isKeepDevice = bisKeepDevice;
        // The worker looks up the account's servers, handles the keep-device choice, signs out
        // through the controller, clears the cloud link info of those servers, deletes the stored
        // cloud device list, and then returns to the UI thread.
        mSignoutQidThread = new Thread() {
            @Override
            public void run() {
                super.run();
                if (mVlinkController == null) {
                    mVlinkController = new VlinkController1_1(mActivity);
                }
                QBW_ServerController serverController = new QBW_ServerController(getContext());
                // The server list is captured before the sign-out, so the later link-info cleanup
                // still targets the servers tied to this account.
                ArrayList<QCL_Server> sl = serverController.getServerList(accountname);
                // When isKeepDevice is false, only a note dialog is shown. When it is true, the
                // QID data on each bound server is reset by clearCloudDeviceBelongType.
                if (!isKeepDevice) {
                    QBU_DialogManagerV2.showMessageDialog(mActivity, getString(R.string.str_note),
                            getString(R.string.message_qid_can_not_delete_device));
                } else {
                    clearCloudDeviceBelongType(accountname);
                }
                // The empty guard repeats the one at the top of the method, since the worker only
                // sees the captured copy of the id.
                if (accountname != null && !accountname.isEmpty()) {
                    QCL_CloudInfo cloudInfo = new QCL_CloudInfo("", accountname, "");
                    mVlinkController.signOutQid(cloudInfo, true);
                    QBW_CloudLinkInfoManager.getInstance().clearServerCloudLinkInfoByQid(sl);
                }
                // The account's stored cloud device list is deleted in either keep-device case.
                QCL_CloudUtil.deleteCloudDeviceListFromDB(getActivity(), accountname);
                if (mActivity != null) {
                    // The redraw and the message 2 that hides the waiting dialog run only while
                    // the activity is alive.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mActivity != null && !mActivity.isDestroyed()) {
                                updateQidAccountUI();
                                if (mProgressHandler != null) {
                                    mProgressHandler.sendEmptyMessage(2);
                                }
                            }
                        }
                    });
                }
            }
        };
        mSignoutQidThread.start();
    }

    /**
     * Resets the QID fields on each server bound to the given QID and saves each one without
     * changing the server order. An empty server list leaves the database untouched.
     */
    private void clearCloudDeviceBelongType(String qid) {
        QBW_ServerController sc = new QBW_ServerController(getContext());
        ArrayList<QCL_Server> sl = sc.getServerList(qid);
        for (int i = 0; i < sl.size(); i++) {
            sl.get(i).resetQIDInfo();
            sc.updateServerNoChangeOrderToDB(sl.get(i).getUniqueID(), sl.get(i));
        }
    }

    /**
     * The reference is cleared only when the dialog was showing. A dialog that is no longer
     * showing keeps its reference.
     */
    private void closeQidSignoutDialog() {
        if (mQidSignoutDialog != null && mQidSignoutDialog.isShowing()) {
            mQidSignoutDialog.dismiss();
            mQidSignoutDialog = null;
        }
    }

    /**
     * Both buttons simply close this non-cancelable dialog. The download rule itself was already
     * committed by changeForDownloads before the dialog appears.
     */
    private void showDialogTransferRuleChange() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setMessage(R.string.str_transfer_tasks_rule_change_message)
                .setCancelable(false)
                .setPositiveButton(R.string.str_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setNegativeButton(R.string.str_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Re-applies the transfer rules with the current network state, then shows a note. The two
     * flags say which switch changed, wifi or charging; the new values were committed to the
     * preferences by the caller beforehand.
     */
    private void showDialogRuleChange(boolean wifiOnly, boolean chargingOnly) {
        boolean isNetworkAvailible = QCL_NetworkCheck.isNetworkAvailable(getContext());
        TransferManager.getInstance().transferRuleBySettings(isNetworkAvailible, false, wifiOnly, chargingOnly);
        QBU_DialogManagerV2.showMessageDialog(mActivity, "", getString(R.string.str_wifi_only_rule_change_message));
    }

    /**
     * One dispatcher serves both row taps and switch changes. The first switch handles switch
     * views, which arrive through the checked-change listeners set in initSwitchCompat. The second
     * handles row ids from startInit's idList. A view id matches at most one case in each.
     */
    private View.OnClickListener listItemClickEvent = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // SwitchCompat Control
            switch (view.getId()) {
                case R.id.switchCompatWifiOnly:
                    if (switchCompatWifiOnly != null) {
                        wifiOnlySwitchCompactEvent.onClick(view);
                    }
                    break;
                case R.id.switchCompatChargingOnly:
                    if (switchCompatChargingOnly != null) {
                        chargingOnlySwitchCompactEvent.onClick(view);
                    }
                    break;

                case R.id.switchCompatShowHiddenFiles:
                    showHiddenFilesCheckBoxEvent.onClick(view);
                    break;
                case R.id.switchCompatSmartDelete:
                    smartDeleteEvent.onClick(view);
                    break;
                case R.id.switchCompatViewer360:
                    viewer360CheckBoxEvent.onClick(view);
                    break;
            }
            // For rows backed by a checkbox, the box is toggled before its handler runs, because
            // every handler reads isChecked() to decide what to store.
            switch (view.getId()) {
                case R.id.photo_display_with_thumbnail_lists:
                    if (checkBoxDisplayPhotoThumbOnListing != null) {
                        checkBoxDisplayPhotoThumbOnListing.setChecked(!checkBoxDisplayPhotoThumbOnListing.isChecked());
                        displayPhotoThumbOnListingCheckBoxEvent.onClick(checkBoxDisplayPhotoThumbOnListing);
                    }
                    break;
                // Toggling the switch also fires its checked-change listener, which routes to
                // viewer360CheckBoxEvent as well. That handler therefore runs twice, storing the
                // same new state both times.
                case R.id.viewer360_setting:
                    if (switchCompatViewer360Upload != null) {
                        switchCompatViewer360Upload.setChecked(!switchCompatViewer360Upload.isChecked());
                        viewer360CheckBoxEvent.onClick(null);
                    }
                    break;
                case R.id.auto_upload_photos_use_original_filename_qgenie:
                    if (checkBoxUseOriginalFilenameQGenie != null) {
                        checkBoxUseOriginalFilenameQGenie.setTag(EVENT_QGENIE);
                        checkBoxUseOriginalFilenameQGenie.setChecked(!checkBoxUseOriginalFilenameQGenie.isChecked());
                        useQGenieOriginalFilenameCheckBoxEvent.onClick(checkBoxUseOriginalFilenameQGenie);
                    }
                    break;
                case R.id.auto_upload_photos_use_original_filename:
                    if (checkBoxUseOriginalFilename != null) {
                        checkBoxUseOriginalFilename.setTag(EVENT_QNAP);
                        checkBoxUseOriginalFilename.setChecked(!checkBoxUseOriginalFilename.isChecked());
                        useOriginalFilenameCheckBoxEvent.onClick(checkBoxUseOriginalFilename);
                    }
                    break;
                case R.id.TextMarquee_setting:
                    if (checkBoxTextMarquee != null) {
                        checkBoxTextMarquee.setChecked(!checkBoxTextMarquee.isChecked());
                        textMarqueeCheckBoxEvent.onClick(null);
                    }
                    break;
                case R.id.auto_login:
                    if (checkBoxAutoLogin != null) {
                        checkBoxAutoLogin.setChecked(!checkBoxAutoLogin.isChecked());
                        autoLoginCheckBoxEvent.onClick(checkBoxAutoLogin);

                    }
                    break;
                case R.id.display_tansfer_notification_bar:
                    if (checkBoxShowTransferStatusNotification != null) {
                        checkBoxShowTransferStatusNotification.setChecked(!checkBoxShowTransferStatusNotification.isChecked());
                        showTransferStatusNotificationCheckBoxEvent.onClick(checkBoxShowTransferStatusNotification);
                    }
                    break;
                case R.id.linearLayout_Webdav:
                    if (checkBoxWebDav != null) {
                        checkBoxWebDav.setChecked(!checkBoxWebDav.isChecked());
                        webDavCheckBoxEvent.onClick(checkBoxWebDav);
                    }
                    break;
                case R.id.linearLayout_ShowDebugMessage:
                    if (checkBoxEnableDebugMessage != null) {
                        checkBoxEnableDebugMessage.setChecked(!checkBoxEnableDebugMessage.isChecked());
                        enableDebugMessageCheckBoxEvent.onClick(checkBoxEnableDebugMessage);
                    }
                    break;
                // Rows without a checkbox open a dialog or screen through their own listener. Most
                // of these listeners ignore the view passed to them.
                case R.id.auto_sync_interval:
                    mAutoSyncIntervalOnClickEvent.onClick(null);
                    break;
                case R.id.device_space:
                    deviceSpaceEvent.onClick(view);
                    break;
                case R.id.external_sd_space:
                    externalSDSpaceEvent.onClick(view);
                    break;
                // The limit-size, device-space and SD-space handlers receive the tapped row but
                // read only preferences and storage state.
                case R.id.limit_transfer_file_size:
                    limitTransferFileSizeEvent.onClick(view);
                    break;
                case R.id.pinLeftPanel:
                    pinTheLeftPanelEvent.onClick(null);
                    break;
                case R.id.folder_size:
                    folderSizeEvent.onClick(null);
                    break;
                case R.id.folder_path:
                    changeFolderPath();
                    break;
                case R.id.for_uploads:
                    chooseForUploads();
                    break;
                case R.id.for_downloads:
                    chooseForDownloads();
                    break;
                case R.id.browsing_photo_size:
                    chooseBrowsingPhotoSize();
                    break;
                case R.id.file_sort_by:
                    fileSortByEvent.onClick(null);
                    break;
                case R.id.sort_order:
                    sortOrderEvent.onClick(null);
                    break;
                case R.id.upload_after_edit:
                    uploadPolicyAfterEditEvent.onClick(null);
                    break;
                case R.id.video_quality:
                    videoQualityEvent.onClick(null);
                    break;
                case R.id.playback_player:
                    videoPlayerByEvent.onClick(null);
                    break;
                case R.id.playback_resolution:
                    videoResolutionByEvent.onClick(null);
                    break;
                case R.id.filter_ext_file_name_setting:
                    filterSettingsEvent.onClick(null);
                    break;
                case R.id.region_setting:
                    regionByEvent.onClick(null);
                    break;
                case R.id.clear_cache:
                    clearEvent.onClick(null);
                    break;
                case R.id.setupnowbtn:
                    setupPhotoAutoUploadEvent.onClick(null);
                    break;
                case R.id.setupnowbtn_openin:
                    setupShareFromOtherAppEvent.onClick(null);
                    break;
                // Reverses every suppressed warning: the two video flags go back to 1 and the
                // qgenie don't-show-again flags back to 0. These are exactly the values init tests
                // when it decides whether to show this row again, so the row stays hidden on later
                // starts until a warning is suppressed once more.
                case R.id.linearLayout_ResetAllWarningMessages:
                    if (mLinearLayoutResetAllWarningMessages != null) {
                        mLinearLayoutResetAllWarningMessages.setVisibility(View.GONE);
                    }
                    preferences.edit().putInt("show_realtime_transcode_warning_message", 1).commit();
                    preferences.edit().putInt("show_open_video_message", 1).commit();
                    //For QGenie
                    mPreferencesForQGenie.edit().putInt("qgenie_dont_show_again_wifi", 0).commit();
                    mPreferencesForQGenie.edit().putInt("qgenie_dont_show_again_admin", 0).commit();
                    QBU_DialogManagerV2.showMessageDialog(mActivity, "", getString(R.string.setup_is_complete));
                    break;
                // Opens PreferenceActivity with the current server. FLAG_ACTIVITY_CLEAR_TOP reuses
                // an existing instance in the task instead of stacking a new one.
                case R.id.preference_setting:
                    Intent intent_location = new Intent();
                    intent_location.putExtra("server", mServer);
                    intent_location.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent_location.setClass(mActivity, PreferenceActivity.class);
                    mActivity.startActivity(intent_location);
                    break;
                // Shows the migrate message with a positive action that does nothing.
                case R.id.migrate_nas:
                    QBU_DialogManagerV2.showAlertDialog(mActivity,
                            getString(R.string.migrate_to_another_nas),
                            0,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }, null);

                    break;
            }
        }
    };
    /**
     * Handles the folder-sync buttons, which are told apart by their int tag. CHANGE opens the
     * folder chooser and keeps the chosen path for onActivityResult. RESET asks for confirmation,
     * with an optional checkbox to also delete the remote folder.
     */
    private View.OnClickListener buttonFolderSyncEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A button without an Integer tag would throw here, so the tag must be set before this
            // listener is attached.
            int eventId = (int) v.getTag();
            switch (eventId) {
                case EVENT_FOLDERSYNC_CHANGE:
                    ChooseFolderWithPermission.gotoChooseFolderSyncDirectory(false, mActivity, mServer,
                                                        preferences,
                            new ChooseFolderWithPermission.IChooseFolderCallback() {

                                                                @Override
                                                                public void onChooseFolderResult(String currentPath, View.OnClickListener leftBtnListener) {
                                                                    mChooseFolder = currentPath;
                                                                }
                                                            });
                    break;
                case EVENT_FOLDERSYNC_RESET:
                    // A one-element array lets the checkbox callback update a value that the later
                    // confirm callback reads. Anonymous classes can only capture effectively final
                    // locals.
                    final boolean[] isCheckRemoveRemoteFolderSyncFolder = new boolean[]{false};
                    QBU_DialogManagerV2.showMessageDialog(mActivity, getResources().getString(R.string.warning)
                            , getResources().getString(R.string.notify_disable_sync_folder), true
                            , getString(R.string.notify_disable_sync_folder_with_delete_remote_folder, "Qsync/Mobile"),
                            new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    isCheckRemoveRemoteFolderSyncFolder[0] = isChecked;
                                }
                            },
                            android.R.string.yes,
                            android.R.string.no,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only the positive button stops the sync. The negative
                                    // listener is null, so cancelling leaves folder sync running.
                                    StopFolderSyncAndUpdateUI(isCheckRemoveRemoteFolderSyncFolder[0]);
                                }
                            },
                            null
                    );
                    break;
            }
        }
    };

    /**
     * Completion callback for stopping folder sync. updateError is passed to getMonitorServer
     * together with the FOLDER_SYNC ordinal to find the server. When an error was reported and
     * that server exists, the callback acquires a session and waits on the remote folder deletion
     * before refreshing the UI.
     */
    private SyncFileManager.OnSetFolderSync mOnSetFolderSync = new SyncFileManager.OnSetFolderSync() {
        @Override
        public void onStopFinish(String updateError, boolean processCompleted, boolean errorDetected) {
            QCL_Server qidServer = new QBW_ServerController(getContext()).getMonitorServer(updateError, TransferTaskParam.SyncType.FOLDER_SYNC.ordinal());
            if (qidServer == null) {
                DebugLog.log("Error @GlobalSettingFragment, server is null");
            }
            // A null server is only logged, and the UI is still refreshed below.
            if (errorDetected && qidServer != null) {
                QBW_CommandResultController _qbw_crc = new QBW_CommandResultController();
                QCL_Session session = SessionManager.getSingletonObject().acquireSession(qidServer, _qbw_crc);
                SyncFileManager syncFileManager = SyncFileManager.getInstance(getContext());
                // progressDialogHandler shows and hides the progress dialog for this wait, and it
                // ignores messages that do not arrive on the main looper.
                syncFileManager.WaitForDeleteFolderSyncFolder(session, progressDialogHandler, 10);
            }

            Activity _activity = getActivity();
            // Running is checked before posting and again inside the runnable, since onStop can
            // happen between the two.
            if (_activity != null && mIsRunning) {
                _activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null && !getActivity().isDestroyed() && mIsRunning) {
                            updateFolderSyncLayout();
                            Toast.makeText(mActivity, getString(R.string.setup_is_complete), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }
    };

    /**
     * Registered with SyncFileManager at the end of init() and removed in onDestroy. When a folder
     * sync finishes starting it refreshes the folder-sync section and shows the completion toast.
     * Unlike mOnSetFolderSync it does not check mIsRunning.
     */
    public SyncFileManager.OnSetFolderSync mOnSetStartFolderSync = new SyncFileManager.OnSetFolderSync() {
        @Override
        public void onStopFinish(String updateError, boolean processCompleted, boolean errorDetected) {
            Activity _activity = getActivity();
            if (_activity != null) {
                _activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null && !getActivity().isDestroyed()) {
                            updateFolderSyncLayout();
                            Toast.makeText(mActivity, getString(R.string.setup_is_complete), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }
    };

    /**
     * Setting up NAS auto-upload starts with choosing an album source. The choice is kept in
     * mServerAutoUploadSelectAlbumpolicy.
     */
    private View.OnClickListener setupPhotoAutoUploadEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showSelectAlbum(EVENT_QNAP);
        }
    };

    /**
     * Opens the server chooser in "OpenIn" mode, but only when at least one server is saved. With
     * none, the tap does nothing.
     */
    private View.OnClickListener setupShareFromOtherAppEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ArrayList<QCL_Server> list = new QBW_ServerController(getContext()).getServerList();
            if (list != null && list.size() > 0) {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("server", mServer);
                intent.putExtra("chooseFrom", "OpenIn");
                intent.setClass(mActivity, ChoosePhotoAutoUploadServer.class);
                startActivity(intent);
            }
        }
    };

    private View.OnClickListener doneEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    /**
     * Hides the row only when the id is one of these four; any other id is ignored.
     */
    private void checkInvisibleUi(int id) {
        if (id == R.id.folder_path
                || id == R.id.linearLayout_Webdav
                || id == R.id.setup_qgenie
                || id == R.id.upload_after_edit) {
            View view = mRootView.findViewById(id);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Offers 12 entries in a fixed order: indexes 0-4 are direct resolutions, 5-9 the same with
     * on-the-fly transcoding, 10 the original, and 11 "always ask". This order must match
     * setVideoResolutionByString and both conversion methods.
     */
    private View.OnClickListener videoResolutionByEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final String[] resolutionItems = new String[]{
                    getString(R.string.rule_video_quality_240p),
                    getString(R.string.str_rule_video_quality_360p),
                    getString(R.string.rule_video_quality_480p),
                    getString(R.string.str_rule_video_quality_720p),
                    getString(R.string.rule_video_quality_1080p),
                    getString(R.string.rule_video_quality_240p) + " (" + getString(R.string.on_the_fly_transcoding) + ")",
                    getString(R.string.str_rule_video_quality_360p) + " (" + getString(R.string.on_the_fly_transcoding) + ")",
                    getString(R.string.rule_video_quality_480p) + " (" + getString(R.string.on_the_fly_transcoding) + ")",
                    getString(R.string.str_rule_video_quality_720p) + " (" + getString(R.string.on_the_fly_transcoding) + ")",
                    getString(R.string.rule_video_quality_1080p) + " (" + getString(R.string.on_the_fly_transcoding) + ")",
                    getString(R.string.str_rule_video_quality_original),
                    getString(R.string.always_ask_me)};

            int previousSelect = 0;
            // When no resolution is remembered, "always ask" (index 11) is preselected; otherwise
            // the stored value is mapped back to its index.
            if (preferences.getInt("remember_video_playback_resolution", 0) != 1) {
                previousSelect = 11;
            } else {
                int previousSelection = preferences.getInt("video_playback_resolution", 0);
                previousSelect = convertResolutionToIndex(previousSelection);
            }


            final int prevSelected = previousSelect;

            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(R.string.video_playback_resolution);
            builder.setSingleChoiceItems(resolutionItems, previousSelect, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    // Re-picking the current entry leaves the dialog open. Only a different choice
                    // is saved and closes it.
                    if (prevSelected != item) {
                        setVideoResolutionByString((TextView) mRootView.findViewById(R.id.video_resolution_text), item);
                        int resolution = convertIndexToResolution(item);
                        // Example: picking index 7 stores 4099 and sets the remember flag to 1.
                        // Picking 11 maps to -1, which only clears the flag and leaves the last
                        // stored resolution in place.
                        if (resolution >= 0) {
                            preferences.edit().putInt("video_playback_resolution", resolution).commit();
                            preferences.edit().putInt("remember_video_playback_resolution", 1).commit();
                        } else {
                            preferences.edit().putInt("remember_video_playback_resolution", 0).commit();
                        }
                        dialog.dismiss();
                    }
                }
            });
            builder.setNegativeButton(R.string.cancel, null);

            AlertDialog alert = builder.create();
            alert.setCanceledOnTouchOutside(true);
            alert.show();
        }
    };

    /**
     * Label lookup for the resolution dialog. The array must list the same 12 entries in the same
     * order as resolutionItems, and an index outside 0-11 leaves the label unchanged.
     */
    private void setVideoResolutionByString(TextView txtView, int sel) {
        String[] stringArray = new String[]{
                getString(R.string.rule_video_quality_240p),
                getString(R.string.str_rule_video_quality_360p),
                getString(R.string.rule_video_quality_480p),
                getString(R.string.str_rule_video_quality_720p),
                getString(R.string.rule_video_quality_1080p),
                getString(R.string.rule_video_quality_240p) + " (" + getString(R.string.on_the_fly_transcoding) + ")",
                getString(R.string.str_rule_video_quality_360p) + " (" + getString(R.string.on_the_fly_transcoding) + ")",
                getString(R.string.rule_video_quality_480p) + " (" + getString(R.string.on_the_fly_transcoding) + ")",
                getString(R.string.str_rule_video_quality_720p) + " (" + getString(R.string.on_the_fly_transcoding) + ")",
                getString(R.string.rule_video_quality_1080p) + " (" + getString(R.string.on_the_fly_transcoding) + ")",
                getString(R.string.str_rule_video_quality_original),
                getString(R.string.always_ask_me)};

        if (sel < 0 || sel >= stringArray.length) {
            return;
        }

        if (txtView != null) {
            txtView.setText(stringArray[sel]);
        }
    }

    // Dialog index -> stored resolution value; 0x1000 marks on-the-fly transcoding, -1 means "always ask me"
    private int convertIndexToResolution(int index) {
        // Indexes 0-4 become 1-5, indexes 5-9 become 4097-4101, which is 0x1000 plus 1-5, and
        // index 10 becomes 0. For example, index 8 gives 4096 + 4 = 4100.
        int resolution;
        switch (index) {
            case 0:
                resolution = 1;
                break;
            case 1:
                resolution = 2;
                break;
            case 2:
                resolution = 3;
                break;
            case 3:
                resolution = 4;
                break;
            case 4:
                resolution = 5;
                break;
            case 5:
                resolution = 4097;
                break;
            case 6:
                resolution = 4098;
                break;
            case 7:
                resolution = 4099;
                break;
            case 8:
                resolution = 4100;
                break;
            case 9:
                resolution = 4101;
                break;
            case 10:
                resolution = 0;
                break;
            default:
                resolution = -1;
                break;
        }
        return resolution;
    }

    /**
     * Inverse of convertIndexToResolution. Any unknown stored value maps to 11, so the dialog
     * preselects "always ask" rather than a wrong resolution.
     */
    private int convertResolutionToIndex(int resolution) {
        int index;
        switch (resolution) {
            case 0:
                index = 10;
                break;
            case 1:
                index = 0;
                break;
            case 2:
                index = 1;
                break;
            case 3:
                index = 2;
                break;
            case 4:
                index = 3;
                break;
            case 5:
                index = 4;
                break;
            case 4097:
                index = 5;
                break;
            case 4098:
                index = 6;
                break;
            case 4099:
                index = 7;
                break;
            case 4100:
                index = 8;
                break;
            case 4101:
                index = 9;
                break;
            default:
                index = 11;
                break;
        }
        return index;
    }

    /**
     * Sets the resolution label at start-up from the stored value, splitting off the 0x1000
     * transcoding bit. If nothing is remembered, the label reads "always ask".
     */
    private void initVideoPlaybackResolution() {
        boolean transcode = false;

        if (preferences.getInt("remember_video_playback_resolution", 0) != 1) {
            TextView txtView = (TextView) mRootView.findViewById(R.id.video_resolution_text);
            if (txtView != null) {
                txtView.setText(getString(R.string.always_ask_me));
            }
        } else {
            int db_video_playback_resolution = preferences.getInt("video_playback_resolution", 0);
            // ORing the bit in and subtracting it afterwards removes it in both cases. A stored
            // 4099 gives 4099 - 4096 = 3, which is 480P with transcode true. A stored 3 gives 4099
            // - 4096 = 3, which is 480P without transcode.
            int sel = db_video_playback_resolution | 0x1000;
            if ((db_video_playback_resolution & 0x1000) > 0) {
                transcode = true;
            }

            sel = sel - 0x1000;
            switch (sel) {
                case 1:
                    mVideoResolutionString = "240P";
                    break;
                case 2:
                    mVideoResolutionString = "360P";
                    break;
                case 3:
                    mVideoResolutionString = "480P";
                    break;
                case 4:
                    mVideoResolutionString = "720P";
                    break;
                case 5:
                    mVideoResolutionString = "1080P";
                    break;
                default:
                    mVideoResolutionString = getResources().getString(R.string.str_rule_video_quality_original);
                    break;
            }
            // The transcoding suffix is added only to an actual resolution. A stored 0 or an
            // unknown value shows the original label with no suffix.
            if (!mVideoResolutionString.equals(getResources().getString(R.string.str_rule_video_quality_original)) && transcode) {
                mVideoResolutionString += (" ("
                        + getString(R.string.on_the_fly_transcoding)
                        + ")");
            }

            TextView txtView = (TextView) mRootView.findViewById(R.id.video_resolution_text);
            if (txtView != null) {
                txtView.setText(mVideoResolutionString);
            }

        }

    }

    /**
     * Player choices are stored as the dialog index itself, with 3 as the default. At start-up the
     * label comes from initVideoPlaybackPlayer's own string mapping, so R.array.video_player_lists
     * must use the same order for 0-3.
     */
    private View.OnClickListener videoPlayerByEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int previousSelect = preferences.getInt("video_playback_player", 3);
            final int prevSelected = previousSelect;


            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(R.string.video_playback_player);

            builder.setSingleChoiceItems(R.array.video_player_lists, previousSelect, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    if (prevSelected != item) {
                        setVideoPlayerByString((TextView) mRootView.findViewById(R.id.video_playback_player_text), item);
                        preferences.edit().putInt("video_playback_player", item).commit();
                        dialog.dismiss();
                    }
                }
            });
            builder.setNegativeButton(R.string.cancel, null);

            AlertDialog alert = builder.create();
            alert.setCanceledOnTouchOutside(true);
            alert.show();
        }
    };

    /**
     * Changes the label only when sel is a valid index into the player array.
     */
    private void setVideoPlayerByString(TextView txtView, int sel) {
        String[] list = getResources().getStringArray(R.array.video_player_lists);
        if (sel < 0 || sel >= list.length) {
            return;
        }

        if (txtView != null) {
            txtView.setText(list[sel]);
        }
    }

    /**
     * Maps 0, 1 and 2 to the app, the system player and another player. Any other stored value,
     * including the default 3, shows "always ask".
     */
    private void initVideoPlaybackPlayer() {
        int db_video_playback_player = preferences.getInt("video_playback_player", 3);

        TextView txtView = (TextView) mRootView.findViewById(R.id.video_playback_player_text);

        if (db_video_playback_player == 0) {
            mVideoPlayerString = getResources().getString(R.string.appName);
        } else if (db_video_playback_player == 1) {
            mVideoPlayerString = getResources().getString(R.string.android_system_native_player);
        } else if (db_video_playback_player == 2) {
            mVideoPlayerString = getResources().getString(R.string.other_video_player);
        } else {
            mVideoPlayerString = getResources().getString(R.string.always_ask_me);
        }

        if (txtView != null) {
            txtView.setText(mVideoPlayerString);
        }

    }

    /**
     * Offers five limits. The first four are byte counts, for example 1024 * 1024 * 200 =
     * 209715200 bytes, which the label shows through bytesToHuman. The last is Long.MAX_VALUE,
     * shown as "no limit". After saving, each paired folder-sync server gets a worker thread that
     * restarts the sync items held back by the size limit.
     */
    private View.OnClickListener limitTransferFileSizeEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final long[] limitValue = new long[]{
                    1024 * 1024 * 100L,
                    1024 * 1024 * 200L,
                    1024 * 1024 * 400L,
                    1024 * 1024 * 800L,
                    Long.MAX_VALUE};

            final String[] limitDisplayValue = new String[]{
                    QCL_FileSizeConvert.bytesToHuman(getContext(), limitValue[0]),
                    QCL_FileSizeConvert.bytesToHuman(getContext(), limitValue[1]),
                    QCL_FileSizeConvert.bytesToHuman(getContext(), limitValue[2]),
                    QCL_FileSizeConvert.bytesToHuman(getContext(), limitValue[3]),
                    getString(R.string.no_limited)};

            // Position 1, the 200 MB entry, matches the default that init writes when no limit is
            // stored yet.
            int previousSelection = preferences.getInt("limit_transfer_size_pos", 1);

            QBU_DialogManagerV2.showSingleChoiceDialog(mActivity,
                    getString(R.string.set_large_file_limit),
                    "",
                    limitDisplayValue,
                    previousSelection,
                    null,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int item) {
                            // Both the byte value and the dialog position are stored. init uses
                            // the position to tell the "no limit" entry (position 4) apart from
                            // real sizes.
                            long select = limitValue[item];
                            preferences.edit()
                                    .putLong("limit_transfer_size", select)
                                    .putInt("limit_transfer_size_pos", item)
                                    .commit();

                            String size = limitDisplayValue[item];

                            TextView rateTextView = (TextView) getActivity().findViewById(R.id.limitTransferRateText);
                            if (rateTextView != null) {
                                rateTextView.setText(size);
                            }

                            final QBW_ServerController serverController = new QBW_ServerController(mActivity);
                            // Only servers with folder pairs are revisited. A null set means no
                            // retry work is done.
                            Set<String> pairFolderServerUniqueIdSet = FolderSyncPairManager.getInstance(mActivity).getPairFolderServerUniqueIdSet();
                            if (pairFolderServerUniqueIdSet != null) {
                                for (final String serverUniqueId : pairFolderServerUniqueIdSet) {
                                    // A separate thread per server keeps the database reads and
                                    // restarts off the UI thread.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            QCL_Server server = serverController.getServer(serverUniqueId);
                                            ArrayList<FileItem> FolderSyncItems = TransferManager.getInstance().getDBTransferLimitTransferSizeList(server, TransferStatusDefineValue.TypeCode.TYPE_SYNC);
                                            if (FolderSyncItems != null) {
                                                for (FileItem tIt : FolderSyncItems) {
                                                    // The stored action type is an ordinal, converted
                                                    // back to a TypeCode through values(). An
                                                    // out-of-range value would throw inside that
                                                    // server's worker.
                                                    TransferManager.getInstance().getTransferService().startItem(TransferStatusDefineValue.TypeCode.values()[tIt.getActionType()], tIt);
                                                }
                                            }
                                        }
                                    }).start();
                                }
                            }
                        }
                    },
                    null,
                    true,
                    true);
        }
    };

    /**
     * Sets the quota for the external SD card. A total of -1 from QCL_StorageHelper means the card
     * is absent, so a toast is shown and no dialog opens. The options are the generated sizes plus
     * "no limit" appended at the end.
     */
    private View.OnClickListener externalSDSpaceEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            long externalSDAvailableSize = QCL_StorageHelper.getTotalSize(mActivity, false);
            if (externalSDAvailableSize == -1) {
                Toast.makeText(mActivity, getString(R.string.external_sd_was_removed), Toast.LENGTH_LONG).show();
                return;
            }

            final long limitValue[] = QsyncStorageInfo.createAvailableSizeOption(mActivity, false);
            final List<String> limitName = new ArrayList<>();
            for (int idx = 0; idx < limitValue.length; idx++) {
                limitName.add(QCL_FileSizeConvert.bytesToHuman(getActivity(), limitValue[idx]));
            }
            limitName.add(getString(R.string.no_limited));

            final QsyncStorageInfo qsyncStorageInfo = SettingsManager.getInstance().getQsyncStorageInfo();
            // Position 1 is preselected when no storage info has been saved yet.
            int previousSelection = 1;

            if (qsyncStorageInfo != null) {
                previousSelection = qsyncStorageInfo.externalSDDialogSelectIndex;
            }


            QBU_DialogManagerV2.showSingleChoiceDialog(mActivity,
                    getString(R.string.sd_setting_space),
                    "",
                    limitName.toArray(new String[0]),
                    previousSelection,
                    null,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (qsyncStorageInfo != null) {
                                qsyncStorageInfo.externalSDDialogSelectIndex = which;
                                // Picking the last entry (which == limitValue.length) stores the
                                // card's total as the selection. Selection equal to total is how
                                // the display recognises "no limit".
                                if (which < limitValue.length) {
                                    qsyncStorageInfo.externalSDSelectSize = limitValue[which];
                                } else {
                                    qsyncStorageInfo.externalSDSelectSize = externalSDAvailableSize;
                                }
                                // The total is refreshed on every choice, so the equality test
                                // stays valid even if the card's reported size changes.
                                qsyncStorageInfo.externalSDTotalSize = externalSDAvailableSize;

                                SettingsManager.getInstance().writeJsonQsyncStorageInfo();
                            }
                            updateExternalAndTotalSelectSizeDisplay();
                        }
                    },
                    null,
                    true,
                    true);
        }
    };

    /**
     * Same flow as the SD-card quota but for internal storage. There is no absent check, and the
     * device-space label is set directly from the picked entry's text before the shared SD and
     * total labels are refreshed.
     */
    private View.OnClickListener deviceSpaceEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            long internalSDAvailableSize = QCL_StorageHelper.getTotalSize(mActivity, true);
            final long limitValue[] = QsyncStorageInfo.createAvailableSizeOption(mActivity, true);
            final List<String> limitName = new ArrayList<>();
            for (int idx = 0; idx < limitValue.length; idx++) {
                limitName.add(QCL_FileSizeConvert.bytesToHuman(getActivity(), limitValue[idx]));
            }
            limitName.add(getString(R.string.no_limited));

            final QsyncStorageInfo qsyncStorageInfo = SettingsManager.getInstance().getQsyncStorageInfo();
            int previousSelection = 1;
            if (qsyncStorageInfo != null) {
                previousSelection = qsyncStorageInfo.internalSDDialogSelectIndex;
            }
            QBU_DialogManagerV2.showSingleChoiceDialog(mActivity,
                    getString(R.string.sd_setting_space),
                    "",
                    limitName.toArray(new String[0]),
                    previousSelection,
                    null,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (qsyncStorageInfo != null) {
                                qsyncStorageInfo.internalSDDialogSelectIndex = which;
                                // With three generated sizes, which == 3 is the appended "no
                                // limit" entry, so the internal total is stored as the selection.
                                if (which < limitValue.length) {
                                    qsyncStorageInfo.internalSDSelectSize = limitValue[which];
                                } else {
                                    qsyncStorageInfo.internalSDSelectSize = internalSDAvailableSize;
                                }
                                qsyncStorageInfo.internalSDTotalSize = internalSDAvailableSize;

                                SettingsManager.getInstance().writeJsonQsyncStorageInfo();
                            }
                            String size = "";
                            size = limitName.get(which);

                            TextView rateTextView = (TextView) getActivity().findViewById(R.id.device_space_size);
                            if (rateTextView != null) {
                                rateTextView.setText(size);
                            }

                            updateExternalAndTotalSelectSizeDisplay();

                        }
                    },
                    null,
                    true,
                    true);

        }
    };

    /**
     * Refreshes the SD-card quota label and the combined quota total. The total comes from
     * SettingsManager and is shown whether or not a card is present.
     */
    private void updateExternalAndTotalSelectSizeDisplay() {
        boolean isInsertExternalSD = ExternalStorageReceiver.getInstance().isInsertExternalSD(getContext());
        QsyncStorageInfo qsyncStorageInfo = SettingsManager.getInstance().getQsyncStorageInfo();
        long totalQsyncAvailableSize = SettingsManager.getInstance().getTotalQsyncAvailableSize(getContext());
        String size = "";
        if (isInsertExternalSD && qsyncStorageInfo != null) {
            // A selection equal to the total means the no-limit entry was picked.
            if (qsyncStorageInfo.externalSDTotalSize == qsyncStorageInfo.externalSDSelectSize) {
                size = getString(R.string.no_limited);
            } else {
                size = QCL_FileSizeConvert.bytesToHuman(mActivity, qsyncStorageInfo.externalSDSelectSize);
            }
        } else {
            // Without a card, or without stored info, zero bytes is shown whatever selection was
            // saved.
            size = QCL_FileSizeConvert.bytesToHuman(mActivity, 0L);
        }

        // The labels are looked up through the activity, so this needs the fragment to be
        // attached.
        TextView txtView = (TextView) getActivity().findViewById(R.id.external_sd_space_size);
        if (txtView != null) {
            txtView.setText(size);
        }
        TextView txtViewTotal = (TextView) getActivity().findViewById(R.id.sync_use_quota_total);
        if (txtViewTotal != null) {
            txtViewTotal.setText(QCL_FileSizeConvert.bytesToHuman(mActivity, totalQsyncAvailableSize));
        }
    }

    /**
     * Loads the settings not handled in startInit. Order matters: the switches are bound before
     * their rows are linked, storage labels are filled before the SD-card callback can refresh
     * them, and the folder-sync start callback is registered last.
     */
    private void init() {
        LinearLayout layoutPreference = (LinearLayout) mActivity.findViewById(R.id.preference);
        if (layoutPreference != null) {
            // The preference row is visible only while SyncFileManager has a login server.
            if (mActivity != null && SyncFileManager.getInstance(mActivity).getLoginServer() != null) {
                layoutPreference.setVisibility(View.VISIBLE);
            } else {
                layoutPreference.setVisibility(View.GONE);
            }
        }

        int size_pos = preferences.getInt("folder_size", 0);

        // Passing false only shows the stored rule and mirrors it into SystemConfig, without
        // toggling it.
        changeForUploads(false);
        changeForDownloads(false);
        changeBrowsingPhotoSize(false);

        // The label setter also copies the index into SystemConfig.VIDEO_QUALITY_RULE, so the
        // static value matches the preference after each start.
        int previousSelection = preferences.getInt("video_quality_rule", 2);
        setVideoQualityString((TextView) mRootView.findViewById(R.id.video_quality_text), previousSelection);
        // Only a stored 1 checks the box. Any other value, including an unexpected one, shows it
        // unchecked.
        int auto_login = preferences.getInt("auto_login", 0);
        if (auto_login == 1) {
            if (checkBoxAutoLogin != null) {
                checkBoxAutoLogin.setChecked(true);
            }
        } else {
            if (checkBoxAutoLogin != null) {
                checkBoxAutoLogin.setChecked(false);
            }
        }

        // The default of 1 means notifications count as enabled until the user turns them off.
        if (preferences.getInt("show_transfer_status_notification", 1) == 1) {
            if (checkBoxShowTransferStatusNotification != null) {
                checkBoxShowTransferStatusNotification.setChecked(true);
            }
        } else {
            if (checkBoxShowTransferStatusNotification != null) {
                checkBoxShowTransferStatusNotification.setChecked(false);
            }
        }

        // initSwitchCompat must run first. The row listeners from linkSwitchCompatToOuterLayout
        // only toggle the switches, and the stores are done by the checked-change listeners
        // attached in initSwitchCompat.
        initSwitchCompat();
        linkSwitchCompatToOuterLayout();

        // The 360 viewer row is hidden when the device supports the x86_64 ABI and shown
        // otherwise.
        if (QCL_ABI_Helper.isSupported("x86_64")) {
            if (mLinearLayoutViewer360Enable != null) {
                mLinearLayoutViewer360Enable.setVisibility(View.GONE);
            }
        } else {
            if (mLinearLayoutViewer360Enable != null) {
                mLinearLayoutViewer360Enable.setVisibility(View.VISIBLE);
            }
        }
        // With no saved storage info, the device-space, SD-card and total labels keep their layout
        // defaults until a quota is chosen or a card event arrives.
        QsyncStorageInfo qsyncStorageInfo = SettingsManager.getInstance().getQsyncStorageInfo();

        if (qsyncStorageInfo != null) {
            String size = "";
            // A selection equal to the total marks the "no limit" choice, as stored by
            // deviceSpaceEvent.
            if (qsyncStorageInfo.internalSDTotalSize == qsyncStorageInfo.internalSDSelectSize) {
                size = getString(R.string.no_limited);
            } else {
                size = QCL_FileSizeConvert.bytesToHuman(mActivity, qsyncStorageInfo.internalSDSelectSize);
            }
            TextView txtView = (TextView) getActivity().findViewById(R.id.device_space_size);
            if (txtView != null) {
                txtView.setText(size);
            }

            updateExternalAndTotalSelectSizeDisplay();
        }

        // Keyed by getFragmentUniqueID, so registering again on the next start replaces the
        // earlier callback rather than adding a second one.
        ExternalStorageReceiver.getInstance().setExternalStorageListenerCallback(getFragmentUniqueID(), new ExternalStorageReceiver.ExternalStorageListener() {
            @Override
            public void onSDCardMounted(String name, String path, boolean isInternalSD) {

                // The stored SD size is updated on the calling thread before the labels are
                // redrawn on the UI thread.
                SettingsManager.getInstance().updateExternalSDAvailableSize(getContext());

                runOnUiThread(new IRunOnUiThreadCallback() {
                    @Override
                    public void run() {
                        updateExternalAndTotalSelectSizeDisplay();
                    }
                });
            }

            @Override
            public void onSDCardEject(String path) {

                // On eject only the labels are redrawn. The stored SD size is left as it was, and
                // the display falls back to zero while no card is inserted.
                Activity _activity = getActivity();
                if (_activity != null) {
                    _activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null && !getActivity().isDestroyed()) {

                                updateExternalAndTotalSelectSizeDisplay();
                            }
                        }
                    });
                }

            }
        });


        // The first run seeds 209715200 bytes (1024 * 1024 * 200) at position 1, the same pair as
        // the second dialog entry, so the label and the dialog agree from the start.
        if (!preferences.contains("limit_transfer_size")) {
            preferences.edit()
                    .putLong("limit_transfer_size", 209715200L)
                    .putInt("limit_transfer_size_pos", 1)
                    .commit();

        }

        long value = preferences.getLong("limit_transfer_size", 209715200L);
        int limitTransferSizePos = preferences.getInt("limit_transfer_size_pos", 1);

        String size = "";
        // Position 4 holds Long.MAX_VALUE, which is shown as "no limit" instead of as a formatted
        // size.
        if (limitTransferSizePos == 4) {
            size = getString(R.string.no_limited);
        } else {
            size = QCL_FileSizeConvert.bytesToHuman(getActivity(), value);
        }

        TextView rateTextView = (TextView) getActivity().findViewById(R.id.limitTransferRateText);
        if (rateTextView != null) {
            rateTextView.setText(size);
        }

        // Both original-filename boxes follow their stored 1 or 0, defaulting to unchecked.
        if (preferences.getInt("photo_upload_use_original_filename", 0) == 1) {
            if (checkBoxUseOriginalFilename != null) {
                checkBoxUseOriginalFilename.setChecked(true);
            }
        } else {
            if (checkBoxUseOriginalFilename != null) {
                checkBoxUseOriginalFilename.setChecked(false);
            }
        }
        if (preferences.getInt("qgenie_photo_upload_use_original_filename", 0) == 1) {
            if (checkBoxUseOriginalFilenameQGenie != null) {
                checkBoxUseOriginalFilenameQGenie.setChecked(true);
            }
        } else {
            if (checkBoxUseOriginalFilenameQGenie != null) {
                checkBoxUseOriginalFilenameQGenie.setChecked(false);
            }
        }
        // The thumbnail flag is loaded into SystemConfig here with a default of 1, so listings
        // show thumbnails until the user turns them off.
        SystemConfig.DISPLAY_PHOTO_THUMB = preferences.getInt("display_photo_thumb_on_listing", 1);
        if (SystemConfig.DISPLAY_PHOTO_THUMB == 1) {
            if (checkBoxDisplayPhotoThumbOnListing != null) {
                checkBoxDisplayPhotoThumbOnListing.setChecked(true);
            }
        } else {
            if (checkBoxDisplayPhotoThumbOnListing != null) {
                checkBoxDisplayPhotoThumbOnListing.setChecked(false);
            }
        }
        if (preferences.getInt("filelist_text_marquee", 1) == 1) {
            if (checkBoxTextMarquee != null) {
                checkBoxTextMarquee.setChecked(true);
            }
        } else {
            if (checkBoxTextMarquee != null) {
                checkBoxTextMarquee.setChecked(false);
            }
        }

        // The WebDAV row is hidden just before its visibility is tested, so the nested block that
        // would load "webdav_enable" is skipped.
        linearLayoutWebDav = (LinearLayout) mRootView.findViewById(R.id.linearLayout_Webdav);
        if (linearLayoutWebDav != null) {
            linearLayoutWebDav.setVisibility(View.GONE);

            if (linearLayoutWebDav.getVisibility() != View.GONE) {
                SystemConfig.WEBDAV_TURNON = preferences.getInt("webdav_enable", 0);
                if (SystemConfig.WEBDAV_TURNON == 1) {
                    if (checkBoxWebDav != null) {
                        checkBoxWebDav.setChecked(true);
                    }
                } else {
                    if (checkBoxWebDav != null) {
                        checkBoxWebDav.setChecked(false);
                    }
                }
            }
        }

        // The debug-message row is hidden on every start.
        LinearLayout debugMessageLinearLayout = (LinearLayout) mRootView.findViewById(R.id.linearLayout_ShowDebugMessage);
        if (debugMessageLinearLayout != null) {
            debugMessageLinearLayout.setVisibility(View.GONE);
        }

        // These four flags decide whether the reset-warnings row appears. The video flags default
        // to 1 (warning shown) and the qgenie flags default to 0 (not suppressed).
        int show_realtime_transcode_warning_message = preferences.getInt("show_realtime_transcode_warning_message", 1);
        int show_open_video_message = preferences.getInt("show_open_video_message", 1);
        //For QGenie
        int qgenie_dont_show_again_wifi = mPreferencesForQGenie.getInt("qgenie_dont_show_again_wifi", 0);
        int qgenie_dont_show_again_admin = mPreferencesForQGenie.getInt("qgenie_dont_show_again_admin", 0);
        mLinearLayoutResetAllWarningMessages = (LinearLayout) mRootView.findViewById(R.id.linearLayout_ResetAllWarningMessages);
        // The row appears as soon as any warning is suppressed: a video flag at 0 or a qgenie flag
        // at 1. Those are the values the reset handler reverses.
        if (show_realtime_transcode_warning_message == 0 || show_open_video_message == 0 || qgenie_dont_show_again_wifi == 1 || qgenie_dont_show_again_admin == 1) {
            if (mLinearLayoutResetAllWarningMessages != null) {
                mLinearLayoutResetAllWarningMessages.setVisibility(View.VISIBLE);
            }
        } else {
            if (mLinearLayoutResetAllWarningMessages != null) {
                mLinearLayoutResetAllWarningMessages.setVisibility(View.GONE);
            }
        }

        // The download-rule row is hidden, although changeForDownloads still sets its label and
        // the matching SystemConfig value.
        LinearLayout uploadLinearLayout = (LinearLayout) mRootView.findViewById(R.id.for_downloads);
        if (uploadLinearLayout != null) {
            uploadLinearLayout.setVisibility(View.GONE);
        }

        LinearLayout development_layout = (LinearLayout) mRootView.findViewById(R.id.DevelopLayout);
        boolean bIsShowLogReport = LogReporter.isShowLogReportUI(this.getContext());
        if (development_layout != null) {
            development_layout.setVisibility(bIsShowLogReport ? View.VISIBLE : View.GONE);
        }
        // Tapping the developer heading opens QBU_DevelopFragment with a customer-portal action.
        // The fragment is pushed only into a CommonDrawerActivity or CommonActionBarActivity; in
        // any other host the tap does nothing.
        TextView tv_DEVELOPER_SECTION = (TextView) mRootView.findViewById(R.id.tv_DEVELOPER_SECTION);
        if (tv_DEVELOPER_SECTION != null) {
            tv_DEVELOPER_SECTION.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentActivity activity = getActivity();
                    QBU_DevelopFragment.OnCustomerPortal onCustomerPortal = new QBU_DevelopFragment.OnCustomerPortal() {
                        @Override
                        public void onStart() {
                            SyncUtils.openCustomerPortal(mServer, mActivity);
                        }
                    };
                    if (activity instanceof CommonDrawerActivity) {
                        QBU_DevelopFragment fragment = new QBU_DevelopFragment();
                        fragment.enableCustomerPortal(onCustomerPortal);
                        ((CommonDrawerActivity) activity).addFragmentToMainContainer(fragment, true);
                    } else if (activity instanceof CommonActionBarActivity) {
                        QBU_DevelopFragment fragment = new QBU_DevelopFragment();
                        fragment.enableCustomerPortal(onCustomerPortal);
                        ((CommonActionBarActivity) activity).addFragmentToMainContainer(fragment, true);
                    }
                }
            });
        }
        // Lets SyncFileManager report when a folder sync has started so the section refreshes.
        // onDestroy removes this callback again.
        SyncFileManager.getInstance(mActivity).setSetStartFolderSync(mOnSetStartFolderSync);
    }

    /**
     * Binds each switch to a boolean preference. The array holds triples of view id, key and
     * default, and the loop gathers the fields by i % 3. For example, i = 0, 1, 2 collect the wifi
     * id, "wifi_only" and false, and the switch is bound at i = 2.
     */
    private void initSwitchCompat() {
        // Triples of: switch view id, preference key, default value
        Object[] objectDetailArray = new Object[]{
                R.id.switchCompatWifiOnly,
                "wifi_only", false,
                R.id.switchCompatChargingOnly,
                "charging_only", false,
                R.id.switchCompatShowHiddenFiles,
                "show_hidden_files", false,
                R.id.switchCompatSmartDelete,
                "pref_global_setting_smart_delete", false,
                R.id.switchCompatViewer360,
                "show_viewer360", true
        };
        int prefId = -1;
        String prefName = "";
        boolean defaultValue = false;
        boolean currentValue = false;
        for (int i = 0, size = objectDetailArray.length; i < size; ++i) {
            // The default case cannot be reached, since i % 3 is always 0, 1 or 2.
            int pos = i % 3;
            switch (pos) {
                case 0:
                    prefId = (int) objectDetailArray[i];
                    break;
                case 1:
                    prefName = (String) objectDetailArray[i];
                    break;
                case 2:
                    defaultValue = (boolean) objectDetailArray[i];
                    break;
                default:
                    return;
            }
            if (pos == 2) {
                currentValue = preferences.getBoolean(prefName, defaultValue);
                SwitchCompat viewToChange = mRootView.findViewById(prefId);
                // A switch missing from the layout ends the whole method, so the triples listed
                // after it stay unbound.
                if (viewToChange == null || prefId == -1) {
                    return;
                }
                // The checked state is set before the listener is attached, so loading the stored
                // value does not trigger a write back or a rule-change dialog.
                viewToChange.setChecked(currentValue);
                viewToChange.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        listItemClickEvent.onClick(buttonView);
                    }
                });
            }
        }

    }

    /**
     * Lets a tap anywhere on a switch's row toggle that switch. The array alternates switch id and
     * row id, and each odd index is a row paired with the switch before it. Toggling fires the
     * switch's checked-change listener, which saves the value.
     */
    private void linkSwitchCompatToOuterLayout() {
        int idList[] = {
                R.id.switchCompatWifiOnly,
                R.id.item_network_transfer_status,
                R.id.switchCompatChargingOnly,
                R.id.item_device_charging_status,
                R.id.switchCompatShowHiddenFiles,
                R.id.show_hidden_files,
                R.id.switchCompatSmartDelete,
                R.id.item_smart_delete,
                R.id.switchCompatViewer360,
                R.id.viewer360_setting
        };

        for (int i = 0, size = idList.length; i < size; i++) {
            // For i = 1 the row item_network_transfer_status is paired with switchCompatWifiOnly
            // at i = 0.
            if ((i % 2) == 1) {
                ViewGroup parentView = mRootView.findViewById(idList[i]);
                if (parentView != null) {
                    final SwitchCompat switchCompact = mRootView.findViewById(idList[i - 1]);

                    // The viewer360_setting row listener set here is later replaced by
                    // listItemClickEvent in startInit, which toggles the same switch through its
                    // own case.
                    parentView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switchCompact.setChecked(!switchCompact.isChecked());
                        }
                    });
                }
            }
        }
    }

    /**
     * The size label is written first, and checkDownloadFolderSelectedSize then rewrites the part
     * before its "/" with the current folder_size limit.
     */
    private void updateDownloadFolderPathLayout() {
        showOfflineFolderSize();

        checkDownloadFolderSelectedSize(preferences.getInt("folder_size", 0));
    }

    /**
     * Shows or hides the auto-upload and share sections depending on whether any server is saved.
     * With servers, the gallery and share-info parts are hidden and the qgenie part shows either
     * its upload info or its setup button. Without servers, both outer containers are hidden.
     */
    private void updatePhotoAutoUploadLayout() {
        QBW_ServerController controller = new QBW_ServerController(getContext());
        ArrayList<QCL_Server> serverList = controller.getServerList();
        if (serverList != null && serverList.size() > 0) {
            if (mShareFromOtherAppContainer != null) {
                mShareFromOtherAppContainer.setVisibility(View.VISIBLE);
            }
            if (mAutoUploadPhotosFromPhotoGalleryContainer != null) {
                mAutoUploadPhotosFromPhotoGalleryContainer.setVisibility(View.GONE);
            }

            //QGenie info
            QCL_Server autoUplaodServerForQGenie = controller.getQGenieAutoUploadServer();

            // A qgenie auto-upload server exists, so its info is shown, the pause button text
            // follows the stored pause flag, and the setup button is hidden.
            if (autoUplaodServerForQGenie != null) {
                if (preferences.getInt("pause_qgenie_photo_auto_upload", 0) == 1) {
                    mQGenieAutoUploadPaused = true;
                    if (pauseResumeButtonQGenie != null) {
                        pauseResumeButtonQGenie.setText(getString(R.string.str_resume));
                    }
                } else {
                    mQGenieAutoUploadPaused = false;
                    if (pauseResumeButtonQGenie != null) {
                        pauseResumeButtonQGenie.setText(getString(R.string.str_pause));
                    }
                }

                if (preferences.getInt("qgenie_photo_upload_use_original_filename", 0) == 1) {
                    checkBoxUseOriginalFilenameQGenie.setChecked(true);
                } else {
                    checkBoxUseOriginalFilenameQGenie.setChecked(false);
                }

                if (mAutoUploadPhotosInfoContainerQGenie != null) {
                    mAutoUploadPhotosInfoContainerQGenie.setVisibility(View.VISIBLE);
                }

                // The default of 1 maps to "all content in the photo library" through
                // getSelectAlbumString.
                int selectfolderPolicy = preferences.getInt("auto_upload_select_folder_qgenie", 1);

                if (photoautouploadselectalbumTextViewQGenie != null) {
                    photoautouploadselectalbumTextViewQGenie.setText(getString(R.string.auto_upload_source) + ": " + getSelectAlbumString(selectfolderPolicy));
                }

                if (photoautouploadserverTextViewQGenie != null) {
                    photoautouploadserverTextViewQGenie.setText(getString(R.string.togobox) + ": " + autoUplaodServerForQGenie.getName());
                }

                if (photoautouploadfolderTextViewQGenie != null) {
                    photoautouploadfolderTextViewQGenie.setText(getString(R.string.str_destination_folder) + " " + autoUplaodServerForQGenie.getDisplayPhotoAutoUploadPath());
                }

                if (setupnowFrameLayoutQGenie != null) {
                    setupnowFrameLayoutQGenie.setVisibility(View.GONE);
                }
            } else {
                if (mAutoUploadPhotosInfoContainerQGenie != null) {
                    mAutoUploadPhotosInfoContainerQGenie.setVisibility(View.GONE);
                }

                if (setupnowFrameLayoutQGenie != null) {
                    setupnowFrameLayoutQGenie.setVisibility(View.VISIBLE);
                }
            }

            if (mShareFromOtherAppInfoContainer != null) {
                mShareFromOtherAppInfoContainer.setVisibility(View.GONE);
            }
            if (mSetupNowFrameLayoutOpenin != null) {
                mSetupNowFrameLayoutOpenin.setVisibility(View.GONE);
            }
        } else {

            if (mAutoUploadPhotosFromPhotoGalleryContainer != null) {
                mAutoUploadPhotosFromPhotoGalleryContainer.setVisibility(View.GONE);
            }

            if (mShareFromOtherAppContainer != null) {
                mShareFromOtherAppContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The change and reset buttons are disabled while "folder_sync_stopping" is true. That flag is
     * set by StopFolderSyncAndUpdateUI.
     */
    private void updateFolderSyncLayout() {
        boolean bIsFolderSyncEnable = preferences.getBoolean("folder_sync_is_enabled", false);
        boolean bIsFolderSyncStopping = preferences.getBoolean("folder_sync_stopping", false);
        if (foldersyncchangeButton != null) {
            foldersyncchangeButton.setEnabled(!bIsFolderSyncStopping);
        }
        if (foldersyncResetButton != null) {
            foldersyncResetButton.setEnabled(!bIsFolderSyncStopping);
        }
    }

    /**
     * After confirmation, the download path is set back to SystemConfig's default and the size
     * label is refreshed. Cancel leaves the stored path untouched.
     */
    private void showResetToDefaultDownloadFolderPathDialog() {
        new AlertDialog.Builder(mActivity)
                .setCancelable(false)
                .setTitle(R.string.localFolder)
                .setMessage(mActivity.getResources().getString(R.string.str_are_you_sure_to_remove_this_setting))
                .setPositiveButton(mActivity.getString(R.string.str_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences.Editor editorPref = preferences.edit();
                        editorPref.putString("download_folder_path", SystemConfig.getDefaultDownloadPath(mActivity));
                        editorPref.commit();

                        updateDownloadFolderPathLayout();
                        checkDownloadFolderSelectedSize(preferences.getInt("folder_size", 0));
                    }
                })
                .setNegativeButton(mActivity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create().show();
    }

    private View.OnClickListener filterSettingsEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The drawer and the settings activity are both toolbar activities with a main container.
            QBU_Toolbar activity = (QBU_Toolbar) mActivity;

            // The filter settings page is pushed into the host's main container so it can be
            // navigated back from.
            FilterSettingsFragment f3 = new FilterSettingsFragment();
            activity.addFragmentToMainContainer(f3, true);
        }
    };

    /**
     * The region screen is a separate activity. updateRegionUI runs again on resume, so the label
     * reflects any change made there.
     */
    private View.OnClickListener regionByEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FragmentActivity activity = getActivity();

            Intent intent = new Intent(activity, QBU_RegionSettingActivity.class);
            startActivity(intent);
        }
    };

    /**
     * Cache files are deleted synchronously, then the size is recomputed on a worker thread, and
     * the label updates when that finishes.
     */
    private View.OnClickListener clearEvent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            CacheParse.deleteCache(mActivity);
            startGetCacheSizeThread();
        }
    };

    /**
     * Closes the hosting activity.
     */
    private View.OnClickListener backEvent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mActivity.finish();
        }
    };

    /**
     * No radio-group action is taken.
     */
    private RadioGroup.OnCheckedChangeListener checkEvent = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

        }
    };

    /**
     * While a button is pressed or dragged, its text uses the pressed colour. On any other action
     * it returns to black if its text contains the welcome-page label, or to the normal colour
     * otherwise.
     */
    private View.OnTouchListener touchEvent = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Button btn = (Button) v.findViewById(v.getId());

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    btn.setTextColor(getResources().getColor(R.color.btnPublicTextColor_Press));
                    break;
                default:
                    if (btn.getText().toString().contains(getResources().getString(R.string.btn_welcomepage))) {
                        btn.setTextColor(Color.BLACK);
                    } else {
                        btn.setTextColor(getResources().getColor(R.color.btnPublicTextColor));
                    }
                    break;
            }

            // Returning false leaves the touch unconsumed, so the button's normal click handling
            // still runs.
            return false;
        }
    };

    /**
     * Shows a progress dialog when processing starts and hides it on completion, failure or
     * cancel.
     */
    private ItemProcessListenerInterface processListener = new ItemProcessListenerInterface() {

        @Override
        public void onProcessingStarted() {
            showProgressDialog(true, false, true, null);
        }

        @Override
        public void onProcessingFailed(FailedReason reason) {
            showProgressDialog(false, false, true, null);
        }

        @Override
        public void onProcessingComplete() {
            showProgressDialog(false, false, true, null);
        }

        @Override
        public void onProcessingCancelled() {
            showProgressDialog(false, false, true, null);
        }
    };


    /**
     * Chooses a folder-size limit that fits the available space. If the previous index does not
     * fit, it scans the higher indexes and keeps the first that fits, falling back to the last
     * index. For example, with a previous index of 1, where 2 fails and 3 fits, "folder_size"
     * becomes 3.
     */
    class OutOfSpaceClickPositiveButtonListener implements QBU_MessageDialog.onClickPositiveButtonListener {
        int mPreviousSelection = 0;

        public OutOfSpaceClickPositiveButtonListener(int prevSelected) {
            mPreviousSelection = prevSelected;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (!CommonResource.checkDownloadFolderAvailableSizeFromIndex(mActivity, 0L, mPreviousSelection)) {
                // The fallback is the last entry of R.array.limit_value, used when no index above
                // the previous one passes the check.
                int selectLimit = getResources().getStringArray(R.array.limit_value).length - 1;
                for (int i = mPreviousSelection + 1; i < getResources().getStringArray(R.array.limit_value).length; i++) {
                    if (CommonResource.checkDownloadFolderAvailableSizeFromIndex(mActivity, 0L, i)) {
                        selectLimit = i;
                        break;
                    }
                }
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("folder_size", selectLimit);
                editor.commit();
            } else {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("folder_size", mPreviousSelection);
                editor.commit();
            }
        }
    }

    /**
     * Offers the folder-size list with the stored index preselected. Only a different choice is
     * saved, through checkDownloadFolderSelectedSize, which also updates the label.
     */
    private View.OnClickListener folderSizeEvent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int previousSelection = preferences.getInt("folder_size", 0);
            final int prevSelected = previousSelection;
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(R.string.folder_size);
            builder.setSingleChoiceItems(R.array.limit_droplist, previousSelection, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    if (prevSelected != item) {
                        checkDownloadFolderSelectedSize(item);
                        dialog.dismiss();
                    }
                }
            });
            builder.setNegativeButton(R.string.cancel, null);

            AlertDialog alert = builder.create();
            alert.setCanceledOnTouchOutside(true);
            alert.show();
        }
    };

    /**
     * Writes "<download limit> / used <size>" for the download folder, using the folder_size limit
     * (type 0). Errors are logged and the label is left as it was.
     */
    @Deprecated
    private void showDownloadFolderSize() {
        String downloadPath = SystemConfig.getDownloadPath(mActivity);
        File downloadFolder = new File(downloadPath);
        try {
            long folderSize = QCL_FileSizeConvert.getFileListSize(downloadFolder);
            String content = getFolderSize(mActivity, 0) + " / " + getString(R.string.used) + " " + QCL_FileSizeConvert.convertToStringRepresentation(getContext(), folderSize);
            if (local_folder_size_text != null) {
                local_folder_size_text.setText(content);
            }
        } catch (Exception ex) {
            DebugLog.log(ex);
        }
    }

    /**
     * Same label format as showDownloadFolderSize, but it measures the offline destination folder
     * and uses the sync_size limit (type 1).
     */
    private void showOfflineFolderSize() {
        String downloadPath = SystemConfig.getOfflineFileDestPath(mActivity);
        File downloadFolder = new File(downloadPath);
        try {
            long folderSize = QCL_FileSizeConvert.getFileListSize(downloadFolder);
            String content = getFolderSize(mActivity, 1) + " / " + getString(R.string.used) + " " + QCL_FileSizeConvert.convertToStringRepresentation(getContext(), folderSize);
            if (local_folder_size_text != null) {
                local_folder_size_text.setText(content);
            }
        } catch (Exception ex) {
            DebugLog.log(ex);
        }
    }

    /**
     * Stores the chosen index, then replaces only the text before the "/" in the existing label.
     * For example, "1 GB / used 20 MB" becomes "<new limit> / used 20 MB". If there is no "/"
     * after the first character, the label is left untouched.
     */
    private void checkDownloadFolderSelectedSize(int item) {
        SharedPreferences.Editor editor = preferences.edit();
        int previousSelection = preferences.getInt("folder_size", 0);
        editor.putInt("folder_size", item).commit();

        if (local_folder_size_text != null) {
            String oldText = local_folder_size_text.getText().toString();
            int stringPos = oldText.indexOf("/");
            if (stringPos > 0) {
                String newText = getFolderSize(mActivity, 0) + " " + oldText.substring(stringPos, oldText.length());
                local_folder_size_text.setText(newText);
            }
        }
    }

    /**
     * Rebuilds the same interval lists as startInit and preselects the stored position. Only a
     * different choice is applied, through checkAutoSyncIntervalSelected.
     */
    private View.OnClickListener mAutoSyncIntervalOnClickEvent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int previousSelection = preferences.getInt("auto_sync_interval_pos", 0);
            final int prevSelected = previousSelection;

            List<String> limitIntrvalList = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.limit_intrvallist)));
            List<String> limitIntrvalUnitList = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.limit_intrvallist_unit)));

            if (IFDEF.DEBUG_ONLY.ENABLE_AUTOSYNC_DEBUG_OPTION) {
                limitIntrvalList.addAll(Arrays.asList(getResources().getStringArray(R.array.limit_intrvallist_debug)));
                limitIntrvalUnitList.addAll(Arrays.asList(getResources().getStringArray(R.array.limit_intrvallist_unit_debug)));
            }
            // A stored position past the base list may be reset here before the dialog opens. The
            // preselected position still uses the value read above.
            checkSelectPosValid(previousSelection);


            List<String> intervalItems = new ArrayList<>();

            for (int i = 0; i < limitIntrvalList.size(); i++) {
                String item = limitIntrvalList.get(i) + " " + limitIntrvalUnitList.get(i);
                intervalItems.add(item);
            }

            QBU_DialogManagerV2.showSingleChoiceDialog(mActivity,
                    getString(R.string.sett_auto_sync_interval_title),
                    "",
                    intervalItems.toArray(new String[0]),
                    previousSelection,
                    null,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (prevSelected != which) {
                                checkAutoSyncIntervalSelected(which);
                            }
                        }
                    },
                    null,
                    true,
                    true);

        }
    };

    /**
     * Maps a list position to a period in milliseconds and applies it. For example, 1 gives 300000
     * ms, which is 5 minutes, 4 gives 3600000 ms, which is 1 hour, and 8 gives 86400000 ms, which
     * is 24 hours. Position 0 and any unknown value give -1, which cancels auto sync.
     */
    private void checkAutoSyncIntervalSelected(int selectPos) {
        // interval in milliseconds, -1 cancels the auto sync
        int interval;
        switch (selectPos) {
            case 1:
                interval = 300000;
                break;
            case 2:
                interval = 900000;
                break;
            case 3:
                interval = 1800000;
                break;
            case 4:
                interval = 3600000;
                break;
            case 5:
                interval = 7200000;
                break;
            case 6:
                interval = 21600000;
                break;
            case 7:
                interval = 43200000;
                break;
            case 8:
                interval = 86400000;
                break;
            // Position 9 first calls startAutoUpdateOnCharging(false, 65244L) and then uses 0.
            // Since 0 is not -1, the start call further down also runs, with 0.
            case 9:
                TransferManager.getInstance().startAutoUpdateOnCharging(false, 65244L);
                interval = 0;
                break;
            // Positions 10 and 11 give 10000 ms and 20000 ms. Their labels exist only when the
            // debug arrays are appended.
            case 10:
                interval = 10000;
                break;
            case 11:
                interval = 20000;
                break;
            default:
                interval = -1;
                break;
        }
        DebugLog.log(String.format("[SYNC] - Set Auto sync when charging, interval:%s(s)", interval));
        // The position is saved before any transfer call, so the stored choice survives even if a
        // later step throws.
        preferences.edit().putInt("auto_sync_interval_pos", selectPos).commit();
        TransferManager.getInstance().setAutoUpdateOnCharging(interval);

        TextView autoSyncIntervalTextView = (TextView) mRootView.findViewById(R.id.auto_sync_interval_text);
        List<String> limitIntrvalList = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.limit_intrvallist)));
        List<String> limitIntrvalUnitList = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.limit_intrvallist_unit)));
        if (IFDEF.DEBUG_ONLY.ENABLE_AUTOSYNC_DEBUG_OPTION) {
            limitIntrvalList.addAll(Arrays.asList(getResources().getStringArray(R.array.limit_intrvallist_debug)));
            limitIntrvalUnitList.addAll(Arrays.asList(getResources().getStringArray(R.array.limit_intrvallist_unit_debug)));
        }
        if (autoSyncIntervalTextView != null) {
            // The label indexes both lists with the same position, so the position must be valid
            // for the lists built just above.
            autoSyncIntervalTextView.setText(getString(R.string.sett_auto_sync_interval_time) + " : " + limitIntrvalList.get(selectPos) + " " + limitIntrvalUnitList.get(selectPos));
        }

        TransferManager transferManager = TransferManager.getInstance();
        // Every period other than -1, including 0 from position 9, starts auto update; -1 cancels
        // it.
        if (interval != -1) {
            transferManager.startAutoUpdateOnCharging(true, interval);
        } else {
            transferManager.cancelAutoUpdateOnCharging();
        }
    }

    /**
     * The chosen index is stored directly and the label is updated from the same array. An
     * identical pick leaves the dialog open.
     */
    private View.OnClickListener fileSortByEvent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int previousSelection = preferences.getInt("file_list_sorting_type", 0);
            final int prevSelected = previousSelection;

            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(R.string.file_sort_by);

            builder.setSingleChoiceItems(R.array.sorting_type_name_lists, previousSelection, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    if (prevSelected != item) {
                        setFileSortByString((TextView) mRootView.findViewById(R.id.file_sort_by_text), item);
                        preferences.edit().putInt("file_list_sorting_type", item).commit();

                        dialog.dismiss();
                    }
                }
            });
            builder.setNegativeButton(R.string.cancel, null);

            AlertDialog alert = builder.create();
            alert.setCanceledOnTouchOutside(true);
            alert.show();
        }
    };

    /**
     * Same pattern as sorting type, for the sort direction key.
     */
    private View.OnClickListener sortOrderEvent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int previousSelection = preferences.getInt("file_list_sorting_direction", 0);
            final int prevSelected = previousSelection;

            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(R.string.sort_order);

            builder.setSingleChoiceItems(R.array.sorting_direction_name_lists, previousSelection, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    if (prevSelected != item) {
                        setSortOrderString((TextView) mRootView.findViewById(R.id.sort_order_text), item);
                        preferences.edit().putInt("file_list_sorting_direction", item).commit();

                        dialog.dismiss();
                    }
                }
            });
            builder.setNegativeButton(R.string.cancel, null);

            AlertDialog alert = builder.create();
            alert.setCanceledOnTouchOutside(true);
            alert.show();
        }
    };

    /**
     * The default index 2 matches the default startInit uses for this label.
     */
    private View.OnClickListener uploadPolicyAfterEditEvent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int previousSelection = preferences.getInt("upload_after_edit", 2);
            final int prevSelected = previousSelection;

            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(R.string.always_upload_the_modified_file_to_nas);

            builder.setSingleChoiceItems(R.array.upload_after_edit_lists, previousSelection, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    if (prevSelected != item) {
                        setUploadAfterEditString((TextView) mRootView.findViewById(R.id.upload_after_edit_text), item);
                        preferences.edit().putInt("upload_after_edit", item).commit();

                        dialog.dismiss();
                    }
                }
            });
            builder.setNegativeButton(R.string.cancel, null);

            AlertDialog alert = builder.create();
            alert.setCanceledOnTouchOutside(true);
            alert.show();
        }
    };

    /**
     * The default index 2 matches init. setVideoQualityString also updates
     * SystemConfig.VIDEO_QUALITY_RULE.
     */
    private View.OnClickListener videoQualityEvent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int previousSelection = preferences.getInt("video_quality_rule", 2);
            final int prevSelected = previousSelection;

            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(R.string.str_rule_video_quality);

            builder.setSingleChoiceItems(R.array.video_quality_name_lists, previousSelection, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    if (prevSelected != item) {
                        setVideoQualityString((TextView) mRootView.findViewById(R.id.video_quality_text), item);
                        preferences.edit().putInt("video_quality_rule", item).commit();

                        dialog.dismiss();
                    }
                }
            });
            builder.setNegativeButton(R.string.cancel, null);

            AlertDialog alert = builder.create();
            alert.setCanceledOnTouchOutside(true);
            alert.show();
        }
    };

    /**
     * Writes the switch state, then reads the preference back to choose the toast, so the message
     * reflects what was actually stored. A missing switch skips the write but still shows a toast
     * for the current stored value.
     */
    private View.OnClickListener smartDeleteEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (SwitchCompatSmartDelete != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if (SwitchCompatSmartDelete.isChecked()) {
                    editor.putBoolean("pref_global_setting_smart_delete", true).commit();
                } else {
                    editor.putBoolean("pref_global_setting_smart_delete", false).commit();
                }
            }
            String frameString = "";
            // The default of false matches the default used for this key in initSwitchCompat.
            if (preferences.getBoolean("pref_global_setting_smart_delete", false)) {
                frameString = getString(R.string.enabled_smart_delete);
            } else {
                frameString = getString(R.string.disable_smart_delete);
            }
            Toast.makeText(mActivity, frameString, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * The wifi-only value is committed first, because showDialogRuleChange re-applies the transfer
     * rules right after.
     */
    private View.OnClickListener wifiOnlySwitchCompactEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            preferences.edit().putBoolean("wifi_only", switchCompatWifiOnly.isChecked()).commit();
            showDialogRuleChange(true, false);
        }
    };
    /**
     * Same sequence as wifi-only, with the charging flag set instead.
     */
    private View.OnClickListener chargingOnlySwitchCompactEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            preferences.edit().putBoolean("charging_only", switchCompatChargingOnly.isChecked()).commit();
            showDialogRuleChange(false, true);
        }
    };

    /**
     * The stored value follows the switch; the file listings read this key.
     */
    private View.OnClickListener showHiddenFilesCheckBoxEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SharedPreferences.Editor editor = preferences.edit();
            if (switchCompatShowHiddenFiles.isChecked()) {
                editor.putBoolean("show_hidden_files", true).commit();
            } else {
                editor.putBoolean("show_hidden_files", false).commit();
            }
        }
    };

    /**
     * Stores 1 or 0; init reads it back and treats only 1 as checked.
     */
    private View.OnClickListener autoLoginCheckBoxEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SharedPreferences.Editor editor = preferences.edit();
            if (checkBoxAutoLogin.isChecked()) {
                editor.putInt("auto_login", 1).commit();
            } else {
                editor.putInt("auto_login", 0).commit();
            }
        }
    };

    /**
     * Stores 1 or 0.
     */
    private View.OnClickListener showTransferStatusNotificationCheckBoxEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            SharedPreferences.Editor editor = preferences.edit();
            if (checkBoxShowTransferStatusNotification.isChecked()) {
                editor.putInt("show_transfer_status_notification", 1).commit();
            } else {
                // Only the off case calls updateNotification, which refreshes the current transfer
                // notification. Turning it on stores the flag without calling it.
                editor.putInt("show_transfer_status_notification", 0).commit();
                CommonResource.updateNotification(mActivity);
            }
        }
    };

    /**
     * The static SystemConfig.DISPLAY_PHOTO_THUMB is updated with the preference, so open listings
     * see the change without reloading it.
     */
    private View.OnClickListener displayPhotoThumbOnListingCheckBoxEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SharedPreferences.Editor editor = preferences.edit();
            if (checkBoxDisplayPhotoThumbOnListing.isChecked()) {
                editor.putInt("display_photo_thumb_on_listing", 1).commit();
                SystemConfig.DISPLAY_PHOTO_THUMB = 1;
            } else {
                editor.putInt("display_photo_thumb_on_listing", 0).commit();
                SystemConfig.DISPLAY_PHOTO_THUMB = 0;
            }
        }
    };

    /**
     * Keeps SystemConfig.WEBDAV_TURNON in step with "webdav_enable".
     */
    private View.OnClickListener webDavCheckBoxEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SharedPreferences.Editor editor = preferences.edit();
            if (checkBoxWebDav.isChecked()) {
                editor.putInt("webdav_enable", 1).commit();
                SystemConfig.WEBDAV_TURNON = 1;
            } else {
                editor.putInt("webdav_enable", 0).commit();
                SystemConfig.WEBDAV_TURNON = 0;
            }
        }
    };

    /**
     * Keeps SystemConfig.ENABLE_DEBUG_TOAST in step with "debug_toast".
     */
    private View.OnClickListener enableDebugMessageCheckBoxEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SharedPreferences.Editor editor = preferences.edit();
            if (checkBoxEnableDebugMessage.isChecked()) {
                editor.putInt("debug_toast", 1).commit();
                SystemConfig.ENABLE_DEBUG_TOAST = 1;
            } else {
                editor.putInt("debug_toast", 0).commit();
                SystemConfig.ENABLE_DEBUG_TOAST = 0;
            }
        }
    };

    /**
     * Stores 1 or 0 under the NAS original-filename key.
     */
    private View.OnClickListener useOriginalFilenameCheckBoxEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SharedPreferences.Editor editor = preferences.edit();
            if (checkBoxUseOriginalFilename.isChecked()) {
                editor.putInt("photo_upload_use_original_filename", 1).commit();
            } else {
                editor.putInt("photo_upload_use_original_filename", 0).commit();
            }
        }
    };
    /**
     * Same as the NAS handler, under the qgenie-prefixed key.
     */
    private View.OnClickListener useQGenieOriginalFilenameCheckBoxEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SharedPreferences.Editor editor = preferences.edit();
            if (checkBoxUseOriginalFilenameQGenie.isChecked()) {
                editor.putInt("qgenie_photo_upload_use_original_filename", 1).commit();
            } else {
                editor.putInt("qgenie_photo_upload_use_original_filename", 0).commit();
            }
        }
    };

    /**
     * Keeps SystemConfig.titleTextEllipsizeMarqueeEnable in step with "filelist_text_marquee".
     */
    private View.OnClickListener textMarqueeCheckBoxEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SharedPreferences.Editor editor = preferences.edit();
            if (checkBoxTextMarquee.isChecked()) {
                editor.putInt("filelist_text_marquee", 1).commit();
                SystemConfig.titleTextEllipsizeMarqueeEnable = 1;
            } else {
                editor.putInt("filelist_text_marquee", 0).commit();
                SystemConfig.titleTextEllipsizeMarqueeEnable = 0;
            }
        }
    };

    /**
     * Stores the 360 viewer switch state, which initSwitchCompat reads back with a default of
     * true.
     */
    private View.OnClickListener viewer360CheckBoxEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SharedPreferences.Editor editor = preferences.edit();
            if (switchCompatViewer360Upload.isChecked()) {
                editor.putBoolean("show_viewer360", true).commit();
            } else {
                editor.putBoolean("show_viewer360", false).commit();
            }
        }
    };

    /**
     * Needs at least one saved server, otherwise the tap does nothing. EVENT_QGENIE and EVENT_QNAP
     * open the album-source choice for their section. EVENT_OPENIN opens the server chooser in
     * "OpenIn" mode.
     */
    private View.OnClickListener changePhotoAutoUploadEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            QBW_ServerController controller = new QBW_ServerController(getContext());

            // The button's Integer tag set in startInit selects the branch. A missing tag would
            // throw.
            int whichEvent = (int) v.getTag();
            ArrayList<QCL_Server> list = controller.getServerList();
            if (list != null && list.size() > 0) {
                Intent intent = new Intent();
                switch (whichEvent) {
                    // 1 and 0 passed here equal EVENT_QGENIE and EVENT_QNAP, the values
                    // showSelectAlbum compares with.
                    case EVENT_QGENIE:
                        showSelectAlbum(1);
                        break;
                    case EVENT_OPENIN:
                        intent.putExtra("chooseFrom", "OpenIn");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("server", mServer);
                        intent.setClass(mActivity, ChoosePhotoAutoUploadServer.class);
                        startActivity(intent);
                        break;
                    // Any unknown tag falls through to the NAS album choice.
                    case EVENT_QNAP:
                    default:
                        showSelectAlbum(0);
                        break;
                }
            }
        }
    };

    /**
     * msg.what carries the edit type for EditServerActivity. The current server is reloaded by its
     * unique id so the editor gets the stored copy. The result comes back under request code
     * 10203.
     */
    private Handler gotoEditNasHandlerByType = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int type = msg.what;
            QBW_ServerController controller = new QBW_ServerController(mActivity);
            Intent intentEdit = EditServerActivity.createIntentByType(getContext(), controller.getServer(mServer.getUniqueID()), false, type);
            startActivityForResult(intentEdit, 10203);
        }
    };

    /**
     * Queries the images in external storage and walks the rows, one per album bucket thanks to
     * the grouping selection, building an album item from each row. Only the number of rows is
     * logged. Query failures are printed, and the cursor is always closed.
     */
    private void getAlbumListFromDevice(int autoUploadPath) {
        int nCount = 0;
        Uri externalUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[]{
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME
        };
        Cursor cur = null;
        try {
            // The selection closes the WHERE clause early so the rows are grouped by album
            cur = mActivity.getContentResolver().query(
                    externalUri,
                    projection, " 1=1) group by (bucket_display_name", null, null);
            // A null cursor leaves the count at 0.
            if (cur != null) {
                while (cur.moveToNext()) {
                    QCL_DeviceAlbumItem albumItem = new QCL_DeviceAlbumItem();
                    albumItem.setBucketId(cur.getString(cur.getColumnIndex(MediaStore.Images.Media.BUCKET_ID)));
                    albumItem.setAlbumName(cur.getString(cur.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)));
                    albumItem.setAlbumId(String.valueOf(cur.getLong(cur.getColumnIndex(MediaStore.Images.Media._ID))));
                    nCount++;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        DebugLog.log(" getAlbumListFromDevice custom image size : " + nCount);
    }

    /**
     * Turns a stored album policy into its label: 2 is the camera roll only, 3 a custom folder,
     * and anything else, including 1 and the unset 0, shows "all content".
     */
    private String getSelectAlbumString(int selectPolicy) {
        switch (selectPolicy) {
            case 2: {
                return getResources().getString(R.string.only_camera_roll);
            }
            case 3: {
                return getResources().getString(R.string.custom_folder);
            }
            default: {
                return getResources().getString(R.string.all_content_in_the_photo_library);
            }
        }
    }

    /**
     * Shows the three album sources and records the choice for the section given by
     * fromWhoseEvent. Only the in-memory policy field is set here; onResume writes it to the
     * preferences when the upload-confirm handshake is raised.
     */
    private void showSelectAlbum(final int fromWhoseEvent) {
        // The display rows and folderChoiseList are filled in step, so row position n maps to
        // policy n + 1.
        ArrayList<HashMap<String, Object>> listAlbum = new ArrayList<HashMap<String, Object>>();
        List<Integer> folderChoiseList = new ArrayList<Integer>();

        String textAllFolders = getResources().getString(R.string.all_content_in_the_photo_library);
        HashMap<String, Object> mapFindStr = new HashMap<String, Object>();
        mapFindStr.put("item_master_info", textAllFolders);
        listAlbum.add(mapFindStr);
        folderChoiseList.add(1);


        String textAlbum1 = getResources().getString(R.string.only_camera_roll);
        HashMap<String, Object> mapFindStr1 = new HashMap<String, Object>();
        mapFindStr1.put("item_master_info", textAlbum1);
        listAlbum.add(mapFindStr1);
        folderChoiseList.add(2);


        String textAlbum2 = getResources().getString(R.string.custom_folder);
        HashMap<String, Object> mapFindStr2 = new HashMap<String, Object>();
        mapFindStr2.put("item_master_info", textAlbum2);
        listAlbum.add(mapFindStr2);
        folderChoiseList.add(3);

        QBU_DialogManagerV2.showMultiItemDialog(mActivity, getResources().getString(R.string.select_source),
                listAlbum, false, false, null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        QBU_DialogMgr.getInstance().closeDialog();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        QBU_UtilViewHolder holder = (QBU_UtilViewHolder) v.getTag();
                        int pos = 0;
                        // A tap without a view holder falls back to position 0, which is policy 1,
                        // "all content".
                        if (holder != null) {
                            pos = holder.position;
                        }
                        int selected = folderChoiseList.get(pos);
                        // EVENT_QNAP fills the NAS policy field; any other value fills the qgenie
                        // one.
                        if (fromWhoseEvent == EVENT_QNAP) {
                            mServerAutoUploadSelectAlbumpolicy = selected;
                        } else {
                            mQgenieAutoUploadSelectAlbumpolicy = selected;
                        }
                        QBU_DialogMgr.getInstance().closeDialog();
                    }
                });

    }

    /**
     * Opens the server chooser in "QNAP" mode, but only when a server is saved. CLEAR_TOP reuses
     * an existing chooser instance.
     */
    private void gotoChoosePhotoAutoUploadServer() {
        ArrayList<QCL_Server> list = new QBW_ServerController(getContext()).getServerList();
        if (list != null && list.size() > 0) {
            Intent intent = new Intent();
            intent.putExtra("chooseFrom", "QNAP");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("server", mServer);
            intent.setClass(mActivity, ChoosePhotoAutoUploadServer.class);
            startActivity(intent);
        }
    }

    /**
     * Handles the results of the screens started from here. Document-folder permission is applied
     * first for every result. Request code 100 finishes the folder-sync folder choice with
     * mChooseFolder, QID login shows a debug toast, QID logout signs the account out, and 10203
     * switches to the edited server.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ChooseFolderWithPermission.shouldSetDocumentFolderPermission(mActivity, requestCode, resultCode, data);
        if (requestCode == 100) {
            ChooseFolderWithPermission.doRequestCodeChooseDocumentFolder(mActivity, mChooseFolder, mServer, requestCode, resultCode, data);
        } else if (requestCode == SystemConfig.REQUEST_CODE_QID_LOGIN) {
            if (resultCode == Activity.RESULT_OK) {
                DebugToast.show(mActivity, "QID Login Success!", Toast.LENGTH_LONG);
            } else {
                DebugToast.show(mActivity, "QID Login Failed!", Toast.LENGTH_LONG);
            }
        } else if (requestCode == SystemConfig.REQUEST_CODE_QID_LOGOUT) {
            if (data != null) {
                try {
                    // When the detail page sends no KEEP_LOGOUT_DEVICE extra, keep-device defaults
                    // to true, so the servers' QID data is reset instead of only showing the note
                    // dialog.
                    boolean bkeepDevice = data.getBooleanExtra("KEEP_LOGOUT_DEVICE", true);
                    String qidAccount = data.getStringExtra("ACCOUNT_INFO");

                    signOutQidAccount(qidAccount, bkeepDevice);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 10203) {
            // The edited server is reloaded by the returned id and made the drawer's current
            // server, and then the screen backs out. A missing id leaves everything as it was.
            if (resultCode == Activity.RESULT_OK && data != null) {
                String newServerUniqueId = data.getStringExtra("srcServerUniqueId");
                if (newServerUniqueId != null) {
                    QCL_Server newServer = new QBW_ServerController(mActivity).getServer(newServerUniqueId);
                    ((IDrawerSetInfo) mActivity).setServer(newServer);
                    mActivity.onBackPressed();
                }
            }
        }
    }

    /**
     * Opens the SD-card folder chooser starting at the current download path, with the default
     * path offered as the reset option. The chosen path is stored with a trailing slash, so "/x/y"
     * becomes "/x/y/".
     */
    private void changeFolderPath() {

        final String newpath = SystemConfig.getDefaultDownloadPath(mActivity);

        final String oldPath = SystemConfig.getDownloadPath(mActivity);
        ChooseSDCardSubFolderDialog.show(mActivity, oldPath, newpath,
                new ChooseSDCardSubFolderDialog.OnChooseFolderDialogListener() {
                    @Override
                    public void onChooseFolder(String selectedPath, View.OnClickListener useDefaultFolderListener) {
                        String path = selectedPath;
                        if (path.charAt(path.length() - 1) != '/') {
                            path += '/';
                        }
                        SharedPreferences.Editor editorPref = preferences.edit();

                        editorPref.putString("download_folder_path", path);
                        editorPref.commit();

                        // The label is refreshed after the new path is committed.
                        updateDownloadFolderPathLayout();
                        checkDownloadFolderSelectedSize(preferences.getInt("folder_size", 0));
                    }
                }, 2);


    }


    /**
     * When changeSetting is true the rule flips between 0 and 1. The dialog calls it only when a
     * different one of its two options is picked, so flipping always equals applying that pick.
     * SystemConfig.VIEW_PHOTO_RULE is updated on every call.
     */
    private void changeBrowsingPhotoSize(boolean changeSetting) {
        int viewphotorule = preferences.getInt("view_photo_rule", 0);    // 0=thumbnail, 1=original
        if (changeSetting) {
            viewphotorule = (viewphotorule == 0 ? 1 : 0);
            preferences.edit().putInt("view_photo_rule", viewphotorule).commit();
        }

        TextView txtView = (TextView) mRootView.findViewById(R.id.browsing_photo_size_text);
        if (txtView != null) {
            txtView.setText(viewphotorule == 0 ? R.string.thumbnail : R.string.original);
        }

        SystemConfig.VIEW_PHOTO_RULE = viewphotorule;
    }

    /**
     * The dialog offers thumbnail (0) and original (1) with the stored rule preselected.
     */
    private void chooseBrowsingPhotoSize() {
        String[] optionlist = new String[]{getString(R.string.thumbnail), getString(R.string.original)};

        int previousSelection = preferences.getInt("view_photo_rule", 0);// 0=thumbnail, 1=original
        final int prevSelected = previousSelection;

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.browsing_photo_size);

        builder.setSingleChoiceItems(optionlist, previousSelection, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (prevSelected != item) {
                    changeBrowsingPhotoSize(true);
                    dialog.dismiss();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, null);

        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(true);
        alert.show();
    }


    /**
     * Stores and shows the upload rule (0 overwrite, 1 skip) and mirrors it into two SystemConfig
     * fields. Rule 0 sets UPLOAD_WRITE_RULE to 1 and MOVE_WRITE_RULE to 0; rule 1 sets them to 0
     * and 1.
     */
    private void changeForUploads(boolean changeSetting) {
        int uploadrule = preferences.getInt("upload_rule", 0);    // 0=overwrite, 1=skip
        if (changeSetting) {
            uploadrule = (uploadrule == 0 ? 1 : 0);
            preferences.edit().putInt("upload_rule", uploadrule).commit();
        }

        TextView txtView = (TextView) mRootView.findViewById(R.id.for_uploads_text);
        if (txtView != null) {
            txtView.setText(uploadrule == 0 ? R.string.rule_overwirte : R.string.rule_skip);
        }

        SystemConfig.UPLOAD_WRITE_RULE = (uploadrule == 0 ? 1 : 0);
        SystemConfig.MOVE_WRITE_RULE = (uploadrule == 0 ? 0 : 1);
    }

    /**
     * Uses the same two-option flip pattern as chooseBrowsingPhotoSize.
     */
    private void chooseForUploads() {
        String[] optionlist = new String[]{getString(R.string.rule_overwirte), getString(R.string.rule_skip)};

        int previousSelection = preferences.getInt("upload_rule", 0);    // 0=overwrite, 1=skip
        final int prevSelected = previousSelection;

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.for_uploads);

        builder.setSingleChoiceItems(optionlist, previousSelection, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (prevSelected != item) {
                    changeForUploads(true);
                    dialog.dismiss();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, null);

        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(true);
        alert.show();
    }

    /**
     * Stores and shows the download rule. SystemConfig.DOWNLOAD_WRITE_RULE takes the rule value
     * directly (0 overwrite, 1 skip). After a real change with incomplete downloads pending, the
     * rule-change dialog is shown.
     */
    private void changeForDownloads(boolean changeSetting) {
        int downloadrule = preferences.getInt("download_rule", 0);    // 0=overwrite, 1=skip
        if (changeSetting) {
            downloadrule = (downloadrule == 0 ? 1 : 0);
            preferences.edit().putInt("download_rule", downloadrule).commit();
        }

        TextView txtView = (TextView) mRootView.findViewById(R.id.for_downloads_text);
        if (txtView != null) {
            txtView.setText(downloadrule == 0 ? R.string.rule_overwirte : R.string.rule_skip);
        }

        SystemConfig.DOWNLOAD_WRITE_RULE = (downloadrule == 0 ? 0 : 1);

        if (changeSetting) {
            int downloadIncompleteCount;
            // The incomplete count comes as a string. A null count is taken as 0, so no dialog
            // appears.
            if (CommonResource.getDownloadIncompleteCount() != null) {
                downloadIncompleteCount = Integer.valueOf(CommonResource.getDownloadIncompleteCount());
            } else {
                downloadIncompleteCount = 0;
            }
            if (downloadIncompleteCount > 0) {
                mOverwritePolicyUpdateMode = UPDATE_OVERWRITE_POLICY_DOWNLOAD;
                showDialogTransferRuleChange();
            }
        }
    }

    /**
     * Uses the same two-option flip pattern as chooseForUploads, for the download rule.
     */
    private void chooseForDownloads() {
        String[] optionlist = new String[]{getString(R.string.rule_overwirte), getString(R.string.rule_skip)};

        int previousSelection = preferences.getInt("download_rule", 0);    // 0=overwrite, 1=skip
        final int prevSelected = previousSelection;

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.for_downloads);

        builder.setSingleChoiceItems(optionlist, previousSelection, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (prevSelected != item) {
                    changeForDownloads(true);
                    dialog.dismiss();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, null);

        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(true);
        alert.show();
    }

    /**
     * The region label switches between the China and global strings according to QCL_RegionUtil.
     */
    private void updateRegionUI() {
        try {
            TextView regiontitle = (TextView) mRootView.findViewById(R.id.region_text);
            if (regiontitle != null) {
                regiontitle.setText(QCL_RegionUtil.isInChina(getActivity())? R.string.qbu_region_china : R.string.qbu_region_global);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the limit label for the download folder (type 0, "folder_size") or the sync folder
     * (type 1, "sync_size"). Any other type uses index 0. The stored index must be within
     * R.array.limit_droplist, or the lookup throws.
     */
    public static String getFolderSize(Context context, int type) {
        SharedPreferences prefs = context.getSharedPreferences("qsync_preferences", Context.MODE_PRIVATE);
        final int[] index = new int[1];
        switch (type) {
            case 0: //download
                index[0] = prefs.getInt("folder_size", 0);
                break;
            case 1:
                index[0] = prefs.getInt("sync_size", 0);
        }

        return context.getResources().getStringArray(R.array.limit_droplist)[index[0]];

    }

    /**
     * The size is measured off the UI thread, and the label is set on it only while the activity
     * is alive.
     */
    private void startGetCacheSizeThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final long caChSize = getCacheSize();
                if (mActivity != null) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mActivity != null && !mActivity.isDestroyed()) {
                                if (cache_size != null) {
                                    cache_size.setText(mActivity.getString(R.string.used) + " " + QCL_FileSizeConvert.convertToStringRepresentation(getContext(), caChSize));
                                }
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Adds up the direct file lengths in the app cache, the external cache and FileController's
     * temp folder. Each folder has its own try, so one failure does not stop the others.
     * File.length on a subfolder is unspecified, so nested contents are not added recursively.
     */
    private long getCacheSize() {
        long cacheSize = 0;
        try {
            File android_cache_folder = mActivity.getCacheDir();
            // A missing, non-directory or unreadable folder adds nothing to the total.
            if (android_cache_folder != null && android_cache_folder.exists() && android_cache_folder.isDirectory() && android_cache_folder.listFiles() != null) {
                File[] list = android_cache_folder.listFiles();

                for (File f : list) {
                    if (f != null && f.exists()) {
                        cacheSize += f.length();
                    }
                }
            }
        } catch (Exception ex) {
            DebugLog.log(ex);
        } catch (Error er) {
            DebugLog.log(er);
        }

        try {
            File android_cache_folder = mActivity.getApplicationContext().getExternalCacheDir();
            if (android_cache_folder != null && android_cache_folder.exists() && android_cache_folder.isDirectory() && android_cache_folder.listFiles() != null) {
                File[] list = android_cache_folder.listFiles();

                for (File f : list) {
                    if (null != f && f.exists()) {
                        cacheSize += f.length();
                    }
                }
            }
        } catch (Exception ex) {
            DebugLog.log(ex);
        } catch (Error er) {
            DebugLog.log(er);
        }

        try {
            File android_cache_folder = FileController.getTempDirectoryFile("");
            if (android_cache_folder != null && android_cache_folder.exists() && android_cache_folder.isDirectory() && android_cache_folder.listFiles() != null) {
                File[] list = android_cache_folder.listFiles();

                for (File f : list) {
                    if (null != f && f.exists()) {
                        cacheSize += f.length();
                    }
                }
            }
        } catch (Exception ex) {
            DebugLog.log(ex);
        } catch (Error er) {
            DebugLog.log(er);
        }
        return cacheSize;
    }

    /**
     * Hands off to CommonResource to clear the stored auto-upload state.
     */
    private void resetAutoPhotoUploadInfo() {
        CommonResource.resetAutoPhotoUploadInfo();
    }

    /**
     * Like the other label setters below, an index outside the array leaves the text unchanged.
     */
    private void setFileSortByString(TextView txtView, int sel) {
        String[] list = getResources().getStringArray(R.array.sorting_type_name_lists);
        if (sel < 0 || sel >= list.length) {
            return;
        }

        if (txtView != null) {
            txtView.setText(list[sel]);
        }
    }

    private void setSortOrderString(TextView txtView, int sel) {
        String[] list = getResources().getStringArray(R.array.sorting_direction_name_lists);
        if (sel < 0 || sel >= list.length) {
            return;
        }

        if (txtView != null) {
            txtView.setText(list[sel]);
        }
    }

    private void setUploadAfterEditString(TextView txtView, int sel) {
        String[] list = getResources().getStringArray(R.array.upload_after_edit_lists);
        if (sel < 0 || sel >= list.length) {
            return;
        }

        if (txtView != null) {
            txtView.setText(list[sel]);
        }
    }

    /**
     * Besides the label, copies the index into SystemConfig.VIDEO_QUALITY_RULE, so init and the
     * dialog both keep the static value current.
     */
    private void setVideoQualityString(TextView txtView, int sel) {
        String[] list = getResources().getStringArray(R.array.video_quality_name_lists);
        if (sel < 0 || sel >= list.length) {
            return;
        }

        if (txtView != null) {
            txtView.setText(list[sel]);
        }
        SystemConfig.VIDEO_QUALITY_RULE = sel;
    }

    /**
     * Pairs a QID with the row view inflated for it, so updateQidAccountUI can remove exactly the
     * rows it added earlier.
     */
    private static final class QID_AccountViewInfo {
        private String accountId = "";
        private View accountView = null;

        public QID_AccountViewInfo(String id, View view) {
            this.accountId = id;
            this.accountView = view;
        }

        public String getAccountId() {
            return accountId;
        }

        public void setAccountId(String id) {
            this.accountId = id;
        }

        public View getAccountView() {
            return accountView;
        }

        public void setAccountView(View b) {
            this.accountView = b;
        }
    }

    /**
     * Read and set by other code. Nothing in this class acts on the flag itself.
     */
    public boolean isBackToFinish() {
        return mIsBackToFinish;
    }

    public void setBackToFinish(boolean backToFinish) {
        this.mIsBackToFinish = backToFinish;
    }

    /**
     * These setters must be called before onResume for the scroll to happen; each request is
     * consumed once there.
     */
    public void setIsScrollToFileSizeLimit(boolean isScroll) {
        mIsScrollToFileSizeLimit = isScroll;
    }

    public void setIsScrollToQuota(boolean isScroll) {
        mIsScrollToQuota = isScroll;
    }

    public void setIsScrollToSmartDelete(boolean isScroll) {
        mIsScrollToSmartDelete = isScroll;
    }

    /**
     * Flips the static pin flag and stores the new value, then syncs the checkbox and, when the
     * host implements IDrawerSetInfo, tells it to fix or release the side menu in landscape.
     */
    private View.OnClickListener pinTheLeftPanelEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemConfig.PIN_THE_LEFT_PANEL) {
                SystemConfig.PIN_THE_LEFT_PANEL = false;
                preferences.edit().putBoolean("pin_the_left_panel", false).commit();
            } else {
                SystemConfig.PIN_THE_LEFT_PANEL = true;
                preferences.edit().putBoolean("pin_the_left_panel", true).commit();
            }
            if (mCheckBoxPinTheLeftPanel != null) {
                mCheckBoxPinTheLeftPanel.setChecked(SystemConfig.PIN_THE_LEFT_PANEL);
            }

            if (mActivity instanceof IDrawerSetInfo) {
                ((IDrawerSetInfo) mActivity).setDisplayFixSlideMenuOnLandscapeMode(SystemConfig.PIN_THE_LEFT_PANEL);
            }
        }
    };

    /**
     * Used by the folder-sync deletion wait. Message 1 shows the progress dialog and 2 hides it.
     * Messages handled off the main looper are dropped.
     */
    private Handler progressDialogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    return;    // if not UI thread, stop this job.
                }

                switch (msg.what) {
                    case 1:
                        showProgressDialog(true, false, false, null);
                        break;
                    case 2:
                        showProgressDialog(false, false, true, null);
                        break;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
}
