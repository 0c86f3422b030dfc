/*
 * Holds the configuration for a set of map-related JSP tags and servlets: image and script path
 * prefixes, forwarding settings, map file and size, zoom factor, save directory, marker server
 * address and projections, routing settings and page names. Each value starts at a field default
 * and can be overridden from one of two sources. The constructor chooses the source: servlet init
 * parameters or a properties file on disk. After that, getters and setters read and change the
 * fields directly. Nothing re-reads the source later.
 */
package com.zalberio.jsptags.util;

import com.zalberio.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Properties;

import javax.servlet.ServletConfig;

/**
 * Every value is kept in its own typed field, so numeric and boolean settings are parsed once,
 * when the object is built, and not on each read.
 */
public class ServerProperties implements Serializable {
    /**
     * Non-null only when the object was built from a servlet configuration.
     */
    private ServletConfig m_servletConfig = null;
    /**
     * Non-null only when the object was built from a file path. The servlet and no-argument
     * constructors leave it null, so getProperties returns null in those cases.
     */
    private Properties m_properties = null;
    /**
     * These are the key names looked up in both servlet init parameters and properties files. One
     * name serves both sources, so renaming a constant changes what deployments must supply.
     */
    public static final String IMAGESALIAS_PARAMETER = "ImagesAlias";
    public static final String JAVASCRIPTALIAS_PARAMETER = "JavaScriptAlias";
    public static final String MAPXTREMEURL_PARAMETER = "MapXtremeURL";
    public static final String USEFORWARDING_PARAMETER = "UseForwarding";
    public static final String FORWARDINGCONTEXT_PARAMETER = "ForwardingContext";
    public static final String FORWARDINGALIAS_PARAMETER = "ForwardingAlias";
    public static final String REMOTEMAPPATH_PARAMETER = "RemoteMapPath";
    public static final String MAPFILE_PARAMETER = "MapFile";
    public static final String MAPWIDTH_PARAMETER = "MapWidth";
    public static final String MAPHEIGHT_PARAMETER = "MapHeight";
    public static final String ZOOMFACTOR_PARAMETER = "ZoomFactor";
    public static final String SAVEDIRECTORY_PARAMETER = "SaveDirectory";
    public static final String MAPMARKERHOST_PARAMETER = "MapMarkerHost";
    public static final String MAPMARKERPORT_PARAMETER = "MapMarkerPort";
    public static final String MAPMARKERPROJECTION_PARAMETER = "MapMarkerProjection";
    public static final String ROUTINGURL_PARAMETER = "RoutingURL";
    public static final String ROUTINGPROJECTION_PARAMETER = "RoutingProjection";
    public static final String MAPPAGE_PARAMETER = "MapPage";
    /**
     * Field initializers run before any constructor body, so these defaults are in place when an
     * init method starts. A key that is absent from the source leaves its default untouched.
     */
    private String m_imagesAlias = "images/";
    private String m_javaScriptAlias = "js/";
    /**
     * This stays null unless the source supplies a value, because it has no default.
     */
    private String m_mapXtremeURL = null;
    private boolean m_useForwarding = false;
    private String m_forwardingContext = "/mapxtreme";
    private String m_forwardingAlias = "mapxtreme";
    private String m_remoteMapPath = "";
    private String m_mapFile = "world.gst";
    private int m_mapWidth = 640;
    private int m_mapHeight = 480;
    private double m_zoomFactor = 2.0;
    /**
     * This is null unless configured. When it is set from either source, it always ends with a
     * separator.
     */
    private String m_saveDirectory = null;
    private String m_mapMarkerHost = "localhost";
    private int m_mapMarkerPort = 4141;
    private String m_mapMarkerProjection = "\"Longitude / Latitude (NAD 83)\\p4269\", 1, 74";
    private String m_routingURL = "";
    private String m_routingProjection = "\"Longitude / Latitude (NAD 83)\\p4269\", 1, 74";
    private String m_mapPage = "";
    /**
     * No constant and neither init method cover this value, so only the setter can change it from
     * the default.
     */
    private String m_requestHandlerServlet = "servlet/com.zalberio.jsptags.RequestHandler";

    public String getImagesAlias() {
        return m_imagesAlias;
    }
    public void setImagesAlias( String imagesAlias ) {
	m_imagesAlias = imagesAlias;
    }

    public String getJavaScriptAlias() {
        return m_javaScriptAlias;
    }
    public void setJavaScriptAlias( String javaScriptAlias ) {
	m_javaScriptAlias = javaScriptAlias;
    }

    public String getMapXtremeURL() {
        return m_mapXtremeURL;
    }
    public void setMapXtremeURL( String mapXtremeURL ) {
	m_mapXtremeURL = mapXtremeURL;
    }

