package com.zalberio.mjm.io;

import com.zalberio.mjm.util.MJMFile;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * Input/Output transfer object for MJM LoadFileRequest instances.
 */
public class LoadFileRequest extends MJMRequestImpl implements MJMDataIO {

    private static final String fileTag = "file";
    private static final String pathTag = "path";
    private String filePath;

    public LoadFileRequest() { //Required no-argument constructor
    }

    /**
     * parameterized constructor that takes a filepath.
     * @param filePath a <code>String(file path)</code> representing the server file to be loaded.
     */
    public LoadFileRequest(String filePath) {
        this();
        this.filePath = filePath;
    }

    /**
     * accessor method for the filepath property
     * @return a <code>String(file path)</code> representing the server file to be loaded.
     */
    public String getFilePath() {
        return filePath;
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
            LoadFileRequest request = (LoadFileRequest) o;
            // super.equals must reject other classes before the cast. filePath must not be null.
            eq = this.getFilePath().equals(request.getFilePath());
        }
        return eq;
    }

    /**
     * Returns a hash code value for this object.
     * This implementation computes a hash code value based on the current
     * file path field.
     * @return a <code>hash code</code> value for this object.
     */
    public int hashCode() {
        return super.hashCode() + this.getFilePath().hashCode();
    }

    /**
     * @return the MJM-Response object to be returned relative to the state of the MJMRequestImpl-subclass on which the function is invoked
     */
    public MJMResponse process() throws Exception {
        File f = new File(this.filePath);
        // The buffer size is fixed from the length before the file is opened, and the whole file
        // is held in memory. A file that has grown since then is read only up to this size.
        int length = (int) f.length();
        byte[] buf = new byte[length];
        DataInputStream in = null;
        try {
            in = new DataInputStream(new BufferedInputStream(new FileInputStream(f)));
            // the whole file, or an EOFException if it got shorter
            in.readFully(buf);
        } finally {
            // If opening the file failed, in is still null. The close then throws, the empty catch
            // swallows it, and the original exception leaves process.
            try {
                in.close();
            } catch (Exception ex) {}
            in = null;
        }
        // The response carries the raw bytes unchanged.
        return new LoadFileResponse(buf);
    }

    /**
     * the root XML element of the object that this builder builds
     * @return <code>org.jdom.Element</code>
     * @exception JDOMException is thrown if there is an error with the write operations
     */
    public Element writeData() throws JDOMException {
        Element root = new Element("data");
        Element dir = new Element(this.fileTag);
        // The path is sent through MJMFile.getServerPath, while readData stores the received text
        // as it is.
        dir.setAttribute(this.pathTag, MJMFile.getServerPath(this.filePath));
        root.addContent(dir);
        return root;
    }

    /**
     * @param root the data element to read the state of this object from
     * @exception JDOMException is thrown if there is an error with the read operations
     */
    public void readData(Element root) throws JDOMException {
        Element dir = root.getChild(this.fileTag);
        this.filePath = dir.getAttributeValue(this.pathTag);
    }
}
