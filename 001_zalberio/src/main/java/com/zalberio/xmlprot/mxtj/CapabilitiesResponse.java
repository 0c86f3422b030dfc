/*
 * Builds the server capabilities reply as a ResponseEnvelope root wrapping the element made from
 * the server name. It also supplies a document type naming the current capabilities DTD.
 */
package com.zalberio.xmlprot.mxtj;

import com.zalberio.xmlprot.ProtocolRequestType;

import org.jdom.DocType;
import org.jdom.Element;

public class CapabilitiesResponse extends JDOMComposer {

    private static final DocType DOC_TYPE = new DocType("ResponseEnvelope", ProtocolRequestType.serverCapabilities.getCurrentDTD());
    private String serverName;

    public CapabilitiesResponse() {
    }

    public CapabilitiesResponse(String serverName) {
        this.serverName = serverName;
    }

    public Element build() throws Exception {
        Element mapServerCapabilities;
        Element rootElement;

        mapServerCapabilities = MapCommonElements.createMapServerCapabilitiesResponse(serverName);

        rootElement = new Element("ResponseEnvelope");
        rootElement.addContent(mapServerCapabilities);

        return rootElement;
    }

    public DocType getDocType() {
        // Returns a clone so the shared static doc type itself is never handed out, attached to a
        // document or changed by a caller.
        return (DocType) DOC_TYPE.clone();
    }
}
