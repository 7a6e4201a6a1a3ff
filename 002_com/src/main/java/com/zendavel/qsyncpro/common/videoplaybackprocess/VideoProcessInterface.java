/*
 * Single-method contract for playback steps that run through process().
 */
package com.zendavel.qsyncpro.common.videoplaybackprocess;

public interface VideoProcessInterface {
    void process();
}
