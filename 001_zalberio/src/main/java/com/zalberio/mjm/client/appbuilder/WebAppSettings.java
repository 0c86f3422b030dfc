package com.zalberio.mjm.client.appbuilder;

import java.util.List;
import java.util.Properties;

import org.jdom.Element;

/**
 * Mutable holder for the settings used to build a web application. Although it extends Properties,
 * every value lives in its own field, and none of the setters here put entries into the inherited
 * table.
 */
public class WebAppSettings extends Properties {

    private String title;
    private String description;
    private String jsp;
    private Element jspElement;
    private List widgets;
    private String warFile;
    private String jspFile;
    private String directory;
    private boolean useForwarding;
    private String forwardingContext;
    private String forwardingAlias;
    private boolean customLocation;
    private String url;
    /**
     * Zero until setTimeout is called. Neither the field nor the setter applies a range check.
     */
    private int timeout;
    private String defaultMapFile;
    private String emsDirectory;
    private String mapXtremeUrl;
    private String mapMarkerUrl;
    private String routingUrl;
    private String serverEncoding;

    /*
     *   C O N S T R U C T O R S
     */

    protected WebAppSettings(String title, String description) {
        // Title and description are fixed here and have no setters. The constructor is protected,
        // so instances come from subclasses or from this package.
        this.title = title;
        this.description = description;
    }

    /*
     *   P U B L I C   M E T H O D S
     */
    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /**
     *  Sets the jSP attribute of the WebAppSettings object
     *
     *@param  iJSP  The new jSP value
     */
    public void setJSP(String iJSP) {
        // The JSP text, its element, and the JSP file name are three independent fields. Setting
        // one does not update the others.
        jsp = iJSP;
    }


    /**
     *  Gets the jSP attribute of the WebAppSettings object
     *
     *@return    The jSP value
     */
    public String getJSP() {
        return jsp;
    }

    /**
     *  Sets the jSPElement attribute of the WebAppSettings object
     *
     *@param  iJSPElem  The new jSPElement value
     */
    public void setJSPElement(Element iJSPElem) {
        // Stored by reference, so later changes the caller makes to the element show through
        // getJSPElement.
        jspElement = iJSPElem;
    }


    /**
     *  Gets the jSPElement attribute of the WebAppSettings object
     *
     *@return    The jSPElement value
     */
    public Element getJSPElement() {
        return jspElement;
    }

    /**
     *  Sets the widgets attribute of the WebAppSettings object
     *
     *@param  iWidgets  The new widgets value
     */
    public void setWidgets(List iWidgets) {
        // Stored by reference and untyped, so the type of the list elements is not checked here.
        widgets = iWidgets;
    }


    /**
     *  Gets the widgets attribute of the WebAppSettings object
     *
     *@return    The widgets value
     */
    public List getWidgets() {
        return widgets;
    }

    /**
     *  Sets the wARFile attribute of the WebAppSettings object
     *
     *@param  iWARFile  The new wARFile value
     */
    public void setWARFile(String iWARFile) {
        // Held exactly as given, with no extension or path check.
        warFile = iWARFile;
    }


    /**
     *  Gets the wARFile attribute of the WebAppSettings object
     *
     *@return    The wARFile value
     */
    public String getWARFile() {
        return warFile;
    }

    /**
     *  Sets the jSPFile attribute of the WebAppSettings object
     *
     *@param  iJSPFile  The new jSPFile value
     */
    public void setJSPFile(String iJSPFile) {
        jspFile = iJSPFile;
    }


    /**
     *  Gets the jSPFile attribute of the WebAppSettings object
     *
     *@return    The jSPFile value
     */
    public String getJSPFile() {
        return jspFile;
    }

    /**
     *  Sets the directory attribute of the WebAppSettings object
     *
     *@param  iDir  The new directory value
     */
    public void setDirectory(String iDir) {
        directory = iDir;
    }


    /**
     *  Gets the directory attribute of the WebAppSettings object
     *
     *@return    The directory value
     */
    public String getDirectory() {
        return directory;
    }

    /**
     *  Sets the useForwarding attribute of the WebAppSettings object
     *
     *@param  iUseForwarding  The new useForwarding value
     */
    public void setUseForwarding(boolean iUseForwarding) {
        // The forwarding context and alias are kept as separate fields and are not cleared when
        // forwarding is turned off.
        useForwarding = iUseForwarding;
    }


