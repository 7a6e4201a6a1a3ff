/*
 * Event codes for audio errors: negatives name failures, zero means success.
 */
package com.zendavel.qsyncpro.mediaplayer.component;

public interface AudioErrorEvent
{
    int EVENT_NO_NETWORK = -1;
    int EVENT_EXCEPTION = -2;
    int EVENT_INTERRUPT = -3;
    int EVENT_USB_DEVICE_ERROR = -4;
    int EVENT_OK = 0;
}
