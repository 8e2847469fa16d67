// Stand-in for Umeng push's PushAgent (not served here): one per process (a new Application, i.e.
// a new Robolectric test, gets a new one). enable() registers a second later with a random
// registration id. Host side (what the push server does): deliverCustomMessage and
// clickCustomAction hand a message to the handlers the app set.
package com.umeng.message;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.message.entity.UMessage;

import java.util.UUID;

public class PushAgent {

    private static final String TAG = "PushAgent";

    private static PushAgent instance;

    private final Context context;
    private UmengMessageHandler messageHandler = new UmengMessageHandler();
    private UmengNotificationClickHandler clickHandler = new UmengNotificationClickHandler();
    private boolean enabled;
    private String registrationId;

    private PushAgent(Context context) {
        this.context = context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        Context app = context instanceof Application ? context : context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new PushAgent(app);
        }
        return instance;
    }

    public void setDebugMode(boolean debug) {
        Log.i(TAG, "setDebugMode " + debug);
    }

    public void enable() {
        Log.i(TAG, "enable, already enabled=" + enabled);
        if (enabled) {
            return;
        }
        enabled = true;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                registrationId = UUID.randomUUID().toString().replace("-", "");
                Log.i(TAG, "registered " + registrationId);
            }
        }, 1000);
    }

    public void onAppStart() {
        Log.i(TAG, "onAppStart");
    }

    public boolean isRegistered() {
        Log.i(TAG, "isRegistered " + (registrationId != null));
        return registrationId != null;
    }

    String registrationId() {
        return registrationId;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        Log.i(TAG, "setMessageHandler " + handler);
        messageHandler = handler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        Log.i(TAG, "setNotificationClickHandler " + handler);
        clickHandler = handler;
    }

    /** Host side: the push server delivers a custom message. */
    public void deliverCustomMessage(UMessage msg) {
        Log.i(TAG, "deliverCustomMessage " + msg.custom);
        messageHandler.dealWithCustomMessage(context, msg);
    }

    /** Host side: the user clicks a notification carrying a custom action. */
    public void clickCustomAction(UMessage msg) {
        Log.i(TAG, "clickCustomAction " + msg.custom);
        clickHandler.dealWithCustomAction(context, msg);
    }
}
