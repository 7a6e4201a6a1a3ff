// Stand-in for org.videolan.vlc.util.VLCInstance of the VLC app (which no served package
// provides): the one stand-in LibVLC engine of the program, made with VLCOptions' options.
package org.videolan.vlc.util;

import android.content.Context;

import org.videolan.libvlc.LibVLC;

public class VLCInstance {
    public static final VLCInstance INSTANCE = new VLCInstance();
    private LibVLC sLibVLC = null;

    public synchronized LibVLC get(Context context) throws IllegalStateException {
        if (sLibVLC == null || sLibVLC.isReleased())
            sLibVLC = new LibVLC(context.getApplicationContext(), VLCOptions.INSTANCE.getLibOptions(context));
        return sLibVLC;
    }

    public synchronized void restart(Context context) throws IllegalStateException {
        if (sLibVLC != null)
            sLibVLC.release();
        sLibVLC = new LibVLC(context.getApplicationContext(), VLCOptions.INSTANCE.getLibOptions(context));
    }
}
