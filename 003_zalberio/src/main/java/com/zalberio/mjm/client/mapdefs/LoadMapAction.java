/*
 * Action behind the load-map button. At construction it asks the request dispatcher for the map
 * service URL. On each action it shows the map chooser and loads the chosen map definition into
 * the VisualMapJ's MapJ. If the load succeeds, the name becomes the chooser's save name, the map
 * is added to RecentMapsManager and the view repaints. Any exception is reported in an error
 * dialog.
 */
package com.zalberio.mjm.client.mapdefs;

import com.zalberio.beans.tools.IconFactory;
import com.zalberio.beans.vmapj.MapDefParams;
import com.zalberio.beans.vmapj.VisualMapJ;
import com.zalberio.mapdefcontainer.FileMapDefContainer;
import com.zalberio.mapdefcontainer.MapDefContainer;
import com.zalberio.mjm.MJMServiceType;
import com.zalberio.mjm.io.FetchServiceRequest;
import com.zalberio.mjm.io.FetchServiceResponse;
import com.zalberio.mjm.io.LoadFileRequest;
import com.zalberio.mjm.io.LoadFileResponse;
import com.zalberio.mjm.io.MJMRequestDispatcher;
import com.zalberio.mjm.io.MapPreferencesRequest;
import com.zalberio.mjm.io.MapPreferencesResponse;
import com.zalberio.mjm.util.MJMFile;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * @description Class to bundle up behavior when Load Map button is pushed
 */
public class LoadMapAction extends AbstractAction
{
	private static final ResourceBundle m_rb = ResourceBundle.getBundle("com.zalberio.mjm.MJMStrings");
	private MJMRequestDispatcher m_rd = MJMRequestDispatcher.getDispatcher();
	private MJMMapChooser m_chooser;
	private VisualMapJ m_vMapJ;
	private String m_mxtjURL;
	boolean m_bGotDefaultMapsDirectory = false;
	
	public LoadMapAction(MJMMapChooser chooser, VisualMapJ vmapj)
	{
		this.putValue(SMALL_ICON, IconFactory.create("/images/open.gif", this.getClass()));
		this.putValue(SHORT_DESCRIPTION, m_rb.getString("panel.mapdefs.load.description"));
		
		m_chooser = chooser;
		m_vMapJ = vmapj;

		// get the URL of the mxtj service
		try {
			// If this request fails, m_mxtjURL stays null, and actionPerformed then loads
			// non-geoset maps by path instead of from the response stream.
			m_mxtjURL = ((FetchServiceResponse)m_rd.sendRequest(new FetchServiceRequest(MJMServiceType.MAPXTREME))).getService().getURL();
		}
		catch (Exception e) {
			e.printStackTrace();
		}	
	}

	public void actionPerformed(ActionEvent evt)
	{
		FileMapDefContainer mc = null;

		// the default maps directory is only fetched on the first load
		if (!m_bGotDefaultMapsDirectory) {
			String directory = null;
			try {
				// A failed request leaves directory null, so the chooser is given a null
				// container, just as on every later call.
				directory = ((MapPreferencesResponse)m_rd.sendRequest(new MapPreferencesRequest())).getDirectory();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			if (directory != null)
				mc = new FileMapDefContainer(directory);	
			// The flag is set whether or not the request worked, so the directory lookup is never
			// retried.
			m_bGotDefaultMapsDirectory = true;
		}

		if (m_chooser.showLoad(mc) == true)
		{
			String mapName = m_chooser.getMapName();
			MapDefContainer container = m_chooser.getMapDefContainer();
			try
			{
				if (container instanceof FileMapDefContainer){
					FileMapDefContainer fcont = (FileMapDefContainer)container;
					// The path joins the container directory and the map name with the platform
					// separator. For example, "maps" and "world.gst" give maps/world.gst. The load
					// request is sent for every file container, although its stream is used in
					// only two of the three branches.
					File tmp = new File(fcont.getDirectory(), mapName);
					String url = tmp.getPath();

					LoadFileResponse resp = (LoadFileResponse)m_rd.sendRequest(new LoadFileRequest(url));

					// The test is case-insensitive, so "World.GST" also loads as a geoset.
					if (mapName.toLowerCase().endsWith(".gst")){

						// The geoset is read from the response stream, with a server-side path
						// prefix built from the file's parent directory.
						String pathPrefix = MJMFile.getServerPath(tmp.getParent());
						m_vMapJ.getMapJ().loadGeoset(resp.getInputStream(), pathPrefix, m_mxtjURL);
					}
					// could be MXJ or MXTJ
					else if (m_mxtjURL == null)
					{
						// Without a service URL, the definition is loaded from the path string
						// rather than the fetched stream.
						m_vMapJ.getMapJ().loadMapDefinition(url);
					}
					else
						m_vMapJ.getMapJ().loadMapDefinition(resp.getInputStream());
				}
				else
					// assume MXTJ
					m_vMapJ.getMapJ().loadMapDefinition(container, mapName);
				// These three steps run only when the load above threw nothing.
				m_chooser.setSaveName(mapName);
				RecentMapsManager.addMap(new MapDefParams(container, mapName));
				m_vMapJ.repaint();
				
			} catch (Exception e) {
				// The dialog text is the load title string, then a newline, then the exception
				// message.
				JOptionPane.showMessageDialog(null, m_rb.getString("panel.mapdefs.load_title") + "\n" + e.getMessage(),
					m_rb.getString("wizard.appbuilder.error.title"), JOptionPane.ERROR_MESSAGE);
				e.printStackTrace();
			}
		} 
	}
	
}
