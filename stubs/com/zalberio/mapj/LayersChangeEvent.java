// Stand-in for the map engine's layer event: its source is the MapJ whose layers changed.
package com.zalberio.mapj;

import java.util.EventObject;

/**
 * A change of the layers of a MapJ. Names: MapDefLoaded (a whole map definition
 * was read), LayerAdded, LayerRemoved, LayersRemoved.
 */
public class LayersChangeEvent extends EventObject {

    public static final String MAPDEF_LOADED = "MapDefLoaded";
    public static final String LAYER_ADDED = "LayerAdded";
    public static final String LAYER_REMOVED = "LayerRemoved";
    public static final String LAYERS_REMOVED = "LayersRemoved";

    private String m_eventName;

    public LayersChangeEvent(Object source, String eventName) {
        super(source);
        m_eventName = eventName;
    }

    public String getEventName() {
        return m_eventName;
    }
}