    public boolean isUseForwarding() {
        return m_useForwarding;
    }
    public void setUseForwarding( boolean useForwarding ) {
	m_useForwarding = useForwarding;
    }

    public String getForwardingContext() {
        return m_forwardingContext;
    }
    public void setForwardingContext( String forwardingContext ) {
	m_forwardingContext = forwardingContext;
    }

    public String getForwardingAlias() {
        return m_forwardingAlias;
    }
    public void setForwardingAlias( String forwardingAlias ) {
	m_forwardingAlias = forwardingAlias;
    }

    public String getRemoteMapPath() {
        return m_remoteMapPath;
    }
    public void setRemoteMapPath( String remoteMapPath ) {
	m_remoteMapPath = remoteMapPath;
    }

    public String getMapFile() {
	return m_mapFile;
    }
    public void setMapFile( String mapFile ) {
	m_mapFile = mapFile;
    }

    public int getMapWidth() {
	return m_mapWidth;
    }
    public void setMapWidth( int mapWidth ) {
	m_mapWidth = mapWidth;
    }

    public int getMapHeight() {
        return m_mapHeight;
    }
    public void setMapHeight( int mapHeight ) {
	m_mapHeight = mapHeight;
    }

    public double getZoomFactor() {
        return m_zoomFactor;
    }
    public void setZoomFactor( double zoomFactor ) {
	m_zoomFactor = zoomFactor;
    }

    public String getSaveDirectory() {
        return m_saveDirectory;
    }
    public void setSaveDirectory( String saveDirectory ) {
	m_saveDirectory = saveDirectory;
    }

    public String getMapMarkerHost() {
        return m_mapMarkerHost;
    }
    public void setMapMarkerHost( String mapMarkerHost ) {
	m_mapMarkerHost = mapMarkerHost;
    }

    public int getMapMarkerPort() {
        return m_mapMarkerPort;
    }
    public void setMapMarkerPort( int mapMarkerPort ) {
	m_mapMarkerPort = mapMarkerPort;
    }

    public String getMapMarkerProjection() {
        return m_mapMarkerProjection;
    }
    public void setMapMarkerProjection( String mapMarkerProjection ) {
	m_mapMarkerProjection = mapMarkerProjection;
    }

    public String getRoutingURL() {
        return m_routingURL;
    }
    public void setRoutingURL( String routingURL ) {
	m_routingURL = routingURL;
    }

    public String getRoutingProjection() {
        return m_routingProjection;
    }
    public void setRoutingProjection( String routingProjection ) {
	m_routingProjection = routingProjection;
    }

    public String getMapPage() {
        return m_mapPage;
    }
    public void setMapPage( String mapPage ) {
	m_mapPage = mapPage;
    }

    public String getRequestHandlerServlet() {
        return m_requestHandlerServlet;
    }
    public void setRequestHandlerServlet( String requestHandlerServlet ){
        m_requestHandlerServlet = requestHandlerServlet;
    }

    /**
     * The Properties object is created before init runs, because init loads the file into it.
     */
    public ServerProperties( String propertiesFile ) {
	m_properties = new Properties();
	init( propertiesFile );
    }
    /**
     * The config must be non-null. Otherwise the first getInitParameter call in init throws
     * NullPointerException.
     */
    public ServerProperties( ServletConfig servletConfig ) {
	m_servletConfig = servletConfig;
	init();
    }
    /**
     * Both sources are null here, so all values stay at their defaults until the setters change
     * them.
     */
    public ServerProperties() { m_properties = null; m_servletConfig = null; }

    /**
     * Get the servlet config object.
     *
     * @return The ServletConfig object.
     **/
    public ServletConfig getServletConfig(  ) {
        return m_servletConfig;
    }
    /**
     * Get the properties object.
     *
     * @return The Properties object.
     **/
    public Properties getProperties(  ) {
        return m_properties;
    }

