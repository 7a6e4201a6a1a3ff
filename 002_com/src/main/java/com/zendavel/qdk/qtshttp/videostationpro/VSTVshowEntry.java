/*
 * Holds one TV show record as plain mutable fields with a getter and a setter each, covering its
 * name, ids, descriptive text, season data, a last played group and a poster path. Nothing ties
 * the fields together, so counts such as maxSeason and videoCount are not checked against
 * seasonList or any other field. Strings default to empty, numbers to 0 and the float progress to
 * 0.0, so an unset record reads as blank rather than null.
 */
package com.zendavel.qdk.qtshttp.videostationpro;

public class VSTVshowEntry {
    private int mediaType = 0;
    private String tvName = "";
    private String tvId = "";
    /**
     * seasonList is a single String, not a collection, and nothing here splits it or checks it
     * against maxSeason.
     */
    private String seasonList = "";
    private String imdbId = "";
    private String outline = "";
    private String actors = "";
    private String genre = "";
    private String creators = "";
    /**
     * rating is kept as a String, so numeric sorting or averaging needs a parse first, e.g.
     * Float.parseFloat.
     */
    private String rating = "";
    private int maxSeason = 0;
    private String firstVideoMediaId = "";
    private String recentlyPlayMediaId = "";
    /**
     * The five recentlyPlay fields are set one at a time and nothing keeps them consistent, so a
     * caller updating the last played item should set all five together.
     */
    private int recentlyPlaySeason = 0;
    private int recentlyPlaySeasonOrder = 0;
    /**
     * recentlyPlayProgress is a float with no range enforced here, so its scale depends on what
     * the producer stores.
     */
    private float recentlyPlayProgress = 0;
    /**
     * recentlyPlayLastUpdate and airDate are Strings rather than date types, so comparing or
     * sorting them chronologically needs a parse in a known format.
     */
    private String recentlyPlayLastUpdate = "";
    private int videoCount = 0;
    private String posterPath = "";
    private String airDate = "";

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public String getTvName() {
        return tvName;
    }

    public void setTvName(String tvName) {
        this.tvName = tvName;
    }

    public String getTvId() {
        return tvId;
    }

    public void setTvId(String tvId) {
        this.tvId = tvId;
    }

    public String getSeasonList() {
        return seasonList;
    }

    public void setSeasonList(String seasonList) {
        this.seasonList = seasonList;
    }

    public String getImdbId() {
        return imdbId;
    }

    public void setImdbId(String imdbId) {
        this.imdbId = imdbId;
    }

    public String getOutline() {
        return outline;
    }

    public void setOutline(String outline) {
        this.outline = outline;
    }

    public String getActors() {
        return actors;
    }

    public void setActors(String actors) {
        this.actors = actors;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getCreators() {
        return creators;
    }

    public void setCreators(String creators) {
        this.creators = creators;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public int getMaxSeason() {
        return maxSeason;
    }

    public void setMaxSeason(int maxSeason) {
        this.maxSeason = maxSeason;
    }

    public String getFirstVideoMediaId() {
        return firstVideoMediaId;
    }

    public void setFirstVideoMediaId(String firstVideoMediaId) {
        this.firstVideoMediaId = firstVideoMediaId;
    }

    public String getRecentlyPlayMediaId() {
        return recentlyPlayMediaId;
    }

    public void setRecentlyPlayMediaId(String recentlyPlayMediaId) {
        this.recentlyPlayMediaId = recentlyPlayMediaId;
    }

    public int getRecentlyPlaySeason() {
        return recentlyPlaySeason;
    }

    public void setRecentlyPlaySeason(int recentlyPlaySeason) {
        this.recentlyPlaySeason = recentlyPlaySeason;
    }

    public int getRecentlyPlaySeasonOrder() {
        return recentlyPlaySeasonOrder;
    }

    public void setRecentlyPlaySeasonOrder(int recentlyPlaySeasonOrder) {
        this.recentlyPlaySeasonOrder = recentlyPlaySeasonOrder;
    }

    public float getRecentlyPlayProgress() {
        return recentlyPlayProgress;
    }

    public void setRecentlyPlayProgress(float recentlyPlayProgress) {
        this.recentlyPlayProgress = recentlyPlayProgress;
    }

    public String getRecentlyPlayLastUpdate() {
        return recentlyPlayLastUpdate;
    }

    public void setRecentlyPlayLastUpdate(String recentlyPlayLastUpdate) {
        this.recentlyPlayLastUpdate = recentlyPlayLastUpdate;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public void setVideoCount(int videoCount) {
        this.videoCount = videoCount;
    }

    public String getPosterPath() {
        return posterPath;
    }

    public void setPosterPath(String posterPath) {
        this.posterPath = posterPath;
    }

    public String getAirDate() {
        return airDate;
    }

    public void setAirDate(String airDate) {
        this.airDate = airDate;
    }
}
