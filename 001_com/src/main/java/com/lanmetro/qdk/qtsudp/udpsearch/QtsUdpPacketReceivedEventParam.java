package com.lanmetro.qdk.qtsudp.udpsearch;

/** A received packet and the address it came from (InetAddress.toString(), "host/1.2.3.4"). */
public class QtsUdpPacketReceivedEventParam {
    private final byte[] mData;
    private final String mLocalAddress;

    public QtsUdpPacketReceivedEventParam(byte[] data, String localAddress) {
        mData = data;
        mLocalAddress = localAddress != null ? localAddress : "";
    }

    public byte[] getByteArrayData() {
        return mData;
    }

    public String getLocalAddress() {
        return mLocalAddress;
    }
}
