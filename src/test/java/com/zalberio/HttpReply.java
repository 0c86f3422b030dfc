package com.zalberio;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Reads the reply of an HTTP exchange made by a test.
 */
public class HttpReply {

    /** status, the named reply header, body */
    public static String[] read(HttpURLConnection c, String header) throws IOException {
        int status = c.getResponseCode();
        InputStream is = status < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; is != null && (n = is.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        return new String[] {Integer.toString(status), c.getHeaderField(header), out.toString("UTF-8")};
    }
}
