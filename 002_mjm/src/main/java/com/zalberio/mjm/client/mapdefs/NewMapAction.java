/*
 * Toolbar action that starts a new map. It clears the chooser's map name and save name, removes
 * every layer from the displayed map, repaints it, and blanks the coordinate panel if one was
 * given.
 */
package com.zalberio.mjm.client.mapdefs;

import com.zalberio.beans.tools.IconFactory;
import com.zalberio.beans.vmapj.VisualMapJ;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;

public class NewMapAction extends AbstractAction {
  
  private static final ResourceBundle messages = ResourceBundle.getBundle("com.zalberio.mjm.MJMStrings");

  Frame owner;
  VisualMapJ map;
  CoordinatePanel coordinatePanel;
  MJMMapChooser dialog;

  public NewMapAction(Frame owner, MJMMapChooser dialog, VisualMapJ map, CoordinatePanel panel) {

    this.owner = owner;
    this.dialog = dialog;
    this.map = map;
    this.coordinatePanel = panel;

    this.putValue(AbstractAction.SMALL_ICON, IconFactory.create("/images/new.gif",this.getClass()));
    this.putValue(AbstractAction.SHORT_DESCRIPTION,messages.getString("panel.mapdefs.new.description"));
  }

  public void actionPerformed(ActionEvent e) {

    dialog.setMapName(null);
    dialog.setSaveName(null);
    map.getMapJ().getLayers().removeAll();

    // These clear off the map
    map.repaint();
    // The coordinate panel is optional; with null only the display reset is skipped.
    if (coordinatePanel != null)
      coordinatePanel.clearDisplay();
  }
}
