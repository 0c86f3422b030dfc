// Stand-in for the map engine's logger: hands on to commons-logging.
package com.zalberio.mapj;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The one logger of the suite.
 */
public class MXJLog {

    public static Log getLog() {
        return LogFactory.getLog("com.zalberio");
    }

    public static Log getLog(String name) {
        return LogFactory.getLog(name);
    }
}
