package com.zendavel.qdk.qtshttp.videostationpro;

/** Reads a video station answer into a VSXmlSearchSubtitleSettingResult; the result of the last parse is kept for getXMLData(). */
public class VSXmlSearchSubtitleSettingParser extends VSXmlParser {
    private static VSXmlSearchSubtitleSettingResult xmlData = new VSXmlSearchSubtitleSettingResult();

    public VSXmlSearchSubtitleSettingParser() {
        super(xmlData = new VSXmlSearchSubtitleSettingResult());
    }

    public static VSXmlSearchSubtitleSettingResult getXMLData() {
        return xmlData;
    }
}
