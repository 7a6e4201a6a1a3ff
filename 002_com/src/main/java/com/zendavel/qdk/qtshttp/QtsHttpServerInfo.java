/*
 * Holds the connection and account settings of one NAS, fixed at construction apart from two flags
 * that start false and may change later.
 */
package com.zendavel.qdk.qtshttp;

/** The NAS and account that a QtsHttpServer or a station client is made for. */
public class QtsHttpServerInfo {
    private String hostName;
    private String userName;
    private String password;
    /**
     * Once QtsHttpServer copies this into its session, true selects https and the SSL port (443
     * unless changed); false selects http and port 8080.
     */
    private boolean secureMode;
    private String computerName;
    private String serverID;
    private boolean keepCertificate;
    private boolean remember = false;
    private boolean tvRemote = false;

    public QtsHttpServerInfo(String hostName, String userName, String password, boolean secureMode,
                             String computerName, String serverID, boolean keepCertificate) {
        this.hostName = hostName;
        this.userName = userName;
        // Stored as given; the login encodes it with ezEncode and then URL-encodes it before
        // sending.
        this.password = password;
        this.secureMode = secureMode;
        this.computerName = computerName;
        this.serverID = serverID;
        this.keepCertificate = keepCertificate;
    }

    public String getHostName() {
        return hostName;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public boolean isSecureMode() {
        return secureMode;
    }

    public String getComputerName() {
        return computerName;
    }

    public String getServerID() {
        return serverID;
    }

    public boolean shouldKeepCertificate() {
        return keepCertificate;
    }

    /** Whether the login asks the NAS to remember this device. */
    public boolean isRemember() {
        return remember;
    }

    /**
     * QtsHttpServer reads this on each login instead of copying it, so a change made after the
     * server is built still sets remme on the next login.
     */
    public void setRemember(boolean remember) {
        this.remember = remember;
    }

    public boolean isTVRemote() {
        return tvRemote;
    }

    public void setTVRemote(boolean tvRemote) {
        this.tvRemote = tvRemote;
    }
}
