/*
 * Wraps the list of per-account push settings that getAccountConfig returns and setAccountConfig
 * takes.
 */
package com.zendavel.qdk.qtshttp.mailstation;

import java.util.ArrayList;

public class MMSPushNotificationInfo {
    /**
     * Null until setEntryList is called.
     */
    private ArrayList<MMSPushNotificationEntry> entryList = null;

    public ArrayList<MMSPushNotificationEntry> getEntryList() {
        return entryList;
    }

    public void setEntryList(ArrayList<MMSPushNotificationEntry> entryList) {
        this.entryList = entryList;
    }
}
