// Stand-in for the map engine's image utilities: resource images through the Toolkit, encoders through JDK ImageIO.
package com.zalberio.graphics.image;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Loads images and encodes rendered images.
 */
public class ImageUtil {

    /**
     * Loads an image resource found next to the class, or returns null when there is none.
     */
    public static Image getImage(String resource, Class base) {
        URL url = base.getResource(resource);
        return url == null ? null : Toolkit.getDefaultToolkit().getImage(url);
    }

    public static void setUseImageIOCache(boolean useCache) {
        ImageIO.setUseCache(useCache);
    }

    /**
     * Writes a GIF; pixels of the transparent colour, when one is given, become see-through.
     */
    public static void toStreamAsGif(OutputStream out, BufferedImage image, Color transparent) throws IOException {
        BufferedImage gif = image;
        if (transparent != null) {
            gif = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
            for (int y = 0; y < image.getHeight(); y++) {
                for (int x = 0; x < image.getWidth(); x++) {
                    int rgb = image.getRGB(x, y);
                    gif.setRGB(x, y, (rgb & 0xFFFFFF) == (transparent.getRGB() & 0xFFFFFF) ? 0 : rgb);
                }
            }
        }
        write(writer(ImageIO.getImageWritersByFormatName("gif"), "image/gif"), gif, null, out);
    }

    /**
     * Writes a WBMP: pixels brighter than the threshold (127 when null) become white, the
     * others black. The stand-in does no dithering.
     */
    public static void toStreamAsWbmp(OutputStream out, BufferedImage image, Integer dither, Integer threshold)
        throws IOException {
        int limit = threshold == null ? 127 : threshold.intValue();
        BufferedImage bw = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int rgb = image.getRGB(x, y);
                int lum = (((rgb >> 16) & 0xFF) * 299 + ((rgb >> 8) & 0xFF) * 587 + (rgb & 0xFF) * 114) / 1000;
                bw.setRGB(x, y, lum > limit ? 0xFFFFFFFF : 0xFF000000);
            }
        }
        write(writer(ImageIO.getImageWritersByFormatName("wbmp"), "image/wbmp"), bw, null, out);
    }

    /**
     * Writes a JPEG of the image's colours at the quality (0-100, 75 when null).
     */
    public static void toStreamAsJpg(OutputStream out, BufferedImage image, Integer quality) throws IOException {
        BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = rgb.createGraphics();
        g.drawImage(image, 0, 0, null);
        g.dispose();
        ImageWriter writer = writer(ImageIO.getImageWritersByFormatName("jpeg"), "image/jpeg");
        ImageWriteParam param = writer.getDefaultWriteParam();
        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        param.setCompressionQuality((quality == null ? 75 : quality.intValue()) / 100f);
        write(writer, rgb, param, out);
    }

    /**
     * Writes the image with the ImageIO writer of the MIME type.
     */
    public static void toStreamAsMime(OutputStream out, BufferedImage image, String mimeType) throws IOException {
        write(writer(ImageIO.getImageWritersByMIMEType(mimeType), mimeType), image, null, out);
    }

    private static ImageWriter writer(Iterator writers, String mimeType) throws IOException {
        if (!writers.hasNext()) {
            throw new IOException("Unsupported image format: " + mimeType);
        }
        return (ImageWriter) writers.next();
    }

    private static void write(ImageWriter writer, BufferedImage image, ImageWriteParam param, OutputStream out)
        throws IOException {
        ImageOutputStream ios = ImageIO.createImageOutputStream(out);
        try {
            writer.setOutput(ios);
            writer.write(null, new IIOImage(image, null, null), param);
            ios.flush();
        } finally {
            writer.dispose();
            ios.close();
        }
    }
}
