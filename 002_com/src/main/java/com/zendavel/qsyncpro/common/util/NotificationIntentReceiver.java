/*
 * On any broadcast it receives, it cancels the notification with id
 * CommonResource.NOTIFICATION_TRANSFER_SUMMARY_ID and ignores the intent's contents.
 */
package com.zendavel.qsyncpro.common.util;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zendavel.qsyncpro.common.CommonResource;

@Deprecated
public class NotificationIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(CommonResource.NOTIFICATION_TRANSFER_SUMMARY_ID);
    }
}
