/*
 * Lists the saved servers, logs in to the one the user picks (or to the newest one when auto-login
 * is on), and then opens the next screen with the new session. The list is loaded by a background
 * task. That task first waits for any logout cleanup and for the server controller to finish
 * parsing, then sorts the servers newest first and binds them to an adapter whose tap, long-press
 * and edit events come back through Handlers. Each login builds a new QBW_NASLoginHandler; its
 * listener stores the session and posts to loginHandler, which opens the redirect screen, uploads
 * shared files or shows an error. onResume turns GET_CONTENT, SEND and SEND_MULTIPLE intents into
 * static SystemConfig flags that later steps read, and it also handles the internal connecttutk,
 * qidlogin and logout actions. The UI thread, listener callbacks and worker threads all read and
 * write fields such as selectedServer, session, serverID and logingFlag.
 */
package com.zendavel.qsyncpro.serverlogin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zendavel.deviceicon.QnapDeviceIcon;
import com.zendavel.deviceicon.imp.IDeviceIcon;
import com.zendavel.qsyncpro.QsyncAnnotation;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonActionBarActivity;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.DynamicPermissionManager;
import com.zendavel.qsyncpro.common.IntentDef;
import com.zendavel.qsyncpro.common.SystemConfig;
import com.zendavel.qsyncpro.common.uicomponent.ServerListAdapter;
import com.zendavel.qsyncpro.commonModule.About;
import com.zendavel.qsyncpro.commonModule.SearchNasActivity;
import com.zendavel.qsyncpro.controller.AuthController;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.editserver.EditServerActivity;
import com.zendavel.qsyncpro.globalsettings.GlobalSettingsActivity;
import com.zendavel.qsyncpro.globalsettings.GlobalSettingsFragment;
import com.zendavel.qsyncpro.mediaplayer.MediaPlayerManager;
import com.zendavel.qsyncpro.mediaplayer.component.AudioPlayerService;
import com.zendavel.qsyncpro.nasfilelist.DownloadFolderActivity;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncActivity;
import com.zendavel.qsyncpro.nasfilelist.OfflineFolderActivity;
import com.zendavel.qsyncpro.qid.QidControllerManager;
import com.zendavel.qsyncpro.qid.QidLoginActivity;
import com.zendavel.qsyncpro.transferstatus.SessionManager;
import com.zendavel.qsyncpro.transferstatus.SyncFileManager;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.zendavel.qsyncpro.transferstatus.TransferManager;
import com.zendavel.qsyncpro.transferstatus.TransferStatusCenterActivity;
import com.zendavel.qsyncpro.transferstatus.TransferStatusDefineValue;
import com.zendavel.qsyncpro.transferstatus.TransferStatusSummaryActivity;
import com.zendavel.tutkcontroller.TutkTunnelWrapper;
import com.zendavel.tutkcontroller.VlinkController1_1;
import com.lanmetro.base.ui.widget.dialog.QBU_UtilViewHolder;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogMgr;
import com.lanmetro.base.ui.widget.permission.QBU_DynamicPermissionCallback;
import com.lanmetro.base.wrapper.loginmanager.QBW_LoginStatusListener;
import com.lanmetro.base.wrapper.loginmanager.QBW_NASLoginHandler;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_QidController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.base.wrapper.qid.QBW_QidHelper;
import com.lanmetro.base.wrapper.qid.QBW_QidLogin;
import com.lanmetro.base.wrapper.qid.QBW_QidTokenExpireCallback;
import com.lanmetro.cerificate.CertificateHelper;
import com.lanmetro.common.library.database.QCL_ServerListDatabaseManager;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.dbcontroller.QCL_PreDownloadListController;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.sdcard.QCL_StorageHelper;
import com.lanmetro.common.library.util.QCL_GoogleAuthenticatorAutoPasteUtil;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.common.library.util.QCL_ScreenUtil;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.debugtools.DebugToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.talraren.filemanager.FileManagerActivity;

/**
 * Implements the gesture and touch listeners so that horizontal flings can page through
 * serverFlipper; onTouch hands each touch event to myGesture.
 */
public class ServerLoginActivity extends CommonActionBarActivity implements GestureDetector.OnGestureListener, View.OnTouchListener {
    /**
     * Extra read by initMainFrameControl and init. If it is true, the activity stays open and
     * hides the function button bar plus the transfer status and about menu items; if it is
     * present and false, the activity finishes.
     */
    public static final String INTENT_KEY_ONLY_SHOW_SERVER_LIST = "only_show_server_list";

    /**
     * Ids for the managed dialogs built in onCreateDialog. The delete item of the
     * DIALOG_FUNCTION_CONFIRM menu opens DIALOG_SERVERREMOVE_CONFIRM.
     */
    private static final int DIALOG_FUNCTION_CONFIRM = 1;
    private static final int DIALOG_SERVERREMOVE_CONFIRM = 2;
    /**
     * Request codes handled in onActivityResult. They share values with the dialog ids above, but
     * the two sets of codes are separate and never compared with each other.
     */
    private static final int REQ_ACTION_GET_CONTENT = 1;
    private static final int REQ_ACTION_SEND = 2;
    /**
     * When a result comes back with this request code, cloud devices are refreshed, whatever the
     * result code is.
     */
    public static final int REQUEST_REGION = 20;

    private static final String TAG = "ServerLoginActivity---";
    private static String Tag = "[ServerLoginActivity] --->";
    /**
     * Static and volatile, so another component can set it before this screen loads its list. When
     * it is true, the first list load logs in to the first server after sorting and then clears
     * the flag. The storage and download-folder error paths, and the SSL notice, clear it
     * beforehand so that no auto-login happens.
     */
    public static volatile boolean useAutoLogin = false;

    private ViewFlipper serverFlipper;
    private FrameLayout point_layout;
    private RelativeLayout serverFrame;
    private GestureDetector myGesture;

    protected VlinkController1_1 mVlinkController;
    private ListView mServerListView;
    private ServerListAdapter mServerListAdapter;
    public final int SERVER_DELETE_CONTENT = 0;
    public final int SERVER_EDIT_CONTENT = 1;
    /**
     * Server that the current dialog, menu or login works on. Taps, long presses, auto-login and
     * incoming intents set it; loginHandler resets it to null after each login result, and
     * doDeleteServer does the same when it deletes this server.
     */
    private QCL_Server selectedServer = null;
    /**
     * Written by AsyncGetServerListTask on its worker thread and read on the UI thread in
     * onPostExecute, after the background step has finished.
     */
    private ArrayList<QCL_Server> serverList = null;
    private View currentView = null;
    /**
     * Session from the latest login result, or from CommonResource.selectedSession during logout
     * and the TUTK reconnect. loginHandler checks its sid to decide whether the login succeeded.
     */
    private QCL_Session session = null;
    private View view = null;
    /**
     * Unique id of the server being logged in. The share upload thread and processActionSend use
     * it to read that server back from the database.
     */
    private String serverID = null;
    private Menu menu;
    /**
     * When true, tapping a list item opens the edit screen instead of logging in. Both delete
     * confirmations set it back to false.
     */
    private boolean EditFlag = false;
    /**
     * True while a login is in progress. Auto-login skips a new attempt while it is set.
     * loginHandler acts on a result only if it is still set and otherwise cancels the login
     * handler. Every result handled by loginHandler clears it.
     */
    private boolean logingFlag = false;
    /**
     * A new instance is built for each login attempt. loginHandler reads its error code, timing
     * and progress dialog, so it must already exist when a login result is posted.
     */
    private QBW_NASLoginHandler mNasLoginHandler = null;
    private SharedPreferences preferences = null;
    /**
     * Non-null while a list load is running. showServerList starts a task only when this is null,
     * and onPostExecute clears it on each of its exit paths, so a refresh request made during a
     * load is dropped instead of queued.
     */
    private AsyncTask<Void, Void, Void> mAsyncHandler = null;
    /**
     * Monitor shared with the logout cleanup thread in onResume. The list loader waits on it while
     * mUpdateLogout is set, and the cleanup thread clears the flag and calls notifyAll while
     * holding it.
     */
    private final Object mThreadLock = new Object();
    /**
     * Started after a successful login. loginHandler interrupts it when a result arrives after the
     * login was stopped.
     */
    private Thread updateDomainListThread;
    /**
     * Stored in onStop when no server is logged in, so that onStart can still update that server's
     * database row.
     */
    private String mLastLoginServerUniqueId = "";
    /**
     * Activity opened after a plain successful login that is not serving a share.
     */
    private Class<?> mRedirectClass = FolderSyncActivity.class;
    /**
     * Replaced in initMainFrameControl by a helper built for this activity. While a two-step
     * verification dialog is shown, onResume and onPause forward to it, and any clipboard text it
     * reports is passed on as the security code.
     */
    private QCL_GoogleAuthenticatorAutoPasteUtil mGoogleAuthenticatorAutoPasteCtrl = new QCL_GoogleAuthenticatorAutoPasteUtil();
    /**
     * Set by the login listener's notifyTwoStepVerification; it decides whether onResume and
     * onPause involve the auto-paste helper.
     */
    private boolean isShowDlg = false;

    /**
     * These match the item positions of the server function menu in showFunctionConfirmDialog and
     * onCreateDialog: delete is 0, edit is 1 and connection method is 2.
     */
    public static final int ITEM_REMOVE = 0;
    public static final int ITEM_EDIT = 1;
    public static final int ITEM_SELECT_OTHER_ADDRESS = 2;
    public static final int ITEM_CANCEL = 3;
    /**
     * Request code for the upload server chooser started from the share action dialog. If the
     * chooser returns RESULT_CANCELED, this activity finishes.
     */
    public static final int REQ_ACTION_OPEN_IN_MANUAL_TO_UPLOAD = 3;
    /**
     * Latest result controller passed to the login listener. loginHandler hands it to the domain
     * list update thread.
     */
    protected QBW_CommandResultController mCommandResultController;

    private final String CONNECTED_WIFI_MAC = "connected_wifi_mac";
    private final String LAST_WIFI_MAC = "last_wifi_mac";

    /**
     * Set from the intent in init; it hides the function button bar there, and onCreateOptionsMenu
     * uses it to hide two menu items.
     */
    private boolean mIsOnlyShowServerList = false;

