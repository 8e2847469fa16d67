/*
 * Implements the SDK's entry points by handing each one to a helper. Outcomes go to listeners that
 * the game registers in ListenerContainer's static fields. init loads the account and then the
 * game settings. Visitor login goes straight to the server, while the other logins first sign in
 * with a provider. pay creates a server order and then hands it to the current payment channel.
 * The set*Listener calls must run before init, login, logout or pay, because those call the stored
 * listeners directly. Activity results go to the payment channel, Google and Facebook.
 */
package com.vallaria.overseasdk.entrance.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.vallaria.onestore.OnestoreIAP;
import com.vallaria.overseasdk.analyze.EventTracker;
import com.vallaria.overseasdk.common.idfa.GoogleAdsId;
import com.vallaria.overseasdk.common.init.AccountManager;
import com.vallaria.overseasdk.config.UserPrefs;
import com.vallaria.overseasdk.entrance.McSdk;
import com.vallaria.overseasdk.entrance.bean.PayParam;
import com.vallaria.overseasdk.entrance.constants.LoginType;
import com.vallaria.overseasdk.login.api.LoginManager2;
import com.vallaria.overseasdk.login.bean.Account;
import com.vallaria.overseasdk.login.constants.LoginConstant;
import com.vallaria.overseasdk.platform.facebook.FacebookFactory;
import com.vallaria.overseasdk.platform.google.GoogleLogin;
import com.vallaria.overseasdk.platform.naver.NaverLogin;
import com.vallaria.overseasdk.platform.walletpay.WalletPay;
import com.vallaria.overseasdk.statistics.McEventTracking;
import com.vallaria.overseasdk.usercenter.ui.activity.UserCenterActivity;
import com.vallaria.support.bean.LoginResult;
import com.vallaria.support.bean.OrderResult;
import com.vallaria.support.commoninterface.IPayment;
import com.vallaria.support.constants.PayConstant;
import com.vallaria.support.listener.ListenerContainer;
import com.vallaria.support.listener.OnInitListener;
import com.vallaria.support.listener.OnLoginListener;
import com.vallaria.support.listener.OnLogoutListener;
import com.vallaria.support.listener.OnPayListenter;
import com.vallaria.support.listener.OnRequestListener;
import com.vallaria.support.network.PayRequestController;
import com.vallaria.support.utils.AutoUtils;
import com.vallaria.support.utils.LogUtil;
import com.vallaria.support.utils.http.HttpUtil;

import java.util.Locale;

/**
 * SDK实现：初始化、各方式登录、登出、支付、用户中心及生命周期回调
 */
public class McSdkImpl extends McSdk {

    /**
     * 当前支付渠道；WalletPayManager在游戏配置含钱包时通过反射把它换成WalletPay
     */
    private IPayment payInstance = OnestoreIAP.getInstance();

    @Override
    public void initApplication(Application application) {
        AutoUtils.init(application, 360, 640, 1.0f);
        EventTracker.init(application);
        McEventTracking.getInstance().init(application);
        GoogleAdsId.requestAdsId(application, null);
        NaverLogin.init(application);
    }

    @Override
    public void setLanguage(Context context, String language) {
        // HttpUtil.lang is static, so the choice holds for the whole process until the next call.
        HttpUtil.lang = language;
    }

    @Override
    public String getDefaultLanguage() {
        Locale locale = Locale.getDefault();
        // Example: a Korean device locale gives "ko-KR"; a locale with no country gives "en-",
        // with a trailing hyphen.
        return locale.getLanguage() + "-" + locale.getCountry();
    }

    @Override
    public void setInitListener(OnInitListener initListner) {
        // The listener is stored in a static field, so each later call replaces the earlier
        // listener for every caller.
        ListenerContainer.sOnInitListener = initListner;
    }

    @Override
    public void setLoginListener(OnLoginListener loginListener) {
        ListenerContainer.sOnLoginListener = loginListener;
    }

    @Override
    public void setAutoLoginListener(OnLoginListener autoLoginListener) {
        ListenerContainer.sOnAutoLoginListener = autoLoginListener;
    }

    @Override
    public void setLogoutListener(OnLogoutListener mLogoutListener) {
        ListenerContainer.sOnLogoutListener = mLogoutListener;
    }

    @Override
    public void setPayListner(OnPayListenter mPayListner) {
        ListenerContainer.sOnPayListenter = mPayListner;
    }

    @Override
    public void init(final Activity activity) {
        // The game settings are fetched only after the account init succeeds, and onSuccess is
        // sent only when both succeed; a failure at either step calls onFail.
        AccountManager.getInstance().initAccount(activity, new OnRequestListener() {
            @Override
            public void onSuccess(Object o) {
                AccountManager.getInstance().getGameSetting(activity, new OnRequestListener() {
                    @Override
                    public void onSuccess(Object o) {
                        ListenerContainer.sOnInitListener.onSuccess();
                    }

                    @Override
                    public void onFail(String status) {
                        ListenerContainer.sOnInitListener.onFail();
                    }
                });
            }

            @Override
            public void onFail(String status) {
                LogUtil.e("init fail: " + status);
                ListenerContainer.sOnInitListener.onFail();
            }
        });
        // The payment channel is started right away, without waiting for the account requests
        // above to finish.
        payInstance.init(activity);
    }

    @Override
    public void autoLogin(Activity activity) {
        // Auto-login results go to the auto-login listener, which is separate from the one login
        // uses.
        LoginManager2.getInstance().autoLogin(activity, toLoginResult(ListenerContainer.sOnAutoLoginListener));
    }

