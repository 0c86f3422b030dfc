/*
 * Holds a mutable rectangle as public min and max corners, and derives its width, height and
 * center from them.
 */
package com.zalberio.util;

import java.io.Serializable;

/**
 * A rectangle given by its corners, with double coordinates.
 */
public class DoubleRect implements Serializable {

    public double xmin;
    public double ymin;
    public double xmax;
    public double ymax;

    public DoubleRect(double minX, double minY, double maxX, double maxY) {
        xmin = minX;
        ymin = minY;
        xmax = maxX;
        ymax = maxY;
    }

    /**
     * The order of the corners is not enforced, so swapped corners give a negative size: xmin 5
     * and xmax 2 give a width of -3.
     */
    public double width() {
        return xmax - xmin;
    }

    public double height() {
        return ymax - ymin;
    }

    public DoublePoint center() {
        return new DoublePoint((xmin + xmax) / 2, (ymin + ymax) / 2);
    }

    public String toString() {
        return "[" + xmin + ", " + ymin + ", " + xmax + ", " + ymax + "]";
    }
}
