package com.zalberio.mjm;

import com.zalberio.xml.XMLPersistence;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * An MJM service object representing  another MJM-managed service. Such services may be
 * Spatial Servers, MapMarker Servers, Routing Servers, or some other type of MJM-managed server.
 *
 */
public class MJMService implements XMLPersistence
{
  /** XML element name for a service object.  */
  public static final String XML_NAME = "service";

  private final static String URL_ATTR = "url";
  private final static String JAR_TAG = "jar";
  private final static String TLD_ATTR = "tld";

  private int m_type;
  private String m_url;
  private File[] m_jars;
  private File m_tldFile;

  /**
   * Construct an empty <code>MJMService</code> object.
   */
  public MJMService() {
  }


  /**
   * Construct a <code>MJMService</code> object with the specified fields.
   *
   * @param type  a type constant, all of which are defined in {@link MJMServiceType}
   * @param url  the url of the server service.
   * @param jars  an array of File objects of type .jar representing the service jar files to add to the war.
   * @param tld a file representing a TLD file to be included in the war.
   */
  public MJMService( int type, String url, File[] jars, File tld) {
    m_type = type;
    m_url = url;
    m_jars = jars;
    m_tldFile = tld;
  }


  /**
   * Reads the URL, TLD path and jar list from the element. The type is neither read here nor
   * written by toXML, so it keeps its current value (0 for an object made by the no-argument
   * constructor).
   */
  public void set( Element e ) throws JDOMException {
    m_url = e.getAttributeValue(URL_ATTR);

    String tldAttr = e.getAttributeValue(TLD_ATTR);
    // If the tld attribute is absent, any TLD file set earlier is kept rather than cleared.
    if( tldAttr != null ) {
      m_tldFile = new File(tldAttr);
    }

    // set jars
    List jars = e.getChildren(JAR_TAG);
    // If there are no jar children, any jar array set earlier is kept, so a fresh object keeps a
    // null array.
    if( jars.size() == 0 )
      return;

    // Jars keep the order of the jar child elements.
    m_jars = new File[jars.size()];
    int i = 0;
    for( Iterator it = jars.iterator(); it.hasNext(); ) {
      Element jar = (Element)it.next();
      // The element text is used as the path without trimming, so surrounding whitespace becomes
      // part of the file name.
      m_jars[i++] = new File(jar.getText());
    }
  }


  public Element toXML() {
    Element e = new Element( XML_NAME );

    if( m_url != null ) {
      e.setAttribute( URL_ATTR, m_url );
    }

    if( m_tldFile != null ) {
      e.setAttribute( TLD_ATTR, m_tldFile.getPath() );
    }

    // A null array and an empty array both produce an element with no jar children.
    if( m_jars == null )
      return e;

    for( int i = 0; i < m_jars.length; i++ ) {
      Element jar = new Element(JAR_TAG);
      jar.setText( m_jars[i].getPath() );
      e.addContent(jar);
    }

    return e;
  }


// Simple getters

  /**
   * Get this service's type.
   *
   * @return one of the constants defined in {@link com.zalberio.mjm.MJMServiceType}
   */
  public int getType() {
    return m_type;
  }


  /**
   * Get the URL of this service.
   *
   * @return a string representing the URL of this service
   */
  public String getURL() {
    return m_url;
  }



  /**
   * Get an array of File objects representing each of the jars associated with this server service.
   * This may be null.
   *
   * @return an array of File objects, or null if none
   */
  public File[] getJARs() {
    // This returns the internal array itself, so changes made by the caller alter this service.
    return m_jars;
  }


  /**
   * Get a File object representing the TLD for this service. This may be null.
   *
   * @return a File of type .tld, or null if none
   */
  public File getTLD() {
    return m_tldFile;
  }
}
