package com.zendavel.qdk.qtshttp.exception;

/** The NAS did not answer in time. */
public class QtsHttpNetworkTimeoutException extends QtsHttpException {
    public QtsHttpNetworkTimeoutException() {
        super("The NAS did not answer in time.");
    }
}
