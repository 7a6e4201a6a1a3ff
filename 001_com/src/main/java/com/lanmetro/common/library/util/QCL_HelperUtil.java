package com.lanmetro.common.library.util;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import com.lanmetro.common.library.datastruct.QCL_RedirectInfo;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.qdk.qtsudp.QtsUdpRemoteNAS;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Small helpers shared by the apps: times, language, files, the app's package name. */
public class QCL_HelperUtil {
    /** The format in which the app stores and shows times. */
    public static final String DATE_TIME_FORMAT = "yyyy/MM/dd HH:mm:ss";

    /** The package the app runs as; the databases and links are chosen by it. The pro sync app goes as the sync app. */
    public static String getVlinkAppPackageName(Context context) {
        String name = context == null ? "" : context.getPackageName();
        return name.equalsIgnoreCase("com.zendavel.qsyncpro") ? "com.zendavel.qsync" : name;
    }

    /** The device language for the maker's web pages: "en", "de", ... and "zh-tw" / "zh-cn" for Chinese. */
    public static String getLanguageString() {
        return getLanguageString(false);
    }

    /** With withRegion the country always follows the language ("en-us"). */
    public static String getLanguageString(boolean withRegion) {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage().toLowerCase(Locale.US);
        String country = locale.getCountry().toLowerCase(Locale.US);
        if ((withRegion || language.equals("zh")) && !country.isEmpty()) {
            return language + "-" + country;
        }
        return language;
    }

    /** Case-insensitive order; null sorts first. */
    public static int compareString(String s1, String s2) {
        if (s1 == null || s2 == null) {
            return s1 == null ? (s2 == null ? 0 : -1) : 1;
        }
        return s1.compareToIgnoreCase(s2);
    }

    public static String getDateTimeNow() {
        return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US).format(new Date());
    }

    /** The time now in UTC, in DATE_TIME_FORMAT. */
    public static String getUTCDateTimeNow() {
        SimpleDateFormat format = new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /** Milliseconds since 1970 of a time in the given format; 0 when it doesn't parse. */
    public static long transferDataTimeToTimestamp(SimpleDateFormat format, String dateTime) {
        if (format == null || dateTime == null) {
            return 0;
        }
        try {
            Date date = format.parse(dateTime);
            return date != null ? date.getTime() : 0;
        } catch (ParseException e) {
            return 0;
        }
    }

    /** Milliseconds since 1970 as local time in DATE_TIME_FORMAT. */
    public static String transferTimeFormat(long timeMillis) {
        return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.getDefault()).format(new Date(timeMillis));
    }

    /**
     * A stored time as local time: a number is milliseconds since 1970, any other text a UTC time
     * as getUTCDateTimeNow writes it ('-' or '/' between the date parts). Unknown text comes back
     * as it was.
     */
    public static String transferTimeFormat(String time) {
        if (time == null || time.trim().isEmpty()) {
            return "";
        }
        String value = time.trim();
        if (value.matches("\\d+")) {
            return transferTimeFormat(Long.parseLong(value));
        }
        SimpleDateFormat utc = new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        long millis = transferDataTimeToTimestamp(utc, value.replace('-', '/'));
        return millis == 0 ? time : transferTimeFormat(millis);
    }

    public static void toastMessage(final Activity activity, final String message, final int duration) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, duration).show();
            }
        });
    }

    /** Deletes a file, or a folder with everything in it. */
    public static boolean deleteFileRecursive(QCL_File file) {
        if (file == null) {
            return false;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFileRecursive(child instanceof QCL_File ? (QCL_File) child : new QCL_File(file.getContext(), child.getPath()));
                }
            }
        }
        return file.delete();
    }

    /** Downloads url into file (kept when it exists, unless overwrite). True when the file is there. */
    public static boolean getFileFromServer(File file, String url, boolean overwrite) {
        if (file == null || url == null || url.isEmpty()) {
            return false;
        }
        if (file.exists() && !overwrite) {
            return true;
        }
        HttpURLConnection connection = null;
        File temp = new File(file.getPath() + ".part");
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            try (InputStream in = connection.getInputStream()) {
                FileUtils.copyInputStreamToFile(in, temp);
            }
            return temp.renameTo(file);
        } catch (Exception e) {
            DebugLog.log(e);
            temp.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Asks url. When the NAS answers with a redirect that the connection does not follow itself
     * (to https, as a NAS that forces SSL does, or to another address or port), that address and
     * port; else null, and the connection's answer can be read as usual.
     */
    public static QCL_RedirectInfo getRedirectAddress(HttpURLConnection connection, String url) {
        if (connection == null || url == null) {
            return null;
        }
        try {
            int code = connection.getResponseCode();
            if (code < 300 || code > 399) {
                return null;
            }
            String location = connection.getHeaderField("Location");
            if (location == null || location.isEmpty()) {
                return null;
            }
            Uri target = Uri.parse(new URL(new URL(url), location).toString());
            Uri source = Uri.parse(url);
            int port = target.getPort() != -1 ? target.getPort() : ("https".equalsIgnoreCase(target.getScheme()) ? 443 : 80);
            int sourcePort = source.getPort() != -1 ? source.getPort() : ("https".equalsIgnoreCase(source.getScheme()) ? 443 : 80);
            if (target.getHost() == null || (target.getHost().equalsIgnoreCase(source.getHost()) && port == sourcePort
                    && "http".equalsIgnoreCase(target.getScheme()))) {
                return null;
            }
            return new QCL_RedirectInfo(target.getHost(), String.valueOf(port));
        } catch (Exception e) {
            DebugLog.log(e);
            return null;
        }
    }

    /** A server to log in to, made from a search answer. */
    public static QCL_Server convertServerInfo(QtsUdpRemoteNAS nas) {
        QCL_Server server = new QCL_Server();
        if (nas == null) {
            return server;
        }
        server.setName(nas.getServerName());
        server.setHost(nas.getIpAddress());
        server.getLocalIP().put(nas.getIpAddress(), nas.getIpAddress());
        server.setSystemPort(nas.getSystemPort());
        server.setSystemSSLPort(nas.getSecureSystemPort());
        server.setWebPort(nas.getWebServerPort());
        server.setWebSSLPort(nas.getSecureWebServerPort());
        boolean useSSL = nas.isForceSSL() && !"-1".equals(nas.getSecureSystemPort());
        server.setSSL(useSSL ? "1" : "0");
        server.setPort(useSSL ? nas.getSecureSystemPort() : nas.getSystemPort());
        server.setInternalHttpPort(parsePort(nas.getSystemPort()));
        server.setInternalHttpsPort(parsePort(nas.getSecureSystemPort()));
        server.setMAC0(nas.getMacAddress().replace('-', ':'));
        server.setFWversoin(nas.getFirmwareVersion());
        server.setModelName(nas.getModelName());
        server.setInternalModelName(nas.getInternalModelName());
        server.setDisplayModelName(nas.getDisplayModelName());
        server.setMycloudnas(nas.getMycloudnas());
        server.setCuid(nas.getNasCuid());
        server.setIsConfigured(nas.isConfigured());
        return server;
    }

    private static int parsePort(String port) {
        try {
            return Integer.parseInt(port);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
