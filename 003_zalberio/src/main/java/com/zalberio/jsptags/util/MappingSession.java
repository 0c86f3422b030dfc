package com.zalberio.jsptags.util;

import com.zalberio.mapj.MapJ;
import com.zalberio.util.DoubleRect;

import java.io.IOException;

import javax.servlet.http.HttpSession;

/**
 * A class for storing and sharing a MapJ object for use in JSP applications.
 */
public class MappingSession {
	/**
	 * The name of the request parameter that carries the application name.
	 */
	public static final String APP_NAME_PARAMETER = "appname";

	private String m_sessionPrefix = "mapinfodefault";
	private HttpSession m_session;
	private MapJ m_mapj;
	private String m_displayURL = null;
	private String m_mapFrame = null;
	private String m_mimeType = "image/gif";

	/**
	 * Constructor.
	 */
	private MappingSession() {
	}

	/**
	 * Constructor.
	 * 
	 * @param sessionPrefix the prefix for this mapj object in the session
	 * @param session the HttpSession for which to obtain a MapJ object
	 * @param mapj the MapJ object to place into the session
	 * @param width the width of this MapObject
	 * @param height the height of this MapObject
	 */
	private MappingSession(String sessionPrefix, HttpSession session, MapJ mapj, int width, int height) {
		m_sessionPrefix = sessionPrefix;
		m_session = session;
		m_mapj = mapj;
		// The initial device bounds of 640 by 480 are set here and later replaced by
		// initializeMappingSession with the configured size.
		m_mapj.setDeviceBounds(new DoubleRect(0.0, 0.0, width, height));
		saveSession();
	}

	/**
	 * Constructor.
	 * 
	 * @param sessionPrefix the prefix for this mapj object in the session
	 * @param session the HttpSession for which to obtain a MapJ object
	 */
	private MappingSession(String sessionPrefix, HttpSession session) {
		m_sessionPrefix = sessionPrefix;
		m_session = session;
		// This restores state saved by saveSession under the same prefix. Any value that was never
		// saved comes back as null, including the MIME type.
		m_mapj = (MapJ)m_session.getAttribute(m_sessionPrefix + ".mapj");
		m_displayURL = (String)m_session.getAttribute(m_sessionPrefix + ".displayurl");
		m_mapFrame = (String)m_session.getAttribute(m_sessionPrefix + ".mapframe");
		m_mimeType = (String)m_session.getAttribute(m_sessionPrefix + ".mimetype");
	}

	/**
	 * Initializes a MappingSession object for the HttpSession and application name
	 * 
	 * @param sessionPrefix the prefix for this mapj object in the session
	 * @param session the HttpSession for which to obtain a MapJ object
	 * @param serverProperties an instance of ServerProperties, in case a mappingsession must be created
	 * @return the MappingSession
	 * @exception IOException if something happens on the server
	 */
	public static MappingSession getMappingSession(String sessionPrefix, HttpSession session, ServerProperties serverProperties) throws IOException {
		if (sessionPrefix == null)
			sessionPrefix = "mapinfodefault";
		// A new HTTP session, or one without a stored MapJ, gets a new map loaded from
		// serverProperties. Otherwise the existing map is shared by reference.
		if (session.isNew() || session.getAttribute(sessionPrefix + ".mapj") == null) {
			// create a new mapj object and put in session
			MappingSession mappingSession = new MappingSession(sessionPrefix, session, new MapJ(), 640, 480);
			mappingSession.initializeMappingSession(serverProperties);
			mappingSession.saveSession();
			return mappingSession;
		} else {
			// already exists, return
			return new MappingSession(sessionPrefix, session);
		}
	}

	/**
	 * saves a MappingSession to a session
	 */
	public void saveSession() {
		// The display URL and map frame are written only when set, so a null never overwrites a
		// value stored earlier. The MapJ and MIME type are always written.
		m_session.setAttribute(m_sessionPrefix + ".mapj", m_mapj);
		if (m_displayURL != null)
			m_session.setAttribute(m_sessionPrefix + ".displayurl", m_displayURL);
		if (m_mapFrame != null)
			m_session.setAttribute(m_sessionPrefix + ".mapframe", m_mapFrame);
		m_session.setAttribute(m_sessionPrefix + ".mimetype", m_mimeType);
	}

