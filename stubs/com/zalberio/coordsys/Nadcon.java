// Stand-in for the map engine's NADCON datum grids: it checks and keeps the grid file, and shifts nothing.
package com.zalberio.coordsys;

import java.io.File;
import java.io.IOException;

/**
 * The NADCON datum shift tables.
 */
public class Nadcon {

    private static File gridFile;

    /**
     * Keeps the tables' file.
     * @throws IOException when it cannot be read
     */
    public static void init(File file) throws IOException {
        if (!file.canRead()) {
            throw new IOException("Cannot read NADCON tables: " + file);
        }
        gridFile = file;
    }
}
