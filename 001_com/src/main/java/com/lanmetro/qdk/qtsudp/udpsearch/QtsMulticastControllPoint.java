/*
 * Gives the NAS search in QtsUdpBaseControl a multicast socket. openSocket joins a fixed group on
 * a fixed port. The base class then takes that socket from getSocket and sends the search packet
 * to getAddress on getDefaultUdpPort. With no listener, it also fills getDeviceList. closeSocket
 * leaves the group before closing, and openSocket calls it first, so a second open drops the
 * previous socket.
 */
package com.lanmetro.qdk.qtsudp.udpsearch;

import com.lanmetro.debugtools.DebugLog;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.util.ArrayList;

/** The NAS search over a multicast group, for networks that drop broadcasts. */
public class QtsMulticastControllPoint extends QtsUdpBaseControl {
    private static final String MULTICAST_GROUP = "239.255.80.97";
    private static final int MULTICAST_PORT = 8097;

    private MulticastSocket mSocket = null;
    private InetAddress mGroup = null;
    /**
     * Filled by the base class's receiving thread when the search starts without a listener; the
     * base class locks on this list while clearing and adding.
     */
    private final ArrayList<QtsUdpServerDeviceItem> mServerDeviceList = new ArrayList<QtsUdpServerDeviceItem>();

    @Override
    protected int getDefaultUdpPort() {
        return MULTICAST_PORT;
    }

    @Override
    protected DatagramSocket getSocket() {
        return mSocket;
    }

    @Override
    protected InetAddress getAddress() {
        return mGroup;
    }

    @Override
    public ArrayList<QtsUdpServerDeviceItem> getDeviceList() {
        return mServerDeviceList;
    }

    @Override
    protected void openSocket() throws SocketException {
        // Releases any earlier socket first, so a restart does not keep an old socket bound to the
        // same port.
        closeSocket();
        try {
            mGroup = InetAddress.getByName(MULTICAST_GROUP);
            mSocket = new MulticastSocket(MULTICAST_PORT);
            mSocket.joinGroup(mGroup);
        } catch (IOException e) {
            // The IOException is only logged, so mSocket ends up null; startReceiving in the base
            // class then finds no socket and throws SocketException.
            DebugLog.log(e);
            closeSocket();
        }
    }

    @Override
    protected void closeSocket() {
        // Skips a socket that was never opened or is already closed, since leaving the group needs
        // an open socket.
        if (mSocket != null && !mSocket.isClosed()) {
            try {
                mSocket.leaveGroup(mGroup);
            } catch (IOException e) {
                DebugLog.log(e);
            }
            mSocket.close();
        }
        // Only the socket is cleared; mGroup keeps its value, and getSocket returns null until the
        // next openSocket.
        mSocket = null;
    }
}
