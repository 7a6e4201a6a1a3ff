package com.zendavel.qdk.qtshttp.exception;

/** The NAS certificate is not trusted. */
public class QtsHttpSSLCertificateException extends QtsHttpException {
    public QtsHttpSSLCertificateException() {
        super("The NAS certificate is not trusted.");
    }
}
