/*
 * Pairs a status string, empty by default, with a GlobalInfo object; both are stored as given.
 */
package com.zendavel.qdk.qtshttp.system.qmediacs;

public class MCStatusResult {
    private GlobalInfo GlobalInfo;
    private String status = "";

    /**
     * Returns null until setGlobalInfo is called.
     */
    public GlobalInfo getGlobalInfo() {
        return GlobalInfo;
    }

    public void setGlobalInfo(GlobalInfo globalInfo) {
        GlobalInfo = globalInfo;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
