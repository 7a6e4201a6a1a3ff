/*
 * Shows the sync overview for one server: the link status icon and its label, the remote
 * connection text, the active transfer limits, the pair folder count, and local and remote storage
 * usage. The first onStart binds the views, starts a quick sync and a connect, and trims finished
 * sync records. From then on FolderSyncPairManager, TransferStatusManager, SyncFileManager and
 * ExternalStorageReceiver report back through callback fields, which hop to the UI thread and
 * store the status in mLinkStatus. Tapping the status opens a dialog or screen chosen by that
 * status, and login failures become LoginHandlerDialog prompts whose outcomes AuthLoginListener
 * turns into a reconnect, the server editor or a QID sign-in. The options menu runs quick sync,
 * full scan, pause and resume, and drives a chained showcase tutorial.
 */
package com.zendavel.qsyncpro.nasfilelist;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;
import androidx.appcompat.view.menu.MenuBuilder;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.SimpleShowcaseEventListener;
import com.google.android.material.snackbar.Snackbar;
import com.zendavel.qsyncpro.InitialSetup.PairFolderManageFragmentInit;
import com.zendavel.qsyncpro.Interface.IDrawerSetInfo;
import com.zendavel.qsyncpro.Interface.IServer;
import com.zendavel.qsyncpro.QsyncAnnotation;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.ShowCaseManager;
import com.zendavel.qsyncpro.common.SystemConfig;
import com.zendavel.qsyncpro.common.broadcastreceiver.ConnectivityChangeBroadcastReceiver;
import com.zendavel.qsyncpro.common.broadcastreceiver.ExternalStorageReceiver;
import com.zendavel.qsyncpro.common.naturalSort.NaturalOrderComparator;
import com.zendavel.qsyncpro.common.util.SnackBarUtil;
import com.zendavel.qsyncpro.common.util.StateDrawableBuilder;
import com.zendavel.qsyncpro.commonModule.CommonDrawerActivity;
import com.zendavel.qsyncpro.commonType.EnumUtil;
import com.zendavel.qsyncpro.commonType.PairFolderInfo;
import com.zendavel.qsyncpro.commonType.ServerPref;
import com.zendavel.qsyncpro.controller.AuthController;
import com.zendavel.qsyncpro.database.QsyncTransferDatabaseManager;
import com.zendavel.qsyncpro.editserver.EditServerActivity;
import com.zendavel.qsyncpro.globalsettings.ChooseFolderWithPermission;
import com.zendavel.qsyncpro.globalsettings.GlobalSettingsFragment;
import com.zendavel.qsyncpro.qid.QidControllerManager;
import com.zendavel.qsyncpro.settings.SettingsManager;
import com.zendavel.qsyncpro.transferstatus.FileListDefineValue;
import com.zendavel.qsyncpro.transferstatus.SessionManager;
import com.zendavel.qsyncpro.transferstatus.SyncFileManager;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.zendavel.qsyncpro.transferstatus.TransferManager;
import com.zendavel.qsyncpro.transferstatus.TransferStatusDefineValue;
import com.zendavel.qsyncpro.transferstatus.TransferStatusFragment;
import com.zendavel.qsyncpro.transferstatus.TransferStatusManager;
import com.zendavel.qsyncpro.transferstatus.TransferStatusViewPager;
import com.zendavel.tutkcontroller.TutkTunnelWrapper;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogDef;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogMgr;
import com.lanmetro.base.ui.widget.view.QBU_ProgressArcView;
import com.lanmetro.base.wrapper.loginmanager.QBW_LoginStatusListener;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_QidController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.base.wrapper.qid.QBW_QidLogin2;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_AndroidDevice;
import com.lanmetro.common.library.util.QCL_FileSizeConvert;
import com.lanmetro.common.library.util.QCL_GoogleAuthenticatorAutoPasteUtil;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.debugtools.DebugLog;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Overview screen built on BaseFileListFragment; its two list-notification overrides are empty,
 * and most work happens in callbacks registered in onCreate, init(ViewGroup) and init(). The
 * managers it talks to are obtained through getInstance and shared with other screens, so each
 * registration made here has a matching clear in deinit or onDestroy.
 */
public final class LinkStatusFragment extends BaseFileListFragment {
    /**
     * Request code for the QBW_QidLogin2 activity started by signinQID; whatever result code comes
     * back, onActivityResult reloads the server record and reconnects.
     */
    private final static int REQUEST_CODE_QID_LOGIN = 10200;
    /**
     * Request code handed to ChooseFolderWithPermission when a pair folder cannot resume for lack
     * of folder access; only RESULT_OK together with a confirmed grant leads to a resumed full
     * scan.
     */
    private final static int REQUEST_CODE_CHOOSE_FOLDER_PERMISSION = 4661;
    /**
     * Guards onStart so view binding, the first connect and the pruning of finished records run
     * once per fragment instance, not on every restart after the fragment was stopped.
     */
    private boolean isInit = false;

    private QBU_ProgressArcView mLocalProgress;
    private QBU_ProgressArcView mRemoteProgress;
    private ImageView mLinkStatusIcon;
    private TextView mLinkStatusDetails;
    private TextView mNasStorageInfoTitle;
    private View mNasSpaceGroup;
    private TextView mRemoteServerConnect;
    private TextView textViewLimitation;
    /**
     * Latest link status for this server and the single input that picks the icon, the connect
     * text and the dialog shown on tap; it stays INFO until a buffered or reported status replaces
     * it.
     */
    private EnumUtil.PAIR_FOLDER_STATUS mLinkStatus = EnumUtil.PAIR_FOLDER_STATUS.INFO;
    /**
     * Status seen by the previous onUpdateUILinkStatus call; comparing the new status with it lets
     * that callback redraw the icon every time but invalidate the menu and redo the connect text
     * only when the status actually changed.
     */
    private EnumUtil.PAIR_FOLDER_STATUS mLinkStatusUpdateUI = EnumUtil.PAIR_FOLDER_STATUS.INFO;
    /**
     * Orientation recorded at first start and compared in onConfigurationChanged, so only a real
     * rotation, not any other configuration change, triggers the showcase and status refresh
     * there.
     */
    private int mCurrentOrientation;
    /**
     * Pair folder waiting for a storage access grant, set when onCannotResume reports -4 and read
     * in onActivityResult to resume scanning for its server; it is not cleared after use.
     */
    private PairFolderInfo mGetSAFStoragePairFolderInfo = null;
    /**
     * Written by AuthLoginListener.notifyTwoStepVerification with the flag the login layer
     * reports.
     */
    private boolean isShowDlg = false;

    /**
     * Replaced at the end of init() by the instance that build(mActivity) returns.
     */
    private QCL_GoogleAuthenticatorAutoPasteUtil mGoogleAuthenticatorAutoPasteCtrl = new QCL_GoogleAuthenticatorAutoPasteUtil();

    public LinkStatusFragment() {
        super();
    }

    /**
     * Caches the activity and, when that activity implements IServer, the server it serves;
     * mServer is read by nearly every method, so this must run before the view setup in onStart.
     * The notify callback is handed to the SyncFileManager singleton here, so a later instance of
     * this screen replaces it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        if (mActivity instanceof IServer) {
            mServer = ((IServer) mActivity).getServer();
        }
        SyncFileManager.getInstance(getActivity()).setNotifyToFragCallback(mNotifyToFragCallback);
    }

    @Override
    public String getActionBarTitleString() {
        return getString(R.string.link_status);
    }

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.fragment_link_status;
    }

    /**
     * Key under which the external storage listener is registered in init() and removed in
     * onDestroy; the two calls only match while this string stays the same.
     */
    @Override
    protected String getFragmentUniqueID() {
        return "LinkStatusFragment";
    }

    /**
     * Called with the inflated root before the base init; it stores the root, makes this screen
     * the UI callback of FolderSyncPairManager and adds mUICallback to TransferStatusManager with
     * the flag true, which deinit reverses with false. The showcase manager also gets a top-left
     * fake view inside the root for its tutorial steps.
     */
    @Override
    protected boolean init(ViewGroup rootView) {
        mRootView = rootView;
        FolderSyncPairManager.getInstance(getContext()).setUICallback(mFolderSyncPairUICallback);
        TransferStatusManager.getInstance(getContext()).setLinkStatusUICallback(mUICallback, true);

        ShowCaseManager.getInstance();
        ShowCaseManager.setTopLeftPositionFakeView(mActivity, rootView);

        return super.init(rootView);
    }

    /**
     * Undoes both registrations from init(ViewGroup): the pair folder callback is set to null and
     * mUICallback is passed again with false.
     */
    @Override
    protected void deinit() {
        FolderSyncPairManager.getInstance(getContext()).setUICallback(null);
        TransferStatusManager.getInstance(getContext()).setLinkStatusUICallback(mUICallback, false);
    }

    /**
     * First start only: records the orientation, binds views and starts a quick sync through
     * init(), then connects to the NAS with the configuration-update flag set and trims old
     * finished sync records. Later starts do nothing here and rely on onResume for refreshing.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (isInit == false) {
            mCurrentOrientation = getResources().getConfiguration().orientation;
            isInit = true;
            init();

            TransferStatusManager.getInstance(getContext()).connectToNas(mServer.getUniqueID(), true);

            RemoveDoneStatusItem(mServer.getUniqueID());
        }
    }

    /**
     * Keeps the finished sync records of an account bounded: the count of TYPE_SYNC rows in the
     * done status set is read first, and only above 500 is deleteTopXItems called with 500 as its
     * limit, its return value reusing doneCount for the log line. For example 730 finished rows
     * trigger the call, while exactly 500 leave the table untouched.
     */
    private void RemoveDoneStatusItem(String accountId) {

        QsyncTransferDatabaseManager mQsyncTransferDatabaseManager = QsyncTransferDatabaseManager.getInstance();
        long doneCount = 0;

        doneCount = mQsyncTransferDatabaseManager.getTransferStatusCount(accountId, TransferStatusDefineValue.TypeCode.TYPE_SYNC.ordinal(), FileListDefineValue.getDoneStatus(), true);

        if (doneCount > 500) {
            doneCount = mQsyncTransferDatabaseManager.deleteTopXItems(500, accountId, TransferStatusDefineValue.TypeCode.TYPE_SYNC.ordinal(), FileListDefineValue.getDoneStatus(), true);
            DebugLog.log("181212 - TransferStatus delete DONE count:" + doneCount);
        }
    }

