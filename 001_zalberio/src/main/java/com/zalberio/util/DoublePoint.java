/*
 * Holds a mutable point with public double coordinates; the copy constructor gives an independent
 * copy.
 */
package com.zalberio.util;

import java.io.Serializable;

/**
 * A point with double coordinates.
 */
public class DoublePoint implements Serializable {

    public double x;
    public double y;

    public DoublePoint(double x, double y) {
        this.x = x;
        this.y = y;
    }

    /**
     * p must not be null.
     */
    public DoublePoint(DoublePoint p) {
        this(p.x, p.y);
    }

    public String toString() {
        return "(" + x + ", " + y + ")";
    }
}
