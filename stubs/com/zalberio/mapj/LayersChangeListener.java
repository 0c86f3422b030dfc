// Stand-in for the map engine's layer listener: told of every change to a MapJ's layers.
package com.zalberio.mapj;

import java.util.EventListener;

/**
 * Listens for layers added to, removed from or loaded into a MapJ.
 */
public interface LayersChangeListener extends EventListener {

    void layersChange(LayersChangeEvent e);
}
