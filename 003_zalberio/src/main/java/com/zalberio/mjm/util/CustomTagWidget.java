/*
 * Describes one tag a library offers: its name, description, tag class, icon, required services,
 * allowed context and list of TagAttribute objects, and lazily creates the CustomTagEditor panel
 * that edits an instance of the tag. It is filled either from a descriptor tag element by the
 * Element constructor, with subclasses setting the rest, or from a saved "widget" element by set,
 * and toXML writes that saved form back. getCustomTag, setCustomTag and getChildTags delegate to
 * the editor, which receives this widget's name, the owning library's prefix and this same
 * attribute list.
 */
package com.zalberio.mjm.util;

import com.zalberio.beans.tools.IconFactory;
import com.zalberio.xml.XMLPersistence;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;

import org.jdom.Element;
import org.jdom.JDOMException;

public class CustomTagWidget implements XMLPersistence {

    private static final String NAME_TAG = "name";

    private static final String INFO_TAG = "info";

    private static final String TAG_CLASS_TAG = "tagclass";

    protected static final String ATTRIBUTE_TAG = "attribute";

    public static final String XML_NAME = "widget";

    private static final String NAME_ATTR = "name";

    private static final String CLASS_ATTR = "class";

    private static final String INFO_ATTR = "info";

    private static final String ICON_ATTR = "icon";

    private static final String SERVICES_ATTR = "req-services";

    private static final String CONTEXT_ATTR = "context";

    private static final String EDITOR_ATTR = "editor";

    private static final String ATTR_TAG = "attr";

    private String m_name;

    private String m_info;

    private String m_tagClassName;

    protected Class m_tagClass;

    protected String m_iconFile;

    private Icon m_icon;

    /**
     * Both integer fields stay -1 until set from a saved widget or by a subclass, and toXML writes
     * them unchanged.
     */
    protected int m_requiredServices = -1;

    protected int m_allowedContext = -1;

    protected String m_editorClass;

    protected List m_tagAttributes = new ArrayList();

    private CustomTagEditor m_editor;

    private CustomTagLibrary m_tagLib;

    public CustomTagWidget(CustomTagLibrary tagLib) {
        m_tagLib = tagLib;
    }

    public CustomTagWidget(Element element, CustomTagLibrary tagLib) throws Exception {

        this(tagLib);

        m_name = element.getChildText(NAME_TAG, element.getNamespace());

        m_info = element.getChildText(INFO_TAG, element.getNamespace());

        m_tagClassName =
            element.getChildText(TAG_CLASS_TAG, element.getNamespace());

        // Loads the class named by the tagclass child; a missing child or unknown class makes the
        // constructor throw, so no widget is created.
        m_tagClass = Class.forName(m_tagClassName);
    }

    /**
	 * @see XMLPersistence
	 */
    public void set(Element element) throws JDOMException {

        m_name = element.getAttributeValue(NAME_ATTR);

        m_info = element.getAttributeValue(INFO_ATTR);

        m_tagClassName = element.getAttributeValue(CLASS_ATTR);

        m_iconFile = element.getAttributeValue(ICON_ATTR);

        // Both integer attributes must be present and numeric: a non-integer value makes
        // getIntValue throw, and an absent one leaves getAttribute returning null.
        m_requiredServices = element.getAttribute(SERVICES_ATTR).getIntValue();

        m_allowedContext = element.getAttribute(CONTEXT_ATTR).getIntValue();

        m_editorClass = element.getAttributeValue(EDITOR_ATTR);

        List attrChildren = element.getChildren(ATTRIBUTE_TAG);
        if (attrChildren.size() != 0) {
            Iterator it = attrChildren.iterator();
            TagAttribute curTagAttr;
            while (it.hasNext()) {
                curTagAttr = new TagAttribute();
                curTagAttr.set((Element) it.next());
                m_tagAttributes.add(curTagAttr);
            }
        }
    }

    /**
     * @see XMLPersistence
     */
    public Element toXML() {
        // Writes the same attribute names that set reads, leaving out info, icon and editor when
        // they are null, so set restores the same values.
        Element element = new Element(XML_NAME);
        element.setAttribute(NAME_ATTR, m_name);
        element.setAttribute(CLASS_ATTR, m_tagClassName);
        if (m_info != null) {
            element.setAttribute(INFO_ATTR, m_info);
        }
        if (m_iconFile != null) {
            element.setAttribute(ICON_ATTR, m_iconFile);
        }
        element.setAttribute(SERVICES_ATTR, String.valueOf(m_requiredServices));
        element.setAttribute(CONTEXT_ATTR, String.valueOf(m_allowedContext));
        if (m_editorClass != null) {
            element.setAttribute(EDITOR_ATTR, m_editorClass);
        }
        TagAttribute tagAttr;
        for (Iterator it = m_tagAttributes.iterator(); it.hasNext();) {
            tagAttr = (TagAttribute) it.next();
            element.addContent(tagAttr.toXML());
        }
        return element;
    }

    public String getName() {
        return m_name;
    }

    public String getTagClassName() {
        return m_tagClassName;
    }

    public String getInfo() {
        return m_info;
    }

    public Icon getIcon() {
        // Loads the icon once from m_iconFile relative to this class and caches it; while
        // m_iconFile is null the result is null.
        if (m_icon == null && m_iconFile != null) {
            m_icon = IconFactory.create(m_iconFile, getClass());
        }
        return m_icon;
    }

    public int getRequiredServices() {
        return m_requiredServices;
    }

    public int getAllowedContext() {
        return m_allowedContext;
    }

    public Element getCustomTag() {
        return getEditor().getCustomTag();
    }

    public void setCustomTag(Element element) throws Exception {
        getEditor().setCustomTag(element);
    }

    public List getChildTags() {
        return getEditor().getChildTags();
    }

    public String toString() {
        return getName();
    }

    /**
     * Equality and hash code use only the name, so two widgets with the same name from different
     * libraries count as equal, for example as HashMap keys.
     */
    public int hashCode() {
        return getName().hashCode();
    }

    public boolean equals(Object obj) {
        boolean result = false;
        if (obj instanceof CustomTagWidget) {
            result = (getName().equals(((CustomTagWidget) obj).getName()));
        }
        return result;
    }

    public CustomTagEditor getEditor() {
        // Built on first use: DefaultCustomTagEditor when no editor class is named, otherwise an
        // instance made through that class's no-argument constructor. Name, prefix and attributes
        // are copied in only at creation; setTagAttributes comes last, since
        // DefaultCustomTagEditor builds its controls there.
        if (m_editor == null) {
            if (m_editorClass == null) {
                m_editor = new DefaultCustomTagEditor();
            }
            else {
                try {
                    m_editor =
                        (CustomTagEditor) Class.forName(m_editorClass).newInstance();
                }
                catch (Exception e) {
                    e.printStackTrace();
                    // On any load or instantiation failure the trace is printed and null returned
                    // with m_editor still null, so a later call tries again.
                    return null;
                }
            }
            m_editor.setTagName(getName());
            m_editor.setLibraryPrefix(m_tagLib.getPrefix());
            m_editor.setTagAttributes(m_tagAttributes);
        }
        return m_editor;
    }

    public CustomTagLibrary getTagLib() {
        return m_tagLib;
    }
}
