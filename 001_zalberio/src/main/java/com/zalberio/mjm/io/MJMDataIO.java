package com.zalberio.mjm.io;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * A request or response that carries data, sent as an XML document
 * whose root is a <code>data</code> element.
 */
public interface MJMDataIO {

    /**
     * @return a new <code>data</code> element holding the state of this object
     * @throws JDOMException if the data cannot be written
     */
    public Element writeData() throws JDOMException;

    /**
     * @param data the <code>data</code> element to read the state of this object from
     * @throws JDOMException if the data cannot be read
     */
    public void readData(Element data) throws JDOMException;
}
