/*
 * Builds a FaceItem per "face" element from the id and name elements inside it and adds it when
 * the face closes.
 */
package com.zendavel.qdk.qtshttpapi.photostation;

import java.util.ArrayList;

/** Reads the faces of a photo: one per "face" element with its id and name. */
public class XMLHandlerFaceList extends XMLHandlerBase {
    private final ArrayList<FaceItem> dataList = new ArrayList<FaceItem>();
    private FaceItem item = null;

    public ArrayList<FaceItem> getDataList() {
        return dataList;
    }

    @Override
    protected void onStart(String tag) {
        if (tag.equalsIgnoreCase("face")) {
            item = new FaceItem();
        }
    }

    @Override
    protected void onEnd(String tag, String value) {
        // Outside a face nothing is recorded; a repeated id or name inside one face calls its
        // setter again.
        if (item == null) {
            return;
        }
        if (tag.equalsIgnoreCase("face")) {
            dataList.add(item);
            item = null;
        } else if (tag.equalsIgnoreCase("id")) {
            item.setId(value);
        } else if (tag.equalsIgnoreCase("name")) {
            item.setName(value);
        }
    }
}
