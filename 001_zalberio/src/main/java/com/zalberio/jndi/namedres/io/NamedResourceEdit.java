/*
 * Carries a request to store or delete one named resource and converts it between its XML form and
 * the resource manager. set parses the request element, toXML writes it back, and process applies
 * it to the store. A null resource means delete in every one of these paths, so the Action
 * attribute and m_resource must stay in step.
 */
package com.zalberio.jndi.namedres.io;

import com.zalberio.jndi.namedres.NamedResourceManager;
import com.zalberio.xml.XMLPersistence;
import com.zalberio.xmlprot.ProtocolRequestType;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * Stores a resource (<code>Action="store"</code>, with the document's root element inside
 * <code>&lt;Resource&gt;</code>) or deletes it (<code>Action="delete"</code>).
 */
public class NamedResourceEdit extends NamedResourceRequest {

    /**
     * Null means delete. Any Action other than "delete" is read as a store, and a store needs an
     * element here.
     */
    private Element m_resource;

    public NamedResourceEdit() {
    }

    /**
     * @param resource the root element to store, or null to delete the resource
     */
    public NamedResourceEdit(String resourceID, Element resource) {
        super(resourceID);
        m_resource = resource;
    }

    public ProtocolRequestType getRequestType() {
        return ProtocolRequestType.namedResourceEdit;
    }

    public XMLPersistence process(NamedResourceManager nrm) throws Exception {
        if (m_resource == null) {
            nrm.deleteResource(m_resourceID);
        } else {
            nrm.storeResource(m_resourceID, m_resource);
        }
        return createResponse(null);
    }

    public void set(Element element) throws JDOMException {
        super.set(element);
        // Cleared first so that an object reused for a delete request does not keep the element of
        // an earlier store.
        m_resource = null;
        if (!"delete".equals(element.getAttributeValue("Action"))) {
            Element resource = element.getChild("Resource");
            // A store needs at least one child inside Resource, and only the first child is kept;
            // with two children, the second is dropped.
            if (resource == null || resource.getChildren().isEmpty()) {
                throw new JDOMException("Resource missing in " + element.getName());
            }
            m_resource = (Element) resource.getChildren().get(0);
        }
    }

    public Element toXML() {
        Element request = super.toXML();
        request.setAttribute("Action", m_resource == null ? "delete" : "store");
        if (m_resource != null) {
            // Cloned because a JDOM element can have only one parent. Adding m_resource itself
            // would fail if it is already attached, and would move it out of the caller's tree.
            request.addContent(new Element("Resource").addContent((Element) m_resource.clone()));
        }
        return request;
    }
}
