package com.zendavel.qdk.qtshttp.videostationpro;

/** Reads a video station answer into a VSXmlCollectionResult; the result of the last parse is kept for getXMLData(). */
public class VSXmlCollectionParser extends VSXmlParser {
    private static VSXmlCollectionResult xmlData = new VSXmlCollectionResult();

    public VSXmlCollectionParser() {
        super(xmlData = new VSXmlCollectionResult());
    }

    public static VSXmlCollectionResult getXMLData() {
        return xmlData;
    }
}
