/*
 * Record of one discovered NAS with private fields and getters only, filled once through the
 * nested Builder. The cuid is the only field that can change afterwards. Every String field starts
 * non-null and every setter maps null to "", so string getters never return null.
 */
package com.lanmetro.qdk.qtsudp;

/** A NAS that answered a search, as its answer describes it. */
public class QtsUdpRemoteNAS {
    private String serverName = "";
    private String ipAddress = "";
    private boolean configured = false;
    /**
     * Ports are kept as text and stay "-1" when the Builder never sets them, so callers must parse
     * them and handle that value.
     */
    private String systemPort = "-1";
    private String secureSystemPort = "-1";
    private String webServerPort = "-1";
    private String secureWebServerPort = "-1";
    private String macAddress = "";
    private String identifiedMACValue = "";
    private String firmwareVersion = "";
    private boolean isSecureWebEnable = false;
    private boolean isSecureAdminEnable = false;
    private String modelName = "";
    private String internalModelName = "";
    private String displayModelName = "";
    private String mycloudnas = "";
    private boolean isForceSSL = false;
    private String nasCuid = "";

    /**
     * Private, so instances come only from Builder.
     */
    private QtsUdpRemoteNAS() {
    }

    public String getServerName() { return serverName; }
    public String getIpAddress() { return ipAddress; }
    public boolean isConfigured() { return configured; }
    public String getSystemPort() { return systemPort; }
    public String getSecureSystemPort() { return secureSystemPort; }
    public String getWebServerPort() { return webServerPort; }
    public String getSecureWebServerPort() { return secureWebServerPort; }
    public String getMacAddress() { return macAddress; }
    public String getIdentifiedMACValue() { return identifiedMACValue; }
    public String getFirmwareVersion() { return firmwareVersion; }
    public boolean isSecureWebEnable() { return isSecureWebEnable; }
    public boolean isSecureAdminEnable() { return isSecureAdminEnable; }
    public String getModelName() { return modelName; }
    public String getInternalModelName() { return internalModelName; }
    public String getDisplayModelName() { return displayModelName; }
    public String getMycloudnas() { return mycloudnas; }
    public boolean isForceSSL() { return isForceSSL; }
    public String getNasCuid() { return nasCuid; }
    /**
     * Builder has no setter for the cuid, so it is filled after building. A null value is stored
     * as "".
     */
    public void setNasCuid(String nasCuid) { this.nasCuid = nasCuid != null ? nasCuid : ""; }

    public static class Builder {
        /**
         * Builder fills one object in place, and build hands out that same object. Setters called
         * after build still change it, and a second build returns it again.
         */
        private final QtsUdpRemoteNAS nas = new QtsUdpRemoteNAS();

        /**
         * Used by every String setter, so a null value becomes "" instead of null.
         */
        private static String notNull(String value) {
            return value != null ? value : "";
        }

        public Builder setServerName(String value) { nas.serverName = notNull(value); return this; }
        public Builder setIpAddress(String value) { nas.ipAddress = notNull(value); return this; }
        /**
         * Booleans have no null case and stay false when their setter is not called.
         */
        public Builder setConfigured(boolean value) { nas.configured = value; return this; }
        public Builder setSystemPort(String value) { nas.systemPort = notNull(value); return this; }
        public Builder setSecureSystemPort(String value) { nas.secureSystemPort = notNull(value); return this; }
        public Builder setWebServerPort(String value) { nas.webServerPort = notNull(value); return this; }
        public Builder setSecureWebServerPort(String value) { nas.secureWebServerPort = notNull(value); return this; }
        public Builder setMacAddress(String value) { nas.macAddress = notNull(value); return this; }
        public Builder setIdentifiedMACValue(String value) { nas.identifiedMACValue = notNull(value); return this; }
        public Builder setFirmwareVersion(String value) { nas.firmwareVersion = notNull(value); return this; }
        public Builder setIsSecureWebEnable(boolean value) { nas.isSecureWebEnable = value; return this; }
        public Builder setIsSecureAdminEnable(boolean value) { nas.isSecureAdminEnable = value; return this; }
        public Builder setModelName(String value) { nas.modelName = notNull(value); return this; }
        public Builder setInternalModelName(String value) { nas.internalModelName = notNull(value); return this; }
        public Builder setDisplayModelName(String value) { nas.displayModelName = notNull(value); return this; }
        public Builder setMycloudnas(String value) { nas.mycloudnas = notNull(value); return this; }
        public Builder setIsForceSSL(boolean value) { nas.isForceSSL = value; return this; }

        /**
         * No field is required or checked: an unset name, address or MAC stays "", and unset ports
         * stay "-1".
         */
        public QtsUdpRemoteNAS build() {
            return nas;
        }
    }
}
