/*
 * Hooks that a cast manager calls on its listeners, covering connection, route count, playback
 * progress and status, volume, application state and failures. Each method is empty and returns
 * nothing, so a subclass overrides only the events it needs, and the events it leaves alone are
 * dropped.
 */
package com.zendavel.chromecast;

import com.google.android.gms.cast.CastDevice;

// What ChromeCastManager tells its listeners; each does nothing until a listener overrides it.
public class MediaCastListenerImpl {
    public void onDeviceConnected(CastDevice device) {
    }

    public void onDeviceDisconnected() {
    }

    public void onMediaRouterCount(int routerCount) {
    }

    public void onMediaPlayEnd() {
    }

    public void onApplicationStopFailed(int statusCode) {
    }

    public void onRemoteMediaInvoke() {
    }

    public void updateSeekbar(int position, int duration) {
    }

    public void updateMediaStatus(int playbackStatus) {
    }

    public void onRemoteMediaPlayerStatusUpdated(int status) {
    }

    public void onRemoteMediaPlayerMetadataUpdated(int contentState) {
    }

    public void onVolumeChanged(double value) {
    }

    public void onApplicationStatusChanged() {
    }

    public void onApplicationDisconnected(int statusCode) {
    }

    public void onFailed(String errorString, int statusCode, int operationCode) {
    }
}
