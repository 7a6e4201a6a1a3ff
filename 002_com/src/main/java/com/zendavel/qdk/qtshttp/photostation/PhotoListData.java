package com.zendavel.qdk.qtshttp.photostation;

import java.util.ArrayList;

/** The items of one photo station list and its counts. */
public class PhotoListData {
    private int folderCount = 0;
    private int photoCount = 0;
    private int videoCount = 0;
    private int dataCount = 0;
    private ArrayList<PhotoMediaEntry> list = new ArrayList<PhotoMediaEntry>();

    public int getFolderCount() {
        return folderCount;
    }

    public void setFolderCount(int folderCount) {
        this.folderCount = folderCount;
    }

    public int getPhotoCount() {
        return photoCount;
    }

    public void setPhotoCount(int photoCount) {
        this.photoCount = photoCount;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public void setVideoCount(int videoCount) {
        this.videoCount = videoCount;
    }

    public int getDataCount() {
        return dataCount;
    }

    public void setDataCount(int dataCount) {
        this.dataCount = dataCount;
    }

    public ArrayList<PhotoMediaEntry> getList() {
        return list;
    }

    /** Adds one item. */
    public void setList(PhotoMediaEntry entry) {
        list.add(entry);
    }
}
