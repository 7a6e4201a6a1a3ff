/*
 * Builds the timeline months: an XMLTimelineItem opens at each "timeline" start, takes year, month
 * and count, appends each "date" element's text to its day list, and joins the result when the
 * timeline closes.
 */
package com.zendavel.qdk.qtshttpapi.photostation;

/**
 * Reads a photo station timeline answer: one month per "timeline" element with its year, month,
 * count and "date" elements.
 */
public class XMLHandlerTimelineList extends XMLHandlerBase {
    private final XMLGettersSettersTimelineList xmlData = new XMLGettersSettersTimelineList();
    private XMLTimelineItem item = null;

    /**
     * Copies the base class's status on every call, so read it after the parse; the same object is
     * returned each time.
     */
    public XMLGettersSettersTimelineList getXMLData() {
        xmlData.setStatus(status);
        return xmlData;
    }

    @Override
    protected void onStart(String tag) {
        if (tag.equalsIgnoreCase("timeline")) {
            item = new XMLTimelineItem();
        }
    }

    @Override
    protected void onEnd(String tag, String value) {
        if (item == null) {
            return;
        }
        if (tag.equalsIgnoreCase("timeline")) {
            xmlData.getTimelinelist().add(item);
            item = null;
        } else if (tag.equalsIgnoreCase("year")) {
            item.setYear(value);
        } else if (tag.equalsIgnoreCase("month")) {
            item.setMonth(value);
        } else if (tag.equalsIgnoreCase("count")) {
            item.setCount(value);
        } else if (tag.equalsIgnoreCase("date")) {
            item.getDateList().add(value);
        }
    }
}
