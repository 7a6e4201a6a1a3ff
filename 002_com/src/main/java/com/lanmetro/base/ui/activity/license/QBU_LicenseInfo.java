/*
 * Holds one license entry: an id from QBU_LicenseDefine, a display name and a URL, each with a
 * plain getter and setter that do no checks.
 */
package com.lanmetro.base.ui.activity.license;

public class QBU_LicenseInfo {
    /**
     * These initial values never show, since the only constructor assigns all three fields; null
     * arguments are stored as given.
     */
    private int licenseIdx = QBU_LicenseDefine.QBU_THIRDPARTY_ANDROIDX_APPCOMPAT;
    private String licenseDisplayName = "";
    private String licenseUrl = "";

    public QBU_LicenseInfo(int idx, String displayName, String url){
        licenseIdx = idx;
        licenseDisplayName = displayName;
        licenseUrl = url;
    }

    public int getLicenseIdx() {
        return licenseIdx;
    }

    public void setLicenseIdx(int licenseIdx) {
        this.licenseIdx = licenseIdx;
    }

    public String getLicenseDisplayName() {
        return licenseDisplayName;
    }

    public void setLicenseDisplayName(String licenseDisplayName) {
        this.licenseDisplayName = licenseDisplayName;
    }

    public String getLicenseUrl() {
        return licenseUrl;
    }

    public void setLicenseUrl(String licenseUrl) {
        this.licenseUrl = licenseUrl;
    }
}
