package com.zalberio.jsptags;

import com.zalberio.jsptags.mapxtreme.ProjectionTag;
import com.zalberio.jsptags.util.MappingSession;
import com.zalberio.jsptags.util.ServerProperties;
import com.zalberio.mapj.VersionInfo;
import com.zalberio.util.Logger;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Random;
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/** The RequestHandler is a servlet that processes all requests submitted from the client.
 * It doesn't do much work itself, it just passes the request off to a TagBean class.  Therefore, you must compile
 * one or more TagBean-derived classes, and enter them as a comma delimited list of fully qualified classes in the
 * Beans init parameter.
 */
public class RequestHandler extends HttpServlet
{
    /** The attribute for the ServerProperties object stored in the ServletContext. */
	public static final String SERVER_PROPERTIES_ATTRIBUTE = "com.zalberio.serverproperties";
	
    /** info object for the server */
    private ServerProperties m_serverProperties = null;
    
    /** Application Beans */
    private Hashtable m_beans = null;

    /** the servlet's start time */
    private Calendar m_startupTime;

    /** random number generator */
    private static Random m_rnd = new Random();

	/**
	 * Initialize the servlet.
	 */
	public void init(ServletConfig config) throws ServletException
	{
        // collect start up time
        m_startupTime = new GregorianCalendar();

        // init the super class
		super.init(config);

        // set server properties
        if ( getInitParameter("properties") != null )
            m_serverProperties = new ServerProperties(getInitParameter("properties"));
        else
            m_serverProperties = new ServerProperties(getServletConfig());
		
        // set the servlet location relative to the context, using this servlet's name
        m_serverProperties.setRequestHandlerServlet("servlet/" + getServletConfig().getServletName());
		
		// make server properties available to the JSPs
		getServletContext().setAttribute(SERVER_PROPERTIES_ATTRIBUTE,m_serverProperties);

        if (getInitParameter("Beans") != null )
        {
            // get the bean class names
            StringTokenizer tok = new StringTokenizer(getInitParameter("Beans"),",",false);
            // Beans are keyed by getParameterKey(), so a later class with the same key replaces an
            // earlier one.
            m_beans = new Hashtable();
            String strTemp = null;
            TagBean tb = null;
            // instantiate and store each bean class 
            while (tok.hasMoreTokens() ) {
                strTemp = tok.nextToken().trim();
                try {
                    tb = (TagBean)Class.forName(strTemp).newInstance();
                    m_beans.put(tb.getParameterKey(), tb);
                } catch (ClassNotFoundException e) {
                    // A class that is missing, inaccessible or not instantiable is logged and
                    // skipped, and init continues. Any other exception aborts init; this includes
                    // a class that does not implement TagBean, which fails the cast.
                    Logger.log("ClassNotFoundException: " + strTemp, Logger.LOG_LEVEL_ERROR);
                } catch (IllegalAccessException ie) {
                    Logger.log(ie,Logger.LOG_LEVEL_ERROR);
                } catch (InstantiationException iex) {
                    Logger.log(iex,Logger.LOG_LEVEL_ERROR);
                } catch (Exception ex) {
                    Logger.log(ex.getClass().getName() + " thrown initializing " + strTemp + " TagBean class: " + ex.getMessage(), Logger.LOG_LEVEL_FATAL);
                    throw new ServletException(ex.getClass().getName() + ": " + ex.getMessage());
                }
            }
        } else
            throw new ServletException("No beans specified.");

        // load .prj files if requested
        if ( getInitParameter("LoadPRJ") != null ) {
            // new Boolean(String) is true only for "true" in any case; any other value skips
            // loading the .prj files.
            if ( new Boolean(getInitParameter("LoadPRJ")).booleanValue() ) {
                ProjectionTag.readPRJFile();
            }
        }
	}
	
	/** returns the RequestHandler's version number */
	public String getServletInfo()
	{
		// Keep this in step with the version text printed on the debug page.
		return Double.toString(1.4);
	}
	
