/*
 * Stand-in for the support portal's copy of the cloud account (QID) client. The cloud service
 * can't be had here: every request fails as it does when the cloud server can't be reached, and
 * no account data is returned.
 */
package com.lanmetro.customerportallibrary.tutkcontroller;

import android.content.Context;

public class VlinkController1_1 {
    /** The error code of a call that could not reach the cloud server. */
    public static final int RESULT_CONNECT_SERVER_FAILED = 9000002;

    private final Context mContext;

    public VlinkController1_1(Context context) {
        mContext = context;
    }

    public static boolean useAlphaSite() {
        return false;
    }

    /** Reads the signed-in account; 0 on success, else an error code. */
    public int fetchQidMeInfo(String qid, String accessToken, String refreshToken) {
        return RESULT_CONNECT_SERVER_FAILED;
    }

    public String getQid() {
        return "";
    }

    /** Links a support contact to the account; false when the cloud server can't be reached. */
    public boolean putContactId(String userId, String accessToken, String contactId) {
        return false;
    }
}
