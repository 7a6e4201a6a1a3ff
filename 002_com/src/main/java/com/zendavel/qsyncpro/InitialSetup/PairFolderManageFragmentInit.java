/*
 * Runs the pair-folder step of initial setup, where the user collects remote/local folder pairs
 * for one server before moving on to global settings. Pairs are kept in a static list that every
 * instance and the static listener share. Results from PairFolderAddActivity add or remove
 * entries, and each change goes through updatePairFolderInfoList, which refreshes the list view
 * and rebuilds the options menu. The menu shows Next when there are pairs and Skip when there are
 * none, and both open GlobalSettingsActivity. Confirming a back press clears the list and deletes
 * the server.
 */
package com.zendavel.qsyncpro.InitialSetup;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.PopupMenu;

import androidx.annotation.UiThread;

import com.zendavel.qsyncpro.Interface.IServer;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.IntentDef;
import com.zendavel.qsyncpro.common.SystemConfig;
import com.zendavel.qsyncpro.commonModule.CommonDrawerActivity;
import com.zendavel.qsyncpro.commonType.EnumUtil;
import com.zendavel.qsyncpro.commonType.PairFolderInfo;
import com.zendavel.qsyncpro.globalsettings.GlobalSettingsActivity;
import com.zendavel.qsyncpro.nasfilelist.PairFolderAddActivity;
import com.zendavel.qsyncpro.nasfilelist.PairFolderAddFragment;
import com.zendavel.qsyncpro.nasfilelist.PairFolderManageFragment;
import com.zendavel.qsyncpro.transferstatus.SyncFileManager;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogDef;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogMgr;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.Collections;

public final class PairFolderManageFragmentInit extends PairFolderManageFragment {
    private MenuItem mMenuItemNext;
    private MenuItem mMenuItemSkip;

    public PairFolderManageFragmentInit() {

    }

    /**
     * Static, so it outlives any one fragment instance in the process; insertPairFolderInfo
     * appends to it, and doDeletePairFolderInfo or clearAllPairFolder removes from it.
     */
    private static ArrayList<PairFolderInfo> mPairFolderInfoList = new ArrayList<PairFolderInfo>();

    /**
     * Package-level access to the shared list, so other setup code can check a candidate folder or
     * clear the pairs without holding a fragment instance.
     */
    interface PairFolderInfoListener {
        EnumUtil.ResultSelectPairFolder isPairFolderValid(final boolean isCloud, final String checkFolder);

        ArrayList<PairFolderInfo> getPairFolderList();

        void clearAllPairFolder();
    }

    static PairFolderInfoListener mPairFolderInfoListener = new PairFolderInfoListener() {

        @Override
        public ArrayList<PairFolderInfo> getPairFolderList() {
            return mPairFolderInfoList;
        }

        @Override
        public void clearAllPairFolder() {
            if(mPairFolderInfoList != null) {
                mPairFolderInfoList.clear();
            }

        }

        @Override
        public EnumUtil.ResultSelectPairFolder isPairFolderValid(final boolean isCloud, final String checkFolder) {
            String checkingParentFolder = SyncUtils.formatDir(checkFolder);

            if(isCloud) {
                for (PairFolderInfo pairFolderInfo:mPairFolderInfoList){
                    // Path-segment prefix test on the formatted path. The longer-length guard
                    // keeps an identical path out of this branch.
                    if(pairFolderInfo.remotePath.length() > checkingParentFolder.length() && isSameOrSubPath(checkingParentFolder, pairFolderInfo.remotePath)){
                        return EnumUtil.ResultSelectPairFolder.CONTAIN_SYNC_THIS_FOLDER;
                    }else if(isSameOrSubPath(pairFolderInfo.remotePath, checkingParentFolder)){
                        return EnumUtil.ResultSelectPairFolder.HAD_SET_AS_SYNC_FOLDER;
                    }
                }
            }else{
                for (PairFolderInfo pairFolderInfo:mPairFolderInfoList){
                    if(pairFolderInfo.localPath.length() > checkingParentFolder.length() && isSameOrSubPath(checkingParentFolder, pairFolderInfo.localPath)){
                        return EnumUtil.ResultSelectPairFolder.CONTAIN_SYNC_THIS_FOLDER;
                    }
                    else if(isSameOrSubPath(pairFolderInfo.localPath, checkingParentFolder)){
                        return EnumUtil.ResultSelectPairFolder.HAD_SET_AS_SYNC_FOLDER;
                    }
                }
            }
            return EnumUtil.ResultSelectPairFolder.RESULT_OK;
        }
    };

