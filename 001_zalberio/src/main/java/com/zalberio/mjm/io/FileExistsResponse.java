package com.zalberio.mjm.io;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * Input/Output transfer object for MJM FileExistsResponse instances.
 */
public class FileExistsResponse extends MJMResponseImpl implements MJMDataIO {

    /**
     * Written as <fileexists validfile="true|false"/>, and read back by the same names.
     */
    private static final String fileExistsTag = "fileexists";
    private static final String validFileTag = "validfile";
    /**
     * Defaults to false on an instance made with the no-argument constructor.
     */
    private boolean fileExists;

    public FileExistsResponse() { //Required no-argument constructor
    }

    /**
     * parameterized constructor that takes a flag indicating whether or not
     * the requested file name exists on the server.
     * @param fileExists a <code>boolean</code> that indicates whether or not
     * a file exists in the server file system.
     */
    public FileExistsResponse(boolean fileExists) {
        this.fileExists = fileExists;
    }

    /**
     * accessor for the file existence flag.
     * @return a <code>boolean</code> value that indicates whether a file exists or not.
     */
    public boolean fileExists() {
        return this.fileExists;
    }

    /**
     * the root XML element of the object that this builder builds
     * @return <code>org.jdom.Element</code>
     * @exception JDOMException is thrown if there is an error with the write operations
     */
    public Element writeData() throws JDOMException {
        Element root = new Element("data");
        Element file = new Element(this.fileExistsTag);
        file.setAttribute(this.validFileTag, this.fileExists ? "true" : "false");
        root.addContent(file);
        return root;
    }

    /**
     * @param root the data element to read the state of this object from
     * @exception JDOMException is thrown if there is an error with the read operations
     */
    public void readData(Element root) throws JDOMException {
        Element dir = root.getChild(this.fileExistsTag);
        // The element and its attribute must be present. Only the exact text "true" sets the flag.
        this.fileExists = dir.getAttributeValue(this.validFileTag).equals("true");
    }
}
