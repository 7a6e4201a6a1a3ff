/*
 * Static helpers for a NAS client. Region-dependent myQNAPcloud suffixes and port defaults live in
 * mutable static fields, and updateMyqnapcloudDefString rewrites them from the device region;
 * getFullHostName and needTryMyqnapcloudAgain read those fields, so China values apply only after
 * that update has run. Host strings are classified as bare device name, myQNAPcloud name, DDNS,
 * dotted IPv4, private LAN or IPv6, and getFullHostName builds a connectable host from a
 * QCL_Server, which the vlink and same-NAS checks build on. The two checkIsSameNAS overloads
 * compare stored names with values reported at login and return a localized mismatch message. The
 * rest covers server reset, view background recycling, MAC parsing, model-name prefixes and a
 * broadcast.
 */
package com.lanmetro.common.library.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.lanmetro.cerificate.CertificateHelper;
import com.lanmetro.common.library.R;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.datastruct.QCL_DomainIPList;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.startupwizard.QCL_RegionUtil;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.util.HttpRequestSSLUtil;

import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

public class QCL_QNAPCommonResource {
    public static final String MYCLOUDNAS_LOWER_CASE = "mycloudnas";
    public static final String MYQNAPCLOUD_LOWER_CASE = "myqnapcloud";
    /**
     * The dotted form only matches myqnapcloud as a whole middle label, as in "a.myqnapcloud.com";
     * MYQNAPCLOUD_LOWER_CASE above matches the bare word anywhere in a string.
     */
    public static final String MYQNAPCLOUD_LOWER_CASE_CONFIEM = ".myqnapcloud.";
    //global
    public static final String MYQNAPCLOUD_FULL_PATH_GLOBAL = ".myqnapcloud.com";
    public static final String MYQNAPCLOUD_ALPHA_FULL_PATH_GLOBAL = ".alpha-myqnapcloud.com";
    public static final String SYSTEM_PORT_SSL_ON_GLOBAL = "443";
    public static final String SYSTEM_PORT_SSL_OFF_GLOBAL = "8080";
    public static final int SYSTEM_PORT_SSL_ON_GLOBAL_INT = 443;
    public static final int SYSTEM_PORT_SSL_OFF_GLOBAL_INT = 8080;
    //china
    public static final String MYQNAPCLOUD_FULL_PATH_CHINA = ".myqnapcloud.cn";
    public static final String MYQNAPCLOUD_ALPHA_FULL_PATH_CHINA = ".alpha-myqnapcloud.cn";
    public static final String SYSTEM_PORT_SSL_ON_CHINA = "5001";
    public static final String SYSTEM_PORT_SSL_OFF_CHINA = "5000";
    public static final int SYSTEM_PORT_SSL_ON_CHINA_INT = 5001;
    public static final int SYSTEM_PORT_SSL_OFF_CHINA_INT = 5000;
    //def
    public static String MYQNAPCLOUD_FULL_PATH = MYQNAPCLOUD_FULL_PATH_GLOBAL;
    public static String MYQNAPCLOUD_ALPHA_FULL_PATH = MYQNAPCLOUD_ALPHA_FULL_PATH_GLOBAL;
    public static String SYSTEM_PORT_SSL_ON = SYSTEM_PORT_SSL_ON_GLOBAL;
    public static String SYSTEM_PORT_SSL_OFF = SYSTEM_PORT_SSL_OFF_GLOBAL;
    public static int SYSTEM_PORT_SSL_ON_INT = SYSTEM_PORT_SSL_ON_GLOBAL_INT;
    public static int SYSTEM_PORT_SSL_OFF_INT = SYSTEM_PORT_SSL_OFF_GLOBAL_INT;

    /**
     * The retry ports always hold the other region's pair, so they start at China's ports while
     * the defaults are global.
     */
    public static String SYSTEM_PORT_SSL_ON_RETRY = SYSTEM_PORT_SSL_ON_CHINA;
    public static String SYSTEM_PORT_SSL_OFF_RETRY = SYSTEM_PORT_SSL_OFF_CHINA;


