// Stand-in for the map engine's encoded image response: the image as base64 in a MapImageResponse element.
package com.zalberio.xmlprot.mxtj;

import com.zalberio.util.Base64;

import java.util.List;

import org.jdom.Element;

/**
 * Builds <code>&lt;MapImageResponse&gt;&lt;Image MimeType="…"&gt;base64&lt;/Image&gt;&lt;/MapImageResponse&gt;</code>.
 * The stand-in renderer defers no overlay images, so the overlay list is always empty.
 */
public class ImageResponseHelper {

    private final byte[] image;
    private final String mimeType;

    public ImageResponseHelper(byte[] image, String mimeType, List overlays) {
        this.image = image;
        this.mimeType = mimeType;
    }

    public Element build() {
        Element img = new Element("Image");
        img.setAttribute("MimeType", mimeType);
        img.addContent(Base64.encode(image));
        Element response = new Element("MapImageResponse");
        response.addContent(img);
        return response;
    }
}
