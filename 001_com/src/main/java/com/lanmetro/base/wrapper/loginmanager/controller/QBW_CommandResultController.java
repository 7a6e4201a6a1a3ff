/*
 * Passes the outcome of one login or command from the running code back to its caller: the code
 * fills in the error code, last address, redirect, two-step, emergency and station fields, and the
 * caller reads them afterwards. Cancel is the part used across threads: cancel,
 * setHttpUrlConnection and reset lock the object so a cancel that races a newly opened connection
 * still disconnects it. The cloud link handoff lets a thread be queued with
 * setAfterVlinkStatusInitedThread and started by setVlinkController once the status leaves 0. Most
 * remaining fields are plain getters and setters without locking.
 */
package com.lanmetro.base.wrapper.loginmanager.controller;

import com.zendavel.tutkcontroller.VlinkController1_1;
import com.lanmetro.common.library.datastruct.QCL_VolumeInfo;
import com.lanmetro.debugtools.DebugLog;

import java.net.HttpURLConnection;
import java.util.ArrayList;

/**
 * Carries the outcome of one NAS command or login between the caller and the code that runs it:
 * the error code, the connection that was used, the two-step and emergency login data, the station
 * install progress, and a cancel flag that also drops the open HTTP connection.
 */
public class QBW_CommandResultController {

    /**
     * Fixed at construction; when false, cancel does nothing at all.
     */
    private final boolean mCancelable;
    /**
     * Volatile so isCancelled can be read from the login thread without taking the lock.
     */
    private volatile boolean mCancelled = false;
    private volatile HttpURLConnection mHttpUrlConnection = null;
    /**
     * Stays 0 until the running code sets a failure; reset puts it back to 0.
     */
    private int mErrorCode = 0;

    private String mLastConnectionIP = "";
    private String mLastConnectionPort = "";
    private int mLastConnectIPType = 0;
    private String mNewIP = "";
    private boolean mBreakFlag = false;
    private boolean mContinueLogin = true;
    private boolean mCallByUi = false;
    private long mLoginProcessTime = 0;

    private String mRedirectIpAddress = "";
    private String mRedirectPort = "";

    private String mSecurityCode = "";
    private String mSecurityAnswer = "";
    private int mLostPhone = 0;
    private String mEmergencyTryCount = "0";
    private String mEmergencyTryLimit = "0";

    private Object mQdkSystem = null;
    private int mStationStatus = 0;
    private int mStationInstallStatus = 0;
    private int mStationDownloadingProgress = 0;
    private int mStationInstallingProgress = 0;
    private boolean mAdminUser = false;
    private ArrayList<QCL_VolumeInfo> mVolumeInfoArrayList = new ArrayList<QCL_VolumeInfo>();

    private VlinkController1_1 mVlinkController = null;
    /** 0 while the cloud link is not looked up yet, 1 when the NAS is reachable through it, 2 when not. */
    private int mCloudWithVlinkStatus = 0;
    private int mVlinkErrorCode = 0;
    private Thread mAfterVlinkStatusInitedThread = null;

    public QBW_CommandResultController() {
        this(true);
    }

    public QBW_CommandResultController(boolean cancelable) {
        mCancelable = cancelable;
    }

