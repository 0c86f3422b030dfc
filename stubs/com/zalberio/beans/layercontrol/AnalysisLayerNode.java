// Stand-in for the layer control's node of an analysis layer; the stand-in engine makes no analysis layers.
package com.zalberio.beans.layercontrol;

import com.zalberio.mapj.AbstractLayer;

/**
 * An analysis layer in the LayerControl.
 */
public class AnalysisLayerNode extends LayerControlNode {

    public AnalysisLayerNode(AbstractLayer layer) {
        super(layer);
    }
}
