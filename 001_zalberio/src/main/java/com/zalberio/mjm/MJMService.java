package com.zalberio.mjm;

import com.zalberio.xml.XMLSerializable;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * Represents a MapXtreme Java Manager service, and provides an XML representation of itself.
 */
public class MJMService implements XMLSerializable
{
	/** The XML element name. */
	public static final String XML_NAME = "service";

	/** The URL attribute. */
	private static final String URL_ATTRIBUTE = "url";

	/** The JAR child element. */
	private static final String JAR_ELEMENT = "jar";

	/** The TLD attribute. */
	private static final String TLD_ATTRIBUTE = "tld";


	/**
	 * type is set only by the four-argument constructor; set() and toXML() neither read nor write
	 * it, so an object rebuilt from XML keeps 0.
	 */
	private int type;
	private String url;
	private File jars[];
	private File tld;


	/**
	 * Creates an empty MJMService object.
	 */
	public MJMService()
	{
	}


	/**
	 * Creates an MJMService object.
	 *
	 * @param type      the type of service
	 * @param url       the URL of the service
	 * @param jars      the JAR files of the service
	 * @param tld       the TLD of the service
	 */
	public MJMService(int type, String url, File[] jars, File tld)
	{
		this.type = type;
		this.url = url;
		this.jars = jars;
		this.tld = tld;
	}


	/**
	 * Initialises the MJMService instance from an XML element.
	 *
	 * @param root                  the XML element
	 * @exception JDOMException     if an error occurs reading the XML
	 */
	public void set(Element root) throws JDOMException
	{
		// A missing url attribute sets url to null, while a missing tld attribute or no jar
		// children leave the earlier values as they were.
		url = root.getAttributeValue(URL_ATTRIBUTE);

		String tldPath = root.getAttributeValue(TLD_ATTRIBUTE);
		if (tldPath != null)
			tld = new File(tldPath);

		List children = root.getChildren(JAR_ELEMENT);
		if (children.size() != 0)
		{
			// The array is sized to the jar children and filled in document order, so toXML()
			// writes them back in the same order.
			jars = new File[children.size()];
			int i = 0;

			Iterator iter = children.iterator();
			while (iter.hasNext())
			{
                jars[i++] = new File(((Element) iter.next()).getText());
            }
        }
	}


	/**
	 * Returns an XML representation of the MJMService object.
	 *
	 * @return  an XML element
	 */
	public Element toXML()
	{
		Element service = new Element(XML_NAME);

		if (url != null)
			service.setAttribute(URL_ATTRIBUTE, url);
		if (tld != null)
			service.setAttribute(TLD_ATTRIBUTE, tld.getPath());

		if (jars != null)
		{
			for (int i = 0; i < jars.length; i++)
			{
				Element jar = new Element(JAR_ELEMENT);
				jar.setText(jars[i].getPath());
				service.addContent(jar);
			}
		}

		return service;
	}


	/**
	 * Returns the service type.
	 *
	 * @return  the service type
	 */
	public int getType()
	{
		return type;
	}


	/**
	 * Returns the URL of the service.
	 *
	 * @return  the URL of the service
	 */
	public String getURL()
	{
		return url;
	}


	/**
	 * Returns the JAR files of the service.
	 *
	 * @return  the JAR files of the service
	 */
	public File[] getJARs()
	{
		// Returns the array itself, so changes made through it show up in a later toXML().
		return jars;
	}


	/**
	 * Returns the TLD of the service.
	 *
	 * @return  the TLD of the service
	 */
	public File getTLD()
	{
		return tld;
	}
}
