/*
 * Counts non-default routes in a static counter shared by every instance, guarded by the class
 * monitor that both the synchronized static methods and the blocks below lock, and passes
 * selection changes to the one listener set.
 */
package com.zendavel.chromecast;

import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.CastDevice;

// MediaRouter callback of the cast routes: counts the cast devices found since the last reset,
// and hands the device of a selected route (null when unselected) to the listener.
public class CastMediaRouterCallback extends MediaRouter.Callback {
    private static int sRouterCount = 0;
    private DeviceSelectionListener mListener = null;

    public void setDeviceSelectionListener(DeviceSelectionListener listener) {
        mListener = listener;
    }

    public static synchronized void resetCount() {
        sRouterCount = 0;
    }

    public static synchronized int getRounterCount() {
        return sRouterCount;
    }

    @Override
    public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
        if (mListener != null)
            mListener.onDeviceSelected(CastDevice.getFromBundle(route.getExtras()));
    }

    @Override
    public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route) {
        if (mListener != null)
            mListener.onDeviceSelected(null);
    }

    @Override
    public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
        // The default route is left out, so only other added routes raise the count.
        if (router.getDefaultRoute().equals(route))
            return;
        int count;
        synchronized (CastMediaRouterCallback.class) {
            // The count is taken inside the lock and passed after it, e.g. a third route after
            // resetCount gives 3 to onCastDeviceDetected.
            count = ++sRouterCount;
        }
        if (mListener != null)
            mListener.onCastDeviceDetected(route, count);
    }

    @Override
    public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo route) {
        if (router.getDefaultRoute().equals(route))
            return;
        synchronized (CastMediaRouterCallback.class) {
            // Kept at zero or above, so removals after resetCount don't make it negative.
            if (sRouterCount > 0)
                sRouterCount--;
        }
    }
}
