package com.lanmetro.common.library.parser;

import com.lanmetro.debugtools.DebugLog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Values of a JSON answer of the NAS. Values come back as text (an object or array as its JSON
 * text), "" when missing. With an array name, getTagValueByIndex reads the array's items.
 */
public class QCL_JsonParser {
    private JSONObject mObject = null;
    private JSONArray mArray = null;

    public QCL_JsonParser(String json) {
        try {
            if (json != null && !json.trim().isEmpty()) {
                mObject = new JSONObject(json.trim());
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    public QCL_JsonParser(String json, String arrayName) {
        this(json);
        if (mObject != null && arrayName != null) {
            mArray = mObject.optJSONArray(arrayName);
        }
    }

    public boolean hasTagValue(String tag) {
        return mObject != null && mObject.has(tag) && !mObject.isNull(tag);
    }

    public String getTagValue(String tag) {
        if (!hasTagValue(tag)) {
            return "";
        }
        return String.valueOf(mObject.opt(tag));
    }

    /** A number value; 0 when it is missing or not a number. */
    public int getTagIntegerValue(String tag) {
        if (!hasTagValue(tag)) {
            return 0;
        }
        try {
            return Integer.parseInt(getTagValue(tag).trim());
        } catch (NumberFormatException e) {
            return mObject.optInt(tag, 0);
        }
    }

    public int getJsonArrayLength(String arrayName) {
        JSONArray array = mObject != null ? mObject.optJSONArray(arrayName) : null;
        return array != null ? array.length() : 0;
    }

    /** The tag of the array item at index; "" when there is no such item or tag. */
    public String getTagValueByIndex(String tag, int index) {
        JSONArray array = mArray;
        if (array == null && mObject != null) {
            for (java.util.Iterator<String> keys = mObject.keys(); keys.hasNext() && array == null; ) {
                array = mObject.optJSONArray(keys.next());
            }
        }
        JSONObject item = array != null ? array.optJSONObject(index) : null;
        if (item == null || !item.has(tag) || item.isNull(tag)) {
            return "";
        }
        return String.valueOf(item.opt(tag));
    }
}
