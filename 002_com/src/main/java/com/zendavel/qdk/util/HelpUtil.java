package com.zendavel.qdk.util;

/** Helpers shared by the station clients. */
public class HelpUtil {
    /**
     * Compares dotted versions part by part as numbers ("1.10" is newer than "1.9"; a missing part
     * counts as 0, so "1.3" equals "1.3.0"). Returns 1 when version is newer than baseVersion, 0
     * when they are equal, -1 when it is older. Text after the digits of a part is ignored.
     */
    public static int compareAPPversion(String baseVersion, String version) {
        String[] base = baseVersion == null ? new String[0] : baseVersion.trim().split("\\.");
        String[] other = version == null ? new String[0] : version.trim().split("\\.");
        int length = Math.max(base.length, other.length);
        for (int i = 0; i < length; i++) {
            int b = i < base.length ? leadingNumber(base[i]) : 0;
            int o = i < other.length ? leadingNumber(other[i]) : 0;
            if (o != b) {
                return o > b ? 1 : -1;
            }
        }
        return 0;
    }

    private static int leadingNumber(String part) {
        int end = 0;
        while (end < part.length() && Character.isDigit(part.charAt(end))) {
            end++;
        }
        if (end == 0) {
            return 0;
        }
        try {
            return Integer.parseInt(part.substring(0, end));
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }
}
