/*
 * Resends every stored order and removes the ones that succeed. compensation reads the map from
 * OrderUtil and calls requestSendCoin for each order id with its data. requestSendCoin reports
 * each order through PayRequestController. On success it re-reads the map, removes the entry named
 * by the callback value and saves the map back; failed orders stay stored for a later pass.
 */
package com.vallaria.support.utils;

import android.content.Context;
import android.text.TextUtils;

import com.vallaria.support.listener.OnRequestListener;
import com.vallaria.support.network.PayRequestController;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class PayUtil {
    private static String TAG = PayUtil.class.getSimpleName();

    public static void compensation(final Context cxt, final int payType) {

        String orders = OrderUtil.getOrders(cxt);
        LogUtil.i(TAG, "compensation orders: " + orders);
        if (!TextUtils.isEmpty(orders)) {
            try {
                // Unparseable stored data is caught below, so no order is sent.
                JSONObject jo = new JSONObject(orders);
                Iterator<String> iterator = jo.keys();
                if (iterator != null) {
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        // Nested object values come back as their JSON text.
                        String resData = jo.optString(key);

                        // Each call is made while iterating, and removal happens only in its
                        // success callback on a freshly read map.
                        requestSendCoin(cxt, key, resData, payType);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    public static void requestSendCoin(final Context cxt, String orderId, String resData, final int payType) {
        PayRequestController.getInstance().notifyPayResult(cxt, resData, orderId, payType, new OnRequestListener() {
            @Override
            public void onSuccess(Object o) {

                try {
                    // Re-reads storage so entries saved or removed since compensation started are
                    // kept as stored.
                    String orders = OrderUtil.getOrders(cxt);
                    JSONObject jsonObject = new JSONObject(orders);
                    // Removes the key equal to the success value's string form, not orderId; if
                    // that string matches no key, nothing is removed.
                    jsonObject.remove(String.valueOf(o));
                    OrderUtil.saveAll(cxt, jsonObject.toString());
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

            }

            // Does nothing, so the order stays stored and is sent again on the next compensation.
            @Override
            public void onFail(String desc) {

            }
        });
    }




}
