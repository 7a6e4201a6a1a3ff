/*
 * Handles the Cancel button of the battery-optimization dialog: it refreshes the options menu,
 * closes the dialog and then runs the caller's own negative listener, if one was given.
 */
package com.zendavel.qsyncpro.common;

import android.app.Activity;
import android.content.DialogInterface;

class NegativeButtonClickListener implements DialogInterface.OnClickListener {

    final DynamicPermissionManager manager;
    final Activity activity;
    final DialogInterface.OnClickListener negativeBtnClickListener;

    NegativeButtonClickListener(DynamicPermissionManager manager, Activity activity,
                                DialogInterface.OnClickListener negativeBtnClickListener){
        this.manager = manager;
        this.activity = activity;
        this.negativeBtnClickListener = negativeBtnClickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.invalidateOptionsMenu();
        if (dialog != null) {
            dialog.dismiss();
        }

        // The caller's listener gets the same dialog and which values, so it sees the original
        // click.
        if ( negativeBtnClickListener != null ){
            negativeBtnClickListener.onClick(dialog,which);
        }
    }
};
