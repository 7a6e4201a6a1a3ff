/*
 * Collects CPU usage as two parallel string lists, core IDs and usage values. The set methods
 * append rather than replace, so entry i of each list pairs with the other only by call order.
 */
package com.zendavel.qdk.qtshttp.system;

import java.util.ArrayList;

public class SYSXmlCPUUsageInfo {
    private ArrayList<String> IDList = new ArrayList<String>();
    private ArrayList<String> usageList = new ArrayList<String>();

    public ArrayList<String> getIDList() {
        return IDList;
    }

    public void setIDList(String ID) {
        this.IDList.add(ID);
    }

    public ArrayList<String> getUsageList() {
        return usageList;
    }

    public void setUsageList(String usage) {
        this.usageList.add(usage);
    }
}
