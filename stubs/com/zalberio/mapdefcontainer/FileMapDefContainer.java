// Stand-in for the map engine's file container: map definitions kept as files in a directory.
package com.zalberio.mapdefcontainer;

import java.io.File;

/**
 * Map definitions kept as files in one directory. Equal when the directories are equal.
 */
public class FileMapDefContainer extends MapDefContainer {

    private String directory;

    public FileMapDefContainer(String directory) {
        this.directory = directory;
    }

    public String getDirectory() {
        return directory;
    }

    /**
     * @param name a map definition file name
     * @return true if the file exists in the directory
     */
    public boolean mapExists(String name) {
        return new File(directory, name).exists();
    }

    public String toString() {
        return directory;
    }

    public boolean equals(Object o) {
        if (!(o instanceof FileMapDefContainer)) {
            return false;
        }
        String d = ((FileMapDefContainer)o).directory;
        return directory == null ? d == null : directory.equals(d);
    }

    public int hashCode() {
        return directory == null ? 0 : directory.hashCode();
    }
}
