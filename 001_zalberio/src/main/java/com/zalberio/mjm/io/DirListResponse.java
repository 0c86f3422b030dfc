package com.zalberio.mjm.io;

import com.zalberio.mjm.util.MJMFile;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * Input/Output transfer object for MJM DirListResponse instances.
 */
public class DirListResponse extends MJMResponseImpl implements MJMDataIO {

    private static final String fileTag = "file";
    private static final String pathTag = "path";
    private static final String isDirTag = "isdir";
    /**
     * Starts empty, so writeData on an instance made with the no-argument constructor writes no
     * file elements.
     */
    private File[] files = new File[0];

    public DirListResponse() { //Required no-argument constructor
    }

    /**
     * parameterized constructor that takes an array of <code>java.io.File</code> objects
     * that make up the contents of one of the directories on the server
     * @param files an array of <code>java.io.File</code> objects
     */
    public DirListResponse(File[] files) {
        this.files = files;
    }

    /**
     * accessor to the file list array
     * @return an array of <code>java.io.File</code> objects
     */
    public File[] getFiles() {
        return this.files;
    }

    /**
     * the root XML element of the object that this builder builds
     * @return <code>org.jdom.Element</code>
     * @exception JDOMException is thrown if there is an error with the write operations
     */
    public Element writeData() throws JDOMException {
        Element root = new Element("data");
        for (int i = 0; i < this.files.length; i++) {
            Element file = new Element(this.fileTag);
            file.setAttribute(this.pathTag, this.files[i].getPath());
            // The directory flag is computed here, on the side that builds the response, and then
            // sent with the path.
            file.setAttribute(this.isDirTag, String.valueOf(this.files[i].isDirectory()));
            root.addContent(file);
        }
        return root;
    }

    /**
     * @param root the data element to read the state of this object from
     * @exception JDOMException is thrown if there is an error with the read operations
     */
    public void readData(Element root) throws JDOMException {
        List list = root.getChildren(this.fileTag);
        // One MJMFile per file element, in document order, built from the sent path and flag.
        this.files = new MJMFile[list.size()];
        Iterator iterator = list.iterator();
        int i = 0;
        while (iterator.hasNext()) {
            Element dir = (Element)iterator.next();
            String filepath = dir.getAttributeValue(this.pathTag);
            // The isdir attribute must be present. getBooleanValue throws a JDOMException for text
            // it cannot read as a boolean.
            boolean isDir = dir.getAttribute(this.isDirTag).getBooleanValue();
            this.files[i++] = new MJMFile(filepath, isDir);
        }
    }

}
