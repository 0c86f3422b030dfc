package com.zalberio.mjm.client.appbuilder;

import com.zalberio.xml.XMLPersistence;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * Class used to represent an application template. 
 * A template must have a name (used to display it in 
 * the GUI), and it must define the root element of
 * the application.
 * <p> 
 * <b>XML representation</b>:
 * <pre>
 * &lt;app_template name="" root_elem=""&gt;
 *   &lt;root_elem&gt;...&lt;/root_elem&gt;
 * &lt;/app_template&gt;
 * </pre>
 */ 
public class AppTemplate implements XMLPersistence {
  private String  m_name;
  private Element m_appRoot;
  
  public static final String XML_NAME     = "app_template";
  private static final String NAME_ATTR    = "name";
  private static final String ROOT_ELEM_ATTR    = "root_elem";

  /** Basic no arg constructor used in XML persistence */
  public AppTemplate() {
  }
  
  /** Constructor from member data. 
   *  @param name   template name
   *  @param  appRoot a JDOM element that represents an application (i.e., a JSP Page).
   */
  public AppTemplate(String name, Element appRoot) {
    m_name = name;
    // The root is copied so later edits to the layout do not change the stored template.
    m_appRoot = (Element) appRoot.clone();
  }

  /** Applies XML persistence to the application template.
   * @param element XML element representing the template
   */
  public void set(Element element) throws JDOMException {
    m_name = element.getAttributeValue(AppTemplate.NAME_ATTR);
    // The child to read is named by the root_elem attribute; a missing child fails with a null
    // pointer.
    m_appRoot = (Element) element.getChild(element.getAttributeValue(AppTemplate.ROOT_ELEM_ATTR)).clone();
  } 
   
  /** Returns the XML representation of the application template.
   * @return The XML Element representing the template.
   */
  public Element toXML() {
    Element element = new Element(XML_NAME);
    element.setAttribute(NAME_ATTR, m_name);
    element.setAttribute(ROOT_ELEM_ATTR, m_appRoot.getName());
    // A copy is attached, so the template can be written again; the root itself keeps no parent.
    element.addContent((Element) m_appRoot.clone());
    return element;
  }
      
  /** Returns the name of the application template
   *     @return the application template name. 
   */
  public String getName() {
    return m_name;
  }
  
  /** Returns the application layout of the application template
   *     @return the application template layout
   */
  public Element getTemplate() {
    return m_appRoot;
  }
    
  public int hashCode() {
    // Identity is the name alone; a null name makes hashCode and equals throw.
    return m_name.hashCode();
  }

  public boolean equals(Object o) {
    return (o instanceof AppTemplate) && m_name.equals(((AppTemplate) o).m_name);
  }

  /**
   * Returns the template name.
   * @return template name
   */
  public String toString() {
    return getName();  
  }
}
