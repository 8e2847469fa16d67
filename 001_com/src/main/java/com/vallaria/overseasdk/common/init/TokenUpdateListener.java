/*
 * Handles the reply to a token update request: a non-empty JSON body whose statusCode matches
 * success has its data.token written to user prefs and the listener told of success; a failing
 * code passes the server's msg to the listener, while a null response, empty body or unparsable
 * JSON reports failure with a null message.
 */
package com.vallaria.overseasdk.common.init;

import android.content.Context;
import android.text.TextUtils;

import com.vallaria.overseasdk.config.UserPrefs;
import com.vallaria.support.constants.BaseConstant.StatusCode;
import com.vallaria.support.listener.HttpRequestListener;
import com.vallaria.support.listener.OnRequestListener;
import com.vallaria.support.utils.LogUtil;
import com.vallaria.support.utils.http.HttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新token请求的回调，成功后保存新的token
 */
final class TokenUpdateListener implements HttpRequestListener {
    final AccountManager accountManager;
    final OnRequestListener listener;
    final Context context;

    /**
     * The listener may be null; every callback below checks it first, so the update can run
     * without anyone waiting on it.
     */
    TokenUpdateListener(AccountManager accountManager, OnRequestListener listener, Context context) {
        this.accountManager = accountManager;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public void onResponse(HttpResponse response) {
        if (response != null) {
            String result = response.getResult();
            try {
                if (!TextUtils.isEmpty(result)) {
                    // 响应中含有token，不输出原文
                    LogUtil.i("updateToken--> response received");
                    JSONObject object = new JSONObject(result);
                    // optInt returns 0 when statusCode is absent or not a number, and that value
                    // then goes through the same success check.
                    int code = object.optInt("statusCode");
                    String msg = object.optString("msg");
                    // The new token is saved before onSuccess, so a listener reading it right away
                    // sees the new one.
                    if (code == StatusCode.SUCCESS) {
                        JSONObject data = (JSONObject) object.opt("data");
                        String token = data.optString("token");
                        UserPrefs.setToken(context, token);
                        if (listener != null) {
                            // No payload is handed over, so the caller reads the new token from
                            // UserPrefs.
                            listener.onSuccess(null);
                        }
                    } else {
                        if (listener != null) {
                            listener.onFail(msg);
                        }
                        LogUtil.e("更新token失败：" + msg);
                    }
                } else if (listener != null) {
                    // An empty body counts as a failure with no message.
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
}
