/*
 * Models one saved NAS as a mutable bean. The String setters and the table constructors pass text
 * through notNull, so those fields hold "" rather than null, and address lists move between
 * ArrayList or HashMap form and ';'-ended text through join and converStringToStringList. The copy
 * constructor, writeToParcel and the Parcel constructor all walk the same name-sorted list of
 * instance fields by reflection, so a new field is copied and parceled without further code. The
 * try list, connect list and last-connect fields record login attempts and are cleared in steps by
 * the clean and reset methods.
 */
package com.lanmetro.common.library.datastruct;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanmetro.debugtools.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * One saved NAS: how to reach it (host, ports, addresses tried), who logs in, and what the app
 * keeps for it (upload folders, pairing, cloud link). Lists of addresses are stored as text joined
 * with ';' ("a;b;").
 */
public class QCL_Server implements Parcelable {

    /** Host name of the NAS that a TAS device runs beside (the TV remote server made automatically). */
    public static final String QTS_HOST = "qts-host";

    /**
     * join puts this after every item, so a list is stored as "a;b;", and converStringToStringList
     * drops the empty piece after the last separator when splitting.
     */
    private static final String LIST_SEPARATOR = ";";

    private String id = "";
    private String uniqueID = "";
    private String pairID = "";
    private String name = "";
    private String host = "";
    private String username = "";
    private String password = "";
    private String rememberPassword = "0";
    private String port = "8080";
    private String ssl = "0";
    /**
     * Each local address is both key and value, so the same address given twice is kept once.
     */
    private HashMap<String, String> localIP = new HashMap<>();
    private String mycloudnas = "";
    private String ddns = "";
    /**
     * ddns equals the first entry after setDdnsListString or the XML constructor, and
     * setServerInfo moves it to the front; setDDNS and setDdnsList each change only their own
     * field.
     */
    private ArrayList<String> ddnsList = new ArrayList<>();
    private String externalIP = "";
    private int songCacheNumber = 0;
    private String loginRefresh = "";
    private String webDavPort = "80";
    private String modifiedTime = "";
    private boolean enableAutoUpload = false;
    private String photoAutoUploadPath = "";
    private String photoAutoUploadDisplayPath = "";
    private String nasUid = "";
    private String fwVersion = "";
    private String firmwareNumber = "";
    private String firmwareBuild = "";
    private String mac0 = "";
    private ArrayList<String> macList = new ArrayList<>();
    private int internalHttpPort = 0;
    private int internalHttpsPort = 0;
    private int externalHttpPort = 0;
    private int externalHttpsPort = 0;
    private String lastConnectAddr = "";
    private String lastConnectPort = "";
    /**
     * Keys and values are the same string; addAlreadyTryAddress makes them "address:port", while
     * the XML constructor uses each stored item as it is.
     */
    private HashMap<String, String> alreadyTryList = new HashMap<>();
    private ArrayList<String> connectList = new ArrayList<>();
    /**
     * -1 is the starting value and the one resetLastConnectionInfo puts back.
     */
    private int lastConnectType = -1;
    private boolean rememberLoginFirstPriority = false;
    private int loginFirstPriority = 0;
    private String fileStationAppVersion = "";
    private String systemPort = "8080";
    private String systemSSLPort = "443";
    private String webPort = "80";
    private String webSSLPort = "8081";
    private boolean useAutoPort = true;
    /**
     * Empty means the user gave no port; QCL_LoginUtil.getConnetItem then falls back to the server
     * port, as it also does for "-1".
     */
    private String userInputInternalPort = "";
    private String userInputExternalPort = "";
    private int hostUseInputPortMode = 0;
    private String modelName = "";
    private String internalModelName = "";
    private String displayModelName = "";
    private boolean isQGenie = false;
    private boolean isGuestLogin = false;
    private boolean unknownDomainIP = false;
    private boolean systemCmdProcessFailed = false;
    private boolean userHome = false;
    private boolean qsyncFolderEnable = false;
    private String qsyncVersion = "";
    private boolean sslCertificatePass = false;
    private int pairStatus = 0;
    private int unpairStatus = 0;
    private boolean needToUpdatePairAtNextLogin = false;
    private String qtoken = "";
    private String groupUID = "";
    private boolean tvRemoteServer = false;
    private boolean openinServer = false;
    private String openinUploadPath = "";
    private String openinUploadDisplayPath = "";
    private boolean hasSSLLoginPass = false;
    private String nasUserId = "";
    private boolean isNewServer = false;
    private boolean isSupportSleepMode = false;
    private boolean checkFileSystemRemind = false;
    private boolean monitorFolderServer = false;
    private String monitorFolderUploadPath = "";
    private String monitorFolderUploadDisplayPath = "";
    private String qid = "";
    private String deviceId = "";
    private int cloudDeviceBelongType = -1;
    /**
     * A bit mask that isSupport tests against the wanted bits.
     */
    private long functionBit = 0;
    private String cuid = "";
    private boolean recycle = false;
    /**
     * Serialized as a whole by getBytesFromMetaData; the copy constructor gives a copy a new map
     * holding the same value objects.
     */
    private HashMap<String, Object> metaData = new HashMap<>();
    private boolean tryDefaultPort = false;
    private boolean qtsHeroServer = false;
    private long hostType = 0;
    private String vlinkId = "";
    private boolean sameNasConfirmSuccess = false;
    private int mappedLocalPort = 0;
    private int battery = -1;
    private boolean charging = false;
    private boolean isDemoSite = false;
    private boolean isConfigured = true;
    private boolean deviceWiped = false;

