package com.zendavel.qdk.qtshttp;

/** How the second step of a two-step login is answered. */
public enum QtsHttpVerifyType {
    /** The answer to the user's security question. */
    QTS_HTTP_VERIFY_TYPE_ANSWER,
    /** The one-time code from the user's authenticator. */
    QTS_HTTP_VERIFY_TYPE_CODE
}
