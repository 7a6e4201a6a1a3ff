/*
 * Drives a main screen built around a left slide menu and a right details drawer, all tied to one
 * selected server. initMainFrameControl reads that server from the launching intent, starts the
 * transfer manager with it and builds the menu. Each click then passes through
 * onSlideMenuItemClick, which can veto it, and processDelaySlideMenuClick, which swaps the
 * fragment in the main container. The IDrawerSetInfo callbacks refresh the local and remote folder
 * groups, the server name and the account line by rebuilding shared child lists and redrawing on
 * the UI thread. Removing the server runs doRemoveNas, then doDeleteServer, and ends on the login
 * screen.
 */
package com.zendavel.qsyncpro.commonModule;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.zendavel.chromecast.ChromeCastManager;
import com.zendavel.qsyncpro.Interface.IDrawerSetInfo;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.SystemConfig;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.editserver.EditServerActivity;
import com.zendavel.qsyncpro.globalsettings.GlobalSettingsFragment;
import com.zendavel.qsyncpro.mediaplayer.MediaPlayerManager;
import com.zendavel.qsyncpro.multizone.MultiZoneManager;
import com.zendavel.qsyncpro.nasfilelist.DownloadFolderFileListFragment;
import com.zendavel.qsyncpro.nasfilelist.FileDetailsFragment;
import com.zendavel.qsyncpro.nasfilelist.FileUpdateCenterFragment;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncFragment;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncPairManager;
import com.zendavel.qsyncpro.nasfilelist.LinkStatusFragment;
import com.zendavel.qsyncpro.nasfilelist.OfflineFolderFileListFragment;
import com.zendavel.qsyncpro.nasfilelist.OfflineFolderViewPager;
import com.zendavel.qsyncpro.nasfilelist.PairFolderManageFragment;
import com.zendavel.qsyncpro.nasfilelist.SmartDeleteCenterFragment;
import com.zendavel.qsyncpro.preference.PreferenceFragment;
import com.zendavel.qsyncpro.serverlogin.WelcomeLoginServer;
import com.zendavel.qsyncpro.settings.SettingsManager;
import com.zendavel.qsyncpro.sharelinklist.ShareLinkListFragment;
import com.zendavel.qsyncpro.jsonTypeRef.qbox_team_folder;
import com.zendavel.qsyncpro.teamfolder.ModifyShareMemberSettingActivity;
import com.zendavel.qsyncpro.teamfolder.TeamFolderFragment;
import com.zendavel.qsyncpro.teamfolder.TeamFolderViewPager;
import com.zendavel.qsyncpro.transferstatus.SyncFileManager;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.zendavel.qsyncpro.transferstatus.TransferManager;
import com.zendavel.qsyncpro.transferstatus.TransferStatusSummaryFragment;
import com.zendavel.qsyncpro.transferstatus.TransferStatusViewPager;
import com.lanmetro.base.ui.activity.drawertoolbar.QBU_MainFrameWithSlideMenu;
import com.lanmetro.base.ui.activity.fragment.slidemenudata.SlideMenuItem;
import com.lanmetro.base.ui.activity.userfeedback.QBU_INASDetailInfo;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogDef;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogMgr;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.util.QCL_AndroidDevice;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public abstract class CommonDrawerActivity extends QBU_MainFrameWithSlideMenu implements IDrawerSetInfo, QBU_INASDetailInfo,
        TeamFolderFragment.OnEditBtnSelectedListener
{
    /**
     * Group positions 0 to 2 are passed both as the insert position and as mBtnId on each group
     * header and its children, so the same numbers later find, expand or remove a group.
     */
    protected static final int    GROUP_INDEX_LINK_STATUS         = 0;
    protected static final int GROUP_INDEX_LOCAL_FOLDER_LIST = 1;
    protected static final int GROUP_INDEX_REMOTE_FOLDER_LIST = 2;
    /**
     * Menu item ids are negative so that they never equal the ids of folder children, which are
     * their list positions starting at 0; the link status item reuses this value as its id.
     */
    private static final int    QBU_FIRST_SELECT_ITEM           = -1020;
    protected static final int    QBU_SM_ITEM_LINK_STATUS         = QBU_FIRST_SELECT_ITEM;
    protected static final int    QBU_SM_ITEM_FOLDER_SYNC         = -1028;
    protected static final int    QBU_SM_ITEM_BACKGROUND_TASK2    = -1031;
    protected static final int    DRAWER_LEFT_LOCAL_NAME          = -1021;
    protected static final int    DRAWER_LEFT_HOST_NAME           = -1022;
    protected static final int  QBU_SM_ITEM_PREFERENCES         = -1023;
    protected static final int  QBU_SM_ITEM_MANAGE_PAIRED_FOLDERS   = -1024;
    protected static final int  QBU_SM_ITEM_OFFLINE_FOLDER          = -1025;
    protected static final int  QBU_SM_ITEM_OFFLINE_FOLDER_ONLY     = -1026;
    protected static final int  QBU_SM_ITEM_TEAM_FOLDER_MANAGER     = -1027;
    protected static final int QBU_SM_ITEM_FILE_UPDATE_CENTER         = -1029;
    protected static final int QBU_SM_ITEM_UNLINK         = -1030;
    protected static final int QBU_SM_ITEM_SMART_DELETE_CENTER         = -1032;
    protected static final int QBU_SM_ITEM_EDIT_NAS         = -1033;


    /**
     * Holds the activity itself, so that anonymous listeners and runnables below can reach it; the
     * UI runnables also check it against isDestroyed before touching views.
     */
    protected Activity mActivity = this;
    /**
     * Comes from the "server" intent extra or from setServer, and may stay null when the intent
     * has no such extra; several paths below dereference it without a null check.
     */
    protected QCL_Server SelServer = null;
    protected MediaPlayerManager mAudioPlayerManager = null;
    protected MediaPlayerManager mVideoPlayerManager = null;
    protected MediaPlayerManager mPhotoPlayerManager = null;
    protected MultiZoneManager mMultiZoneManager = null;
    protected TransferManager mTransferManager;


    /**
     * Set in the default branch of onSlideMenuItemClick and read back when the remove-server
     * dialog is declined or cancelled, so that the highlight returns to the item shown before.
     */
    private SlideMenuItem mPreviousSelectItem = null;
    private SlideMenuItem mLocalGroupItem = null;      //Local (This device) or Local Station
    /**
     * The same list object is given to insertSlideMenuItem and later cleared and refilled in place
     * by setDrawerSyncFolder, so it always holds the children of the local group.
     */
    private List<SlideMenuItem> mLocalChildItemList = null;
    private SlideMenuItem mRemoteGroupItem = null;      //Remote (QNAP NAS)
    private List<SlideMenuItem> mRemoteChildItemList = null;
    /**
     * Cache of the connection text last shown under the account; it starts empty, so a first
     * setServerAccount call that also yields an empty string returns early without any redraw.
     */
    private String mServerDisplayConnect = "";
    private SlideMenuItem mMainSlideMenuItem = null;
    /**
     * Only the right drawer is tracked here, from onDrawerOpened; the left drawer state is asked
     * of the base class in isDrawersOpen.
     */
    private boolean mRightDrawerOpened = false;
    /**
     * Created on the first file info click and reused afterwards, so the right drawer receives
     * exactly one details fragment.
     */
    private FileDetailsFragment mFileDetailsFragment = null;
    protected ChromeCastManager mCastManager;


    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

    }

    @Override
    protected boolean initMainFrameControl(Bundle saveInstanceData){
        // The server has to be read before createSlideMenuItem runs, because the remote group
        // title is taken from it; with no extra the title stays empty.
        Intent intent = getIntent();
        if (intent != null) {
            this.SelServer = (QCL_Server) intent.getParcelableExtra("server");
        }
        mActionBar = getSupportActionBar();
        // The transfer manager is started with the same server, which may be null here if the
        // intent carried none.
        mTransferManager = TransferManager.initialize(mActivity,SelServer);
        createSlideMenuItem();
        // Pins or frees the left panel in landscape according to the global config flag.
        displayFixSlideMenuOnLandscapeMode(SystemConfig.PIN_THE_LEFT_PANEL);
        return true;
    }

    @Override
    public void onBackPressed() {
        // A back press first closes any open drawer and only leaves the screen when both drawers
        // are already closed.
        if (isDrawersOpen()){
            closeDrawers();
        }
        else{
            super.onBackPressed();
        }
    }

    /**
     * Selects the item stored in mMainSlideMenuItem, which createSlideMenuItem sets to the link
     * status entry; before that runs, the call does nothing.
     */
    public void setMainSlideMenuItemSelected(){
        if (mMainSlideMenuItem != null){
            setSlideMenuItemSelected(mMainSlideMenuItem.mId);
        }
    }

    /**
     * Builds the menu in a fixed order: three groups at positions 0, 1 and 2, then flat items
     * appended in display order. It finishes by selecting link status, opening the local group and
     * closing the remote one.
     */
    private void createSlideMenuItem(){

        String remoteName = "";
        if(SelServer != null ){
            remoteName = SelServer.getInternalModelName();
        }
        SlideMenuItem slideMenuItem = null;

        //add Link Status item
        slideMenuItem = new SlideMenuItem(QBU_SM_ITEM_LINK_STATUS, getString(R.string.link_status));
        insertSlideMenuItem(GROUP_INDEX_LINK_STATUS, slideMenuItem, null, true);
        mMainSlideMenuItem = slideMenuItem;//LinkStatus selected on default

        //local
        mLocalGroupItem = new SlideMenuItem(DRAWER_LEFT_LOCAL_NAME, QCL_AndroidDevice.getDeviceName());
        mLocalGroupItem.mBtnId = GROUP_INDEX_LOCAL_FOLDER_LIST;
        mLocalChildItemList = new ArrayList<>();
        insertSlideMenuItem(GROUP_INDEX_LOCAL_FOLDER_LIST, mLocalGroupItem, mLocalChildItemList, true);

        //remote
        mRemoteGroupItem = new SlideMenuItem(DRAWER_LEFT_HOST_NAME, remoteName);
        mRemoteGroupItem.mBtnId = GROUP_INDEX_REMOTE_FOLDER_LIST;
        mRemoteChildItemList = new ArrayList<>();
        insertSlideMenuItem(GROUP_INDEX_REMOTE_FOLDER_LIST, mRemoteGroupItem, mRemoteChildItemList, true);

        //add Manage Paired Folders item
        slideMenuItem = new SlideMenuItem(QBU_SM_ITEM_MANAGE_PAIRED_FOLDERS, getString(R.string.manage_paired_folders));
        addSlideMenuItem(slideMenuItem, true);

        //add Offline Folder item
        slideMenuItem = new SlideMenuItem(QBU_SM_ITEM_OFFLINE_FOLDER_ONLY, getString(R.string.offline_browsing));
        addSlideMenuItem(slideMenuItem, true);

        // Items with literal ids are matched by the same literals in processDelaySlideMenuClick
        // and onSlideMenuItemClick; for example -1001 opens the transfer status pager and -1005
        // opens the support portal.
        slideMenuItem = new SlideMenuItem(-1001, getString(R.string.str_background_task));
        addSlideMenuItem(slideMenuItem,true);

        slideMenuItem = new SlideMenuItem(QBU_SM_ITEM_FILE_UPDATE_CENTER, getString(R.string.file_update_center));
        addSlideMenuItem(slideMenuItem,true);

        slideMenuItem = new SlideMenuItem(QBU_SM_ITEM_SMART_DELETE_CENTER, getString(R.string.smart_delete_center_text));
        addSlideMenuItem(slideMenuItem,true);

        slideMenuItem = new SlideMenuItem(QBU_SM_ITEM_TEAM_FOLDER_MANAGER, getString(R.string.team_folder_manager));
        addSlideMenuItem(slideMenuItem,true);

        slideMenuItem = new SlideMenuItem(-1000, getString(R.string.manage_shared_link));
        addSlideMenuItem(slideMenuItem, true);

        slideMenuItem = new SlideMenuItem(-1003, getString(R.string.qbu_settings));
        addSlideMenuItem(slideMenuItem, true);

        slideMenuItem = new SlideMenuItem(-1004, getString(R.string.qbu_help_and_feedback));
        addSlideMenuItem(slideMenuItem, true);

        slideMenuItem = new SlideMenuItem(-1005, getString(R.string.contact_support));
        addSlideMenuItem(slideMenuItem, true);

        slideMenuItem = new SlideMenuItem(QBU_SM_ITEM_EDIT_NAS, getString(R.string.edit_this_connect));
        addSlideMenuItem(slideMenuItem, true);

        slideMenuItem = new SlideMenuItem(QBU_SM_ITEM_UNLINK, getString(R.string.remove_nas));
        addSlideMenuItem(slideMenuItem, true);

        // Hide the exit menu item
        removeSlideMenuItemById(-1006);
        setSlideMenuItemSelected(QBU_SM_ITEM_LINK_STATUS);
        expandSlideMenuGroupItem(GROUP_INDEX_LOCAL_FOLDER_LIST, true);
        expandSlideMenuGroupItem(GROUP_INDEX_REMOTE_FOLDER_LIST, false);

    }

    @Override
    public void setDrawerSyncFolder(ArrayList<FileItem> files,final boolean isSelectRootLayer) {
        if(mLocalChildItemList != null && files != null){
            SlideMenuItem slideMenuItemSelected = getSlideMenuItemSelected();
            // With nothing selected, the id to restore falls back to 0.
            final int selectedItemId = slideMenuItemSelected == null ? 0 :getSlideMenuItemSelected().mId;
            removeSlideMenuGroupItem(GROUP_INDEX_LOCAL_FOLDER_LIST);

            int fileCount = files.size();
            mLocalChildItemList.clear();
            for (int i =0;  i < fileCount ; i ++) {
                SlideMenuItem syncItem;
                String localPath = files.get(i).getLocalPath();
                if(files.get(i).getType() == CommonResource.FOLDER_TYPE_QSYNC){
                       syncItem = new SlideMenuItem(i, R.drawable.hd_left_drawer_qsync_folder, getString(R.string.qsync));
                       // The local path is stored on each child so that selectMenuItem can find
                       // the child by path and onSlideMenuItemClick can check that the folder
                       // still exists.
                       syncItem.mExtendData = localPath;
                       syncItem.mBtnId = GROUP_INDEX_LOCAL_FOLDER_LIST;
                 }else {
                       syncItem = new SlideMenuItem(i, R.drawable.hd_left_drawer_share_folder, files.get(i).getFolderPath());
                       syncItem.mExtendData = localPath;
                       syncItem.mBtnId = GROUP_INDEX_LOCAL_FOLDER_LIST;
                 }
                mLocalChildItemList.add(syncItem);
            }
            insertSlideMenuItem(GROUP_INDEX_LOCAL_FOLDER_LIST, mLocalGroupItem, mLocalChildItemList, true);

            // Inserting only changes the menu data; redrawing, selecting and expanding run on the
            // UI thread and are skipped once the activity is destroyed.
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (mActivity != null && !mActivity.isDestroyed()) {
                        redrawSlideMenuItems();
                        // When isSelectRootLayer is true, the group header is highlighted instead
                        // of the child that was selected before the rebuild.
                        setSlideMenuItemSelected(isSelectRootLayer ? DRAWER_LEFT_LOCAL_NAME : selectedItemId);
                        expandSlideMenuGroupItem(GROUP_INDEX_LOCAL_FOLDER_LIST,true);
                    }
                }
            });
        }
    }

    @Override
    public void setDrawerRemoteSyncFolder(ArrayList<FileItem> files,final boolean isSelectRootLayer) {
        if(mRemoteChildItemList != null && files != null){
            SlideMenuItem slideMenuItemSelected = getSlideMenuItemSelected();
            final int selectedItemId = slideMenuItemSelected == null ? 0 :getSlideMenuItemSelected().mId;
            removeSlideMenuGroupItem(GROUP_INDEX_REMOTE_FOLDER_LIST);
            int fileCount = files.size();
            mRemoteChildItemList.clear();
            for (int i =0;  i < fileCount ; i ++) {
                SlideMenuItem syncItem;
                if(files.get(i).getType() == CommonResource.FOLDER_TYPE_QSYNC){
                    syncItem = new SlideMenuItem(i, R.drawable.hd_left_drawer_qsync_folder, getString(R.string.qsync));
                    syncItem.mBtnId = GROUP_INDEX_REMOTE_FOLDER_LIST;
                }else {
                    syncItem = new SlideMenuItem(i, R.drawable.hd_left_drawer_share_folder, files.get(i).getFolderPath());
                    syncItem.mBtnId = GROUP_INDEX_REMOTE_FOLDER_LIST;
                }
                mRemoteChildItemList.add(syncItem);
            }
            insertSlideMenuItem(GROUP_INDEX_REMOTE_FOLDER_LIST, mRemoteGroupItem, mRemoteChildItemList, true);
            if(mActivity!= null) {

                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (mActivity != null && !mActivity.isDestroyed()) {
                            redrawSlideMenuItems();
                            setSlideMenuItemSelected(isSelectRootLayer ? DRAWER_LEFT_HOST_NAME : selectedItemId);
                            // Reads the current expanded state and applies it again, so the redraw
                            // does not open or close the remote group on the user.
                            boolean isExpandSlideMenuGroupItem = mLeftSlideMenuFragment.isSlideMenuGroupExpanded(GROUP_INDEX_REMOTE_FOLDER_LIST);
                            expandSlideMenuGroupItem(GROUP_INDEX_REMOTE_FOLDER_LIST, isExpandSlideMenuGroupItem);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void selectMenuItem(final String parentPath, @Nullable String localPath) {
        // Takes everything after the first slash; for "/Share/Docs" the index is 0, so the name
        // becomes "Share/Docs", and a path with no slash is used whole because -1 plus 1 is 0.
        String folderName = parentPath.substring(parentPath.indexOf("/") + 1, parentPath.length());
        if (mLocalChildItemList != null) {
            for (SlideMenuItem item : mLocalChildItemList) {
                // A non-null local path is matched against each child's stored path; only when it
                // is null is the child matched by title. Only the local group is searched, and the
                // first match wins.
                if (localPath != null) {
                    if (localPath.equals(item.mExtendData)) {
                        setSlideMenuItemSelected(item.mId);
                        return;
                    }
                } else {
                    if (item.mTitle.equals(folderName)) {
                        setSlideMenuItemSelected(item.mId);
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void setServerName(final String name) {
        // The new title is applied and drawn on the UI thread, so this can be called from any
        // thread.
        runOnUiThread(new Runnable() {
            public void run() {
                if (mRemoteGroupItem != null) {
                    mRemoteGroupItem.mTitle = name;
                    redrawSlideMenuItems();
                }
            }
        });
    }

    @Override
    public void setServerAccount(QCL_Session session) {
        // The account line is redrawn only when the derived connection text changes, which keeps
        // repeated session updates from redrawing the menu.
        String currentDisplayConnect = getCurrentDisplayConnect(session);
        if (mServerDisplayConnect.equals(currentDisplayConnect)) {
            return;
        }
        mServerDisplayConnect = currentDisplayConnect;
        DebugLog.log("setServerAccount:" + mServerDisplayConnect +
                ", currentDisplayConnect:" + currentDisplayConnect);
        runOnUiThread(new Runnable() {
            public void run() {
                // The first argument of setAccountInfo is always 0 here, and the user name is read
                // from the selected server, not from the session.
                setAccountInfo(0, SelServer.getUsername(),
                        mServerDisplayConnect);
                redrawSlideMenuItems();
            }
        });
    }

    public final String getCurrentDisplayConnect(){
        return mServerDisplayConnect;
    }

    @Override
    protected void onDrawerOpened(int drawerGravity, boolean isOpened){
        // 1: right drawer
        if(drawerGravity == 1){
            mRightDrawerOpened = isOpened;
        }
    }

    @Override
    protected void onAskToRefreshSlideMenuContent(){
        Log.d("BenTest", "onAskToRefreshSlideMenuContent \r\n");

    }

    @Override
    protected boolean defaultOnRightDrawerLocked(){
        return true;
    }

    @Override
    protected int getItemBackgroundResId(){
        // Unselected items get 0 as their background resource, while selected ones use the
        // selected-item color below.
        return 0;
    }

    @Override
    protected int getItemSelectedBackgroundResId(){
       return R.color.background_left_drawer_item_selected;
    }

    @Override
    protected boolean onSlideMenuItemClick(SlideMenuItem item){
        String path = (String)item.mExtendData;
        // Only items carrying a path in mExtendData are checked, which in the shown code means
        // local folder children.
        if(path != null) {
            QCL_File lfile = new QCL_File(mActivity,path);
            if (!lfile.exists()){
                QBU_DialogManagerV2.showMessageDialog(mActivity, mActivity.getString(R.string.error),
                        mActivity.getString(R.string.str_there_was_an_error_loading_the_current_folder));
                return false;
            }
        }
        switch (item.mId){
            case QBU_SM_ITEM_UNLINK:
        // The remove flow depends on whether this server still has folder pairs: with pairs the
        // user picks whether local files are kept or deleted, and without pairs a single
        // confirmation is shown.
        ArrayList<String> pairRemoteList = FolderSyncPairManager.getInstance(mActivity).getPairFolderRemoteList(SelServer.getUniqueID());
                if(pairRemoteList != null && pairRemoteList.size() != 0) {
                    // Choice 0 keeps the files and choice 1 deletes them; the index arrives as
                    // which in the listener.
                    String[] actions = {getString(R.string.remove_the_nas_and_all_folder_pairs_but_keep_all_files), getString(R.string.remove_the_nas_and_all_folder_pairs_but_delete_all_files)};
                    QBU_DialogManagerV2.showSingleChoiceDialog(mActivity, getString(R.string.remove_nas),
                            getString(R.string.how_do_you_want_to_remove_this_nas_from_qsync),
                            actions, 0, null, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    QBU_DialogMgr.getInstance().closeDialog();
                                    // Only the delete choice asks for a second confirmation; with
                                    // which equal to 1, the confirmed call passes removeAll as
                                    // true.
                                    if (which > 0) {
                                        QBU_DialogMgr.getInstance().createDialog(mActivity, QBU_DialogDef.MessageDialog)
                                                .setTitle(mActivity.getString(R.string.confirm))
                                                .setMessage(mActivity.getString(R.string.delete_folder_pair_double_confrim_message1) + "\n\n" + mActivity.getString(R.string.delete_folder_pair_double_confrim_message2))
                                                .setPositiveBtnClickListener(new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int i) {
                                                        doRemoveNas(which != 0);
                                                    }
                                                }).setShowPositiveBtn(true)
                                                .setPositiveBtnStringResId(R.string.str_yes)
                                                .setShowNegativeBtn(true)
                                                .setNegativeBtnStringResId(R.string.no)
                                                .setCancelable(false)
                                                .setCanceledOnTouchOutside(true)
                                                .setCancelListener(null)
                                                .show();
                                    } else {
                                        // Reached with which equal to 0, so removeAll is false and
                                        // the files are kept.
                                        doRemoveNas(which != 0);
                                    }
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }, true, true);
                }else{
                    QBU_DialogManagerV2.showAlertDialog3(mActivity, getString(R.string.actions),
                            getString(R.string.do_you_want_to_remove_this_nas_from_qsync),
                            0, true, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // With no pairs left the removal always passes removeAll as
                                    // true.
                                    doRemoveNas(true);
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Declining or cancelling puts the highlight back on the item
                                    // that was selected before the remove item was clicked.
                                    if (mPreviousSelectItem != null) {
                                        setSlideMenuItemSelected(mPreviousSelectItem.mId);
                                    }
                                }
                            }, new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    if (mPreviousSelectItem != null) {
                                        setSlideMenuItemSelected(mPreviousSelectItem.mId);
                                    }
                                }
                            }, true, true);
                }
                break;
            case -1005: // contact support
                SyncUtils.openCustomerPortal(SelServer,CommonDrawerActivity.this);
                break;
            case QBU_SM_ITEM_EDIT_NAS:
                QBW_ServerController serverController = new QBW_ServerController(mActivity);
                // The server is reloaded from the server controller by its unique id, so the
                // editor receives the stored record rather than the copy held in SelServer.
                QCL_Server server =  serverController.getServer(SelServer.getUniqueID());
                startActivity(EditServerActivity.createIntentByType(mActivity,server,false,5));
                break;
            default: {
                // Any other click records the item that is currently highlighted, before the base
                // class moves the selection, as the item to return to if a later remove dialog is
                // dismissed.
                if (mLeftSlideMenuFragment.getSlideMenuItemInfoSelected() != null) {
                    mPreviousSelectItem = (SlideMenuItem) mLeftSlideMenuFragment.getSlideMenuItemInfoSelected().getItemAttached();
                }
            }
            break;
        }
        // The three ids handled above report false; every other id that passed the path check
        // reports true.
        return item.mId != QBU_SM_ITEM_UNLINK && item.mId!= -1005 && item.mId != QBU_SM_ITEM_EDIT_NAS;
    }

    @Override
    protected void processDelaySlideMenuClick(SlideMenuItem item){
        switch (item.mId){
            case QBU_SM_ITEM_FOLDER_SYNC:
                setActionBarTitle(R.string.folder_sync);
                replaceFragmentToMainContainer(new FolderSyncFragment());
                break;
            case QBU_SM_ITEM_BACKGROUND_TASK2:
                setActionBarTitle(R.string.str_background_task);
                replaceFragmentToMainContainer(new TransferStatusSummaryFragment());
                break;
            case QBU_SM_ITEM_SMART_DELETE_CENTER:
                setActionBarTitle(R.string.smart_delete_center_text);
                replaceFragmentToMainContainer(new SmartDeleteCenterFragment());
                break;
            case QBU_SM_ITEM_FILE_UPDATE_CENTER:
                setActionBarTitle(R.string.file_update_center);
                replaceFragmentToMainContainer(new FileUpdateCenterFragment());
                break;
            case DRAWER_LEFT_LOCAL_NAME:
            case DRAWER_LEFT_HOST_NAME:
            case QBU_SM_ITEM_EDIT_NAS:
            case QBU_SM_ITEM_UNLINK:
                //don't process DRAWER_LEFT_LOCAL_NAME/DRAWER_LEFT_HOST_NAME.
                break;
            case -1002:
                setActionBarTitle(R.string.qbu_download_folder);
                replaceFragmentToMainContainer(new DownloadFolderFileListFragment());
                break;
            case -1001:
                setActionBarTitle(R.string.str_background_task);
                replaceFragmentToMainContainer(new TransferStatusViewPager());
                break;
            case -1000:
                setActionBarTitle(R.string.manage_shared_link);
                replaceFragmentToMainContainer(new ShareLinkListFragment());
                break;
            // Link status replaces the content without setting an action bar title.
            case QBU_SM_ITEM_LINK_STATUS:
                replaceFragmentToMainContainer(new LinkStatusFragment());
                break;
            case QBU_SM_ITEM_MANAGE_PAIRED_FOLDERS:
                setActionBarTitle(R.string.manage_paired_folders);
                replaceFragmentToMainContainer(new PairFolderManageFragment());
                break;
            case QBU_SM_ITEM_OFFLINE_FOLDER_ONLY:
                setActionBarTitle(R.string.offline_browsing);
                replaceFragmentToMainContainer(new OfflineFolderFileListFragment());
                break;
            case QBU_SM_ITEM_OFFLINE_FOLDER:
                setActionBarTitle(R.string.offline_browsing);
                // The "folder_sync_is_enabled" flag, false by default, decides between the pager
                // and the plain offline file list.
                SharedPreferences mPres = mActivity.getSharedPreferences("qsync_preferences", Context.MODE_PRIVATE);
                if(mPres.getBoolean("folder_sync_is_enabled",false)){
                    replaceFragmentToMainContainer(new OfflineFolderViewPager());
                }else{
                    replaceFragmentToMainContainer(new OfflineFolderFileListFragment());
                }
                break;
            case QBU_SM_ITEM_TEAM_FOLDER_MANAGER:
                setActionBarTitle(R.string.team_folder_manager);
                replaceFragmentToMainContainer(new TeamFolderViewPager());
                break;
            case QBU_SM_ITEM_PREFERENCES:
            {
                setActionBarTitle(R.string.preferences);
                replaceFragmentToMainContainer(new PreferenceFragment());
            }
                break;
            case -1003:
                setActionBarTitle(R.string.qbu_settings);
                replaceFragmentToMainContainer(new GlobalSettingsFragment());
                break;
            case -1004:
                setActionBarTitle(R.string.qbu_help_and_feedback);
                replaceFragmentToMainContainer(new AboutFragment());
                break;
            case -1006: // exit
                finish();
                break;
            default:{

            }
            break;
        }
    }

    /**
     * Tears down local state in order: shows the progress dialog, clears this server as the
     * current login, detaches it from the sync manager and deletes its offline download folder. It
     * then either stops folder sync and deletes the server in the callback, or deletes the server
     * at once when no pairs exist. A null server only shows an error toast.
     */
    private void doRemoveNas(boolean removeAll){
        if(SelServer != null) {
            // This progress dialog is hidden in the non-silent path of doDeleteServer, or when
            // some original pair remains after the stop.
            showProgressDialog(true, false, false, null);
            SystemConfig.setCurrentLoginServer(mActivity, SelServer.getUniqueID(), false);
            SyncFileManager.getInstance(mActivity).setLoginServer(null);
            String path = CommonResource.getOfflineFileDestFolder(mActivity, SelServer);
            File file = new File(path);
            if(file.exists()) {
                try {
                    // A failed directory delete is only logged and the removal continues.
                    FileUtils.deleteDirectory(file);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // This list is captured before stopping, so the callback can tell which of the
            // original pairs are still present.
            final ArrayList<String> pairRemoteList = FolderSyncPairManager.getInstance(mActivity).getPairFolderRemoteList(SelServer.getUniqueID());
            if(pairRemoteList != null && pairRemoteList.size() != 0) {
                SyncFileManager.getInstance(mActivity).StopFolderSync(SelServer.getUniqueID(), new SyncFileManager.OnSetFolderSync() {
                    @Override
                    public void onStopFinish(String uniqueId, boolean isStart, boolean result) {
                        //verify if all pair remote list has been removed
                        boolean compeletRemoveAll = true;
                        ArrayList<String> currentPairlist = FolderSyncPairManager.getInstance(mActivity).getPairFolderRemoteList(SelServer.getUniqueID());
                        // If any original pair survives the stop, the progress dialog is hidden
                        // and the server is not deleted; pairs that were not in the original list
                        // do not block the deletion.
                        if(currentPairlist != null && currentPairlist.size()>0) {
                            for (String remote : pairRemoteList) {
                                if (currentPairlist.contains(remote)) {
                                    compeletRemoveAll = false;
                                    break;
                                }
                            }
                            if(!compeletRemoveAll) {
                                DebugLog.log("Not remove all remote list complete, still remain :"+currentPairlist.size());
                                showProgressDialog(false, false, false, null);
                                return;
                            }
                        }
                        // Runs with silence false, so the user sees the success message before
                        // going to the login screen.
                        doDeleteServer(uniqueId, false);
                    }

                }, removeAll, true,pairRemoteList, pairRemoteList.toArray(new String[0]));
            }else{
                doDeleteServer(SelServer.getUniqueID(),false);
            }
        }else{
            Toast.makeText(mActivity,getString(R.string.error),Toast.LENGTH_LONG).show();
        }

    }

    @UiThread
    public void doDeleteServerSilence(String uniqueID){
        try
        {
            doDeleteServer(uniqueID,true);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @UiThread
    private void doDeleteServer(final String uniqueID,final boolean silence){
        SyncFileManager.getInstance(mActivity).deleteFromBDWhenDeleteServer(SelServer.getUniqueID());

        QBW_ServerController serverController = new QBW_ServerController(getApplicationContext());
        serverController.deleteServer(uniqueID);
        SettingsManager.getInstance().deleteServerPrefItem(uniqueID);
        SyncUtils.deleteAllMetadataFile(mActivity,uniqueID);
        if(silence){
            redirectToLogin();
        }else {
            showProgressDialog(false, false, false, null);
            // The login screen opens only when the user confirms the success message.
            QBU_DialogManagerV2.showMessageDialog(getApplicationContext(), getString(R.string.nas_removed),
                    getString(R.string.remove_nas_success), 0, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            redirectToLogin();
                        }
                    });
        }
    }

    private void redirectToLogin(){
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), WelcomeLoginServer.class);
        // Clears activities above the login screen in the task, and finishing this one keeps the
        // user from returning to the removed server with back.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("SET_BACKGROUND_SERVICE",true);
        startActivity(intent);
        finish();
    }

    private Dialog mDialog;
    /**
     * Posts to the UI thread and keeps at most one dialog in mDialog: showing dismisses any
     * current dialog before creating a new one, and hiding dismisses and clears it. Both cases are
     * skipped once the activity is destroyed.
     */
    protected void showProgressDialog(final boolean isShow, final boolean cancelableByTouchOutside, final boolean cancelableByKeyBack, final DialogInterface.OnKeyListener onKeyListener) {
        final Activity activity = mActivity;
        if(activity == null){
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (mActivity != null && !mActivity.isDestroyed()) {
                    if (isShow) {
                        if (mDialog != null) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                        if (mDialog == null) {
                            mDialog = QBU_DialogManagerV2.showTransparentDialog(activity, cancelableByTouchOutside, cancelableByKeyBack, "", onKeyListener);
                        }
                    } else {
                        if (mDialog != null) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                    }
                }
            }
        });
    }

    @Override
    public void notifyFileInfoClick(final String sourcePath, boolean isFolder, int type, FileItem item, Drawable folderIcon, QCL_Server server, QCL_Session session, int sortType){
        if(mFileDetailsFragment == null){
            mFileDetailsFragment = new FileDetailsFragment();
            addFragmentToRightDrawer(mFileDetailsFragment);
        }
        mFileDetailsFragment.notifyFileInfoClick(getApplicationContext(), sourcePath, isFolder, type, item, folderIcon, server, session, sortType);
        openRightDrawer(true);
    }

    @Override
    public boolean isDrawersOpen(){
        // Combines the left drawer state from the base class with the right drawer flag kept by
        // onDrawerOpened.
        return isLeftDrawerOpened() || mRightDrawerOpened;
    }

    public void openDrawers(){
        // Only the left drawer is opened, while closeDrawers closes both.
        openLeftDrawer(true);
    }

    @Override
    public void closeDrawers(){
        openLeftDrawer(false);
        openRightDrawer(false);
    }

    @Override
    public void setServer(QCL_Server server) {
        SelServer = server;
    }

    @Override
    public QCL_Server getServer() {
        return SelServer;
    }

    @Override
    public void hideAllMenuItems(Menu menu){
        // A null or empty menu is left untouched; otherwise every item is hidden but none is
        // removed.
        if (menu != null && menu.size() > 0) {
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                item.setVisible(false);
            }
        }
    }

    @Override
    public void setDisplayFixSlideMenuOnLandscapeMode(boolean display) {
        displayFixSlideMenuOnLandscapeMode(display);
    }

    @Override
    public void setOfflineBrowsingSlideMenu() {
        SlideMenuItem item = new SlideMenuItem(QBU_SM_ITEM_OFFLINE_FOLDER_ONLY, getString(R.string.offline_browsing));
        processDelaySlideMenuClick(item);
    }

    private String getCurrentDisplayConnect(QCL_Session session){
        boolean isLogin = session != null && !session.getSid().isEmpty();
        String connectAddress = "";
        try {
            connectAddress = isLogin ? session.getServerHost() : "";
            if (isLogin) {
                // a local host address means the connection goes through CloudLink
                if (connectAddress != null && connectAddress.equals("127.0.0.1")) {
                    connectAddress = getApplicationContext().getString(R.string.str_connect_via_cloudlink);
                }else if (SelServer.isTVRemoteByAuto() && QCL_BoxServerUtil.isTASDevice() && connectAddress.equals(QCL_Server.QTS_HOST)){
                    connectAddress = QCL_BoxServerUtil.QTS_HOSTIP ;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return connectAddress;
    }

    /* TeamFolderFragment.OnEditBtnSelectedListener: the edit button of a team folder that this
       user shares opens its member settings, as the file list does for a shared folder. */
    @Override
    public void onEditBtnSelected(qbox_team_folder.TeamFolderItem item, int position) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("share_folder_path", item.getPath());
        bundle.putString("share_id", item.getShare_id());
        intent.putExtras(bundle);
        // The target screen gets the folder path and share id in a bundle, plus the selected
        // server under the same "server" key that initMainFrameControl reads.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(mActivity, ModifyShareMemberSettingActivity.class);
        intent.putExtra("server", SelServer);
        startActivity(intent);
    }

    /* QBU_INASDetailInfo */
    @Override
    public String getFirmwareVersion() {
        // These detail getters return an empty string when no server is selected, so callers never
        // receive null from them.
        if (SelServer != null) {
            return SelServer.getFWversion();
        } else {
            return "";
        }
    }

    @Override
    public String getNASModel() {
        if (SelServer != null) {
            return SelServer.getModelName();
        } else {
            return "";
        }
    }

    @Override
    public String getNASDisplay() {
        if (SelServer != null) {
            return SelServer.getDisplayModelName();
        } else {
            return "";
        }
    }

    @Override
    public String getStationName() {
        // The station name is a fixed string resource and does not depend on the selected server.
        return mActivity.getString(R.string.qsync_station);
    }

    @Override
    public String getStationVersion() {
        if (SelServer != null) {
            return SelServer.getQsyncVersion();
        } else {
            return "";
        }
    }

    @Override
    protected boolean processBackPressed(){
        // Returns false for every back press; back handling is done in onBackPressed.
        return false;
    }

    @Override
    protected boolean isSlideMenuGroupItemSupported(int itemId){
        // Only the id -1006 is reported as a supported group item; every other id gets false.
        return itemId == -1006;
    }
}
