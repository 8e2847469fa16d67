/*
 * Sends the two server calls around a purchase: creating an order before paying and reporting the
 * payment channel's result afterwards. Each method reads the stored app token, sends it as the
 * "td" header, builds a JSON body through ParamBuildUtil that includes the device IP, and runs an
 * HttpRequestExector whose listener parses the reply. A reply with statusCode equal to
 * StatusCode.SUCCESS leads to onSuccess. A null response, an empty body, a JSON error or any other
 * status leads to onFail. The class keeps no state between requests, so one shared instance serves
 * every call.
 */
package com.vallaria.support.network;

import static com.vallaria.support.constants.BaseConstant.BaseSp.KEY_APP_TOKEN;
import static com.vallaria.support.constants.BaseConstant.BaseSp.SP_FILE_NAME;
import static com.vallaria.support.constants.BaseConstant.RequestUrl.CREATE_ORDER_URL;
import static com.vallaria.support.constants.BaseConstant.RequestUrl.NOTIFY_PAY_RESULT_URL;

import android.content.Context;
import android.text.TextUtils;

import com.vallaria.support.bean.OrderResult;
import com.vallaria.support.constants.BaseConstant.StatusCode;
import com.vallaria.support.listener.HttpRequestListener;
import com.vallaria.support.listener.OnRequestListener;
import com.vallaria.support.utils.ParamBuildUtil;
import com.vallaria.support.utils.SharedPreferencesUtil;
import com.vallaria.support.utils.SystemUtils;
import com.vallaria.support.utils.ToastUtils;
import com.vallaria.support.utils.http.HttpRequestExector;
import com.vallaria.support.utils.http.HttpResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayRequestController {
    /**
     * Created on first use by getInstance and never replaced afterwards.
     */
    private static PayRequestController instance = null;

    private PayRequestController() {
    }

    /**
     * The second null check inside the lock stops a thread that waited for the lock from building
     * another instance.
     */
    public static PayRequestController getInstance() {
        if (instance == null) {
            synchronized (PayRequestController.class) {
                if (instance == null) {
                    instance = new PayRequestController();
                }
            }
        }
        return instance;
    }

    /**
     * On success the listener gets an OrderResult made from the reply's data.outTradeNo and
     * data.lk; every argument except ctx and listener goes into the body under its own name.
     */
    public void createOrder(final Context ctx,
                            int amount,
                            String description,
                            String detail,
                            String server,
                            String roleId,
                            String productId,
                            String extend,
                            final int payType,
                            final OnRequestListener listener) {
        String appToken = SharedPreferencesUtil.getSimpleString(ctx, SP_FILE_NAME, KEY_APP_TOKEN);
        String ip = SystemUtils.getPhoneIp(ctx);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("payType", payType);
        map.put("amount", amount);
        map.put("description", description);
        map.put("detail", detail);
        map.put("server", server);
        map.put("roleId", roleId);
        map.put("productId", productId);
        map.put("extend", extend);
        map.put("ip", ip);
        Map<String, String> headerMap = new HashMap<String, String>();
        // The token travels in a header rather than the body.
        headerMap.put("td", appToken);
        String param = ParamBuildUtil.buildJsonParam(ctx, map);
        // Only builds the request; nothing is sent until execute() below.
        HttpRequestExector exector = new HttpRequestExector(ctx, CREATE_ORDER_URL, param, headerMap, new HttpRequestListener() {
            @Override
            public void onResponse(HttpResponse response) {
                if (response != null) {
                    String result = response.getResult();
                    try {
                        if (!TextUtils.isEmpty(result)) {
                            JSONObject resultJson = new JSONObject(result);
                            // optInt yields 0 when the field is absent, and 0 never equals SUCCESS
                            // (1), so a reply with no status is handled as a failure.
                            int statusCode = resultJson.optInt("statusCode");
                            String msg = resultJson.optString("msg");
                            if (statusCode == StatusCode.SUCCESS) {
                                // A success reply without a "data" object is reported as a failure.
                                JSONObject data = resultJson.getJSONObject("data");
                                // optString yields an empty string for a missing key, so
                                // OrderResult can hold "" instead of null.
                                String outTradeNo = data.optString("outTradeNo");
                                String lk = data.optString("lk");
                                if (listener != null) {
                                    listener.onSuccess(new OrderResult(outTradeNo, lk));
                                }
                            } else {
                                // Failures here show the server's msg as a toast first and then
                                // notify the listener.
                                ToastUtils.show(ctx, msg);
                                if (listener != null) {
                                    listener.onFail(msg);
                                }
                            }
                        } else if (listener != null) {
                            // An empty or null body reaches the listener as onFail(null) without a
                            // toast.
                            listener.onFail(null);
                        }
                    } catch (JSONException e) {
                        // Catches both malformed JSON and a success reply that lacks "data".
                        e.printStackTrace();
                        if (listener != null) {
                            listener.onFail(null);
                        }
                    }
                } else {
                    // A null response also becomes onFail(null), so the caller always gets exactly
                    // one callback.
                    if (listener != null){
                        listener.onFail(null);
                    }
                }
            }
        });
        exector.execute();
    }

    /**
     * Reports a payment channel's raw result (resData) for an order; on success the listener
     * receives the order number the server sends back as a String.
     */
    public void notifyPayResult(final Context ctx,
                                String resData,
                                String orderNum,
                                final int payType,
                                final OnRequestListener listener) {
        String appToken = SharedPreferencesUtil.getSimpleString(ctx, SP_FILE_NAME, KEY_APP_TOKEN);
        String ip = SystemUtils.getPhoneIp(ctx);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("resData", resData);
        map.put("orderNum", orderNum);
        map.put("ip", ip);
        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("td", appToken);
        String param = ParamBuildUtil.buildJsonParam(ctx, map);
        // The channel is chosen by the URL path, not the body: payType 10 posts to BASE_URL +
        // "account/recharge/verify-res/10".
        HttpRequestExector exector = new HttpRequestExector(ctx, NOTIFY_PAY_RESULT_URL + payType, param, headerMap, new HttpRequestListener() {
            @Override
            public void onResponse(HttpResponse response) {
                if (response != null) {
                    String result = response.getResult();
                    try {
                        if (!TextUtils.isEmpty(result)) {
                            JSONObject resultJson = new JSONObject(result);
                            int statusCode = resultJson.optInt("statusCode");
                            String msg = resultJson.optString("msg");
                            if (statusCode == StatusCode.SUCCESS) {
                                // getJSONObject throws when "data" is missing, which sends control
                                // to the catch below and produces onFail(null).
                                JSONObject data = resultJson.getJSONObject("data");
                                String orderNumSuc = data.optString("orderNum");
                                if (listener != null) {
                                    listener.onSuccess(orderNumSuc);
                                }
                            } else {
                                // Unlike createOrder, the listener is called here before the toast
                                // appears.
                                if (listener != null) {
                                    listener.onFail(msg);
                                }
                                ToastUtils.show(ctx, msg);
                            }
                        } else if (listener != null) {
                            listener.onFail(null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (listener != null) {
                            listener.onFail(null);
                        }
                    }
                } else {
                    if (listener != null){
                        listener.onFail(null);
                    }
                }
            }
        });
        exector.execute();
    }
}
