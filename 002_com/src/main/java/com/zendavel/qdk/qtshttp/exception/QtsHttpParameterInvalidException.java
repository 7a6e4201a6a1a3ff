package com.zendavel.qdk.qtshttp.exception;

/** The NAS refused a request parameter. */
public class QtsHttpParameterInvalidException extends QtsHttpException {
    public QtsHttpParameterInvalidException() {
        super("The NAS refused a request parameter.");
    }
}