    /**
     * True when path equals parent or sits below it at a segment boundary. "/a" against "/a/b" is
     * true because the character after the prefix is '/'. "/a" against "/ab" is false. "/a/"
     * against "/a/b" is true through endsWith. The equal-length test comes before charAt, so
     * charAt is never read one past the end.
     */
    private static boolean isSameOrSubPath(String parent, String path) {
        return path.startsWith(parent) && (path.length() == parent.length()
                || parent.endsWith("/") || path.charAt(parent.length()) == '/');
    }

    /**
     * Guards reads and writes of the shared list in insert, delete and update.
     */
    private Object pairFolderInfoListLock = new Object();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Takes the server from the host activity when the host implements IServer, and then
        // registers it as the current login server. Without that, the server is looked up by the
        // SERVER_UNIQUE_ID intent extra, and the login-server registration is not done.
        if (mActivity instanceof IServer) {
            mServer = ((IServer) mActivity).getServer();
        }
        if(mServer != null) {
            SystemConfig.setCurrentLoginServer(getContext(), mServer.getUniqueID(), true);
            SyncFileManager.getInstance(mActivity).setLoginServer(mServer);
        } else {
            Intent intent = mActivity.getIntent();
            if(intent != null && intent.hasExtra("SERVER_UNIQUE_ID")) {
                String serverID = intent.getStringExtra("SERVER_UNIQUE_ID");
                QBW_ServerController serverController = new QBW_ServerController(getContext());
                mServer =  serverController.getServer(serverID);
            }
        }
        setPreferenceInitializing(true);

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * When set, back goes straight to the base handling and no confirmation dialog is shown.
     */
    private boolean isIgnoreBackDialog = false;

    public void setIgnoreBackDialog(boolean isIgnored) {
        this.isIgnoreBackDialog = isIgnored;
    }

