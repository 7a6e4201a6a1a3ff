package com.zendavel.qdk.qtshttp.videostationpro;

import java.util.ArrayList;

/** The tags of the video station. */
public class VSXmlTagListResult extends VSXmlValues {
    public ArrayList<String> getKeyword() {
        return list("keyword");
    }
}
