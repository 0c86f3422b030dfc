// Stand-in for the map engine's feature layer: its points come inline or from a text file of x,y lines.
package com.zalberio.mapj;

import com.zalberio.util.DoublePoint;
import com.zalberio.util.DoubleRect;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.jdom.Element;

/**
 * A layer of features. Its element may carry <code>&lt;Point X=".." Y=".."/&gt;</code>
 * children and a <code>&lt;File Path=".."/&gt;</code> naming a text file with one
 * "x,y" pair a line; both are in the map's numeric coordinate system. A
 * <code>&lt;Bounds MinX MinY MaxX MaxY/&gt;</code> child, when given, is the layer's extent.
 * Layers read over JDBC (Connection, Table) are drawn by the renderer only.
 */
public class DataLayer extends AbstractLayer {

    public DataLayer(Element definition) {
        super(definition);
    }

    /**
     * A layer over a data file.
     */
    public DataLayer(String name, String filePath) {
        super(new Element(ELEMENT_NAME));
        setName(name);
        m_definition.addContent(new Element("File").setAttribute("Path", filePath));
    }

    /**
     * @return the path of the layer's data file, or null
     */
    public String getFilePath() {
        Element file = m_definition.getChild("File");
        return (file == null) ? null : file.getAttributeValue("Path");
    }

    public void setFilePath(String filePath) {
        Element file = m_definition.getChild("File");
        if (file == null) {
            file = new Element("File");
            m_definition.addContent(file);
        }
        file.setAttribute("Path", filePath);
    }

    /**
     * @return the layer's points (DoublePoint): the inline ones, then those of its
     * data file when that file can be read here
     */
    public List getPoints() {
        List points = new ArrayList();
        for (Iterator it = m_definition.getChildren("Point").iterator(); it.hasNext();) {
            Element p = (Element) it.next();
            try {
                points.add(new DoublePoint(Double.parseDouble(p.getAttributeValue("X")),
                                           Double.parseDouble(p.getAttributeValue("Y"))));
            } catch (RuntimeException e) {
                // a point without numbers is skipped
            }
        }
        String path = getFilePath();
        if (path != null && new File(path).canRead()) {
            try {
                readPoints(new File(path), points);
            } catch (IOException e) {
                MXJLog.getLog().warn("Cannot read layer file " + path, e);
            }
        }
        return points;
    }

    private static void readPoints(File file, List points) throws IOException {
        BufferedReader in = new BufferedReader(new FileReader(file));
        try {
            String line;
            while ((line = in.readLine()) != null) {
                StringTokenizer st = new StringTokenizer(line, " ,;\t");
                if (st.countTokens() < 2) {
                    continue;
                }
                try {
                    double x = Double.parseDouble(st.nextToken());
                    double y = Double.parseDouble(st.nextToken());
                    points.add(new DoublePoint(x, y));
                } catch (NumberFormatException e) {
                    // a header or other text line
                }
            }
        } finally {
            in.close();
        }
    }

    /**
     * @return the layer's Bounds element, else the extent of its points with a margin,
     * else null
     */
    public DoubleRect getBounds() {
        Element b = m_definition.getChild("Bounds");
        if (b != null) {
            return new DoubleRect(Double.parseDouble(b.getAttributeValue("MinX")),
                                  Double.parseDouble(b.getAttributeValue("MinY")),
                                  Double.parseDouble(b.getAttributeValue("MaxX")),
                                  Double.parseDouble(b.getAttributeValue("MaxY")));
        }
        List points = getPoints();
        if (points.isEmpty()) {
            return null;
        }
        DoublePoint first = (DoublePoint) points.get(0);
        DoubleRect r = new DoubleRect(first.x, first.y, first.x, first.y);
        for (Iterator it = points.iterator(); it.hasNext();) {
            DoublePoint p = (DoublePoint) it.next();
            r.xmin = Math.min(r.xmin, p.x);
            r.ymin = Math.min(r.ymin, p.y);
            r.xmax = Math.max(r.xmax, p.x);
            r.ymax = Math.max(r.ymax, p.y);
        }
        // a margin of a twentieth (half a unit for a single point) keeps edge points in view
        double dx = (r.width() == 0) ? 0.5 : r.width() / 20;
        double dy = (r.height() == 0) ? 0.5 : r.height() / 20;
        return new DoubleRect(r.xmin - dx, r.ymin - dy, r.xmax + dx, r.ymax + dy);
    }
}
