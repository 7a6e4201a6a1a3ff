/*
 * The single settings use value(), which gives the first occurrence of the tag or "" when absent.
 * Only langs comes back as every occurrence, in document order.
 */
package com.zendavel.qdk.qtshttp.videostationpro;

import java.util.ArrayList;

/** The settings of the online subtitle search. */
public class VSXmlSearchSubtitleSettingResult extends VSXmlValues {
    public String getEnable() {
        return value("enable");
    }

    public String getLogin() {
        return value("login");
    }

    public String getId() {
        return value("id");
    }

    public String getPw() {
        return value("pw");
    }

    public ArrayList<String> getLangs() {
        return list("langs");
    }
}