    /**
     * Leaves every field at its initializer, e.g. port "8080", ssl "0" and lastConnectType -1.
     */
    public QCL_Server() {
    }

    /** A row of the server table (columns in the order QBW_ServerController reads them). */
    public QCL_Server(String id, String name, String host, String username, String rememberPassword, String port, String ssl, String password,
                      String localIP, String mycloudnas, String ddns, String externalIP, String loginRefresh, String webDavPort, String modifiedTime,
                      String photoAutoUploadPath, String nasUid, String fwVersion, String mac0, int internalHttpPort, int internalHttpsPort,
                      int externalHttpPort, int externalHttpsPort, String lastConnectAddr, String lastConnectPort, String alreadyTryList,
                      String connectList, int lastConnectType, boolean rememberLoginFirstPriority, int loginFirstPriority) {
        // Reorders into the XML constructor's parameters (this one takes rememberPassword, port
        // and ssl before password, that one takes password right after username) and fills
        // songCacheNumber 0 and enableAutoUpload false, which this form has no parameter for.
        this(id, name, host, username, password, rememberPassword, port, ssl, localIP, mycloudnas, ddns, externalIP, 0, loginRefresh,
                webDavPort, modifiedTime, false, photoAutoUploadPath, nasUid, fwVersion, mac0, internalHttpPort, internalHttpsPort,
                externalHttpPort, externalHttpsPort, lastConnectAddr, lastConnectPort, alreadyTryList, connectList, lastConnectType,
                rememberLoginFirstPriority, loginFirstPriority);
    }

    /** A server node of the old XML server list. */
    public QCL_Server(String id, String name, String host, String username, String password, String rememberPassword, String port, String ssl,
                      String localIP, String mycloudnas, String ddns, String externalIP, int songCacheNumber, String loginRefresh,
                      String webDavPort, String modifiedTime, boolean enableAutoUpload, String photoAutoUploadPath, String nasUid,
                      String fwVersion, String mac0, int internalHttpPort, int internalHttpsPort, int externalHttpPort,
                      int externalHttpsPort, String lastConnectAddr, String lastConnectPort, String alreadyTryList, String connectList,
                      int lastConnectType, boolean rememberLoginFirstPriority, int loginFirstPriority) {
        this.id = notNull(id);
        this.name = notNull(name);
        this.host = notNull(host);
        this.username = notNull(username);
        this.password = notNull(password);
        this.rememberPassword = notNull(rememberPassword);
        this.port = notNull(port);
        this.ssl = notNull(ssl);
        // Splits the stored text, e.g. "a;b;" gives the map {a=a, b=b}.
        setLocalIPstring(localIP);
        this.mycloudnas = notNull(mycloudnas);
        // The whole DDNS list comes from the text and the single name is its first entry: "a;b;"
        // gives ddnsList [a, b] and ddns "a", while "" gives an empty list and ddns "".
        this.ddnsList = converStringToStringList(ddns);
        this.ddns = ddnsList.isEmpty() ? "" : ddnsList.get(0);
        this.externalIP = notNull(externalIP);
        this.songCacheNumber = songCacheNumber;
        this.loginRefresh = notNull(loginRefresh);
        this.webDavPort = notNull(webDavPort);
        this.modifiedTime = notNull(modifiedTime);
        this.enableAutoUpload = enableAutoUpload;
        this.photoAutoUploadPath = notNull(photoAutoUploadPath);
        this.nasUid = notNull(nasUid);
        this.fwVersion = notNull(fwVersion);
        this.mac0 = notNull(mac0);
        this.internalHttpPort = internalHttpPort;
        this.internalHttpsPort = internalHttpsPort;
        this.externalHttpPort = externalHttpPort;
        this.externalHttpsPort = externalHttpsPort;
        this.lastConnectAddr = notNull(lastConnectAddr);
        this.lastConnectPort = notNull(lastConnectPort);
        // getAlreadyTryListString stores the map's values, and addAlreadyTryAddress makes each
        // value equal its key, so a stored "a:8080;" comes back as the key "a:8080" that
        // isAlreadyTry looks up.
        for (String address : converStringToStringList(alreadyTryList)) {
            this.alreadyTryList.put(address, address);
        }
        this.connectList = converStringToStringList(connectList);
        this.lastConnectType = lastConnectType;
        this.rememberLoginFirstPriority = rememberLoginFirstPriority;
        this.loginFirstPriority = loginFirstPriority;
    }

