/*
 * Binds a transcode information response to public fields: four int values and a version string.
 */
package com.zendavel.qsyncpro.jsonTypeRef;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class get_transcode_information {
    public int cayin_enable;
    public int transcode_ready;
    public int video_enable;
    public String qts_version;
    public int cayin_license;

}
