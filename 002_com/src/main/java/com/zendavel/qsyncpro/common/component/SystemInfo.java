/*
 * Stores flags and values describing a server's capabilities and settings, each exposed through a
 * plain getter and setter with no validation or conversion. The constructor seeds every field, so
 * a fresh instance reports zero or an empty string everywhere except four fields with their own
 * defaults. supportCacheMount is the only method that combines fields into a derived answer.
 */
package com.zendavel.qsyncpro.common.component;

public class SystemInfo {
    private int medialibHWTS;
    private int QTranscode;
    private int mmCodex;
    private int hdStationSupport ;
    private int SSL;
    private int SSLForce;
    private int day;
    private int year;
    private int month;
    private int share_link_allow_all_create;
    private int recycle_bin_enable;
    private int myqnapcloud_enable;
    private int cloud_link_enable;
    private String SMTPServer;
    private int rtt_support;
    private String sys_version;
    private int share_nas_user;
    private int transcode_server_status;
    private int show_qsync;
    private String qsirch_enable;
    private String qsync_version;
    private int video_enable;
    private String video_version;
    private long func_bits;
    private long cachemount;
    private long cm_status;
    private int thumbnail;
    private int hwts;

    /**
     * Strings start empty rather than null, so a getter returns null only after a setter stores
     * null. Every numeric field starts at 0 except the four set otherwise below.
     */
    public SystemInfo(){
        medialibHWTS = 0;
        QTranscode = 0;
        mmCodex = 0;
        hdStationSupport = 0;
        SSL = 0;
        SSLForce = 0;
        day = 0;
        year = 0;
        month = 0;
        share_link_allow_all_create = 0;
        recycle_bin_enable = 0;
        myqnapcloud_enable = 0;
        cloud_link_enable = 0;
        SMTPServer = "";
        rtt_support = 0;
        sys_version = "";
        share_nas_user = 0;
        // Defaults to 1, so getTranscode_server_status returns 1 until a value is set.
        transcode_server_status = 1;
        // Defaults to -1, which differs from the 0 that most int fields start with.
        show_qsync = -1;
        qsirch_enable = "";
        qsync_version = "";
        video_enable = 0;
        video_version = "";
        func_bits = 0;
        cachemount = 0;
        cm_status = 0;
        // Defaults to 1, matching transcode_server_status rather than the zero defaults.
        thumbnail = 1;
        // Defaults to -1; medialibHWTS is a separate field that starts at 0.
        hwts = -1;
    }
    
