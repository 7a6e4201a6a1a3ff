/*
 * Lets the user choose which remote folders under one starting path take part in sync, by showing
 * them as a checkable tree and turning the choice into black-list entries. onStart reads the start
 * path from the intent, and init builds the tree view and submits a pool job that adds that path
 * as the root node. Opening a node submits a job that pages through the remote listing and adds
 * its subfolders, each checked only if it is not black-listed and its parent is checked. Saving
 * compares every tree item with the black list on the UI thread, then a background thread either
 * accepts team folders and rescans re-enabled folders, or clears date records and disables pair
 * folders for newly excluded ones. The tree view, thread pool and progress dialog are shared
 * between the UI thread and the pool jobs.
 */
package com.zendavel.qsyncpro.nasfilelist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.zendavel.qsyncpro.QsyncAnnotation;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonActionBarActivity;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.SystemConfig;
import com.zendavel.qsyncpro.common.naturalSort.NaturalOrderComparator;
import com.zendavel.qsyncpro.common.treeView.BranchViewBinder;
import com.zendavel.qsyncpro.common.treeView.LeafViewBinder;
import com.zendavel.qsyncpro.common.treeView.RootViewBinder;
import com.zendavel.qsyncpro.commonType.EnumUtil;
import com.zendavel.qsyncpro.commonType.PairFolderInfo;
import com.zendavel.qsyncpro.controller.ListController;
import com.zendavel.qsyncpro.database.KeepFileDateTimeDatabaseManager;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.transferstatus.SessionManager;
import com.zendavel.qsyncpro.transferstatus.SyncFileManager;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.lanmetro.base.ui.widget.treeview.QBU_BranchNode;
import com.lanmetro.base.ui.widget.treeview.QBU_TreeNode;
import com.lanmetro.base.ui.widget.treeview.QBU_TreeView;
import com.lanmetro.base.ui.widget.treeview.QBU_TreeViewBinder;
import com.lanmetro.base.ui.widget.treeview.QBU_TreeViewInterface;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.threadpool.QCL_ThreadPool;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public final class PairFolderSelectSyncActivity extends CommonActionBarActivity {

    /**
     * Intent extra key for the remote path that becomes the tree's single root; when the extra is
     * absent, mStartPath keeps its empty default.
     */
    public static final String INTENT_START_PATH = "PairFolderSelectSyncActivity.start_path";
    /**
     * Set at the end of init so that onStart, which runs again each time the activity returns to
     * the foreground, builds the views and submits the root job only once.
     */
    private boolean mIsInit = false;

    private QBU_TreeView mTreeView;
    private RecyclerView recyclerView;
    /**
     * Pool for the tree-loading jobs; it is created lazily in init and recreated in
     * toggleClickOpen whenever it is null or shut down.
     */
    private QCL_ThreadPool mThreadPool = null;

    private String mStartPath = "";

    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        setActionBarDisplayHomeAsUpEnabled(true);
        this.mActionBar.setTitle(R.string.selective_synchronization);
        return true;
    }

    @Override
    protected int getIdMainContentLayout() {
        return R.layout.activity_pair_folder_select_sync;
    }

    @Override
    protected boolean processBackPressed() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops every node from the tree when the activity is destroyed; the null check covers
        // destruction before init ran.
        if(mTreeView != null){
            mTreeView.removeAllTreeNode();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The start path is read before init because init passes it to the root job.
        Intent intent = getIntent();
        if(intent != null){
            if(intent.hasExtra(INTENT_START_PATH)){
                mStartPath = intent.getStringExtra(INTENT_START_PATH);
            }
        }
        init();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_pair_folder_add_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId())
        {
            // The menu save action reuses the done button's listener; passing null works because
            // onClick never reads its view argument.
            case R.id.action_save:
                mSelectDoneOnclickListener.onClick(null);
                break;
            case android.R.id.home:
                finish();
                break;
        }

        // Every item is reported as handled, including ids other than these two.
        return true;
    }

    private Button mSelectDoneOkButton = null;
    /**
     * Turns the tree's check states into black-list changes and then closes the screen. The
     * black-list edits happen here on the UI thread, so they are in place before the background
     * work starts and do not depend on it completing.
     */
    private View.OnClickListener mSelectDoneOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String serverUniqueId = SystemConfig.getCurrentLoginServer(getApplicationContext());
            ArrayList<String> newCheckedRootList = new ArrayList<>();
            ArrayList<String>newCheckedList = new ArrayList<>();
            // Items from getItemDataList(true) are treated as checked: any that is still
            // black-listed is removed from the list and recorded for re-enabling, and its pair
            // folder's remote path, when one exists, is kept as a rescan root.
            for(Object o: mTreeView.getItemDataList(true)){
                String path = getObjectItemPath((FileItem)o);
                boolean isPathInDb = FilterDirManager.getInstance(mActivity).isPathInBlackList(serverUniqueId, path, false);
                if(isPathInDb) {// need delete from db
                    PairFolderInfo info = FolderSyncPairManager.getInstance(mActivity).searchPairFolderInfo(serverUniqueId, path);
                    if(info != null){
                        newCheckedRootList.add(info.remotePath);
                    }
                    newCheckedList.add(path);
                    FilterDirManager.getInstance(mActivity).deleteBlackList(serverUniqueId, path, null);
                }
            }

            // Items from getItemDataList(false) are treated as unchecked; only those not yet
            // black-listed are inserted and queued in list, so saving the same selection twice
            // queues nothing the second time.
            List<Object> uncheckedList = mTreeView.getItemDataList(false);
            final List<String> list = new ArrayList<>();
            for(Object o: uncheckedList){
                String path = getObjectItemPath((FileItem) o);
                boolean isPathInDb = FilterDirManager.getInstance(mActivity).isPathInBlackList(serverUniqueId, path, false);
                if(!isPathInDb) {// need insert into db
                    list.add(path);
                    FilterDirManager.getInstance(mActivity).insertBlockPathNotDuplicated(serverUniqueId, path, path.startsWith("qtf://"), true, EnumUtil.DbBlackListAddBy.BY_SELECT_SYNC);
                }
            }
            uncheckedList.clear();
            showProgressDialog(true, false, true, null);

            // The progress dialog is shown and finish is called whether or not there is work; the
            // thread starts only when at least one path changed, and it keeps running after
            // finish.
            if(newCheckedList.size() > 0 || list.size() > 0) {
                final Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        QCL_Server server = new QBW_ServerController(mActivity).getServer(serverUniqueId);
                        QBW_CommandResultController resultController = new QBW_CommandResultController();
                        // One session serves both the team-folder accept calls and the rescan
                        // below; it is acquired even when only unchecked paths are pending.
                        QCL_Session session = SessionManager.getSingletonObject().acquireSession(server, resultController);
                        if(newCheckedList.size()>0) {
                            for(String path: newCheckedList) {
                                if(path.startsWith("qtf://")) {
                                    TeamFolderManager.getInstance().OnAcceptTeamFolder(session, mActivity, path, null);
                                }
                            }
                            // A session that is null or not valid skips only the rescan; the
                            // unchecked-path handling further down still runs.
                            if (session == null || !session.isValid()) {
                                DebugLog.log("mSelectDoneOnclickListener session is null or not valid");
                            } else {
                            final FolderSyncPairManager folderPairMgr = FolderSyncPairManager.getInstance(mActivity);
                            final HashMap<String, Long> qsyncMaxLogMulti = folderPairMgr.getQsyncMaxLogMulti(session);
                            ArrayList<Long> maxLogIdList = new ArrayList<>();
                            // Paths without an id, such as permission-denied ones, are left out.
                            newCheckedRootList.retainAll(qsyncMaxLogMulti.keySet());
                            // maxLogIdList is built in the same order as newCheckedRootList so the
                            // two lists line up by index; for example, roots [A, B] with only A in
                            // the map (A to 42) leave roots [A] and ids [42].
                            for (String remotePath : newCheckedRootList) {
                                maxLogIdList.add((long) qsyncMaxLogMulti.get(remotePath));
                            }
                            // The rescan gets both the pair roots with their log ids and the
                            // individual re-enabled paths.
                            SyncFileManager.getInstance(mActivity).ReScanFolderSync(false, null, maxLogIdList, newCheckedRootList, newCheckedList);
                            }
                        }
                        if(list.size()>0) {
                            // For newly excluded paths, the date records for those paths on this
                            // server are cleared and then inserted again before each path's pair
                            // folder is disabled.
                            KeepFileDateTimeDatabaseManager dbManager = KeepFileDateTimeDatabaseManager.getInstance();
                            dbManager.clearData(mActivity, list, serverUniqueId);
                            dbManager.insertFileDateTime(list);
                            for(String path : list) {
                                boolean isTeamFolder = path.startsWith("qtf://")? true: false;
                                final FolderSyncPairManager folderPairMgr = FolderSyncPairManager.getInstance(mActivity);
                                folderPairMgr.disablePairFolder(path, server, isTeamFolder);
                            }
                        }
                    }
                });
                t.start();
            }
            // finish runs right after start, so nothing waits for the thread; it works only from
            // the captured lists and manager singletons, not from the views.
            finish();
        }
    };

    /**
     * Team folder type 2 items already carry their full path; other items have it rebuilt from
     * folder flag, target path and name, the same formula AddNodeRemoteFolderTask uses when it
     * sets each child's path.
     */
    private String getObjectItemPath(FileItem item){
        return (item.getTeamFolderType() == 2)?item.getPath():SyncUtils.formatPath(item.isFolderType(), item.getTargetPath(), item.getName());
    }

    /**
     * Applies one node's check change to the black list off the UI thread, wrapping the work in
     * onThreadStart and onThreadCompletedUI so the progress dialog shows and hides around it.
     * Checking removes only the node's own entry; unchecking first inserts every loaded descendant
     * and then the node itself, with a different fourth argument for the node than for the
     * descendants.
     */
    private class CheckNodeThread extends Thread implements IThreadCallback{
        private boolean checked = true;
        private String serverUniqueId = "";
        private QBU_TreeNode treeNode = null;

        public CheckNodeThread(boolean checked, String serverUniqueId, QBU_TreeNode treeNode){
            this.checked = checked;
            this.serverUniqueId = serverUniqueId;
            this.treeNode = treeNode;
        }

        @Override
        public void run() {
            super.run();

            this.onThreadStart();

            if(checked){
                FilterDirManager.getInstance(mActivity).deleteBlackList(serverUniqueId, treeNode.getPath(), null);
            }else{
                List<QBU_TreeNode> childNode = treeNode.getChildNodes();
                insertBlockPathRecursive(childNode, serverUniqueId);
                FilterDirManager.getInstance(mActivity).insertBlockPathNotDuplicated(serverUniqueId, treeNode.getPath(), treeNode.getPath().startsWith("qtf://"), true, EnumUtil.DbBlackListAddBy.BY_SELECT_SYNC);
            }

            this.onThreadCompletedUI();
        }

        @Override
        public void onThreadCompleted(Object result, int threadId, int arg3) {

        }

        @Override
        public void onThreadStart() {
            // Both callbacks post to the UI thread and skip the dialog once the activity is
            // destroyed, since the thread can finish after the user has left.
            if(PairFolderSelectSyncActivity.this.mActivity != null) {
                PairFolderSelectSyncActivity.this.mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (PairFolderSelectSyncActivity.this.mActivity != null && !PairFolderSelectSyncActivity.this.mActivity.isDestroyed()) {
                            PairFolderSelectSyncActivity.this.showProgressDialog(true, false, true, null);
                        }
                    }
                });
            }
        }

        @Override
        public void onThreadCompletedUI() {
            if(PairFolderSelectSyncActivity.this.mActivity != null) {
                PairFolderSelectSyncActivity.this.mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (PairFolderSelectSyncActivity.this.mActivity != null && !PairFolderSelectSyncActivity.this.mActivity.isDestroyed()) {
                            PairFolderSelectSyncActivity.this.showProgressDialog(false, false, true, null);
                        }
                    }
                });
            }
        }

        @Override
        public void onCancelled() {

        }
    }

    /**
     * Wires the done and cancel buttons, builds the tree over the recycler view with the root,
     * branch and leaf binders, and starts loading the start path as the root. A button missing
     * from the layout is simply left unwired.
     */
    private void init(){
        if(!mIsInit){
            mSelectDoneOkButton = (Button) this.findViewById(R.id.select_done_positive_button);
            if(mSelectDoneOkButton != null){
                mSelectDoneOkButton.setOnClickListener(mSelectDoneOnclickListener);
            }
            Button selectCancelButton = (Button) this.findViewById(R.id.select_done_negative_button);
            if(selectCancelButton != null){
                selectCancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }

            recyclerView = (RecyclerView)findViewById(R.id.rv);
            mTreeView = new QBU_TreeView(recyclerView, getApplicationContext(), treeViewInterface, new RootViewBinder(), new BranchViewBinder(), new LeafViewBinder());

            // Recreated if an earlier instance was shut down, so the job below goes to a running
            // pool.
            if(mThreadPool == null || mThreadPool.isShutdown())
            {
                mThreadPool = new QCL_ThreadPool(PairFolderSelectSyncActivity.class.getSimpleName(), true);
            }
            final String serverUniqueID = SystemConfig.getCurrentLoginServer(getApplicationContext());
            // Only the assigned start path becomes the root here.
            getNasAssignedDir(serverUniqueID, mStartPath);

            mIsInit = true;
        }
    }

    /**
     * Submits, under the job name Root, a job that adds one checked root node per syncing folder
     * of the server.
     */
    private void getNasSharedRootDir(String serverUniqueID){
        QCL_Server server = new QBW_ServerController(getApplicationContext()).getServer(serverUniqueID);
        AddNodeRemoteRootTask addNodeRemoteRootTask = new AddNodeRemoteRootTask(getApplicationContext(), server, true);
        mThreadPool.SubmitJob("Root", 0, addNodeRemoteRootTask);
    }

    /**
     * Submits the job that adds startPath as the single root node; it uses the same job name Root
     * as getNasSharedRootDir.
     */
    private void getNasAssignedDir(String serverUniqueId, String startPath){
        QCL_Server server = new QBW_ServerController(getApplicationContext()).getServer(serverUniqueId);
        AddNodeAssignRemotePathTask addNodeAssignRemotePathTask = new AddNodeAssignRemotePathTask(getApplicationContext(), server, true, startPath);
        mThreadPool.SubmitJob("Root", 0, addNodeAssignRemotePathTask);
    }

    private QBU_TreeViewInterface treeViewInterface = new QBU_TreeViewInterface() {

        @Override
        public void itemClick(QBU_TreeViewBinder.ViewHolder ViewHolder, View view, QBU_TreeNode treeNode) {

        }

        // Loads a node's subfolders when it is opened. The job name is the server id plus the
        // node's display name, so opening a node whose name matches a job still in the pool
        // submits nothing.
        @Override
        public void toggleClickOpen(QBU_TreeViewBinder.ViewHolder viewHolder, View view, QBU_TreeNode treeNode) {
            if(mThreadPool == null || mThreadPool.isShutdown())
            {
                mThreadPool = new QCL_ThreadPool(PairFolderSelectSyncActivity.class.getSimpleName(), true);
            }
            String serverUniqueID = SystemConfig.getCurrentLoginServer(getApplicationContext());
            QCL_Server server = new QBW_ServerController(getApplicationContext()).getServer(serverUniqueID);
            String jobName = serverUniqueID+treeNode.getNodeName();
            if(!mThreadPool.hasThreadByName(jobName))
            {
                AddNodeRemoteFolderTask addNodeRemoteFolderTask = new AddNodeRemoteFolderTask(getApplicationContext(), server, treeNode, true);
                mThreadPool.SubmitJob(jobName, 0, addNodeRemoteFolderTask);
            }
        }

        @Override
        public void checked(QBU_TreeViewBinder.ViewHolder viewHolder, View view, boolean checked, QBU_TreeNode treeNode) {

        }

        @Override
        public void toggled(QBU_TreeViewBinder.ViewHolder viewHolder, View view, boolean toggled, QBU_TreeNode treeNode) {

        }

        // The redraw is posted to the UI thread so this callback can be called from any thread,
        // and it is skipped once the activity is destroyed.
        @Override
        public void onRefresh() {

            if(PairFolderSelectSyncActivity.this.mActivity != null) {
                PairFolderSelectSyncActivity.this.mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (PairFolderSelectSyncActivity.this.mActivity != null && !PairFolderSelectSyncActivity.this.mActivity.isDestroyed()) {
                            mTreeView.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    };

    /**
     * Pool job that fills the tree's top level: with no assigned root it lists the server's
     * syncing folders and adds each as a root node, otherwise it adds one root named after the
     * assigned path. Every root gets the setChecked value without consulting the black list.
     */
    private class AddNodeRemoteRootTask extends QCL_ThreadPool.QCL_Job
    {
        private Context context = null;
        private QCL_Server server = null;
        private boolean setChecked = true;
        private String assignedRoot = "";
        /**
         * Command controller passed to every server call of this job; interrupt cancels through
         * it.
         */
        private QBW_CommandResultController ctx = new QBW_CommandResultController();

        private AddNodeRemoteRootTask()
        {

        }

        public AddNodeRemoteRootTask(Context context, QCL_Server server, boolean setChecked)
        {
            this.context = context;
            this.server = server;
            this.setChecked = setChecked;
        }

        public AddNodeRemoteRootTask(Context context, QCL_Server server, boolean setChecked, String path)
        {
            this.context = context;
            this.server = server;
            this.setChecked = setChecked;
            this.assignedRoot = path;
        }

        @Override
        public void onThreadStart(final long jobId, final int status, final int priority)
        {
            // Shows the progress dialog on the UI thread when the pool starts the job; call hides
            // it again at the end.
            if(PairFolderSelectSyncActivity.this.mActivity != null) {
                PairFolderSelectSyncActivity.this.mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (PairFolderSelectSyncActivity.this.mActivity != null && !PairFolderSelectSyncActivity.this.mActivity.isDestroyed()) {
                            PairFolderSelectSyncActivity.this.showProgressDialog(true, false, true, null);
                        }
                    }
                });
            }
        }

        public void interrupt(boolean isInterrupt) {
            if(isInterrupt) {
                ctx.cancel();
            }
        }

        @Override
        public Long call() throws Exception
        {
            // The session is acquired even when assignedRoot is set, though that branch makes no
            // server call.
            QCL_Session session = SessionManager.getSingletonObject().acquireSession(this.server, ctx);
            if(assignedRoot.isEmpty()) {
                ArrayList<FileItem> list = ListController.getSyncingFolderList(session, context, null, true, ctx);

                for (FileItem item : list) {
                    QBU_TreeNode node = PairFolderSelectSyncActivity.this.mTreeView.createRootNode(item.getName(), null);
                    node.setChecked(setChecked);
                    PairFolderSelectSyncActivity.this.mTreeView.addTreeNode(node);
                }
            }
            else {
                QBU_TreeNode node = PairFolderSelectSyncActivity.this.mTreeView.createRootNode(assignedRoot, null);
                node.setChecked(setChecked);
                PairFolderSelectSyncActivity.this.mTreeView.addTreeNode(node);
            }
            // Nodes are added on the pool thread, and the tree is then notified through
            // notifyDataSetChangedAtThread rather than the UI-thread notify used in onRefresh.
            PairFolderSelectSyncActivity.this.mTreeView.notifyDataSetChangedAtThread();

            if(PairFolderSelectSyncActivity.this.mActivity != null) {
                PairFolderSelectSyncActivity.this.mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (PairFolderSelectSyncActivity.this.mActivity != null && !PairFolderSelectSyncActivity.this.mActivity.isDestroyed()) {
                            PairFolderSelectSyncActivity.this.showProgressDialog(false, false, true, null);
                        }
                    }
                });
            }
            return null;
        }
    }

    /**
     * Pool job that adds the start path as the only root node, carrying a folder FileItem for that
     * path as its data. No server call is made; only the black list decides the root's check
     * state.
     */
    private class AddNodeAssignRemotePathTask extends QCL_ThreadPool.QCL_Job
    {
        private Context context = null;
        private QCL_Server server = null;
        private boolean setChecked = true;
        private String assignedRoot = "";
        private QBW_CommandResultController ctx = new QBW_CommandResultController();

        public AddNodeAssignRemotePathTask(Context context, QCL_Server server, boolean setChecked, String path)
        {
            this.context = context;
            this.server = server;
            this.setChecked = setChecked;
            this.assignedRoot = path;
        }

        @Override
        public void onThreadStart(final long jobId, final int status, final int priority)
        {
            if(PairFolderSelectSyncActivity.this.mActivity != null) {
                PairFolderSelectSyncActivity.this.mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (PairFolderSelectSyncActivity.this.mActivity != null && !PairFolderSelectSyncActivity.this.mActivity.isDestroyed()) {
                            PairFolderSelectSyncActivity.this.showProgressDialog(true, false, true, null);
                        }
                    }
                });
            }
        }

        @Override
        public Long call() throws Exception
        {
            FileItem item = FileItem.newFileItem(true, "", assignedRoot);
            QBU_TreeNode node = PairFolderSelectSyncActivity.this.mTreeView.createRootNode(assignedRoot, item);
            // The check state follows the black list, so a start path excluded on an earlier save
            // opens unchecked.
            node.setChecked(!FilterDirManager.getInstance(PairFolderSelectSyncActivity.this.mActivity).isPathInBlackList(server.getUniqueID(), node.getPath(), true));
            PairFolderSelectSyncActivity.this.mTreeView.addTreeNode(node);

            PairFolderSelectSyncActivity.this.mTreeView.notifyDataSetChangedAtThread();

            if(PairFolderSelectSyncActivity.this.mActivity != null) {
                PairFolderSelectSyncActivity.this.mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (PairFolderSelectSyncActivity.this.mActivity != null && !PairFolderSelectSyncActivity.this.mActivity.isDestroyed()) {
                            PairFolderSelectSyncActivity.this.showProgressDialog(false, false, true, null);
                        }
                    }
                });
            }
            return null;
        }

        /**
         * Lists folders under the node's parent directory and adds each as an expanded branch one
         * level deeper, checked unless its path is in the black list, then recurses into it.
         */
        @QsyncAnnotation.non_UiThread
        private long doParseNasFolderRecursive(QCL_Session session, QBU_TreeNode node, QBW_CommandResultController commandResult)
        {
            long totalFolderItemCount = 0;

            long folderItemCount[] = new long[1];
            folderItemCount[0] = 0;
            int pageSize = 500;
            long startIndex = 0;

            //  find out remote total folder and doc first
            while(true)
            {
                if(commandResult != null && commandResult.isCancelled())
                {
                    DebugLog.log("commandResult is canceled");
                    break;
                }

                final ArrayList<FileItem> fileItemList = ListController.getFolderList(context, session, node.getParentDir(), null, true, ctx);
                //  folder
                for(FileItem item : fileItemList) {
                    boolean isPathInBlackListDb = FilterDirManager.getInstance(PairFolderSelectSyncActivity.this.mActivity).isPathInBlackList(server.getUniqueID(), item.getPath(), true);
                    QBU_TreeNode subNode = PairFolderSelectSyncActivity.this.mTreeView.createBranchNode(item.getName(), item);
                    subNode.setChecked(!isPathInBlackListDb);
                    subNode.setExpanded(true);
                    subNode.setLevel(node.getLevel()+1);
                    if(node != null) {
                        node.addChild(subNode);
                    }
                    doParseNasFolderRecursive(session, subNode, ctx);
                }
                startIndex += pageSize;
                if(startIndex >= folderItemCount[0])
                {
                    break;
                }
            }

            totalFolderItemCount += folderItemCount[0];

            return totalFolderItemCount;
        }
    }

    /**
     * Pool job run when a node is opened: it pages through the remote listing of the node's
     * folder, adds team folders at the team folder root, and appends every subfolder as a branch
     * child in natural name order.
     */
    private class AddNodeRemoteFolderTask extends QCL_ThreadPool.QCL_Job
    {
        private Context context = null;
        private QCL_Server server = null;
        private QBU_TreeNode treeNode = null;
        private String folderName = "";
        private boolean setChecked = true;
        private QBW_CommandResultController ctx = new QBW_CommandResultController();

        private AddNodeRemoteFolderTask()
        {

        }

        public AddNodeRemoteFolderTask(Context context, QCL_Server server, QBU_TreeNode treeNode, boolean setChecked)
        {
            this.context = context;
            this.server = server;
            this.treeNode = treeNode;
            // The node path is copied at construction; call starts from this copy.
            this.folderName = treeNode.getPath();
            this.setChecked = setChecked;
        }

        @Override
        public void onThreadStart(final long jobId, final int status, final int priority)
        {
            if(PairFolderSelectSyncActivity.this.mActivity != null) {
                PairFolderSelectSyncActivity.this.mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (PairFolderSelectSyncActivity.this.mActivity != null && !PairFolderSelectSyncActivity.this.mActivity.isDestroyed()) {
                            PairFolderSelectSyncActivity.this.showProgressDialog(true, false, true, null);
                        }
                    }
                });
            }
        }

        @Override
        public void interrupt(boolean isInterrupt) {
            if(isInterrupt) {
                ctx.cancel();
            }
        }

        @Override
        public Long call() throws Exception
        {
            long totalServerCount[] = new long[1];
            totalServerCount[0] = 0;
            String path = folderName;
            // Below the team folder root, for example /home/.Qsync/x/, the listing path comes from
            // the node's FileItem: the target directory for team folder type 2 items, target path
            // plus name for others. The root path itself is listed as is.
            if(folderName.startsWith("/home/.Qsync/") && folderName.length() > "/home/.Qsync/".length()) {
                FileItem item = (FileItem)treeNode.getValue().getData();
                path = (item != null && item.getTeamFolderType() == 2)? SyncUtils.formatDir(item.getTargetPath()):SyncUtils.formatPath(true, item.getTargetPath(),item.getName());
            }

            final ArrayList<FileItem> fileItemList = new ArrayList<FileItem>();

            long startIndex = 0;
            int pageSize = 500;
            // Pages of 500 are requested from startIndex until the collected count reaches the
            // total that parseFileList writes into totalServerCount; for a total of 1200 the
            // requests start at 0, 500 and 1000 and the loop stops at 1200. startIndex follows the
            // collected size, so a short page is continued from where it ended.
            final QCL_Session session = SessionManager.getSingletonObject().acquireSession(this.server, ctx);
            do {
                ArrayList<FileItem> parsedFileItemList = ListController.JSONParser.parseFileList(ListController.getFileList(context, session, path, startIndex, pageSize, null, true, 0, 0, true, null, null), totalServerCount, 1, path, "", session, null);
                fileItemList.addAll(parsedFileItemList);
                startIndex = fileItemList.size();
            }while(fileItemList.size() < totalServerCount[0]);

            //  add remote team folder list
            Set<String> sharedDispSet = null;
            // Only the team folder root gains extra entries: the shared and accepted team folder
            // lists are fetched and saved to preferences, accepted ones are appended to the
            // listing, and the saved display set decides which shared ones are flagged.
            if(treeNode.getPath().equals("/home/.Qsync/")){
                ArrayList<FileItem> sharedTeamList = TeamFolderManager.getInstance().getSharedTeamFolderList(PairFolderSelectSyncActivity.this.mActivity, session, "/home/.Qsync", new QBW_CommandResultController());
                TeamFolderManager.getInstance().updateSharedTeamFolderPref(PairFolderSelectSyncActivity.this.mActivity, server.getUniqueID(), sharedTeamList);
                ArrayList<FileItem> fileItems = TeamFolderManager.getInstance().getAcceptTeamFolderList(getApplicationContext(), session, "", ctx);
                TeamFolderManager.getInstance().updateAcceptTeamFolderPref(getApplicationContext(), server.getUniqueID(), fileItems);
                fileItemList.addAll(fileItems);
                //  disp team folder
                sharedDispSet = TeamFolderManager.getInstance().getSharedTeamFolderDispSetPref(PairFolderSelectSyncActivity.this.mActivity, server.getUniqueID(), "/home/.Qsync/");
            }
            // The natural comparator on getName puts folder2 before folder10 among the children.
            Collections.sort(fileItemList, new NaturalOrderComparator(FileItem.class, "getName", 0));
            int folderCount = 0;
            for(FileItem item : fileItemList) {
                // Files are skipped, so only folders become nodes and count toward folderCount.
                if(!item.isFolderType()) continue;
                folderCount++;
                // Team folder paths get a trailing slash; other paths are rebuilt from target path
                // and name, the formula getObjectItemPath uses for items not of team folder type
                // 2.
                if(item.getPath().startsWith("qtf://")) {
                    item.setPath(item.getPath() + "/");
                }
                else {
                    item.setPath(SyncUtils.formatPath(item.isFolderType(), item.getTargetPath(),item.getName()));
                }
                // An item is flagged as team folder type 1 if its formatted directory is in the
                // display set, or if its type is the team shared folder type.
                if(sharedDispSet != null && sharedDispSet.contains(SyncUtils.formatDir(item.getTargetPath() + item.getName()))) {
                    item.setTeamFolderType((byte) 1);
                }
                // mark team shared folder type
                if(item.getType().equals(CommonResource.FOLDER_TYPE_TEAM_SHARED)){
                    item.setTeamFolderType((byte) 1);
                }

                boolean isPathInBlackListDb = FilterDirManager.getInstance(PairFolderSelectSyncActivity.this.mActivity).isPathInBlackList(server.getUniqueID(), item.getPath(), false);
                QBU_TreeNode node = PairFolderSelectSyncActivity.this.mTreeView.createBranchNode(item.getName(), item);
                // A child is checked only when its own path is not black-listed and its parent is
                // checked, so a parent unchecked before being opened shows every child unchecked.
                node.setChecked(!isPathInBlackListDb && treeNode.isChecked());

                node.setLevel(treeNode.getLevel()+1);
                if(treeNode != null){
                    treeNode.addChild(node);
                }

            }

            // Only folders are counted, so a folder is marked as having no subfolders when the
            // listing returned no folders.
            if (folderCount == 0) {
                if (treeNode != null && treeNode.getValue() instanceof QBU_BranchNode) {
                    FileItem item = (FileItem) treeNode.getValue().getData();
                    item.setHasSubFolder(false);
                }
            }

            // The redraw and the dialog hide are posted together, after all children are attached.
            if(PairFolderSelectSyncActivity.this.mActivity != null) {
                PairFolderSelectSyncActivity.this.mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (PairFolderSelectSyncActivity.this.mActivity != null && !PairFolderSelectSyncActivity.this.mActivity.isDestroyed()) {
                            PairFolderSelectSyncActivity.this.mTreeView.notifyDataSetChanged();
                            PairFolderSelectSyncActivity.this.showProgressDialog(false, false, true, null);
                        }
                    }
                });
            }
            return null;
        }
    }

    /**
     * Walks the loaded subtree depth first, inserting each descendant's path before visiting its
     * children; a node with null or no children adds nothing below it, so subfolders that were
     * never loaded into the tree are not inserted.
     */
    private void insertBlockPathRecursive(List<QBU_TreeNode> childrenNodes, String serverUniqueId){
        if(childrenNodes == null || childrenNodes.size() == 0) return;
        for(QBU_TreeNode node: childrenNodes){
            FilterDirManager.getInstance(mActivity).insertBlockPathNotDuplicated(serverUniqueId, node.getPath(), node.getPath().startsWith("qtf://"), false, EnumUtil.DbBlackListAddBy.BY_SELECT_SYNC);
            insertBlockPathRecursive(node.getChildNodes(), serverUniqueId);
        }
    }
}
