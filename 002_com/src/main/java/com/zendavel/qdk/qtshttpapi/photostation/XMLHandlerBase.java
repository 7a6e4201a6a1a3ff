package com.zendavel.qdk.qtshttpapi.photostation;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Shared part of the photo station answer readers: collects each element's text, keeps the
 * top-level status ("0" for success) and hands the other elements to the subclass.
 */
abstract class XMLHandlerBase extends DefaultHandler {
    private final StringBuilder text = new StringBuilder();
    private int depth = 0;
    protected String status = "";

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        depth++;
        text.setLength(0);
        onStart(XMLHandlerListV3.tag(localName, qName));
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        String tag = XMLHandlerListV3.tag(localName, qName);
        String value = text.toString().trim();
        text.setLength(0);
        if (depth == 2 && tag.equalsIgnoreCase("status")) {
            status = value;
        } else {
            onEnd(tag, value);
        }
        depth--;
    }

    public String getStatus() {
        return status;
    }

    /** An element opens. */
    protected void onStart(String tag) {
    }

    /** An element closes with its trimmed text. */
    protected abstract void onEnd(String tag, String value);
}
