// Stand-in for the map engine's coordinate system factory: names and proj strings go to proj4j.
package com.zalberio.coordsys;

import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateReferenceSystem;

/**
 * Makes a CoordSys from an srsName such as <code>EPSG:4326</code> or a <code>+proj=...</code> string.
 */
public class CoordSysFactory {

    private static final CRSFactory crsFactory = new CRSFactory();

    /**
     * @throws Exception for a name proj4j does not know
     */
    public static CoordSys createCoordSys(String srsName) throws Exception {
        String name = srsName.trim();
        CoordinateReferenceSystem crs;
        if (name.startsWith("+")) {
            crs = crsFactory.createFromParameters(name, name);
        } else if (name.toUpperCase().startsWith("EPSG:")) {
            crs = crsFactory.createFromName("EPSG:" + name.substring(5).trim());
        } else {
            crs = null;
        }
        if (crs == null) {
            throw new Exception("Unknown coordinate system: " + srsName);
        }
        return new CoordSys(crs);
    }
}
