package com.lanmetro.common.library.datastruct;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A login on a NAS: the session id (sid) the NAS handed out, the address and port it was reached
 * on, and what the NAS said about itself at login (firmware, ports of its web services, admin
 * rights). The saved server it belongs to travels with it. URLs are built as
 * getSSL() + getServerHost() + getPort() + path: getSSL() is the scheme ("http://" or
 * "https://") and getPort() the port with its colon (":8080").
 */
public class QCL_Session implements Parcelable {
    private String serverName = "";
    private String serverHost = "";
    private String username = "";
    private String password = "";
    private boolean admin = false;
    private String sid = "";
    /**
     * Kept without a leading colon, for example "8080"; getPort adds the colon and getPortInt
     * parses it.
     */
    private String port = "";
    /**
     * Always one of the two schemes once set through setSSL; starts as plain HTTP.
     */
    private String ssl = "http://";
    private String firmwareVersion = "";
    private String lanInterface = "";
    private String qsyncSid = "";
    private int loginMethod = 0;
    private String qWebPort = "";
    private String qWebSSLPort = "";
    private String wfmPort = "";
    private String wfmSSLPort = "";
    private boolean toGoBox = false;
    private long verifiedPeriod = 0;
    private int connectiveType = 0;
    private String vlinkId = "";
    /**
     * Stays null until setServer, copy or unparcel provides it; isValid depends on it.
     */
    private QCL_Server server = null;

    public QCL_Session() {
    }

    public QCL_Session(String serverName, String serverHost, int port, String username, String password) {
        this.serverName = notNull(serverName);
        this.serverHost = notNull(serverHost);
        this.port = String.valueOf(port);
        this.username = notNull(username);
        this.password = notNull(password);
    }

    public QCL_Session(String serverName, String serverHost, String username, String password, boolean admin, String sid,
                       String port, String ssl, String firmwareVersion, String lanInterface) {
        this.serverName = notNull(serverName);
        this.serverHost = notNull(serverHost);
        this.username = notNull(username);
        this.password = notNull(password);
        this.admin = admin;
        this.sid = notNull(sid);
        setPort(port);
        setSSL(ssl);
        this.firmwareVersion = notNull(firmwareVersion);
        this.lanInterface = notNull(lanInterface);
    }

    /**
     * A null source leaves every field at its default. Strings are shared, but a new QCL_Server is
     * built from the source's server, so the copy does not share that object.
     */
    public QCL_Session(QCL_Session other) {
        if (other == null) {
            return;
        }
        serverName = other.serverName;
        serverHost = other.serverHost;
        username = other.username;
        password = other.password;
        admin = other.admin;
        sid = other.sid;
        port = other.port;
        ssl = other.ssl;
        firmwareVersion = other.firmwareVersion;
        lanInterface = other.lanInterface;
        qsyncSid = other.qsyncSid;
        loginMethod = other.loginMethod;
        qWebPort = other.qWebPort;
        qWebSSLPort = other.qWebSSLPort;
        wfmPort = other.wfmPort;
        wfmSSLPort = other.wfmSSLPort;
        toGoBox = other.toGoBox;
        verifiedPeriod = other.verifiedPeriod;
        connectiveType = other.connectiveType;
        vlinkId = other.vlinkId;
        server = other.server != null ? new QCL_Server(other.server) : null;
    }

    /**
     * Lets callers pass null without later isEmpty or concatenation calls failing.
     */
    private static String notNull(String value) {
        return value == null ? "" : value;
    }

    /** A session can be used while it holds a sid and the server it was opened on. */
    public boolean isValid() {
        // Needs both parts: a session with a sid but no server, or a server but sid "", reports
        // false.
        return !sid.isEmpty() && server != null;
    }

    public String getServerName() { return serverName; }
    public String getServerHost() { return serverHost; }
    public void setServerHost(String serverHost) { this.serverHost = notNull(serverHost); }
    public String getUsername() { return username; }
    public String getPassword() { return password; }
    public boolean isAdmin() { return admin; }
    public void setAdmin(boolean admin) { this.admin = admin; }
    public String getSid() { return sid; }
    public void setSid(String sid) { this.sid = notNull(sid); }
    /** The port with its colon, ":8080"; "" when there is no port. */
    public String getPort() { return port.isEmpty() ? "" : ":" + port; }

    /**
     * Trims, then drops one leading colon: " :8080 " becomes "8080" and getPort returns ":8080";
     * "" stays "", so getPort returns "".
     */
    private void setPort(String port) {
        String value = notNull(port).trim();
        this.port = value.startsWith(":") ? value.substring(1) : value;
    }

