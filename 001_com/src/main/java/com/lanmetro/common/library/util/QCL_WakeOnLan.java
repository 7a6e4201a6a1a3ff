/*
 * Builds Wake-on-LAN magic packets and broadcasts one for each 6-byte MAC address. All packets go
 * over a single UDP socket to port 9 of the limited broadcast address.
 */
package com.lanmetro.common.library.util;

import com.lanmetro.debugtools.DebugLog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;

/** Wakes a sleeping NAS: a magic packet (6 x 0xFF, then the MAC 16 times) for each MAC address. */
public class QCL_WakeOnLan {
    public static final int WOL_PORT = 9;
    private static final String BROADCAST = "255.255.255.255";

    public static byte[] getMagicPacket(byte[] mac) {
        // For a 6-byte MAC this is 6 + 16 * 6 = 102 bytes, and the loop below copies the MAC at
        // offsets 6, 12, and so on up to 96.
        byte[] packet = new byte[6 + 16 * mac.length];
        for (int i = 0; i < 6; i++) {
            packet[i] = (byte) 0xff;
        }
        for (int i = 6; i < packet.length; i += mac.length) {
            System.arraycopy(mac, 0, packet, i, mac.length);
        }
        return packet;
    }

    public void wakeUp(ArrayList<byte[]> macList) {
        if (macList == null) {
            return;
        }
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setBroadcast(true);
            InetAddress address = InetAddress.getByName(BROADCAST);
            for (byte[] mac : macList) {
                if (mac == null || mac.length != 6) {
                    continue;
                }
                byte[] packet = getMagicPacket(mac);
                socket.send(new DatagramPacket(packet, packet.length, address, WOL_PORT));
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }
}
