package com.zalberio.util;

/**
 * Base64 encoding of binary data carried in XML documents.
 */
public class Base64 {

    /**
     * @param data the bytes to encode
     * @return the Base64 text
     */
    public static String encode(byte[] data) {
        // The basic encoder writes a single line without line breaks.
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    /**
     * @param text Base64 text; line breaks and other whitespace are ignored
     * @return the decoded bytes
     */
    public static byte[] decode(String text) {
        // The MIME decoder skips line breaks and any character outside the Base64 alphabet.
        return java.util.Base64.getMimeDecoder().decode(text);
    }
}
