/*
 * Provides an emptiness test that treats null like an empty string, plus conversion of a parameter
 * map into form-encoded text.
 */
package com.vallaria.support.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class StringUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 把参数集合转换成表单数据 k=v&k2=v2，值以UTF-8编码，空值不参与
     */
    public static String map2strData(Map<String, Object> paramMap) {
        StringBuilder sb = new StringBuilder();
        // A null map yields "" rather than an exception.
        if (paramMap == null) {
            return "";
        }
        try {
            for (Map.Entry<String, Object> entry : paramMap.entrySet()) {
                if (entry.getValue() == null) {
                    continue;
                }
                // The separator goes only before the second and later kept entries, so skipped
                // nulls leave no stray '&': iterating a=1, b=null, c="x y" gives a=1&c=x+y.
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // Only values are URL-encoded; keys are appended as given.
                sb.append(entry.getKey()).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
}
