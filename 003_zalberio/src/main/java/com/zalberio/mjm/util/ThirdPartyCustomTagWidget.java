/*
 * Builds a custom tag widget from two sources. The superclass handles the tag's TLD definition,
 * and a config element adds the icon, required services, allowed context and editor class. Each
 * TLD attribute is paired by name, ignoring case, with the matching config attribute, and the pair
 * becomes a ThirdPartyTagAttribute.
 */
package com.zalberio.mjm.util;

import java.util.Iterator;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Element;

public class ThirdPartyCustomTagWidget extends CustomTagWidget {
    protected static final String ICON_ATTR = "icon";
    protected static final String SERVICES_ATTR = "required_services";
    protected static final String CONTEXT_ATTR = "allowed_context";
    protected static final String EDITOR_ATTR = "editor";
    protected static final String NAME_ATTR = "name";

    public ThirdPartyCustomTagWidget(Element inDef,
                              Element inConfig,
                              ThirdPartyCustomTagLibrary inLib) throws Exception {
        super(inDef, inLib);

        Attribute tmpAttr;

        m_iconFile = inConfig.getAttributeValue(ICON_ATTR);
        // When a config attribute is absent, the value set by the superclass stays; a non-integer
        // value makes getIntValue throw.
        if ( (tmpAttr = inConfig.getAttribute(SERVICES_ATTR)) != null)
            m_requiredServices = tmpAttr.getIntValue();

        if ( (tmpAttr = inConfig.getAttribute(CONTEXT_ATTR)) != null)
            m_allowedContext = tmpAttr.getIntValue();
        m_editorClass = inConfig.getAttributeValue(EDITOR_ATTR);

        Iterator tldAttrIterator = inDef.getChildren("attribute", inDef.getNamespace()).iterator();
        List children = inConfig.getChildren("attribute");
        Element tldTmp;
        Element configTmp;

        while (tldAttrIterator.hasNext()) {
            tldTmp = (Element)tldAttrIterator.next();
            // Each lookup searches all config attributes, so they may come in any order.
            if (children != null)
                configTmp = findEMAttribute(children.iterator(), tldTmp.getChildText(NAME_ATTR, tldTmp.getNamespace()));
            else
                configTmp = null;

            m_tagAttributes.add(new ThirdPartyTagAttribute(tldTmp, configTmp, m_tagClass));
        }
    }

    private Element findEMAttribute(Iterator inIterator, String inName) throws Exception {
        Element tmp;
        while (inIterator.hasNext()) {
            tmp = (Element)inIterator.next();
            if (tmp.getAttributeValue(NAME_ATTR).equalsIgnoreCase(inName))
                return tmp;
        }
        // Null means the TLD attribute has no config entry, and ThirdPartyTagAttribute receives
        // null for it.
        return null;
    }
}
