// Stand-in for the map engine's version information: fixed values.
package com.zalberio.mapj;

/**
 * Version of the map engine stand-in.
 */
public class VersionInfo {

    private static final String VERSION = "1.0";

    public static String getVersion() {
        return VERSION;
    }

    public static String getFullVersion() {
        return VERSION + ".0 (stand-in)";
    }
}
