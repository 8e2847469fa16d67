/*
 * Keeps pending orders as one JSON object string in SharedPreferencesUtil, mapping each order id
 * to its data. Each save reads the stored string, parses it (or starts empty), puts one entry and
 * writes the whole object back. saveAll replaces the stored string as given, and getOrders returns
 * it unparsed.
 */
package com.vallaria.support.utils;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderUtil {

    /**
     * Passed as both of the first two arguments to every SharedPreferencesUtil call.
     */
    private static final String ORDERS = "orders";

    public static void save(Context cxt, String orderId, String resData) {

        String jsonString = SharedPreferencesUtil.getSimpleString(cxt, ORDERS, ORDERS);
        JSONObject json = new JSONObject();
        try {
            // An empty or missing stored string starts a new map instead of failing to parse.
            if (!TextUtils.isEmpty(jsonString)) {
                json = new JSONObject(jsonString);
            } else {
                json = new JSONObject();
            }

            // An existing entry with the same order id is replaced, so only the latest data is
            // kept.
            json.put(orderId, resData);
            LogUtil.i("保存订单 json.toString() =" + json.toString());
            SharedPreferencesUtil.saveSimpleInfo(cxt, ORDERS, ORDERS, json.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static void save(Context cxt, String orderId, JSONObject resData) {

        String jsonString = SharedPreferencesUtil.getSimpleString(cxt, ORDERS, ORDERS);
        JSONObject json = new JSONObject();
        try {
            if (!TextUtils.isEmpty(jsonString)) {
                json = new JSONObject(jsonString);
            } else {
                json = new JSONObject();
            }

            // Stores the data as a nested object; PayUtil later reads it back with optString as
            // JSON text.
            json.put(orderId, resData);
            LogUtil.i("保存订单 json.toString() =" + json.toString());
            SharedPreferencesUtil.saveSimpleInfo(cxt, ORDERS, ORDERS, json.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Overwrites the whole map; PayUtil uses it to write back the map after removing an entry.
     */
    public static void saveAll(Context cxt, String valueContent) {
        SharedPreferencesUtil.saveSimpleInfo(cxt, ORDERS, ORDERS, valueContent);
    }

    public static String getOrders(Context cxt) {
        return SharedPreferencesUtil.getSimpleString(cxt, ORDERS, ORDERS);
    }
}
