/*
 * Holds one list item, with most values as strings stored and returned unchanged. It also holds
 * six booleans that start false: five flags named by video heights and the scanned flag.
 * XMLGetListData keeps items of this type, and AddMediaToAlbumConfig holds its photos and videos
 * as items of this type. No field is derived from another, so each setter changes only its own
 * field.
 */
package com.zendavel.qdk.qtshttpapi.photostation;

/** One photo, video or folder of a photo station list answer; every field as the NAS wrote it. */
public class XMLFileItem {
    /**
     * Every string field starts as "", so a field never set reads "" rather than null unless its
     * setter was passed null.
     */
    private String id = "";
    private String fileName = "";
    private String pictureTitle = "";
    /**
     * fileSize, width and height are numeric text that must be parsed before arithmetic, and
     * Integer.parseInt on an unset "" throws NumberFormatException. A byte count above 2147483647
     * overflows int and needs Long.parseLong.
     */
    private String fileSize = "";
    private String width = "";
    private String height = "";
    /**
     * yearMonth and yearMonthDay are kept side by side, and setting one does not update the other.
     */
    private String yearMonth = "";
    private String yearMonthDay = "";
    /**
     * duration is text with no unit attached or checked here.
     */
    private String duration = "";
    /**
     * The date and time strings carry no format check; string order matches time order only if all
     * values share one fixed-width layout.
     */
    private String dateTime = "";
    private String dateCreated = "";
    private String dateModified = "";
    private String addToDbTime = "";
    private String colorLevel = "";
    private String orientation = "";
    private String protectionStatus = "";
    /**
     * Coordinates are strings, so test for "" before Double.parseDouble, which throws
     * NumberFormatException on an empty string.
     */
    private String longitude = "";
    private String latitude = "";
    private String lensInfo = "";
    /**
     * maker, model and the exposure settings are stored as given, with no change to case or units.
     */
    private String maker = "";
    private String model = "";
    private String focalLength = "";
    private String aperture = "";
    private String exposure = "";
    /**
     * ISO keeps its capitals in the accessor names, getISO and setISO.
     */
    private String ISO = "";
    private String whiteBalance = "";
    private String flashFiring = "";
    private String meteringMode = "";
    private String prefix = "";
    /**
     * mediaType and mime are independent strings, and nothing here checks that they agree.
     */
    private String mediaType = "";
    private String uid = "";
    private String importYearMonthDay = "";
    private String mime = "";
    private String keywords = "";
    private String comment = "";
    /**
     * rating is text, so a caller comparing ratings must parse it first, since string order puts
     * "10" before "9".
     */
    private String rating = "";
    /**
     * The five resolution flags are primitive booleans, so an item whose flags were never set
     * reports none of them rather than failing on null.
     */
    private boolean v1080P = false;
    private boolean v720P = false;
    private boolean v480P = false;
    private boolean v360P = false;
    private boolean v240P = false;
    private String code = "";
    /**
     * scanned is also a primitive boolean that starts false.
     */
    private boolean scanned = false;
    /**
     * dimension is stored apart from width and height, and setting either one does not change the
     * other.
     */
    private String dimension = "";
    /**
     * realPath is stored as given, with no check on the path.
     */
    private String realPath = "";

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

    public String getPictureTitle() {
        return pictureTitle;
    }

    public void setPictureTitle(String pictureTitle) {
        this.pictureTitle = pictureTitle;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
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

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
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

    public String getAddToDbTime() {
        return addToDbTime;
    }

    public void setAddToDbTime(String addToDbTime) {
        this.addToDbTime = addToDbTime;
    }

    public String getColorLevel() {
        return colorLevel;
    }

    public void setColorLevel(String colorLevel) {
        this.colorLevel = colorLevel;
    }

    public String getOrientation() {
        return orientation;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public String getProtectionStatus() {
        return protectionStatus;
    }

    public void setProtectionStatus(String protectionStatus) {
        this.protectionStatus = protectionStatus;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLensInfo() {
        return lensInfo;
    }

    public void setLensInfo(String lensInfo) {
        this.lensInfo = lensInfo;
    }

    public String getMaker() {
        return maker;
    }

    public void setMaker(String maker) {
        this.maker = maker;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getFocalLength() {
        return focalLength;
    }

    public void setFocalLength(String focalLength) {
        this.focalLength = focalLength;
    }

    public String getAperture() {
        return aperture;
    }

    public void setAperture(String aperture) {
        this.aperture = aperture;
    }

    public String getExposure() {
        return exposure;
    }

    public void setExposure(String exposure) {
        this.exposure = exposure;
    }

    public String getISO() {
        return ISO;
    }

    public void setISO(String ISO) {
        this.ISO = ISO;
    }

    public String getWhiteBalance() {
        return whiteBalance;
    }

    public void setWhiteBalance(String whiteBalance) {
        this.whiteBalance = whiteBalance;
    }

    public String getFlashFiring() {
        return flashFiring;
    }

    public void setFlashFiring(String flashFiring) {
        this.flashFiring = flashFiring;
    }

    public String getMeteringMode() {
        return meteringMode;
    }

    public void setMeteringMode(String meteringMode) {
        this.meteringMode = meteringMode;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getImportYearMonthDay() {
        return importYearMonthDay;
    }

    public void setImportYearMonthDay(String importYearMonthDay) {
        this.importYearMonthDay = importYearMonthDay;
    }

    public String getMime() {
        return mime;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    /**
     * Boolean getters use the get prefix rather than is, as in getV1080P and getScanned.
     */
    public boolean getV1080P() {
        return v1080P;
    }

    public void setV1080P(boolean v1080P) {
        this.v1080P = v1080P;
    }

    public boolean getV720P() {
        return v720P;
    }

    public void setV720P(boolean v720P) {
        this.v720P = v720P;
    }

    public boolean getV480P() {
        return v480P;
    }

    public void setV480P(boolean v480P) {
        this.v480P = v480P;
    }

    public boolean getV360P() {
        return v360P;
    }

    public void setV360P(boolean v360P) {
        this.v360P = v360P;
    }

    public boolean getV240P() {
        return v240P;
    }

    public void setV240P(boolean v240P) {
        this.v240P = v240P;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public boolean getScanned() {
        return scanned;
    }

    public void setScanned(boolean scanned) {
        this.scanned = scanned;
    }

    public String getDimension() {
        return dimension;
    }

    public void setDimension(String dimension) {
        this.dimension = dimension;
    }

    public String getRealPath() {
        return realPath;
    }

    public void setRealPath(String realPath) {
        this.realPath = realPath;
    }

}
