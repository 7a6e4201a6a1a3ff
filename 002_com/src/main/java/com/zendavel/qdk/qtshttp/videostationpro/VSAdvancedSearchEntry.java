/*
 * Gathers the filters of a video search into one mutable holder: text filters for title,
 * description, date taken, resolution, duration, file size and tags, and number filters for
 * source, classification, color label, rating, watched state, tag type, tag match type and video
 * classification. Callers fill only the criteria they want and leave the rest at their defaults.
 */
package com.zendavel.qdk.qtshttp.videostationpro;

/** The criteria of an advanced video search or a smart collection; -1 leaves a number criterion out, "" a text one. */
public class VSAdvancedSearchEntry {
    private String title = "";
    private String description = "";
    /**
     * Of the nine int fields, eight start at -1; displayMode alone differs.
     */
    private int source = -1;
    private int classification = -1;
    private String dateTaken = "";
    private String resolution = "";
    /**
     * Date, resolution, duration and file size are held as text, so any range or unit format is
     * whatever the caller puts in; nothing here parses them.
     */
    private String duration = "";
    private String fileSize = "";
    private int colorLabel = -1;
    private int rating = -1;
    private int watched = -1;
    private int tagType = -1;
    private int tagMatchType = -1;
    /**
     * tags and tag are two independent fields with separate setters; setting one leaves the other
     * unchanged.
     */
    private String tags = "";
    private String tag = "";
    /**
     * Starts at 0, not -1, so a fresh entry already carries a display mode value rather than
     * leaving it out.
     */
    private int displayMode = 0;
    private int videoClassification = -1;

    public String getTitle() {
        return title;
    }

    /**
     * Setters store the given value as is; a null text criterion is not turned back into the empty
     * string.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public int getClassification() {
        return classification;
    }

    public void setClassification(int classification) {
        this.classification = classification;
    }

    public String getDateTaken() {
        return dateTaken;
    }

    public void setDateTaken(String dateTaken) {
        this.dateTaken = dateTaken;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public int getColorLabel() {
        return colorLabel;
    }

    public void setColorLabel(int colorLabel) {
        this.colorLabel = colorLabel;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public int getWatched() {
        return watched;
    }

    public void setWatched(int watched) {
        this.watched = watched;
    }

    public int getTagType() {
        return tagType;
    }

    public void setTagType(int tagType) {
        this.tagType = tagType;
    }

    public int getTagMatchType() {
        return tagMatchType;
    }

    public void setTagMatchType(int tagMatchType) {
        this.tagMatchType = tagMatchType;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getDisplayMode() {
        return displayMode;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    public int getVideoClassification() {
        return videoClassification;
    }

    public void setVideoClassification(int videoClassification) {
        this.videoClassification = videoClassification;
    }
}
