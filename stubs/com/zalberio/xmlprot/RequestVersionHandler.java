// Stand-in for the map engine's request version check: which request types and versions a servlet accepts.
package com.zalberio.xmlprot;

import java.util.Hashtable;

/**
 * Pairs of supported request type and lowest supported version.
 */
public class RequestVersionHandler {

    private Hashtable supported;

    public RequestVersionHandler(int capacity) {
        supported = new Hashtable(capacity);
    }

    public void addSupportedRequest(ProtocolRequestType type, int version) {
        supported.put(type.getTypeHeader(), new Integer(version));
    }

    /**
     * True when the type is registered and the version is at least the registered one;
     * false for a null type or version.
     */
    public boolean isRequestSupported(String type, String version) {
        if (type == null || version == null) {
            return false;
        }
        Integer min = (Integer) supported.get(type);
        return min != null && ProtocolRequestType.parseVersion(version) >= min.intValue();
    }
}
