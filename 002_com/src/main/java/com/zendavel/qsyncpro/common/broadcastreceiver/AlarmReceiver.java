/*
 * Handles the auto-sync alarm broadcast: a "msg" extra of "start" or "cancel" turns the
 * charging-time auto update on or off in SyncFileManager, using the interval stored in the
 * "qsync_preferences" file, and a "start" message also reaches TransferManager in every case.
 */
package com.zendavel.qsyncpro.common.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zendavel.qsyncpro.transferstatus.SyncFileManager;
import com.zendavel.qsyncpro.transferstatus.TransferManager;
import com.lanmetro.debugtools.DebugLog;

public class AlarmReceiver extends BroadcastReceiver
{
    public static final String INTENT_NAME = "com.zendavel.qsyncpro.autosync.interval";
	@Override
	public void onReceive(Context context, Intent intent)
	{
        if (context == null || intent == null)
        {
            return;
        }
		Bundle extras = intent.getExtras();
		if (extras == null) return;
		// If the "msg" extra is not a String, the cast throws and the exception is caught, so msg
		// stays null and the broadcast is ignored.
		String msg = null;
		try{
            msg = (String) extras.get("msg");
		}catch (Exception e)
		{
		    e.printStackTrace();
        }
		if(msg != null)
        {
            // This value is kept only if reading preferences throws; otherwise the stored value
            // replaces it, and a missing "auto_sync_interval" yields -1.
            long interval = 20 * 1000;
            try{
                interval = context.getSharedPreferences("qsync_preferences" , Context.MODE_PRIVATE).getInt("auto_sync_interval", -1);
                DebugLog.log("180910 - AlarmReceiver, msg:" + msg + ", interval:" + interval);
                if (msg.equals("start")){
                    SyncFileManager.getInstance(context).doAutoUpdateOnCharging(true, interval);
                }else if (msg.equals("cancel")){
                    SyncFileManager.getInstance(context).doAutoUpdateOnCharging(false, -1);
                }
            }catch (Exception e)
            {
                e.printStackTrace();
            }
            finally{
                if (msg.equals("start")){
                    TransferManager.getInstance().startAutoUpdateOnCharging(true, interval);
                }
            }


		}
	}
}
