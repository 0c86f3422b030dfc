/*
 * Swing action that opens the about dialog over an owner window. Its tooltip and small icon are
 * set when the action is built. The dialog title and application name come from the MJMStrings
 * bundle unless the three-argument constructor supplies them.
 */
package com.zalberio.mjm.client.mapdefs;

import com.zalberio.graphics.image.ImageUtil;

import java.awt.Image;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

public class AboutAction extends AbstractAction
{
	/**
	 * getString throws MissingResourceException for an absent key. These are static initializers,
	 * so such a failure surfaces when the class is first loaded, not when the action fires.
	 */
	private static final ResourceBundle m_rb = ResourceBundle.getBundle("com.zalberio.mjm.MJMStrings");
	private static final String ABOUT_DESCRIPTION = m_rb.getString("About");
	private static final String DIALOG_TITLE = m_rb.getString("client.title.about");
	private static final String APPLICATION = m_rb.getString("client.title");
	
	String m_dialogTitle = null;
	String m_appName = null;
	Window m_win;
		
	public AboutAction(Window owner)
	{
		
		this(owner, DIALOG_TITLE, APPLICATION);
	}
	
	public AboutAction(Window owner, String dialogTitle, String appName)
	{
		super();
		m_win = owner;
    putValue(SHORT_DESCRIPTION, ABOUT_DESCRIPTION);
    // The image path is resolved through ImageUtil relative to this class.
    Image i = ImageUtil.getImage("/images/about.gif", getClass());
    putValue(SMALL_ICON, new ImageIcon(i));
    	
		m_dialogTitle = dialogTitle;
		m_appName = appName;
	}
	
  public void actionPerformed(ActionEvent e) {
		// The dialog shows itself in its constructor. Being modal, this call blocks until the
		// dialog is hidden; it is then disposed.
		new AboutMJM(m_win, m_dialogTitle, m_appName).dispose();
  }
	
}