    /** A copy that shares no list or map with the original. */
    public QCL_Server(QCL_Server other) {
        // Runs the field initializers first, so a null source leaves a default server instead of
        // failing.
        this();
        if (other == null) {
            return;
        }
        try {
            // Walks the same field list as the parcel code; copyValue gives HashMap and ArrayList
            // fields new containers, but the entries in them, like every other object value and
            // the immutable Strings, are shared with the source.
            for (Field field : instanceFields()) {
                field.set(this, copyValue(field.get(other)));
            }
        } catch (IllegalAccessException e) {
            // An access failure is only logged: fields copied before it hold the source values and
            // the rest keep their defaults.
            DebugLog.log(e);
        }
    }

    /**
     * Overwrites the login and address fields, copying the given maps and list so later changes by
     * the caller don't reach this server; id, uniqueID, modifiedTime, webDavPort and the other
     * fields not named here are left as they were.
     */
    public void setServerInfo(String name, String host, String username, String password, String rememberPassword, String port, String ssl,
                              HashMap<String, String> localIP, String mycloudnas, String ddns, String externalIP, String loginRefresh,
                              boolean enableAutoUpload, String photoAutoUploadPath, String nasUid, String fwVersion, String mac0,
                              int internalHttpPort, int internalHttpsPort, int externalHttpPort, int externalHttpsPort,
                              String lastConnectAddr, String lastConnectPort, HashMap<String, String> alreadyTryList,
                              ArrayList<String> connectList, int lastConnectType) {
        this.name = notNull(name);
        this.host = notNull(host);
        this.username = notNull(username);
        this.password = notNull(password);
        this.rememberPassword = notNull(rememberPassword);
        this.port = notNull(port);
        this.ssl = notNull(ssl);
        this.localIP = localIP != null ? new HashMap<>(localIP) : new HashMap<String, String>();
        this.mycloudnas = notNull(mycloudnas);
        // Then moves the name to the head of the existing DDNS list without dropping the others:
        // with list [a, b], ddns "b" gives [b, a] and a new "c" gives [c, a, b]; an empty ddns
        // leaves the list alone.
        setDDNS(ddns);
        if (!this.ddns.isEmpty()) {
            this.ddnsList.remove(this.ddns);
            this.ddnsList.add(0, this.ddns);
        }
        this.externalIP = notNull(externalIP);
        this.loginRefresh = notNull(loginRefresh);
        this.enableAutoUpload = enableAutoUpload;
        this.photoAutoUploadPath = notNull(photoAutoUploadPath);
        this.nasUid = notNull(nasUid);
        this.fwVersion = notNull(fwVersion);
        this.mac0 = notNull(mac0);
        this.internalHttpPort = internalHttpPort;
        this.internalHttpsPort = internalHttpsPort;
        this.externalHttpPort = externalHttpPort;
        this.externalHttpsPort = externalHttpsPort;
        this.lastConnectAddr = notNull(lastConnectAddr);
        this.lastConnectPort = notNull(lastConnectPort);
        this.alreadyTryList = alreadyTryList != null ? new HashMap<>(alreadyTryList) : new HashMap<String, String>();
        this.connectList = connectList != null ? new ArrayList<>(connectList) : new ArrayList<String>();
        this.lastConnectType = lastConnectType;
    }

    private static String notNull(String value) {
        return value == null ? "" : value;
    }

    /**
     * Each value is followed by the separator, so [a, b] gives "a;b;" and an empty collection
     * gives ""; a value holding ';' would come back as extra items when read.
     */
    private static String join(Iterable<String> values) {
        StringBuilder ret = new StringBuilder();
        for (String value : values) {
            ret.append(value).append(LIST_SEPARATOR);
        }
        return ret.toString();
    }

    /** "a;b;" gives [a, b]; null or "" gives an empty list. */
    public ArrayList<String> converStringToStringList(String value) {
        ArrayList<String> list = new ArrayList<>();
        if (value == null || value.isEmpty()) {
            return list;
        }
        // split takes a regex, but ';' has no special meaning in one; each piece is trimmed and
        // blank pieces are skipped, so " a ;;b;" gives [a, b].
        for (String item : value.split(LIST_SEPARATOR)) {
            if (!item.trim().isEmpty()) {
                list.add(item.trim());
            }
        }
        return list;
    }

