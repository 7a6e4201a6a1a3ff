/*
 * Supplies a broadcast UDP socket and its destination address to the base control class, which
 * reaches them through the overridden getters. openSocket first closes any earlier socket. It then
 * resolves the target from a system property, falling back to the all-ones broadcast address, and
 * opens a channel-backed socket with address reuse and broadcast enabled, bound to the wildcard
 * address on the configured port. Resolution and I/O failures are logged rather than thrown, so
 * the socket can be left null or unbound. getDeviceList returns the live list itself.
 */
package com.lanmetro.qdk.qtsudp.udpsearch;

import com.lanmetro.debugtools.DebugLog;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.channels.DatagramChannel;
import java.util.ArrayList;

public class QtsUdpControllPoint extends QtsUdpBaseControl {

    private DatagramSocket mSocket = null;
    private InetAddress mBroadcastAddr = null;
    private ArrayList<QtsUdpServerDeviceItem> mServerDeviceList = new ArrayList<QtsUdpServerDeviceItem>();
    /**
     * Only a starting value: the sole constructor always overwrites it with the caller's port.
     */
    private int mUdpPort = 8097;

    public QtsUdpControllPoint(int udpPort) {
        mUdpPort = udpPort;
    }

    @Override
    protected int getDefaultUdpPort() {
        return mUdpPort;
    }

    @Override
    protected DatagramSocket getSocket() {
        return mSocket;
    }

    @Override
    protected InetAddress getAddress() {
        return mBroadcastAddr;
    }

    @Override
    public ArrayList<QtsUdpServerDeviceItem> getDeviceList() {
        return mServerDeviceList;
    }

    @Override
    protected void openSocket() throws SocketException {
        try {
            // Closing first lets openSocket run again without leaving the earlier socket open.
            closeSocket();
            mBroadcastAddr = InetAddress.getByName(System.getProperty(SEARCH_ADDRESS_PROPERTY, "255.255.255.255"));
            mSocket = DatagramChannel.open().socket();
            // Reuse must be set before bind to take effect, which is why it precedes the bind
            // below.
            mSocket.setReuseAddress(true);
            mSocket.setBroadcast(true);

            InetAddress anyAddress = InetAddress.getByName("0.0.0.0");
            InetSocketAddress localAddress = new InetSocketAddress(anyAddress, getDefaultUdpPort());
            mSocket.bind(localAddress);
        } catch (UnknownHostException e) {
            DebugLog.log(e);
        } catch (IOException e) {
            DebugLog.log(e);
        }
    }

    @Override
    protected void closeSocket() {
        if (mSocket != null && !mSocket.isClosed()) {
            mSocket.close();
            // Nulling the field after closing lets getSocket report that no socket is open.
            mSocket = null;
        }
    }

}
