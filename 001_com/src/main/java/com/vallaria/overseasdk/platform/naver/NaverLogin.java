/*
 * Wraps the Naver OAuth login SDK behind a lazily created singleton. The static init must run
 * before login. It reads the client id and secret from string resources, falling back to manifest
 * meta-data, takes the client name from the app label, and passes all three to the SDK. login
 * opens the SDK's login screen and reports either the access token or the error description to a
 * listener. logout delegates to the SDK.
 */
package com.vallaria.overseasdk.platform.naver;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;
import com.vallaria.support.utils.LogUtil;
import com.vallaria.support.utils.MetadataUtil;
import com.vallaria.support.utils.ResourceUtil;

public class NaverLogin {

    private static NaverLogin instance;

    private NaverLogin() {
    }

    /**
     * The first call creates the instance, and later calls return the same one. All state lives in
     * the SDK, so the instance itself holds nothing.
     */
    public static NaverLogin getInstance() {
        if (instance == null) {
            synchronized (NaverLogin.class) {
                if (instance == null) {
                    instance = new NaverLogin();
                }
            }
        }
        return instance;
    }

    public static void init(Context context) {
        // Each credential is looked up by resource name first. If the result is null or empty, the
        // manifest meta-data entry of the same name is used instead.
        String clientId = ResourceUtil.findStringByName(context, "naver_clientId");
        if (TextUtils.isEmpty(clientId)) {
            clientId = MetadataUtil.getStringMeta(context, "naver_clientId");
        }
        String clientSecret = ResourceUtil.findStringByName(context, "naver_clientSecret");
        if (TextUtils.isEmpty(clientSecret)) {
            clientSecret = MetadataUtil.getStringMeta(context, "naver_clientSecret");
        }
        String clientName;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            // The client name is taken from the app's label resource. Only if the package lookup
            // fails are the named resource and then meta-data tried.
            int appNameId = packageInfo.applicationInfo.labelRes;
            clientName = context.getResources().getString(appNameId);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            clientName = ResourceUtil.findStringByName(context, "naver_clientName");
            if (TextUtils.isEmpty(clientName)) {
                clientName = MetadataUtil.getStringMeta(context, "naver_clientName");
            }
        }
        // Any of the three values may still be empty if neither source defines it. They are passed
        // on as they are.
        OAuthLogin.getInstance().init(context, clientId, clientSecret, clientName);
    }

    public final void login(final Activity activity, final OnNaverLoginListener listener) {
        OAuthLogin.getInstance().startOauthLoginActivity(activity, new OAuthLoginHandler() {
            @Override
            public void run(boolean success) {
                // Runs when the SDK's login flow ends, and success picks which branch reports to
                // the listener.
                OAuthLogin instance = OAuthLogin.getInstance();
                if (success) {
                    String accessToken = instance.getAccessToken(activity);
                    String refreshToken = instance.getRefreshToken(activity);
                    long expiresAt = instance.getExpiresAt(activity);
                    String tokenType = instance.getTokenType(activity);
                    // Expiry, token type and state are read only for the log line below. The
                    // refresh token itself is not logged, only whether it is present.
                    String state = instance.getState(activity).toString();
                    // Only the access token reaches the listener. The refresh token and expiry
                    // stay inside the SDK.
                    listener.onSuccess(accessToken);
                    LogUtil.i("hasRefreshToken = " + !TextUtils.isEmpty(refreshToken) + " ,expiresAt =" + expiresAt + " ,tokenType =" + tokenType + " ,state = " + state);
                } else {
                    // On failure the listener gets the description, not the code. The same text is
                    // also shown to the user as a short toast.
                    String errorCode = instance.getLastErrorCode(activity).getCode();
                    String errorDesc = instance.getLastErrorDesc(activity);
                    listener.onFail(errorDesc);
                    Toast.makeText(activity, errorDesc, Toast.LENGTH_SHORT).show();
                    LogUtil.e("naver login errorCode:" + errorCode + ", errorDesc:" + errorDesc);
                }
            }
        });
    }

    public static void logout(Context context) {
        OAuthLogin.getInstance().logout(context);
    }

    /**
     * Login callback. Each finished login attempt calls exactly one of the two methods.
     */
    public interface OnNaverLoginListener {

        void onSuccess(String accessToken);

        void onFail(String error);
    }
}
