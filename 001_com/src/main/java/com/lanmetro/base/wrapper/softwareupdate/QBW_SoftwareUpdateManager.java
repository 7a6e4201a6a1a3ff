/*
 * Downloads a release XML file, decides whether a newer build exists that suits this device, and
 * keeps the outcome in static fields for the UI to read later. getSoftwareUpdateStatus(Context,
 * String) runs checkSoftwareUpdateStatus on a new thread and stores its result.
 * checkSoftwareUpdateOrNewFeatureIsShowing then reads that status, mIsValidAndroidVersion and
 * newVersion to choose a dialog. The check binds the XML with Jackson to test the device SDK
 * range, then parses the same text with SAX through QBW_XmlSoftwareReleaseParser to compare
 * versions. The source is a custom site if one was set, otherwise a site chosen by region.
 */
package com.lanmetro.base.wrapper.softwareupdate;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.wrapper.debugver.TestSpecificVersion;
import com.lanmetro.common.library.startupwizard.QCL_RegionUtil;
import com.lanmetro.common.library.util.QCL_CommonFunctions;
import com.lanmetro.common.library.util.QCL_SoftwareUpdateHelper;
import com.lanmetro.debugtools.DebugLog;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class QBW_SoftwareUpdateManager {
    public static final String SOFTWARE_RELEASE_TEST_SITE = "http://192.168.83.240/SoftwareReleaseSSS.xml";
    public static final String SOFTWARE_RELEASE_SITE = "https://update.vendor.example/SoftwareReleaseS.xml";
    public static final String SOFTWARE_RELEASE_SITE_CHINA = "https://update-cn.vendor.example/SoftwareReleaseS.xml";
    public static final String DEBUG_TAG = "[QBW][SOFWARE UPDATE MANAGER]--- ";
    /**
     * Milliseconds, applied by getRequest as both the connect timeout and the per-read timeout.
     */
    public static final int TIMEOUT = 5000;

    /**
     * Jackson binds the public fields directly and ignores getters and setters, so the nested
     * classes need only fields whose names match the XML elements.
     */
    @JsonAutoDetect(
            fieldVisibility = JsonAutoDetect.Visibility.ANY,
            getterVisibility = JsonAutoDetect.Visibility.NONE,
            setterVisibility = JsonAutoDetect.Visibility.NONE)
    public static class SoftwareUpdateInfo {
        public Utility utility;

        public static class Utility {
            /**
             * Repeated application elements sit directly under utility with no wrapping element,
             * and each one becomes an entry of this list.
             */
            @JacksonXmlElementWrapper(useWrapping = false)
            public List<Application> application;

            public static class Application {
                public String applicationName;
                public Platform platform;

                public static class Platform {
                    public String platformName;
                    public Software software;

                    public static class Software {
                        public SystemRequirements systemRequirements;

                        public static class SystemRequirements {
                            /**
                             * Both hold raw element text that isValidAndroidVersion parses as
                             * integers. A non-numeric minimum makes the device count as
                             * compatible, and a non-numeric maximum means no upper bound.
                             */
                            public String androidSDK;
                            public String maxAndroidSDK;
                        }
                    }
                }
            }
        }
    }

    /**
     * Set only when checkSoftwareUpdateStatus returns a download URL. It is "" until then and
     * keeps the value from the last such check.
     */
    private static volatile String newVersion = "";

    public static String getNewVersion() {
        return newVersion;
    }

    public static void setNewVersion(String newVersion) {
        QBW_SoftwareUpdateManager.newVersion = newVersion;
    }

    /**
     * Written by the background thread that getSoftwareUpdateStatus(Context, String) starts. It is
     * "" until that first check finishes.
     */
    private static volatile String softwareUpdateStatus = "";

    public static String getSoftwareUpdateStatus() {
        return softwareUpdateStatus;
    }

    public static void setSoftwareUpdateStatus(String softwareUpdateStatus) {
        QBW_SoftwareUpdateManager.softwareUpdateStatus = softwareUpdateStatus;
    }

    /**
     * Runs the download and both parses synchronously on the calling thread. It returns the first
     * download URL when a newer build lists one, and "0" when no newer build exists or the device
     * SDK is outside the listed range. It returns "2" on any exception, when the parse yields no
     * result, or when a newer build has no usable URL.
     */
    public static String checkSoftwareUpdateStatus(final Context context, final String appName) {
        TestSpecificVersion testSpecificVersion = new TestSpecificVersion(context);
        String [] spec = testSpecificVersion.getTestWeb();
        if(spec != null){
            DebugLog.log("checkSoftwareVersion() called, IS_SW_UPDATE_USE_TEST_WEB:" + spec[0] + ", " + spec[1]);

            // A first value of "1" turns on a custom release site, and an empty second value falls
            // back to the test site constant. The choice is stored statically, so it also applies
            // to every later check in the process.
            if(null != spec[0] && spec[0].equals("1")){
                if(spec[1].isEmpty()){
                    setCustomSoftwareReleaseSite(SOFTWARE_RELEASE_TEST_SITE);
                }else {
                    setCustomSoftwareReleaseSite(spec[1]);
                }
            }

        }else {
            DebugLog.log("checkSoftwareVersion() called, IS_SW_UPDATE_USE_TEST_WEB is null");
        }

        try {
            String softwareUpdateUrl = getDestUrl(context);
            DebugLog.log(DEBUG_TAG + softwareUpdateUrl);

            String result = getRequest(softwareUpdateUrl, context.getApplicationContext());

            DebugLog.log(DEBUG_TAG + result);

            if (result != null) {
                SoftwareUpdateInfo softwareUpdateInfo = null;
                try {
                    // If binding fails, softwareUpdateInfo stays null and isValidAndroidVersion
                    // treats the device as compatible. An empty body then makes the SAX parse
                    // below throw, which ends in "2".
                    softwareUpdateInfo = getXmlObjectMapper().readValue(result, SoftwareUpdateInfo.class);
                } catch (Exception e) {
                    DebugLog.log(e);
                }
                // Kept statically so checkSoftwareUpdateOrNewFeatureIsShowing can hold back the
                // update dialog on devices outside the SDK range.
                mIsValidAndroidVersion = isValidAndroidVersion(context, softwareUpdateInfo);
                if (!mIsValidAndroidVersion) {
                    return "0";
                }

                // The same downloaded text is parsed a second time, here as bytes in the platform
                // default charset, which is UTF-8 on Android.
                ByteArrayInputStream bs = new ByteArrayInputStream(result.getBytes());
                SAXParserFactory factory = SAXParserFactory.newInstance();
                // The release parser matches element local names, which only a namespace-aware parser fills in.
                factory.setNamespaceAware(true);
                // Do not resolve external entities from the downloaded XML
                try {
                    // If the parser rejects these features, the error is only logged and parsing
                    // goes on.
                    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (Exception e) {
                    DebugLog.log(e);
                }
                SAXParser parser = factory.newSAXParser();
                XMLReader xmlreader = parser.getXMLReader();

                if (xmlreader != null) {
                    PackageManager pm = context.getPackageManager();
                    pm.getApplicationInfo(context.getPackageName(), 0);
                    PackageInfo appPInfo = null;
                    try {
                        appPInfo = pm.getPackageInfo(context.getPackageName(), 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        DebugLog.log(e);
                    }

                    QBW_XmlSoftwareReleaseParser xmlhandler = new QBW_XmlSoftwareReleaseParser();
                    // With no application name from the caller, the package name is matched
                    // against applicationName elements instead.
                    if (appName != null && appName.length() > 0) {
                        xmlhandler.setmApplicationName(appName);
                    } else {
                        xmlhandler.setmApplicationName(appPInfo.packageName);
                    }
                    xmlhandler.setmPlatformName("Android");
                    if (appPInfo.versionName.split("\\.", -1).length - 1 > 2) {
                        xmlhandler.setOriVersion(appPInfo.versionName);
                    } else {
                        xmlhandler.setOriVersion(appPInfo.versionName + "." + appPInfo.versionCode);
                    }
                    xmlreader.setContentHandler(xmlhandler);

                    InputSource insource = new InputSource();
                    insource.setByteStream(bs);
                    xmlreader.parse(insource);
                    // Read from the parser's static field, which is null unless some parse in this
                    // process has met a docRoot element. A null result falls through to "2".
                    QBW_XmlSoftwareReleaseResult xmlresult = QBW_XmlSoftwareReleaseParser.getXMLData();
                    if (xmlresult != null) {
                        if (xmlresult.isHasNewVersion()) {
                            if (xmlresult.getDownloadUrlList() != null && xmlresult.getDownloadUrlList().size() > 0 && xmlresult.getDownloadUrlList().get(0).length() > 0) //always get the first element of list
                            {
                                setNewVersion(xmlresult.getNewVersion());
                                return xmlresult.getDownloadUrlList().get(0);
                            } else {
                                return "2";
                            }
                        } else {
                            return "0";
                        }
                    }
                }
            }
            // Reached when the SAX reader is null or no result was produced.
            return "2";
        } catch (Exception e) {
            DebugLog.log(DEBUG_TAG + e);
            return "2";
        }
    }

    /**
     * An empty value means no custom site. Once set, it overrides the region choice in getDestUrl
     * for every later request.
     */
    private static String mCustomSoftwareReleaseSite = "";

    private static String getDestUrl(Context context) {
        if (mCustomSoftwareReleaseSite.length() > 0) {
            return mCustomSoftwareReleaseSite;
        }
        if (QCL_RegionUtil.isInChina(context)) {
            return SOFTWARE_RELEASE_SITE_CHINA;
        }
        return SOFTWARE_RELEASE_SITE;
    }

    /**
     * Never returns null. It returns "" if the connection fails before reading starts, and the
     * lines read so far if reading fails partway. Any occurrence of "https" in the URL selects the
     * HttpsURLConnection branch.
     */
    public static String getRequest(String url, Context context) {
        StringBuilder sb = null;
        try {
            HttpURLConnection conn;
            BufferedReader br;
            if (url.contains("https")) {
                HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
                connection.setUseCaches(false);
                connection.setDoOutput(false);
                connection.setDoInput(true);
                connection.setRequestMethod("GET");
                connection.setConnectTimeout(TIMEOUT);
                connection.setReadTimeout(TIMEOUT);
                connection.connect();
                InputStreamReader isr = new InputStreamReader(connection.getInputStream());
                br = new BufferedReader(isr);
            } else {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setUseCaches(false);
                conn.setDoOutput(false);
                conn.setDoInput(true);
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(TIMEOUT);
                conn.setReadTimeout(TIMEOUT);
                conn.connect();
                DebugLog.log("Connection_response_code" + conn.getResponseCode());
                InputStreamReader isr = new InputStreamReader(conn.getInputStream());
                br = new BufferedReader(isr);
            }


            sb = new StringBuilder();
            String httpStr = "";
            try {
                while ((httpStr = br.readLine()) != null) {
                    // Each line gets a trailing "\n", whatever line ending the server sent.
                    sb.append(httpStr + "\n");
                }
            } finally {
                br.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.log("getRequest failed : " + e);
        }
        if (sb != null) {
            return sb.toString();
        }
        return "";
    }

    /**
     * Shows at most one dialog and returns true when it does. A version of the installed app newer
     * than the stored one takes priority, giving the new-feature dialog. Otherwise it shows the
     * update dialog when automatic updates are on and the stored status holds a URL.
     */
    public static boolean checkSoftwareUpdateOrNewFeatureIsShowing(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo appPInfo = null;
        try {
            appPInfo = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            DebugLog.log(e);
        }
        try {
            DebugLog.log("[SoftUpdate] - mIsValidAndroidVersion:" + mIsValidAndroidVersion);
            String softwareVersion = QCL_SoftwareUpdateHelper.getSoftwareVersion(context);
            String newFeatureVerInfo = appPInfo.versionName;
            // On the first run nothing is stored yet, so the current version is saved and compared
            // with itself, and the feature dialog does not appear.
            if (softwareVersion.length() == 0) {
                QCL_SoftwareUpdateHelper.setSoftwareVersion(context, newFeatureVerInfo);
                softwareVersion = newFeatureVerInfo;
            }
            // Versions are compared numerically, part by part.
            if (newFeatureVerInfo != null && softwareVersion != null && newFeatureVerInfo.length() > 0 && softwareVersion.length() > 0 && QCL_CommonFunctions.compareVersion(newFeatureVerInfo, softwareVersion) > 0) {
                QBU_DialogManagerV2.showSoftwareFeatureDialog(context, appPInfo.versionName);
                return true;
            } else if (QCL_SoftwareUpdateHelper.isAutoSoftwareUpdateEnabled(context) && softwareUpdateStatus != null && softwareUpdateStatus.length() > 0 && softwareUpdateStatus.contains("http") && mIsValidAndroidVersion) {
                QBU_DialogManagerV2.showNewVersionReleaseDialog(context, softwareUpdateStatus, getNewVersion(), true);
                return true;
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return false;
    }

    /**
     * Starts true, and it is written by the background check and read on the UI side, which is why
     * it is volatile.
     */
    private static volatile boolean mIsValidAndroidVersion = true;

    /**
     * Returns true except when an application entry whose name equals the package name has system
     * requirements and the device SDK falls outside them. The first such entry decides.
     */
    private static boolean isValidAndroidVersion(Context context, SoftwareUpdateInfo softwareUpdateInfo) {
        if (softwareUpdateInfo == null) {
            DebugLog.log("[SoftUpdate] - softwareUpdateInfo is null");
            return true;
        }
        try {
            for (SoftwareUpdateInfo.Utility.Application application : softwareUpdateInfo.utility.application) {
                if (application.applicationName.equals(context.getPackageName())) {
                    if (application.platform.software.systemRequirements != null) {
                        DebugLog.log("[SoftUpdate] - DeviceSDK:" + android.os.Build.VERSION.SDK_INT);
                        DebugLog.log("[SoftUpdate] - androidSDK:" + application.platform.software.systemRequirements.androidSDK);
                        DebugLog.log("[SoftUpdate] - maxAndroidSDK:" + application.platform.software.systemRequirements.maxAndroidSDK);
                        int min;
                        int max;
                        try {
                            // A non-numeric or absent minimum makes the whole test pass.
                            min = Integer.valueOf(application.platform.software.systemRequirements.androidSDK);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return true;
                        }
                        try {
                            max = Integer.valueOf(application.platform.software.systemRequirements.maxAndroidSDK);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A non-numeric or absent maximum leaves the range open at the top.
                            max = Integer.MAX_VALUE;
                        }

                        // Bounds are inclusive: with min 24 and no max, SDK 30 gives true and SDK
                        // 23 gives false.
                        boolean result = android.os.Build.VERSION.SDK_INT >= min
                                && android.os.Build.VERSION.SDK_INT <= max ? true : false;
                        DebugLog.log("[SoftUpdate] - result:" + result);
                        return result;
                    } else {
                        DebugLog.log("[SoftUpdate] - androidSDK is null");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A null utility, application list, platform or software ends up here and counts as
            // compatible.
            return true;
        }

        return true;
    }

    /**
     * Unknown elements are ignored, so only the SDK fields are bound. Element names match field
     * names regardless of case.
     */
    private static ObjectMapper getXmlObjectMapper() {
        ObjectMapper objectMapper = new XmlMapper();
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        objectMapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
        return objectMapper;
    }

    public static void setCustomSoftwareReleaseSite(String customSoftwareReleaseSite) {
        mCustomSoftwareReleaseSite = customSoftwareReleaseSite;
    }

    /**
     * Shares its name with the getter but starts a check instead. It returns at once, and
     * softwareUpdateStatus changes only when the thread finishes.
     */
    public static void getSoftwareUpdateStatus(final Context context, final String appName) {
        try {
            // A software name stored by the helper names an earlier downloaded file, which is
            // deleted before the new check.
            if (QCL_SoftwareUpdateHelper.getSoftwareName(context) != null && QCL_SoftwareUpdateHelper.getSoftwareName(context).length() > 0) {
                QCL_SoftwareUpdateHelper.deleteFileTask fileTask = new QCL_SoftwareUpdateHelper.deleteFileTask(context);
                fileTask.execute(new String[]{QCL_SoftwareUpdateHelper.getSoftwareName(context)});
            }

            new Thread(new Runnable() {
                @Override
                public void run() {
                    setSoftwareUpdateStatus(checkSoftwareUpdateStatus(context, appName));
                }
            }).start();
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

}
