/*
 * Holds one server profile as plain fields, each with a getter and a setter. Builder is the way to
 * get one, and build returns an instance with every text field empty and every number zero.
 * ShareServerProfileController turns lists of these into JSON with Gson and back. It keys them by
 * groupUID and compares lastMTime as text to pick the newer copy.
 */
package com.zendavel.shareserverinfo;

/**
 * One shared server profile: the NAS, how to reach it and the account, as every app of the maker
 * stores it. Flags are 1 for yes and 0 for no; groupUID names the profile across apps.
 */
public class ServerInfo {
    /**
     * Text fields start empty rather than null, so a fresh instance returns non-null strings; the
     * setters take any value as given, null included.
     */
    private String hostName = "";
    private String hostAddress = "";
    private String userName = "";
    /**
     * The int flags use 1 for yes and 0 for no, so a fresh instance reads as no for all of them.
     */
    private int rememberPassword;
    private int useSSL;
    private int useAutoPort;
    /**
     * All port fields start at 0 until a setter or the stored JSON fills them.
     */
    private int lanPort;
    private int lanSSLPort;
    private int internetPort;
    private int internetSSLPort;
    private int webPort;
    private int webSSLPort;
    private int portPolicy;
    private String lanIP = "";
    private String myQNAPcloud = "";
    private String DDNS = "";
    private String externalIP = "";
    private String mac0 = "";
    private String modelName = "";
    private String displayModelName = "";
    /**
     * Key of the profile in ShareServerProfileController; two profiles with the same groupUID
     * replace each other there, and profiles left at the empty default all share one key.
     */
    private String groupUID = "";
    /**
     * The controller compares this with String.compareTo, so order is by character, not by number:
     * "20" sorts before "3". An equal value counts as the app's copy being the newer one.
     */
    private String lastMTime = "";

    /**
     * Private, so instances come from Builder or from Gson, which uses this no-argument
     * constructor through reflection.
     */
    private ServerInfo() {
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getHostAddress() {
        return hostAddress;
    }

    public void setHostAddress(String hostAddress) {
        this.hostAddress = hostAddress;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getRememberPassword() {
        return rememberPassword;
    }

    public void setRememberPassword(int rememberPassword) {
        this.rememberPassword = rememberPassword;
    }

    public int getUseSSL() {
        return useSSL;
    }

    public void setUseSSL(int useSSL) {
        this.useSSL = useSSL;
    }

    public int getUseAutoPort() {
        return useAutoPort;
    }

    public void setUseAutoPort(int useAutoPort) {
        this.useAutoPort = useAutoPort;
    }

    public int getLanPort() {
        return lanPort;
    }

    public void setLanPort(int lanPort) {
        this.lanPort = lanPort;
    }

    public int getLanSSLPort() {
        return lanSSLPort;
    }

    public void setLanSSLPort(int lanSSLPort) {
        this.lanSSLPort = lanSSLPort;
    }

    public int getInternetPort() {
        return internetPort;
    }

    public void setInternetPort(int internetPort) {
        this.internetPort = internetPort;
    }

    public int getInternetSSLPort() {
        return internetSSLPort;
    }

    public void setInternetSSLPort(int internetSSLPort) {
        this.internetSSLPort = internetSSLPort;
    }

    public int getWebPort() {
        return webPort;
    }

    public void setWebPort(int webPort) {
        this.webPort = webPort;
    }

    public int getWebSSLPort() {
        return webSSLPort;
    }

    public void setWebSSLPort(int webSSLPort) {
        this.webSSLPort = webSSLPort;
    }

    public int getPortPolicy() {
        return portPolicy;
    }

    public void setPortPolicy(int portPolicy) {
        this.portPolicy = portPolicy;
    }

    public String getLanIP() {
        return lanIP;
    }

    public void setLanIP(String lanIP) {
        this.lanIP = lanIP;
    }

    public String getMyQNAPcloud() {
        return myQNAPcloud;
    }

    public void setMyQNAPcloud(String myQNAPcloud) {
        this.myQNAPcloud = myQNAPcloud;
    }

    public String getDDNS() {
        return DDNS;
    }

    public void setDDNS(String DDNS) {
        this.DDNS = DDNS;
    }

    public String getExternalIP() {
        return externalIP;
    }

    public void setExternalIP(String externalIP) {
        this.externalIP = externalIP;
    }

    public String getMac0() {
        return mac0;
    }

    public void setMac0(String mac0) {
        this.mac0 = mac0;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getDisplayModelName() {
        return displayModelName;
    }

    public void setDisplayModelName(String displayModelName) {
        this.displayModelName = displayModelName;
    }

    public String getGroupUID() {
        return groupUID;
    }

    public void setGroupUID(String groupUID) {
        this.groupUID = groupUID;
    }

    public String getLastMTime() {
        return lastMTime;
    }

    public void setLastMTime(String lastMTime) {
        this.lastMTime = lastMTime;
    }

    /**
     * Takes no settings; callers fill the instance through the setters after build.
     */
    public static class Builder {
        public ServerInfo build() {
            return new ServerInfo();
        }
    }
}
