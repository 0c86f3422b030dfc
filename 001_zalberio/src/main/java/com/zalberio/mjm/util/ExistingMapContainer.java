/*
 * Checks whether a named map exists by sending the dispatcher a file-exists request for the map
 * file's path under this container's directory, and returns the answer it gets back.
 */
package com.zalberio.mjm.util;

import com.zalberio.mapdefcontainer.FileMapDefContainer;
import com.zalberio.mjm.io.FileExistsRequest;
import com.zalberio.mjm.io.FileExistsResponse;
import com.zalberio.mjm.io.MJMRequestDispatcher;

public class ExistingMapContainer extends FileMapDefContainer {

    public ExistingMapContainer(String topDir) {
        super(topDir);
    }

    public boolean mapExists(String mapName) {

        MJMRequestDispatcher requestDispatcher = MJMRequestDispatcher.getDispatcher();

        try {
            MapFile mapFile = new MapFile(getDirectory(), mapName, false);
            FileExistsRequest fileExistsRequest = new FileExistsRequest(mapFile.getPath());
            FileExistsResponse resp = (FileExistsResponse) requestDispatcher.sendRequest(fileExistsRequest);
            return resp.fileExists();
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }
}
