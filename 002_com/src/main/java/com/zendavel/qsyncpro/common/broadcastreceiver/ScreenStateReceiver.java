/*
 * Records screen-on and screen-off broadcasts in a static flag that isScreenOn reads; the flag
 * starts false and keeps its last value for every instance.
 */
package com.zendavel.qsyncpro.common.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanmetro.debugtools.DebugLog;

public class ScreenStateReceiver extends BroadcastReceiver {
    private static ScreenStateReceiver ourInstance = null;
    private static boolean isScreenOnValue = false;
    /**
     * Creates the shared instance on the first call and returns that same instance afterwards.
     */
    public static ScreenStateReceiver getInstance() {
        if (ourInstance == null)
        {
            ourInstance = new ScreenStateReceiver();
        }

        return ourInstance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent, a null action or any other action leaves the flag unchanged.
        if (intent == null)
        {
            return;
        }
        DebugLog.log("190702 - BatteryMonitor, intent:" + intent.getAction());
        if (intent.getAction() != null) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                isScreenOnValue = true;
            }else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                isScreenOnValue = false;
            }
        }
    }

    public static boolean isScreenOn()
    {
        return isScreenOnValue;
    }
}
