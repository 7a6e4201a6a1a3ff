/*
 * Fills a remote folder picker for one server. The top level is built from that server's sync pair
 * folders, leaving out team folder pairs. Opening a subfolder, or going up past the top level,
 * runs a background GetFolderListThread that fetches the folder list through a server session.
 * That thread clears and refills the shared mFolderList, then posts the view refresh to the UI
 * thread. The paths "/home/.Qsync/" and "/.Qtf_TeamFolder" get special handling throughout: the
 * Qsync folder also lists an accepted team folders entry, and the team folder path is listed
 * through TeamFolderManager instead of a normal folder listing.
 */
package com.zendavel.qsyncpro.common.FolderSelector;

import android.content.DialogInterface;

import androidx.annotation.Nullable;

import com.google.common.collect.ComparisonChain;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.commonType.PairFolderInfo;
import com.zendavel.qsyncpro.controller.ListController;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncPairManager;
import com.zendavel.qsyncpro.nasfilelist.IThreadCallback;
import com.zendavel.qsyncpro.nasfilelist.TeamFolderManager;
import com.zendavel.qsyncpro.transferstatus.SessionManager;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Stack;

public class FolderSelectorFragmentRemote extends FolderSelectorFragmentAbs
{
    /**
     * Each navigation direction keeps its own worker. A worker is replaced only once it has
     * finished, and the progress dialog's dismiss listener interrupts it.
     */
    private GetFolderListThread mGetSubFolderListThread;
    private GetFolderListThread mGetParentFolderListThread;

    @Override
    int getLayoutId()
    {
        return R.layout.folder_selector_layout;
    }

    @Override
    boolean isShowAddFolderIcon()
    {
        return false;
    }

    @Override
    void onAddFolder()
    {

    }

    @Override
    void onLongClickListItem()
    {

    }

    @Override
    void init()
    {
        if(mFileListView != null)
        {
            // Rows are bound by ViewHolderRemoteDir, which picks special icons for the Qsync and
            // team folder paths. Nothing is registered if the list view does not exist yet.
            mFileListView.registerCustomViewType(0, 1, R.layout.hd_folder_listview_item, ViewHolderRemoteDir.class);
        }
    }

    @Override
    String getDialogTitle()
    {
        return mActivity.getString(R.string.selectFolder);
    }

    @Override
    String getBreadCrumbRootDisplayText()
    {
        return "/";
    }

    @Override
    boolean getRootList(String serverUniqueID)
    {
        // Entries are appended to mFolderList without clearing it first, so a caller that rebuilds
        // the top level must clear the list beforehand, as onCLickParentFolder does.
        ArrayList<PairFolderInfo> pairFolderInfoList = FolderSyncPairManager.getInstance(mActivity).getPairFolderInfoList(serverUniqueID);

        for (PairFolderInfo pairFolderInfo:pairFolderInfoList)
        {
            if(pairFolderInfo.isTeamFolder == true)
            {
                continue;
            }

            String displayDir = TeamFolderManager.getInstance().getAcceptTeamFolderPathToDisplayPath(mActivity,serverUniqueID,true,pairFolderInfo.remotePath);
            String realPath = pairFolderInfo.remotePath;
            String displayName;
            // The Qsync home folder is shown as "/Qsync" with the name "Qsync". For other
            // Qsync-prefixed paths, replaceFirst turns a display dir such as "/home/.Qsync/Docs/"
            // into "/Qsync/Docs/", and the display dir also becomes the name.
            if(realPath.equals("/home/.Qsync/"))
            {
                displayDir = SyncUtils.formatDir("/Qsync");
                displayName = "Qsync";
            }
            else
            {
                if(TeamFolderManager.isQsyncPrefix(pairFolderInfo.remotePath))
                {
                    displayDir = displayDir.replaceFirst("/home/.Qsync/","/Qsync/");
                }
                displayName = displayDir;
            }
            FolderInfo tempFolderInfo = new FolderInfo(displayDir, displayName, pairFolderInfo.remotePath, pairFolderInfo.remotePath,"Folder");
            // The flag is the comparator's tie-breaker, so this entry sorts ahead of another entry
            // with the same display dir.
            if(pairFolderInfo.remotePath.equals("/home/.Qsync/"))
            {
                tempFolderInfo.setQsyncFolder(true);
            }
            mFolderList.add(tempFolderInfo);
        }

        // The list is sorted before the view is updated. The method returns true even when the
        // server has no pairs and the list stays empty.
        Collections.sort(mFolderList, mComparator);
        updateFolderView(true, null, mFolderList);
        return true;
    }

