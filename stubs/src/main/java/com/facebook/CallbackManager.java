// Stand-in for the Facebook SDK's CallbackManager (its services cannot be reached from here).
// Nothing signs in by itself: LoginManager.logInWithReadPermissions starts the sign-in screen
// (class com.facebook.FacebookActivity) for result with request code 64206, and whoever plays the
// user hands that screen's result to onActivityResult:
//   RESULT_OK with String extras "access_token" and "user_id" -> FacebookCallback.onSuccess;
//   RESULT_OK with a String extra "error", or without "access_token" -> onError;
//   RESULT_CANCELED (or any other result code)                  -> onCancel.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.login.LoginResult;

public class CallbackManager {

    public static final int LOGIN_REQUEST_CODE = 64206;

    private static final String TAG = "CallbackManager";

    private FacebookCallback<LoginResult> loginCallback;

    private CallbackManager() {
    }

    /** Used by LoginManager.registerCallback. */
    public void setLoginCallback(FacebookCallback<LoginResult> callback) {
        loginCallback = callback;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode
                + " data=" + (data == null ? null : data.getExtras()));
        if (requestCode != LOGIN_REQUEST_CODE || loginCallback == null) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK) {
            loginCallback.onCancel();
            return true;
        }
        String error = data == null ? null : data.getStringExtra("error");
        String token = data == null ? null : data.getStringExtra("access_token");
        if (error != null || token == null) {
            loginCallback.onError(new FacebookException(error != null ? error : "no access token"));
        } else {
            loginCallback.onSuccess(new LoginResult(new AccessToken(token, data.getStringExtra("user_id"))));
        }
        return true;
    }

    public static class Factory {

        public static CallbackManager create() {
            Log.i(TAG, "create");
            return new CallbackManager();
        }
    }
}
