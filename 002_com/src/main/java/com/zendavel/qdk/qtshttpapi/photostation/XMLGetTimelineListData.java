package com.zendavel.qdk.qtshttpapi.photostation;

import java.util.ArrayList;

/** The months of a photo station timeline that a call keeps. */
public class XMLGetTimelineListData {
    private ArrayList<XMLTimelineItem> timelineList = new ArrayList<XMLTimelineItem>();

    public ArrayList<XMLTimelineItem> getTimelineList() {
        return timelineList;
    }

    /** Adds one month. */
    public void setList(XMLTimelineItem item) {
        timelineList.add(item);
    }
}
