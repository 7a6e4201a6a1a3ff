/*
 * Matches an ABI name against Build.SUPPORTED_ABIS; null or a name not in that list gives false.
 */
package com.lanmetro.common.library.util;

import android.os.Build;

/** Which native instruction sets the device runs. */
public class QCL_ABI_Helper {
    public static boolean isSupported(String abi) {
        if (abi == null) {
            return false;
        }
        for (String supported : Build.SUPPORTED_ABIS) {
            // The comparison ignores case.
            if (abi.equalsIgnoreCase(supported)) {
                return true;
            }
        }
        return false;
    }
}
