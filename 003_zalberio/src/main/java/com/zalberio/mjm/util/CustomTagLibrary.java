/*
 * Holds a tag library's prefix, description, source path and list of CustomTagWidget objects, and
 * moves them between two forms. The File constructor parses a library descriptor and reads the
 * shortname and info child texts of its root, keeping the root element for subclasses that build
 * widgets from it. set and toXML instead read and write a compact "taglib" element whose
 * attributes and "widget" children round-trip what toXML produced. Widgets made here get this
 * library as owner, so each can read its prefix later.
 */
package com.zalberio.mjm.util;

import com.zalberio.xml.XMLPersistence;
import com.zalberio.xmlprot.XMLUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * A class for helping with loading and translating custom tag libraries
 */

public class CustomTagLibrary implements XMLPersistence {

    private static final String SHORT_NAME_TAG = "shortname";

    private static final String INFO_TAG = "info";

    protected static final String TAG_TAG = "tag";

    public static final String XML_NAME = "taglib";

    private static final String FILE_ATTR = "file";

    private static final String PREFIX_ATTR = "prefix";

    private static final String INFO_ATTR = "info";

    /**
     * Path as returned by File.getPath() when loaded from a file, or the file attribute when
     * restored through set.
     */
    protected String m_filePath;

    protected Element m_rootElement;

    private String m_prefix;

    private String m_info;

    protected List m_tagWidgets = new ArrayList();

    /**
	 * Creates a new custom tag library loader
	 */
    public CustomTagLibrary(File file) throws Exception {

        m_filePath = file.getPath();

        // Kept after construction so a subclass constructor can walk its tag children; it stays
        // null for a library restored by set.
        m_rootElement = (XMLUtils.createSAXBuilder(false)).build(file).getRootElement();

        m_prefix =
            m_rootElement.getChildText(SHORT_NAME_TAG, m_rootElement.getNamespace());

        m_info = m_rootElement.getChildText(INFO_TAG, m_rootElement.getNamespace());

    }

    // creates an empty library, to be filled by set()
    public CustomTagLibrary() {
    };

    /**
     * @param element XML element defining the custom tag library
     * @throws JDOMException on error
     */
    public void set(Element element) throws JDOMException {

        m_filePath = element.getAttributeValue(FILE_ATTR);

        m_prefix = element.getAttributeValue(PREFIX_ATTR);

        m_info = element.getAttributeValue(INFO_ATTR);

        // Each saved widget is restored with this library as owner, in document order, and
        // appended after any widgets already in the list.
        List children = element.getChildren(CustomTagWidget.XML_NAME);
        if (children.size() != 0) {
            Iterator it = children.iterator();
            CustomTagWidget tagWidget;
            while (it.hasNext()) {
                tagWidget = new CustomTagWidget(this);
                tagWidget.set((Element) it.next());
                m_tagWidgets.add(tagWidget);
            }
        }
    }

    /**
     * @see XMLPersistence
     */
    public Element toXML() {

        Element element = new Element(XML_NAME);

        element.setAttribute(FILE_ATTR, m_filePath);

        element.setAttribute(PREFIX_ATTR, m_prefix);

        if (m_info != null) {
            element.setAttribute(INFO_ATTR, m_info);
        }

        CustomTagWidget tagWidget;
        for (Iterator it = m_tagWidgets.iterator(); it.hasNext();) {
            tagWidget = (CustomTagWidget) it.next();
            element.addContent(tagWidget.toXML());
        }

        return element;
    }

    public String getFilePath() {
        return m_filePath;
    }

    public String getPrefix() {
        return m_prefix;
    }

    public String getInfo() {
        return m_info;
    }

    /**
     * Returns the live list, so widgets added or removed through it are also written by toXML.
     */
    public List getCustomTagWidgets() {
        return m_tagWidgets;
    }

}
