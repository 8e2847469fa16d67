/*
 * Checks that ParamBuildUtil.buildJsonParam signs the parameters with an MD5 of their sorted
 * key=value pairs followed by the app key, and that it puts the values, the empty string included,
 * under data beside the sign.
 */
package com.vallaria.support.utils;

import static org.junit.Assert.assertEquals;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ParamBuildUtilTest {

    @Test
    public void signsSortedNonEmptyValuesWithTheAppKey() throws Exception {
        Map<String, Object> param = new HashMap<>();
        param.put("b", 2);
        param.put("a", "x y");
        param.put("empty", "");
        param.put("none", null);
        // A JSONObject value goes into the signed text as its JSON text, not as a nested object.
        param.put("obj", new JSONObject().put("url", "http://h/p"));

        JSONObject body = new JSONObject(ParamBuildUtil.buildJsonParam(RuntimeEnvironment.getApplication(), param));

        // keys sorted, "" and null left out, the JSON value flattened without escapes, app key last
        String signed = "a=x yb=2obj={\"url\":\"http://h/p\"}demo-app-key";
        byte[] md5 = MessageDigest.getInstance("MD5").digest(signed.getBytes("UTF-8"));
        // %032x pads the unsigned digest to 32 lowercase hex digits, so a hash that starts with a
        // zero byte still matches the sign.
        assertEquals(String.format("%032x", new BigInteger(1, md5)), body.getString("sign"));
        JSONObject data = body.getJSONObject("data");
        assertEquals("{\"url\":\"http://h/p\"}", data.getString("obj"));
        assertEquals(2, data.getInt("b"));
        assertEquals("", data.getString("empty"));
    }
}
