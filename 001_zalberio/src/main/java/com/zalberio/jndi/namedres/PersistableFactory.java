package com.zalberio.jndi.namedres;

import com.zalberio.jndi.namedres.io.NamedResourceEdit;
import com.zalberio.jndi.namedres.io.NamedResourceFetch;
import com.zalberio.jndi.namedres.io.NamedResourceRequest;
import com.zalberio.jndi.namedres.io.ResourceContextEdit;
import com.zalberio.jndi.namedres.io.ResourceContextFetch;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * Creates the request object for a Named Resource Service request element.
 */
public class PersistableFactory {

    /**
     * @return the request named by the element, set from it
     * @exception JDOMException if the element names no known request or lacks its contents
     */
    public static Object createPersistable(Element element) throws JDOMException {
        // The root element's name alone selects the request class; set reads everything else from
        // the element.
        String name = element.getName();
        NamedResourceRequest request;
        if (name.equals("NamedResourceFetchRequest")) {
            request = new NamedResourceFetch();
        } else if (name.equals("NamedResourceEditRequest")) {
            request = new NamedResourceEdit();
        } else if (name.equals("ResourceContextFetchRequest")) {
            request = new ResourceContextFetch();
        } else if (name.equals("ResourceContextEditRequest")) {
            request = new ResourceContextEdit();
        } else {
            // Unknown names fail here, before any request object is made.
            throw new JDOMException("Unknown named resource request: " + name);
        }
        // Fills the request from the element; a request lacking its contents fails here.
        request.set(element);
        return request;
    }
}
