package com.zalberio.mjm.client.appbuilder;

import com.zalberio.xml.XMLSerializable;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * Named copy of an XML template element. Equality and hashing use only the name, so two templates
 * with the same name but different content are equal.
 */
public class AppTemplate implements XMLSerializable {

    public static final String XML_NAME = "app_template";

    private static final String NAME_ATTRIBUTE = "name";
    private static final String ROOT_ELEM_ATTRIBUTE = "root_elem";

    private String name;
    private Element template;


    /*
     *   C O N S T R U C T O R S
     */

    public AppTemplate() {
    }

    public AppTemplate(String iName, Element iTemplate) {
        name = iName;
        // A copy is kept, so later edits to the caller's element do not change this template.
        template = (Element)iTemplate.clone();
    }


    /*
     *   P U B L I C   M E T H O D S
     */

    public void set(Element iTemplate) throws JDOMException {
        name = iTemplate.getAttributeValue(NAME_ATTRIBUTE);
        // The root_elem attribute names the child to copy. If no child has that name, getChild
        // returns null and the clone throws NullPointerException.
        template =
            (Element)iTemplate.getChild(iTemplate.getAttributeValue(
                ROOT_ELEM_ATTRIBUTE)).clone();
    }


    public Element toXML() {
        Element root = new Element(XML_NAME);
        root.setAttribute(NAME_ATTRIBUTE, name);
        root.setAttribute(ROOT_ELEM_ATTRIBUTE, template.getName());
        // A JDOM element can have only one parent, so a copy is attached instead of the stored
        // template.
        root.addContent((Element)template.clone());

        return root;
    }


    /**
     *  Gets the name attribute of the AppTemplate object
     *
     *@return    The name value
     */
    public String getName() {
        return name;
    }


    /**
     *  Gets the template attribute of the AppTemplate object
     *
     *@return    The template value
     */
    public Element getTemplate() {
        return template;
    }


    /**
     *  Hash code of the template name
     *
     *@return    The hashCode value
     */
    public int hashCode() {
        // Throws NullPointerException for an instance from the no-argument constructor until set
        // has supplied a name.
        return name.hashCode();
    }


    public boolean equals(Object iObject) {
        return (iObject instanceof AppTemplate)
            && name.equals(((AppTemplate)iObject).name);
    }


    public String toString() {
        return getName();
    }
}
