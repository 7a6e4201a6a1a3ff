/*
 * Mutable holder for four values (an output mode, an OutputDeviceInfo and two flags), each written
 * and read through its own setter and getter, with no checks or links between them.
 */
package com.zendavel.qsyncpro.postevent;

import com.zendavel.qsyncpro.multizone.OutputDeviceInfo;

public class MultiZoneSwitchEvent {
    /**
     * Stays 0 until setOutputMode is called, and no range is enforced.
     */
    private int outputMode = 0;
    private OutputDeviceInfo deviceInfo = null;
    private boolean isContentChange = false;
    private boolean hasContentPlaying = false;

    public void setOutputMode(int outputMode) {
        this.outputMode = outputMode;
    }

    public int getOutputMode() {
        return outputMode;
    }

    public void setOutputDeviceInfo(OutputDeviceInfo info) {
        deviceInfo = info;
    }

    public OutputDeviceInfo getOutputDeviceInfo() {
        return deviceInfo;
    }

    /**
     * Writes the isContentChange field, which isNowPlayingListChange reads back.
     */
    public void setNowPlayingListChange(boolean isChange) {
        isContentChange = isChange;
    }

    public boolean isNowPlayingListChange() {
        return isContentChange;
    }

    public boolean isContentPlaying() {
        return hasContentPlaying;
    }

    public void setContentPlaying(boolean contentPlaying) {
        this.hasContentPlaying = contentPlaying;
    }
}
