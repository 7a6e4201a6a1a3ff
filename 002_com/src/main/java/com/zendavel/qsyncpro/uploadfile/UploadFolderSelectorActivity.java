/*
 * Lets the user browse folders on a server and pick a destination, then acts on the pick according
 * to the mode passed in the "function" extra: copy or move one or many items, save shared content
 * there, store a photo auto-upload or open-in path, or hand the path back to the caller. onCreate
 * reads the extras and posts to handlerInit, which rebuilds the layout and starts a worker thread
 * that acquires a session and loads the folder list through getFileList. The worker then posts to
 * handler, which adds the ".." and team folder rows and binds the adapter. The shared state is
 * mLinkedCurrentFolderPath: its real names are joined into currentPath and mUploadFolderPath every
 * time initViewComponents runs. Copy and move jobs run in AsyncTasks that start server-side tasks,
 * then register BackgroundTask objects and status listeners that write folder-sync event logs once
 * a job reports completion.
 */
package com.zendavel.qsyncpro.uploadfile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.backgroundtask.BackgroundTaskListActivity;
import com.zendavel.qsyncpro.common.CommonActivity;
import com.zendavel.qsyncpro.common.CommonFunctions;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.ConfigDebugToast;
import com.zendavel.qsyncpro.common.SystemConfig;
import com.zendavel.qsyncpro.common.backgroundtask.BackgroundTask;
import com.zendavel.qsyncpro.common.backgroundtask.BackgroundTaskManager;
import com.zendavel.qsyncpro.common.backgroundtask.StatusUpdateListener;
import com.zendavel.qsyncpro.common.backgroundtask.impl.BackgroundCopyTask;
import com.zendavel.qsyncpro.common.backgroundtask.impl.BackgroundMoveTask;
import com.zendavel.qsyncpro.common.component.FolderInfo;
import com.zendavel.qsyncpro.common.util.CacheParse;
import com.zendavel.qsyncpro.common.util.MultiIconUtil;
import com.zendavel.qsyncpro.controller.FileController;
import com.zendavel.qsyncpro.controller.ListController;
import com.zendavel.qsyncpro.controller.NasDaemonTaskState;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.globalsettings.GlobalSettingsFragment;
import com.zendavel.qsyncpro.jsonTypeRef.qbox_get_sync_log;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncManager;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncPairManager;
import com.zendavel.qsyncpro.nasfilelist.TeamFolderManager;
import com.zendavel.qsyncpro.serverlogin.ChoosePhotoAutoUploadServer;
import com.zendavel.qsyncpro.serverlogin.SyncingFolderInfoManager;
import com.zendavel.qsyncpro.transferstatus.SessionManager;
import com.zendavel.qsyncpro.transferstatus.SyncFileManager;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.zendavel.qsyncpro.transferstatus.TransferStatusCenterActivity;
import com.zendavel.qsyncpro.transferstatus.TransferTaskParam;
import com.zendavel.qsyncpro.uploadfile.component.FolderListSimpleAdapter;
import com.lanmetro.base.ui.widget.dialog.QBU_MessageDialog;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.debugtools.DebugLog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Screen state lives in fields written by the UI thread, by the handlerInit worker thread and by
 * AsyncTask background methods. Nothing synchronizes them; the order of posts to the Handlers is
 * what keeps loads in sequence.
 */
public class UploadFolderSelectorActivity extends CommonActivity {
    private Activity mActivity = this;
    /**
     * Mode values are compared with the "function" extra read in onCreate. They pick the branch in
     * confirmButtonEvent, and some of them change the back behaviour.
     */
    public static final int MODE_COPY_FILE = 1;
    public static final int MODE_MOVE_FILE = 2;
    public static final int MODE_PICK_FOLDER = 3;
    public static final int MODE_MULTICOPY_FILE = 4;
    public static final int MODE_MULTIMOVE_FILE = 5;
    public static final int MODE_PICK_PHOTO_AUTO_UPLOAD_FOLDER = 6;
    public static final int MODE_PICK_FOLDER_TO_SAVE_DATA = 7;
    public static final int MODE_PICK_FOLDER_TO_EXTRACT = 8;
    public static final int MODE_PICK_FOLDER_TO_SAVE_DATAS = 9;
    public static final int MODE_SELECT_ADVANCED_SEARCH_PATH = 10;
    /**
     * Result keys put on the returned Intent by MODE_PICK_FOLDER_TO_EXTRACT and
     * MODE_SELECT_ADVANCED_SEARCH_PATH. The first carries the real path and the second carries the
     * path shown to the user.
     */
    public static final String KEY_BUNDLE_PATH_SELECT_RESULT_DEST_PATH        ="path_selector_result_dest_path";
    public static final String KEY_BUNDLE_PATH_SELECT_RESULT_DISPLAY_PATH     ="path_select_result_dispalay_dest_path";
    /**
     * Read from the "openin" extra. In MODE_PICK_PHOTO_AUTO_UPLOAD_FOLDER it saves the pick as the
     * server's open-in upload path instead of its photo auto-upload path.
     */
    private boolean isOpeninServer = false;

    /**
     * Tag values stored on the add-folder image. enterAddFolderEvent parses the tag and, for
     * ROOT_TAG, shows a warning instead of the new-folder dialog.
     */
    private static final int ROOT_TAG = 0;

    private int method;

    /**
     * Written by getFileList on the worker thread and by BackgroundOperationTask.onPostExecute. It
     * is then changed in place by handler on the UI thread, which inserts the ".." and team folder
     * rows and drops Qsync entries before setFileList binds it.
     */
    private ArrayList<FileItem> fileList = null;

    /**
     * Acquired again on every handlerInit load and then used by every server call in this class,
     * including the copy and move tasks and the save-data threads.
     */
    private QCL_Session session = null;

    private ListView mListView = null;
    private TextView currentPathTitle = null;

    private HashMap<String, Object> folderMap = null;

    /**
     * Set in onCreate before the first initViewComponents call. That method uses it to inflate the
     * Qsync header row.
     */
    LayoutInflater  mInflater;

    private ArrayList<HashMap<String, Object>> folderTitleList;
    private Button confirmButton = null;

    /**
     * Reset to currentPath on every initViewComponents call. It serves as the copy and move
     * destination, and confirmButtonEvent treats the value "/" as the root case.
     */
    private String mUploadFolderPath = "";
    private String mSelectNasRealPath = "";
    /**
     * Navigation stack from the root to the current folder. The real names are joined with no
     * separator, so each entry's real name has to carry its own leading slash: /home followed by
     * /photos gives /home/photos.
     */
    private LinkedList<FolderInfo> mLinkedCurrentFolderPath = new LinkedList<FolderInfo>();
    private String currentPath = "";

    private SharedPreferences settings = null;
    private SharedPreferences.Editor editor = null;
    /**
     * Static, so it is shared by every instance of this screen. It is set true just before a list
     * request and cleared in handler's finally block or on a load failure. The handlerInit worker
     * skips a new load while it is true and a dialog is showing.
     */
    public static boolean reading;
    private TextView numberofFiles = null;
    private PorterDuffColorFilter defaultfColorFilter;
    private StateListDrawable drwBackgroundSend = null;
    /**
     * Set just before a folder is added. It makes doListItemsInCurrentPath query the server
     * instead of parsing the cached listing, so the new folder appears. The flag is cleared after
     * that query and again when a BackgroundOperationTask is cancelled.
     */
    private boolean refreshFlag = false;
    /**
     * Empty unless the acquired session passes the firmware and Qsync-sid checks in handlerInit.
     * While it is empty, the Qsync header row and the /Qsync display-path rewrite are both
     * skipped.
     */
    private String mQsyncFolderPath = "";

    /**
     * Passed to SessionManager when a session is acquired on each load.
     */
    private QBW_CommandResultController mCommandResultController = null;
    /**
     * Holds the adapter from the most recent setFileList call. BackgroundOperationTask uses it to
     * open a newly created folder.
     */
    private FolderListSimpleAdapter mFolderListAdapter = null;
    private static final int CHILD_TAG = 1;
    /**
     * Both flags default to true and are overridden only when the matching extra is present.
     * mCanSelectSubFolder controls whether subfolders are listed and whether the add-folder button
     * shows.
     */
    private boolean mShowTeamFolder = true;
    private boolean mCanSelectSubFolder = true;
    private View mQsyncHeaderView = null;

