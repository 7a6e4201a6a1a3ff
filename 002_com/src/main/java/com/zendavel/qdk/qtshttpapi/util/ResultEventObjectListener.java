package com.zendavel.qdk.qtshttpapi.util;

/**
 * Told when a photo station call ends: event is its result code (1 for success) and result the
 * parsed answer, or null.
 */
public interface ResultEventObjectListener {
    void executeFinished(int event, Object result);
}
