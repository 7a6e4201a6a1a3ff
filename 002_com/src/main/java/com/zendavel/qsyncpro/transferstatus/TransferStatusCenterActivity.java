/*
 * Shows and controls the transfer task list for one direction (upload, download, or their offline
 * sync variants), chosen in onCreate from an intent extra that also picks the transfer type,
 * layout, menu and title. onStart attaches to the shared TransferManager and its TransferService,
 * builds the list adapter once and registers listeners. Transfer events and adapter messages
 * trigger a background query of the stored task list, and the sorted result is handed back on the
 * UI thread to the adapter, the total label and the options menu. Bulk actions come from the
 * options menu or an item dialog, and each is confirmed in a dialog before it calls the service.
 * onDestroy unregisters the progress listeners and the UI callback.
 */
package com.zendavel.qsyncpro.transferstatus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonActionBarActivity;
import com.zendavel.qsyncpro.common.DynamicPermissionManager;
import com.zendavel.qsyncpro.common.util.FailedReason;
import com.zendavel.qsyncpro.common.util.ItemProcessListenerInterface;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.transferstatus.TransferStatusDefineValue.TypeCode;
import com.lanmetro.base.ui.widget.permission.QBU_DynamicPermissionCallback;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

/**
 * Activity for one transfer direction; the base class supplies SelServer, mActionBar and the
 * layout hooks that this class overrides.
 */
public class TransferStatusCenterActivity extends CommonActionBarActivity {

    /**
     * Shared transfer manager; taken from getInstance in initMainFrameControl, or initialized in
     * onStart if that returned null.
     */
    private TransferManager mTransferManager = null;
    /**
     * Service fetched from the manager on each onStart; all bulk actions and progress
     * notifications go through it.
     */
    private TransferService mService = null;
    private ListView mListView = null;
    private TransferListItemAdapter mAdapter = null;
    private TextView mTextViewTotal = null;
    /**
     * Held so inner listeners and worker callbacks can post to the UI thread and check isDestroyed
     * before touching views.
     */
    private Activity mActivity = this;
    /**
     * Latest status query thread; startQueryTransferStatusList replaces it on every refresh.
     */
    private GetTransferStatusThread mGetTransferStatusThread = null;

    /**
     * Intent extra key whose int value must be one of the CENTER_TYPE_* constants below; any other
     * value leaves the center unconfigured.
     */
    public static final String INTENT_CENTER_TYPE = "intent_center_type";
    public static final int CENTER_TYPE_UPLOAD = 1;
    public static final int CENTER_TYPE_DOWNLOAD = 2;
    public static final int CENTER_TYPE_OFFLINE_UPLOAD = 3;
    public static final int CENTER_TYPE_OFFLINE_DOWNLOAD = 4;

    /**
     * Copied from the intent and passed to the adapter, so the adapter knows which kind of center
     * it serves.
     */
    private int mCenterType = 0;
    private int mMainContentLayoutResId = 0;
    /**
     * Transfer type used for every service call, database query and event filter in this activity;
     * null if the extra was missing or unknown.
     */
    private TransferStatusDefineValue.TypeCode mTransferType;
    private int mMenuResId = 0;
    private String mActionBarTitleStr;

