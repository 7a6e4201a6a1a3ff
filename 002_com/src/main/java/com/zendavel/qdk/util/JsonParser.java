package com.zendavel.qdk.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Reads the top-level fields of one JSON object answer of the NAS. */
public class JsonParser {
    private final JSONObject jsonObject;

    /** Throws JSONException when jsonString is not a JSON object. */
    public JsonParser(String jsonString) throws JSONException {
        jsonObject = new JSONObject(jsonString);
    }

    /**
     * The field as text: a number or boolean in its plain form, an object or array as JSON text
     * (which can be parsed again), a JSON null as "null". Null when the field is absent.
     */
    public String getTagValue(String tag) {
        if (!jsonObject.has(tag)) {
            return null;
        }
        return String.valueOf(jsonObject.opt(tag));
    }

    /** The field when it is an array, else null. */
    public JSONArray getJsonArray(String tag) {
        return jsonObject.optJSONArray(tag);
    }
}
