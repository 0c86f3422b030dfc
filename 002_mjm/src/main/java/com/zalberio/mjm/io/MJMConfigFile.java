package com.zalberio.mjm.io;

import com.zalberio.mapj.MXJLog;
import com.zalberio.mjm.MJMService;
import com.zalberio.mjm.MJMServiceType;
import com.zalberio.mjm.util.PreferencesElement;
import com.zalberio.util.FileUtilities;
import com.zalberio.xmlprot.XMLUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Comment;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * This class represents the xml configuration file,
 * used for tasks such as retrieving client panels,
 * map preferences, recent maps, and GUI preferences.
 * Run-time modifications to the map-preferences, recent maps and GUI preferences
 * are also sent back to the config file for persistance.
 */
public class MJMConfigFile
{
	/** The list of all possible panels contained in the configuration (includes disallowed panels) */
	private List panels;

	/** The list of all registered JSP custom tag libs */
	private List taglibs;

	/** Bit mask of the services supported by this installation */
	private int services = MJMServiceType.MAPXTREME | MJMServiceType.NAMED_RESOURCE;

	private static final String logPrefix = "(MJM) ";
	private static final String CONFIG_FILE_NAME = "manager.xml";

	// XML tag, attribute, and values

	public static final String ROOT_TAG = "mapxtreme-java-manager-settings";
	public static final String PANEL_TAG = "panel";
	public static final String REQ_SERVICES_ATTR = "required-services";
	public static final String CLASS_ATTR = "class";
	public static final String TAGLIB_TAG = "taglib";
	public static final String NAME_ATTR = "name";
	public static final String URI_ATTR = "uri";


	// The cached responses.
	// This is what actually gets returned to the caller, as though received from a request.
	private static Hashtable responseCache = null;

	/**
	 *	Creates the config file representation, and
     *                      stores the config file's panels, preferences, and recent maps
	 * @param responseCache the response cache. if the cache is null, a new cache is created.
	 */
	public MJMConfigFile(Hashtable responseCache)
	{
		// The cache field is static, so each construction replaces the cache seen by every
		// instance.
		if (responseCache == null)
			this.responseCache = new Hashtable();
		else
			this.responseCache = responseCache;
	}

    /**
     * Read panels, preferences, recent maps and ui preferences from the
     * given configuration input stream and return the JDOM root element of the configuration file.
     * @param config the configuration input stream.
     * @return JDOM Element representation of root element of config file
     */
    public Element readConfigFile(InputStream config)
	{
      boolean standAlone = false;
      Document doc = null;
      Element docRoot = null;
	try
	{
		SAXBuilder builder = XMLUtils.createSAXBuilder(false);

		if (config ==  null)
		{
			// get default file in local dir
			config = FileUtilities.getFileAsStream(CONFIG_FILE_NAME);
			standAlone = true;
		}

		// try to read the xml document
		try
		{
			doc = builder.build(config);
		} catch (IOException e)
		{
			// could not build document
			throw new RuntimeException(e);
		}

		// get the jdom root element
		docRoot = doc.getRootElement();

		/* Parse the manager.xml configuration file */

		// The list of the currently permitted panels is stored in the cache.
		// The lists of all possible panels and taglibs
		// are also stored in instance variables for client-side convenience.

  		readPanels(docRoot);

		// The map preferences, recent maps and UI preferences are cached by
		// readPreferences(), readRecentMaps() and readUIPreferences().

		readPreferences(docRoot);
		// Recent maps and UI preferences are always cached, even when the root has no matching
		// child; readPreferences caches only when a preferences element exists.
		readRecentMaps(docRoot);
		readUIPreferences(docRoot);

	} catch (JDOMException e)
	{
          // Parse errors are logged and swallowed, so the method returns whatever root was built,
          // possibly null, and later readers may not have run.
          if (MXJLog.getLog().isFatalEnabled())
                  MXJLog.getLog().fatal(logPrefix + "Error reading " + CONFIG_FILE_NAME, e);
		e.printStackTrace();
	} finally
	{
		/* Close the file. */
		if (config != null)
		{
			try
			{
				// Closed in finally for both caller-supplied and self-opened streams, so callers
				// must not reuse the stream after this call.
				config.close();
				config = null;
			} catch (IOException e)
			{
			}
		}
	}

      // Runs even when parsing failed, so a stand-alone dispatcher still gets a service response
      // cached under the map service's FetchServiceRequest.
      if (standAlone)
      {
            MJMService rs = new MJMService(MJMServiceType.MAPXTREME,null,null,null);

            // package the service in a response, and cache it
             responseCache.put(new FetchServiceRequest(MJMServiceType.MAPXTREME),new FetchServiceResponse(rs));
      }

    return docRoot;
    }

    public Hashtable getResponseCache() {
      return responseCache;
    }

	/**
	 * Get the panels from the given XML document, cache the allowed panels in the response cache and
	 * store the list of all possible panels in an instance variable, for later reference.
	 * Also stores the taglibs in an instance variable, for later reference.
	 */
	private void readPanels(Element root) throws JDOMException
	{
        Attribute attrib;
		int reqServices;
		boolean isAllowed;
        String className;

		// the list of all permitted panels
        List allowedPanels = new ArrayList();

		// the list of all possible panels
		panels = root.getChildren(PANEL_TAG);

		// get all registered JSP custom tags.
		taglibs = root.getChildren(TAGLIB_TAG);


		// for each panel, add to the list of allowed panels
		// if the current installation supports it
		for (Iterator iter = panels.iterator(); iter.hasNext();)
		{
			Element panel = (Element) iter.next();
			isAllowed = true;
			attrib = panel.getAttribute(REQ_SERVICES_ATTR);

			// if the attribute exists
			if (attrib != null)
			{
				// A non-integer attribute value throws JDOMException, which aborts reading of all
				// later sections.
				reqServices = attrib.getIntValue();

				// if the current installation does not support the panel,
				// then do not add it to the list of allowed panels.
				if ((reqServices & services) != reqServices)
				{
					isAllowed = false;
				}
			}

			if (isAllowed)
			{
				// add panel class name to allowed list
				className = panel.getAttributeValue(CLASS_ATTR);
				allowedPanels.add(className);

                                    if (MXJLog.getLog().isDebugEnabled())
                                            MXJLog.getLog().debug(logPrefix + "Added panel: " + className);
			}
		}
		// Replaces any earlier allowed-panels entry, because one request key is used per read.
		responseCache.put(new AllowedPanelsRequest(), new AllowedPanelsResponse(allowedPanels));
	}