    /**
     * Configures the center from the intent before any layout is requested, because
     * getIdMainContentLayout and onCreateOptionsMenu read the fields set here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            int centerType = intent.getIntExtra(INTENT_CENTER_TYPE, 0);
            // The server from the intent is used only when the base class has not already provided
            // one.
            if (SelServer == null) {
                SelServer = (QCL_Server) intent.getParcelableExtra("server");
            }

            // The two upload types share the upload layout and menu, and the two download types
            // share the download ones; only the transfer type and title tell them apart. With no
            // match, the layout id stays 0.
            switch (centerType) {
                case CENTER_TYPE_OFFLINE_UPLOAD:
                    mCenterType = CENTER_TYPE_OFFLINE_UPLOAD;
                    mTransferType = TransferStatusDefineValue.TypeCode.TYPE_SYNC_UPLOAD;
                    mActionBarTitleStr = getString(R.string.offline_upload_status);
                    mMainContentLayoutResId = R.layout.activity_upload_center;
                    mMenuResId = R.menu.activity_upload_center_actions;
                    break;
                case CENTER_TYPE_UPLOAD:
                    mCenterType = CENTER_TYPE_UPLOAD;
                    mTransferType = TransferStatusDefineValue.TypeCode.TYPE_UPLOAD;
                    mActionBarTitleStr = getString(R.string.upload);
                    mMainContentLayoutResId = R.layout.activity_upload_center;
                    mMenuResId = R.menu.activity_upload_center_actions;
                    break;
                case CENTER_TYPE_OFFLINE_DOWNLOAD:
                    mCenterType = CENTER_TYPE_OFFLINE_DOWNLOAD;
                    mTransferType = TransferStatusDefineValue.TypeCode.TYPE_SYNC_DOWNLOAD;
                    mActionBarTitleStr = getString(R.string.offline_download_status);
                    mMainContentLayoutResId = R.layout.activity_download_center;
                    mMenuResId = R.menu.activity_download_center_actions;
                    break;
                case CENTER_TYPE_DOWNLOAD:
                    mCenterType = CENTER_TYPE_DOWNLOAD;
                    mTransferType = TransferStatusDefineValue.TypeCode.TYPE_DOWNLOAD;
                    mActionBarTitleStr = getString(R.string.downloadList);
                    mMainContentLayoutResId = R.layout.activity_download_center;
                    mMenuResId = R.menu.activity_download_center_actions;
                    break;
            }

        }
    }




    /**
     * Binds the list and total label, takes the manager singleton and sets the action bar to show
     * Up navigation with the title chosen in onCreate.
     */
    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        super.initMainFrameControl(savedInstanceState);
        mListView = (ListView) findViewById(R.id.listView_commonlist);
        mTextViewTotal = (TextView) findViewById(R.id.textView_Total);
        // May return null if the manager has never been initialized; onStart handles that case.
        mTransferManager = TransferManager.getInstance();

        if(mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setHomeButtonEnabled(true);

            mActionBar.setTitle(mActionBarTitleStr);
        }

