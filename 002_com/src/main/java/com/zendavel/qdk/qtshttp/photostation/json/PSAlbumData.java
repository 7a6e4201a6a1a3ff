package com.zendavel.qdk.qtshttp.photostation.json;

import com.zendavel.qdk.qtshttp.photostation.PhotoAlbumEntry;

import java.util.ArrayList;

/** The albums of one album list answer, its status and the total the NAS counts. */
public class PSAlbumData {
    public String status = "";
    public int count = 0;
    public ArrayList<PhotoAlbumEntry> data = new ArrayList<PhotoAlbumEntry>();

    public static PhotoAlbumEntry transferTo(PSAlbumItem album) {
        PhotoAlbumEntry entry = new PhotoAlbumEntry();
        entry.setPhotoAlbumId(album.id);
        entry.setAlbumTitle(album.name);
        entry.setAlbumType(album.type);
        entry.setAlbumCover(album.cover);
        entry.setPhotoCount(album.photoCount);
        entry.setVideoCount(album.videoCount);
        return entry;
    }

    /** A face album becomes an album of the given list type. */
    public static PhotoAlbumEntry transferTo(PSFaceAlbum face, String type) {
        PhotoAlbumEntry entry = new PhotoAlbumEntry();
        entry.setPhotoAlbumId(face.id);
        entry.setAlbumTitle(face.name);
        entry.setAlbumType(type);
        entry.setAlbumCover(face.cover);
        entry.setPhotoCount(face.count);
        return entry;
    }
}
