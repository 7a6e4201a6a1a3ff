package com.zendavel.qdk.qtshttp.exception.Qmail;

import com.zendavel.qdk.qtshttp.exception.QtsHttpException;

/** The mail folder was not found. */
public class QtsMailFolderNotFoundException extends QtsHttpException {
    public QtsMailFolderNotFoundException() {
        super("The mail folder was not found.");
    }
}
