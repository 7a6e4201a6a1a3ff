/*
 * Gives the fields of each subtitle found by a search as lists of strings in document order. The
 * i-th entries of two lists belong to one subtitle only when every item carries both tags.
 */
package com.zendavel.qdk.qtshttp.videostationpro;

import java.util.ArrayList;

/** The subtitles that an online search found, one list per field. */
public class VSXmlSearchSubtitleInfoListResult extends VSXmlValues {
    public ArrayList<String> getMovieName() {
        return list("movieName");
    }

    public ArrayList<String> getType() {
        return list("type");
    }

    public ArrayList<String> getLanguage() {
        return list("language");
    }

    public ArrayList<String> getSites() {
        return list("sites");
    }

    public ArrayList<String> getUrl() {
        return list("url");
    }
}
