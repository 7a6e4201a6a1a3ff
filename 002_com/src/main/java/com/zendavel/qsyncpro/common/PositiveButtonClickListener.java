/*
 * Handles the retry button of the battery-optimization dialog. It opens the system exemption
 * request with request code 0x122 (290), so the result returns through the activity's
 * onActivityResult. It then refreshes the options menu and passes the click on to the caller's
 * listener.
 */
package com.zendavel.qsyncpro.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

class PositiveButtonClickListener implements DialogInterface.OnClickListener {

        final DynamicPermissionManager manager;
        final Activity activity;
        final Intent intent;
        final DialogInterface.OnClickListener positiveBtnClickListener;

        PositiveButtonClickListener(DynamicPermissionManager manager, Activity activity, Intent intent,
                                    DialogInterface.OnClickListener positiveBtnClickListener){
            this.manager = manager;
            this.activity = activity;
            this.intent = intent;
            this.positiveBtnClickListener = positiveBtnClickListener;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // This intent is the one whose handler showBatteryOptimizeDialog already confirmed
            // with resolveActivity.
            activity.startActivityForResult(intent,
                    DynamicPermissionManager.RESULT_CODE_BATTERY_OPTIMIZE_SETTINGS);
            activity.invalidateOptionsMenu();
            // The caller's listener runs after the settings screen has been launched, so it cannot
            // assume the exemption has been granted yet.
            if ( positiveBtnClickListener != null ){
                positiveBtnClickListener.onClick(dialog, which);
            }
        }
    };
