// Stand-in for the Naver login SDK's OAuthLogin (not served here): keeps the token or error of the
// last sign-in and logs what it is given. Nothing signs in by itself: startOauthLoginActivity keeps
// the handler and starts the sign-in screen (class com.nhn.android.naverlogin.ui.OAuthLoginActivity)
// with startActivity; whoever plays the user gives that screen's outcome through the host-side
// loginScreenSucceeded(accessToken) or loginScreenFailed(code, desc), which call the kept handler.
package com.nhn.android.naverlogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.nhn.android.naverlogin.data.OAuthErrorCode;

public class OAuthLogin {

    private static final String TAG = "OAuthLogin";

    private static final OAuthLogin instance = new OAuthLogin();

    private boolean initialised;
    private OAuthLoginHandler handler;
    private String accessToken;
    private OAuthErrorCode lastErrorCode = new OAuthErrorCode("");
    private String lastErrorDesc = "";

    private OAuthLogin() {
    }

    public static OAuthLogin getInstance() {
        return instance;
    }

    public void init(Context context, String clientId, String clientSecret, String clientName) {
        Log.i(TAG, "init clientId=" + clientId + " clientName=" + clientName);
        initialised = true;
    }

    public void startOauthLoginActivity(Activity activity, OAuthLoginHandler handler) {
        Log.i(TAG, "startOauthLoginActivity");
        this.handler = handler;
        activity.startActivity(new Intent().setClassName(activity, "com.nhn.android.naverlogin.ui.OAuthLoginActivity"));
    }

    /** Host side: the sign-in screen signed the user in. */
    public void loginScreenSucceeded(String accessToken) {
        Log.i(TAG, "loginScreenSucceeded accessToken=" + accessToken);
        this.accessToken = accessToken;
        lastErrorCode = new OAuthErrorCode("");
        lastErrorDesc = "";
        handler.run(true);
    }

    /** Host side: the sign-in screen failed or was left. */
    public void loginScreenFailed(String code, String desc) {
        Log.i(TAG, "loginScreenFailed code=" + code + " desc=" + desc);
        lastErrorCode = new OAuthErrorCode(code);
        lastErrorDesc = desc;
        handler.run(false);
    }

    public String getAccessToken(Context context) {
        return accessToken;
    }

    /** No refresh token is given by the sign-in screen here. */
    public String getRefreshToken(Context context) {
        return null;
    }

    /** No expiry is given by the sign-in screen here. */
    public long getExpiresAt(Context context) {
        return 0;
    }

    public String getTokenType(Context context) {
        return accessToken == null ? null : "bearer";
    }

    public OAuthLoginState getState(Context context) {
        if (!initialised) {
            return OAuthLoginState.NEED_INIT;
        }
        return accessToken == null ? OAuthLoginState.NEED_LOGIN : OAuthLoginState.OK;
    }

    public OAuthErrorCode getLastErrorCode(Context context) {
        return lastErrorCode;
    }

    public String getLastErrorDesc(Context context) {
        return lastErrorDesc;
    }

    public void logout(Context context) {
        Log.i(TAG, "logout");
        accessToken = null;
    }
}
