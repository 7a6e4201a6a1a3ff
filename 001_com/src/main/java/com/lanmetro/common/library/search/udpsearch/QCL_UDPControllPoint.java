/*
 * Runs the base class's NAS search on port 8097 and hands each answer to the caller's listener,
 * rewrapped as a QCL_PacketReceivedEventParam that carries the answer's bytes and local address.
 */
package com.lanmetro.common.library.search.udpsearch;

import com.lanmetro.qdk.qtsudp.udpsearch.QtsUdpControllPoint;
import com.lanmetro.qdk.qtsudp.udpsearch.QtsUdpPacketReceivedEvent;
import com.lanmetro.qdk.qtsudp.udpsearch.QtsUdpPacketReceivedEventParam;

/** The broadcast NAS search on the default port, handing answers to a QCL_PacketReceivedEvent. */
public class QCL_UDPControllPoint extends QtsUdpControllPoint {
    public static final int DEFAULT_UDP_PORT = 8097;

    public QCL_UDPControllPoint() {
        super(DEFAULT_UDP_PORT);
    }

    public void asyncStart(final QCL_PacketReceivedEvent event) {
        asyncStartEx(new QtsUdpPacketReceivedEvent() {
            @Override
            public void fire(QtsUdpPacketReceivedEventParam param) {
                // An answer that comes with no listener or no param is dropped and never passed on
                // as null.
                if (event != null && param != null) {
                    event.fire(new QCL_PacketReceivedEventParam(param.getByteArrayData(), param.getLocalAddress()));
                }
            }
        });
    }
}
