/*
 * Sends role events to a backend: role creation, level changes and custom event/value pairs. Each
 * method puts its fields in a small map, turns it into a JSON body with ParamBuildUtil, and sends
 * the stored app token from the "mc.db" preferences in the "td" header. Requests run without a
 * loading indicator. The response is only logged from its "statusCode" and "msg", and nothing is
 * returned to the caller. createRole also stores the server and role ids in the preferences file
 * named by LogConfig.logFileName. Instances come from a lazily created singleton.
 */
package com.vallaria.overseasdk.statistics.role;

import android.content.Context;
import android.text.TextUtils;

import com.vallaria.overseasdk.analyze.LogConfig;
import com.vallaria.support.constants.BaseConstant.StatusCode;
import com.vallaria.support.listener.HttpRequestListener;
import com.vallaria.support.utils.LogUtil;
import com.vallaria.support.utils.ParamBuildUtil;
import com.vallaria.support.utils.SharedPreferencesUtil;
import com.vallaria.support.utils.http.HttpRequestExector;
import com.vallaria.support.utils.http.HttpResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上报角色数据到服务器（创建角色、角色升级、自定义事件），请求头携带token
 */
public class RoleReporter {
    /**
     * Created on the first getInstance call. The class has no other fields, so every caller shares
     * one stateless object.
     */
    private static RoleReporter instance;

    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private RoleReporter() {
    }

    /**
     * Checks instance twice. The outer check skips the lock once the object exists. The inner
     * check, made under the class lock, stops two threads that both saw null from each creating an
     * instance.
     */
    public static RoleReporter getInstance() {
        if (instance == null) {
            synchronized (RoleReporter.class) {
                if (instance == null) {
                    instance = new RoleReporter();
                }
            }
        }
        return instance;
    }

    /**
     * 上报创建角色
     */
    public final void createRole(final Context context, final String serverID, final String serverName, final String roleID, final String roleName) {
        // The token is read again on every call, so a token saved after an earlier call is used by
        // the next one. It goes into the header as read.
        final String token = SharedPreferencesUtil.getSimpleString(context,
                "mc.db", "app_token");
        Map<String, Object> params = new HashMap<>();
        params.put("svrId", serverID);
        params.put("svrName", serverName);
        params.put("roleId", roleID);
        params.put("roleName", roleName);
        Map<String, String> headers = new HashMap<>();
        headers.put("td", token);
        // ParamBuildUtil turns the four role fields into the JSON string used as the request body,
        // rather than the map being passed to the executor directly.
        String paramJson = ParamBuildUtil.buildJsonParam(context, params);
        new HttpRequestExector(context, "https://api.game-service.example/account/create-role", paramJson,
                headers, new HttpRequestListener() {
            @Override
            public void onResponse(HttpResponse response) {
                // A null response, an empty body or a non-JSON body ends here with no effect
                // beyond a printed stack trace. The status code only chooses between info and
                // error logging.
                if (response != null) {
                    String result = response.getResult();
                    try {
                        if (!TextUtils.isEmpty(result)) {
                            JSONObject resultObj = new JSONObject(result);
                            // optInt gives 0 when "statusCode" is absent, so a body without a code
                            // is judged against StatusCode.SUCCESS as 0.
                            int code = resultObj.optInt("statusCode");
                            String msg = resultObj.optString("msg");
                            if (code == StatusCode.SUCCESS) {
                                LogUtil.i("----> createRole:result =" + msg);
                            } else {
                                LogUtil.e("----> createRole:result =" + msg);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).showLoading(false).execute();

        // keep svrId and roleId in local prefs
        try {
            // These writes do not depend on the response, so the ids are stored whether or not the
            // server accepts the role. Any Throwable from saving is swallowed so it cannot reach
            // the caller.
            SharedPreferencesUtil.saveSimpleInfo(context, LogConfig.logFileName,
                    "svrId", serverID);
            SharedPreferencesUtil.saveSimpleInfo(context, LogConfig.logFileName,
                    "roleId", roleID);
        } catch (Throwable ignore) {
        }
    }

    /**
     * 角色等级变化时调用
     */
    public final void roleLevelUp(final Context context, String serverID, String roleID, int level) {
        // Same token-header, JSON-body and log-only flow as createRole, but nothing is saved
        // locally.
        final String token = SharedPreferencesUtil.getSimpleString(context,
                "mc.db", "app_token");
        Map<String, Object> params = new HashMap<>();
        params.put("svrId", serverID);
        params.put("roleId", roleID);
        // The level goes into the map as an int (autoboxed), alongside the two string ids.
        params.put("level", level);
        Map<String, String> headers = new HashMap<>();
        headers.put("td", token);
        String paramJson = ParamBuildUtil.buildJsonParam(context, params);
        new HttpRequestExector(context, "https://api.game-service.example/account/level-up", paramJson,
                headers, new HttpRequestListener() {
            @Override
            public void onResponse(HttpResponse response) {
                if (response != null) {
                    String result = response.getResult();
                    try {
                        if (!TextUtils.isEmpty(result)) {
                            JSONObject resultObj = new JSONObject(result);
                            int code = resultObj.optInt("statusCode");
                            String msg = resultObj.optString("msg");
                            if (code == StatusCode.SUCCESS) {
                                LogUtil.i("----> roleLevelUp:result =" + msg);
                            } else {
                                LogUtil.e("----> roleLevelUp:result =" + msg);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).showLoading(false).execute();
    }

    /**
     * 上报自定义事件及其值
     */
    public final void reportEvent(final Context context, String serverID, String roleID, String event,
                            String value) {
        // Event name and value are both passed as strings, together with the server and role ids,
        // through the same JSON-body and log-only flow.
        final String token = SharedPreferencesUtil.getSimpleString(context,
                "mc.db", "app_token");
        Map<String, Object> params = new HashMap<>();
        params.put("svrId", serverID);
        params.put("roleId", roleID);
        params.put("event", event);
        params.put("value", value);
        Map<String, String> headers = new HashMap<>();
        headers.put("td", token);
        String paramJson = ParamBuildUtil.buildJsonParam(context, params);
        new HttpRequestExector(context, "https://api.game-service.example/account/event", paramJson,
                headers, new HttpRequestListener() {
            @Override
            public void onResponse(HttpResponse response) {
                if (response != null) {
                    String result = response.getResult();
                    try {
                        if (!TextUtils.isEmpty(result)) {
                            JSONObject resultObj = new JSONObject(result);
                            int code = resultObj.optInt("statusCode");
                            String msg = resultObj.optString("msg");
                            if (code == StatusCode.SUCCESS) {
                                LogUtil.i("----> roleLevelUp:result =" + msg);
                            } else {
                                LogUtil.e("----> roleLevelUp:result =" + msg);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).showLoading(false).execute();
    }
}
