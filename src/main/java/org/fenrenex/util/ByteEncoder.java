package org.fenrenex.util;

import java.util.Base64;

/**
 * Encodes bytes as Base64 text and decodes it back.
 */
public class ByteEncoder {

    public static String encode(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    public static byte[] decode(String text) {
        return Base64.getDecoder().decode(text);
    }
}
