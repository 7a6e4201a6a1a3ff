/*
 * Walks the release XML with SAX and records, in a static result shared by all instances, the
 * first newer version found for the configured application and platform, plus its download URLs.
 * Set the application name, platform name and original version before parsing, then read the
 * result through getXMLData. Flags set at applicationName and platformName end tags gate the
 * version comparison that runs when a buildNumber element closes. Download URLs are collected only
 * while that comparison's outcome holds, up to the close of the enclosing software element.
 */
package com.lanmetro.base.wrapper.softwareupdate;

import com.lanmetro.common.library.util.QCL_CommonFunctions;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for the software release XML.
 */
public class QBW_XmlSoftwareReleaseParser extends DefaultHandler {
    /**
     * Created when a docRoot start tag is met and kept after parsing. A later parse replaces it
     * only if it meets docRoot again.
     */
    public static QBW_XmlSoftwareReleaseResult data;

    public static String TAG_NAME_APPLICATION = "application";
    public static String TAG_NAME_APPLICATIONNAME = "applicationName";
    public static String TAG_NAME_PLATFORM = "platform";
    public static String TAG_NAME_PLATFORMNAME = "platformName";
    public static String TAG_NAME_SOFTWARE = "software";
    public static String TAG_NAME_VERSION = "version";
    public static String TAG_NAME_BUILDNUMBER = "buildNumber";
    public static String TAG_NAME_DOWNLOADURL = "downloadURL";

    public static QBW_XmlSoftwareReleaseResult getXMLData() {
        return data;
    }

    public QBW_XmlSoftwareReleaseParser() {
    }

    protected String mApplicationName = "";

    public String getmApplicationName() {
        return mApplicationName;
    }

    public void setmApplicationName(String mApplicationName) {
        this.mApplicationName = mApplicationName;
    }

    protected String mPlatformName = "";

    public String getmPlatformName() {
        return mPlatformName;
    }

    public void setmPlatformName(String mPlatformName) {
        this.mPlatformName = mPlatformName;
    }

    protected String oriVersion = "";

    public String getOriVersion() {
        return oriVersion;
    }

    public void setOriVersion(String oriVersion) {
        this.oriVersion = oriVersion;
    }

    /**
     * Appended to oriVersion in the comparison when it is non-empty, and stays "" unless the
     * four-argument method sets it.
     */
    protected String oriBuildNumber = "";

    /**
     * A plain method, not a constructor. Nothing changes when originalBuild is null; otherwise it
     * is stored and compared together with originalVersion.
     */
    public void XmlSoftwareReleaseParser(String applicationName, String platformName, String originalVersion, String originalBuild) {
        if (originalBuild != null) {
            XmlSoftwareReleaseParser(applicationName, platformName, originalVersion);
            if (applicationName != null)
                this.oriBuildNumber = originalBuild;
        }
    }

    public void XmlSoftwareReleaseParser(String applicationName, String platformName, String originalVersion) {
        if (applicationName != null) {
            this.mApplicationName = applicationName;
            this.mPlatformName = platformName;
            this.oriVersion = originalVersion;
        }
    }

    protected String newVersion = "";
    protected String newBuildNumber = "";
    protected String elementValue = null;
    protected StringBuffer sb = new StringBuffer();

    protected boolean inApplication = false;
    protected boolean inPlatform = false;
    protected boolean inSoftware = false;
    protected boolean isApplicationNameMatch = false;
    protected boolean isPlatformNameMatch = false;
    protected boolean hasNewVersion = false;


    @Override
    public void startElement(String uri, String localName, String name, Attributes atts) throws SAXException {
        // Cleared at every start tag, so at a leaf's end tag the buffer holds just that element's
        // text.
        sb.delete(0, sb.length());
        // Nothing is recorded until docRoot has created the result, because endElement returns
        // early while data is null.
        if (localName.equalsIgnoreCase("docRoot")) {
            data = new QBW_XmlSoftwareReleaseResult();
        } else if (localName.equalsIgnoreCase(TAG_NAME_APPLICATION)) {
            inApplication = true;
        } else if (localName.equalsIgnoreCase(TAG_NAME_PLATFORM)) {
            if (inApplication && isApplicationNameMatch) {
                inPlatform = true;
            }
        } else if (localName.equals(TAG_NAME_SOFTWARE)) {
            if (inApplication && isApplicationNameMatch && isPlatformNameMatch) {
                inSoftware = true;
            }
        }

    }

    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {
        if (data == null)
            return;
        elementValue = sb.toString();
        if (localName.equalsIgnoreCase(TAG_NAME_APPLICATION)) {
            inApplication = false;
        } else if (localName.equals(TAG_NAME_PLATFORM)) {
            inPlatform = false;
            isPlatformNameMatch = false;
        } else if (localName.equals(TAG_NAME_SOFTWARE)) {
            inSoftware = false;
            // Closing software ends URL collection, so a downloadURL counts only after a
            // qualifying buildNumber within the same software element.
            hasNewVersion = false;
        } else if (localName.equals(TAG_NAME_APPLICATIONNAME)) {
            isApplicationNameMatch = false;
            // The match is not cleared when application closes. It lasts until the next
            // applicationName element closes.
            if (elementValue.equalsIgnoreCase(mApplicationName)) {
                isApplicationNameMatch = true;
            }
        } else if (localName.equals(TAG_NAME_PLATFORMNAME)) {
            // This only sets the flag to true; it is cleared when the platform element closes.
            if (elementValue.equalsIgnoreCase(mPlatformName)) {
                isPlatformNameMatch = true;
            }
        } else if (localName.equals(TAG_NAME_VERSION)) {
            newVersion = elementValue;
        } else if (localName.equals(TAG_NAME_BUILDNUMBER)) {
            newBuildNumber = elementValue;
            if (isPlatformNameMatch && isApplicationNameMatch) {
                if (newVersion != null && newVersion.length() > 0 && newBuildNumber != null && newBuildNumber.length() > 0) {
                    if (oriVersion != null && oriVersion.length() > 0 && QCL_CommonFunctions.compareVersion(newVersion + "." + newBuildNumber, oriBuildNumber.length() > 0 ? oriVersion + "." + oriBuildNumber : oriVersion) > 0) {
                        hasNewVersion = true;
                        data.setHasNewVersion(hasNewVersion);
                        data.setNewVersion(newVersion);
                        data.setNewBuildNumber(newBuildNumber);
                    }
                }
            }
        } else if (localName.equals(TAG_NAME_DOWNLOADURL)) {
            if (hasNewVersion) {
                if (elementValue != null && elementValue.length() > 0) {
                    // URLs are added in document order, and the manager uses only the first.
                    data.addDownloadUrl(elementValue);
                }
            }
        }
        elementValue = "";
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // SAX may split one element's text across several calls, so the pieces are appended until
        // the end tag reads them.
        sb.append(ch, start, length);
    }
}
