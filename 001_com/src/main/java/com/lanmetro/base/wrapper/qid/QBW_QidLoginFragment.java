/*
 * Finishes a cloud-account (QID) sign-in made in a web-view login screen. Once the web view is
 * done, a background thread gets the QID from the access token, saves its account info, and
 * reconciles the account's own and shared cloud devices with the stored server list. When the
 * hosting QBW_QidLogin supplies a target server, the devices are matched against that server, and
 * the QID is signed out again if none matches; otherwise all stored servers are merged with the
 * devices, with a prompt when the QID is already known. Results reach the user on the UI thread
 * through dialogs, progress-handler messages and the activity result code.
 */
package com.lanmetro.base.wrapper.qid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.zendavel.tutkcontroller.VlinkController1_1;
import com.zendavel.tutkcontroller.definevalue.CloudDeviceInfo;
import com.lanmetro.base.ui.activity.qid.QBU_QidLoginFragment;
import com.lanmetro.base.wrapper.R;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_QidController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.database.QCL_ServerListDatabaseManager;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.login.QCL_CloudInfo;
import com.lanmetro.common.library.login.QCL_CloudUtil;
import com.lanmetro.debugtools.DebugLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;

public class QBW_QidLoginFragment extends QBU_QidLoginFragment{
    /**
     * Set in onCreate and used by init, the background thread and every dialog; init builds its
     * controllers from it, so onCreate must run first.
     */
    Activity mActivity = null;
    /**
     * Non-null only when the host activity is a QBW_QidLogin; its target-server and assigned-QID
     * callbacks decide which branch onWebViewFinished takes.
     */
    QBW_QidLogin qidLoginActivity = null;

    @Override
    public String getActionBarTitleString() {
        return this.getResources().getString(R.string.qbu_add_nas);
    }


    /**
     * Holds the most recently started fetch thread; each onWebViewFinished call replaces it.
     */
    Thread mGetQidThread = null;
    /**
     * Created in init or lazily in the fetch thread; getQid and the device-list getters read what
     * the preceding fetchQid and fetch*DeviceList calls loaded into it.
     */
    VlinkController1_1 mVlinkController;
    QBW_QidController mQidController;
    private QBW_ServerController mServerController;
    /**
     * These five strings stay empty unless loadDataFromAsset finds a matching key in the asset
     * file.
     */
    private String mAppPackageName = "";
    private String mAppName = "";
    private String mAppId = "";
    private String mAppKey = "";
    private String mRedUrl = "";
    /**
     * Defaults to 1 and is replaced only when the asset file holds a non-empty
     * fetch_qidinfo_version value.
     */
    private int mFetchQidInfoVerion = 1;
    /**
     * Rebuilt on each merge; it collects the servers that the merge writes back to the server
     * database.
     */
    private ArrayList<QCL_Server> mQclServerList = null;
    /**
     * Written by the background thread and read later in a UI-thread runnable to choose between
     * the match result code and the not-match dialog.
     */
    boolean mIsTargetServerMatch = false;
    /**
     * Set by whichever device-list reconciliation ran last; onWebViewFinished and the
     * duplicate-QID dialog read these flags afterwards to choose between success and the list
     * failure dialog.
     */
    boolean mIsFetchMyDeviceList = false;
    boolean mIsFetchSharedDeviceList = false;
    private AlertDialog mServerNotMatchDlg = null;

    /**
     * Returns the app ID read from the asset, taken from the alpha or the normal key depending on
     * VlinkController1_1.useAlphaSite.
     */
    protected String getAppId()
    {
        return mAppId;
    }

    /**
     * Redirect URL from the asset's redir_url line; empty when that line is absent.
     */
    protected String getRedirectUrl()
    {
        return mRedUrl;
    }

    @Override
    protected int getCloudServerSiteType() {
        return 3;
    }

    /**
     * Looks up the e-mail stored for the QID the host activity assigned; when the host is not a
     * QBW_QidLogin, the lookup runs with an empty name.
     */
    protected String getQidEmail() {
        String userName = "";
        if(qidLoginActivity != null){
            userName = qidLoginActivity.getAssignedQidCallback();
        }
        return QCL_CloudUtil.getEmailInfo(this.getActivity(), userName);
    }
    protected int getQidInfoVerion()
    {
        return mFetchQidInfoVerion;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast is kept only when the host is a QBW_QidLogin, so all later code has to allow
        // qidLoginActivity to be null.
        if(getActivity() instanceof QBW_QidLogin){
            qidLoginActivity = (QBW_QidLogin)getActivity();
        }

        mActivity = getActivity();
        // Fills the app credentials and QID-info version during onCreate, so getAppId,
        // getRedirectUrl and getQidInfoVerion return the asset values once creation is done.
        loadDataFromAsset(mActivity.getApplicationContext());
    }

