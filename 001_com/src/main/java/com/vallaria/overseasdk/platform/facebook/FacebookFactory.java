/*
 * Wraps Facebook login behind one lazily created instance. init must run first, because it creates
 * the CallbackManager that login and onActivityResult depend on; without it, login reports failure
 * at once and results are dropped. login registers a callback on the shared LoginManager, then
 * opens the read-permission login asking only for public_profile. The hosting activity must pass
 * its activity results to onActivityResult, so that the CallbackManager can route the outcome to
 * that callback, which hands the user id and token, or a message, to the listener.
 */
package com.vallaria.overseasdk.platform.facebook;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.vallaria.support.utils.LogUtil;

import java.util.Collections;

public class FacebookFactory {

    private static FacebookFactory instance;

    /**
     * Null until init runs; both login and onActivityResult check it before use.
     */
    private CallbackManager callbackManager;

    private FacebookFactory() {
    }

    public static FacebookFactory getInstance() {
        // The second check, made under the class lock, keeps two callers racing on first use from
        // each creating an instance.
        if (instance == null) {
            synchronized (FacebookFactory.class) {
                if (instance == null) {
                    instance = new FacebookFactory();
                }
            }
        }
        return instance;
    }

    public final void init(Application application) {
        FacebookSdk.sdkInitialize(application);
        callbackManager = CallbackManager.Factory.create();
    }

    public final void login(Activity activity, final OnFacebookLoginListener listener) {
        // init runs only when a facebook_app_id is set (McEventTracking).
        if (callbackManager == null) {
            LogUtil.e("facebook login: facebook is not initialized");
            listener.onFail("facebook is not initialized");
            return;
        }
        // The callback, bound to this call's listener, is registered before the login screen
        // starts, so it is in place when the result comes back through onActivityResult.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                AccessToken accessToken = loginResult.getAccessToken();
                LogUtil.i("facebook login success, userId = " + accessToken.getUserId());
                listener.onSuccess(accessToken.getUserId(), accessToken.getToken());
            }

            @Override
            public void onCancel() {
                LogUtil.e("facebook login cancelled");
                listener.onFail("facebook login cancelled");
            }

            @Override
            public void onError(FacebookException error) {
                LogUtil.e("facebook login error: " + error.getMessage());
                listener.onFail(error.getMessage());
            }
        });
        LoginManager.getInstance().logInWithReadPermissions(activity, Collections.singletonList("public_profile"));
    }

    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Clears only the Facebook login state; the CallbackManager stays, so a later login needs no
     * new init.
     */
    public final void logout() {
        LoginManager.getInstance().logOut();
    }

    public interface OnFacebookLoginListener {

        void onSuccess(String userId, String accessToken);

        void onFail(String error);
    }
}
