/*
 * Works through static methods and keeps no state of its own. Each refresh starts a new Thread,
 * reads the account ids from the database through QBW_QidController, asks the cloud through a
 * VlinkController1_1 and writes the answers back through the controller. An exception for one
 * account is logged and the loop moves on to the next. The dialog methods post to the UI thread,
 * so callers on any thread can use them.
 */
package com.lanmetro.base.wrapper.qid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.zendavel.tutkcontroller.VlinkController1_1;
import com.zendavel.tutkcontroller.definevalue.CloudDeviceInfo;
import com.zendavel.tutkcontroller.definevalue.CloudErrorCode;
import com.lanmetro.base.wrapper.R;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_QidController;
import com.lanmetro.common.library.login.QCL_CloudInfo;
import com.lanmetro.common.library.login.QCL_CloudUtil;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

/**
 * Keeps the signed-in cloud accounts (QIDs) up to date: their account details and the cloud devices
 * they reach, fetched from the cloud service off the main thread. Also the two failure dialogs of
 * the cloud account screens.
 */
public class QBW_QidHelper {

    public static void showGetCloudListFailedDlg(Activity activity) {
        showFailedDialog(activity, R.string.qid_get_device_list_failed, R.string.qid_get_device_list_failed_message);
    }

    public static void showGetCloudServerFailedDlg(Activity activity) {
        showFailedDialog(activity, R.string.qid_signin_failed_server_error, R.string.qid_signin_failed_server_error_message);
    }

    private static void showFailedDialog(final Activity activity, final int titleId, final int messageId) {
        // Returns early when there is no live activity, because a dialog needs a window that is
        // still showing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again on the UI thread, because the activity may have started finishing
                // between posting and running.
                if (!activity.isFinishing()) {
                    // The OK button has no listener, so it only dismisses the dialog.
                    new AlertDialog.Builder(activity).setTitle(titleId).setMessage(messageId)
                            .setPositiveButton(R.string.ok, null).show();
                }
            }
        });
    }

    /** Refreshes the details of every signed-in account, on a new thread. */
    public static void updateAllQIDInfoByThread(final Context context) {
        // The thread holds the application context, so it does not keep the caller's screen alive
        // while it runs; context must not be null here, unlike in updateAllQIDInfo.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        new Thread() {
            @Override
            public void run() {
                QBW_QidController controller = new QBW_QidController(appContext);
                // Accounts are refreshed one after another on this single thread; a failure in one
                // is caught inside updateQidInfo, so the next account still runs.
                for (String qid : controller.getQidListFromDB()) {
                    updateQidInfo(appContext, controller, qid);
                }
            }
        }.start();
    }

    /** Refreshes the details of one signed-in account, on a new thread. */
    public static void updateAllQIDInfo(Context context, final String qid) {
        // Null or empty input does nothing, and no thread is started.
        if (context == null || qid == null || qid.isEmpty()) {
            return;
        }
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        new Thread() {
            @Override
            public void run() {
                updateQidInfo(appContext, new QBW_QidController(appContext), qid);
            }
        }.start();
    }

    private static void updateQidInfo(Context context, QBW_QidController controller, String qid) {
        try {
            String accessToken = QCL_CloudUtil.getAccessToken(context, qid, "");
            // An account with no stored token, null or empty, is skipped because there is nothing
            // to ask the cloud with.
            if (accessToken == null || accessToken.isEmpty()) {
                return;
            }
            VlinkController1_1 vlinkController = new VlinkController1_1(context);
            // The database is written only when the fetch succeeds and the cloud answers for this
            // same account id, so a token that belongs to another account cannot overwrite this
            // account's row.
            if (vlinkController.fetchQid(accessToken) && qid.equals(vlinkController.getQid())) {
                controller.updateQidInfoInDB(qid, vlinkController.getQIDDisplayName(), vlinkController.getQIDPhoneList(),
                        vlinkController.getQIDEmailList(), vlinkController.getQIDUserId());
            }
        } catch (Exception e) {
            // Logged and swallowed, so a caller looping over accounts goes on with the next one.
            DebugLog.log(e);
        }
    }

    /**
     * Fetches again, on a new thread, the cloud devices of every signed-in account and stores them.
     * An account whose sign-in expired is handed to callback.onQidSignIn; an account the cloud
     * refuses loses its stored devices, and callback.onRemoveQid is then called once at the end.
     */
    public static void refreshCloudDevice(final QBW_QidController controller, final VlinkController1_1 vlinkController,
                                          final Context context, final QBW_QidTokenExpireCallback callback) {
        if (controller == null || vlinkController == null) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                // Set when any account is refused; the callback is then called once, after the
                // loop, not once per account.
                boolean removed = false;
                for (String qid : controller.getQidListFromDB()) {
                    try {
                        QCL_CloudInfo cloudInfo = new QCL_CloudInfo("", qid, "");
                        ArrayList<CloudDeviceInfo> devices = new ArrayList<CloudDeviceInfo>();
                        boolean mine = vlinkController.fetchMyDeviceList(cloudInfo);
                        if (mine) {
                            devices.addAll(vlinkController.getMyDeviceList());
                        }
                        // The shared list is fetched only after the own list succeeded; because of
                        // the short-circuit, a failure of the first call leaves that call's error
                        // code for the check below.
                        boolean shared = mine && vlinkController.fetchSharedDeviceList(cloudInfo);
                        if (shared) {
                            devices.addAll(vlinkController.getSharedToMeDeviceList());
                        }
                        // Stored devices are replaced only when both lists arrived. For example,
                        // if the own list succeeds and the shared list fails, nothing is deleted
                        // and the error code decides what happens.
                        if (mine && shared) {
                            for (CloudDeviceInfo device : devices) {
                                controller.checkMyQnapCloudExist(device);
                            }
                            // Delete then write, so the stored list holds exactly this fetch and
                            // is not merged with the old rows.
                            controller.deleteCloudDeviceListFromDB(qid);
                            controller.writeCloudDeviceIntoDB(qid, QCL_CloudUtil.getAccessToken(context, qid, ""), "", devices);
                        } else {
                            int errorCode = vlinkController.getErrorCode();
                            // Both forms of the invalid-token error mean the sign-in expired; the
                            // account keeps its stored devices and the callback is asked to sign
                            // it in again, once for each such account.
                            if (errorCode == CloudErrorCode.CLOUDAPI_RESULT_STATUS_4xx_INVALID_ACCESS_TOKEN
                                    || errorCode == CloudErrorCode.CLOUDAPI_RESULT_INVALID_ACCESS_TOKEN) {
                                if (callback != null) {
                                    callback.onQidSignIn(qid);
                                }
                            } else if (errorCode == CloudErrorCode.CLOUDAPI_RESULT_PERMISSION_DENIED) {
                                // A refused account loses its devices at once; any other error
                                // code leaves its stored list as it was.
                                controller.deleteCloudDeviceListFromDB(qid);
                                removed = true;
                            }
                        }
                    } catch (Exception e) {
                        DebugLog.log(e);
                    }
                }
                if (removed && callback != null) {
                    callback.onRemoveQid();
                }
            }
        }.start();
    }
}
