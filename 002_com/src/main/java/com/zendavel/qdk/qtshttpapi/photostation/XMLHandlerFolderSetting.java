package com.zendavel.qdk.qtshttpapi.photostation;

import java.util.ArrayList;

/**
 * Reads the photo station folder settings: one folder per "folder" element with its name and
 * rights. Here the status is "1" for success.
 */
public class XMLHandlerFolderSetting extends XMLHandlerBase {
    private final ArrayList<XMLSettingFolderItem> dataList = new ArrayList<XMLSettingFolderItem>();
    private XMLSettingFolderItem item = null;

    public ArrayList<XMLSettingFolderItem> getDataList() {
        return dataList;
    }

    @Override
    protected void onStart(String tag) {
        if (tag.equalsIgnoreCase("folder")) {
            item = new XMLSettingFolderItem();
        }
    }

    @Override
    protected void onEnd(String tag, String value) {
        if (item == null) {
            return;
        }
        if (tag.equalsIgnoreCase("folder")) {
            dataList.add(item);
            item = null;
        } else if (tag.equalsIgnoreCase("name")) {
            item.setName(value);
        } else if (tag.equalsIgnoreCase("rights")) {
            item.setRights(value);
        }
    }
}
