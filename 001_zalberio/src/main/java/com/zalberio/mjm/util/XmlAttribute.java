/*
 * Holds a named value with a required flag and a runtime type, and converts it to and from text
 * and XML. The type must be set first, by setType, setTypeFromString or a subclass, because
 * setValueFromString picks its parser by it and toXML writes its name. toXML writes everything as
 * XML attributes and set reads that form back. The element constructor instead reads child
 * elements.
 */
package com.zalberio.mjm.util;

import com.zalberio.xml.XMLSerializable;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * A named, typed value that can be read from and written to XML.
 */
public class XmlAttribute implements XMLSerializable {
    /**
     * Key of the XML attribute used by set and toXML. REQUIRED_ALT_KEY names the child element
     * read by the element constructor, and both hold the same text.
     */
    private static final String REQUIRED_KEY = "required";
    private static final String NAME_KEY = "name";
    private static final String REQUIRED_ALT_KEY = "required";
    private static final String TYPE_KEY = "type";
    private static final String VALUE_KEY = "value";
    private static final String DATE_PATTERN = "EEE MMM dd HH:mm:ss zzz yyyy";

    private String name;
    private boolean required;

    protected Class type;
    protected Object value;
    private java.text.NumberFormat numberFormat = null;

    /**
     * Element name written by toXML; Tool also uses it to find a library tag's attribute children.
     */
    public static final String XML_NAME = "attribute";

    /**
     * Reads name and required from child elements, not attributes, and sets no type or value. The
     * name child must be present. A missing or non-"true" required child gives false, since
     * Boolean parsing ignores case and never fails.
     */
    public XmlAttribute(Element attribute)
    {
        name = attribute.getChild(NAME_KEY, attribute.getNamespace()).getText();
        required = (new Boolean(attribute.getChildText(REQUIRED_ALT_KEY, attribute.getNamespace())))
                .booleanValue();
    }

    public XmlAttribute()
    {
    }

    /**
     * The type is parsed before the value because value parsing depends on it. A bad type or
     * value, such as type "int" with value "abc", becomes a JDOMException carrying only the
     * original message.
     */
    public void set(Element attribute) throws JDOMException {
        name = attribute.getAttributeValue(NAME_KEY);
        required = attribute.getAttribute(REQUIRED_KEY).getBooleanValue();

        try {
            setTypeFromString(attribute.getAttributeValue(TYPE_KEY));
            setValueFromString(attribute.getAttributeValue(VALUE_KEY));
        } catch (Exception e) {
            throw new JDOMException(e.getMessage());
        }
    }

    /**
     * A primitive type writes its keyword, e.g. "int", which setTypeFromString maps back. A null
     * value writes no value attribute, so set reads it back as null.
     */
    public Element toXML()
    {
        Element xmlRoot = new Element(XML_NAME);
        xmlRoot.setAttribute(NAME_KEY, name );
        xmlRoot.setAttribute(REQUIRED_KEY, String.valueOf(required));
        xmlRoot.setAttribute(TYPE_KEY, type.getName());

        if (value != null) {
            xmlRoot.setAttribute(VALUE_KEY, value.toString());
        }

        return xmlRoot;
    }

    public String getName() { return name; }
    public boolean isRequired() { return required; }
    public Class getType() { return type; }
    public Object getValue() { return value; }

    public void setType(Class type)
    {
        this.type = type;
    }

    /**
     * Primitive keywords map to their TYPE constants because Class.forName loads only class names.
     * Anything else, such as "java.lang.String", is loaded by name and fails with
     * ClassNotFoundException if unknown.
     */
    public void setTypeFromString(String typeName) throws Exception
    {
        if (typeName.equals("boolean")) {
            setType(Boolean.TYPE);
        } else if (typeName.equals("int")) {
            setType(Integer.TYPE);
        } else if (typeName.equals("double")) {
            setType(Double.TYPE);
        } else if (typeName.equals("float")) {
            setType(Float.TYPE);
        } else if (typeName.equals("char")) {
            setType(Character.TYPE);
        } else if (typeName.equals("short")) {
            setType(Short.TYPE);
        } else if (typeName.equals("long")) {
            setType(Long.TYPE);
        }
        else if (typeName.equals("byte")) {
            setType(Byte.TYPE);
        } else {
            setType(Class.forName(typeName));
        }
    }

    /**
     * Null gives "". Doubles and floats use the number format, so 1234.5678 becomes "1,234.568" in
     * every locale.
     */
    public String toString() {
        if (value == null) {
            return "";
        }

        if (value instanceof Double ){
            return getNumberFormat().format(((Double) value).doubleValue());
        }
        if (value instanceof Float) {
            return getNumberFormat().format(((Float) value).doubleValue());
        }

        return value.toString();
    }

    /**
     * Stores the object as given, with no check against type.
     */
    public void setValue(Object value) { this.value = value;  }

    /**
     * Null clears the value. Double and float text goes through the number format, which accepts
     * "1,234.5" as 1234.5 and the "2.5E7" that toXML writes. The other numeric types reject
     * grouping separators. A char
     * takes only the first character, so an empty string fails.
     */
    public void setValueFromString(String valueString) throws Exception {
        java.text.NumberFormat nf = getNumberFormat();

        if (valueString != null) {

            // Types are matched by identity, and each numeric branch takes both the primitive and
            // its wrapper. For example, type int with "42" gives Integer 42, while "4.2" throws
            // NumberFormatException.
            if (type == (String.class)) {
                setValue(valueString);
            } else if ((type == (Boolean.class)) || (type == (Boolean.TYPE))) {
                setValue(new Boolean(valueString));
            } else if ((type == (Integer.class)) || (type == (Integer.TYPE))) {
                setValue(new Integer(valueString));
            } else if ((type == (Double.class)) || (type == (Double.TYPE))) {
                Number n = nf.parse(valueString);
                setValue(new Double(n.doubleValue()));
            } else if ((type == (Float.class)) || (type == (Float.TYPE))) {
                Number n = nf.parse(valueString);
                // Parses as a double first and then narrows, so digits beyond float precision are
                // lost.
                setValue(new Float(n.floatValue()));
            } else if ((type == (Long.class)) || (type == (Long.TYPE))) {
                setValue(new Long(valueString));
            }
            else if ((type == (Short.class)) || (type == (Short.TYPE))) {
                setValue(new Short(valueString));
            }
            else if ((type == (Character.class)) || (type == (Character.TYPE))) {
                setValue(new Character(valueString.charAt(0)));
            }
            else if ((type == (Byte.class)) || (type == (Byte.TYPE))) {
                setValue(new Byte(valueString));
            }
            else if (type == (Date.class)) {
                // Reads the text of Date.toString, which toXML and toString write.
                setValue(new SimpleDateFormat(DATE_PATTERN, Locale.US).parse(valueString));
            }
            else {
                // Any other type, such as java.lang.Object, has no parser.
                throw new Exception("Unkown type: " + type.getName());
            }
        } else {
            setValue(null);
        }
    }

    /**
     * Created on first use and shared by parsing and formatting, so both follow the same rules; one
     * locale for all, so a dot is always the decimal mark, as in the Java text of toXML.
     */
    private java.text.NumberFormat getNumberFormat() {
        if (numberFormat == null) {
            numberFormat = java.text.NumberFormat.getNumberInstance(Locale.US);
        }
        return numberFormat;
    }

}
