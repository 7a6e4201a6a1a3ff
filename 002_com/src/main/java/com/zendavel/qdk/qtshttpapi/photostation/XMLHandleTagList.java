/*
 * Collects the keyword of each "tag" element into a TagItem and adds the item to the list when
 * that element closes.
 */
package com.zendavel.qdk.qtshttpapi.photostation;

import java.util.ArrayList;

/** Reads the photo tags: one TagItem per "tag" element with its keyword. */
public class XMLHandleTagList extends XMLHandlerBase {
    private final ArrayList<TagItem> tagList = new ArrayList<TagItem>();
    /**
     * Non-null only between a "tag" start and its end, so keyword elements outside that span are
     * skipped by the null check.
     */
    private TagItem item = null;

    /** One tag of the photo station. */
    public static class TagItem {
        private String keyword = "";

        public String getKeyword() {
            return keyword;
        }
    }

    public ArrayList<TagItem> getTagList() {
        return tagList;
    }

    @Override
    protected void onStart(String tag) {
        if (tag.equalsIgnoreCase("tag")) {
            item = new TagItem();
        }
    }

    @Override
    protected void onEnd(String tag, String value) {
        if (item == null) {
            return;
        }
        if (tag.equalsIgnoreCase("tag")) {
            tagList.add(item);
            item = null;
        } else if (tag.equalsIgnoreCase("keyword")) {
            // A second keyword inside one tag replaces the first.
            item.keyword = value;
        }
    }
}