    @Override
    boolean onClickSubFolder(FolderInfo selectFolderInfo)
    {
        // onThreadStart and onThreadCompletedUI are called from the worker's run(), so the view
        // update is posted with runOnUiThread. Dismissing the progress dialog interrupts the
        // worker, which cancels its request.
        IThreadCallback tempIThreadCallback = new IThreadCallback()
        {
            @Override
            public void onThreadStart()
            {
                showProgressDialog(true, false, true, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(final DialogInterface dialog) {
                        if(mGetSubFolderListThread != null)
                        {
                            mGetSubFolderListThread.interrupt();
                        }
                    }
                });
            }

            @Override
            public void onThreadCompleted(Object result, int offset, int limit)
            {

            }

            @Override
            public void onCancelled()
            {

            }

            @Override
            public void onThreadCompletedUI()
            {
                runOnUiThread(new IRunOnUiThreadCallback()
                {
                    @Override
                    public void run()
                    {
                        updateFolderView(true, selectFolderInfo, mFolderList);
                        showProgressDialog(false, false, true, null);
                    }
                });
            }
        };

        // A Thread object cannot be started twice, so a new one is made when none exists or the
        // previous one has ended. If the previous one is still alive, it only gets new parameters
        // through setParam and is not started again.
        if (mGetSubFolderListThread == null || !mGetSubFolderListThread.isAlive()) {
            mGetSubFolderListThread = new GetFolderListThread("GetFolderListThread");
        }
        mGetSubFolderListThread.setParam(mServerUniqueId, selectFolderInfo, tempIThreadCallback);
        if (mGetSubFolderListThread.getState() == Thread.State.NEW ||
                mGetSubFolderListThread.getState() == Thread.State.TERMINATED) {
            mGetSubFolderListThread.start();
        }

