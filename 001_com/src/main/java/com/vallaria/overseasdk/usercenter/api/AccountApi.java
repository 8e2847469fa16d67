/*
 * Calls the account backend on behalf of the signed-in user: user info, region codes, SMS codes,
 * phone binding, third-party binding and recharge history. Each method first reads the token from
 * UserPrefs. If the token is empty, it shows the "toast_init_fail" string and returns without any
 * listener callback; otherwise it sends the token in the "td" header. The response handler reads
 * "statusCode" and "msg" and reports to the optional OnRequestListener: onSuccess with a value
 * specific to each method, or onFail with a message, or with null for a missing response, an empty
 * body or bad JSON. GET calls pass the raw parameter map, while bindPhone and bindThirdParty send
 * a ParamBuildUtil JSON string with PUT.
 */
package com.vallaria.overseasdk.usercenter.api;

import android.content.Context;
import android.text.TextUtils;

import com.vallaria.overseasdk.config.UserPrefs;
import com.vallaria.overseasdk.login.constants.LoginConstant;
import com.vallaria.overseasdk.usercenter.bean.AreaCode;
import com.vallaria.overseasdk.usercenter.bean.Order;
import com.vallaria.overseasdk.usercenter.bean.OrderManager;
import com.vallaria.overseasdk.usercenter.bean.UserInfo;
import com.vallaria.overseasdk.usercenter.parser.UserInfoParser;
import com.vallaria.support.constants.BaseConstant.StatusCode;
import com.vallaria.support.listener.HttpRequestListener;
import com.vallaria.support.listener.OnRequestListener;
import com.vallaria.support.utils.MetadataUtil;
import com.vallaria.support.utils.ParamBuildUtil;
import com.vallaria.support.utils.ResourceUtil;
import com.vallaria.support.utils.SharedPreferencesUtil;
import com.vallaria.support.utils.SystemUtils;
import com.vallaria.support.utils.ToastUtils;
import com.vallaria.support.utils.http.HttpRequestExector;
import com.vallaria.support.utils.http.HttpResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-request state. Each call builds its own parameters, headers and anonymous response
 * listener.
 */
public class AccountApi {

    /**
     * Lazily created by getInstance and shared by all callers.
     */
    private static AccountApi instance;

    private AccountApi() {
    }

    /**
     * Double-checked creation: the lock is taken only while instance is still null, and the inner
     * check stops a second thread from creating another instance.
     */
    public static AccountApi getInstance() {
        if (instance == null) {
            synchronized (AccountApi.class) {
                if (instance == null) {
                    instance = new AccountApi();
                }
            }
        }
        return instance;
    }

