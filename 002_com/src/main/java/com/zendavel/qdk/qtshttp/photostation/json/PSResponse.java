package com.zendavel.qdk.qtshttp.photostation.json;

import com.fasterxml.jackson.annotation.JsonSetter;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The JSON answers of the photo station's list.php. A list answer has a status, the number of
 * items and "data", an array of wrappers whose "content" is the item; the kind of answer decides
 * what the item is.
 */
public class PSResponse {
    /** One entry of a list answer. */
    public static class Wrapper {
        public Object content;
    }

    /** An entry whose content is an album. */
    public static class AlbumWrapper extends Wrapper {
        @JsonSetter("content")
        public void setAlbum(PSAlbumItem album) {
            content = album;
        }
    }

    /** An entry whose content is a person's face album. */
    public static class FaceWrapper extends Wrapper {
        @JsonSetter("content")
        public void setFace(PSFaceAlbum face) {
            content = face;
        }
    }

    /** An entry whose content is a photo, video or folder, read as its fields by name. */
    public static class ItemWrapper extends Wrapper {
        @JsonSetter("content")
        public void setItem(LinkedHashMap<String, Object> item) {
            content = item;
        }
    }

    public static class AlbumListResponse {
        public String status = "";
        public int dataCount = 0;
        public ArrayList<AlbumWrapper> data = new ArrayList<AlbumWrapper>();
    }

    public static class FaceAlbumResponse {
        public String status = "";
        public int dataCount = 0;
        public ArrayList<FaceWrapper> data = new ArrayList<FaceWrapper>();
    }

    /** The album tree; only its size is read. */
    public static class AlbumTreeResponse {
        public String status = "";
        public int dataCount = 0;
    }

    public static class GeneralListResponse {
        public String status = "";
        public int folderCount = 0;
        public int photoCount = 0;
        public int videoCount = 0;
        public int dataCount = 0;
        public ArrayList<ItemWrapper> data = new ArrayList<ItemWrapper>();
    }

    /** How many items each day holds; date is "yyyy-MM-dd". */
    public static class DateCount {
        public String date = "";
        public int count = 0;
    }

    public static class TimelineDateCountResponse {
        public String status = "";
        public ArrayList<DateCount> data = new ArrayList<DateCount>();
    }
}
