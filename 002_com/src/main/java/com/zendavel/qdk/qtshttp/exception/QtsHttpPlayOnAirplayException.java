package com.zendavel.qdk.qtshttp.exception;

/** Playing on an AirPlay renderer failed; the message carries the status that the NAS gave. */
public class QtsHttpPlayOnAirplayException extends QtsHttpException {
    public QtsHttpPlayOnAirplayException(int statusCode) {
        super("AirPlay playback failed, status " + statusCode);
    }
}
