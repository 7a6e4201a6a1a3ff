package com.lanmetro.common.library.search.udpsearch;

import com.lanmetro.qdk.qtsudp.udpsearch.QtsUdpPacketReceivedEventParam;

/** A NAS search answer and the address it came from. */
public class QCL_PacketReceivedEventParam extends QtsUdpPacketReceivedEventParam {
    public QCL_PacketReceivedEventParam(byte[] data, String localAddress) {
        super(data, localAddress);
    }
}
