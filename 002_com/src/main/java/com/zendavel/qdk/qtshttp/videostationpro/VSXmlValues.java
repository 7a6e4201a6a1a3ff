package com.zendavel.qdk.qtshttp.videostationpro;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * What a video station answer reader collects for one answer or one item of it: the text of each
 * element by tag name (any letter case), one entry per occurrence in document order, the
 * answer's status ("0" for success) and how many "item" elements it held.
 */
class VSXmlValues {
    private final HashMap<String, ArrayList<String>> values = new HashMap<String, ArrayList<String>>();
    String status = "";
    int itemCount = 0;

    void put(String tag, String value) {
        String key = tag.toLowerCase(Locale.US);
        ArrayList<String> list = values.get(key);
        if (list == null) {
            list = new ArrayList<String>();
            values.put(key, list);
        }
        list.add(value);
    }

    /** Every value of tag; an empty list when the answer had none. */
    ArrayList<String> list(String tag) {
        ArrayList<String> list = values.get(tag.toLowerCase(Locale.US));
        return list == null ? new ArrayList<String>() : list;
    }

    /** Every value of tag as a number; a value that is not one counts as 0. */
    ArrayList<Integer> intList(String tag) {
        ArrayList<Integer> numbers = new ArrayList<Integer>();
        for (String value : list(tag)) {
            try {
                numbers.add(Integer.parseInt(value));
            } catch (NumberFormatException e) {
                numbers.add(0);
            }
        }
        return numbers;
    }

    /** The first value of tag, or "". */
    String value(String tag) {
        ArrayList<String> list = list(tag);
        return list.isEmpty() ? "" : list.get(0);
    }

    public String getStatus() {
        return status;
    }

    public int getItemCount() {
        return itemCount;
    }
}
