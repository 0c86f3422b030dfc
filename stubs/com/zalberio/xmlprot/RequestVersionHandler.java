// Stand-in for the map engine's request version check: which request types and versions a servlet accepts.
package com.zalberio.xmlprot;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Pairs of supported request type and lowest supported version.
 */
public class RequestVersionHandler {

    /** The handler of each class that made one, by class name. */
    private static Hashtable handlers = new Hashtable();

    private Hashtable supported;
    private Vector registered = new Vector();

    public RequestVersionHandler(int capacity) {
        supported = new Hashtable(capacity);
        handlers.put(new Throwable().getStackTrace()[1].getClassName(), this);
    }

    public void addSupportedRequest(ProtocolRequestType type, int version) {
        supported.put(type.getTypeHeader(), new Integer(version));
        registered.addElement(type);
    }

    /**
     * The request types registered by the nearest calling class that made a handler (the servlet
     * answering a capabilities request); every type when no caller made one.
     */
    public static ProtocolRequestType[] getRegisteredTypes() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        for (int i = 0; i < stack.length; i++) {
            RequestVersionHandler handler = (RequestVersionHandler) handlers.get(stack[i].getClassName());
            if (handler != null) {
                return (ProtocolRequestType[]) handler.registered.toArray(new ProtocolRequestType[0]);
            }
        }
        return ProtocolRequestType.getAll();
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
