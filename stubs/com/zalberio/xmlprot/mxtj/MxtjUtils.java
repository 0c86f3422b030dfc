// Stand-in for the map engine's protocol helpers: named layer lookup and attribute type names.
package com.zalberio.xmlprot.mxtj;

import com.zalberio.jndi.namedres.NamedResourceManager;

import java.util.Date;

import org.jdom.Element;

/**
 * Helpers for map requests.
 */
public class MxtjUtils {

    /**
     * Returns the type name of a column value: "int", "double", "date" or "string".
     */
    public static Object getAttNameType(Object value) {
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return "int";
        }
        if (value instanceof Number) {
            return "double";
        }
        if (value instanceof Date) {
            return "date";
        }
        return "string";
    }

    /**
     * Returns the layer element stored under the ResourceID in the named resource store.
     */
    public static Element resolveNamedResource(Element resourceId) throws Exception {
        NamedResourceManager store = NamedResourceManager.getInstance();
        if (store == null) {
            throw new Exception("named resources unavailable");
        }
        return store.fetchResource(resourceId.getTextTrim());
    }
}
