/*
 * Holds a single max_log value from a response as a string, read and written through getmax_log
 * and setmax_log.
 */
package com.zendavel.qsyncpro.jsonTypeRef;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
final public class qbox_get_max_log
{
    private String max_log;
    public String getmax_log() {
        return max_log;
    }
    public void setmax_log(String value) {
        max_log = value;
    }
}
