// Stand-in for the map client's server-capabilities query: asks a protocol servlet for its capabilities and reports the XML encoding it answers in.
package com.zalberio.mapxtreme.client;

import com.zalberio.xmlprot.ProtocolRequestType;
import com.zalberio.xmlprot.XMLUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdom.Element;

/**
 * Server capabilities of a servlet that speaks the XML protocol.
 */
public class ServerCapability {

    private static final Pattern DECLARED_ENCODING = Pattern.compile("^<\\?xml[^>]*encoding=[\"']([^\"']+)[\"']");

    /**
     * POSTs a ServerCapabilitiesRequest to the URL.
     * @return the encoding declared by the response, else its charset, else UTF-8
     * @throws Exception when the server does not answer with a capabilities response
     */
    public static String getXMLEncoding(String url) throws Exception {
        ProtocolRequestType type = ProtocolRequestType.serverCapabilities;
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "text/xml");
            conn.setRequestProperty("MI_XMLProtocolRequest", type.getTypeHeader());
            conn.setRequestProperty("MI_XMLProtocolVersion", type.getCurrentVersionHeader());
            OutputStream out = conn.getOutputStream();
            out.write(("<RequestEnvelope><" + type.getTypeHeader() + "/></RequestEnvelope>").getBytes("UTF-8"));
            out.close();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception(url + " answered " + conn.getResponseCode());
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = conn.getInputStream();
            try {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0;) {
                    body.write(buf, 0, n);
                }
            } finally {
                in.close();
            }
            Element root = XMLUtils.createSAXBuilder(false).build(new ByteArrayInputStream(body.toByteArray())).getRootElement();
            if (root.getChild(type.getResponseHeader()) == null) {
                throw new Exception(url + " sent no " + type.getResponseHeader());
            }
            String prolog = new String(body.toByteArray(), 0, Math.min(body.size(), 200), "ISO-8859-1");
            Matcher m = DECLARED_ENCODING.matcher(prolog);
            if (m.find()) {
                return m.group(1);
            }
            String contentType = conn.getContentType();
            int i = (contentType == null) ? -1 : contentType.toLowerCase().indexOf("charset=");
            return (i < 0) ? "UTF-8" : contentType.substring(i + 8).trim();
        } finally {
            conn.disconnect();
        }
    }
}