        return true;
    }

    @Override
    boolean onCLickParentFolder(FolderInfo selectFolderInfo)
    {
        IThreadCallback tempIThreadCallback = new IThreadCallback()
        {
            @Override
            public void onThreadStart()
            {
                showProgressDialog(true, false, true, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(final DialogInterface dialog) {
                        if(mGetParentFolderListThread != null)
                        {
                            mGetParentFolderListThread.interrupt();
                        }
                    }
                });
            }

            @Override
            public void onThreadCompleted(Object result, int offset, int limit)
            {

            }

            @Override
            public void onCancelled()
            {

            }

            @Override
            public void onThreadCompletedUI()
            {
                runOnUiThread(new IRunOnUiThreadCallback()
                {
                    @Override
                    public void run()
                    {
                        updateFolderView(false, selectFolderInfo, mFolderList);
                        showProgressDialog(false, false, true, null);
                    }
                });
            }
        };


        // With a null stack or a stack of exactly one entry, the picker is back at the top, so the
        // paired root folders are rebuilt locally. Any other size, including an empty non-null
        // stack, fetches the parent listing from the server.
        Stack<FolderInfo> folderInfoStack = getFolderFileListInterface().getFolderInfoStack();
        int numOfStack = folderInfoStack == null ? 0 : folderInfoStack.size();
        if (folderInfoStack != null &&
                numOfStack != 1) {

            if (mGetParentFolderListThread == null || !mGetParentFolderListThread.isAlive()) {
                mGetParentFolderListThread = new GetFolderListThread("getParentFolderList");
            }
            mGetParentFolderListThread.setParam(mServerUniqueId, selectFolderInfo, tempIThreadCallback);
            if (mGetParentFolderListThread.getState() == Thread.State.NEW ||
                    mGetParentFolderListThread.getState() == Thread.State.TERMINATED) {
                mGetParentFolderListThread.start();
            }
        }
        else{
            // Back at the top level: rebuild the list of paired root folders
            mFolderList.clear();
            getRootList(mServerUniqueId);
        }

        return true;
    }

    /**
     * Maps a folder to the one above it. Anything whose real path starts with "/.Qtf_TeamFolder"
     * goes up to the Qsync folder. A team folder root goes up to the accepted team folders entry.
     * Any other folder has its display dir and real path replaced by their parents. A null input
     * gives null.
     */
    @Override
    FolderInfo getCustomProcessFolderUpLayer(@Nullable FolderInfo rootFolderInfo)
    {
        FolderInfo rtv = null;
        if(rootFolderInfo != null)
        {
            String realPath = rootFolderInfo.getRealPath();
            if(realPath.startsWith("/.Qtf_TeamFolder"))
            {
                // The accepted team folder list sits under the Qsync folder
                rtv = new FolderInfo("/Qsync/", "Qsync",
                        "/home/.Qsync/", "/home/.Qsync/",
                        "Folder");
            }
            else if (TeamFolderManager.isTeamFolderQTFRoot(realPath))
            {
                String title = getString(R.string.accepted_team_folder);
                String displayPath = "/Qsync/" + getString(R.string.accepted_team_folder)+ "/";
                rtv = new FolderInfo(displayPath, title,
                        "/.Qtf_TeamFolder", "/.Qtf_TeamFolder",
                        "Folder");
            }
            else
            {
                // The passed FolderInfo is changed in place rather than copied, so the caller's
                // object now points at the parent folder.
                rtv = rootFolderInfo;
                rtv.setDisplayDir(getParentFolderDir(rtv.getDisplayDir()));
                rtv.setRealPath(getParentFolderDir(realPath));
            }
        }
        else
        {
            rtv = null;
        }

        return rtv;
    }

    /**
     * Worker that lists one folder. mCancel is set by interrupt() and checked once per listed
     * item. mCtx is handed to the listing calls so that interrupt() can cancel a request that is
     * already running.
     */
    private final class GetFolderListThread extends Thread {
        private String serverUniqueId;
        private FolderInfo selectFolderInfo;
        private IThreadCallback iThreadCallback;
        private boolean mCancel;
        private QBW_CommandResultController mCtx = new QBW_CommandResultController();

        public GetFolderListThread(String threadName)
        {
            super(threadName);
        }

        public void setParam(String serverUniqueId, FolderInfo selectFolderInfo, IThreadCallback iThreadCallback)
        {
            this.serverUniqueId = serverUniqueId;
            this.selectFolderInfo = selectFolderInfo;
            this.iThreadCallback = iThreadCallback;
            // The cancel flag is reset so that a worker given new parameters does not stop at once
            // because of an earlier interrupt.
            mCancel = false;
        }

        public void run()
        {
            super.run();

            if (iThreadCallback != null) {
                iThreadCallback.onThreadStart();
            }

            QCL_Server tempServer = (new QBW_ServerController(getContext())).getServer(serverUniqueId);

            QCL_Session session = SessionManager.getSingletonObject().acquireSession(tempServer, new QBW_CommandResultController());
            String realPath = selectFolderInfo.getRealPath();
            ArrayList<FileItem> fileList = null;
            // Accepted team folders are listed through TeamFolderManager, and the result is also
            // saved to its preferences for this server.
            if (selectFolderInfo.getRealPath().equals("/.Qtf_TeamFolder"))
            {
                fileList =  TeamFolderManager.getInstance().getAcceptTeamFolderList(mActivity, session, "", mCtx);
                TeamFolderManager.getInstance().updateAcceptTeamFolderPref(mActivity,session.getServer().getUniqueID(),fileList);
            }
            else
            {
                fileList = ListController.getFolderList(getContext(), session, realPath, null, true, mCtx);
            }

            // The shared list is emptied on this worker thread. The UI reads the list again only
            // after onThreadCompletedUI posts the refresh.
            mFolderList.clear();

            String displayDir = selectFolderInfo.getDisplayDir();

            // The Qsync folder also lists the accepted team folders entry
            if(selectFolderInfo.getRealPath().equals("/home/.Qsync/"))
            {
                // The name passed here (held in realPath2) is the accepted team folder label, and
                // both path arguments are "/.Qtf_TeamFolder". Opening this entry therefore takes
                // the team folder branch above.
                String displayPath = SyncUtils.formatPath (true, "/Qsync/", getString(R.string.accepted_team_folder));
                String realPath2 = getString(R.string.accepted_team_folder);
                FolderInfo tempFolderInfo = new FolderInfo(displayPath,realPath2, "/.Qtf_TeamFolder", "/.Qtf_TeamFolder","Folder");

                mFolderList.add(tempFolderInfo);
            }

            // A null or empty result leaves only the optional team folder entry. The completion
            // callback below still fires in that case.
            if (fileList != null && fileList.size() > 0) {
                for (FileItem fileItem : fileList) {
                    // On cancel the loop stops adding items, but the completion callback still
                    // runs, so the view shows whatever was added so far.
                    if (mCancel) {
                        break;
                    }

                    realPath = fileItem.getName();
                    // The display path is the selected folder's display dir joined with the item
                    // name, and the second FolderInfo argument is the bare name.
                    String displayPath = SyncUtils.formatPath(true, SyncUtils.formatDir(displayDir), fileItem.getName());

                    String realPath2 = fileItem.getName();
                    String realPath3;
                    // A team sub-folder item uses its target path on its own, while any other item
                    // joins its target path with its name.
                    if(fileItem.getType().equals(CommonResource.FOLDER_TYPE_QSYNC_TEAM_SUB))
                    {
                        realPath3 = SyncUtils.formatDir(fileItem.getTargetPath());
                    }
                    else
                    {
                        realPath3 = SyncUtils.formatPath(true, SyncUtils.formatDir(fileItem.getTargetPath()), fileItem.getName());
                    }
                    FolderInfo tempFolderInfo = new FolderInfo(displayPath, realPath, realPath2, realPath3,"Folder");

                    mFolderList.add(tempFolderInfo);
                }
            }

            if (iThreadCallback != null) {
                iThreadCallback.onThreadCompletedUI();
            }
        }

        /**
         * Setting the flag and cancelling mCtx in addition to the normal interrupt lets the loop
         * stop early and the pending request end.
         */
        public void interrupt() {
            super.interrupt();
            mCancel = true;
            if (mCtx != null) {
                mCtx.cancel();
            }
        }
    }

    // Sorts by display path; on equal paths the Qsync folder comes first
    private Comparator<FolderInfo> mComparator =  new Comparator<FolderInfo>() {
        @Override
        public int compare(FolderInfo folderInfo, FolderInfo t1) {
            return ComparisonChain.start()
                    .compare(folderInfo.getDisplayDir(),t1.getDisplayDir())
                    .compareTrueFirst(folderInfo.isQsyncFolder(), t1.isQsyncFolder())
                    .result();
        }
    };

    @Override
    void OnNotifyDataEndReached(int position) {

    }
}
