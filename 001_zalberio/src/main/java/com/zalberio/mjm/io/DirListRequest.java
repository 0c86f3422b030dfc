package com.zalberio.mjm.io;

import com.zalberio.mjm.util.MJMFileFilter;
import com.zalberio.mjm.util.MJMFile;

import java.io.File;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * Input/Output transfer object for MJM DirListRequest instances.
 */
public class DirListRequest extends MJMRequestImpl implements MJMDataIO {

    private static final String dirTag = "dir";
    private static final String pathTag = "path";
    private String directory;
    private MJMFileFilter filter;

    public DirListRequest() { //Required no-argument constructor
    }

    /**
     * parameterized constructor that takes a directory path to be listed, and a filename
     * filter to decide which of the files to include in those that are returned
     * @param directory a <code>String(dir path)</code> representing the path to the directory to list
     * @param filter a <code>com.zalberio.mjm.util.MJMFileFilter</code> representing the filter specifying
     * which files to keep and which to filter out of the directory listing.
     * @see com.zalberio.mjm.util.MJMFileFilter MJMFileFilter
     */
    public DirListRequest(String directory, MJMFileFilter filter) {
        this();
        this.directory = directory;
        this.filter = filter;
    }

    /**
     * accessor to directory property
     * @return a <code>String</code> the contains the directory path
     */
    public String getDirectory() {
        return this.directory;
    }

    /**
     * accessor to the filename filter object
     * @return a <code>com.zalberio.mjm.util.MJMFileFilter</code> object
     * which specifies the file filtering properties
     */
    public MJMFileFilter getFilter() {
        return this.filter;
    }

    /**
     * Checks if another object is equal to this object by comparing
     * the value of the relevant fields.
     * @param o the object to check equality on.
     * @return <code>true</code> if the current object is equal to the
     * other object and <code>false</code> if it is not.
     */
    public boolean equals(Object o) {
        // super.equals must reject objects of other classes before this cast. directory must not
        // be null.
        boolean eq = super.equals(o);
        if (eq) {
            DirListRequest request = (DirListRequest) o;
            eq = this.getDirectory().equals(request.getDirectory());
            if (eq) {
                MJMFileFilter filter1 = this.getFilter();
                MJMFileFilter filter2 = request.getFilter();
                // Two null filters count as equal, while a null filter against a non-null one does
                // not.
                if (filter1 != null && filter2 != null) {
                    eq = filter1.equals(filter2);
                } else if ((filter1 != null) || (filter2 != null)) {
                    eq = false;
                }
            }
        }
        return eq;
    }

    /**
     * Returns a hash code value for this object.
     * This implementation computes a hash code value based on the current
     * directory and filter object fields.
     * @return a <code>hash code</code> value for this object.
     */
    public int hashCode() {
        // Matches equals: a null filter adds nothing, so equal requests give equal hashes.
        int hash = super.hashCode() + this.getDirectory().hashCode();
        if (this.getFilter() != null) {
            hash += this.getFilter().hashCode();
        }
        return hash;
    }

    /**
     * @return the MJM-Response object to be returned relative to the state of the MJMRequestImpl-subclass on which the function is invoked
     */
    public MJMResponse process() throws Exception {
        // listFiles returns null when the path is not a directory or cannot be read, and that null
        // is passed on unchanged.
        File dir = new File(this.directory);
        File[] fileList;
        if (this.filter == null) {
            fileList = dir.listFiles();
        } else {
            fileList = dir.listFiles(this.filter);
        }
        return new DirListResponse(fileList);
    }

    /**
     * @return the root XML element of the object that this builder builds
     * @exception JDOMException is thrown if there is an error with the write operations
     */
    public Element writeData() throws JDOMException {
        Element root = new Element("data");
        Element dir = new Element(this.dirTag);
        // The path is sent through MJMFile.getServerPath, while readData stores the received text
        // as it is.
        dir.setAttribute(this.pathTag, MJMFile.getServerPath(this.directory));
        root.addContent(dir);
        if (this.filter != null) {
            // readData looks this element up by the name "filter", so the filter's XML must use
            // that name to read back.
            root.addContent(this.filter.toXML());
        }
        return root;
    }

    /**
     * @param root the data element to read the state of this object from
     * @exception JDOMException is thrown if there is an error with the read operations
     */
    public void readData(Element root) throws JDOMException {
        Element dir = root.getChild(this.dirTag);
        this.directory = dir.getAttributeValue(this.pathTag);
        Element filterElement = root.getChild("filter");
        // With no filter element the filter stays null, and process then lists every entry.
        if (filterElement != null) {
            this.filter = new MJMFileFilter();
            this.filter.set(filterElement);
        }
    }
}
