/*
 * Starts TransferService when this receiver fires, as a foreground-service start on Android 8.0
 * and later, where apps in the background can no longer start services directly, and as a plain
 * service start before that.
 */
package com.zendavel.qsyncpro.common.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zendavel.qsyncpro.transferstatus.TransferService;
import com.lanmetro.debugtools.DebugLog;

public class BootCompletedBroadcastReceiver extends BroadcastReceiver{

    private static long mRestartInterval = 30* 1000;
    private static final int BOOT_ON_DELAY = 120;
    @Override
    public void onReceive(Context context, Intent intent) {
        try{
            DebugLog.log("Boot complete, Starting TransferService..., action:" + intent.getAction());
            Intent startServiceIntent = new Intent(context, TransferService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(startServiceIntent);
            } else {
                context.startService(startServiceIntent);
            }
        }catch(Exception e){
            // A failed start is logged and swallowed, so the broadcast still ends normally.
            DebugLog.log(e);
        }
    }
}
