package com.zalberio.mjm.util;

import com.zalberio.xml.XMLPersistence;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.jdom.Element;
import org.jdom.JDOMException;

public class TagAttribute
    implements XMLPersistence {

    private static final String NAME_TAG = "name";
    private static final String REQUIRED_TAG = "required";

    public final static String XML_NAME = "attribute";

    private final static String REQUIRED_ATTR = "required";
    private final static String TYPE_ATTR = "type";
    private final static String VALUE_ATTR = "value";

    private final static String DATE_PATTERN = "EEE MMM dd HH:mm:ss zzz yyyy";

    private String m_name;
    private boolean m_bRequired;

    protected Class m_type;
    protected Object m_value;
    private NumberFormat m_nf = null;

    public TagAttribute(Element inElement) {
        m_name = inElement.getChild(NAME_TAG, inElement.getNamespace()).getText();

        //some of the attributes don't have the required element set so use getChildText
        //instead of getChild
        m_bRequired = (new Boolean(inElement.getChildText(REQUIRED_TAG, inElement.getNamespace())).booleanValue());

    }

    /**
     * Constructs a new, empty <tt>TagAttribute</tt>.
     */
    public TagAttribute() {
    }

    /**
     * Sets the TagAttribute parameters from an XML node.
     *
     * @param inElement JDOM XML Element to set TagAttribute from
     */
    public void set(Element inElement) throws JDOMException {
        Element e = inElement;

        m_name = e.getAttributeValue(NAME_TAG);
        // Reads "required" as an attribute here, while the Element constructor reads it as a child
        // element.
        m_bRequired = e.getAttribute(REQUIRED_ATTR).getBooleanValue();
        try {
            // The type has to be set before the value, because parsing the value depends on
            // m_type.
            setTypeFromString(e.getAttributeValue(TYPE_ATTR));
            setValueFromString(e.getAttributeValue(VALUE_ATTR));
        }
        catch (Exception ex) {
            // Keeps only the message, so the original exception type and stack trace are dropped.
            throw new JDOMException(ex.getMessage());
        }
    }

    /**
     * Gets a representation of the TagAttribute as an XML element.
     *
     * @return JDOM element representing this TagAttribute
     */
    public Element toXML() {
        Element e = new Element(XML_NAME);
        e.setAttribute(NAME_TAG, m_name);
        e.setAttribute(REQUIRED_ATTR, String.valueOf(m_bRequired));
        // Fails if no type has been set; a null value is simply left out.
        e.setAttribute(TYPE_ATTR, m_type.getName());
        if (m_value != null)
            e.setAttribute(VALUE_ATTR, m_value.toString());
        return e;
    }

    //Property accessors
    public String getName() {
        return m_name;
    }

    public boolean isRequired() {
        return m_bRequired;
    }

    public Class getType() {
        return m_type;
    }

    public Object getValue() {
        return m_value;
    }

    public void setType(Class inType) {
        m_type = inType;
    }

    public void setTypeFromString(String inType) throws Exception {
        // Primitive names are mapped by hand because Class.forName cannot load primitive types;
        // any other name must be a fully qualified class.
        if (inType.equals("boolean"))
            setType(boolean.class);
        else if (inType.equals("int"))
            setType(int.class);
        else if (inType.equals("double"))
            setType(double.class);
        else if (inType.equals("float"))
            setType(float.class);
        else if (inType.equals("char"))
            setType(char.class);
        else if (inType.equals("short"))
            setType(short.class);
        else if (inType.equals("long"))
            setType(long.class);
        else if (inType.equals("byte"))
            setType(byte.class);
        else
            setType(Class.forName(inType));
    }

    /**
     * Override the toString method to return something useful for the JTable editor
     *
     * @return String representation of the value
     */
    public String toString() {
        if (m_value == null) {
            return "";
        }
        else
        if (m_value instanceof Double) {
            return getNumberFormat().format( ( (Double)m_value).doubleValue());
        }
        else
        if (m_value instanceof Float) {
            return getNumberFormat().format( ( (Float)m_value).doubleValue());
        }
        else {
            return m_value.toString();
        }
    }

    public void setValue(Object inValue) {
        m_value = inValue;
    }

    public void setValueFromString(String inValue) throws Exception {
        NumberFormat nf = getNumberFormat();
        if (inValue != null) {
            if (m_type == String.class) {
                setValue(inValue);
            }
            else
            if (m_type == Boolean.class || m_type == boolean.class) {
                setValue(new Boolean(inValue));
            }
            else if (m_type == Integer.class || m_type == int.class) {
                setValue(new Integer(inValue));
            }
            else if (m_type == Double.class || m_type == double.class) {
                // Decimals are parsed with the number format, matching toString, and it also reads
                // the Java text that toXML writes ("2.5", "2.5E7"); integer types use Java's own
                // parsing instead.
                Number num = nf.parse(inValue);
                setValue(new Double(num.doubleValue()));
            }
            else if (m_type == Float.class || m_type == float.class) {
                Number num = nf.parse(inValue);
                setValue(new Float(num.floatValue()));
            }
            else if (m_type == Long.class || m_type == long.class) {
                setValue(new Long(inValue));
            }
            else if (m_type == Short.class || m_type == short.class) {
                setValue(new Short(inValue));
            }
            else if (m_type == Character.class || m_type == char.class) {
                // Keeps only the first character; an empty string throws an exception.
                setValue(new Character(inValue.charAt(0)));
            }
            else if (m_type == Byte.class || m_type == byte.class) {
                setValue(new Byte(inValue));
            }
            else if (m_type == java.util.Date.class) {
                // Reads the text of Date.toString, which toXML and toString write.
                setValue(new SimpleDateFormat(DATE_PATTERN, Locale.US).parse(inValue));
            }
            else
                throw new Exception("Unkown type: " + m_type.getName());
        }
        else {
            setValue(null);
        }
    }

    private NumberFormat getNumberFormat() {
        if (m_nf == null) {
            // one locale for all, so a dot is always the decimal mark, as in the Java text of toXML
            m_nf = NumberFormat.getNumberInstance(Locale.US);
        }

        return m_nf;
    }
}
