/*
 * Collects the entries of one system health answer in the order they were added, beside the
 * answer's overall status.
 */
package com.zendavel.qdk.qtshttpapi.nassystem;

import java.util.ArrayList;

public class SysHealthInfo {
    /**
     * The getter returns this live list, so changes a caller makes show here; additions accept
     * null and duplicates.
     */
    private ArrayList<SysHealthEntry> sysHealthEntryList = new ArrayList<SysHealthEntry>();
    private String sysHealthStatus = "";

    public String getSysHealthStatus() {
        return sysHealthStatus;
    }

    public void setSysHealthStatus(String sysHealthStatus) {
        this.sysHealthStatus = sysHealthStatus;
    }

    public ArrayList<SysHealthEntry> getSysHealthEntryList() {
        return sysHealthEntryList;
    }

    public void addSysHealthEntry(SysHealthEntry entry) {
        sysHealthEntryList.add(entry);
    }
}
