package com.zalberio.mjm.util;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import org.jdom.Element;

/**
 * Base class of all custom tag editor panels
 */

public abstract class CustomTagEditor extends JPanel {

    // Stands in for the colon between library prefix and tag name in element names
    public static final String COLON_REPLACEMENT = "..";

    /**
     * Placeholder for a double quote in element content; like the other replacement constants,
     * only declared here.
     */
    public static final String DOUBLEQOUTE_REPLACEMENT = "_DOUBLEQOUTE_";

    public static final String LESSTHANBRACKET_REPLACEMENT = "_LESSTHANBRACKET_";

    public static final String GREATERTHANBRACKET_REPLACEMENT = "_GREATERTHANBRACKET_";

    private String m_libPrefix;

    private String m_tagName;

    private List m_attributes;

    public void setLibraryPrefix(String prefix) {

        // The prefix is stored as a new String, so a null prefix throws NullPointerException here.
        m_libPrefix = new String(prefix);
    }

    public String getLibraryPrefix() {
        return m_libPrefix;
    }

    public void setTagName(String name) {
        m_tagName = name;
    }

    public String getTagName() {
        return m_tagName;
    }

    public void setTagAttributes(List attrs) {
        m_attributes = attrs;
    }

    /**
     * Returns the list given to setTagAttributes itself, so changes through it reach the widget
     * that passed it in.
     */
    public List getTagAttributes() {
        return m_attributes;
    }

    /**
     * No child tags by default; nested editors override this.
     */
    public List getChildTags() {
        return new ArrayList();
    }

    public abstract String getCaption();

    public abstract void updateViewFromModel();

    public abstract void updateModelFromView();

    /**
     * This needs to return the JDOM representation of the Tag
     */
    public abstract Element getCustomTag();

    /**
     * Copies the values of the given element into the editor's model; implementations may throw
     * when an attribute is not recognized.
     */
    public abstract void setCustomTag(Element tag) throws Exception;

}
