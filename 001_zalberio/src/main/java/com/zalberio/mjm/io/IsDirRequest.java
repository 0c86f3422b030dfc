package com.zalberio.mjm.io;

import com.zalberio.mjm.util.MJMFile;

import java.io.File;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * Input/Output transfer object for MJM IsDirRequest instances.
 */
public class IsDirRequest extends MJMRequestImpl implements MJMDataIO {

    private static final String pathTag = "path";
    private String path;

    public IsDirRequest() { //Required no-argument constructor
    }

    /**
     * parameterized constructor that takes a file or directory path
     * @param path a <code>String(dir path)</code> representing the (suspected) directory path
     */
    public IsDirRequest(String path) {
        this.path = path;
    }

    /**
     * accessor to the file or directory path property
     * @return a <code>String</code> containing the file or directory path
     */
    public String getPath() {
        return this.path;
    }

    /**
     * Checks if another object is equal to this object by comparing
     * the value of the relevant fields.
     * @param o the object to check equality on.
     * @return <code>true</code> if the current object is equal to the
     * other object and <code>false</code> if it is not.
     */
    public boolean equals(Object o) {
        boolean eq = super.equals(o);
        if (eq) {
            IsDirRequest request = (IsDirRequest) o;
            // super.equals must reject other classes before the cast. path must not be null.
            eq = this.getPath().equals(request.getPath());
        }
        return eq;
    }

    // Returns a hash code value for this object.
    public int hashCode() {
        // Matches equals, so equal requests give equal hashes.
        return super.hashCode() + this.getPath().hashCode();
    }

    /**
     * @return the MJM-Response object to be returned relative to the state of the MJMRequestImpl-subclass on which the function is invoked
     */
    public MJMResponse process() throws Exception {
        File file = new File(this.path);
        // Also false for a path that does not exist, so false does not mean a plain file is there.
        return new IsDirResponse(file.isDirectory());
    }

    /**
     * the root XML element of the object that this builder builds
     * @return <code>org.jdom.Element</code>
     * @exception JDOMException is thrown if there is an error with the write operations
     */
    public Element writeData() throws JDOMException {
        Element root = new Element("data");
        Element dir = new Element(this.pathTag);
        // The path goes in element text rather than an attribute, and readData reads it back with
        // getChildText.
        dir.setText(MJMFile.getServerPath(this.path));
        root.addContent(dir);
        return root;
    }

    /**
     * @param root the data element to read the state of this object from
     * @exception JDOMException is thrown if there is an error with the read operations
     */
    public void readData(Element root) throws JDOMException {
        // A missing path element leaves path null.
        this.path = root.getChildText(this.pathTag);
    }
}
