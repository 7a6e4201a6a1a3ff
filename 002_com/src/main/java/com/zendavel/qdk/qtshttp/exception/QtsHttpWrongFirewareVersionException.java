package com.zendavel.qdk.qtshttp.exception;

/** The NAS firmware is too old for this request. */
public class QtsHttpWrongFirewareVersionException extends QtsHttpException {
    public QtsHttpWrongFirewareVersionException() {
        super("The NAS firmware is too old for this request.");
    }
}
