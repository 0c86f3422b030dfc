// Stand-in for the map engine's XML character checks.
package com.zalberio.xmlprot;

/**
 * XML 1.0 character rules.
 */
public class XMLCharUtil {

    /**
     * Tells whether the character may appear in XML 1.0 text (the Char production).
     */
    public static boolean isChar(char c) {
        return c == 0x9 || c == 0xA || c == 0xD
            || (c >= 0x20 && c <= 0xD7FF)
            || (c >= 0xE000 && c <= 0xFFFD);
    }
}
