// Stand-in for the map beans' pan tool: dragging moves the map with the mouse.
package com.zalberio.beans.tools;

import com.zalberio.mapj.MapJ;
import com.zalberio.util.DoublePoint;

import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * Pans the map: the point pressed on is moved to where the mouse is released.
 */
public class PanMapTool extends MapTool {

    private DoublePoint m_start;

    public PanMapTool() {
        super("Pan", "/images/pan.gif");
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
        m_start = SwingUtilities.isLeftMouseButton(e) ? toNumeric(e) : null;
    }

    public void mouseReleased(MouseEvent e) {
        if (m_start == null) {
            return;
        }
        DoublePoint end = toNumeric(e);
        if (end.x != m_start.x || end.y != m_start.y) {
            MapJ mapj = getVisualMapJ().getMapJ();
            DoublePoint c = mapj.getCenter();
            mapj.setCenter(new DoublePoint(c.x - (end.x - m_start.x), c.y - (end.y - m_start.y)));
        }
        m_start = null;
    }
}
