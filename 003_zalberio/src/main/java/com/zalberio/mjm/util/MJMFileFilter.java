package com.zalberio.mjm.util;

import com.zalberio.xml.XMLPersistence;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import javax.swing.filechooser.FileFilter;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * A file filter with a display name (description), a set of extensions and the ability to convert to and from XML.
 * Directories may optionally be included.
 */

public class MJMFileFilter
    extends FileFilter
    implements java.io.FileFilter, XMLPersistence {
	
	/** XML name assignment of <code>filter</code> tag */
    public final static String XML_NAME = "filter";

    private final static String DESC_ATTR = "desc";
    private final static String EXT_TAG = "ext";
    private final static String DIRS_ATTR = "incdirs";

    private String m_description;
    private String[] m_extensions;
    private boolean m_bIncludeDirectories;

    /**
     * Constructs a new <tt>FileFilter</tt>, which must be initialized through a call to <tt>set</tt>
     */
    public MJMFileFilter() {
    }

    /**
     * Constructs a new, initialized <tt>FileFilter</tt>. Parameters determine the description and the set of file
     * extensions against which the <tt>accept</tt> method tests.
     * 
     * @param inExts
     *          The supported extensions
     * @param inDescription
     *          The description of the filter
     * @param inIncludeDirectories
     *          If true, show directories in the results
     */
    public MJMFileFilter(String[] inExts,
                          String inDescription,
                          boolean inIncludeDirectories) {
        m_description = inDescription;
        m_extensions = inExts;
        m_bIncludeDirectories = inIncludeDirectories;
    }

    /**
     * Constructs a new, initialized <tt>FileFilter</tt>. Parameters determine the description and the set of file
     * extensions against which the <tt>accept</tt> method tests. This version of the call automatically sets the
     * "include directories" to true for convenience.
     * 
     * @param inExts
     *          The supported extensions
     * @param inDescription
     *          The description of the filter
     */
    public MJMFileFilter(String[] inExts, String inDescription) {
        this(inExts, inDescription, true);
    }

    /**
     * Sets the filter parameters from an XML node.
     * 
     * @param inElement
     *          JDOM XML Element to set filter from
     */
    public void set(Element inElement)
        throws JDOMException {
        Element e = inElement;

        m_description = e.getAttributeValue(DESC_ATTR);
        // Throws a NullPointerException if the "incdirs" attribute is absent, so both required
        // attributes must be present.
        m_bIncludeDirectories = e.getAttribute(DIRS_ATTR).
                                getBooleanValue();

        List exts = e.getChildren(EXT_TAG);
        // Sized from the child count, so an element with no "ext" children gives an empty array
        // and accepts no files.
        m_extensions = new String[exts.size()];
        Iterator it = exts.iterator();

        for (int i = 0; it.hasNext(); i++) {
            m_extensions[i] = ( (Element)it.next()).getText();
        }
    }

    /**
     * Gets a representation of the FileFilter as an XML element.
     * 
     * @return JDOM element representing this FileFilter
     */
    public Element toXML() {
        Element e = new Element(XML_NAME);

        // A null description or extensions array fails here; only an initialized filter can be
        // serialized.
        e.setAttribute(DESC_ATTR, m_description);
        e.setAttribute(DIRS_ATTR, String.valueOf(m_bIncludeDirectories));
        for (int i = 0; i < m_extensions.length; i++) {
            Element ext = new Element(EXT_TAG);
            ext.setText(m_extensions[i]);
            e.addContent(ext);
        }

        return e;
    }

    /**
     * Whether the given file is accepted by this filter.
     * 
     * @param inFile
     *          the file to test
     * 
     * @return <code>true</code> if the file passes the test of the filter
     */
    public boolean accept(File inFile) {

        // if I must accept directories AND the file passed IS a directory
        if (m_bIncludeDirectories && inFile.isDirectory()) {
            return true;
        }

        // Matching ignores case on both sides, so "MAP.TAB" matches "tab".
        String filename = inFile.getName().toLowerCase();

        for (int i = 0; i < m_extensions.length; i++) {
            // This is a plain suffix test with no dot check, so "tab" also matches "mytab" unless
            // the extension includes the dot.
            if (filename.endsWith(m_extensions[i].toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * From the javax.swing.FileFilter doc: "Returns the human readable description of this filter. For example: "JPEG
     * and GIF Image Files (*.jpg, *.gif)" The description will be used by the JFileChooser in the "Files of Type" combo
     * box.
     */
    public String getDescription() {
        return m_description;
    }

    /**
     * As with all good objects, we implement toString, but just return the description
     * 
     * @return description
     */
    public String toString() {
        return getDescription();
    }

    /**
     * Returns the extensions accepted by this filter
     * 
     * @return extensions
     */
    public String[] getExtensions() {
        return m_extensions;
    }

    /**
     * Indicates if the objects are equal; that is, if the names of the File Filters are the same.
     */
    public boolean equals(Object inObj) {
        // make sure we're dealing with file filters
        if (inObj instanceof FileFilter) {
            FileFilter that = (FileFilter)inObj;
            // Equality depends only on the description, so two filters with different extensions
            // but the same description are equal.
            return this.getDescription().equals(that.getDescription());
        }
        else {
            return false;
        }
    }

    /**
     * Returns a hash code corresponding to the description of the File Filter.
     */
    public int hashCode() {
        // Kept consistent with equals; throws a NullPointerException while the description is
        // null.
        return this.getDescription().hashCode();
    }

}
