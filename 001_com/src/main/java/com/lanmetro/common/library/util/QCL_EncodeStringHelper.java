package com.lanmetro.common.library.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** Text for URLs of NAS requests. */
public class QCL_EncodeStringHelper {
    /** URLEncoder writes a blank as '+'; a NAS path needs "%20". */
    public static String replaceBlank(String encoded) {
        return encoded == null ? "" : encoded.replace("+", "%20");
    }

    /** UTF-8 URL encoding with blanks as "%20". */
    public static String urlEncode(String text) {
        if (text == null) {
            return "";
        }
        try {
            return replaceBlank(URLEncoder.encode(text, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }
}
