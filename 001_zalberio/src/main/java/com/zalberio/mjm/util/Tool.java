package com.zalberio.mjm.util;

import java.util.Iterator;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * A tool of a tag set, with its icon, required services, allowed context, editor and attributes.
 */
public class Tool extends ToolBase {

    protected static final String ICON_KEY = "icon";
    protected static final String REQUIRED_SERVICES_KEY = "required_services";
    protected static final String  ALLOWED_CONTEXT_KEY = "allowed_context";
    protected static final String EDITOR_KEY = "editor";
    protected static final String NAME_KEY = "name";

    /**
     * libraryTag is the library entry and target the tag-set entry. Icon and editor are null when
     * absent. The two int fields are left unchanged when their attributes are absent.
     */
    public Tool(Element libraryTag, Element target, TagSet set) throws Exception
    {
        super(libraryTag, set);

        icon = target.getAttributeValue(ICON_KEY);

        Attribute flagAttr = target.getAttribute(REQUIRED_SERVICES_KEY);
        if (flagAttr != null) {
            requiredServices = flagAttr.getIntValue();
        }

        Attribute  contextAttr = target.getAttribute(ALLOWED_CONTEXT_KEY);
        if  (contextAttr != null) {
            allowedContext = contextAttr.getIntValue();
        }

        editor = target.getAttributeValue(EDITOR_KEY);

        // One ParameterAttribute per library attribute, in library order. The tag's attribute
        // elements only supply values.
        Iterator attrs = libraryTag.getChildren(XmlAttribute.XML_NAME, libraryTag.getNamespace()).iterator();
        List pChildren = target.getChildren("attribute");

        while (attrs.hasNext()) {
            Element attr = (Element) attrs.next();
            Element tParamAttr = null;
            // Each lookup searches all of the tag's values, so they may come in any order.
            if (pChildren != null) {
               tParamAttr = findMatchingAttribute(pChildren.iterator(), attr.getChildText(NAME_KEY, attr.getNamespace()));
            }
            ParameterAttribute parm = new ParameterAttribute(attr, tParamAttr, toolClass);
            attributes.add(parm);
        }
    }

    /**
     * Compares the name XML attribute case-insensitively and returns null when the iterator runs
     * out.
     */
    private Element findMatchingAttribute(Iterator toolAttrs, String attrName) throws Exception
    {
        while (toolAttrs.hasNext()) {
            Element next = (Element) toolAttrs.next();
            if (next.getAttributeValue(NAME_KEY).equalsIgnoreCase(attrName)) {
                return next;
            }
        }
        return null;
    }
}
