/*
 * Holds the values of a photo station login answer as plain fields with a getter and setter each,
 * keeping most of them as text just as given; no method here checks or converts them.
 */
package com.zendavel.qdk.qtshttp.photostation;

public class PhotoLoginInfo {
    private String status = "";
    /**
     * Unlike the other fields this one is a boxed Boolean that starts as null, so until setIsAdmin
     * is called getIsAdmin returns null and unboxing it to boolean throws a NullPointerException.
     */
    private Boolean isAdmin = null;
    /**
     * The String fields start as "" rather than null, so an unset value reads as empty text; a
     * setter given null stores null.
     */
    private String sid = "";
    private String builtinFirmwareVersion = "";
    private String userHome = "";
    private String userName = "";
    /**
     * qsync, writable, readonly, rtTranscode, qfaceReg and defaultUpload are kept as strings, so
     * callers compare or parse them themselves.
     */
    private String qsync = "";
    private String writable = "";
    private String readonly = "";
    private String userId = "";
    private String rtTranscode = "";
    /**
     * appVersion is text while appBuildNum is a number; the two are set separately and nothing
     * here keeps them consistent.
     */
    private String appVersion = "";
    private String qfaceReg = "";
    private String defaultUpload = "";
    private String startMode = "";
    private String defaultNode = "";
    private String userHomePath = "";
    private String photoShares = "";
    /**
     * A long, so values beyond the int range fit; it stays 0 when never set.
     */
    private long appBuildNum = 0;
    /**
     * The minimum photo size fields and funcBits start at 0 when never set.
     */
    private int minPhotoWidth = 0;
    private int minPhotoHeight = 0;
    /**
     * Stored as a single int; this class tests no bits of it, so any masking is left to callers.
     */
    private int funcBits = 0;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * May return null; compare with Boolean.TRUE.equals(...) rather than unboxing when the answer
     * might not have set it.
     */
    public Boolean getIsAdmin() {
        return isAdmin;
    }

    public void setIsAdmin(Boolean isAdmin) {
        this.isAdmin = isAdmin;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getBuiltinFirmwareVersion() {
        return builtinFirmwareVersion;
    }

    public void setBuiltinFirmwareVersion(String builtinFirmwareVersion) {
        this.builtinFirmwareVersion = builtinFirmwareVersion;
    }

    public String getUserHome() {
        return userHome;
    }

    public void setUserHome(String userHome) {
        this.userHome = userHome;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getQsync() {
        return qsync;
    }

    public void setQsync(String qsync) {
        this.qsync = qsync;
    }

    public String getWritable() {
        return writable;
    }

    public void setWritable(String writable) {
        this.writable = writable;
    }

    public String getReadonly() {
        return readonly;
    }

    public void setReadonly(String readonly) {
        this.readonly = readonly;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRtTranscode() {
        return rtTranscode;
    }

    public void setRtTranscode(String rtTranscode) {
        this.rtTranscode = rtTranscode;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getQfaceReg() {
        return qfaceReg;
    }

    public void setQfaceReg(String qfaceReg) {
        this.qfaceReg = qfaceReg;
    }

    public String getDefaultUpload() {
        return defaultUpload;
    }

    public void setDefaultUpload(String defaultUpload) {
        this.defaultUpload = defaultUpload;
    }

    public String getStartMode() {
        return startMode;
    }

    public void setStartMode(String startMode) {
        this.startMode = startMode;
    }

    public String getDefaultNode() {
        return defaultNode;
    }

    public void setDefaultNode(String defaultNode) {
        this.defaultNode = defaultNode;
    }

    public String getUserHomePath() {
        return userHomePath;
    }

    public void setUserHomePath(String userHomePath) {
        this.userHomePath = userHomePath;
    }

    public String getPhotoShares() {
        return photoShares;
    }

    public void setPhotoShares(String photoShares) {
        this.photoShares = photoShares;
    }

    public long getAppBuildNum() {
        return appBuildNum;
    }

    public void setAppBuildNum(long appBuildNum) {
        this.appBuildNum = appBuildNum;
    }

    public int getMinPhotoWidth() {
        return minPhotoWidth;
    }

    public void setMinPhotoWidth(int minPhotoWidth) {
        this.minPhotoWidth = minPhotoWidth;
    }

    public int getMinPhotoHeight() {
        return minPhotoHeight;
    }

    public void setMinPhotoHeight(int minPhotoHeight) {
        this.minPhotoHeight = minPhotoHeight;
    }

    public int getFuncBits() {
        return funcBits;
    }

    public void setFuncBits(int funcBits) {
        this.funcBits = funcBits;
    }
}
