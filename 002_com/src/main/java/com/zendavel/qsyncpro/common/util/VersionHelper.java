package com.zendavel.qsyncpro.common.util;

import java.util.regex.Pattern;

public class VersionHelper {
    public static String QSYNC_CLUSTER_VERSION = "4.0.0";
    public static String QSYNC_VERSION_FOUR_ZERO_ONE = "4.0.1";

    /**
     * True when version is 4.0.1 or later. A null version gives false.
     */
    public static boolean isVersionThen_FourZeroOne(String version){
        boolean result = false;
        if(version == null)
            return false;

        result = compare(version, QSYNC_VERSION_FOUR_ZERO_ONE) >= 0 ? true:false;
        return result;
    }

    /**
     * Compare 2 versions
     * @param v1 (MUST NOT be null)
     * @param v2 (MUST NOT be null)
     * @return a positive value if v1 is bigger than v2
     * 0 if v1 = v2
     * a negative value if v1 is smaller than v2
     */
    public static int compare(String v1, String v2) {
        String s1 = normalisedVersion(v1);
        String s2 = normalisedVersion(v2);
        // This is a plain String comparison, so only the sign is meaningful.
        return s1.compareTo(s2);
    }

    private static String normalisedVersion(String version) {
        return normalisedVersion(version, ".", 4);
    }

    /**
     * Each dot-separated part is right-aligned to width 4, so string order follows numeric order.
     * "4.0.10" becomes "   4   0  10", which sorts above "   4   0   9". Parts longer than 4
     * characters are not padded. "4.0" sorts below "4.0.0".
     */
    private static String normalisedVersion(String version, String sep, int maxWidth) {
        String[] split = Pattern.compile(sep, Pattern.LITERAL).split(version);
        StringBuilder sb = new StringBuilder();
        for (String s : split) {
            sb.append(String.format("%" + maxWidth + 's', s));
        }
        return sb.toString();
    }
}
