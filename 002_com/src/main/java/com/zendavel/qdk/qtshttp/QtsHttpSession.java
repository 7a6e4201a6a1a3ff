package com.zendavel.qdk.qtshttp;

import android.content.Context;

/**
 * Where and as whom a station client talks to the NAS: host, both ports (the secure flag picks
 * one), user, the sid of the last login, the agent name sent as User-Agent and the request
 * timeout.
 */
public class QtsHttpSession {
    private String hostName = "";
    private String computerName = "";
    private String userName = "";
    private String password = "";
    private boolean secureConnection = false;
    private int portNum = 8080;
    private int sslPortNum = 443;
    private String agentName = "";
    private int timeOutMilliseconds = 30000;
    private Context context = null;
    private String serverID = "";
    private boolean keepCertificate = false;
    private String sid = "";
    private String firmwareVersion = "";

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getComputerName() {
        return computerName;
    }

    public void setComputerName(String computerName) {
        this.computerName = computerName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isSecureConnection() {
        return secureConnection;
    }

    public void setSecureConnection(boolean secureConnection) {
        this.secureConnection = secureConnection;
    }

    public int getPortNum() {
        return portNum;
    }

    public void setPortNum(int portNum) {
        this.portNum = portNum;
    }

    public int getSSLPortNum() {
        return sslPortNum;
    }

    public void setSSLPortNum(int sslPortNum) {
        this.sslPortNum = sslPortNum;
    }

    public String getAgentName() {
        return agentName;
    }

    public void setAgentName(String agentName) {
        this.agentName = agentName;
    }

    public int getTimeOutMilliseconds() {
        return timeOutMilliseconds;
    }

    public void setTimeOutMilliseconds(int timeOutMilliseconds) {
        this.timeOutMilliseconds = timeOutMilliseconds;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    /** True when the user chose to trust this NAS's certificate even though it can't be verified. */
    public boolean isKeepCertificate() {
        return keepCertificate;
    }

    public void setIsKeepCertificate(boolean keepCertificate) {
        this.keepCertificate = keepCertificate;
    }

    public String getSID() {
        return sid;
    }

    public void setSID(String sid) {
        this.sid = sid;
    }

    public String getFiremwareVersion() {
        return firmwareVersion;
    }

    public void setFiremwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    /** "https" or "http" followed by "://host:port" for the port that the secure flag picks. */
    public String getBaseUrl() {
        return (secureConnection ? "https://" : "http://") + hostName + ":" + (secureConnection ? sslPortNum : portNum);
    }
}