    @Override
    protected boolean init(ViewGroup rootView) {
        // The base init runs first, and its result is returned unchanged after the controllers are
        // created.
        boolean result = super.init(rootView);

        // The controller may already exist if the fetch thread created it, so it is only built
        // when missing.
        if(mVlinkController == null) {
            mVlinkController = new VlinkController1_1(mActivity.getApplicationContext());
        }
        // Each init starts with an empty server list and with fresh server and QID controllers
        // bound to the activity.
        mQclServerList = new ArrayList<QCL_Server>();
        mServerController = new QBW_ServerController(mActivity);
        mQidController = new QBW_QidController(mActivity);

        return result;
    }

    // Fetches the QID with the access token and merges its cloud devices into the server list
    protected void onWebViewFinished()
    {
        // All network and database work runs on this thread. Every user-visible outcome is posted
        // back with runOnUiThread, and each one first sends message 2 to the progress handler when
        // a handler exists.
        mGetQidThread = new Thread(){
            public void run() {
                // Covers the case where this runs before init has created the controller.
                if(mVlinkController == null) {
                    mVlinkController = new VlinkController1_1(mActivity.getApplicationContext());
                }

                // fetchQid exchanges mAccessToken for the QID; a false return leads to the
                // cloud-server failure dialog at the end of this method.
                if (mVlinkController.fetchQid(mAccessToken) != false) {
                    mQid = mVlinkController.getQid();
                    DebugLog.log("[QBU]---mGetQidThread: " + mQid);
                    // A null or empty QID is handled like a failed fetch and shows the same
                    // failure dialog.
                    if (mQid != null && !mQid.equals("")) {
                        boolean existedInDB = false;
                        // Target-server branch, taken when the host activity supplies a server to
                        // check against this QID.
                        if(qidLoginActivity != null && qidLoginActivity.getTargetServerCallback() != null)
                        {
                            // The old QID info is deleted before the fresh display name, phones,
                            // e-mails and user ID are written, so the new record replaces it.
                            QCL_CloudUtil.deleteQidInfoFromDB(QBW_QidLoginFragment.this.getActivity(),mQid);
                            mQidController.writeQidInfoIntoDB(mQid, mAccessToken, mRefreshToken, mVlinkController.getQIDDisplayName(),mVlinkController.getQIDPhoneList(), mVlinkController.getQIDEmailList(), mVlinkController.getQIDUserId());
                            // The match result is kept in a field because the UI-thread step below
                            // picks the result code from it.
                            mIsTargetServerMatch = compareTargetServerWithCloudDeviceList();
                            if (!mIsTargetServerMatch) {
                                // A target server that matches no cloud device makes the QID sign
                                // out again, passing true as the second argument; the general
                                // branch below passes false.
                                QCL_CloudInfo qclCloudInfo = new QCL_CloudInfo("", mQid, "");
                                mVlinkController.signOutQid(qclCloudInfo, true);
                            }
                        } else {
                            // General branch: checks whether this QID is already saved, under its
                            // QID, its user ID or its e-mail entry, before its info is
                            // overwritten.
                            existedInDB = isQidExistedInDb();

                            // A QID that is already known is signed out, with false, before its
                            // info is rewritten.
                            if(existedInDB) {
                                QCL_CloudInfo qclCloudInfo = new QCL_CloudInfo("", mQid, "");
                                mVlinkController.signOutQid(qclCloudInfo, false);
                            }

                            QCL_CloudUtil.deleteQidInfoFromDB(QBW_QidLoginFragment.this.getActivity(),mQid);

                            mQidController.writeQidInfoIntoDB(mQid, mAccessToken, mRefreshToken, mVlinkController.getQIDDisplayName(), mVlinkController.getQIDPhoneList(), mVlinkController.getQIDEmailList(), mVlinkController.getQIDUserId());
                            // A known QID for which the host assigned no QID stops here and asks
                            // the user through the duplicate dialog; choosing Yes there runs the
                            // merge instead.
                            if(existedInDB && qidLoginActivity != null && qidLoginActivity.getAssignedQidCallback().isEmpty()) {
                                if (mActivity != null) {
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mProgressHandler != null) {
                                                mProgressHandler.sendEmptyMessage(2);
                                            }

                                            showQidExistDlg();
                                        }
                                    });
                                }
                                return;
                            }

                            // Unlike the target-server branch, this branch reports failure when
                            // either device-list fetch failed, even if the other one succeeded.
                            mergeCloudDeviceListToServerList();
                            if (mIsFetchMyDeviceList == false || mIsFetchSharedDeviceList == false) {
                                if (mActivity != null) {
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mProgressHandler != null) {
                                                mProgressHandler.sendEmptyMessage(2);
                                            }
                                            QBW_QidHelper.showGetCloudListFailedDlg(mActivity);
                                        }
                                    });
                                }
                                return;
                            }

                            // Both lists were fetched, so the result is RESULT_OK and the success
                            // dialog finishes the activity when dismissed.
                            if (mActivity != null) {
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mProgressHandler != null) {
                                            mProgressHandler.sendEmptyMessage(2);
                                        }
                                        mActivity.setResult(Activity.RESULT_OK);
                                        showQidSigninSuccessDlg();
                                    }
                                });
                            }
                            return;
                        }

                        // Only the target-server branch gets here, so existedInDB is still false.
                        // This shows the failure dialog and returns only when both device-list fetches failed.
                        if(existedInDB || (mIsFetchMyDeviceList == false && mIsFetchSharedDeviceList == false)) {
                            if (mActivity != null) {
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mProgressHandler != null) {
                                            mProgressHandler.sendEmptyMessage(2);
                                        }
                                        QBW_QidHelper.showGetCloudListFailedDlg(mActivity);
                                    }
                                });
                            }
                            return;
                        }

                        // The host's callback runs on this background thread, before any dialog is
                        // posted.
                        if (qidLoginActivity != null) {
                            qidLoginActivity.beforeActivityFinishedCallBack();
                        }

                        if (mActivity != null) {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mProgressHandler != null) {
                                        mProgressHandler.sendEmptyMessage(2);
                                    }
                                    if (qidLoginActivity == null && qidLoginActivity.getTargetServerCallback() == null) {
                                        mActivity.setResult(Activity.RESULT_OK);
                                        showQidSigninSuccessDlg();
                                    } else if (mIsTargetServerMatch == true) {
                                        mActivity.setResult(QBW_QidLogin.RESULT_CODE_TARGET_SERVER_MATCH);
                                        showQidSigninSuccessDlg();
                                    } else {
                                        showServerNotMatchDlg();
                                    }
                                }
                            });
                        }
                    }else {
                        if (mActivity != null) {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mProgressHandler != null) {
                                        mProgressHandler.sendEmptyMessage(2);
                                        QBW_QidHelper.showGetCloudServerFailedDlg(mActivity);
                                    }
                                }
                            });
                        }
                    }
                } else {
                    if (mActivity != null) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mProgressHandler != null) {
                                    mProgressHandler.sendEmptyMessage(2);
                                    QBW_QidHelper.showGetCloudServerFailedDlg(mActivity);
                                }
                            }
                        });
                    }
                }
            }
        };
        // start returns at once; the fetching and the dialogs all happen on the new thread.
        mGetQidThread.start();
    }

    /**
     * Reads key=value lines from the Vlink_Info_1_1.txt asset. Keys are found with contains, so a
     * key may appear anywhere in a line, and within each if-else chain only the first match
     * applies. For example, the line app_name=Viewer sets mAppName to Viewer.
     */
    private void loadDataFromAsset(Context context){
        InputStream inputStream = null;
        BufferedReader reader = null;
        try{
            inputStream = context.getAssets().open("Vlink_Info_1_1.txt");
            if(inputStream != null) {
                reader = new BufferedReader(new InputStreamReader(inputStream));
                String mLine = "";
                while ((mLine = reader.readLine()) != null) {
                    // value part after the first '='
                    String value = mLine.substring(mLine.indexOf("=") + 1);
                    // For a line without '=', indexOf returns -1, so value becomes the whole line.
                    if (mLine.contains("package_name")) {
                        mAppPackageName = value;
                    } else if (mLine.contains("app_name")) {
                        mAppName = value;
                    } else if (mLine.contains("redir_url")) {
                        mRedUrl = value;
                    }

                    // The alpha switch decides which ID and key pair is read; lines for the other
                    // pair are ignored.
                    if (VlinkController1_1.useAlphaSite()) {
                        if (mLine.contains("app_alpha_id")) {
                            mAppId = value;
                        } else if (mLine.contains("app_alpha_key")) {
                            mAppKey = value;
                        }
                    } else {
                        if (mLine.contains("app_id")) {
                            mAppId = value;
                        } else if (mLine.contains("app_key")) {
                            mAppKey = value;
                        }
                    }

                    // Only this key is converted to a number, and only when its value is
                    // non-empty.
                    if (mLine.contains("fetch_qidinfo_version") && value != null && !value.isEmpty()) {
                        mFetchQidInfoVerion = Integer.parseInt(value);
                    }
                }
            }
        }catch(IOException e){
            // An IOException, such as a missing asset, is only logged; the fields keep their
            // defaults or the values read before the error.
            DebugLog.log(e);
        }finally{
            // The stream and the reader are each closed in their own try, so a failure closing one
            // does not skip the other.
            if(inputStream != null){
                try{
                    inputStream.close();
                }catch (IOException e){
                    e.printStackTrace();
                }
            }
            if(reader != null){
                try{
                    reader.close();
                }catch (IOException e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Rebuilds mQclServerList from the stored servers and from this QID's own and shared cloud
     * devices, then writes it to the server database. Each device is first passed to
     * checkMyQnapCloudExist and is collected in order, own devices before shared ones. If both
     * fetches fail, nothing is written; otherwise the cloud-device records for this QID are
     * replaced before the server list is reconciled.
     */
    void mergeCloudDeviceListToServerList() {
        DebugLog.log("[QBU]---QBW_QidLogin mergeCloudDeviceListToServerList()");
        ArrayList<CloudDeviceInfo> allCloudList = new ArrayList<CloudDeviceInfo>();
        // Clearing the list keeps servers from an earlier call from being written again.
        if(mQclServerList == null) {
            mQclServerList = new ArrayList<>();
        }
        else
        {
            mQclServerList.clear();
        }
        QCL_CloudInfo qclCloudInfo = new QCL_CloudInfo("",mQid,"");

        // Each fetch flag is set here on success and on failure, so callers read only the outcome
        // of this call.
        if (mVlinkController.fetchMyDeviceList(qclCloudInfo) == true) {
            mIsFetchMyDeviceList = true;
            for (int i = 0; i < mVlinkController.getMyDeviceList().size(); i++) {
                mQidController.checkMyQnapCloudExist(mVlinkController.getMyDeviceList().get(i));
                allCloudList.add(mVlinkController.getMyDeviceList().get(i));
            }
        } else {
            mIsFetchMyDeviceList = false;
        }

        if (mVlinkController.fetchSharedDeviceList(qclCloudInfo) == true) {
            mIsFetchSharedDeviceList = true;
            for(int i = 0; i<mVlinkController.getSharedToMeDeviceList().size(); i++) {
                mQidController.checkMyQnapCloudExist(mVlinkController.getSharedToMeDeviceList().get(i));
                allCloudList.add(mVlinkController.getSharedToMeDeviceList().get(i));
            }
        } else {
            mIsFetchSharedDeviceList = false;
        }

        // With both fetches failed, the method returns before touching any database.
        if(mIsFetchMyDeviceList == false && mIsFetchSharedDeviceList == false) {
            return;
        }

        // The old cloud-device records for this QID are deleted before the new list is written, so
        // the saved list matches this fetch.
        mQidController.deleteCloudDeviceListFromDB(mQid);

        mQidController.writeCloudDeviceIntoDB(mQid, mAccessToken, mRefreshToken, allCloudList);

        ArrayList<QCL_Server> existedServerList = mServerController.getServerList();
        // With no cloud devices, the stored servers are written back unchanged.
        if(allCloudList.size() == 0) {
            mQclServerList = existedServerList;
        } else if(existedServerList.size() == 0) {
            for(int j = 0; j < allCloudList.size(); j++) {
                if(allCloudList.get(j).getBelongType() == 0) {
                    QCL_Server tmpInfo = copyCloudDeviceToServer(allCloudList.get(j),0);
                    mQclServerList.add(tmpInfo);
                } else if(allCloudList.get(j).getBelongType() == 1) {
                    QCL_Server tmpInfo = copyCloudDeviceToServer(allCloudList.get(j),1);
                    mQclServerList.add(tmpInfo);
                }
            }
        } else {
            // Matching case: each stored server with no QID or with this QID is updated from its
            // highest-scoring cloud device, and recordAllAdded marks the devices used. Example:
            // server A has no QID and server B belongs to another QID; devices are D0 (type 0) and
            // D1 (type 1). If A scores highest with D1, A is updated from D1 and B is kept as is.
            // recordAllAdded becomes [false, true], so D0 is added as a new server, giving [A, B,
            // D0].
            Boolean[] recordAllAdded = new Boolean[allCloudList.size()];
            Arrays.fill(recordAllAdded, false);
            ArrayList<Integer> scoreList = new ArrayList<Integer>();
            for(int i = 0; i < existedServerList.size(); i ++) {
                if (existedServerList.get(i).getQid().isEmpty() ||
                        QCL_CloudUtil.compareTwoQidInfo(this.getActivity(), existedServerList.get(i).getQid(), mQid)) {
                    // Scores are rebuilt for each server, so scoreList index j always refers to
                    // allCloudList index j.
                    scoreList.clear();

                    for (int j = 0; j < allCloudList.size(); j++) {
                        scoreList.add(mQidController.calculateSimilarScore(existedServerList.get(i), allCloudList.get(j)));
                    }
                    // Two servers may pick the same device; it is then applied to both, and it
                    // counts as used.
                    int maxIndex = mQidController.maxScoreIndex(scoreList);
                    // A negative index means no device was chosen for this server.
                    if (maxIndex > -1) {
                        recordAllAdded[maxIndex] = true;
                        if (allCloudList.get(maxIndex).getBelongType() == 0) {
                            QCL_Server tmpInfo = updateSimilarCloudDeviceToServer(existedServerList.get(i), allCloudList.get(maxIndex), 0);
                            mQclServerList.add(tmpInfo);
                        } else if (allCloudList.get(maxIndex).getBelongType() == 1) {
                            QCL_Server tmpInfo = updateSimilarCloudDeviceToServer(existedServerList.get(i), allCloudList.get(maxIndex), 1);
                            mQclServerList.add(tmpInfo);
                        }
                    } else {
                        if(existedServerList.get(i).getQid() != null && !existedServerList.get(i).getQid().isEmpty()) { // no matching cloud device: clear its QID info
                            existedServerList.get(i).resetQIDInfo();
                            mQclServerList.add(existedServerList.get(i));
                        } else {
                            mQclServerList.add(existedServerList.get(i));
                        }
                    }
                } else{
                    mQclServerList.add(existedServerList.get(i));  // server belongs to another QID
                }
            }

            // Devices that no stored server claimed are appended as new servers, again only for
            // belong types 0 and 1.
            for (int m = 0;m < allCloudList.size();m ++)
            {
                if(recordAllAdded[m] == false)
                {
                    if(allCloudList.get(m).getBelongType() == 0)
                    {
                        QCL_Server tmpInfo = copyCloudDeviceToServer(allCloudList.get(m),0);
                        mQclServerList.add(tmpInfo);
                    }
                    else if(allCloudList.get(m).getBelongType() == 1)
                    {
                        QCL_Server tmpInfo = copyCloudDeviceToServer(allCloudList.get(m),1);
                        mQclServerList.add(tmpInfo);
                    }
                }
            }
        }

        // Writes the merged list from last to first: a server whose unique ID is already stored is
        // updated without changing its order, and any other server is added as new.
        QCL_ServerListDatabaseManager dbManager = new QCL_ServerListDatabaseManager(mActivity);
        for(int k = mQclServerList.size() - 1; k >= 0; k--) {
            String uniqueId = mQclServerList.get(k).getUniqueID();
            if(mServerController.getServerByUniqueID(uniqueId) != null) {
                mServerController.updateServerNoChangeOrderToDB(mQclServerList.get(k).getUniqueID(), mQclServerList.get(k));
            }else {
                mServerController.newServer(mQclServerList.get(k));
            }

            // Cloud access permission is switched on only for servers that have both a unique ID
            // and a QID.
            if(!TextUtils.isEmpty(uniqueId) && !TextUtils.isEmpty(mQclServerList.get(k).getQid())){
                dbManager.setCloudAccessPermission(uniqueId, true);
            }
        }
    }

    /**
     * Returns true when mQid equals a stored user ID, a stored QID, or the part before the first
     * comma of a stored e-mail entry, checked in that order.
     */
    boolean isQidExistedInDb()
    {
        ArrayList<String> cloudQids = mQidController.getQidListFromDB();
        ArrayList<String> cloudUserIds = mQidController.getUserIdListFromDB();
        ArrayList<String> emails = mQidController.getEmailListFromDB();
        // When all three lists are empty, it returns false without comparing anything.
        if(cloudQids.size() == 0 && cloudUserIds.size() == 0 && emails.size() == 0)
            return false;

        for(int i = 0;i < cloudUserIds.size();i ++)
        {
            if(mQid.equals(cloudUserIds.get(i)))
                return true;
        }

        for(int i = 0;i < cloudQids.size();i ++)
        {
            if(mQid.equals(cloudQids.get(i)))
                return true;
        }

        for(int i = 0;i < emails.size();i ++) {
            // Only the text before the first comma is compared; an entry without a comma is
            // compared whole.
            String[] qidInfo = emails.get(i).split(",");
            String qid = qidInfo[0];
            if(mQid.equals(qid))
                return true;
        }

        return false;
    }

    /**
     * Checks the host's target server against this QID's cloud devices and updates the stored
     * servers to match. It returns false when both fetches fail, when the QID has no devices, or
     * when no device is chosen for the target; only then does the caller sign the QID out. On
     * success it updates the target, then the other servers of this QID, adds any unclaimed
     * devices, and replaces the cloud-device records last.
     */
    boolean compareTargetServerWithCloudDeviceList() {

        // Without a host activity there is no target server, so the check fails.
        if(qidLoginActivity == null) {
            DebugLog.log("qidLoginActivity should not be null when compareTargetServerWithCloudDeviceList");
            return false;
        }

        DebugLog.log("[QBU]---QBW_QidLogin compareTargetServerWithCloudDeviceList()");
        ArrayList<CloudDeviceInfo> allCloudList = new ArrayList<CloudDeviceInfo>();
        QCL_Server targetServer = qidLoginActivity.getTargetServerCallback();

        QCL_CloudInfo qclCloudInfo = new QCL_CloudInfo("",mQid,"");
        if(mVlinkController.fetchMyDeviceList(qclCloudInfo) == true){
            mIsFetchMyDeviceList = true;
            for(int i = 0; i<mVlinkController.getMyDeviceList().size(); i++)
            {
                mQidController.checkMyQnapCloudExist(mVlinkController.getMyDeviceList().get(i));
                allCloudList.add(mVlinkController.getMyDeviceList().get(i));
            }
        } else {
            mIsFetchMyDeviceList = false;
        }

        if(mVlinkController.fetchSharedDeviceList(qclCloudInfo) == true){
            mIsFetchSharedDeviceList = true;
            for(int i = 0; i<mVlinkController.getSharedToMeDeviceList().size(); i++) {
                mQidController.checkMyQnapCloudExist(mVlinkController.getSharedToMeDeviceList().get(i));
                allCloudList.add(mVlinkController.getSharedToMeDeviceList().get(i));
            }
        } else {
            mIsFetchSharedDeviceList = false;
        }

        // onWebViewFinished also reads these flags and shows the list failure dialog when both are
        // false.
        if(mIsFetchMyDeviceList == false && mIsFetchSharedDeviceList == false) {
            return false;
        }

        // A successful fetch that returns no devices also counts as no match.
        if(allCloudList.size() == 0)
            return false;

        Boolean[] recordAllAdded = new Boolean[allCloudList.size()];
        Arrays.fill(recordAllAdded, false);
        ArrayList<Integer> scoreList = new ArrayList<Integer>();
        QCL_Server assignedTargetSer = null;
        {
            // The target server is scored against every device, updated in place from the best
            // one, and then saved with updateServer.
            for (int i = 0; i < allCloudList.size(); i++) {
                scoreList.add(mQidController.calculateSimilarScore(targetServer, allCloudList.get(i)));
            }
            int maxIndex = mQidController.maxScoreIndex(scoreList);
            if (maxIndex > -1) {
                recordAllAdded[maxIndex] = true;

                if (allCloudList.get(maxIndex).getBelongType() == 0) {
                    assignedTargetSer = updateSimilarCloudDeviceToServer(targetServer, allCloudList.get(maxIndex), 0);
                } else if (allCloudList.get(maxIndex).getBelongType() == 1) {
                    assignedTargetSer = updateSimilarCloudDeviceToServer(targetServer, allCloudList.get(maxIndex), 1);
                }

                if (assignedTargetSer != null) {
                    mServerController.updateServer(assignedTargetSer.getUniqueID(), assignedTargetSer);
                }
            } else {
                return false;
            }
        }

        ArrayList<QCL_Server> existedServerList = mServerController.getServerList();
        for(int i = 0; i < existedServerList.size(); i++) {
            // Other stored servers of this QID are matched the same way, leaving out the target by
            // its unique ID.
            if (QCL_CloudUtil.compareTwoQidInfo(this.getActivity(), existedServerList.get(i).getQid(), mQid) && !existedServerList.get(i).getUniqueID().equals(targetServer.getUniqueID())) {

                scoreList.clear();

                for (int j = 0; j < allCloudList.size(); j++) {
                    scoreList.add(mQidController.calculateSimilarScore(existedServerList.get(i), allCloudList.get(j)));
                }

                int maxIndex = mQidController.maxScoreIndex(scoreList);
                if (maxIndex > -1) {
                    recordAllAdded[maxIndex] = true;

                    if (allCloudList.get(maxIndex).getBelongType() == 0) {
                        assignedTargetSer = updateSimilarCloudDeviceToServer(existedServerList.get(i), allCloudList.get(maxIndex), 0);
                    } else if (allCloudList.get(maxIndex).getBelongType() == 1) {
                        assignedTargetSer = updateSimilarCloudDeviceToServer(existedServerList.get(i), allCloudList.get(maxIndex), 1);
                    }
                }

                if (assignedTargetSer != null){
                    mServerController.updateServer(assignedTargetSer.getUniqueID(), assignedTargetSer);
                }
            }
        }

        // Devices that no server matched are stored as new servers, for belong types 0 and 1 only.
        for(int m = 0; m < allCloudList.size(); m++)
        {
            if(recordAllAdded[m] == false)
            {
                if(allCloudList.get(m).getBelongType() == 0)
                {
                    QCL_Server assignedServer = copyCloudDeviceToServer(allCloudList.get(m),0);
                    mServerController.newServer(assignedServer);
                }
                else if(allCloudList.get(m).getBelongType() == 1)
                {
                    QCL_Server assignedServer = copyCloudDeviceToServer(allCloudList.get(m),1);
                    mServerController.newServer(assignedServer);
                }
            }
        }

        // Here the cloud-device records are replaced only after the servers are updated, and only
        // when the target found a match.
        mQidController.deleteCloudDeviceListFromDB(mQid);
        mQidController.writeCloudDeviceIntoDB(mQid, mAccessToken, mRefreshToken, allCloudList);
        return true;
    }



    /**
     * Shown after a target-server mismatch and cannot be cancelled, so the user must either reload
     * the web view to sign in again or finish the activity with
     * RESULT_CODE_TARGET_SERVER_NOT_MATCH.
     */
    void showServerNotMatchDlg() {
        DebugLog.log("[QBU]---QBW_QidLogin showServerNotMatchDlg()");
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.qid_server_not_match_qid);
        // The message is formatted with the nickname stored for mQid.
        builder.setMessage(String.format(getResources().getString(R.string.qid_server_not_match_qid_message), QCL_CloudUtil.getNickInfo(mActivity, mQid)));
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                reloadWebView();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mActivity.setResult(QBW_QidLogin.RESULT_CODE_TARGET_SERVER_NOT_MATCH);
                mActivity.finish();
            }
        });
        mServerNotMatchDlg = builder.create();
        mServerNotMatchDlg.show();
    }

    /**
     * Shows a non-cancellable success message with the QID's nickname; callers set the activity
     * result before calling it, and OK finishes the activity.
     */
    private void showQidSigninSuccessDlg()
    {
        DebugLog.log("[QBU]---QBW_QidLogin showQidSigninSuccessDlg()");
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setCancelable(false);
        builder.setTitle(getResources().getString(R.string.qid_signin_success));
        String nick = QCL_CloudUtil.getNickInfo(getActivity(), mQid);
        String successMsg = String.format(getResources().getString(R.string.qid_signin_success_message), nick);
        builder.setMessage(successMsg);

        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mActivity.finish();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Shown when the QID is already saved. Yes sends message 1 to the progress handler and reruns
     * the merge on a new thread. If both device lists were fetched, it then finishes with
     * RESULT_OK; otherwise it shows the list failure dialog. No reloads the web view.
     */
    private void showQidExistDlg()
    {
        DebugLog.log("[QBU]---QBW_QidLogin showExistQidDlg()");
        AlertDialog dialog = new AlertDialog.Builder(mActivity).setTitle(R.string.qid_duplicate_qid_title)
                .setMessage(R.string.qid_duplicate_qid_message)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        if(mProgressHandler != null)
                        {
                            mProgressHandler.sendEmptyMessage(1);
                        }
                        Thread fetchThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                mergeCloudDeviceListToServerList();
                                // Applies the same rule as the general branch: failure if either
                                // fetch failed. On success the activity finishes directly, without
                                // the success dialog.
                                if (mIsFetchMyDeviceList == false || mIsFetchSharedDeviceList == false) {
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mProgressHandler != null) {
                                                mProgressHandler.sendEmptyMessage(2);
                                            }
                                            QBW_QidHelper.showGetCloudListFailedDlg(mActivity);
                                        }
                                    });
                                } else {
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mProgressHandler != null) {
                                                mProgressHandler.sendEmptyMessage(2);
                                            }
                                            mActivity.setResult(Activity.RESULT_OK);
                                            mActivity.finish();
                                        }
                                    });
                                }
                            }
                        });
                        fetchThread.start();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        reloadWebView();
                    }
                })
                .create();

        // A tap outside the dialog does not close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    /**
     * Builds a new server from a cloud device, using the device name as both name and host and
     * tagging the server with mQid and the given belong type; a null device gives null. The cloud
     * address is copied only when it is non-empty.
     */
    private QCL_Server copyCloudDeviceToServer(CloudDeviceInfo cloudDevice, int belongType){
        QCL_Server itemServer = null;
        if(cloudDevice != null) {
            itemServer = new QCL_Server();
            itemServer.setName(cloudDevice.getDeviceName());
            itemServer.setHost(cloudDevice.getDeviceName());
            itemServer.setModelName(cloudDevice.getModelName());
            itemServer.setDisplayModelName(cloudDevice.getDisplayModelName());
            itemServer.setMAC0(cloudDevice.getMac0());
            if(!TextUtils.isEmpty(cloudDevice.getMyQNAPcloudAddress())) {
                itemServer.setMycloudnas(cloudDevice.getMyQNAPcloudAddress());
            }
            itemServer.setQid(mQid);
            itemServer.setDeviceId(cloudDevice.getDeviceId());
            itemServer.setCloudDeviceBelongType(belongType);
            itemServer.setInternalHttpPort(cloudDevice.getInternalPort());
            itemServer.setInternalHttpsPort(cloudDevice.getInternalSslPort());
            itemServer.setExternalHttpPort(cloudDevice.getExternalPort());
            itemServer.setExternalHttpsPort(cloudDevice.getExternalSslPort());
            String addr = "";
            for(int i = 0; i < cloudDevice.getLanIpV4List().size(); i++) {
                if(i == cloudDevice.getLanIpV4List().size() - 1) {
                    addr += cloudDevice.getLanIpV4List().get(i);
                }else{
                    addr += cloudDevice.getLanIpV4List().get(i) + ";";
                }
            }
            itemServer.setLocalIPstring(addr);

            // setExternalIP is called once for each WAN address, in list order.
            for(int i = 0; i < cloudDevice.getWanIpV4List().size(); i++) {
                itemServer.setExternalIP(cloudDevice.getWanIpV4List().get(i));
            }
        }
        return itemServer;
    }

    /**
     * Updates the given server in place from the cloud device and returns that same object; its
     * name and host are left as they were. A null device returns null and leaves the server
     * untouched.
     */
    private QCL_Server updateSimilarCloudDeviceToServer(QCL_Server assignedServer, CloudDeviceInfo cloudDevice, int belongType){
        QCL_Server itemServer = null;
        if(cloudDevice != null) {
            itemServer = assignedServer;
            itemServer.setModelName(cloudDevice.getModelName());
            itemServer.setDisplayModelName(cloudDevice.getDisplayModelName());
            itemServer.setMAC0(cloudDevice.getMac0());
            if(!TextUtils.isEmpty(cloudDevice.getMyQNAPcloudAddress())) {
                itemServer.setMycloudnas(cloudDevice.getMyQNAPcloudAddress());
            }
            itemServer.setQid(mQid);
            itemServer.setDeviceId(cloudDevice.getDeviceId());
            itemServer.setCloudDeviceBelongType(belongType);
            itemServer.setInternalHttpPort(cloudDevice.getInternalPort());
            itemServer.setInternalHttpsPort(cloudDevice.getInternalSslPort());
            itemServer.setExternalHttpPort(cloudDevice.getExternalPort());
            itemServer.setExternalHttpsPort(cloudDevice.getExternalSslPort());
            // Builds the LAN address string and passes the WAN addresses the same way as
            // copyCloudDeviceToServer.
            String addr = "";
            for(int i = 0; i < cloudDevice.getLanIpV4List().size(); i++) {
                if(i == cloudDevice.getLanIpV4List().size() - 1) {
                    addr += cloudDevice.getLanIpV4List().get(i);
                }else{
                    addr += cloudDevice.getLanIpV4List().get(i) + ";";
                }
            }
            itemServer.setLocalIPstring(addr);

            for(int i = 0; i < cloudDevice.getWanIpV4List().size(); i++) {
                itemServer.setExternalIP(cloudDevice.getWanIpV4List().get(i));
            }
        }
        return itemServer;
    }
}
