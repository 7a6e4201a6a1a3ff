package com.zendavel.qdk.qtshttp.exception;

/** The station is not enabled on the NAS. */
public class QtsHttpStationNotEnabledException extends QtsHttpException {
    public QtsHttpStationNotEnabledException() {
        super("The station is not enabled on the NAS.");
    }
}
