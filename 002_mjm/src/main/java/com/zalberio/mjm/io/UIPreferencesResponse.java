package com.zalberio.mjm.io;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * UIPreferencesResponse
 * The response corresponding to the UIPreferencesRequest.
 * Stores the MJMClient-specific UI Preferences: the attribute showLogin,
 * which describes whether a login dialog should be displayed or not,
 * and the attribute useEnvinsaUI, which describes whether the Envinsa-customized UI is used.
 * {@code <ui-preferences showLogin="true|false" useEnvinsaUI="true|false"/>}.
 */
public class UIPreferencesResponse extends MJMResponseImpl implements MJMDataIO
{
	/** the XML tag name */
	public static final String TAG_PREFS = "ui-preferences";

	/** the attribute name representing whether to show the login dialog or not. */
	public static final String ATTR_SHOW_LOGIN = "showLogin";

	/** the attribute name representing whether to use the Envinsa-customized UI. */
	public static final String ATTR_USE_ENVINSA = "useEnvinsaUI";

	/** whether or not to show the login dialog. **/
	private boolean showLogin = false;

	/** whether or not to use the Envinsa-customized UI. **/
	private boolean useEnvinsaUI = false;

	public UIPreferencesResponse()
	{
	}

	public UIPreferencesResponse(boolean showLogin, boolean useEnvinsaUI)
	{
		this();
		setShowLogin(showLogin);
		setUseEnvinsaUI(useEnvinsaUI);
	}

	/**
	 * whether or not to show the login dialog.
	 */
	public boolean isShowLogin()
	{
		return showLogin;
	}

	/**
	 * set whether or not to show the login dialog.
	 */
	public void setShowLogin(boolean showLogin)
	{
      this.showLogin = showLogin;
	}

	/**
   	 * whether or not to use the Envinsa-customized UI.
	 */
	public boolean isUseEnvinsaUI()
	{
		return useEnvinsaUI;
	}

	/**
	 * set whether or not to use the Envinsa-customized UI.
	 */
	public void setUseEnvinsaUI(boolean useEnvinsaUI)
	{
         this.useEnvinsaUI = useEnvinsaUI;
	}

	/**
	 * Returns a data element representing the data in this object ---
	 * whether or not to show the login dialog and whether to use the Envinsa-customized UI.
	 */
	public Element writeData() throws JDOMException
    {
        Element data = new Element("data");

		Element prefs = new Element(TAG_PREFS);

		// set the attribute
		prefs.setAttribute("showLogin", String.valueOf(isShowLogin()));
		prefs.setAttribute("useEnvinsaUI", String.valueOf(isUseEnvinsaUI()));

		// add it to the list of things to return
		data.addContent(prefs);

		// and return the result.
		return(data);
    }

	/**
	 * Takes the data from the <code>element</code>,
	 * Should be the element returned by writeData().
	 */
	public void readData(Element data) throws JDOMException
    {
    	// get the data and start looking for our elements.
		Element prefs = data.getChild(TAG_PREFS);

		// Any missing or unreadable value falls back to false.
		boolean showLogin = false;
		boolean useEnvinsaUI = false;

		try
		{
			// if the attribute exists, then read it.
			showLogin = Boolean.valueOf(prefs.getAttributeValue(ATTR_SHOW_LOGIN)).booleanValue();
		} catch (Exception e)
		{
			// otherwise, we won't show the dialog
			showLogin = false;
		}

		try
		{
			// if the attribute exists, then read it.
			useEnvinsaUI = Boolean.valueOf(prefs.getAttributeValue(ATTR_USE_ENVINSA)).booleanValue();
		} catch (Exception e)
		{
			// otherwise, we won't use the Envinsa-customized UI
			useEnvinsaUI = false;
		}

		// Store in instance variables.
		setShowLogin(showLogin);
		setUseEnvinsaUI(useEnvinsaUI);
	}

}
