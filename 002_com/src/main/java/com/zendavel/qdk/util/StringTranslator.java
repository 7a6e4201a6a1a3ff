package com.zendavel.qdk.util;

/** Text fixes for values put into NAS request URLs. */
public class StringTranslator {
    /**
     * URLEncoder writes a space as '+', which the NAS would keep as a plus sign; this turns each
     * '+' into "%20". A literal plus was encoded as "%2B" before and is not touched.
     */
    public static String replaceBlank(String str) {
        if (str == null) {
            return "";
        }
        return str.replace("+", "%20");
    }
}