    /**
     * Ignored while another fragment overlaps this one. On a real rotation the toolbar is rebuilt,
     * so the menu-more showcase is hidden without marking it seen and shown again, the menu is
     * invalidated, and the NAS is reconnected without a configuration update. The buffered status
     * and login error are then reloaded and redrawn before the transfer status list is queried
     * again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (isOverlapped()) return;
        if (mCurrentOrientation != newConfig.orientation) {
            mCurrentOrientation = newConfig.orientation;
            ShowCaseManager.getInstance().hideWithoutRemember(ShowCaseManager.SHOW_CASE_ID.TOOLBAR_MENU_MORE);
            showCaseMenuMore();
            mActivity.invalidateOptionsMenu();
            TransferStatusManager.getInstance(getContext()).connectToNas(mServer.getUniqueID(), false);
            mLinkStatus = TransferStatusManager.getInstance(getContext()).getBufferedLinkStatus(mServer.getUniqueID());
            uiUpdateLinkStatus();

            uiUpdateRemoteServerConnect(TransferStatusManager.getInstance(getContext()).getBufferedLoginErrorCode(mServer.getUniqueID()));
            TransferStatusManager.getInstance(getContext()).startQueryTransferStatusList(getContext(), mServer.getUniqueID(), null, mUICallback);
        }
    }

    /**
     * Each resume reloads the buffered link status and redraws the screen without reconnecting,
     * then asks for a fresh transfer status list whose results arrive through mUICallback. Any
     * exception from this chain is printed and swallowed rather than propagated.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isOverlapped()) return;
        try {
            mLinkStatus = TransferStatusManager.getInstance(getContext()).getBufferedLinkStatus(mServer.getUniqueID());

            refreshUI(false);
            TransferStatusManager.getInstance(getContext()).startQueryTransferStatusList(getContext(), mServer.getUniqueID(), null, mUICallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Skipped while overlapped. A granted folder choice resumes a full scan merge for the server
     * of the pair folder stored by onCannotResume; a return from the QID login reloads the server
     * and reconnects.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (isOverlapped()) return;
        if (requestCode == REQUEST_CODE_CHOOSE_FOLDER_PERMISSION && resultCode == Activity.RESULT_OK) {
            boolean isSuccessGetPermission = ChooseFolderWithPermission.identifyUserSelectFolderPermission(mActivity, ChooseFolderWithPermission.getPermissionChooseFolder(), requestCode, resultCode, data);
            if (isSuccessGetPermission) {
                if (mGetSAFStoragePairFolderInfo != null)
                    FolderSyncPairManager.getInstance(getContext()).startResumeFullScanMerge(mGetSAFStoragePairFolderInfo.serverUniqueId);
            }
        } else if (requestCode == REQUEST_CODE_QID_LOGIN) {
            // The server record is read back from QBW_ServerController because the sign-in may
            // have updated it; the buffered session is dropped before connectToNas so the new
            // connect starts without it. When no record is found, mServer and the session stay as
            // they were.
            String serverId = mServer.getUniqueID();
            QCL_Server tmpServer = (new QBW_ServerController(getContext())).getServer(serverId);
            if (tmpServer != null) {
                mServer = tmpServer;
                TransferStatusManager.getInstance(mActivity).removeBufferedSession(serverId);
                TransferStatusManager.getInstance(mActivity).connectToNas(mServer, true, false);
            }
        }
    }

    @Override
    protected void onListNotifyDataSetChanged() {

    }

    @Override
    protected void onListNotifyChanged(boolean hasUpdateDB) {

    }

    /**
     * Binds the widgets, fills in device name, server model name and user name, hides the server
     * name arrow, and wires the click listener and the storage listener. It ends by starting a
     * folder sync, showing the unfinished-setup reminder once, and building the authenticator
     * paste helper.
     */
    private void init() {
        mLocalProgress = (QBU_ProgressArcView) mRootView.findViewById(R.id.local_progress);
        mRemoteProgress = (QBU_ProgressArcView) mRootView.findViewById(R.id.remote_progress);
        mNasStorageInfoTitle = (TextView) mRootView.findViewById(R.id.nas_storage_info_title);
        mNasSpaceGroup = mRootView.findViewById(R.id.nas_space_group);
        mLinkStatusIcon = (ImageView) mRootView.findViewById(R.id.link_status);
        mLinkStatusDetails = (TextView) mRootView.findViewById(R.id.link_status_more);
        mRemoteServerConnect = (TextView)mRootView.findViewById(R.id.remote_server_connect);
        textViewLimitation = (TextView) mRootView.findViewById(R.id.sync_limitation);
        ImageView tmpImageView = (ImageView) mRootView.findViewById(R.id.server_name_arrow);
        if (tmpImageView != null) {
            tmpImageView.setVisibility(View.GONE);
        }

        TextView tmpTextView = (TextView) mRootView.findViewById(R.id.device_name);
        if (tmpTextView != null) {
            tmpTextView.setText( QCL_AndroidDevice.getDeviceName());
        }

        tmpTextView = (TextView) mRootView.findViewById(R.id.server_name);
        if (tmpTextView != null) {
            tmpTextView.setText(mServer.getInternalModelName());
        }

        tmpTextView = (TextView) mRootView.findViewById(R.id.user_name);
        if (tmpTextView != null) {
            tmpTextView.setText(mServer.getUsername());
        }
        uiSetItemOnClickListener();

        ExternalStorageReceiver.getInstance().setExternalStorageListenerCallback(getFragmentUniqueID(), mExternalStorageListener);
        ExternalStorageReceiver.getInstance().init(mActivity);

        // startFolderSync calls refreshUI, whose ui methods dereference the views bound above, so
        // this call cannot move before the findViewById lines.
        startFolderSync();

        // show snack bar to notify not yet finish setup folder pair.
        if (getPreferenceInitializing()) {
            Snackbar snackbar = SnackBarUtil.makeSnackBar(mRootView, getString(R.string.you_have_not_completed_the_initial_setup), Snackbar.LENGTH_LONG)
                    .setAction(R.string.initial_setup, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The setup fragment is told to ignore its back dialog and pushed onto
                            // the main container like the other screens opened from here.
                            PairFolderManageFragmentInit tmpFragment = new PairFolderManageFragmentInit();
                            tmpFragment.setIgnoreBackDialog(true);
                            ((CommonDrawerActivity) mActivity).addFragmentToMainContainer(tmpFragment, true);
                        }
                    });
            SnackBarUtil.setSnackBarColor(snackbar, Color.WHITE, Color.WHITE, Color.RED);
            snackbar.show();

