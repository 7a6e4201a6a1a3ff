/*
 * Gives the subtitle fields of a parsed answer as flat lists in document order, each empty when
 * its tag is absent.
 */
package com.zendavel.qdk.qtshttp.videostationpro;

import java.util.ArrayList;

/** The subtitles of a video, one list per field. */
public class VSXmlSubtitleInfoListResult extends VSXmlValues {
    public ArrayList<String> getFileName() {
        return list("fileName");
    }

    public ArrayList<String> getSubtitleStatus() {
        return list("subtitleStatus");
    }

    /**
     * intList parses each trackId; a value that is not an int, such as "", becomes 0 rather than
     * throwing.
     */
    public ArrayList<Integer> getTrackId() {
        return intList("trackId");
    }

    public ArrayList<String> getTrackLang() {
        return list("trackLang");
    }

    public ArrayList<String> getTrackCodec() {
        return list("trackCodec");
    }

    public ArrayList<String> getType() {
        return list("type");
    }
}
