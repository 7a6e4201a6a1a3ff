package com.zendavel.qdk.qtshttp.videostationpro;

/** Reads a video station answer into a VSXmlSubtitleInfoListResult; the result of the last parse is kept for getXMLData(). */
public class VSXmlSubtitleInfoListParser extends VSXmlParser {
    private static VSXmlSubtitleInfoListResult xmlData = new VSXmlSubtitleInfoListResult();

    public VSXmlSubtitleInfoListParser() {
        super(xmlData = new VSXmlSubtitleInfoListResult());
    }

    public static VSXmlSubtitleInfoListResult getXMLData() {
        return xmlData;
    }
}
