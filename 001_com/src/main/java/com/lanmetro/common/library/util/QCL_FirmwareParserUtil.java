/*
 * Compares dotted version strings and reports whether one reaches another. Two private or public
 * extractors first reduce each string to at most three numeric parts. When the raw inputs differ
 * in length, the public methods pass them to QCL_CommonFunctions.compareVersion. Otherwise they
 * replace dots with "0" and compare the joined digits as ints. All methods are static with no
 * shared state; exceptions are logged through DebugLog and turned into false or -2.
 */
package com.lanmetro.common.library.util;

import com.lanmetro.debugtools.DebugLog;

public class QCL_FirmwareParserUtil {

    /**
     * Returns true when nasFWversion is at least checkFWversion. A null or empty input yields
     * false, because extraction returns "" before any raw length is read.
     */
    public static boolean validNASFWversion(String checkFWversion, String nasFWversion) {
        return validNASFWversion(checkFWversion, nasFWversion, 0);
    }

    /**
     * Uses the same steps with type 1, which on the equal-length path needs a strictly larger
     * number: "4.3.0" against "4.3.0" gives 40300 > 40300, so false.
     */
    public static boolean isBiggerThanFWVersion(String checkFWversion, String nasFWversion) {
        return validNASFWversion(checkFWversion, nasFWversion, 1);
    }

