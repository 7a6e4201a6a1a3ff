package com.zendavel.qdk.qtshttp.videostationpro;

/** Reads a video station answer into a VSXmlFilterResult; the result of the last parse is kept for getXMLData(). */
public class VSXmlFilterParser extends VSXmlParser {
    private static VSXmlFilterResult xmlData = new VSXmlFilterResult();

    public VSXmlFilterParser() {
        super(xmlData = new VSXmlFilterResult());
    }

    public static VSXmlFilterResult getXMLData() {
        return xmlData;
    }
}
