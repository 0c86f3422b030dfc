package com.zalberio.jsptags.mapxtreme;

import com.zalberio.coordsys.CoordSys;
import com.zalberio.jsptags.MITag;
import com.zalberio.mjm.MJMServiceType;
import com.zalberio.util.FileUtilities;
import com.zalberio.util.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.servlet.jsp.JspException;

/**
 * Tag for drawing a projection manager
 *
 *
 * 
 */
public class ProjectionTag extends MITag {
	/** default value for the dialog field */
	public static final boolean DEFAULT_DIALOG = false;
	
	/** name of the file to read */
	public static final String PRJ_FILE = "micsys.txt";
	
	/** name of form when rendered */
	public static final String PARAMETER_FORMNAME = "projectionform";

	/**
	 * A flat list shared by all tag instances, holding pairs of entries: an even index holds a
	 * category name and the next odd index holds that category's Vector of PRJ strings. It is
	 * filled once, on first use, and published only once it is read.
	 */
	private static volatile Vector m_categories = null;
	private boolean m_dialog = DEFAULT_DIALOG;
	
	/**
	 * Creates a new <code>ProjectionTag</code> instance.
	 *
	 */
	public ProjectionTag() {
	}
	
	/**
	 * Dialog property
	 * @param dialog boolean
	 */
	public void setDialog( boolean dialog ) {
		m_dialog = dialog;
	}
	
	/**
	 * Release any resources still held.
	 *
	 */
	public void release() {
		super.release();
		m_dialog = DEFAULT_DIALOG;
	}

	/**
	 * Start tag handler.
	 *
	 * @return an <code>int</code> value
	 * @exception JspException if an error occurs
	 */
	public int doStartTag() throws JspException {
		// The null check is made outside the synchronized loader, so two first requests may both
		// read the file; each sees only a list that was read completely.
		if (m_categories == null)
			readPRJFile();
		
		// The complete flag is consumed once. Only in dialog mode does it close the dialog and
		// skip the form; otherwise the form renders as usual.
		if (getMappingSession().getAttribute(ProjectionBean.SESSION_COMPLETE) != null && (Boolean)getMappingSession().getAttribute(ProjectionBean.SESSION_COMPLETE)) {
			getMappingSession().removeAttribute(ProjectionBean.SESSION_COMPLETE);		
			if (m_dialog) {
				try {
					this.closeDialog();
				} catch (IOException ioe) {
					Logger.log(ioe, Logger.LOG_LEVEL_ERROR);
				}
				return SKIP_BODY;
			}
		}
		
		try {
			getJspWriter().print("<form " + 
				"name='" + PARAMETER_FORMNAME + "' " + 
				"target='_self' " + 
				"action='" + getEncodedHandlerURL() + "'>" +
				getRequiredFieldsAsHTML(ProjectionBean.PARAMETER_KEY)
			);
		} catch (IOException e) {
			Logger.log(e, Logger.LOG_LEVEL_ERROR);
		}
		// Both indexes default to the first category and its first member when nothing matches.
		int category = 0;
		int memberIdx = 0;
		
		if (getMappingSession().getAttribute(ProjectionBean.SESSION_CATEGORY) == null) {
			// try to select based on the current display projection
			String curPRJ = getMappingSession().getMapJ().getDisplayCoordSys().createMapBasicString();
			Vector categoryMembers;
			
			// loop through each category and determine if there is a match
search:		for (int i = 1; i < m_categories.size(); i += 2) {
				categoryMembers = (Vector)m_categories.elementAt(i);
				for (int ii = 0; ii < categoryMembers.size(); ii++) {
					try {
						// The display projection and each candidate are compared through their
						// MapBasic strings, so two PRJ texts that describe the same system can
						// match.
						if (CoordSys.createFromPRJ((String)categoryMembers.elementAt(ii)).createMapBasicString().equals(curPRJ)) {
							category = i - 1;
							memberIdx = ii;
							break search;							
						}
					} catch (Exception e) {}	// this should never happen cause we did this already
				}			
			}
		} else {
			// A category chosen explicitly by the user is used once and then removed, so the next
			// request matches against the display projection again.
			category = ((Integer)getMappingSession().getAttribute(ProjectionBean.SESSION_CATEGORY)).intValue();
			getMappingSession().removeAttribute(ProjectionBean.SESSION_CATEGORY);
		}
		
		
		getPageContext().setAttribute("categories", m_categories);
		// category must be an even index. An odd or out-of-range value from the request picks the
		// wrong entry or throws.
		getPageContext().setAttribute("categoryMembers", m_categories.elementAt(category + 1));
		getPageContext().setAttribute("categoryName", m_categories.elementAt(category));
		getPageContext().setAttribute("categoryIndex", new Integer(category));
		getPageContext().setAttribute("categoryMembersIndex", new Integer(memberIdx));
		
		return EVAL_BODY_INCLUDE;
	}

