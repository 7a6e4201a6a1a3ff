/*
 * Registers a listener under the key "test" on the process-wide BatteryMonitorReceiver, then sends
 * battery-changed broadcasts that carry a plug type and a level. It checks that the listener gets
 * its usb, ac and wireless flags only when the plug type changes. The monitor is stopped in
 * finally, so a failed assert leaves no listener for later tests.
 */
package com.zendavel.qsyncpro.common.broadcastreceiver;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The charging state that the charging-only sync rule follows (SyncFileManager watches it). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BatteryMonitorReceiverTest {

    /** Only a change of plug type is reported; a level change alone is not. */
    @Test
    public void reportsPlugChangesOnly() {
        Context context = RuntimeEnvironment.getApplication();
        final List<String> calls = new ArrayList<>();
        // the receiver is process-wide: start from a fresh registration and an unplugged state
        BatteryMonitorReceiver.getInstance().stopReceiver(context);
        BatteryMonitorReceiver.getInstance().startMonitor(context, "test", new BatteryMonitorReceiver.IPowerConnection() {
            @Override
            public void onPowerChanged(boolean usbCharge, boolean acCharge, boolean wirelessCharge) {
                calls.add(usbCharge + "," + acCharge + "," + wirelessCharge);
            }
        });
        try {
            // Primes the receiver with an unplugged state; whatever this first broadcast reported
            // is cleared, so the counted calls start from a known state.
            send(context, 0, 50);
            calls.clear();
            send(context, BatteryManager.BATTERY_PLUGGED_AC, 50);
            // AC stays plugged and only the level moves from 50 to 60, so no call is expected.
            send(context, BatteryManager.BATTERY_PLUGGED_AC, 60);
            send(context, 0, 60);
            // Two calls: AC plugged in (false,true,false), then unplugged (all false).
            assertEquals(2, calls.size());
            assertEquals("false,true,false", calls.get(0));
            assertEquals("false,false,false", calls.get(1));
        } finally {
            BatteryMonitorReceiver.getInstance().stopMonitor(context, "test");
        }
    }

    private static void send(Context context, int plugged, int level) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        intent.putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
        intent.putExtra(BatteryManager.EXTRA_LEVEL, level);
        context.sendBroadcast(intent);
        // Idling the main looper runs the receiver's onReceive before send returns, so the asserts
        // see its calls.
        ShadowLooper.idleMainLooper();
    }
}
