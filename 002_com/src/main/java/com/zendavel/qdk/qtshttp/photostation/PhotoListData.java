package com.zendavel.qdk.qtshttp.photostation;

import java.util.ArrayList;

/**
 * The items of one photo station list and its counts. The station's lists hold PhotoMediaEntry
 * items; XMLGetListData is the parsed answer, with XMLFileItem items.
 */
public class PhotoListData<E> {
    private int folderCount = 0;
    private int photoCount = 0;
    private int videoCount = 0;
    private int dataCount = 0;
    private ArrayList<E> list = new ArrayList<E>();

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

    public ArrayList<E> getList() {
        return list;
    }

    /** Adds one item. */
    public void setList(E entry) {
        list.add(entry);
    }
}
