// Stand-in for the AppsFlyer SDK's AppsFlyerLib (not served here): logs what it is given and
// makes the AppsFlyer id once per process.
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {

    private static final String TAG = "AppsFlyerLib";

    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private String uid;

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void init(String devKey, AppsFlyerConversionListener listener, Context context) {
        Log.i(TAG, "init devKey=" + devKey);
    }

    public void startTracking(Application application) {
        Log.i(TAG, "startTracking " + application.getPackageName());
    }

    public void setDebugLog(boolean debug) {
        Log.i(TAG, "setDebugLog " + debug);
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i(TAG, "trackEvent " + eventName + " " + eventValues);
    }

    /**
     * The AppsFlyer SDK keeps one id for the install, but this stub makes a new random UUID in
     * each process.
     */
    public synchronized String getAppsFlyerUID(Context context) {
        if (uid == null) {
            uid = UUID.randomUUID().toString();
        }
        Log.i(TAG, "getAppsFlyerUID " + uid);
        return uid;
    }
}
