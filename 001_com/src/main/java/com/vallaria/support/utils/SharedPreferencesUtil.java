/*
 * Opens the named preferences file on every call and reads or writes one typed value. A missing
 * key reads as "", false or 0, so reading alone cannot tell a stored default from an absent key.
 * Writes use commit, which stores synchronously and blocks the caller until the write completes.
 */
package com.vallaria.support.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes single values; fileName is the preferences name as given, e.g. "mc.db".
 */
public class SharedPreferencesUtil {

    private static SharedPreferences prefs(Context context, String fileName) {
        // MODE_PRIVATE restricts the file to the calling app.
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public static String getSimpleString(Context context, String fileName, String key) {
        return prefs(context, fileName).getString(key, "");
    }

    public static boolean getSimpleBoolean(Context context, String fileName, String key) {
        return prefs(context, fileName).getBoolean(key, false);
    }

    public static int getSimpleInteger(Context context, String fileName, String key) {
        return prefs(context, fileName).getInt(key, 0);
    }

    public static void saveSimpleInfo(Context context, String fileName, String key, String value) {
        prefs(context, fileName).edit().putString(key, value).commit();
    }

    public static void saveSimpleInfo(Context context, String fileName, String key, boolean value) {
        prefs(context, fileName).edit().putBoolean(key, value).commit();
    }

    public static void saveSimpleInteger(Context context, String fileName, String key, int value) {
        prefs(context, fileName).edit().putInt(key, value).commit();
    }
}
