package com.zendavel.qsyncpro.nasfilelist;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.zendavel.chromecast.ChromeCastManager;
import com.zendavel.qsyncpro.Interface.IDrawerSetInfo;
import com.zendavel.qsyncpro.Interface.IServer;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.SystemConfig;
import com.zendavel.qsyncpro.common.component.FolderInfo;
import com.zendavel.qsyncpro.common.uicomponent.MultiSelectAdapter;
import com.zendavel.qsyncpro.controller.ListController;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.mediaplayer.PhotoPlayerActivity;
import com.zendavel.qsyncpro.multimediadevicelist.MultiMediaDeviceActivity;
import com.zendavel.qsyncpro.transferstatus.SyncFileManager;
import com.zendavel.qsyncpro.transferstatus.TransferManager;
import com.zendavel.qsyncpro.transferstatus.TransferStatusDefineValue;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.debugtools.DebugLog;
import java.util.ArrayList;

public class OfflineFolderFileListFragment extends BaseFileListFragment implements MultiSelectAdapter.OnFileInfoClickListener, MultiSelectAdapter.OnFileItemClickListener {

    private FileItem currentFile;

    private InputMethodManager imm;

    /**
     * Path depths above which the parent-folder link is shown, with and without a server.
     */
    private static int FIRST_LAYER_WITH_LOGIN = 0;
    private static int SECOND_LAYER_WITH_LOGIN = 1;

    private TextView mNumberofFiles = null;
    private SwipeRefreshLayout mRefreshListLayout = null;
    private boolean refreshFlag = false;
    private int showUpperMenu = View.GONE;
    /**
     * Static fields, so the values are shared by all instances of this fragment.
     */
    public static int resumePosition = -1;
    public static int totalItem = 0;
    private String currentPath = "";

    private String mSearchKey = null;

    private PickMode currentPickMode = PickMode.MODE_SINGLE_PICK;
    private ActionMode mActionMode = null;
    private ChromeCastManager mCastManager = null;

    private ListType mListType = ListType.LIST_WITH_LOGIN;

    private QCL_Server mNotLoginServer =null;

    private IThreadCallback mThreadCallback = new IThreadCallback() {
        @Override
        public void onCancelled() {
        }

        @Override
        public void onThreadCompleted(Object result, int resultCode, int threadId) {
        }

        @Override
        public void onThreadCompletedUI() {
        }

        @Override
        public void onThreadStart() {
        }
    };

    private enum PickMode {
        MODE_SINGLE_PICK,
        MODE_MULTI_PICK
    }

    //-----------------------------------------------------------------------------------------------------------------------------------------------------------+
    // [setFileList] : get file list, it need to check layer to call updateFolderView, use updateFileListLayout to update folder number and file number
    private void setFileList(ArrayList<FileItem> fileList, int Layer, boolean needRefresh, boolean showCancel) {
        // Assign the list before counting, because updateFileListLayout and updateFolderView run
        // later on the UI thread and read mFileList rather than the argument.
        mFileList = fileList;
        try {
            int folderNumber = 0;
            int fileNumber = 0;
            if (mFileList != null && mFileList.size() > 0) {
                for (FileItem item : mFileList) {
                    if (CommonResource.isFolderType(item.getType())) {
                        folderNumber++;
                    } else {
                        fileNumber++;
                    }
                }
            }
            updateFileListLayout(folderNumber, fileNumber);
            // The folder view is rebuilt only for a positive layer; a layer of 0 or less only
            // refreshes the counts and starts the sync.
            if(Layer > 0){
                updateFolderView();
            }
            OfflineItemRefresh(needRefresh, showCancel);
        } catch (Exception e) {
            DebugLog.log("Exception: " + e.toString());
        }
    }

