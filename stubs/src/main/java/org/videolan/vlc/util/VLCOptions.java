// Stand-in for org.videolan.vlc.util.VLCOptions of the VLC app (which no served package
// provides): the engine's and a media's options. Hardware decoding is on unless a media's
// flags (2) turn it off.
package org.videolan.vlc.util;

import android.content.Context;

import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

import java.util.ArrayList;
import java.util.List;

public class VLCOptions {
    public static final VLCOptions INSTANCE = new VLCOptions();
    public static final int MEDIA_NO_HWACCEL = 2;

    public List<String> getLibOptions(Context context) {
        List<String> options = new ArrayList<>();
        options.add("--audio-time-stretch");
        options.add("--codec=mediacodec_ndk,all");
        return options;
    }

    public void setMediaOptions(Media media, Context context, int flags) {
        media.setHWDecoderEnabled((flags & MEDIA_NO_HWACCEL) == 0, false);
    }

    public MediaPlayer.Equalizer getEqualizerSetFromSettings(Context context) {
        return null;
    }
}
