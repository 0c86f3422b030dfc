package com.zalberio.xml;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * An object that reads itself from, and writes itself to, a JDOM element.
 */
public interface XMLPersistence {

    /**
     * Sets the state of this object from the element.
     */
    public void set(Element element) throws JDOMException;

    /**
     * Returns a new element holding the state of this object.
     */
    public Element toXML();
}
