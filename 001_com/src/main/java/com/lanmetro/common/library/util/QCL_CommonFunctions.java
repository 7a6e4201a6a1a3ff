package com.lanmetro.common.library.util;

import com.zendavel.qsyncpro.common.CommonFunctions;

/** Reads tag values from a NAS XML answer (see CommonFunctions) and compares version strings. */
public class QCL_CommonFunctions extends CommonFunctions {

    public QCL_CommonFunctions(String xmlString) {
        super(xmlString);
    }

    /**
     * Compares dotted versions part by part as numbers ("4.10" is above "4.9"); a missing part
     * counts as 0, and each part's leading digits are its number. Negative, 0 or positive.
     */
    public static int compareVersion(String version1, String version2) {
        String[] parts1 = version1 == null ? new String[0] : version1.trim().split("\\.");
        String[] parts2 = version2 == null ? new String[0] : version2.trim().split("\\.");
        int count = Math.max(parts1.length, parts2.length);
        for (int i = 0; i < count; i++) {
            long v1 = i < parts1.length ? leadingNumber(parts1[i]) : 0;
            long v2 = i < parts2.length ? leadingNumber(parts2[i]) : 0;
            if (v1 != v2) {
                return v1 < v2 ? -1 : 1;
            }
        }
        return 0;
    }

    private static long leadingNumber(String part) {
        int end = 0;
        part = part.trim();
        while (end < part.length() && end < 18 && Character.isDigit(part.charAt(end))) {
            end++;
        }
        return end == 0 ? 0 : Long.parseLong(part.substring(0, end));
    }
}
