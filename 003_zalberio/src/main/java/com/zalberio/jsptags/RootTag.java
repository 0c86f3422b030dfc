package com.zalberio.jsptags;

import com.zalberio.jsptags.util.MappingSession;
import com.zalberio.jsptags.util.ServerProperties;
import com.zalberio.mjm.MJMServiceType;

import java.io.IOException;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

/**
 * Outer tag of the library. It binds the page to its MappingSession and ServerProperties and
 * writes the JavaScript constants that nested tags rely on.
 */
public class RootTag implements Tag, TagHandler
{
    /** 
     * Sets the name of the application.
     */
    public void setName(String name)
    {
        m_appName = name;
    }
    
    public static final String DEFAULT_NAME = "mapinfodefault";
    public static final String DEFAULT_MIMETYPE = "image/gif";
    
    /** A handle to the ServerProperties object for this server */
    private ServerProperties m_serverProperties = null;
    
    /** A handle to the MappingSession object for this particular application */
    private MappingSession m_mappingSession = null;
    
    /** This tag's parent tag */
    private Tag m_parent = null;
    
    /** the pagecontext object, stored here that it can be referenced after the call to doStartTag */
    private PageContext m_pageContext = null;
    
    /** a cached copy of the JspWriter object */
    private JspWriter m_out = null;
    
    /** the application name, defaults to DEFAULT_NAME */
    private String m_appName = DEFAULT_NAME;
    
    /** a handle to the resource bundle */
    private ResourceBundle m_rb = null;
    
    /** the image MIME type to use */
    private String m_mimeType = DEFAULT_MIMETYPE;
    
    /**
     * Sets this tag's parent tag.
     */
    public void setParent(Tag parent)
    {
        m_parent = parent;
    }
    
    /**
     * Returns this tag's parent tag.
     */
    public Tag getParent()
    {
        return m_parent;
    }
    
    /**
     * Sets the MIME type of the map image.
     */
    public void setMimeType(String mimeType)
	{
    	m_mimeType = mimeType;
	}
    
    /**
     * Stores the page context for this tag.
     */
    public void setPageContext(PageContext pc)
    {
        // The container calls setPageContext before the attribute setters, so a name attribute on
        // the tag overrides the request's appname.
        m_pageContext = pc;
        // cache this
        m_out = m_pageContext.getOut();
        
        // remember the application name from this request if it was supplied
        // otherwise the default name is used
        if ( m_pageContext.getRequest().getParameter("appname") != null)
            m_appName = m_pageContext.getRequest().getParameter("appname");
    }
    
    /**
     * Cleanup after this tag has completed
     */
    public void release()
    {
        // Resets every field to its default, because the container may reuse this handler instance
        // for another tag.
        m_serverProperties = null;
        m_mappingSession = null;
        m_parent = null;
        m_pageContext = null;
        m_out = null;
        m_appName = DEFAULT_NAME;
        m_mimeType = DEFAULT_MIMETYPE;
    }
    
