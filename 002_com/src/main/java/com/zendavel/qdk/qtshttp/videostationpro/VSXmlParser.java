package com.zendavel.qdk.qtshttp.videostationpro;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;

/**
 * Reads a video station answer (a QDocRoot document) into a VSXmlValues: the text of each leaf
 * element goes to the innermost open item, or to the answer itself; the status child of the
 * root is the answer's status. A subclass names the elements that open a nested item.
 */
class VSXmlParser extends DefaultHandler {
    private final StringBuilder text = new StringBuilder();
    private final ArrayList<VSXmlValues> open = new ArrayList<VSXmlValues>();
    private final ArrayList<String> openTags = new ArrayList<String>();
    private int depth = 0;
    private boolean leaf = false;

    VSXmlParser(VSXmlValues result) {
        open.add(result);
        openTags.add("");
    }

    /** A new item when tag opens one inside parent, otherwise null. */
    protected VSXmlValues startItem(String tag, VSXmlValues parent) {
        return null;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        String tag = localName == null || localName.isEmpty() ? qName : localName;
        depth++;
        text.setLength(0);
        leaf = true;
        VSXmlValues current = open.get(open.size() - 1);
        if (tag.equalsIgnoreCase("item")) {
            current.itemCount++;
        }
        VSXmlValues item = startItem(tag, current);
        if (item != null) {
            open.add(item);
            openTags.add(tag);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        String tag = localName == null || localName.isEmpty() ? qName : localName;
        if (open.size() > 1 && openTags.get(openTags.size() - 1).equals(tag)) {
            open.remove(open.size() - 1);
            openTags.remove(openTags.size() - 1);
        } else if (leaf) {
            String value = text.toString().trim();
            if (depth == 2 && tag.equalsIgnoreCase("status")) {
                open.get(0).status = value;
            } else {
                open.get(open.size() - 1).put(tag, value);
            }
        }
        leaf = false;
        text.setLength(0);
        depth--;
    }
}
