package com.zalberio.jsptags;

import com.zalberio.jsptags.util.MappingSession;
import com.zalberio.jsptags.util.ServerProperties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The TagBean interface must be implemented by classes handling HTTP requests submitted by custom tags of the Custom Tag Library.
 * To add to the Tag Library, compile a class that implements this interface and place it in the CLASSPATH, then enter
 * its name in the Beans init parameter of the RequestHandler.
 */
public interface TagBean
{
    /** The bean framework version number */
	public final static int VERSION = 140;

	/** The name of the parameter that specifies the bean class to invoke */
	public final static String PARAMETER_KEY_NAME = "mapinfobean";

	/**
	 * The process method receives the HTTP request objects, plus the MappingSession object defining the application.
	 * Return true if the bean has handled the response itself; otherwise the RequestHandler redirects the client
	 * to the display URL.  The MappingSession object is saved in either case.
	 * @param session	the MappingSession object
	 * @param req	the HTTP request object
	 * @param resp	the HTTP response object
	 * @return	true if the response has been handled
	 */
	public boolean process(MappingSession session,HttpServletRequest req, HttpServletResponse resp);

    /** Stores a copy of the ServerProperties object */
    public void setServerProperties(ServerProperties s);
    
    /**
     * Returns the tag Bean's parameter key name.  This is the value to include in the &lt;mapinfobean&gt; HTML parameter to have a request processed
     * by this tag Bean.
     * @return	the tag Bean's parameter key name
     */
	public String getParameterKey();
}
