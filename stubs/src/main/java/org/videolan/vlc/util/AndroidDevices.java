// Stand-in for org.videolan.vlc.util.AndroidDevices of the VLC app (which no served package
// provides): what the players need to know of the device.
package org.videolan.vlc.util;

import android.view.KeyCharacterMap;
import android.view.KeyEvent;

public class AndroidDevices {
    /** Whether the device draws a navigation bar (it has no hardware back and home keys). */
    public static final boolean hasNavBar = !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK)
            || !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);
}
