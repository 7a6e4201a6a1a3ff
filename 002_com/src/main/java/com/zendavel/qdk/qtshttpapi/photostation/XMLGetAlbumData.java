/*
 * Collects album items into four separate lists. Only the first list has an add method; the other
 * three are filled through the live lists their getters return.
 */
package com.zendavel.qdk.qtshttpapi.photostation;

import java.util.ArrayList;

/** The albums of one photo station answer, by kind: albums, private albums, slideshows, public albums. */
public class XMLGetAlbumData {
    private ArrayList<XMLAlbumItem> albumList = new ArrayList<XMLAlbumItem>();
    private ArrayList<XMLAlbumItem> palbumList = new ArrayList<XMLAlbumItem>();
    private ArrayList<XMLAlbumItem> slideshowList = new ArrayList<XMLAlbumItem>();
    private ArrayList<XMLAlbumItem> publicList = new ArrayList<XMLAlbumItem>();

    public ArrayList<XMLAlbumItem> getAlbumList() {
        return albumList;
    }

    /** Adds one album. */
    public void setAlbumList(XMLAlbumItem album) {
        // Appends rather than replaces, so passing the same album twice stores it twice.
        albumList.add(album);
    }

    public ArrayList<XMLAlbumItem> getPalbumList() {
        return palbumList;
    }

    public ArrayList<XMLAlbumItem> getSlideshowList() {
        return slideshowList;
    }

    public ArrayList<XMLAlbumItem> getPublicList() {
        return publicList;
    }
}
