package com.zendavel.qsyncpro.xmlTypeRef;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;

import java.util.ArrayList;

/**
 * XML reply of the Qsync log query: authPassed is 0 when the sid was refused; logroot holds the
 * total count of matching entries and one page of them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class XmlQsyncLog {
    public int authPassed;
    public LogRoot logroot;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class LogRoot {
        public int count;
        public Data data;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Data {
        @JacksonXmlElementWrapper(useWrapping = false)
        public ArrayList<Log> log;
    }

    /**
     * One log entry: when, who, the action code, the file or folder path and the computer name.
     * index is the row position the list gives it, not part of the reply.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Log {
        public String time;
        public String user;
        public int action;
        public String path;
        public int folder;
        public String comp;
        public int index;
    }
}
