/*
 * Pair-folder picker used during initial setup. Instead of saving a pair itself, it checks the
 * choice against the in-memory list held by PairFolderManageFragmentInit's static listener. It
 * then returns the chosen pair to the calling activity as intent extras with result code 545. When
 * the launching intent names an existing pair by server id and remote dir, that pair is first
 * removed from the listener's list, so editing replaces the entry rather than duplicating it.
 */
package com.zendavel.qsyncpro.InitialSetup;

import android.content.Intent;

import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.commonType.EnumUtil;
import com.zendavel.qsyncpro.commonType.PairFolderInfo;
import com.zendavel.qsyncpro.nasfilelist.PairFolderAddFragment;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;

import java.util.ArrayList;
import java.util.Collections;

public final class PairFolderAddFragmentInit extends PairFolderAddFragment {
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected boolean isInitSetup() {
        return true;
    }

    @Override
    protected boolean onPairFolderSelected(String serverUniqueID, boolean isshared, String localFile, String remoteFile) {
        // An empty localFile returns false without a dialog. Any validation result other than
        // RESULT_OK shows an error dialog, passing 0 as the error value, and also returns false.
        boolean ret = false;
        if (SyncUtils.isStringNotEmpty(localFile)) {
            EnumUtil.ResultSelectPairFolder result = PairFolderManageFragmentInit.mPairFolderInfoListener.isPairFolderValid(isshared, localFile);
            if (result == EnumUtil.ResultSelectPairFolder.RESULT_OK) {
                ret = true;
            } else {
                long[] errorValue = new long[1];
                String message = getString(R.string.error);
                showErrorDialog(message, isshared, result, errorValue[0], remoteFile);
            }
        }
        return ret;
    }

    @Override
    protected void doPairFolderAddTask(String serverUniqueId, String nasSimpleName, String remoteDir, String localDir, String nasRealPath, EnumUtil.SyncMethod syncOrigin, Boolean pairFolderEnable) {

        // Both SERVER_UNIQUE_ID and REMOTE_DIR must be present to identify the pair being edited;
        // with either missing, nothing is deleted.
        Intent i = getActivity().getIntent();
        if (i != null) {
            if (i.hasExtra("SERVER_UNIQUE_ID") && i.hasExtra("REMOTE_DIR")) {
                String preSeverUniqueId = i.getStringExtra("SERVER_UNIQUE_ID");
                String preRemoteDir = i.getStringExtra("REMOTE_DIR");
                deletePairFolderInfo(preSeverUniqueId, preRemoteDir);
            }
        }

        Intent it = new Intent();        // just go back, no need re-enter
        it.putExtra("SERVER_UNIQUE_ID", serverUniqueId);
        it.putExtra("REMOTE_DIR", remoteDir);
        it.putExtra("LOCAL_DIR", localDir);
        it.putExtra("NAS_REAL_PATH", nasRealPath);
        // SYNC_METHOD is sent as the enum's ordinal, so the receiver must map it back using the
        // same enum order.
        it.putExtra("SYNC_METHOD", syncOrigin.ordinal());
        it.putExtra("ENABLED", pairFolderEnable);
        mActivity.setResult(545, it);
        mActivity.finish();
    }

    /**
     * Matching entries are set to null inside the loop and removed together afterwards, so indexes
     * stay valid while iterating. Every pair with the same server id and remote path is removed
     * from the listener's list in place.
     */
    private void deletePairFolderInfo(String serverID, String remotePath) {
        ArrayList<PairFolderInfo> pairfoderInfoList = PairFolderManageFragmentInit.mPairFolderInfoListener.getPairFolderList();
        for (int i = 0; i < pairfoderInfoList.size(); i++) {
            PairFolderInfo pfInfo = pairfoderInfoList.get(i);
            if (pfInfo.serverUniqueId.equals(serverID) && pfInfo.remotePath.equals(remotePath)) {
                pairfoderInfoList.set(i, null);
            }
        }
        pairfoderInfoList.removeAll(Collections.singleton(null));
    }
}
