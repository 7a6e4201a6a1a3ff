/*
 * Runs QtsUdpSearchController's asynchronous search against a DatagramSocket on loopback that
 * answers as the NAS. Two system properties send the search packet to that socket. The test reads
 * the packet, checks that it is a search command and replies with four hand-built answers. The
 * controller posts lists of QtsUdpRemoteNAS to a main-looper Handler, which the test drains by
 * idling Robolectric's looper until three updates arrive or five seconds pass. The last list, and
 * one entry converted with QCL_HelperUtil.convertServerInfo, show merging by MAC, sorting by name,
 * model filtering and forced SSL.
 */
package com.lanmetro.qdk.qtsudp.udpsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.qdk.qtsudp.QtsUdpRemoteNAS;
import com.lanmetro.qdk.qtsudp.protocol.QtsUdpProtocols;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The search for NAS devices on the local network, answered over loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QtsUdpSearchControllerTest {

    /**
     * Writes one tag-length-value record: a 16-bit big-endian tag, a 16-bit big-endian length,
     * then the bytes. write(int) keeps only the low eight bits, so each shift selects one byte.
     */
    private static void tag(ByteArrayOutputStream out, int tag, byte[] data) {
        out.write(tag >> 8);
        out.write(tag);
        out.write(data.length >> 8);
        out.write(data.length);
        out.write(data, 0, data.length);
    }

    /**
     * Returns the UTF-8 bytes plus one trailing zero byte. The new array is zero-filled by Java,
     * and the copy leaves its last byte untouched.
     */
    private static byte[] text(String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        byte[] withEnd = new byte[bytes.length + 1];
        System.arraycopy(bytes, 0, withEnd, 0, bytes.length);
        return withEnd;
    }

    /**
     * Returns four bytes, big-endian, which is ByteBuffer's default order.
     */
    private static byte[] number(int value) {
        return ByteBuffer.allocate(4).putInt(value).array();
    }

    /**
     * Builds one search answer. It holds the signature's 4 bytes, a 0 byte, the answer command id
     * and a 6-byte MAC. Tagged records follow for the name, the text 5.1.0, the model and six
     * 4-byte numbers that are the same in every answer.
     */
    private static byte[] answer(String name, String model, int mac) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(QtsUdpProtocols.SIGNATURE, 0, 4);
        out.write(0);
        out.write(QtsUdpProtocols.CMD_SEARCH_ANSWER);
        // Only the last MAC byte varies. With mac 2 this gives 24:5E:BE:00:00:02, the MAC asserted
        // at the end.
        byte[] macBytes = {0x24, 0x5e, (byte) 0xbe, 0, 0, (byte) mac};
        out.write(macBytes, 0, 6);
        tag(out, 1, text(name));
        tag(out, 3, text("5.1.0"));
        tag(out, 40, text(model));
        tag(out, 53, number(8080));
        tag(out, 257, number(1));
        tag(out, 261, number(80));
        tag(out, 259, number(1));
        tag(out, 263, number(443));
        tag(out, 621, number(1));
        return out.toByteArray();
    }

    /**
     * The search packet reaches the NAS (here a loopback socket that the settings name), and its
     * answers are parsed into servers, one per MAC address, sorted by name; an unsupported model
     * is left out. A forced-SSL answer becomes a server that logs in over its secure port.
     */
    @Test
    public void answersBecomeServers() throws Exception {
        final List<ArrayList<QtsUdpRemoteNAS>> updates = new ArrayList<>();
        // Each message's obj is taken as a list of QtsUdpRemoteNAS and kept in arrival order.
        Handler ui = new Handler(Looper.getMainLooper()) {
            @Override
            @SuppressWarnings("unchecked")
            public void handleMessage(Message msg) {
                updates.add((ArrayList<QtsUdpRemoteNAS>) msg.obj);
            }
        };
        int port;
        // Binding to port 0 and closing at once yields a free local port number, which is handed
        // to the controller below.
        try (DatagramSocket probe = new DatagramSocket(0)) {
            port = probe.getLocalPort();
        }
        // The NAS socket listens on loopback on a free port, and the two properties below name
        // that address and port as the search target.
        DatagramSocket nas = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        System.setProperty(QtsUdpBaseControl.SEARCH_ADDRESS_PROPERTY, InetAddress.getLoopbackAddress().getHostAddress());
        System.setProperty(QtsUdpBaseControl.SEARCH_PORT_PROPERTY, String.valueOf(nas.getLocalPort()));
        QtsUdpSearchController controller = new QtsUdpSearchController(null, QtsUdpSearchController.UDP_ASYNC_SEARCH,
                QtsUdpSearchController.UDP_TYPE_BROADCAST, 0, port, ui);
        try {
            controller.startSearchNAS();
            DatagramPacket search = new DatagramPacket(new byte[64], 64);
            // The five-second timeout makes a search that never arrives fail the test instead of
            // blocking it.
            nas.setSoTimeout(5000);
            nas.receive(search);
            // Only the received bytes are parsed, not the whole 64-byte buffer.
            assertEquals(QtsUdpProtocols.CMD_SEARCH, QtsUdpProtocols.getCmdHeaderCommandId(
                    java.util.Arrays.copyOf(search.getData(), search.getLength())));
            // Four answers: two distinct devices, an exact repeat of Alpha with the same MAC, and
            // an NMP-1000 model that the search is expected to leave out.
            for (byte[] packet : new byte[][]{answer("Zeta", "TS-453", 1), answer("Alpha", "TS-251", 2),
                    answer("Alpha", "TS-251", 2), answer("Player", "NMP-1000", 3)}) {
                // Replies go to the address the search packet came from, which is the controller's
                // socket.
                nas.send(new DatagramPacket(packet, packet.length, search.getSocketAddress()));
            }
            long end = System.currentTimeMillis() + 5000;
            // Messages posted to the main looper run only when Robolectric idles it. The loop
            // therefore idles it every 20 ms until three updates arrive or the deadline passes.
            while (updates.size() < 3 && System.currentTimeMillis() < end) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            // Cleanup runs even on failure, so the search stops and the properties do not leak
            // into later tests.
            controller.stopSearchNAS();
            nas.close();
            System.clearProperty(QtsUdpBaseControl.SEARCH_ADDRESS_PROPERTY);
            System.clearProperty(QtsUdpBaseControl.SEARCH_PORT_PROPERTY);
        }
        assertEquals(3, updates.size());
        // In the final list the two Alpha answers are one entry and the NMP-1000 is absent, with
        // Alpha sorted before Zeta.
        ArrayList<QtsUdpRemoteNAS> last = updates.get(updates.size() - 1);
        assertEquals(2, last.size());
        assertEquals("Alpha", last.get(0).getServerName());
        assertEquals("Zeta", last.get(1).getServerName());

        // The converted server takes its MAC, firmware version and host from the answer. Because
        // the answer forces SSL, it carries SSL "1" and the secure port 443 rather than 8080.
        QCL_Server server = QCL_HelperUtil.convertServerInfo(last.get(0));
        assertNotNull(server);
        assertEquals("24:5E:BE:00:00:02", server.getMAC0());
        assertEquals("5.1.0", server.getFWversion());
        assertEquals("1", server.getSSL());
        assertEquals("443", server.getPort());
        assertEquals(last.get(0).getIpAddress(), server.getHost());
    }
}
