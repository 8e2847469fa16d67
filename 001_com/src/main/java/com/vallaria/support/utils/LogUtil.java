package com.vallaria.support.utils;

import android.util.Log;

/**
 * SDK log lines, written under the tag "yoyo" unless a tag is given.
 */
public class LogUtil {
    private static final String TAG = "yoyo";

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        // String.valueOf logs a null message as the text "null" rather than passing null on.
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
