package com.zalberio.util;

/**
 * Information on the virtual machine the client runs in.
 */
public class VMInfo {

    /**
     * @return true when the classes were loaded by a browser plug-in's applet class loader,
     * false for the stand-alone program
     */
    public static boolean isInsideApplet() {
        ClassLoader loader = VMInfo.class.getClassLoader();
        // A null loader means the bootstrap loader, which counts as the stand-alone program, not
        // an applet.
        String name = (loader == null) ? "" : loader.getClass().getName();
        return name.startsWith("sun.applet.") || name.startsWith("sun.plugin");
    }
}
