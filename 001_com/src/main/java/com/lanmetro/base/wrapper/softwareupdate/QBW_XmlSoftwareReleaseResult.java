package com.lanmetro.base.wrapper.softwareupdate;

import java.util.ArrayList;

/**
 * What QBW_XmlSoftwareReleaseParser found in the release list: whether a newer version is out for
 * this app and platform, which one, and where to download it.
 */
public class QBW_XmlSoftwareReleaseResult {
    private boolean hasNewVersion = false;
    private String newVersion = "";
    private String newBuildNumber = "";
    private ArrayList<String> downloadUrlList = new ArrayList<String>();

    public boolean isHasNewVersion() {
        return hasNewVersion;
    }

    public void setHasNewVersion(boolean hasNewVersion) {
        this.hasNewVersion = hasNewVersion;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public void setNewVersion(String newVersion) {
        this.newVersion = newVersion;
    }

    public String getNewBuildNumber() {
        return newBuildNumber;
    }

    public void setNewBuildNumber(String newBuildNumber) {
        this.newBuildNumber = newBuildNumber;
    }

    public ArrayList<String> getDownloadUrlList() {
        return downloadUrlList;
    }

    public void addDownloadUrl(String url) {
        downloadUrlList.add(url);
    }
}
