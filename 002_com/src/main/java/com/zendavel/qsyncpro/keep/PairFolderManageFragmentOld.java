/*
 * Shows the current server's paired folders as a swipeable list and turns the row buttons into
 * sync actions. FolderSyncPairManager is both the data source and the action target. The list is
 * reloaded from it on start, after pause and resume, and whenever its UI callback reports changes
 * for this server. Row buttons reach actionDelayExecuted after a short debounce in the right-hand
 * holder, and each action first checks that the app is exempt from battery optimization. When it
 * is not, the chosen command and folder are stored and the system prompt is shown.
 * onActivityResult then replays them on success, or pauses all folders on refusal.
 */
package com.zendavel.qsyncpro.keep;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.annotation.UiThread;

import com.google.android.material.snackbar.Snackbar;
import com.zendavel.qsyncpro.Interface.IDrawerSetInfo;
import com.zendavel.qsyncpro.Interface.IServer;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.DynamicPermissionManager;
import com.zendavel.qsyncpro.common.util.MultiIconUtil;
import com.zendavel.qsyncpro.commonType.EnumUtil;
import com.zendavel.qsyncpro.commonType.PairFolderInfo;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncActivity;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncPairManager;
import com.zendavel.qsyncpro.nasfilelist.PairFolderAddActivity;
import com.zendavel.qsyncpro.nasfilelist.PairFolderSelectSyncActivity;
import com.zendavel.qsyncpro.transferstatus.SyncFileManager;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.ui.widget.recycleview.viewholder.QBU_HolderLayoutPair;
import com.lanmetro.base.ui.widget.swipeview.transferview.QBU_TransferActionNotifyListenerV2;
import com.lanmetro.base.ui.widget.swipeview.transferview.QBU_TransferGroupData;
import com.lanmetro.base.ui.widget.swipeview.transferview.QBU_TransferTaskData;
import com.lanmetro.base.ui.widget.swipeview.transferview.fragment.QBU_BGTaskSwipeDetailFragment;
import com.lanmetro.base.ui.widget.swipeview.transferview.fragment.QBU_BaseBGTask_SwipeDetailFragment;
import com.lanmetro.base.ui.widget.swipeview.transferview.viewholder.QBU_TransferItemRightHolder;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

/**
 * Acts as its own image loader and action listener, so the row holders built from the configs in
 * init call back into this fragment.
 */
@Deprecated
@Keep
public final class PairFolderManageFragmentOld extends QBU_BaseBGTask_SwipeDetailFragment implements QBU_BaseBGTask_SwipeDetailFragment.OnImageLoadingListener, QBU_TransferActionNotifyListenerV2 {

    /**
     * Checked by onStart before it registers the UI callback and loads the list.
     */
    private boolean mInit = false;
    /**
     * Set once the battery prompt has been answered either way, or its activity result has
     * arrived, so onResume does not ask again.
     */
    private boolean mIsCheckSystemBatteryOptimize = false;
    /**
     * Holder layouts for group children; built in init and passed with every group parent, so
     * addGroupParent must run after init.
     */
    private BG_Task_SwipeView_Config defaultTransferChildConfig = null;
    /**
     * Command stashed while the user is sent to the battery prompt; -1 means nothing to replay. It
     * is reset together with mBatteryOptimizeSelectData once the result is handled.
     */
    private int mBatteryOptimizeSelectCommand = -1;
    private PairFolderInfo mBatteryOptimizeSelectData = null;
    /**
     * Progress overlay owned by showProgressDialog and only touched inside its UI-thread runnable.
     */
    private Dialog mDialog;
    /**
     * Root passed to init; also the anchor view for the Snackbar in onCannotResume.
     */
    private ViewGroup mRootView;

