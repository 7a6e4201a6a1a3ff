// Stands in for Google Play services' discovery of Cast devices (Chromecast) on the network, which can't be had
// here: a MediaRouteProvider that publishes one route for each stand-in device, in the Cast categories that the
// program's MediaRouter asks for, with the CastDevice in the route's extras as the MediaRouter hands it on.
// Connecting to a device and playing on it still need Google Play services, which this machine does not have.
package com.google.android.gms.cast;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.mediarouter.media.MediaRouteDescriptor;
import androidx.mediarouter.media.MediaRouteDiscoveryRequest;
import androidx.mediarouter.media.MediaRouteProvider;
import androidx.mediarouter.media.MediaRouteProviderDescriptor;
import androidx.mediarouter.media.MediaRouter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class CastRouteStandIn extends MediaRouteProvider {

    private static CastRouteStandIn sProvider;

    /** device id -> its name */
    private final Map<String, String> mDevices = new LinkedHashMap<>();
    private final List<String> mCategories = new ArrayList<>();

    private CastRouteStandIn(Context context) {
        super(context);
    }

    /** Puts a Cast device on the network (until the process ends). Call on the main thread. */
    public static synchronized void addDevice(Context context, String id, String name) {
        if (sProvider == null) {
            sProvider = new CastRouteStandIn(context.getApplicationContext());
            MediaRouter.getInstance(context).addProvider(sProvider);
        }
        sProvider.mDevices.put(id, name);
        sProvider.publish();
    }

    @Override
    public void onDiscoveryRequestChanged(MediaRouteDiscoveryRequest request) {
        // a Cast device runs any receiver application: its routes carry each Cast category asked for
        String cast = CastMediaControlIntent.categoryForCast(CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID);
        cast = cast.substring(0, cast.lastIndexOf('/') + 1);
        mCategories.clear();
        if (request != null && request.getSelector() != null) {
            for (String category : request.getSelector().getControlCategories()) {
                if (category.startsWith(cast)) {
                    mCategories.add(category);
                }
            }
        }
        publish();
    }

    private void publish() {
        MediaRouteProviderDescriptor.Builder routes = new MediaRouteProviderDescriptor.Builder();
        for (Map.Entry<String, String> d : mDevices.entrySet()) {
            IntentFilter filter = new IntentFilter();
            for (String category : mCategories) {
                filter.addCategory(category);
            }
            Bundle extras = new Bundle();
            new CastDevice(d.getKey(), "127.0.0.1", d.getValue(), "Chromecast", "1.0", 8009, null,
                    CastDevice.CAPABILITY_VIDEO_OUT | CastDevice.CAPABILITY_AUDIO_OUT, 0, null, null, 0, null, null, null)
                    .putInBundle(extras);
            routes.addRoute(new MediaRouteDescriptor.Builder(d.getKey(), d.getValue())
                    .addControlFilter(filter)
                    .setPlaybackType(MediaRouter.RouteInfo.PLAYBACK_TYPE_REMOTE)
                    .setExtras(extras)
                    .setEnabled(true)
                    .build());
        }
        setDescriptor(routes.build());
    }
}
