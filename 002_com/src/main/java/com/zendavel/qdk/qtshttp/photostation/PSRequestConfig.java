package com.zendavel.qdk.qtshttp.photostation;

import com.zendavel.qdk.qtshttp.QtsHttpSession;

/**
 * Builds the photo station request addresses from the session: scheme, host and the port that
 * its secure flag picks, the station script, then the query: the session's sid when withSid,
 * the caller's parameters (each starting with '&') and "&from=gphone" when withFrom.
 */
public class PSRequestConfig {
    private static final String PHOTO_API_FORMAT = "%s://%s:%s/photo/api/%s?";

    public static String formatHttpRequestString(QtsHttpSession session, String cgiFile, String params, boolean withSid, boolean withFrom) {
        return formatHttpRequestString(session, PHOTO_API_FORMAT, cgiFile, params, withSid, withFrom);
    }

    /** urlFormat takes the scheme, host, port and script, in that order. */
    public static String formatHttpRequestString(QtsHttpSession session, String urlFormat, String cgiFile, String params, boolean withSid, boolean withFrom) {
        return address(session, urlFormat, cgiFile) + query(session, params, withSid, withFrom);
    }

    /** The address and, apart, the query to send as the POST body. */
    public static String[] formatHttpPostRequestString(QtsHttpSession session, String cgiFile, String params, boolean withSid, boolean withFrom) {
        String address = address(session, PHOTO_API_FORMAT, cgiFile);
        return new String[]{address.substring(0, address.length() - 1), query(session, params, withSid, withFrom)};
    }

    private static String address(QtsHttpSession session, String urlFormat, String cgiFile) {
        boolean secure = session.isSecureConnection();
        return String.format(urlFormat, secure ? "https" : "http", session.getHostName(),
                secure ? session.getSSLPortNum() : session.getPortNum(), cgiFile);
    }

    private static String query(QtsHttpSession session, String params, boolean withSid, boolean withFrom) {
        String query = (withSid ? "sid=" + session.getSID() : "") + (params == null ? "" : params) + (withFrom ? "&from=gphone" : "");
        return query.startsWith("&") ? query.substring(1) : query;
    }
}