    public PairFolderManageFragmentOld() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return true;
    }

    public String getActionBarTitleString() {
        return getString(R.string.manage_paired_folders);
    }

    public String getActionBarSubtitleString() {
        return null;
    }

    protected void doCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.activity_pair_folder_actions, menu);
    }

    /**
     * Every menu item stays disabled until the app is exempt from battery optimization. Then only
     * one of pause and resume is visible, chosen by the manager's pause-all flag for this server:
     * paused shows resume, running shows pause.
     */
    protected void doPrepareOptionsMenu(Menu menu) {
        if (getActivity() == null) {
            return;
        }

        boolean isEnabled = DynamicPermissionManager.getInstance().isIgnoringBatteryOptimizations(getContext());
        for (int i = 0; i < menu.size(); i++) {
            MenuItem mi = menu.getItem(i);
            mi.setEnabled(isEnabled);
        }

        // The host activity must implement IServer; the cast throws otherwise.
        QCL_Server server = ((IServer) getActivity()).getServer();
        boolean isPauseAll = FolderSyncPairManager.getInstance(getContext()).isPauseAll(server.getUniqueID());

        menu.findItem(R.id.action_pause).setVisible(!isPauseAll);
        menu.findItem(R.id.action_resume).setVisible(isPauseAll);
    }

    /**
     * Returns true for every item id, including unknown ones. Sync-again starts a full scan of all
     * pairs of the current server; pause and resume act on every paired remote folder.
     */
    protected boolean doOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_add_new_pair_folder) {
            Intent intent = new Intent();
            // CLEAR_TOP makes an existing add screen in the task come forward with the activities
            // above it closed, instead of stacking a second one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(getContext(), PairFolderAddActivity.class);
            getActivity().startActivity(intent);

        } else if (itemId == R.id.action_sync_again) {
            QCL_Server server = ((IServer) getActivity()).getServer();
            FolderSyncPairManager.getInstance(getContext()).startFolderSyncFullScan(server.getUniqueID(), null);

        } else if (itemId == R.id.action_pause) {
            PauseAllPairFolder(((IServer) getActivity()).getServer().getUniqueID());

        } else if (itemId == R.id.action_resume) {
            ResumeAllPairFolder(((IServer) getActivity()).getServer().getUniqueID());
        }

        return true;
    }

    @Override
    protected boolean init(ViewGroup viewGroup) {
        // Returns false without setting anything up when the base class refuses.
        if (!super.init(viewGroup)) {
            return false;
        }

        new QBU_HolderLayoutPair(QBU_BGTaskSwipeDetailFragment.QBU_TransferListGroupHeaderHolder.class,
                R.layout.qbu_widget_bg_task_header);

        defaultTransferChildConfig = new BG_Task_SwipeView_Config(
                new QBU_HolderLayoutPair(SwipeMainHolderWrapper.class, R.layout.qbu_transfer_list_item_main),
                new QBU_HolderLayoutPair(SwipeRightHolderWrapper.class, R.layout.manage_pair_list_item_right));

        mRootView = viewGroup;

        // The base footer text is hidden when the layout has it; layouts without it are skipped.
        TextView bottomTextView = mRootView.findViewById(R.id.qbu_background_task_detail_bottom_textview);
        if (bottomTextView != null) {
            bottomTextView.setVisibility(View.GONE);
        }
        // Stable IDs let the adapter match rows across rebuilds; updateUIByItemList gives the same
        // positions the same IDs.
        setUseStableID(true);
        // The holders route icon requests and button commands back here through these two
        // registrations.
        setImageLoadingListener(this);
        setTransferActionNotifyListener(this);
        return true;
    }

    @Override
    protected void deinit() {
        // Clears the manager's callback so manager events no longer reach this fragment after
        // teardown.
        FolderSyncPairManager.getInstance(getContext()).setUICallback(null);
    }

    @Override
    public void onStart() {
        super.onStart();

        if (!mInit) {
            init();
        }
    }

    /**
     * Registers mUICallback before loading, so changes the manager reports later also refresh the
     * list.
     */
    private void init() {
        FolderSyncPairManager.getInstance(getContext()).setUICallback(mUICallback);
        updatePairFolderInfoList();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Prompts on each resume until the user has answered once.
        if (!mIsCheckSystemBatteryOptimize) {
            showBatteryOptimizeDialog();
        }
    }

    /**
     * Both buttons mark the prompt as handled; the second one also warns with a toast that sync
     * stays paused. Granting the exemption is handled in onActivityResult.
     */
    private void showBatteryOptimizeDialog() {
        DynamicPermissionManager.getInstance().showBatteryOptimizeDialog(getActivity(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                mIsCheckSystemBatteryOptimize = true;
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Toast.makeText(getActivity(), "Will pause sync until this option is enabled", Toast.LENGTH_LONG).show();
                mIsCheckSystemBatteryOptimize = true;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result of the system battery optimization request
        if (requestCode == 289) {
            QCL_Server server = ((IServer) getActivity()).getServer();
            // Menu items depend on the exemption, so the menu is rebuilt through
            // doPrepareOptionsMenu.
            getActivity().invalidateOptionsMenu();
            // Refusal drops any stashed command and pauses every pair. Acceptance resumes every
            // pair and then replays the stash; for example, a stashed command 2 with a folder
            // pauses that folder right after all were resumed.
            if (resultCode != Activity.RESULT_OK) {
                Toast.makeText(getActivity(), "Will pause sync until this option is enabled", Toast.LENGTH_LONG).show();
                mBatteryOptimizeSelectCommand = -1;
                mBatteryOptimizeSelectData = null;
                PauseAllPairFolder(server.getUniqueID());
            } else {
                ResumeAllPairFolder(server.getUniqueID());

                if (mBatteryOptimizeSelectCommand != -1 && mBatteryOptimizeSelectData != null) {
                    actionDelayExecuted(mBatteryOptimizeSelectCommand, mBatteryOptimizeSelectData);
                    mBatteryOptimizeSelectCommand = -1;
                    mBatteryOptimizeSelectData = null;
                }
            }
            // Set in both branches so onResume does not prompt again.
            mIsCheckSystemBatteryOptimize = true;
        }
    }

    /**
     * Pauses every paired remote folder of the server in one call. The list is refreshed only
     * after the manager reports the stop finished, on the UI thread, and only while the fragment
     * is still attached.
     */
    private void PauseAllPairFolder(String uniqueId) {
        List<String> folderList = FolderSyncPairManager.getInstance(getContext()).getPairFolderRemoteList(uniqueId);
        final String[] folderArray = folderList.toArray(new String[0]);

        SyncFileManager.OnSetFolderSync callback = new SyncFileManager.OnSetFolderSync() {
            @Override
            public void onStopFinish(String uniqueId, boolean isManual, boolean isStopForeverONLY) {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (checkPage()) {
                            updatePairFolderInfoList();
                        }
                    }
                });
            }
        };
        FolderSyncPairManager.getInstance(getContext()).pausePairFolder(uniqueId, callback, folderArray);
    }

    private void ResumeAllPairFolder(String uniqueId) {
        List<String> folderList = FolderSyncPairManager.getInstance(getContext()).getPairFolderRemoteList(uniqueId);
        // The folder list is turned into an array for the manager's trailing folder parameters.
        final String[] folderArray = folderList.toArray(new String[0]);
        boolean isBackgroundTransfer = true;
        // No completion callback is passed, so the list is refreshed right away rather than when
        // the resume ends.
        FolderSyncPairManager.getInstance(getContext()).resumePairFolder(uniqueId, isBackgroundTransfer, null, true, folderArray);
        updatePairFolderInfoList();
    }

    /**
     * Only the list-wide onUpdateUI and onCannotResume react; the other hooks are empty, and
     * getServerUniqueId returns null.
     */
    private FolderSyncPairManager.UICallback mUICallback = new FolderSyncPairManager.UICallback() {
        @Override
        public String getServerUniqueId() {
            return null;
        }

        @Override
        public void onUpdateUILinkStatus(String uniqueID, EnumUtil.PAIR_FOLDER_STATUS pairFolderStatus, QBW_CommandResultController controller) {
        }

        @Override
        public void onUpdateUiRemoteServerConnect(QBW_CommandResultController controller) {
        }

        @Override
        public void onUpdateUI(String uniqueId, PairFolderInfo pairFolderInfo) {

        }

        @Override
        public void onUpdateUI(String uniqueID, ArrayList<PairFolderInfo> pairFolderInfos) {
            if (getActivity() == null) {
                return;
            }
            QCL_Server server = ((IServer) getActivity()).getServer();
            // Updates for another server's pairs are ignored.
            if (!server.getUniqueID().equals(uniqueID)) {
                return;
            }

            // The rebuild is posted to the UI thread, where updatePairFolderInfoList is meant to
            // run.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updatePairFolderInfoList();
                }
            });
        }

        @Override
        public void onCannotResume(PairFolderInfo pairFolderInfo, final int errorCode) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The raw error code is shown in the message.
                        Snackbar.make(mRootView, "Can not resume, Reason:" + errorCode, Snackbar.LENGTH_LONG).show();
                    }
                });
            }
        }
    };

    @UiThread
    private void updatePairFolderInfoList() {
        // Needs an attached activity that implements IServer; the whole list is rebuilt from the
        // manager's current copy.
        QCL_Server server = ((IServer) getActivity()).getServer();
        updateUIByItemList(FolderSyncPairManager.getInstance(getContext()).getPairFolderInfoList(server.getUniqueID()));
    }

    private boolean checkPage() {
        // Callbacks arriving after the fragment is detached or removing skip their UI work through
        // this check.
        return (isAdded() && !isRemoving() && getActivity() != null);
    }

    public long addGroupParent(String groupTitle, long groupID, boolean isExpand) {
        QBU_TransferGroupData data = new QBU_TransferGroupData(groupTitle);
        // Every group gets the shared child config, so all rows use the same main and right
        // holders.
        return addGroupParent(data, groupID, isExpand, defaultTransferChildConfig);
    }

    public long addGroupChild(long parentID, long childID, String itemTitle, String startDate,
                              String path, String targetNas, int statusCode, Object attachedData) {
        // attachedData travels with the row and is what notifyCommand hands back as the action
        // message.
        QBU_TransferTaskData data = new QBU_TransferTaskData(itemTitle, startDate, path, targetNas, statusCode, null, attachedData);
        return addGroupChild(parentID, childID, data);
    }

    @UiThread
    protected void updateUIByItemList(ArrayList<PairFolderInfo> pairFolderInfoList) {
        // Rebuilds the whole list on each call: it clears all rows, adds one collapsed group with
        // ID 10, then adds one child per non-team pair. Any exception is printed and leaves the
        // list as far as it got.
        try {
            if (!checkPage()) {
                return;
            }

            clearAllData();

            ArrayList<FileItem> drawerItems = new ArrayList<FileItem>();

            if (pairFolderInfoList != null) {
                String parentName = "incomplete";
                long parentID = 10;
                addGroupParent(parentName, parentID, false);

                Iterator<PairFolderInfo> iterator = pairFolderInfoList.iterator();
                // Child IDs count from 1 and skip no numbers for team folders; for example, pairs
                // [A, team, B] get IDs 1 and 2.
                long childID = 1;
                while (iterator.hasNext()) {
                    PairFolderInfo pairFolderInfo = iterator.next();
                    if (pairFolderInfo.isTeamFolder) {
                        continue;
                    }

                    // Status 1 marks an enabled pair and 5 a disabled one; the main holder shows 1
                    // as Enabled and shows any code other than 1 or 3 as Paused.
                    addGroupChild(parentID, childID++, getSyncMethodTitle(pairFolderInfo.syncMethod), null,
                            pairFolderInfo.remotePath, pairFolderInfo.localPath, pairFolderInfo.enabled ? 1 : 5, pairFolderInfo);

                    // Drawer entries are built only for hosts that implement IDrawerSetInfo.
                    if (getActivity() instanceof IDrawerSetInfo) {
                        FileItem folderItem = FileItem.newFileItem(SyncUtils.isDirectoryByPath(pairFolderInfo.localPath), pairFolderInfo.localPath,
                                pairFolderInfo.remotePath);
                        folderItem.setFolderPath(SyncUtils.getParentFolderName(pairFolderInfo.localPath));
                        folderItem.setPath(pairFolderInfo.localPath);
                        drawerItems.add(folderItem);
                    }
                }
            }

            // The drawer and root file list are replaced only when the host is both IDrawerSetInfo
            // and FolderSyncActivity. With a null pair list they receive an empty list.
            if (getActivity() instanceof IDrawerSetInfo && (Object) getActivity() instanceof FolderSyncActivity) {
                ((IDrawerSetInfo) getActivity()).setDrawerSyncFolder(drawerItems, false);
                ((FolderSyncActivity) (Object) getActivity()).setRootfileList(drawerItems);
            }

            // Refreshes the adapter once, after all rows have been added.
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onImageLoadingRequest(ImageView imageView, Object requestObj) {
        if (requestObj instanceof Integer) {
            imageView.setImageResource(((Integer) requestObj).intValue());

        } else if (requestObj instanceof FileItem) {
            FileItem fileItem = requestObj instanceof FileItem ? (FileItem) requestObj : null;
            if (fileItem.isFolderType()) {
                imageView.setImageResource(MultiIconUtil.ICON_FOLDER);
            } else if (fileItem.getPath() != null) {
                String type = FilenameUtils.getExtension(fileItem.getPath()).toLowerCase();
                int iconID = MultiIconUtil.getIconResIdByExtension(type, null);
                imageView.setImageResource(iconID);
            } else {
                int iconID = MultiIconUtil.getIconResIdByExtension("", null);
                imageView.setImageResource(iconID);
            }
        }
    }

    @Override
    public void actionExecuted(int command, Object message) {
        DebugLog.log("actionExecuted, command:" + command + ", data:" + message);
    }

    @Override
    public void actionDelayExecuted(final int command, Object message) {
        DebugLog.log("actionDelayExecuted, command:" + command + ", data:" + message);
        if (message == null) {
            return;
        }

        final PairFolderInfo pairFolderInfo = (PairFolderInfo) message;
        boolean isSystemBatteryOptimizeEnabled = DynamicPermissionManager.getInstance().isIgnoringBatteryOptimizations(getContext());
        if (!isSystemBatteryOptimizeEnabled) {
            QBU_DialogManagerV2.showMessageDialog(getActivity(), getString(R.string.warning), getString(R.string.enable_ignoring_battery_opti_try_again), false, "",
                    null, R.string.str_yes, R.string.str_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            showBatteryOptimizeDialog();

                            // Only the latest command is kept; an earlier stash is overwritten.
                            mBatteryOptimizeSelectCommand = command;
                            mBatteryOptimizeSelectData = pairFolderInfo;
                        }
                    }, null);
            return;
        }

        switch (command) {
            // Command 1, sent by the scan button, runs a full scan of this one pair behind a
            // non-cancelable overlay that the stop callback removes.
            case 1: {
                boolean canCancel = false;
                boolean canBackPressCancel = false;
                DialogInterface.OnKeyListener keyListener = null;
                showProgressDialog(true, canCancel, canBackPressCancel, keyListener);

                SyncFileManager.OnSetFolderSync callback = new SyncFileManager.OnSetFolderSync() {
                    @Override
                    public void onStopFinish(String uniqueId, boolean isManual, boolean isStopForeverONLY) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The overlay is only dismissed while the activity still
                                    // exists and is not destroyed.
                                    if (getActivity() != null && !getActivity().isDestroyed()) {
                                        showProgressDialog(false, false, false, null);
                                    }
                                }
                            });
                        }
                    }
                };

                FolderSyncPairManager.getInstance(getContext()).startFolderSyncFullScanSingle(false, pairFolderInfo, callback);

                break;
            }

            // Command 2 pauses an enabled pair: the disabled flag is saved first, then its sync is
            // stopped, and the list refreshes once the stop finishes. Already paused pairs are
            // left alone.
            case 2: {
                if (pairFolderInfo.enabled) {
                    pairFolderInfo.enabled = false;
                    FolderSyncPairManager.getInstance(getContext()).updatePairFolderInfo(pairFolderInfo.serverUniqueId
                            , pairFolderInfo.remotePath, pairFolderInfo);

                    SyncFileManager.OnSetFolderSync callback = new SyncFileManager.OnSetFolderSync() {
                        @Override
                        public void onStopFinish(String uniqueId, boolean isManual, boolean isStopForeverONLY) {
                            Activity activity = getActivity();
                            if (activity == null) {
                                return;
                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (checkPage()) {
                                        updatePairFolderInfoList();
                                    }
                                }
                            });
                        }
                    };

                    FolderSyncPairManager.getInstance(getContext()).pausePairFolder(pairFolderInfo.serverUniqueId, callback, pairFolderInfo.remotePath);

                }
                break;
            }

            // Command 3 resumes a paused pair as a background transfer and refreshes at once,
            // since no callback is passed.
            case 3: {
                if (!pairFolderInfo.enabled) {

                    List<String> folderList = new ArrayList<>();
                    folderList.add(pairFolderInfo.remotePath);
                    final String[] folderArray = folderList.toArray(new String[0]);
                    boolean isBackgroundTransfer = true;

                    SyncFileManager.OnSetFolderSync callback = null;

                    FolderSyncPairManager.getInstance(getContext()).resumePairFolder(pairFolderInfo.serverUniqueId
                            , isBackgroundTransfer, callback, true, folderArray);
                    updatePairFolderInfoList();
                }
                break;
            }

            case 4: {
                // A pair without a sync method starts on the first choice.
                int checkedIndex = pairFolderInfo.syncMethod != null ? pairFolderInfo.syncMethod.ordinal() : 0;
                DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which indexes SyncMethod.values(), so the item order below must match
                        // the enum's first three constants; for example, choosing Upload only
                        // gives which 1 and UploadOnly. Any other constant is ignored by the
                        // switch.
                        EnumUtil.SyncMethod action = EnumUtil.SyncMethod.values()[which];
                        switch (action) {
                            case Both:
                            case UploadOnly:
                            case DownloadOnly: {
                                pairFolderInfo.syncMethod = action;
                                FolderSyncPairManager.getInstance(getContext()).updatePairFolderInfo(pairFolderInfo.serverUniqueId
                                        , pairFolderInfo.remotePath, pairFolderInfo);
                                updatePairFolderInfoList();
                                break;
                            }
                        }
                    }
                };

                DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                };

                // Labels come from getSyncMethodTitle in the same order the ok listener relies on.
                String[] items = new String[]{getSyncMethodTitle(EnumUtil.SyncMethod.Both),
                        getSyncMethodTitle(EnumUtil.SyncMethod.UploadOnly),
                        getSyncMethodTitle(EnumUtil.SyncMethod.DownloadOnly)};

                QBU_DialogManagerV2.showSingleChoiceDialog(getActivity(), getString(R.string.actions), "",
                        items, checkedIndex, null, okListener, cancelListener, true, true);
                break;
            }

            // Command 5 deletes the pair after the user picks whether the device files stay;
            // choice 0 keeps them.
            case 5: {
                DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        boolean canCancel = false;
                        boolean canBackPressCancel = false;
                        DialogInterface.OnKeyListener keyListener = null;
                        showProgressDialog(true, canCancel, canBackPressCancel, keyListener);
                        // The server ID passed to StopFolderSync comes from saved preferences, not
                        // from the pair's serverUniqueId.
                        SharedPreferences sp = getContext().getSharedPreferences("qsync_preferences", Context.MODE_PRIVATE);
                        String remoteID = sp.getString("folder_sync_server_uniqueid", "");

                        SyncFileManager.OnSetFolderSync callback = new SyncFileManager.OnSetFolderSync() {
                            @Override
                            public void onStopFinish(String uniqueId, boolean isManual, boolean isStopForeverONLY) {
                                Activity activity = getActivity();
                                if (activity == null) {
                                    return;
                                }
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!checkPage()) {
                                            return;
                                        }
                                        updatePairFolderInfoList();
                                        Toast.makeText(getContext(), getString(R.string.remove_nas_success), Toast.LENGTH_LONG).show();
                                    }
                                });
                                // Runs in the manager's callback; showProgressDialog posts the
                                // dismissal to the UI thread itself.
                                showProgressDialog(false, false, false, null);
                            }
                        };

                        // The second choice also deletes the files on the device
                        SyncFileManager.getInstance(getContext()).StopFolderSync(remoteID, callback, which != 0, false,
                                new ArrayList<>(Arrays.asList(pairFolderInfo.remotePath)), pairFolderInfo.remotePath);
                    }
                };

                DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                };

                String[] items = new String[]{getString(R.string.delete_folder_pair_but_keep_files_on_device),
                        getString(R.string.delete_folder_pair_but_delete_all_files_on_device)};

                // Preselects keeping the files on the device.
                int checkedIndex = 0;
                QBU_DialogManagerV2.showSingleChoiceDialog(getActivity(), getString(R.string.actions),
                        getString(R.string.how_do_you_want_to_delete_this_folder_pair), items, checkedIndex,
                        null, okListener, cancelListener, true, true);
                break;
            }

            // Command 8 opens folder selection starting at this pair's remote path.
            case 8: {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("PairFolderSelectSyncActivity.start_path", pairFolderInfo.remotePath);
                intent.setClass(getContext(), PairFolderSelectSyncActivity.class);
                getActivity().startActivity(intent);
                break;
            }
        }
    }

    /**
     * Returns the display label, or an empty title for null or for any constant other than the
     * three handled.
     */
    private String getSyncMethodTitle(EnumUtil.SyncMethod method) {
        String title = "";
        if (method == null) {
            return title;
        }
        switch (method) {
            case Both:
                title = "Two-way";
                break;

            case UploadOnly:
                title = "Upload only";
                break;

            case DownloadOnly:
                title = "Download only";
                break;
        }

        return title;
    }

    /**
     * Posts to the UI thread, so any thread may call it; it does nothing once the activity is
     * gone. Showing again replaces an open overlay, so mDialog holds at most one.
     */
    protected void showProgressDialog(boolean isShow, boolean cancelable, boolean cancelableByKeyBack, android.content.DialogInterface.OnKeyListener keyEventListener) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isShow) {
                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.dismiss();
                        mDialog = null;
                    }
                    if (mDialog == null) {
                        mDialog = QBU_DialogManagerV2.showTransparentDialog(activity, cancelable, cancelableByKeyBack, "", keyEventListener);
                    }
                } else {
                    if (mDialog != null) {
                        mDialog.dismiss();
                        mDialog = null;
                    }
                }
            }
        });
    }

    /**
     * Never consumes back presses.
     */
    public boolean processBackPressed() {
        return false;
    }

    /**
     * Fills the main row from QBU_TransferTaskData and maps its status code to a status text and
     * icon.
     */
    public static class SwipeMainHolderWrapper extends QBU_BGTaskSwipeDetailFragment.QBU_SwipeMainHolderWrapper {
        private OnImageLoadingListener mImageLoadingListener = null;

        public SwipeMainHolderWrapper(View v) {
            super(v);
        }

        /**
         * Without a listener the status icon is never set.
         */
        public void setOnImageLoadingListener(OnImageLoadingListener imageLoadingListener) {
            mImageLoadingListener = imageLoadingListener;
        }

        @Override
        public void extraDataBind(Object data) {
            if (data instanceof QBU_TransferTaskData) {
                QBU_TransferTaskData taskData = (QBU_TransferTaskData) data;

                setFileName(taskData.tittle);
                setPath(taskData.path);
                setNasName(taskData.targetNas);
                setTextStartTime(taskData.startDate);
                showTransferSummary(false);
                showProgress(false);
                showIconMore(true);

                // Code 1 gives Enabled with the synced icon, 3 gives Processing with the syncing
                // icon, and anything else gives Paused; this fragment only writes 1 or 5.
                boolean isEnabled = taskData.statusCode == 1;
                boolean isPrepare = taskData.statusCode == 3;
                int icon = R.drawable.pause_circle_normal;
                if (isEnabled) {
                    setTextStatus("Enabled");
                    icon = R.drawable.ic_synced;

                } else if (isPrepare) {
                    setTextStatus("Processing");
                    icon = R.drawable.ic_syncing;

                } else {
                    setTextStatus("Paused");
                    icon = R.drawable.pause_circle_normal;
                }

                if (mImageLoadingListener != null) {
                    mImageLoadingListener.onImageLoadingRequest(iconMain, icon);
                }
            }
        }
    }

    /**
     * Right-hand swipe panel of a row; adds a scan button and debounces its commands.
     */
    public static class SwipeRightHolderWrapper extends QBU_TransferItemRightHolder {
        private Button scanBtn = null;
        private Context mContext = null;

        public SwipeRightHolderWrapper(View v) {
            super(v);

            mContext = v.getContext();

            // Layouts without the scan button skip it; showScanButton also checks for null.
            scanBtn = (Button) v.findViewById(R.id.qbu_sync_scan_right_info_button);
            if (scanBtn != null) {
                scanBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Closes an open swipe panel before sending the scan command.
                        if (mParentSwipeView != null) {
                            if (mParentSwipeView.isSwipeViewOpened()) {
                                mParentSwipeView.smoothCloseSwipeView();
                            }
                        }

                        notifyCommand(1);
                    }
                });

            }
        }

        @Override
        public void extraDataBind(Object data) {
            super.extraDataBind(data);

            if (data == null) {
                return;
            }

            if (data instanceof QBU_TransferTaskData) {
                QBU_TransferTaskData taskData = (QBU_TransferTaskData) data;
                // Expects the attached object to be a PairFolderInfo, as updateUIByItemList sets
                // it.
                PairFolderInfo pairFolderInfo = (PairFolderInfo) taskData.attached;

                boolean isEnabled = pairFolderInfo.enabled;

                // Retry, remove and info always show; enabled pairs get pause and scan, while
                // paused ones get play and no scan.
                showButton(true, isEnabled, true, true, isEnabled);
            }
        }

        @Override
        protected void notifyCommand(final int action) {
            if (transferActionNotifyListener != null && data instanceof QBU_TransferTaskData) {
                transferActionNotifyListener.actionExecuted(action, ((QBU_TransferTaskData) data).attached);
            }

            if (nofityActionCommandDelay != null) {
                nofityActionCommandDelay.removeCallbacksAndMessages(null);
            } else {
                // The Handler is created on first use on the calling thread's looper, the main
                // thread for view clicks, and reused afterwards.
                nofityActionCommandDelay = new Handler();
            }

            nofityActionCommandDelay.postDelayed(new Runnable() {
                @Override
                public void run() {
                    transferActionNotifyListener.actionDelayExecuted(action, ((QBU_TransferTaskData) data).attached);
                }
            }, 125);
        }

        // isPause true shows the pause button, otherwise the play button
        private void showButton(boolean canRetry, boolean isPause, boolean hasError, boolean hasWarning, boolean isEnabled) {
            showRetryButton(canRetry);
            if (isPause) {
                showPauseButton(true);
                showPlayButton(false);
            } else {
                showPauseButton(false);
                showPlayButton(true);
            }

            showRemoveButton(hasError);
            showInfoButton(hasWarning);
            showScanButton(isEnabled);
        }

        protected void showScanButton(boolean isShow) {
            if (scanBtn != null) {
                // GONE removes the button from the layout instead of leaving an empty gap.
                scanBtn.setVisibility(isShow ? View.VISIBLE : View.GONE);
            }
        }
    }
}
