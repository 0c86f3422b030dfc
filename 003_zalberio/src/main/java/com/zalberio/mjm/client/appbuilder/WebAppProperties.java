/*
 * Holds the settings gathered for one web application: title and description, the generated markup
 * as text and as an element, the widget list, file and directory locations, forwarding options, a
 * timeout, an encoding and several service URLs. The values live in private fields behind getters
 * and setters, not in the inherited Properties table, so getProperty, store and list do not see
 * them. Only setForwardingContext changes its input; the other setters store values as given.
 * Values never set stay null, false or zero. The protected constructor limits creation to
 * subclasses and same-package code.
 */
package com.zalberio.mjm.client.appbuilder;

import java.util.List;
import java.util.Properties;

import org.jdom.Element;

public class WebAppProperties extends Properties
{
	private String m_title;
	private String m_description;
	/**
	 * Kept apart from m_jspElement; setting one does not update the other.
	 */
	private String m_jsp;
	private Element m_jspElement;
	/**
	 * The list is stored by reference, so later changes the caller makes to it show through
	 * getWidgets.
	 */
	private List m_widgets;
	private String m_warFile;
	private String m_jspFile;
	private String m_directory;
	/**
	 * False until set; it does not clear or block the context and alias values.
	 */
	private boolean m_bUseForwarding;
	private String m_forwardingContext;
	private String m_forwardingAlias;
	private boolean m_bCustomLocation;
	private String m_url;
	/**
	 * Zero until set; any int is accepted, with no range check.
	 */
	private int m_timeout;
	private String m_defaultMapFile;
	private String m_EMSDirectory;
	/**
	 * These URLs are stored exactly as passed, with no format check.
	 */
	private String m_mxtURL;
	private String m_mmURL;
	private String m_routingURL;
	private String m_serverEncoding;
	//==============================================================================================
	protected WebAppProperties(String title, String description)
	{
		// Title and description have no setters, so they are fixed for the life of the object.
		m_title = title;
		m_description = description;
	}
	//==============================================================================================
	public String getTitle()
	{
		return m_title;
	}
	//==============================================================================================
	public String getDescription()
	{
		return m_description;
	}
	//==============================================================================================
	public void setJSP(String jsp)
	{
		m_jsp = jsp;
	}
	//==============================================================================================
	public String getJSP()
	{
		return m_jsp;
	}
	//==============================================================================================
	public void setJSPElement(Element jspElement)
	{
		m_jspElement = jspElement;
	}
	//==============================================================================================
	public Element getJSPElement()
	{
		return m_jspElement;
	}
	//==============================================================================================
	public void setWidgets(List widgets)
	{
		m_widgets = widgets;
	}
	//==============================================================================================
	public List getWidgets()
	{
		return m_widgets;
	}
	//==============================================================================================
	public void setWARFile(String warFile)
	{
		m_warFile = warFile;
	}
	//==============================================================================================
	public String getWARFile()
	{
		return m_warFile;
	}
	//==============================================================================================
	public void setJSPFile(String jspFile)
	{
		m_jspFile = jspFile;
	}
	//==============================================================================================
	public String getJSPFile()
	{
		return m_jspFile ;
	}
	//==============================================================================================
	public void setDirectory(String directory)
	{
		m_directory = directory;
	}
	//==============================================================================================
	public String getDirectory()
	{
		return m_directory;
	}
	//==============================================================================================
	public void setUseForwarding(boolean bForwarding)
	{
		// When false, getForwardingContext and getForwardingAlias still return whatever was set
		// earlier.
		m_bUseForwarding = bForwarding;
	}
	//==============================================================================================
	public boolean isUseForwarding()
	{
		return m_bUseForwarding;
	}
	//==============================================================================================
	public void setCustomLocation(boolean bCustomLocation)
	{
		m_bCustomLocation = bCustomLocation;
	}
	//==============================================================================================
	public boolean isCustomLocation()
	{
		return m_bCustomLocation;
	}
	//==============================================================================================
	public void setURL(String url)
	{
		m_url = url;
	}
	//==============================================================================================
	public String getURL()
	{
		return m_url;
	}
	//==============================================================================================
	public void setTimeout(int timeout)
	{
		m_timeout = timeout;
	}
	//==============================================================================================
	public int getTimeout()
	{
		return m_timeout;
	}
	//==============================================================================================
	public void setDefaultMapFile(String mapFile)
	{
		m_defaultMapFile = mapFile;
	}
	//==============================================================================================
	public String getDefaultMapFile()
	{
		return m_defaultMapFile;
	}
	//==============================================================================================
	public void setEMSDirectory(String directory)
	{
		m_EMSDirectory = directory;
	}
	//==============================================================================================
	public String getEMSDirectory()
	{
		return m_EMSDirectory;
	}
	//==============================================================================================
	public void setMapXtremeURL(String url)
	{
		m_mxtURL = url;
	}
	//==============================================================================================
	public String getMapXtremeURL()
	{
		return m_mxtURL;
	}
	//==============================================================================================
	public void setForwardingContext(String url)
	{
		m_forwardingContext = url;
		// Ensures the stored context starts with a slash: "maps" becomes "/maps", "/maps" is kept,
		// and "" becomes "/". A null argument throws NullPointerException here, after the field
		// has already been set to null.
		if(!m_forwardingContext.startsWith("/"))
		{
			m_forwardingContext = "/"+m_forwardingContext;
		}
	}
	//==============================================================================================
	public String getForwardingContext()
	{
		return m_forwardingContext;
	}
	//==============================================================================================
	public void setForwardingAlias(String url)
	{
		// Unlike the context, the alias is stored without adding a leading slash.
		m_forwardingAlias = url;
	}
	//==============================================================================================
	public String getForwardingAlias()
	{
		return m_forwardingAlias;
	}
	//==============================================================================================
	public void setMapMarkerURL(String mapMarkerURL)
	{
		m_mmURL = mapMarkerURL;
	}
	//==============================================================================================
	public String getMapMarkerURL()
	{
		return m_mmURL;
	}
	//==============================================================================================
	public void setRoutingURL(String routingURL)
	{
		m_routingURL = routingURL;
	}
	//==============================================================================================
	public String getRoutingURL()
	{
		return m_routingURL;
	}
	//==============================================================================================
	public void setServerEncoding(String serverEncoding)
	{
		// The encoding name is not checked against known character sets.
		m_serverEncoding = serverEncoding;
	}
	//==============================================================================================
	public String getServerEncoding()
	{
		return m_serverEncoding;
	}

}
