/*
 * Pairs a TV show count with a list of entries; the two are set separately, so getTvShowCount need
 * not equal getList().size().
 */
package com.zendavel.qdk.qtshttp.videostationpro;

import java.util.ArrayList;

public class VSTVshowInfo {
    private int tvShowCount = 0;
    /**
     * list starts as null, and setList stores the given list itself rather than a copy.
     */
    private ArrayList<VSTVshowEntry> list = null;

    public int getTvShowCount() {
        return tvShowCount;
    }

    public void setTvShowCount(int tvShowCount) {
        this.tvShowCount = tvShowCount;
    }

    public ArrayList<VSTVshowEntry> getList() {
        return list;
    }

    public void setList(ArrayList<VSTVshowEntry> list) {
        this.list = list;
    }
}
