// Stand-in for the map beans' zoom-in tool: a left click centres the map there and halves the zoom.
package com.zalberio.beans.tools;

import com.zalberio.mapj.MapJ;

import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * Zoom in on the clicked point.
 */
public class ZoomInMapTool2 extends MapTool {

    public ZoomInMapTool2() {
        super("Zoom In", "/images/zoomin.gif");
    }

    public void mouseClicked(MouseEvent e) {
        if (SwingUtilities.isLeftMouseButton(e)) {
            MapJ mapj = getVisualMapJ().getMapJ();
            mapj.setCenter(toNumeric(e));
            mapj.setZoom(mapj.getZoom() / 2);
        }
    }
}