    /**
     * Each parameter is fetched and tested for null before use, so a missing parameter keeps the
     * current field value. Parse failures are not caught here. A non-numeric MapWidth, for
     * example, makes Integer.parseInt throw NumberFormatException out of the constructor.
     */
    private void init() {
	if ( m_servletConfig.getInitParameter( MAPPAGE_PARAMETER ) != null ) {
	    m_mapPage = m_servletConfig.getInitParameter( MAPPAGE_PARAMETER );
	}
	if ( m_servletConfig.getInitParameter( IMAGESALIAS_PARAMETER ) != null ) {
	    m_imagesAlias = m_servletConfig.getInitParameter( IMAGESALIAS_PARAMETER );
	}
	if ( m_servletConfig.getInitParameter( JAVASCRIPTALIAS_PARAMETER ) != null ) {
	    m_javaScriptAlias = m_servletConfig.getInitParameter( JAVASCRIPTALIAS_PARAMETER );
	}
	if ( m_servletConfig.getInitParameter( MAPXTREMEURL_PARAMETER ) != null ) {
	    m_mapXtremeURL = m_servletConfig.getInitParameter( MAPXTREMEURL_PARAMETER );
	}
	if ( m_servletConfig.getInitParameter( USEFORWARDING_PARAMETER ) != null ) {
	    // The Boolean string constructor gives true only for "true" in any letter case. So "yes"
	    // or "1" gives false, and a present but odd value switches forwarding off rather than
	    // keeping the default.
	    m_useForwarding = ( new Boolean( m_servletConfig.getInitParameter( USEFORWARDING_PARAMETER ) ) ).booleanValue();
	}
	if ( m_servletConfig.getInitParameter( FORWARDINGCONTEXT_PARAMETER ) != null ) {
	    m_forwardingContext = m_servletConfig.getInitParameter( FORWARDINGCONTEXT_PARAMETER );
	}
	if ( m_servletConfig.getInitParameter( FORWARDINGALIAS_PARAMETER ) != null ) {
	    m_forwardingAlias = m_servletConfig.getInitParameter( FORWARDINGALIAS_PARAMETER );
	}
	if ( m_servletConfig.getInitParameter( REMOTEMAPPATH_PARAMETER ) != null ) {
	    m_remoteMapPath = m_servletConfig.getInitParameter( REMOTEMAPPATH_PARAMETER );
	}
	if ( m_servletConfig.getInitParameter( ROUTINGURL_PARAMETER ) != null ) {
	    m_routingURL = m_servletConfig.getInitParameter( ROUTINGURL_PARAMETER );
	}
	if ( m_servletConfig.getInitParameter( ROUTINGPROJECTION_PARAMETER ) != null ) {
	    m_routingProjection = m_servletConfig.getInitParameter( ROUTINGPROJECTION_PARAMETER );
	}
	if ( m_servletConfig.getInitParameter( MAPMARKERHOST_PARAMETER ) != null ) {
	    m_mapMarkerHost = m_servletConfig.getInitParameter( MAPMARKERHOST_PARAMETER );
	}
	if ( m_servletConfig.getInitParameter( MAPMARKERPORT_PARAMETER ) != null ) {
	    // The string must be a plain decimal integer. "4141" parses, while " 4141" with a space
	    // throws.
	    m_mapMarkerPort = Integer.parseInt( m_servletConfig.getInitParameter( MAPMARKERPORT_PARAMETER ) );
	}
	if ( m_servletConfig.getInitParameter( MAPMARKERPROJECTION_PARAMETER ) != null ) {
	    m_mapMarkerProjection = m_servletConfig.getInitParameter( MAPMARKERPROJECTION_PARAMETER );
	}
	if ( m_servletConfig.getInitParameter( SAVEDIRECTORY_PARAMETER ) != null ) {
	    // The value is read once, and a "/" is appended only when it ends in neither slash. For
	    // example, "/tmp/maps" becomes "/tmp/maps/", and "C:\maps\" stays as it is. Later code can
	    // then join a file name straight on.
	    m_saveDirectory = m_servletConfig.getInitParameter( SAVEDIRECTORY_PARAMETER );
	    if ( m_saveDirectory.endsWith( "/" ) == false && m_saveDirectory.endsWith( "\\" ) == false ) {
		m_saveDirectory += "/";
	    }
	}
	if ( m_servletConfig.getInitParameter( MAPFILE_PARAMETER ) != null ) {
	    m_mapFile = m_servletConfig.getInitParameter( MAPFILE_PARAMETER );
	}
	if ( m_servletConfig.getInitParameter( MAPWIDTH_PARAMETER ) != null ) {
	    m_mapWidth = Integer.parseInt( m_servletConfig.getInitParameter( MAPWIDTH_PARAMETER ) );
	}
	if ( m_servletConfig.getInitParameter( MAPHEIGHT_PARAMETER ) != null ) {
	    m_mapHeight = Integer.parseInt( m_servletConfig.getInitParameter( MAPHEIGHT_PARAMETER ) );
	}
	if ( m_servletConfig.getInitParameter( ZOOMFACTOR_PARAMETER ) != null ) {
	    m_zoomFactor = Double.parseDouble( m_servletConfig.getInitParameter( ZOOMFACTOR_PARAMETER ) );
	}
    }

