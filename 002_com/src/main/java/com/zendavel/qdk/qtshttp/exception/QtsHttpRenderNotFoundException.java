package com.zendavel.qdk.qtshttp.exception;

/** The chosen media renderer was not found. */
public class QtsHttpRenderNotFoundException extends QtsHttpException {
    public QtsHttpRenderNotFoundException() {
        super("The chosen media renderer was not found.");
    }
}
