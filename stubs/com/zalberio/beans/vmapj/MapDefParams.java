// Stand-in for the map bean's map definition reference: a container and a map name.
package com.zalberio.beans.vmapj;

import com.zalberio.mapdefcontainer.MapDefContainer;

/**
 * Names a map definition in a container. Equal when container and name are equal.
 */
public class MapDefParams {

    private MapDefContainer container;
    private String mapName;

    public MapDefParams(MapDefContainer container, String mapName) {
        this.container = container;
        this.mapName = mapName;
    }

    public String getMapName() {
        return mapName;
    }

    public MapDefContainer getMapDefContainer() {
        return container;
    }

    public boolean equals(Object o) {
        if (!(o instanceof MapDefParams)) {
            return false;
        }
        MapDefParams p = (MapDefParams)o;
        return same(container, p.container) && same(mapName, p.mapName);
    }

    public int hashCode() {
        return (container == null ? 0 : container.hashCode()) + (mapName == null ? 0 : mapName.hashCode());
    }

    private static boolean same(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
