package com.zalberio.mjm.io;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * Input/Output transfer object for MJM DeployAppResponse instances.
 */
public class DeployAppResponse extends MJMResponseImpl implements MJMDataIO {

    /**
     * Defaults to false, so an instance made with the no-argument constructor reports failure
     * until readData sets the flag.
     */
    private boolean success = false;
    private static final String successTag = "success";

    public DeployAppResponse() { //Required no-argument constructor
    }

    /**
     * parameterized constructor that takes a flag to indicate success or failure
     * @param success a <code>boolean</code> that indicates if the request was successful
     */
    public DeployAppResponse(boolean success) {
        this.success = success;
    }

    /**
     * accessor to success flag
     * @return <code>true</code> if the request was successful or <code>false</code> otherwise
     */
    public boolean wasSuccessful() {
        return success;
    }

    /**
     * @return the root XML element of the object that this builder builds
     * @exception JDOMException is thrown if there is an error with the write operations
     */
    public Element writeData() throws JDOMException {
        Element root = new Element("data");
        Element success = new Element(this.successTag);
        // Written as the text "true" or "false", which is what readData compares against.
        success.setText(this.success ? "true" : "false");
        root.addContent(success);
        return root;
    }

    /**
     * @param root the data element to read the state of this object from
     * @exception JDOMException is thrown if there is an error with the read operations
     */
    public void readData(Element root) throws JDOMException {
        Element success = root.getChild(this.successTag);
        // The success element must be present. Any text other than exactly "true" reads as
        // failure.
        this.success = success.getText().equals("true");
    }
}
