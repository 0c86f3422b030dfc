// Stand-in for the map bean's zoom display: a label showing the MapJ zoom, updated on each zoom event.
package com.zalberio.beans.vmapj;

import com.zalberio.coordsys.CoordSys;
import com.zalberio.mapj.MapJ;

import java.awt.FlowLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.NumberFormat;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Shows the zoom (the map width) of a VisualMapJ in the units of its numeric
 * coordinate system.
 */
public class ZoomPanel extends JPanel implements PropertyChangeListener {

    private JLabel m_value = new JLabel();
    private VisualMapJ m_vmapj;

    /**
     * @param showLabel show a "Zoom:" caption before the value
     */
    public ZoomPanel(boolean showLabel) {
        super(new FlowLayout(FlowLayout.LEFT, 8, 2));
        if (showLabel) {
            add(new JLabel("Zoom:"));
        }
        add(m_value);
    }

    public void setVisualMapJ(VisualMapJ vmapj) {
        if (m_vmapj != null) {
            m_vmapj.removePropertyChangeListener(this);
        }
        m_vmapj = vmapj;
        vmapj.addPropertyChangeListener(this);
    }

    public void clear() {
        m_value.setText("");
    }

    public void propertyChange(PropertyChangeEvent e) {
        if ("zoom".equalsIgnoreCase(e.getPropertyName())) {
            MapJ mapj = m_vmapj.getMapJ();
            CoordSys cs = mapj.getNumericCoordSys();
            NumberFormat nf = NumberFormat.getNumberInstance();
            nf.setMaximumFractionDigits(2);
            String unit = cs.isLongLat() ? cs.getAngularUnit().getAbbreviation() : cs.getLinearUnit().getAbbreviation();
            m_value.setText(nf.format(mapj.getZoom()) + " " + unit);
        }
    }
}
