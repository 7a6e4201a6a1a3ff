/*
 * Holds one collection as listed: id, title, creation and change dates, type, cover, flags, owner,
 * expiration, video count, cover size and code, four boolean flags and the search criteria of a
 * smart collection. Strings start empty, numbers at 0 and booleans false; setters store values
 * unchanged.
 */
package com.zendavel.qdk.qtshttp.videostationpro;

public class VSCollectionEntry {
    /**
     * The field and its accessors are spelled collecionId; code that calls them must use that
     * spelling.
     */
    private String collecionId = "";
    private String collectionTitle = "";
    /**
     * Both dates and the expiration are text as given, so comparing or sorting them needs the
     * caller to parse them.
     */
    private String dateCreated = "";
    private String dateModified = "";
    private int collectionType = 0;
    private String collectionCover = "";
    private String invalidFlag = "";
    private String protectionStatus = "";
    private String owner = "";
    private String expiration = "";
    private int videoCount = 0;
    /**
     * Cover width and height start at 0; a caller computing an aspect ratio must guard against
     * dividing by a zero height.
     */
    private int coverWidth = 0;
    private int coverHeight = 0;
    private String coverCode = "";
    /**
     * The boolean accessors are named getIsQtsWall, getIsShared, getIsOpened and
     * getHasEditRightByOwner; there are no is-prefixed getters for these four flags.
     */
    private boolean isQtsWall = false;
    private boolean isShared = false;
    private boolean isOpened = false;
    private boolean hasEditRightByOwner = false;
    /**
     * Starts as a fresh VSAdvancedSearchEntry, so getConfig returns null only after
     * setConfig(null); its criteria hold that class's defaults, -1 or empty for most.
     */
    private VSAdvancedSearchEntry config = new VSAdvancedSearchEntry();

    public String getCollecionId() {
        return collecionId;
    }

    public void setCollecionId(String collecionId) {
        this.collecionId = collecionId;
    }

    public String getCollectionTitle() {
        return collectionTitle;
    }

    public void setCollectionTitle(String collectionTitle) {
        this.collectionTitle = collectionTitle;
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

    public int getCollectionType() {
        return collectionType;
    }

    public void setCollectionType(int collectionType) {
        this.collectionType = collectionType;
    }

    public String getCollectionCover() {
        return collectionCover;
    }

    public void setCollectionCover(String collectionCover) {
        this.collectionCover = collectionCover;
    }

    public String getInvalidFlag() {
        return invalidFlag;
    }

    public void setInvalidFlag(String invalidFlag) {
        this.invalidFlag = invalidFlag;
    }

    public String getProtectionStatus() {
        return protectionStatus;
    }

    public void setProtectionStatus(String protectionStatus) {
        this.protectionStatus = protectionStatus;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getExpiration() {
        return expiration;
    }

    public void setExpiration(String expiration) {
        this.expiration = expiration;
    }

    public int getVideoCount() {
        return videoCount;
    }

    /**
     * Set as given; nothing here ties the count to any list of videos.
     */
    public void setVideoCount(int videoCount) {
        this.videoCount = videoCount;
    }

    public int getCoverWidth() {
        return coverWidth;
    }

    public void setCoverWidth(int coverWidth) {
        this.coverWidth = coverWidth;
    }

    public int getCoverHeight() {
        return coverHeight;
    }

    public void setCoverHeight(int coverHeight) {
        this.coverHeight = coverHeight;
    }

    public String getCoverCode() {
        return coverCode;
    }

    public void setCoverCode(String coverCode) {
        this.coverCode = coverCode;
    }

    public boolean getIsQtsWall() {
        return isQtsWall;
    }

    public void setIsQtsWall(boolean isQtsWall) {
        this.isQtsWall = isQtsWall;
    }

    public boolean getIsShared() {
        return isShared;
    }

    public void setIsShared(boolean isShared) {
        this.isShared = isShared;
    }

    public boolean getIsOpened() {
        return isOpened;
    }

    public void setIsOpened(boolean isOpened) {
        this.isOpened = isOpened;
    }

    public boolean getHasEditRightByOwner() {
        return hasEditRightByOwner;
    }

    public void setHasEditRightByOwner(boolean hasEditRightByOwner) {
        this.hasEditRightByOwner = hasEditRightByOwner;
    }

    public VSAdvancedSearchEntry getConfig() {
        return config;
    }

    /**
     * Stores the given object itself; changes made later through the caller's reference show up
     * here.
     */
    public void setConfig(VSAdvancedSearchEntry config) {
        this.config = config;
    }
}
