package com.lanmetro.common.library.datastruct;

/** Where a NAS sent an HTTP request instead (its secure address when it forces SSL). */
public class QCL_RedirectInfo {
    private final String mRedirectIp;
    private final String mRedirectPort;

    public QCL_RedirectInfo(String redirectIp, String redirectPort) {
        mRedirectIp = redirectIp != null ? redirectIp : "";
        mRedirectPort = redirectPort != null ? redirectPort : "";
    }

    public String getRedirectIp() {
        return mRedirectIp;
    }

    public String getRedirectPort() {
        return mRedirectPort;
    }
}
