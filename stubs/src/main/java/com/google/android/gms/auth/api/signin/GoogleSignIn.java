// Stand-in for Google Play services' GoogleSignIn (its services cannot be reached from here).
// Nothing signs in by itself: the caller starts GoogleSignInClient.getSignInIntent() (class
// com.google.android.gms.auth.api.signin.internal.SignInHubActivity) for result, and whoever plays
// the user gives that screen's result intent, read by getSignedInAccountFromIntent:
//   String extras "id" and "id_token"       -> a signed-in GoogleSignInAccount;
//   null data, or no "id_token" extra       -> ApiException with status 12501 (sign-in cancelled).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {

    private static final String TAG = "GoogleSignIn";

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        Log.i(TAG, "getClient idToken=" + options.serverClientId + " email=" + options.requestEmail);
        return new GoogleSignInClient(activity);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String idToken = data == null ? null : data.getStringExtra("id_token");
        if (idToken == null) {
            Log.i(TAG, "getSignedInAccountFromIntent: cancelled");
            return new Task<GoogleSignInAccount>(null, new ApiException(12501, "sign-in cancelled"));
        }
        String id = data.getStringExtra("id");
        Log.i(TAG, "getSignedInAccountFromIntent id=" + id + " idToken=" + idToken);
        return new Task<GoogleSignInAccount>(new GoogleSignInAccount(id, idToken), null);
    }
}
