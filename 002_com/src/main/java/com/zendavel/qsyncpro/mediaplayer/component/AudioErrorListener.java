/*
 * Callback that reports an audio error event together with its error type.
 */
package com.zendavel.qsyncpro.mediaplayer.component;

public interface AudioErrorListener
{
    boolean onAudioError(int event, int errorType);
}
