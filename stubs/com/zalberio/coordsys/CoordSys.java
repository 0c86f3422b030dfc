// Stand-in for the map engine's coordinate system: a proj4j CoordinateReferenceSystem with the members the project calls.
package com.zalberio.coordsys;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.locationtech.proj4j.CoordinateReferenceSystem;

/**
 * A coordinate system, as made by CoordSysFactory or from a line of micsys.txt.
 */
public class CoordSys implements Serializable {

    private static final Pattern PRJ_CODE = Pattern.compile("\\\\p(\\d+)");

    private CoordinateReferenceSystem crs;

    public CoordSys(CoordinateReferenceSystem crs) {
        this.crs = crs;
    }

    /**
     * Accepts a projection line whose quoted name carries <code>\pNNNN</code> (EPSG:NNNN);
     * throws for anything else.
     */
    public static CoordSys createFromPRJ(String prj) throws Exception {
        int start = prj.indexOf('"');
        int end = prj.indexOf('"', start + 1);
        if (start < 0 || end < 0) {
            throw new Exception("Unsupported projection: " + prj);
        }
        Matcher m = PRJ_CODE.matcher(prj.substring(start + 1, end));
        if (!m.find()) {
            throw new Exception("Unsupported projection: " + prj);
        }
        return CoordSysFactory.createCoordSys("EPSG:" + m.group(1));
    }

    public CoordinateReferenceSystem getCRS() {
        return crs;
    }

    public String getName() {
        return crs.getName();
    }

    /**
     * The parameter string, so equal systems give equal strings.
     */
    public String createMapBasicString() {
        return crs.getParameterString();
    }

    public boolean isLongLat() {
        return Boolean.TRUE.equals(crs.isGeographic());
    }

    public Unit getAngularUnit() {
        return new Unit("deg");
    }

    public Unit getLinearUnit() {
        if (isLongLat() || crs.getProjection() == null || crs.getProjection().getUnits() == null) {
            return new Unit("deg");
        }
        return new Unit(crs.getProjection().getUnits().abbreviation);
    }

    public boolean equals(Object o) {
        return (o instanceof CoordSys) && createMapBasicString().equals(((CoordSys) o).createMapBasicString());
    }

    public int hashCode() {
        return createMapBasicString().hashCode();
    }

    public String toString() {
        return getName();
    }

    /**
     * A unit of measure, known by its abbreviation.
     */
    public static class Unit implements Serializable {
        private String abbreviation;

        public Unit(String abbreviation) {
            this.abbreviation = abbreviation;
        }

        public String getAbbreviation() {
            return abbreviation;
        }
    }
}
