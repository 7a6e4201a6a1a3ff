/*
 * Gathers the text of an authentication response into string fields. parserEndElement matches each
 * closing tag name case-insensitively and stores its text, while parserStartElement does nothing.
 * Several fields are filled from tags with different names, and the QWebSSLEnabled tag feeds two
 * fields. The two web-enable getters do not return their own fields; each combines both stored web
 * flags.
 */
package com.zendavel.qdk.qtshttpapi.musicstation.xmlgetterssetters;

import com.lanmetro.common.library.parser.QCL_BaseSaxXMLParser;

public class XMLGettersSettersAuthLogin implements QCL_BaseSaxXMLParser {

    private String version = "";
    private String build = "";
    /**
     * Filled from the QWebPort tag; webSSLPort below comes from QWebSSLPort.
     */
    private String webPort = "";
    private String webSSLPort = "";
    /**
     * Filled from the webAccessPort tag, and systemSSLPort from the stunnelPort tag, so neither
     * field name matches its tag.
     */
    private String systemPort = "";
    private String systemSSLPort = "";
    private String msv2WebEnabled = "";
    /**
     * Written only as a side effect of the QWebSSLEnabled tag, so it always holds the same raw
     * text as webSSLEnable after parsing.
     */
    private String msv2WebSSLEnabled = "";
    /**
     * Reached through two getter and setter pairs that differ only in capitalization,
     * getMultimediaEnabled and getMultiMediaEnabled. Both pairs read and write this one field.
     */
    private String multiMediaEnabled = "";
    private String authPassed = "";
    private String authSid = "";
    private String isAdmin = "";
    private String errorValue = "";
    private String musicStationEnable = "";
    /**
     * Raw flag from QWebEnabled. It must stay non-null, because both web getters call equals on
     * it.
     */
    private String webEnable = "";
    private String webSSLEnable = "";

    private String modelName = "";
    private String internalModelName = "";
    private String displayModelName = "";
    private String deviceModelName = "";
    private String platform = "";

