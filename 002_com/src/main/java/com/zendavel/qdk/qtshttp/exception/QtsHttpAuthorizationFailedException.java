package com.zendavel.qdk.qtshttp.exception;

/**
 * The NAS refused the login. When the account uses two-step verification and the second step is
 * missing or wrong, it also tells whether the user reported the phone lost (1) and how many
 * emergency tries are used of the allowed number.
 */
public class QtsHttpAuthorizationFailedException extends QtsHttpException {
    private int lostPhone = 0;
    private int emergencyTryCount = 0;
    private int emergencyTryLimit = 0;

    public QtsHttpAuthorizationFailedException() {
        super("The NAS refused the login.");
    }

    public int getLostPhone() {
        return lostPhone;
    }

    public void setLostPhone(int lostPhone) {
        this.lostPhone = lostPhone;
    }

    public int getEmergencyTryCount() {
        return emergencyTryCount;
    }

    public void setEmergencyTryCount(int emergencyTryCount) {
        this.emergencyTryCount = emergencyTryCount;
    }

    public int getEmergencyTryLimit() {
        return emergencyTryLimit;
    }

    public void setEmergencyTryLimit(int emergencyTryLimit) {
        this.emergencyTryLimit = emergencyTryLimit;
    }
}
