/*
 * Status-bar panel that shows a zoom readout and the map centre as formatted coordinates. It acts
 * as a property change listener. On a centre, display coordinate system or units change it
 * converts the centre from the map's numeric coordinate system to its display coordinate system
 * and rewrites the label. clearDisplay blanks both parts, as NewMapAction does after removing all
 * layers.
 */
package com.zalberio.mjm.client.mapdefs;

import com.zalberio.beans.vmapj.VisualMapJ;
import com.zalberio.beans.vmapj.ZoomPanel;
import com.zalberio.coordsys.CoordSys;
import com.zalberio.coordsys.CoordTransform;
import com.zalberio.mapj.MapJ;
import com.zalberio.util.DoublePoint;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.NumberFormat;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
   THis is a simple class for displaying the current location
   of the map.
*/

public class CoordinatePanel extends JPanel implements PropertyChangeListener {
  
  private static final ResourceBundle messages = ResourceBundle.getBundle("com.zalberio.mjm.MJMStrings");

  /**
   * This unit abbreviation is shown as the degree symbol instead, and so is a missing or empty
   * one.
   */
  private static final String degreeUnit = "deg";
  private static final String degreeSymbol = "\u00b0";

  ZoomPanel zoomPanel = null;

  JLabel coordinateLabel = new JLabel();
  VisualMapJ map;

  public CoordinatePanel(VisualMapJ m) {

    this.map = m;

    this.setLayout(new BorderLayout(0,0));

    JPanel topPanel = new JPanel( new FlowLayout(FlowLayout.LEFT, 0, 0) );
    zoomPanel = new ZoomPanel(true);
    zoomPanel.setBorder(BorderFactory.createEtchedBorder());
    zoomPanel.setVisualMapJ(map);
    zoomPanel.clear();
    topPanel.add(zoomPanel);

    JPanel cPanel = new JPanel( new FlowLayout(FlowLayout.LEFT, 8, 2) );
    cPanel.setBorder(BorderFactory.createEtchedBorder());
    cPanel.add(new JLabel(messages.getString("Center")));
    cPanel.add(coordinateLabel);
    topPanel.add(cPanel);

    this.add( topPanel, BorderLayout.WEST);

    JPanel extraPanel = new JPanel();
    extraPanel.setBorder(BorderFactory.createEtchedBorder());
    this.add( extraPanel, BorderLayout.CENTER);
  }

  /**
   * Property names are matched without regard to case; any other property is ignored and the label
   * keeps its last text.
   */
  public void propertyChange(PropertyChangeEvent evt) {

    String property = evt.getPropertyName();

    try {

      if ((property != null) &&
          (property.equalsIgnoreCase("center") || property.equalsIgnoreCase("displaycoordsys") ||
           property.equalsIgnoreCase("units"))) {

        MapJ mapj = map.getMapJ();
        // A new point is built because forward() below rewrites its argument in place, and the
        // transformed x and y are read from it afterwards.
        DoublePoint point = new DoublePoint(mapj.getCenter());
        CoordSys coordSys = mapj.getDisplayCoordSys();

        CoordTransform ct = new CoordTransform(mapj.getNumericCoordSys(), coordSys);

        ct.forward(point);

        NumberFormat numberFormat = NumberFormat.getNumberInstance();
        // One fraction digit with the default locale's grouping: an x of 1234.56 shows as 1,234.6
        // in an English locale.
        numberFormat.setMaximumFractionDigits(1);
        String xCoord = numberFormat.format(point.x);
        String yCoord = numberFormat.format(point.y);

        String unitsText;

        // Long/lat systems are measured in angular units and projected ones in linear units, so
        // the abbreviation comes from the matching unit.
        if (coordSys.isLongLat()) {
          unitsText = coordSys.getAngularUnit().getAbbreviation();
        } else {
          unitsText = coordSys.getLinearUnit().getAbbreviation();
        }

        // With degrees the text reads bundle left bracket, x, °, comma, y, °, bundle right
        // bracket, followed by one trailing space.
        if ((unitsText == null) || (unitsText.length() == 0)
            || unitsText.equalsIgnoreCase(degreeUnit)) {
          unitsText = degreeSymbol;
        }

        // Any exception while building the text clears the label below.
        coordinateLabel.setText(messages.getString("left_parand") + xCoord +
                                unitsText + ", " + yCoord + unitsText +
                                messages.getString("right_parand") + " ");
      }
    } catch (Exception e) {
      // On any failure the label is emptied rather than left showing a centre that may no longer
      // match the map.
      coordinateLabel.setText("");
      e.printStackTrace();
    }
  }

  public void clearDisplay() {
    zoomPanel.clear();
    coordinateLabel.setText("");
  }
}
