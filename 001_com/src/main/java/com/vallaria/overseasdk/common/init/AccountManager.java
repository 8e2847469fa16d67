/*
 * Obtains and maintains the session token, then loads game settings with it. initAccount has two
 * paths. With no stored token, it posts app, device and ad identifiers to the install endpoint.
 * With a stored token, it reads the "exp" field from the Base64URL JSON in the token's second
 * dot-separated segment and sends a PUT refresh only when that time has passed. Both network paths
 * save the returned token through UserPrefs before calling listener.onSuccess. getGameSetting
 * reads the token back from UserPrefs, so it depends on initAccount having succeeded first.
 */
package com.vallaria.overseasdk.common.init;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.vallaria.overseasdk.common.constants.SDKVersion;
import com.vallaria.overseasdk.config.UserPrefs;
import com.vallaria.overseasdk.login.constants.LoginConstant;
import com.vallaria.overseasdk.platform.walletpay.WalletPayManager;
import com.vallaria.support.constants.BaseConstant.StatusCode;
import com.vallaria.support.listener.HttpRequestListener;
import com.vallaria.support.listener.OnRequestListener;
import com.vallaria.support.utils.Base64UrlUtil;
import com.vallaria.support.utils.JsonUtil;
import com.vallaria.support.utils.LogUtil;
import com.vallaria.support.utils.MetadataUtil;
import com.vallaria.support.utils.ParamBuildUtil;
import com.vallaria.support.utils.ResourceUtil;
import com.vallaria.support.utils.SharedPreferencesUtil;
import com.vallaria.support.utils.StringUtil;
import com.vallaria.support.utils.SystemUtils;
import com.vallaria.support.utils.ToastUtils;
import com.vallaria.support.utils.http.HttpRequestExector;
import com.vallaria.support.utils.http.HttpResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountManager {

    /**
     * Lazily created shared instance, returned by getInstance.
     */
    private static AccountManager instance;

    private AccountManager() {

    }

    /**
     * The second null check inside the lock stops two threads that both passed the first check
     * from each building an instance.
     */
    public static AccountManager getInstance() {
        if (instance == null) {
            synchronized (AccountManager.class) {
                if (instance == null) {
                    instance = new AccountManager();
                }
            }
        }
        return instance;
    }

    /**
     * 获取token
     */
    public void initAccount(final Context context, final OnRequestListener listener) {
        // The token read here picks the path: empty means a first install request, anything else
        // means an expiry check.
        String token = UserPrefs.getToken(context);
        if (context != null) {
            //本地没有token则请求新的token
            if (TextUtils.isEmpty(token)) {
                // A string resource named "mcAppId" wins, and the manifest meta-data entry of the
                // same name is only the fallback; channelId below follows the same order.
                String appId = ResourceUtil.findStringByName(context, "mcAppId");
                if (TextUtils.isEmpty(appId)) {
                    appId = MetadataUtil.getStringMeta(context, "mcAppId");
                }

                String deviceId = SystemUtils.getUUID(context);
                String ip = SystemUtils.getPhoneIp(context);

                String afId = AppsFlyerLib.getInstance().getAppsFlyerUID(context);
                // This reads the value GoogleAdsId stored. If it was never fetched or is empty,
                // "null" is sent, so the server sees the same placeholder for "not fetched" and
                // "fetch failed".
                String adsId = SharedPreferencesUtil.getSimpleString(context,"GoogleAdsId.xml","adsId");
                if(StringUtil.isEmpty(adsId)){
                    adsId = "null";
                }

                Map<String, Object> map = new HashMap<>();
                map.put("appId", appId);
                map.put("sdkVersion", SDKVersion.VERSION);
                map.put("osType", LoginConstant.ANDROID);
                map.put("deviceId", deviceId);
                map.put("ip", ip);
                map.put("afId", afId);
                map.put("adId", adsId);
                String channelId = ResourceUtil.findStringByName(context, "channelId");
                if (TextUtils.isEmpty(channelId)) {
                    channelId = MetadataUtil.getStringMeta(context, "channelId");
                }
                map.put("channelId", channelId);

                // The install body goes through ParamBuildUtil.buildJsonParam, while the refresh
                // request below uses plain JsonUtil.mapToJson.
                String data = ParamBuildUtil.buildJsonParam(context, map);
                // Outcomes: onSuccess(null) only when statusCode equals SUCCESS; a non-success
                // status gives onFail with the server's msg; a null response, an empty body or
                // unparsable JSON give onFail(null).
                new HttpRequestExector(context, "https://api.sdk.example/account/init-install", data, new HttpRequestListener() {
                    @Override
                    public void onResponse(HttpResponse httpResponse) {
                        if (httpResponse != null) {
                            String result = httpResponse.getResult();
                            try {
                                if (!TextUtils.isEmpty(result)) {
                                    // the response carries the token, so it is not written to the log
                                    LogUtil.i("initInstall--> response received");
                                    JSONObject jsonObject = new JSONObject(result);
                                    // optInt yields 0 when "statusCode" is missing, so a body
                                    // without it falls to the failure branch unless SUCCESS is 0.
                                    int statusCode = jsonObject.optInt("statusCode");
                                    String msg = jsonObject.optString("msg");
                                    if (statusCode == StatusCode.SUCCESS) {
                                        JSONObject data = (JSONObject) jsonObject.opt("data");
                                        String token = data.optString("token");
                                        // The token is persisted before onSuccess so the
                                        // listener's follow-up calls, such as getGameSetting,
                                        // already find it in UserPrefs.
                                        UserPrefs.setToken(context, token);
                                        if (listener != null) {
                                            listener.onSuccess(null);
                                        }
                                    } else {
                                        if (listener != null) {
                                            listener.onFail(msg);
                                        }
                                        LogUtil.e("获取token失败：" + msg);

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
                }).execute();

            } else {//本地存有token，则判断是否过期
                // String.split takes a regex, hence the escaped dot. The payload is the second
                // segment, so at least two segments are required.
                String[] split = token.split("\\.");
                if (split.length >= 2) {
                    // The middle segment is Base64URL text, not standard Base64, so Base64UrlUtil
                    // decodes it into the JSON payload.
                    String payload = Base64UrlUtil.decode(split[1]);
                    try {
                        if (!TextUtils.isEmpty(payload)) {
                            JSONObject jsonObject = new JSONObject(payload);
                            // optLong returns 0 when "exp" is absent, which always compares as
                            // expired and forces a refresh.
                            long exp = jsonObject.optLong("exp");
                            //exp:token的过期时间，单位是秒,当前的时间需要除以1000与exp比较
                            if (exp < System.currentTimeMillis() / 1000) {
                                if (context != null) {
                                    if (TextUtils.isEmpty(token)) {
                                        ToastUtils.show(context, ResourceUtil.findStringByName(context, "toast_init_fail"));
                                    } else {
                                        // The refresh sends the current, expired token plus the
                                        // device IP. It does not repeat the install fields.
                                        String ip = SystemUtils.getPhoneIp(context);

                                        Map<String, Object> map = new HashMap<>();
                                        map.put("token", token);
                                        map.put("ip", ip);

                                        String data = JsonUtil.mapToJson(map);
                                        // setRequestMethod("PUT") is chained before execute so the
                                        // refresh goes out as PUT; the install request above uses
                                        // the executor's default method.
                                        new HttpRequestExector(context, "https://api.sdk.example/account/token", data, new HttpRequestListener() {
                                            @Override
                                            public void onResponse(HttpResponse httpResponse) {
                                                if (httpResponse != null) {
                                                    String result = httpResponse.getResult();
                                                    try {
                                                        if (!TextUtils.isEmpty(result)) {
                                                            // the response carries the token, so it is not written to the log
                                                            LogUtil.i("updateToken--> response received");
                                                            JSONObject jsonObject = new JSONObject(result);
                                                            int statusCode = jsonObject.optInt("statusCode");
                                                            String msg = jsonObject.optString("msg");
                                                            // The new token is saved before onSuccess, so the
                                                            // listener (the game settings request) sends it.
                                                            if (statusCode == StatusCode.SUCCESS) {
                                                                //成功
                                                                JSONObject data = (JSONObject) jsonObject.opt("data");
                                                                // This replaces the stored token in place. The old
                                                                // one is not kept, so a later initAccount checks
                                                                // only the new token's exp.
                                                                String token = data.optString("token");
                                                                UserPrefs.setToken(context, token);
                                                                if (listener != null) {
                                                                    listener.onSuccess(null);
                                                                }
                                                            } else {
                                                                if (listener != null) {
                                                                    listener.onFail(msg);
                                                                }
                                                                LogUtil.e("更新token失败：" + msg);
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
                                }

                            } else {
                                // An unexpired token succeeds at once without any network call, so
                                // the listener runs on the caller's thread before initAccount
                                // returns.
                                if (listener != null) {
                                    listener.onSuccess(null);
                                }
                            }

                        } else {
                            // An undecodable or empty payload is treated as a failure rather than
                            // as an expired token, so no refresh is attempted.
                            if (listener != null) {
                                listener.onFail(null);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (listener != null) {
                            listener.onFail(null);
                        }
                    }
                    // Only the decoded payload and the current time in seconds are logged, not the
                    // raw token with its signature segment. This line runs after the expiry
                    // decision, whichever branch was taken.
                    LogUtil.i("token = " + payload + "\n System.currentTimeMillis() =" + System.currentTimeMillis() / 1000);
                }
            }
        } else {
            // With a null context the call only logs, and the listener is never invoked.
            LogUtil.i("context == null");
        }

    }

    /**
     * 获取游戏的必要信息
     */
    public void getGameSetting(final Context context, final OnRequestListener listener) {

        if (context != null) {
            // The token must already be stored by initAccount. If it is empty, the user sees the
            // "toast_init_fail" string and the listener gets no callback.
            String token = UserPrefs.getToken(context);
            if (TextUtils.isEmpty(token)) {
                ToastUtils.show(context, ResourceUtil.findStringByName(context, "toast_init_fail"));
            } else {
                // The token travels under the key "td" in this string map, with an empty string as
                // the body, for a GET request.
                Map<String, String> map = new HashMap<>();
                map.put("td", token);

                new HttpRequestExector(context, "https://api.sdk.example/game/set", "", map, new HttpRequestListener() {
                    @Override
                    public void onResponse(HttpResponse httpResponse) {
                        if (httpResponse != null) {
                            String result = httpResponse.getResult();
                            try {
                                if (!TextUtils.isEmpty(result)) {
                                    JSONObject jsonObject = new JSONObject(result);
                                    int statusCode = jsonObject.optInt("statusCode");
                                    if (statusCode == StatusCode.SUCCESS) {
                                        JSONObject data = (JSONObject) jsonObject.opt("data");
                                        // Currency defaults to "USD" when the settings omit it.
                                        String currency = data.optString("currency", "USD");
                                        // A SUCCESS status alone is not enough: the listener gets
                                        // onSuccess only when field "m" is non-empty, otherwise
                                        // onFail(null).
                                        String sign = data.optString("m");

                                        // Currency is stored in "trackParams.xml" before the
                                        // listener runs, and it is stored even when "m" is empty
                                        // and the call reports failure.
                                        SharedPreferencesUtil.saveSimpleInfo(context, "trackParams.xml", "CURRENCY", currency);

                                        if (listener != null) {
                                            if(!TextUtils.isEmpty(sign)){
                                                listener.onSuccess(null);
                                            } else{
                                                listener.onFail(null);
                                            }

                                        }

                                        // A zero-delay post queues the wallet check on the main
                                        // looper behind the current message. That check then
                                        // starts a worker thread, so checkAndUpdateWallet runs off
                                        // the main thread and receives the same settings object.
                                        // It runs whether the listener got success or failure, and
                                        // its exceptions are only printed.
                                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            //检查钱包是否需要更新
                                                            WalletPayManager.getInstance().checkAndUpdateWallet(context, data);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }).start();
                                            }
                                        }, 0);
                                    } else {
                                        // Unlike initAccount, a non-success status here reports
                                        // onFail(null) and drops the server's msg.
                                        if (listener != null) {
                                            listener.onFail(null);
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
        } else {
            // A null context only logs; no toast is shown and the listener is not called.
            Log.e("yoyo", "getGameSetting -->context is null");
        }
    }
}