    public String getVersion() {
        return this.version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getBuild() {
        return this.build;
    }

    public void setBuild(String build) {
        this.build = build;
    }

    public String getWebPort() {
        return this.webPort;
    }

    public void setWebPort(String webPort) {
        this.webPort = webPort;
    }

    public String getWebSSLPort() {
        return this.webSSLPort;
    }

    public void setWebSSLPort(String webSSLPort) {
        this.webSSLPort = webSSLPort;
    }

    public String getSystemPort() {
        return this.systemPort;
    }

    public void setSystemPort(String systemPort) {
        this.systemPort = systemPort;
    }

    public String getSystemSSLPort() {
        return this.systemSSLPort;
    }

    public void setSystemSSLPort(String systemSSLPort) {
        this.systemSSLPort = systemSSLPort;
    }

    public String getMsv2WebEnabled() {
        return this.msv2WebEnabled;
    }

    public void setMsv2WebEnabled(String msv2WebEnabled) {
        this.msv2WebEnabled = msv2WebEnabled;
    }

    public String getMsv2WebSSLEnabled() {
        return this.msv2WebSSLEnabled;
    }

    public void setMsv2WebSSLEnabled(String msv2WebSSLEnabled) {
        this.msv2WebSSLEnabled = msv2WebSSLEnabled;
    }

    public String getMultimediaEnabled() {
        return this.multiMediaEnabled;
    }

    public void setMultimediaEnabled(String multiMediaEnabled) {
        this.multiMediaEnabled = multiMediaEnabled;
    }

    public String getAuthPassed() {
        return this.authPassed;
    }

    public void setAuthPassed(String authPassed) {
        this.authPassed = authPassed;
    }

    public String getAuthSid() {
        return this.authSid;
    }

    public void setAuthSid(String authSid) {
        this.authSid = authSid;
    }

    public String getIsAdmin() {
        return this.isAdmin;
    }

    public void setIsAdmin(String isAdmin) {
        this.isAdmin = isAdmin;
    }

    public String getErrorValue() {
        return this.errorValue;
    }

    public void setErrorValue(String errorValue) {
        this.errorValue = errorValue;
    }

    public String getMusicStationEnable() {
        return this.musicStationEnable;
    }

    public void setMusicStationEnable(String musicStationEnable) {
        this.musicStationEnable = musicStationEnable;
    }

    /**
     * Returns "1" when either raw flag is exactly "1", and "0" otherwise. For example, webEnable
     * "0" with webSSLEnable "1" yields "1", while values such as "true" or "" count as off.
     * Setting either flag to null makes this call throw.
     */
    public String getWebEnable() {
        return (this.webEnable.equals("1") || this.webSSLEnable.equals("1")) ? "1" : "0";
    }

    public void setWebEnable(String webEnable) {
        this.webEnable = webEnable;
    }

    /**
     * Evaluates the same expression as getWebEnable, so the two getters always agree, and no
     * getter returns the raw SSL flag alone.
     */
    public String getWebSSLEnable() {
        return (this.webEnable.equals("1") || this.webSSLEnable.equals("1")) ? "1" : "0";
    }

    public void setWebSSLEnable(String webSSLEnable) {
        this.webSSLEnable = webSSLEnable;
    }

    public String getMultiMediaEnabled() {
        return multiMediaEnabled;
    }

    public void setMultiMediaEnabled(String multiMediaEnabled) {
        this.multiMediaEnabled = multiMediaEnabled;
    }

    public String getModelName() {
        return modelName;
    }
    public void setModelName(String modelName) {
        this.modelName = modelName;
    }
    public String getInternalModelName() {
        return internalModelName;
    }
    public void setInternalModelName(String internalModelName) {
        this.internalModelName = internalModelName;
    }
    public String getDisplayModelName() {
        return displayModelName;
    }
    public void setDisplayModelName(String displayModelName) {
        this.displayModelName = displayModelName;
    }
    public String getDeviceModelName() {
        return deviceModelName;
    }
    public void setDeviceModelName(String deviceModelName) {
        this.deviceModelName = deviceModelName;
    }
    public String getPlatform() {
        return platform;
    }
    public void setPlatform(String platform) {
        this.platform = platform;
    }

    @Override
    public void parserStartElement(String tagName, String startTag, String entireTag, String attributes) {

    }

    @Override
    public void parserEndElement(String tagName, String startTag, String endTag, String value) {
        // Null names or values are skipped, so the empty-string defaults survive for tags that
        // arrive without text.
        if (value != null && startTag != null) {
            // The first matching branch wins, unknown tags are ignored, and a repeated tag
            // overwrites the previous value.
            if (startTag.equalsIgnoreCase("version")) {
                setVersion(value);
            } else if (startTag.equalsIgnoreCase("build")) {
                setBuild(value);
            } else if (startTag.equalsIgnoreCase("QWebPort")) {
                setWebPort(value);
            } else if (startTag.equalsIgnoreCase("QWebSSLPort")) {
                setWebSSLPort(value);
            } else if (startTag.equalsIgnoreCase("webAccessPort")) {
                setSystemPort(value);
            } else if (startTag.equalsIgnoreCase("stunnelPort")) {
                setSystemSSLPort(value);
            } else if (startTag.equalsIgnoreCase("MSV2WebEnabled")) {
                setMsv2WebEnabled(value);
            } else if (startTag.equalsIgnoreCase("QMultimediaEnabled")) {
                setMultimediaEnabled(value);
            } else if (startTag.equalsIgnoreCase("authPassed")) {
                setAuthPassed(value);
            } else if (startTag.equalsIgnoreCase("authSid")) {
                setAuthSid(value);
            } else if (startTag.equalsIgnoreCase("isAdmin")) {
                setIsAdmin(value);
            } else if (startTag.equalsIgnoreCase("errorValue")) {
                setErrorValue(value);
            } else if (startTag.equalsIgnoreCase("QWebEnabled")) {
                setWebEnable(value);
            } else if (startTag.equalsIgnoreCase("QWebSSLEnabled")) {
                setWebSSLEnable(value);
                // MSV2 SSL 狀態也取自 QWebSSLEnabled
                setMsv2WebSSLEnabled(value);
            } else if (startTag.equalsIgnoreCase("QMusicsEnabled")) {
                setMusicStationEnable(value);
            } else if (startTag.equalsIgnoreCase("modelName")) {
                setModelName(value);
            }else if (startTag.equalsIgnoreCase("internalModelName")) {
                setInternalModelName(value);
            }else if (startTag.equalsIgnoreCase("displayModelName")) {
                setDisplayModelName(value);
            }else if (startTag.equalsIgnoreCase("DeviceModelName")) {
                setDeviceModelName(value);
            }else if (startTag.equalsIgnoreCase("platform")) {
                setPlatform(value);
            }            
        }
    }
}
