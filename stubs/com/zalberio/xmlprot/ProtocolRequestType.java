// Stand-in for the map engine's XML protocol request types: one singleton per request, with its names and current version.
package com.zalberio.xmlprot;

import java.util.Vector;

/**
 * A request type of the XML protocol. Compare with <code>==</code>.
 */
public class ProtocolRequestType {

    private static Vector all = new Vector();

    public static final ProtocolRequestType attributeStatistics = new ProtocolRequestType("AttributeStatistics", 400);
    public static final ProtocolRequestType tableInfo = new ProtocolRequestType("TableInfo", 400);
    public static final ProtocolRequestType mapImage = new ProtocolRequestType("MapImage", 400);
    public static final ProtocolRequestType mapVector = new ProtocolRequestType("MapVector", 400);
    public static final ProtocolRequestType serverCapabilities = new ProtocolRequestType("ServerCapabilities", 400);
    public static final ProtocolRequestType clearCache = new ProtocolRequestType("ClearCache", 470);
    public static final ProtocolRequestType coordTransform = new ProtocolRequestType("CRSTransform", 100);
    public static final ProtocolRequestType namedResourceEdit = new ProtocolRequestType("NamedResourceEdit", 400);
    public static final ProtocolRequestType namedResourceFetch = new ProtocolRequestType("NamedResourceFetch", 400);
    public static final ProtocolRequestType resourceContextEdit = new ProtocolRequestType("ResourceContextEdit", 400);
    public static final ProtocolRequestType resourceContextFetch = new ProtocolRequestType("ResourceContextFetch", 400);

    private String base;
    private int version;

    private ProtocolRequestType(String base, int version) {
        this.base = base;
        this.version = version;
        all.addElement(this);
    }

    /** The request element name, e.g. MapImageRequest. */
    public String getTypeHeader() {
        return base + "Request";
    }

    public String getResponseHeader() {
        return base + "Response";
    }

    public String getFaultHeader() {
        return base + "FaultResponse";
    }

    /** The version's digits joined by dots: 400 is 4.0.0. */
    public String getCurrentVersionHeader() {
        String digits = Integer.toString(version);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0) {
                sb.append('.');
            }
            sb.append(digits.charAt(i));
        }
        return sb.toString();
    }

    /** No DTD is published: a system id would make parsers fetch it. */
    public String getCurrentDTD() {
        return null;
    }

    public static ProtocolRequestType[] getAll() {
        ProtocolRequestType[] types = new ProtocolRequestType[all.size()];
        all.copyInto(types);
        return types;
    }

    /** Parses a version header into its number (4.7.0 is 470); -1 when it is not one. */
    public static int parseVersion(String header) {
        StringBuffer digits = new StringBuffer();
        for (int i = 0; i < header.length(); i++) {
            char c = header.charAt(i);
            if (Character.isDigit(c)) {
                digits.append(c);
            } else if (c != '.') {
                return -1;
            }
        }
        return digits.length() == 0 ? -1 : Integer.parseInt(digits.toString());
    }

    public String toString() {
        return getTypeHeader();
    }
}
