package com.zendavel.qdk.qtshttp.videostationpro;

/** Reads a video station answer into a VSXmlTVshowListResult; the result of the last parse is kept for getXMLData(). */
public class VSXmlTVshowListParser extends VSXmlParser {
    private static VSXmlTVshowListResult xmlData = new VSXmlTVshowListResult();

    public VSXmlTVshowListParser() {
        super(xmlData = new VSXmlTVshowListResult());
    }

    public static VSXmlTVshowListResult getXMLData() {
        return xmlData;
    }
}