    /**
     * Model-name prefixes. The last is uppercase because isQuWakeUpDevice uppercases the name
     * before comparing; the other two are matched against a lowercased name.
     */
    public static final String TYPE_VQTS = "vqts";
    public static final String TYPE_QTSCLOUD = "qtscloud";
    public static final String TYPE_QUWAKEUP="QWU";


    public static String tutkLogPath = "";

    public static void updateMyqnapcloudDefString(Context context) {
        // The region is looked up once, and every field below is picked from that one flag, so the
        // set stays consistent; in China SSL_ON becomes "5001" and SSL_ON_RETRY becomes "443".
        boolean isChinaArea = QCL_RegionUtil.isInChina(context);
        MYQNAPCLOUD_FULL_PATH = (isChinaArea) ? MYQNAPCLOUD_FULL_PATH_CHINA : MYQNAPCLOUD_FULL_PATH_GLOBAL;
        MYQNAPCLOUD_ALPHA_FULL_PATH = (isChinaArea) ? MYQNAPCLOUD_ALPHA_FULL_PATH_CHINA : MYQNAPCLOUD_ALPHA_FULL_PATH_GLOBAL;
        SYSTEM_PORT_SSL_OFF = (isChinaArea) ? SYSTEM_PORT_SSL_OFF_CHINA : SYSTEM_PORT_SSL_OFF_GLOBAL;
        SYSTEM_PORT_SSL_ON = (isChinaArea) ? SYSTEM_PORT_SSL_ON_CHINA : SYSTEM_PORT_SSL_ON_GLOBAL;
        SYSTEM_PORT_SSL_OFF_RETRY = (isChinaArea) ? SYSTEM_PORT_SSL_OFF_GLOBAL : SYSTEM_PORT_SSL_OFF_CHINA;
        SYSTEM_PORT_SSL_ON_RETRY = (isChinaArea) ? SYSTEM_PORT_SSL_ON_GLOBAL : SYSTEM_PORT_SSL_ON_CHINA;
        SYSTEM_PORT_SSL_OFF_INT = (isChinaArea) ? SYSTEM_PORT_SSL_OFF_CHINA_INT : SYSTEM_PORT_SSL_OFF_GLOBAL_INT;
        SYSTEM_PORT_SSL_ON_INT = (isChinaArea) ? SYSTEM_PORT_SSL_ON_CHINA_INT : SYSTEM_PORT_SSL_ON_GLOBAL_INT;
    }

    public static String getHintPortText(@NonNull Context context, boolean isSSLON) {
        // Reads the region directly instead of the static fields, so the hint is right even if
        // updateMyqnapcloudDefString has not run yet.
        boolean isChinaArea = QCL_RegionUtil.isInChina(context);
        String hintPort = context.getString(R.string.hint_port);
        if (isChinaArea) {
            // Only the text "8080" inside the resource is replaced. In China, SSL on gives "5001"
            // and SSL off gives "5000"; a resource string without "8080" comes back unchanged.
            hintPort = hintPort.replace(SYSTEM_PORT_SSL_OFF_GLOBAL, (isSSLON) ? SYSTEM_PORT_SSL_ON_CHINA : SYSTEM_PORT_SSL_OFF_CHINA);
        } else {
            // Outside China with SSL off, the resource text already shows the right port and is
            // returned as is.
            hintPort = (isSSLON) ? hintPort.replace(SYSTEM_PORT_SSL_OFF_GLOBAL, SYSTEM_PORT_SSL_ON_GLOBAL) : hintPort;
        }
        return hintPort;
    }

    public static String getAvailableCacheDirPath(Context context) {
        // Returns "" when the context is null or neither cache directory is available; external
        // storage is preferred over internal.
        String cachePath = "";
        if (context != null) {
            if (context.getExternalCacheDir() != null) {
                cachePath = context.getExternalCacheDir().toString();
            } else if (context.getCacheDir() != null) {
                cachePath = context.getCacheDir().toString();
            }
        }

        return cachePath;
    }