    /**
     * Fails unless RequestHandler.init has already published ServerProperties in the servlet
     * context.
     */
    public int doStartTag() throws JspException
    {
        // make sure the servlet's been called
        if ( m_pageContext.getServletContext().getAttribute(RequestHandler.SERVER_PROPERTIES_ATTRIBUTE) == null )
            throw new JspException("The RequestHandler must initialized before using any custom tags.");
        else
            m_serverProperties  = (ServerProperties)m_pageContext.getServletContext().getAttribute(RequestHandler.SERVER_PROPERTIES_ATTRIBUTE);
            
        try {
            // retrieve the MappingSession object
		    m_mappingSession = MappingSession.getMappingSession(m_appName,m_pageContext.getSession(),m_serverProperties);
            // The frame name is derived from the app name, e.g. "mapinfodefault" gives
            // "mapinfodefaultmapwindow".
            m_mappingSession.setMapFrame(getMappingSession().getAppName() + "mapwindow");
		    
            // set the image format
            if (m_mimeType != null)
            {
            	m_mappingSession.setMimeType(m_mimeType);
            	m_mappingSession.saveSession();
            }
            
            // write the default constants to an inline script
		    m_out.println("<script language='JavaScript'>");
		    // encodeURL may add the session id when cookies are off.
		    m_out.println("var REQUEST_HANDLER_SERVLET = \"" + getEncodedHandlerURL() + "\";");
		    m_out.println("var IMAGES_ALIAS = \"" + m_serverProperties.getImagesAlias() + "\";");
            // The app name can come from a request parameter, so it is escaped before it goes into
            // a JavaScript string literal.
            m_out.println("var APP_NAME = \"" + escapeJavaScript(m_appName) + "\";");
		    m_out.println("</script>");
		    
            // get the default locale from the client
            Locale locale = m_pageContext.getRequest().getLocale();
            m_pageContext.getResponse().setLocale(locale);
            // pickup this session's resource bundle, if one isn't already loaded
            // load the resource bundle to use for message strings
            m_rb = (ResourceBundle)m_mappingSession.getAttribute("com.zalberio.resbundle");
            // The bundle is cached in the mapping session, so the locale of the first page in a
            // session stays in effect even if the client's locale later changes.
            if ( m_rb == null )
            {
                m_rb = ResourceBundle.getBundle("com.zalberio.jsptags.util.TaglibStrings", locale);
                m_mappingSession.setAttribute("com.zalberio.resbundle",m_rb);
            }
            
            // These names must match the variables declared in RootTagExtraInfo.
            m_pageContext.setAttribute("mappingSession", m_mappingSession);
            m_pageContext.setAttribute("serverProperties", m_serverProperties);

        } catch (IOException e) {
            throw new JspException("Error creating MappingSession. IOException: " + e.getMessage());
        }

        return Tag.EVAL_BODY_INCLUDE;
    }
    
    public int doEndTag() throws javax.servlet.jsp.JspException
    {
	    // After the end tag, the getters return null or defaults, so nested tags may use them only
	    // inside the body.
	    release();
        return Tag.EVAL_PAGE;
    }
    
    /**
     * Returns the handle to the ServerProperties object.
     * @return	handle to the ServerProperties object
     */
    public ServerProperties getServerProperties()
    {
        return m_serverProperties;
    }
    
    /**
     * Returns the handle to the MappingSession object for this tag.
     * @return returns the handle to the MappingSession object for this tag
     */
    public MappingSession getMappingSession()
    {
        return m_mappingSession;
    }
    
    /**
     * Returns the application name for this tag.
     * @return the application name
     */
    public String getAppName()
    {
        return m_appName;
    }
    
    /**
     * Returns the resource bundle for this tag.
     * @return the resource bundle for this tag
     */
    public ResourceBundle getResourceBundle()
	{
		return m_rb;
	}
    /**
     * Returns an encoded handler URL.
     * @return handler URL
     */
    private String getEncodedHandlerURL()
    {
        return ((HttpServletResponse)m_pageContext.getResponse()).encodeURL(m_serverProperties.getRequestHandlerServlet());
    }
    
    /**
     * Escapes a value for use inside a double-quoted JavaScript string.
     */
    private static String escapeJavaScript(String value)
    {
        // Null is returned as is.
        if (value == null)
            return null;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '"': sb.append("\\\""); break;
                case '\'': sb.append("\\'"); break;
                // Writing '<' and '>' as hex escapes keeps a value such as "</script>" from
                // closing the surrounding script element; a quote, for example, becomes \".
                case '<': sb.append("\\x3c"); break;
                case '>': sb.append("\\x3e"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
    
    /** not used */
    public int getAllowedContext()
    {
        return CONTEXT_NONE;
    }
    
    /** not used */
    public int getRequiredServices()
    {
        return MJMServiceType.ANY;
    }
    
    /** not used */
    public String getIcon()
    {
        return null;
    }
    /** not used */
    public String getEditor()
    {
        return null;
    }
}
