/*
 * Jackson fills the private status field directly; it stays 0 when the reply carries no status.
 */
package com.zendavel.qsyncpro.jsonTypeRef;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

/**
 * Reply of qbox_get_nas_status.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
final public class qbox_get_nas_status
{
    private int status;

    public int getStatus() {
        return status;
    }
}
