package com.zendavel.qdk.qtshttp.exception;

/** The NAS could not be reached. */
public class QtsHttpServerNotExistException extends QtsHttpException {
    public QtsHttpServerNotExistException() {
        super("The NAS could not be reached.");
    }
}