    public int getMedialibHWTS() {
        return medialibHWTS;
    }
    public void setMedialibHWTS(int medialibHWTS) {
        this.medialibHWTS = medialibHWTS;
    }
    public int getQTranscode() {
        return QTranscode;
    }
    /**
     * The parameter differs from the field only in letter case, so the assignment needs no this
     * prefix. The SSL, SSLForce and SMTPServer setters follow the same pattern.
     */
    public void setQTranscode(int qTranscode) {
        QTranscode = qTranscode;
    }
    public int getMmCodex() {
        return mmCodex;
    }
    public void setMmCodex(int mmCodex) {
        this.mmCodex = mmCodex;
    }
    public int getHdStationSupport() {
        return hdStationSupport;
    }
    public void setHdStationSupport(int hdStationSupport) {
        this.hdStationSupport = hdStationSupport;
    }
    public int getSSL() {
        return SSL;
    }
    public void setSSL(int sSL) {
        SSL = sSL;
    }
    public int getSSLForce() {
        return SSLForce;
    }
    public void setSSLForce(int sSLForce) {
        SSLForce = sSLForce;
    }
    public int getDay() {
        return day;
    }
    public void setDay(int day) {
        this.day = day;
    }
    public int getYear() {
        return year;
    }
    public void setYear(int year) {
        this.year = year;
    }
    public int getMonth() {
        return month;
    }
    public void setMonth(int month) {
        this.month = month;
    }
    public int getShare_link_allow_all_create() {
        return share_link_allow_all_create;
    }
    public void setShare_link_allow_all_create(int share_link_allow_all_create) {
        this.share_link_allow_all_create = share_link_allow_all_create;
    }
    public int getRecycle_bin_enable() {
        return recycle_bin_enable;
    }
    public void setRecycle_bin_enable(int recycle_bin_enable) {
        this.recycle_bin_enable = recycle_bin_enable;
    }
    public int getMyqnapcloud_enable() {
        return myqnapcloud_enable;
    }
    public void setMyqnapcloud_enable(int myqnapcloud_enable) {
        this.myqnapcloud_enable = myqnapcloud_enable;
    }
    public int getCloud_link_enable() {
        return cloud_link_enable;
    }
    public void setCloud_link_enable(int cloud_link_enable) {
        this.cloud_link_enable = cloud_link_enable;
    }
    public String getSMTPServer() {
        return SMTPServer;
    }
    public void setSMTPServer(String sMTPServer) {
        SMTPServer = sMTPServer;
    }
    public int getRtt_support() {
        return rtt_support;
    }
    public void setRtt_support(int rtt_support) {
        this.rtt_support = rtt_support;
    }
    public String getSys_version() {
        return sys_version;
    }
    public void setSys_version(String sys_version) {
        this.sys_version = sys_version;
    }
    public int getShare_nas_user() {
        return share_nas_user;
    }
    public void setShare_nas_user(int share_nas_user) {
        this.share_nas_user = share_nas_user;
    }
    public int getTranscode_server_status() {
        return transcode_server_status;
    }
    public void setTranscode_server_status(int transcode_server_status) {
        this.transcode_server_status = transcode_server_status;
    }
    public int getShow_qsync() {
        return show_qsync;
    }
    public void setShow_qsync(int show_qsync) {
        this.show_qsync = show_qsync;
    }
    public String getQsync_version() {
        return qsync_version;
    }
    public void setQsync_version(String qsync_version) {
        this.qsync_version = qsync_version;
    }
    public String getQsirch_enable() {
        return qsirch_enable;
    }
    /**
     * Stores the text as given, without trimming or parsing; its default is an empty string.
     */
    public void setQsirch_enable(String q) {
        qsirch_enable = q;
    }

    /**
     * These one-line accessors map camel-case method names onto underscore fields; for example,
     * setVideoEnable writes video_enable.
     */
    public int getVideoEnable(){ return this.video_enable;}
    public void setVideoEnable(int video_enable){this.video_enable = video_enable;}
    public String getVideoVersion(){ return this.video_version; }
    public void setVideoVersion(String video_version){this.video_version = video_version;}
    /**
     * Stored and returned as a whole long; nothing here tests individual bits.
     */
    public long getFuncBits(){ return this.func_bits; }
    public void setFuncBits(long func_bits){this.func_bits = func_bits;}
    public long getCachemount(){ return this.cachemount; }
    public void setCachemount(long cachemount){this.cachemount = cachemount;}
    public long getCm_status(){ return this.cm_status; }
    public void setCm_status(long cm_status){this.cm_status = cm_status;}

    /**
     * True only when cachemount and cm_status both equal exactly 1. For example, 1 and 0, or 2 and
     * 1, give false, as does the default pair of 0 and 0.
     */
    public boolean supportCacheMount(){
        if ( cachemount == 1 && cm_status == 1){
            return true;
        }
        return false;
    }

    /**
     * Returns 1 until setThumbnail is called, because the constructor seeds 1.
     */
    public int getThumbnail(){ return this.thumbnail; }
    public void setThumbnail(int thumbnail){ this.thumbnail = thumbnail; }

    /**
     * Returns -1 until setHwts is called, because the constructor seeds -1.
     */
    public int getHwts() {
        return hwts;
    }

    public void setHwts(int hwts) {
        this.hwts = hwts;
    }
}
