/*
 * Stand-in for the client of the maker's cloud service: the cloud account (QID) sign-in and the
 * cloud link (relay) device directory. That service can't be had here, so this stand-in answers
 * every request the way the real client answers when the cloud server can't be reached: the call
 * fails, getErrorCode() gives CLOUDAPI_RESULT_STATUS_5xx_CONNECT_SERVER_FAILED, and no account,
 * device or connection data is returned.
 */
package com.zendavel.tutkcontroller;

import android.content.Context;

import com.zendavel.tutkcontroller.definevalue.CloudDeviceConnectionInfo;
import com.zendavel.tutkcontroller.definevalue.CloudDeviceInfo;
import com.zendavel.tutkcontroller.definevalue.CloudErrorCode;
import com.lanmetro.common.library.login.QCL_CloudInfo;

import java.util.ArrayList;

public class VlinkController1_1 {
    private final Context mContext;
    private int mErrorCode = CloudErrorCode.CLOUDAPI_RESULT_NONE;

    public VlinkController1_1(Context context) {
        mContext = context;
    }

    /** The stand-in has no test site. */
    public static boolean useAlphaSite() {
        return false;
    }

    private boolean unreachable() {
        mErrorCode = CloudErrorCode.CLOUDAPI_RESULT_STATUS_5xx_CONNECT_SERVER_FAILED;
        return false;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public boolean signInQid(String grantType, String account, String password, String scope, QCL_CloudInfo cloudInfo) {
        return unreachable();
    }

    public boolean signOutQid(QCL_CloudInfo cloudInfo, boolean revokeToken) {
        return unreachable();
    }

    public boolean fetchQid(String accessToken) {
        return unreachable();
    }

    public String getQid() {
        return "";
    }

    public String getQIDDisplayName() {
        return "";
    }

    public String getQIDUserId() {
        return "";
    }

    public ArrayList<String> getQIDPhoneList() {
        return new ArrayList<String>();
    }

    public ArrayList<String> getQIDEmailList() {
        return new ArrayList<String>();
    }

    public boolean fetchMyDeviceList(QCL_CloudInfo cloudInfo) {
        return unreachable();
    }

    public ArrayList<CloudDeviceInfo> getMyDeviceList() {
        return new ArrayList<CloudDeviceInfo>();
    }

    public boolean fetchSharedDeviceList(QCL_CloudInfo cloudInfo) {
        return unreachable();
    }

    public ArrayList<CloudDeviceInfo> getSharedToMeDeviceList() {
        return new ArrayList<CloudDeviceInfo>();
    }

    public boolean fetchSearchDeviceId(QCL_CloudInfo cloudInfo) {
        return unreachable();
    }

    public String getSearchDeviceId() {
        return "";
    }

    public boolean fetchDeviceConnectionInfo(String deviceId, QCL_CloudInfo cloudInfo) {
        return unreachable();
    }

    /** Null: no device was found through the cloud. */
    public CloudDeviceConnectionInfo getCloudDeviceConnectionInfo() {
        return null;
    }
}