    /** The instance fields in name order: the order in which a parcel carries them. */
    private static Field[] instanceFields() {
        // getDeclaredFields gives only this class's own fields, in no order the platform promises,
        // which is why the list is sorted below.
        Field[] all = QCL_Server.class.getDeclaredFields();
        java.util.List<Field> fields = new ArrayList<>();
        for (Field field : all) {
            // Static members such as QTS_HOST, LIST_SEPARATOR and CREATOR are left out, so only
            // per-object state is copied or parceled.
            if (!Modifier.isStatic(field.getModifiers())) {
                // Makes the private fields readable and writable through Field.get and Field.set.
                field.setAccessible(true);
                fields.add(field);
            }
        }
        Field[] sorted = fields.toArray(new Field[0]);
        // A Parcel is read back by position, so writer and reader must visit the fields in one
        // fixed order; sorting by name gives both sides the same order, and adding or renaming a
        // field shifts the positions of the fields sorted after it.
        Arrays.sort(sorted, new Comparator<Field>() {
            @Override
            public int compare(Field f1, Field f2) {
                return f1.getName().compareTo(f2.getName());
            }
        });
        return sorted;
    }

    /**
     * HashMap and ArrayList get a new container with the same entries; any other value is returned
     * as is.
     */
    @SuppressWarnings("unchecked")
    private static Object copyValue(Object value) {
        if (value instanceof HashMap) {
            return new HashMap<>((HashMap<Object, Object>) value);
        }
        if (value instanceof ArrayList) {
            return new ArrayList<>((ArrayList<Object>) value);
        }
        return value;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        try {
            // writeValue writes a type tag before each value, which lets readValue rebuild
            // Strings, boxed numbers, booleans, maps and lists without the field types being
            // written.
            for (Field field : instanceFields()) {
                dest.writeValue(field.get(this));
            }
        } catch (IllegalAccessException e) {
            DebugLog.log(e);
        }
    }

    /**
     * Field initializers run here too, so a field not set from the parcel keeps its default.
     */
    private QCL_Server(Parcel in) {
        try {
            for (Field field : instanceFields()) {
                // Reads in the same name order writeToParcel used, with this class's loader for
                // the value classes; maps come back as HashMap and lists as ArrayList, and
                // Field.set unboxes an Integer, Long or Boolean into a primitive field.
                Object value = in.readValue(QCL_Server.class.getClassLoader());
                // Field.set rejects null for a primitive field, so a null read for one is skipped
                // and the field keeps its initializer, e.g. battery stays -1; reference fields
                // accept null.
                if (value != null || !field.getType().isPrimitive()) {
                    field.set(this, value);
                }
            }
        } catch (IllegalAccessException e) {
            DebugLog.log(e);
        }
    }

    /**
     * Required by Parcelable; createFromParcel goes through the reflective constructor above.
     */
    public static final Creator<QCL_Server> CREATOR = new Creator<QCL_Server>() {
        @Override
        public QCL_Server createFromParcel(Parcel in) {
            return new QCL_Server(in);
        }

        @Override
        public QCL_Server[] newArray(int size) {
            return new QCL_Server[size];
        }
    };

    // Identity
    public String getID() { return id; }
    public void setID(String id) { this.id = notNull(id); }
    /**
     * Only setUniqueID and the copy and parcel constructors fill this; both table constructors
     * leave it "".
     */
    public String getUniqueID() { return uniqueID; }
    public void setUniqueID(String uniqueID) { this.uniqueID = notNull(uniqueID); }
    public String getPairID() { return pairID; }
    public void setPairID(String pairID) { this.pairID = notNull(pairID); }
    public String getName() { return name; }
    public void setName(String name) { this.name = notNull(name); }
    public String getNASUid() { return nasUid; }
    public void setNASUid(String nasUid) { this.nasUid = notNull(nasUid); }
    public String getNasUserId() { return nasUserId; }
    public void setNasUserId(String nasUserId) { this.nasUserId = notNull(nasUserId); }
    public String getGroupUID() { return groupUID; }
    public void setGroupUID(String groupUID) { this.groupUID = notNull(groupUID); }
    public String getCuid() { return cuid; }
    public void setCuid(String cuid) { this.cuid = notNull(cuid); }
    public String getModifiedTime() { return modifiedTime; }
    public void setModifiedTime(String modifiedTime) { this.modifiedTime = notNull(modifiedTime); }

