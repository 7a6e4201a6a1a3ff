/*
 * Collects three values from an XML reply through SAX-style callbacks. Start tags are ignored, and
 * each end tag whose local name matches, ignoring case, stores its text. A value stays an empty
 * string when its tag never appears, and a repeated tag keeps the last text seen.
 */
package com.zendavel.qdk.qtshttp.system.application;

import com.lanmetro.common.library.parser.QCL_BaseSaxXMLParser;

public class GetHdStationStatusParser implements QCL_BaseSaxXMLParser {

    private String dgpu_support = "";
    private String dgpu_count = "";
    private String igpu_info = "";

    @Override
    public void parserStartElement(String namespaceURI, String localName, String tag, String attributes) {

    }

    @Override
    public void parserEndElement(String namespaceURI, String localName, String tag, String value) {
        // Callbacks with null text or a null name are skipped, so the fields keep their earlier
        // values.
        if (value == null) return;
        if (localName == null) return;

        if (localName.equalsIgnoreCase("dgpu_support")) {
            dgpu_support = value;
        } else if (localName.equalsIgnoreCase("dgpu_count")) {
            dgpu_count = value;
        } else if (localName.equalsIgnoreCase("igpu_info")) {
            igpu_info = value;
        }

    }

    public String getDgpu_support() {
        return dgpu_support;
    }

    public String getDgpu_count() {
        return dgpu_count;
    }

    public String getIgpu_info() {
        return igpu_info;
    }
}
