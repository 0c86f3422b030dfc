// Stand-in for the map engine's map object: layers, bounds, zoom, centre and coordinate systems, read and written as a MapDefinition XML document.
package com.zalberio.mapj;

import com.zalberio.coordsys.CoordSys;
import com.zalberio.coordsys.CoordSysFactory;
import com.zalberio.mapdefcontainer.FileMapDefContainer;
import com.zalberio.mapdefcontainer.MapDefContainer;
import com.zalberio.mapdefcontainer.NamedMapDefContainer;
import com.zalberio.util.DoublePoint;
import com.zalberio.util.DoubleRect;
import com.zalberio.xmlprot.XMLUtils;
import com.zalberio.xmlprot.csys.CoordSysXMLCreator;
import com.zalberio.xmlprot.mxtj.MapPersistenceComposer;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.Iterator;
import java.util.Vector;

import javax.naming.Context;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * A map: its layers, its bounds in the numeric coordinate system, the display
 * coordinate system, the distance units and the device (image) bounds.
 * Zoom is the width of the bounds and the centre is their centre.
 * <p>
 * The map-definition format, written by MapPersistenceComposer and GeosetComposer
 * and read by loadMapDefinition and loadGeoset:
 * <pre>
 * &lt;MapDefinition DisplayCoordSys="EPSG:4326" DistanceUnits="km"&gt;
 *   &lt;Bounds srsName="EPSG:4326" MinX=".." MinY=".." MaxX=".." MaxY=".."/&gt;
 *   &lt;MapDefinitionLayer Name=".."&gt;...&lt;/MapDefinitionLayer&gt;*
 * &lt;/MapDefinition&gt;
 * </pre>
 * Changes fire PropertyChangeEvents <code>center</code>, <code>zoom</code>,
 * <code>displaycoordsys</code> and <code>units</code>; layer changes fire
 * LayersChangeEvents, <code>MapDefLoaded</code> for a whole definition.
 */
public class MapJ implements Serializable {

    public static final String DEFAULT_SRS = "EPSG:4326";

    private Layers m_layers = new Layers(this);
    private DoubleRect m_bounds = new DoubleRect(-180.0, -90.0, 180.0, 90.0);
    private DoubleRect m_deviceBounds = new DoubleRect(0.0, 0.0, 640.0, 480.0);
    private CoordSys m_numericCoordSys = createCoordSys(DEFAULT_SRS);
    private CoordSys m_displayCoordSys = m_numericCoordSys;
    private String m_distanceUnits = "km";

    private transient Vector m_layersListeners;
    private transient PropertyChangeSupport m_changes;

    public MapJ() {
    }

    public Layers getLayers() {
        return m_layers;
    }

    public void addLayersChangeListener(LayersChangeListener l) {
        if (m_layersListeners == null) {
            m_layersListeners = new Vector();
        }
        m_layersListeners.addElement(l);
    }

    void fireLayersChange(String eventName) {
        if (m_layersListeners == null) {
            return;
        }
        LayersChangeEvent e = new LayersChangeEvent(this, eventName);
        Vector listeners = (Vector) m_layersListeners.clone();
        for (int i = 0; i < listeners.size(); i++) {
            ((LayersChangeListener) listeners.elementAt(i)).layersChange(e);
        }
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        if (m_changes == null) {
            m_changes = new PropertyChangeSupport(this);
        }
        m_changes.addPropertyChangeListener(l);
    }

    private void fire(String name, Object value) {
        if (m_changes != null) {
            m_changes.firePropertyChange(name, null, value);
        }
    }

    // --- view ---

    /**
     * @return a copy of the bounds, in the numeric coordinate system
     */
    public DoubleRect getBounds() {
        return new DoubleRect(m_bounds.xmin, m_bounds.ymin, m_bounds.xmax, m_bounds.ymax);
    }

    public void setBounds(DoubleRect bounds) {
        m_bounds = new DoubleRect(bounds.xmin, bounds.ymin, bounds.xmax, bounds.ymax);
        fire("center", getCenter());
        fire("zoom", new Double(getZoom()));
    }

    public double getZoom() {
        return m_bounds.width();
    }

