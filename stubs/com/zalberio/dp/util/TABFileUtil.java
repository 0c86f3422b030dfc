// Stand-in for the data provider's TAB file reader: tells whether a TAB file describes a raster image.
package com.zalberio.dp.util;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Reads TAB files.
 */
public class TABFileUtil {

    /**
     * @param path the TAB file
     * @return true when the file's text mentions a raster (in any case)
     * @throws Exception if the file cannot be read
     */
    public static boolean tabReferencesRaster(String path) throws Exception {
        InputStream in = new FileInputStream(path);
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) != -1;) {
                buf.write(b, 0, n);
            }
            return buf.toString("ISO-8859-1").toLowerCase().indexOf("raster") != -1;
        }
        finally {
            in.close();
        }
    }
}
