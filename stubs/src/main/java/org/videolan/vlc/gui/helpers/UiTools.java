// Stand-in for org.videolan.vlc.gui.helpers.UiTools of the VLC app (which no served package
// provides): the unit conversion the players use.
package org.videolan.vlc.gui.helpers;

import android.content.Context;
import android.util.TypedValue;

public class UiTools {
    public static int convertDpToPx(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }
}