	/**
	 * initializes the mapping session to be a MapInfo application
	 * 
	 * @param serverProperties the ServerProperties associated with the MapJ object
	 * @exception IOException if the application could not be initialized.
	 */
	public void initializeMappingSession(ServerProperties serverProperties) throws IOException {
		String mapFileURI = null;
		// A bare file name with no slash or backslash is resolved against the remote map path,
		// which gets a trailing separator added if needed. For "world.mdf" with path "/maps", the
		// result is "/maps/world.mdf".
		if (serverProperties.getMapFile().indexOf('/') == -1 && serverProperties.getMapFile().indexOf('\\') == -1) {
			String mapPath = serverProperties.getRemoteMapPath();
			if (!mapPath.endsWith("/") && !mapPath.endsWith("\\")) {
				mapPath += "/";
			}
			mapFileURI = mapPath + serverProperties.getMapFile();
		} else {
			mapFileURI = serverProperties.getMapFile();
		}

		// Any URI that contains ".gst", in any case, is loaded as a geoset; everything else is
		// loaded as a map definition.
		if (mapFileURI.toLowerCase().indexOf(".gst") != -1) {
			m_mapj.loadGeoset(mapFileURI, serverProperties.getRemoteMapPath(), serverProperties.getMapXtremeURL());
		} else {
			m_mapj.loadMapDefinition(mapFileURI);
		}

		int mapWidth = serverProperties.getMapWidth();
		int mapHeight = serverProperties.getMapHeight();

		m_displayURL = serverProperties.getMapPage();
		m_mapj.setDeviceBounds(new DoubleRect(0.0, 0.0, mapWidth, mapHeight));
		// Saving again stores the display URL, which was null when the constructor first saved.
		saveSession();
	}

	/**
	 * gets the URL to display after a request
	 * 
	 * @return the URL to display after a request
	 */
	public String getDisplayURL() {
		return m_displayURL;
	}

	/**
	 * the URL to display after a request
	 * 
	 * @param displayURL a String
	 */
	public void setDisplayURL(String displayURL) {
		m_displayURL = displayURL;
	}

	/**
	 * gets the name of the map DHTML frame
	 * 
	 * @return the name of the map DHTML frame
	 */
	public String getMapFrame() {
		return m_mapFrame;
	}

	/**
	 * the name of the map DHTML frame
	 * 
	 * @param mapFrame a String
	 */
	public void setMapFrame(String mapFrame) {
		this.m_mapFrame = mapFrame;
	}

	/**
	 * gets the MapJ object managed by this MapSession
	 * 
	 * @return the MapJ object managed by this MapSession
	 */
	public MapJ getMapJ() {
		return m_mapj;
	}

	/**
	 * gets the width of the MapJ object in this MappingSession
	 * 
	 * @return the width of the MapJ object in this MappingSession
	 */
	public int getMapWidth() {
		return (int)m_mapj.getDeviceBounds().width();
	}

	/**
	 * sets the width of this MapJ object
	 * 
	 * @param newMapWidth the new MapJ width
	 */
	public void setMapWidth(int newMapWidth) {
		// Width and height setters keep the other dimension and reset the origin to 0,0. They
		// change the shared MapJ directly, with no need to save.
		m_mapj.setDeviceBounds(new DoubleRect(0.0, 0.0, newMapWidth, getMapHeight()));
	}

	/**
	 * gets the height of the MapJ object in this MappingSession
	 * 
	 * @return the height of the MapJ object in this MappingSession
	 */
	public int getMapHeight() {
		return (int)m_mapj.getDeviceBounds().height();
	}

	/**
	 * sets the height of this MapJ object
	 * 
	 * @param newMapHeight the new MapJ height
	 */
	public void setMapHeight(int newMapHeight) {
		m_mapj.setDeviceBounds(new DoubleRect(0.0, 0.0, getMapWidth(), newMapHeight));
	}

	/**
	 * gets the application name associated with this session object.
	 * 
	 * @return the application name associated with this session object.
	 */
	public String getAppName() {
		return m_sessionPrefix;
	}

	/**
	 * gets the mime-type associated with map requests
	 * 
	 * @return the mime-type associated with map requests
	 */
	public String getMimeType() {
		return m_mimeType;
	}

	/**
	 * sets the mime-type associated with map requests
	 * 
	 * @param mimeType a String which is a valid mime type
	 */
	public void setMimeType(String mimeType) {
		m_mimeType = mimeType;
	}

	/**
	 * retrieve an attribute from the MapJ mapping session
	 * 
	 * @param name of the attribute to retrieve
	 * @return an Object stored in the session by name
	 */
	public Object getAttribute(String name) {
		// All attributes are stored under the key "prefix.name", so several applications can share
		// one HTTP session without clashing.
		return m_session.getAttribute(m_sessionPrefix + "." + name);
	}

	/**
	 * store an attribute in the MapJ mapping session
	 * 
	 * @param name the key name of the attribute
	 * @param value the attribute to store
	 */
	public void setAttribute(String name, Object value) {
		m_session.setAttribute(m_sessionPrefix + "." + name, value);
	}

	/**
	 * remove an attribute from the session
	 * 
	 * @param name the key name pointing to the attribute to be removed from the session
	 */
	public void removeAttribute(String name) {
		m_session.removeAttribute(m_sessionPrefix + "." + name);
	}
}
