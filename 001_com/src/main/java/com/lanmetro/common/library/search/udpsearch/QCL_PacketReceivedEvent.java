package com.lanmetro.common.library.search.udpsearch;

/** Told of each NAS search answer that a QCL_UDPControllPoint receives. */
public interface QCL_PacketReceivedEvent {
    void fire(QCL_PacketReceivedEventParam param);
}
