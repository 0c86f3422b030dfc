// Stand-in for the map engine's MIME charset to Java encoding lookup.
package com.zalberio.xmlprot;

import java.nio.charset.Charset;

/**
 * Maps a MIME charset name onto the Java name of that encoding.
 */
public class MIMEToJava {

    public static String getJavaEncoding(String mimeEncoding) {
        return Charset.forName(mimeEncoding).name();
    }
}
