package com.zendavel.qdk.qtshttp.exception;

/** The session is not logged in or its sid has expired. */
public class QtsHttpNotAuthorizedException extends QtsHttpException {
    public QtsHttpNotAuthorizedException() {
        super("The session is not logged in or its sid has expired.");
    }
}
