package com.zalberio.jsptags.mapxtreme;

import com.zalberio.coordsys.CoordSys;
import com.zalberio.jsptags.TagBean;
import com.zalberio.jsptags.util.MappingSession;
import com.zalberio.jsptags.util.ServerProperties;
import com.zalberio.util.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Bean for supporting the changing of the current display projection.
 *
 *
 * 
 */
public class ProjectionBean implements TagBean {
	/** ParameterKey for this bean, "projectionbean" */
	public static final String PARAMETER_KEY = "projectionbean";

	/** category parameter key */
	public static final String PARAMETER_CATEGORY = "category";
	
	/** the projection string sent in by the form */
	public static final String PARAMETER_PROJECTION = "projection";
	
	/** was this a projection change */
	public static final String PARAMETER_CHANGEPROJECTION = "changeProjection";
	
	/** current projection category */
	public static final String SESSION_CATEGORY = "projection.category";
	
	/** signals complete */
	public static final String SESSION_COMPLETE = PARAMETER_KEY + ".complete";
	
	// member variables
	private ServerProperties m_ServerProperties = null;	

	/**
	 * Creates a new ProjectionBean object.
	 */
	public ProjectionBean() {
	}

	/**
	 * Processes any relevant requests and reports back if a render is required.
	 * the following parameters are handled:
	 * 		-a projection change  
	 * 		-a category change
	 * 
	 * @param mappingSession  the mapping session
	 * @param req  the servlet request for this operation
	 * @param resp  the servlet response for this operation
	 * @return true if a render is required, false otherwise
	 */
	public boolean process( 
			MappingSession mappingSession, 
			HttpServletRequest req, 
			HttpServletResponse resp) {

		// Image buttons submit their name with ".x" and ".y" suffixes, so either form of the
		// change parameter marks a projection change.
		if (req.getParameter(PARAMETER_CHANGEPROJECTION) != null || req.getParameter(PARAMETER_CHANGEPROJECTION + ".x") != null) {
			try {
				// If the projection parameter is absent, prj is null and the indexOf below throws;
				// the catch logs it and the finally still sets the complete flag.
				String prj = req.getParameter(PARAMETER_PROJECTION);
				
				// replace single quotes with double quotes
				int idx = 0;
				// Each single quote becomes a double quote before parsing. For "a'b'c", idx moves
				// 0 to 1, then 2 to 3, and the result is a"b"c. Stepping idx past each swap keeps
				// the scan moving forward.
				while (prj.indexOf("'", idx) != -1) {
					idx = prj.indexOf("'", idx);
					prj = prj.substring(0, idx) + "\"" + prj.substring(idx + 1, prj.length());
					idx++;
				}
				mappingSession.getMapJ().setDisplayCoordSys(CoordSys.createFromPRJ(prj));
			} catch (Exception e) {
				Logger.log(e, Logger.LOG_LEVEL_ERROR);
			} finally {
				// Set even when parsing fails, so the tag still treats the change as finished and
				// can close its dialog.
				mappingSession.setAttribute(SESSION_COMPLETE, new Boolean(true));
			}
		} else if (req.getParameter(PARAMETER_CATEGORY) != null) {
			// A non-numeric category value throws NumberFormatException here, because nothing in
			// this branch catches it.
			mappingSession.setAttribute(SESSION_CATEGORY, new Integer(req.getParameter(PARAMETER_CATEGORY)));
		}	
		
		// no render is required
		return false;
	}


	/**
	 * Sets the ServerProperties for this bean.
	 *
	 * @param serverProperties The new ServerProperties value
	 */
	public void setServerProperties( ServerProperties serverProperties ) {
		this.m_ServerProperties = serverProperties;
	}


	/**
	 * gets the parameter key for this tag bean
	 * should return the lower case version of the
	 * bean name.
	 *
	 * @return the parameter key
	 */
	public String getParameterKey() {
		return PARAMETER_KEY;
	}
}
