package com.zalberio.xml;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes XML or HTML elements to a character stream.
 */
public class XMLWriter {

    /**
     * Owned by the caller. This writer never flushes or closes it.
     */
    private Writer out;

    /**
     * @param out the stream to write to; it is not closed by this writer
     */
    public XMLWriter(Writer out) {
        this.out = out;
    }

    /**
     * Writes an opening tag.
     * @param name the element name
     * @throws IOException if writing fails
     */
    public void openElement(String name) throws IOException {
        // The name is written as given, with no escaping and no attributes.
        out.write("<" + name + ">");
    }

    /**
     * Writes a closing tag.
     * @param name the element name
     * @throws IOException if writing fails
     */
    public void closeElement(String name) throws IOException {
        // Each closing tag ends a line. Opening tags don't, so text follows them directly.
        out.write("</" + name + ">\n");
    }

    /**
     * Writes a whole element holding escaped text.
     * @param name the element name
     * @param text the text, may be null
     * @throws IOException if writing fails
     */
    public void fastElement(String name, String text) throws IOException {
        openElement(name);
        out.write(processXMLReservedChar(text));
        closeElement(name);
    }

    /**
     * Escapes the characters reserved in XML: &amp; &lt; &gt; &quot; and &apos;.
     * @param text the text, may be null
     * @return the escaped text; "" for null
     */
    public static String processXMLReservedChar(String text) {
        if (text == null) {
            return "";
        }
        // Example: a<b & 'c' becomes a&lt;b &amp; &apos;c&apos;.
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': buf.append("&amp;"); break;
                case '<': buf.append("&lt;"); break;
                case '>': buf.append("&gt;"); break;
                case '"': buf.append("&quot;"); break;
                case '\'': buf.append("&apos;"); break;
                // Every other character, including non-ASCII ones, passes through unchanged.
                default: buf.append(c);
            }
        }
        return buf.toString();
    }
}
