// Stand-in for the map engine's SVG renderer: the local renderer's drawing, written as SVG shapes.
package com.zalberio.graphics.svg;

import com.zalberio.graphics.LocalRenderer;
import com.zalberio.xmlprot.mxtj.ImageRequestHelper;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Renders a MapImageRequest as LocalRenderer does, into an SVG document of the requested
 * width and height: one rect for the background and one per feature.
 */
public class SVGRenderer extends LocalRenderer {

    private final StringBuffer shapes = new StringBuffer();
    private int width;
    private int height;

    public SVGRenderer() {
        super(null);
    }

    protected Rectangle getPixelBounds(ImageRequestHelper helper) {
        width = helper.getImageWidth();
        height = helper.getImageHeight();
        return new Rectangle(0, 0, width, height);
    }

    protected void fillBackground(Color color, Rectangle area) {
        shapes.append("<rect x=\"" + area.x + "\" y=\"" + area.y + "\" width=\"" + area.width + "\" height=\""
            + area.height + "\" fill=\"" + toHex(color) + "\" fill-opacity=\"" + color.getAlpha() / 255.0 + "\"/>\n");
    }

    protected void drawPoint(double x, double y, int side, Color color) {
        shapes.append("<rect x=\"" + (x - side / 2.0) + "\" y=\"" + (y - side / 2.0) + "\" width=\"" + side
            + "\" height=\"" + side + "\" fill=\"" + toHex(color) + "\"/>\n");
    }

    private static String toHex(Color c) {
        return "#" + Integer.toHexString(0x1000000 | (c.getRGB() & 0xFFFFFF)).substring(1);
    }

    /**
     * Writes the SVG document in UTF-8. The stand-in writes one form only, whatever the flags.
     */
    public void toStream(OutputStream out, boolean compress, boolean standalone) throws IOException {
        Writer w = new OutputStreamWriter(out, "UTF-8");
        w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        w.write("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"" + width + "\" height=\"" + height
            + "\" viewBox=\"0 0 " + width + " " + height + "\">\n");
        w.write(shapes.toString());
        w.write("</svg>\n");
        w.flush();
    }
}
