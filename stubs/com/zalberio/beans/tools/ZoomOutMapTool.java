// Stand-in for the map beans' zoom-out tool: a left click centres the map there and doubles the zoom.
package com.zalberio.beans.tools;

import com.zalberio.mapj.MapJ;

import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * Zoom out from the clicked point.
 */
public class ZoomOutMapTool extends MapTool {

    public ZoomOutMapTool() {
        super("Zoom Out", "/images/zoomout.gif");
    }

    public void mouseClicked(MouseEvent e) {
        if (SwingUtilities.isLeftMouseButton(e)) {
            MapJ mapj = getVisualMapJ().getMapJ();
            mapj.setCenter(toNumeric(e));
            mapj.setZoom(mapj.getZoom() * 2);
        }
    }
}
