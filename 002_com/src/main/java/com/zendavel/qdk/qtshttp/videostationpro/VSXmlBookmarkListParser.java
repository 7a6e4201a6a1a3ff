package com.zendavel.qdk.qtshttp.videostationpro;

/** Reads a video station answer into a VSXmlBookmarkListResult; the result of the last parse is kept for getXMLData(). */
public class VSXmlBookmarkListParser extends VSXmlParser {
    private static VSXmlBookmarkListResult xmlData = new VSXmlBookmarkListResult();

    public VSXmlBookmarkListParser() {
        super(xmlData = new VSXmlBookmarkListResult());
    }

    public static VSXmlBookmarkListResult getXMLData() {
        return xmlData;
    }
}
