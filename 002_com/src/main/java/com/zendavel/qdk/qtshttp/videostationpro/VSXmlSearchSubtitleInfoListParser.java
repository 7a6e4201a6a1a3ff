package com.zendavel.qdk.qtshttp.videostationpro;

/** Reads a video station answer into a VSXmlSearchSubtitleInfoListResult; the result of the last parse is kept for getXMLData(). */
public class VSXmlSearchSubtitleInfoListParser extends VSXmlParser {
    private static VSXmlSearchSubtitleInfoListResult xmlData = new VSXmlSearchSubtitleInfoListResult();

    public VSXmlSearchSubtitleInfoListParser() {
        super(xmlData = new VSXmlSearchSubtitleInfoListResult());
    }

    public static VSXmlSearchSubtitleInfoListResult getXMLData() {
        return xmlData;
    }
}
