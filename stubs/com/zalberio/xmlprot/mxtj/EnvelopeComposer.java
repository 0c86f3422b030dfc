// Stand-in for the map engine's envelope composer: wraps a response body or a fault in a ResponseEnvelope.
package com.zalberio.xmlprot.mxtj;

import com.zalberio.xmlprot.ProtocolRequestType;

import org.jdom.Element;

/**
 * Makes composers for <code>&lt;ResponseEnvelope&gt;body&lt;/ResponseEnvelope&gt;</code>.
 */
public class EnvelopeComposer extends JDOMComposer {

    private Element body;

    private EnvelopeComposer(Element body) {
        this.body = body;
    }

    public Element build() {
        Element envelope = new Element("ResponseEnvelope");
        envelope.addContent(body);
        return envelope;
    }

    public static JDOMComposer createResponse(ProtocolRequestType type, Element body) {
        return new EnvelopeComposer(body);
    }

    /**
     * @param type the request type, or null for a plain FaultResponse
     */
    public static JDOMComposer createFaultResponse(ProtocolRequestType type, String msg, Object detail) {
        Element fault = new Element(type == null ? "FaultResponse" : type.getFaultHeader());
        fault.addContent(new Element("FaultMessage").setText(msg == null ? "" : msg));
        return new EnvelopeComposer(fault);
    }
}
