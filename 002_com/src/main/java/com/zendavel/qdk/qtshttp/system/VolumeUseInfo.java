/*
 * Holds one volume's total, free and other sizes and found_quota as text, with a list of
 * FolderElement rows for its shares. The size fields start empty and are stored as given, with no
 * parsing.
 */
package com.zendavel.qdk.qtshttp.system;

import java.util.ArrayList;

public class VolumeUseInfo {
    private String volumeValue = "";
    private String total_size = "";
    private String free_size = "";
    private String others_size = "";
    private String found_quota = "";
    /**
     * Null until setFolderElementList is called, so a caller that never sets it gets null from the
     * getter rather than an empty list.
     */
    private ArrayList<FolderElement> folderElementList = null;

    public String getVolumeValue() {
        return volumeValue;
    }

    public void setVolumeValue(String volumeValue) {
        this.volumeValue = volumeValue;
    }

    public String getTotal_size() {
        return total_size;
    }

    public void setTotal_size(String total_size) {
        this.total_size = total_size;
    }

    public String getFree_size() {
        return free_size;
    }

    public void setFree_size(String free_size) {
        this.free_size = free_size;
    }

    public String getOthers_size() {
        return others_size;
    }

    public void setOthers_size(String others_size) {
        this.others_size = others_size;
    }

    public String getFound_quota() {
        return found_quota;
    }

    public void setFound_quota(String found_quota) {
        this.found_quota = found_quota;
    }

    public ArrayList<FolderElement> getFolderElementList() {
        return folderElementList;
    }

    /**
     * Keeps a reference to the given list, not a copy.
     */
    public void setFolderElementList(ArrayList<FolderElement> folderElementList) {
        this.folderElementList = folderElementList;
    }
}
