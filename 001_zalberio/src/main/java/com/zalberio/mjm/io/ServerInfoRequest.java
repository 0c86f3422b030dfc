package com.zalberio.mjm.io;

import com.zalberio.xmlprot.XMLUtils;

import java.io.File;
import java.util.Locale;

/**
 * Asks for the operating system, Java runtime, locale and XML encoding
 * of the machine that processes the request.
 */
public class ServerInfoRequest extends ServerSideRequest {

    public ServerInfoRequest() { //Required no-argument constructor
    }

    /**
     * @return the information of this machine
     */
    public MJMResponse process() throws Exception {
        // These are the values of the JVM that runs process. That is the server's JVM, or the
        // client's when it runs stand-alone.
        return new ServerInfoResponse(System.getProperty("os.name"),
                                      System.getProperty("os.version"),
                                      System.getProperty("os.arch"),
                                      File.separatorChar,
                                      System.getProperty("java.home"),
                                      System.getProperty("java.version"),
                                      System.getProperty("java.vendor"),
                                      Locale.getDefault(),
                                      XMLUtils.getXmlEncoding());
    }
}
