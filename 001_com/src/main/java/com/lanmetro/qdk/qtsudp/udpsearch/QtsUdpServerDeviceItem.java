package com.lanmetro.qdk.qtsudp.udpsearch;

/** A packet that a control point received while searching without a listener. */
public class QtsUdpServerDeviceItem extends QtsUdpPacketReceivedEventParam {
    public QtsUdpServerDeviceItem(byte[] data, String localAddress) {
        super(data, localAddress);
    }
}
