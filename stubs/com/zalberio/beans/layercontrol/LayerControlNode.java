// Stand-in for the layer control's tree node: one layer of the map as shown in the layer control.
package com.zalberio.beans.layercontrol;

import com.zalberio.mapj.AbstractLayer;

/**
 * A layer as listed by the LayerControl.
 */
public class LayerControlNode {

    private AbstractLayer m_layer;

    public LayerControlNode(AbstractLayer layer) {
        m_layer = layer;
    }

    public AbstractLayer getLayer() {
        return m_layer;
    }

    public String toString() {
        return m_layer.getName();
    }
}
