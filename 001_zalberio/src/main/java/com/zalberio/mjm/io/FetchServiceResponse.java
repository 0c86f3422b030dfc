package com.zalberio.mjm.io;

import com.zalberio.mjm.MJMService;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * Input/Output transfer object for MJM FetchServiceResponse instances.
 */
public class FetchServiceResponse extends MJMResponseImpl implements MJMDataIO {

    private static final String serviceTag = "service";
    /**
     * Null on an instance made with the no-argument constructor. writeData needs it set.
     */
    private MJMService service;

    public FetchServiceResponse() { //Required no-argument constructor
    }

    /**
     * parameterized constructor that takes a service information object
     * @param service <code>MJMService</code> service information object
     */
    public FetchServiceResponse(MJMService service) {
        this.service = service;
    }

    /**
     * accessor to the service information object
     * @return <code>MJMService</code> service information object
     */
    public MJMService getService() {
        return this.service;
    }

    /**
     * the root XML element of the object that this builder builds
     * @return <code>org.jdom.Element</code>
     * @exception JDOMException is thrown if there is an error with the write operations
     */
    public Element writeData() throws JDOMException {
        Element root = new Element("data");
        // The service element is the only child. readData finds it by the name "service", so the
        // service's XML must use that name.
        root.addContent(this.service.toXML());
        return root;
    }

    /**
     * @param root the data element to read the state of this object from
     * @exception JDOMException is thrown if there is an error with the read operations
     */
    public void readData(Element root) throws JDOMException {
        // A fresh MJMService is filled from the service child, replacing any earlier one.
        this.service = new MJMService();
        this.service.set(root.getChild(this.serviceTag));
    }
}