    @Override
    public boolean processBackPressed() {
        if(isIgnoreBackDialog) {
            return super.processBackPressed();
        }
        // Returns true so the back press is consumed while the dialog is open. The positive button
        // needs mServer to be non-null and the host to be a CommonDrawerActivity.
        QBU_DialogMgr.getInstance().createDialog(mActivity, QBU_DialogDef.MessageDialog)
                .setTitle(getString(R.string.warning))
                .setMessage(getString(R.string.do_you_want_to_go_back_to_the_add_nas_page))
                .setPositiveBtnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                mPairFolderInfoListener.clearAllPairFolder();

                SharedPreferences ref = mActivity.getSharedPreferences("qsync_preferences", Context.MODE_PRIVATE);
                // The stored sync-server id is removed only if it names this server. commit()
                // writes synchronously, so the key is gone before the server is deleted.
                String nowServerUID_for_sync = ref.getString("folder_sync_server_uniqueid", null);
                if(nowServerUID_for_sync!= null){
                    if(nowServerUID_for_sync.equals(mServer.getUniqueID())){
                        ref.edit()
                                .remove("folder_sync_server_uniqueid")
                                .commit();
                    }
                }


                ((CommonDrawerActivity) (mActivity)).doDeleteServerSilence(mServer.getUniqueID());
            }
        })
                .setShowPositiveBtn(true)
                .setNegativeBtnClickListener(null)
                .setShowNegativeBtn(true)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .show();

        return true;
    }
    @Override
    @UiThread
    protected void updatePairFolderInfoList() {
        // invalidateOptionsMenu runs after the list is pushed to the UI, so that
        // doPrepareOptionsMenu picks Next or Skip from the new list size.
        synchronized (pairFolderInfoListLock) {
            if(mPairFolderInfoList != null) {
                updateUIByItemList(mPairFolderInfoList);
            }

        }
        if(getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    private void insertPairFolderInfo(String serverUniqueID, String remotePath, String localPath, String nasRealPath, EnumUtil.SyncMethod syncMethod, Boolean isEnabled) {
        // The server unique ID fills both ID arguments. Each new entry starts with status UNKNOWN,
        // and the list is recreated under the lock if it is null.
        PairFolderInfo pairFolderInfo = new PairFolderInfo(getContext(), serverUniqueID, serverUniqueID, localPath, remotePath, nasRealPath, syncMethod, isEnabled, false, -1L);

        synchronized(pairFolderInfoListLock) {
            if(mPairFolderInfoList == null) {
                mPairFolderInfoList = new ArrayList<PairFolderInfo>();
            }
            pairFolderInfo.setStatus(EnumUtil.PAIR_FOLDER_STATUS.UNKNOWN);

            mPairFolderInfoList.add(pairFolderInfo);
        }
    };


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Add and edit results are handled the same way. A non-delete result always appends a new
        // entry through insertPairFolderInfo, and no existing entry is replaced.
        if (requestCode == REQUEST_PAIR_FOLDER_ADD
            || requestCode == PairFolderAddFragment.REQUEST_CODE_PAIR_FOLDER_EDIT) {
            if (data != null) {
                // Any result but a deletion adds the pair folder
                if (resultCode != PairFolderAddFragment.RESULT_CODE_PAIR_FOLDER_DELETE) {
                    // SYNC_METHOD is read as an ordinal into EnumUtil.SyncMethod.values(), with a
                    // default of 0. An ordinal outside the enum's range throws
                    // ArrayIndexOutOfBoundsException. ENABLED defaults to false.
                    insertPairFolderInfo(data.getStringExtra("SERVER_UNIQUE_ID"), data.getStringExtra("REMOTE_DIR"),
                            data.getStringExtra("LOCAL_DIR"), data.getStringExtra("NAS_REAL_PATH"),
                            EnumUtil.SyncMethod.values()[data.getIntExtra("SYNC_METHOD", 0)], data.getBooleanExtra("ENABLED", false));
                    updatePairFolderInfoList();
                } else {
                    // The first entry whose local path equals LOCAL_DIR is chosen.
                    // doDeletePairFolderInfo then removes every entry that shares that entry's
                    // server ID and remote path.
                    PairFolderInfo deletePairFolderInfo = null;
                    if(data.hasExtra("LOCAL_DIR")) {
                        String LocalDir = data.getStringExtra("LOCAL_DIR");
                        if(mPairFolderInfoList != null && mPairFolderInfoList.size() > 0){
                            for(PairFolderInfo iterator:mPairFolderInfoList){
                                if(iterator.localPath.equals(LocalDir)){
                                    deletePairFolderInfo = iterator;
                                    break;
                                }
                            }
                            if(deletePairFolderInfo != null){
                                doDeletePairFolderInfo(deletePairFolderInfo);
                            }
                        }
                    } else {
                        DebugLog.log("resultCode:" + resultCode + ", data does not has:LOCAL_DIR");
                    }
                }
            }



        } else if(requestCode == REQUEST_SETTINGS && resultCode == GlobalSettingsFragmentInit.RESULT_CODE_DESTORY_ACTIVITY) {
            // global settings of the initial setup asked to exit
             getActivity().finish();

        }
    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {
        if (getActivity() == null)
            return;

        // Exactly one action stays visible, Next with a non-empty list and Skip with an empty one,
        // and every other item is hidden. The visible item is saved in mMenuItemNext or
        // mMenuItemSkip.
        int numOfMenuItem = menu.size();

        for (int i = 0; i < numOfMenuItem; i++) {
            MenuItem menuItem = menu.getItem(i);

            if (mPairFolderInfoList != null && mPairFolderInfoList.size() > 0) {
                if (menuItem.getItemId() == R.id.action_next) {
                    menuItem.setVisible(true);
                    mMenuItemNext = menuItem;
                } else {
                    menuItem.setVisible(false);
                }
            } else {
                if (menuItem.getItemId() == R.id.action_skip) {
                    menuItem.setVisible(true);
                    mMenuItemSkip = menuItem;
                } else {
                    menuItem.setVisible(false);
                }
            }
        }
    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {
        // Both actions send the same intent to GlobalSettingsActivity. They differ only in which
        // list state shows them, and the REQUEST_SETTINGS result comes back to onActivityResult.
        switch (item.getItemId()) {
            case R.id.action_next: {
                Intent intent = new Intent();
                intent.putExtra(IntentDef.InitialSetup, true);
                intent.putExtra("server", mServer);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(getContext(), GlobalSettingsActivity.class);
                startActivityForResult(intent, REQUEST_SETTINGS);
            }
            break;
            case R.id.action_skip: {
                Intent intent = new Intent();
                intent.putExtra(IntentDef.InitialSetup, true);
                intent.putExtra("server", mServer);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(getContext(), GlobalSettingsActivity.class);
                startActivityForResult(intent, REQUEST_SETTINGS);
            }
        }

        return true;
    }

    @Override
    protected final int getRequestCodePairFolderEdit() {
        return 545;
    }

    @Override
    protected final boolean isInitSetup() {
        return true;
    }

    @Override
    protected String getFragmentUniqueID(){
        return "PairFolderManageFragmentInit";
    }

    @Override
    protected void createPopupMenuItem(PopupMenu popupMenu, final PairFolderInfo pairFolderInfo) {

        // For a pair in this step, the popup offers only edit; pause, resume, select-sync and
        // sync-again are hidden.
        popupMenu.getMenu().findItem(R.id.action_edit).setVisible(true);
        popupMenu.getMenu().findItem(R.id.action_pause).setVisible(false);
        popupMenu.getMenu().findItem(R.id.action_resume).setVisible(false);
        popupMenu.getMenu().findItem(R.id.action_edit).setVisible(true);

        popupMenu.getMenu().findItem(R.id.action_select_sync).setVisible(false);
        popupMenu.getMenu().findItem(R.id.action_sync_again).setVisible(false);
    }

    @Override
    protected void doDeletePairFolderInfo(PairFolderInfo pairFolderInfo) {
        if(mPairFolderInfoList != null) {
            synchronized(pairFolderInfoListLock) {
                // Matching slots are set to null in one pass and then swept out with removeAll, so
                // the loop index never shifts while removing. Any null already in the list is
                // swept out too.
                for(int i = 0; i < mPairFolderInfoList.size(); i++) {
                    PairFolderInfo iteratePairFolderInfo = mPairFolderInfoList.get(i);
                    if(iteratePairFolderInfo.serverUniqueId.equals(pairFolderInfo.serverUniqueId) &&
                            iteratePairFolderInfo.remotePath.equals(pairFolderInfo.remotePath)) {
                        mPairFolderInfoList.set(i, null);

                    }
                }
                mPairFolderInfoList.removeAll(Collections.singleton(null));
            }
            // Called outside the synchronized block. It takes the same lock itself, and Java
            // monitors are reentrant in any case.
            updatePairFolderInfoList();
        }
    }

    @Override
    protected void onListNotifyChanged(boolean bUpdateMenu) {
        // While the battery-optimization dialog is showing, nothing is launched.
        if(isShowBatteryOptimizedDialog()) {
            return;
        }
        Intent i = new Intent();
        i.putExtra(IntentDef.InitialSetup,true);
        Intent getIntent =  mActivity.getIntent();
        if(getIntent != null){
            // The server ID comes from the SERVER_UNIQUE_ID extra if present, and otherwise from
            // the QCL_Server in the "server" extra. If neither is present, PairFolderAddActivity
            // is opened without an ID.
            if(getIntent.hasExtra("SERVER_UNIQUE_ID")){
                i.putExtra("SERVER_UNIQUE_ID",getIntent.getStringExtra("SERVER_UNIQUE_ID"));
            }else
            if(getIntent.hasExtra("server")){
                Bundle tBundle = getIntent.getExtras();
                if(tBundle != null){
                    QCL_Server tServer = (QCL_Server)tBundle.get("server");
                    i.putExtra("SERVER_UNIQUE_ID",tServer.getUniqueID());
                }
            }
        }

        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.setClass(getContext(), PairFolderAddActivity.class);
        // The pair built there comes back to onActivityResult under REQUEST_PAIR_FOLDER_ADD.
        startActivityForResult(i, REQUEST_PAIR_FOLDER_ADD);
    }
}
