/*
 * Shows a fragment whose Class arrives in the launching intent, then locks the left drawer shut
 * and enables the up arrow.
 */
package com.zendavel.qsyncpro.transferstatus;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.zendavel.qsyncpro.nasfilelist.BaseNasFileListHD;

public class NotificationLaunchActivity extends BaseNasFileListHD {

    @Override
    public boolean initMainFrameControl(Bundle savedInstanceState) {
        super.initMainFrameControl(savedInstanceState);
        Intent intent = getIntent();
        if (intent.hasExtra("notificationMgr.intent_notification_open_activity")){
            // The extra must be a Fragment class with an accessible no-argument constructor.
            // Reflection failures are only printed, and the container is left as it was.
            Class openActivity = (Class) intent.getSerializableExtra("notificationMgr.intent_notification_open_activity");
            try {
                replaceFragmentToMainContainer((Fragment) openActivity.newInstance());
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }
        lockLeftDrawerClosed(true);
        setActionBarDisplayHomeAsUpEnabled(true);
        return true;
    }
}