            // Clearing the flag right after showing makes the reminder appear once, even if the
            // user ignores its action.
            setPreferenceInitializing(false);
        }

        mGoogleAuthenticatorAutoPasteCtrl = QCL_GoogleAuthenticatorAutoPasteUtil.build(mActivity);

    }

    /**
     * After the base teardown, the notify callback is released, the storage listener is removed by
     * the same key used in init(), and the status icon's drawable is detached and the field
     * cleared, so a running connect or sync animation no longer refers to the view.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared only while it is still this fragment's, so a newer fragment's callback stays.
        if (SyncFileManager.getInstance(mActivity).getNotifyToFragCallback() == mNotifyToFragCallback) {
            SyncFileManager.getInstance(mActivity).setNotifyToFragCallback(null);
        }
        ExternalStorageReceiver.getInstance().removeExternalStorageListenerCallback(getFragmentUniqueID());
        if (mLinkStatusIcon != null) {
            mLinkStatusIcon.setImageDrawable(null);
            mLinkStatusIcon = null;
	    }
    }

    /**
     * Refreshes every section in a fixed order. With isUpdateServerCfg true it first asks
     * TransferStatusManager to connect with a configuration update, as startFolderSync and login
     * result 62 do, while onResume passes false and only redraws. The connect text comes from the
     * buffered login result, so it reflects the last finished attempt rather than one just
     * started.
     */
    @UiThread
    private
    void refreshUI(boolean isUpdateServerCfg) {
        if (isUpdateServerCfg) {
            TransferStatusManager.getInstance(getContext()).connectToNas(mServer.getUniqueID(), isUpdateServerCfg);
        }

        serverLoginTest();

        uiUpdateTransferLimitation();
        uiUpdateCountOfSyncFolder();
        uiUpdateTotalUseSizeDisplay();
        uiUpdateLinkStatus();
        uiUpdateRemoteServerConnect(TransferStatusManager.getInstance(getContext()).getBufferedLoginErrorCode(mServer.getUniqueID()));

        uiUpdateSlideMenuLoginInfo();
    }

    /**
     * Joins the enabled limits from SettingsManager into one comma-separated label. For example
     * flags {true, false, true} give the Wi-Fi-only text, a comma and the file size text; all
     * false leave the string empty, which becomes the "none" text.
     */
    @UiThread
    private
    void uiUpdateTransferLimitation() {
        String tmpLimitation = "";
        boolean[] limitArray = SettingsManager.getInstance().getTransferLimitation(getContext());
        // index 0: Wi-Fi only, 1: charging only, 2: file size limit
        if (limitArray[0])
            tmpLimitation += getContext().getString(R.string.str_wifi_only) + ",";

        if (limitArray[1])
            tmpLimitation += getContext().getString(R.string.str_charging_only) + ",";

        if (limitArray[2])
            tmpLimitation += getContext().getString(R.string.sett_limit_transfer_file_size) + ",";

        // Every appended item ends with a comma, so only the final one is cut off here.
        if (tmpLimitation.endsWith(","))
            tmpLimitation = tmpLimitation.substring(0, tmpLimitation.length() - 1);

        if (tmpLimitation.isEmpty())
            tmpLimitation = getString(R.string.str_none);

        if (textViewLimitation != null)
            textViewLimitation.setText(tmpLimitation);
    }

    /**
     * Wrapped in runOnUiThread; shows getPairFolderCountDisplay for the current server, and
     * nothing changes when the server or its id is null.
     */
    @UiThread
    private
    void uiUpdateCountOfSyncFolder() {
        runOnUiThread(new IRunOnUiThreadCallback() {
            @Override
            public void run() {
                if (mServer == null || mServer.getUniqueID() == null) return;
                int count = FolderSyncPairManager.getInstance(mActivity).getPairFolderCountDisplay(mServer.getUniqueID());
                TextView tmpTextView = null;
                tmpTextView = (TextView) mRootView.findViewById(R.id.local_pair_folder_count);
                if (tmpTextView != null){
                    tmpTextView.setText(String.valueOf(count));
                }
            }
        });
    }

    /**
     * Fills the local and NAS usage sections in two passes. It shows the cached local usage from
     * the per-server preferences at once, while a background thread computes the real total,
     * stores it under the same key and shows it again. It also decides whether the NAS section is
     * visible and requests remote sizes for the chosen NAS root.
     */
    @UiThread
    private
    void uiUpdateTotalUseSizeDisplay() {
        if (mServer == null || mServer.getUniqueID() == null) return;

        // Stays 0 until a cached value exists, so the first visit shows zero local usage until the
        // background thread finishes.
        long qsyncUsageSize = 0;

        // getTotalQsyncUsageSize runs on a plain thread; the preference write and the second
        // display are posted back to the UI thread, and that later display overwrites the cached
        // one shown at the end of this method.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final long totalUsageSize = SettingsManager.getInstance().getTotalQsyncUsageSize(mActivity, mServer);
                runOnUiThread(new IRunOnUiThreadCallback() {
                    @Override
                    public void run() {
                        // commit writes synchronously, so the new total is stored before the next
                        // refresh reads it back from the same per-server file.
                        mActivity.getSharedPreferences("by_server_pref_" + mServer.getUniqueID(), Activity.MODE_PRIVATE).edit()
                                .putLong("preferences_local_use_total", totalUsageSize)
                                .commit();

                        final long totalAvailableSize = SettingsManager.getInstance().getTotalQsyncAvailableSize(mActivity);
                        uiShowDeviceSize(totalUsageSize, totalAvailableSize);
                    }
                });
            }
        }).start();

        // Reads the value an earlier run of the background thread stored; the preference file name
        // includes the server id, so each server keeps its own total.
        SharedPreferences sharedPref = mActivity.getSharedPreferences("by_server_pref_" + mServer.getUniqueID(), Activity.MODE_PRIVATE);
        if (sharedPref.contains("preferences_local_use_total"))
            qsyncUsageSize = sharedPref.getLong("preferences_local_use_total", 0);

        long qsyncAvailableSize = SettingsManager.getInstance().getTotalQsyncAvailableSize(mActivity);

        String selRemotePath = getSelectiveRemotePath();

        List<String> remoteRootPathList = updateUniqueRemoteRootPathList();

        // No non-team pair folders means no remote root to measure, so the remote progress, the
        // title and the space group are hidden; they become visible again once a root exists.
        if (remoteRootPathList == null || remoteRootPathList.size() == 0) {
            mRemoteProgress.setVisibility(View.GONE);
            mNasStorageInfoTitle.setVisibility(View.GONE);
            if (mNasSpaceGroup != null)
                mNasSpaceGroup.setVisibility(View.GONE);
        } else {
            mRemoteProgress.setVisibility(View.VISIBLE);
            mNasStorageInfoTitle.setVisibility(View.VISIBLE);
            if (mNasSpaceGroup != null)
                mNasSpaceGroup.setVisibility(View.VISIBLE);
        }

        if (remoteRootPathList != null) {
            if (remoteRootPathList.size() > 0) {
                // A stored selective path that is no longer one of the roots is replaced by the
                // first root and saved back to the server preferences. For example with "/Old"
                // stored and roots ["/home/.Qsync/", "/Docs"], selRemotePath becomes
                // "/home/.Qsync/" and is persisted; with no preference item only the local
                // variable changes.
                if (!remoteRootPathList.contains(selRemotePath)) {
                    String rootPath = remoteRootPathList.get(0);
                    if (rootPath.startsWith("qtf://")) {
                        rootPath = "/home/.Qsync/";
                    }
                    selRemotePath = rootPath;

                    ServerPref.PrefItem serverPrefItem = SettingsManager.getInstance().getServerPrefItem(mServer.getUniqueID());
                    if (serverPrefItem != null) {
                        serverPrefItem.selectiveRemotePath = rootPath;
                        SettingsManager.getInstance().updateServerPrefItem(mServer.getUniqueID(), serverPrefItem);
                    }
                }
                // Get remote usage size info
                FolderSyncPairManager.getInstance(getContext()).getRemoteUseAndTotalSize(getContext(), selRemotePath, mServer, true, mGetRemoteSizeInfoThreadCallback);
            }
        }

        // Shows the cached usage now; the call posted by the background thread replaces it later.
        uiShowDeviceSize(qsyncUsageSize, qsyncAvailableSize);
    }

    /**
     * Posts the update to the UI thread, so it can be called from either thread. Local percent is
     * usage divided by available, not by their sum as on the NAS side: 1 GiB used and 4 GiB
     * available give 25, shown as "25%" with progress 25. With available 0 the float division
     * gives Infinity or NaN rather than an exception, and Math.round then yields Integer.MAX_VALUE
     * or 0.
     */
    private void uiShowDeviceSize(final long totalUsageSize, final long totalAvailableSize) {
        runOnUiThread(new IRunOnUiThreadCallback() {
            @Override
            public void run() {
                TextView tmpTextView = (TextView) mRootView.findViewById(R.id.local_use_total_size);
                if (tmpTextView != null)
                    tmpTextView.setText(QCL_FileSizeConvert.bytesToHuman(mActivity, totalUsageSize));

                tmpTextView = (TextView) mRootView.findViewById(R.id.local_available_total_size);
                if (tmpTextView != null)
                    tmpTextView.setText(QCL_FileSizeConvert.bytesToHuman(mActivity, totalAvailableSize));

                float localUsePercentage = ((float) totalUsageSize / (float) totalAvailableSize) * 100;
                String tmpString = floatForm(localUsePercentage);
                tmpTextView = (TextView) mRootView.findViewById(R.id.local_use_space_percentage);
                if (tmpTextView != null)
                    tmpTextView.setText(tmpString + "%");
                mLocalProgress.setProgress(Math.round(localUsePercentage));
            }
        });
    }

    /**
     * Sets the icon for mLinkStatus; the label under it reads "more" except while connecting.
     * CONNECTING and SYNCING load an animated resource, while the other states build a two-image
     * state drawable through DrawableStatus; the four error states share one icon and
     * ERROR_MANUALLY_BUT_SHOW_SYNCED shows the synced one.
     */
    @UiThread
    private
    void uiUpdateLinkStatus() {
        mLinkStatusDetails.setText(R.string.more);
        switch (mLinkStatus) {
            case DISCONNECT: {
                Drawable failedDrawable = DrawableStatus.getDrawableStatusDisconnect(getContext());
                mLinkStatusIcon.setImageDrawable(failedDrawable);
                break;
            }
            case CONNECTING: {
                mLinkStatusDetails.setText(R.string.connecting);
                mLinkStatusIcon.setImageResource(R.drawable.overview_ic_status_connecting);

                Drawable drawable = mLinkStatusIcon.getDrawable();
                if (drawable != null && drawable instanceof AnimationDrawable) {
                    AnimationDrawable animationDrawable = (AnimationDrawable) mLinkStatusIcon.getDrawable();

                    // Only a stopped animation is restarted, so repeated updates while connecting
                    // do not reset the frames; looping is forced, and stop before start begins
                    // from the first frame.
                    if (animationDrawable != null && !animationDrawable.isRunning()) {
                        animationDrawable.setOneShot(false);
                        animationDrawable.stop();
                        animationDrawable.start();
                    }
                }
                break;
            }
            case WARING: {
                Drawable drawable = DrawableStatus.getDrawableStatusWaring(getContext());
                mLinkStatusIcon.setImageDrawable(drawable);
                break;
            }
            case ERROR_GLOBAL:
            case ERROR_PAUSED:
            case ERROR_ACCESS_DENY:
            case ERROR: {
                Drawable drawable = DrawableStatus.getDrawableStatusError(getContext());
                mLinkStatusIcon.setImageDrawable(drawable);
                break;
            }
            case SYNCING: {
                mLinkStatusIcon.setImageResource(R.drawable.overview_ic_status_syncing);

                Drawable drawable = mLinkStatusIcon.getDrawable();
                if (drawable != null && drawable instanceof AnimationDrawable) {
                    AnimationDrawable animationDrawable = (AnimationDrawable) mLinkStatusIcon.getDrawable();

                    // Same restart rule as the connecting animation, applied to the syncing
                    // resource.
                    if (animationDrawable != null && !animationDrawable.isRunning()) {
                        animationDrawable.setOneShot(false);
                        animationDrawable.stop();
                        animationDrawable.start();
                    }
                }
                break;
            }
            case SYNCED:
            case ERROR_MANUALLY_BUT_SHOW_SYNCED: {
                Drawable drawable = DrawableStatus.getDrawableStatusSynced(getContext());
                mLinkStatusIcon.setImageDrawable(drawable);
                break;
            }
            case MIGRATING: {
                Drawable drawable = DrawableStatus.getDrawableStatusMigrating(getContext());
                mLinkStatusIcon.setImageDrawable(drawable);
                break;
            }
            case PAUSE: {
                Drawable drawable = DrawableStatus.getDrawableStatusPause(getContext());
                mLinkStatusIcon.setImageDrawable(drawable);
                break;
            }
            case INFO: {
                Drawable drawable = DrawableStatus.getDrawableStatusInfo(getContext());
                mLinkStatusIcon.setImageDrawable(drawable);
                break;
            }
        }
        if (mLinkStatusIcon != null)
            mLinkStatusIcon.invalidate();
    }

    /**
     * Chooses the remote connection text. A null controller or a nonzero error code counts as
     * failed, which shows "connecting" only while mLinkStatus is CONNECTING and "connection
     * failed" otherwise. With error code 0, DISCONNECT and CONNECTING still get those texts, and
     * any other status hands off to uiUpdateSlideMenuLoginInfo, which fills the text later from a
     * background thread.
     */
    @UiThread
    private
    void uiUpdateRemoteServerConnect(QBW_CommandResultController controller) {

        boolean isConnectionFailed = true;
        if (controller != null) {
            if(controller.getErrorCode() == 0){
                isConnectionFailed = false;
            }
        }
        if(isConnectionFailed){
            if(mLinkStatus ==  EnumUtil.PAIR_FOLDER_STATUS.CONNECTING){
                mRemoteServerConnect.setText(getString(R.string.connecting));
            }
            else{
                mRemoteServerConnect.setText(getString(R.string.connection_failed));
            }
        }
        else{
            switch (mLinkStatus) {
                case DISCONNECT: {
                    mRemoteServerConnect.setText(getString(R.string.connection_failed));
                    break;
                }
                case CONNECTING: {
                    mRemoteServerConnect.setText(getString(R.string.connecting));
                    break;
                }
                default:
                    uiUpdateSlideMenuLoginInfo();
                    break;
            }
        }
    }

    /**
     * Does nothing without connectivity. Otherwise it calls onDrawerDisplayConnectChanged on a new
     * thread, since that callback is marked as non-UI code and may acquire a session; the
     * resulting text reaches mRemoteServerConnect through runOnUiThread.
     */
    private void uiUpdateSlideMenuLoginInfo() {
        if (ConnectivityChangeBroadcastReceiver.isConnection() == false) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mServer == null) return;
                mNotifyToFragCallback.onDrawerDisplayConnectChanged();
            }
        }).start();
    }

    private List<String> updateUniqueRemoteRootPathList() {
        HashSet<String> hashSet = new HashSet<>();

        List<PairFolderInfo> pairFolderInfoList = FolderSyncPairManager.getInstance(mActivity).getPairFolderInfoList(mServer.getUniqueID());

        for (PairFolderInfo pfInfo : pairFolderInfoList) {
            if (pfInfo.isTeamFolder) continue;
            String rootFolderPath = SyncUtils.getRootFolder(pfInfo.remotePath);
            if (rootFolderPath.startsWith("qtf://")) {
                rootFolderPath = "/home/.Qsync/";
            }
            // The HashSet drops repeats, so two folders under one root yield a single entry.
            hashSet.add(rootFolderPath);
        }

        List<String> uniquePathList = new ArrayList<>();

        // the Qsync home folder always comes first
        if (hashSet.contains("/home/.Qsync/")) {
            hashSet.remove("/home/.Qsync/");
            List<String> sortedPathList = new ArrayList<>(hashSet);
            Collections.sort(sortedPathList, new NaturalOrderComparator());

            uniquePathList.clear();
            uniquePathList.add("/home/.Qsync/");
            uniquePathList.addAll(sortedPathList);
        } else {
            uniquePathList = new ArrayList<>(hashSet);
            Collections.sort(uniquePathList, new NaturalOrderComparator());
        }

        return uniquePathList;
    }

    /**
     * Returns the selective remote path saved for this server, or "" when no preference item
     * exists.
     */
    private String getSelectiveRemotePath() {
        String ret = "";

        ServerPref.PrefItem serverPrefItem = SettingsManager.getInstance().getServerPrefItem(mServer.getUniqueID());
        if (serverPrefItem != null) {
            ret = serverPrefItem.selectiveRemotePath;
        }

        return ret;
    }

    /**
     * Attaches the shared listItemClickEvent to each listed view; ids the inflated layout lacks
     * are skipped rather than failing.
     */
    private void uiSetItemOnClickListener() {
        int[] setOnClickListener = {
                R.id.link_status,
                R.id.link_status_more,
                R.id.transfer_limitation_group,
                R.id.pair_folder_info_group,
                R.id.local_progress,
                R.id.remote_progress,
                R.id.server_name
        };
        View view = null;
        for (int id : setOnClickListener) {
            view = mRootView.findViewById(id);
            if (view != null)
                view.setOnClickListener(listItemClickEvent);
        }
    }

    /**
     * Routes taps by view id. Both the status icon and its label open the dialog for the current
     * status; the progress arcs open capacity screens; the folder group and the limitation group
     * open folder management and global settings.
     */
    private View.OnClickListener listItemClickEvent = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.link_status:
                case R.id.link_status_more: {
                    showMessageDialog(getContext(), mLinkStatus, mServer.getUniqueID());
                    break;
                }
                case R.id.local_progress: {
                    // With at least one pair folder the capacity pager opens; without any, a
                    // single capacity fragment set to local is shown instead.
                    int localPairFolder = FolderSyncPairManager.getInstance(mActivity).getPairFolderCount(mServer.getUniqueID());
                    if (localPairFolder > 0) {
                        CommonDrawerActivity activity = ((CommonDrawerActivity) mActivity);
                        activity.addFragmentToMainContainer(new LinkStatusCapacityViewPager(), true);         // Switch to Usage detail UI
                    } else {
                        LinkStatusCapacityFragment tmpFragment = new LinkStatusCapacityFragment();
                        tmpFragment.setLocal(true);
                        ((CommonDrawerActivity) mActivity).addFragmentToMainContainer(tmpFragment, true);         // Switch to Usage detail UI
                    }

                    break;
                }
                case R.id.remote_progress: {
                    LinkStatusCapacityViewPager tmpViewPager = new LinkStatusCapacityViewPager();
                    // Starts the pager at position 1, unlike the local tap, which keeps the
                    // pager's default position.
                    tmpViewPager.setStartPosition(1);
                    ((CommonDrawerActivity) mActivity).addFragmentToMainContainer(tmpViewPager, true);         // Switch to Usage detail UI
                    break;
                }
                case R.id.pair_folder_info_group: {
                    ((CommonDrawerActivity) mActivity).addFragmentToMainContainer(new PairFolderManageFragment(), true);
                    break;
                }
                case R.id.transfer_limitation_group: {
                    GlobalSettingsFragment tmpFragment = new GlobalSettingsFragment();
                    tmpFragment.setBackToFinish(false);
                    ((CommonDrawerActivity) mActivity).addFragmentToMainContainer(tmpFragment, true);
                    break;
                }
                default: {
                    break;
                }
            }
        }
    };

    /**
     * Receives pair folder events from FolderSyncPairManager. Both update events requery the
     * transfer status list for the current server, ignoring the id argument, with results going to
     * mUICallback; link status events are ignored here and arrive through mUICallback instead.
     */
    private FolderSyncPairManager.UICallback mFolderSyncPairUICallback = new FolderSyncPairManager.UICallback() {
        @Override
        public String getServerUniqueId() {
            return (mServer != null ? mServer.getUniqueID() : null);
        }

        @Override
        public void onUpdateUI(String serverUniqueId, PairFolderInfo pairFolderInfo) {
            TransferStatusManager.getInstance(getContext()).startQueryTransferStatusList(getContext(), mServer.getUniqueID(), null, mUICallback);
        }

        @Override
        public void onUpdateUI(String serverUniqueId, ArrayList<PairFolderInfo> pairFolderInfo) {
            TransferStatusManager.getInstance(getContext()).startQueryTransferStatusList(getContext(), mServer.getUniqueID(), null, mUICallback);
        }

        @Override
        public void onCannotResume(PairFolderInfo pairFolderInfo, int errorCode) {
            if (pairFolderInfo == null) return;

            // Error -4 starts the storage access picker for the folder's local path and remembers
            // the folder for onActivityResult. Any other code sets the folder's error-paused mark
            // to whether the code is zero or below, then requeries status for that folder's remote
            // path; for example -2 sets it true and 1 sets it false.
            if (errorCode == -4) {
                // set SAF
                ChooseFolderWithPermission.showChooseDocumentFolderForPermission(getActivity(), pairFolderInfo.localPath, REQUEST_CODE_CHOOSE_FOLDER_PERMISSION);
                mGetSAFStoragePairFolderInfo = pairFolderInfo;
            } else {
                pairFolderInfo.setErrorPaused(errorCode <= 0);
                TransferStatusManager.getInstance(getContext()).startQueryTransferStatusList(getContext(), pairFolderInfo.serverUniqueId, pairFolderInfo.remotePath, mUICallback);
            }
        }

        @Override
        public void onUpdateUILinkStatus(String serverUniqueId, EnumUtil.PAIR_FOLDER_STATUS status, QBW_CommandResultController loginErrorCodeController) {
        }

        @Override
        public void onUpdateUiRemoteServerConnect(QBW_CommandResultController loginErrorCodeController) {

        }
    };

    /**
     * Callback given to TransferStatusManager and to every startQueryTransferStatusList call; only
     * its link status and remote connect methods do anything.
     */
    private FolderSyncPairManager.UICallback mUICallback = new FolderSyncPairManager.UICallback() {
        @Override
        public String getServerUniqueId() {
            return (mServer != null ? mServer.getUniqueID() : null);
        }

        @Override
        public void onUpdateUI(String serverUniqueId, PairFolderInfo pairFolderInfo) {
        }

        @Override
        public void onUpdateUI(String serverUniqueId, ArrayList<PairFolderInfo> pairFolderInfo) {
        }

        @Override
        public void onCannotResume(PairFolderInfo pairFolderInfo, int errorCode) {
        }

        @Override
        public void onUpdateUILinkStatus(final String serverUniqueId, final EnumUtil.PAIR_FOLDER_STATUS status, final QBW_CommandResultController errorCodeContrller) {
            // Ignores calls after the fragment detaches and updates for any server other than the
            // activity's current one.
            if (getActivity() == null) return;
            final QCL_Server server = ((IServer) getActivity()).getServer();
            if (!server.getUniqueID().equals(serverUniqueId)) return;
            runOnUiThread(new IRunOnUiThreadCallback() {
                @Override
                public void run() {
                    
                    // mLinkStatus and the last-seen status are updated even if the activity is
                    // being destroyed, so a later refresh starts from the newest value; views are
                    // touched only while the activity is alive.
                    mLinkStatus = status;
                    boolean refreshUI = false;
                    if (mLinkStatusUpdateUI != status) {
                        refreshUI = true;
                    }
                    mLinkStatusUpdateUI = status;

                    if (getActivity() == null || getActivity().isDestroyed()) return;

                    uiUpdateLinkStatus();
                    // Menu and connect text change only on a status transition; SYNCING followed
                    // by SYNCING only redraws the icon.
                    if (refreshUI) {
                        getActivity().invalidateOptionsMenu();
                        uiUpdateRemoteServerConnect(errorCodeContrller);
                    }
                }
            });

        }

        @Override
        public void onUpdateUiRemoteServerConnect(final QBW_CommandResultController loginErrorCodeController) {
            // Can be called from any thread, so the text update is posted.
            runOnUiThread(new IRunOnUiThreadCallback() {
                @Override
                public void run() {

                    uiUpdateRemoteServerConnect(loginErrorCodeController);
                }
            });
        }
    };

    /**
     * Storage events from ExternalStorageReceiver. A mount first updates the stored external SD
     * available size so the recount includes the card; an eject only recounts.
     */
    private ExternalStorageReceiver.ExternalStorageListener mExternalStorageListener = new ExternalStorageReceiver.ExternalStorageListener() {
        @Override
        public void onSDCardMounted(String uuid, String label, boolean supportsEject) {
            SettingsManager.getInstance().updateExternalSDAvailableSize(getContext());

            uiUpdateTotalUseSizeDisplay();
        }

        @Override
        public void onSDCardEject(String uuid) {
            uiUpdateTotalUseSizeDisplay();
        }
    };

    /**
     * Receives the remote size lookup result, read as a long array with used size at index 0 and
     * available size at index 1. A non-empty result is saved to the per-server preferences; a null
     * or empty one falls back to the saved pair, and with nothing saved both fields and the
     * percentage show "- -".
     */
    private IThreadCallback mGetRemoteSizeInfoThreadCallback = new IThreadCallback() {
        @Override
        public void onThreadCompleted(final Object object, int result, int id) {
            runOnUiThread(new IRunOnUiThreadCallback() {
                @Override
                public void run() {
                    long[] remoteSizes = (long[]) object;
                    int[] resIds = {R.id.remote_use_total_size, R.id.remote_available_total_size};
                    boolean isEmpty = remoteSizes == null || remoteSizes.length == 0;

                    long totalSize = 0;
                    String uniqueId = mServer.getUniqueID();

                    SharedPreferences sharedPreferences = mActivity.getSharedPreferences("by_server_pref_" + uniqueId, Activity.MODE_PRIVATE);

                    if (!isEmpty) {
                        sharedPreferences.edit().putLong("preferences_nas_use_total", remoteSizes[0])
                                .putLong("preferences_nas_available_total", remoteSizes[1])
                                .commit();
                    } else if (sharedPreferences.contains("preferences_nas_use_total")) {
                        // A null or empty result is replaced by a two-slot array to hold the stored values.
                        if (remoteSizes == null || remoteSizes.length == 0) {
                            remoteSizes = new long[2];
                        }

                        remoteSizes[0] = sharedPreferences.getLong("preferences_nas_use_total", 0);
                        remoteSizes[1] = sharedPreferences.getLong("preferences_nas_available_total", 0);

                        isEmpty = false;
                    }

                    if (!isEmpty) {
                        // Each slot fills the matching text view in resIds and is added to
                        // totalSize, so the total is used plus available.
                        for (int i = 0; i < remoteSizes.length; i++) {
                            TextView tmpTextView = (TextView) mRootView.findViewById(resIds[i]);
                            if (tmpTextView != null)
                                tmpTextView.setText(QCL_FileSizeConvert.bytesToHuman(getContext(), remoteSizes[i]));
                            totalSize += remoteSizes[i];
                        }
                    } else {
                        for (int i = 0; i < resIds.length; i++) {
                            TextView tmpTextView = (TextView) mRootView.findViewById(resIds[i]);
                            if (tmpTextView != null) {
                                tmpTextView.setText("- -");
                            }
                        }
                        totalSize = 0;
                    }

                    TextView textViewNasStoragePath = (TextView) mRootView.findViewById(R.id.nas_storage_path);
                    if (textViewNasStoragePath != null) {
                        String remotePath = getSelectiveRemotePath();
                        if (remotePath.startsWith("qtf://")) {
                            remotePath = "/home/.Qsync/";
                        }
                        textViewNasStoragePath.setText(remotePath);
                    }

                    float remoteUsePercent = 0;

                    // Percentage is used over used plus available: 300 used and 700 available give
                    // a total of 1000 and 30.0, shown as "30%". A zero total keeps it at 0 instead
                    // of dividing.
                    if (!isEmpty && totalSize != 0)
                        remoteUsePercent = ((float) remoteSizes[0] / (float) totalSize) * 100;

                    String tmpString = floatForm(remoteUsePercent);
                    // The formatted string is parsed back and truncated, so 33.33 gives progress
                    // 33; the English symbols in floatForm guarantee a dot that Float.valueOf
                    // accepts.
                    mRemoteProgress.setProgress(Float.valueOf(tmpString).intValue());
                    TextView tmpTextView = (TextView) mRootView.findViewById(R.id.remote_use_space_percentage);
                    if (tmpTextView != null)
                        tmpTextView.setText(isEmpty ? "- -" : tmpString + "%");
                }
            });
        }

        @Override
        public void onThreadStart() {

        }

        @Override
        public void onThreadCompletedUI() {

        }

        @Override
        public void onCancelled() {

        }
    };

    /**
     * Builds one message dialog for the tapped status. The positive button is always plain OK; the
     * neutral button carries the status-specific action from okStringId and okClickListener and
     * shows while isShowOKButton is true; the negative button appears only when isShowCancelButton
     * is set. ERROR_GLOBAL with a network, ERROR_PAUSED and SYNCING return early without this
     * dialog.
     */
    private void showMessageDialog(final Context context, final EnumUtil.PAIR_FOLDER_STATUS status, final String serverUniqueId) {
        boolean isShowCancelButton = false;
        boolean isShowOKButton = true;
        String title = "";
        String message = "";
        // Default neutral label; cases that leave okClickListener null show a button with no
        // action of their own.
        int okStringId = R.string.manage_paired_folders;
        int cancelStringId = android.R.string.cancel;
        DialogInterface.OnClickListener okClickListener = null;
        DialogInterface.OnClickListener cancelClickListener = null;

        switch (status) {
            case PAUSE: {
                // The per-server "preferences_hbs_working" flag picks between two pause dialogs:
                // when set, the neutral button starts a quick sync and the start dialog; otherwise
                // it opens pair folder management.
                if (context.getSharedPreferences("by_server_pref_" + mServer.getUniqueID(), Activity.MODE_PRIVATE).getBoolean("preferences_hbs_working", false)) {
                    title = getString(R.string.str_pause);
                    message = getString(R.string.hbs_is_working);
                    okStringId = R.string.quick_sync;
                    isShowOKButton = true;
                    okClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            startFolderSync();
                            showStartQuickSync(null);
                        }
                    };
                } else {
                    title = getString(R.string.str_pause);
                    message = getString(R.string.sync_paused);
                    isShowOKButton = true;
                    okClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            ((CommonDrawerActivity) mActivity).addFragmentToMainContainer(new PairFolderManageFragment(), true);
                        }
                    };
                }
                break;
            }
            // The title always says the connection failed; a message is added only when no network
            // is available, so with a network the dialog has a title and OK only.
            case DISCONNECT: {
                title = getString(R.string.connection_failed);
                if (!QCL_NetworkCheck.networkIsAvailable(getContext())) {
                    message = getString(R.string.no_internet_connection_msg);
                }
                isShowCancelButton = false;
                isShowOKButton = false;
                okStringId = android.R.string.ok;
                break;
            }
            case CONNECTING: {
                message = getString(R.string.connecting);
                isShowCancelButton = false;
                isShowOKButton = false;
                okStringId = android.R.string.ok;
                break;
            }
            // Neutral opens global settings and negative opens the transfer status pager; both
            // show because isShowOKButton keeps its default true.
            case WARING: {
                title = getString(R.string.warning);
                message = getString(R.string.warning_message);
                isShowCancelButton = true;
                okStringId = R.string.setting;
                cancelStringId = R.string.qbu_background_task;
                okClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        GlobalSettingsFragment tmpFragment = new GlobalSettingsFragment();
                        tmpFragment.setBackToFinish(false);
                        ((CommonDrawerActivity) mActivity).addFragmentToMainContainer(tmpFragment, true);
                    }
                };
                cancelClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((CommonDrawerActivity) mActivity).addFragmentToMainContainer(new TransferStatusViewPager(), true);
                    }
                };
                break;
            }
            // Without a network a plain no-connection dialog is shown. With one, the buffered
            // session and login result go to showErrorDialog and this method returns, so the
            // generic dialog below is not built.
            case ERROR_GLOBAL: {
                title = getString(R.string.error);
                QBW_CommandResultController commandResultController = TransferStatusManager.getInstance(getContext()).getBufferedLoginErrorCode(serverUniqueId);
                if (!QCL_NetworkCheck.networkIsAvailable(getContext())) {
                    message = getString(R.string.no_internet_connection_msg);
                    isShowCancelButton = false;
                    isShowOKButton = false;
                    okStringId = android.R.string.ok;
                } else {
                    // Without a buffered session or login result no dialog is shown at all.
                    QCL_Session session = TransferStatusManager.getInstance(getContext()).getBufferedSession(serverUniqueId);
                    if (session == null || commandResultController == null) {
                        return;
                    }
                    showErrorDialog(getActivity(), commandResultController.getErrorCode(), session, mServer, commandResultController);
                    return;
                }
                break;
            }
            // Resumes or explains the folders paused by errors, without the generic dialog.
            // Non-team error-paused folders are collected, isCanResume maps each remote path to a
            // code, and the checks below run in fixed priority, so one folder's code can decide
            // for all. For example {"/A": 2, "/B": -5} hits the -5 check and shows the warning,
            // leaving "/A" paused; a map with none of these codes does nothing.
            case ERROR_PAUSED: {
                List<PairFolderInfo> pairFolderInfoList = FolderSyncPairManager.getInstance(mActivity).getPairFolderInfoList(serverUniqueId);
                List<String> remotePathList = new ArrayList<>();
                for (PairFolderInfo pairFolderInfo : pairFolderInfoList) {
                    if (pairFolderInfo.isTeamFolder || !pairFolderInfo.isErrorPaused()) continue;
                    remotePathList.add(pairFolderInfo.remotePath);
                }

                FolderSyncPairManager folderSyncPairManager = FolderSyncPairManager.getInstance(mActivity);
                HashMap<String, Integer> canResumeMap = folderSyncPairManager.isCanResume(serverUniqueId, remotePathList);
                if (canResumeMap.containsValue(-1)) {
                    // -1, and -3 further down, resume every collected path in one call.
                    folderSyncPairManager.resumePairFolder(serverUniqueId, true, null, remotePathList, true);
                } else if (canResumeMap.containsValue(-2)) {
                    launchPairFolderManageFragment();
                } else if (canResumeMap.containsValue(-5)) {
                    launchPairFolderManageFragment();
                } else if (canResumeMap.containsValue(-6)) {
                    launchPairFolderManageFragment();
                } else if (canResumeMap.containsValue(-3)) {
                    folderSyncPairManager.resumePairFolder(serverUniqueId, true, null, remotePathList, true);
                } else if (canResumeMap.containsValue(-7)) {
                    launchPairFolderManageFragment();
                } else if (canResumeMap.containsValue(2)) {
                    for (String remotePath : canResumeMap.keySet()) {
                        if (canResumeMap.get(remotePath).intValue() == 2) {
                            folderSyncPairManager.resumePairFolder(serverUniqueId, false, null, true, new String[]{remotePath});
                        }
                    }
                    if (mActivity != null) {
                        mActivity.invalidateOptionsMenu();
                    }
                }
                return;
            }
            // Looks for the first pair folder in ERROR_ACCESS_DENY state; the loop resets the
            // variable on each non-match, so it ends null when none is found. A found folder with
            // permission denied gets the suspended-permission message and a manage action;
            // otherwise the message stays empty and the neutral button is relabelled OK with no
            // action.
            case ERROR_ACCESS_DENY: {
                title = getString(R.string.error);
                PairFolderInfo pairFolderInfo = null;
                List<PairFolderInfo> pairFolderInfoList = FolderSyncPairManager.getInstance(mActivity).getPairFolderInfoList(mServer.getUniqueID());
                for (Iterator<PairFolderInfo> pairFolderIter = pairFolderInfoList.iterator(); pairFolderIter.hasNext(); ) {
                    pairFolderInfo = pairFolderIter.next();

                    if (pairFolderInfo.getStatus() == EnumUtil.PAIR_FOLDER_STATUS.ERROR_ACCESS_DENY) {
                        break;
                    }
                    pairFolderInfo = null;
                }

                if (pairFolderInfo != null && pairFolderInfo.isPermissionDeny()) {
                    message = getString(R.string.permission_have_been_suspended);
                    isShowCancelButton = false;
                    isShowOKButton = true;
                    okClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            ((CommonDrawerActivity) mActivity).addFragmentToMainContainer(new PairFolderManageFragment(), true);
                        }
                    };
                } else {
                    isShowCancelButton = false;
                    okStringId = android.R.string.ok;
                    okClickListener = null;
                }
                break;
            }
            // Same search for the first folder in ERROR state. A permission denial gets the manage
            // action; otherwise the message is the status text of the first error-group code
            // recorded for that folder, falling back to the generic error text, and the neutral
            // action depends on that code. With no ERROR folder at all, the codes come from the
            // offline download folder instead.
            case ERROR: {
                title = getString(R.string.error);

                PairFolderInfo pairFolderInfo = null;
                List<PairFolderInfo> pairFolderInfoList = FolderSyncPairManager.getInstance(mActivity).getPairFolderInfoList(mServer.getUniqueID());
                for (Iterator<PairFolderInfo> pairFolderIter = pairFolderInfoList.iterator(); pairFolderIter.hasNext(); ) {
                    pairFolderInfo = pairFolderIter.next();

                    if (pairFolderInfo.getStatus() == EnumUtil.PAIR_FOLDER_STATUS.ERROR) {
                        break;
                    }
                    pairFolderInfo = null;
                }

                message = "";
                if (pairFolderInfo != null) {
                    if (pairFolderInfo.isPermissionDeny()) {
                        message = getString(R.string.permission_have_been_suspended);
                        isShowCancelButton = false;
                        isShowOKButton = true;
                        okClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                ((CommonDrawerActivity) mActivity).addFragmentToMainContainer(new PairFolderManageFragment(), true);
                            }
                        };
                        okStringId = R.string.manage_paired_folders;
                    } else {
                        QsyncTransferDatabaseManager qsyncTransferDatabaseManager = QsyncTransferDatabaseManager.getInstance();

                        List<Integer> errorCodeList = qsyncTransferDatabaseManager.getDistinctTaskStatus(serverUniqueId, SyncUtils.isQsyncFolder(pairFolderInfo.remotePath), pairFolderInfo.remotePath);
                        // Only the first ERROR-group code after this sort is reported, so the sort
                        // order decides which of several errors the user sees.
                        Collections.sort(errorCodeList, new NaturalOrderComparator(1));
                        int errorCode = 0;
                        for (int statusCode : errorCodeList) {
                            EnumUtil.PAIR_FOLDER_STATUS pairFolderStatus = FileListDefineValue.getStatusGroup(statusCode);
                            if (pairFolderStatus == EnumUtil.PAIR_FOLDER_STATUS.ERROR) {
                                message = TransferManager.getInstance().showStatusString(null, statusCode, false, 0, TransferStatusDefineValue.TypeCode.TYPE_SYNC);
                                errorCode = statusCode;
                                break;
                            }
                        }

                        if (!SyncUtils.isStringNotEmpty(message)) {
                            message = getString(R.string.error);
                        }
                        isShowCancelButton = false;
                        isShowOKButton = true;
                        // this status is handled in the file size limit setting
                        if (errorCode == 115) {
                            okStringId = R.string.edit_settings;
                            okClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    GlobalSettingsFragment tmpFragment = new GlobalSettingsFragment();
                                    tmpFragment.setIsScrollToFileSizeLimit(true);
                                    ((CommonDrawerActivity) mActivity).addFragmentToMainContainer(tmpFragment, true);
                                }
                            };
                        } else {
                            okStringId = R.string.qbu_background_task;
                            okClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    TransferStatusFragment transferStatusFragment = new TransferStatusFragment();
                                    transferStatusFragment.setExecuting(false);
                                    ((CommonDrawerActivity) mActivity).addFragmentToMainContainer(transferStatusFragment, true);
                                }
                            };
                        }
                    }
                } else {
                    // The offline lookup uses the server's download destination folder from
                    // getDownloadDestFolderPath with an empty relative path; the code selection
                    // and buttons below mirror the folder branch.
                    String localPath = CommonResource.getDownloadDestFolderPath(context, "", serverUniqueId, true);
                    List<Integer> errorCodeList = QsyncTransferDatabaseManager.getInstance().getDistinctTaskStatusOffline(serverUniqueId, localPath);
                    Collections.sort(errorCodeList, new NaturalOrderComparator(1));

                    int errorCode = 0;
                    for (int statusCode : errorCodeList) {
                        EnumUtil.PAIR_FOLDER_STATUS pairFolderStatus = FileListDefineValue.getStatusGroup(statusCode);
                        if (pairFolderStatus == EnumUtil.PAIR_FOLDER_STATUS.ERROR) {
                            message = TransferManager.getInstance().showStatusString(null, statusCode, false, 0, TransferStatusDefineValue.TypeCode.TYPE_SYNC);
                            errorCode = statusCode;
                            break;
                        }
                    }

                    if (!SyncUtils.isStringNotEmpty(message)) {
                        message = getString(R.string.error);
                    }
                    isShowCancelButton = false;
                    isShowOKButton = true;
                    // this status is handled in the file size limit setting
                    if (errorCode == 115) {
                        okStringId = R.string.edit_settings;
                        okClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                GlobalSettingsFragment tmpFragment = new GlobalSettingsFragment();
                                tmpFragment.setIsScrollToFileSizeLimit(true);
                                ((CommonDrawerActivity) mActivity).addFragmentToMainContainer(tmpFragment, true);
                            }
                        };
                    } else {
                        okStringId = R.string.qbu_background_task;
                        okClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                TransferStatusFragment transferStatusFragment = new TransferStatusFragment();
                                transferStatusFragment.setExecuting(false);
                                ((CommonDrawerActivity) mActivity).addFragmentToMainContainer(transferStatusFragment, true);
                            }
                        };
                    }
                }

                break;
            }
            // Syncing needs no dialog; the tap opens the transfer status pager directly.
            case SYNCING: {
                CommonDrawerActivity activity = ((CommonDrawerActivity) mActivity);
                activity.addFragmentToMainContainer(new TransferStatusViewPager(), true);           // Switch to Status UI
                return;
            }
            // A finished sync offers the file update center as the neutral action.
            case SYNCED: {
                title = getString(R.string.str_synchronization_completed);
                message = getString(R.string.str_synchronization_completed);
                okStringId = R.string.file_update_center;
                DialogInterface.OnClickListener mOkListener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((CommonDrawerActivity) mActivity).addFragmentToMainContainer(new FileUpdateCenterFragment(), true);
                    }
                };
                okClickListener = mOkListener;
                isShowCancelButton = false;
                isShowOKButton = true;
                break;
            }
            // The neutral action opens PairFolderAddActivity with CLEAR_TOP; the server id extra
            // is left out when the activity has no server.
            case INFO: {
                title = getString(R.string.information);
                message = getString(R.string.message_for_no_any_paired_folder);
                isShowCancelButton = false;
                isShowOKButton = true;
                okClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent serverSetIntent = new Intent();

                        QCL_Server server = ((IServer) mActivity).getServer();
                        if (server != null) {
                            serverSetIntent.putExtra("SERVER_UNIQUE_ID", server.getUniqueID());
                        }
                        serverSetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        serverSetIntent.setClass(getContext(), PairFolderAddActivity.class);
                        getActivity().startActivity(serverSetIntent);
                    }
                };
                break;
            }
            // Shows the generic error text with OK only.
            case MIGRATING: {
                title = getString(R.string.error);
                message = getString(R.string.error);
                isShowCancelButton = false;
                isShowOKButton = false;
                okStringId = android.R.string.ok;
                break;
            }
            // Any status not listed, such as ERROR_MANUALLY_BUT_SHOW_SYNCED, gets a dialog with
            // empty title and message and OK only.
            default: {
                isShowCancelButton = false;
                isShowOKButton = false;
                okStringId = android.R.string.ok;
                break;
            }
        }
        // Every branch that leaves the switch by break arrives here with its labels, flags and
        // listeners.
        QBU_DialogMgr.getInstance().createDialog(context, QBU_DialogDef.MessageDialog)
                .setTitle(title)
                .setMessage(message)
                .setShowPositiveBtn(true)
                .setPositiveBtnStringResId(android.R.string.ok)
                .setShowNegativeBtn(isShowCancelButton)
                .setNegativeBtnClickListener(cancelClickListener)
                .setNegativeBtnStringResId(cancelStringId)
                .setShowNeutralBtn(isShowOKButton)
                .setNeutralBtnClickListener(okClickListener)
                .setNeutralBtnStringResId(okStringId)
                .setCancelable(false)
                .setCanceledOnTouchOutside(true)
                .show();
    }

    /**
     * Warns that a root folder is gone and offers pair folder management; choosing it opens the
     * management fragment with this one as parent and marks this fragment overlapped, which makes
     * onResume, onConfigurationChanged and onActivityResult return early while the flag is set.
     * Any exception while building the dialog is logged and dropped.
     */
    private void launchPairFolderManageFragment() {
        try {
            QBU_DialogMgr.getInstance().createDialog(getContext(), QBU_DialogDef.MessageDialog)
                    .setTitle(getString(R.string.warning))
                    .setMessage(getString(R.string.root_folder_is_gone, getString(R.string.manage_paired_folders)))
                    .setCancelable(true)
                    .setPositiveBtnStringResId(android.R.string.ok)
                    .setPositiveBtnClickListener(null)
                    .setShowPositiveBtn(true)
                    .setNeutralBtnClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PairFolderManageFragment tmpFragment = new PairFolderManageFragment();
                            tmpFragment.setMyParentFragment(LinkStatusFragment.this);
                            setOverlapped(true);
                            ((CommonDrawerActivity) mActivity).addFragmentToMainContainer(tmpFragment, true);
                        }
                    })
                    .setNeutralBtnStringResId(R.string.manage_paired_folders)
                    .setShowNeutralBtn(true)
                    .show();
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    /**
     * Maps a login error code to the matching LoginHandlerDialog prompt for the given server and
     * session. All prompts share one fresh AuthLoginListener, whose loginFinished then reconnects,
     * opens the server editor or starts a QID sign-in depending on the result the dialog reports.
     * Codes not listed fall to the default branch, which decides by the vlink error code and the
     * stored server.
     */
    private void showErrorDialog(Context mContext, int nErrorCode,
                                 @NonNull QCL_Session mNewSession,
                                 @NonNull QCL_Server mSelServer,
                                 @NonNull QBW_CommandResultController mCommandResultController) {
        if (mNewSession == null) {
            return;
        }
        if (mSelServer == null) {
            return;
        }
        if (mCommandResultController == null) {
            return;
        }
        // Host name read once and used by both the 3/53 branch and the default branch.
        String vlinkHostName = QCL_QNAPCommonResource.getVlinkHostName(mSelServer);
        LoginHandlerDialog loginDialog = new LoginHandlerDialog(getActivity(), mSelServer);
        AuthLoginListener tmpLoginListener = new AuthLoginListener();
        switch (nErrorCode) {
            // These codes show no dialog; the listener is called directly with result 51 and the
            // session passed in.
            case 1:
            case 11:
            case 16:
                tmpLoginListener.loginFinished(51, mNewSession, mCommandResultController);
                break;
            // Codes that ask an administrator to enable the station, with the station name taken
            // from the package name.
            case 13:
            case 51:
            case 112:
                loginDialog.showEnableStationConfirmDlg(tmpLoginListener, mSelServer, String.format(mContext.getResources().getString(R.string.station_not_enable_user_is_admin), loginDialog.getStationNameByPackageName()));
                break;
            // Same station problem for a non-administrator: a notice with a dismiss button only.
            case 14:
            case 18:
            case 21:
            case 33:
            case 82:
            case 85:
            case 101:
            case 113:
                loginDialog.alarm(tmpLoginListener, null, String.format(mContext.getResources().getString(R.string.station_not_enable_user_is_not_admin), loginDialog.getStationNameByPackageName()), R.string.dismiss, true);
                break;
            case 15:
            case 19:
            case 22:
            case 34:
            case 42:
            case 114:
                loginDialog.alarm(tmpLoginListener, null, String.format(mContext.getResources().getString(R.string.user_no_permission), loginDialog.getStationNameByPackageName()), R.string.dismiss, true);
                break;
            case 23:
                loginDialog.showEnableWebServerConfirmDlg(tmpLoginListener, mSelServer, mContext.getResources().getString(R.string.web_is_not_enable));
                break;
            case 24:
                loginDialog.alarm(tmpLoginListener, null, mContext.getResources().getString(R.string.web_server_is_disable), R.string.dismiss, true);
                break;
            case 25:
                loginDialog.alarm(tmpLoginListener, null, String.format(mContext.getResources().getString(R.string.please_update_the_app_to_the_latest_version), loginDialog.getAppNameByPackageName()), R.string.dismiss, true);
                break;
            // Install-station prompts with the formatted message; the next group uses the same
            // prompt with an empty message, and each gets a new AuthController.
            case 35:
            case 36:
            case 37:
            case 43:
            case 81:
            case 100:
            case 115:
                loginDialog.showInstallStationConfirmDlg(tmpLoginListener, mSelServer, String.format(mContext.getResources().getString(R.string.station_not_install_user_is_admin), loginDialog.getStationNameByPackageName()), new AuthController(mContext));
                break;
            case 63:
            case 87:
            case 88:
            case 89:
            case 97:
            case 98:
            case 99:
                loginDialog.showInstallStationConfirmDlg(tmpLoginListener, mSelServer, "", new AuthController(mContext));
                break;
            case 39:
                loginDialog.showQGenieGuestErrorDlg(tmpLoginListener, mSelServer);
                break;
            case 40:
                loginDialog.alarm(tmpLoginListener, null, mContext.getResources().getString(R.string.str_isadmin_error), R.string.dismiss, true);
                break;
            // The IP info item is rebuilt from the last address, port and port type the controller
            // recorded and passed to the certificate prompt.
            case 41: {
                String stringForDialog = mContext.getResources().getString(R.string.cannot_confirm_address_is_secure);
                QCL_IPInfoItem connectIpItem = new QCL_IPInfoItem();
                connectIpItem.setAddress(mCommandResultController.getLastConnectionIP());
                connectIpItem.setPort(mCommandResultController.getLastConnectionPort());
                connectIpItem.setPorttype(mCommandResultController.getLastConnectIPType());
                loginDialog.showVerifyCertificateConfirmDlgV3(tmpLoginListener, mSelServer, stringForDialog, connectIpItem);
                break;
            }
            case 52:
                loginDialog.alarm(tmpLoginListener, null, mContext.getResources().getString(R.string.you_are_not_a_qsync_user), R.string.dismiss, true);
                break;
            case 54:
                loginDialog.alarm(tmpLoginListener, null, mContext.getResources().getString(R.string.failed_to_initialize), R.string.str_dismiss, true);
                break;
            case 55:
                loginDialog.alarm(tmpLoginListener, null, mContext.getResources().getString(R.string.failed_to_access_the_nas_home_folder), R.string.str_dismiss, true);
                break;
            case 56:
                loginDialog.alarm(tmpLoginListener, null, mContext.getResources().getString(R.string.this_device_is_blocked_by_the_nas_administrator), R.string.str_dismiss, true);
                break;
            case 57:
                loginDialog.alarm(tmpLoginListener, null, mContext.getResources().getString(R.string.this_device_is_wiped_by_the_nas_administrator), R.string.str_dismiss, true);
                break;
            case 58:
                loginDialog.alarm(tmpLoginListener, null, mContext.getResources().getString(R.string.force_ssl_redirect), R.string.str_dismiss, true);
                break;
            case 60:
                loginDialog.alarm(tmpLoginListener, null, mContext.getResources().getString(R.string.your_nas_account_authentication_failed), R.string.str_dismiss, true);
                break;
            case 61:
                loginDialog.alarm(tmpLoginListener, null, mContext.getResources().getString(R.string.the_qsync_client_is_not_compatible_with_the_firmware_of_the_nas, "4.2.0"), R.string.str_dismiss, true);
                break;
            case 72:
                loginDialog.alarm(tmpLoginListener, null, String.format(mContext.getResources().getString(R.string.str_media_Library_should_be_enabled), mContext.getApplicationInfo().loadLabel(mContext.getPackageManager())), R.string.dismiss, true);
                break;
            case 73:
                loginDialog.alarm(tmpLoginListener, null, String.format(mContext.getResources().getString(R.string.only_support_nas_firmware_version_and_above), "1.1.2"), R.string.dismiss, true);
                break;
            // An AuthController is set on the dialog before the two-step prompt runs.
            case 86:
                loginDialog.setAuthController(new AuthController(mContext));
                loginDialog.show2StepBeforeEnableInstallConfirmDlg(tmpLoginListener, mSelServer, mCommandResultController);
                break;
            case 129:
                loginDialog.showForceSSLRedirectDlg(tmpLoginListener, mSelServer);
                break;
            case 130:
                loginDialog.alarm(tmpLoginListener, null, mContext.getResources().getString(R.string.you_do_not_have_the_correct_permission_storage_full), R.string.dismiss, true);
                break;
            case 131:
                loginDialog.alarm(tmpLoginListener, null, mContext.getResources().getString(R.string.qsyncpro_is_not_compatible_with_the_firmware), R.string.str_dismiss, true);
                break;
            case 49:
                loginDialog.show2StepVerificationDlg(tmpLoginListener, mSelServer, "");
                break;
            case 133:
                loginDialog.alarm(tmpLoginListener, null, getString(R.string.hbs_is_working), R.string.dismiss, true);
                break;
            case 3:
            case 53: {
                // isConfirmSameNas is computed inside the thread, so it uses the cloud link status
                // at the time the thread runs rather than when this branch was entered.
                Thread showUsernamePasswordErrorDlgThread = new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        boolean isConfirmSameNas = QCL_QNAPCommonResource.checkIsMyQNAPcloud(vlinkHostName) == true
                                && mCommandResultController.getCloudWithVlinkStatus() == 1
                                && !mSelServer.isSameNasConfirmSuccess();
                        loginDialog.showLoginUsernamePasswordErrorDlg(tmpLoginListener, mSelServer, isConfirmSameNas);
                    }
                };

                // wait for the cloud link status to be initialized before showing the dialog
                if (QCL_QNAPCommonResource.checkIsMyQNAPcloud(vlinkHostName) == true &&
                        mCommandResultController.getCloudWithVlinkStatus() == 0 &&
                        !mSelServer.isSameNasConfirmSuccess()) {

                    // The thread is handed to the controller to run after the status is ready, and
                    // a transparent dialog covers the wait; a key press dismisses it and starts
                    // the thread directly.
                    mCommandResultController.setAfterVlinkStatusInitedThread(showUsernamePasswordErrorDlgThread);
                    QBU_DialogManagerV2.showTransparentDialog(mContext, false, true, "", new DialogInterface.OnKeyListener() {

                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            dialog.dismiss();
                            showUsernamePasswordErrorDlgThread.start();
                            return false;
                        }
                    });

                } else {
                    showUsernamePasswordErrorDlgThread.start();
                }
                break;
            }

            // Falls back on the vlink error code: two values lead to the token-expired prompt and
            // one to the cloud server error prompt. Otherwise the server is reloaded from storage;
            // when the vlink host check passes with vlink status 1, a server without a QID gets
            // the QID login prompt if no QID list exists, or the simple connect error if a stored
            // folder-sync server id still resolves, and a server with a QID gets the token prompt.
            // Demo sites and all other servers get their own connect error dialogs.
            default: {
                boolean isNASError = false;
                DebugLog.log("QCL_LoginResult.LOGIN_CONNECT_TO_SERVER_FAILED, errorCode:" + nErrorCode);
                if (mCommandResultController.getErrorCode() == 3) {
                    isNASError = true;
                }

                if (mCommandResultController.getVlinkErrorCode() == 9000001
                        || mCommandResultController.getVlinkErrorCode() == 1013001) {
                    loginDialog.showTokenExpiredConfirmDlg(tmpLoginListener, mSelServer, isNASError);
                } else if (mCommandResultController.getVlinkErrorCode() == 9000002) {
                    loginDialog.showCloudServerErrorConfirmDlg(tmpLoginListener, mSelServer);
                } else {
                    QBW_ServerController serverController = new QBW_ServerController(mContext);
                    QCL_Server targetServer = serverController.getServer(mSelServer.getUniqueID());
                    if (QCL_QNAPCommonResource.checkIsMyQNAPcloud(vlinkHostName) == true
                            && mCommandResultController.getCloudWithVlinkStatus() == 1) {
                        DebugLog.log("(Robin)QCL_LoginResult.LOGIN_CONNECT_TO_SERVER_FAILED: is myQNAPcloud");

                        if (targetServer.getQid().isEmpty()) {

                            QBW_QidController qidController = new QBW_QidController(mContext);

                            boolean isHasQidList = false;

                            ArrayList<?> qidList = qidController.getQidListFromDB();
                            if (qidList != null && qidList.size() > 0) {
                                isHasQidList = true;
                            }
                            boolean isHasFolderSyncServerId = false;
                            SharedPreferences prefs = mActivity.getSharedPreferences("qsync_preferences", Context.MODE_PRIVATE);
                            String folderSyncUniqueId = prefs.getString("folder_sync_server_uniqueid", null);
                            if (SyncUtils.isStringNotEmpty(folderSyncUniqueId) &&
                                    serverController.getServer(folderSyncUniqueId) != null) {
                                isHasFolderSyncServerId = true;
                            }
                            // With a QID list but no resolvable folder-sync server id, no dialog
                            // is shown.
                            if (isHasQidList == false) {
                                loginDialog.showQidLoginConfirmDlg(tmpLoginListener, targetServer, isNASError);
                            } else if (isHasFolderSyncServerId) {
                                loginDialog.showSimpleErrorConnectionDlg(tmpLoginListener, targetServer, isNASError);
                            }

                        } else {
                            loginDialog.showTokenExpiredConfirmDlg(tmpLoginListener, targetServer, isNASError);
                        }
                    } else if (targetServer.getIsDemoSite()) {
                        loginDialog.showDemoSiteLoginConnectErrorDlg(tmpLoginListener, targetServer);
                    } else {
                        loginDialog.showAPPLoginConnectErrorDlg(tmpLoginListener, targetServer, isNASError, false);
                    }
                }
                break;
            }
        }
    }

    /**
     * Receives login outcomes from LoginHandlerDialog; only notifyTwoStepVerification and
     * loginFinished do any work.
     */
    private class AuthLoginListener implements QBW_LoginStatusListener {
        @Override
        public void sendInformation(String nasIP) {

        }

        public void notifyBatteryInfo(String batteryLevel, String batteryStatus) {

        }

        @Override
        public void notifyConnectionTypeChange(String connectionType) {

        }

        public void notifyTwoStepVerification(boolean isShow) {
            isShowDlg = isShow;
        }

        public void notifyOnNasLoginStart(QCL_Server server, QCL_IPInfoItem nasConnectIp) {

        }

        public void notifyOnNasLoginEnd(QCL_Server server, QCL_IPInfoItem nasConnectIp) {

        }

        public void updateServerAsForceSSL(QCL_Server server) {

        }

        /**
         * Acts on the result code the login dialog reports: 50 reconnects without a configuration
         * update, 53 and 54 open the server editor with mode 1 or 2, 56 runs the wiped-device
         * cleanup for offline files, 60 and 61 lead to QID sign-in, and 62 refreshes everything
         * with a reconnect. Other codes do nothing.
         */
        public void loginFinished(int result, QCL_Session session, QBW_CommandResultController loginErrorCodeContrller) {
            if (result == 50) {
                TransferStatusManager.getInstance(null).connectToNas(session.getServer().getUniqueID(), false);
            } else if (result == 53 || result == 54) {

                // Sent through gotoEditNasHandler, which was created with the fragment and
                // delivers on that thread's looper, so loginFinished may be called from any
                // thread.
                Message enableQsyncDlg = new Message();
                if (result == 53) {
                    enableQsyncDlg.what = 1;
                } else {
                    enableQsyncDlg.what = 2;
                }
                gotoEditNasHandler.sendMessage(enableQsyncDlg);
            } else if (result == 56) {
                CommonResource.deviceWipedOfflineFileProcess(mActivity, session.getServer(), true);
            } else if (result == 60) {
                // Without a QID controller or any cloud devices, sign-in starts with no assigned
                // QID. Otherwise the server is matched to a similar cloud device; a result still
                // lacking a QID needs sign-in, and one with a QID just reconnects.
                QBW_QidController qidController = QidControllerManager.getInstance(getContext());

                if (qidController == null || qidController.getCloudDeviceListCount() == 0) {
                    signinQID(mServer, "");
                    return;
                }
                QCL_Server updateServer = qidController.updateSimilarCloudDeviceToServer(mServer);
                if (updateServer.getQid() == null || updateServer.getQid().isEmpty()) {
                    signinQID(updateServer, "");
                } else {
                    TransferStatusManager.getInstance(getContext()).connectToNas(mServer.getUniqueID(),false);
                }

                return;
            } else if(result == 61){
                signinQID(mServer, mServer.getQid());
            } else if(result == 62){
                runOnUiThread(new IRunOnUiThreadCallback() {
                    @Override
                    public void run() {
                        refreshUI(true);
                    }
                });
            }
        }

    }

    /**
     * Starts the QID login activity for a result. The target server goes into the extras bundle
     * when present and the assigned QID only when non-empty, so result 60 passes no QID while
     * result 61 passes the server's own.
     */
    private void signinQID(QCL_Server server, String loginQID) {

        Intent loginIntent = new Intent();
        Bundle bundle = new Bundle();

        if(server != null){
            bundle.putParcelable("targetServer", server); // server login to
        }

        if(loginQID != null && loginQID.isEmpty() == false) {
            bundle.putString("assignedQid", loginQID);
        }
        loginIntent.putExtras(bundle);

        loginIntent.setClass(getContext(), QBW_QidLogin2.class);
        loginIntent.putExtra("LOGIN_ANOTHER_QID", false);
        loginIntent.putExtra("IS_INIT_LOGIN_QID", false);
        startActivityForResult(loginIntent, REQUEST_CODE_QID_LOGIN);
    }

    /**
     * Callbacks from SyncFileManager, marked as non-UI code; updates to this fragment's views are
     * posted to the UI thread.
     */
    @QsyncAnnotation.non_UiThread
    private INotifyToFragCallback mNotifyToFragCallback = new INotifyToFragCallback() {
        // Needs the activity to implement IDrawerSetInfo and casts it to IServer as well. A
        // session with an empty id ends the method with nothing updated; otherwise the drawer gets
        // the server name and account, and the connect text is copied from the drawer's current
        // display.
        @Override
        public void onDrawerDisplayConnectChanged() {
            Activity tmpActiviy = getActivity();
            if (tmpActiviy == null || !(tmpActiviy  instanceof IDrawerSetInfo)) return;

            QCL_Server tmpServer = ((IServer) tmpActiviy).getServer();
            if (tmpServer == null) return;
            QCL_Session tmpSession = null;
            // After a connectivity change the buffered session is skipped; a missing or invalid
            // one is replaced by a freshly acquired session, which may block, hence the worker
            // thread in uiUpdateSlideMenuLoginInfo.
            if (!ConnectivityChangeBroadcastReceiver.isConnectionChanged()) {
                tmpSession = TransferStatusManager.getInstance(mActivity).getBufferedSession(mServer.getUniqueID());
            }
            if (tmpSession == null || !tmpSession.isValid()) {
                SessionManager sessionManager = SessionManager.getSingletonObject();
                tmpSession = sessionManager.acquireSession(tmpServer, new QBW_CommandResultController());
            }
            if (tmpSession != null && !tmpSession.getSid().isEmpty()) {
                IDrawerSetInfo tmpDrawerSetInfo = (IDrawerSetInfo) tmpActiviy;
                tmpDrawerSetInfo.setServerName(mServer.getInternalModelName());
                tmpDrawerSetInfo.setServerAccount(tmpSession);
            } else {
                return;
            }

            runOnUiThread(new IRunOnUiThreadCallback() {
                @Override
                public void run() {
                    if (mRemoteServerConnect != null)
                        mRemoteServerConnect.setText(((CommonDrawerActivity) tmpActiviy).getCurrentDisplayConnect());
                }
            });

        }

        @Override
        public void onNetworkStatusChanged(final boolean isConnected) {
            // Shows a toast only when SystemConfig.SYSTEM_DEBUG_MODE is set.
            runOnUiThread(new IRunOnUiThreadCallback() {
                @Override
                public void run() {
					if (SystemConfig.SYSTEM_DEBUG_MODE)
	                    Toast.makeText(getContext(), "Debug: Is Connected:" + isConnected, Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        public void onActionBarMenuChanged() {
            // Posted because the callback may arrive off the UI thread.
            runOnUiThread(new IRunOnUiThreadCallback() {
                @Override
                public void run() {
                    getActivity().invalidateOptionsMenu();
                }
            });
        }
    };

    /**
     * Formats with at most two decimals and no trailing dot, using English symbols so the
     * separator is a dot whatever the device locale. For example 66.666 gives "66.67" and 25.0
     * gives "25".
     */
    static String floatForm(double d) {
        DecimalFormat decimalFormat = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.ENGLISH));
        decimalFormat.setDecimalSeparatorAlwaysShown(false);
        return decimalFormat.format(d);
    }

    /**
     * Created when the fragment is built, so messages are handled on that thread's looper. Reloads
     * the server record and opens EditServerActivity, passing msg.what (1 for result 53, 2 for 54)
     * as its last argument.
     */
    private Handler gotoEditNasHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            QBW_ServerController serverController = new QBW_ServerController(mActivity);
            QCL_Server tmpServer = serverController.getServer(mServer.getUniqueID());

            Intent intent = EditServerActivity.createIntent(getContext(), tmpServer, false, msg.what);
            startActivity(intent);
        }
    };

    /**
     * Same flow as gotoEditNasHandler, but the intent comes from createIntentByType.
     */
    private Handler gotoEditNasHandlerByType = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            QBW_ServerController serverController = new QBW_ServerController(mActivity);
            QCL_Server tmpServer = serverController.getServer(mServer.getUniqueID());

            Intent intent = EditServerActivity.createIntentByType(getContext(), tmpServer, false, msg.what);
            startActivity(intent);
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.activity_link_status_actions, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * setSyncMenuIcon runs first; then the showcase chain starts at the menu-more step when the
     * action bar shows action items, or at the status step when it shows none. When
     * SystemConfig.SYSTEM_DEBUG_MODE is set, the tunnel stop item and the hbs switch, titled with
     * the current test flag, become visible.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        setSyncMenuIcon(menu);

        MenuBuilder menuBuilder = (MenuBuilder) menu;
        List<?> menuItemList = menuBuilder.getActionItems();

        if (menuItemList != null && menuItemList.size() > 0) {
            showCaseMenuMore();
        } else {
            showCaseLinkStatus();
        }

        if(SystemConfig.SYSTEM_DEBUG_MODE) {
            MenuItem menuTutk = menu.findItem(R.id.action_stop_tutk);
            if (menuTutk != null)
                menuTutk.setVisible(true);
        }

        if(SystemConfig.SYSTEM_DEBUG_MODE) {
            MenuItem hbsSwitchMenu = menu.findItem(R.id.action_hbs_switch);
            if (hbsSwitchMenu != null) {
                hbsSwitchMenu.setTitle("Switch HBS (" + AuthController.mTestHBSWorking + ")");
                hbsSwitchMenu.setVisible(true);
            }
        }

        super.onPrepareOptionsMenu(menu);
    }

    /**
     * First step of the tutorial chain; each step's hide listener starts the next, going from menu
     * more to quick sync, link status and the drawer icon.
     */
    private void showCaseMenuMore() {
        ShowCaseManager.getInstance().show(mActivity, ShowCaseManager.SHOW_CASE_ID.TOOLBAR_MENU_MORE, R.id.qbu_fragment_main_container,
                mActivity.getString(R.string.more),
                String.format("%s\n%s",
                        getContext().getString(R.string.showcase_pause_all_folder_sync_tasks),
                        getContext().getString(R.string.showcase_full_scan)),
                new SimpleShowcaseEventListener() {
                    @Override
                    public void onShowcaseViewHide(ShowcaseView showcaseView) {
                        showCaseQuickSync();
                    }
                });

    }

    /**
     * Second step, anchored on the sync action item.
     */
    private void showCaseQuickSync() {
        ShowCaseManager.getInstance().show(mActivity, ShowCaseManager.SHOW_CASE_ID.QUICK_SYNC, R.id.action_sync,
                mActivity.getString(R.string.quick_sync),
                mActivity.getString(R.string.showcase_quick_sync),
                new SimpleShowcaseEventListener() {
                    @Override
                    public void onShowcaseViewHide(ShowcaseView showcaseView) {
                        showCaseLinkStatus();
                    }
                });
    }

    /**
     * Anchored on the status icon; also the entry step when the action bar has no action items.
     */
    private void showCaseLinkStatus() {
        ShowCaseManager.getInstance().show(mActivity, ShowCaseManager.SHOW_CASE_ID.OVERVIEW_STATUS, R.id.link_status,
                mActivity.getString(R.string.sync_status),
                mActivity.getString(R.string.showcase_link_status),
                new SimpleShowcaseEventListener() {
                    @Override
                    public void onShowcaseViewHide(ShowcaseView showcaseView) {
                        showCaseToolBarDrawer();
                    }
                });
    }

    /**
     * Last step; its hide listener ends the chain.
     */
    private void showCaseToolBarDrawer() {
        ShowCaseManager.getInstance().show(mActivity, ShowCaseManager.SHOW_CASE_ID.TOOLBAR_DRAWER_ICON, R.id.qbu_fragment_main_container,
                mActivity.getString(R.string.menu),
                String.format(mActivity.getString(R.string.showcase_start), mActivity.getString(R.string.manage_paired_folders)),
                new SimpleShowcaseEventListener() {
                    @Override
                    public void onShowcaseViewHide(ShowcaseView showcaseView) {

                    }
                });
    }

    /**
     * Handles menu actions and always passes the item on to the base class afterwards. Pause and
     * resume invalidate the menu so onPrepareOptionsMenu runs again with the new state.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_sync: {
                // Quick sync reconnects and refreshes through startFolderSync before showing the
                // start dialog.
                startFolderSync();
                //open start dialog
                showStartQuickSync(null);
                break;
            }
            case R.id.action_sync_again: {
                QCL_Server tmpServer = ((IServer) mActivity).getServer();

                // The full scan uses the activity's current server rather than mServer.
                FolderSyncPairManager.getInstance(getContext()).startFolderSyncFullScan(tmpServer.getUniqueID(), null);
                break;
            }
            case R.id.action_pause: {
                PauseAllPairFolder(mServer.getUniqueID());
                mActivity.invalidateOptionsMenu();
                break;
            }
            case R.id.action_resume: {
                ResumeAllPairFolder(mServer.getUniqueID());
                mActivity.invalidateOptionsMenu();
                break;
            }
            case R.id.action_hbs_switch: {
                // Debug toggle; the new value shows in the item title once the menu is prepared
                // again.
                AuthController.mTestHBSWorking = !AuthController.mTestHBSWorking;
                break;
            }
            case R.id.action_stop_tutk: {
                // Debug action: acquires the server's session and removes it, then disconnects
                // every tunnel.
                QBW_SessionManager sessionManager = QBW_SessionManager.getSingletonObject();
                QCL_Session session = sessionManager.acquireSession(mServer, new QBW_CommandResultController());
                sessionManager.removeSession(session);

                TutkTunnelWrapper.getSingletonObject().disconnectAll();
                break;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Reconnects with a configuration update and redraws every section, then asks SyncFileManager
     * for a quick sync of this server with this class as the caller.
     */
    @UiThread
    private
    void startFolderSync() {
        refreshUI(true);
        SyncFileManager syncFileManager = SyncFileManager.getInstance(mActivity);
        syncFileManager.doQuickSync(LinkStatusFragment.class, mServer.getUniqueID(), null);
    }

    /**
     * The status list is requeried only after the pause reports it has stopped, for the server id
     * that callback reports.
     */
    private void PauseAllPairFolder(String serverId) {
        FolderSyncPairManager.getInstance(getContext()).pauseAllPairFolder(serverId, new SyncFileManager.OnSetFolderSync() {
            @Override
            public void onStopFinish(String serverUniqueId, boolean isAbnormalShutdown, boolean isAutoResume) {
                TransferStatusManager.getInstance(getContext()).startQueryTransferStatusList(getContext(), serverUniqueId, null, mUICallback);
            }
        });
    }

    /**
     * Resume does not wait; the status list is requeried right after the resume call.
     */
    private void ResumeAllPairFolder(String serverId) {
        FolderSyncPairManager.getInstance(getContext()).resumeAllPairFolder(serverId, false, null, true);
        TransferStatusManager.getInstance(getContext()).startQueryTransferStatusList(getContext(), serverId, null, mUICallback);
    }

    private void serverLoginTest() {
    }

    /**
     * Builds state drawables for the non-animated statuses, each from an _n and a _p resource with
     * the remaining two arguments 0; CONNECTING and SYNCING use animated resources set directly
     * instead.
     */
    private static class DrawableStatus {
        private static Drawable getDrawableStatusInfo(Context context) {
            return StateDrawableBuilder.createDrawable(context,
                    R.drawable.overview_ic_status_info_n,
                    R.drawable.overview_ic_status_info_p, 0, 0);
        }

        private static Drawable getDrawableStatusPause(Context context) {
            return StateDrawableBuilder.createDrawable(context,
                    R.drawable.overview_ic_status_pause_n,
                    R.drawable.overview_ic_status_pause_p, 0, 0);
        }

        private static Drawable getDrawableStatusDisconnect(Context context) {
            return StateDrawableBuilder.createDrawable(context,
                    R.drawable.overview_ic_status_disconnected_2_n,
                    R.drawable.overview_ic_status_disconnected_2_p, 0, 0);
        }

        private static Drawable getDrawableStatusWaring(Context context) {
            return StateDrawableBuilder.createDrawable(context,
                    R.drawable.overview_ic_status_warning_n,
                    R.drawable.overview_ic_status_warning_p, 0, 0);
        }

        private static Drawable getDrawableStatusError(Context context) {
            return StateDrawableBuilder.createDrawable(context,
                    R.drawable.overview_ic_status_error_n,
                    R.drawable.overview_ic_status_error_p, 0, 0);
        }

        private static Drawable getDrawableStatusSynced(Context context) {
            return StateDrawableBuilder.createDrawable(context,
                    R.drawable.overview_ic_status_ok_n,
                    R.drawable.overview_ic_status_ok_p, 0, 0);
        }

        private static Drawable getDrawableStatusMigrating(Context context) {
            return StateDrawableBuilder.createDrawable(context,
                    R.drawable.overview_ic_status_recovering_n,
                    R.drawable.overview_ic_status_recovering_p, 0, 0);
        }
    }
}
