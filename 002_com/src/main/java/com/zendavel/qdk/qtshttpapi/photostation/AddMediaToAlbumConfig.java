package com.zendavel.qdk.qtshttpapi.photostation;

import java.util.ArrayList;

/** The album and the photos and videos (by their ids) that a call adds to it or removes from it. */
public class AddMediaToAlbumConfig {
    private String albumId = "";
    private ArrayList<XMLFileItem> photoList = new ArrayList<XMLFileItem>();
    private ArrayList<XMLFileItem> videoList = new ArrayList<XMLFileItem>();

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public ArrayList<XMLFileItem> getPhotoList() {
        return photoList;
    }

    public ArrayList<XMLFileItem> getVideoList() {
        return videoList;
    }
}
