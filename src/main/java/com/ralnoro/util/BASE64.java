package com.ralnoro.util;

import org.apache.commons.codec.binary.Base64;

/**
 * Encodes and decodes standard Base64.
 */
public final class BASE64 {

    private BASE64() {
    }

    /**
     * @param data the bytes to encode
     * @return the Base64 text of the bytes
     */
    public static String encode(byte[] data) {
        return Base64.encodeBase64String(data);
    }

    /**
     * @param text the Base64 text to decode
     * @return the decoded bytes, or {@code null} if the text is not Base64
     */
    public static byte[] decode(String text) {
        if (null == text || !Base64.isBase64(text.trim())) {
            return null;
        }
        return Base64.decodeBase64(text.trim());
    }
}
