/*
 * Collects the text values of a login response into string fields, acting as a SAX-style callback
 * handler. The parser reports each closing tag with its text through parserEndElement. That method
 * matches the tag name case-insensitively against a fixed list and stores the text through the
 * matching setter. Every field starts as an empty string and keeps the last value seen for its
 * tag, so callers should read the getters only once parsing has finished. Closing data tags are
 * counted in dataCount rather than stored, and parsing itself never clears that count.
 */
package com.zendavel.qdk.qtshttpapi.musicstation.xmlgetterssetters;

import com.lanmetro.common.library.parser.QCL_BaseSaxXMLParser;

public class XMLGettersSettersAsLogin implements QCL_BaseSaxXMLParser {

    /**
     * All string fields start as empty strings rather than null, so a getter returns an empty
     * string when the response had no such tag. A setter given null still stores null as is,
     * because only parserEndElement filters out null values.
     */
    private String status = "";
    private String isAdmin = "";
    /**
     * Filled from the usr_id tag, so a maintainer searching for the field name will not find it
     * among the tag names.
     */
    private String userId = "";
    private String sid = "";
    private String upnp = "";
    private String localPlayback = "";
    private String internetRadio = "";
    private String id3TagEditor = "";
    private String playlistManager = "";
    private String usedSystemAccount = "";
    private String msVersion = "";
    private String builtinFirmwareVersion = "";
    private String appVersion = "";
    private String auth = "";
    private String account = "";
    private String socialSharing = "";
    private String email = "";
    private String homes = "";
    private String recycle = "";
    private String qsync = "";
    private String defaultUpload = "";
    private String scanMode = "";
    private String writable = "";
    private String bluetooth = "";
    private String dlna = "";
    /**
     * Filled from the personal_email tag, which is separate from the email tag that feeds the
     * email field.
     */
    private String personalEmail = "";
    private String qdmsEnable = "";
    /**
     * Filled from the medialib tag, not from a tag named after the field.
     */
    private String mediaLibraryEnable = "";
    private String need2sv = "";
    private String lostPhone = "";
    private String apiVersion = "";
    private String cayinInstall = "";
    private String cayinLicense = "";
    /**
     * Filled from the tag matched as mediafoder_counts, spelled exactly as it stands; a response
     * that uses any other spelling leaves this field empty.
     */
    private String mediaFolderCounts = "";
    /**
     * Counts closing data elements instead of holding text, and it is the only non-string state in
     * the class.
     */
    private int dataCount = 0;

    /**
     * Returns the raw status text exactly as received; nothing here converts it to a number, so
     * callers must compare it as a string.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
    
    /**
     * Gives the number of data elements closed since creation or the last reset. For example, a
     * response with three data elements parsed by a fresh instance yields 3.
     */
    public int getDataCount() {
        return dataCount;
    }
    
    /**
     * Adds one on each call, with no upper bound check; parserEndElement calls it once for each
     * closing data tag.
     */
    public void increaseDataCount() {
        this.dataCount++;
    }
    
    /**
     * Parsing only ever increments the count. A caller that reuses one instance across responses
     * must call this first, or the counts of both responses add up.
     */
    public void ResetDataCount() {
        this.dataCount = 0;
    }

    public String getIsAdmin() {
        return this.isAdmin;
    }

