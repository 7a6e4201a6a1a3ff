package com.zendavel.qsyncpro.common.broadcastreceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zendavel.qsyncpro.transferstatus.TransferService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The manifest's receivers: boot restarts the sync service, connectivity changes switch the connection state. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    @Test
    public void bootStartsServiceAndConnectivityFollowsNetwork() {
        Application app = RuntimeEnvironment.getApplication();
        new BootCompletedBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TransferService.class.getName(), started.getComponent().getClassName());

        ConnectivityChangeBroadcastReceiver receiver = new ConnectivityChangeBroadcastReceiver();
        receiver.onReceive(app, network(NetworkInfo.State.CONNECTED, NetworkInfo.DetailedState.CONNECTED));
        assertTrue(ConnectivityChangeBroadcastReceiver.isConnection());
        receiver.onReceive(app, network(NetworkInfo.State.DISCONNECTED, NetworkInfo.DetailedState.DISCONNECTED));
        assertFalse(ConnectivityChangeBroadcastReceiver.isConnection());
        // a change of network type counts as a changed connection
        assertTrue(ConnectivityChangeBroadcastReceiver.isConnectionChanged());
    }

    private static Intent network(NetworkInfo.State state, NetworkInfo.DetailedState detailed) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_WIFI, 0, true, state);
        return new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info);
    }
}
