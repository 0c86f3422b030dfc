/*
 * Action that shows the map preferences dialog. When the user saves a change of render mode or
 * MIME type, it updates the map's renderer parameters to match. For remote rendering the URL comes
 * from a service fetched through the request dispatcher; local rendering is expressed by a null
 * URL.
 */
package com.zalberio.mjm.client.mapdefs;

import com.zalberio.beans.tools.IconFactory;
import com.zalberio.beans.vmapj.RendererParams;
import com.zalberio.beans.vmapj.VisualMapJ;
import com.zalberio.mjm.MJMServiceType;
import com.zalberio.mjm.io.FetchServiceRequest;
import com.zalberio.mjm.io.FetchServiceResponse;
import com.zalberio.mjm.io.MJMRequestDispatcher;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;

public class PreferencesAction extends AbstractAction {
  
  private static final ResourceBundle strings = ResourceBundle.getBundle("com.zalberio.mjm.MJMStrings");

  private MJMMapPreferences preferences = null;
  private VisualMapJ map;
  private String title;

  public PreferencesAction(MJMMapPreferences prefs, VisualMapJ map) {

    putValue(SMALL_ICON, IconFactory.create("/images/preferences.gif", this.getClass()));
    putValue(SHORT_DESCRIPTION, strings.getString("panel.mapdefs.preferences.description"));

    preferences = prefs;
    this.map = map;
  }

  public void actionPerformed(ActionEvent event) {
	  // Captured before the dialog opens so the values can be compared after it closes.
	  boolean oldRemote = preferences.isRemote();
	  String oldMime = preferences.getMime();

    // Update the preferences fields with the values from
    // the saved preferences.

    if (preferences.showPreferences()) {

      // Don't update the renderer param unless we have to.

      if (oldRemote != preferences.isRemote() || !oldMime.equals(preferences.getMime())) {

        try {
          RendererParams rendererParams = map.getRendererParams();

          rendererParams.setMime(preferences.getMime());

          if (!preferences.isRemote()) {
            rendererParams.setURL(null);
          } else {
            FetchServiceRequest request = new FetchServiceRequest(MJMServiceType.MAPXTREME);
            FetchServiceResponse response =
              (FetchServiceResponse)MJMRequestDispatcher.getDispatcher().sendRequest(request);

            rendererParams.setURL(response.getService().getURL());
          }

          // The edited params object is set back on the map and the map is repainted so the new
          // renderer settings are used. Any failure is printed and swallowed.
          map.setRendererParams(rendererParams);
          map.repaint();
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    }
  }
}
