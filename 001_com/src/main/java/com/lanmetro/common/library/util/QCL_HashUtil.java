/*
 * Hashes the UTF-8 bytes of a string with SHA-256 and writes the digest as lower-case hex; toHex
 * is shared with QCL_MD5.
 */
package com.lanmetro.common.library.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** SHA-256 digests as lower-case hex. */
public class QCL_HashUtil {
    static String toHex(byte[] digest) {
        StringBuilder hex = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            // Each byte yields two hex digits, high nibble first; masking with 0xf drops the sign,
            // so byte -1 gives "ff".
            hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return hex.toString();
    }

    public static String computeSha256HexString(String text) {
        if (text == null) {
            return "";
        }
        try {
            return toHex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
