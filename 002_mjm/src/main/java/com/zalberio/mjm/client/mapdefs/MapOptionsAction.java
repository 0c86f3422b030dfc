/*
 * Toolbar and popup action that opens a map options dialog for the map view's MapJ and repaints
 * the view when the dialog reports a change. It starts disabled and follows layer-change events,
 * so it is enabled only while the map holds at least one layer.
 */
package com.zalberio.mjm.client.mapdefs;

import com.zalberio.beans.tools.IconFactory;
import com.zalberio.beans.vmapj.VisualMapJ;
import com.zalberio.mapj.LayersChangeEvent;
import com.zalberio.mapj.LayersChangeListener;
import com.zalberio.mapj.MapJ;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;

public class MapOptionsAction extends AbstractAction
  implements LayersChangeListener
{
  private static final ResourceBundle resources = ResourceBundle.getBundle("com.zalberio.mjm.MJMStrings");
  
  Frame frame;
  VisualMapJ mapView;
  MapOptionsDialog optionsDialog;

  public MapOptionsAction(Frame frame, VisualMapJ mapView)
  {
    this.frame = frame;
    this.mapView = mapView;
    putValue(SMALL_ICON, IconFactory.create("/images/mapoptions.gif",
                                        getClass()));
    putValue(SHORT_DESCRIPTION, resources.getString("panel.mapdefs.map_options.description"));
    setEnabled(false);
  }


  public void actionPerformed(ActionEvent e)
  {
    // The dialog is built on first use with the frame given at construction, then reused by every
    // later call.
    if (optionsDialog == null)
    {
      optionsDialog = new MapOptionsDialog(frame);
    }

    // Only a true result from showOptions triggers a repaint; false leaves the view as it is.
    if(optionsDialog.showOptions(mapView.getMapJ()))
    {
      mapView.repaint();
    }

  }

  public void layersChange(LayersChangeEvent evt)
  {
    MapJ mapJ = (MapJ)evt.getSource();
    setEnabled(mapJ.getLayers().size() > 0);
  }
}
