package com.zendavel.qdk.qtshttp.exception;

/**
 * The NAS accepts only secure connections and sent the client to its secure address. The address
 * and port are set when the answer named them.
 */
public class QtsHttpForceSSLRedirectException extends QtsHttpException {
    private String redirectIPAddress = "";
    private String redirectPort = "";

    public QtsHttpForceSSLRedirectException() {
        super("The NAS requires a secure connection.");
    }

    public String getRedirectIPAddress() {
        return redirectIPAddress;
    }

    public void setRedirectIPAddress(String redirectIPAddress) {
        this.redirectIPAddress = redirectIPAddress;
    }

    public String getRedirectPort() {
        return redirectPort;
    }

    public void setRedirectPort(String redirectPort) {
        this.redirectPort = redirectPort;
    }
}
