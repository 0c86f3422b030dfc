package com.zalberio.mjm.util;

import java.lang.reflect.Method;

import org.jdom.Element;

/**
 * An attribute whose type is taken from the matching setter of a tool class.
 */
public class ParameterAttribute  extends XmlAttribute {

    private static final String VALUE_KEY = "value";

    /**
     * Name and required come from attribute. The type comes from the tool class. A value is read only when
     * the tag entry exists.
     */
    public ParameterAttribute(Element attribute, Element tag, Class cls) throws Exception {
        super(attribute);
        findSetterType(cls);
        if (tag != null) {
            setValueFromString(tag.getAttributeValue(VALUE_KEY));
        }
    }

    /**
     * The first public method named "set" plus the name, ignoring case, decides. If it does not
     * take exactly one parameter, this throws. With no match, the type is left unchanged.
     */
    private void findSetterType(Class target) throws Exception {
        Method ms[] = target.getMethods();

        for (int i = 0; i < ms.length; i++) {
            Method m = ms[i];
            if (m.getName().equalsIgnoreCase("set" + getName())) {
                Class pt[] = m.getParameterTypes();
                if (pt.length == 1) {
                    type = pt[0];
                    return;
                } else {
                    throw new Exception("can't find set" + getName() + "(<param>) method in " +
                        target.getName());
                }
            }
        }
    }
}