	/**
	 * Every tag request comes through here: paths are resolved against the context, the request is
	 * dispatched to the TagBean named by the mapinfobean parameter, the mapping session is saved,
	 * and the client is normally redirected back to the display page.
	 */
	public void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
	{
	    // The first request rewrites a relative path to start with "/", so this prefix is added
	    // only once. Any value starting with "http" is taken as absolute. The attribute is
	    // published again so JSPs see the resolved value. Concurrent first requests take turns
	    // here, so only one of them adds the context path.
	    synchronized (m_serverProperties) {
		    if ( !m_serverProperties.getRequestHandlerServlet().startsWith("/") && 
		         !m_serverProperties.getRequestHandlerServlet().startsWith("http")) {
				// if the RH servlet location is a relative path, it is relative
				// to the servlet context, append that to the URL
				// we have to recalculate this because a context isn't available 
				// when init() is called.
		        m_serverProperties.setRequestHandlerServlet(req.getContextPath() + "/" +
		                                                    m_serverProperties.getRequestHandlerServlet());
		        getServletContext().setAttribute(SERVER_PROPERTIES_ATTRIBUTE,m_serverProperties);
		    }
	    
		    if ( !m_serverProperties.getImagesAlias().startsWith("/") &&
					!m_serverProperties.getImagesAlias().startsWith("http")) {
		    	// if the imagesAlias is a relative path, it is relative
		    	// to the servlet context, append that to the URL
				// we have to recalculate this because a context isn't available 
				// when init() is called.
		    	m_serverProperties.setImagesAlias(req.getContextPath() + "/" +
		    			m_serverProperties.getImagesAlias());
		        getServletContext().setAttribute(SERVER_PROPERTIES_ATTRIBUTE,m_serverProperties);
		    }
			if ( !m_serverProperties.getJavaScriptAlias().startsWith("/") &&
					!m_serverProperties.getJavaScriptAlias().startsWith("http")) {
				// if the javaScriptAlias is a relative path, it is relative
				// to the servlet context, append that to the URL
				// we have to recalculate this because a context isn't available
				// when init() is called.
				m_serverProperties.setJavaScriptAlias(req.getContextPath() + "/" +
						m_serverProperties.getJavaScriptAlias());
				getServletContext().setAttribute(SERVER_PROPERTIES_ATTRIBUTE,m_serverProperties);
			}
	    }

        // retrieve the MappingSession object or create a new one
	    HttpSession sess = req.getSession(true);
	    MappingSession mapping = MappingSession.getMappingSession(req.getParameter("appname"), 
	            sess,m_serverProperties);
	    // Prefixes the context path unless the URL already has it or is absolute. In the root
	    // context the path is "" and startsWith("") is true, so nothing changes. Example:
	    // "map.jsp" in "/app" becomes "/app/map.jsp".
	    if ( !mapping.getDisplayURL().startsWith(req.getContextPath()) 
	            && !mapping.getDisplayURL().startsWith("http") )
	        if ( mapping.getDisplayURL().startsWith("/") )
	                mapping.setDisplayURL(req.getContextPath() + mapping.getDisplayURL());        
            else
                mapping.setDisplayURL(req.getContextPath() + "/" + mapping.getDisplayURL());        

        // process the request
	    if ( req.getParameter("debug") != null ) {
	        // In debug mode no bean is run and no redirect is sent; the mapping session is still
	        // saved.
	        PrintWriter out = resp.getWriter();
	        
	        out.print("<html><title>MapInfo RequestHandler</title><body><p><h1>RequestHandler Status</h1>");
	        out.print("<p>RequestHandler Version: 1.4");
	        out.print("<p>MapXtreme Java Version: " + VersionInfo.getVersion());
	        out.print("<p>MapXtreme Java Build: " + VersionInfo.getFullVersion());
	        out.print("<p>Java VM: " + System.getProperty("java.version"));
	        out.print("<p>Servlet has been running since " + m_startupTime.getTime() + ".");
	        out.print("<p>Beans:<ul>");
	        
	        Enumeration keys = m_beans.keys();
	        Object temp = null;
	        while ( keys.hasMoreElements() ) {
	            temp = keys.nextElement();
	            out.print("<li>" + temp + " (" + m_beans.get(temp).getClass().getName() + ")");
	        }
	        out.print("</body></html>");
	        out.flush();
	        out.close();
	        mapping.saveSession();
	    } else {
	        TagBean bean = (TagBean)m_beans.get(req.getParameter(TagBean.PARAMETER_KEY_NAME));
	        if ( bean != null ) {
                bean.setServerProperties(m_serverProperties);
	            // A true result means the bean wrote the response itself, so the redirect is
	            // skipped. A false result falls through to the redirect below.
	            if ( bean.process(mapping,req,resp) )  {
                    mapping.saveSession();  
                    return;
                }
	        } else if ( bean == null && 
	           !"null".equals(req.getParameter(TagBean.PARAMETER_KEY_NAME)) &&
	           !"".equals(req.getParameter(TagBean.PARAMETER_KEY_NAME)) ) {
				// An empty value or the literal "null" counts as no bean requested and is not
				// logged.
				Logger.log("Request submitted for " + req.getParameter(TagBean.PARAMETER_KEY_NAME) + 
				    " but TagBean class is not registered. Be sure it is listed in the Beans init parameter.",
				    Logger.LOG_LEVEL_WARN);
            }
        
	        // track the changes to the mapping session
		    mapping.saveSession();

		    // construct the redirect URL
		    StringBuffer url = new StringBuffer();
		    
		    // The redirect parameter is followed only when isLocalTarget accepts it; otherwise the
		    // client returns to the display URL.
		    if ( req.getParameter("redirect") != null && isLocalTarget(req.getParameter("redirect"), req) )
		        url.append(req.getParameter("redirect"));
	        else	
		        url.append(mapping.getDisplayURL());
	        
	        getEncodedURL(url,mapping,req);
    		
	        // redirect back to the display page, so that refreshing the page
	        // issues a GET request instead of repeating the original request
		    resp.sendRedirect(resp.encodeRedirectURL(url.toString()));
	    }
	}

