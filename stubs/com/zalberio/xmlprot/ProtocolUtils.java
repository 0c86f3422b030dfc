// Stand-in for the map engine's protocol response writer: headers and body of an XML protocol response.
package com.zalberio.xmlprot;

import com.zalberio.xmlprot.mxtj.JDOMComposer;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

import org.jdom.Document;

/**
 * Writes protocol responses.
 */
public class ProtocolUtils {

    /**
     * Sets the content type and protocol headers, then writes the document.
     * @param type the request type, or null (the response is then named FaultResponse)
     */
    public static void outputResponseDoc(HttpServletResponse response, Document doc, ProtocolRequestType type,
                                         String trxId, String enc, boolean isFault) throws ServletException {
        response.setContentType("text/xml; charset=" + enc);
        String name = "FaultResponse";
        if (type != null) {
            name = isFault ? type.getFaultHeader() : type.getResponseHeader();
            response.setHeader("MI_XMLProtocolVersion", type.getCurrentVersionHeader());
        }
        response.setHeader("MI_XMLProtocolResponse", name);
        if (trxId != null) {
            response.setHeader("MI_XMLProtocolTransactionId", trxId);
        }
        try {
            OutputStream os = response.getOutputStream();
            if (doc instanceof JDOMComposer) {
                ((JDOMComposer) doc).toStream(os, enc);
            } else {
                XMLUtils.output(doc, os, enc);
            }
        } catch (IOException e) {
            throw new ServletException(e);
        } catch (Exception e) {
            throw new ServletException(e);
        }
    }
}
