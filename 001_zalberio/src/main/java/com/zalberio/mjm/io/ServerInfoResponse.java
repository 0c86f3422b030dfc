/*
 * Carries facts about a system: operating system name, version, architecture and path separator,
 * Java home, runtime version and vendor, locale and preferred encoding. The values come from the
 * full constructor or from readData. writeData lays them out under "data" as "os", "java" and
 * "locale" elements with attributes, plus an "encoding" element with text. readData expects the
 * "os", "java" and "locale" children and their separator attribute to be present.
 */
package com.zalberio.mjm.io;

import java.util.Locale;

import org.jdom.Element;
import org.jdom.JDOMException;

public class ServerInfoResponse extends MJMResponseImpl implements MJMDataIO {
  /**
   * Each indented attribute name is used on the element above it. "ver" serves both "os" and
   * "java" because each sits on its own element.
   */
  private static final String OS_TAG         = "os";
    private static final String NAME_ATTRIBUTE       = "name";
    private static final String VERSION_ATTRIBUTE    = "ver";
    private static final String ARCH_ATTRIBUTE       = "arch";
    private static final String SEPARATOR_ATTRIBUTE  = "separator";

  private static final String JAVA_TAG       = "java";
    private static final String HOME_ATTRIBUTE       = "home";
    private static final String VENDOR_ATTRIBUTE     = "vendor";

  private static final String LOCALE_TAG     = "locale";
    private static final String LANGUAGE_ATTRIBUTE   = "language";
    private static final String COUNTRY_ATTRIBUTE    = "country";
    private static final String VARIANT_ATTRIBUTE    = "variant";
      
  private static final String ENCODING_TAG   = "encoding";
  
  private String osName;
  private String osVersion;
  private String osArchitecture;
  /**
   * Held as one char and sent as a one-character string attribute.
   */
  private char separatorChar;

  private String javaHome;
  private String jreVersion;
  private String jreVendor;

  private Locale locale;
  private String preferredEncoding;
  
  public ServerInfoResponse() {
    super();
  }
  
  /**
   * There is no explicit superclass constructor call, so the implicit MJMResponseImpl() sets the
   * type to the class name, as with the other constructor.
   */
  public ServerInfoResponse(String osName, 
                            String osVersion, 
                            String osArchitecture, 
                            char separatorChar, 
                            String javaHome,
                            String jreVersion, 
                            String jreVendor, 
                            Locale locale, 
                            String preferredEncoding) {
    this.osName = osName;
    this.osVersion = osVersion;
    this.osArchitecture = osArchitecture;
    this.separatorChar = separatorChar;
    this.javaHome = javaHome;
    this.jreVersion = jreVersion;
    this.jreVendor = jreVendor;
    this.locale = locale;
    this.preferredEncoding = preferredEncoding;
  }
  
  public String getOSName() {
    return osName;
  }
  
  public String getOSVersion() {
    return osVersion;
  }
  
  public String getOSArchitecture() {
    return osArchitecture;
  }

  public char getSeparatorChar() {
    return separatorChar;
  }

  public String getJavaHome() {
    return javaHome;
  }

  public String getJREVersion() {
    return jreVersion;
  }
  
  public String getJREVendor() {
    return jreVendor;
  }
  
  public Locale getLocale() {
    return locale;
  }
  
  public String getPreferredEncoding() {
    return preferredEncoding;
  }
  
  public Element writeData() throws JDOMException {
    Element data = new Element("data");
    
    Element osElement = new Element(OS_TAG);
    osElement.setAttribute(NAME_ATTRIBUTE, osName);
    osElement.setAttribute(VERSION_ATTRIBUTE, osVersion);
    osElement.setAttribute(ARCH_ATTRIBUTE, osArchitecture);
    // The separator char becomes a one-character string, so '/' is written as "/".
    osElement.setAttribute(SEPARATOR_ATTRIBUTE, new String(new char[] {separatorChar}));
    data.addContent(osElement);
    
    Element javaElement = new Element(JAVA_TAG);
    javaElement.setAttribute(HOME_ATTRIBUTE, javaHome);
    javaElement.setAttribute(VERSION_ATTRIBUTE, jreVersion);
    javaElement.setAttribute(VENDOR_ATTRIBUTE, jreVendor);
    data.addContent(javaElement);
    
    Element localeElement = new Element(LOCALE_TAG);
    // Locale parts are written separately. Locale returns an empty string for an unset country or
    // variant, and that empty string is still written as an attribute.
    localeElement.setAttribute(LANGUAGE_ATTRIBUTE, locale.getLanguage());
    localeElement.setAttribute(COUNTRY_ATTRIBUTE, locale.getCountry());
    localeElement.setAttribute(VARIANT_ATTRIBUTE, locale.getVariant());
    data.addContent(localeElement);
    
    data.addContent(new Element(ENCODING_TAG).setText(preferredEncoding));
    
    return data;
  }
  
  public void readData(Element e) throws JDOMException {
    Element osElement = e.getChild(OS_TAG);
    osName = osElement.getAttributeValue(NAME_ATTRIBUTE);
    osVersion = osElement.getAttributeValue(VERSION_ATTRIBUTE);
    osArchitecture = osElement.getAttributeValue(ARCH_ATTRIBUTE);
    // Only the first character of the attribute is kept, and an empty value makes charAt throw
    // StringIndexOutOfBoundsException.
    separatorChar = osElement.getAttributeValue(SEPARATOR_ATTRIBUTE).charAt(0);
    
    Element javaElement = e.getChild(JAVA_TAG);
    javaHome = javaElement.getAttributeValue(HOME_ATTRIBUTE);
    jreVersion = javaElement.getAttributeValue(VERSION_ATTRIBUTE);
    jreVendor = javaElement.getAttributeValue(VENDOR_ATTRIBUTE);
    
    Element localeElement = e.getChild(LOCALE_TAG);
    String language = localeElement.getAttributeValue(LANGUAGE_ATTRIBUTE);
    String country = localeElement.getAttributeValue(COUNTRY_ATTRIBUTE);
    String variant = localeElement.getAttributeValue(VARIANT_ATTRIBUTE);
    // Rebuilt from the three parts, so a locale written as language "en", country "GB" and empty
    // variant comes back equal to the original.
    locale = new Locale(language, country, variant);      
    
    // getChildText yields null when the "encoding" element is absent, which leaves the encoding
    // unset.
    preferredEncoding = e.getChildText(ENCODING_TAG);
  }
}
