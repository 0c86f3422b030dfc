package com.zalberio.mjm.io;

import com.zalberio.mjm.util.CustomTagLibrary;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * Input/Output transfer object for MJM FetchTagLibrariesResponse instances.
 */
public class FetchTagLibrariesResponse extends MJMResponseImpl implements MJMDataIO {

    private static final String taglibTag = "taglib";
    private List customTagLibraries = new ArrayList();

    public FetchTagLibrariesResponse() { //Required no-argument constructor
    }

    /**
     * parameterized constructor that takes a <code>java.util.List</code> containing
     * a list of <code>CustomTagLibrary</code> objects as an argument.
     * @param customTagLibraries <code>java.util.List</code> containing the set of registered
     * widget taglibs.
     */
    public FetchTagLibrariesResponse(List customTagLibraries) {
        this.customTagLibraries = customTagLibraries;
    }

    /**
     * accessor to the list of registered widget taglibs
     * @return <code>java.util.List</code> containing the set of registered
     * widget taglibs
     */
    public List getCustomTagLibraries() {
        return this.customTagLibraries;
    }

    /**
     * the root XML element of the object that this builder builds
     * @return <code>org.jdom.Element</code>
     * @exception JDOMException is thrown if there is an error with the write operations
     */
    public Element writeData() throws JDOMException {
        Element root = new Element("data");
        // The list must hold only CustomTagLibrary objects, or the cast below throws
        // ClassCastException.
        Iterator iter = this.customTagLibraries.iterator();
        while (iter.hasNext()) {
            CustomTagLibrary taglib = (CustomTagLibrary)iter.next();
            root.addContent(taglib.toXML());
        }
        return root;
    }

    /**
     * @param root the data element to read the state of this object from
     * @exception JDOMException is thrown if there is an error with the read operations
     */
    public void readData(Element root) throws JDOMException {
        // Only children named "taglib" are read, so each library's XML must use that name to read
        // back. Entries are appended to the current list.
        List taglibs = root.getChildren(this.taglibTag);
        Iterator iter = taglibs.iterator();
        while (iter.hasNext()) {
            CustomTagLibrary taglib = new CustomTagLibrary();
            taglib.set((Element)iter.next());
            this.customTagLibraries.add(taglib);
        }
    }
}
