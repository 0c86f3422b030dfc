/*
 * Builds a tag attribute typed by a bean class: after the superclass reads the attribute element,
 * the matching setter's parameter type is found by reflection, then the value element's value
 * attribute, if present, becomes the value.
 */
package com.zalberio.mjm.util;

import java.lang.reflect.Method;

import org.jdom.Element;

public class ThirdPartyTagAttribute extends TagAttribute {

    private static final String VALUE_ATTR = "value";

    // METHODS

    public ThirdPartyTagAttribute(Element attrElement, Element valueElement,
        Class beanClass) throws Exception {
        super(attrElement);
        getTypeForAttribute(beanClass);
        if(valueElement != null) {
            setValueFromString(valueElement.getAttributeValue(VALUE_ATTR));
        }
    }

    private void getTypeForAttribute(Class beanClass) throws Exception {
        Method[] methods = beanClass.getMethods();
        for(int i=0; i<methods.length; i++) {
            Method method = methods[i];
            // Matching ignores case and the first one-argument setter wins; a same-named setter
            // with another argument count met first throws, and no match leaves m_type unchanged.
            if(method.getName().equalsIgnoreCase("set"+getName())) {
                Class paramTypes[] = method.getParameterTypes();
                if(paramTypes.length==1) {
                    m_type=paramTypes[0];
                    break;
                } else {
                    throw new Exception("can't find set"+getName()+
                                        "(<param>) method in "+beanClass.getName());                }
            }
        }
    }
}
