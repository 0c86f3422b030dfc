// Stand-in for the map engine's map-definition writer: composes a MapJ into the MapDefinition XML that MapJ.loadMapDefinition reads.
package com.zalberio.xmlprot.mxtj;

import com.zalberio.mapj.Layers;
import com.zalberio.mapj.MapJ;
import com.zalberio.util.DoubleRect;

import java.io.File;

import org.jdom.Element;

/**
 * The map definition of a MapJ (format: see MapJ). With a directory, layer file
 * paths below that directory are written relative to it.
 */
public class MapPersistenceComposer extends JDOMComposer {

    private MapJ m_mapj;
    private String m_dir;

    public MapPersistenceComposer(MapJ mapj) {
        this(mapj, null);
    }

    public MapPersistenceComposer(MapJ mapj, String dir) {
        m_mapj = mapj;
        m_dir = dir;
    }

    public Element build() throws Exception {
        Element root = new Element("MapDefinition");
        root.setAttribute("DisplayCoordSys", MapJ.getSrsName(m_mapj.getDisplayCoordSys()));
        root.setAttribute("DistanceUnits", m_mapj.getDistanceUnits());
        DoubleRect b = m_mapj.getBounds();
        Element bounds = new Element("Bounds");
        bounds.setAttribute("srsName", MapJ.getSrsName(m_mapj.getNumericCoordSys()));
        bounds.setAttribute("MinX", String.valueOf(b.xmin));
        bounds.setAttribute("MinY", String.valueOf(b.ymin));
        bounds.setAttribute("MaxX", String.valueOf(b.xmax));
        bounds.setAttribute("MaxY", String.valueOf(b.ymax));
        root.addContent(bounds);
        Layers layers = m_mapj.getLayers();
        for (int i = 0; i < layers.size(); i++) {
            Element layer = layers.get(i).toXML();
            Element file = layer.getChild("File");
            if (m_dir != null && file != null && file.getAttributeValue("Path") != null) {
                file.setAttribute("Path", relativePath(file.getAttributeValue("Path")));
            }
            root.addContent(layer);
        }
        return root;
    }

    /**
     * @return the path relative to the composer's directory when it lies below it, else the path
     */
    private String relativePath(String path) {
        File dir = new File(m_dir).getAbsoluteFile();
        File file = new File(path).getAbsoluteFile();
        String rel = dir.toURI().relativize(file.toURI()).getPath();
        return new File(rel).isAbsolute() ? path : rel;
    }
}
