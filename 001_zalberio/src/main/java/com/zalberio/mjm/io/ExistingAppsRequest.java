package com.zalberio.mjm.io;

import com.zalberio.mjm.util.WebArchive;
import com.zalberio.mjm.util.MJMFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * Input/Output transfer object for MJM ExistingAppsRequest instances.
 */
public class ExistingAppsRequest extends MJMRequestImpl implements MJMDataIO {

    private static final String existingAppsTag = "existing_apps";
    private static final String directoryTag = "directory";
    private static final String contextsTag = "contexts";
    /**
     * Defaults: no directory, and directories without a war file are listed.
     */
    private String directory = "";
    private boolean contexts = true;

    public ExistingAppsRequest() { //Required no-argument constructor
    }

    /**
     * parameterized constructor that takes the path to a
     * directory for which the deployed applications are to be listed.
     * @param directory a <code>String(dir path)</code> representing the server-side directory
     * which the user has selected to list deployed applications for.
     * @param contexts whether directories without a matching war file are listed as well
     */
    public ExistingAppsRequest(String directory, boolean contexts) {
        this.directory = directory;
        this.contexts = contexts;
    }

    /**
     * @return the MJM-Response object to be returned relative to the state of the MJMRequestImpl-subclass on which the function is invoked
     */
    public MJMResponse process() throws Exception {
        List appsList = new ArrayList();
        File dir = new File(this.directory);
        String[] contents = dir.list();
        int length = 0;
        // dir.list returns null when the path is not a directory or cannot be read. length then
        // stays 0 and the result is an empty list.
        if (contents != null) {
            length = contents.length;
        }
        for (int i = 0; i < length; i++) {
            // The suffix test ignores case. The name keeps its ".war" ending and is marked
            // "false", meaning not a context.
            if (contents[i].toLowerCase().endsWith(".war")) {
                appsList.add(new WebArchive(contents[i], "false"));
            }
        }
        // A second pass adds directories that have no sibling "<name>.war", marked "true".
        // Example: "maps.war" with "maps/" gives only the archive, while "admin/" alone gives a
        // context. The sibling check is case-sensitive, so "maps.WAR" with "maps/" gives both.
        // Archives come before contexts in the list.
        if (this.contexts) {
            for (int i = 0; i < length; i++) {
                if (new File(this.directory, contents[i]).isDirectory() && !new File(this.directory, contents[i] + ".war").exists()) {
                    appsList.add(new WebArchive(contents[i], "true"));
                }
            }
        }
        return new ExistingAppsResponse(appsList);
    }

    /**
     * the root XML element of the object that this builder builds
     * @return <code>org.jdom.Element</code>
     * @exception JDOMException is thrown if there is an error with the write operations
     */
    public Element writeData() throws JDOMException {
        Element root = new Element("data");
        Element dir = new Element(this.existingAppsTag);
        dir.setAttribute(this.directoryTag, MJMFile.getServerPath(this.directory));
        dir.setAttribute(this.contextsTag, this.contexts ? "true" : "false");
        root.addContent(dir);
        return root;
    }

    /**
     * @param root the data element to read the state of this object from
     * @exception JDOMException is thrown if there is an error with the read operations
     */
    public void readData(Element root) throws JDOMException {
        Element dir = root.getChild(this.existingAppsTag);
        this.directory = dir.getAttributeValue(this.directoryTag);
        // The contexts attribute must be present. Only the exact text "true" enables it.
        this.contexts = dir.getAttributeValue(this.contextsTag).equals("true");
    }
}
