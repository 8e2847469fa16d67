/*
 * Keeps one process-wide, reassignable log file name, defaulting to log.xml.
 */
package com.vallaria.overseasdk.analyze;

public final class LogConfig {
    public static String logFileName = "log.xml";
}
