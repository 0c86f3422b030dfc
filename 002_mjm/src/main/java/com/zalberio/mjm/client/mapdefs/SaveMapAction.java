/*
 * Writes the map view's MapJ as a map definition or geoset in one of two modes: prompt-once (Save)
 * reuses the name held by MapSaveDialog and asks only when none is set, while prompt-always (Save
 * As) shows the dialog every time. A Save As instance needs setSaveAction called with the Save
 * instance before it runs, because it clears and restores that instance's enabled state. Both
 * modes start disabled and are enabled by layer-change and property-change events while the map
 * has layers. File containers are serialized here into a byte buffer and sent as a
 * SaveFileRequest; other containers save through MapJ.
 */
package com.zalberio.mjm.client.mapdefs;

import com.zalberio.beans.tools.IconFactory;
import com.zalberio.beans.vmapj.MapDefParams;
import com.zalberio.beans.vmapj.VisualMapJ;
import com.zalberio.mapdefcontainer.FileMapDefContainer;
import com.zalberio.mapdefcontainer.MapDefContainer;
import com.zalberio.mapj.GeosetComposer;
import com.zalberio.mapj.LayersChangeEvent;
import com.zalberio.mapj.LayersChangeListener;
import com.zalberio.mjm.io.MJMRequestDispatcher;
import com.zalberio.mjm.io.MapPreferencesRequest;
import com.zalberio.mjm.io.MapPreferencesResponse;
import com.zalberio.mjm.io.SaveFileRequest;
import com.zalberio.mjm.io.ServerInfoRequest;
import com.zalberio.mjm.io.ServerInfoResponse;
import com.zalberio.xmlprot.mxtj.JDOMComposer;
import com.zalberio.xmlprot.mxtj.MapPersistenceComposer;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

