/*
 * Completes a widget read from a tag library descriptor. It instantiates the tag class as a
 * TagHandler, copies the icon, required services, allowed context and editor class from it, and
 * then reads the descriptor's attribute children as MITagAttribute objects.
 */
package com.zalberio.mjm.util;

import com.zalberio.jsptags.TagHandler;

import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

public class MICustomTagWidget extends CustomTagWidget {

    private static final String ICONS_LOCATION = "/images/";

    public MICustomTagWidget(Element element, MICustomTagLibrary miTagLib)
        throws Exception {
        super(element, miTagLib);

        // instantiate the custom tag
        TagHandler tagInstance = (TagHandler) m_tagClass.newInstance();

        // A null icon leaves m_iconFile null, so getIcon returns null; otherwise "x.gif" becomes
        // "/images/x.gif".
        if (tagInstance.getIcon() != null) {
            m_iconFile = ICONS_LOCATION + tagInstance.getIcon();
        }
        m_requiredServices = tagInstance.getRequiredServices();
        m_allowedContext = tagInstance.getAllowedContext();

        m_editorClass = tagInstance.getEditor();

        List attrElements = element.getChildren(ATTRIBUTE_TAG, element.getNamespace());
        Iterator it = attrElements.iterator();
        while (it.hasNext()) {
            TagAttribute tagAttr =
                new MITagAttribute((Element) it.next(), m_tagClass);
            // the "dialog" attribute is not offered for editing
            if (!tagAttr.getName().equalsIgnoreCase("dialog")) {
                m_tagAttributes.add(tagAttr);
            }
        }
    }
}
