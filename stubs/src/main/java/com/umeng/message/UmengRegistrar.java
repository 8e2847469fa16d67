// Stand-in for Umeng push's UmengRegistrar (not served here): the registration id PushAgent made,
// or null before registration completes.
package com.umeng.message;

import android.content.Context;
import android.util.Log;

public class UmengRegistrar {

    public static String getRegistrationId(Context context) {
        String id = PushAgent.getInstance(context).registrationId();
        Log.i("UmengRegistrar", "getRegistrationId " + id);
        return id;
    }
}
