/*
 * Pairs a folder count with a list of MMSAccountFolderEntry items, as getAccountFolderList
 * returns.
 */
package com.zendavel.qdk.qtshttp.mailstation;

import java.util.ArrayList;

public class MMSAccountFolderInfo {
    private int total = 0;
    /**
     * Starts null, not empty, so getFolderList returns null until setFolderList is called; total
     * is set on its own and is not the list's size.
     */
    private ArrayList<MMSAccountFolderEntry> folderList = null;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public ArrayList<MMSAccountFolderEntry> getFolderList() {
        return folderList;
    }

    public void setFolderList(ArrayList<MMSAccountFolderEntry> folderList) {
        this.folderList = folderList;
    }
}
