/*
 * Takes an attribute's type and default value from the tag class's public field named DEFAULT_
 * plus the upper-cased attribute name, so "rows" maps to DEFAULT_ROWS, read with no instance.
 */
package com.zalberio.mjm.util;

import java.lang.reflect.Field;

import org.jdom.Element;

public class MITagAttribute extends TagAttribute {

    private static final String FIELD_PREFIX = "DEFAULT_";

    public MITagAttribute(Element element, Class tagClass) throws Exception {

        super(element);

        String fieldName = FIELD_PREFIX + getName().toUpperCase();
        try {
            Field tagField = tagClass.getField(fieldName);
            m_type = tagField.getType();
            m_value = tagField.get(null);
        }
        catch (NoSuchFieldException e) {
            throw new NoSuchFieldException("Can't find field: "
                + tagClass.getName()
                + "."
                + fieldName);
        }

    }
}
