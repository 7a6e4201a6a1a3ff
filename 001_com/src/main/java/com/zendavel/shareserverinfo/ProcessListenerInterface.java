package com.zendavel.shareserverinfo;

/** Told when the user stops a shared-profile change from going through. */
public interface ProcessListenerInterface {
    void onCancelled();
}