    public void setIsAdmin(String isAdmin) {
        this.isAdmin = isAdmin;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Returns the sid text untouched; this class neither trims nor validates it.
     */
    public String getSID() {
        return this.sid;
    }

    public void setSID(String sid) {
        this.sid = sid;
    }

    public String getUPNP() {
        return this.upnp;
    }

    public void setUPNP(String upnp) {
        this.upnp = upnp;
    }

    public String getLocalPlayback() {
        return this.localPlayback;
    }

    public void setLocalPlayback(String localPlayback) {
        this.localPlayback = localPlayback;
    }

    public String getInternetRadio() {
        return this.internetRadio;
    }

    public void setInternetRadio(String internetRadio) {
        this.internetRadio = internetRadio;
    }

    public String getID3TagEditor() {
        return this.id3TagEditor;
    }

    public void setID3TagEditor(String id3TagEditor) {
        this.id3TagEditor = id3TagEditor;
    }

    public String getPlaylistManager() {
        return this.playlistManager;
    }

    public void setPlaylistManager(String playlistManager) {
        this.playlistManager = playlistManager;
    }

    public String getUsedSystemAccount() {
        return this.usedSystemAccount;
    }

    public void setUsedSystemAccount(String usedSystemAccount) {
        this.usedSystemAccount = usedSystemAccount;
    }

    public String getMSVersion() {
        return this.msVersion;
    }

    public void setMSVersion(String msVersion) {
        this.msVersion = msVersion;
    }

    public String getBuiltinFirmwareVersion() {
        return this.builtinFirmwareVersion;
    }

    public void setBuiltinFirmwareVersion(String builtinFirmwareVersion) {
        this.builtinFirmwareVersion = builtinFirmwareVersion;
    }

    public String getAppVersion() {
        return this.appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getAuth() {
        return this.auth;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public String getAccount() {
        return this.account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getSocialSharing() {
        return this.socialSharing;
    }

    public void setSocialSharing(String socialSharing) {
        this.socialSharing = socialSharing;
    }

    public String getEmail() {
        return this.email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getHomes() {
        return this.homes;
    }

    public void setHomes(String homes) {
        this.homes = homes;
    }

    public String getRecycle() {
        return this.recycle;
    }

    public void setRecycle(String recycle) {
        this.recycle = recycle;
    }

    public String getQsync() {
        return this.qsync;
    }

    public void setQsync(String qsync) {
        this.qsync = qsync;
    }

    public String getDefaultUpload() {
        return this.defaultUpload;
    }

    public void setDefaultUpload(String defaultUpload) {
        this.defaultUpload = defaultUpload;
    }

    public String getScanMode() {
        return this.scanMode;
    }

    public void setScanMode(String scanMode) {
        this.scanMode = scanMode;
    }

    public String getWritable() {
        return this.writable;
    }

    public void setWritable(String writable) {
        this.writable = writable;
    }

    public String getBluetooth() {
        return this.bluetooth;
    }

    public void setBluetooth(String bluetooth) {
        this.bluetooth = bluetooth;
    }

    public String getDlna() {
        return this.dlna;
    }

    public void setDlna(String dlna) {
        this.dlna = dlna;
    }

    public String getPersonalEmail() {
        return this.personalEmail;
    }

    public void setPersonalEmail(String personalEmail) {
        this.personalEmail = personalEmail;
    }

    public String getQdmsEnable() {
        return this.qdmsEnable;
    }
    
    public void setQdmsEnable(String qdmsEnable) {
        this.qdmsEnable = qdmsEnable;
    }
    
    public String getMediaLibraryEnable() {
        return this.mediaLibraryEnable;
    }
    
    public void setMediaLibraryEnable(String mediaLibraryEnable) {
        this.mediaLibraryEnable = mediaLibraryEnable;
    }
    
    public String getNeed2sv() {
        return this.need2sv;
    }
    
    public void setNeed2sv(String need2sv) {
        this.need2sv = need2sv;
    }
    
    public String getLostPhone() {
        return this.lostPhone;
    }
    
    public void setLostPhone(String lostPhone) {
        this.lostPhone = lostPhone;
    }

    public String getApiVersion() {
        return this.apiVersion;
    }
    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public String getCayinInstall() {
        return this.cayinInstall;
    }

    public void setCayinInstall(String cayinInstall) {
        this.cayinInstall = cayinInstall;
    }

    public String getCayinLicense() {
        return this.cayinLicense;
    }

    public void setCayinLicense(String cayinLicense) {
        this.cayinLicense = cayinLicense;
    }

    public String getMediaFolderCounts() {
        return this.mediaFolderCounts;
    }

    public void setMediaFolderCounts(String mediaFolderCounts) {
        this.mediaFolderCounts = mediaFolderCounts;
    }

    /**
     * Does nothing, because every value this handler needs is available only when the element
     * closes, together with its text.
     */
    @Override
    public void parserStartElement(String tagName, String startTag, String entireTag, String attributes) {

    }

    /**
     * Routes one closed element into state. startTag is the name that decides the target field,
     * and value is the element's text.
     */
    @Override
    public void parserEndElement(String tagName, String startTag, String endTag, String value) {
        // Elements with a null value or a null name are dropped entirely. Because this guard also
        // wraps the data branch, a data element is counted only when the parser passes a non-null
        // value.
        if (value != null && startTag != null) {
            // Only one branch runs per call, and tags missing from the list are ignored without
            // error. A tag that repeats overwrites its earlier value, so the last occurrence wins.
            // For example, <SID>abc</SID> followed by <sid>xyz</sid> leaves getSID() returning
            // "xyz".
            if (startTag.equalsIgnoreCase("status")) {
                setStatus(value);
            } else if (startTag.equalsIgnoreCase("is_admin")) {
                setIsAdmin(value);
            } else if (startTag.equalsIgnoreCase("usr_id")) {
                setUserId(value);
            } else if (startTag.equalsIgnoreCase("sid")) {
                setSID(value);
            } else if (startTag.equalsIgnoreCase("upnp")) {
                setUPNP(value);
            } else if (startTag.equalsIgnoreCase("localplayback")) {
                setLocalPlayback(value);
            } else if (startTag.equalsIgnoreCase("internetradio")) {
                setInternetRadio(value);
            } else if (startTag.equalsIgnoreCase("id3tageditor")) {
                setID3TagEditor(value);
            } else if (startTag.equalsIgnoreCase("playlistmanager")) {
                setPlaylistManager(value);
            } else if (startTag.equalsIgnoreCase("usedsystemaccount")) {
                setUsedSystemAccount(value);
            } else if (startTag.equalsIgnoreCase("MSVersion")) {
                setMSVersion(value);
            } else if (startTag.equalsIgnoreCase("builtinFirmwareVersion")) {
                setBuiltinFirmwareVersion(value);
            } else if (startTag.equalsIgnoreCase("appVersion")) {
                setAppVersion(value);
            } else if (startTag.equalsIgnoreCase("auth")) {
                setAuth(value);
            } else if (startTag.equalsIgnoreCase("account")) {
                setAccount(value);
            } else if (startTag.equalsIgnoreCase("socialsharing")) {
                setSocialSharing(value);
            } else if (startTag.equalsIgnoreCase("email")) {
                setEmail(value);
            } else if (startTag.equalsIgnoreCase("homes")) {
                setHomes(value);
            } else if (startTag.equalsIgnoreCase("recycle")) {
                setRecycle(value);
            } else if (startTag.equalsIgnoreCase("qsync")) {
                setQsync(value);
            } else if (startTag.equalsIgnoreCase("bluetooth")) {
                setBluetooth(value);
            } else if (startTag.equalsIgnoreCase("dlna")) {
                setDlna(value);
            } else if (startTag.equalsIgnoreCase("personal_email")) {
                setPersonalEmail(value);
            } else if (startTag.equalsIgnoreCase("defaultUpload")) {
                setDefaultUpload(value);
            } else if (startTag.equalsIgnoreCase("scanMode")) {
                setScanMode(value);
            } else if (startTag.equalsIgnoreCase("writable")) {
                setWritable(value);
            } else if (startTag.equalsIgnoreCase("qdms_enable")) {
                setQdmsEnable(value);
            } else if (startTag.equalsIgnoreCase("medialib")) {
                setMediaLibraryEnable(value);
            } else if (startTag.equalsIgnoreCase("need_2sv")) {
                setNeed2sv(value);
            } else if (startTag.equalsIgnoreCase("lost_phone")) {
                setLostPhone(value);
            } else if (startTag.equalsIgnoreCase("api_version")) {
                setApiVersion(value);
            } else if (startTag.equalsIgnoreCase("cayin_install")) {
                setCayinInstall(value);
            } else if (startTag.equalsIgnoreCase("cayin_license")) {
                setCayinLicense(value);
            } else if (startTag.equalsIgnoreCase("mediafoder_counts")) {
                setMediaFolderCounts(value);
            } else if (startTag.equalsIgnoreCase("data")) {
                increaseDataCount();
            }
        }
    }
}