    /**
     * Keeps the centre and the ratio of height to width.
     */
    public void setZoom(double zoom) {
        DoublePoint c = getCenter();
        double height = (m_bounds.width() == 0) ? zoom : m_bounds.height() * zoom / m_bounds.width();
        m_bounds = new DoubleRect(c.x - zoom / 2, c.y - height / 2, c.x + zoom / 2, c.y + height / 2);
        fire("zoom", new Double(zoom));
    }

    public DoublePoint getCenter() {
        return m_bounds.center();
    }

    public void setCenter(DoublePoint center) {
        double w = m_bounds.width();
        double h = m_bounds.height();
        m_bounds = new DoubleRect(center.x - w / 2, center.y - h / 2, center.x + w / 2, center.y + h / 2);
        fire("center", new DoublePoint(center));
    }

    public CoordSys getDisplayCoordSys() {
        return m_displayCoordSys;
    }

    public void setDisplayCoordSys(CoordSys coordSys) {
        m_displayCoordSys = coordSys;
        fire("displaycoordsys", coordSys);
    }

    public CoordSys getNumericCoordSys() {
        return m_numericCoordSys;
    }

    public String getDistanceUnits() {
        return m_distanceUnits;
    }

    public void setDistanceUnits(String units) {
        m_distanceUnits = units;
        fire("units", units);
    }

    public DoubleRect getDeviceBounds() {
        return new DoubleRect(m_deviceBounds.xmin, m_deviceBounds.ymin, m_deviceBounds.xmax, m_deviceBounds.ymax);
    }

    public void setDeviceBounds(DoubleRect deviceBounds) {
        m_deviceBounds = new DoubleRect(deviceBounds.xmin, deviceBounds.ymin, deviceBounds.xmax, deviceBounds.ymax);
    }

    /**
     * Device (pixel) point to numeric coordinates; device y grows downwards.
     */
    public DoublePoint transformScreenToNumeric(DoublePoint p) {
        DoubleRect d = m_deviceBounds;
        return new DoublePoint(m_bounds.xmin + (p.x - d.xmin) / d.width() * m_bounds.width(),
                               m_bounds.ymax - (p.y - d.ymin) / d.height() * m_bounds.height());
    }

    public DoublePoint transformNumericToScreen(DoublePoint p) {
        DoubleRect d = m_deviceBounds;
        return new DoublePoint(d.xmin + (p.x - m_bounds.xmin) / m_bounds.width() * d.width(),
                               d.ymin + (m_bounds.ymax - p.y) / m_bounds.height() * d.height());
    }

    // --- reading ---

    /**
     * @param path a file path or a URL
     */
    public void loadMapDefinition(String path) throws IOException {
        InputStream in = openPath(path);
        try {
            setMapDefinition(parse(in), baseDirectory(path));
        } finally {
            in.close();
        }
    }

    public void loadMapDefinition(InputStream in) throws IOException {
        setMapDefinition(parse(in), null);
    }

    /**
     * Reads the map from a file of a FileMapDefContainer, or from the context of a
     * NamedMapDefContainer.
     */
    public void loadMapDefinition(MapDefContainer container, String name) throws Exception {
        if (container instanceof FileMapDefContainer) {
            loadMapDefinition(new File(((FileMapDefContainer) container).getDirectory(), name).getPath());
        } else if (container instanceof NamedMapDefContainer) {
            Context ctx = ((NamedMapDefContainer) container).getContext();
            setMapDefinition(toElement(ctx.lookup(name)), null);
        } else {
            throw new IOException("Unsupported map definition container: " + container);
        }
    }

    /**
     * Reads a geoset: the stand-in's geosets are map definitions.
     * @param pathPrefix the directory relative layer files are found in
     */
    public void loadGeoset(InputStream in, String pathPrefix, String mxtjURL) throws IOException {
        setMapDefinition(parse(in), pathPrefix);
    }

    public void loadGeoset(String uri, String remoteMapPath, String mxtjURL) throws IOException {
        InputStream in = openPath(uri);
        try {
            setMapDefinition(parse(in), baseDirectory(uri));
        } finally {
            in.close();
        }
    }

    private static InputStream openPath(String path) throws IOException {
        if (path.indexOf("://") > 0 || path.startsWith("file:")) {
            return new URL(path).openStream();
        }
        return new FileInputStream(path);
    }

