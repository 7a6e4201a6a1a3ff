package com.zendavel.chromecast;

import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.CastDevice;

// Told by CastMediaRouterCallback when the user picks (or drops) a cast device and when one turns up.
public interface DeviceSelectionListener {
    void onDeviceSelected(CastDevice device);

    void onCastDeviceDetected(MediaRouter.RouteInfo route, int routerCount);
}
