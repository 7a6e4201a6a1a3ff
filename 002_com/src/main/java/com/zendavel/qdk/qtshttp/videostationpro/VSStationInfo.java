/*
 * Stores a video station user's login and session details as a flat set of fields, each with a
 * getter and a setter and no logic between them. Numbers default to 0, strings to empty and
 * privilegeList to null, so a fresh object reads as unset instead of failing. Several yes-or-no
 * looking values are typed as int or String rather than boolean (isAdmin, the x fields, isMobile,
 * writable), so callers compare them to the values their producer writes instead of testing them
 * as booleans.
 */
package com.zendavel.qdk.qtshttp.videostationpro;

public class VSStationInfo {
    /**
     * status and isAdmin are plain ints; the class gives no meaning to any value and keeps
     * whatever the setter receives.
     */
    private int status = 0;
    private int isAdmin = 0;
    /**
     * sid starts empty rather than null, so an empty result only means no setter has stored one
     * yet.
     */
    private String sid = "";
    private String userId = "";
    private String userName = "";
    private String userIp = "";
    private String userEmail = "";
    private String userHome = "";
    private String userRecycle = "";
    private String rtTranscode = "";
    private String qsync = "";
    private String transcodeServer = "";
    private String notification = "";
    /**
     * lastLogin, startTime and lastVisit are longs with no unit or epoch stated here, so take that
     * from the code that fills them.
     */
    private long lastLogin = 0;
    private int loginCount = 0;
    /**
     * writable, readonly and deny are single Strings that are never split here, so any list format
     * is the caller's concern.
     */
    private String writable = "";
    private String readonly = "";
    private String deny = "";
    private String photoShares = "";
    private String videoShares = "";
    private String multimedia = "";
    private String doubleConfirm = "";
    private String quickGuide = "";
    /**
     * The five x fields are ints kept exactly as set; nothing here checks their range.
     */
    private int xSearch = 0;
    private int xDownload = 0;
    private int xTranscode = 0;
    private int xRtt = 0;
    private int xMultizone = 0;
    private String isMobile = "";
    private long startTime = 0;
    private long lastVisit = 0;
    /**
     * defaultLat and defaultLon are Strings, not numbers, so callers must parse them;
     * Double.parseDouble on the empty default throws NumberFormatException.
     */
    private String defaultLat = "";
    private String defaultLon = "";
    private String authBy = "";
    /**
     * credential is stored and returned as given; this class does no masking, hashing or copying.
     */
    private String credential = "";
    private String builtinFirmwareVersion = "";
    private String appVersion = "";
    /**
     * appBuildNum is a long while appVersion is a String, so comparing builds numerically needs
     * only the former.
     */
    private long appBuildNum = 0;
    private int auth = 0;
    private String sharedVideosDefaultUpload = "";
    /**
     * funcBits and qdmsFuncBits are longs with no bit helpers here, so callers test bits
     * themselves, e.g. (getFuncBits() & 4L) != 0 checks the third bit.
     */
    private long funcBits = 0;
    private long qdmsFuncBits = 0;
    private String userHomePath = "";
    private int mSP_license = 0;
    private int create_share = 0;
    /**
     * privilegeList alone defaults to null instead of an object, so getPrivilegeList returns null
     * until setPrivilegeList runs and callers must check for it.
     */
    private VSPrivilegeEntry privilegeList = null;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getIsAdmin() {
        return isAdmin;
    }

