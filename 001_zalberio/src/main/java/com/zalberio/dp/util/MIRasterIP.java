/*
 * Wraps an ImageProducer as a raster placed at a double origin with a fixed pixel size. Each draw
 * builds a new Image from the producer, passes it through ImageUtil.waitForImage, paints it with
 * its top-left at the origin cast to int, then flushes it.
 */
package com.zalberio.dp.util;

import com.zalberio.dp.MIRaster;
import com.zalberio.graphics.image.ImageUtil;
import com.zalberio.util.DoubleRect;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ImageProducer;

public class MIRasterIP implements MIRaster {

	private double originX;

	private double originY;

	private ImageProducer producer;

	private final Toolkit toolkit = Toolkit.getDefaultToolkit();

	private int width;

	private int height;

	public MIRasterIP(double x, double y, ImageProducer producer, int w, int h) {
		this.originX = x;
		this.originY = y;
		this.producer = producer;
		this.width = w;
		this.height = h;
	}

	public void draw(Graphics2D g) {
		Image i = ImageUtil.waitForImage(toolkit.createImage(producer));

		try {
			g.drawImage(i, (int) originX, (int) originY, null);
		} finally {
			try {
				i.flush();
			} catch (Throwable t) {
			}
		}
	}

	public void draw(BufferedImage image) {
		Graphics2D g2d = image.createGraphics();
		try {
			draw(g2d);
		} finally {
			try {
				g2d.dispose();
			} catch (Throwable t) {
			}
		}
	}

	public com.zalberio.util.DoubleRect getBounds() {
		// Bounds come from the stored width and height, not from the image; origin (10.5, 20) with
		// size 100x50 gives (10.5, 20) to (110.5, 70).
		return new DoubleRect(originX, originY, originX + width, originY + height);
	}
	
	public void dispose() {
	}

}
