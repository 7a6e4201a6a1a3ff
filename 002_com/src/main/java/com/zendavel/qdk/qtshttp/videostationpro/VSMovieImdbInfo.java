/*
 * Holds movie details tied to a media item through mediaId, prefix and filename, which match the
 * same-named fields in VSMediaEntry. Every field is a String that defaults to "", except year,
 * which is an int defaulting to 0. Setters store values unchecked.
 */
package com.zendavel.qdk.qtshttp.videostationpro;

public class VSMovieImdbInfo {
    private String mediaId = "";
    private String prefix = "";
    private String filename = "";
    private String title = "";
    private String rating = "";
    /**
     * year is an int, so 0 stands for unset. VSMediaEntry keeps its year as the String extYear, so
     * copying between the two needs conversion.
     */
    private int year = 0;
    private String imdbId = "";
    /**
     * creators, genre and actors are each a single String, not a list. Splitting them into names
     * depends on whatever separator the producer used.
     */
    private String creators = "";
    private String genre = "";
    private String actors = "";
    private String outline = "";

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public String getImdbId() {
        return imdbId;
    }

    public void setImdbId(String imdbId) {
        this.imdbId = imdbId;
    }

    public String getCreators() {
        return creators;
    }

    public void setCreators(String creators) {
        this.creators = creators;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getActors() {
        return actors;
    }

    public void setActors(String actors) {
        this.actors = actors;
    }

    public String getOutline() {
        return outline;
    }

    public void setOutline(String outline) {
        this.outline = outline;
    }
}
