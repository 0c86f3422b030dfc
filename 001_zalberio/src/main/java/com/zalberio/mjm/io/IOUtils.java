package com.zalberio.mjm.io;

import com.zalberio.beans.vmapj.MapDefParams;
import com.zalberio.mapdefcontainer.FileMapDefContainer;

import org.jdom.Element;

/**
 * Reads and writes the XML form of recent maps:
 * <code>&lt;recent-map name="N"&gt;&lt;container type="file" directory="D"/&gt;&lt;/recent-map&gt;</code>.
 * Only maps in a file container are recorded.
 */
class IOUtils implements IOTags {

    /**
     * @param params the recent map, in a file container
     * @return a new <code>recent-map</code> element
     */
    static Element composeRecentMap(MapDefParams params) {
        Element map = new Element(RECENT_MAP);
        map.setAttribute(NAME, params.getMapName());
        Element container = new Element(CONTAINER);
        container.setAttribute(TYPE, FILE);
        // The cast requires the map to live in a FileMapDefContainer; any other container throws
        // ClassCastException.
        container.setAttribute(DIRECTORY, ((FileMapDefContainer)params.getMapDefContainer()).getDirectory());
        map.addContent(container);
        return map;
    }

    /**
     * @param map a <code>recent-map</code> element
     * @return the recent map it describes
     */
    static MapDefParams resolveRecentMap(Element map) {
        // Every recent map is read back as a file container, and its type attribute is not
        // checked.
        Element container = map.getChild(CONTAINER);
        return new MapDefParams(new FileMapDefContainer(container.getAttributeValue(DIRECTORY)),
                                map.getAttributeValue(NAME));
    }
}
