package com.zendavel.qsyncpro.jsonTypeRef;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of a multipart upload: an overall status and one status per file, in request order.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
final public class get_multipart_upload
{
    private int status;
    private List<files> files = new ArrayList<>();

    public int getStatus() {
        return status;
    }

    public List<files> getFiles() {
        return files;
    }

    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
    final public static class files
    {
        private String name;
        private int status;

        public int getStatus() {
            return status;
        }
    }
}
