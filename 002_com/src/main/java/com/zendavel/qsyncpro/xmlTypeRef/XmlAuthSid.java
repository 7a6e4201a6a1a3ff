package com.zendavel.qsyncpro.xmlTypeRef;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * XML reply of the log-service login (authLogin.cgi): authSid is the sid that the log queries
 * take.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class XmlAuthSid {
    public int authPassed;
    public String authSid = "";
}
