/*
 * Runs Google sign-in through one lazily created instance and gives the account id and ID token to
 * a single listener. login reads the web client id from a string resource, falling back to
 * manifest metadata, and builds options that request an ID token and email. It then remembers the
 * listener and starts the sign-in screen with RC_SIGN_IN. The hosting activity must forward its
 * results to onActivityResult, which answers that listener once and then forgets it.
 */
package com.vallaria.overseasdk.platform.google;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.vallaria.support.utils.LogUtil;
import com.vallaria.support.utils.MetadataUtil;
import com.vallaria.support.utils.ResourceUtil;

public class GoogleLogin {

    /**
     * Request code used to start the sign-in screen; onActivityResult ignores results that carry
     * any other code.
     */
    public static final int RC_SIGN_IN = 9001;

    private static GoogleLogin instance;

    private OnGoogleLoginListener listener;

    private GoogleLogin() {
    }

    public static GoogleLogin getInstance() {
        if (instance == null) {
            synchronized (GoogleLogin.class) {
                if (instance == null) {
                    instance = new GoogleLogin();
                }
            }
        }
        return instance;
    }

    public final void login(Activity activity, OnGoogleLoginListener listener) {
        String clientId = ResourceUtil.findStringByName(activity, "default_web_client_id");
        // ResourceUtil returns "" when no such string exists, so an empty value sends the lookup
        // to the manifest metadata instead.
        if (TextUtils.isEmpty(clientId)) {
            clientId = MetadataUtil.getStringMeta(activity, "default_web_client_id");
        }
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(clientId)
                .requestEmail()
                .build();
        GoogleSignInClient client = GoogleSignIn.getClient(activity, options);
        this.listener = listener;
        activity.startActivityForResult(client.getSignInIntent(), RC_SIGN_IN);
    }

    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores results for other request codes, and any repeat delivery after the listener has
        // already been answered.
        if (requestCode != RC_SIGN_IN || listener == null) {
            return;
        }
        // The field is cleared before the listener is called, so each login is answered at most
        // once, even if the same result arrives again.
        OnGoogleLoginListener current = listener;
        listener = null;
        try {
            // getResult throws ApiException when sign-in fails or is cancelled; its status code
            // reaches the listener as text.
            GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
            LogUtil.i("google login success, id = " + account.getId());
            current.onSuccess(account.getId(), account.getIdToken());
        } catch (ApiException e) {
            LogUtil.e("google login failed, statusCode = " + e.getStatusCode());
            current.onFail("google login failed, statusCode = " + e.getStatusCode());
        }
    }

    public final void logout(Activity activity) {
        // Signs out with the default options rather than the ID-token options that login built.
        GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_SIGN_IN).signOut();
    }

    public interface OnGoogleLoginListener {

        void onSuccess(String userId, String idToken);

        void onFail(String error);
    }
}