    /**
     * Builds an explicit intent with FLAG_ACTIVITY_CLEAR_TOP and no extras. Without
     * INTENT_KEY_ONLY_SHOW_SERVER_LIST set to true, an instance started by this intent calls
     * finish in initMainFrameControl unless the intent's action is GET_CONTENT.
     */
    public static Intent createIntent(Context context)
    {
        Intent intent = new Intent();
        intent.setClass(context, ServerLoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    private static final String LOG_TAG = "QFileLogin";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    /**
     * Returns true on every path. It decides whether this instance stays, sets up the tunnel
     * controller and the three media player managers, wires the bottom buttons, and then runs init
     * either at once or when the SSL notice is confirmed. The steps after init still run while the
     * notice is on screen.
     */
    @Override
    public boolean initMainFrameControl(Bundle savedInstanceState) {
        super.initMainFrameControl( savedInstanceState);

        Intent getintent = getIntent();
        boolean shouldFinish;
        // Unless the intent explicitly asks for only_show_server_list=true, the activity finishes.
        // finish() only schedules the close, so the setup below still runs.
        // Another app's GET_CONTENT (no such extra) stays too.
        if ( getintent!= null && getintent.hasExtra(INTENT_KEY_ONLY_SHOW_SERVER_LIST)) {
            // hasExtra has already confirmed the key exists, so the false default is used only if
            // the extra holds a non-boolean value.
            shouldFinish = !getintent.getBooleanExtra(INTENT_KEY_ONLY_SHOW_SERVER_LIST, false);
        }else {
            shouldFinish = getintent == null || !Intent.ACTION_GET_CONTENT.equals(getintent.getAction());
        }
        if (shouldFinish) {
            finish();
        }
        // Takes the shared tunnel object. onDestroy makes the matching release call.
        TutkTunnelWrapper.acquireSingletonObject();
        // An existing controller is kept. refreshCloudDevice later passes this one to
        // QBW_QidHelper.
        if (mVlinkController == null) {
            mVlinkController = new VlinkController1_1(getApplicationContext());
        }
        // The size and locale are only logged; nothing later reads them.
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        DebugLog.log("Screen Width: " + width);
        DebugLog.log("Screen Height: " + height);
        DebugLog.log("Locale" + getResources().getConfiguration().locale.toString());

        // Local folder opens the offline folder screen, settings opens global settings for a
        // result, and add server opens the search screen.
        findViewById(R.id.localfolder).setOnClickListener(localFolderEvent);
        findViewById(R.id.setting).setOnClickListener(setlimiteEvent);
        findViewById(R.id.addServer).setOnClickListener(autoSearchServerEvent);

        serverFrame = (RelativeLayout) findViewById(R.id.ServerFrame);
        serverFlipper = (ViewFlipper) this.findViewById(R.id.serverFlipper);
        mServerListView = (ListView) findViewById(R.id.realServerListView);

        mGoogleAuthenticatorAutoPasteCtrl = QCL_GoogleAuthenticatorAutoPasteUtil.build(this);

        // One manager for each media kind. releasePlayerManager, run from onDestroy, stops them
        // and deinitialises them using the same three keys.
        mVideoPlayerManager = MediaPlayerManager.initialize(this, null, null, "video");
        mPhotoPlayerManager = MediaPlayerManager.initialize(this, null, null, "photo");
        mAudioPlayerManager = MediaPlayerManager.initialize(this, null, null, "audio");

        // Becomes 1 only when the SHOW_SSL_CERTIFICATE_AUTO_UPLOAD switch is on and the stored
        // copy of the sync server has SSL "1" with no saved SSL login pass.
        int isSSLAutoUpload = 0;
        QBW_ServerController serverController = new QBW_ServerController(this);
        QCL_Server qsyncServer = serverController.getQsyncServer();
        if (qsyncServer != null) {
            String uniqueID = qsyncServer.getUniqueID();
            if (uniqueID != null && !uniqueID.isEmpty()) {
                if (SystemConfig.SHOW_SSL_CERTIFICATE_AUTO_UPLOAD) {
                    QCL_Server server = serverController.getServer(uniqueID);
                    if (server != null
                            && server.getSSL().equals("1")
                            && !server.isHasSSLLoginPass()) {
                        isSSLAutoUpload = 1;
                    }
                }
            }
        }

        // The static switch is turned off right after one check, so later creates in this process
        // skip the notice unless something sets the switch again.
        SystemConfig.SHOW_SSL_CERTIFICATE_AUTO_UPLOAD = false;

        // While the notice is up, auto-login is turned off and init is deferred; only the yes
        // button calls init.
        if (isSSLAutoUpload == 1) {
            String localizedAppName = getResources().getString(R.string.appName);
            String message = String.format(getResources().getString(R.string.start_from_this_version_app_will_check_certificate), localizedAppName);
            useAutoLogin = false;
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.appName)
                    .setMessage(message)
                    .setPositiveButton(R.string.str_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            init();
                        }
                    }).create();
            dialog.show();
        } else {
            init();
        }

        if (SelServer != null)
            selectedServer = SelServer;
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Makes the next onResume load the server list; onResume clears the flag before it starts
        // the load.
        SystemConfig.UPDATE_SERVERLIST = true;

        if(mActionBar != null) {
            mActionBar.setHomeButtonEnabled(false);
        }

        SharedPreferences settings = getSharedPreferences(
                "qsync_preferences", Context.MODE_PRIVATE);
        // Writes second_launch once, the first time the stored value is 0; every later launch
        // reads 1 and writes nothing.
        if (settings.getInt("second_launch", 0) == 0) {
            getSharedPreferences("qsync_preferences", Context.MODE_PRIVATE).edit()
                    .putInt("second_launch", 1).commit();
        }

