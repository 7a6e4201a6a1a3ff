/*
 * Each getter passes one fixed field key to the inherited list() and returns the ArrayList of
 * String it gives, with no other logic.
 */
package com.zendavel.qdk.qtshttp.videostationpro;

import java.util.ArrayList;

/** The classifications of a video station answer, one list per field. */
public class VSXmlClassificationListResult extends VSXmlValues {
    public ArrayList<String> getId() {
        return list("id");
    }

    public ArrayList<String> getName() {
        return list("name");
    }

    /**
     * displayOrder and isHidden also come back as Strings, not through intList as bookmark
     * positions do, so callers convert them.
     */
    public ArrayList<String> getDisplayOrder() {
        return list("displayOrder");
    }

    public ArrayList<String> getIsHidden() {
        return list("isHidden");
    }

    public ArrayList<String> getDbSource() {
        return list("dbSource");
    }

    public ArrayList<String> getDbLang() {
        return list("dbLang");
    }

    public ArrayList<String> getInternalSubType() {
        return list("internalSubType");
    }
}
