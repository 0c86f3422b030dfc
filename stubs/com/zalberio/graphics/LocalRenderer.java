// Stand-in for the map engine's renderer: paints the background and each layer's points within the requested bounds.
package com.zalberio.graphics;

import com.zalberio.coordsys.CoordSysFactory;
import com.zalberio.coordsys.CoordTransform;
import com.zalberio.dp.TableDescHelper;
import com.zalberio.util.DoublePoint;
import com.zalberio.xmlprot.mxtj.DataProviderFactory;
import com.zalberio.xmlprot.mxtj.ImageRequestHelper;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TooManyListenersException;

import org.jdom.Element;

/**
 * Renders a MapImageRequest (or the envelope holding it) onto a Graphics2D:
 * <pre>
 * &lt;MapImageRequest&gt;
 *   &lt;MapImageResponseConstraints ImageFormat="image/png" Width="400" Height="300" BackgroundColor="#FFFFFF" Transparency="1"/&gt;
 *   &lt;Bounds srsName="EPSG:4326" MinX="-125" MinY="24" MaxX="-66" MaxY="50"/&gt;
 *   &lt;MapDefinitionLayer Name="cities"&gt; Connection, Table (see DataProviderFactory), &lt;Style Fill="#FF0000" Size="4"/&gt; &lt;/MapDefinitionLayer&gt;*
 * &lt;/MapImageRequest&gt;
 * </pre>
 * The background is filled with the background colour at the requested opacity; each row of
 * a layer's table becomes a filled square of Size pixels in the Fill colour, its point
 * transformed from the table's srsName into that of the Bounds and mapped onto the
 * Graphics2D's clip (or, without one, the requested size).
 */
public class LocalRenderer {

    private final Graphics2D graphics;
    private RenderListener listener;
    private volatile boolean interrupted;

    public LocalRenderer(Graphics2D graphics) {
        this.graphics = graphics;
    }

    /**
     * The stand-in resolves nothing relative to the invoking URL.
     */
    public void setInvokingUrl(String url) {
    }

    /**
     * The stand-in draws no overlay images, so there are none to defer.
     */
    public void setDeferOverlayImages(boolean defer) {
    }

    public List getOverlayImages() {
        return new ArrayList();
    }

    /**
     * Adds the one listener a renderer takes.
     */
    public void addRenderListener(RenderListener l) throws TooManyListenersException {
        if (listener != null) {
            throw new TooManyListenersException();
        }
        listener = l;
    }

    /**
     * Stops the rendering before its next layer.
     */
    public void interrupt() {
        interrupted = true;
    }

    public void render(Element envelope) throws Exception {
        Element request = "MapImageRequest".equals(envelope.getName()) ? envelope : envelope.getChild("MapImageRequest");
        if (request == null) {
            throw new Exception("MapImageRequest required");
        }
        ImageRequestHelper helper = new ImageRequestHelper(request);
        Rectangle pixels = getPixelBounds(helper);
        Element bounds = request.getChild("Bounds");
        if (bounds == null) {
            throw new Exception("Bounds required");
        }
        double minX = Double.parseDouble(bounds.getAttributeValue("MinX"));
        double minY = Double.parseDouble(bounds.getAttributeValue("MinY"));
        double maxX = Double.parseDouble(bounds.getAttributeValue("MaxX"));
        double maxY = Double.parseDouble(bounds.getAttributeValue("MaxY"));
        String srsName = bounds.getAttributeValue("srsName");

        Color bg = helper.getBackgroundColor();
        fillBackground(new Color(bg.getRed(), bg.getGreen(), bg.getBlue(),
            (int) Math.round(helper.getTransparency() * 255)), pixels);

        RenderEvent event = new RenderEvent(this);
        if (listener != null) {
            listener.begin(event);
        }
        long lastUpdate = System.currentTimeMillis();
        for (Iterator it = request.getChildren("MapDefinitionLayer").iterator(); it.hasNext() && !interrupted;) {
            Element layer = (Element) it.next();
            TableDescHelper desc = DataProviderFactory.getHandler(layer.getChild("Connection")).createTableDescHelper(layer);
            List points = DataProviderFactory.create(layer, null).getPoints(desc);
            CoordTransform transform = null;
            if (desc.getSrsName() != null && srsName != null && !desc.getSrsName().equalsIgnoreCase(srsName)) {
                transform = new CoordTransform(CoordSysFactory.createCoordSys(desc.getSrsName()),
                    CoordSysFactory.createCoordSys(srsName));
            }
            Element style = layer.getChild("Style");
            String fill = style == null ? null : style.getAttributeValue("Fill");
            String size = style == null ? null : style.getAttributeValue("Size");
            Color color = Color.decode(fill == null ? "#000000" : fill);
            int side = Integer.parseInt(size == null ? "4" : size);
            for (Iterator p = points.iterator(); p.hasNext();) {
                DoublePoint point = (DoublePoint) p.next();
                if (transform != null) {
                    transform.forward(point);
                }
                drawPoint(pixels.x + (point.x - minX) / (maxX - minX) * pixels.width,
                    pixels.y + (maxY - point.y) / (maxY - minY) * pixels.height, side, color);
            }
            if (listener != null && System.currentTimeMillis() - lastUpdate >= listener.getNotificationRate()) {
                listener.update(event);
                lastUpdate = System.currentTimeMillis();
            }
        }
        if (listener != null) {
            listener.end(event);
        }
    }

    /**
     * The pixel area the bounds map onto: the clip, or else the requested size.
     */
    protected Rectangle getPixelBounds(ImageRequestHelper helper) {
        Rectangle clip = graphics.getClipBounds();
        return clip != null ? clip : new Rectangle(0, 0, helper.getImageWidth(), helper.getImageHeight());
    }

    protected void fillBackground(Color color, Rectangle area) {
        Composite composite = graphics.getComposite();
        graphics.setComposite(AlphaComposite.Src);
        graphics.setColor(color);
        graphics.fill(area);
        graphics.setComposite(composite);
    }

    /**
     * Draws a filled square of the given side centred on the pixel position.
     */
    protected void drawPoint(double x, double y, int side, Color color) {
        graphics.setColor(color);
        graphics.fillRect((int) Math.round(x - side / 2.0), (int) Math.round(y - side / 2.0), side, side);
    }
}
