package com.zendavel.qdk.qtshttpapi.photostation;

import com.zendavel.qdk.qtshttp.photostation.PhotoListData;

import java.util.ArrayList;

/** The items and counts of one photo station list answer. */
public class XMLGetListData extends PhotoListData<XMLFileItem> {

    /** Adds all items. */
    public void setAllItem(ArrayList<XMLFileItem> items) {
        getList().addAll(items);
    }

    /**
     * Takes the counts and items of a parsed answer. A missing total count is the sum of the
     * folder, photo and video counts.
     */
    public void fillItemWith(XMLHandlerListV3 handler) {
        setFolderCount(toInt(handler.getFolderCount()));
        setPhotoCount(toInt(handler.getPhotoCount()));
        setVideoCount(toInt(handler.getVideoCount()));
        setDataCount(toInt(handler.getDataCount()));
        if (getDataCount() == 0) {
            setDataCount(getFolderCount() + getPhotoCount() + getVideoCount());
        }
        setAllItem(handler.getXMLFilelist());
    }

    private static int toInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
