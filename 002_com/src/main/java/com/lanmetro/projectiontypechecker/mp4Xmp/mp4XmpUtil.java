/*
 * Walks the MP4 box tree from the file start, descending only into the container boxes on the path
 * to a track's sample description or spherical metadata, and returns the first projection it
 * meets. Each level is a loop over sibling boxes in [start, end) that stops at the first malformed
 * box; any read error, including reading past the file end, counts as SPHERICAL_NONE.
 */
package com.lanmetro.projectiontypechecker.mp4Xmp;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Tells whether a local MP4 file is a 360 (spherical) video from its metadata: the spherical
 * video XMP (a "uuid" box with the spherical UUID under moov/trak) or a spherical video "sv3d"
 * box under the video sample entry.
 */
public class mp4XmpUtil {
    public static final int SPHERICAL_NONE = 0;
    public static final int SPHERICAL_EQUIRECTANGULAR = 1;
    public static final int SPHERICAL_CUBEMAP = 2;

    private static final byte[] SPHERICAL_UUID = {
            (byte) 0xff, (byte) 0xcc, (byte) 0x82, 0x63, (byte) 0xf8, 0x55, 0x4a, (byte) 0x93,
            (byte) 0x88, 0x14, 0x58, 0x7a, 0x02, 0x52, 0x1f, (byte) 0xdd};
    /**
     * Caps the XMP read, so a larger box is cut and only its first 65536 bytes are searched.
     */
    private static final int MAX_XMP = 64 * 1024;

    /**
     * @return SPHERICAL_NONE, SPHERICAL_EQUIRECTANGULAR or SPHERICAL_CUBEMAP
     */
    public static int getSphericalType(String path) {
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            return scan(file, 0, file.length(), 0);
        } catch (IOException e) {
            return SPHERICAL_NONE;
        }
    }

    private static int scan(RandomAccessFile file, long start, long end, int depth) throws IOException {
        long pos = start;
        while (pos + 8 <= end) {
            file.seek(pos);
            long size = file.readInt() & 0xffffffffL;
            byte[] typeBytes = new byte[4];
            file.readFully(typeBytes);
            String type = new String(typeBytes, StandardCharsets.ISO_8859_1);
            int header = 8;
            // The unsigned size 1 means a 64-bit size follows the type, 0 means the box runs to
            // its parent's end. Example: size 1 at pos 100 puts the body at 116; size 0 at pos 100
            // with end 500 gives size 400.
            if (size == 1) {
                size = file.readLong();
                header = 16;
            } else if (size == 0) {
                size = end - pos;
            }
            // A size below the header would never advance pos, and one past the parent would read
            // outside it, so the rest of this level is skipped.
            if (size < header || pos + size > end)
                break;
            long body = pos + header;
            switch (type) {
                case "moov":
                case "trak":
                case "mdia":
                case "minf":
                case "stbl":
                case "proj": {
                    int found = scan(file, body, pos + size, depth + 1);
                    if (found != SPHERICAL_NONE)
                        return found;
                    break;
                }
                case "stsd": {
                    // version/flags and entry count, then the sample entries (78 bytes of a
                    // visual sample entry before its child boxes)
                    file.seek(body + 8);
                    // Only the first sample entry is looked at; 86 is its 8-byte header plus the
                    // 78 fixed bytes, so its child boxes, such as sv3d, are scanned from there to
                    // the entry's end.
                    long entryStart = body + 8;
                    long entrySize = file.readInt() & 0xffffffffL;
                    if (entrySize > 86 && entryStart + entrySize <= pos + size) {
                        int found = scan(file, entryStart + 86, entryStart + entrySize, depth + 1);
                        if (found != SPHERICAL_NONE)
                            return found;
                    }
                    break;
                }
                case "sv3d": {
                    int found = scan(file, body, pos + size, depth + 1);
                    // An sv3d box marks the video as spherical even without an inner proj result,
                    // so it falls back to equirectangular.
                    return found != SPHERICAL_NONE ? found : SPHERICAL_EQUIRECTANGULAR;
                }
                case "equi":
                    return SPHERICAL_EQUIRECTANGULAR;
                case "cbmp":
                    return SPHERICAL_CUBEMAP;
                case "uuid": {
                    if (size < header + 16)
                        break;
                    byte[] uuid = new byte[16];
                    // The file pointer already sits at the body, after the 8- or 16-byte header,
                    // so these are the box's first 16 bytes.
                    file.readFully(uuid);
                    if (java.util.Arrays.equals(uuid, SPHERICAL_UUID)) {
                        // E.g. a 1000-byte box with an 8-byte header holds 976 bytes of XMP; the
                        // value is at most MAX_XMP, so it fits the int cast.
                        int length = (int) Math.min(size - header - 16, MAX_XMP);
                        byte[] xml = new byte[length];
                        file.readFully(xml);
                        return parseXmp(new String(xml, StandardCharsets.UTF_8));
                    }
                    break;
                }
                default:
                    break;
            }
            pos += size;
        }
        return SPHERICAL_NONE;
    }

    private static int parseXmp(String xml) {
        // Lowercased with a fixed locale so the tag match ignores case the same way on every
        // device; the tags must still appear exactly as written, with no spaces inside.
        String lower = xml.toLowerCase(Locale.ENGLISH);
        if (!lower.contains("<gspherical:spherical>true</gspherical:spherical>"))
            return SPHERICAL_NONE;
        if (lower.contains("<gspherical:projectiontype>cubemap"))
            return SPHERICAL_CUBEMAP;
        return SPHERICAL_EQUIRECTANGULAR;
    }
}
