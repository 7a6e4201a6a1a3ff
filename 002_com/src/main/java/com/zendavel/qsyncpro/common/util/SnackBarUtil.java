/*
 * Builds and shows Material Snackbars whose action label keeps its own letter case, and recolors a
 * bar's message text, background and action text. showShackBar calls makeSnackBar and shows the
 * result, while setSnackBarColor can be applied to a bar from makeSnackBar before it is shown.
 */
package com.zendavel.qsyncpro.common.util;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.zendavel.qsyncpro.R;

public class SnackBarUtil {
    public static void showShackBar(View viewParent, String message, int duration) {
        Snackbar snackbar = makeSnackBar(viewParent, message, duration);
        snackbar.show();
    }

    /**
     * The action button is found by the Material library's R.id.snackbar_action inside the bar's
     * view. setAllCaps(false) stops a label such as "Undo" from showing in capitals.
     */
    public static Snackbar makeSnackBar(View viewParent, String message, int duration){
        Snackbar snackbar = Snackbar.make(viewParent, message, duration);
        if(snackbar != null) {
            TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_action);
            tv.setAllCaps(false);
        }
        return snackbar;
    }


    // A value of -1 leaves the corresponding color unchanged
    public static void setSnackBarColor(Snackbar snackbar, int textColor, int viewBackgroundColor, int actionTextColor) {
        // As an ARGB int, -1 is 0xFFFFFFFF, opaque white, so pure white cannot be applied through
        // this method. Each of the three colors is set or skipped on its own.
        View snakebarView = snackbar.getView();
        if(snakebarView != null) {
            if(textColor != -1) {
                TextView textView = (TextView) snakebarView.findViewById(R.id.snackbar_text);
                textView.setTextColor(textColor);
            }

            if(viewBackgroundColor != -1){
                snakebarView.setBackgroundColor(viewBackgroundColor);
            }

            if(actionTextColor != -1){
                Button actionTextView = (Button)snakebarView.findViewById(R.id.snackbar_action);
                actionTextView.setTextColor(actionTextColor);
            }
        }
    }
}
