/*
 * Closes resources in finally blocks without letting a close failure escape; any exception is only
 * printed.
 */
package com.vallaria.support.utils;

import java.io.Closeable;

public class IoUtils {

    /**
     * Closes quietly; a null stream is skipped.
     */
    public static void slientClose(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