    //-----------------------------------------------------------------------------------------------------------------------------------------------------------+
    // [updateFileListLayout]: update folder number and file number
    private void updateFileListLayout(final int folderNumber, final int fileNumber) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mActivity != null && !mActivity.isDestroyed()) {
                    String totalNumber = "";
                    // Singular names are used only for exactly 1. For example, 2 folders and 1
                    // file give "2 folders, 1 file". With 0 folders and 0 files the text stays
                    // empty.
                    if (folderNumber > 0) {
                        totalNumber = folderNumber + (folderNumber > 1 ? " " + mActivity.getResources().getString(R.string.folders) : " " + mActivity.getResources().getString(R.string.folder));
                        if (fileNumber > 0) {
                            totalNumber += ", " + fileNumber + (fileNumber > 1 ? " " + mActivity.getResources().getString(R.string.files) : " " + mActivity.getResources().getString(R.string.file));
                        }
                    } else if (fileNumber > 0) {
                        totalNumber = fileNumber + (fileNumber > 1 ? " " + mActivity.getResources().getString(R.string.files) : " " + mActivity.getResources().getString(R.string.file));
                    }
                    int list_size = 0;
                    if(mFileList != null){
                        list_size = mFileList.size();
                    }
                    // totalItem is static and shared by every instance. When it exceeds the loaded
                    // count, the label becomes "loaded/total" plus the "more" string. For example,
                    // 3 folders and 47 files with totalItem 120 give "50/120, " followed by that
                    // string.
                    if (totalItem <= list_size) {
                        mNumberofFiles.setText(totalNumber);
                        mNumberofFiles.setOnClickListener(null);
                        mNumberofFiles.setFocusable(false);
                    } else {
                        mNumberofFiles.setText(String.valueOf(fileNumber + folderNumber)+"/"+String.valueOf(totalItem)+", "+getString(R.string.menu_more));
                        mNumberofFiles.setFocusable(true);
                    }

                    mNumberofFiles.setPadding(0,10,0,0);
                }
            }
        });
    }
    //-----------------------------------------------------------------------------------------------------------------------------------------------------------+
    //[updateFolderView]: keep the link of parent folder and dispatch file list to listview and gridview
    private void updateFolderView() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mActivity != null && !mActivity.isDestroyed()) {
                    // Depth of the folder path. With a server set, the parent link shows from
                    // depth 1; without one, it shows only from depth 2.
                    int layer = CommonResource.getCurrentFolderPathLinkedList().size();
                    boolean showFolderLink = false;
                    if(mServer != null) {
                        if (layer > FIRST_LAYER_WITH_LOGIN) {
                            showFolderLink = true;
                        }
                    }else {
                        if (layer > SECOND_LAYER_WITH_LOGIN) {
                            showFolderLink = true;
                        }
                    }

                    if (mFileList != null) {
                        mFileListView.dropItemList();
                        boolean showCancelItem;
                        int pos = 0;
                        for (FileItem item : mFileList) {
                            String type = item.getType();
                            // pos must follow the index in mFileList, not the section, because
                            // selections are looked up by list position. It is therefore
                            // incremented for every item.
                            showCancelItem = getSelectItemPosition(pos) != null;
                            int deviceImgId = SystemConfig.getNasFileHashCode(item);
                            // section 0 holds folders, section 1 holds files
                            if (CommonResource.isFolderTypeOnList(type)) {
                                mFileListView.addItem(0, item.getName(), true, showFolderLink, item, showCancelItem, deviceImgId);
                            } else if (type.equals(CommonResource.FOLDER_TYPE_QSYNC_TEAM_SUB)) {
                                mFileListView.addItem(0, item.getTitle(), false, false, item, showCancelItem, deviceImgId);
                            } else if (type.equals(CommonResource.FOLDER_TYPE_QSYNC)) {
                                mFileListView.addItem(0, "Qsync", true, false, false, item, showCancelItem, deviceImgId);
                            }else if (type.equals(CommonResource.FOLDER_TYPE_QSYNC_TEAM)) {
                                mFileListView.addItem(0, getString(R.string.accepted_team_folder), false, false, false, item, showCancelItem, deviceImgId);
                            } else if (type.equals(CommonResource.FOLDER_TYPE_SHARE_FOLDER)) {
                                mFileListView.addItem(0, item.getFolderPath(), true, showFolderLink, item, showCancelItem, deviceImgId);
                            } else {
                                // Any type not matched above is placed in section 1 as a file.
                                mFileListView.addItem(1, item.getName(), true, true, item, showCancelItem, deviceImgId);
                            }
                            pos++;
                        }
                    } else {
                        mFileListView.dropItemList();
                    }
                    // The flag is true only when the list exists and holds at most 500 items,
                    // which includes an empty list.
                    mFileListView.notifyDataSetChanged(mFileList != null && mFileList.size() <= 500);
                    // Mode 1 is the list view and mode 0 the grid view.
                    mFileListView.setDisPlayMode(mListViewType ? 1 : 0);
                }
            }
        });
    }

    //-----------------------------------------------------------------------------------------------------------------------------------------------------------+
    // [OfflineItemRefresh]: get currentPath, and then start a quick sync for the file list
    private void OfflineItemRefresh(boolean needRefresh, boolean showCancel) {
        // This local shadows the field currentPath, so the path adjusted here is used only for the
        // sync and the field is left unchanged.
        String currentPath = CommonResource.getCurrentFolderPath();
        IServer ServerManage = (IServer)mActivity;
        if(SyncFileManager.getInstance(mActivity).getLoginServer() == null){
            // without a login server, drop the first path segment
            currentPath = currentPath.replaceFirst("^\\/([^\\/])+\\/", "/");
        }
        // Without a login server the first segment has been dropped, for example "/A/b/c" becomes
        // "/b/c"; a path such as "/A" with no slash after the segment is left as is.
        DebugLog.log("171025 - currentPath:" + currentPath);
        // Only these two list types start a sync; any other ListType value returns without
        // starting anything.
        switch (mListType){
            case LIST_WITH_LOGIN:
                TransferManager.getInstance().startAllTask(TransferStatusDefineValue.TypeCode.TYPE_SYNC_DOWNLOAD);
                // The logged-in case uses the activity's server and the current session; the path
                // without login below uses mNotLoginServer with no session.
                startQuickSync(this.getClass(), true, false, currentPath, mFileList, false, ServerManage.getServer(), session, showCancel, true, needRefresh ,mThreadCallback);
                break;
            case LIST_WITHOUT_LOGIN_L2:
                TransferManager.getInstance().startAllTask(TransferStatusDefineValue.TypeCode.TYPE_SYNC_DOWNLOAD);
                startQuickSync(this.getClass(), true, false, currentPath, mFileList, false, mNotLoginServer, null, showCancel, true, needRefresh ,mThreadCallback);
                break;
        }
    }

    public void requestDefaultFocus(){
        if(mListViewType)mListView.requestFocus();
        else mGridView.requestFocus();
    }

    /************************************************************************/

    @Override
    public boolean processBackPressed() {
        // The order matters: drawers, then search, then multi-pick, then folder levels. Each
        // returns true to consume the back press.
        if (mActivity instanceof IDrawerSetInfo) {
            if (((IDrawerSetInfo) mActivity).isDrawersOpen()) {
                ((IDrawerSetInfo) mActivity).closeDrawers();
                return true;
            }
        }
        if(isInSearchMode()){
            exitSearchMode();
            setStoredSearchKey(mSearchKey, mServer.getUniqueID());
            // A throwaway view tagged with Boolean false lets the refresh click handler be reused
            // outside a real click.
            View v = new View(mActivity);
            v.setTag(false);
            enterRefreshEvent.onClick(v);
            return true;
        }
        if (currentPickMode == PickMode.MODE_MULTI_PICK) {
            resetToSinglePickMode();
            return true;
        }
        // The resume position is cleared on every back press that gets past the multi-pick check.
        resumePosition = -1;
        if (!currentPath.equals("/") && !currentPath.equals("")) {
            resetToSinglePickMode();
        }
        // Pops one folder level. The list thread is chosen by the type of the folder being left: 1
        // for Qsync, 3 for a team subfolder, and 0 otherwise. The shared path is updated after the
        // pop.
        if (mLinkedCurrentFolderPath.size() > 0) {
            FolderInfo currentFolderInfo = com.zendavel.qsyncpro.common.CommonResource.getCurrentFolderInfo();
            if (currentFolderInfo != null) {
                String folderType = currentFolderInfo.getFolderType();
                refreshFlag = true;
                if (CommonResource.FOLDER_TYPE_QSYNC.equals(folderType)) {
                    mLinkedCurrentFolderPath.removeLast();
                    getFileListThread(1);
                } else if (CommonResource.FOLDER_TYPE_QSYNC_TEAM_SUB.equals(folderType)
                        ) {
                    mLinkedCurrentFolderPath.removeLast();
                    getFileListThread(3);
                }  else {
                    mLinkedCurrentFolderPath.removeLast();
                    getFileListThread(0);
                }
                CommonResource.setCurrentFolderPath(mLinkedCurrentFolderPath);
            }
            // Consumed even when no current folder info exists, in which case nothing is popped.
            return true;
        }
        // At the top level, stop the offline refresh and return false so the activity handles back
        // itself.
        cancelOfflineRefresh();
        return false;
    }
    /************************************************************************/

    private void showDLNAOptionMenu() {
        // The order of these entries fixes the indexes 0 to 3 in the switch below, so both must
        // change together.
        final ArrayAdapter<String> mOptionDialogAdapter = new ArrayAdapter<String>(mActivity, android.R.layout.select_dialog_item);
        mOptionDialogAdapter.add(getResources().getString(R.string.str_dialog_photo_file));
        mOptionDialogAdapter.add(getResources().getString(R.string.str_dialog_audio_file));
        mOptionDialogAdapter.add(getResources().getString(R.string.str_dialog_video_file));
        mOptionDialogAdapter.add(getResources().getString(R.string.str_dialog_dlna_control));

        AlertDialog.Builder mDLNAOptionDialogBuilder = new AlertDialog.Builder(mActivity);
        mDLNAOptionDialogBuilder.setTitle(getString(R.string.str_dialog_title_dlna));

        mDLNAOptionDialogBuilder.setAdapter(mOptionDialogAdapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {

                ArrayList<FileItem> fileList = new ArrayList<FileItem>();
                QCL_Server server = ((IServer) mActivity).getServer();
                Intent intentToMultMediaDevice = new Intent(mActivity, MultiMediaDeviceActivity.class);

                Bundle selectDeviceTypeBundle = new Bundle();
                selectDeviceTypeBundle.putString("MultiMediaDeviceType", "DLNA");

                intentToMultMediaDevice.putExtras(selectDeviceTypeBundle);
                intentToMultMediaDevice.putExtra("server", server);
                switch (item) {
                    case 0:
                        //add photo file list;
                        fileList = ListController.getMediaFileList(mFileList, CommonResource.PHOTO_TYPE);
                        if (fileList.size() > 0) {
                            MultiMediaDeviceActivity.setFileList(fileList);
                            startActivity(intentToMultMediaDevice);
                        } else {
                            // With no matching media in the current list, a non-cancelable warning
                            // is shown instead of opening the device list.
                            AlertDialog mConfirmDialog = new AlertDialog.Builder(mActivity).setCancelable(false).setTitle(R.string.warning)
                                    .setMessage(R.string.str_no_file_to_play)
                                    .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).create();
                            mConfirmDialog.show();
                        }
                        break;
                    case 1:
                        //add audio file list
                        fileList = ListController.getMediaFileList(mFileList, CommonResource.AUDIO_TYPE);
                        if (fileList.size() > 0) {
                            MultiMediaDeviceActivity.setFileList(fileList);
                            startActivity(intentToMultMediaDevice);
                        } else {
                            AlertDialog mConfirmDialog = new AlertDialog.Builder(mActivity).setCancelable(false).setTitle(R.string.warning)
                                    .setMessage(R.string.str_no_file_to_play)
                                    .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).create();
                            mConfirmDialog.show();
                        }
                        break;
                    case 2:
                        //add video file list
                        fileList = ListController.getMediaFileList(mFileList, CommonResource.VIDEO_TYPE);
                        if (fileList.size() > 0) {
                            MultiMediaDeviceActivity.setFileList(fileList);
                            startActivity(intentToMultMediaDevice);
                        } else {
                            AlertDialog mConfirmDialog = new AlertDialog.Builder(mActivity).setCancelable(false).setTitle(R.string.warning)
                                    .setMessage(R.string.str_no_file_to_play)
                                    .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).create();
                            mConfirmDialog.show();
                        }
                        break;
                    case 3:
                        // Device control starts with the empty list created above.
                        MultiMediaDeviceActivity.setFileList(fileList);
                        startActivity(intentToMultMediaDevice);
                        break;
                }
                // The option dialog closes after every choice, including when the warning dialog
                // is shown.
                dialog.dismiss();
            }
        });

        mDLNAOptionDialogBuilder.create().show();
    }

    /************************/
    public void ShowHideUpperMenu(int visibility){
        showUpperMenu = visibility;
    }

    /***********************/
    private void showMultiSelectMode(boolean isSingleAction) {
        // Pull-to-refresh is disabled while selecting and is enabled again in
        // showSingleSelectMode.
        mRefreshListLayout.setEnabled(false);
        if(mFileListView != null){
            mFileListView.setActionMode(true);
        }
        ((RelativeLayout)mRootView.findViewById(R.id.filterLayout)).setVisibility(View.GONE);
        ShowHideUpperMenu(View.GONE);
        mActionMode = ((QBU_Toolbar) mActivity).startSupportActionMode(mActionModeCallback);
        // The initial count is 1 when entering through a single action and 0 otherwise.
        selectCountChanged(isSingleAction?1:0);
    }

    /***************************/
    private  void showSingleSelectMode() {
        mRefreshListLayout.setEnabled(true);
        // Leaving multi-select clears both the selected and the offline-marked positions.
        cleanSelectItemPosition();
        cleanItemAsOfflinePosition();
        mIsSelectAll = false;
        if (mActionMode != null) {
            mActionMode.invalidate();
            mActionMode.setTitle(null);
            mFileListView.setActionMode(false);
            mActionMode.finish();
        }
        try {
            // The views are looked up lazily in case they are not yet bound.
            if (mListView == null) {
                mListView = (ListView) mRootView.findViewById(R.id.MediaCenterListView);
            }
            mListView.setLongClickable(true);
            mListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
            // Setting the same adapter again makes the view rebuild its rows without the selection
            // state.
            mListView.setAdapter(mListView.getAdapter());
            mListView.setOnItemClickListener(singleEvent);
            mListView.setOnItemSelectedListener(itemListOnItemSelected);
            mListView.setItemsCanFocus(true);
            if (mGridView == null) {
                mGridView = (GridView) mRootView.findViewById(R.id.MediaCenterGridView);
            }
            mGridView.setLongClickable(true);
            mGridView.setChoiceMode(ListView.CHOICE_MODE_NONE);
            mGridView.setAdapter(mGridView.getAdapter());
            mGridView.setOnItemClickListener(singleEvent);
            mGridView.setOnItemSelectedListener(itemListOnItemSelected);

            if (currentPath.equals("/") || currentPath.equals("")) {
            } else {

            }
            ShowHideUpperMenu(View.GONE);
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    private void pickModeClickProcess(boolean isSelectAll, boolean isSingleAction) {
        // An empty or missing list leaves the pick mode unchanged.
        if(mFileList==null || mFileList.size()<1)
            return;
        // Each call toggles between single and multi pick.
        switch (currentPickMode) {
            case MODE_SINGLE_PICK:
                currentPickMode = PickMode.MODE_MULTI_PICK;
                showMultiSelectMode(isSingleAction);
                break;
            case MODE_MULTI_PICK:
                currentPickMode = PickMode.MODE_SINGLE_PICK;
                showSingleSelectMode();
                break;
        }
        // hide soft keyboard
        if (imm.isActive() == true)
            imm.hideSoftInputFromWindow(((EditText) mRootView.findViewById(R.id.filter_edit)).getWindowToken(), 0);
    }

    private void resetToSinglePickMode() {
        // When the list view is absent or the list is empty, the pick mode stays as it is,
        // including multi pick.
        if(mListView == null)   return;
        if(mFileList==null || mFileList.size()<1)
            return;
        currentPickMode = PickMode.MODE_SINGLE_PICK;
        showSingleSelectMode();
    }

    private void updateUpperMenuStatus() {
        // Toggles between VISIBLE and GONE. Any other value, such as INVISIBLE, becomes VISIBLE.
        showUpperMenu = showUpperMenu == View.VISIBLE ? View.GONE : View.VISIBLE;
        ShowHideUpperMenu(showUpperMenu);
    }

    private void gotoPhotoPlayer() {
        if (currentFile == null) {
            return;
        }
        // The player receives only the photos from the current list, with currentFile as the
        // starting item. The list is set before the activity starts.
        ArrayList<FileItem> photoList = ListController.getPhotoList(mFileList);
        PhotoPlayerActivity.setPhotoList(photoList, currentFile);
        String serverUniqueID = currentFile.getServerUniqueId();
        if(mPhotoPlayerManager!=null)
            mPhotoPlayerManager.playbackSongList(photoList, currentFile, mCastManager.isApplicationConnected(), serverUniqueID, 1);
        Intent intent = new Intent();
        intent.setClass(mActivity, PhotoPlayerActivity.class);
        startActivity(intent);
    }

}
