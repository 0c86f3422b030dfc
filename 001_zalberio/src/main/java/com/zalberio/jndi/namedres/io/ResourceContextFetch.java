/*
 * Carries a request that lists one resource context. process hands the ResourceID to the manager
 * and wraps the listing in a response carrying that ID.
 */
package com.zalberio.jndi.namedres.io;

import com.zalberio.jndi.namedres.NamedResourceManager;
import com.zalberio.xml.XMLPersistence;
import com.zalberio.xmlprot.ProtocolRequestType;

/**
 * Lists a context: the response holds its <code>&lt;ResourceContext&gt;</code> listing.
 */
public class ResourceContextFetch extends NamedResourceRequest {

    public ResourceContextFetch() {
    }

    public ResourceContextFetch(String resourceID) {
        super(resourceID);
    }

    public ProtocolRequestType getRequestType() {
        return ProtocolRequestType.resourceContextFetch;
    }

    public XMLPersistence process(NamedResourceManager nrm) throws Exception {
        // Unlike NamedResourceFetch, there is no isContext check first.
        return createResponse(nrm.listContext(m_resourceID));
    }
}
