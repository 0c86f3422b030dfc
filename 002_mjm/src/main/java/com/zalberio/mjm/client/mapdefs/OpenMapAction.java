/*
 * Loads a map definition or geoset chosen in the shared MapSaveDialog into the map view's MapJ.
 * The constructor asks the dispatcher once for the MapXtreme service URL, and the first action
 * fetches the preferred directory from map preferences to seed the dialog. Files in a file
 * container are fetched through a LoadFileRequest, while other containers are handed straight to
 * MapJ. A successful load stores the name in the dialog for later saves and moves the map to the
 * front of the recent maps list.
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
import com.zalberio.mjm.util.ResourceFile;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;

public class OpenMapAction extends AbstractAction
{
  private static final ResourceBundle resources = ResourceBundle.getBundle("com.zalberio.mjm.MJMStrings");
  private MJMRequestDispatcher dispatcher = MJMRequestDispatcher.getDispatcher();
  private MapSaveDialog dialog;
  private VisualMapJ mapView;
  private String serverUrl;

  /**
   * Set after the first action whether or not a directory was found, so preferences are requested
   * once; later calls pass a null container to showLoad.
   */
  boolean containerInitialized = false;

  public OpenMapAction(MapSaveDialog dialog, VisualMapJ mapView)
  {
    super();
    putValue(SMALL_ICON, IconFactory.create("/images/open.gif",
                                        getClass()));
    putValue(SHORT_DESCRIPTION, resources.getString("panel.mapdefs.load.description"));
    this.dialog = dialog;
    this.mapView = mapView;

    try
    {
      // If this request fails, serverUrl stays null, which later makes map definitions load from
      // realPath instead of from the fetched stream.
      serverUrl = ((FetchServiceResponse)dispatcher.sendRequest(new FetchServiceRequest(MJMServiceType.MAPXTREME)))
          .getService().getURL();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public void actionPerformed(ActionEvent e)
  {
    // set the load directory the first time the load dialog is used
    FileMapDefContainer container = null;
    if (!containerInitialized)
    {
      String directory = null;
      try
      {
        MapPreferencesResponse response = (MapPreferencesResponse)dispatcher.sendRequest(new MapPreferencesRequest());
        directory = response.getDirectory();
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }
      if (directory != null)
      {
        container = new FileMapDefContainer(directory);
      }
      containerInitialized = true;
    }


    if (dialog.showLoad(container))
    {
      String mapName = dialog.getMapName();
      MapDefContainer selectedContainer = dialog.getMapDefContainer();
      try
      {
        // if the container is a file container, we use the response stream
        if (selectedContainer instanceof FileMapDefContainer)
        {
          FileMapDefContainer fileContainer = (FileMapDefContainer)selectedContainer;
          File mapDef = new File(fileContainer.getDirectory(), mapName);
          String realPath = mapDef.getPath();
          LoadFileResponse fileResponse = (LoadFileResponse)dispatcher.sendRequest(new LoadFileRequest(realPath));

          // Names ending in .gst in any case, such as WORLD.GST, are read as geosets; every other
          // name is read as a map definition.
          if (mapName.toLowerCase().endsWith(".gst"))
          {
            mapView.getMapJ().loadGeoset(fileResponse.getInputStream(),
                                         ResourceFile.getServerPath(mapDef.getParent()),
                                         serverUrl);
          }
          else
          {
            // Without a service URL, MapJ opens the file by path and the fetched response stream
            // goes unused.
            if (serverUrl == null)
            {
              mapView.getMapJ().loadMapDefinition(realPath);
            }
            else
            {
              mapView.getMapJ().loadMapDefinition(fileResponse.getInputStream());
            }
          }
        }
        else
        {
          mapView.getMapJ().loadMapDefinition(selectedContainer, mapName);
        }
        // Storing the name lets a later prompt-once Save in SaveMapAction write back to this file
        // without showing the dialog.
        dialog.setSaveName(mapName);
        // RecentMapsManager records only file containers, and sends no server update when the map
        // is already first in the list.
        RecentMapsManager.addMap(new MapDefParams(selectedContainer, mapName));
        mapView.repaint();
      }
      catch (Exception ex)
      {
        // Any failure, including one from updating the recent list, is shown and printed.
        javax.swing.JOptionPane.showMessageDialog(null, resources.getString("panel.mapdefs.load_title") + "\n" + ex.getMessage(),
          resources.getString("wizard.appbuilder.error.title"), javax.swing.JOptionPane.ERROR_MESSAGE);
        ex.printStackTrace();
      }
    }
  }
}
