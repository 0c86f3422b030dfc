// Stand-in for the map engine's XML helpers: JDOM builders and outputters in one encoding.
package com.zalberio.xmlprot;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * XML encoding, parsing and writing shared by the servlets and the client.
 */
public class XMLUtils {

    public static String getXmlEncoding() {
        return System.getProperty("com.zalberio.xml.encoding", "UTF-8");
    }

    /**
     * A validating builder validates only documents that carry a DOCTYPE.
     * DTDs are never fetched: an entity is answered with an empty stream.
     */
    public static SAXBuilder createSAXBuilder(boolean validate) {
        SAXBuilder builder = new SAXBuilder(validate);
        if (validate) {
            builder.setFeature("http://apache.org/xml/features/validation/dynamic", true);
        }
        builder.setEntityResolver(new EntityResolver() {
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
        return builder;
    }

    public static void output(Document doc, OutputStream out, String enc) throws IOException {
        output(doc, out, enc, false);
    }

    public static void output(Document doc, OutputStream out, String enc, boolean pretty) throws IOException {
        XMLOutputter outputter = pretty ? new XMLOutputter("  ", true, enc) : new XMLOutputter("", false, enc);
        // the indents read in are dropped, so a document read and written again is unchanged
        outputter.setTrimAllWhite(pretty);
        output(doc, out, outputter, enc);
    }

    /**
     * Writes and flushes the document; the stream stays open.
     */
    public static void output(Document doc, OutputStream out, XMLOutputter outputter, String enc) throws IOException {
        outputter.setEncoding(enc);
        outputter.output(doc, out);
        out.flush();
    }

    public static String outputString(Document doc, String enc) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            output(doc, out, enc);
            return out.toString(enc);
        }
        catch (IOException e) {
            throw new RuntimeException(e.getMessage());
        }
    }
}
