package com.zalberio.mjm.io;

import com.zalberio.mjm.util.MJMFile;

import java.io.File;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * Input/Output transfer object for MJM FileExistsRequest instances.
 */
public class FileExistsRequest extends MJMRequestImpl implements MJMDataIO {

    private static final String fileTag = "file";
    private static final String filenameTag = "filename";
    private String fileName;

    public FileExistsRequest() { //Required no-argument constructor
    }

    /**
     * parameterized constructor that takes a file path.
     * @param fileName a <code>String(file path)</code> representing the path to a file on the server;
     * the user wants to determine whether the server file exists.
     */
    public FileExistsRequest(String fileName) {
        this.fileName = fileName;
    }

    /**
     * accessor to the file path property
     * @return a <code>String</code> representing the path to a file on the server;
     * the user wants to determine whether the server file exists.
     */
    public String getFileName() {
        return this.fileName;
    }

    /**
     * Checks if another object is equal to this object by comparing
     * the value of the relevant fields.
     * @param o the object to check equality on.
     * @return <code>true</code> if the current object is equal to the
     * other object and <code>false</code> if it is not.
     */
    public boolean equals(Object o) {
        // super.equals must reject other classes before the cast. fileName must not be null.
        boolean eq = super.equals(o);
        if (eq) {
            FileExistsRequest req = (FileExistsRequest) o;
            eq = this.getFileName().equals(req.getFileName());
        }
        return eq;
    }

    /**
     * Returns a hash code value for this object.
     * This implementation computes a hash code value based on the current
     * filename field.
     * @return a <code>hash code</code> value for this object.
     */
    public int hashCode() {
        // Matches equals, so equal requests give equal hashes.
        return super.hashCode() + this.getFileName().hashCode();
    }

    /**
     * @return the MJM-Response object to be returned relative to the state of the MJMRequestImpl-subclass on which the function is invoked
     */
    public MJMResponse process() throws Exception {
        // exists() is also true for a directory. A relative path resolves against the server's
        // working directory.
        File f = new File(this.fileName);
        return new FileExistsResponse(f.exists());
    }

    /**
     * the root XML element of the object that this builder builds
     * @return <code>org.jdom.Element</code>
     * @exception JDOMException is thrown if there is an error with the write operations
     */
    public Element writeData() throws JDOMException {
        Element root = new Element("data");
        Element file = new Element(this.fileTag);
        // The name is sent through MJMFile.getServerPath, while readData stores the received text
        // as it is.
        file.setAttribute(this.filenameTag, MJMFile.getServerPath(this.fileName));
        root.addContent(file);
        return root;
    }

    /**
     * @param root the data element to read the state of this object from
     * @exception JDOMException is thrown if there is an error with the read operations
     */
    public void readData(Element root) throws JDOMException {
        Element file = root.getChild(this.fileTag);
        // A missing filename attribute leaves fileName null, and process then fails when it builds
        // the File.
        this.fileName = file.getAttributeValue(this.filenameTag);
    }
}
