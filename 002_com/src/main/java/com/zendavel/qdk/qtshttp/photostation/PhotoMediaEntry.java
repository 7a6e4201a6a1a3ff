/*
 * Holds one photo, video or folder item's id, names, type, MIME, time, duration, size and rating;
 * PSDataConvertHelper fills it from each item map of a list answer.
 */
package com.zendavel.qdk.qtshttp.photostation;

/** One photo, video or folder as the photo station client hands it on. */
public class PhotoMediaEntry {
    /**
     * For entries built by that conversion, each text field is "" when its key was absent from the
     * item map.
     */
    private String id = "";
    private String fileName = "";
    private String title = "";
    private String mediaType = "";
    private String mime = "";
    private String dateTime = "";
    /**
     * dateTime and duration are kept as the text the answer gave, unparsed.
     */
    private String duration = "";
    /**
     * width, height and rating are 0 when the key is absent or its text does not parse as an int,
     * so 0 does not tell a missing value from a real zero.
     */
    private int width = 0;
    private int height = 0;
    private int rating = 0;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getMime() {
        return mime;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }
}
