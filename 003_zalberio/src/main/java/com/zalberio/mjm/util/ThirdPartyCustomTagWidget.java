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
        if ( (tmpAttr = inConfig.getAttribute(SERVICES_ATTR)) != null)
            m_requiredServices = tmpAttr.getIntValue();

        if ( (tmpAttr = inConfig.getAttribute(CONTEXT_ATTR)) != null)
            m_allowedContext = tmpAttr.getIntValue();
        m_editorClass = inConfig.getAttributeValue(EDITOR_ATTR);

        Iterator tldAttrIterator = inDef.getChildren("attribute", inDef.getNamespace()).iterator();
        Iterator configAttrIterator = null;
        List children = inConfig.getChildren("attribute");
        Element tldTmp;
        Element configTmp;
        // Like the library, this relies on a single forward iterator, so config attributes must
        // follow the TLD order. An unmatched lookup exhausts the iterator, and every later
        // attribute then gets a null config.
        if (children != null)
            configAttrIterator = children.iterator();

        while (tldAttrIterator.hasNext()) {
            tldTmp = (Element)tldAttrIterator.next();
            if (configAttrIterator != null)
                configTmp = findEMAttribute(configAttrIterator, tldTmp.getChildText(NAME_ATTR, tldTmp.getNamespace()));
            else
                configTmp = null;

            m_tagAttributes.add(new ThirdPartyTagAttribute(tldTmp, configTmp, m_tagClass));
        }
    }

    private Element findEMAttribute(Iterator inIterator, String inName) throws Exception {
        Element tmp;
        while (inIterator.hasNext()) {
            tmp = (Element)inIterator.next();
            // Each config attribute must have a name attribute, or this throws a
            // NullPointerException.
            if (tmp.getAttributeValue(NAME_ATTR).equalsIgnoreCase(inName))
                return tmp;
        }
        return null;
    }
}
