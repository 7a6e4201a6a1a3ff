package com.zendavel.qdk.qtshttp.videostationpro;

/** Reads a video station answer into a VSXmlTagListResult; the result of the last parse is kept for getXMLData(). */
public class VSXmlTagListParser extends VSXmlParser {
    private static VSXmlTagListResult xmlData = new VSXmlTagListResult();

    public VSXmlTagListParser() {
        super(xmlData = new VSXmlTagListResult());
    }

    public static VSXmlTagListResult getXMLData() {
        return xmlData;
    }
}