    /** Marks the server as used now; the server list is ordered by this time, newest first. */
    public void updateModifiedTime() {
        // The pattern runs from year down to second with zero-padded fields, in the device's
        // default time zone, so comparing two such strings as text orders them by time; Locale.US
        // keeps the digits ASCII whatever the device language.
        modifiedTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    // Login
    public String getHost() { return host; }
    public void setHost(String host) { this.host = notNull(host); }
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = notNull(username); }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = notNull(password); }
    public String getDoRememberPassword() { return rememberPassword; }
    public void setRememberPassword(String rememberPassword) { this.rememberPassword = notNull(rememberPassword); }
    public String getPort() { return port; }
    public void setPort(String port) { this.port = notNull(port); }

    public int getPortInt() {
        // Spaces are trimmed first, so " 8080 " gives 8080; an empty or non-numeric port gives 0.
        try {
            return Integer.parseInt(port.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getSSL() { return ssl; }
    public void setSSL(String ssl) { this.ssl = notNull(ssl); }
    /**
     * Both "1" and "true" in any case count as SSL; "0", "" and any other text do not.
     */
    public boolean isSSL() { return "1".equals(ssl) || "true".equalsIgnoreCase(ssl); }
    public boolean isGuestLogin() { return isGuestLogin; }
    public void setIsGuestLogin(boolean isGuestLogin) { this.isGuestLogin = isGuestLogin; }
    public String getLoginRefresh() { return loginRefresh; }
    public void setLoginRefresh(String loginRefresh) { this.loginRefresh = notNull(loginRefresh); }
    public String getQtoken() { return qtoken; }
    public void setQtoken(String qtoken) { this.qtoken = notNull(qtoken); }
    public boolean isSslCertificatePass() { return sslCertificatePass; }
    public void setSslCertificatePass(boolean sslCertificatePass) { this.sslCertificatePass = sslCertificatePass; }
    public boolean isHasSSLLoginPass() { return hasSSLLoginPass; }
    public void setHasSSLLoginPass(boolean hasSSLLoginPass) { this.hasSSLLoginPass = hasSSLLoginPass; }
    public boolean isRememberLoginFirstPriority() { return rememberLoginFirstPriority; }
    public void setRememberLoginFirstPriority(boolean value) { this.rememberLoginFirstPriority = value; }
    public int getLoginFirstPriority() { return loginFirstPriority; }
    public void setLoginFirstPriority(int loginFirstPriority) { this.loginFirstPriority = loginFirstPriority; }

    // Addresses
    public HashMap<String, String> getLocalIP() { return localIP; }
    /**
     * Keeps the caller's map itself, unlike setServerInfo, so later changes the caller makes show
     * here; null becomes an empty map.
     */
    public void setLocalIP(HashMap<String, String> localIP) { this.localIP = localIP != null ? localIP : new HashMap<String, String>(); }
    /**
     * Joins the map's values in HashMap order, which need not be the order the addresses were
     * added in.
     */
    public String getLocalIPstring() { return join(localIP.values()); }

    public void setLocalIPstring(String localIPs) {
        // Replaces the whole map, so "a;a;b;" leaves {a=a, b=b} and null or "" leaves it empty.
        localIP = new HashMap<>();
        for (String ip : converStringToStringList(localIPs)) {
            localIP.put(ip, ip);
        }
    }

    public String getMycloudnas() { return mycloudnas; }
    public void setMycloudnas(String mycloudnas) { this.mycloudnas = notNull(mycloudnas); }
    public String getDDNS() { return ddns; }
    /**
     * Changes only the single name; while ddnsList is not empty, getDdnsListString ignores it.
     */
    public void setDDNS(String ddns) { this.ddns = notNull(ddns); }
    public ArrayList<String> getDdnsList() { return ddnsList; }
    public void setDdnsList(ArrayList<String> ddnsList) { this.ddnsList = ddnsList != null ? ddnsList : new ArrayList<String>(); }

    /** The DDNS names to store: the list, or the single name when there is no list. */
    public String getDdnsListString() {
        // With an empty list and ddns "a" the result is "a;"; with a list [a, b] it is "a;b;"
        // whatever ddns holds; with both empty it is "".
        if (ddnsList.isEmpty() && !ddns.isEmpty()) {
            return ddns + LIST_SEPARATOR;
        }
        return join(ddnsList);
    }

    /** Stored DDNS names ("a;b;") back into the list; the first becomes the DDNS name. */
    public void setDdnsListString(String ddnsList) {
        this.ddnsList = converStringToStringList(ddnsList);
        this.ddns = this.ddnsList.isEmpty() ? "" : this.ddnsList.get(0);
    }

    public boolean containsDDNS(String address) {
        // Exact, case-sensitive match against the single name and the list; null gives false.
        return address != null && (address.equals(ddns) || ddnsList.contains(address));
    }

    public String getExternalIP() { return externalIP; }
    public void setExternalIP(String externalIP) { this.externalIP = notNull(externalIP); }
    public String getVlinkId() { return vlinkId; }
    public void setVlinkId(String vlinkId) { this.vlinkId = notNull(vlinkId); }

    /** True when the host is also one of the other addresses, so it needs no row of its own. */
    public boolean hasDuplicateHostInfo() {
        // An empty host matches nothing.
        if (host.isEmpty()) {
            return false;
        }
        for (String ip : localIP.values()) {
            if (host.equalsIgnoreCase(ip)) {
                return true;
            }
        }
        // Local IPs, the cloud name and the external IP are compared ignoring case, but the DDNS
        // test goes through containsDDNS and so is case-sensitive.
        return host.equalsIgnoreCase(mycloudnas) || containsDDNS(host) || host.equalsIgnoreCase(externalIP);
    }

    // Ports
    public String getSystemPort() { return systemPort; }
    public void setSystemPort(String systemPort) { this.systemPort = notNull(systemPort); }
    public String getSystemSSLPort() { return systemSSLPort; }
    public void setSystemSSLPort(String systemSSLPort) { this.systemSSLPort = notNull(systemSSLPort); }
    public String getWebPort() { return webPort; }
    public void setWebPort(String webPort) { this.webPort = notNull(webPort); }
    public String getWebSSLPort() { return webSSLPort; }
    public void setWebSSLPort(String webSSLPort) { this.webSSLPort = notNull(webSSLPort); }
    public String getWebDavPort() { return webDavPort; }
    public int getInternalHttpPort() { return internalHttpPort; }
    public void setInternalHttpPort(int port) { this.internalHttpPort = port; }
    public int getInternalHttpsPort() { return internalHttpsPort; }
    public void setInternalHttpsPort(int port) { this.internalHttpsPort = port; }
    public int getExternalHttpPort() { return externalHttpPort; }
    public void setExternalHttpPort(int port) { this.externalHttpPort = port; }
    public int getExternalHttpsPort() { return externalHttpsPort; }
    public void setExternalHttpsPort(int port) { this.externalHttpsPort = port; }
    public boolean isUseAutoPort() { return useAutoPort; }
    public void setUseAutoPort(boolean useAutoPort) { this.useAutoPort = useAutoPort; }
    public String getUserInputInternalPort() { return userInputInternalPort; }
    public void setUserInputInternalPort(String port) { this.userInputInternalPort = notNull(port); }
    public String getUserInputExternalPort() { return userInputExternalPort; }
    public void setUserInputExternalPort(String port) { this.userInputExternalPort = notNull(port); }
    public int getHostUseInputPortMode() { return hostUseInputPortMode; }
    public void setHostUseInputPortMode(int mode) { this.hostUseInputPortMode = mode; }
    public boolean getTryDefaultPort() { return tryDefaultPort; }
    public void setTryDefaultPort(boolean tryDefaultPort) { this.tryDefaultPort = tryDefaultPort; }
    public int getMappedLocalPort() { return mappedLocalPort; }
    public void setMappedLocalPort(int mappedLocalPort) { this.mappedLocalPort = mappedLocalPort; }

    // Connection history
    public String getLastConnectAddr() { return lastConnectAddr; }
    public void setLastConnectAddr(String addr) { this.lastConnectAddr = notNull(addr); }
    public String getLastConnectPort() { return lastConnectPort; }
    public void setLastConnectPort(String port) { this.lastConnectPort = notNull(port); }
    public int getLastConnectType() { return lastConnectType; }
    public void setLastConnectType(int type) { this.lastConnectType = type; }
    public HashMap<String, String> getAlreadytryList() { return alreadyTryList; }
    public String getAlreadyTryListString() { return join(alreadyTryList.values()); }
    public ArrayList<String> getConnectList() { return connectList; }
    public String getConnectListString() { return join(connectList); }

    private static String tryKey(String address, String port) {
        // Joins address and port with ':', a null part becoming "", e.g. (a, 8080) gives "a:8080"
        // and (null, 8080) gives ":8080".
        return notNull(address) + ":" + notNull(port);
    }

    public void addAlreadyTryAddress(String address, String port) {
        String key = tryKey(address, port);
        // Key and value are the same string, which getAlreadyTryListString later writes out.
        alreadyTryList.put(key, key);
    }

    public boolean isAlreadyTry(String address, String port) {
        // The pair must match exactly: a tried address with a different port counts as not tried.
        return alreadyTryList.containsKey(tryKey(address, port));
    }

    public void cleanAlreadyConnectList() {
        // Clears only the try list; cleanLoginRelatedList also clears connectList, and
        // resetLastConnectionInfo also resets the last address, port and type.
        alreadyTryList.clear();
    }

    public void cleanLoginRelatedList() {
        alreadyTryList.clear();
        connectList.clear();
    }

    public void resetLastConnectionInfo() {
        lastConnectAddr = "";
        lastConnectPort = "";
        lastConnectType = -1;
        cleanLoginRelatedList();
    }

    // Device
    public String getFWversion() { return fwVersion; }
    public void setFWversoin(String fwVersion) { this.fwVersion = notNull(fwVersion); }
    public String getFirmwareNumber() { return firmwareNumber; }
    public void setFirmwareNumber(String value) { this.firmwareNumber = notNull(value); }
    public String getFirmwareBuild() { return firmwareBuild; }
    public void setFirmwareBuild(String value) { this.firmwareBuild = notNull(value); }
    public String getMAC0() { return mac0; }
    public void setMAC0(String mac0) { this.mac0 = notNull(mac0); }
    public ArrayList<String> getMacList() { return macList; }
    public void setMacList(ArrayList<String> macList) { this.macList = macList != null ? macList : new ArrayList<String>(); }
    public String getModelName() { return modelName; }
    public void setModelName(String modelName) { this.modelName = notNull(modelName); }
    public String getInternalModelName() { return internalModelName; }
    public void setInternalModelName(String value) { this.internalModelName = notNull(value); }
    public String getDisplayModelName() { return displayModelName; }
    public void setDisplayModelName(String value) { this.displayModelName = notNull(value); }
    public boolean isQGenie() { return isQGenie; }
    public void setIsQGenie(boolean isQGenie) { this.isQGenie = isQGenie; }
    public boolean isQtsHeroServer() { return qtsHeroServer; }
    public void setQtsHeroServer(boolean value) { this.qtsHeroServer = value; }
    public long getHostType() { return hostType; }
    public void setHostType(long hostType) { this.hostType = hostType; }
    public String getFileStationAppVersion() { return fileStationAppVersion; }
    public void setFileStationAppVersion(String value) { this.fileStationAppVersion = notNull(value); }
    public String getQsyncVersion() { return qsyncVersion; }
    public void setQsyncVersion(String value) { this.qsyncVersion = notNull(value); }
    public long getFunctionBit() { return functionBit; }
    public void setFunctionBit(long functionBit) { this.functionBit = functionBit; }

    /** True when the NAS reported every one of the given function bits. */
    public boolean isSupport(long[] bits) {
        // Null gives false, while an empty array passes because the loop never runs.
        if (bits == null) {
            return false;
        }
        for (long bit : bits) {
            // Every bit of each entry must be set: with functionBit 5, bits {1, 4} pass, {2}
            // fails, and {3} fails since 5 & 3 is 1; an entry of 0 always passes.
            if ((functionBit & bit) != bit) {
                return false;
            }
        }
        return true;
    }

    public boolean isUnknownDomainIP() { return unknownDomainIP; }
    public void setUnknownDomainIP(boolean value) { this.unknownDomainIP = value; }
    public boolean isSystemCmdProcessFailed() { return systemCmdProcessFailed; }
    public void setSystemCmdProcessFailed(boolean value) { this.systemCmdProcessFailed = value; }
    public boolean isUserHome() { return userHome; }
    public void setUserHome(boolean userHome) { this.userHome = userHome; }
    public boolean isSupportSleepMode() { return isSupportSleepMode; }
    public void setIsSupportSleepMode(boolean value) { this.isSupportSleepMode = value; }
    public boolean isCheckFileSystemRemind() { return checkFileSystemRemind; }
    public void setCheckFileSystemRemind(boolean value) { this.checkFileSystemRemind = value; }
    public boolean isRecycle() { return recycle; }
    public void setRecycle(boolean recycle) { this.recycle = recycle; }
    public boolean isSameNasConfirmSuccess() { return sameNasConfirmSuccess; }
    public void setSameNasConfirmSuccess(boolean value) { this.sameNasConfirmSuccess = value; }
    /** Battery level in percent of a portable device; -1 for a NAS on mains power. */
    public int getBattery() { return battery; }
    public void setBattery(int battery) { this.battery = battery; }
    public boolean isCharging() { return charging; }
    public void setCharging(boolean charging) { this.charging = charging; }
    public boolean getIsDemoSite() { return isDemoSite; }
    public boolean getIsConfigured() { return isConfigured; }
    public void setIsConfigured(boolean value) { this.isConfigured = value; }
    public boolean isDeviceWiped() { return deviceWiped; }
    public boolean isNewServer() { return isNewServer; }
    public void setIsNewServer(boolean value) { this.isNewServer = value; }

    /** Same NAS when either side has no MAC address yet, or both have the same one. */
    public boolean hasEmptyOrSameMacAddress(QCL_Server other) {
        if (other == null) {
            return false;
        }
        // Either side empty counts as a match and the compare ignores case, so "" against "AA" and
        // "aa" against "AA" both give true.
        return mac0.isEmpty() || other.getMAC0().isEmpty() || mac0.equalsIgnoreCase(other.getMAC0());
    }

    /** Same NAS when either side has no cloud link name, or both have the same one. */
    public boolean hasSameCloudLinkName(QCL_Server other) {
        if (other == null) {
            return false;
        }
        // Same rule as the MAC test: empty on either side, or equal ignoring case, gives true.
        return mycloudnas.isEmpty() || other.getMycloudnas().isEmpty() || mycloudnas.equalsIgnoreCase(other.getMycloudnas());
    }

    // Pairing
    public int getPairStatus() { return pairStatus; }
    public void setPairStatus(int pairStatus) { this.pairStatus = pairStatus; }
    public int getUnpairStatus() { return unpairStatus; }
    public void setUnpairStatus(int unpairStatus) { this.unpairStatus = unpairStatus; }
    public boolean isNeedToUpdatePairAtNextLogin() { return needToUpdatePairAtNextLogin; }
    public void setNeedToUpdatePairAtNextLogin(boolean value) { this.needToUpdatePairAtNextLogin = value; }
    public boolean isQsyncFolderEnable() { return qsyncFolderEnable; }
    public void setQsyncFolderEnable(boolean value) { this.qsyncFolderEnable = value; }

    // Uploads and special roles
    public int getSongCacheNumber() { return songCacheNumber; }
    public boolean isEnableAutoUpload() { return enableAutoUpload; }
    public void setEnableAutoUpload(boolean value) { this.enableAutoUpload = value; }
    public String getPhotoAutoUploadPath() { return photoAutoUploadPath; }
    public void setPhotoAutoUploadPath(String path) { this.photoAutoUploadPath = notNull(path); }
    public String getPhotoAutoUploadDisplayPath() { return photoAutoUploadDisplayPath; }
    public void setPhotoAutoUploadDisplayPath(String path) { this.photoAutoUploadDisplayPath = notNull(path); }

    /** The upload folder as shown to the user: its display form when one was saved. */
    public String getDisplayPhotoAutoUploadPath() {
        // With display "" and path "/Multimedia" the result is "/Multimedia"; a non-empty display
        // path wins over the path.
        return photoAutoUploadDisplayPath.isEmpty() ? photoAutoUploadPath : photoAutoUploadDisplayPath;
    }

    /** Camera uploads go to the user's sync folder on the NAS. */
    public String getQsyncDefaultCameraUploadPath() {
        return "/home/.Qsync/Camera Uploads";
    }

    /** A portable (QGenie) device has no home folder; camera uploads go to its public share. */
    public String getQGenieQsyncDefaultCameraUploadPath() {
        return "/Public/Camera Uploads";
    }

    public boolean isMonitorFolderServer() { return monitorFolderServer; }
    public void setMonitorFolderServer(boolean value) { this.monitorFolderServer = value; }
    public String getMonitorFolderUploadPath() { return monitorFolderUploadPath; }
    public void setMonitorFolderUploadPath(String path) { this.monitorFolderUploadPath = notNull(path); }
    public String getMonitorFolderUploadDisplayPath() { return monitorFolderUploadDisplayPath; }
    public void setMonitorFolderUploadDisplayPath(String path) { this.monitorFolderUploadDisplayPath = notNull(path); }
    public boolean isOpeninServer() { return openinServer; }
    public void setOpeninServer(boolean value) { this.openinServer = value; }
    public String getOpeninUploadPath() { return openinUploadPath; }
    public void setOpeninUploadPath(String path) { this.openinUploadPath = notNull(path); }
    public String getOpeninUploadDisplayPath() { return openinUploadDisplayPath; }
    public void setOpeninUploadDisplayPath(String path) { this.openinUploadDisplayPath = notNull(path); }
    public boolean isTVRemoteServer() { return tvRemoteServer; }
    public void setTVRemoteServer(boolean value) { this.tvRemoteServer = value; }

    /** The TV remote server that a TAS device adds for the NAS it runs beside. */
    public boolean isTVRemoteByAuto() {
        // Needs both the flag and a host exactly equal to QTS_HOST; a TV remote server with any
        // other host gives false.
        return tvRemoteServer && QTS_HOST.equals(host);
    }

    // Cloud account
    public String getQid() { return qid; }
    public void setQid(String qid) { this.qid = notNull(qid); }
    public String getDeviceId() { return deviceId; }
    public void setDeviceId(String deviceId) { this.deviceId = notNull(deviceId); }
    public int getCloudDeviceBelongType() { return cloudDeviceBelongType; }
    public void setCloudDeviceBelongType(int type) { this.cloudDeviceBelongType = type; }

    public void resetQIDInfo() {
        // Puts the cloud account fields back to their initial values: two empty strings and -1.
        qid = "";
        deviceId = "";
        cloudDeviceBelongType = -1;
    }

    // Metadata
    public void setMetaData(HashMap<String, Object> metaData) { this.metaData = metaData != null ? metaData : new HashMap<String, Object>(); }

    /** The metadata map serialized for the BLOB column. */
    public byte[] getBytesFromMetaData() {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            // Java serialization writes the HashMap and every value in it, so each value must be
            // Serializable; otherwise writeObject throws, the catch logs it and an empty array
            // comes back.
            oos.writeObject(metaData);
            // Closing flushes the object stream's buffer into bos; calling toByteArray before that
            // could miss the last bytes.
            oos.close();
            return bos.toByteArray();
        } catch (Exception e) {
            DebugLog.log(e);
            return new byte[0];
        }
    }
}
