/*
 * Holds one album as strings that are stored and returned unchanged. Its fields match the
 * per-album lists of XMLGettersSettersAlbum one for one, and XMLGetAlbumData keeps items of this
 * type in its album lists.
 */
package com.zendavel.qdk.qtshttpapi.photostation;

/** One album of a photo station album list; every field as the NAS wrote it. */
public class XMLAlbumItem {
    /**
     * The accessors keep the lowercase letter after get and set, as in getiPhotoAlbumId,
     * getcAlbumTitle and getiAlbumCover.
     */
    private String iPhotoAlbumId = "";
    private String cAlbumTitle = "";
    /**
     * Dates are text with no format checked here; comparing them as strings orders them by time
     * only if all values share one fixed-width layout.
     */
    private String dateCreated = "";
    private String dateModified = "";
    private String albumType = "";
    private String iAlbumCover = "";
    private String config = "";
    /**
     * invalidFlag and protectionStatus are plain strings that a caller tests by string equality.
     */
    private String invalidFlag = "";
    private String protectionStatus = "";
    private String owner = "";
    private String expiration = "";
    /**
     * The counts are text and must be parsed before arithmetic; Integer.parseInt on the "" of an
     * unset count throws NumberFormatException.
     */
    private String photoCount = "";
    private String videoCount = "";
    private String coverType = "";

    public String getiPhotoAlbumId() {
        return iPhotoAlbumId;
    }

    public void setiPhotoAlbumId(String iPhotoAlbumId) {
        this.iPhotoAlbumId = iPhotoAlbumId;
    }

    public String getcAlbumTitle() {
        return cAlbumTitle;
    }

    public void setcAlbumTitle(String cAlbumTitle) {
        this.cAlbumTitle = cAlbumTitle;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    public String getDateModified() {
        return dateModified;
    }

    public void setDateModified(String dateModified) {
        this.dateModified = dateModified;
    }

    public String getAlbumType() {
        return albumType;
    }

    public void setAlbumType(String albumType) {
        this.albumType = albumType;
    }

    public String getiAlbumCover() {
        return iAlbumCover;
    }

    public void setiAlbumCover(String iAlbumCover) {
        this.iAlbumCover = iAlbumCover;
    }

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public String getInvalidFlag() {
        return invalidFlag;
    }

    public void setInvalidFlag(String invalidFlag) {
        this.invalidFlag = invalidFlag;
    }

    public String getProtectionStatus() {
        return protectionStatus;
    }

    public void setProtectionStatus(String protectionStatus) {
        this.protectionStatus = protectionStatus;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getExpiration() {
        return expiration;
    }

    public void setExpiration(String expiration) {
        this.expiration = expiration;
    }

    public String getPhotoCount() {
        return photoCount;
    }

    public void setPhotoCount(String photoCount) {
        this.photoCount = photoCount;
    }

    public String getVideoCount() {
        return videoCount;
    }

    public void setVideoCount(String videoCount) {
        this.videoCount = videoCount;
    }

    public String getCoverType() {
        return coverType;
    }

    public void setCoverType(String coverType) {
        this.coverType = coverType;
    }

}
