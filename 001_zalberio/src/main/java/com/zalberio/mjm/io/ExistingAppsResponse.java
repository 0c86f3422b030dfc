package com.zalberio.mjm.io;

import com.zalberio.mjm.util.WebArchive;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * Input/Output transfer object for MJM ExistingAppsResponse instances.
 */
public class ExistingAppsResponse extends MJMResponseImpl implements MJMDataIO {

    /**
     * readData appends to this list, so reading twice into one instance accumulates entries.
     */
    private List apps = new ArrayList();
    private static final String existingAppTag = "existing_app";
    private static final String directoryTag = "directory";
    private static final String contextTag = "context";

    public ExistingAppsResponse() { //Required no-argument constructor
    }

    /**
     * parameterized constructor that takes a java.util.List as an argument
     * @param apps a <code>java.util.List</code> representing the server-side list of
     * deployed applications.
     */
    public ExistingAppsResponse(List apps) {
        this.apps = apps;
    }

    /**
     * accessor method for application directory list
     * @return a <code>List</code> containing the deployed application directories in the current server.
     */
    public List getApps() {
        return this.apps;
    }

    /**
     * @return the root XML element of the object that this builder builds
     * @exception JDOMException is thrown if there is an error with the write operations
     */
    public Element writeData() throws JDOMException {
        Element root = new Element("data");
        // The list must hold only WebArchive objects, or the cast below throws ClassCastException.
        Iterator dirs = this.apps.iterator();
        while (dirs.hasNext()) {
            Element dir = new Element(this.existingAppTag);
            WebArchive app = (WebArchive)dirs.next();
            dir.setAttribute(this.directoryTag, app.getName());
            // Carries the context flag as the string given to WebArchive; ExistingAppsRequest uses
            // "true" or "false".
            dir.setAttribute(this.contextTag, app.isContext());
            root.addContent(dir);
        }
        return root;
    }

    /**
     * @param root the data element to read the state of this object from
     * @exception JDOMException is thrown if there is an error with the read operations
     */
    public void readData(Element root) throws JDOMException {
        Iterator iter = root.getChildren(this.existingAppTag).iterator();
        while (iter.hasNext()) {
            Element dir = (Element)iter.next();
            // Entries are rebuilt in document order with the same name and context strings that
            // were written.
            this.apps.add(new WebArchive(dir.getAttributeValue(directoryTag), dir.getAttributeValue(this.contextTag)));
        }
    }

}
