/*
 * Describes one media item as plain mutable fields, with a getter and a setter for each field and
 * no logic of its own. Strings default to "", ints and the long to 0, and booleans to false, so no
 * field starts null. Many values that look numeric or temporal are Strings that the caller must
 * parse, such as duration, the date fields and extRating. width, height, rating and fileSize are
 * real numbers. VSMediaInfo holds a list of these entries, and setters store values unchecked.
 */
package com.zendavel.qdk.qtshttp.videostationpro;

public class VSMediaEntry {
    /**
     * addToDbTime, the date fields and the yearMonth fields are free Strings with no enforced
     * format. Sorting them as text matches time order only if every producer uses the same
     * zero-padded layout.
     */
    private String addToDbTime = "";
    private int colorLevel = 0;
    private String comment = "";
    private String dateCreated = "";
    private String dateModified = "";
    private String dateTime = "";
    /**
     * duration is a String, so summing durations means parsing each one and treating "" as
     * unknown.
     */
    private String duration = "";
    private String filename = "";
    /**
     * fileSize is the only long field, so sizes above 2,147,483,647 bytes fit here. Narrowing it
     * to int at a call site would overflow for files that large.
     */
    private long fileSize = 0;
    /**
     * width and height are ints that start at 0. An aspect ratio computed as width / height
     * divides by zero for an entry whose height was never set.
     */
    private int height = 0;
    private String mediaId = "";
    private String importYearMonthDay = "";
    private String keywords = "";
    /**
     * mediaType and mask are plain ints whose values have no meaning fixed in this class. Any
     * value is stored, so callers must compare against the values the data source uses.
     */
    private int mediaType = 0;
    private String mime = "";
    private String orientation = "";
    private int mask = 0;
    private String path = "";
    private String pictureTitle = "";
    private String prefix = "";
    /**
     * rating is an int while extRating is a String, so the two can be compared only after parsing
     * extRating.
     */
    private int rating = 0;
    private String uid = "";
    private int width = 0;
    private String yearMonth = "";
    private String yearMonthDay = "";
    /**
     * The six availability flags are independent and all start false. Nothing keeps them
     * consistent, so a caller choosing a stream must check each flag and not assume a higher one
     * implies the lower ones.
     */
    private boolean hasV240p = false;
    private boolean hasV360p = false;
    private boolean hasV480p = false;
    private boolean hasV720p = false;
    private boolean hasV1080p = false;
    private boolean hasVoriginalRTT = false;
    private String realPath = "";
    /**
     * projectionType is a boolean despite its name, so it carries only two states and defaults to
     * false.
     */
    private boolean projectionType = false;
    private String posterPath = "";
    private String videoCodec = "";
    private String audioCodec = "";
    /**
     * episodeOrder and extSeason are ints that default to 0. extYear is a String, unlike the int
     * year in VSMovieImdbInfo, so moving a year between them needs conversion.
     */
    private int episodeOrder = 0;
    private int extSeason = 0;
    private String extYear = "";
    private String extOutline = "";
    private String extRating = "";

    public String getAddToDbTime() {
        return addToDbTime;
    }

    public void setAddToDbTime(String addToDbTime) {
        this.addToDbTime = addToDbTime;
    }

    public int getColorLevel() {
        return colorLevel;
    }

    public void setColorLevel(int colorLevel) {
        this.colorLevel = colorLevel;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    public String getDateModified() {
        return dateModified;
    }

    public void setDateModified(String dateModified) {
        this.dateModified = dateModified;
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

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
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

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public String getImportYearMonthDay() {
        return importYearMonthDay;
    }

    public void setImportYearMonthDay(String importYearMonthDay) {
        this.importYearMonthDay = importYearMonthDay;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public String getMime() {
        return mime;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    public String getOrientation() {
        return orientation;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public int getMask() {
        return mask;
    }

    public void setMask(int mask) {
        this.mask = mask;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPictureTitle() {
        return pictureTitle;
    }

    public void setPictureTitle(String pictureTitle) {
        this.pictureTitle = pictureTitle;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public String getYearMonth() {
        return yearMonth;
    }

    public void setYearMonth(String yearMonth) {
        this.yearMonth = yearMonth;
    }

    public String getYearMonthDay() {
        return yearMonthDay;
    }

    public void setYearMonthDay(String yearMonthDay) {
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

    public String getRealPath() {
        return realPath;
    }

    public void setRealPath(String realPath) {
        this.realPath = realPath;
    }

    public boolean getProjectionType() {
        return projectionType;
    }

    public void setProjectionType(boolean projectionType) {
        this.projectionType = projectionType;
    }

    public String getPosterPath() {
        return posterPath;
    }

    public void setPosterPath(String posterPath) {
        this.posterPath = posterPath;
    }

    public String getVideoCodec() {
        return videoCodec;
    }

    public void setVideoCodec(String videoCodec) {
        this.videoCodec = videoCodec;
    }

    public String getAudioCodec() {
        return audioCodec;
    }

    public void setAudioCodec(String audioCodec) {
        this.audioCodec = audioCodec;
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

    public String getExtYear() {
        return extYear;
    }

    public void setExtYear(String extYear) {
        this.extYear = extYear;
    }

    public String getExtOutline() {
        return extOutline;
    }

    public void setExtOutline(String extOutline) {
        this.extOutline = extOutline;
    }

    public String getExtRating() {
        return extRating;
    }

    public void setExtRating(String extRating) {
        this.extRating = extRating;
    }
}
