/*
 * Receives the passcode dialog's OK and Cancel results.
 */
package com.lanmetro.base.ui.widget.airplay;

import android.content.DialogInterface;

public interface QBU_AirPlayAuthPasscodeCallback {
    void onPositiveBtnListener(DialogInterface dialog, String passcode);
    void onNegativeBtnListener();
}
