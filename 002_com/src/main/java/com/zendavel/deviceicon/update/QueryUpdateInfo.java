/*
 * Fetches an XML release feed over HTTP or HTTPS and pulls out the release details for one
 * application. The constructor picks the feed address, and a system property takes precedence over
 * the region choice. call downloads the text through getRequest and walks it with a pull parser,
 * recording values only inside the application block whose applicationName matches this package.
 * The values come back in a map keyed by element name. An unreachable or empty feed gives null,
 * and a feed with no matching block gives an empty map.
 */
package com.zendavel.deviceicon.update;

import android.util.Log;

import com.lanmetro.base.wrapper.debugver.TestSpecificVersion;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class QueryUpdateInfo
        implements Callable<HashMap<String,String>> {

    public static final String DEVICE_ICON_RELEASE_TEST_SITE_V2 = "http://192.168.83.240/SoftwareReleaseS.xml";
    public static final String DEVICE_ICON_RELEASE_TEST_SITE_V3 = "http://192.168.83.240/SoftwareReleaseSS.xml";
    public static final String DEVICE_ICON_RELEASE_SITE = "https://update.vendor.example/SoftwareReleaseS.xml";
    public static final String DEVICE_ICON_RELEASE_SITE_CHINA = "https://update-cn.vendor.example/SoftwareReleaseS.xml";

    /**
     * Milliseconds, used as both the connect and the read timeout in getRequest, so each phase may
     * wait up to five seconds.
     */
    public static final int TIMEOUT = 5000;

    /**
     * These equal the element names that call uses as map keys, so callers can read the result
     * with them.
     */
    public static final String TAG_VERSION = "version";
    public static final String TAG_BUILD_NUM = "buildNumber";
    public static final String TAG_DOWNLOAD_URL = "downloadURL";
    public static final String TAG_STYLE_VERSION = "styleVersion";

    /**
     * Fixed at construction; each call fetches this address again.
     */
    private final String destUrl;
    public QueryUpdateInfo(boolean china)
    {
        // the app's update check's site setting comes first: runs and tests read the feed on this machine
        String site = System.getProperty(TestSpecificVersion.PROPERTY_RELEASE_SITE, "");
        if(!site.isEmpty())
            this.destUrl = site;
        else if(china == false)
            this.destUrl = DEVICE_ICON_RELEASE_SITE;
        else
            this.destUrl = DEVICE_ICON_RELEASE_SITE_CHINA;
    }
    /**
     * Uses the address as given; the system property is not consulted.
     */
    public QueryUpdateInfo(String destUrl)
    {
        this.destUrl = destUrl;
    }
    @Override
    public HashMap<String, String> call()
            throws Exception {
        String xmlString = getRequest(destUrl);
        // getRequest returns an empty string rather than null on failure, so the empty check is
        // what catches a failed request.
        if (xmlString == null || xmlString.isEmpty())
        {
            return null;
        }
        /** Handling XML */
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser xpp = factory.newPullParser();
        xpp.setInput(new StringReader(xmlString));

        int xppHeader = xpp.getEventType();
        int xppTextlength = xmlString.length();

        // Holds the text of the most recent TEXT event. For an element like
        // <version>1.2</version>, that is "1.2" when its end tag arrives.
        String lastTag = "";
        // True from the end of a matching applicationName element until the end of the enclosing
        // application element.
        boolean isCheckRightProduct = false;

        final String nodeVersion = "version";
        final String nodebuildNumberTag = "buildNumber";
        final String nodestyleVersionTag = "styleVersion";
        final String nodedownloadURLTag = "downloadURL";
        final String nodeApplication = "application";

        HashMap<String,String> vaue = new HashMap<>();

        while (xppHeader != XmlPullParser.END_DOCUMENT || xpp.getDepth() > xppTextlength)
        {
            switch (xppHeader)
            {
                case XmlPullParser.TEXT:
                    lastTag = xpp.getText();
                    break;

                case XmlPullParser.END_TAG:
                    String currentTag = xpp.getName();

                    // Values are taken on end tags, pairing each element name with the text just
                    // before it. Only the first occurrence of each key is kept, so a later value
                    // in the same or another matching block does not overwrite it. Example: two
                    // matching blocks with versions 2.0 and then 1.9 yield 2.0.
                    if (isCheckRightProduct) {
                        switch (currentTag) {
                            case nodeVersion:
                            case nodebuildNumberTag:
                            case nodestyleVersionTag:
                            case nodedownloadURLTag:
                                if(vaue.get(currentTag)==null)
                                    vaue.put(currentTag,lastTag);
                                Log.d("DeviceIcon", "XmlData - " + currentTag + " :" + lastTag);
                                break;

                            // Closing the application element ends the block, so tags belonging to
                            // other applications that follow are ignored.
                            case nodeApplication:
                                isCheckRightProduct = false;
                                break;
                        }
                    }

                    // This is checked after the switch, so the flag turns on at the end of the
                    // applicationName element, and both the name and the text are compared
                    // case-insensitively. Elements of the block that come before applicationName
                    // are therefore not recorded.
                    if (currentTag.equalsIgnoreCase("applicationName") && lastTag.equalsIgnoreCase("com.zendavel.deviceicon"))
                    {
                        isCheckRightProduct = true;
                    }
                    break;
            }
            // next advances to the following event; the loop ends on END_DOCUMENT.
            xppHeader = xpp.next();
        }
        return vaue;
    }

    /**
     * Performs a GET and returns the whole body as text, or an empty string when nothing could be
     * read. Any exception is logged and swallowed, and if it happens partway through reading, the
     * lines already collected are still returned. Each line is rejoined with "\n", so the result
     * ends with a newline and CR LF endings become LF.
     */
    public static String getRequest(String strURL) {
        Log.d("DeviceIcon"," getRequest, url:"+strURL);
        StringBuilder result = null;
        try {
            URL url;
            // The branch is chosen by whether the string contains "https" anywhere, and the
            // connection is cast to HttpsURLConnection to match.
            if(strURL.contains("https"))
            {
                url = new URL(strURL);
                HttpsURLConnection httpsConn = (HttpsURLConnection) url.openConnection();
                httpsConn.setUseCaches(false);
                httpsConn.setDoOutput(false);//set whether HttpUrlConnection allows outputText.
                httpsConn.setDoInput(true);

                httpsConn.setRequestMethod("GET");
                httpsConn.setConnectTimeout(TIMEOUT);
                httpsConn.setReadTimeout(TIMEOUT);
                httpsConn.connect();
                Log.d("DeviceIcon"," getRequest, Connection_response_code" + httpsConn.getResponseCode());
                // For an HTTP error status getInputStream throws, which lands in the catch and
                // yields an empty string.
                final BufferedReader br = new BufferedReader(new InputStreamReader(httpsConn.getInputStream()));
                try {
                String inputLine = "";
                result = new StringBuilder();
                while ((inputLine = br.readLine()) != null) {
                    result.append(inputLine + "\n");
                }
                } finally {
                    // Runs even when readLine throws, so the reader is closed and the connection
                    // released before the exception reaches the outer catch.
                    br.close();
                    httpsConn.disconnect();
                }
            }
            else
            {
                // Same steps as the HTTPS branch, without the HTTPS cast.
                url = new URL(strURL);
                HttpURLConnection httpURLConn = (HttpURLConnection) url.openConnection();
                httpURLConn.setConnectTimeout(TIMEOUT);
                httpURLConn.setUseCaches(false);
                httpURLConn.setDoOutput(false);//set whether HttpUrlConnection allows outputText.
                httpURLConn.setDoInput(true);

                httpURLConn.setRequestMethod("GET");
                httpURLConn.setConnectTimeout(TIMEOUT);
                httpURLConn.setReadTimeout(TIMEOUT);
                httpURLConn.connect();
                Log.d("DeviceIcon"," getRequest, Connection_response_code" + httpURLConn.getResponseCode());
                final BufferedReader br = new BufferedReader(new InputStreamReader(httpURLConn.getInputStream()));
                try {
                String inputLine = "";
                result = new StringBuilder();
                while ((inputLine = br.readLine()) != null) {
                    result.append(inputLine + "\n");
                }
                } finally {
                    br.close();
                    httpURLConn.disconnect();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("DeviceIcon","getRequest fail :" +e.toString());
        }
        String xmlString = "";
        if (result != null) {
            xmlString = result.toString();
        }
        return  xmlString;
    }
}
