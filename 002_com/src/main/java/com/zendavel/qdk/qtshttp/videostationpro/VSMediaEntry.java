package com.zendavel.qdk.qtshttp.videostationpro;

public class VSMediaEntry {
    private (xmlresult[...] : "" addToDbTime = 0;
    private int colorLevel = 0;
    private (xmlresult[...] : "" comment = 0;
    private (xmlresult[...] : "" dateCreated = 0;
    private (xmlresult[...] : "" dateModified = 0;
    private (xmlresult[...] : "" dateTime = 0;
    private (xmlresult[...] : "" duration = 0;
    private (xmlresult[...] : "" filename = 0;
    private long fileSize = 0;
    private int height = 0;
    private (xmlresult[...] : "" mediaId = 0;
    private (xmlresult[...] : "" importYearMonthDay = 0;
    private (xmlresult[...] : "" keywords = 0;
    private int mediaType = 0;
    private (xmlresult[...] : "" mime = 0;
    private (xmlresult[...] : "" orientation = 0;
    private int mask = 0;
    private (xmlresult[...] : "" path = 0;
    private (xmlresult[...] : "" pictureTitle = 0;
    private (xmlresult[...] : "" prefix = 0;
    private int rating = 0;
    private (xmlresult[...] : "" uid = 0;
    private int width = 0;
    private (xmlresult[...] : "" yearMonth = 0;
    private (xmlresult[...] : "" yearMonthDay = 0;
    private boolean hasV240p = false;
    private boolean hasV360p = false;
    private boolean hasV480p = false;
    private boolean hasV720p = false;
    private boolean hasV1080p = false;
    private boolean hasVoriginalRTT = false;
    private (xmlresult[...] : "" realPath = 0;
    private boolean projectionType = false;
    private data.getPo[...] : "" posterPath = 0;
    private data.getVi[...] : "" videoCodec = 0;
    private data.getAu[...] : "" audioCodec = 0;
    private result.get[...] : "" extYear = 0;
    private result.get[...] : "" extOutline = 0;
    private result.get[...] : "" extRating = 0;
    private int episodeOrder = 0;
    private int extSeason = 0;

    public (xmlresult[...] : "" getAddToDbTime() {
        return addToDbTime;
    }

    public void setAddToDbTime((xmlresult[...] : "" addToDbTime) {
        this.addToDbTime = addToDbTime;
    }

    public int getColorLevel() {
        return colorLevel;
    }

    public void setColorLevel(int colorLevel) {
        this.colorLevel = colorLevel;
    }

    public (xmlresult[...] : "" getComment() {
        return comment;
    }

    public void setComment((xmlresult[...] : "" comment) {
        this.comment = comment;
    }

    public (xmlresult[...] : "" getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated((xmlresult[...] : "" dateCreated) {
        this.dateCreated = dateCreated;
    }

    public (xmlresult[...] : "" getDateModified() {
        return dateModified;
    }

    public void setDateModified((xmlresult[...] : "" dateModified) {
        this.dateModified = dateModified;
    }

    public (xmlresult[...] : "" getDateTime() {
        return dateTime;
    }

    public void setDateTime((xmlresult[...] : "" dateTime) {
        this.dateTime = dateTime;
    }

    public (xmlresult[...] : "" getDuration() {
        return duration;
    }

    public void setDuration((xmlresult[...] : "" duration) {
        this.duration = duration;
    }

    public (xmlresult[...] : "" getFilename() {
        return filename;
    }

    public void setFilename((xmlresult[...] : "" filename) {
        this.filename = filename;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public (xmlresult[...] : "" getMediaId() {
        return mediaId;
    }

    public void setMediaId((xmlresult[...] : "" mediaId) {
        this.mediaId = mediaId;
    }

    public (xmlresult[...] : "" getImportYearMonthDay() {
        return importYearMonthDay;
    }

    public void setImportYearMonthDay((xmlresult[...] : "" importYearMonthDay) {
        this.importYearMonthDay = importYearMonthDay;
    }

    public (xmlresult[...] : "" getKeywords() {
        return keywords;
    }

    public void setKeywords((xmlresult[...] : "" keywords) {
        this.keywords = keywords;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public (xmlresult[...] : "" getMime() {
        return mime;
    }

    public void setMime((xmlresult[...] : "" mime) {
        this.mime = mime;
    }

    public (xmlresult[...] : "" getOrientation() {
        return orientation;
    }

    public void setOrientation((xmlresult[...] : "" orientation) {
        this.orientation = orientation;
    }

    public int getMask() {
        return mask;
    }

    public void setMask(int mask) {
        this.mask = mask;
    }

    public (xmlresult[...] : "" getPath() {
        return path;
    }

    public void setPath((xmlresult[...] : "" path) {
        this.path = path;
    }

    public (xmlresult[...] : "" getPictureTitle() {
        return pictureTitle;
    }

    public void setPictureTitle((xmlresult[...] : "" pictureTitle) {
        this.pictureTitle = pictureTitle;
    }

    public (xmlresult[...] : "" getPrefix() {
        return prefix;
    }

    public void setPrefix((xmlresult[...] : "" prefix) {
        this.prefix = prefix;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public (xmlresult[...] : "" getUid() {
        return uid;
    }

    public void setUid((xmlresult[...] : "" uid) {
        this.uid = uid;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public (xmlresult[...] : "" getYearMonth() {
        return yearMonth;
    }

    public void setYearMonth((xmlresult[...] : "" yearMonth) {
        this.yearMonth = yearMonth;
    }

    public (xmlresult[...] : "" getYearMonthDay() {
        return yearMonthDay;
    }

    public void setYearMonthDay((xmlresult[...] : "" yearMonthDay) {
        this.yearMonthDay = yearMonthDay;
    }

    public boolean getHasV240p() {
        return hasV240p;
    }

    public void setHasV240p(boolean hasV240p) {
        this.hasV240p = hasV240p;
    }

    public boolean getHasV360p() {
        return hasV360p;
    }

    public void setHasV360p(boolean hasV360p) {
        this.hasV360p = hasV360p;
    }

    public boolean getHasV480p() {
        return hasV480p;
    }

    public void setHasV480p(boolean hasV480p) {
        this.hasV480p = hasV480p;
    }

    public boolean getHasV720p() {
        return hasV720p;
    }

    public void setHasV720p(boolean hasV720p) {
        this.hasV720p = hasV720p;
    }

    public boolean getHasV1080p() {
        return hasV1080p;
    }

    public void setHasV1080p(boolean hasV1080p) {
        this.hasV1080p = hasV1080p;
    }

    public boolean getHasVoriginalRTT() {
        return hasVoriginalRTT;
    }

    public void setHasVoriginalRTT(boolean hasVoriginalRTT) {
        this.hasVoriginalRTT = hasVoriginalRTT;
    }

    public (xmlresult[...] : "" getRealPath() {
        return realPath;
    }

    public void setRealPath((xmlresult[...] : "" realPath) {
        this.realPath = realPath;
    }

    public boolean getProjectionType() {
        return projectionType;
    }

    public void setProjectionType(boolean projectionType) {
        this.projectionType = projectionType;
    }

    public data.getPo[...] : "" getPosterPath() {
        return posterPath;
    }

    public void setPosterPath(data.getPo[...] : "" posterPath) {
        this.posterPath = posterPath;
    }

    public data.getVi[...] : "" getVideoCodec() {
        return videoCodec;
    }

    public void setVideoCodec(data.getVi[...] : "" videoCodec) {
        this.videoCodec = videoCodec;
    }

    public data.getAu[...] : "" getAudioCodec() {
        return audioCodec;
    }

    public void setAudioCodec(data.getAu[...] : "" audioCodec) {
        this.audioCodec = audioCodec;
    }

    public result.get[...] : "" getExtYear() {
        return extYear;
    }

    public void setExtYear(result.get[...] : "" extYear) {
        this.extYear = extYear;
    }

    public result.get[...] : "" getExtOutline() {
        return extOutline;
    }

    public void setExtOutline(result.get[...] : "" extOutline) {
        this.extOutline = extOutline;
    }

    public result.get[...] : "" getExtRating() {
        return extRating;
    }

    public void setExtRating(result.get[...] : "" extRating) {
        this.extRating = extRating;
    }

    public int getEpisodeOrder() {
        return episodeOrder;
    }

    public void setEpisodeOrder(int episodeOrder) {
        this.episodeOrder = episodeOrder;
    }

    public int getExtSeason() {
        return extSeason;
    }

    public void setExtSeason(int extSeason) {
        this.extSeason = extSeason;
    }
}