	/**
	 * End tag handler.
	 *
	 * @return an <code>int</code> value
	 * @exception JspException if an error occurs
	 */
	public int doEndTag() throws JspException {
		try {
			getJspWriter().print("</form>");
		} catch (IOException e) {
			Logger.log(e, Logger.LOG_LEVEL_ERROR);
		}

		// The tag resets its own state here so a pooled instance starts the next use with the
		// default dialog setting.
		release();
		return EVAL_PAGE;
	}

	/**
	 * Get the names of the beans this tag depends
	 * on to perform its function.
	 *
	 * @return an array containing the full class names of the depended of beans
	 */
	public String[] getBeans() {
		String[] s = { 
			"com.zalberio.jsptags.mapxtreme.ProjectionBean"
		};
		return s;
	}

	/**
	 * Get the services that this tag requires.
	 *
	 * @return the set of required services
	 */
	public int getRequiredServices() {
		return MJMServiceType.MAPXTREME;
	}

	/**
	 * Get the context this tag can operate in.
	 *
	 * @return the allowed context
	 */
	public int getAllowedContext() {
		return CONTEXT_NONE;
	}


	/**
	 * reads the PRJFILE into memory 
	 */
	public static synchronized void readPRJFile() {
		// The list is filled here and replaces the shared one only at the end, so other requests
		// never see it half read. A missing file throws and leaves the shared list as it was.
		Vector categories = new Vector();
		
		try {
			
			String line = null;			
			BufferedReader prjFile = null;
			InputStream in = FileUtilities.getFileAsStream(PRJ_FILE);
			
			if (in == null) {
				throw new NullPointerException("Unable to locate " + PRJ_FILE + " on the classpath.");
			} else {
				prjFile = new BufferedReader(new InputStreamReader(in));
				String strPrevCategoryName = "";
				String strCategoryName = "";
				int lineCount = 0;
				Vector vCategoryMembers = new Vector();
				
				while ((line = prjFile.readLine()) != null) {
					// Lines without a double quote, such as blanks, are skipped. Both category
					// headers and PRJ entries must contain one.
					if (line.indexOf("\"") == -1) continue;
					// is this a category?
					if (line.indexOf("---") != -1) {
						// The previous category is stored only if it has at least one valid
						// member; a category whose entries all failed to parse is dropped.
						if (lineCount > 0 && vCategoryMembers.size() > 0) {
							categories.add(strCategoryName);
							categories.add(vCategoryMembers);
							
							vCategoryMembers = new Vector();
						}
						
						// The name is the text between the first and last "---" markers, minus one
						// character before the closing marker. For example, "\"---Foo ---\"" gives
						// "Foo".
						strCategoryName = line.substring(line.indexOf("---") + 3, line.lastIndexOf("---") - 1);
						lineCount++;
					} else {
						try {
							// test it to ensure that we have a valid prj
							CoordSys.createFromPRJ(line);
							vCategoryMembers.add(line);
						} catch (Exception e) {
							// this would happen if we tried to load a prj
							// that MapJ doesn't have support for
						}
						lineCount++;
					}
				}
				
				// This flushes the last category, which has no header after it to trigger a save.
				if (vCategoryMembers.size() > 0 ) {
					categories.add(strCategoryName);
					categories.add(vCategoryMembers);
				}
				prjFile.close();
				
			}			
		} catch (IOException ioe) {
			Logger.log(ioe, Logger.LOG_LEVEL_ERROR);
		}
		m_categories = categories;
	}
}
