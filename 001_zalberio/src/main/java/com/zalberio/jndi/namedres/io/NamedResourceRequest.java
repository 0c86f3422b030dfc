package com.zalberio.jndi.namedres.io;

import com.zalberio.jndi.namedres.NamedResourceManager;
import com.zalberio.xml.XMLPersistence;
import com.zalberio.xmlprot.ProtocolRequestType;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * A request of the Named Resource Service: an element named after its request type that holds
 * the <code>&lt;ResourceID&gt;</code> it is about.
 */
public abstract class NamedResourceRequest implements XMLPersistence {

    protected String m_resourceID;

    protected NamedResourceRequest() {
    }

    protected NamedResourceRequest(String resourceID) {
        m_resourceID = resourceID;
    }

    public String getResourceID() {
        return m_resourceID;
    }

    /**
     * @return the protocol request type; its type header is the request element name
     */
    public abstract ProtocolRequestType getRequestType();

    /**
     * Runs the request on the store.
     * @return the response, an element named by the request type's response header
     */
    public abstract XMLPersistence process(NamedResourceManager nrm) throws Exception;

    public void set(Element element) throws JDOMException {
        // The text is trimmed, and an empty ResourceID element is accepted as "". The element's
        // own name is not checked here.
        m_resourceID = element.getChildTextTrim("ResourceID");
        if (m_resourceID == null) {
            throw new JDOMException("ResourceID missing in " + element.getName());
        }
    }

    public Element toXML() {
        // The element name comes from the request type, so set and toXML only round-trip within
        // one request class.
        Element request = new Element(getRequestType().getTypeHeader());
        request.addContent(new Element("ResourceID").setText(m_resourceID));
        return request;
    }

    /**
     * @return a response holding the ResourceID and, if not null, the content
     */
    protected XMLPersistence createResponse(Element content) {
        // The response is built once. Every toXML call returns this same element, not a copy.
        final Element response = new Element(getRequestType().getResponseHeader());
        response.addContent(new Element("ResourceID").setText(m_resourceID));
        if (content != null) {
            // The content must not already have a parent, or JDOM refuses to add it.
            response.addContent(content);
        }
        return new XMLPersistence() {
            // The response is only written, so reading it back is a no-op.
            public void set(Element element) {
            }
            public Element toXML() {
                return response;
            }
        };
    }
}
