package com.zendavel.qdk.qtshttp.photostation;

import java.util.ArrayList;

/** The months of the photo timeline. */
public class PhotoTimelineListData {
    private ArrayList<PhotoTimelineEntry> list = new ArrayList<PhotoTimelineEntry>();

    public ArrayList<PhotoTimelineEntry> getList() {
        return list;
    }

    /** Adds one month. */
    public void setList(PhotoTimelineEntry entry) {
        list.add(entry);
    }
}