    /**
     *  Gets the useForwarding attribute of the WebAppSettings object
     *
     *@return    The useForwarding value
     */
    public boolean isUseForwarding() {
        return useForwarding;
    }

    /**
     *  Sets the customLocation attribute of the WebAppSettings object
     *
     *@param  iCustomLocation  The new customLocation value
     */
    public void setCustomLocation(boolean iCustomLocation) {
        customLocation = iCustomLocation;
    }


    /**
     *  Gets the customLocation attribute of the WebAppSettings object
     *
     *@return    The customLocation value
     */
    public boolean isCustomLocation() {
        return customLocation;
    }

    /**
     *  Sets the uRL attribute of the WebAppSettings object
     *
     *@param  iURL  The new uRL value
     */
    public void setURL(String iURL) {
        url = iURL;
    }


    /**
     *  Gets the uRL attribute of the WebAppSettings object
     *
     *@return    The uRL value
     */
    public String getURL() {
        return url;
    }

    /**
     *  Sets the timeout attribute of the WebAppSettings object
     *
     *@param  iTimeout  The new timeout value
     */
    public void setTimeout(int iTimeout) {
        timeout = iTimeout;
    }


    /**
     *  Gets the timeout attribute of the WebAppSettings object
     *
     *@return    The timeout value
     */
    public int getTimeout() {
        return timeout;
    }


    /**
     *  Sets the defaultMapFile attribute of the WebAppSettings object
     *
     *@param  iDefaultMap  The new defaultMapFile value
     */
    public void setDefaultMapFile(String iDefaultMap) {
        defaultMapFile = iDefaultMap;
    }


    /**
     *  Gets the defaultMapFile attribute of the WebAppSettings object
     *
     *@return    The defaultMapFile value
     */
    public String getDefaultMapFile() {
        return defaultMapFile;
    }


    /**
     *  Sets the eMSDirectory attribute of the WebAppSettings object
     *
     *@param  iEMSDir  The new eMSDirectory value
     */
    public void setEMSDirectory(String iEMSDir) {
        emsDirectory = iEMSDir;
    }


    /**
     *  Gets the eMSDirectory attribute of the WebAppSettings object
     *
     *@return    The eMSDirectory value
     */
    public String getEMSDirectory() {
        return emsDirectory;
    }


    /**
     *  Sets the mapXtremeURL attribute of the WebAppSettings object
     *
     *@param  iMXURL  The new mapXtremeURL value
     */
    public void setMapXtremeURL(String iMXURL) {
        mapXtremeUrl = iMXURL;
    }


    /**
     *  Gets the mapXtremeURL attribute of the WebAppSettings object
     *
     *@return    The mapXtremeURL value
     */
    public String getMapXtremeURL() {
        return mapXtremeUrl;
    }

    public void setForwardingContext(String context) {
        // A null context throws NullPointerException at the startsWith check. At most one slash is
        // added: "maps" becomes "/maps", "" becomes "/", and "/maps" is kept unchanged.
        forwardingContext = context;
        // The context must start with "/", so add it if it is not there.
        if (!forwardingContext.startsWith("/")) {
            forwardingContext = "/" + forwardingContext;
        }
    }

    public String getForwardingContext() {
        return forwardingContext;
    }

    public void setForwardingAlias(String alias) {
        // Unlike the context, the alias is stored without any normalisation.
        forwardingAlias = alias;
    }

    public String getForwardingAlias() {
        return forwardingAlias;
    }

    public void setMapMarkerURL(String mapMarkerURL) {
        // Stored as given. The http or host:port form is only interpreted when DeployAppRequest
        // writes web.xml.
        mapMarkerUrl = mapMarkerURL;
    }

    public String getMapMarkerURL() {
        return mapMarkerUrl;
    }
 
    public void setRoutingURL(String routingURL) {
        routingUrl = routingURL;
    }
    
    public String getRoutingURL() {
        return routingUrl;
    }

    public void setServerEncoding(String serverEncoding) {
        // Stored as given. Nothing here checks that it names a supported charset.
        this.serverEncoding = serverEncoding;
    }

    public String getServerEncoding() {
        return serverEncoding;
    }
}
