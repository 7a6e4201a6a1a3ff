/*
 * Holds the fields of a list answer as parallel string lists, one list per field, so the n-th
 * entry of every list describes the n-th item. Each getter hands out the field's own list, not a
 * copy, so whoever fills or reads the lists works on this object's state directly. The fields
 * match the child elements that XMLHandlerListV3 reads into an XMLFileItem, but here every value,
 * the resolution flags and scanned included, stays the raw string from the answer.
 */
package com.zendavel.qdk.qtshttpapi.photostation;

import java.util.ArrayList;

/**
 * The fields of the items of an older photo station list answer, one list per field with one
 * entry per item in document order.
 */
public class XMLGettersSettersListV2 {
    /**
     * Index i names one item across all lists only while every list has received exactly one entry
     * per item; if one list skips an item, its later entries pair with the wrong items in the
     * other lists. For example, after two items with ids "5" and "9", id holds ["5", "9"] and
     * fileName has to hold their two names in that same order.
     */
    private ArrayList<String> id = new ArrayList<String>();
    private ArrayList<String> fileName = new ArrayList<String>();
    private ArrayList<String> pictureTitle = new ArrayList<String>();
    private ArrayList<String> fileSize = new ArrayList<String>();
    private ArrayList<String> width = new ArrayList<String>();
    private ArrayList<String> height = new ArrayList<String>();
    /**
     * Dates and times stay in whatever form the answer writes them; nothing here parses or checks
     * them.
     */
    private ArrayList<String> yearMonth = new ArrayList<String>();
    private ArrayList<String> yearMonthDay = new ArrayList<String>();
    private ArrayList<String> duration = new ArrayList<String>();
    private ArrayList<String> dateTime = new ArrayList<String>();
    private ArrayList<String> dateCreated = new ArrayList<String>();
    private ArrayList<String> dateModified = new ArrayList<String>();
    private ArrayList<String> addToDbTime = new ArrayList<String>();
    private ArrayList<String> colorLevel = new ArrayList<String>();
    private ArrayList<String> orientation = new ArrayList<String>();
    private ArrayList<String> protectionStatus = new ArrayList<String>();
    /**
     * Longitude and latitude stay strings, so a caller must parse them before any arithmetic, and
     * an empty entry will not parse as a number.
     */
    private ArrayList<String> longitude = new ArrayList<String>();
    private ArrayList<String> latitude = new ArrayList<String>();
    /**
     * The camera and exposure fields are plain text as well; none of them is converted or checked.
     */
    private ArrayList<String> lensInfo = new ArrayList<String>();
    private ArrayList<String> maker = new ArrayList<String>();
    private ArrayList<String> model = new ArrayList<String>();
    private ArrayList<String> focalLength = new ArrayList<String>();
    private ArrayList<String> aperture = new ArrayList<String>();
    private ArrayList<String> exposure = new ArrayList<String>();
    private ArrayList<String> ISO = new ArrayList<String>();
    private ArrayList<String> whiteBalance = new ArrayList<String>();
    private ArrayList<String> flashFiring = new ArrayList<String>();
    private ArrayList<String> meteringMode = new ArrayList<String>();
    private ArrayList<String> prefix = new ArrayList<String>();
    private ArrayList<String> mediaType = new ArrayList<String>();
    private ArrayList<String> uid = new ArrayList<String>();
    private ArrayList<String> importYearMonthDay = new ArrayList<String>();
    private ArrayList<String> mime = new ArrayList<String>();
    private ArrayList<String> keywords = new ArrayList<String>();
    private ArrayList<String> comment = new ArrayList<String>();
    private ArrayList<String> rating = new ArrayList<String>();
    /**
     * XMLHandlerListV3 stores true on an XMLFileItem only for the text "1", but these resolution
     * entries keep the raw text, so a reader must compare with "1" itself to get the same flag.
     */
    private ArrayList<String> v1080P = new ArrayList<String>();
    private ArrayList<String> v720P = new ArrayList<String>();
    private ArrayList<String> v480P = new ArrayList<String>();
    private ArrayList<String> v360P = new ArrayList<String>();
    private ArrayList<String> v240P = new ArrayList<String>();
    private ArrayList<String> code = new ArrayList<String>();
    /**
     * Also raw text: XMLHandlerListV3 presets scanned to true when the element is absent, and no
     * such default exists here, where an absent element simply adds no entry.
     */
    private ArrayList<String> scanned = new ArrayList<String>();
    private ArrayList<String> dimension = new ArrayList<String>();
    private ArrayList<String> realPath = new ArrayList<String>();

