/*
 * Checks map existence on the server rather than on the local disk: mapExists joins the
 * container's directory and the map name into an MJMFile, takes its server-separator path, and
 * asks the request dispatcher whether that path exists.
 */
package com.zalberio.mjm.util;

import com.zalberio.mapdefcontainer.FileMapDefContainer;
import com.zalberio.mjm.io.FileExistsRequest;
import com.zalberio.mjm.io.FileExistsResponse;
import com.zalberio.mjm.io.MJMRequestDispatcher;

public class MJMFileMapDefContainer
    extends FileMapDefContainer {

    public MJMFileMapDefContainer(String inDir) {
        super(inDir);
    }

    public boolean mapExists(String inName) {
        MJMRequestDispatcher rd = MJMRequestDispatcher.getDispatcher();
        try {
            MJMFile mf = new MJMFile(getDirectory(), inName, false);
            String path = mf.getPath();
            FileExistsResponse r = (FileExistsResponse)rd.sendRequest(
                new FileExistsRequest(path));
            return r.fileExists();
        }
        catch (Exception e) {
            // Any failure, including a reply that is not a FileExistsResponse, is reported as the
            // map not existing.
            e.printStackTrace();
            return false;
        }
    }

}
