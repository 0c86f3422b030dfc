// Stand-in for the layer control's node of a feature layer.
package com.zalberio.beans.layercontrol;

import com.zalberio.mapj.AbstractLayer;

/**
 * A layer of features (a DataLayer) in the LayerControl.
 */
public class FeatureLayerNode extends LayerControlNode {

    public FeatureLayerNode(AbstractLayer layer) {
        super(layer);
    }
}
