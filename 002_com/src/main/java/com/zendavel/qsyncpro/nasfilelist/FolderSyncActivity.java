package com.zendavel.qsyncpro.nasfilelist;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.lanmetro.base.ui.activity.fragment.slidemenudata.SlideMenuItem;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.zendavel.qsyncpro.InitialSetup.PairFolderManageFragmentInit;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.IntentDef;
import com.zendavel.qsyncpro.common.SystemConfig;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.settings.SettingsManager;
import com.zendavel.qsyncpro.transferstatus.SyncFileManager;

import java.io.File;
import java.util.ArrayList;

/**
 * The main screen after login: the drawer of CommonDrawerActivity with Link Status first. The
 * drawer's local group lists the paired local folders and its remote group the NAS share folders;
 * the fragments that list them hand the same lists here (setRootfileList, setRemoteRootfileList),
 * so that a click on the n-th child opens the n-th folder.
 */
public class FolderSyncActivity extends NasFileListHD {

    private ArrayList<FileItem> mRootFileList = new ArrayList<FileItem>();
    private ArrayList<FileItem> mRemoteRootFileList = new ArrayList<FileItem>();

    /**
     * Link Status, and on top of it the first-run pairing screens when the login asked for the
     * initial setup (InitialSetup extra) and this NAS has no folder pair yet.
     */
    @Override
    protected void openStartScreen() {
        if (SelServer != null) {
            // This server is the current login, as the folder sync screen makes it: the offline
            // and sync screens read it from SyncFileManager, and the link status its settings entry.
            SystemConfig.setCurrentLoginServer(this, SelServer.getUniqueID(), true);
            SyncFileManager.getInstance(this).setLoginServer(SelServer);
            SettingsManager.getInstance().initServerPref(this, SelServer.getUniqueID());
        }
        setMainSlideMenuItemSelected();
        replaceFragmentToMainContainer(new LinkStatusFragment());

        Intent intent = getIntent();
        if (SelServer != null && intent.getBooleanExtra(IntentDef.InitialSetup, false)
                && FolderSyncPairManager.getInstance(this).getPairFolderCount(SelServer.getUniqueID()) == 0) {
            addFragmentToMainContainer(new PairFolderManageFragmentInit(), true);
        }
    }

    public void setRootfileList(ArrayList<FileItem> fileList) {
        mRootFileList = fileList != null ? fileList : new ArrayList<FileItem>();
    }

    public void setRemoteRootfileList(ArrayList<FileItem> fileList) {
        mRemoteRootFileList = fileList != null ? fileList : new ArrayList<FileItem>();
    }

    /**
     * The paired-folder screens start their add and edit screens through this activity
     * (getActivity().startActivityForResult): the results go on to the fragment shown, as in
     * GlobalSettingsActivity. The chooser result QBU_Toolbar already passes on.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getVisibleFragmentFromMainContainer();
        if (requestCode != ACTIVITY_RESULT_CHOOSER && fragment instanceof QBU_BaseFragment) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void processDelaySlideMenuClick(SlideMenuItem item) {
        // The group headers open the roots: the local one the paired folders, the remote one the
        // NAS share list, whose listing fills the remote group. Children carry their list index
        // as id; fixed items have negative ids.
        if (item.mId == DRAWER_LEFT_LOCAL_NAME) {
            setActionBarTitle(R.string.folder_sync);
            replaceFragmentToMainContainer(new FolderSyncFragment());
        } else if (item.mId == DRAWER_LEFT_HOST_NAME) {
            setActionBarTitle(R.string.my_nas);
            replaceFragmentToMainContainer(createNasFileListFragment(null));
        } else if (item.mId >= 0 && item.mBtnId == GROUP_INDEX_LOCAL_FOLDER_LIST && item.mId < mRootFileList.size()) {
            // The folder scanner opens a top-level folder from its parent and name; the display
            // path is the folder's name below the scanner root.
            File folder = new File(mRootFileList.get(item.mId).getLocalPath());
            ArrayList<String> gotoPath = new ArrayList<String>();
            gotoPath.add(folder.getParent());
            gotoPath.add(folder.getName());
            gotoPath.add(folder.getAbsolutePath());
            gotoPath.add(null);
            Bundle args = new Bundle();
            args.putStringArrayList("FolderSyncActivity.GotoPath", gotoPath);
            FolderSyncFragment fragment = new FolderSyncFragment();
            fragment.setArguments(args);
            setActionBarTitle(R.string.folder_sync);
            replaceFragmentToMainContainer(fragment);
        } else if (item.mId >= 0 && item.mBtnId == GROUP_INDEX_REMOTE_FOLDER_LIST && item.mId < mRemoteRootFileList.size()) {
            FileItem folder = mRemoteRootFileList.get(item.mId);
            // The Qsync folder lives under the home folder; a share folder is named by its path.
            String path = CommonResource.FOLDER_TYPE_QSYNC.equals(folder.getType()) ? "/home/.Qsync" : "/" + folder.getFolderPath();
            setActionBarTitle(R.string.my_nas);
            replaceFragmentToMainContainer(createNasFileListFragment(path));
        } else {
            super.processDelaySlideMenuClick(item);
        }
    }
}
