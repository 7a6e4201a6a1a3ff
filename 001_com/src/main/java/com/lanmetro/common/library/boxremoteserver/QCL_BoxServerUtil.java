package com.lanmetro.common.library.boxremoteserver;

import android.os.Build;

import com.lanmetro.common.library.datastruct.QCL_Server;

/**
 * A TAS device is an Android box built into a NAS. On it, the NAS is reached under the host name
 * QCL_Server.QTS_HOST, which stands for the NAS's address on the box's internal network.
 */
public class QCL_BoxServerUtil {
    /** The NAS's address as seen from the box's internal network. */
    public static final String QTS_HOSTIP = "10.0.5.1";
    /** NAS paths of the box's own storage start with this share folder. */
    public static final String TAS_DEFAULT_PRE_LOCAL_PATH = "/share/";

    public static boolean isTASDevice() {
        String model = Build.MODEL != null ? Build.MODEL.toLowerCase() : "";
        return model.startsWith("tas-");
    }

    /** QTS_HOST becomes the NAS's address; any other host stays as it is. */
    public static String transferHostNameToIP(String host) {
        if (QCL_Server.QTS_HOST.equalsIgnoreCase(host)) {
            return QTS_HOSTIP;
        }
        return host;
    }
}
