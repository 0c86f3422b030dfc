// Stand-in for the map engine's map image request reader: the MapImageResponseConstraints attributes.
package com.zalberio.xmlprot.mxtj;

import java.awt.Color;

import org.jdom.Element;

/**
 * Reads what a MapImageRequest asks for from its MapImageResponseConstraints element:
 * ImageFormat (image/png), Width (640), Height (480), NumberOfColors (16777216),
 * BackgroundColor (#FFFFFF) and Transparency (1: the background is opaque, 0: see-through).
 */
public class ImageRequestHelper {

    private final Element mapImageRequest;
    private final Element constraints;

    public ImageRequestHelper(Element mapImageRequest) {
        this.mapImageRequest = mapImageRequest;
        Element c = mapImageRequest.getChild("MapImageResponseConstraints");
        constraints = c == null ? new Element("MapImageResponseConstraints") : c;
    }

    private String get(String name, String defaultValue) {
        String value = constraints.getAttributeValue(name);
        return value == null ? defaultValue : value.trim();
    }

    public String getImageFormat() {
        return get("ImageFormat", "image/png");
    }

    public int getImageWidth() {
        return Integer.parseInt(get("Width", "640"));
    }

    public int getImageHeight() {
        return Integer.parseInt(get("Height", "480"));
    }

    public int getNumberOfColors() {
        return Integer.parseInt(get("NumberOfColors", "16777216"));
    }

    public Color getBackgroundColor() {
        return Color.decode(get("BackgroundColor", "#FFFFFF"));
    }

    public double getTransparency() {
        return Double.parseDouble(get("Transparency", "1"));
    }

    public Element getMapImageRequest() {
        return mapImageRequest;
    }
}