    /**
     * Worker threads send 1 to show the progress dialog and 2 to hide it; other values are
     * ignored. A message that is not handled on the main looper does nothing, and the hide is
     * skipped once the activity is finishing.
     */
    private Handler progressDialogHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (Looper.myLooper() == Looper.getMainLooper()) {

                switch (msg.what) {
                    case 1:
                        showProgressDialog(true, false, false, null);
                        break;

                    case 2:
                        if (!isFinishing())
                            showProgressDialog(false, false, true, null);
                        break;

                    default:
                        break;
                }
            }
        }

    };

    /**
     * Entry point of every reload: it is called from onCreate, after each navigation step and from
     * the back and Qsync header handlers. It first trims a trailing ".." entry together with the
     * folder it leaves, in at most two pops. For example, a stack of /home, /photos, /.. becomes
     * just /home.
     */
    public Handler handlerInit = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (mLinkedCurrentFolderPath != null
                    && mLinkedCurrentFolderPath.size() > 0 && mLinkedCurrentFolderPath.get(mLinkedCurrentFolderPath.size() - 1).getRealName().endsWith("..")) {
                for (int i = 0; i < 2; ++i) {
                    if (mLinkedCurrentFolderPath.size() > 0) {
                        mLinkedCurrentFolderPath.removeLast();
                    } else {
                        break;
                    }
                }
            }

            // The layout is rebuilt before the thread starts, so that currentPath already reflects
            // the trimmed stack when getFileList reads it.
            initViewComponents();
            DebugLog.log("ProgressDialog.show()");
            showProgressDialog(true, false, true, null);
            // Network calls stay off the UI thread. The result reaches the UI only through
            // handler, and a failure reaches it only through progressDialogHandler.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        if (SelServer == null) {
                            return;
                        }

                        // Returning here keeps a second load from overlapping one that is still in
                        // flight. The returns also leave the progress dialog shown just above in
                        // place.
                        if (isDialogShow() && reading) {
                            return;
                        }

                        session = SessionManager.getSingletonObject().acquireSession(SelServer, mCommandResultController);
                        // Cleared for each new session and set only when the session reports
                        // firmware 4.0.0 or later, has a non-empty Qsync sid and isToGoBox() is
                        // false.
                        mQsyncFolderPath = "";

                        if (session != null && QCL_FirmwareParserUtil.validNASFWversion("4.0.0", session.getFirmwareVersion()) && session.getQsyncSid() != null && session.getQsyncSid().length() > 0 && !session.isToGoBox()) {
                            mQsyncFolderPath = "/home/.Qsync";
                        }
                        // Marks the load as in progress before the request. handler's finally
                        // block, or the catch below, clears the flag again.
                        reading = true;
                        fileList = getFileList(SelServer);
                        handler.sendEmptyMessage(0);
                    } catch (Exception e) {
                        DebugLog.log(e);
                        reading = false;
                        // On failure the flag is cleared and message 2 hides the dialog, because a
                        // worker thread cannot touch the dialog directly.
                        progressDialogHandler.sendEmptyMessage(2);
                    }
                }
            }
            ).start();
        }
    };

    /**
     * Refreshes the screen with the loaded folder list.
     */
    public Handler handler = new Handler() {

        // Runs on the UI thread after a load. Its finally block always clears reading and hides
        // the dialog, even when an exception is thrown while decorating the list.
        @Override
        public void handleMessage(Message msg) {

            try {
                initViewComponents();

                // The team folder row is added only when listing exactly /home/.Qsync, team
                // folders are enabled and the server's Qsync version passes isUseQsyncClustor.
                if (mShowTeamFolder && SyncUtils.isUseQsyncClustor(session.getServer().getQsyncVersion()) && currentPath.equals("/home/.Qsync")) {
                    FileItem teamFolder = new FileItem(".Qtf_TeamFolder", "", "", "/home/.Qsync", "", true, CommonResource.FOLDER_TYPE_QSYNC_TEAM);
                    fileList.add(0, teamFolder);
                }

                // Any path longer than "/" gets a ".." row. It is inserted at index 0 after the
                // team folder, so the order becomes "..", then the team folder, then the listed
                // folders.
                if (currentPath != null && currentPath.length() > 1) {			// sub folder list
                    if (fileList == null) fileList = new ArrayList<FileItem>();
                    fileList.add(0, new FileItem("..", "", "", currentPath, "", true, ""));
                }
                // Passes the loaded list to SyncingFolderInfoManager for the session's server
                // before the Qsync entries are filtered out below.
                SyncingFolderInfoManager syncingFolderInfoManager = SyncingFolderInfoManager.getInstance();
                syncingFolderInfoManager.checkSyncingFolderInfo(mActivity, fileList, session.getServer());
                syncingFolderInfoManager.getSelectedSyncFolderMap(session.getServer());
                int field = 0;

                // Matching entries are nulled with set() rather than removed, because set() does
                // not change the list's structure during the for-each loop. removeAll then drops
                // every null in one pass.
                for (FileItem fileitem: fileList) {
                    // Entries whose folder path is /home/.Qsync or Qsync are dropped from the
                    // bound list.
                    if (fileitem.getFolderPath().equals("/home/.Qsync") || fileitem.getFolderPath().equals("Qsync")) {
                        fileList.set(field, null);
                    }

                    field++;
                }

                fileList.removeAll(Collections.singleton(null));

                mListView.setVisibility(View.VISIBLE);
                setFileList();

            } catch (Exception e) {
                DebugLog.log(e);
            } finally
            {
                reading = false;
                try {
                    showProgressDialog(false, false, true, null);
                } catch (Exception e) {
                    DebugLog.log("Exception: " + e.toString());
                }
            }
        }
    };

    /**
     * Passed to every ListController call as the failure callback. It always shows a short generic
     * toast. When msg.obj is an exception with a message, it also shows a debug toast and logs
     * that message, plus the "response" string from the message data if one is present.
     */
    public Handler serverRequestFailedHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Toast.makeText(UploadFolderSelectorActivity.this, getString(R.string.error_occurred), Toast.LENGTH_SHORT).show();
            Exception ex = (Exception) msg.obj;
            if (ex != null && ex.getMessage() != null) {
                String errmsg = getString(R.string.error_generic) + ex.getMessage();
                Bundle data = msg.getData();
                if (data != null) {
                    String response = data.getString("response");
                    if (response != null) {
                        errmsg += " response: " + response;
                    }
                }
                ConfigDebugToast.show(UploadFolderSelectorActivity.this, errmsg, Toast.LENGTH_LONG);
                DebugLog.log(errmsg);
            }
        }
    };

    /**
     * Leaves one level by popping the stack and reloading. With an empty stack, photo auto-upload
     * mode reopens ChoosePhotoAutoUploadServer with CLEAR_TOP, and the save-data modes return
     * RESULT_CANCELED before the screen finishes.
     */
    private View.OnClickListener backEvent = new View.OnClickListener() {
        public void onClick(View v) {
            if (mLinkedCurrentFolderPath.size() > 0) {
                mLinkedCurrentFolderPath.removeLast();
                handlerInit.sendEmptyMessage(0);
            } else {
                if (method == MODE_PICK_PHOTO_AUTO_UPLOAD_FOLDER) {
                    Intent i = new Intent();
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.setClass(UploadFolderSelectorActivity.this, ChoosePhotoAutoUploadServer.class);
                    i.putExtra("server", SelServer);
                    startActivity(i);
                } else if (method == MODE_PICK_FOLDER_TO_SAVE_DATA || method == MODE_PICK_FOLDER_TO_SAVE_DATAS) {
                    setResult(RESULT_CANCELED);
                }

                finish();
            }
        }
    };

    /**
     * Acts on the current folder according to method. The root path "/" and a real folder are
     * handled separately, because several modes cannot write to the root.
     */
    private View.OnClickListener confirmButtonEvent = new View.OnClickListener() {
        public void onClick(View v) {
            // At the root, copy and move modes only show a toast and keep the screen open. Photo
            // auto-upload falls back to a fixed Camera Uploads folder whose path depends on
            // isQGenie(), and every other mode does nothing.
            if (mUploadFolderPath.equals("/")) {
                switch (method) {
                    case MODE_COPY_FILE:
                    case MODE_MULTICOPY_FILE:
                        Toast.makeText(UploadFolderSelectorActivity.this, R.string.copy_title, Toast.LENGTH_SHORT).show();
                        break;

                    case MODE_MOVE_FILE:
                    case MODE_MULTIMOVE_FILE:
                        Toast.makeText(UploadFolderSelectorActivity.this, R.string.move_title, Toast.LENGTH_SHORT).show();
                        break;

                    case MODE_PICK_PHOTO_AUTO_UPLOAD_FOLDER:
                        if (SelServer != null) {
                            boolean r;
                            DebugLog.log("server.getUniqueID(): " + SelServer.getUniqueID());

                            if (SelServer.isQGenie()) {
                                SelServer.setEnableAutoUpload(true);
                                SelServer.setPhotoAutoUploadPath("/Qsync/Camera Uploads");
                            } else {
                                SelServer.setEnableAutoUpload(true);
                                SelServer.setPhotoAutoUploadPath("/home/.Qsync/Camera Uploads");
                            }

                            QBW_ServerController serverController = new QBW_ServerController(UploadFolderSelectorActivity.this);
                            // The settings are saved with the server record first. The static
                            // settings flags are updated and the screen closes only when
                            // updateServer returns true; otherwise the screen stays open.
                            r = serverController.updateServer(SelServer.getUniqueID(), SelServer);

                            if (r) {
                                CommonResource.resetAutoPhotoUploadInfo();
                                GlobalSettingsFragment.mShowUploadAllPhotoConfirm = true;

                                if (SelServer.isQGenie()) {
                                    GlobalSettingsFragment.mUploadFromNAS = false;
                                } else {
                                    GlobalSettingsFragment.mUploadFromNAS = true;
                                }

                                finish();
                            }
                        }

                        break;

                    default:
                        break;

                }
            } else {
                try {
                    Log.i("UploadFolder", mUploadFolderPath);
                    String folderSelectResultRealPath ="";
                    String folderSelectResultDisplayPath ="";
                    Intent backIntent = new Intent();
                    // Rebuilds both paths from the stack the same way initViewComponents does, but
                    // leaves out the empty-to-"/" fallback.
                    for (FolderInfo folderInfo : mLinkedCurrentFolderPath) {
                        folderSelectResultRealPath += folderInfo.getRealName();
                        folderSelectResultDisplayPath += folderInfo.getDisplayName();
                    }
                    //if the select result is team folder root,replace real path to display path.
                    if(folderSelectResultDisplayPath.contains("/.Qtf_TeamFolder")){
                        folderSelectResultDisplayPath=folderSelectResultDisplayPath.replace("/.Qtf_TeamFolder","/"+getString(R.string.accepted_team_folder));
                        folderSelectResultRealPath= TeamFolderManager.getValidCurrentPath(folderSelectResultRealPath);
                    }

                    //if the current folder is under Qsync, show the Qsync folder as /Qsync in the display path.
                    if (mQsyncFolderPath.length() > 0 && folderSelectResultDisplayPath.startsWith(mQsyncFolderPath)) {
                        folderSelectResultDisplayPath=folderSelectResultDisplayPath.replace(mQsyncFolderPath, "/Qsync");
                    }

                    switch (method) {
                        case MODE_COPY_FILE:
                            // check() is true when the destination is the source folder itself, or
                            // is at or below the item being copied. In that case nothing is sent
                            // and the screen closes with a toast.
                            if (check(getIntent().getExtras().getString("filepath"), mUploadFolderPath, getIntent().getExtras().getString("filename"))) {
                                Toast.makeText(UploadFolderSelectorActivity.this, R.string.source_same, Toast.LENGTH_SHORT).show();
                                finish();
                                return;
                            }

                            (new AsyncCopyTask()).execute();
                            break;

                        case MODE_MOVE_FILE:
                            if (check(getIntent().getExtras().getString("filepath"), mUploadFolderPath, getIntent().getExtras().getString("filename"))) {
                                Toast.makeText(UploadFolderSelectorActivity.this, R.string.source_same, Toast.LENGTH_SHORT).show();
                                finish();
                                return;
                            }

                            (new AsyncMoveTask()).execute();
                            break;

                        // Saves the raw current path under the PreferencesPhotoUploadForderPath
                        // key and returns RESULT_OK. The screen closes whether or not a path was
                        // saved.
                        case MODE_PICK_FOLDER:
                            if (mUploadFolderPath != null && !mUploadFolderPath.equals("")) {
                                editor.putString("PreferencesPhotoUploadForderPath", mUploadFolderPath).commit();
                                setResult(RESULT_OK);
                            }

                            finish();
                            break;

                        // Multi-item modes do their own same-folder check per item inside the
                        // task.
                        case MODE_MULTICOPY_FILE:
                            (new AsyncMultiCopyTask()).execute();
                            break;

                        case MODE_MULTIMOVE_FILE:
                            (new AsyncMultiMoveTask()).execute();
                            break;

                        case MODE_PICK_PHOTO_AUTO_UPLOAD_FOLDER:
                            // Prefers the joined real path, which for a team folder root has
                            // already been resolved above, and keeps mUploadFolderPath only when
                            // that path is empty.
                            if (SyncUtils.isStringNotEmpty(folderSelectResultRealPath))
                                mUploadFolderPath = folderSelectResultRealPath;

                            DebugLog.log("mUploadFolderPath: " + mUploadFolderPath);

                            if (!mUploadFolderPath.equals("") && SelServer != null) {
                                DebugLog.log("SelServer.getUniqueID(): " + SelServer.getUniqueID());

                                // Without openin, the pick enables auto upload and becomes the
                                // photo upload path. With openin, it turns on the open-in flag and
                                // becomes the open-in upload path.
                                if (!isOpeninServer) {
                                    if (SelServer.isQGenie()) {
                                        SelServer.setEnableAutoUpload(true);
                                        SelServer.setPhotoAutoUploadPath(mUploadFolderPath);
                                    } else {
                                        SelServer.setEnableAutoUpload(true);
                                        SelServer.setPhotoAutoUploadPath(mUploadFolderPath);
                                    }
                                } else {
                                    SelServer.setOpeninServer(true);
                                    SelServer.setOpeninUploadPath(mUploadFolderPath);
                                }

                                QBW_ServerController serverController = new QBW_ServerController(UploadFolderSelectorActivity.this);
                                boolean r = serverController.updateServer(SelServer.getUniqueID(), SelServer);

                                // The screen closes only after updateServer succeeds. The
                                // upload-all confirmation flag is set for auto upload and cleared
                                // for open-in.
                                if (r) {
                                    if (!isOpeninServer) {
                                        GlobalSettingsFragment.mShowUploadAllPhotoConfirm = true;

                                        if (SelServer.isQGenie()) {
                                            GlobalSettingsFragment.mUploadFromNAS = false;
                                        } else {
                                            GlobalSettingsFragment.mUploadFromNAS = true;
                                        }
                                    } else {
                                        GlobalSettingsFragment.mShowUploadAllPhotoConfirm = false;
                                    }

                                    finish();
                                }
                            }

                            break;

                        // Saving shared content runs on a new thread, so the dialog is driven
                        // through progressDialogHandler messages. finishActionSend closes the
                        // screen afterwards so that finish() runs on the UI thread.
                        case MODE_PICK_FOLDER_TO_SAVE_DATA: {
                            progressDialogHandler.sendEmptyMessage(1);

                            // The real path is copied into a final local so the anonymous Runnable
                            // can capture it.
                            final String uploadFilePath = folderSelectResultRealPath;
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    CommonResource.saveFileToNas(uploadFilePath, CommonResource.getSharingUri(),
                                            getContentResolver(), session);
                                    SystemConfig.ACTION_SEND_ADD_TO_UPLOAD = true;

                                    progressDialogHandler.sendEmptyMessage(2);
                                    LaunchTransferStatusCenter();

                                    finishActionSend.sendEmptyMessage(0);
                                }

                            }
                            ).start();
                            break;
                        }

                        case MODE_PICK_FOLDER_TO_EXTRACT:
                            // Records the extract destination in CommonResource and also returns
                            // both paths to the caller.
                            CommonResource.setCurrentExtractFolderPath(folderSelectResultRealPath);
                            backIntent.putExtra(KEY_BUNDLE_PATH_SELECT_RESULT_DEST_PATH, folderSelectResultRealPath);
                            backIntent.putExtra(KEY_BUNDLE_PATH_SELECT_RESULT_DISPLAY_PATH, folderSelectResultDisplayPath);
                            setResult(RESULT_OK, backIntent);
                            finish();
                            break;

                        case MODE_PICK_FOLDER_TO_SAVE_DATAS:
                        {
                            // Same flow as the single-item save above, but passes the list from
                            // getSharingUris to saveFilesToNas.
                            progressDialogHandler.sendEmptyMessage(1);
                            final String uploadFilesPath = folderSelectResultRealPath;
                            new Thread(new Runnable() {
                                public void run() {
                                    CommonResource. saveFilesToNas(uploadFilesPath, CommonResource.getSharingUris(),
                                            getContentResolver(), session);
                                    SystemConfig.ACTION_SEND_ADD_TO_UPLOAD = true;

                                    progressDialogHandler.sendEmptyMessage(2);
                                    LaunchTransferStatusCenter();

                                    finishActionSend.sendEmptyMessage(0);
                                }

                            }
                            ).start();
                            break;
                        }
                        case MODE_SELECT_ADVANCED_SEARCH_PATH:
                            // CommonResource receives mUploadFolderPath, while the caller receives
                            // the resolved real path and the display path.
                            CommonResource.setAdvancedSearchLocation(mUploadFolderPath);
                            backIntent.putExtra(KEY_BUNDLE_PATH_SELECT_RESULT_DEST_PATH,folderSelectResultRealPath);
                            backIntent.putExtra(KEY_BUNDLE_PATH_SELECT_RESULT_DISPLAY_PATH, folderSelectResultDisplayPath);
                            setResult(RESULT_OK, backIntent);
                            finish();
                            break;

                        default:
                            break;
                    }
                } catch (Exception e) {
                    // Any failure while building the paths or starting a mode is logged and closes
                    // the screen.
                    DebugLog.log(e);
                    finish();
                }


            }
        }
    };

    /**
     * Lets the save-data worker threads close the activity on the UI thread.
     */
    private Handler finishActionSend = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            finish();
        }
    };

    /**
     * Turns the button text blue while pressed or dragged and white on release. It returns false
     * so the normal click handling still runs.
     */
    private View.OnTouchListener buttonOnTouch = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {

            Button button = (Button) v.findViewById(v.getId());
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    button.setTextColor(Color.rgb(0x0C, 0x80, 0xAB));
                    break;

                case MotionEvent.ACTION_UP:
                    button.setTextColor(Color.WHITE);
                    break;

                default:
                    break;
            }

            return false;
        }

    };

    /**
     * Tap handler for the Qsync header row. It pushes the whole Qsync home as a single stack
     * entry, stores it under preferences_select_nas_real_path and reloads.
     */
    private View.OnClickListener QsyncFolderClickEvent = new View.OnClickListener() {
        public void onClick(View v) {
            mLinkedCurrentFolderPath.add(new FolderInfo(mQsyncFolderPath));
            mActivity.getSharedPreferences("qsync_preferences", Context.MODE_PRIVATE).edit().putString("preferences_select_nas_real_path", mQsyncFolderPath).commit();
            handlerInit.sendEmptyMessage(0);
        }
    };

    private View.OnClickListener pathEvent = new View.OnClickListener() {
        public void onClick(View v) {
        }
    };

    /**
     * Called by BackgroundTaskManager with status updates. It ignores anything other than a
     * BackgroundCopyTask and any task already marked ended. Marking the task ended and
     * unregistering the listener on completion makes the logging below run once per task.
     */
    private StatusUpdateListener mCopyStatusListener = new StatusUpdateListener() {
        @Override
        public void onUpdate(BackgroundTask task) {
            if (task != null && task instanceof BackgroundCopyTask) {
                BackgroundCopyTask backgroundTask = (BackgroundCopyTask)task;
                if (backgroundTask.isEndOfTask())
                    return;

                int pid = backgroundTask.getPid();
                NasDaemonTaskState state = backgroundTask.getState();
                DebugLog.log("CopyStatusListener, "
                        + String.format("pid:%s, fileName:%s, copying:%s, percent:%s",
                        pid, state.getFilename(), state.getCopying(), state.getPercent()));

                // Completion is detected as getCopying() equal to 2 together with getPercent()
                // equal to 100.
                if (state.getCopying() == 2 && state.getPercent() == 100) {
                    BackgroundTaskManager.getInstance().setStatusUpdateListener(this, false);
                    backgroundTask.setEndOfTask(true);
                    boolean isUpDir = false;
                    // The folder-sync server id comes from preferences and is an empty string when
                    // it has never been stored.
                    String uniqueId= mActivity.getSharedPreferences("qsync_preferences", Context.MODE_PRIVATE).getString("folder_sync_server_uniqueid", "");
                    ArrayList<String> files = backgroundTask.getFiles();
                    if (files != null) {
                        for (String fileName:files) {
                            // Copy tasks pass folder names through formatDir before building the
                            // task, which lets isDirectoryByPath tell directories from files here.
                            boolean isDir = SyncUtils.isDirectoryByPath(fileName);
                            String targetPath = SyncUtils.formatPath(backgroundTask.getDestination(), fileName);
                            String localPath = FolderSyncPairManager.getInstance(mActivity).getFolderSyncLocalDir(uniqueId, targetPath);
                            qbox_get_sync_log.Data logData = new qbox_get_sync_log.Data(isDir, 9, "", targetPath, localPath, TransferTaskParam.SyncType.FOLDER_SYNC);
                            logData.setRemoteLogId();
                            FolderSyncManager.getInstance(mActivity).insertEventLogToDb("mCopyStatusListener", logData, uniqueId);
                            if (isDir) {
                                isUpDir = true;
                            }
                        }
                    }
                    // When any copied entry was a directory, the calling thread sleeps for 6
                    // seconds before a manual change check and a folder sync start.
                    if (isUpDir) {
                        try {
                            Thread.sleep(6000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        SyncFileManager.getInstance(mActivity).checkFileChangeByManual();
                        FolderSyncPairManager.getInstance(mActivity).startFolderSync(null);
                    }
                }
            }
        }
    };

    /**
     * Same completion handling as the copy listener, with three differences: it reads the session
     * from the task, shuts down the offline thread pool when the file list is non-empty, and logs
     * only entries whose source or target is inside a folder-sync directory.
     */
    private StatusUpdateListener mMoveStatusListener = new StatusUpdateListener() {
        @Override
        public void onUpdate(BackgroundTask task) {
            if (task != null && task instanceof BackgroundMoveTask) {
                BackgroundMoveTask backgroundTask = (BackgroundMoveTask)task;
                if (backgroundTask.isEndOfTask())
                    return;

                int pid = backgroundTask.getPid();
                NasDaemonTaskState state = backgroundTask.getState();
                QCL_Session session = backgroundTask.getSession();
                QCL_Server server = session.getServer();
                DebugLog.log("MoveStatusListener, "
                        + String.format("pid:%s, fileName:%s, copying:%s, percent:%s",
                        pid, state.getFilename(), state.getCopying(), state.getPercent()));

                if (state.getCopying() == 2 && state.getPercent() == 100) {
                    BackgroundTaskManager.getInstance().setStatusUpdateListener(this, false);
                    backgroundTask.setEndOfTask(true);
                    boolean isUpDir = false;
                    String uniqueId= mActivity.getSharedPreferences("qsync_preferences", Context.MODE_PRIVATE).getString("folder_sync_server_uniqueid", "");
                    ArrayList<String> files = backgroundTask.getFiles();
                    if (files != null && files.size() > 0) {
                        SyncFileManager.getInstance(mActivity).OfflineThreadPoolShutdown();
                        for (String fileName:files) {
                            boolean isDir = SyncUtils.isDirectoryByPath(fileName);
                            String targetPath = SyncUtils.formatPath(backgroundTask.getDestination(), fileName);
                            // Both ends are checked because a move out of a sync folder and a move
                            // into one each change what the folder sync sees.
                            String sourcePath = SyncUtils.formatPath(backgroundTask.getSource(), fileName);

                            boolean isTargetInSyncFolder = SyncFileManager.getInstance(mActivity).shouldHandleLocalEventToRemoteFolderSyncDirectory(session.getServer(), SyncUtils.formatPath(backgroundTask.getDestination(), fileName));
                            boolean isSourceInSyncFolder = SyncFileManager.getInstance(mActivity).shouldHandleLocalEventToRemoteFolderSyncDirectory(session.getServer(), SyncUtils.formatPath(backgroundTask.getSource(), fileName));

                            if (isTargetInSyncFolder || isSourceInSyncFolder) {
                                qbox_get_sync_log.Data logData = new qbox_get_sync_log.Data(isDir, 8, sourcePath, targetPath, "", TransferTaskParam.SyncType.FOLDER_SYNC);
                                logData.setRemoteLogId();
                                FolderSyncManager.getInstance(mActivity).insertEventLogToDb("mMoveStatusListener", logData, uniqueId);
                            }

                            if (isDir) {
                                isUpDir = true;
                            }
                        }
                    }
                    if (isUpDir) {
                        try {
                            Thread.sleep(6000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        SyncFileManager.getInstance(mActivity).checkFileChangeByManual();
                        FolderSyncPairManager.getInstance(mActivity).startFolderSync(null);
                    }
                }
            }
        }
    };

    /**
     * Requires a non-null extras bundle. If "function" is missing, method is 0, which matches no
     * mode, so confirming takes the default branch and does nothing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCommandResultController = new QBW_CommandResultController();
        mInflater = LayoutInflater.from(this);
        method = getIntent().getExtras().getInt("function");
        isOpeninServer = getIntent().getExtras().getBoolean("openin");
        settings = getSharedPreferences("qsync_preferences", 0);
        editor = settings.edit();

        if (getIntent().hasExtra("showTeamFolder")) {
            mShowTeamFolder = getIntent().getBooleanExtra("showTeamFolder", true);
        }

        if (getIntent().hasExtra("canSelectSubFolder")) {
            mCanSelectSubFolder = getIntent().getBooleanExtra("canSelectSubFolder", true);
        }

        // Draws the layout immediately. handlerInit then rebuilds it again before loading.
        initViewComponents();
        handlerInit.sendEmptyMessage(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Opens the transfer status center for SelServer with intent_center_type 1. It is called from
     * the save-data worker threads once the save returns.
     */
    private void LaunchTransferStatusCenter(){
        Intent intent = new Intent();
        intent.setClass(mActivity,TransferStatusCenterActivity.class);
        intent.putExtra("intent_center_type", 1);
        intent.putExtra("server",SelServer);
        startActivity(intent);
    }

    /**
     * Inflates the whole layout again on every call, so every view reference and listener here is
     * assigned anew and older references become stale. Without SelServer only the empty layout and
     * title are set.
     */
    private void initViewComponents() {
        setContentView(R.layout.hd_upload_folder_selector);

        setTitle(R.string.selectFolder);

        if (SelServer == null) {
            return;
        }

        mListView = (ListView)findViewById(R.id.UploadFolderListView);
        mListView.setOnItemSelectedListener(itemListOnItemSelected);
        mListView.setItemsCanFocus(true);
        confirmButton = (Button) findViewById(R.id.UploadPathConfirmButton);
        confirmButton.setOnClickListener(confirmButtonEvent);
        Button CancelButton = (Button) findViewById(R.id.CancelButton);

        CancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        String checkPath = "";
        String displayPath = "";
        // Joins the stack into the real path and the display path. An empty stack becomes "/" for
        // both, which confirmButtonEvent and handler treat as the root.
        for (FolderInfo folderInfo : mLinkedCurrentFolderPath) {
            checkPath += folderInfo.getRealName();
            displayPath += folderInfo.getDisplayName();
        }
        if (checkPath.equals("")) {
            checkPath = "/";
            displayPath = "/";
        }

        if(displayPath.contains("/.Qtf_TeamFolder")){
            displayPath=displayPath.replace("/.Qtf_TeamFolder","/"+getString(R.string.accepted_team_folder));
        }

        if (mQsyncFolderPath.length() > 0 && displayPath.startsWith(mQsyncFolderPath)) {
            displayPath=displayPath.replace(mQsyncFolderPath, "/Qsync");
        }

        DebugLog.log("currentPath: " + checkPath);
        // Navigation changes take effect only here: the stack is turned into currentPath and
        // mUploadFolderPath on each rebuild.
        currentPath = checkPath;
        mUploadFolderPath = currentPath;

        // At the root, and only when mQsyncFolderPath is known, a separate header row labelled
        // Qsync is added above the list. That row is the entry point into the Qsync home.
        if ((currentPath.equals("/") || currentPath.equals("")) && mQsyncFolderPath.length() > 0) {
            if (mInflater != null) {
                mQsyncHeaderView = mInflater.inflate(R.layout.hd_folder_listview_item, null);

                if (mQsyncHeaderView != null) {
                    CheckBox multiSelectCheckBox = (CheckBox) mQsyncHeaderView.findViewById(R.id.multiSelect_cb);
                    ImageView folderIcon = (ImageView) mQsyncHeaderView.findViewById(R.id.listImage);
                    TextView folderName = (TextView) mQsyncHeaderView.findViewById(R.id.ItemTitle);
                    ImageView morePathImage = (ImageView) mQsyncHeaderView.findViewById(R.id.ItemImage);

                    if (multiSelectCheckBox != null) {
                        multiSelectCheckBox.setChecked(false);
                    }

                    if (folderIcon != null) {
                        Drawable iconDrawable = getResources().getDrawable(MultiIconUtil.ICON_FOLDER_QSYNC);
                        folderIcon.setImageDrawable(iconDrawable);
                    }

                    if (folderName != null) {
                        String currentFolderName = "Qsync";
                        folderName.setText(currentFolderName);
                    }

                    mQsyncHeaderView.setOnClickListener(QsyncFolderClickEvent);
                    mListView.addHeaderView(mQsyncHeaderView);
                } else {
                    DebugLog.log("qsyncFolderView is null!!! wth!");
                }
            }
        }

        ((TextView)findViewById(R.id.IDTV_CURRENT_FOLDER)).setText(displayPath);
        // The visibility set here is overwritten by the block below. That block hides the button
        // when the stack is empty or the last entry is a team-folder type, and shows it otherwise.
        if(isOpeninServer){
            if (currentPath.equals("/") || currentPath.equals("")) {
                confirmButton.setVisibility(View.INVISIBLE);
            }
        }else{
            confirmButton.setVisibility(View.VISIBLE);
        }

        // Inside a folder the add-folder image gets CHILD_TAG and is shown only if subfolder
        // selection is allowed. At the root it gets ROOT_TAG and is hidden.
        if (getCurrentFolderPath().size() > 0) {
            ((ImageView)findViewById(R.id.imageView_AddFolderButton)).setTag(CHILD_TAG);
            FolderInfo folderItem = getCurrentFolderPath().getLast();

            if(folderItem.getFolderType().equals(CommonResource.FOLDER_TYPE_QSYNC_TEAM)){
                confirmButton.setVisibility(View.GONE);
                findViewById(R.id.imageView_AddFolderButton).setVisibility(View.GONE);
            }else{
                confirmButton.setVisibility(View.VISIBLE);
                findViewById(R.id.imageView_AddFolderButton).setVisibility(mCanSelectSubFolder? View.VISIBLE : View.GONE);
            }
        } else {
            ((ImageView)findViewById(R.id.imageView_AddFolderButton)).setTag(ROOT_TAG);
            confirmButton.setVisibility(View.GONE);
            findViewById(R.id.imageView_AddFolderButton).setVisibility(View.GONE);
        }

        ((ImageView)findViewById(R.id.imageView_AddFolderButton)).setOnClickListener(enterAddFolderEvent);
    }


    /**
     * Runs on the handlerInit worker thread and both assigns and returns fileList. At the root it
     * lists syncing folders. In the team folder root it lists accepted team folders and stores
     * them in preferences. In any other folder it lists the subfolders, or clears the existing
     * list when subfolder selection is off.
     */
    private ArrayList<FileItem> getFileList(QCL_Server cur_getFileListServer) {
        if (getCurrentFolderPath().size() > 0) {
            if(mCanSelectSubFolder){
                FolderInfo folderItem = getCurrentFolderPath().getLast();
                if(folderItem.getRealName().equals("/.Qtf_TeamFolder")){
                    // In the team folder root, list the accepted team folders
                    fileList = TeamFolderManager.getInstance().getAcceptTeamFolderList(mActivity,session,currentPath,null);
                    // Store the accepted team folder list in preferences
                   TeamFolderManager.getInstance().updateAcceptTeamFolderPref(mActivity, session.getServer().getUniqueID(), fileList);
                }else{
                    fileList = ListController.getFolderList(UploadFolderSelectorActivity.this, session, currentPath, serverRequestFailedHandler, true, null);
                    ((ImageView)findViewById(R.id.imageView_AddFolderButton)).setTag(CHILD_TAG);
                }
            }else{
                fileList.clear();
            }
        } else {
            fileList = ListController.getSyncingFolderList(session, this, serverRequestFailedHandler, true, null);

            ((ImageView)findViewById(R.id.imageView_AddFolderButton)).setTag(ROOT_TAG);
        }

        return fileList;
    }


    /**
     * Builds the maps that SimpleAdapter binds. The more-icon appears only for items with
     * subfolders, and the item named mQsyncFolderPath is shown as Qsync. A null fileList leaves
     * the current adapter in place.
     */
    private void setFileList()
    {
        folderTitleList = new ArrayList<>();
        FolderListSimpleAdapter folderListAdapter=null;
        if(fileList !=null ){
            for(FileItem item:fileList){
                folderMap = new HashMap<>();
                if(item.isHasSubFolder())
                    folderMap.put("ItemImage", R.drawable.ico_more);
                folderMap.put("ItemTitle", item.getName().equals(mQsyncFolderPath)?"Qsync":item.getName());
                folderTitleList.add(folderMap);
            }

            folderListAdapter = new FolderListSimpleAdapter(this,
                    folderTitleList, R.layout.folder_listview_item, new String[] {"ItemImage", "ItemTitle"},
                    new int[] { R.id.ItemImage, R.id.ItemTitle }, this, fileList);
            mFolderListAdapter = folderListAdapter;
        }

        if(folderListAdapter!=null){
            mListView.setAdapter(folderListAdapter);
        }

        mListView.setLongClickable(false);
        mListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
    }

    /**
     * With a non-empty stack, Back closes the screen with RESULT_CANCELED instead of going up a
     * level. At the root, photo auto-upload mode first reopens the server chooser.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mLinkedCurrentFolderPath.size() > 0) {
                setResult(RESULT_CANCELED);
                finish();
                return true;
            } else {
                if (method == MODE_PICK_PHOTO_AUTO_UPLOAD_FOLDER) {
                    Intent i = new Intent();
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.setClass(this, ChoosePhotoAutoUploadServer.class);
                    i.putExtra("server", SelServer);
                    startActivity(i);
                }

                finish();
                return super.onKeyDown(keyCode, event);
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns the live stack, not a copy, so callers that change it affect the next reload.
     */
    public LinkedList<FolderInfo>  getCurrentFolderPath()
    {
        return mLinkedCurrentFolderPath;
    }

    /**
     * Replaces the stack reference. The new path shows up only on the next initViewComponents or
     * handlerInit run.
     */
    public void setCurrentFolderPath(LinkedList<FolderInfo> pathList)
    {
        mLinkedCurrentFolderPath = pathList;
    }

    public void setUploadFolderPath(String msg) {
        mUploadFolderPath = msg;
    }

    public String getUploadFolderPath() {
        return mUploadFolderPath;
    }

    public SharedPreferences getSettings() {
        return settings;
    }

    /**
     * Returns true when dst is the same folder as src, or when dst lies at or below src/name;
     * names containing a dot skip that second test. Splitting on "/" yields a leading empty
     * element. For src /a/b, dst /a/b/c and name c, the parts are ["",a,b] and ["",a,b,c]: all of
     * src matches and dst[3] equals c, so the result is true. For dst /a/x the comparison fails at
     * index 2, so the result is false.
     */
    private boolean check(String src, String dst, String name) {
        Log.i("check", "source :" + src);
        Log.i("check", "dest :" + dst);
        Log.i("check", "source_name :" + name);

        String[] src_folder = src.split("/");
        String[] dest_folder = dst.split("/");

        if (src_folder.length < dest_folder.length && name.lastIndexOf(".") == -1) {
            Log.i("check", "source_name :" + name);

            for (int i = 0; i < src_folder.length; i++) {
                Log.i("check", "compare :" + dest_folder[i] + " | " + src_folder[i]);

                if (!dest_folder[i].toString().equals(src_folder[i].toString())
                        || (i == src_folder.length - 1 && !name.toString().equals(dest_folder[src_folder.length]))) {
                    return false;
                }
            }

            return true;
        } else if (src_folder.length == dest_folder.length) {
            for (int i = 0; i < src_folder.length; i++) {
                if (!dest_folder[i].toString().equals(src_folder[i].toString())) {
                    return false;
                }
            }

            return true;
        }

        return false;
    }

    /**
     * Asks for a folder name and creates it in currentPath through BackgroundOperationTask. It
     * stops early without a network connection and refuses at the root, where the image carries
     * ROOT_TAG.
     */
    private View.OnClickListener enterAddFolderEvent = new View.OnClickListener()
    {
        // Kept as a field so the OK handler and the delayed keyboard runnable read the field
        // created on the latest click.
        EditText et;

        public void onClick(View v)
        {
            if (!QCL_NetworkCheck.networkIsAvailable(UploadFolderSelectorActivity.this)) {
                Toast.makeText(UploadFolderSelectorActivity.this, R.string.noNetwork, Toast.LENGTH_LONG).show();
                return;
            }

            AlertDialog.Builder db = new AlertDialog.Builder(UploadFolderSelectorActivity.this);

            if (Integer.parseInt(v.getTag().toString()) != ROOT_TAG)
            {
                et = new EditText(UploadFolderSelectorActivity.this);
                et.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                et.setSingleLine(true);
                db.setTitle(R.string.new_a_folder)
                        .setMessage(R.string.folder_name)
                        .setView(et)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // Names that fail validateFileName get a warning dialog.
                                    // Accepted names are refined by getRefinedFileName before
                                    // being sent, and refreshFlag forces the follow-up listing to
                                    // come from the server.
                                    if (!CommonFunctions.validateFileName(et.getText().toString())) {
                                        QBU_MessageDialog.show(UploadFolderSelectorActivity.this, R.string.warning,
                                                R.string.str_folder_name_is_empty);
                                    } else {
                                        refreshFlag = true;
                                        Bundle bundle = new Bundle();
                                        bundle.putString(BackgroundOperationTask.PARAM_ADD_FOLDER, CommonFunctions.getRefinedFileName(et.getText().toString()));
                                        (new BackgroundOperationTask(currentPath, bundle)).execute("doAddFolderInCurrentPath");
                                    }
                                } catch (Exception e) {
                                    DebugLog.log(e);
                                }
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();

                et.requestFocus();

                // The keyboard is requested 200 ms after the dialog is shown, once the field has
                // asked for focus.
                et.postDelayed(new Runnable() {
                    public void run() {
                        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(et, 0);
                    }
                }, 200);
            }
            else
            {
                db.setTitle(R.string.warning)
                        .setMessage(R.string.cant_change)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
            }
        }
    };

    /**
     * Lets doListItemsInCurrentPath show a toast on the UI thread from its background thread.
     */
    public Handler noNetworkHandler = new Handler() {
        public void handleMessage(Message msg) {
            Toast.makeText(UploadFolderSelectorActivity.this, R.string.noNetwork, Toast.LENGTH_LONG).show();
        }
    };

    /**
     * AsyncTask that runs one named operation from mOperationMap, chosen by the string passed to
     * execute. mCurrentPath captures the folder at creation time, so the results can be dropped if
     * the user has moved elsewhere by the time they arrive.
     */
    private class BackgroundOperationTask extends AsyncTask<String, Integer, ArrayList<FileItem>> {
        public static final String PARAM_ADD_FOLDER		= "addFolder";
        public String mCurrentPath = "";
        Bundle mBundle = null;
        private HashMap<String, doBackgroundOperation> mOperationMap = new HashMap<String, doBackgroundOperation>();
        private ArrayList<FileItem> mTaskFileList = null;
        public static final int SUCCESS = 0;
        public static final int PERMISSION_DENIED = 1;
        private int mErrorCode = SUCCESS;

        public BackgroundOperationTask(String currentPath, Bundle bundle) {
            mCurrentPath = currentPath;
            mBundle = bundle;

            mOperationMap.put("doListItemsInCurrentPath", new doListItemsInCurrentPath());
            mOperationMap.put("doAddFolderInCurrentPath", new doAddFolderInCurrentPath());
        }

        @Override
        protected void onPreExecute() {
            DebugLog.log("onPreExecute() called");
            super.onPreExecute();

            try {
                // The view is rebuilt and a progress dialog shown. Dismissing that dialog cancels
                // this task.
                initViewComponents();
                showProgressDialog(true, false, true,
                        new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                BackgroundOperationTask.this.cancel(true);
                            }
                        }
                );
            } catch (Exception ex) {
                DebugLog.log(ex);
                this.cancel(true);
            }

            DebugLog.log("onPreExecute() left");
        }

        @Override
        protected ArrayList<FileItem> doInBackground(String... currentOperation) {
            DebugLog.log("doInBackground(String... currentOperation) called");

            try {
                if (currentOperation[0] != null) {
                    DebugLog.log("currentOperation: " + currentOperation[0]);
                    // An operation name that is not in the map makes get() return null, and the
                    // resulting exception is caught below.
                    mOperationMap.get(currentOperation[0]).invoke();
                } else {
                    DebugLog.log("Shall not happen! currentOperation[0] is null!");
                }
            } catch (Exception ex) {
                DebugLog.log(ex);
                // Calling onCancelled directly does not mark the task cancelled. Unless the dialog
                // was dismissed, isCancelled stays false, so this call only clears refreshFlag and
                // onPostExecute still runs afterwards.
                UploadFolderSelectorActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BackgroundOperationTask.this.onCancelled();
                    }
                });
            }

            if (mTaskFileList != null) {
                DebugLog.log("BackgroundOperationTask.this.mTaskFileList.size(): " + mTaskFileList.size());
            }

            return mTaskFileList;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            DebugLog.log("onCancelled() called");

            // The loaded list is cleared only if the user is still on the folder this task was
            // started for.
            if (this.isCancelled()) {
                if (mCurrentPath.equals(UploadFolderSelectorActivity.this.currentPath) && mTaskFileList != null && mTaskFileList.size() > 0) {
                    mTaskFileList.clear();
                }

                showProgressDialog(false, false, true, null);
            }

            UploadFolderSelectorActivity.this.refreshFlag = false;
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(ArrayList<FileItem> fileList) {
            DebugLog.log("onPostExecute() called");
            super.onPostExecute(fileList);

            if (!this.isCancelled()) {
                FileItem addItem = null;

                if (mBundle.getString(BackgroundOperationTask.PARAM_ADD_FOLDER) != null) {
                    String folderName = mBundle.getString(BackgroundOperationTask.PARAM_ADD_FOLDER);
                    // Joins the current folder and the new name to form the path given to the
                    // matching list item.
                    String targetPath = SyncUtils.formatPath(true, SyncUtils.formatDir(UploadFolderSelectorActivity.this.currentPath), folderName);

                    // A null result is iterated as an empty list, which leaves addItem null.
                    for (FileItem fileItem : fileList != null ? fileList : new ArrayList<FileItem>()) {
                        if (folderName.equals(fileItem.getName())) {
                            fileItem.setTargetPath(targetPath);
                            addItem = fileItem;
                            break;
                        }
                    }

                    mFolderListAdapter.enterSubFolder(addItem);

                } else {
                    UploadFolderSelectorActivity.this.fileList = fileList;

                    if (fileList != null) {
                        DebugLog.log("fileList.size(): " + fileList.size());
                    }

                    // The view is refreshed only when the user is still on the folder this task
                    // was started for.
                    if (mCurrentPath.equals(UploadFolderSelectorActivity.this.currentPath)) {
                        initViewComponents();

                        if (fileList != null && fileList.size() > 0) {
                            mListView.setVisibility(View.VISIBLE);
                        }
                        UploadFolderSelectorActivity.this.refreshFlag = false;
                    }

                    handler.sendEmptyMessage(0);
                }

                showProgressDialog(false, false, true, null);

                // A permission error from addFolder is reported only after the progress dialog has
                // been hidden.
                if (mErrorCode != SUCCESS) {
                    if (mErrorCode == PERMISSION_DENIED) {
                        QBU_MessageDialog.show(UploadFolderSelectorActivity.this, R.string.warning,
                                R.string.str_permission_denied);
                    }
                }
            }
        }

        /**
         * Reads the cached listing for the task's path, using "root" for "/" or "", and parses it.
         * It goes to the server instead when refreshFlag is set or the cache is empty. With no
         * network it leaves the result null and posts a toast.
         */
        private class doListItemsInCurrentPath implements doBackgroundOperation {
            @Override
            public void invoke() {
                String xmlString = "";
                DebugLog.log("++++++++");

                if (!QCL_NetworkCheck.networkIsAvailable(UploadFolderSelectorActivity.this)) {
                    mTaskFileList = null;
                    noNetworkHandler.sendEmptyMessage(0);
                    return;
                }

                if (!BackgroundOperationTask.this.mCurrentPath.equals("/") && !BackgroundOperationTask.this.mCurrentPath.equals("")) {
                    xmlString = FileController.read(UploadFolderSelectorActivity.this.session.getServer(), BackgroundOperationTask.this.mCurrentPath, UploadFolderSelectorActivity.this);
                } else {
                    xmlString = FileController.read(UploadFolderSelectorActivity.this.session.getServer(), "root", UploadFolderSelectorActivity.this);
                }

                DebugLog.log("refreshFlag: " + refreshFlag);
                DebugLog.log("xmlString(from cache): " + xmlString.toString());

                // The condition reduces to refreshFlag being set or the cached string being empty.
                if (UploadFolderSelectorActivity.this.refreshFlag || (!UploadFolderSelectorActivity.this.refreshFlag && xmlString.toString().equals(""))) {
                    // Inside a folder it lists all subfolders. At the root it lists the writable
                    // share root folders instead.
                    if (mLinkedCurrentFolderPath.size() > 0) {
                        mTaskFileList = ListController.getFolderList(UploadFolderSelectorActivity.this, session, currentPath, serverRequestFailedHandler, true, null);
                    } else {
                        mTaskFileList = ListController.getWritableShareRootFolderList(UploadFolderSelectorActivity.this, session, serverRequestFailedHandler, true, false);
                    }

                    // Cleared so that later listings use the cache again.
                    refreshFlag = false;
                } else {
                    mTaskFileList = CacheParse.parse(xmlString, 0, BackgroundOperationTask.this.mCurrentPath, CommonResource.getCurrentFolderDisplayPath(), session);
                }
            }
        }

        ;

        /**
         * Creates the folder and then runs the listing operation in the same background call. With
         * refreshFlag set, that listing comes from the server and already contains the new folder
         * for onPostExecute to find.
         */
        private class doAddFolderInCurrentPath implements doBackgroundOperation {
            @Override
            public void invoke() {
                if (mBundle != null) {
                    String folderName = mBundle.getString(BackgroundOperationTask.PARAM_ADD_FOLDER);

                    if (folderName != null && !folderName.equals("")) {
                        int r = ListController.addFolder(UploadFolderSelectorActivity.this.session, UploadFolderSelectorActivity.this.currentPath, folderName, serverRequestFailedHandler);

                        // A return value of 4 from addFolder is recorded as PERMISSION_DENIED. The
                        // listing still runs afterwards.
                        if (r == 4) {
                            mErrorCode = PERMISSION_DENIED;
                        }

                        doListItemsInCurrentPath doListItemsAtCompleted = (doListItemsInCurrentPath) mOperationMap.get("doListItemsInCurrentPath");
                        doListItemsAtCompleted.invoke();
                    }
                }
            }
        }

        ;
    }

    /**
     * A single background step that BackgroundOperationTask looks up by name and runs.
     */
    public interface doBackgroundOperation {
        void invoke();
    }

    ;

    /**
     * Keeps keyboard focus on the selected row: the previously focused child becomes unfocusable
     * and the selected view requests focus.
     */
    AdapterView.OnItemSelectedListener itemListOnItemSelected = new AdapterView.OnItemSelectedListener()
    {
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
        {
            if (parent.getFocusedChild() != null) {
                parent.getFocusedChild().setFocusable(false);
            }

            if (view != null) {
                view.setFocusable(true);
                view.requestFocus();
            }
        }

        public void onNothingSelected(AdapterView<?> parent)
        {
        }
    };

    /**
     * Moves the item described by the filename, filepath and fileType extras into
     * mUploadFolderPath. Status 1 starts tracking and opens the background task list, 4 shows a
     * permission toast, and any other status shows the source_same toast. The screen closes in
     * every case.
     */
    public class AsyncMoveTask extends AsyncTask<Void, Void, NasDaemonTaskState>
    {
        private String mName;
        private String mPath;
        private String mType;

        @Override
        protected void onPreExecute()
        {
            DebugLog.log("onPreExecute() called");
            super.onPreExecute();

            try {
                mName = getIntent().getExtras().getString("filename");
                mPath = getIntent().getExtras().getString("filepath");
                mType = getIntent().getExtras().getString("fileType");

                DebugLog.log("ProgressDialog.show()");
                showProgressDialog(true, false, true,
                        new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                AsyncMoveTask.this.cancel(true);
                            }
                        }
                );
            } catch (Exception ex) {
                DebugLog.log(ex);
                this.cancel(true);
            }

            DebugLog.log("onPreExecute() left");
        }

        protected NasDaemonTaskState doInBackground(Void ... v)
        {
            NasDaemonTaskState state = new NasDaemonTaskState();
            try {
                // Cached listings are stored under getCacheDir() with the URL-encoded path as the
                // file name; for example /home/a b becomes %2Fhome%2Fa+b. Deleting the destination
                // and source entries forces both folders to be fetched again.
                CacheParse.deleteCache(getCacheDir() + "/" + URLEncoder.encode(mUploadFolderPath, "UTF-8"));
                CacheParse.deleteCache(getCacheDir() + "/" + URLEncoder.encode(mPath, "UTF-8"));
                state.setTaskType(2);
                state = ListController.moveFile(getApplicationContext(), session, mPath, mName, mUploadFolderPath, mName, serverRequestFailedHandler);
                String fileName = mName;

                if (CommonResource.isFolderType(mType)) {
                    // Folder names go through formatDir so the move listener can recognize them
                    // with isDirectoryByPath.
                    fileName = SyncUtils.formatDir(fileName);
                }

                int r = state.getStatus();

                if (r != 4) {
                    // Status 1 means the server accepted the job. The task is then registered with
                    // the manager and status polling starts with mMoveStatusListener.
                    if (r == 1) {
                        ArrayList<String> files = new ArrayList<String>();
                        files.add(fileName);

                        BackgroundMoveTask task = new BackgroundMoveTask.Builder()
                                .setContext(getApplicationContext())
                                .setSession(session)
                                .setStartTime(QCL_HelperUtil.getDateTimeNow())
                                .setPid(state.getPid())
                                .setSource(mPath)
                                .setDestination(mUploadFolderPath)
                                .setFileList(files)
                                .build();
                        BackgroundTaskManager.getInstance().add(task);
                        BackgroundTaskManager.getInstance().setStatusUpdateListener(mMoveStatusListener, true);
                        BackgroundTaskManager.getInstance().startUpdateStatus();

                        // Offline copies of the moved item are cancelled unless its source is a
                        // folder-sync remote folder.
                        if (mPath != null && !FolderSyncPairManager.getInstance(mActivity).isFolderSyncRemoteFolder(SelServer.getUniqueID(), mPath)) {
                            ArrayList<String> moveList = new ArrayList<String>();
                            moveList.add(mPath);
                            ArrayList<String> nameList = new ArrayList<String>();
                            nameList.add(mName);
                            ArrayList<String> typeList = new ArrayList<String>();
                            typeList.add(mType);
                            SyncFileManager.getInstance(mActivity).doCancelMultipleOffline(moveList, nameList, typeList, SelServer, 1);
                        }
                    }
                }
            } catch (Exception e) {
                DebugLog.log(e);
            }

            return state;
        }

        @Override
        protected void onCancelled() {
            DebugLog.log("onCancelled() called");

            if (this.isCancelled()) {
                showProgressDialog(false, false, true, null);
            }

            super.onCancelled();
        }

        protected void onPostExecute(NasDaemonTaskState state)
        {
            super.onPostExecute(state);

            showProgressDialog(false, false, true, null);

            switch (state.getStatus()) {
                case 4:
                    Toast.makeText(UploadFolderSelectorActivity.this.getApplicationContext(), R.string.qcl_folder_permission_denied, Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    Intent intent = new Intent(UploadFolderSelectorActivity.this, BackgroundTaskListActivity.class);
                    intent.putExtra("server", SelServer);
                    setResult(RESULT_OK);
                    startActivity(intent);
                    break;
                default:
                    Toast.makeText(UploadFolderSelectorActivity.this, R.string.source_same, Toast.LENGTH_SHORT).show();
                    break;
            }

            finish();
        }
    }

    /**
     * Moves several items. Item i is described by the i-th entry of each of the three extra lists,
     * so the lists must line up. Only consecutive items that share a source path are grouped into
     * one server call.
     */
    public class AsyncMultiMoveTask extends AsyncTask<Void, Void, Boolean>
    {
        private ArrayList<String> mPaths;
        private ArrayList<String> mNames;
        private ArrayList<String> mTypes;

        @Override
        protected void onPreExecute()
        {
            DebugLog.log("onPreExecute() called");
            super.onPreExecute();

            try {
                mNames = getIntent().getExtras().getStringArrayList("filename");
                mPaths = getIntent().getExtras().getStringArrayList("filepath");
                mTypes = getIntent().getExtras().getStringArrayList("fileType");

                DebugLog.log("ProgressDialog.show()");
                showProgressDialog(true, false, true,
                        new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                AsyncMultiMoveTask.this.cancel(true);
                            }
                        }
                );
            } catch (Exception ex) {
                DebugLog.log(ex);
                this.cancel(true);
            }

            DebugLog.log("onPreExecute() left");
        }

        protected Boolean doInBackground(Void ... v)
        {
            boolean r = false;
            try {
                ArrayList<FileItem> fileList = new ArrayList<FileItem>();
                CacheParse.deleteCache(getCacheDir() + "/" + URLEncoder.encode(mUploadFolderPath, "UTF-8"));

                // Every source folder's cached listing is removed along with the destination's.
                for (int j = 0; j < mPaths.size(); j++) {
                    CacheParse.deleteCache(getCacheDir() + "/" + URLEncoder.encode(mPaths.get(j), "UTF-8"));
                }

                NasDaemonTaskState state = new NasDaemonTaskState();

                // An item is held back only when the next item's path equals its own. For
                // example, paths /a, /a, /b give two calls: /a with two names, then /b with one.
                ArrayList<String> fileNameList = new ArrayList<String>();
                boolean isTranserTimeout = false;

                for (int i = 0; i < mPaths.size(); i++) {
                    String uniqueID = session.getServer().getUniqueID();
                    // If any source is a folder-sync remote folder, offline cancellation is
                    // skipped for the whole batch after the loop.
                    if (FolderSyncPairManager.getInstance(mActivity).isFolderSyncRemoteFolder(uniqueID, mPaths.get(i)))
                        isTranserTimeout = true;

                    NasDaemonTaskState moveState = new NasDaemonTaskState();
                    boolean issame = check(mPaths.get(i), mUploadFolderPath, mNames.get(i));

                    // The loop stops at the first item that would land in itself. Groups already
                    // sent stay sent, so the result is false only when no group was sent before
                    // that item.
                    if (issame) {
                        return r;
                    } else {
                        if (CommonResource.isFolderType(mTypes.get(i))) {
                            fileNameList.add(SyncUtils.formatDir(mNames.get(i)));
                        } else {
                            fileNameList.add(mNames.get(i));
                        }
                    }

                    boolean lastOp = true;

                    if (i + 1 < mPaths.size()) {
                        if (mPaths.get(i).equals(mPaths.get(i + 1))) {
                            lastOp = false;
                        }
                    }

                    if (lastOp) {
                        moveState = ListController.multiMove(getApplicationContext(), session, mPaths.get(i), fileNameList, fileNameList.size(), mUploadFolderPath, serverRequestFailedHandler);

                        // The result becomes true as soon as a group is sent, whatever status the
                        // server returns. Only status 1 registers a task for tracking.
                        r = true;
                        if (moveState.getStatus() == 1) {
                            BackgroundMoveTask task = new BackgroundMoveTask.Builder()
                                    .setContext(getApplicationContext())
                                    .setSession(session)
                                    .setStartTime(QCL_HelperUtil.getDateTimeNow())
                                    .setPid(moveState.getPid())
                                    .setSource(mPaths.get(i))
                                    .setDestination(mUploadFolderPath)
                                    .setFileList(fileNameList)
                                    .build();
                            BackgroundTaskManager.getInstance().add(task);
                            BackgroundTaskManager.getInstance().setStatusUpdateListener(mMoveStatusListener, true);
                            BackgroundTaskManager.getInstance().startUpdateStatus();
                        }

                        fileNameList.clear();
                    }
                }

                // Offline copies are cancelled for every source item in one call, with the total
                // count.
                if (!isTranserTimeout)
                    SyncFileManager.getInstance(mActivity).doCancelMultipleOffline(mPaths, mNames, mTypes, SelServer, mPaths.size());

            } catch (Exception e) {
                DebugLog.log(e);
            }

            return r;
        }

        @Override
        protected void onCancelled() {
            DebugLog.log("onCancelled() called");

            if (this.isCancelled()) {
                showProgressDialog(false, false, true, null);
            }

            super.onCancelled();
        }

        protected void onPostExecute(Boolean r)
        {
            super.onPostExecute(r);

            showProgressDialog(false, false, true, null);

            if (r) {
                Intent intent = new Intent(UploadFolderSelectorActivity.this, BackgroundTaskListActivity.class);
                intent.putExtra("server", SelServer);
                setResult(RESULT_OK);
                startActivity(intent);
            } else {
                Toast.makeText(UploadFolderSelectorActivity.this, R.string.source_same, Toast.LENGTH_SHORT).show();
            }

            finish();
        }
    }

    /**
     * Copies one item described by the intent extras into mUploadFolderPath. Only a status of 1
     * counts as success. The status listener is registered only when the target lies inside a
     * folder-sync directory, since that is the only case that needs event logs.
     */
    public class AsyncCopyTask extends AsyncTask<Void, Void, Boolean>
    {
        private String mName;
        private String mPath;
        private String mType;

        @Override
        protected void onPreExecute()
        {
            DebugLog.log("onPreExecute() called");
            super.onPreExecute();

            try {
                mName = getIntent().getExtras().getString("filename");
                mPath = getIntent().getExtras().getString("filepath");
                mType = getIntent().getExtras().getString("fileType");

                DebugLog.log("ProgressDialog.show()");
                showProgressDialog(true, false, true,
                        new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                AsyncCopyTask.this.cancel(true);
                            }
                        }
                );
            } catch (Exception ex) {
                DebugLog.log(ex);
                this.cancel(true);
            }

            DebugLog.log("onPreExecute() left");
        }

        protected Boolean doInBackground(Void ... v)
        {
            boolean r = false;
            try {
                CacheParse.deleteCache(getCacheDir() + "/" + URLEncoder.encode(mUploadFolderPath, "UTF-8"));
                NasDaemonTaskState state = new NasDaemonTaskState();
                // This task type is replaced by the state returned from copyFile on the next line.
                state.setTaskType(3);
                state = ListController.copyFile(session, mPath, mName, mUploadFolderPath, serverRequestFailedHandler);
                String fileName = mName;

                if (CommonResource.isFolderType(mType)) {
                    fileName = SyncUtils.formatDir(fileName);
                }

                if (state.getStatus() == 1) {
                    ArrayList<String> files = new ArrayList<String>();
                    files.add(fileName);
                    String targetPath = SyncUtils.formatPath(mUploadFolderPath, fileName);
                    boolean isInSyncFolder = SyncFileManager.getInstance(mActivity).shouldHandleLocalEventToRemoteFolderSyncDirectory(session.getServer(), targetPath);

                    BackgroundCopyTask task = new BackgroundCopyTask.Builder()
                            .setContext(getApplicationContext())
                            .setSession(session)
                            .setStartTime(QCL_HelperUtil.getDateTimeNow())
                            .setPid(state.getPid())
                            .setSource(mPath)
                            .setDestination(mUploadFolderPath)
                            .setFileList(files)
                            .build();
                    BackgroundTaskManager.getInstance().add(task);
                    if (isInSyncFolder) {
                        BackgroundTaskManager.getInstance().setStatusUpdateListener(mCopyStatusListener, true);
                        BackgroundTaskManager.getInstance().startUpdateStatus();
                    }
                    r = true;
                }
            } catch (Exception e) {
                DebugLog.log(e);
                r = false;
            }

            return r;
        }

        @Override
        protected void onCancelled() {
            DebugLog.log("onCancelled() called");
            showProgressDialog(false, false, true, null);
            super.onCancelled();
        }

        protected void onPostExecute(Boolean r)
        {
            super.onPostExecute(r);

            showProgressDialog(false, false, true, null);

            if (r) {
                Intent intent = new Intent(UploadFolderSelectorActivity.this, BackgroundTaskListActivity.class);
                intent.putExtra("server", SelServer);
                startActivity(intent);
            } else {
                Toast.makeText(UploadFolderSelectorActivity.this, R.string.source_same, Toast.LENGTH_SHORT).show();
            }

            finish();
        }
    }

    /**
     * Copies several items, grouping consecutive items that share a source path into one multiCopy
     * call, as AsyncMultiMoveTask does. Unlike the move task, it deletes only the destination's
     * cache and never cancels offline copies.
     */
    public class AsyncMultiCopyTask extends AsyncTask<Void, Void, Boolean>
    {
        private ArrayList<String> mPaths;
        private ArrayList<String> mName;
        private ArrayList<String> mTypes;

        @Override
        protected void onPreExecute()
        {
            DebugLog.log("onPreExecute() called");
            super.onPreExecute();

            try {
                mName = getIntent().getExtras().getStringArrayList("filename");
                mPaths = getIntent().getExtras().getStringArrayList("filepath");
                mTypes = getIntent().getExtras().getStringArrayList("fileType");

                DebugLog.log("ProgressDialog.show()");
                showProgressDialog(true, false, true,
                        new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                AsyncMultiCopyTask.this.cancel(true);
                            }
                        }
                );
            } catch (Exception ex) {
                DebugLog.log(ex);
                this.cancel(true);
            }

            DebugLog.log("onPreExecute() left");
        }

        protected Boolean doInBackground(Void ... v)
        {
            boolean r = false;
            try {
                ArrayList<String> fileList = new ArrayList<String>();
                CacheParse.deleteCache(getCacheDir() + "/" + URLEncoder.encode(mUploadFolderPath, "UTF-8"));
                NasDaemonTaskState state = new NasDaemonTaskState();
                state.setTaskType(3);

                for (int i = 0; i < mPaths.size(); i++) {
                    // The loop stops at the first item whose destination is the item itself or
                    // lies inside it. Groups already sent stay sent.
                    boolean issame = check(mPaths.get(i), mUploadFolderPath, mName.get(i));

                    if (issame) {
                        return r;
                    } else {
                        String fileName = mName.get(i);

                        if (CommonResource.isFolderType(mTypes.get(i))) {
                            fileName = SyncUtils.formatDir(fileName);
                        }

                        fileList.add(fileName);
                    }

                    boolean lastOp = true;

                    if (i + 1 < mPaths.size()) {
                        if (mPaths.get(i).equals(mPaths.get(i + 1))) {
                            lastOp = false;
                        }
                    }

                    if (lastOp) {
                        state = ListController.multiCopy(getApplicationContext(), session, mPaths.get(i), fileList, fileList.size(), mUploadFolderPath, serverRequestFailedHandler);

                        r = true;
                        if (state.getStatus() == 1) {
                            // Only the last name in the group is checked against the folder-sync
                            // directories, and that result decides whether the whole group's task
                            // gets the copy listener.
                            String targetPath = SyncUtils.formatPath(mUploadFolderPath, fileList.get(fileList.size() - 1));
                            boolean isInSyncFolder = SyncFileManager.getInstance(mActivity).shouldHandleLocalEventToRemoteFolderSyncDirectory(session.getServer(), targetPath);

                            BackgroundCopyTask task = new BackgroundCopyTask.Builder()
                                    .setContext(getApplicationContext())
                                    .setSession(session)
                                    .setStartTime(QCL_HelperUtil.getDateTimeNow())
                                    .setPid(state.getPid())
                                    .setSource(mPaths.get(i))
                                    .setDestination(mUploadFolderPath)
                                    .setFileList(fileList)
                                    .build();
                            BackgroundTaskManager.getInstance().add(task);
                            if (isInSyncFolder) {
                                BackgroundTaskManager.getInstance().setStatusUpdateListener(mCopyStatusListener, true);
                                BackgroundTaskManager.getInstance().startUpdateStatus();
                            }
                        }

                        fileList.clear();
                    }
                }
            } catch (Exception e) {
                DebugLog.log(e);
            }

            return r;
        }

        @Override
        protected void onCancelled() {
            DebugLog.log("onCancelled() called");
            showProgressDialog(false, false, true, null);
            super.onCancelled();
        }

        protected void onPostExecute(Boolean r)
        {
            super.onPostExecute(r);

            showProgressDialog(false, false, true, null);

            if (r) {
                Intent intent = new Intent(UploadFolderSelectorActivity.this, BackgroundTaskListActivity.class);
                intent.putExtra("server", SelServer);
                startActivity(intent);
            } else {
                Toast.makeText(UploadFolderSelectorActivity.this, R.string.source_same, Toast.LENGTH_SHORT).show();
            }

            finish();
        }
    }
}
