/*
 * Holds what a device album list needs for one album: its album and bucket ids, name, item count,
 * date text, thumbnail path, an item type number and a selection flag, each read and written
 * through a plain getter and setter pair with no checks.
 */
package com.lanmetro.common.library.database.data;

/** A photo album (bucket) of the device and what the list shows of it. */
public class QCL_DeviceAlbumItem {
    /**
     * The string fields start as "", so an item that was never filled returns "" instead of null;
     * the setters store what they get, null included.
     */
    private String mAlbumId = "";
    private String mAlbumName = "";
    private String mBucketId = "";
    private int mCount;
    private String mDate = "";
    private int mItemType;
    private boolean mSelect;
    private String mThumbnailPath = "";

    public String getAlbumId() {
        return mAlbumId;
    }

    public void setAlbumId(String value) {
        mAlbumId = value;
    }

    public String getAlbumName() {
        return mAlbumName;
    }

    public void setAlbumName(String value) {
        mAlbumName = value;
    }

    public String getBucketId() {
        return mBucketId;
    }

    public void setBucketId(String value) {
        mBucketId = value;
    }

    public int getCount() {
        return mCount;
    }

    public void setCount(int value) {
        mCount = value;
    }

    public String getDate() {
        return mDate;
    }

    public void setDate(String value) {
        mDate = value;
    }

    public int getItemType() {
        return mItemType;
    }

    public void setItemType(int value) {
        mItemType = value;
    }

    public boolean isSelect() {
        return mSelect;
    }

    public void setSelect(boolean value) {
        mSelect = value;
    }

    public String getThumbnailPath() {
        return mThumbnailPath;
    }

    public void setThumbnailPath(String value) {
        mThumbnailPath = value;
    }

}
