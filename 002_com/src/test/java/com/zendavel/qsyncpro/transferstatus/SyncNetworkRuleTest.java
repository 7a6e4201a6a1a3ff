/*
 * Builds a both-ways pair through FolderSyncTest.addPair and works on that class's static app,
 * local and root fields. It turns wifi_only on, puts the device on the mobile network, writes
 * held.txt and runs the main looper for 8 s, then checks that nothing reached the NAS. A second
 * mobile broadcast makes the program check the network again, so the state notification shows the
 * waiting text. The test then waits for ExecuteTransferRuleThread to end before it switches to
 * Wi-Fi, where held.txt must arrive. connect both sets the shadow's active network and broadcasts
 * the change.
 */
package com.zendavel.qsyncpro.transferstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zendavel.nasstub.NasStub;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.NotificationMgr;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * A paired folder under the Wi-Fi only rule: the mobile network holds its changes back (the transfer notification
 * says so), Wi-Fi sends them.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncNetworkRuleTest {

    @After
    public void tearDown() {
        // addPair starts NasStub in each test, so it is stopped after each one.
        NasStub.stop();
    }

    @Test
    public void wifiOnlyHoldsSyncOnMobileAndResumesOnWifi() throws Exception {
        FolderSyncTest.addPair(() -> { });
        // commit() writes synchronously, so the rule is saved before the network change below.
        FolderSyncTest.app.getSharedPreferences("qsync_preferences", Context.MODE_PRIVATE).edit().putBoolean("wifi_only", true).commit();
        connect(ConnectivityManager.TYPE_MOBILE);

        FolderSyncTest.write(new File(FolderSyncTest.local, "held.txt"), "held");
        File held = new File(FolderSyncTest.root, "Public/sync/held.txt");
        // A fixed wait instead of waitFor, because the check is that nothing happens: the looper
        // runs for the full 8 s so that any upload that would start has its chance.
        long end = System.currentTimeMillis() + 8000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        assertFalse(held.exists());
        // the network is checked again: the held change is named in the transfer notification
        connect(ConnectivityManager.TYPE_MOBILE);
        String waiting = FolderSyncTest.app.getString(R.string.filesync_enable_when_connected);
        NotificationManager notifications = FolderSyncTest.app.getSystemService(NotificationManager.class);
        assertTrue("the transfer notification does not say " + waiting, FolderSyncTest.waitFor(() -> waiting.equals(String.valueOf(
                shadowOf(notifications).getNotification(NotificationMgr.NOTIFI_SYSTEM_ID_STATE).extras.getCharSequence(Notification.EXTRA_TEXT)))));
        // the check's pass ends before the network changes again (while it runs, the program starts no other)
        assertTrue("the transfer rule's pass did not end", FolderSyncTest.waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> "ExecuteTransferRuleThread".equals(t.getName()))));

        // Switched only after the rule thread is gone, so this change starts a pass of its own.
        connect(ConnectivityManager.TYPE_WIFI);
        assertTrue("held.txt did not go on Wi-Fi", FolderSyncTest.waitFor(() -> FolderSyncTest.read(held).equals("held")));
        assertEquals("held", FolderSyncTest.read(held));
    }

    /** The device's network becomes this one, and the system says so. */
    private static void connect(int type) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager manager = FolderSyncTest.app.getSystemService(ConnectivityManager.class);
        shadowOf(manager).setActiveNetworkInfo(info);
        // The broadcast's extra and the manager's active network are the same NetworkInfo, so a
        // receiver that reads either one sees the same state.
        FolderSyncTest.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
        // Runs the receivers queued on the main looper before connect returns.
        ShadowLooper.idleMainLooper();
    }
}