    @Override
    public void login(Activity activity, int loginType) {
        // The listener is captured now, so a login listener set while this login is pending does
        // not receive its result.
        OnRequestListener listener = toLoginResult(ListenerContainer.sOnLoginListener);
        switch (loginType) {
            // Visitor login goes straight to the server. The other three types first sign in with
            // the provider, and then OAuthCallback exchanges the provider's token with the server.
            case LoginType.VISITOR_LOGIN:
                LoginManager2.getInstance().visitorLogin(activity, listener);
                break;
            case LoginType.NAVER_LOGIN:
                NaverLogin.getInstance().login(activity, new OAuthCallback(activity, LoginConstant.OAuthType.NAVER, listener));
                break;
            case LoginType.GOOGLE_LOGIN:
                GoogleLogin.getInstance().login(activity, new OAuthCallback(activity, LoginConstant.OAuthType.GOOGLE, listener));
                break;
            case LoginType.FACEBOOK_LOGIN:
                FacebookFactory.getInstance().login(activity, new OAuthCallback(activity, LoginConstant.OAuthType.FACEBOOK, listener));
                break;
            // Any other type fails at once through the game's login listener, with the type number
            // in the message.
            default:
                // Twitter登录在本SDK中不存在
                listener.onFail("login type " + loginType + " is not supported");
                break;
        }
    }

    /**
     * 第三方授权成功后，用其token到服务器登录
     */
    private static final class OAuthCallback implements NaverLogin.OnNaverLoginListener,
            GoogleLogin.OnGoogleLoginListener, FacebookFactory.OnFacebookLoginListener {
        private final Activity activity;
        /**
         * One of LoginConstant.OAuthType's values; it tells the server which provider issued the
         * token.
         */
        private final int tpType;
        private final OnRequestListener listener;

        OAuthCallback(Activity activity, int tpType, OnRequestListener listener) {
            this.activity = activity;
            this.tpType = tpType;
            this.listener = listener;
        }

        @Override
        public void onSuccess(String accessToken) {
            // A provider that reports only a token gets an empty user id, so oauthLogin receives
            // "" rather than null.
            onSuccess("", accessToken);
        }

        @Override
        public void onSuccess(String userId, String accessToken) {
            LoginManager2.getInstance().oauthLogin(activity, userId, accessToken, tpType, listener);
        }

        @Override
        public void onFail(String error) {
            // A provider failure never reaches the server; the provider's message goes straight to
            // the game's listener.
            listener.onFail(error);
        }
    }

    /**
     * 把服务器返回的Account转交给游戏的登录监听
     */
    private OnRequestListener toLoginResult(final OnLoginListener loginListener) {
        return new OnRequestListener() {
            @Override
            public void onSuccess(Object o) {
                // The cast expects the login requests to answer with an Account. LoginResult takes
                // name, uid and token in that order, unlike Account's uid, token, name. The name
                // is null when the Account was built with two arguments.
                Account account = (Account) o;
                loginListener.onSuccess(new LoginResult(account.getName(), account.getUid(), account.getToken()));
            }

            @Override
            public void onFail(String status) {
                loginListener.onFail(status);
            }
        };
    }

    @Override
    public void logout(Activity activity) {
        // The login flag is cleared first, then each provider's session is ended. The logout
        // listener is told success right after, whatever the providers do.
        UserPrefs.setLogin(activity, false);
        NaverLogin.logout(activity);
        GoogleLogin.getInstance().logout(activity);
        FacebookFactory.getInstance().logout();
        ListenerContainer.sOnLogoutListener.onSuccess();
    }

    @Override
    public void pay(final Activity activity, final PayParam payParam) {
        // The pay type follows the channel now in payInstance: GOOGLE for WalletPay, ONESTORE for
        // any other channel.
        int payType = payInstance instanceof WalletPay ? PayConstant.PayType.GOOGLE : PayConstant.PayType.ONESTORE;
        PayRequestController.getInstance().createOrder(activity, payParam.getAmount(), payParam.getDescription(),
                payParam.getDetail(), payParam.getServer(), payParam.getRoleId(), payParam.getProductId(),
                payParam.getExtend(), payType, new OnRequestListener() {
                    @Override
                    public void onSuccess(Object o) {
                        // On success the pay listener is not called from here; the channel gets
                        // the product id with the order number the server returned.
                        payInstance.pay(activity, payParam.getProductId(), ((OrderResult) o).getOutTradeNo());
                    }

                    @Override
                    public void onFail(String status) {
                        // The server's status string is not passed on; the game gets onFail with
                        // no detail.
                        ListenerContainer.sOnPayListenter.onFail();
                    }
                });
    }

    @Override
    public void showUserCenter(Activity activity) {
        // closeUserCenter closes this activity through a static method on UserCenterActivity, so
        // it needs no activity.
        activity.startActivity(new Intent(activity, UserCenterActivity.class));
    }

    @Override
    protected void closeUserCenter() {
        UserCenterActivity.closeShowing();
    }

    /**
     * 本SDK不保存订阅记录（读取订阅的Google支付模块不在其中），所以总是返回false
     */
    @Override
    public boolean haveSubscribedThisItem(Context mActivity, String sku) {
        return false;
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Every result goes to all three handlers, whatever its request code.
        payInstance.onActivityResult(requestCode, resultCode, data);
        GoogleLogin.getInstance().onActivityResult(requestCode, resultCode, data);
        FacebookFactory.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy(Activity activity) {
        // Only the payment channel is released here; the other lifecycle methods below do nothing
        // in this SDK.
        payInstance.onDestroy();
    }

    @Override
    public void onCreate(Activity activity, Bundle bundle) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }
}
