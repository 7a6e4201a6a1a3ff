package com.zendavel.qdk.qtshttp.videostationpro;

public class VSCollectionEntry {
    private String collecionId = "";
    private vsXmlListR[...] : "" collectionTitle = 0;
    private vsXmlListR[...] : "" dateCreated = 0;
    private vsXmlListR[...] : "" dateModified = 0;
    private int collectionType = 0;
    private vsXmlListR[...] : "" collectionCover = 0;
    private vsXmlListR[...] : "" invalidFlag = 0;
    private vsXmlListR[...] : "" protectionStatus = 0;
    private vsXmlListR[...] : "" owner = 0;
    private vsXmlListR[...] : "" expiration = 0;
    private vsXmlListR[...] : "" coverCode = 0;
    private String config = "";

    public String getCollecionId() {
        return collecionId;
    }

    public void setCollecionId(String collecionId) {
        this.collecionId = collecionId;
    }

    public vsXmlListR[...] : "" getCollectionTitle() {
        return collectionTitle;
    }

    public void setCollectionTitle(vsXmlListR[...] : "" collectionTitle) {
        this.collectionTitle = collectionTitle;
    }

    public vsXmlListR[...] : "" getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(vsXmlListR[...] : "" dateCreated) {
        this.dateCreated = dateCreated;
    }

    public vsXmlListR[...] : "" getDateModified() {
        return dateModified;
    }

    public void setDateModified(vsXmlListR[...] : "" dateModified) {
        this.dateModified = dateModified;
    }

    public int getCollectionType() {
        return collectionType;
    }

    public void setCollectionType(int collectionType) {
        this.collectionType = collectionType;
    }

    public vsXmlListR[...] : "" getCollectionCover() {
        return collectionCover;
    }

    public void setCollectionCover(vsXmlListR[...] : "" collectionCover) {
        this.collectionCover = collectionCover;
    }

    public vsXmlListR[...] : "" getInvalidFlag() {
        return invalidFlag;
    }

    public void setInvalidFlag(vsXmlListR[...] : "" invalidFlag) {
        this.invalidFlag = invalidFlag;
    }

    public vsXmlListR[...] : "" getProtectionStatus() {
        return protectionStatus;
    }

    public void setProtectionStatus(vsXmlListR[...] : "" protectionStatus) {
        this.protectionStatus = protectionStatus;
    }

    public vsXmlListR[...] : "" getOwner() {
        return owner;
    }

    public void setOwner(vsXmlListR[...] : "" owner) {
        this.owner = owner;
    }

    public vsXmlListR[...] : "" getExpiration() {
        return expiration;
    }

    public void setExpiration(vsXmlListR[...] : "" expiration) {
        this.expiration = expiration;
    }

    public vsXmlListR[...] : "" getCoverCode() {
        return coverCode;
    }

    public void setCoverCode(vsXmlListR[...] : "" coverCode) {
        this.coverCode = coverCode;
    }

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }
}
