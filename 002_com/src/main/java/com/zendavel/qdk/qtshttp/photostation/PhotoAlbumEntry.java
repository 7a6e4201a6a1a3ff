/*
 * Holds one album's id, title, type, cover and photo and video counts as plain fields;
 * PSAlbumData.transferTo fills it from either a PSAlbumItem or a PSFaceAlbum.
 */
package com.zendavel.qdk.qtshttp.photostation;

/** One album as the photo station client hands it on. */
public class PhotoAlbumEntry {
    /**
     * Text fields start as "" and counts as 0, so an unset field reads as empty, not null.
     */
    private String photoAlbumId = "";
    private String albumTitle = "";
    private String albumType = "";
    private String albumCover = "";
    private int photoCount = 0;
    /**
     * Stays 0 for entries built from a PSFaceAlbum, since that transfer sets only the photo count.
     */
    private int videoCount = 0;

    public String getPhotoAlbumId() {
        return photoAlbumId;
    }

    public void setPhotoAlbumId(String photoAlbumId) {
        this.photoAlbumId = photoAlbumId;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }

    public void setAlbumTitle(String albumTitle) {
        this.albumTitle = albumTitle;
    }

    public String getAlbumType() {
        return albumType;
    }

    public void setAlbumType(String albumType) {
        this.albumType = albumType;
    }

    public String getAlbumCover() {
        return albumCover;
    }

    public void setAlbumCover(String albumCover) {
        this.albumCover = albumCover;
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
}
