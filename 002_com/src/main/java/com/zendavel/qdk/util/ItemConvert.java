/*
 * Copies the fields of the photo station's parsed XML items into entry objects, with one static
 * method per item kind: file, album and timeline. Text fields pass through unchanged. Counts and
 * sizes that arrive as text go through toInt, so a missing or malformed number becomes 0 instead
 * of an exception. Each call builds a fresh entry and keeps no state between calls.
 */
package com.zendavel.qdk.util;

import com.zendavel.qdk.qtshttp.photostation.PhotoAlbumEntry;
import com.zendavel.qdk.qtshttp.photostation.PhotoMediaEntry;
import com.zendavel.qdk.qtshttp.photostation.PhotoTimelineEntry;
import com.zendavel.qdk.qtshttpapi.photostation.XMLAlbumItem;
import com.zendavel.qdk.qtshttpapi.photostation.XMLFileItem;
import com.zendavel.qdk.qtshttpapi.photostation.XMLTimelineItem;

/** Turns the photo station's parsed answer items into the entries that PhotoStation hands on. */
public class ItemConvert {
    public static PhotoMediaEntry convertDataToEntry(XMLFileItem item) {
        PhotoMediaEntry entry = new PhotoMediaEntry();
        entry.setId(item.getId());
        entry.setFileName(item.getFileName());
        entry.setTitle(item.getPictureTitle());
        entry.setMediaType(item.getMediaType());
        entry.setMime(item.getMime());
        entry.setDateTime(item.getDateTime());
        entry.setDuration(item.getDuration());
        // Width, height and rating arrive as text in the answer: "1920" gives 1920, while "" or
        // "abc" gives 0.
        entry.setWidth(toInt(item.getWidth()));
        entry.setHeight(toInt(item.getHeight()));
        entry.setRating(toInt(item.getRating()));
        return entry;
    }

    public static PhotoAlbumEntry convertAlbumToEntry(XMLAlbumItem item) {
        PhotoAlbumEntry entry = new PhotoAlbumEntry();
        entry.setPhotoAlbumId(item.getiPhotoAlbumId());
        entry.setAlbumTitle(item.getcAlbumTitle());
        entry.setAlbumType(item.getAlbumType());
        entry.setAlbumCover(item.getiAlbumCover());
        entry.setPhotoCount(toInt(item.getPhotoCount()));
        entry.setVideoCount(toInt(item.getVideoCount()));
        return entry;
    }

    public static PhotoTimelineEntry convertTimelineToEntry(XMLTimelineItem item) {
        PhotoTimelineEntry entry = new PhotoTimelineEntry();
        entry.setYear(item.getYear());
        entry.setMonth(item.getMonth());
        entry.setCount(toInt(item.getCount()));
        // The item's dates are appended to the list the entry already holds.
        entry.getDateList().addAll(item.getDateList());
        return entry;
    }

    /** The number a field holds; 0 for an empty or malformed one. */
    static int toInt(String value) {
        // Any exception counts as malformed, including the NullPointerException of a null field,
        // so null also yields 0. Spaces around the number are trimmed first, so " 12 " gives 12.
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
