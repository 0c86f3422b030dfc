/*
 * Client panel that fills its whole area with a named-resources explorer and registers for both
 * the MapXtreme and the named-resource services.
 */
package com.zalberio.mjm.client.namedres;

import com.zalberio.jndi.namedres.explorer.ExplorerModel;
import com.zalberio.jndi.namedres.explorer.ExplorerPanel;
import com.zalberio.mjm.MJMServiceType;
import com.zalberio.mjm.client.ClientPanel;

import java.awt.BorderLayout;
import java.util.ResourceBundle;

/** Named resources browser panel.
  */
  
public class NamedResourcesPanel extends ClientPanel
	{
	private static final ResourceBundle resources = ResourceBundle.getBundle( "com.zalberio.mjm.MJMStrings" );

	public NamedResourcesPanel()
		{
		super
			( resources.getString( "panel.namedres.title" )
			, MJMServiceType.MAPXTREME | MJMServiceType.NAMED_RESOURCE
			, ((Integer) resources.getObject( "panel.namedres.title.mnemonic" )).intValue() );
		
		setLayout( new BorderLayout() );
		add( new ExplorerPanel( new ExplorerModel(), true, false, true ), BorderLayout.CENTER );
		}

	public void finishInitializing()
		{
		}
	}