    /**
     * 查询用户信息
     */
    public final void fetchUserInfo(final Context context, final OnRequestListener listener) {
        // With no token the method returns early and the listener never hears back. Callers
        // waiting on onSuccess or onFail must allow for that case.
        final String token = UserPrefs.getToken(context);
        if (TextUtils.isEmpty(token)) {
            ToastUtils.show(context, ResourceUtil.findStringByName(context, "toast_init_fail"));
            return;
        }
        SystemUtils.getPhoneIp(context);
        Map<String, Object> params = new HashMap<>();
        Map<String, String> headers = new HashMap<>();
        headers.put("td", token);

        // GET with an empty parameter map. The user is identified only by the token header.
        new HttpRequestExector(context,
                "https://api.game-service.example/account/info",
                params,
                headers,
                new HttpRequestListener() {
                    @Override
                    public void onResponse(HttpResponse response) {
                        if (response != null) {
                            String result = response.getResult();
                            try {
                                if (!TextUtils.isEmpty(result)) {
                                    JSONObject resultObject = new JSONObject(result);
                                    int code = resultObject.optInt("statusCode");
                                    String msg = resultObject.optString("msg");
                                    if (code == StatusCode.SUCCESS) {
                                        // A "data" that is missing or not an object throws a
                                        // JSONException, reported through onFail.
                                        JSONObject data = resultObject.getJSONObject("data");
                                        if (data != null) {
                                            //解析数据
                                            UserInfo userInfo = UserInfoParser.fromJson(data);
                                            if (listener != null) {
                                                listener.onSuccess(userInfo);
                                            }
                                        }
                                    } else {
                                        if (listener != null) {
                                            // msg comes from optString, so a failure without a
                                            // "msg" field reaches onFail as an empty string rather
                                            // than null.
                                            listener.onFail(msg);
                                        }
                                    }
                                } else if (listener != null) {
                                    // An empty body gives onFail(null). Listeners can tell this
                                    // apart from a server-side failure, which passes a string.
                                    listener.onFail(null);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (listener != null) {
                                    listener.onFail(null);
                                }
                            }
                        } else {
                            if (listener != null) {
                                // No response object at all is also reported as onFail(null).
                                listener.onFail(null);
                            }
                        }
                    }
                }).setRequestMethod("GET").execute();
    }

    /**
     * 获取区域代码数据
     */
    public final void fetchAreaCodes(final Context context, final OnRequestListener listener) {
        final String token = UserPrefs.getToken(context);
        if (TextUtils.isEmpty(token)) {
            ToastUtils.show(context, ResourceUtil.findStringByName(context, "toast_init_fail"));
            return;
        }
        Map<String, Object> params = new HashMap<>();
        Map<String, String> headers = new HashMap<>();
        headers.put("td", token);

        // The app id is taken from a string resource first, then from manifest metadata under the
        // same key. It becomes the last path segment of the region URL.
        String appId = ResourceUtil.findStringByName(context, "mcAppId");
        if (TextUtils.isEmpty(appId)) {
            appId = MetadataUtil.getStringMeta(context, "mcAppId");
        }

        new HttpRequestExector(context,
                "https://api.game-service.example/static/info/region/" + appId,
                params,
                headers,
                new HttpRequestListener() {
                    @Override
                    public void onResponse(HttpResponse response) {
                        if (response != null) {
                            String result = response.getResult();
                            try {
                                if (!TextUtils.isEmpty(result)) {
                                    JSONObject resultObject = new JSONObject(result);
                                    int code = resultObject.optInt("statusCode");

                                    // The cache write below sits inside this check. With a null
                                    // listener the response is parsed, but the region list is not
                                    // saved either.
                                    if (listener != null) {
                                        if (code == StatusCode.SUCCESS) {
                                            //保存数据
                                            JSONArray areaCodes = resultObject.optJSONArray("data");
                                            // Only a non-empty array overwrites the "area_code"
                                            // entry, so an empty or missing list leaves the
                                            // previously cached value in place.
                                            if (areaCodes != null && areaCodes.length() > 0) {
                                                SharedPreferencesUtil.saveSimpleInfo(context,
                                                        "mc.db",
                                                        "area_code",
                                                        areaCodes.toString());
                                            }

                                            //解析数据
                                            List<AreaCode> data = new ArrayList<>();
                                            // A missing "data" array gives an empty list to
                                            // onSuccess rather than a failure.
                                            if (areaCodes != null) {
                                                for (int i = 0; i < areaCodes.length(); i++) {
                                                    JSONObject itemObject = areaCodes.optJSONObject(i);
                                                    // Fields are read with optString, so missing ones
                                                    // become empty strings. For example, an item with
                                                    // only "code":"US" yields AreaCode("US", "", "").
                                                    String areaCode = itemObject.optString("code");
                                                    String num = itemObject.optString("num");
                                                    String name = itemObject.optString("name");
                                                    data.add(new AreaCode(areaCode, num, name));
                                                }
                                            }
                                            listener.onSuccess(data);
                                        } else {
                                            // A non-success code passes an empty string, not the
                                            // server message, so listeners cannot show why the
                                            // lookup failed.
                                            listener.onFail("");
                                        }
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
                            if (listener != null) {
                                listener.onFail(null);
                            }
                        }
                    }
                }).setRequestMethod("GET").execute();
    }

    /**
     * 发送短信验证码
     */
    public final void sendSms(final Context context, String phone, String region,
                        final OnRequestListener listener) {
        final String token = UserPrefs.getToken(context);
        if (TextUtils.isEmpty(token)) {
            ToastUtils.show(context, ResourceUtil.findStringByName(context, "toast_init_fail"));
            return;
        }
        // The device IP from SystemUtils is sent to the server as the "ip" parameter.
        String phoneIp = SystemUtils.getPhoneIp(context);
        Map<String, Object> params = new HashMap<>();
        // The request type is fixed at BIND_PHONE for every SMS sent from this method.
        params.put("type", LoginConstant.VercodeType.BIND_PHONE);
        params.put("phone", phone);
        params.put("region", region);
        params.put("ip", phoneIp);
        Map<String, String> headers = new HashMap<>();
        headers.put("td", token);
        // Sent as GET with the raw map, so type, phone, region and ip go through the executor's
        // map handling, not a JSON body.
        new HttpRequestExector(context,
                "https://api.game-service.example/sms",
                params,
                headers,
                new HttpRequestListener() {
                    @Override
                    public void onResponse(HttpResponse response) {
                        if (response != null) {
                            String result = response.getResult();
                            try {
                                if (!TextUtils.isEmpty(result)) {
                                    JSONObject resultObject = new JSONObject(result);
                                    int code = resultObject.optInt("statusCode");
                                    String msg = resultObject.optString("msg");
                                    // Any non-empty server message is shown as a toast before the
                                    // listener is called, on both success and failure, so
                                    // listeners need not toast it again.
                                    if (!TextUtils.isEmpty(msg)) {
                                        ToastUtils.show(context, msg);
                                    }
                                    if (listener != null) {
                                        if (code == StatusCode.SUCCESS) {
                                            // onSuccess receives the server's message string, not
                                            // a data object.
                                            listener.onSuccess(msg);
                                        } else {
                                            listener.onFail(msg);
                                        }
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
                            if (listener != null) {
                                listener.onFail(null);
                            }
                        }
                    }
                }).setRequestMethod("GET").execute();

    }

    /**
     * 绑定手机
     */
    public final void bindPhone(final Context context, String phone, String vcode, String region,
                         final OnRequestListener listener) {
        final String token = UserPrefs.getToken(context);
        if (TextUtils.isEmpty(token)) {
            ToastUtils.show(context, ResourceUtil.findStringByName(context, "toast_init_fail"));
            return;
        }
        // The device IP is sent together with the phone, the verification code and the region,
        // matching the fields sent by sendSms.
        String phoneIp = SystemUtils.getPhoneIp(context);
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("vcode", vcode);
        params.put("region", region);
        params.put("ip", phoneIp);
        // Unlike sendSms, the parameters become a JSON string and the request uses PUT.
        String paramJson = ParamBuildUtil.buildJsonParam(context, params);
        Map<String, String> headers = new HashMap<>();
        headers.put("td", token);
        new HttpRequestExector(context,
                "https://api.game-service.example/account/bind-phone",
                paramJson,
                headers,
                new HttpRequestListener() {
                    @Override
                    public void onResponse(HttpResponse response) {
                        if (response != null) {
                            String result = response.getResult();
                            try {
                                if (!TextUtils.isEmpty(result)) {
                                    JSONObject resultObject = new JSONObject(result);
                                    int code = resultObject.optInt("statusCode");
                                    String msg = resultObject.optString("msg");
                                    if (!TextUtils.isEmpty(msg)) {
                                        ToastUtils.show(context, msg);
                                    }
                                    if (listener != null) {
                                        if (code == StatusCode.SUCCESS) {
                                            // As in sendSms, success delivers only the message
                                            // string, which was already shown as a toast above.
                                            listener.onSuccess(msg);
                                        } else {
                                            listener.onFail(msg);
                                        }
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
                            if (listener != null) {
                                listener.onFail(null);
                            }
                        }
                    }
                }).setRequestMethod("PUT").execute();

    }

    /**
     * 绑定第三方
     */
    public final void bindThirdParty(final Context context, String openid, String thirdToken, int tpType,
                               final OnRequestListener listener) {
        final String token = UserPrefs.getToken(context);
        if (TextUtils.isEmpty(token)) {
            ToastUtils.show(context, ResourceUtil.findStringByName(context, "toast_init_fail"));
            return;
        }
        String phoneIp = SystemUtils.getPhoneIp(context);
        Map<String, Object> params = new HashMap<>();
        params.put("openid", openid);
        // The third-party token goes in the body as "token". It is separate from the account token
        // sent in the "td" header.
        params.put("token", thirdToken);
        // tpType is put as an int and tells the server which kind of third-party account the
        // openid and token belong to.
        params.put("tpType", tpType);
        params.put("ip", phoneIp);
        String paramJson = ParamBuildUtil.buildJsonParam(context, params);
        Map<String, String> headers = new HashMap<>();
        headers.put("td", token);
        new HttpRequestExector(context,
                "https://api.game-service.example/account/bind-tp",
                paramJson,
                headers,
                new HttpRequestListener() {
                    @Override
                    public void onResponse(HttpResponse response) {
                        if (response != null) {
                            String result = response.getResult();
                            try {
                                if (!TextUtils.isEmpty(result)) {
                                    JSONObject resultObject = new JSONObject(result);
                                    int code = resultObject.optInt("statusCode");
                                    String msg = resultObject.optString("msg");
                                    if (!TextUtils.isEmpty(msg)) {
                                        ToastUtils.show(context, msg);
                                    }
                                    if (listener != null) {
                                        if (code == StatusCode.SUCCESS) {
                                            // getJSONObject throws when "data" is missing or not
                                            // an object. The catch then gives onFail(null), even
                                            // though the message toast was already shown.
                                            JSONObject data = resultObject.getJSONObject("data");
                                            // onSuccess gets only the "tpName" string, which is
                                            // empty when that field is absent.
                                            String tpName = data.optString("tpName");
                                            listener.onSuccess(tpName);
                                        } else {
                                            listener.onFail(msg);
                                        }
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
                            if (listener != null) {
                                listener.onFail(null);
                            }
                        }
                    }
                }).setRequestMethod("PUT").execute();
    }

    /**
     * 查询充值记录
     */
    public final void fetchRecharges(final Context context, int offset, int limit,
                               final OnRequestListener listener) {
        final String token = UserPrefs.getToken(context);
        if (TextUtils.isEmpty(token)) {
            ToastUtils.show(context, ResourceUtil.findStringByName(context, "toast_init_fail"));
            return;
        }
        Map<String, Object> params = new HashMap<>();
        // offset and limit are paging values passed straight through to the server; this method
        // does not check or adjust them.
        params.put("offset", offset);
        params.put("limit", limit);
        Map<String, String> headers = new HashMap<>();
        headers.put("td", token);
        new HttpRequestExector(context,
                "https://api.game-service.example/account/recharges",
                params,
                headers,
                new HttpRequestListener() {
                    @Override
                    public void onResponse(HttpResponse response) {
                        if (response != null) {
                            String result = response.getResult();
                            try {
                                if (!TextUtils.isEmpty(result)) {
                                    JSONObject resultObject = new JSONObject(result);
                                    int code = resultObject.optInt("statusCode");
                                    String msg = resultObject.optString("msg");
                                    // The recharge data is parsed before statusCode is checked.
                                    // Rows in a failed response are still turned into orders,
                                    // which are then discarded.
                                    JSONObject data = resultObject.optJSONObject("data");
                                    // The server's count decides whether rows are read and becomes
                                    // the total kept in OrderManager. For example, count 25 with a
                                    // 10-row page gives an OrderManager of 10 Orders and total 25.
                                    int count = data != null ? data.optInt("count") : 0;
                                    // Stays null when count is 0 or "data" is missing. onSuccess
                                    // can therefore receive null, meaning there are no records.
                                    OrderManager dataManager = null;
                                    if (count > 0) {
                                        JSONArray rows = data.optJSONArray("rows");
                                        List<Order> orders = new ArrayList<>();
                                        for (int i = 0; i < rows.length(); i++) {
                                            JSONObject row = rows.optJSONObject(i);
                                            // Each row's fields are read with optString, so absent
                                            // ones become empty strings in the Order.
                                            String orderNum = row.optString("orderNum");
                                            String paymentMethod = row.optString("paymentMethod");
                                            String paymentStatus = row.optString("paymentStatus");
                                            String rechargeAmount = row.optString("rechargeAmount");
                                            // The Order constructor takes the payment status
                                            // before the payment method, the reverse of the order
                                            // the fields are read above.
                                            orders.add(new Order(orderNum, paymentStatus, paymentMethod, rechargeAmount));
                                        }
                                        dataManager = new OrderManager(orders, count);
                                    }

                                    if (listener != null) {
                                        if (code == StatusCode.SUCCESS) {
                                            listener.onSuccess(dataManager);
                                        } else {
                                            // Only this failure path shows the message as a toast.
                                            // A successful response shows nothing.
                                            ToastUtils.show(context, msg);
                                            listener.onFail(msg);
                                        }
                                    }
                                } else if (listener != null) {
                                    listener.onFail(null);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (listener != null) {
                                    // Malformed JSON gives onFail(null) with no toast, unlike the
                                    // non-success path above.
                                    listener.onFail(null);
                                }
                            }
                        } else {
                            if (listener != null) {
                                listener.onFail(null);
                            }
                        }
                    }
                }).setRequestMethod("GET").execute();

    }
}