        return true;
    }

    
    /**
     * Returns the layout picked in onCreate, or 0 with a log message when the intent gave no known
     * center type.
     */
    @Override
    protected int getIdMainContentLayout() {
        if (mMainContentLayoutResId == 0) {
            DebugLog.log("Can not find correct mMainContentLayoutResId");
            return 0;
        }
        return mMainContentLayoutResId;
    }

    /**
     * Wires this screen to the transfer manager each time it becomes visible, creates the adapter
     * on the first start only, and then turns on progress updates for both the adapter and this
     * activity.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // The manager is initialized with this activity and the current server only when no
        // instance was found earlier.
        if (mTransferManager == null) {
            mTransferManager = TransferManager.initialize(mActivity, SelServer);
        }

        //Tell transfer manager that TransferStatusCenter has started;
        mTransferManager.setTransferCenterUICallback(mTransferCenterUICallback);

        // The service must be fetched after the manager is ready, because the calls below and all
        // dialog actions use it.
        mService = mTransferManager.getTransferService();

        // The UI callback's methods have empty bodies, so these calls currently change nothing on
        // screen.
        if (mService.isOnTasksPreparing(mTransferType)) {
            mTransferCenterUICallback.onPrepare(mTransferType);
        } else {
            mTransferCenterUICallback.onComplete(mTransferType, 0);
        }

        // Later starts reuse the same adapter, so the focus listener and adapter binding are set
        // only once; the two handlers let the adapter ask for a total refresh or a database
        // reload.
        if (mAdapter == null) {
            mAdapter = new TransferListItemAdapter(this, SelServer, mCenterType, mUpdateTotalHandler, mUpdateListFromDb);
            mListView.setOnItemSelectedListener(serverListOnItemSelected);
            mListView.setItemsCanFocus(true);
            mListView.setAdapter(mAdapter);
        }

        // Listeners are turned back on at every start but turned off only in onDestroy.
        mAdapter.startUpdateProgress();
        startUpdateProgress();

    }

    /**
     * Only logs; progress listeners stay registered while the activity is paused.
     */
    @Override
    protected void onPause() {
        DebugLog.log("onPause() called");
        DebugLog.log("mService.setDownloadCenterActivityOn(false)");

        super.onPause();
    }

    /**
     * Re-queries the task list after a configuration change so the list is rebuilt from the
     * database.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DebugLog.log("onConfigurationChanged() called");
        startQueryTransferStatusList();
    }

    /**
     * Each resume reloads the list from the database, which also refreshes the total label and
     * menu.
     */
    @Override
    protected void onResume() {
        super.onResume();
        DebugLog.log("onResume() called");
        startQueryTransferStatusList();
    }

    /**
     * Undoes the registrations from onStart: both progress listeners are turned off and the
     * manager's UI callback is cleared.
     */
    @Override
    protected void onDestroy() {
        DebugLog.log("onDestroy() called");

        if (mAdapter != null)
            mAdapter.stopUpdateProgress();

        stopUpdateProgress();

        // Clearing the callback tells the manager that no transfer center is showing.
        mTransferManager.setTransferCenterUICallback(null);

        super.onDestroy();
    }

    /**
     * Click handler that acts like a Back key press; it passes a null KeyEvent, and if that causes
     * a NullPointerException the activity simply finishes.
     */
    private View.OnClickListener backEvent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                // Forwards to this activity's onKeyDown; any NullPointerException from the null
                // event is caught below.
                onKeyDown(KeyEvent.KEYCODE_BACK, null);
            } catch (NullPointerException e) {
                finish();
            }

        }
    };

    /**
     * Click handler that opens the bulk-action item dialog; if anything throws, the error is
     * logged and the activity closes.
     */
    private View.OnClickListener actionMenuEvent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                showActionMenu();
            } catch (Exception e) {
                DebugLog.log(e);
                finish();
            }

        }
    };

    /**
     * Inflates the upload or download action menu chosen in onCreate.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(mMenuResId, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Shows each bulk action only when the adapter has items it applies to. If the adapter is
     * null, visibility is left as inflated. The menu is invalidated after every list or total
     * refresh, so this runs again.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem tMenuItem = null;
        int tMenuItemID = 0;
        for (int j = 0; j < menu.size(); j++) {
            tMenuItem = menu.getItem(j);
            tMenuItemID = tMenuItem.getItemId();
            switch (tMenuItemID) {
                // Overwrite, start and stop all use the same test: shown only while at least one
                // task is incomplete.
                case R.id.action_overwrite_all_skipped:
                    if (mAdapter != null) {
                        if (mAdapter.getInCompletedCount() > 0) {
                            tMenuItem.setVisible(true);
                        } else {
                            tMenuItem.setVisible(false);
                        }
                    }
                    break;
                case R.id.action_start_all_incomplete:
                    if (mAdapter != null) {
                        if (mAdapter.getInCompletedCount() > 0) {
                            tMenuItem.setVisible(true);
                        } else {
                            tMenuItem.setVisible(false);
                        }
                    }
                    break;
                case R.id.action_stop_all:
                    if (mAdapter != null) {
                        if (mAdapter.getInCompletedCount() > 0) {
                            tMenuItem.setVisible(true);
                        } else {
                            tMenuItem.setVisible(false);
                        }
                    }
                    break;
                // Remove all is shown when the adapter holds any item, and remove completed only
                // when at least one item is completed.
                case R.id.action_remove_all:
                    if (mAdapter != null) {
                        if (mAdapter.getTotalItems() > 0) {
                            tMenuItem.setVisible(true);
                        } else {
                            tMenuItem.setVisible(false);
                        }
                    }
                    break;
                case R.id.action_remove_completed:
                    if (mAdapter != null) {
                        if (mAdapter.getCompletedCount() > 0) {
                            tMenuItem.setVisible(true);
                        } else {
                            tMenuItem.setVisible(false);
                        }
                    }
                    break;
            }

        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Every bulk action opens a confirmation dialog first. Both remove actions pass false, so the
     * service is told not to remove the items from the database.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_start_all_incomplete:
                showStartAllConfirmDB();
                return true;
            case R.id.action_overwrite_all_skipped:
                showOverwriteAllSkippedConfirmDB();
                return true;
            case R.id.action_stop_all:
                showStopAllConfirmDB();
                return true;
            case R.id.action_remove_all:
                showRemoveAllConfirmDB(false);
                return true;
            case R.id.action_remove_completed:
                showRemoveCompleteConfirmDB(false);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * At most one query thread delivers results. A running query is interrupted so its result is
     * dropped, and a fresh thread is always created, so start() is only ever called on a new thread.
     */
    private void startQueryTransferStatusList() {
        if (mGetTransferStatusThread != null && mGetTransferStatusThread.isAlive())
            mGetTransferStatusThread.interrupt();
        mGetTransferStatusThread = new GetTransferStatusThread();
        mGetTransferStatusThread.setName("QueryTransferStatusList");
        // The server is captured now, so a query already running keeps the server it started with.
        mGetTransferStatusThread.setParam(mTransferStatusGetListener, SelServer);

        // The thread was just created, so its state is NEW and start() runs.
        if (mGetTransferStatusThread.getState() == Thread.State.NEW || mGetTransferStatusThread.getState() == Thread.State.TERMINATED)
            mGetTransferStatusThread.start();
    }

    /**
     * Worker that loads the stored task list for mTransferType, sorts it and delivers it unless it
     * was cancelled.
     */
    private class GetTransferStatusThread extends Thread {
        ITransferStatusGet mListener = null;
        QCL_Server mServer = null;
        /**
         * Cancel flag passed into the database read, so an interrupted query can stop early and
         * its result is not delivered.
         */
        SyncUtils.BreakFlag mCancel = new SyncUtils.BreakFlag();

        public void setParam(ITransferStatusGet listener, QCL_Server server) {
            mListener = listener;
            mServer = server;
        }

        @Override
        public void run() {
            super.run();
            // Reads the task list for this server and transfer type from the transfer status
            // database; the cancel flag lets the read end early.
            ArrayList<FileItem> fileItemList = TransferManager.getInstance().getDBTransferStatusList(mServer, mTransferType, mCancel);
            // Two-slot counter array that sortFileList fills while sorting; it goes to the adapter
            // unchanged along with the list.
            int[] itemCount = new int[2];
            TransferManager.getInstance().sortFileList(fileItemList, itemCount);
            // A query replaced by a newer one is dropped here, so only the latest query updates
            // the UI.
            if (!mCancel.isBreakFlag())
                mListener.onCompleted(fileItemList, itemCount);
        }

        /**
         * Besides the normal thread interrupt, raises the cancel flag so run() skips delivery even
         * if the database read has already returned.
         */
        @Override
        public void interrupt() {
            super.interrupt();
            mCancel.setBreakFlag(true);
        }

        /**
         * Clears the cancel flag when the thread is started.
         */
        @Override
        public synchronized void start() {
            super.start();
            mCancel.setBreakFlag(false);
        }
    }

    /**
     * Result callback from the query thread; the list is passed as Object and cast back to
     * ArrayList<FileItem> by the receiver.
     */
    interface ITransferStatusGet {
        public void onCompleted(Object objFileItemList, int[] itemCount);
    }

    /**
     * Receives query results on the worker thread and applies them on the UI thread.
     */
    private ITransferStatusGet mTransferStatusGetListener = new ITransferStatusGet() {
        @Override
        public void onCompleted(final Object objFileItemList, final int[] itemCount) {

            // No result is posted when mActivity is null.
            if (mActivity == null) return;

            // Views and the adapter may only be changed on the UI thread, so everything below is
            // posted there and checked again in case the activity was destroyed in between.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mActivity == null || mActivity.isDestroyed() || mAdapter == null)
                        return;
                    ArrayList<FileItem> fileItemList = (ArrayList<FileItem>) objFileItemList;
                    // The adapter takes the whole list and the counts from sortFileList, then
                    // redraws; the service is then asked to send fresh progress data for this
                    // type.
                    mAdapter.setAllViewList(fileItemList, itemCount);
                    mAdapter.notifyDataSetChanged();
                    mService.notifyProgressData(mTransferType);

                    // only items of list type 0 are counted as tasks
                    int itemTotalCount = 0;
                    if (fileItemList != null) {
                        for (FileItem item : fileItemList) {
                            if (item.getListType() == 0)
                                itemTotalCount++;
                        }
                    }
                    // Example: a list whose items have list types 0, 0 and 1 shows the total
                    // string, a comma and 2. The label then holds the count of type-0 items, while
                    // mUpdateTotalHandler writes the adapter's getTotalItems.
                    String strTotal = getString(R.string.str_total_task) + getString(R.string.comma) + itemTotalCount;
                    mTextViewTotal.setText(strTotal);
                    // Rebuilds the options menu so onPrepareOptionsMenu can show or hide actions
                    // based on the new counts.
                    ActivityCompat.invalidateOptionsMenu(mActivity);
                }
            });

        }
    };

    /**
     * Because the list lets its items take focus, focus is moved to the selected row by hand: the
     * child that had focus is made unfocusable, and the new row becomes focusable and requests
     * focus.
     */
    AdapterView.OnItemSelectedListener  serverListOnItemSelected = new AdapterView.OnItemSelectedListener()
    {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
        {
            DebugLog.log("serverListOnItemSelected - view tag: " + (view != null ? view.getTag() : null)+" position: "+position);
            // Items are made focusable one at a time, so the previously focused child gives up
            // focus first.
            if(parent.getFocusedChild() != null)
                parent.getFocusedChild().setFocusable(false);
            if (view != null) {
                view.setFocusable(true);
                view.requestFocus();
            }
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent)
        {
        }
    };

    /**
     * Starts all incomplete tasks of this type after a confirmation dialog. Storage permission is
     * checked first, and the choice of dialog depends on the network type and the Wi-Fi-only
     * setting.
     */
    protected void showStartAllConfirmDB() {
        Activity activity = mActivity;
        // Permission state is recorded before the request, so the grant callback can tell a new
        // grant from one that already existed.
        final boolean hasStoragePermission = DynamicPermissionManager.getInstance().hasStoragePermission(activity);
        // Request code 200. After a new grant the callback runs this method again, now with
        // permission held, so the dialog appears then. When permission was already held, the
        // callback does nothing and the code below continues. On denial only a toast is shown.
        DynamicPermissionManager.getInstance().checkPermission(activity, 200, new QBU_DynamicPermissionCallback() {
            @Override
            public void onPermissionsGranted() {
                if(!hasStoragePermission) {
                    showStartAllConfirmDB();
                    SyncFileManager.getInstance(mActivity).prepareFileObserverThread("showStartAllConfirmDB");
                }
            }

            @Override
            public void onPermissionsDenied(ArrayList<Integer> deniedPermissions) {
                Toast.makeText(mActivity, getResources().getString(R.string.str_collection_no_permission), Toast.LENGTH_LONG).show();

            }
        });

        // Without permission nothing more happens now; the dialog can appear only from the grant
        // callback.
        if (!hasStoragePermission)
            return;

        // The Wi-Fi-only setting counts only when a network is available and it is not Wi-Fi; on
        // Wi-Fi or with no network, the normal confirmation is used.
        boolean isLimitTo4G = false;
        if (QCL_NetworkCheck.isAvailable()
            && QCL_NetworkCheck.getConnectiveType() != QCL_NetworkCheck.CONNECTIVE_TYPE_WIFI) {
            // Reads the wifi_only flag from the app's qsync_preferences file; it defaults to
            // false, so the normal confirmation is shown unless the user turned it on.
            SharedPreferences setting = getSharedPreferences("qsync_preferences", 0);
            isLimitTo4G = setting.getBoolean("wifi_only", false);
        }

        // With Wi-Fi-only on while using mobile data, the user is asked whether to use mobile
        // data; confirming starts the tasks through the forced mobile-data path.
        if (isLimitTo4G) {
            AlertDialog.Builder tAlertDialog = new AlertDialog.Builder(mActivity);
            tAlertDialog.setTitle(R.string.appName);
            tAlertDialog.setMessage(R.string.str_dialog_message_use_3G);
            tAlertDialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // The service is fetched again from the manager here instead of using
                        // mService; any exception is only logged.
                        mTransferManager.getTransferService().startAllIncompletedTasksForce3G(mTransferType);
                    } catch (Exception e) {
                        DebugLog.log(e);
                    }
                }
            });
            tAlertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //Do nothing
                }
            });
            tAlertDialog.show();
        } else {
            // Normal path: a plain confirmation, then startAllIncompletedTasks on the UI thread,
            // skipped if no service was obtained.
            AlertDialog.Builder tAlertDialog = new AlertDialog.Builder(this);
            tAlertDialog.setTitle(R.string.str_start_all_incomplete);
            tAlertDialog.setMessage(R.string.str_are_you_sure_you_want_to_start_all_incomplete_tasks);
            tAlertDialog.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        if (mService != null)
                            mService.startAllIncompletedTasks(mTransferType);
                    } catch (Exception e) {
                        DebugLog.log(e);
                    }
                }
            });
            tAlertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            tAlertDialog.show();
        }
    }

    /**
     * Asks whether to start all incomplete tasks over mobile data; on OK it runs the forced
     * mobile-data start on a new thread.
     */
    @Deprecated
    protected void showStartAllForce3GConfirm() {
        AlertDialog.Builder tAlertDialog = new AlertDialog.Builder(this);
        tAlertDialog.setTitle(R.string.str_start_all_incomplete);
        tAlertDialog.setMessage(R.string.str_dialog_message_use_3G);


        tAlertDialog.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (mService != null) {
                                mService.startAllIncompletedTasksForce3G(mTransferType);
                            }
                        }
                    }).start();
                } catch (Exception e) {
                    DebugLog.log(e);
                }
            }
        });
        tAlertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        tAlertDialog.show();
    }

    /**
     * Asks for confirmation, then restarts all skipped tasks of this type with overwrite on a
     * separate thread, so the service call does not block the UI.
     */
    protected void showOverwriteAllSkippedConfirmDB() {
        AlertDialog.Builder tAlertDialog = new AlertDialog.Builder(this);
        tAlertDialog.setTitle(R.string.str_overwrite_all_skipped);
        tAlertDialog.setMessage(R.string.str_are_you_sure_you_want_to_overwrite_all_skipped_tasks);


        tAlertDialog.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (mService != null) {
                                mService.startAllOverwriteSkippedTasks(mTransferType);
                            }

                        }
                    }).start();
                } catch (Exception e) {
                    DebugLog.log(e);
                }
            }
        });
        tAlertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        tAlertDialog.show();
    }

    /**
     * Stops all tasks of this type after a confirmation, using the same storage-permission check
     * as showStartAllConfirmDB: a new grant reruns this method, and without permission it returns
     * early.
     */
    protected void showStopAllConfirmDB() {
        Activity activity = mActivity;
        final boolean hasStoragePermission = DynamicPermissionManager.getInstance().hasStoragePermission(activity);
        DynamicPermissionManager.getInstance().checkPermission(activity, 200, new QBU_DynamicPermissionCallback() {
            @Override
            public void onPermissionsGranted() {
                if(!hasStoragePermission) {
                    showStopAllConfirmDB();
                    SyncFileManager.getInstance(mActivity).prepareFileObserverThread("showStopAllConfirmDB");
                }
            }

            @Override
            public void onPermissionsDenied(ArrayList<Integer> deniedPermissions) {
                Toast.makeText(mActivity, getResources().getString(R.string.str_collection_no_permission), Toast.LENGTH_LONG).show();

            }
        });

        if (!hasStoragePermission)
            return;

        AlertDialog.Builder tAlertDialog = new AlertDialog.Builder(this);
        tAlertDialog.setTitle(R.string.str_stop_all);
        tAlertDialog.setMessage(R.string.str_are_you_sure_you_want_to_stop_all_incomplete_tasks);


        tAlertDialog.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // The stop call runs on the UI thread with a null second argument; exceptions
                    // are only logged.
                    if (mService != null)
                        mService.stopAllTasks(mTransferType, null);
                } catch (Exception e) {
                    DebugLog.log(e);
                }

            }
        });
        tAlertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        tAlertDialog.show();
    }

    /**
     * After a confirmation, removes every task of this type on a worker thread. The flag goes to
     * the service as-is, and every caller here passes false.
     */
    protected void showRemoveAllConfirmDB(final boolean removeItemFromDB) {
        AlertDialog.Builder tAlertDialog = new AlertDialog.Builder(this);
        tAlertDialog.setTitle(R.string.str_remove_all);
        tAlertDialog.setMessage(R.string.str_are_you_sure_you_want_to_remove_all_tasks);

        tAlertDialog.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (mService != null)
                                mService.removeAllTasks(mTransferType, removeItemFromDB);
                            // The service removes the tasks first, then the adapter clears its
                            // list entries from the status database; false here means all entries,
                            // not just completed ones.
                            if (mAdapter != null) mAdapter.removeAllListItemFromTransferStatusDB(false);
                        }
                    }).start();
                } catch (Exception e) {
                    DebugLog.log(e);
                }

            }
        });
        tAlertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        tAlertDialog.show();
    }

    /**
     * Same flow as showRemoveAllConfirmDB, but only completed tasks are removed, by the service
     * and then by the adapter with true.
     */
    protected void showRemoveCompleteConfirmDB(final boolean removeItemFromDB) {
        AlertDialog.Builder tAlertDialog = new AlertDialog.Builder(this);
        tAlertDialog.setTitle(R.string.str_remove_completed);
        tAlertDialog.setMessage(R.string.str_are_you_sure_you_want_to_remove_all_completed_tasks);

        tAlertDialog.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            if (mService != null)
                                mService.removeAllCompletedTasks(mTransferType, removeItemFromDB);
                            if (mAdapter != null) mAdapter.removeAllListItemFromTransferStatusDB(true);
                        }
                    }).start();
                } catch (Exception e) {
                    DebugLog.log(e);
                }

            }
        });
        tAlertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        tAlertDialog.show();
    }

    /**
     * Builds the bulk-action chooser on the UI thread, so it can be called from any thread; it
     * does nothing once the activity is destroyed.
     */
    private void showActionMenu() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mActivity == null || mActivity.isDestroyed()) return;

                // The order of these labels must match the case numbers in the click handler
                // below: 0 start, 1 overwrite, 2 stop, 3 remove all, 4 remove completed.
                CharSequence tItems[] = new CharSequence[] {
                    getResources().getString(R.string.str_start_all_incomplete)
                    , getResources().getString(R.string.str_overwrite_all_skipped)
                    , getResources().getString(R.string.str_stop_all)
                    , getResources().getString(R.string.str_remove_all)
                    , getResources().getString(R.string.str_remove_completed)
                };
                AlertDialog.Builder tAltDialog = new AlertDialog.Builder(TransferStatusCenterActivity.this);
                tAltDialog.setItems(tItems, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // which is the index of the tapped label, so each case opens the
                        // confirmation that matches its label.
                        switch (which) {
                            case 0:
                                //Action_start_all_incomplete
                                showStartAllConfirmDB();

                                break;
                            case 1:
                                //Action_overwrite_all_skipped
                                showOverwriteAllSkippedConfirmDB();

                                break;
                            case 2:
                                //Action_stop_all
                                showStopAllConfirmDB();

                                break;
                            case 3:
                                //Action_remove_all
                                showRemoveAllConfirmDB(false);

                                break;
                            case 4:
                                //Action_remove_completed
                                showRemoveCompleteConfirmDB(false);
                                break;
                        }
                    }
                });

                AlertDialog tAltDlg = tAltDialog.create();
                tAltDlg.show();

            }
        });

    }


    /**
     * Created with the no-argument Handler constructor while the activity is being built, so it
     * runs on the main thread. Any message rewrites the total label from the adapter's
     * getTotalItems and rebuilds the menu. The adapter and the transfer status listener both post
     * to it.
     */
    private Handler mUpdateTotalHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (mTextViewTotal != null) {
                // The total here counts all adapter items, unlike the type-0 count written after a
                // database query.
                int contentTotalSize = mAdapter.getTotalItems();
                String strTotal = getString(R.string.str_total_task) + getString(R.string.comma) + contentTotalSize;
                mTextViewTotal.setText(strTotal);
            }
            if (mActivity != null) {
                ActivityCompat.invalidateOptionsMenu(mActivity);
            }
        }
    };

    /**
     * Handed to the adapter; any message it sends starts a fresh database query of the task list.
     */
    private Handler mUpdateListFromDb = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            startQueryTransferStatusList();
        }
    };

    /**
     * Registers the status listener with the manager and posts one message at once, so the total
     * label is correct before the first transfer event arrives.
     */
    public void startUpdateProgress() {
        if (mTransferManager != null) mTransferManager.setOnTransferStatusListener(mTransferStatusListener, true);
        mUpdateTotalHandler.sendEmptyMessage(0);
    }

    /**
     * Unregisters the status listener; the same listener object must be passed, which is why it is
     * held in a field.
     */
    public void stopUpdateProgress() {
        if (mTransferManager != null) mTransferManager.setOnTransferStatusListener(mTransferStatusListener, false);
    }

    /**
     * Registered with the manager in onStart and cleared in onDestroy; both methods are empty, so
     * registering it has no visible effect here.
     */
    private TransferManager.ITransferCenterUICallback mTransferCenterUICallback = new TransferManager.ITransferCenterUICallback() {
        @Override
        public void onPrepare(TypeCode code) {
        }

        @Override
        public void onComplete(TypeCode code, int totalCount) {
        }
    };

    /**
     * Receives transfer events from the manager. Only aggregate status changes and item insertions
     * lead to UI work; per-item start, status and progress events are ignored here.
     */
    private OnTransferStatusListener mTransferStatusListener = new OnTransferStatusListener() {
        @Override
        public void onTransferStatus(TypeCode typeCode, final int totalCount, int pendingCount, int progressCount, int completedCount, float totalProgressFloat) {
            // The counts passed in are not used; the handler rereads the total from the adapter on
            // the main thread, whatever thread this event came from.
            mUpdateTotalHandler.sendEmptyMessage(0);
        }

        @Override
        public void onItemInserted(TypeCode typeCode) {
            // Inserts for other transfer types are ignored; a matching insert reloads the whole
            // list from the database.
            if (typeCode == mTransferType) {
                startQueryTransferStatusList();
            }
        }

        @Override
        public void onItemStart(TypeCode typeCode, FileItem item) {

        }

        @Override
        public void onItemStatusChanged(TypeCode typeCode, final FileItem item, final int status) {
        }

        // Per-item progress is not handled here and the method always returns false.
        @Override
        public boolean onItemProgressChanged(TypeCode typeCode, final FileItem item, final String path, final int progress, final float progressFloat, final long transferredSize, final long totalSize) {
            return false;
        }
    };

    /**
     * Shows a progress dialog while item processing runs and hides it when processing fails,
     * completes or is cancelled.
     */
    private ItemProcessListenerInterface mProcessListener = new ItemProcessListenerInterface() {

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
            // After a cancel, all incomplete tasks of this type are started again once the dialog
            // is closed, if a service was obtained.
            if (mService != null)
                mService.startAllIncompletedTasks(mTransferType);
        }

    };

    /**
     * Does no back-press handling of its own and returns false to the base class.
     */
    @Override
    protected boolean processBackPressed() {
        return false;
    }

}
