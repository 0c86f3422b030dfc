package com.zalberio.mjm.io;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * Input/Output transfer object for MJM IsDirResponse instances.
 */
public class IsDirResponse extends MJMResponseImpl implements MJMDataIO {

    private static final String isDirTag = "isdir";
    /**
     * Defaults to false on an instance made with the no-argument constructor.
     */
    private boolean directory;

    public IsDirResponse() { //Required no-argument constructor
    }

    /**
     * parameterized constructor that takes a flag as to whether the path
     * contained in the corresponding request object is a directory or not.
     * @param directory a <code>boolean</code> representing whether the path of the
     * corresponding request object was a directory on the server's file system.
     */
    public IsDirResponse(boolean directory) {
        this.directory = directory;
    }

    /**
     * accessor to the flag that indicates whether the path is a directory
     * @return a <code>boolean</code> which indicates whether the associated path is a directory or not.
     */
    public boolean isDirectory() {
        return this.directory;
    }

    /**
     * the root XML element of the object that this builder builds
     * @return <code>org.jdom.Element</code>
     * @exception JDOMException is thrown if there is an error with the write operations
     */
    public Element writeData() throws JDOMException {
        Element root = new Element("data");
        Element dir = new Element(this.isDirTag);
        // Written as the text "true" or "false".
        dir.setText(String.valueOf(this.directory));
        root.addContent(dir);
        return root;
    }

    /**
     * @param root the data element to read the state of this object from
     * @exception JDOMException is thrown if there is an error with the read operations
     */
    public void readData(Element root) throws JDOMException {
        // The isdir element must be present. Any text other than exactly "true" reads as false.
        this.directory = root.getChildText(this.isDirTag).equals("true");
    }
}
