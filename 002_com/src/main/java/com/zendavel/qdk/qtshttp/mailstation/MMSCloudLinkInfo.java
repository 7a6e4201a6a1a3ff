/*
 * Holds the answer of getCloudLinkStatus: whether cloud links are on, a maximum file size in
 * megabytes, a list of hosts and a flag for a Google account.
 */
package com.zendavel.qdk.qtshttp.mailstation;

import java.util.ArrayList;

public class MMSCloudLinkInfo {
    private boolean cloudlinkEnabled = false;
    /**
     * Zero is the default, so an unset limit and a limit of zero read the same.
     */
    private int maxFileSizeMB = 0;
    /**
     * Null until setHostList is called, unlike the boolean and int fields, which start with usable
     * defaults.
     */
    private ArrayList<String> hostList = null;
    private boolean hasGoogleAccout = false;

    public boolean getCloudlinkEnabled() {
        return cloudlinkEnabled;
    }

    public void setCloudlinkEnabled(boolean cloudlinkEnabled) {
        this.cloudlinkEnabled = cloudlinkEnabled;
    }

    public int getMaxFileSizeMB() {
        return maxFileSizeMB;
    }

    public void setMaxFileSizeMB(int maxFileSizeMB) {
        this.maxFileSizeMB = maxFileSizeMB;
    }

    public ArrayList<String> getHostList() {
        return hostList;
    }

    public void setHostList(ArrayList<String> hostList) {
        this.hostList = hostList;
    }

    public boolean getHasGoogleAccout() {
        return hasGoogleAccout;
    }

    public void setHasGoogleAccout(boolean hasGoogleAccout) {
        this.hasGoogleAccout = hasGoogleAccout;
    }
}
