package com.lanmetro.qdk.qtsudp.protocol;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The NAS search packets. A packet is a 12-byte command header followed by tagged fields:
 * <pre>
 *   0  4  signature "NSRC"
 *   4  2  command id (big endian): 0 asks every NAS to answer, 1 is a NAS's answer
 *   6  6  MAC address of the answering NAS (zero in a request)
 *  12 ..  fields: tag (2 bytes), length (2 bytes), data (length bytes)
 * </pre>
 * Text fields end with a zero byte, which their length counts. Number fields are 4-byte big
 * endian integers. Tags used: 1 server name, 3 firmware version, 5 another MAC address (6 bytes,
 * repeated), 32 configured, 40 model name, 41 internal model name, 53 system port,
 * 73 display model name, 257 web server on, 258 secure web server on, 259 secure admin on,
 * 261 web port, 262 secure web port, 263 secure admin port, 552 cloud name, 621 force SSL,
 * 629 NAS CUID.
 */
public class QtsUdpProtocols {
    public static final byte[] SIGNATURE = {'N', 'S', 'R', 'C'};
    public static final int HEADER_LENGTH = 12;
    public static final int CMD_SEARCH = 0;
    public static final int CMD_SEARCH_ANSWER = 1;

    public static final int TAG_SERVER_NAME = 1;
    public static final int TAG_FIRMWARE_VERSION = 3;
    public static final int TAG_MAC_ADDRESS = 5;

    private static int readShort(byte[] data, int offset) {
        return ((data[offset] & 0xff) << 8) | (data[offset + 1] & 0xff);
    }

    private static boolean hasHeader(byte[] packet) {
        if (packet == null || packet.length < HEADER_LENGTH) {
            return false;
        }
        for (int i = 0; i < SIGNATURE.length; i++) {
            if (packet[i] != SIGNATURE[i]) {
                return false;
            }
        }
        return true;
    }

    /** The command id, or -1 when the packet is not a search packet. */
    public static int getCmdHeaderCommandId(byte[] packet) {
        return hasHeader(packet) ? readShort(packet, 4) : -1;
    }

    private static String macToString(byte[] data, int offset) {
        StringBuilder mac = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            if (i > 0) {
                mac.append('-');
            }
            mac.append(String.format(Locale.US, "%02X", data[offset + i] & 0xff));
        }
        return mac.toString();
    }

    /** The header MAC as "AA-BB-CC-DD-EE-FF"; "" when the packet has no header. */
    public static String getCmdHeaderMacAddress(byte[] packet) {
        return hasHeader(packet) ? macToString(packet, 6) : "";
    }

    /** Start of the data of the first field with the tag, its length in [1]; null when absent. */
    private static int[] findTag(byte[] packet, int packetLength, int tag, int from) {
        if (!hasHeader(packet)) {
            return null;
        }
        int end = Math.min(packetLength, packet.length);
        int offset = Math.max(from, HEADER_LENGTH);
        while (offset + 4 <= end) {
            int fieldTag = readShort(packet, offset);
            int length = readShort(packet, offset + 2);
            if (offset + 4 + length > end) {
                return null;
            }
            if (fieldTag == tag) {
                return new int[]{offset + 4, length};
            }
            offset += 4 + length;
        }
        return null;
    }

    /**
     * Copies the data of a field into out (at most outLength bytes) and returns how many bytes it
     * copied; 0 when the packet has no such field.
     */
    public static int getTagData(byte[] packet, int packetLength, int tag, byte[] out, int outLength) {
        int[] field = findTag(packet, packetLength, tag, HEADER_LENGTH);
        if (field == null || out == null) {
            return 0;
        }
        int length = Math.min(field[1], Math.min(outLength, out.length));
        System.arraycopy(packet, field[0], out, 0, length);
        return length;
    }

    /** A number field; 0 when the packet has no such field. */
    public static int getTagDataInt(byte[] packet, int packetLength, int tag) {
        int[] field = findTag(packet, packetLength, tag, HEADER_LENGTH);
        if (field == null) {
            return 0;
        }
        int value = 0;
        for (int i = 0; i < Math.min(field[1], 4); i++) {
            value = (value << 8) | (packet[field[0] + i] & 0xff);
        }
        return value;
    }

    public static String getVersionNumber(byte[] packet, int packetLength) {
        byte[] version = new byte[64];
        int length = getTagData(packet, packetLength, TAG_FIRMWARE_VERSION, version, version.length);
        return new String(version, 0, length > 0 ? length - 1 : 0, StandardCharsets.UTF_8);
    }

    /** Every MAC address of the answering NAS, the header one first (6 bytes each). */
    public static ArrayList<byte[]> getMacAddressListInBytes(byte[] packet) {
        ArrayList<byte[]> list = new ArrayList<>();
        if (!hasHeader(packet)) {
            return list;
        }
        byte[] headerMac = new byte[6];
        System.arraycopy(packet, 6, headerMac, 0, 6);
        list.add(headerMac);
        int[] field = findTag(packet, packet.length, TAG_MAC_ADDRESS, HEADER_LENGTH);
        while (field != null) {
            if (field[1] == 6) {
                byte[] mac = new byte[6];
                System.arraycopy(packet, field[0], mac, 0, 6);
                list.add(mac);
            }
            field = findTag(packet, packet.length, TAG_MAC_ADDRESS, field[0] + field[1]);
        }
        return list;
    }

    /** The packet that asks every NAS on the network to answer. */
    public static byte[] getSearchPacket() {
        byte[] packet = new byte[HEADER_LENGTH];
        System.arraycopy(SIGNATURE, 0, packet, 0, SIGNATURE.length);
        packet[4] = (byte) (CMD_SEARCH >> 8);
        packet[5] = (byte) CMD_SEARCH;
        return packet;
    }
}
