/*
 * Holds a system-settings response as a video-enabled flag, a long named func_bits and a video
 * version string, which Jackson binds through the private fields.
 */
package com.zendavel.qsyncpro.jsonTypeRef;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
final public class get_sys_setting
{
    private boolean video_enable;
    private long func_bits;
    private String video_version;

    public String getVideo_version() {
        return video_version;
    }

    public void setVideo_version(String video_version) {
        this.video_version = video_version;
    }

    /**
     * The boolean accessor uses the is prefix, so bean-style readers see it as the property
     * video_enable.
     */
    public boolean isVideo_enable() {
        return video_enable;
    }

    public void setVideo_enable(boolean video_enable) {
        this.video_enable = video_enable;
    }

    public long getFunc_bits() {
        return func_bits;
    }

    public void setFunc_bits(long func_bits) {
        this.func_bits = func_bits;
    }
}
