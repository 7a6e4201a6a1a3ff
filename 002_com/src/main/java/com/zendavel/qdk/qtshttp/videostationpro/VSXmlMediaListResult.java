/*
 * Each getter passes one fixed field key to the inherited list() and returns the ArrayList of
 * String it gives; there is no other logic. Numeric and date fields such as fileSize, duration,
 * width, height and dateTime all arrive as Strings, so callers parse them, e.g. Long.parseLong on
 * a fileSize element.
 */
package com.zendavel.qdk.qtshttp.videostationpro;

import java.util.ArrayList;

/** The media of a video station list answer: the fields of its items, one list per field. */
public class VSXmlMediaListResult extends VSXmlValues {
    /**
     * folderCount and videoCount are read as lists too, so a single total is whatever element the
     * caller picks, not a sum done here.
     */
    public ArrayList<String> getFolderCount() {
        return list("folderCount");
    }

    public ArrayList<String> getVideoCount() {
        return list("videoCount");
    }

    public ArrayList<String> getAddToDbTime() {
        return list("addToDbTime");
    }

    public ArrayList<String> getColorLevel() {
        return list("colorLevel");
    }

    public ArrayList<String> getComment() {
        return list("comment");
    }

    public ArrayList<String> getDateCreated() {
        return list("dateCreated");
    }

    public ArrayList<String> getDateModified() {
        return list("dateModified");
    }

    public ArrayList<String> getDateTime() {
        return list("dateTime");
    }

    /**
     * Durations come back as Strings with no unit stated here; convert them before any arithmetic.
     */
    public ArrayList<String> getDuration() {
        return list("duration");
    }

    public ArrayList<String> getFileName() {
        return list("fileName");
    }

    public ArrayList<String> getFileSize() {
        return list("fileSize");
    }

    /**
     * Height and width are separate lists, so the size of one item needs the same index in both;
     * width 1920 and height 1080 at index i give a 16:9 frame.
     */
    public ArrayList<String> getHeight() {
        return list("height");
    }

    /**
     * id is a bare key that VSXmlClassificationListResult also reads; each result class reads only
     * from its own object.
     */
    public ArrayList<String> getId() {
        return list("id");
    }

    public ArrayList<String> getImportYearMonthDay() {
        return list("importYearMonthDay");
    }

    public ArrayList<String> getKeywords() {
        return list("keywords");
    }

    public ArrayList<String> getMediaType() {
        return list("mediaType");
    }

    public ArrayList<String> getMime() {
        return list("mime");
    }

    public ArrayList<String> getOrientation() {
        return list("orientation");
    }

    public ArrayList<String> getMask() {
        return list("mask");
    }

    public ArrayList<String> getPrefix() {
        return list("prefix");
    }

    public ArrayList<String> getPictureTitle() {
        return list("pictureTitle");
    }

    public ArrayList<String> getRating() {
        return list("rating");
    }

    public ArrayList<String> getUid() {
        return list("uid");
    }

    public ArrayList<String> getWidth() {
        return list("width");
    }

    public ArrayList<String> getYearMonth() {
        return list("yearMonth");
    }

    public ArrayList<String> getYearMonthDay() {
        return list("yearMonthDay");
    }

    /**
     * The v240P through v1080P getters read keys with a lowercase v prefix, and the literal, not
     * the method name, decides what is read.
     */
    public ArrayList<String> getV240P() {
        return list("v240P");
    }

    public ArrayList<String> getV360P() {
        return list("v360P");
    }

    public ArrayList<String> getV480P() {
        return list("v480P");
    }

    public ArrayList<String> getV720P() {
        return list("v720P");
    }

    public ArrayList<String> getV1080P() {
        return list("v1080P");
    }

    /**
     * voriginalRTT keeps its key's exact spelling, so any rename must leave the string literal
     * unchanged.
     */
    public ArrayList<String> getVoriginalRTT() {
        return list("voriginalRTT");
    }

    public ArrayList<String> getRealPath() {
        return list("realPath");
    }

    public ArrayList<String> getPosterPath() {
        return list("posterPath");
    }

    public ArrayList<String> getVideoCodec() {
        return list("videoCodec");
    }

    public ArrayList<String> getAudioCodec() {
        return list("audioCodec");
    }

    public ArrayList<String> getEpisodeOrder() {
        return list("episodeOrder");
    }

    /**
     * The ext-prefixed getters (extSeason, extYear, extOutline, extRating) are separate keys from
     * the plain ones, so getRating and getExtRating read different lists.
     */
    public ArrayList<String> getExtSeason() {
        return list("extSeason");
    }

    public ArrayList<String> getProjectionType() {
        return list("projectionType");
    }

    /**
     * extYear is a String list like every other field here, so year comparisons need
     * Integer.parseInt first.
     */
    public ArrayList<String> getExtYear() {
        return list("extYear");
    }

    public ArrayList<String> getExtOutline() {
        return list("extOutline");
    }

    public ArrayList<String> getExtRating() {
        return list("extRating");
    }
}
