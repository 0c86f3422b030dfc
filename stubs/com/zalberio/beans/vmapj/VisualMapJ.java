// Stand-in for the map view bean: paints the points of a MapJ's layers, hands mouse events to the current map tool and re-fires the map's property events.
package com.zalberio.beans.vmapj;

import com.zalberio.beans.tools.MapTool;
import com.zalberio.mapj.AbstractLayer;
import com.zalberio.mapj.DataLayer;
import com.zalberio.mapj.Layers;
import com.zalberio.mapj.LayersChangeEvent;
import com.zalberio.mapj.LayersChangeListener;
import com.zalberio.mapj.MapJ;
import com.zalberio.util.DoublePoint;
import com.zalberio.util.DoubleRect;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.NumberFormat;
import java.util.Iterator;

import javax.swing.JPanel;

/**
 * A view of one MapJ. It is rendered locally whatever the RendererParams say: each
 * layer's points are drawn as small squares, one colour a layer. After every change
 * of the map it fires the map's PropertyChangeEvents (<code>center</code>,
 * <code>zoom</code>, <code>displaycoordsys</code>, <code>units</code>) as its own.
 */
public class VisualMapJ extends JPanel {

    private static final Color[] LAYER_COLORS = {
        Color.red, Color.blue, new Color(0, 128, 0), Color.magenta, Color.orange, Color.darkGray
    };
    private static final int POINT_SIZE = 5;

    private MapJ m_mapj = new MapJ();
    private RendererParams m_rendererParams = new RendererParams(null, "image/gif");
    private MapTool m_tool;

    public VisualMapJ() {
        m_mapj.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                firePropertyChange(e.getPropertyName(), e.getOldValue(), e.getNewValue());
                repaint();
            }
        });
        m_mapj.addLayersChangeListener(new LayersChangeListener() {
            public void layersChange(LayersChangeEvent e) {
                repaint();
            }
        });
        ToolForwarder forwarder = new ToolForwarder();
        addMouseListener(forwarder);
        addMouseMotionListener(forwarder);
    }

    public MapJ getMapJ() {
        return m_mapj;
    }

    public RendererParams getRendererParams() {
        return m_rendererParams;
    }

    public void setRendererParams(RendererParams params) {
        m_rendererParams = params;
        repaint();
    }

    public void setShowToolTips(boolean show) {
        setToolTipText(show ? "" : null);
    }

    /**
     * @return the map coordinates under the mouse
     */
    public String getToolTipText(MouseEvent e) {
        DoublePoint p = toNumeric(e.getX(), e.getY());
        NumberFormat nf = NumberFormat.getNumberInstance();
        nf.setMaximumFractionDigits(3);
        return nf.format(p.x) + ", " + nf.format(p.y);
    }

    /**
     * Makes the tool the one that receives the view's mouse events.
     */
    public void setMapTool(MapTool tool) {
        m_tool = tool;
    }

    /**
     * @return the map point, in the numeric coordinate system, under the given pixel
     */
    public DoublePoint toNumeric(int x, int y) {
        syncDeviceBounds();
        return m_mapj.transformScreenToNumeric(new DoublePoint(x, y));
    }

    private void syncDeviceBounds() {
        if (getWidth() > 0 && getHeight() > 0) {
            m_mapj.setDeviceBounds(new DoubleRect(0, 0, getWidth(), getHeight()));
        }
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        syncDeviceBounds();
        Layers layers = m_mapj.getLayers();
        for (int i = 0; i < layers.size(); i++) {
            AbstractLayer layer = layers.get(i);
            if (!(layer instanceof DataLayer)) {
                continue;
            }
            g.setColor(LAYER_COLORS[i % LAYER_COLORS.length]);
            for (Iterator it = ((DataLayer) layer).getPoints().iterator(); it.hasNext();) {
                DoublePoint p = m_mapj.transformNumericToScreen((DoublePoint) it.next());
                g.fillRect((int) Math.round(p.x) - POINT_SIZE / 2, (int) Math.round(p.y) - POINT_SIZE / 2,
                           POINT_SIZE, POINT_SIZE);
            }
        }
    }

    /**
     * Hands the view's mouse events to the current tool.
     */
    private class ToolForwarder implements MouseListener, MouseMotionListener {
        public void mouseClicked(MouseEvent e) {
            if (m_tool != null) m_tool.mouseClicked(e);
        }
        public void mousePressed(MouseEvent e) {
            if (m_tool != null) m_tool.mousePressed(e);
        }
        public void mouseReleased(MouseEvent e) {
            if (m_tool != null) m_tool.mouseReleased(e);
        }
        public void mouseEntered(MouseEvent e) {
            if (m_tool != null) m_tool.mouseEntered(e);
        }
        public void mouseExited(MouseEvent e) {
            if (m_tool != null) m_tool.mouseExited(e);
        }
        public void mouseDragged(MouseEvent e) {
            if (m_tool != null) m_tool.mouseDragged(e);
        }
        public void mouseMoved(MouseEvent e) {
            if (m_tool != null) m_tool.mouseMoved(e);
        }
    }
}
