package com.zendavel.qdk.qtshttpapi.photostation;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a photo station album list answer: the status and one album per "album" element (any
 * letter case), whose child elements are named after XMLAlbumItem's fields. The result of the
 * last parse is kept for getXMLData().
 */
public class XMLHandlerAlbum extends DefaultHandler {
    private static XMLGettersSettersAlbum xmlData = new XMLGettersSettersAlbum();
    private final StringBuilder text = new StringBuilder();
    private boolean inAlbum = false;

    public static XMLGettersSettersAlbum getXMLData() {
        return xmlData;
    }

    @Override
    public void startDocument() {
        xmlData = new XMLGettersSettersAlbum();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        text.setLength(0);
        if (XMLHandlerListV3.tag(localName, qName).equalsIgnoreCase("album")) {
            inAlbum = true;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        String tag = XMLHandlerListV3.tag(localName, qName);
        if (tag.equalsIgnoreCase("album")) {
            inAlbum = false;
            xmlData.endAlbum();
        } else {
            xmlData.setValue(tag, text.toString().trim(), inAlbum);
        }
        text.setLength(0);
    }
}
