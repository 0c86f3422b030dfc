// Stand-in for the map engine's coordinate transform: a proj4j CoordinateTransform.
package com.zalberio.coordsys;

import com.zalberio.util.DoublePoint;

import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;

/**
 * Transforms points from one CoordSys into another.
 */
public class CoordTransform {

    private static final CoordinateTransformFactory ctFactory = new CoordinateTransformFactory();

    private CoordinateTransform transform;

    public CoordTransform(CoordSys from, CoordSys to) {
        transform = ctFactory.createTransform(from.getCRS(), to.getCRS());
    }

    /**
     * Transforms the point in place.
     */
    public void forward(DoublePoint p) {
        ProjCoordinate result = transform.transform(new ProjCoordinate(p.x, p.y), new ProjCoordinate());
        p.x = result.x;
        p.y = result.y;
    }
}
