/*
 * Pairs a VSMediaCount with a list of VSMediaEntry items, and both start as null. The getter
 * returns the stored list itself, so callers must null-check it, and any change they make to it
 * alters this object's list.
 */
package com.zendavel.qdk.qtshttp.videostationpro;

import java.util.ArrayList;

public class VSMediaInfo {
    private VSMediaCount mediaCount = null;
    private ArrayList<VSMediaEntry> list = null;

    public VSMediaCount getMediaCount() {
        return mediaCount;
    }

    public void setMediaCount(VSMediaCount mediaCount) {
        this.mediaCount = mediaCount;
    }

    public ArrayList<VSMediaEntry> getList() {
        return list;
    }

    public void setList(ArrayList<VSMediaEntry> list) {
        this.list = list;
    }
}
