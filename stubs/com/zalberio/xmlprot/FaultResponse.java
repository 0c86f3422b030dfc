// Stand-in for the map engine's protocol fault: an element holding a fault code and message.
package com.zalberio.xmlprot;

import com.zalberio.xml.XMLMessage;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * A fault, written as <code>&lt;element&gt;&lt;FaultCode/&gt;&lt;FaultMessage/&gt;&lt;/element&gt;</code>.
 */
public class FaultResponse implements XMLMessage {

    private String element;
    private String code;
    private String message;

    public FaultResponse(String element, String code, String message) {
        this.element = element;
        this.code = code;
        this.message = message;
    }

    public FaultResponse(String element, String message) {
        this(element, null, message);
    }

    public Element toXML() {
        Element fault = new Element(element);
        fault.addContent(new Element("FaultCode").setText(code == null ? "" : code));
        fault.addContent(new Element("FaultMessage").setText(message == null ? "" : message));
        return fault;
    }

    public void set(Element e) throws JDOMException {
        element = e.getName();
        code = e.getChildTextTrim("FaultCode");
        message = e.getChildTextTrim("FaultMessage");
    }
}
