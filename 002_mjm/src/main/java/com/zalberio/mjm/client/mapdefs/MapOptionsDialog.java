/*
 * Shows a modal form with a map's zoom, center, display coordinate system (as an srs name) and
 * distance units, and writes back the values the user changed. showOptions loads the fields from
 * the MapJ and blocks in setVisible until actionPerformed hides the dialog, then returns the flag
 * that actionPerformed set. Every field is parsed and any new coordinate system is built before
 * the first setter runs, so input that fails at those steps leaves the map as it was and keeps the
 * dialog open.
 */
package com.zalberio.mjm.client.mapdefs;

import com.zalberio.beans.util.OKCancelPanel;
import com.zalberio.coordsys.CoordSys;
import com.zalberio.coordsys.CoordSysFactory;
import com.zalberio.mapj.MapJ;
import com.zalberio.util.ControlsUtil;
import com.zalberio.util.DoublePoint;
import com.zalberio.xmlprot.csys.CoordSysXMLCreator;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;
import java.util.TooManyListenersException;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Modal dialog for the options of a map: zoom, center, display coordinate
 * system (by srs name, e.g. EPSG:4326) and distance units.
 */
public class MapOptionsDialog extends JDialog implements ActionListener
{
  private static final ResourceBundle resources = ResourceBundle.getBundle("com.zalberio.mjm.MJMStrings");

  Frame owner;
  MapJ mapJ;
  /**
   * Set by actionPerformed when OK writes at least one value; each showOptions call resets it and
   * returns it.
   */
  boolean changed = false;

  JTextField zoomField = new JTextField(12);
  JTextField centerXField = new JTextField(12);
  JTextField centerYField = new JTextField(12);
  JTextField coordSysField = new JTextField(12);
  JTextField unitsField = new JTextField(12);
  OKCancelPanel buttonsPanel = new OKCancelPanel();

  public MapOptionsDialog(Frame owner)
  {
    super(owner, resources.getString("dialog.map_options.title"), true);
    this.owner = owner;

    JPanel fields = new JPanel(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.insets = new Insets(5, 10, 5, 10);
    gbc.anchor = GridBagConstraints.WEST;
    addRow(fields, gbc, resources.getString("panel.mapdefs.statusbar.label.zoom"), zoomField);
    addRow(fields, gbc, resources.getString("Center") + "X", centerXField);
    addRow(fields, gbc, resources.getString("Center") + "Y", centerYField);
    addRow(fields, gbc, resources.getString("dialog.map_options.label.coordsys"), coordSysField);
    addRow(fields, gbc, resources.getString("dialog.map_options.label.units"), unitsField);
    getContentPane().add(fields, BorderLayout.CENTER);
    getContentPane().add(buttonsPanel, BorderLayout.SOUTH);

    zoomField.setName("zoom");
    centerXField.setName("centerX");
    centerYField.setName("centerY");
    coordSysField.setName("coordsys");
    unitsField.setName("units");
    // If the panel throws here, the stack trace is printed and the dialog is still built and
    // packed.
    try
    {
      buttonsPanel.addActionListener(this);
    }
    catch (TooManyListenersException ex)
    {
      ex.printStackTrace();
    }
    pack();
  }

  /**
   * The label takes one cell and the field takes the rest of the row, so each call adds one row
   * below the last; the caller's insets and anchor stay in the shared constraints.
   */
  private void addRow(JPanel panel, GridBagConstraints gbc, String label, JTextField field)
  {
    gbc.gridwidth = 1;
    panel.add(new JLabel(label), gbc);
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    panel.add(field, gbc);
  }

  /**
   * Shows the options of the map and applies them when OK is pressed.
   * @return true if OK changed the map
   */
  public boolean showOptions(MapJ mapJ)
  {
    this.mapJ = mapJ;
    changed = false;
    DoublePoint center = mapJ.getCenter();
    zoomField.setText(String.valueOf(mapJ.getZoom()));
    centerXField.setText(String.valueOf(center.x));
    centerYField.setText(String.valueOf(center.y));
    // actionPerformed compares the field against this same srs name, so a field left untouched
    // never causes a new coordinate system to be built.
    coordSysField.setText(CoordSysXMLCreator.constructSrsName(mapJ.getDisplayCoordSys()));
    unitsField.setText(mapJ.getDistanceUnits());

    ControlsUtil.centerComponentOnOwner(owner, this);
    setVisible(true);
    return changed;
  }

  /**
   * OK applies the values that differ from the map's; a value that can't be
   * used is reported and the dialog stays open.
   */
  public void actionPerformed(ActionEvent evt)
  {
    // Any other command, such as Cancel's, skips this block and only hides the dialog, leaving the
    // map unchanged.
    if ("ok".equals(evt.getActionCommand()))
    {
      try
      {
        double zoom = Double.parseDouble(zoomField.getText().trim());
        DoublePoint center = new DoublePoint(Double.parseDouble(centerXField.getText().trim()),
                                             Double.parseDouble(centerYField.getText().trim()));
        String srsName = coordSysField.getText().trim();
        String units = unitsField.getText().trim();
        CoordSys coordSys = null;
        // Only a changed name is turned into a CoordSys; for example, leaving EPSG:4326 as it was
        // keeps coordSys null, so setDisplayCoordSys is skipped.
        if (!srsName.equals(CoordSysXMLCreator.constructSrsName(mapJ.getDisplayCoordSys())))
        {
          coordSys = CoordSysFactory.createCoordSys(srsName);
        }

        // This is read before the display coordinate system is replaced, so the typed center is
        // compared with the center as it stood before this OK.
        DoublePoint oldCenter = mapJ.getCenter();
        if (coordSys != null)
        {
          mapJ.setDisplayCoordSys(coordSys);
          changed = true;
        }
        if (!units.equals(mapJ.getDistanceUnits()))
        {
          mapJ.setDistanceUnits(units);
          changed = true;
        }
        if (center.x != oldCenter.x || center.y != oldCenter.y)
        {
          mapJ.setCenter(center);
          changed = true;
        }
        // The comparison is between doubles, so typing 1000 where the map showed 1000.0 parses to
        // the same value and counts as no change.
        if (zoom != mapJ.getZoom())
        {
          mapJ.setZoom(zoom);
          changed = true;
        }
      }
      catch (Exception ex)
      {
        // A NumberFormatException from an empty or non-numeric field, or an error from building
        // the coordinate system, lands here; the return skips setVisible(false).
        JOptionPane.showMessageDialog(this, ex.toString(),
            resources.getString("dialog.map_options.title"), JOptionPane.ERROR_MESSAGE);
        return;
      }
    }
    setVisible(false);
  }
}
