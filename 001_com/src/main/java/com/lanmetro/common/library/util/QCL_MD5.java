/*
 * Hashes raw bytes with MD5 and formats the 16-byte digest through QCL_HashUtil.toHex as 32 hex
 * digits; a missing algorithm gives "".
 */
package com.lanmetro.common.library.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** MD5 digests as lower-case hex. */
public class QCL_MD5 {
    public static String getMD5(byte[] data) {
        try {
            return QCL_HashUtil.toHex(MessageDigest.getInstance("MD5").digest(data));
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
