package com.zalberio.coordsys.io;

import com.zalberio.xml.XMLMessage;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * Class for handling a CoordTransformResponse
 */

public class CoordTransformResponse implements XMLMessage {
    public static final String CRSTRANSFORMRESPONSE = "CRSTransformResponse";

    private Element responseElement;

    /**
     * constructor to create an empty response document
     */
    public CoordTransformResponse() {
        // The empty response has only the CRSTransformResponse root element, with no geometries.
        responseElement = new Element(CRSTRANSFORMRESPONSE);
    }
    /**
     * create a response document from JDOM element
     * @param responseElement
     * @throws JDOMException
     */
    public CoordTransformResponse(Element responseElement) throws JDOMException {
        set(responseElement);
    }

    /**
     * Set response to the Jdom xml element. There is no error checking so make sure
     * the referenced points are correct so they match the request.
     * @param responseElement Jdom xml element containing the gml for the response.
     * @throws JDOMException
     */
    public void set(Element responseElement) throws JDOMException {
        // Renames the given element itself, so the caller's element changes too.
        responseElement.setName(CRSTRANSFORMRESPONSE);
        this.responseElement = responseElement;
    }

    public Element toXML() {
        return responseElement;
    }
}
