package com.lanmetro.qdk.qtsudp.udpsearch;

import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.qdk.qtsudp.protocol.QtsUdpProtocols;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Sends the search packet and reads the answers on a thread of its own. Answers go to the listener
 * given to asyncStartEx, or into the device list after start(). Packets that are not search
 * answers (such as the search packet itself coming back) are dropped.
 */
public abstract class QtsUdpBaseControl {
    /** Setting (system property) for the address the search packet goes to; the network's broadcast when unset. */
    public static final String SEARCH_ADDRESS_PROPERTY = "nas.search.address";
    /** Setting (system property) for the port the search packet goes to; the control point's port when unset. */
    public static final String SEARCH_PORT_PROPERTY = "nas.search.port";

    private static final int RECEIVE_BUFFER = 64 * 1024;

    private Thread mReceiveThread = null;
    private volatile boolean mRunning = false;
    private QtsUdpPacketReceivedEvent mEvent = null;

    protected abstract int getDefaultUdpPort();

    protected abstract DatagramSocket getSocket();

    protected abstract InetAddress getAddress();

    public abstract ArrayList<QtsUdpServerDeviceItem> getDeviceList();

    protected abstract void openSocket() throws SocketException;

    protected abstract void closeSocket();

    public void start() throws SocketException {
        startReceiving(null);
    }

    public void asyncStartEx(QtsUdpPacketReceivedEvent event) {
        try {
            startReceiving(event);
        } catch (SocketException e) {
            DebugLog.log(e);
        }
    }

    public void stop() {
        mRunning = false;
        closeSocket();
        Thread thread = mReceiveThread;
        mReceiveThread = null;
        if (thread != null && thread != Thread.currentThread()) {
            thread.interrupt();
        }
    }

    public void asyncStop() {
        stop();
        mEvent = null;
    }

    private synchronized void startReceiving(QtsUdpPacketReceivedEvent event) throws SocketException {
        stop();
        mEvent = event;
        synchronized (getDeviceList()) {
            getDeviceList().clear();
        }
        openSocket();
        final DatagramSocket socket = getSocket();
        if (socket == null) {
            throw new SocketException("No socket for the NAS search");
        }
        mRunning = true;
        mReceiveThread = new Thread(new Runnable() {
            @Override
            public void run() {
                receive(socket);
            }
        }, "QtsUdpReceive");
        mReceiveThread.start();
        sendSearch(socket);
    }

    /** Sends the search packet to the control point's address and port (or the ones the settings give). */
    protected void sendSearch(DatagramSocket socket) {
        InetAddress address = getAddress();
        String searchAddress = System.getProperty(SEARCH_ADDRESS_PROPERTY);
        if (address == null && searchAddress == null) {
            return;
        }
        byte[] packet = QtsUdpProtocols.getSearchPacket();
        try {
            if (searchAddress != null) {
                address = InetAddress.getByName(searchAddress);
            }
            socket.send(new DatagramPacket(packet, packet.length, address, Integer.getInteger(SEARCH_PORT_PROPERTY, getDefaultUdpPort())));
        } catch (IOException e) {
            DebugLog.log(e);
        }
    }

    private void receive(DatagramSocket socket) {
        byte[] buffer = new byte[RECEIVE_BUFFER];
        while (mRunning && !socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
            } catch (IOException e) {
                break;
            }
            byte[] data = Arrays.copyOfRange(packet.getData(), packet.getOffset(), packet.getOffset() + packet.getLength());
            if (QtsUdpProtocols.getCmdHeaderCommandId(data) != QtsUdpProtocols.CMD_SEARCH_ANSWER) {
                continue;
            }
            String from = String.valueOf(packet.getAddress());
            QtsUdpPacketReceivedEvent event = mEvent;
            if (event != null) {
                event.fire(new QtsUdpPacketReceivedEventParam(data, from));
            } else {
                synchronized (getDeviceList()) {
                    getDeviceList().add(new QtsUdpServerDeviceItem(data, from));
                }
            }
        }
    }
}
