/*
 * Builds a titled panel whose center holds a named resources explorer wrapping a default resources
 * panel; the title, mnemonic and service mask come from the shared string bundle.
 */
package com.zalberio.mjm.client.namedres;

import com.zalberio.jndi.namedres.explorer.DefaultResourcesPanel;
import com.zalberio.jndi.namedres.explorer.NamedResourcesExplorerPanel;
import com.zalberio.mjm.MJMServiceType;
import com.zalberio.mjm.client.MJMPanel;

import java.awt.BorderLayout;
import java.util.ResourceBundle;

/**
 * Panel hosting the named resources explorer
 */
public class NamedResourcesPanel extends MJMPanel
{  
	private static final ResourceBundle m_rb = 
		ResourceBundle.getBundle("com.zalberio.mjm.MJMStrings");
	
	/**
	 * constructor
	 */
	public NamedResourcesPanel()
	{    
		// The mnemonic must be stored in the bundle as an Integer object for this cast to succeed;
		// the two service flags are OR'ed into one bitmask.
		super(m_rb.getString("panel.namedres.title"), MJMServiceType.MAPXTREME | MJMServiceType.NAMED_RESOURCE,
	    		((Integer)m_rb.getObject("panel.namedres.title.mnemonic")).intValue());
		setLayout(new BorderLayout());
	    // Placing it at CENTER of the BorderLayout makes the explorer fill the whole panel.
	    add( new NamedResourcesExplorerPanel( new DefaultResourcesPanel(), true, false, true ), BorderLayout.CENTER );
	}

        /** No further initialization is needed. */
	public void finishInitializing()
	{
		
	}
	
}
