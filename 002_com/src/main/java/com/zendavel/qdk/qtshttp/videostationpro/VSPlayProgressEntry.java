/*
 * Holds a playback position as a float progress starting at 0, plus subtitle and encoding Strings
 * starting as "". Nothing here limits progress to a range such as 0 to 1 or fixes its unit.
 */
package com.zendavel.qdk.qtshttp.videostationpro;

public class VSPlayProgressEntry {
    private float progress = 0;
    private String subtitle = "";
    private String encoding = "";

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }
}