public class SaveMapAction extends AbstractAction
  implements LayersChangeListener, PropertyChangeListener
{
  public static final int SAVE_TYPE_PROMPT_ONCE = 0;
  public static final int SAVE_TYPE_PROMPT_ALWAYS = 1;
  
  private static final ResourceBundle resources = ResourceBundle.getBundle("com.zalberio.mjm.MJMStrings");
  private MJMRequestDispatcher dispatcher = MJMRequestDispatcher.getDispatcher();
  private MapSaveDialog dialog;
  private VisualMapJ mapView;
  /**
   * Preferred encoding from the server; stays null if the ServerInfoRequest fails, and is applied
   * to whichever container is selected.
   */
  private String encoding;
  private int saveType;

  /**
   * As in OpenMapAction, preferences are read on the first action only; humanReadable keeps that
   * value for all later saves.
   */
  boolean containerInitialized = false;
  boolean humanReadable = false;

  public SaveMapAction(MapSaveDialog dialog, VisualMapJ mapView, int saveType)
  {
    super();
    this.dialog = dialog;
    this.mapView = mapView;
    this.saveType = saveType;

    String iconFile = (saveType == SAVE_TYPE_PROMPT_ONCE ? "/images/save.gif" : "/images/saveas.gif");
    String toolTip = saveType == SAVE_TYPE_PROMPT_ONCE ?
        resources.getString("panel.mapdefs.save.description") :
        resources.getString("panel.mapdefs.saveas.description");
    putValue(SMALL_ICON, IconFactory.create(iconFile, getClass()));
    putValue(SHORT_DESCRIPTION, toolTip);

    try
    {
      encoding = ((ServerInfoResponse) dispatcher.sendRequest(new ServerInfoRequest()))
          .getPreferredEncoding();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }

    setEnabled(false);
  }

  private SaveMapAction saveAction;

  /**
   * When performing a save we need to know the associated save action
   * @param action the save action that is disabled after a "save as"
   */
  public void setSaveAction(SaveMapAction action)
  {
    saveAction = action;
  }

  public void actionPerformed(ActionEvent e)
  {
    // set the save directory the first time the save dialog is used
    FileMapDefContainer container = null;
    if (!containerInitialized)
    {
      String directory = null;
      try
      {
        MapPreferencesResponse response = (MapPreferencesResponse)dispatcher.sendRequest(new MapPreferencesRequest());
        directory = response.getDirectory();
        humanReadable = response.isHumanReadable();
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }
      if (directory != null)
      {
        container = new FileMapDefContainer(directory);
        container.setHumanReadable(humanReadable);
      }
      containerInitialized = true;
    }

    String mapName;
    if (saveType == SAVE_TYPE_PROMPT_ALWAYS)
    {
      // Save As suggests an empty name every time; cancelling returns before any enabled state
      // changes.
      if (!dialog.showSave("", container))
      {
        return;
      }
      // Save's enabled state marks unsaved changes, so it is cleared before writing and the catch
      // block enables it again on failure.
      saveAction.setEnabled(false);
      mapName = dialog.getMapName();
    }
    else
    {
      // A null or empty save name means the map has not been loaded or saved under a name yet, so
      // the dialog is shown once.
      mapName = dialog.getSaveName();

      if ((mapName == null) || (mapName.equals("")))
      {
        if (!dialog.showSave("", container))
        {
          return;
        }
        mapName = dialog.getMapName();
      }
      // Save disables itself before writing; a failed write enables it again.
      setEnabled(false);
    }

    MapDefContainer selectedContainer = dialog.getMapDefContainer();
    // Encoding and readability go on whichever container the dialog returns, not only the
    // preference-seeded one.
    selectedContainer.setEncoding(encoding);
    selectedContainer.setHumanReadable(humanReadable);
    try
    {
      // if the container is a file container, we do the save ourselves
      if (selectedContainer instanceof FileMapDefContainer)
      {
        FileMapDefContainer fileContainer = (FileMapDefContainer)selectedContainer;
        File mapDef = new File(fileContainer.getDirectory(), mapName);
        String realPath = mapDef.getPath();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (mapName.toLowerCase().endsWith(".gst"))
        {
          new GeosetComposer(mapView.getMapJ(), out).writeGeoset();
        }
        else
        {
          JDOMComposer composer = null;
          // With relative paths chosen, the composer also receives the save directory.
          if (dialog.isRelativePath())
          {
            composer = new MapPersistenceComposer(mapView.getMapJ(), fileContainer.getDirectory());
          }
          else
          {
            composer = new MapPersistenceComposer(mapView.getMapJ());
          }
          composer.toStream(out, encoding, humanReadable);
        }

        // The document is fully composed in memory first, so no request is sent if composing
        // throws.
        dispatcher.sendRequest(new SaveFileRequest(realPath, out.toByteArray()));
      }
      else
      {
        mapView.getMapJ().saveMapDefinition(selectedContainer, mapName);
      }
      dialog.setSaveName(mapName);
      // A map already at index 3 of the recent list moves to index 0 and the server copy is
      // updated; one already at index 0 is left alone.
      RecentMapsManager.addMap(new MapDefParams(selectedContainer, mapName));
    }
    catch (Exception ex)
    {
      String ls_name = resources.getString("panel.mapdefs.save.error.namedres");
      String ls_title = resources.getString("wizard.appbuilder.error.title");
      // The error dialog has no parent. The map is still unsaved, so Save is enabled again.
      javax.swing.JOptionPane.showMessageDialog(null, ls_name + "\n" + ex.getMessage(), ls_title, javax.swing.JOptionPane.ERROR_MESSAGE);
      ex.printStackTrace();
      ((saveType == SAVE_TYPE_PROMPT_ALWAYS) ? saveAction : this).setEnabled(true);
    }
  }

  /**
   * For example, 2 layers enables the action and 0 disables it; this also re-enables Save after a
   * successful save whenever layers change.
   */
  public void layersChange(LayersChangeEvent evt)
  {
    this.setEnabled(mapView.getMapJ().getLayers().size() > 0);
  }

  public void propertyChange(PropertyChangeEvent evt)
  {
    // we blindly get map layers, which doesn't generate a layerChange event
    // so just recheck here
    this.setEnabled(mapView.getMapJ().getLayers().size() > 0);
  }
}
