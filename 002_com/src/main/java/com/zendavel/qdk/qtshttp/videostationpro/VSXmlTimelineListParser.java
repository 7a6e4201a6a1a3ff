package com.zendavel.qdk.qtshttp.videostationpro;

/** Reads a video station timeline answer; the result of the last parse is kept for getXMLData(). */
public class VSXmlTimelineListParser extends VSXmlParser {
    private static VSXmlTimelineListResult xmlData = new VSXmlTimelineListResult();
    private final VSXmlTimelineListResult result;

    public VSXmlTimelineListParser() {
        this(new VSXmlTimelineListResult());
    }

    private VSXmlTimelineListParser(VSXmlTimelineListResult result) {
        super(result);
        this.result = result;
        xmlData = result;
    }

    @Override
    protected VSXmlValues startItem(String tag, VSXmlValues parent) {
        return result.startItem(tag, parent);
    }

    public static VSXmlTimelineListResult getXMLData() {
        return xmlData;
    }
}