        return true;
    }

    /**
     * Finishes setup once it may proceed, either directly or from the SSL notice. It handles a
     * GoToSettings request, hides the function bar in list-only mode, and checks storage. No
     * storage paths shows an alert. A missing download folder is created, and if that fails the
     * user is offered a reset to the default path. An existing folder leads to a storage
     * permission check.
     */
    private void init() {
        Intent i = getIntent();
        if (i != null) {
            mIsOnlyShowServerList = i.getBooleanExtra("only_show_server_list", false);
        }
        // GoToSettings=1 opens settings right away. The extra is set back to 0 and stored with
        // setIntent so that later getIntent reads in this instance see 0.
        if (i != null && i.getIntExtra("GoToSettings", 0) == 1) {
            // The listener ignores its view argument, so passing null is enough.
            setlimiteEvent.onClick(null);
            i.putExtra("GoToSettings", 0);
            setIntent(i);
        } else {
            //Check the Folder Sync client folder exist or not
            SyncFileManager.getInstance(mActivity).checkFolderSyncFolderExist();
        }

        if (mIsOnlyShowServerList) {
            ViewGroup functionBtnBar = (ViewGroup) findViewById(R.id.relativeLayout_FunctionBtn);
            if (functionBtnBar != null) {
                functionBtnBar.setVisibility(View.GONE);
            }
        }

        // Must run before getPaths, which then lists the storage locations found; a null or empty
        // list means there is nowhere to store files.
        QCL_StorageHelper.determineStorageOptions(this);
        if (QCL_StorageHelper.getPaths() == null || QCL_StorageHelper.getPaths().length == 0) {
            useAutoLogin = false;
            CommonResource.showMessageAlarm(this,
                    getResources().getString(R.string.appName),
                    getResources().getString(R.string.str_no_available_storage));
        }
        else {
            String downloadFolderPath = SystemConfig.getDownloadPath(this);
            QCL_File DownloadFolder = new QCL_File(this.mActivity,downloadFolderPath);
            if (!DownloadFolder.exists()) {
                // mkdirs can return false when the folder appeared between the exists check and
                // this call, so isDirectory is tested as well before the folder is treated as
                // missing.
                boolean downloadFolderExisted = DownloadFolder.mkdirs() || DownloadFolder.isDirectory();

                // Stored in the field because the yes handler below reads it after this method has
                // returned.
                preferences = getSharedPreferences(
                        "qsync_preferences", Context.MODE_PRIVATE);

                // Yes writes the default path to download_folder_path; no leaves the stored path
                // as it is.
                if(downloadFolderExisted == false ){
                    useAutoLogin = false;
                    final String message = getString(R.string.download_folder_path_does_not_exist_message);
                    AlertDialog dialog = new AlertDialog.Builder(ServerLoginActivity.this)
                    .setTitle(R.string.warning)
                    .setMessage(message)
                    .setPositiveButton(R.string.str_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            SharedPreferences.Editor edit = preferences.edit();
                            edit.putString("download_folder_path", SystemConfig.getDefaultDownloadPath(ServerLoginActivity.this));
                            edit.commit();
                        }
                    })
                    .setNegativeButton(R.string.str_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();
                    dialog.show();
                }
            }else{
                // Read before the request so that the grant callback can tell a new grant from an
                // existing one; the file observer thread is prepared only on a new grant.
                final boolean hadStoragePermission = DynamicPermissionManager.getInstance().hasStoragePermission(mActivity);
                DynamicPermissionManager.getInstance().checkPermission(mActivity,
                        200,
                        new QBU_DynamicPermissionCallback() {
                            @Override
                            public void onPermissionsGranted() {
                                if(!hadStoragePermission){
                                    SyncFileManager.getInstance(mActivity).prepareFileObserverThread("ServerListActivity");
                                }
                            }
                            @Override
                            public void onPermissionsDenied(ArrayList<Integer> deniedRequestList) {
                                Toast.makeText(mActivity,
                                        getString(R.string.str_collection_no_permission), Toast.LENGTH_LONG).show();
                            }
                        });
                if(!hadStoragePermission){
                    return;
                }
            }

        }
    }

    /**
     * Drops the pending messages of the progress, edit, tap, long-press and login Handlers so they
     * do not run against a destroyed activity. It then stops media, releases the tunnel object
     * taken in initMainFrameControl, and calls startTransferHttpServer with false and an empty
     * string before the base class teardown.
     */
    @Override
    protected void onDestroy() {
        if (progressDialogHandler != null) {
            progressDialogHandler.removeCallbacksAndMessages(null);
        }
        if (serverMoreEditHandler != null) {
            serverMoreEditHandler.removeCallbacksAndMessages(null);
        }
        if (clickServerItemHandler != null) {
            clickServerItemHandler.removeCallbacksAndMessages(null);
        }
        if (longClickServerItemHandler != null) {
            longClickServerItemHandler.removeCallbacksAndMessages(null);
        }
        if (loginHandler != null) {
            loginHandler.removeCallbacksAndMessages(null);
        }
        releasePlayerManager();
        TutkTunnelWrapper.releaseSingletonObject();
        DebugLog.log(Tag + "ServerLoginActivity unbindFromAudioPlayerService");
        CommonResource.startTransferHttpServer(this, false, "");
        super.onDestroy();
        DebugLog.log("onDestroy");
    }

    /**
     * Stops audio and photo playback, then deinitialises the audio, video and photo managers by
     * the keys used to create them in initMainFrameControl.
     */
    protected void releasePlayerManager() {
        if (mAudioPlayerManager != null) {
            mAudioPlayerManager.stopMediaPlay();
        }
        if (mPhotoPlayerManager != null) {
            mPhotoPlayerManager.stopMediaPlay();
        }
        MediaPlayerManager.deInitialize("audio");
        MediaPlayerManager.deInitialize("video");
        MediaPlayerManager.deInitialize("photo");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        DebugLog.log("onRestart");
    }

    /**
     * Calls update with empty ContentValues on the row of the logged-in server, or, if none is
     * logged in, on the row remembered in onStop. It clears the shared file list and registers for
     * device icon data changes.
     */
    @Override
    protected void onStart() {
        super.onStart();
        SyncFileManager fileManager = SyncFileManager.getInstance(mActivity);
        QCL_Server loginServer = fileManager.getLoginServer();
        QCL_ServerListDatabaseManager dbManager = new QCL_ServerListDatabaseManager(mActivity);
        if (loginServer != null) {
            dbManager.update(new ContentValues(), loginServer.getUniqueID());
        } else if (SyncUtils.isStringNotEmpty(mLastLoginServerUniqueId)) {
            dbManager.update(new ContentValues(), mLastLoginServerUniqueId);
        }
        // Removes the fragment callback registered with SyncFileManager while this screen is in
        // front.
        fileManager.setNotifyToFragCallback(null);
        ArrayList<FileItem> fileItemList = CommonResource.getFileList();
        // The list is emptied as well as unset, so any other holder of the same ArrayList
        // reference also sees it empty.
        if (fileItemList != null) {
            fileItemList.clear();
        }
        CommonResource.setFileList(null);
        CommonResource.getImageLoaderInstance(this);

        QnapDeviceIcon.checkUpdate(2);
        QnapDeviceIcon.observeDataChange(this, new IDeviceIcon.DataChangeCallback() {
            @Override
            public void onDeviceIconDataChanged() {
                DebugLog.log("DeviceIcon DB changed!!");
                // Cached device icons are stored under the "DI_" key prefix. They are evicted so
                // the refreshed list loads the new icons.
                // device icon images are cached under keys starting with "DI_"
                for (String key : ImageLoader.getInstance().getMemoryCache().keys())
                    if (key.startsWith("DI_")) ImageLoader.getInstance().getMemoryCache().remove(key);
                refreshCloudDeviceThread();
            }
        });
        DebugLog.log("onStart");
    }

    /**
     * Stores the last-login server id only when no server is logged in, so onStart can update that
     * row the next time the screen starts.
     */
    @Override
    protected void onStop() {
        super.onStop();
        DebugLog.log("onStop");
        SyncFileManager syncFileManager = SyncFileManager.getInstance(mActivity);
        if (syncFileManager.getLoginServer() == null) {
            QCL_ServerListDatabaseManager dbManger = new QCL_ServerListDatabaseManager(mActivity);
            mLastLoginServerUniqueId = dbManger.getLastLoginServerUniqueId();
        }
    }

    /**
     * Keeps the inflated Menu in a field. In list-only mode the transfer status and about items
     * are hidden.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu editmenu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.activity_qfile_login_actions, editmenu);
        menu = editmenu;
        if (mIsOnlyShowServerList) {
            menu.findItem(R.id.action_transfer_status).setVisible(false);
            menu.findItem(R.id.action_about).setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The three handled items reuse the about and transfer status listeners and the cloud refresh
     * thread; any other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_about:
                infoEvent.onClick(null);
                return true;
            case R.id.refreshCloudDeviceList:
                refreshCloudDeviceThread();
                return true;
            case R.id.action_transfer_status:
                transferStatusInfoEvent.onClick(null);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shown when the list is empty; onPostExecute hides serverFrame again once servers exist.
     */
    private void showWelcomePage() {
        serverFrame.setVisibility(View.VISIBLE);
    }

    /**
     * Starts a load only when none is running. A call made during a load is dropped, and its
     * caller sees the result of the load already in progress.
     */
    private void showServerList() {
        if (mAsyncHandler == null) {
            mAsyncHandler = new AsyncGetServerListTask().execute();
        }
    }

    /**
     * Non-cancelable alert with a single confirm button that only dismisses it; the view argument
     * is not read.
     */
    private void showMessageAlarm(String title, String message, View view) {
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * Loads servers off the UI thread and rebuilds the list on it. onPreExecute sends message 1 to
     * show the progress dialog, and onPostExecute sends message 2 before any branch, so the hide
     * still happens when auto-login returns early.
     */
    class AsyncGetServerListTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialogHandler.sendEmptyMessage(1);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Waits for a logout cleanup so the list is read after the cleaned server is saved.
            // The flag is checked again under the lock because the cleanup may finish between the
            // outer check and taking the lock; without that check the wait would last the full
            // 30000 ms. The flag is cleared afterwards in every case.
            if ( mUpdateLogout ) {
                synchronized ( mThreadLock ) {
                    try {
                        if ( mUpdateLogout ) {
                            mThreadLock.wait(30000);
                        }
                    } catch (InterruptedException e1) {
                        DebugLog.log(e1);
                    }
                    mUpdateLogout = false;
                }
            }
            QBW_ServerController serverController = new QBW_ServerController(ServerLoginActivity.this);
            //wait for servers' info to be parsed!
            int cnt = 0;
            // Polls every 100 ms for at most 1000 rounds, about 100 seconds, while the controller
            // is still parsing server data; after that it reads whatever list is available.
            while ( cnt < 1000 && serverController.isIniting() ) {
                cnt++;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    DebugLog.log(e);
                }
            }

            DebugLog.log(" 0609  !!! doInBackground  getServerList!!!!");
            serverList = serverController.getServerList();
        return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressDialogHandler.sendEmptyMessage(2);

            // A non-empty list is sorted newest first and gets a new adapter wired to the edit,
            // tap and long-press Handlers, and the welcome frame is hidden; a null or empty list
            // hides the ListView and shows the welcome frame.
            if ((serverList != null) && (serverList.size()>0)) {
                Collections.sort(serverList, new DateModifiedComparator());
                serverFlipper.removeAllViewsInLayout();
                mServerListAdapter = new ServerListAdapter(ServerLoginActivity.this, serverList);
                DebugLog.log("mServerListAdapter.setDeleteItemNotifyListener()");
                mServerListAdapter.setServerMoreEditNotifyHandler(serverMoreEditHandler);
                mServerListAdapter.setClickItemNotifyHandler(clickServerItemHandler);
                mServerListAdapter.setLongClickItemNotifyHandler(longClickServerItemHandler);
                mServerListView.setAdapter(mServerListAdapter);
                mServerListView.setVisibility(View.VISIBLE);
                mServerListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                mServerListView.setOnItemClickListener(serverListOnItemClick);
                mServerListView.setOnItemSelectedListener(serverListOnItemSelected);
                mServerListView.setItemsCanFocus(true);
                serverFrame.setVisibility(View.GONE);

            }else{
                mServerListView.setVisibility(View.GONE);
                showWelcomePage();
            }
            // Auto-login uses serverList.get(0), which after the sort is the most recently
            // modified server.
            if(useAutoLogin){
                if ((serverList != null) && (serverList.size() > 0)) {
                    QCL_Server serverData = serverList.get(0);
                    if (serverData != null) {
                        // Both early returns clear mAsyncHandler themselves because the clear at
                        // the end is skipped; useAutoLogin stays set in these two cases.
                        if(!QCL_NetworkCheck.networkIsAvailable(ServerLoginActivity.this))
                        {
                            Toast.makeText(ServerLoginActivity.this, R.string.noNetwork, Toast.LENGTH_LONG).show();
                            mAsyncHandler = null;
                            return;
                        }
                        if(logingFlag)
                        {
                            mAsyncHandler = null;
                            return;
                        }
                        logingFlag = true;
                        SystemConfig.WEBDAV_PORT = serverData.getWebDavPort();
                        selectedServer = serverData;
                        // The credentials dialog opens when the password is not remembered, or
                        // when the cloud device type is not -1 and the username is empty; && binds
                        // tighter than ||. For example, remember "1", type -1 and an empty
                        // username still logs in directly, while remember "1", type 0 and an empty
                        // username opens the dialog.
                        if(serverData.getDoRememberPassword().equals("0") ||
                                selectedServer.getCloudDeviceBelongType() != -1 &&
                                selectedServer.getUsername().isEmpty()){
                            showDialogIsRemeberPasswordOFF(true);
                        }
                        else
                        {
                            serverlogin();
                        }
                    }
                }
                useAutoLogin = false;
            }
            mAsyncHandler = null;
        }
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }
    /**
     * Orders servers by their modified-time strings in descending order, compared as lowercased
     * plain strings. The result is chronological only when those strings use a fixed-width layout
     * with the most significant part first; for example "b" sorts before "a".
     */
    class DateModifiedComparator implements Comparator<Object>{
        @Override
        public int compare(Object lhs, Object rhs) {
            QCL_Server server0 = (QCL_Server) lhs;
            QCL_Server server1 = (QCL_Server) rhs;
            String modify0 = server0.getModifiedTime();
            String modify1 = server1.getModifiedTime();
            //from newest to oldest
            return modify1.toLowerCase().compareTo(modify0.toLowerCase());
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Resets the three SystemConfig action flags and sets them again from the current intent. The
     * internal actions connecttutk, qidlogin and logout are replaced on the intent by an empty
     * action before they are handled, so a later resume does not repeat them.
     */
    @Override
    protected void onResume() {
        super.onResume();
        DebugLog.log("onResume");
        final Intent intent_info = getIntent();
        SystemConfig.ACTION_GET_CONTENT = 0;
        SystemConfig.ACTION_SEND = 0;
        SystemConfig.ACTION_SEND_MULTIPLE = 0;

        // Only while a two-step verification dialog is shown: if the auto-paste helper reports a
        // clipboard change, its text is passed to the login handler as the security code.
        if (isShowDlg) {
            mGoogleAuthenticatorAutoPasteCtrl.activityOnResume();
            if (mGoogleAuthenticatorAutoPasteCtrl.isClipboardChanged()) {
                mNasLoginHandler.setSecurtiyCode(mGoogleAuthenticatorAutoPasteCtrl.getClipboardText().toString());
            }
        }

        if (intent_info != null && intent_info.getAction() != null) {
            if (intent_info.getAction().equals("android.intent.action.GET_CONTENT")) {
                SystemConfig.ACTION_GET_CONTENT = 1;
            } else if (intent_info.getAction().equals("android.intent.action.SEND")) {
                // Read before the type check; only the non-email branch uses it, cast to Uri.
                Object genericObj = intent_info.getExtras().get("android.intent.extra.STREAM");

                // A message/rfc822 share has no file to process, so a warning is shown, and its OK
                // button finishes this activity.
                if (intent_info.getType().equals("message/rfc822")) {
                    SystemConfig.ACTION_SEND = 0;
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.warning);
                    builder.setMessage(R.string.can_not_find_any_file_to_process);
                    builder.setCancelable(false);
                    builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ServerLoginActivity.this.finish();
                        }
                    });
                    builder.show();
                } else {
                    SystemConfig.ACTION_SEND = 1;
                    // Stores the single shared Uri and its MIME type for the upload or local save
                    // steps that follow.
                    CommonResource.putSharingData((Uri) genericObj, intent_info.getType());
                }
            } else if (intent_info.getAction().equals("android.intent.action.SEND_MULTIPLE")) {
                SystemConfig.ACTION_SEND_MULTIPLE = 1;
                CommonResource.putSharingData(intent_info.<Uri>getParcelableArrayListExtra("android.intent.extra.STREAM"), intent_info.getType());
            }else if(intent_info.getAction().equals("connecttutk")){
                // The action is cleared before the reconnect starts, so a later onResume with the
                // same intent does not reconnect again.
                getIntent().setAction("");
                serverLoginWithTUTK();
            } else if(intent_info.getAction().equals("qidlogin")){
                getIntent().setAction("");
                // The qidlogin action carries its target server in the targetServer parcelable
                // extra.
                selectedServer = getIntent().getParcelableExtra("targetServer");
                signinQID(selectedServer, "");
            } else if (intent_info.getAction().equals("logout")) {
                // Takes the session and server from CommonResource.selectedSession, removes that
                // session from the session manager, and cleans and saves the server on a worker
                // thread.
                getIntent().setAction("");
                session = CommonResource.selectedSession;
                serverID = CommonResource.selectedSession.getServer().getUniqueID();
                selectedServer = CommonResource.selectedSession.getServer();
                //Release session info for clean the stored id, sid and etc.
                if (session != null)
                    QBW_SessionManager.getSingletonObject().removeSession(session);

                // Set before the cleanup thread starts. The list load triggered below will wait for
                // it.
                mUpdateLogout = true;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs off the UI thread. The cleaned server replaces selectedServer and
                        // is written back under its unique id before the waiting list load is
                        // released.
                        selectedServer = QCL_QNAPCommonResource.cleanSever(selectedServer, ServerLoginActivity.this);
                        QBW_ServerController serverController = new QBW_ServerController(ServerLoginActivity.this);
                        serverController.updateServer(selectedServer.getUniqueID(), selectedServer);
                        // Clearing the flag and notifying under the lock pairs with the check
                        // inside doInBackground, so a load that is already waiting wakes at once.
                        synchronized ( mThreadLock ) {
                            mUpdateLogout = false;
                            mThreadLock.notifyAll();
                        }
                    }
                }).start();
            }
        }

        // UPDATE_SERVERLIST is static and set by initMainFrameControl and by each accepted login
        // result; it is consumed here once per set.
        if(SystemConfig.UPDATE_SERVERLIST)
        {
            SystemConfig.UPDATE_SERVERLIST = false;
            showServerList();
        }
        // A share opens a one-item action dialog. Cancel clears the share flags and the intent's
        // action. The upload item logs in to the stored open-in upload server, or, if there is
        // none, opens the chooser screen.
        if (SystemConfig.ACTION_SEND == 1 || SystemConfig.ACTION_SEND_MULTIPLE == 1) {
            final ArrayList<HashMap<String, Object>> choiceList = new ArrayList<HashMap<String, Object>>();
            HashMap<String, Object> map;

            final String strUploadNAS = getResources().getString(R.string.upload_to_the_nas_now);
            map = new HashMap<String, Object>();
            map.put("item_master_info", strUploadNAS);
            choiceList.add(map);

            QBU_DialogManagerV2.showMultiItemDialog(this, getResources().getString(R.string.please_select_an_action),
                    choiceList, false, false,
                    null, new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            QBU_DialogMgr.getInstance().closeDialog();
                            SystemConfig.ACTION_SEND = 0;
                            SystemConfig.ACTION_SEND_MULTIPLE = 0;
                            intent_info.setAction("");
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            intent_info.setAction("");
                            // positionMapping stays 0 when the tapped view has no holder tag,
                            // which selects the single upload item.
                            int positionMapping = 0;
                            QBU_UtilViewHolder holder = (QBU_UtilViewHolder)v.getTag();
                            if (holder != null) {
                                positionMapping = holder.position;
                            }
                            QBU_DialogMgr.getInstance().closeDialog();
                            HashMap<String, Object> item = choiceList.get(positionMapping);
                            // Any item other than the upload one saves the shared file or files
                            // into the local download folder and clears the share flags.
                            if (item.containsValue(strUploadNAS)) {
                                QCL_Server serverData = new QBW_ServerController(ServerLoginActivity.this).getOpenInUploadServer();
                                if (serverData != null) {
                                    openinserverLoginProcess(serverData);
                                } else {
                                    Intent manualIntent = new Intent();
                                    manualIntent.putExtra("chooseFrom", "OpenInManual");
                                    // ACTION_SEND is read before it is reset a few lines below, so
                                    // the chooser gets function 7 for a single shared file and 9
                                    // for several.
                                    manualIntent.putExtra("function", ((SystemConfig.ACTION_SEND == 1)? 7 : 9));
                                    manualIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    manualIntent.putExtra("server", SelServer);
                                    manualIntent.setClass(ServerLoginActivity.this, ChoosePhotoAutoUploadServer.class);
                                    startActivityForResult(manualIntent, ServerLoginActivity.REQ_ACTION_OPEN_IN_MANUAL_TO_UPLOAD);
                                    SystemConfig.ACTION_SEND = 0;
                                    SystemConfig.ACTION_SEND_MULTIPLE = 0;
                                }
                            } else {
                                if (SystemConfig.ACTION_SEND == 1) {
                                    CommonResource.saveFileToDownloadFolder(ServerLoginActivity.this, CommonResource.getSharingUri(), getContentResolver());
                                } else if (SystemConfig.ACTION_SEND_MULTIPLE == 1) {
                                    CommonResource.saveFilesToDownloadFolder(ServerLoginActivity.this, CommonResource.getSharingUris(), getContentResolver());
                                }
                                SystemConfig.ACTION_SEND = 0;
                                SystemConfig.ACTION_SEND_MULTIPLE = 0;
                            }
                        }
                    });
        } else if(SystemConfig.ACTION_SEND_ADD_TO_UPLOAD){
            // ACTION_SEND_ADD_TO_UPLOAD opens the transfer center for selectedServer with
            // intent_center_type 1; the flag is cleared after this branch whether or not it was
            // set.
            Intent centerIntent = new Intent();
            centerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            centerIntent.setClass(this, TransferStatusCenterActivity.class);
            centerIntent.putExtra("server", selectedServer);
            centerIntent.putExtra("intent_center_type", 1);
            startActivity(centerIntent);
        }
        SystemConfig.ACTION_SEND_ADD_TO_UPLOAD = false;
    }

    /**
     * Logs in to the share target with launch behavior 4 when the password is remembered.
     * Otherwise it shows the non-cancelable credentials dialog, whose login button goes through
     * serverlogin() with behavior 1. With no network it only shows a toast.
     */
    private void openinserverLoginProcess(QCL_Server serverData) {
        if (serverData != null) {
            DebugLog.log("ServerLoginActivity---serverData.getName(): " + serverData.getName());
            SystemConfig.WEBDAV_PORT = serverData.getWebDavPort();
            selectedServer = serverData;
            if(QCL_NetworkCheck.networkIsAvailable(ServerLoginActivity.this)) {
                if (serverData.getDoRememberPassword().equals("1")) {
                    logingFlag = true;
                    serverlogin(4);
                } else {
                    logingFlag = false;
                    showDialogIsRemeberPasswordOFF(false);
                }
            }
            else {
                Toast.makeText(ServerLoginActivity.this, R.string.noNetwork, Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Pairs with the onResume call: the auto-paste helper is paused only while a two-step
     * verification dialog is shown.
     */
    @Override
    protected void onPause() {
        super.onPause();

        DebugLog.log("onPause");
        if (isShowDlg) {
            mGoogleAuthenticatorAutoPasteCtrl.activityOnPause();
        }
    }

    /**
     * Logs the key and returns false, so onKeyDown passes every key other than back to the
     * superclass.
     */
    private boolean controlWelcomeFlipper(int keyCode) {
        DebugLog.log("ServerLoginActivity" + "---onKeyDown keyCode:" + keyCode);
        return false;
    }

    /**
     * Back cancels this app's notifications, finishes the activity and closes the debug log; it
     * returns false without passing the event to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            removeNotificationAndCloseAPP();
            return false;
        } else if (controlWelcomeFlipper(keyCode)) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * cancelAll removes every notification this app has posted; the activity then finishes and the
     * debug log is closed.
     */
    private void removeNotificationAndCloseAPP() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.cancelAll();
        finish();
        DebugLog.close();
    }

    @Override
    public boolean onDown(MotionEvent arg0) {
        Log.i(LOG_TAG, "onDown()");
        return false;
    }

    /**
     * Pages serverFlipper when the horizontal speed is above 50 pixels per second: negative
     * velocity shows the next child and positive shows the previous one, with no move past either
     * end. For example, velocityX -120 on child 2 of 3 returns false, and -120 on child 0 of 3
     * shows child 1 and returns true.
     */
    @Override
    public boolean onFling(MotionEvent arg0, MotionEvent arg1, float velocityX,
            float arg3) {
        Log.i(LOG_TAG, "onFling: velocityX = " + velocityX);
        final int speed = 50;
        if (velocityX < -speed) {
            serverFlipper.setInAnimation(this, R.anim.slide_left_in);
            serverFlipper.setOutAnimation(this, R.anim.slide_left_out);

            if (serverFlipper.getDisplayedChild() + 1 >= serverFlipper.getChildCount())
                return false;
            else
                serverFlipper.showNext();
            return true;
        }

        if (velocityX > speed) {
            serverFlipper.setInAnimation(this, R.anim.slide_right_in);
            serverFlipper.setOutAnimation(this, R.anim.slide_right_out);
            if (serverFlipper.getDisplayedChild() - 1 < 0)
                return false;
            else
                serverFlipper.showPrevious();
            return true;
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent arg0) {
        Log.i("ServerLoginActivity", "onLongPress()");
    }

    @Override
    public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
            float arg3) {
        Log.i("ServerLoginActivity", "onScroll()");
        return false;
    }

    @Override
    public void onShowPress(MotionEvent arg0) {
        Log.i("ServerLoginActivity", "onShowPress()");
    }

    @Override
    public boolean onSingleTapUp(MotionEvent arg0) {
        Log.i("ServerLoginActivity", "onSingleTapUp()");
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return myGesture.onTouchEvent(event);
    }

    /**
     * Builds pos dots in serverPoint, all centred by gravity and spread by margins, with
     * ico_point_o for the first dot. density is the whole number of 480-pixel widths, divided as
     * ints, so a width of 1080 gives 2.0. With pos 3 and density 2 the margins are right 80, none,
     * left 80; with pos 4 they are right 100, right 40, left 20, left 100.
     */
    void createServerPoint(int pos) {
        point_layout = (FrameLayout) findViewById(R.id.serverPoint);
        point_layout.removeAllViewsInLayout();

        double density = getWindowManager().getDefaultDisplay().getWidth() / 480;

        int number = pos;
        FrameLayout.LayoutParams params;
        int m = number % 2;
        int center = m == 0 ? number / 2 - 1 : number / 2;

        for (int ii = 0; ii < number; ii++) {
            ImageView txt = new ImageView(this);
            params = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            int var = center - ii;

            if (var > 0 && center != ii) {
                if (m == 0)
                    params.rightMargin = (int) (20 + (40 * Math.abs(var)) * density);
                else
                    params.rightMargin = (int) ((40 * Math.abs(var)) * density);
            } else if (center == ii) {
                if (m == 0)
                    params.rightMargin = (int) (20 * density);
            } else {
                if (m == 0)
                    params.leftMargin = (int) (20 + (40 * (Math.abs(var) - 1)) * density);
                else
                    params.leftMargin = (int) ((40 * Math.abs(var)) * density);
            }

            txt.setLayoutParams(params);
            txt.setId(ii);
            if (ii == 0) {
                txt.setBackgroundResource(R.drawable.ico_point_o);
            } else {
                txt.setBackgroundResource(R.drawable.ico_point);
            }
            point_layout.addView(txt);

            if (serverFlipper != null) {
                serverFlipper.setDisplayedChild(0);
            }
        }
    }

    /**
     * type 0 takes the dot before the displayed child and any other value takes the dot after it.
     * In both cases the current dot gets ico_point_o and the neighbour gets ico_point.
     */
    void changeServerItem(int type) {
        ImageView txtcurr = (ImageView) point_layout.getChildAt(serverFlipper.getDisplayedChild());
        ImageView txtnxt = null;
        if (type != 0) {
            txtnxt = (ImageView) point_layout.getChildAt(serverFlipper.getDisplayedChild() + 1);
            txtcurr.setBackgroundResource(R.drawable.ico_point_o);
            txtnxt.setBackgroundResource(R.drawable.ico_point);
        } else {
            txtnxt = (ImageView) point_layout.getChildAt(serverFlipper.getDisplayedChild() - 1);
            txtcurr.setBackgroundResource(R.drawable.ico_point_o);
            txtnxt.setBackgroundResource(R.drawable.ico_point);
        }
    }

    /**
     * Opens the edit screen with action editserver. createIntent gets false and 0 here, while
     * gotoEditNasHandler passes 1 or 2 in place of 0.
     */
    public void editServer2(QCL_Server server) {
        Intent intent = EditServerActivity.createIntent(this, server, false, 0);
        intent.setAction("editserver");
        startActivity(intent);
    }

    /**
     * Long-press menu for selectedServer with delete, edit and connection method items. The title
     * is set inside a try so that a failure reading the name only leaves the dialog without a
     * title.
     */
    public void showFunctionConfirmDialog() {
        CharSequence[] menuTxt = new CharSequence[] {
                getResources().getString(R.string.delete),
                getResources().getString(R.string.edit),
                getResources().getString(R.string.str_select_a_connection_method)};
        AlertDialog.Builder builder = new AlertDialog.Builder(ServerLoginActivity.this);
        try {
            DebugLog.log("selectedServer: " + selectedServer.getName());
            builder.setTitle(selectedServer.getName());
        } catch (Exception e) {
            DebugLog.log("Exception");
            DebugLog.log(e);
        }
        builder.setItems(menuTxt, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        dialog.dismiss();
                        // Delete closes this menu first and then asks for confirmation in a
                        // separate dialog.
                        showDeleteServerConfirmAlarm();
                        break;
                    case 1:
                        editServer2(selectedServer);
                        break;
                    case 2:
                        selectConnectDlg(selectedServer);
                        break;
                    case 3:
                        dialog.cancel();
                        break;
                    default:
                        break;
                }
            }
        });
        builder.create().show();
    }

    /**
     * Confirm shows the progress dialog, builds a new QCL_Server from selectedServer, and either
     * stops folder sync first, when sync is enabled for this same server, or deletes right away.
     * updateServerListHandler hides the progress dialog when the deletion finishes.
     */
    public void showDeleteServerConfirmAlarm() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ServerLoginActivity.this);
        alertDialog.setTitle(selectedServer.getName())
                .setMessage(getResources().getString(R.string.confrimDelete))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.confirm), new AlertDialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        progressDialogHandler.sendEmptyMessage(1);
                        // Works on its own object, so a later reassignment of selectedServer does
                        // not change which server is deleted.
                        final QCL_Server serverToBeDeleted = new QCL_Server(selectedServer);
                        final QBW_ServerController controller = new QBW_ServerController(ServerLoginActivity.this);

                        SharedPreferences preferences = getSharedPreferences(
                                "qsync_preferences",
                                Context.MODE_PRIVATE);
                        boolean isFolderSyncEnabled = preferences.getBoolean("folder_sync_is_enabled", false);
                        String folderSyncServerUniqueID = preferences.getString("folder_sync_server_uniqueid", "");
                        // The folder sync stop call gets mOnSetFolderSync, whose onStopFinish
                        // performs the deletion after sync has stopped.
                        if (isFolderSyncEnabled && SyncUtils.isStringNotEmpty(folderSyncServerUniqueID)
                                && folderSyncServerUniqueID.equals(serverToBeDeleted.getUniqueID())) {
                            SyncFileManager.getInstance(mActivity).StopAllFolderSync(
                                    serverToBeDeleted.getUniqueID(), mOnSetFolderSync, false);
                            DebugLog.log("StopFolderSync @ ServerLoginActivity");
                        } else

                            doDeleteServer(serverToBeDeleted, controller);

                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), new AlertDialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        alertDialog.create().show();
        // Cleared as soon as the dialog is shown, before the user answers.
        EditFlag = false;
    }

    /**
     * Runs when folder sync for a server has stopped. The server is read again by id; when
     * waitForDelete is set, a new session is acquired and WaitForDeleteFolderSyncFolder is called
     * with progressDialogHandler and 10 before the server is deleted.
     */
    private SyncFileManager.OnSetFolderSync mOnSetFolderSync = new SyncFileManager.OnSetFolderSync(){

        @Override
        public void onStopFinish(String serverUniqueID,
                                 boolean isCheckBox, boolean waitForDelete) {
            QBW_ServerController serverController = new QBW_ServerController(mActivity);
            QCL_Server server = serverController.getServer(serverUniqueID);
            if (server == null) {
                DebugLog.log("Error @uploadSyncFile, server is null");
            }
            if (waitForDelete && server != null) {
                QBW_CommandResultController resultController = new QBW_CommandResultController();
                QCL_Session session = SessionManager.getSingletonObject().acquireSession(server, resultController);
                SyncFileManager.getInstance(mActivity).WaitForDeleteFolderSyncFolder(
                        session, progressDialogHandler, 10);
            }
            doDeleteServer(server, serverController);
        }

    };

    /**
     * Deletes a server and the data tied to it on a new thread. It removes the certificate and,
     * when mTransferManager is set, the server's queued download and upload tasks. It then clears
     * sync database rows, sets auto-upload reset flags, deletes the server row and its
     * pre-download entries, and finally posts to updateServerListHandler to reload the list on the
     * UI thread.
     */
    @QsyncAnnotation.non_UiThread
    private void doDeleteServer(final QCL_Server serverToBeDeleted,
                                final QBW_ServerController serverController) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                CertificateHelper.removeCertification(serverToBeDeleted.getUniqueID(),ServerLoginActivity.this);

                if (mTransferManager != null ) {
                    if (mTransferManager.getTransferService().hasTasks( TransferStatusDefineValue.TypeCode.TYPE_DOWNLOAD, serverToBeDeleted)) {
                        mTransferManager.getTransferService().removeAllServerTasks( TransferStatusDefineValue.TypeCode.TYPE_DOWNLOAD, serverToBeDeleted, true);
                    }

                    if ( mTransferManager.getTransferService().hasTasks( TransferStatusDefineValue.TypeCode.TYPE_UPLOAD, serverToBeDeleted)) {
                        mTransferManager.getTransferService().removeAllServerTasks( TransferStatusDefineValue.TypeCode.TYPE_UPLOAD, serverToBeDeleted, true);
                    }

                    // The count is taken before deleteServer runs, so 1 means no other stored
                    // entry has this NAS uid and user; only in that case are the user's sync tasks
                    // and the server's offline folder removed.
                    int userCount = new QBW_ServerController(mActivity).getServerListDataCount(serverToBeDeleted.getNASUid(), serverToBeDeleted.getNasUserId());

                    if (userCount == 1) {
                        if ( mTransferManager.getTransferService().hasTasks( TransferStatusDefineValue.TypeCode.TYPE_SYNC_DOWNLOAD, serverToBeDeleted)) {
                            mTransferManager.getTransferService().removeCurrentNasUserAllTasks( TransferStatusDefineValue.TypeCode.TYPE_SYNC_DOWNLOAD, serverToBeDeleted, true);
                        }

                        if ( mTransferManager.getTransferService().hasTasks( TransferStatusDefineValue.TypeCode.TYPE_SYNC_UPLOAD, serverToBeDeleted)) {
                            mTransferManager.getTransferService().removeCurrentNasUserAllTasks( TransferStatusDefineValue.TypeCode.TYPE_SYNC_UPLOAD, serverToBeDeleted, true);
                        }

                        String deletePath = CommonResource.getOfflineFileDestFolder(mActivity, serverToBeDeleted);
                        QCL_File f = new QCL_File(mActivity, deletePath);
                        if (f.exists()) {
                            QCL_HelperUtil.deleteFileRecursive(f);
                        }
                    }
                }
                SyncFileManager syncFileManager = SyncFileManager.getInstance(mActivity);
                syncFileManager.deleteFromBDWhenDeleteServer(serverToBeDeleted.getUniqueID());

                // Each reset flag is written only when the deleted server was the matching
                // auto-upload target: photo auto upload, or the target checked by
                // isQGenieAutoUploadServer.
                if (CommonResource.isAutoUploadServer(mActivity, serverToBeDeleted)) {
                    getSharedPreferences("qsync_preferences", Context.MODE_PRIVATE).edit().
                            putInt("reset_photo_auto_upload", 1).commit();
                }
                if (CommonResource.isQGenieAutoUploadServer(mActivity, serverToBeDeleted)) {
                    getSharedPreferences("qsync_preferences", Context.MODE_PRIVATE).edit().
                            putInt("reset_qgenie_photo_auto_upload", 1).commit();
                }
                    serverController.deleteServer(serverToBeDeleted.getUniqueID());

                    QCL_PreDownloadListController preController = QCL_PreDownloadListController.getInstance(mActivity);
                    if (preController != null) {
                        preController.deleteByServer(serverToBeDeleted.getUniqueID());
                    }

                // This worker thread writes selectedServer; comparing unique ids leaves the field
                // alone when it points at a different server.
                if ( selectedServer != null && selectedServer.getUniqueID().equals(serverToBeDeleted
                        .getUniqueID())) {
                    selectedServer = null;
                }

                // Message 0 is posted from the worker thread and handled on the UI thread, where
                // the list view may be touched.
                updateServerListHandler.sendEmptyMessage(0);
            }
        }).start();
    }

    /**
     * Managed dialog factory for showDialog ids; unknown ids return null. Its removal confirmation
     * deletes only the server row and its pre-download entries before reloading the list, without
     * the certificate, transfer and sync steps of doDeleteServer.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog mDialog;
        AlertDialog.Builder builder;
        switch (id) {
            case DIALOG_FUNCTION_CONFIRM:
                CharSequence[] menuTxt = new CharSequence[] {
                        getResources().getString(R.string.delete),
                        getResources().getString(R.string.edit),
                        getResources().getString(R.string.str_select_a_connection_method)};
                builder = new AlertDialog.Builder(ServerLoginActivity.this);
                try {
                    DebugLog.log("selectedServer: " + selectedServer.getName());
                    builder.setTitle(selectedServer.getName());
                } catch (Exception e) {
                    DebugLog.log("Exception");
                    DebugLog.log(e);
                }
                builder.setItems(menuTxt, new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                // removeDialog drops the cached menu so that the next
                                // showDialog(DIALOG_FUNCTION_CONFIRM) builds it again with the
                                // current server's title.
                                removeDialog(DIALOG_FUNCTION_CONFIRM);
                                showDialog(DIALOG_SERVERREMOVE_CONFIRM);
                                break;
                            case 1:
                                editServer2(selectedServer);
                                break;
                            case 2:
                                selectConnectDlg(selectedServer);
                                break;
                            case 3:
                                dialog.cancel();
                                break;
                            default:
                                break;
                        }
                    }
                });
                mDialog = builder.create();
                break;
            case DIALOG_SERVERREMOVE_CONFIRM:
                builder = new AlertDialog.Builder(ServerLoginActivity.this);
                        builder.setTitle(selectedServer.getName())
                        .setMessage(getResources().getString(R.string.confrimDelete))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.confirm), new AlertDialog.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                QBW_ServerController serverController = new QBW_ServerController(ServerLoginActivity.this);
                                serverController.deleteServer(selectedServer.getUniqueID());

                                QCL_PreDownloadListController preController = QCL_PreDownloadListController.getInstance(mActivity);
                                if (preController != null) {
                                    preController.deleteByServer(selectedServer.getUniqueID());
                                }
                                showServerList();
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.cancel), new AlertDialog.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                    mDialog = builder.create();
                    EditFlag = false;
                break;
            default:
                mDialog = null;
        }
        return mDialog;
    }

    /**
     * Dispatches on the request code. The GET_CONTENT and SEND cases finish the activity and close
     * the debug log so control returns to the app that started this one.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_ACTION_GET_CONTENT:
                // Only RESULT_OK is passed back. The returned Uri and the flags of the result
                // intent go to the caller, and a cancelled pick leaves this screen open.
                if (resultCode == RESULT_OK)
                {
                    Uri uri = data.getData();
                    Intent returnIntent = new Intent();
                    returnIntent.putExtras(new Bundle());
                    returnIntent.setData(uri);
                    returnIntent.setFlags(data.getFlags());   // the file list's grant on the URI
                    setResult(RESULT_OK, returnIntent);
                    finish();
                    DebugLog.close();
                }
                break;
            case REQ_ACTION_SEND:
                finish();
                DebugLog.close();
                break;
            case REQ_ACTION_OPEN_IN_MANUAL_TO_UPLOAD:
                if (resultCode == RESULT_CANCELED) {
                    finish();
                }
                break;
            // The list is reloaded for any QID result. On a target-match result the server is read
            // again from the database by selectedServer's id and logged in. Any exception here is
            // printed and dropped.
            case SystemConfig.REQUEST_CODE_QID_LOGIN:
                try {
                    showServerList();
                    if (resultCode == RESULT_OK)
                    {
                        DebugLog.log("SystemConfig - ServerLogin onActivityResult() Activity.RESULT_OK");
                    }
                    else if(resultCode == QBW_QidLogin.RESULT_CODE_TARGET_SERVER_MATCH)
                    {
                        DebugLog.log("SystemConfig - ServerLogin onActivityResult() Target match");
                        // auto login here
                        selectedServer = new QBW_ServerController(this).getServer(selectedServer.getUniqueID());
                        serverlogin();
                    }
                    else if(resultCode == QBW_QidLogin.RESULT_CODE_TARGET_SERVER_NOT_MATCH)
                    {
                        DebugLog.log("SystemConfig - ServerLogin onActivityResult() Target not match");
                    }
                } catch ( Exception e) {
                    e.printStackTrace();
                }
                break;
            // Returning from settings reloads the list only when settings reports RESULT_CANCELED.
            case SystemConfig.REQUEST_CODE_SYSTEMSETTING:
                if (resultCode == RESULT_CANCELED)
                {
                    showServerList();
                }
                break;
            // Sent back after a region choice; the cloud devices and the list are refreshed
            // whatever the result code is.
            case REQUEST_REGION:
                refreshCloudDeviceThread();
                break;
        }
    }

    /**
     * Shows the progress dialog, then checks the network on a worker thread. With a network it
     * refreshes cloud devices and reloads the list on the UI thread; without one it shows an alert
     * that a touch outside does not close. Both paths hide the progress dialog on the UI thread.
     */
    private void refreshCloudDeviceThread() {
        progressDialogHandler.sendEmptyMessage(1);
        (new Thread() {
            @Override
            public void run() {
                if (QCL_NetworkCheck.isNetworkAvailable(ServerLoginActivity.this)) {
                    refreshCloudDevice();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showServerList();
                            progressDialogHandler.sendEmptyMessage(2);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialogHandler.sendEmptyMessage(2);
                            AlertDialog dlg_noNetwork = new AlertDialog.Builder(ServerLoginActivity.this)
                                    .setTitle(getResources().getString(R.string.qid_signin_failed_no_network))
                                    .setMessage(getResources().getString(R.string.qid_signin_failed_no_network_message))
                                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .create();
                            dlg_noNetwork.setCanceledOnTouchOutside(false);
                            dlg_noNetwork.show();
                        }
                    });
                }
            }
        }).start();
    }
    /**
     * Builds the username and password dialog on the UI thread, so any thread may call it;
     * isAutoLogin sets whether the dialog can be cancelled. The remember row is hidden and the
     * guest row appears only for isQGenie servers, whose username field is then read-only. The
     * login button saves the entries into selectedServer and calls serverlogin().
     */
    private void showDialogIsRemeberPasswordOFF(final boolean isAutoLogin){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                final Dialog dialog = new Dialog(ServerLoginActivity.this);
                dialog.setTitle(selectedServer.getName());
                dialog.setContentView(R.layout.hd_dialog_username_or_password);
                dialog.setCancelable(isAutoLogin);
                final EditText editText_Username  = ((EditText)dialog.findViewById(R.id.editText_username));
                final EditText editText_UserPassword  = ((EditText)dialog.findViewById(R.id.editText_userpassword));
                final CheckBox checkBox_RememberPassword  = ((CheckBox)dialog.findViewById(R.id.checkBox_RememberPassword));

                editText_Username.setNextFocusDownId(R.id.editText_userpassword);
                editText_UserPassword.setNextFocusDownId(R.id.checkBox_RememberPassword);

                ((ViewGroup)dialog.findViewById(R.id.linearlayout_remember_password)).setVisibility(View.GONE);
                // The remember flag is set to "1" before it is read back below, so the hidden
                // checkbox starts checked and a login from this dialog stores the password as
                // remembered.
                selectedServer.setRememberPassword("1");
                final View linearlayout_GuestLogin = dialog.findViewById(R.id.linearlayout_GuestLogin);
                final CheckBox checkBox_GuestLogin = ((CheckBox)dialog.findViewById(R.id.checkBox_GuestLogin));
                // Checking guest fills in "guest", clears and locks the password, and forces
                // remember on; unchecking fills in "admin" and unlocks the password.
                checkBox_GuestLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            editText_Username.setText("guest");
                            checkBox_RememberPassword.setEnabled(false);
                            checkBox_RememberPassword.setChecked(true);
                            editText_UserPassword.setText("");
                            editText_UserPassword.setEnabled(false);
                            editText_UserPassword.setHint("");
                        } else {
                            editText_Username.setText("admin");
                            checkBox_RememberPassword.setEnabled(true);
                            editText_UserPassword.setText("");
                            editText_UserPassword.setEnabled(true);
                            editText_UserPassword.setHint(R.string.hint_userpassword);
                        }
                    }
                });
                if (selectedServer.isQGenie()) {
                    linearlayout_GuestLogin.setVisibility(View.VISIBLE);
                    editText_Username.setEnabled(false);
                } else {
                    linearlayout_GuestLogin.setVisibility(View.GONE);
                    editText_Username.setEnabled(true);
                }

                String username = selectedServer.getUsername();
                boolean isRememberPassword = selectedServer.getDoRememberPassword().equals("1");
                DebugLog.log("isRememberPassword = " + isRememberPassword);
                editText_Username.setText(username);
                checkBox_RememberPassword.setChecked(isRememberPassword);

                // Focus goes to the password field when a username is already filled in, and to
                // the username field otherwise.
                if (SyncUtils.isStringNotEmpty(editText_Username.getText().toString())) {
                    editText_UserPassword.requestFocus();
                }
                else {
                    editText_Username.requestFocus();
                }

                final Button button = (Button)dialog.findViewById(R.id.btn_ok);
                final Button button_Cancel = (Button)dialog.findViewById(R.id.btn_cancel);
                button.setText(getResources().getString(R.string.login));
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String userName = "";
                        String userPassword = "";

                        // Empty fields are left as empty strings rather than read.
                        if (editText_Username != null && editText_Username.length() > 0)
                            userName = editText_Username.getText().toString();
                        if (editText_UserPassword != null && editText_UserPassword.length() > 0)
                            userPassword = editText_UserPassword.getText().toString();

                        boolean isRemberPassword = false;
                        if (checkBox_RememberPassword != null)
                            isRemberPassword = checkBox_RememberPassword.isChecked();
                        selectedServer.setUsername(userName);
                        selectedServer.setPassword(userPassword);
                        selectedServer.setRememberPassword(isRemberPassword ? "1" : "0");

                        // Only isQGenie servers get the guest flag, which is true exactly when the
                        // username is "guest".
                        if (selectedServer.isQGenie()) {
                            if (userName.equals("guest")) {
                                selectedServer.setIsGuestLogin(true);
                            }else{
                                selectedServer.setIsGuestLogin(false);
                            }
                        }

                        // The keyboard is hidden using the username field's window token before
                        // cancel closes the dialog that owns that window.
                        QCL_ScreenUtil.hideSoftInput(ServerLoginActivity.this, editText_Username.getWindowToken());
                        dialog.cancel();
                        serverlogin();
                    }
                });
                button_Cancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        QCL_ScreenUtil.hideSoftInput(ServerLoginActivity.this, editText_Username.getWindowToken());
                        dialog.cancel();
                    }
                });
                dialog.show();
            }
        });
    }
    /**
     * serverlogin() uses launch behavior 1; openinserverLoginProcess passes 4.
     */
    private void serverlogin(){
        serverlogin(1);
    }
    private void serverlogin(int launchBehavior)
    {
        loginProgress(launchBehavior);
    }
    private void loginProgress(){
        loginProgress(1);
    }
    /**
     * Starts an asynchronous login to selectedServer. It marks a login in progress, records the
     * server id, clears the server's login-related lists, builds a new handler with redirect
     * support, and calls NASLoginWithUDP with a new QCL_IPInfoItem; the result arrives in
     * AuthLoginListener. If setup throws, the handler's progress dialog is turned off on the UI
     * thread.
     */
    private void loginProgress(int launchBehavior)
    {
        try {
            logingFlag = true;
            serverID = selectedServer.getUniqueID();
            selectedServer.cleanLoginRelatedList();
            // The previous handler is dropped here without cancel, while serverLoginWithTUTK
            // cancels its previous handler first.
            if(mNasLoginHandler != null)
                mNasLoginHandler = null;
            mNasLoginHandler = new QBW_NASLoginHandler.Builder(this)
                    .setQBW_AuthenticationAPI(new AuthController(this))
                    .setLaunchBehavior(launchBehavior)
                    .setSupportRedirect(true)
                    .create();
            mNasLoginHandler.NASLoginWithUDP(
                    new AuthLoginListener(),
                    selectedServer,
                    new QCL_IPInfoItem());
        } catch (Exception e) {
            DebugLog.log(e);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mNasLoginHandler.disableProgressDialog();
                }
            });
        }
    }

    /**
     * Same setup as loginProgress with launch behavior 1, but it shows the handler's connection
     * method dialog for the given server instead of logging in directly. The id and the list
     * cleanup use selectedServer, while the dialog uses the argument; the server menu passes
     * selectedServer for both.
     */
    private void selectConnectDlg(QCL_Server server){
        try {
            logingFlag = true;
            serverID = selectedServer.getUniqueID();
            selectedServer.cleanLoginRelatedList();
            if(mNasLoginHandler != null)
                mNasLoginHandler = null;
            mNasLoginHandler = new QBW_NASLoginHandler.Builder(this)
                    .setQBW_AuthenticationAPI(new AuthController(this))
                    .setLaunchBehavior(1)
                    .setSupportRedirect(true)
                    .create();
            mNasLoginHandler.showSelectConnectDlg(
                    new AuthLoginListener(),
                    server);
        } catch (Exception e) {
            DebugLog.log(e);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mNasLoginHandler.disableProgressDialog();
                }
            });
        }
    }

    /**
     * Reconnects the server of CommonResource.selectedSession: it removes that session, cleans the
     * server, cancels any running handler and starts a new NASLoginWithUDP login. Unlike the
     * logout path, the cleaning runs on the calling thread, which is the UI thread when this is
     * reached from onResume.
     */
    private void serverLoginWithTUTK()
    {
        try {
            logingFlag = true;
            session = CommonResource.selectedSession;
            serverID = CommonResource.selectedSession.getServer().getUniqueID();
            selectedServer = CommonResource.selectedSession.getServer();
            //Release session info for clean the stored id, sid and etc.
            if (session != null)
                QBW_SessionManager.getSingletonObject().removeSession(session);
            selectedServer = QCL_QNAPCommonResource.cleanSever(selectedServer, this);
            if(mNasLoginHandler != null) {
                mNasLoginHandler.cancel();
                mNasLoginHandler = null;
            }
            mNasLoginHandler = new QBW_NASLoginHandler.Builder(this)
                    .setQBW_AuthenticationAPI(new AuthController(this))
                    .setLaunchBehavior(1)
                    .setSupportRedirect(true)
                    .create();
            mNasLoginHandler.NASLoginWithUDP(
                    new AuthLoginListener(),
                    selectedServer,
                    new QCL_IPInfoItem());
        } catch (Exception e) {
            DebugLog.log(e);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mNasLoginHandler.disableProgressDialog();
                }
            });
        }
    }

    /**
     * Receives login results and connection events from QBW_NASLoginHandler. Codes 52 to 54 stop
     * the login. Codes 60 and 61 hand over to QID sign-in and return. Any other code stores the
     * session and updates the server record, then posts to loginHandler if the login is still
     * marked in progress. Code 56 clears that mark after offline cleanup, so it does not post.
     */
    class AuthLoginListener implements QBW_LoginStatusListener
    {
        @Override
        public void loginFinished(int loginCode, QCL_Session session, QBW_CommandResultController commandResultController) {
            // Kept for loginHandler, which passes it to the domain list update thread.
            mCommandResultController = commandResultController;
            if (loginCode == 52 || loginCode == 53 || loginCode == 54)
            {
                if(mNasLoginHandler != null) {
                    mNasLoginHandler.cancel();
                    mNasLoginHandler.disableProgressDialog();
                }
                logingFlag = false;
                // Codes 53 and 54 also open the edit screen for the session's server, with mode 1
                // or 2 in msg.what; 52 only stops.
                if(loginCode == 53 || loginCode == 54) {
                    ServerLoginActivity.this.session = session;
                    serverID = session.getServer().getUniqueID();
                    Message msg = new Message();
                    if (loginCode == 53) {
                        msg.what = 1;
                    } else {
                        msg.what = 2;
                    }
                    gotoEditNasHandler.sendMessage(msg);
                }
            }
            else {
                if (loginCode == 56)
                {
                    // device wiped: clean up offline files, then continue with the session update below
                    if(mNasLoginHandler != null) {
                        mNasLoginHandler.cancel();
                        mNasLoginHandler.disableProgressDialog();
                    }
                    logingFlag = false;
                    CommonResource.deviceWipedOfflineFileProcess(mActivity, session.getServer(), true);
                }
                else if(loginCode == 60)
                {
                    QBW_QidController controller = QidControllerManager.getInstance(ServerLoginActivity.this);
                    // When cloud devices are known, selectedServer is merged with a similar
                    // device; if the result has a QID the login is retried directly, otherwise the
                    // QID sign-in screen opens for that server.
                    if(controller != null && controller.getCloudDeviceListCount() != 0){
                        selectedServer = controller.updateSimilarCloudDeviceToServer(selectedServer);
                        if(selectedServer.getQid() != null && !selectedServer.getQid().isEmpty()){
                            serverlogin();
                        }else{
                            signinQID(selectedServer, "");
                        }
                    }else{
                        signinQID(selectedServer, "");
                    }
                    return;
                }
                else if(loginCode == 61)
                {
                    // Opens QID sign-in with the server's own QID preset.
                    signinQID(selectedServer, selectedServer.getQid());
                    return;
                }
                // Marks the list for a reload on the next onResume, and replaces selectedServer
                // with the session's server before it is saved.
                SystemConfig.UPDATE_SERVERLIST = true;
                ServerLoginActivity.this.session = session;
                serverID = session.getServer().getUniqueID();
                selectedServer = session.getServer();
                // Records the NAS user id to username mapping in its own preferences file, only
                // when the user id is non-empty.
                String nasUserId = selectedServer.getNasUserId();
                if (SyncUtils.isStringNotEmpty(nasUserId)) {
                    String username = selectedServer.getUsername();
                    getSharedPreferences("qsync_server_uid_map_loginid", Context.MODE_PRIVATE).edit().putString(nasUserId, username).commit();
                }

                // Stores a new QCL_Session built from this one; the logout and TUTK reconnect
                // paths read it from there later.
                CommonResource.selectedSession = new QCL_Session(session);
                QBW_ServerController serverController = new QBW_ServerController(ServerLoginActivity.this);
                serverController.updateServer(selectedServer.getUniqueID(), selectedServer);
                // loginHandler runs on the UI thread, where it opens the next screen or reports
                // the error.
                if(logingFlag)
                {
                    loginHandler.sendEmptyMessage(0);
                }
            }
        }

        @Override
        public void notifyTwoStepVerification(boolean isShow) {
            isShowDlg = isShow;
        }

        @Override
        public void notifyOnNasLoginStart(QCL_Server server, QCL_IPInfoItem ipInfoItem) {
            if (ipInfoItem != null)
                DebugLog.log("notifyOnNasLoginStart, new type:"+ipInfoItem.getConnectIPType());
            TransferManager.getInstance().onNasLoginStart(server, ipInfoItem);
        }

        @Override
        public void notifyOnNasLoginEnd(QCL_Server server, QCL_IPInfoItem ipInfoItem) {
            if (ipInfoItem != null)
                DebugLog.log("notifyOnNasLoginEnd, new type:"+ipInfoItem.getConnectIPType());
            TransferManager.getInstance().onNasLoginEnd(server, ipInfoItem);
        }

        /**
         * Copies the new SSL setting onto the matching adapter item so the shown list agrees
         * without a reload; only the first item with the same unique id is changed.
         */
        @Override
        public void updateServerAsForceSSL(QCL_Server server) {
            if(mServerListView != null) {
                int count = mServerListView.getCount();
                for (int i = 0 ; i< count ; i++ ) {
                    QCL_Server serverData = (QCL_Server) mServerListView.getItemAtPosition( i );
                    if ( serverData != null && serverData.getUniqueID().equals(server.getUniqueID()) ) {
                        serverData.setSSL(server.getSSL());
                        break;
                    }
                }
            }
        }

        @Override
        public void sendInformation(String Info){
        }

        public void notifyBatteryInfo(String status, String leftPower){
        }

        @Override
        public void notifyConnectionTypeChange(String TypeInfo) {
        }
    }
    /**
     * Branches on the SystemConfig action flags set in onResume. GET_CONTENT opens
     * FileManagerActivity for a result with the folder size limit and MODE 1. A share saves the
     * file or files to the download folder and finishes. Otherwise the download folder screen
     * opens.
     */
    private void downloadFolderButtonAction()
    {
        Intent intent = new Intent();
        intent.setClass(ServerLoginActivity.this, FileManagerActivity.class);
        intent.putExtra("server", selectedServer);
        intent.putExtra("limit", GlobalSettingsFragment.getFolderSize(this, 0)).putExtra("MODE", 1);

        if (SystemConfig.ACTION_GET_CONTENT == 1)
        {
            startActivityForResult(intent, REQ_ACTION_GET_CONTENT);
        }
        else if(SystemConfig.ACTION_SEND == 1){
            CommonResource.saveFileToDownloadFolder(this, CommonResource.getSharingUri(), getContentResolver());
            finish();
            DebugLog.close();
        }
        else if(SystemConfig.ACTION_SEND_MULTIPLE == 1){
            CommonResource.saveFilesToDownloadFolder(this,
                    CommonResource.getSharingUris(), getContentResolver());
            finish();
            DebugLog.close();
        }
        else
        {
            Intent downloadintent = new Intent();
            downloadintent.setClass(ServerLoginActivity.this, DownloadFolderActivity.class);
            downloadintent.putExtra("server", selectedServer);
            startActivity(downloadintent);
        }
    }
    private void offlineFolderButtonAction() {
        Intent intent = new Intent();
        intent.setClass(ServerLoginActivity.this, OfflineFolderActivity.class);
        intent.putExtra("server", selectedServer);
        startActivity(intent);
    }

    /**
     * Handles a tap at a list position. The position is checked against the list count, and the
     * full server is read again from the database by unique id. Then either the edit screen opens,
     * when EditFlag is set, or a login starts, once a network is available.
     */
    private void serverListOnItemClickProcess(int position) {
        DebugLog.log("position: " + position);
        if (position < mServerListView.getCount()) {
            QCL_Server serverData = (QCL_Server) mServerListView.getItemAtPosition(position);
            if (serverData != null) {
                DebugLog.log("serverData.getName(): " + serverData.getName());
                SystemConfig.WEBDAV_PORT = serverData.getWebDavPort();
                selectedServer = new QBW_ServerController(mActivity).getServer(serverData.getUniqueID());
                if (EditFlag) {
                    editServer2(selectedServer);
                } else {
                    if (!QCL_NetworkCheck.networkIsAvailable(ServerLoginActivity.this)) {
                        Toast.makeText(ServerLoginActivity.this, R.string.noNetwork, Toast.LENGTH_LONG).show();
                        return;
                    }
                    // These checks read the adapter item, while the login uses the copy read
                    // again. Stored credentials are used unless remember is "0" or the username is
                    // empty; otherwise the cancelable credentials dialog opens.
                    if (!serverData.getDoRememberPassword().equals("0") && !serverData.getUsername().isEmpty()) {
                        logingFlag = true;
                        serverlogin();
                    } else {
                        logingFlag = false;
                        showDialogIsRemeberPasswordOFF(true);
                    }
                }
            }
        }
    }

    /**
     * Keeps mAudioPlayerService in step with the binding: set from the service binder on connect
     * and cleared on disconnect.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mAudioPlayerService = null;

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            AudioPlayerService.ServiceBinder binder = (AudioPlayerService.ServiceBinder) service;
            mAudioPlayerService = binder.getService();
        }
    };

    private AudioPlayerService mAudioPlayerService = null;

    /**
     * Callback for the cloud device refresh. An expired token opens QID sign-in for that QID
     * without a target server, and a removed QID reloads the list on the UI thread.
     */
    class QidSigninListener implements QBW_QidTokenExpireCallback {
        @Override
        public void onQidSignIn(String qid) {
            signinQID(null, qid);
        }

        @Override
        public void onRemoveQid() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showServerList();
                }
            });
        }
    }

    /**
     * Runs on the worker thread of refreshCloudDeviceThread and returns without a refresh when no
     * QID controller is available.
     */
    private void refreshCloudDevice() {
        QBW_QidController controller = QidControllerManager
                .getInstance(ServerLoginActivity.this);
        if (controller == null)
            return;
        QBW_QidHelper.refreshCloudDevice(controller, mVlinkController, this,
                new QidSigninListener());
    }

    /**
     * Opens QidLoginActivity for a result under REQUEST_CODE_QID_LOGIN. The target server is added
     * only when it is non-null, and the preset QID only when it is non-null and non-empty. The
     * parameter selectedServer hides the field of the same name.
     */
    private void signinQID(QCL_Server selectedServer, String selectQID) {
        Intent qiddialogintent = new Intent();
        Bundle qiddialogdata = new Bundle();
        if(selectedServer != null)
            qiddialogdata.putParcelable("targetServer", selectedServer);
        if(selectQID != null && !selectQID.isEmpty())
            qiddialogdata.putString("assignedQid", selectQID);
        qiddialogintent.putExtras(qiddialogdata);
        qiddialogintent.setClass(ServerLoginActivity.this, QidLoginActivity.class);
        startActivityForResult(qiddialogintent, SystemConfig.REQUEST_CODE_QID_LOGIN);
    }

    private void changeFocusStatus() {
    }

    /**
     * Posted by the adapter's edit control with the item position in arg1. It opens the edit
     * screen for the adapter's item, not for a copy read from the database.
     */
    public Handler serverMoreEditHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int position = msg.arg1;
            DebugLog.log("position: " + position);
            if (position < mServerListView.getCount()) {
                QCL_Server serverData = (QCL_Server) mServerListView
                        .getItemAtPosition(position);
                if (serverData != null) {
                    editServer2(serverData);
                }
            }
        }
    };

    /**
     * The adapter's tap path, which takes the position from arg1; it handles the tap in the same
     * way as serverListOnItemClick.
     */
    public Handler clickServerItemHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int position = msg.arg1;
            serverListOnItemClickProcess(position);
        }
    };

    /**
     * Sets selectedServer to the adapter item at arg1; the function menu and its delete, edit and
     * connection actions then work on it.
     */
    public Handler longClickServerItemHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int position = msg.arg1;
            DebugLog.log("position: " + position);

            if (position < mServerListView.getCount()) {
                selectedServer = (QCL_Server) mServerListView.getItemAtPosition(position);
                DebugLog.log("ServerLoginActivity.this.selectedServer: " + selectedServer.getName());
                showFunctionConfirmDialog();
            }
        }
    };

    @Override
    protected int getIdMainContentLayout() {
        return R.layout.activity_server_login;
    }

    /**
     * Back is handled in onKeyDown, which closes the app.
     */
    @Override
    protected boolean processBackPressed() {
        return false;
    }


    /**
     * Runs on the UI thread after AuthLoginListener posts. If logingFlag is still set, a non-empty
     * sid means success. The server may be merged with a cloud device, a domain list update thread
     * starts, and the server becomes active. Then the shared files are uploaded, or mRedirectClass
     * opens, for a result when serving GET_CONTENT. If the flag was cleared, the login and the
     * domain thread are stopped.
     */
    public Handler loginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            QBW_ServerController serverController = new QBW_ServerController(ServerLoginActivity.this);
            mNasLoginHandler.disableProgressDialog();
            if (logingFlag) {
                // An empty sid counts as a failed login and leads to the error code switch below.
                if (session != null && !session.getSid().equals("")) {
                    DebugLog.log("sid received");
                    CommonResource.checkServer(ServerLoginActivity.this, session.getServer());
                    // A cloud device lookup happens only when the server has no QID but
                    // getMycloudnas() is non-empty.
                    if ( selectedServer.getQid().isEmpty() && !selectedServer.getMycloudnas().isEmpty() ) {
                        QBW_QidController controller = QidControllerManager.getInstance(ServerLoginActivity.this);
                        if (controller != null && controller.getCloudDeviceListCount() != 0 ) {
                            selectedServer = controller
                                    .updateSimilarCloudDeviceToServer(selectedServer);
                            serverController.updateServer(selectedServer.getUniqueID(),
                                    selectedServer);
                        }
                    }
                    updateDomainListThread = new CommonResource.UpdateDomainListThread(
                            ServerLoginActivity.this,
                            serverController,
                            serverID,
                            session,
                            1,
                            mCommandResultController);
                    updateDomainListThread.start();
                    CommonResource
                            .setActiveServer(selectedServer);
                    DebugToast.show(
                            ServerLoginActivity.this,
                            "Login time: " + mNasLoginHandler.getLoginProcessTime() + "ms",
                            Toast.LENGTH_LONG);
                    // Shared files are uploaded to the server's open-in upload path on a worker
                    // thread using the new session; processActionSend then hides the progress
                    // dialog and opens the transfer center.
                    if (SystemConfig.ACTION_SEND == 1 || SystemConfig.ACTION_SEND_MULTIPLE == 1) {
                        progressDialogHandler.sendEmptyMessage(1);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                QCL_Server serverData = serverController.getServer(serverID);
                                if (SystemConfig.ACTION_SEND == 1) {
                                    CommonResource.saveFileToNas(serverData.getOpeninUploadPath(), CommonResource
                                            .getSharingUri(), getContentResolver(),
                                            session);
                                } else if (SystemConfig.ACTION_SEND_MULTIPLE == 1) {
                                    CommonResource.saveFilesToNas(serverData.getOpeninUploadPath(), CommonResource
                                            .getSharingUris(), getContentResolver(), session);
                                }
                                processActionSend.sendEmptyMessage(0);
                            }
                        }).start();
                    } else {
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("server", selectedServer);
                        intent.setClass(ServerLoginActivity.this, mRedirectClass);
                        intent.putExtra(IntentDef.InitialSetup, true);

                        if (SystemConfig.ACTION_GET_CONTENT == 1) {
                            startActivityForResult(intent,
                                    REQ_ACTION_GET_CONTENT);
                        } else {
                            startActivity(intent);
                        }
                    }
                    Toast.makeText(ServerLoginActivity.this,
                            getString(R.string.loginOK), Toast.LENGTH_SHORT)
                            .show();
                } else {
                    DebugToast.show(ServerLoginActivity.this,
                            "Login failed time: " + mNasLoginHandler.getLoginProcessTime() + "ms",
                            Toast.LENGTH_LONG);
                    DebugLog.log("mNasLoginHandler.getErrorCode(): "+ mNasLoginHandler.getErrorCode());
                    // Codes 1, 2, 3 and 11 get the no network, connection failed, wrong username
                    // or password, and minimum firmware 4.2.0 messages; any other code gets the
                    // connection failed message.
                    switch (mNasLoginHandler.getErrorCode()) {
                        case 1:
                            DebugLog.log("Can't access network");
                            showMessageAlarm(session.getServerName(), getResources().getString(R.string.noNetwork),view);
                            break;
                        case 2:
                            DebugLog.log("Can't connect to server");
                            showMessageAlarm(session.getServerName(), getResources().getString(R.string.str_connection_failed), view);
                            break;
                        case 3:
                            DebugLog.log("Wrong username or password");
                            showMessageAlarm(session.getServerName(), getResources().getString(R.string.wrongUsernameorPassword),view);
                            break;
                        case 11:
                            DebugLog.log("FW version error");
                            showMessageAlarm(session.getServerName(), getResources().getString(R.string.str_only_support_nas_firmware_version_and_above, "4.2.0"), view);
                            break;
                        default:
                            showMessageAlarm(session.getServerName(), getResources().getString(R.string.str_connection_failed), view);
                            break;
                    }

                }
            } else {
                // The result arrived after logingFlag was cleared, so the running login and any
                // domain list thread are stopped instead of used.
                DebugLog.log("stopLogin");
                if(mNasLoginHandler != null) {
                    mNasLoginHandler.cancel();
                }
                if (updateDomainListThread != null) {
                    updateDomainListThread.interrupt();
                }
            }
            // Reset on every path, success, failure or stopped, so the next tap starts without a
            // selected server.
            logingFlag = false;
            selectedServer = null;
        }

    };

    /**
     * Message 1 shows the progress dialog and message 2 hides it. The handler is created with the
     * activity on the main thread, so worker threads can send to it; the Looper check ignores a
     * message that runs anywhere else. The hide is skipped once the activity is finishing.
     */
    private Handler progressDialogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                switch (msg.what) {
                    case 1:
                        showProgressDialog( true, false, false, null );
                        break;
                    case 2:
                        try {
                            if ( isFinishing() == false ){
                                showProgressDialog( false, false, true, null );
                            }
                        } catch (Exception e) {
                            DebugLog.log("Exception: " + e.toString());
                        }
                        break;
                }
            }
        }
    };

    /**
     * Opens the edit screen for the session's server with mode 1 or 2 taken from msg.what, as set
     * by AuthLoginListener for codes 53 and 54.
     */
    private Handler gotoEditNasHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Intent intent = EditServerActivity.createIntent(ServerLoginActivity.this, session.getServer(), false, msg.what);
            startActivity(intent);
        }
    };

    /**
     * Last step of a share upload after login, on the UI thread: it hides the progress dialog,
     * clears the share flags, and opens the transfer center with intent_center_type 1 for the
     * server read again by serverID.
     */
    private Handler processActionSend = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            QBW_ServerController serverController = new QBW_ServerController(ServerLoginActivity.this);
            QCL_Server serverData = serverController.getServer(serverID);
            progressDialogHandler.sendEmptyMessage(2);
            SystemConfig.ACTION_SEND = 0;
            SystemConfig.ACTION_SEND_MULTIPLE = 0;
            Intent centerIntent = new Intent();
            centerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            centerIntent.setClass(ServerLoginActivity.this, TransferStatusCenterActivity.class);
            centerIntent.putExtra("server", serverData);
            centerIntent.putExtra("intent_center_type", 1);
            startActivity(centerIntent);
        }
    };


    /**
     * Posted by doDeleteServer's thread. It hides the progress dialog shown by the delete
     * confirmation, reloads the list and reports that the deletion is done.
     */
    private Handler updateServerListHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            progressDialogHandler.sendEmptyMessage(2);
            showServerList();
            Toast.makeText(ServerLoginActivity.this, getResources().getString(R.string.deleteDone), Toast.LENGTH_LONG).show();
        }

    };

    private OnClickListener localFolderEvent = new OnClickListener() {

        @Override
        public void onClick(View v) {
            offlineFolderButtonAction();
        }
    };

    /**
     * Opens global settings for a result; onActivityResult reloads the list when settings returns
     * RESULT_CANCELED.
     */
    private OnClickListener setlimiteEvent = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent settingintent = new Intent();
            settingintent.putExtra("server", selectedServer);
            settingintent.setClass(ServerLoginActivity.this, GlobalSettingsActivity.class);
            startActivityForResult(settingintent, SystemConfig.REQUEST_CODE_SYSTEMSETTING);
        }
    };

    /**
     * Opens the About screen.
     */
    private OnClickListener infoEvent = new OnClickListener() {
        @Override
        public void onClick(View v)
        {
            new Intent().putExtra("server", selectedServer);
            Intent aboutIntent = new Intent();
            aboutIntent.setClass(ServerLoginActivity.this, About.class);
            startActivity(aboutIntent);
        }
    };

    private OnClickListener autoSearchServerEvent = new OnClickListener() {
        @Override
        public void onClick(View v)
        {
            Intent searchIntent = new Intent();
            searchIntent.putExtra("server", selectedServer);
            searchIntent.setClass(ServerLoginActivity.this, SearchNasActivity.class);
            startActivityForResult(searchIntent, 10200);
        }
    };


    private OnClickListener transferStatusInfoEvent = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent transIntent = new Intent();
            transIntent.putExtra("server", selectedServer);
            transIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            transIntent.setClass(ServerLoginActivity.this, TransferStatusSummaryActivity.class);
            startActivity(transIntent);
        }
    };

    private DialogInterface.OnClickListener progressCancelButtonListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            progressDialogHandler.sendEmptyMessage(2);
        }
    };

    AdapterView.OnItemClickListener serverListOnItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
            serverListOnItemClickProcess(position);
        }
    };

    /**
     * Moves focusability to the newly selected row so that only that row is focusable after a
     * selection, and requests focus for it.
     */
    AdapterView.OnItemSelectedListener serverListOnItemSelected = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
            // move focus from the previously focused child to the selected item
            if (parent.getFocusedChild() != null) {
                // The row that held focus before loses focusability, so focus cannot return to it
                // by navigation.
                parent.getFocusedChild().setFocusable(false);
            }
            if (itemView != null) {
                itemView.setFocusable(true);
                itemView.requestFocus();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Set by a logout in onResume and cleared by its cleanup thread. A server-list load that finds
     * it still set waits on mThreadLock.
     */
    private boolean mUpdateLogout = false;

}