    /**
     * This reads a properties file and copies known keys over the defaults. A path that does not
     * exist is silently ignored, and all defaults are kept. Any exception is caught and logged,
     * not thrown. Fields are assigned in order, so a bad MapWidth leaves the earlier keys applied
     * and the later ones at their defaults.
     */
    private void init( String propertiesFile ) {
	FileInputStream fileIn = null;

	try {
	    // A null path makes the File constructor throw NullPointerException, which the catch below
	    // logs.
	    if ( ( new File( propertiesFile ) ).exists() ) {
		fileIn = new FileInputStream( propertiesFile );
		// Properties.load reads the stream as ISO 8859-1 text with key=value lines.
		m_properties.load( fileIn );
		// getProperty with a default returns the current field value when the key is missing,
		// which has the same effect as the null checks used for the parsed keys.
		m_mapPage = m_properties.getProperty( MAPPAGE_PARAMETER, m_mapPage );
		m_imagesAlias = m_properties.getProperty( IMAGESALIAS_PARAMETER, m_imagesAlias );
                m_javaScriptAlias = m_properties.getProperty( JAVASCRIPTALIAS_PARAMETER, m_javaScriptAlias );
                m_mapXtremeURL = m_properties.getProperty( MAPXTREMEURL_PARAMETER, m_mapXtremeURL );
                // The null check is needed because the text must be parsed. The same Boolean rule
                // applies, so anything but "true" in any case gives false.
                if ( m_properties.getProperty( USEFORWARDING_PARAMETER ) != null ) {
                    m_useForwarding = ( new Boolean( m_properties.getProperty( USEFORWARDING_PARAMETER ) ) ).booleanValue();
                }
                m_forwardingContext = m_properties.getProperty( FORWARDINGCONTEXT_PARAMETER, m_forwardingContext );
                m_forwardingAlias = m_properties.getProperty( FORWARDINGALIAS_PARAMETER, m_forwardingAlias );
                m_remoteMapPath = m_properties.getProperty( REMOTEMAPPATH_PARAMETER, m_remoteMapPath );
                m_routingURL = m_properties.getProperty( ROUTINGURL_PARAMETER, m_routingURL );
		m_routingProjection = m_properties.getProperty( ROUTINGPROJECTION_PARAMETER, m_routingProjection );
                m_mapMarkerHost = m_properties.getProperty( MAPMARKERHOST_PARAMETER, m_mapMarkerHost );
		if ( m_properties.getProperty( MAPMARKERPORT_PARAMETER ) != null ) {
		    m_mapMarkerPort = Integer.parseInt( m_properties.getProperty( MAPMARKERPORT_PARAMETER ) );
		}
		if ( m_properties.getProperty( MAPMARKERPROJECTION_PARAMETER ) != null ) {
		    m_mapMarkerProjection = m_properties.getProperty( MAPMARKERPROJECTION_PARAMETER );
		}
		// This is the same trailing-separator rule as the servlet path, so both sources give the
		// same form.
		if ( m_properties.getProperty( SAVEDIRECTORY_PARAMETER ) != null ) {
		    m_saveDirectory = m_properties.getProperty( SAVEDIRECTORY_PARAMETER );
		    if ( m_saveDirectory.endsWith( "/" ) == false && m_saveDirectory.endsWith( "\\" ) == false ) {
			m_saveDirectory += "/";
		    }
		}
                m_mapFile = m_properties.getProperty( MAPFILE_PARAMETER, m_mapFile );
                if ( m_properties.getProperty( MAPWIDTH_PARAMETER ) != null ) {
		    m_mapWidth = Integer.parseInt( m_properties.getProperty( MAPWIDTH_PARAMETER ) );
		}
		if ( m_properties.getProperty( MAPHEIGHT_PARAMETER ) != null ) {
		    m_mapHeight = Integer.parseInt( m_properties.getProperty( MAPHEIGHT_PARAMETER ) );
		}
		if ( m_properties.getProperty( ZOOMFACTOR_PARAMETER ) != null ) {
		    m_zoomFactor = Double.parseDouble( m_properties.getProperty( ZOOMFACTOR_PARAMETER ) );
		}
            }
	} catch ( Exception e ) {
	    // The blank line goes straight to standard error, before the logged message, and not
	    // through the Logger.
	    System.err.println();  //print a blank line
	    Logger.log( "Error reading properties file:", e, Logger.LOG_LEVEL_FATAL );
	} finally {
	    //clean up
	    try {
		// fileIn is still null if the file was missing or opening it failed, so only a stream that
		// was actually opened gets closed. A close failure is logged at a lower level than a read
		// failure.
		if ( fileIn != null ) {
		    fileIn.close();
		}
	    } catch ( IOException e ) {
		Logger.log( e, Logger.LOG_LEVEL_ERROR );
	    }
	}
    }
}