    public void setIsAdmin(int isAdmin) {
        this.isAdmin = isAdmin;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserIp() {
        return userIp;
    }

    public void setUserIp(String userIp) {
        this.userIp = userIp;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getUserHome() {
        return userHome;
    }

    public void setUserHome(String userHome) {
        this.userHome = userHome;
    }

    public String getUserRecycle() {
        return userRecycle;
    }

    public void setUserRecycle(String userRecycle) {
        this.userRecycle = userRecycle;
    }

    public String getRtTranscode() {
        return rtTranscode;
    }

    public void setRtTranscode(String rtTranscode) {
        this.rtTranscode = rtTranscode;
    }

    public String getQsync() {
        return qsync;
    }

    public void setQsync(String qsync) {
        this.qsync = qsync;
    }

    public String getTranscodeServer() {
        return transcodeServer;
    }

    public void setTranscodeServer(String transcodeServer) {
        this.transcodeServer = transcodeServer;
    }

    public String getNotification() {
        return notification;
    }

    public void setNotification(String notification) {
        this.notification = notification;
    }

    public long getLastLogin() {
        return lastLogin;
    }

    public void setLastLogin(long lastLogin) {
        this.lastLogin = lastLogin;
    }

    public int getLoginCount() {
        return loginCount;
    }

    public void setLoginCount(int loginCount) {
        this.loginCount = loginCount;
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

    public String getDeny() {
        return deny;
    }

    public void setDeny(String deny) {
        this.deny = deny;
    }

    public String getPhotoShares() {
        return photoShares;
    }

    public void setPhotoShares(String photoShares) {
        this.photoShares = photoShares;
    }

    public String getVideoShares() {
        return videoShares;
    }

    public void setVideoShares(String videoShares) {
        this.videoShares = videoShares;
    }

    public String getMultimedia() {
        return multimedia;
    }

    public void setMultimedia(String multimedia) {
        this.multimedia = multimedia;
    }

    public String getDoubleConfirm() {
        return doubleConfirm;
    }

    public void setDoubleConfirm(String doubleConfirm) {
        this.doubleConfirm = doubleConfirm;
    }

    public String getQuickGuide() {
        return quickGuide;
    }

    public void setQuickGuide(String quickGuide) {
        this.quickGuide = quickGuide;
    }

    public int getXSearch() {
        return xSearch;
    }

    public void setXSearch(int xSearch) {
        this.xSearch = xSearch;
    }

    public int getXDownload() {
        return xDownload;
    }

    public void setXDownload(int xDownload) {
        this.xDownload = xDownload;
    }

    public int getXTranscode() {
        return xTranscode;
    }

    public void setXTranscode(int xTranscode) {
        this.xTranscode = xTranscode;
    }

    public int getXRtt() {
        return xRtt;
    }

    public void setXRtt(int xRtt) {
        this.xRtt = xRtt;
    }

    public int getXMultizone() {
        return xMultizone;
    }

    public void setXMultizone(int xMultizone) {
        this.xMultizone = xMultizone;
    }

    public String getIsMobile() {
        return isMobile;
    }

    public void setIsMobile(String isMobile) {
        this.isMobile = isMobile;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getLastVisit() {
        return lastVisit;
    }

    public void setLastVisit(long lastVisit) {
        this.lastVisit = lastVisit;
    }

    public String getDefaultLat() {
        return defaultLat;
    }

    public void setDefaultLat(String defaultLat) {
        this.defaultLat = defaultLat;
    }

    public String getDefaultLon() {
        return defaultLon;
    }

    public void setDefaultLon(String defaultLon) {
        this.defaultLon = defaultLon;
    }

    public String getAuthBy() {
        return authBy;
    }

    public void setAuthBy(String authBy) {
        this.authBy = authBy;
    }

    public String getCredential() {
        return credential;
    }

    public void setCredential(String credential) {
        this.credential = credential;
    }

    public String getBuiltinFirmwareVersion() {
        return builtinFirmwareVersion;
    }

    public void setBuiltinFirmwareVersion(String builtinFirmwareVersion) {
        this.builtinFirmwareVersion = builtinFirmwareVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public long getAppBuildNum() {
        return appBuildNum;
    }

    public void setAppBuildNum(long appBuildNum) {
        this.appBuildNum = appBuildNum;
    }

    public int getAuth() {
        return auth;
    }

    public void setAuth(int auth) {
        this.auth = auth;
    }

    public String getSharedVideosDefaultUpload() {
        return sharedVideosDefaultUpload;
    }

    public void setSharedVideosDefaultUpload(String sharedVideosDefaultUpload) {
        this.sharedVideosDefaultUpload = sharedVideosDefaultUpload;
    }

    public long getFuncBits() {
        return funcBits;
    }

    public void setFuncBits(long funcBits) {
        this.funcBits = funcBits;
    }

    public long getQdmsFuncBits() {
        return qdmsFuncBits;
    }

    public void setQdmsFuncBits(long qdmsFuncBits) {
        this.qdmsFuncBits = qdmsFuncBits;
    }

    public String getUserHomePath() {
        return userHomePath;
    }

    public void setUserHomePath(String userHomePath) {
        this.userHomePath = userHomePath;
    }

    public int getMSP_license() {
        return mSP_license;
    }

    public void setMSP_license(int mSP_license) {
        this.mSP_license = mSP_license;
    }

    public int getCreate_share() {
        return create_share;
    }

    public void setCreate_share(int create_share) {
        this.create_share = create_share;
    }

    /**
     * Returns the same reference that setPrivilegeList stored, not a copy, or null if it was never
     * set.
     */
    public VSPrivilegeEntry getPrivilegeList() {
        return privilegeList;
    }

    public void setPrivilegeList(VSPrivilegeEntry privilegeList) {
        this.privilegeList = privilegeList;
    }
}
