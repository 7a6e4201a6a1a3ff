/*
 * Each field starts empty and every setter turns null into an empty string, so every getter
 * returns a non-null string. Nothing here checks the addresses or the MIME type.
 */
package com.zendavel.chromecast;

// What is cast: title, address of the file and of its cover or thumbnail, and MIME type.
public class CastMediaItem {
    private String mTitle = "";
    private String mFileUrl = "";
    private String mImageUrl = "";
    private String mMimeType = "";

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title != null ? title : "";
    }

    public String getFileUrl() {
        return mFileUrl;
    }

    public void setFileUrl(String fileUrl) {
        mFileUrl = fileUrl != null ? fileUrl : "";
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl != null ? imageUrl : "";
    }

    public String getMimeType() {
        return mMimeType;
    }

    /**
     * Stores the value that getMimeType returns.
     */
    public void setMimeaType(String mimeType) {
        mMimeType = mimeType != null ? mimeType : "";
    }
}
