/*
 * Bridges the AIR extension context to the McSdk and McEventTracking libraries through one shared
 * instance. init stores the FREContext, sets the language, registers listeners for init, login,
 * auto-login, logout and pay results, then starts the SDK. Each listener turns its result into a
 * named status event sent through that stored context. The other methods forward calls to the SDK
 * using the stored context's activity, so init must run first; the lifecycle methods are the
 * exception, since they use the context they are given.
 */
package com.mc.ane.func;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.google.gson.Gson;
import com.vallaria.overseasdk.entrance.McSdk;
import com.vallaria.overseasdk.entrance.bean.PayParam;
import com.vallaria.overseasdk.statistics.McEventTracking;
import com.vallaria.support.bean.LoginResult;
import com.vallaria.support.listener.OnInitListener;
import com.vallaria.support.listener.OnLoginListener;
import com.vallaria.support.listener.OnLogoutListener;
import com.vallaria.support.listener.OnPayListenter;

import java.util.HashMap;
import java.util.Map;

public class SDKHandler {
    /**
     * Created lazily by getIntance; every FREFunction and SDK listener goes through this one
     * object, so they all share _context.
     */
    public static SDKHandler instance;
    /**
     * Set only in init and null until then.
     */
    private FREContext _context;

    public static SDKHandler getIntance() {
        if (instance == null) {
            instance = new SDKHandler();
        }
        return instance;
    }

    public void init(FREContext context, String language) {
        _context = context;
        // init SDK
        McSdk.getInstance().setLanguage(_context.getActivity(), language);//设置语言
        context.dispatchStatusEventAsync("init", "language=" + language);
        initSdk();
    }

    private void initSdk() {
        // The listeners are set before McSdk init is called, so the init listener is already in
        // place when init runs.
        McSdk.getInstance().setInitListener(new OnInitListener() {
            @Override
            public void onSuccess() {
                getIntance().dispatchStatusEventAsync("init_done", "");
            }

            @Override
            public void onFail() {
                getIntance().dispatchStatusEventAsync("init_fail", "");
            }
        });

        McSdk.getInstance().setLoginListener(new OnLoginListener() {
            @Override
            public void onSuccess(LoginResult param) {
                // Sends "login_done" with a JSON object holding token and userid, e.g.
                // {"token":"t","userid":"42"}; key order follows HashMap iteration, so it isn't
                // fixed.
                Log.i("yoyo", "userId =" + param.getUserId());
                Gson gson = new Gson();
                Map<String, String> map = new HashMap();
                map.put("token", param.getToken());
                map.put("userid", param.getUserId());
                String str = gson.toJson(map);
                getIntance().dispatchStatusEventAsync("login_done", str);
            }

            @Override
            public void onFail(String msg) {
                // The failure message is dropped; only the event name reaches the caller.
                getIntance().dispatchStatusEventAsync("login_fail", "");
            }
        });

        McSdk.getInstance().setAutoLoginListener(new OnLoginListener() {
            // Auto-login success sends the same "login_done" payload as manual login, so the two
            // can't be told apart; only failures differ, arriving as "auto_login_fail".
            @Override
            public void onSuccess(LoginResult param) {
                Log.i("yoyo", "userId =" + param.getUserId());
                Gson gson = new Gson();
                Map<String, String> map = new HashMap();
                map.put("token", param.getToken());
                map.put("userid", param.getUserId());
                String str = gson.toJson(map);
                getIntance().dispatchStatusEventAsync("login_done", str);
            }

            @Override
            public void onFail(String msg) {
                getIntance().dispatchStatusEventAsync("auto_login_fail", "");
            }
        });
        McSdk.getInstance().setLogoutListener(new OnLogoutListener() {
            @Override
            public void onSuccess() {
                getIntance().dispatchStatusEventAsync("logout_done", "");
            }

            @Override
            public void onFail() {
                getIntance().dispatchStatusEventAsync("logout_fail", "");
            }
        });

        McSdk.getInstance().setPayListner(new OnPayListenter() {
            @Override
            public void onSuccess() {
                Log.i("yoyo", "支付成功");
                getIntance().dispatchStatusEventAsync("pay_done", "");
            }

            @Override
            public void onFail() {
                Log.i("yoyo", "支付失败");
                getIntance().dispatchStatusEventAsync("pay_fail", "");
            }
        });

        // 初始化sdk
        McSdk.getInstance().init(_context.getActivity());

    }

