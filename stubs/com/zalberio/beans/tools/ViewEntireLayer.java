// Stand-in for the map beans' view-entire-layer action: sets the map bounds to those of its last layer.
package com.zalberio.beans.tools;

import com.zalberio.beans.vmapj.VisualMapJ;
import com.zalberio.mapj.DataLayer;
import com.zalberio.mapj.Layers;
import com.zalberio.mapj.MapJ;
import com.zalberio.util.DoubleRect;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Shows the whole of the map's last (top) layer.
 */
public class ViewEntireLayer extends AbstractAction {

    private VisualMapJ m_vmapj;

    public ViewEntireLayer() {
        putValue(SHORT_DESCRIPTION, "View Entire Layer");
        putValue(SMALL_ICON, IconFactory.create("/images/viewentire.gif", getClass()));
    }

    public void setVisualMapJ(VisualMapJ vmapj) {
        m_vmapj = vmapj;
    }

    public void actionPerformed(ActionEvent e) {
        if (m_vmapj == null) {
            return;
        }
        MapJ mapj = m_vmapj.getMapJ();
        Layers layers = mapj.getLayers();
        if (layers.size() > 0 && layers.get(layers.size() - 1) instanceof DataLayer) {
            DoubleRect bounds = ((DataLayer) layers.get(layers.size() - 1)).getBounds();
            if (bounds != null) {
                mapj.setBounds(bounds);
            }
        }
    }
}
