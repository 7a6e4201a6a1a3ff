package com.zendavel.qdk.qtshttp.exception;

/** The user has no permission for this request. */
public class QtsHttpPermissionDeniedException extends QtsHttpException {
    public QtsHttpPermissionDeniedException() {
        super("The user has no permission for this request.");
    }
}
