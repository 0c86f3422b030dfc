package com.zalberio.jndi.namedres.io;

import com.zalberio.jndi.namedres.NamedResourceManager;
import com.zalberio.xml.XMLPersistence;
import com.zalberio.xmlprot.ProtocolRequestType;

import org.jdom.Element;

/**
 * Fetches a resource: the response holds <code>&lt;Resource&gt;</code> with the stored
 * document's root element. An ID that names a context gets the context's listing.
 */
public class NamedResourceFetch extends NamedResourceRequest {

    public NamedResourceFetch() {
    }

    public NamedResourceFetch(String resourceID) {
        super(resourceID);
    }

    public ProtocolRequestType getRequestType() {
        return ProtocolRequestType.namedResourceFetch;
    }

    public XMLPersistence process(NamedResourceManager nrm) throws Exception {
        // The context check comes first, so an ID naming a context is answered with its listing.
        if (nrm.isContext(m_resourceID)) {
            return createResponse(nrm.listContext(m_resourceID));
        }
        // The fetched element must have no parent, or JDOM refuses to add it.
        return createResponse(new Element("Resource").addContent(nrm.fetchResource(m_resourceID)));
    }
}
