package com.zendavel.qdk.qtshttpapi.photostation;

import java.util.ArrayList;

/** The months of a photo station timeline answer and its status ("0" for success). */
public class XMLGettersSettersTimelineList {
    private String status = "";
    private ArrayList<XMLTimelineItem> timelinelist = new ArrayList<XMLTimelineItem>();

    public String getStatus() {
        return status;
    }

    void setStatus(String status) {
        this.status = status;
    }

    public ArrayList<XMLTimelineItem> getTimelinelist() {
        return timelinelist;
    }

    public XMLTimelineItem getTimeline(int index) {
        return timelinelist.get(index);
    }
}