    public void dispatchStatusEventAsync(String name, String value) {
        // Events sent before init, while _context is still null, are silently discarded.
        if (_context != null)
            _context.dispatchStatusEventAsync(name, value);
    }

    public void onResume(FREContext context) {
        McSdk.getInstance().onResume(context.getActivity());
    }

    public void onPause(FREContext context) {
        McSdk.getInstance().onPause(context.getActivity());
    }

    public void onStop(FREContext context) {
        McSdk.getInstance().onStop(context.getActivity());
    }

    public void onDestroy(FREContext context) {
        McSdk.getInstance().onDestroy(context.getActivity());
    }

    public void onStart(FREContext context) {
        McSdk.getInstance().onStart(context.getActivity());
    }

    public void onActivityResult(FREContext context, int requestCode, int resultCode, Intent data) {
        McSdk.getInstance().onActivityResult(context.getActivity(), requestCode, resultCode, data);
    }


    public void login(int loginType) {
        // -1 requests an automatic login
        if (loginType == -1) {
            McSdk.getInstance().autoLogin(_context.getActivity());
        } else {
            // Any other value, including other negatives, is passed to McSdk login unchanged.
            McSdk.getInstance().login(_context.getActivity(), loginType);
        }
        // Logged once the request is made, not when it completes; the result arrives later through
        // the listeners set in initSdk.
        writeLog("登录");
    }

    public void pay(String str) {
        writeLog("pay start");
        Gson gson = new Gson();
        Map<String, String> map = new HashMap();
        // Parses the JSON object into a map; fields are read by key, and any absent field comes
        // back null.
        map = gson.fromJson(str, map.getClass());
        String description = map.get("description");
        String detail = map.get("detail");
        String extend = map.get("extend");
        String server = map.get("server");
        String roleId = map.get("roleId");
        String productId = map.get("productId");
        int amount = 0;
        // amount defaults to 0 when it is absent or empty; "250" gives 250, while a non-numeric
        // value throws NumberFormatException, which SDKPay's catch reports as "pay error".
        if (!TextUtils.isEmpty(map.get("amount"))) {
            amount = Integer.parseInt(map.get("amount"));
        }
        PayParam payParam = new PayParam( amount, productId, description, detail, extend, server, roleId);
        // This only starts the payment; its result arrives later as "pay_done" or "pay_fail" from
        // the pay listener.
        McSdk.getInstance().pay(_context.getActivity(), payParam);
        writeLog("pay end");
        // The "pay" event carries the PayParam's string form and is sent as soon as the request is
        // made, before any result.
        dispatchStatusEventAsync("pay", payParam.toString());
    }

    public void exit(FREContext context) {
    }

    /**
     * Logs at error level under the "mcLog" tag whatever the message is.
     */
    public static void writeLog(String log) {
        Log.e("mcLog", log);
    }

    public void logout() {
        McSdk.getInstance().logout(_context.getActivity());
    }

    public void showUserCenter() {
        McSdk.getInstance().showUserCenter(_context.getActivity());
    }

    public void trackEvent(String eventName) {
        // The parameter map is passed as null, so only the event name is tracked.
        McEventTracking.getInstance().trackEvent(_context.getActivity(), eventName, null);
    }

    //购买计费统计接口
    public void trackPurchase(String productName, String productId, float price, String currency)
    {
        McEventTracking.getInstance().trackPurchase(_context.getActivity(), productName, productId, price, currency);
    }

    //创建角色统计接口
    public void createRoleEvent(String serverId, String serverName, String roleId, String roldName)
    {
        McEventTracking.getInstance().createRoleEvent(_context.getActivity(), serverId, serverName, roleId, roldName);

    }
    //等级提升统计接口
    public void roleLevelUp(String serverId, String roleId, int level)
    {
        McEventTracking.getInstance().roleLevelUp(_context.getActivity(), serverId, roleId, level);
    }
}
