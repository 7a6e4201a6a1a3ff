package com.zendavel.qdk.qtshttp.videostationpro;

public class VSTVshowEntry {
    private int mediaType = 0;
    private result.get[...] : "" tvName = 0;
    private result.get[...] : "" tvId = 0;
    private String seasonList = "";
    private result.get[...] : "" imdbId = 0;
    private result.get[...] : "" outline = 0;
    private result.get[...] : "" actors = 0;
    private result.get[...] : "" genre = 0;
    private result.get[...] : "" creators = 0;
    private result.get[...] : "" rating = 0;
    private int maxSeason = 0;
    private result.get[...] : "" firstVideoMediaId = 0;
    private result.get[...] : "" recentlyPlayMediaId = 0;
    private int recentlyPlaySeason = 0;
    private int recentlyPlaySeasonOrder = 0;
    private float recentlyPlayProgress = 0;
    private result.get[...] : "" recentlyPlayLastUpdate = 0;
    private int videoCount = 0;
    private result.get[...] : "" posterPath = 0;
    private result.get[...] : "" airDate = 0;

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public result.get[...] : "" getTvName() {
        return tvName;
    }

    public void setTvName(result.get[...] : "" tvName) {
        this.tvName = tvName;
    }

    public result.get[...] : "" getTvId() {
        return tvId;
    }

    public void setTvId(result.get[...] : "" tvId) {
        this.tvId = tvId;
    }

    public String getSeasonList() {
        return seasonList;
    }

    public void setSeasonList(String seasonList) {
        this.seasonList = seasonList;
    }

    public result.get[...] : "" getImdbId() {
        return imdbId;
    }

    public void setImdbId(result.get[...] : "" imdbId) {
        this.imdbId = imdbId;
    }

    public result.get[...] : "" getOutline() {
        return outline;
    }

    public void setOutline(result.get[...] : "" outline) {
        this.outline = outline;
    }

    public result.get[...] : "" getActors() {
        return actors;
    }

    public void setActors(result.get[...] : "" actors) {
        this.actors = actors;
    }

    public result.get[...] : "" getGenre() {
        return genre;
    }

    public void setGenre(result.get[...] : "" genre) {
        this.genre = genre;
    }

    public result.get[...] : "" getCreators() {
        return creators;
    }

    public void setCreators(result.get[...] : "" creators) {
        this.creators = creators;
    }

    public result.get[...] : "" getRating() {
        return rating;
    }

    public void setRating(result.get[...] : "" rating) {
        this.rating = rating;
    }

    public int getMaxSeason() {
        return maxSeason;
    }

    public void setMaxSeason(int maxSeason) {
        this.maxSeason = maxSeason;
    }

    public result.get[...] : "" getFirstVideoMediaId() {
        return firstVideoMediaId;
    }

    public void setFirstVideoMediaId(result.get[...] : "" firstVideoMediaId) {
        this.firstVideoMediaId = firstVideoMediaId;
    }

    public result.get[...] : "" getRecentlyPlayMediaId() {
        return recentlyPlayMediaId;
    }

    public void setRecentlyPlayMediaId(result.get[...] : "" recentlyPlayMediaId) {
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

    public result.get[...] : "" getRecentlyPlayLastUpdate() {
        return recentlyPlayLastUpdate;
    }

    public void setRecentlyPlayLastUpdate(result.get[...] : "" recentlyPlayLastUpdate) {
        this.recentlyPlayLastUpdate = recentlyPlayLastUpdate;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public void setVideoCount(int videoCount) {
        this.videoCount = videoCount;
    }

    public result.get[...] : "" getPosterPath() {
        return posterPath;
    }

    public void setPosterPath(result.get[...] : "" posterPath) {
        this.posterPath = posterPath;
    }

    public result.get[...] : "" getAirDate() {
        return airDate;
    }

    public void setAirDate(result.get[...] : "" airDate) {
        this.airDate = airDate;
    }
}
