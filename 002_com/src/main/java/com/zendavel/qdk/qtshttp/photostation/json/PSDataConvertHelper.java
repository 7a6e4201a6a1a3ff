/*
 * Copies a list answer's counts and item maps into PhotoListData of PhotoMediaEntry, and folds a
 * timeline answer's per-day counts into per-month entries in date order; text and number read map
 * values with fallbacks to "" and 0.
 */
package com.zendavel.qdk.qtshttp.photostation.json;

import com.zendavel.qdk.qtshttp.photostation.PhotoListData;
import com.zendavel.qdk.qtshttp.photostation.PhotoMediaEntry;
import com.zendavel.qdk.qtshttp.photostation.PhotoTimelineEntry;
import com.zendavel.qdk.qtshttp.photostation.PhotoTimelineListData;

import java.util.Map;
import java.util.TreeMap;

/** Turns the photo station's JSON list answers into the data PhotoStation hands on. */
public class PSDataConvertHelper {
    public static PhotoListData<PhotoMediaEntry> convertResponseToRealData(PSResponse.GeneralListResponse response) {
        PhotoListData<PhotoMediaEntry> result = new PhotoListData<PhotoMediaEntry>();
        result.setFolderCount(response.folderCount);
        result.setPhotoCount(response.photoCount);
        result.setVideoCount(response.videoCount);
        result.setDataCount(response.dataCount);
        // The counts above are copied as reported, not recounted, so they can differ from the list
        // size when items are skipped.
        for (PSResponse.ItemWrapper wrapper : response.data) {
            // ItemWrapper's setter stores a LinkedHashMap in content, so the cast holds; content
            // stays null when an entry had no content, and such entries are skipped.
            @SuppressWarnings("unchecked")
            Map<String, Object> item = (Map<String, Object>) wrapper.content;
            if (item == null) {
                continue;
            }
            PhotoMediaEntry entry = new PhotoMediaEntry();
            entry.setId(text(item, "id"));
            entry.setFileName(text(item, "name"));
            entry.setTitle(text(item, "title"));
            entry.setMediaType(text(item, "mediaType"));
            entry.setMime(text(item, "mime"));
            entry.setDateTime(text(item, "dateTime"));
            entry.setDuration(text(item, "duration"));
            entry.setWidth(number(item, "width"));
            entry.setHeight(number(item, "height"));
            entry.setRating(number(item, "rating"));
            result.setList(entry);
        }
        return result;
    }

    /** Sums the days into months, oldest month first when ascending, else newest first. */
    public static PhotoTimelineListData convertResponseToRealData(PSResponse.TimelineDateCountResponse response, boolean ascending) {
        // TreeMap orders the zero-padded yyyy-MM keys as text, which matches calendar order.
        TreeMap<String, PhotoTimelineEntry> months = new TreeMap<String, PhotoTimelineEntry>();
        for (PSResponse.DateCount day : response.data) {
            // Dates shorter than seven characters are dropped; the first seven, yyyy-MM, become
            // the month key, with the year at 0-3 and the month at 5-6.
            if (day.date == null || day.date.length() < 7) {
                continue;
            }
            String key = day.date.substring(0, 7);
            PhotoTimelineEntry month = months.get(key);
            if (month == null) {
                month = new PhotoTimelineEntry();
                month.setYear(key.substring(0, 4));
                month.setMonth(key.substring(5, 7));
                months.put(key, month);
            }
            // Day counts add up: days with 3 and 4 items give the month a count of 7.
            month.setCount(month.getCount() + day.count);
            month.getDateList().add(day.date);
        }
        PhotoTimelineListData result = new PhotoTimelineListData();
        for (PhotoTimelineEntry month : ascending ? months.values() : months.descendingMap().values()) {
            result.setList(month);
        }
        return result;
    }

    private static String text(Map<String, Object> item, String key) {
        Object value = item.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    private static int number(Map<String, Object> item, String key) {
        try {
            // A missing key gives "" and a decimal such as "12.0" fails parseInt, both ending as
            // 0.
            return Integer.parseInt(text(item, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