    public static boolean isESNAS(String dev_name) {
        if (dev_name == null || dev_name.isEmpty()) {
            return false;
        } else if (dev_name.toLowerCase().startsWith("es")) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isQboat(String dev_name) {
        if (dev_name == null || dev_name.isEmpty()) {
            return false;
        } else if (dev_name.toLowerCase().startsWith("qb")) {
            return true;
        } else {
            return false;
        }
    }

    public static String getMyqnapcloudFromList(ArrayList<String> ddnsList) {
        if (ddnsList == null || ddnsList.size() == 0) {
            return null;
        }
        // Returns the first entry with the dotted myqnapcloud label. The test is case-sensitive
        // here, unlike checkIsMyQNAPcloud, so "NAS.MYQNAPCLOUD.COM" is not picked.
        for (String ddns : ddnsList) {
            if (ddns.contains(QCL_QNAPCommonResource.MYQNAPCLOUD_LOWER_CASE_CONFIEM)) {
                return ddns;
            }
        }
        return null;
    }

    //compares the device name part (before the first dot) of two myQNAPcloud host names
    public static boolean isDeviceNameTheSame(String old_device_name, String new_device_name) {
        if (old_device_name == null || old_device_name.isEmpty()) {
            return false;
        } else if (new_device_name == null || new_device_name.isEmpty()) {
            return false;
        }

        // Hosts without the myQNAPcloud label both map to "", so two such hosts compare as the
        // same device name.
        String device_name1 = getMyqnapcloudDeviceName(old_device_name);
        String device_name2 = getMyqnapcloudDeviceName(new_device_name);
        if (device_name1.equalsIgnoreCase(device_name2)) {
            return true;
        }
        return false;
    }

    //example format
    //custom.123456.myqnapcloud.com
    public static String getMyqnapcloudDeviceName(String full_host_name) {
        if (full_host_name == null || full_host_name.isEmpty()) {
            return "";
        }
        String temp = full_host_name.toLowerCase();
        // Hosts without the dotted label return "". Otherwise the lowercased first label is
        // returned: "Custom.123456.myqnapcloud.com" gives "custom".
        if (temp.contains(MYQNAPCLOUD_LOWER_CASE_CONFIEM)) {
            int end = temp.indexOf(".");
            if (end == -1) {
                return "";
            } else {
                return temp.substring(0, end);
            }

        }

        return "";
    }

    //a bare device name or a myQNAPcloud host that differs from the full host needs another try
    public static boolean needTryMyqnapcloudAgain(String host, String full_host) {
        if (host == null || host.isEmpty()) {
            return false;
        } else if (full_host == null || full_host.isEmpty()) {
            return false;
        }
        // A bare name gets the current region suffix before comparing: host "nas1" against
        // "nas1.myqnapcloud.com" gives false globally but true in China, where the suffix is
        // ".myqnapcloud.cn".
        if (host.indexOf(".") == -1) {
            String temp = host + MYQNAPCLOUD_FULL_PATH;
            if (!temp.equalsIgnoreCase(full_host)) {
                return true;
            }
        } else if (host.contains(MYQNAPCLOUD_LOWER_CASE_CONFIEM)) {
            if (host.equalsIgnoreCase(full_host)) {
                return false;
            } else {
                return true;
            }
        }

        return false;
    }

    public static boolean canAppendMyqnapcloud(String host) {
        if (host == null || host.isEmpty()) {
            return false;
        }

        int index = host.indexOf(".");
        int colonIndex = host.indexOf(":");
        if (index == -1 && colonIndex == -1) {
            return true;
        }
        return false;
    }

    public static boolean isIPV6(String host) {
        if (host == null || host.isEmpty()) {
            return false;
        }

        // Any colon counts, so a string such as "nas:8080" is classed the same way as an IPv6
        // literal.
        int index = host.indexOf(":");
        return index > -1;
    }

    public static String appendIPV6(String host) {
        if (host == null || host.isEmpty()) {
            return "";
        }

        String result = host;
        // Adds only the missing bracket on each side: "fe80::1" becomes "[fe80::1]", and
        // "[fe80::1]" stays as is; non-IPv6 hosts are returned unchanged.
        if (isIPV6(host)) {
            if (!host.startsWith("[")) {
                result = "[" + result;
            }
            if (!host.endsWith("]")) {
                result = result + "]";
            }
        }
        return result;
    }

    /*
    host may be an IP, a device name, a DDNS / myQNAPcloud name or an IPv6 address;
    a device name gets the myQNAPcloud suffix and an IPv6 address gets brackets
     */
    public static String getFullHostName(QCL_Server server) {
        if (server == null) {
            return "";
        }
        if (server.getHost().isEmpty()) {
            return "";
        }

        String full_host = server.getHost();
        if (full_host.isEmpty()) {
            return "";
        }

        // The raw host is returned untouched only when the device is a TAS device and the server
        // is a TV remote found automatically; in every other case the suffix or brackets apply.
        if (!QCL_BoxServerUtil.isTASDevice() || !server.isTVRemoteByAuto()) {
            if (canAppendMyqnapcloud(full_host)) {
                // Uses the current region suffix, so "nas1" becomes "nas1.myqnapcloud.com"
                // globally and "nas1.myqnapcloud.cn" in China.
                full_host = server.getHost() + MYQNAPCLOUD_FULL_PATH;
            } else if (isIPV6(full_host)) {
                full_host = appendIPV6(server.getHost());
            }
        }

        return full_host;
    }

    //vlink host name: the full host name or mycloudnas, whichever contains myqnapcloud
    public static String getVlinkHostName(QCL_Server server) {
        if (server == null) {
            return "";
        }
        // Returns "" early only when both host and mycloudnas are empty; one filled field is
        // enough to go on.
        if (server.getHost().isEmpty() && server.getMycloudnas().isEmpty()) {
            return "";
        }

        String vlink_host_name = getFullHostName(server);
        // The full host is kept if it contains "myqnapcloud" anywhere; otherwise the stored
        // mycloudnas is used if it contains the word, else the result is "".
        if (vlink_host_name == null || vlink_host_name.isEmpty() || !checkHasQNAPcloudName(vlink_host_name)) {
            if (server.getMycloudnas() == null || server.getMycloudnas().isEmpty()) {
                vlink_host_name = "";
            } else if (server.getMycloudnas().toLowerCase().contains(QCL_QNAPCommonResource.MYQNAPCLOUD_LOWER_CASE)) {
                vlink_host_name = server.getMycloudnas();
            } else {
                vlink_host_name = "";
            }
        }
        return vlink_host_name;
    }

    //vlink host name with the myQNAPcloud domain suffix (.com / .cn / alpha) removed
    public static String getVlinkHostNameWithoutMyQnapCloud(QCL_Server server) {
        if (server == null) {
            return "";
        }
        if (server.getHost().isEmpty() && server.getMycloudnas().isEmpty()) {
            return "";
        }

        String vlink_host_name = getFullHostName(server);
        // Picks the host by the same rule as getVlinkHostName, written out inline.
        if (vlink_host_name == null || vlink_host_name.isEmpty() || !vlink_host_name.toLowerCase().contains(QCL_QNAPCommonResource.MYQNAPCLOUD_LOWER_CASE)) {
            if (server.getMycloudnas() == null || server.getMycloudnas().isEmpty()) {
                vlink_host_name = "";
            } else if (server.getMycloudnas().toLowerCase().contains(QCL_QNAPCommonResource.MYQNAPCLOUD_LOWER_CASE)) {
                vlink_host_name = server.getMycloudnas();
            } else {
                vlink_host_name = "";
            }
        }

        String postFix = "";
        final String vlink_host_name_temp = vlink_host_name.toLowerCase();
        // ".alpha-myqnapcloud.com" does not contain ".myqnapcloud.com" because a hyphen comes
        // before the word, so the four suffix checks cannot match the same host.
        if (vlink_host_name_temp.contains(QCL_QNAPCommonResource.MYQNAPCLOUD_FULL_PATH_GLOBAL)) {
            postFix = QCL_QNAPCommonResource.MYQNAPCLOUD_FULL_PATH_GLOBAL;
        } else if (vlink_host_name_temp.contains(QCL_QNAPCommonResource.MYQNAPCLOUD_FULL_PATH_CHINA)) {
            postFix = QCL_QNAPCommonResource.MYQNAPCLOUD_FULL_PATH_CHINA;
        } else if (vlink_host_name_temp.contains(QCL_QNAPCommonResource.MYQNAPCLOUD_ALPHA_FULL_PATH_GLOBAL)) {
            postFix = QCL_QNAPCommonResource.MYQNAPCLOUD_ALPHA_FULL_PATH_GLOBAL;
        } else if (vlink_host_name_temp.contains(QCL_QNAPCommonResource.MYQNAPCLOUD_ALPHA_FULL_PATH_CHINA)) {
            postFix = QCL_QNAPCommonResource.MYQNAPCLOUD_ALPHA_FULL_PATH_CHINA;
        }

        String pureHostName = "";
        if (!postFix.isEmpty()) {
            // Cuts at the last occurrence of the suffix: "nas1.myqnapcloud.com" gives "nas1", and
            // "custom.123456.myqnapcloud.cn" gives "custom.123456". Hosts with no known suffix are
            // returned whole.
            pureHostName = vlink_host_name.substring(0, vlink_host_name.lastIndexOf(postFix));
            return pureHostName;
        } else {
            return vlink_host_name;
        }
    }

    //host欄位是device name，而非DDNS或是IP
    public static boolean checkHostIsDeviceName(QCL_Server server) {
        if (server == null) {
            return false;
        }
        if (server.getHost().isEmpty()) {
            return false;
        }

        String host = server.getHost();
        if (host.isEmpty()) {
            return false;
        } else {
            // Any host with no dot counts as a device name, including an IPv6 literal such as
            // "fe80::1".
            if (host.indexOf(".") == -1) {
                return true;
            }
        }

        return false;
    }

    //例子
    //ABCDEOPQRSTUVWXYZ123.ddns.net
    //xxxxxxxxxx.myqnapcloud.com。 -> 這個難判斷，檢查一下
    public static boolean checkIsDDNS(String host) {
        if (host == null || host.isEmpty()) {
            return false;
        }

        // myQNAPcloud names are excluded first, so a DDNS result always means a third-party or
        // self-hosted domain.
        if (checkIsMyQNAPcloud(host)) {
            return false;
        }

        // A leading or trailing dot is rejected, so the example ending in a dot is not taken as
        // DDNS.
        if (host.charAt(0) == '.' || host.charAt(host.length() - 1) == '.') {
            return false;
        }

        if (host.indexOf(".") == -1) {
            return false;
        }

        boolean has_vocabulary = false;
        for (int i = 0; i < host.length(); i++) {
            if ((host.charAt(i) >= 'A' && host.charAt(i) <= 'Z') || (host.charAt(i) >= 'a' && host.charAt(i) <= 'z')) {
                has_vocabulary = true;
                break;
            }
        }
        return has_vocabulary;
    }

    //例子
    //1.1.1.1
    public static boolean checkIsLanExternalIP(String host) {
        if (host == null || host.isEmpty()) {
            return false;
        } else if (countOccurrences(host, ".") != 3) {
            return false;
        }

        if (host.charAt(0) == ' ' || host.charAt(host.length() - 1) == ' ') {
            return false;
        }

        // Always starts true here, because empty input has already returned.
        boolean is_external = host.isEmpty() ? false : true;
        for (int i = 0; i < host.length(); i++) {
            if ((host.charAt(i) >= '0' && host.charAt(i) <= '9') || (host.charAt(i) == '.')) {
                continue;
            } else {
                is_external = false;
                break;
            }
        }
        return is_external;
    }

    //例子
    //192.168.111.1
    public static boolean checkIsLanIP(String host) {
        boolean result = false;
        if (!checkIsLanExternalIP(host)) {
            return result;
        }

        // Split drops trailing empty parts, so "1.2.3." gives three parts and stays false; an
        // empty inner part such as in "10..0.1" is read as 0 below.
        String[] ips = host.split("\\.");


        if (ips.length == 4) {
            int second4Number = 0;
            int previousNumber = 0;
            for (int i = 0; i < 4; i++) {
                int number = (ips[i] == null || ips[i].isEmpty()) ? 0 : Integer.parseInt(ips[i]);
                if (number >= 0 && number <= 255) {
                    if (i == 0) {
                        previousNumber = number;
                    } else if (i == 1) {
                        second4Number = number;
                    }

                    if (previousNumber == 10) {
                        result = true;
                    } else if (previousNumber == 172 && (second4Number >= 16 && second4Number <= 31)) {
                        result = true;
                    } else if (previousNumber == 192 && second4Number == 168) {
                        result = true;
                    }
                } else {
                    result = false;
                    break;
                }
            }

        }

        return result;
    }

    public static int countOccurrences(String str, String subStr) {
        int count = 0;
        int fromIndex = 0;

        while (true) {
            int index = str.indexOf(subStr, fromIndex);
            if (index == -1) {
                break;
            }
            count++;
            // Jumps past each match, so matches are counted without overlap: "a..b" counts 2 dots.
            fromIndex = index + subStr.length();
        }

        return count;
    }

    public static boolean checkIsMyQNAPcloud(String host) {
        if (host == null || host.isEmpty()) {
            return false;
        }
        host = host.toLowerCase();

        // Needs the dotted label; checkHasQNAPcloudName below accepts the bare word anywhere.
        return host.contains(MYQNAPCLOUD_LOWER_CASE_CONFIEM);
    }

    public static boolean checkHasQNAPcloudName(String host) {
        if (host == null || host.isEmpty()) {
            return false;
        }

        host = host.toLowerCase();

        return host.contains(MYQNAPCLOUD_LOWER_CASE);
    }

    @SuppressLint("DefaultLocale")
    public static boolean checkIPTheSame(String ip1, String ip2) {
        // Two empty strings match, one empty against one filled does not, and null never matches;
        // otherwise the comparison ignores case.
        if (ip1 == null || ip2 == null) {
            return false;
        } else if (ip1.isEmpty() && ip2.isEmpty()) {
            return true;
        } else if (!ip1.isEmpty() && !ip2.isEmpty() && ip1.toLowerCase().equals(ip2.toLowerCase())) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean checkTwoAddressIsTheSame(String address1, String address2) {
        // Unlike checkIPTheSame, an empty address on either side counts as a match, as there is
        // nothing to compare.
        if (address1 == null || address2 == null) {
            return false;
        } else if (address1.isEmpty() || address2.isEmpty()) {
            return true;
        } else if (address1.toLowerCase().equals(address2.toLowerCase())) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean checkTwoAddressListIsTheSame(ArrayList<String> addressList1, ArrayList<String> addressList2) {
        // A null or empty list on either side counts as a match. Otherwise one shared entry,
        // ignoring case, is enough: ["a.ddns.net","b"] against ["B"] gives true.
        if (addressList1 == null || addressList2 == null) {
            return true;
        } else if (addressList1.isEmpty() || addressList2.isEmpty()) {
            return true;
        } else {
            for (String item1 : addressList1) {
                for (String item2 : addressList2) {
                    if (item1.equalsIgnoreCase(item2)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }


    /*
    檢查是否是同一個myqnapcloud或是ddns，
    如果是自架DDNS，就不用檢查
    */
    public static String checkIsSameNAS(Context context, QCL_Server server, String[] domainIPArray) {
        // Returns "" when nothing conflicts. Otherwise it returns R.string.login_wrong_nas
        // formatted with "myQNAPcloud", "DDNS" or both joined by a newline. Only elements 1 (the
        // reported myQNAPcloud name) and 2 (the DDNS string) are read, so the array needs at least
        // three elements.
        String unmatchedList = "";
        if (server == null) {
            return unmatchedList;
        }
        final String FW_VERSION_THRESHOLD = "4.0.0";
        // The myQNAPcloud comparison runs only when the firmware version passes validNASFWversion
        // against "4.0.0".
        if (QCL_FirmwareParserUtil.validNASFWversion(FW_VERSION_THRESHOLD, server.getFWversion())) {//只有4.0.0以上的FW才有此功能
            if (domainIPArray[1] != null) {
                // Skipped when the NAS reported an empty name and no earlier same-NAS confirmation
                // exists; after a confirmation, an empty report against a stored name counts as a
                // mismatch.
                if (server.isSameNasConfirmSuccess() || !domainIPArray[1].isEmpty()) {
                    // With no stored mycloudnas, the full host is compared, but only when it is
                    // itself a myQNAPcloud name; otherwise the stored mycloudnas is compared
                    // directly.
                    if (server.getMycloudnas().isEmpty()) {
                        String originalMyQnapcloud = getFullHostName(server);
                        if (QCL_QNAPCommonResource.checkIsMyQNAPcloud(originalMyQnapcloud)) {
                            if (!QCL_QNAPCommonResource.checkIPTheSame(originalMyQnapcloud, domainIPArray[1])) {
                                unmatchedList = "myQNAPcloud";
                            }
                        }
                    } else {
                        if (!QCL_QNAPCommonResource.checkIPTheSame(server.getMycloudnas(), domainIPArray[1])) {
                            unmatchedList = "myQNAPcloud";
                        }
                    }

                }
            }
        }

        // The DDNS check depends only on isUnknownDomainIP, not on the firmware gate above.
        if (!server.isUnknownDomainIP()) {//舊FW(不支援此功能的)NAS host name本身就是myqnapcloud或DDNS，不用再檢查
            if (domainIPArray[2] != null) {
                // The reported string is turned into a list by the server before comparing, so an
                // empty list on either side passes.
                if (!QCL_QNAPCommonResource.checkTwoAddressListIsTheSame(server.getDdnsList(), server.converStringToStringList(domainIPArray[2]))) {
                    if (!unmatchedList.isEmpty()) {
                        unmatchedList += "\n";
                    }
                    unmatchedList += "DDNS";
                }
            }
        }

        if (!unmatchedList.isEmpty()) {
            unmatchedList = context.getResources().getString(R.string.login_wrong_nas, unmatchedList);
        }
        return unmatchedList;
    }

    /**
     * Same rules as the array overload, taking the values from QCL_DomainIPList getters; the two
     * overloads must be changed together to agree.
     */
    public static String checkIsSameNAS(Context context, QCL_Server server, QCL_DomainIPList domainIPList) {
        String unmatchedList = "";
        if (server == null) {
            return unmatchedList;
        }
        final String FW_VERSION_THRESHOLD = "4.0.0";
        if (QCL_FirmwareParserUtil.validNASFWversion(FW_VERSION_THRESHOLD, server.getFWversion())) {//只有4.0.0以上的FW才有此功能
            if (domainIPList.getMyCloudNas() != null) {
                if (server.isSameNasConfirmSuccess() || !domainIPList.getMyCloudNas().isEmpty()) {
                    if (server.getMycloudnas().isEmpty()) {
                        String originalMyQnapcloud = getFullHostName(server);
                        if (QCL_QNAPCommonResource.checkIsMyQNAPcloud(originalMyQnapcloud)) {
                            if (!QCL_QNAPCommonResource.checkIPTheSame(originalMyQnapcloud, domainIPList.getMyCloudNas())) {
                                unmatchedList = "myQNAPcloud";
                            }
                        }
                    } else {
                        if (!QCL_QNAPCommonResource.checkIPTheSame(server.getMycloudnas(), domainIPList.getMyCloudNas())) {
                            unmatchedList = "myQNAPcloud";
                        }
                    }

                }
            }
        }

        if (!server.isUnknownDomainIP()) {//舊FW(不支援此功能的)NAS host name本身就是myqnapcloud或DDNS，不用再檢查
            if (domainIPList.getDdnsList() != null) {
                if (!QCL_QNAPCommonResource.checkTwoAddressListIsTheSame(server.getDdnsList(), domainIPList.getDdnsList())) {
                    if (!unmatchedList.isEmpty()) {
                        unmatchedList += "\n";
                    }
                    unmatchedList += "DDNS";
                }
            }
        }

        if (!unmatchedList.isEmpty()) {
            unmatchedList = context.getResources().getString(R.string.login_wrong_nas, unmatchedList);
        }
        return unmatchedList;
    }

    public static QCL_Server cleanSever(QCL_Server server, Context context) {
        // Removes the stored certificate for the original server's unique ID before copying, so
        // the copy cannot reuse it.
        CertificateHelper.removeCertification(server.getUniqueID(), context);
        // The setters below act only on the copy made here; the caller keeps the server object it
        // passed in.
        QCL_Server newServer = new QCL_Server(server);
        newServer.setMAC0("");
        newServer.setCuid("");
        newServer.setModelName("");
        newServer.setFWversoin("");
        newServer.setInternalModelName("");
        newServer.setDisplayModelName("");
        newServer.setIsQGenie(false);
        newServer.setSameNasConfirmSuccess(false);
        newServer.cleanLoginRelatedList();
        newServer.setTVRemoteServer(false);
        return newServer;
    }

    public static void setConnectionInfo(HttpsURLConnection conn, String host, boolean isSSL, Context context) {
        try {
            // Any exception from building or applying the SSL settings is logged and swallowed, so
            // the caller gets no signal and the connection keeps whatever settings it had.
            HttpRequestSSLUtil httpRequestSSLUtil = new HttpRequestSSLUtil(context, host, isSSL);
            httpRequestSSLUtil.setConnectionInfo(conn);
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    public static void setAndRecycleBackground(View targetView, int newBackgroundDrawableID) {
        if (targetView != null) {
            // The old bitmap is recycled before the new resource replaces it, so it must not still
            // be shown by another view.
            recycleBackground(targetView);
            targetView.setBackgroundResource(newBackgroundDrawableID);
        }
    }

    public static void recycleBackground(View targetView) {
        if (targetView == null) {
            return;
        } else if (targetView.getBackground() == null) {
            return;
        }

        try {
            // Only a BitmapDrawable background yields a bitmap; any other drawable type throws
            // ClassCastException, and its callback is detached instead.
            Bitmap oldBackground = ((BitmapDrawable) targetView.getBackground()).getBitmap();
            if (oldBackground != null) {
                // A bitmap that is already recycled is left alone, so calling this twice on the
                // same view does no harm.
                if (!oldBackground.isRecycled()) {
                    oldBackground.recycle();
                }
            }
        } catch (ClassCastException e) {
            targetView.getBackground().setCallback(null);
        }
    }

    public static byte[] getMacBytes(String macAddress) throws IllegalArgumentException {
        byte[] bytes = new byte[6];
        // Accepts ':' or '-' between groups and needs exactly six groups, each parsed as hex;
        // "00:11:22:AA:BB:CC" gives 0, 17, 34, -86, -69, -52 as signed Java bytes.
        String[] hex = macAddress.split("(\\:|\\-)");
        if (hex.length != 6) {
            throw new IllegalArgumentException("Invalid MAC address.");
        }
        try {
            for (int i = 0; i < 6; i++) {
                bytes[i] = (byte) Integer.parseInt(hex[i], 16);
            }
        } catch (NumberFormatException e) {
            // A parse failure is rethrown as IllegalArgumentException, so callers only need to
            // catch that one type.
            throw new IllegalArgumentException("Invalid hex digit in MAC address.");
        }
        return bytes;
    }

    public static boolean isQuWakeUpDevice(QCL_Server server) {
        // A null server or empty model name gives false before the string overload is asked.
        if (null == server || TextUtils.isEmpty(server.getModelName())) {
            return false;
        }
        return isQuWakeUpDevice(server.getModelName());
    }

    public static boolean isQuWakeUpDevice(String modelName) {
        if (TextUtils.isEmpty(modelName)) {
            return false;
        }
        // Uppercased before comparing to "QWU", so "qwu-100" counts.
        return modelName.toUpperCase().startsWith(TYPE_QUWAKEUP);
    }

    public static boolean isQtsCloud(String modelName) {
        if (TextUtils.isEmpty(modelName)) {
            return false;
        }
        return modelName.toLowerCase().startsWith(TYPE_QTSCLOUD);
    }

    public static boolean isVqts(String modelName) {
        if (TextUtils.isEmpty(modelName)) {
            return false;
        }
        return modelName.toLowerCase().startsWith(TYPE_VQTS);
    }

    /**
     * True when the model name starts with either the qtscloud or the vqts prefix, ignoring case.
     */
    public static boolean isNoPhysicalDevice(String modelName) {
        if (TextUtils.isEmpty(modelName)) {
            return false;
        }
        return isQtsCloud(modelName) || isVqts(modelName);
    }

    //Koibot设备专用，发广播停掉唤醒服务
    public static void stopKoibotWackUpService(Context context) {
        try {
            // Returns at once on any other device, so calling this elsewhere is a no-op.
            if (!QCL_AndroidDevice.isKoibotDevice()) {
                return;
            }
            // Sends action "q2w" with extra "message" set to "StopWackUpService"; exceptions are
            // printed and swallowed.
            Intent mMsgIntent = new Intent("q2w");
            mMsgIntent.putExtra("message", "StopWackUpService");
            context.sendBroadcast(mMsgIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
