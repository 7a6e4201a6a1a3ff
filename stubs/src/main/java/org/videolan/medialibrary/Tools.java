// Stand-in for org.videolan.medialibrary.Tools of the VLC media library (which no served package
// provides): the time formatting that the players show.
package org.videolan.medialibrary;

import java.util.Locale;

public class Tools {
    /**
     * @return the time as "m:ss" or "h:mm:ss", with a leading "-" for a negative time
     */
    public static String millisToString(long millis) {
        boolean negative = millis < 0;
        millis = Math.abs(millis) / 1000;
        int sec = (int) (millis % 60);
        millis /= 60;
        int min = (int) (millis % 60);
        millis /= 60;
        int hours = (int) millis;
        String time = hours > 0
                ? String.format(Locale.US, "%d:%02d:%02d", hours, min, sec)
                : String.format(Locale.US, "%d:%02d", min, sec);
        return negative ? "-" + time : time;
    }
}
