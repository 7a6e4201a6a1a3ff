// Stands in for the NAS's answer to the UDP NAS search on the LAN, on a loopback port.
package com.zendavel.nasstub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;

/**
 * Answers each search datagram ("NSRC", command id 0) on 127.0.0.1:port, to its sender, with:
 * <pre>
 *   bytes 0-3   "NSRC"
 *   bytes 4-5   command id, 1 = search answer (big-endian)
 *   bytes 6-11  the NAS's MAC address
 *   then tags to the end: 2-byte tag id, 2-byte length, the data (big-endian)
 *     string tags: UTF-8 text and a 0 byte, counted in the length
 *     int tags: 4 bytes
 *   tags: 1 server name, 3 firmware version, 32 configured (1), 40 model name, 41 internal model name,
 *   53 system port, 73 display model name, 257 web enabled, 258 SSL web enabled,
 *   259 SSL admin enabled, 261 web port, 262 SSL web port, 263 SSL admin port, 552 cloud name, 621 secure bit,
 *   629 cluster id
 * </pre>
 */
final class UdpAnswer extends Thread {

    static final byte[] MAGIC = "NSRC".getBytes(StandardCharsets.US_ASCII);

    private final NasState st;
    private final DatagramSocket socket;

    UdpAnswer(NasState st, int port) throws SocketException {
        super("nas-stub-udp");
        setDaemon(true);
        this.st = st;
        this.socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
    }

    int getPort() {
        return socket.getLocalPort();
    }

    void close() {
        socket.close();
    }

    @Override
    public void run() {
        byte[] buf = new byte[2048];
        while (!socket.isClosed()) {
            try {
                DatagramPacket in = new DatagramPacket(buf, buf.length);
                socket.receive(in);
                if (in.getLength() < 6 || !startsWithMagic(buf) || buf[4] != 0 || buf[5] != 0) {
                    continue;
                }
                byte[] answer = answer();
                socket.send(new DatagramPacket(answer, answer.length, in.getSocketAddress()));
            } catch (IOException e) {
                if (socket.isClosed()) {
                    return;
                }
            }
        }
    }

    private static boolean startsWithMagic(byte[] b) {
        for (int i = 0; i < MAGIC.length; i++) {
            if (b[i] != MAGIC[i]) {
                return false;
            }
        }
        return true;
    }

    byte[] answer() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(MAGIC, 0, MAGIC.length);
        out.write(0);
        out.write(1);
        byte[] mac = macBytes();
        out.write(mac, 0, mac.length);
        text(out, 1, NasState.HOSTNAME);
        text(out, 3, NasState.FIRMWARE);
        integer(out, 32, 1);
        text(out, 40, NasState.MODEL);
        text(out, 41, NasState.MODEL);
        integer(out, 53, st.httpPort);
        text(out, 73, NasState.MODEL);
        integer(out, 257, 1);
        integer(out, 258, 0);
        integer(out, 259, 0);
        integer(out, 261, st.httpPort);
        integer(out, 262, 0);
        integer(out, 263, 0);
        text(out, 552, "");
        integer(out, 621, 0);
        text(out, 629, "");
        return out.toByteArray();
    }

    private byte[] macBytes() {
        byte[] mac = new byte[6];
        for (int i = 0; i < 6; i++) {
            mac[i] = (byte) Integer.parseInt(st.mac.substring(i * 2, i * 2 + 2), 16);
        }
        return mac;
    }

    private static void tag(ByteArrayOutputStream out, int id, byte[] data) {
        out.write(id >> 8);
        out.write(id);
        out.write(data.length >> 8);
        out.write(data.length);
        out.write(data, 0, data.length);
    }

    private static void text(ByteArrayOutputStream out, int id, String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        byte[] z = new byte[b.length + 1];
        System.arraycopy(b, 0, z, 0, b.length);
        tag(out, id, z);
    }

    private static void integer(ByteArrayOutputStream out, int id, int v) {
        tag(out, id, new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v});
    }
}
