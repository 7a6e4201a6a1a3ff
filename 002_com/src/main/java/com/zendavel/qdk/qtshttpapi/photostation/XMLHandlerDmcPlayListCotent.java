/*
 * Builds one QCL_PhotoPlayListItem per "item" element: a QCL_MediaEntry is opened at the item's
 * start, takes the id and name elements inside it, and is wrapped and appended when the item
 * closes.
 */
package com.zendavel.qdk.qtshttpapi.photostation;

import com.lanmetro.common.library.datastruct.QCL_MediaEntry;
import com.lanmetro.common.library.datastruct.multizone.QCL_PhotoPlayListItem;

import java.util.ArrayList;

/** Reads a renderer's play list: one item per "item" element with its media id and name. */
public class XMLHandlerDmcPlayListCotent extends XMLHandlerBase {
    private final ArrayList<QCL_PhotoPlayListItem> data = new ArrayList<QCL_PhotoPlayListItem>();
    /**
     * Null outside an item, so id and name elements there are skipped; each new item start
     * replaces it.
     */
    private QCL_MediaEntry entry = null;

    /**
     * Returns the live list, filled in document order.
     */
    public ArrayList<QCL_PhotoPlayListItem> getData() {
        return data;
    }

    @Override
    protected void onStart(String tag) {
        if (tag.equalsIgnoreCase("item")) {
            entry = new QCL_MediaEntry();
        }
    }

    @Override
    protected void onEnd(String tag, String value) {
        if (entry == null) {
            return;
        }
        if (tag.equalsIgnoreCase("item")) {
            QCL_PhotoPlayListItem item = new QCL_PhotoPlayListItem();
            item.setMediaEntry(entry);
            data.add(item);
            entry = null;
        } else if (tag.equalsIgnoreCase("id")) {
            entry.setId(value);
        } else if (tag.equalsIgnoreCase("name")) {
            entry.setName(value);
        }
    }
}
