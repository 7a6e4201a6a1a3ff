package com.zendavel.qdk.qtshttp.exception;

/** The mail could not be sent. */
public class QtsSendMailException extends QtsHttpException {
    public QtsSendMailException() {
        super("The mail could not be sent.");
    }
}
