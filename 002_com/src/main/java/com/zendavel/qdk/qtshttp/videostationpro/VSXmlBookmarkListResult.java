package com.zendavel.qdk.qtshttp.videostationpro;

import java.util.ArrayList;

/** The bookmarks of a video, one list per field. */
public class VSXmlBookmarkListResult extends VSXmlValues {
    public ArrayList<String> getBid() {
        return list("bid");
    }

    public ArrayList<Integer> getPosition() {
        return intList("position");
    }

    public ArrayList<String> getMarkName() {
        return list("markName");
    }
}
