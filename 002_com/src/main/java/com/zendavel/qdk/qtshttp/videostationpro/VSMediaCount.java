/*
 * Holds three int counts for videos, folders and collections, each starting at 0. Setters accept
 * any int, including negatives, without a check, so 0 can mean either never set or truly empty.
 */
package com.zendavel.qdk.qtshttp.videostationpro;

public class VSMediaCount {
    private int videoCount = 0;
    private int folderCount = 0;
    private int collectionCount = 0;

    public int getVideoCount() {
        return videoCount;
    }

    public void setVideoCount(int videoCount) {
        this.videoCount = videoCount;
    }

    public int getFolderCount() {
        return folderCount;
    }

    public void setFolderCount(int folderCount) {
        this.folderCount = folderCount;
    }

    public int getCollectionCount() {
        return collectionCount;
    }

    public void setCollectionCount(int collectionCount) {
        this.collectionCount = collectionCount;
    }
}