	/**
	 * Missing preferences leave any previously cached preferences response in place.
	 */
	private void readPreferences(Element root)
	{
		Element pref = root.getChild("preferences");
		if (pref != null)
		{
			PreferencesElement prefs = new PreferencesElement(pref);
      		if (MXJLog.getLog().isDebugEnabled())
                          MXJLog.getLog().debug(logPrefix + prefs.logString());
			responseCache.put(new MapPreferencesRequest(), new MapPreferencesResponse(prefs));
		}
	}

	private void readUIPreferences(Element root)
            throws JDOMException
	{
          UIPreferencesResponse uip = new UIPreferencesResponse();
          uip.readData(root);
          if (MXJLog.getLog().isDebugEnabled())
                  MXJLog.getLog().debug(logPrefix + "UI Preferences: show login dialog:"
                          + uip.isShowLogin() + ";customized for envinsa:" + uip.isUseEnvinsaUI());
          responseCache.put(new UIPreferencesRequest(), uip);
	}

	private void readRecentMaps(Element root)
            throws JDOMException
	{
          RecentMapsResponse rmr = new RecentMapsResponse();
          rmr.readData(root);
          responseCache.put(new RecentMapsRequest(), rmr);
	}

	/**
	 * Write the config file with information passed to this method,
   	 * or locate the the manager.xml file and write the given data to it.
	 * <code>preferences</code> and <code>recentMaps</code> may be null.
	 */
	public void writeConfigFile(OutputStream configFile, String encoding, MapPreferencesResponse preferences, RecentMapsResponse recentMaps) {
	  writeConfigFile(configFile, encoding, preferences, recentMaps, null);
	}

	/**
	 * Write the config file with information passed to this method,
   	 * or locate the the manager.xml file and write the given data to it.
	 * <code>preferences</code>, <code>recentMaps</code> and <code>uiPreferences</code> may be null.
	 */
	public void writeConfigFile(OutputStream configFile, String encoding,
	  	MapPreferencesResponse preferences, RecentMapsResponse recentMaps,
      		UIPreferencesResponse uiPreferences)
	{
      // With no stream given, only an existing manager.xml found by findRootFile is overwritten;
      // if none is found, nothing is written.
      if (configFile == null) {
         /* Find the config file and get an OutputStream to it. */
   		File f = FileUtilities.findRootFile(CONFIG_FILE_NAME);
         if (f != null && f.exists()) {
            try {
   			configFile = new FileOutputStream(f);
            } catch (Exception ignore) {}
         }
         if (configFile == null) {
            if (MXJLog.getLog().isDebugEnabled())
        		MXJLog.getLog().debug(logPrefix + " could not locate config file to update");
            return;
         }
      }

      if (MXJLog.getLog().isDebugEnabled())
          MXJLog.getLog().debug(logPrefix + " updating config file");

      /* Write the panels, taglibs, preferences, recent maps and UI preferences. */

      try
      {
   		// The whole file is rebuilt from the panels and taglibs read earlier, so readConfigFile
   		// must have run first or these loops fail. Sections passed as null are dropped from the
   		// rewritten file.
   		Element root = new Element(ROOT_TAG);
   		root.addContent(new Comment(" All possible client panels "));
   		for (Iterator iter = panels.iterator(); iter.hasNext();)
   		{
   			Element panel = (Element) iter.next();
   			// Clones are needed because a JDOM element can belong to only one parent.
   			root.addContent((Element)panel.clone());
   		}
   		root.addContent(new Comment("  3rd-party JSP custom tag libraries  "));
          for (Iterator iter = taglibs.iterator(); iter.hasNext();)
          {
                 Element taglib = (Element) iter.next();
                root.addContent((Element)taglib.clone());
          }

         if (preferences != null)
         {
            root.addContent(new Comment(" Mapping preferences specified in the MJM-Client "));
            root.addContent((Element) preferences.getPreferencesElement().clone());
         }
         if (recentMaps != null)
         {
            root.addContent(new Comment(" Recent maps loaded in MJM-Client "));

            // clone the element so it can be attached to the new document
            root.addContent((Element) recentMaps.writeData().getChild("recent-maps").clone());
         }
         if (uiPreferences != null) {
            root.addContent(new Comment(" UI preferences "));
            root.addContent((Element)uiPreferences.writeData().
        	  getChild(UIPreferencesResponse.TAG_PREFS).clone());
         }

         // Errors while building or writing are only logged; the stream is still closed below.
         if (encoding == null) encoding = XMLUtils.getXmlEncoding();
         XMLUtils.output(new Document(root), configFile, encoding, true);
      } catch (Exception e)
      {
         if (MXJLog.getLog().isErrorEnabled())
                 MXJLog.getLog().error(logPrefix + "Error saving config file: ", e);
      }
      finally
      {

         // close out stream
         try
         {
            if (configFile != null) configFile.close();
         } catch (IOException ignore) {}
      }
	}
}
