package com.zendavel.qdk.qtshttp.videostationpro;

/** Reads a video station answer into a VSXmlClassificationListResult; the result of the last parse is kept for getXMLData(). */
public class VSXmlClassificationListParser extends VSXmlParser {
    private static VSXmlClassificationListResult xmlData = new VSXmlClassificationListResult();

    public VSXmlClassificationListParser() {
        super(xmlData = new VSXmlClassificationListResult());
    }

    public static VSXmlClassificationListResult getXMLData() {
        return xmlData;
    }
}