    /**
     * @param checkFWversion
     * @param nasFWversion
     * @param type           0:valid FW ,1:is bigger than FWversion
     * @return valid FW:true, invalid FW:false
     */
    private static boolean validNASFWversion(String checkFWversion, String nasFWversion, int type) {
        boolean validFW = false;
        try {
            String validCheck = extractNumericNASFirmwareVersion(checkFWversion);
            String now = extractNumericNASFirmwareVersion(nasFWversion);
            // An empty extraction ends the check as false here, which also keeps the raw length
            // calls below from seeing a null string.
            if (!validCheck.equals("") && !now.equals("")) {
                // The raw input lengths pick the path. Joined numbers of different digit counts
                // would not order correctly: "5.0.0" joins to 50000 but "4.10.0" joins to 401000.
                if (checkFWversion.length() != nasFWversion.length()) {
                    int result = QCL_CommonFunctions.compareVersion(nasFWversion, checkFWversion);
                    if (result >= 0) {
                        validFW = true;
                    }
                } else {
                    // "4.2.1" turns into "40201" and is parsed as an int. A joined string past the
                    // int range throws, is caught below, and leaves validFW false.
                    validCheck = validCheck.replace(".", "0");
                    now = now.replace(".", "0");

                    int check = Integer.valueOf(validCheck);
                    int fw = Integer.valueOf(now);

                    if (type == 0) {
                        if (fw >= check) {
                            validFW = true;
                        }
                    } else if (type == 1) {
                        if (fw > check) {
                            validFW = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return validFW;
    }

    public static String extractNumericNASFirmwareVersion(String version) {

        if (version == null || version.isEmpty()) {
            return "";
        }
        String numericVersion = "";
        try {
            // Only the first three dot-separated parts are kept, so "4.3.0.2201" yields "4.3.0".
            // Fewer parts leave a trailing dot: "4.3" yields "4.3.".
            String[] array = version.split("\\.");
            for (int i = 0; i < 3; i++) {
                if (i < array.length) {
                    String str = array[i];
                    if (str != null) {
                        str = str.replaceAll("[a-zA-Z]", "");
                        // an all-letter part is checked as "0" but appended as it is
                        if (Integer.valueOf(str.equals("") ? "0" : str) > -1) {
                            // A part such as "-1" fails the > -1 test and is dropped with no dot
                            // after it.
                            numericVersion += str;
                            if (i < 2) {
                                numericVersion += ".";
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A part that is still not a number after stripping letters, such as "0-" from "0-rc",
            // throws here. The parts built so far are returned, so "4.3.0-rc" yields "4.3.".
            DebugLog.log(e);
        }
        return numericVersion;
    }

    /**
     * @param checkAppversion
     * @param nasAppversion
     * @return -2 other error ;-1 less ;0 equal;1 more
     */
    public static int validAPPversion(String checkAppversion, String nasAppversion) {
        // Same rules as compareAPPversion without the logging: -1, 0 or 1 on the digit-join path,
        // compareVersion's result when the raw lengths differ, and -2 for an empty extraction or a
        // thrown exception.
        try {
            String validCheck = extractNumericToThreeVersion(checkAppversion);
            String now = extractNumericToThreeVersion(nasAppversion);

            if (!validCheck.equals("") && !now.equals("")) {

                if (checkAppversion.length() != nasAppversion.length()) {
                    return QCL_CommonFunctions.compareVersion(nasAppversion, checkAppversion);
                } else {
                    validCheck = validCheck.replace(".", "0");
                    now = now.replace(".", "0");

                    int check = Integer.valueOf(validCheck);
                    int fw = Integer.valueOf(now);
                    if (fw < check) {
                        return -1;
                    } else if (fw > check) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
            return -2;
        }

        return -2;
    }

    /**
     * Logs both extracted strings, then compares the same way as validAPPversion, e.g. "2.3.1"
     * against "2.3.0" gives 20301 > 20300 and returns 1.
     */
    public static int compareAPPversion(String checkAppversion, String nasAppversion) {
        try {
            String validCheck = extractNumericToThreeVersion(checkAppversion);
            String now = extractNumericToThreeVersion(nasAppversion);
            DebugLog.log("extracted Check APP version: " + validCheck);
            DebugLog.log("extracted current APP version: " + now);

            if (!validCheck.equals("") && !now.equals("")) {

                if (checkAppversion.length() != nasAppversion.length()) {
                    return QCL_CommonFunctions.compareVersion(nasAppversion, checkAppversion);
                } else {
                    validCheck = validCheck.replace(".", "0");
                    now = now.replace(".", "0");

                    int check = Integer.valueOf(validCheck);
                    int fw = Integer.valueOf(now);
                    if (fw < check) {
                        return -1;
                    } else if (fw > check) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
            return -2;
        }

        return -2;
    }

    /**
     * Letters are stripped from the whole string before splitting, so "2.3.1beta" yields "2.3.1".
     * Missing parts are filled with "0", so "2.3" yields "2.3.0".
     */
    private static String extractNumericToThreeVersion(String version) {
        String numericVersion = "";
        if (version == null || version.equals("")) {
            return "";
        }
        String[] array = version.replaceAll("[a-zA-Z]", "").split("\\.");
        for (int i = 0; i < 3; i++) {
            try {
                if (i < array.length) {
                    // A part that fails to parse is logged and ends the loop, for example the
                    // empty part in "2..3", leaving "2." as the result.
                    if (Integer.valueOf(array[i]) > -1) {
                        numericVersion += array[i];
                        if (i < 2) {
                            numericVersion += ".";
                        }
                    }
                } else {
                    numericVersion += "0";
                }
            } catch (Exception e) {
                DebugLog.log(e);
                break;
            }
        }
        return numericVersion;
    }


    /**
     * As in validNASFWversion, raw inputs of different length go to compareVersion. Others take
     * the digit-join path, with -2 for empty or failing input.
     */
    public static int compareNASFWversion(String checkAppversion, String nasAppversion) {
        try {
            String validCheck = extractNumericNASFirmwareVersion(checkAppversion);
            String now = extractNumericNASFirmwareVersion(nasAppversion);
            DebugLog.log("extracted Check FW: " + validCheck);
            DebugLog.log("extracted Nas FW: " + now);

            if (!validCheck.equals("") && !now.equals("")) {

                if (checkAppversion.length() != nasAppversion.length()) {
                    return QCL_CommonFunctions.compareVersion(nasAppversion, checkAppversion);
                }

                // Example: "5.0.0" against "4.3.0" joins to 50000 and 40300, so the NAS side is
                // lower and the method returns -1.
                validCheck = validCheck.replace(".", "0");
                now = now.replace(".", "0");

                int check = Integer.valueOf(validCheck);
                int fw = Integer.valueOf(now);
                if (fw < check) {
                    return -1;
                } else if (fw > check) {
                    return 1;
                } else {
                    return 0;
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
            return -2;
        }

        // Reached when either extraction is empty, including null input.
        return -2;
    }

}
