package com.zendavel.qdk.qtshttpapi.photostation;

import java.util.ArrayList;

/** Reads the camera makers that the photos name: the text of each "brand" element. */
public class XMLHandlerCameraBrand extends XMLHandlerBase {
    private final ArrayList<String> dataList = new ArrayList<String>();

    public ArrayList<String> getDataList() {
        return dataList;
    }

    @Override
    protected void onEnd(String tag, String value) {
        if (tag.equalsIgnoreCase("brand") && !value.isEmpty()) {
            dataList.add(value);
        }
    }
}
