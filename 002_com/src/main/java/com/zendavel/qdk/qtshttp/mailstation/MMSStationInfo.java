/*
 * Station details returned by getStationInformation, the one interface call that takes no cancel
 * controller and throws no checked exception. sid, the model names and the app version are Strings
 * that start empty.
 */
package com.zendavel.qdk.qtshttp.mailstation;

public class MMSStationInfo {
    private String sid = "";
    private String modelName = "";
    /**
     * modelName and displayModelName are stored separately, and the class never derives one from
     * the other.
     */
    private String displayModelName = "";
    private String appVersion = "";

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getDisplayModelName() {
        return displayModelName;
    }

    public void setDisplayModelName(String displayModelName) {
        this.displayModelName = displayModelName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }
}
