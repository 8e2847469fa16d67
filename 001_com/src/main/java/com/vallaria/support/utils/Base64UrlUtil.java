/*
 * Converts between UTF-8 text and URL-safe Base64 through the package's Base64 helper; both
 * methods return null if the UTF-8 conversion fails.
 */
package com.vallaria.support.utils;

import java.io.UnsupportedEncodingException;

public class Base64UrlUtil {
    /**
     * base64url解密
     *
     * @return
     */
    public static String decode(String content) {
        String jsonString = null;
        // 8: URL_SAFE
        byte[] bytes = Base64.decode(content, 8);
        try {
            jsonString = new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        return jsonString;
    }

    /**
     * 将json字符串用base64url加密
     * content为jsonString
     */
    public static String encode(String content) {

        String base64Encode = null;
        try {
            // 11: NO_PADDING | NO_WRAP | URL_SAFE
            base64Encode = Base64.encodeToString(content.getBytes("UTF-8"), 11);

        } catch (UnsupportedEncodingException e) {
        }
        // A null content throws NullPointerException at getBytes instead of returning null.
        return base64Encode;
    }

}
