/*
 * Maps an integer level to the fatal, error or warn method of the suite's shared log.
 */
package com.zalberio.util;

import com.zalberio.mapj.MXJLog;

/**
 * Logs messages and exceptions at a given level through the suite's logger.
 */
public class Logger {
    public static final int LOG_LEVEL_FATAL = 0;
    public static final int LOG_LEVEL_ERROR = 1;
    public static final int LOG_LEVEL_WARN = 2;

    public static void log(String message, int level) {
        log(message, null, level);
    }

    /**
     * t must not be null, since its text becomes the message.
     */
    public static void log(Throwable t, int level) {
        log(t.toString(), t, level);
    }

    /**
     * Any level other than 0 or 1 is logged as a warning; for example, 2 or 7.
     */
    public static void log(String message, Throwable t, int level) {
        if (level == LOG_LEVEL_FATAL)
            MXJLog.getLog().fatal(message, t);
        else if (level == LOG_LEVEL_ERROR)
            MXJLog.getLog().error(message, t);
        else
            MXJLog.getLog().warn(message, t);
    }
}