    private static String baseDirectory(String path) {
        if (path.startsWith("file:")) {
            path = path.substring(path.indexOf(':') + 1);
        } else if (path.indexOf("://") > 0) {
            return null;
        }
        return new File(path).getAbsoluteFile().getParent();
    }

    private static Element parse(InputStream in) throws IOException {
        try {
            return XMLUtils.createSAXBuilder(false).build(in).getRootElement();
        } catch (JDOMException e) {
            throw new IOException("Not a map definition: " + e.getMessage());
        }
    }

    /**
     * Turns what a naming context gives back into the MapDefinition element.
     */
    private static Element toElement(Object o) throws IOException {
        if (o instanceof Element) {
            return (Element) o;
        }
        if (o instanceof Document) {
            return ((Document) o).getRootElement();
        }
        if (o instanceof InputStream) {
            return parse((InputStream) o);
        }
        throw new IOException("Not a map definition: " + o);
    }

    /**
     * Replaces the map with the given MapDefinition element.
     * @param baseDir the directory relative layer file paths are resolved against, or null
     */
    private void setMapDefinition(Element root, String baseDir) throws IOException {
        if (!"MapDefinition".equals(root.getName())) {
            throw new IOException("Not a map definition: <" + root.getName() + ">");
        }
        Element b = root.getChild("Bounds");
        DoubleRect bounds = m_bounds;
        CoordSys numeric = m_numericCoordSys;
        CoordSys display;
        try {
            if (b != null) {
                numeric = createCoordSys(b.getAttributeValue("srsName", DEFAULT_SRS));
                bounds = new DoubleRect(Double.parseDouble(b.getAttributeValue("MinX")),
                                        Double.parseDouble(b.getAttributeValue("MinY")),
                                        Double.parseDouble(b.getAttributeValue("MaxX")),
                                        Double.parseDouble(b.getAttributeValue("MaxY")));
            }
            String srs = root.getAttributeValue("DisplayCoordSys");
            display = (srs == null) ? numeric : createCoordSys(srs);
        } catch (RuntimeException e) {
            throw new IOException("Bad map definition: " + e.getMessage());
        }
        Vector layers = new Vector();
        for (Iterator it = root.getChildren(AbstractLayer.ELEMENT_NAME).iterator(); it.hasNext();) {
            Element layer = (Element) ((Element) it.next()).clone();
            Element file = layer.getChild("File");
            if (file != null && baseDir != null && file.getAttributeValue("Path") != null
                && !new File(file.getAttributeValue("Path")).isAbsolute()) {
                file.setAttribute("Path", new File(baseDir, file.getAttributeValue("Path")).getPath());
            }
            layers.addElement(new DataLayer(layer));
        }
        m_bounds = bounds;
        m_numericCoordSys = numeric;
        m_displayCoordSys = display;
        m_distanceUnits = root.getAttributeValue("DistanceUnits", m_distanceUnits);
        m_layers.setAll(layers, LayersChangeEvent.MAPDEF_LOADED);
        fire("displaycoordsys", m_displayCoordSys);
        fire("units", m_distanceUnits);
        fire("center", getCenter());
        fire("zoom", new Double(getZoom()));
    }

    // --- writing ---

    /**
     * Writes the map into a file of a FileMapDefContainer, or binds its MapDefinition
     * element in the context of a NamedMapDefContainer.
     */
    public void saveMapDefinition(MapDefContainer container, String name) throws Exception {
        MapPersistenceComposer composer = new MapPersistenceComposer(this);
        if (container instanceof FileMapDefContainer) {
            String enc = container.getEncoding();
            OutputStream out = new FileOutputStream(new File(((FileMapDefContainer) container).getDirectory(), name));
            try {
                composer.toStream(out, (enc == null) ? XMLUtils.getXmlEncoding() : enc, container.isHumanReadable());
            } finally {
                out.close();
            }
        } else if (container instanceof NamedMapDefContainer) {
            ((NamedMapDefContainer) container).getContext().rebind(name, composer.build());
        } else {
            throw new IOException("Unsupported map definition container: " + container);
        }
    }

    /**
     * @return the srsName of a coordinate system, as written in the map definition
     */
    public static String getSrsName(CoordSys coordSys) {
        return CoordSysXMLCreator.constructSrsName(coordSys);
    }

    private static CoordSys createCoordSys(String srsName) {
        try {
            return CoordSysFactory.createCoordSys(srsName);
        } catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }
}