    /**
     * Returns the live list, so adding or clearing through it changes this object, and keeping the
     * lists in step is up to the caller.
     */
    public ArrayList<String> getId() {
        return id;
    }

    public ArrayList<String> getFileName() {
        return fileName;
    }

    public ArrayList<String> getPictureTitle() {
        return pictureTitle;
    }

    public ArrayList<String> getFileSize() {
        return fileSize;
    }

    public ArrayList<String> getWidth() {
        return width;
    }

    public ArrayList<String> getHeight() {
        return height;
    }

    public ArrayList<String> getYearMonth() {
        return yearMonth;
    }

    public ArrayList<String> getYearMonthDay() {
        return yearMonthDay;
    }

    public ArrayList<String> getDuration() {
        return duration;
    }

    public ArrayList<String> getDateTime() {
        return dateTime;
    }

    public ArrayList<String> getDateCreated() {
        return dateCreated;
    }

    public ArrayList<String> getDateModified() {
        return dateModified;
    }

    public ArrayList<String> getAddToDbTime() {
        return addToDbTime;
    }

    public ArrayList<String> getColorLevel() {
        return colorLevel;
    }

    public ArrayList<String> getOrientation() {
        return orientation;
    }

    public ArrayList<String> getProtectionStatus() {
        return protectionStatus;
    }

    public ArrayList<String> getLongitude() {
        return longitude;
    }

    public ArrayList<String> getLatitude() {
        return latitude;
    }

    public ArrayList<String> getLensInfo() {
        return lensInfo;
    }

    public ArrayList<String> getMaker() {
        return maker;
    }

    public ArrayList<String> getModel() {
        return model;
    }

    public ArrayList<String> getFocalLength() {
        return focalLength;
    }

    public ArrayList<String> getAperture() {
        return aperture;
    }

    public ArrayList<String> getExposure() {
        return exposure;
    }

    public ArrayList<String> getISO() {
        return ISO;
    }

    public ArrayList<String> getWhiteBalance() {
        return whiteBalance;
    }

    public ArrayList<String> getFlashFiring() {
        return flashFiring;
    }

    public ArrayList<String> getMeteringMode() {
        return meteringMode;
    }

    public ArrayList<String> getPrefix() {
        return prefix;
    }

    public ArrayList<String> getMediaType() {
        return mediaType;
    }

    public ArrayList<String> getUid() {
        return uid;
    }

    public ArrayList<String> getImportYearMonthDay() {
        return importYearMonthDay;
    }

    public ArrayList<String> getMime() {
        return mime;
    }

    public ArrayList<String> getKeywords() {
        return keywords;
    }

    public ArrayList<String> getComment() {
        return comment;
    }

    public ArrayList<String> getRating() {
        return rating;
    }

    public ArrayList<String> getV1080P() {
        return v1080P;
    }

    public ArrayList<String> getV720P() {
        return v720P;
    }

    public ArrayList<String> getV480P() {
        return v480P;
    }

    public ArrayList<String> getV360P() {
        return v360P;
    }

    public ArrayList<String> getV240P() {
        return v240P;
    }

    public ArrayList<String> getCode() {
        return code;
    }

    public ArrayList<String> getScanned() {
        return scanned;
    }

    public ArrayList<String> getDimension() {
        return dimension;
    }

    /**
     * As with every getter here, no copy is made, so a size read earlier can be outdated once more
     * entries are added.
     */
    public ArrayList<String> getRealPath() {
        return realPath;
    }
}
