// Stand-in for the map engine's geoset writer: a geoset is written in the stand-in's map-definition format.
package com.zalberio.mapj;

import com.zalberio.xmlprot.XMLUtils;
import com.zalberio.xmlprot.mxtj.MapPersistenceComposer;

import java.io.OutputStream;

/**
 * Writes a MapJ as a geoset, which MapJ.loadGeoset reads back.
 */
public class GeosetComposer {

    private MapJ m_mapj;
    private OutputStream m_out;

    public GeosetComposer(MapJ mapj, OutputStream out) {
        m_mapj = mapj;
        m_out = out;
    }

    public void writeGeoset() throws Exception {
        new MapPersistenceComposer(m_mapj).toStream(m_out, XMLUtils.getXmlEncoding(), true);
    }
}
