/*
 * Drives the program's cast manager through androidx MediaRouter under Robolectric. A device added
 * with CastRouteStandIn.addDevice appears as a route, the listener hears the route count, and
 * selecting that route reports the device as connected.
 */
package com.zendavel.chromecast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastRouteStandIn;
import com.zendavel.qsyncpro.QsyncApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = QsyncApplication.class)
public class CastDevicesTest {

    /**
     * A Cast device on the network shows as a route of the program's cast selector and is counted; picking it hands
     * the device to the program's listeners. (Connecting to it needs Google Play services, which can't be had here.)
     */
    @Test
    public void castDeviceFoundAndPicked() {
        Application app = RuntimeEnvironment.getApplication();
        ChromeCastManager cast = QsyncApplication.getCastManager(app);
        final List<String> heard = new ArrayList<>();
        // The listener appends events in order, so the final assert checks both which callbacks
        // ran and their sequence.
        cast.setCastListener(new MediaCastListenerImpl() {
            @Override
            public void onMediaRouterCount(int count) {
                heard.add("found " + count);
            }

            @Override
            public void onDeviceConnected(CastDevice device) {
                heard.add("connected " + device.getFriendlyName());
            }
        });
        CastRouteStandIn.addDevice(app, "cc-1", "Living room TV");
        // Route callbacks are posted to the main looper; idling it runs them before the count is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, cast.getRouteCount());
        MediaRouter.RouteInfo tv = null;
        for (MediaRouter.RouteInfo route : MediaRouter.getInstance(app).getRoutes())
            if (route.getName().equals("Living room TV")) tv = route;
        // Selecting the route is what leads to onDeviceConnected; the following idle lets that
        // posted callback run.
        tv.select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Living room TV", cast.getConnectDeviceName());
        assertEquals(Arrays.asList("found 1", "connected Living room TV"), heard);
    }
}