    /**
     * Parses the colon-free port: "8080" gives 8080. A value that is not a number, such as "" or
     * "abc", gives 0 rather than throwing.
     */
    public int getPortInt() {
        try {
            return Integer.parseInt(port.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Skips the colon handling, so 0 is stored as "0" and getPort then returns ":0", not "".
     */
    public void setPortInt(int port) { this.port = String.valueOf(port); }
    public String getSSL() { return ssl; }
    /** Takes the scheme, or the server's flag ("1" secure, anything else plain). */
    public void setSSL(String ssl) {
        String value = notNull(ssl);
        this.ssl = value.equals("https://") || value.equals("1") || value.equalsIgnoreCase("true") ? "https://" : "http://";
    }
    public String getFirmwareVersion() { return firmwareVersion; }
    public void setFirmwareVersion(String firmwareVersion) { this.firmwareVersion = notNull(firmwareVersion); }
    public String getLanInterface() { return lanInterface; }
    public String getQsyncSid() { return qsyncSid; }
    public void setQsyncSid(String qsyncSid) { this.qsyncSid = notNull(qsyncSid); }
    public int getLoginMethod() { return loginMethod; }
    public void setLoginMethod(int loginMethod) { this.loginMethod = loginMethod; }
    public String getQWebPort() { return qWebPort; }
    public void setQWebPort(String port) { this.qWebPort = notNull(port); }
    public String getQWebSSLPort() { return qWebSSLPort; }
    public void setQWebSSLPort(String port) { this.qWebSSLPort = notNull(port); }
    public String getWfmPort() { return wfmPort; }
    public void setWfmPort(String port) { this.wfmPort = notNull(port); }
    public String getWfmSSLPort() { return wfmSSLPort; }
    public void setWfmSSLPort(String port) { this.wfmSSLPort = notNull(port); }
    public boolean isToGoBox() { return toGoBox; }
    public void setIsToGoBox(boolean toGoBox) { this.toGoBox = toGoBox; }
    public long getVerifiedPeriod() { return verifiedPeriod; }
    public void setVerifiedPeriod(long verifiedPeriod) { this.verifiedPeriod = verifiedPeriod; }
    /** The network the session was opened over (QCL_NetworkCheck: 1 mobile, 2 Wi-Fi). */
    public int getConnectiveType() { return connectiveType; }
    public void setConnectiveType(int type) { this.connectiveType = type; }
    public String getVlinkId() { return vlinkId; }
    public void setVlinkId(String vlinkId) { this.vlinkId = notNull(vlinkId); }
    public QCL_Server getServer() { return server; }
    public void setServer(QCL_Server server) { this.server = server; }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the wire format: the Parcel constructor reads fields back in exactly
        // this sequence, so adding or moving a field means changing both places. Booleans go out
        // as 1 or 0.
        dest.writeString(serverName);
        dest.writeString(serverHost);
        dest.writeString(username);
        dest.writeString(password);
        dest.writeInt(admin ? 1 : 0);
        dest.writeString(sid);
        dest.writeString(port);
        dest.writeString(ssl);
        dest.writeString(firmwareVersion);
        dest.writeString(lanInterface);
        dest.writeString(qsyncSid);
        dest.writeInt(loginMethod);
        dest.writeString(qWebPort);
        dest.writeString(qWebSSLPort);
        dest.writeString(wfmPort);
        dest.writeString(wfmSSLPort);
        dest.writeInt(toGoBox ? 1 : 0);
        dest.writeLong(verifiedPeriod);
        dest.writeInt(connectiveType);
        dest.writeString(vlinkId);
        dest.writeParcelable(server, flags);
    }

    /**
     * Reads raw values without notNull or setPort, so the fields come back as they were written.
     */
    private QCL_Session(Parcel in) {
        serverName = in.readString();
        serverHost = in.readString();
        username = in.readString();
        password = in.readString();
        // Only 1 counts as true, matching the 1 or 0 written for admin.
        admin = in.readInt() == 1;
        sid = in.readString();
        port = in.readString();
        ssl = in.readString();
        firmwareVersion = in.readString();
        lanInterface = in.readString();
        qsyncSid = in.readString();
        loginMethod = in.readInt();
        qWebPort = in.readString();
        qWebSSLPort = in.readString();
        wfmPort = in.readString();
        wfmSSLPort = in.readString();
        toGoBox = in.readInt() == 1;
        verifiedPeriod = in.readLong();
        connectiveType = in.readInt();
        vlinkId = in.readString();
        // The QCL_Server class loader is passed so the Parcel can find that class's Creator; a
        // server written as null reads back as null.
        server = in.readParcelable(QCL_Server.class.getClassLoader());
    }

    /**
     * Android looks up this field by name to rebuild sessions from a Parcel and to size arrays of
     * them.
     */
    public static final Creator<QCL_Session> CREATOR = new Creator<QCL_Session>() {
        @Override
        public QCL_Session createFromParcel(Parcel in) {
            return new QCL_Session(in);
        }

        @Override
        public QCL_Session[] newArray(int size) {
            return new QCL_Session[size];
        }
    };
}
