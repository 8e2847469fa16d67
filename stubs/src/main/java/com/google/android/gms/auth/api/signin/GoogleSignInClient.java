// Stand-in for Google Play services' GoogleSignInClient (its services cannot be reached from
// here): hands out the intent of the sign-in screen and logs sign-outs.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class GoogleSignInClient {

    private static final String TAG = "GoogleSignInClient";

    private final Activity activity;

    GoogleSignInClient(Activity activity) {
        this.activity = activity;
    }

    public Intent getSignInIntent() {
        Log.i(TAG, "getSignInIntent");
        return new Intent().setClassName(activity, "com.google.android.gms.auth.api.signin.internal.SignInHubActivity");
    }

    /**
     * Only logs; Play services returns a Task.
     */
    public void signOut() {
        Log.i(TAG, "signOut");
    }
}
