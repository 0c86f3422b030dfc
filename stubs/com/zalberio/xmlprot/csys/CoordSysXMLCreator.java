// Stand-in for the protocol's coordinate system reader and writer: srsName in and out.
package com.zalberio.xmlprot.csys;

import com.zalberio.coordsys.CoordSys;
import com.zalberio.coordsys.CoordSysFactory;

import org.jdom.Element;

/**
 * Coordinate systems to and from their XML form.
 */
public class CoordSysXMLCreator {

    /**
     * Reads the srsName attribute, else the element's trimmed text.
     */
    public static CoordSys createCoordSys(Element crs) throws Exception {
        String srsName = crs.getAttributeValue("srsName");
        if (srsName == null) {
            srsName = crs.getTextTrim();
        }
        return createCoordSys(srsName);
    }

    public static CoordSys createCoordSys(String srsName) throws Exception {
        return CoordSysFactory.createCoordSys(srsName);
    }

    public static String constructSrsName(CoordSys coordSys) {
        return coordSys.getName();
    }
}
