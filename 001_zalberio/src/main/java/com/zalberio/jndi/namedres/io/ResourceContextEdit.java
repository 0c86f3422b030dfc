/*
 * Carries a request that creates or removes one resource context. It reads and writes the Action
 * attribute and passes the ResourceID to the manager.
 */
package com.zalberio.jndi.namedres.io;

import com.zalberio.jndi.namedres.NamedResourceManager;
import com.zalberio.xml.XMLPersistence;
import com.zalberio.xmlprot.ProtocolRequestType;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * Creates a context (<code>Action="create"</code>) or removes an empty one
 * (<code>Action="remove"</code>).
 */
public class ResourceContextEdit extends NamedResourceRequest {

    private boolean m_remove;

    public ResourceContextEdit() {
    }

    public ResourceContextEdit(String resourceID, boolean remove) {
        super(resourceID);
        m_remove = remove;
    }

    public ProtocolRequestType getRequestType() {
        return ProtocolRequestType.resourceContextEdit;
    }

    public XMLPersistence process(NamedResourceManager nrm) throws Exception {
        if (m_remove) {
            nrm.removeContext(m_resourceID);
        } else {
            nrm.createContext(m_resourceID);
        }
        // The response holds only the ResourceID, and any failure propagates as an exception from
        // the manager call.
        return createResponse(null);
    }

    public void set(Element element) throws JDOMException {
        super.set(element);
        // Any Action other than "remove" means create, including a missing or misspelled value.
        m_remove = "remove".equals(element.getAttributeValue("Action"));
    }

    public Element toXML() {
        return super.toXML().setAttribute("Action", m_remove ? "remove" : "create");
    }
}
