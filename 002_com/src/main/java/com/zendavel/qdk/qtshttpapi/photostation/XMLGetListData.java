package com.zendavel.qdk.qtshttpapi.photostation;

import java.util.ArrayList;

/** The items and counts of one photo station list answer. */
public class XMLGetListData {
    private int folderCount = 0;
    private int photoCount = 0;
    private int videoCount = 0;
    private int dataCount = 0;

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

    private ArrayList<XMLFileItem> list = new ArrayList<XMLFileItem>();

    public ArrayList<XMLFileItem> getList() {
        return list;
    }

    /** Adds one item. */
    public void setList(XMLFileItem item) {
        list.add(item);
    }

    /** Adds all items. */
    public void setAllItem(ArrayList<XMLFileItem> items) {
        list.addAll(items);
    }

    /**
     * Takes the counts and items of a parsed answer. A missing total count is the sum of the
     * folder, photo and video counts.
     */
    public void fillItemWith(XMLHandlerListV3 handler) {
        folderCount = toInt(handler.getFolderCount());
        photoCount = toInt(handler.getPhotoCount());
        videoCount = toInt(handler.getVideoCount());
        dataCount = toInt(handler.getDataCount());
        if (dataCount == 0) {
            dataCount = folderCount + photoCount + videoCount;
        }
        setAllItem(handler.getXMLFilelist());
    }

    private static int toInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
