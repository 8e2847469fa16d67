/*
 * Builds org.json objects and strings from maps, from query-style parameter strings and from the
 * fields of an object. mapSignToJson places a map as the "data" member beside a "sign" member, the
 * envelope that ParamBuildUtil sends. The other methods work on their own. Each JSONException is
 * caught and printed rather than thrown, so callers get whatever was built before the failure.
 */
package com.vallaria.support.utils;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    /**
     * 把map集合中的参数转换成jsonObject并返回其jsonString
     * key为需要构建json的字符串，value需要设为jsonObject形式
     *
     * @param paramMap 参数
     * @return json 字符串的形式
     */
    public static String mapToJson(Map<String, Object> paramMap) {

        // A null map gives an empty string here rather than "{}".
        if (paramMap == null) {
            return "";
        }
        JSONObject jo = new JSONObject(paramMap);
        try {
            Set<Map.Entry<String, Object>> entrySet = paramMap.entrySet();
            for (Map.Entry<String, Object> entry : entrySet) {
                jo.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();

    }

    /**
     * 把Map转换成JsonObject
     *
     * @param paramMap
     * @return
     */
    public static JSONObject mapToJsonObject(Map<String, Object> paramMap) {
        if (paramMap == null) {
            return new JSONObject();
        }
        return new JSONObject(paramMap);
    }

    /**
     * 根据参数构建一个json字符串
     *
     * @param paramMap 参数集合
     * @param sign     生成的签名字符串
     * @return
     */
    public static String mapSignToJson(Map<String, Object> paramMap, String sign) {
        // Unlike mapToJsonObject, a null map gives an empty string here, not an envelope.
        if (paramMap == null) {
            return "";
        }
        JSONObject jo = null;
        try {
            jo = new JSONObject();
            JSONObject data = mapToJsonObject(paramMap);
            // Result shape: {"data":{...map...},"sign":"..."}.
            jo.put("data", data);
            jo.put("sign", sign);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    /**
     * 把请求参数以“&”分割转换成jsonObject
     *
     * @param param 请求参数字符串
     * @return String  json字符串
     */
    public static String urlParamStringToJson(String param) {
        if (TextUtils.isEmpty(param)) {
            return "";
        }

        JSONObject jo = new JSONObject();
        try {
            // Example: "a=1&b=&c&x=p=q" gives a "1", b "", c "" and x "p=q", since the limit of 2
            // keeps later equals signs in the value. A repeated key keeps its last value, and
            // nothing is URL-decoded.
            String[] keyValues = param.split("&");
            for (String keyValue : keyValues) {
                String[] pair = keyValue.split("=", 2);
                jo.put(pair[0], pair.length > 1 ? pair[1] : "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jo.toString();
    }


    /***
     * 对象转换成jsonObject
     * @param clazz
     * @return
     */
    public static JSONObject BeanToJson(Object clazz) {
        Class c = clazz.getClass();
        // Only fields declared on the object's own class are read, not inherited ones, and static
        // fields are included. A null argument throws NullPointerException.
        Field[] fields = c.getDeclaredFields();
        JSONObject jo = new JSONObject();
        if (fields != null && fields.length > 0) {
            try {
                // An exception on one field ends the loop and leaves the fields read so far.
                for (Field field : fields) {
                    field.setAccessible(true);

                    jo.put(field.getName(), field.get(clazz));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return jo;
    }

}