    /**
     * The connection is copied to a local before use so the null check and the disconnect act on
     * the same object.
     */
    public synchronized void cancel() {
        if (!mCancelable) {
            return;
        }
        mCancelled = true;
        HttpURLConnection connection = mHttpUrlConnection;
        if (connection != null) {
            // A failing disconnect is only logged, so cancel never throws to its caller.
            try {
                connection.disconnect();
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
    }

    public boolean isCancelled() {
        return mCancelled;
    }

    public synchronized void resetCancel() {
        // Only the flag is cleared; the error code and connection are kept, unlike reset.
        mCancelled = false;
    }

    /** Clears the cancel flag, the error code and the open connection for the next command. */
    public synchronized void reset() {
        // Call between commands when the same controller is reused; otherwise an old cancel would
        // stop the next command.
        mCancelled = false;
        mErrorCode = 0;
        mHttpUrlConnection = null;
    }

    public synchronized void setHttpUrlConnection(HttpURLConnection connection) {
        mHttpUrlConnection = connection;
        // A cancel that came before the connection was handed over still drops it.
        if (mCancelled && connection != null) {
            connection.disconnect();
        }
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(int errorCode) {
        mErrorCode = errorCode;
    }

    public String getLastConnectionIP() {
        return mLastConnectionIP;
    }

    public void setLastConnectionIP(String ip) {
        // The string setters turn null into "", and every string field starts as "", so these
        // getters never return null.
        mLastConnectionIP = ip != null ? ip : "";
    }

    public String getLastConnectionPort() {
        return mLastConnectionPort;
    }

    public void setLastConnectionPort(String port) {
        mLastConnectionPort = port != null ? port : "";
    }

    public int getLastConnectIPType() {
        return mLastConnectIPType;
    }

    public void setLastConnectIPType(int type) {
        mLastConnectIPType = type;
    }

    public String getNewIP() {
        return mNewIP;
    }

    public void setNewIP(String newIP) {
        mNewIP = newIP != null ? newIP : "";
    }

    public boolean getBreakFlag() {
        return mBreakFlag;
    }

    public void setBreakFlag(boolean breakFlag) {
        mBreakFlag = breakFlag;
    }

    public boolean isContinueLogin() {
        return mContinueLogin;
    }

    public void setContinueLogin(boolean continueLogin) {
        mContinueLogin = continueLogin;
    }

    public boolean isCallByUi() {
        return mCallByUi;
    }

    public void setCallByUi(boolean callByUi) {
        mCallByUi = callByUi;
    }

    public long getLoginProcessTime() {
        return mLoginProcessTime;
    }

    public void setLoginProcessTime(long time) {
        mLoginProcessTime = time;
    }

    public String getRedirectIpAddress() {
        return mRedirectIpAddress;
    }

    public void setRedirectIpAddress(String ip) {
        mRedirectIpAddress = ip != null ? ip : "";
    }

    public String getRedirectPort() {
        return mRedirectPort;
    }

    public void setRedirectPort(String port) {
        mRedirectPort = port != null ? port : "";
    }

    public String getSecurityCode() {
        return mSecurityCode;
    }

    public void setSecurityCode(String code) {
        mSecurityCode = code != null ? code : "";
    }

    public String getSecurityAnswer() {
        return mSecurityAnswer;
    }

    public void setSecurityAnswer(String answer) {
        mSecurityAnswer = answer != null ? answer : "";
    }

    /** 1: the emergency code goes by mail, 2: by security question. */
    public int getLostPhone() {
        return mLostPhone;
    }

    public void setLostPhone(int lostPhone) {
        mLostPhone = lostPhone;
    }

    public void setLostPhone(String lostPhone) {
        // Text that is null or not a whole number gives 0; for example " 2 " becomes 2.
        try {
            mLostPhone = Integer.parseInt(lostPhone.trim());
        } catch (Exception e) {
            mLostPhone = 0;
        }
    }

    public String getEmergencyTryCount() {
        return mEmergencyTryCount;
    }

    public void setEmergencyTryCount(String count) {
        // Null or empty gives "0"; the value is stored as text, not checked as a number.
        mEmergencyTryCount = count != null && !count.isEmpty() ? count : "0";
    }

    public String getEmergencyTryLimit() {
        return mEmergencyTryLimit;
    }

    public void setEmergencyTryLimit(String limit) {
        mEmergencyTryLimit = limit != null && !limit.isEmpty() ? limit : "0";
    }

    public Object getQdkSystem() {
        return mQdkSystem;
    }

    public void setQdkSystem(Object qdkSystem) {
        mQdkSystem = qdkSystem;
    }

    public int getStationStatus() {
        return mStationStatus;
    }

    public void setStationStatus(int status) {
        mStationStatus = status;
    }

    public int getStationInstallStatus() {
        return mStationInstallStatus;
    }

    public void setStationInstallStatus(int status) {
        mStationInstallStatus = status;
    }

    public int getStationDownloadingProgress() {
        return mStationDownloadingProgress;
    }

    public void setStationDownloadingProgress(int progress) {
        mStationDownloadingProgress = progress;
    }

    public int getStationInstallingProgress() {
        return mStationInstallingProgress;
    }

    public void setStationInstallingProgress(int progress) {
        mStationInstallingProgress = progress;
    }

    public boolean isAdminUser() {
        return mAdminUser;
    }

    public ArrayList<QCL_VolumeInfo> getVolumeInfoArrayList() {
        // Returns the live list, so changes made by the caller show here too.
        return mVolumeInfoArrayList;
    }

    /** Adds one volume that the station can be installed on. */
    public void setVolumeInfoArrayList(QCL_VolumeInfo volumeInfo) {
        // Adds instead of replacing, so each call grows the list by one volume; null is ignored.
        if (volumeInfo != null) {
            mVolumeInfoArrayList.add(volumeInfo);
        }
    }

    public VlinkController1_1 getVlinkController() {
        return mVlinkController;
    }

    /**
     * Hands over the cloud link lookup. This settles the cloud link status and runs the thread that
     * waited for it.
     */
    public void setVlinkController(VlinkController1_1 vlinkController) {
        // The waiting thread is taken and cleared under the lock, so it is started at most once
        // across this method and setAfterVlinkStatusInitedThread; the start itself runs outside
        // the lock.
        Thread waiting;
        synchronized (this) {
            mVlinkController = vlinkController;
            if (vlinkController != null) {
                mVlinkErrorCode = vlinkController.getErrorCode();
                // Status 1 needs connection info from the controller; a null controller gives 2
                // and leaves the previous error code in place.
                mCloudWithVlinkStatus = vlinkController.getCloudDeviceConnectionInfo() != null ? 1 : 2;
            } else {
                mCloudWithVlinkStatus = 2;
            }
            waiting = mAfterVlinkStatusInitedThread;
            mAfterVlinkStatusInitedThread = null;
        }
        // The NEW check skips a thread that was already started elsewhere, which would otherwise
        // throw.
        if (waiting != null && waiting.getState() == Thread.State.NEW) {
            waiting.start();
        }
    }

    public int getCloudWithVlinkStatus() {
        return mCloudWithVlinkStatus;
    }

    public int getVlinkErrorCode() {
        return mVlinkErrorCode;
    }

    public void resetVlinkErrorCode() {
        // Only the cloud link error code is cleared; the status stays as set.
        mVlinkErrorCode = 0;
    }

    /** The thread starts once the cloud link status is known; at once if it already is. */
    public void setAfterVlinkStatusInitedThread(Thread thread) {
        synchronized (this) {
            // While the status is 0 the thread is stored, replacing any thread stored before, and
            // setVlinkController starts it later.
            if (mCloudWithVlinkStatus == 0) {
                mAfterVlinkStatusInitedThread = thread;
                return;
            }
        }
        // The status is already known, so the thread starts now; a null or already started thread
        // is skipped.
        if (thread != null && thread.getState() == Thread.State.NEW) {
            thread.start();
        }
    }
}
