/*
 * Tests the app's broadcast receivers. Some are called directly through onReceive, and others get
 * a real broadcast followed by an idle of the main looper, which runs whatever receivers are
 * registered then. The screen, alarm and storage tests first bind everything through
 * ServiceHost.bindAll and expect it to return an empty string. Connection state, screen state and
 * the TransferManager instance are static, so tearDown resets the manager after every test.
 */
package com.zendavel.qsyncpro.common.broadcastreceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogActivity;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.commonModule.ServiceHost;
import com.zendavel.qsyncpro.nasfilelist.CloseAppDialogActivity;
import com.zendavel.qsyncpro.transferstatus.TransferManager;
import com.zendavel.qsyncpro.transferstatus.TransferService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

/** The program's receivers: those of the manifest, and those that the transfer service registers when it starts; the service's notification. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    @After
    public void tearDown() {
        TransferManager.deInitialize();   // the manager is process-wide: the next test binds it to its own service
    }

    @Test
    public void bootStartsServiceAndConnectivityFollowsNetwork() {
        Application app = RuntimeEnvironment.getApplication();
        // Called directly, so no registration is needed; the service it starts is recorded by the
        // application's shadow.
        new BootCompletedBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TransferService.class.getName(), started.getComponent().getClassName());

        ConnectivityChangeBroadcastReceiver receiver = new ConnectivityChangeBroadcastReceiver();
        // The network helper builds a Wi-Fi NetworkInfo with the given state.
        receiver.onReceive(app, network(NetworkInfo.State.CONNECTED, NetworkInfo.DetailedState.CONNECTED));
        assertTrue(ConnectivityChangeBroadcastReceiver.isConnection());
        receiver.onReceive(app, network(NetworkInfo.State.DISCONNECTED, NetworkInfo.DetailedState.DISCONNECTED));
        assertFalse(ConnectivityChangeBroadcastReceiver.isConnection());
        // a change of network type counts as a changed connection
        assertTrue(ConnectivityChangeBroadcastReceiver.isConnectionChanged());
    }

    /** On a switch from mobile data to Wi-Fi, the mobile network's disconnect that comes after Wi-Fi's connect leaves the device connected. */
    @Test
    public void lateMobileDisconnectKeepsWifiConnection() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityChangeBroadcastReceiver receiver = new ConnectivityChangeBroadcastReceiver();
        receiver.onReceive(app, network(NetworkInfo.State.CONNECTED, NetworkInfo.DetailedState.CONNECTED));
        // A mobile-type disconnect that arrives after the Wi-Fi connect; isConnection must stay
        // true.
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED);
        receiver.onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, mobile));
        assertTrue(ConnectivityChangeBroadcastReceiver.isConnection());
    }

    /** Once the transfer service runs, it follows the screen state and the auto-sync alarm sets the next one. */
    @Test
    public void serviceFollowsScreenAndAlarm() {
        Application app = RuntimeEnvironment.getApplication();
        // Before this bind the screen and alarm broadcasts below would reach no receiver.
        assertEquals("", ServiceHost.bindAll(app));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        ShadowLooper.idleMainLooper();
        assertTrue(ScreenStateReceiver.isScreenOn());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        assertFalse(ScreenStateReceiver.isScreenOn());

        // Sets the auto-sync interval to 60000 ms, which the alarm uses for the next run.
        TransferManager.getInstance().setAutoUpdateOnCharging(60000);
        long before = System.currentTimeMillis();
        app.sendBroadcast(new Intent(AlarmReceiver.INTENT_NAME).putExtra("msg", "start"));
        ShadowLooper.idleMainLooper();
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        assertTrue(shadowOf(alarms).getNextScheduledAlarm() != null);
        // -1 is the default when nothing is saved, so it fails the check below. With before = T,
        // the saved time must be at least T + 60000.
        long next = app.getSharedPreferences("qsync_preferences", Context.MODE_PRIVATE).getLong("auto_sync_next_time", -1);
        assertTrue(next >= before + 60000);
    }

    /**
     * The service in the foreground shows its notification; the notification's close action asks, then shuts
     * the transfers down.
     */
    @Test
    public void foregroundNotificationClosesTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        // Created but not started yet; the foreground start happens in startCommand below.
        ServiceController<TransferService> controller = Robolectric.buildService(TransferService.class,
                new Intent(app, TransferService.class).setAction("ACTION_START_FOREGROUND_SERVICE")).create();
        // the system's part of binding: the transfer manager that the start makes binds to this service
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TransferService.class),
                controller.get().onBind(new Intent(app, TransferService.class)));
        // Runs the foreground start action, which posts the notification.
        controller.startCommand(0, 1);
        Notification shown = shadowOf(controller.get()).getLastForegroundNotification();
        // The first notification action is the close-app action.
        assertEquals(app.getString(R.string.close_app_completely_notification), String.valueOf(shown.actions[0].title));
        // The action's pending intent opens CloseAppDialogActivity.
        Intent close = shadowOf(shown.actions[0].actionIntent).getSavedIntent();
        assertEquals(CloseAppDialogActivity.class.getName(), close.getComponent().getClassName());
        assertTrue(TransferManager.getInstance() != null);

        // Setting up the close activity starts the question's dialog activity, which the next line
        // sets up.
        Robolectric.buildActivity(CloseAppDialogActivity.class, close).setup();
        // asked with the application context: the question shows in the dialog activity
        Robolectric.buildActivity(QBU_DialogActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Other service starts, such as earlier ones, may be queued first, so the loop skips them
        // until it reaches the shutdown action or runs out (null).
        Intent shutdown = shadowOf(app).getNextStartedService();
        while (shutdown != null && !TransferService.ACTION_SHUTDOWN_SERVICE.equals(shutdown.getAction())) {
            shutdown = shadowOf(app).getNextStartedService();
        }
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);   // as on a device: unbinding calls no onServiceDisconnected
        // The shutdown intent is delivered to the same running service.
        controller.withIntent(shutdown).startCommand(0, 2);
        assertTrue(shadowOf(controller.get()).isForegroundStopped());
        // After the shutdown the manager's instance is gone, which is why tearDown's reset is
        // needed between tests.
        assertTrue(TransferManager.getInstance() == null);
    }

    /** With the service running, an ejected card is reported to the listeners and remembered; a mount outside any SD card is not. */
    @Test
    public void externalStorageEjectIsReported() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("", ServiceHost.bindAll(app));
        final List<String> calls = new ArrayList<>();
        // Registered under the key "test" on the process-wide receiver.
        ExternalStorageReceiver.getInstance().setExternalStorageListenerCallback("test", new ExternalStorageReceiver.ExternalStorageListener() {
            @Override
            public void onSDCardMounted(String oldSDCardPath, String newSDCardPath, boolean isDifferentCard) {
                calls.add("mounted " + newSDCardPath);
            }

            @Override
            public void onSDCardEject(String ejectPath) {
                calls.add("eject " + ejectPath);
            }
        });
        // A path under /storage is reported as an SD card eject.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, Uri.parse("file:///storage/1234-5678")));
        ShadowLooper.idleMainLooper();
        assertEquals("[eject /storage/1234-5678]", calls.toString());
        // The remembered path gains a trailing slash.
        assertEquals("/storage/1234-5678/", app.getSharedPreferences("storage_info", Context.MODE_PRIVATE)
                .getString("external_sd_path_while_eject", null));

        // /mnt/usb is outside any SD card, so the listener gets nothing and the count stays 1.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///mnt/usb")));
        ShadowLooper.idleMainLooper();
        assertEquals(1, calls.size());
    }

    /**
     * Always Wi-Fi type; only the state and the detailed state vary.
     */
    private static Intent network(NetworkInfo.State state, NetworkInfo.DetailedState detailed) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_WIFI, 0, true, state);
        return new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info);
    }
}
