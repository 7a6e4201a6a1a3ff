/*
 * Plain holder for one support case. Every field is a String with a getter and a setter that store
 * and return it as given, with no check, trimming or copy. Nothing here is derived or validated,
 * so filling the required fields in the right format is up to the code that builds the case.
 */
package com.lanmetro.customerportallibrary.dataStruct;

/**
 * One support case as the form fills it: who sends it, about which app, device and NAS, the
 * text, and what the portal answered (case, reply record and uploaded log). Unset values are null.
 */
public class QCP_CaseData {
    private String qid;
    private String displayName;
    private String lastName;
    /**
     * issueType and issueSubject are free text here; this class keeps no list of allowed values
     * and checks none.
     */
    private String issueType;
    private String issueSubject;
    private String appNameVersion;
    private String deviceInfo;
    private String deviceOsVersion;
    private String firmwareVersion;
    private String nasModel;
    private String nasDisplay;
    private String qpkgVersion;
    /**
     * contactId is set like any other field, and nothing here links it to email or qid.
     */
    private String contactId;
    private String email;
    /**
     * desception carries the case text, and its getter and setter keep that spelling, so any code
     * using the field must too.
     */
    private String desception;
    /**
     * country and timezone are kept as the strings given, and this class does not check them
     * against any list.
     */
    private String country;
    private String timezone;
    /**
     * productModel is its own field, separate from nasModel and nasDisplay; setting one never
     * changes the others.
     */
    private String productModel;
    /**
     * caseId, replyRecordId and uploadedFileUrl stay null until some caller sets them, and nothing
     * here ties them to each other.
     */
    private String caseId;
    private String replyRecordId;
    private String uploadedFileUrl;

    /**
     * Getters return the stored reference itself. The result is null when the matching setter was
     * never called or was given null.
     */
    public String getQid() {
        return qid;
    }

    /**
     * Each setter replaces the previous value, so the last call wins and the object can be
     * refilled field by field.
     */
    public void setQid(String qid) {
        this.qid = qid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getIssueType() {
        return issueType;
    }

    public void setIssueType(String issueType) {
        this.issueType = issueType;
    }

    public String getIssueSubject() {
        return issueSubject;
    }

    public void setIssueSubject(String issueSubject) {
        this.issueSubject = issueSubject;
    }

    public String getAppNameVersion() {
        return appNameVersion;
    }

    public void setAppNameVersion(String appNameVersion) {
        this.appNameVersion = appNameVersion;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public String getDeviceOsVersion() {
        return deviceOsVersion;
    }

    public void setDeviceOsVersion(String deviceOsVersion) {
        this.deviceOsVersion = deviceOsVersion;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getNasModel() {
        return nasModel;
    }

    public void setNasModel(String nasModel) {
        this.nasModel = nasModel;
    }

    public String getNasDisplay() {
        return nasDisplay;
    }

    public void setNasDisplay(String nasDisplay) {
        this.nasDisplay = nasDisplay;
    }

    public String getQpkgVersion() {
        return qpkgVersion;
    }

    public void setQpkgVersion(String qpkgVersion) {
        this.qpkgVersion = qpkgVersion;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDesception() {
        return desception;
    }

    public void setDesception(String desception) {
        this.desception = desception;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public String getProductModel() {
        return productModel;
    }

    public void setProductModel(String productModel) {
        this.productModel = productModel;
    }

    public String getCaseId() {
        return caseId;
    }

    public void setCaseId(String caseId) {
        this.caseId = caseId;
    }

    public String getReplyRecordId() {
        return replyRecordId;
    }

    public void setReplyRecordId(String replyRecordId) {
        this.replyRecordId = replyRecordId;
    }

    public String getUploadedFileUrl() {
        return uploadedFileUrl;
    }

    public void setUploadedFileUrl(String uploadedFileUrl) {
        this.uploadedFileUrl = uploadedFileUrl;
    }
}
