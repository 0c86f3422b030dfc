// Stand-in for the map engine's JGD2000 datum grid: it checks and keeps the grid file, and shifts nothing.
package com.zalberio.coordsys.jgd2000;

import java.io.File;
import java.io.IOException;

/**
 * The JGD2000 datum shift tables.
 */
public class JGD2000 {

    private static File gridFile;

    /**
     * Keeps the tables' file.
     * @throws IOException when it cannot be read
     */
    public static void init(File file) throws IOException {
        if (!file.canRead()) {
            throw new IOException("Cannot read JGD2000 tables: " + file);
        }
        gridFile = file;
    }
}
