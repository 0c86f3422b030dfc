package com.zalberio.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Finds the files of the local installation: on the class path, or in the root directory,
 * the class path folder that holds manager.xml.
 */
public class FileUtilities {

    private static final String ROOT_MARKER = "manager.xml";

    /**
     * @param name a file name, relative to the class path or the root directory
     * @return a stream on the file, or null if there is none
     */
    public static InputStream getFileAsStream(String name) {
        // The class path is tried first, then the root directory.
        try {
            URL url = getResource(name);
            if (url != null) {
                return url.openStream();
            }
            File f = new File(findRootDirectory(), name);
            if (f.exists()) {
                return new FileInputStream(f);
            }
        }
        catch (IOException e) {
        }
        return null;
    }

    /**
     * @param name a file name, relative to the class path or the root directory
     * @return the file, or null if it does not exist
     */
    public static File findRootFile(String name) {
        // A resource inside a jar is not a file: URL, so the lookup falls back to the root
        // directory.
        File f = toFile(getResource(name));
        if (f == null) {
            f = new File(findRootDirectory(), name);
        }
        return f.exists() ? f : null;
    }

    /**
     * @return the class path folder holding manager.xml, else the current directory
     */
    public static String findRootDirectory() {
        File f = toFile(getResource(ROOT_MARKER));
        if (f != null) {
            // The folder that holds manager.xml on the class path is the root.
            return f.getParent();
        }
        return System.getProperty("user.dir");
    }

    private static URL getResource(String name) {
        // The context loader sees a web application's classes; the class's own loader covers
        // threads that have none.
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = FileUtilities.class.getClassLoader();
        }
        return loader.getResource(name);
    }

    // the file behind a file: URL, or null
    private static File toFile(URL url) {
        if (url == null || !"file".equals(url.getProtocol())) {
            return null;
        }
        try {
            // toURI decodes escapes such as %20, which getPath would leave in the name.
            return new File(url.toURI());
        }
        catch (Exception e) {
            return null;
        }
    }
}
