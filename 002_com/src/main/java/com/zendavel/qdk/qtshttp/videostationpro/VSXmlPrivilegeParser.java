package com.zendavel.qdk.qtshttp.videostationpro;

/** Reads a video station answer into a VSXmlPrivilegeResult; the result of the last parse is kept for getXMLData(). */
public class VSXmlPrivilegeParser extends VSXmlParser {
    private static VSXmlPrivilegeResult xmlData = new VSXmlPrivilegeResult();

    public VSXmlPrivilegeParser() {
        super(xmlData = new VSXmlPrivilegeResult());
    }

    public static VSXmlPrivilegeResult getXMLData() {
        return xmlData;
    }
}
