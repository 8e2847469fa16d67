/*
 * Signs request parameters and packages them for sending. Entries are sorted by key and joined as
 * key=value with no separator, and the app key is appended. The MD5 of that text becomes the sign,
 * and JsonUtil.mapSignToJson wraps the map together with it.
 */
package com.vallaria.support.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ParamBuildUtil {

    /**
     * 根据给的值构造成json字符串
     *
     * @param context
     * @param param   参数集合
     * @return
     */
    public static String buildJsonParam(Context context, Map<String, Object> param) {
        // A null map throws here; the caller's map is also modified below.
        List<Map.Entry<String, Object>> infoIds = new ArrayList<Map.Entry<String, Object>>(param.entrySet());
        Collections.sort(infoIds, new Comparator<Map.Entry<String, Object>>() {
            @Override
            public int compare(Map.Entry<String, Object> o1, Map.Entry<String, Object> o2) {
                return (o1.getKey()).compareTo(o2.getKey());
            }
        });
        StringBuffer sb = new StringBuffer();
        // Example: {b="2", a="1", c=""} gives the signed text "a=1b=2", since null values and
        // empty strings are left out of it.
        for (Map.Entry<String, Object> de : infoIds) {
            if (de.getValue() != null) {
                if (de.getValue() instanceof String) {
                    if (!"".equals(de.getValue())) {//签名转换时将空值去除
                        sb.append(de.getKey() + "=" + de.getValue());
                    }
                } else {
                    if (de.getValue() instanceof JSONObject) {
                        // Backslashes are stripped and the result is written back into param, so
                        // the data that is sent carries the same text that was signed.
                        String jsonObject = de.getValue().toString().replace("\\", "");
                        param.put(de.getKey(), jsonObject);
                        sb.append(de.getKey() + "=" + jsonObject);
                    } else {
                        sb.append(de.getKey() + "=" + de.getValue());
                    }
                }
            }
        }

        // The key comes from a string resource named mcAppKey, falling back to manifest meta-data
        // of the same name.
        String key =ResourceUtil.findStringByName(context, "mcAppKey");

        if(TextUtils.isEmpty(key)){
            key= MetadataUtil.getStringMeta(context, "mcAppKey");
        }

        // 日志中不输出appKey
        LogUtil.i("参与签名的参数：" + sb.toString());
        sb.append(key);
        String sign = MD5Util.MD5(sb.toString());
        return JsonUtil.mapSignToJson(param, sign);
    }
}
