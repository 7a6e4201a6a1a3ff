package com.zendavel.qdk.qtshttp.photostation;

import java.util.ArrayList;

/** The albums of a photo station answer by kind: albums, private albums, slideshows, public albums. */
public class PhotoAlbumData {
    private ArrayList<PhotoAlbumEntry> albumList = new ArrayList<PhotoAlbumEntry>();
    private ArrayList<PhotoAlbumEntry> palbumList = new ArrayList<PhotoAlbumEntry>();
    private ArrayList<PhotoAlbumEntry> slideshowList = new ArrayList<PhotoAlbumEntry>();
    private ArrayList<PhotoAlbumEntry> publicList = new ArrayList<PhotoAlbumEntry>();

    public ArrayList<PhotoAlbumEntry> getAlbumList() {
        return albumList;
    }

    /** Adds one album; the other set* methods add to their lists likewise. */
    public void setAlbumList(PhotoAlbumEntry entry) {
        albumList.add(entry);
    }

    public ArrayList<PhotoAlbumEntry> getPalbumList() {
        return palbumList;
    }

    public void setPalbumList(PhotoAlbumEntry entry) {
        palbumList.add(entry);
    }

    public ArrayList<PhotoAlbumEntry> getSlideshowList() {
        return slideshowList;
    }

    public void setSlideshowList(PhotoAlbumEntry entry) {
        slideshowList.add(entry);
    }

    public ArrayList<PhotoAlbumEntry> getPublicList() {
        return publicList;
    }

    public void setPublicList(PhotoAlbumEntry entry) {
        publicList.add(entry);
    }
}
