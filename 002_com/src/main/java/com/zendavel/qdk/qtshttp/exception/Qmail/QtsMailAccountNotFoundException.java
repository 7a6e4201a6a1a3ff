package com.zendavel.qdk.qtshttp.exception.Qmail;

import com.zendavel.qdk.qtshttp.exception.QtsHttpException;

/** The mail account was not found. */
public class QtsMailAccountNotFoundException extends QtsHttpException {
    public QtsMailAccountNotFoundException() {
        super("The mail account was not found.");
    }
}
