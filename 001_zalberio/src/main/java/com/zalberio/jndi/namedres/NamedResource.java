package com.zalberio.jndi.namedres;

import com.zalberio.mapj.AbstractLayer;

import java.io.Serializable;

import org.jdom.Element;

/**
 * A named layer to bind in a named resource context. It is stored as the layer's
 * MapDefinitionLayer element, which is also the resource's type.
 */
public class NamedResource implements Serializable {

    private Element m_element;

    public NamedResource(AbstractLayer layer) {
        // The layer's XML is built once here; toXML returns that same element on every call.
        m_element = layer.toXML();
    }

    public Element toXML() {
        return m_element;
    }
}
