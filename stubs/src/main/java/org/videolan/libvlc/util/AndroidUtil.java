// Stand-in for org.videolan.libvlc.util.AndroidUtil of the LibVLC Android library, which no served
// package provides: the platform version flags and the path/location to Uri helpers that the
// program calls.
package org.videolan.libvlc.util;

import android.net.Uri;
import android.os.Build;

import java.io.File;

public class AndroidUtil {
    public static final boolean isICSOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    public static final boolean isHoneycombOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    public static final boolean isJellyBeanOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    public static final boolean isMarshMallowOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;

    /**
     * A local file path becomes a file:// Uri.
     */
    public static Uri PathToUri(String path) {
        return Uri.fromFile(new File(path));
    }

    /**
     * A location with a scheme (http://, file://, content://...) is parsed as it is; a plain path
     * becomes a file:// Uri.
     */
    public static Uri LocationToUri(String location) {
        Uri uri = Uri.parse(location);
        if (uri.getScheme() == null) {
            return PathToUri(location);
        }
        return uri;
    }
}
