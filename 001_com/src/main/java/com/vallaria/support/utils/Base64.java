package com.vallaria.support.utils;

/**
 * Base64 with android.util.Base64's flag values (0 DEFAULT, 8 URL_SAFE, 11 URL_SAFE | NO_WRAP |
 * NO_PADDING).
 */
public class Base64 {

    public static byte[] decode(String str, int flags) {
        // Flags pass straight to android.util.Base64, so only its values apply.
        return android.util.Base64.decode(str, flags);
    }

    public static String encodeToString(byte[] input, int flags) {
        return android.util.Base64.encodeToString(input, flags);
    }
}
