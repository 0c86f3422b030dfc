package com.zalberio;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Makes the HTTP exchanges of the tests and reads their replies.
 */
public class HttpReply {

    /** status, the named reply header, body */
    public static String[] read(HttpURLConnection c, String header) throws IOException {
        int status = c.getResponseCode();
        // getInputStream throws for 400 and above, so the error stream is read there. If that
        // stream is null, the body is empty.
        InputStream is = status < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; is != null && (n = is.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        // The body is decoded as UTF-8, whatever charset the reply names.
        return new String[] {Integer.toString(status), c.getHeaderField(header), out.toString("UTF-8")};
    }

    /** POSTs the body (if any) with the request headers, given as name, value pairs; returns what read returns. */
    public static String[] post(String url, String[] headers, String body, String header) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        // Headers come in name, value pairs. A null value leaves that header out, so optional
        // headers can be passed as null. An odd-length array throws.
        for (int i = 0; i < headers.length; i += 2) {
            if (headers[i + 1] != null) {
                c.setRequestProperty(headers[i], headers[i + 1]);
            }
        }
        // With a null body, nothing is written and no output is opened.
        if (body != null) {
            c.setDoOutput(true);
            OutputStream os = c.getOutputStream();
            os.write(body.getBytes("UTF-8"));
            os.close();
        }
        return read(c, header);
    }
}
