package com.zendavel.qdk.qtshttp.videostationpro;

/** Reads a video station answer into a VSXmlMediaListResult; the result of the last parse is kept for getXMLData(). */
public class VSXmlMediaListParser extends VSXmlParser {
    private static VSXmlMediaListResult xmlData = new VSXmlMediaListResult();

    public VSXmlMediaListParser() {
        super(xmlData = new VSXmlMediaListResult());
    }

    public static VSXmlMediaListResult getXMLData() {
        return xmlData;
    }
}
