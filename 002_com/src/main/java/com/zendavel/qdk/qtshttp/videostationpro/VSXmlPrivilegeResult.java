/*
 * Gives four privilege fields of a parsed answer by tag name, each as every value of that tag in
 * document order, or an empty list when the tag never appeared.
 */
package com.zendavel.qdk.qtshttp.videostationpro;

import java.util.ArrayList;

/** The user's privileges on the video station. */
public class VSXmlPrivilegeResult extends VSXmlValues {
    public ArrayList<String> getUserId() {
        return list("userId");
    }

    public ArrayList<String> getUserName() {
        return list("userName");
    }

    public ArrayList<String> getHasRTT() {
        return list("hasRTT");
    }

    public ArrayList<String> getHasMultizone() {
        return list("hasMultizone");
    }
}
