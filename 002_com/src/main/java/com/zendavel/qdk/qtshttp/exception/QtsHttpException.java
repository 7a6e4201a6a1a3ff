package com.zendavel.qdk.qtshttp.exception;

/**
 * Base of the errors that the NAS HTTP calls raise. The subclasses name the cause that the
 * callers react to.
 */
public class QtsHttpException extends Exception {
    public QtsHttpException() {
        super();
    }

    public QtsHttpException(String message) {
        super(message);
    }
}
