/*
 * Folder selector for local storage. The root level lists the local folders of the sync pairs for
 * the given server, skipping team folders, and shows the internal storage root under a readable
 * name. Opening a folder or going up lists its subdirectories on a new thread and passes them to
 * updateFolderView on the UI thread. Going up from the first level below root reloads the root
 * list instead. Adding folders and paging are not used.
 */
package com.zendavel.qsyncpro.common.FolderSelector;

import androidx.annotation.Nullable;

import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.commonType.PairFolderInfo;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncPairManager;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.sdcard.QCL_SAFFunc;

import java.io.File;
import java.util.ArrayList;
import java.util.Stack;

public class FolderSelectorFragmentLocal extends FolderSelectorFragmentAbs{

    @Override
    int getLayoutId() {
        return R.layout.folder_selector_layout;
    }

    @Override
    String getDialogTitle() {
        return mActivity.getString(R.string.selectFolder);
    }

    @Override
    void init() {
        if (mFileListView != null) {
            // Runs after initFolderView in the base onStart, so mFileListView has already been
            // looked up by then.
            mFileListView.registerCustomViewType(0, 1, R.layout.hd_folder_listview_item, ViewHolderLocalDir.class);
        }
    }

    @Override
    boolean getRootList(String serverUniqueId) {
        ArrayList<PairFolderInfo> pairLocalList = FolderSyncPairManager.getInstance(mActivity).getPairFolderInfoLocalList(serverUniqueId);
        String internalStorageRoot = QCL_SAFFunc.getInternalStorageRoot();
        for(PairFolderInfo pairFolderInfo : pairLocalList) {
            if (pairFolderInfo.isTeamFolder) {
                continue;
            }
            // Every occurrence of the internal storage root R is swapped for the label, so R/DCIM
            // shows as that label followed by /DCIM; the same text serves as both display dir and
            // name.
            String displayPath = pairFolderInfo.localPath.replace(internalStorageRoot, mActivity.getString(R.string.internal_storage));
            String realPath = pairFolderInfo.localPath;
            FolderInfo folderInfo = new FolderInfo(displayPath, displayPath, realPath, realPath, "Folder");
            mFolderList.add(folderInfo);
        }
        // A null folder clears the stack, so this shows the root level. mFolderList is appended to
        // here, not cleared; onCLickParentFolder clears it before calling.
        updateFolderView(true, null, mFolderList);
        return true;
    }

    @Override
    void onLongClickListItem() {
    }

    @Override
    boolean onClickSubFolder(final FolderInfo selectFolderInfo) {
        // The file system is read off the UI thread, and the result is applied through
        // runOnUiThread, which skips it if the activity is gone by then.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String displayPath;
                String selectFolderRealPath = selectFolderInfo.getRealPath();
                final QCL_File dir = new QCL_File(mActivity, selectFolderRealPath);
                final ArrayList<FolderInfo> folderList = new ArrayList<>();

                String folderName;
                displayPath = selectFolderInfo.getDisplayDir();
                FolderInfo folderInfo = null;
                // A missing folder or a null listing still moves into the folder, just with no
                // rows.
                if (dir.exists()) {
                    File[] files = dir.listFiles();
                    if (files != null) {
                        for (File file : files) {
                            if (file.isDirectory()) {
                                folderName = file.getName();
                                // A child's display path is built from the parent's display dir
                                // plus its name, and its real path from SyncUtils.formatDir of the
                                // file path.
                                folderInfo = new FolderInfo(SyncUtils.formatPath(true, displayPath, folderName), folderName, file.getName(), SyncUtils.formatDir(file.getPath()), "Folder");
                                folderList.add(folderInfo);
                            }
                        }
                    }
                }
                runOnUiThread(new IRunOnUiThreadCallback() {
                    @Override
                    public void run() {
                        mFolderList.clear();
                        mFolderList.addAll(folderList);
                        // Pushes the selected folder, making it the new top of the stack.
                        updateFolderView(true, selectFolderInfo, mFolderList);
                    }
                });
            }
        }).start();


        // Returns false whatever happens, because the listing finishes later on the worker thread.
        return false;
    }

    @Override
    boolean onCLickParentFolder(final FolderInfo info) {
        mFolderList.clear();
        Stack<FolderInfo> sFolderInfo = getFolderFileListInterface().getFolderInfoStack();
        // A stack of size 1 means the current level is the first below root, so going up shows the
        // root list, which also clears the stack.
        if (sFolderInfo == null || sFolderInfo.size() == 1) {
            getRootList(mServerUniqueId);
        }
        else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // By this point processFolderUpLayer has already cut the paths in info to the
                    // parent, so this lists the parent level.
                    String realPath = info.getRealPath();
                    final QCL_File dir = new QCL_File(mActivity, realPath);
                    String displayPath = info.getDisplayDir();
                    final ArrayList<FolderInfo> folderList = new ArrayList<>();
                    FolderInfo folderInfo = null;
                    String folderName;
                    if (dir.exists()) {
                        File[] files = dir.listFiles();
                        if (files != null) {
                            for (File file : files) {
                                if (file.isDirectory()) {
                                    folderName = file.getName();
                                    folderInfo = new FolderInfo(SyncUtils.formatPath(true, displayPath, folderName), folderName, file.getName(), SyncUtils.formatDir(file.getPath()), "Folder");
                                    folderList.add(folderInfo);
                                }
                            }
                        }
                    }
                    runOnUiThread(new IRunOnUiThreadCallback() {
                        @Override
                        public void run() {
                            mFolderList.clear();
                            mFolderList.addAll(folderList);
                            // false pops the top of the stack, and info becomes the current
                            // folder.
                            updateFolderView(false, info, mFolderList);
                        }
                    });
                }
            }).start();
        }
        return false;
    }

    @Override
    void onAddFolder() {
        //not support
    }

    @Override
    boolean isShowAddFolderIcon() {
        return false;
    }

    @Override
    FolderInfo getCustomProcessFolderUpLayer(@Nullable FolderInfo info) {
        // null makes the base class cut the current folder's display and real paths to their
        // parent in place.
        return null;
    }

    @Override
    String getBreadCrumbRootDisplayText() {
        // The breadcrumb shows "/" at the root level.
        return "/";
    }

    @Override
    void OnNotifyDataEndReached(int positionStart) {
    }
}
