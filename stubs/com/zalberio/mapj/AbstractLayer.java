// Stand-in for the map engine's layer base: a named layer kept as its MapDefinitionLayer element.
package com.zalberio.mapj;

import java.io.Serializable;

import org.jdom.Element;

/**
 * A layer of a MapJ. It holds its definition, the <code>MapDefinitionLayer</code>
 * element of the map-definition format.
 */
public abstract class AbstractLayer implements Serializable, Cloneable {

    public static final String ELEMENT_NAME = "MapDefinitionLayer";

    protected Element m_definition;

    protected AbstractLayer(Element definition) {
        m_definition = definition;
    }

    public String getName() {
        return m_definition.getAttributeValue("Name");
    }

    public void setName(String name) {
        m_definition.setAttribute("Name", name);
    }

    /**
     * @return a copy of the layer's MapDefinitionLayer element
     */
    public Element toXML() {
        return (Element) m_definition.clone();
    }

    public Object clone() {
        try {
            AbstractLayer copy = (AbstractLayer) super.clone();
            copy.m_definition = (Element) m_definition.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }

    public String toString() {
        return getName();
    }
}