	/**
	 * Returns true if the target is a relative URL or an absolute http(s) URL on this server.
	 */
	private static boolean isLocalTarget(String target, HttpServletRequest req)
	{
		// Drops spaces and control characters and turns backslashes into slashes, so inputs like "
		// //host" or "/\host" are judged as "//host".
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < target.length(); i++) {
			char c = target.charAt(i);
			if (c > ' ')
				sb.append(c == '\\' ? '/' : c);
		}
		String s = sb.toString();
		if (s.startsWith("//"))
			return false;
		int colon = s.indexOf(':');
		int end = s.length();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '/' || c == '?' || c == '#') {
				end = i;
				break;
			}
		}
		// A colon after the first '/', '?' or '#' cannot start a scheme. Example: in
		// "map.jsp?x=a:b" the colon at 9 comes after '?' at 7, so the target is relative.
		if (colon == -1 || colon > end)
			return true;
		// When a scheme is present, any backslash in the raw target rejects it.
		if (target.indexOf('\\') != -1)
			return false;
		try {
			// Only http and https are accepted, and the host must equal the request's server name,
			// ignoring case; the port is not compared.
			URL u = new URL(target.trim());
			return ("http".equalsIgnoreCase(u.getProtocol()) || "https".equalsIgnoreCase(u.getProtocol()))
					&& u.getHost().equalsIgnoreCase(req.getServerName());
		} catch (MalformedURLException e) {
			return false;
		}
	}

	/**
	 * Returns an encoded URL to redirect to.  This includes the logical name of the application and a
	 * random number to defeat caching.
	 * @param inurl	the input URL
	 * @param session	the MappingSession object
	 * @param req		the original request object 
	 */
	public static String getEncodedURL(String inurl, MappingSession session, HttpServletRequest req)
	{
		StringBuffer url = new StringBuffer(inurl);
		getEncodedURL(url,session,req);
		return url.toString();
	}

	/**
	 * Appends the logical name of the application and a random number to defeat caching to the URL,
	 * and prefixes the context path if it is missing.
	 * @param url	the input URL
	 * @param session	the MappingSession object
	 * @param req		the original request object 
	 */
	public static void getEncodedURL(StringBuffer url, MappingSession session, HttpServletRequest req)
	{
		// Uses "&" when the URL already has a query string, so "map.jsp?a=1" becomes
		// "map.jsp?a=1&refresh=...".
		if ( url.toString().indexOf("?") != -1 )
			url.append("&");
		else
			url.append("?");
		url.append("refresh=");
		// The random long may be negative, as in refresh=-42; it only needs to differ between
		// redirects.
		url.append(m_rnd.nextLong());
        
	    if ( req.getParameter(TagBean.PARAMETER_KEY_NAME) != null ) {
	        url.append("&");
	        url.append(TagBean.PARAMETER_KEY_NAME);
	        url.append("=");
	        url.append(req.getParameter(TagBean.PARAMETER_KEY_NAME));
	    }
        
		url.append("&");
		url.append("appname");
		url.append("=");
		url.append(session.getAppName());
        
		// the web container may or may not have automatically added the context
		// path.  let's see what's here before anything else
        String temp = url.toString();
        if ( !temp.startsWith(req.getContextPath()) && !temp.toLowerCase().startsWith("http") )
            if ( temp.startsWith("/") )
                url.insert(0,req.getContextPath());
            else
                url.insert(0,req.getContextPath() + "/");
	}
}
