// Stand-in for Firebase Analytics' FirebaseAnalytics (not served here): logs each event's name and
// parameters.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            Log.i(TAG, "getInstance " + context.getPackageName());
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * A null params Bundle throws a NullPointerException here at keySet(), unlike Firebase, which
     * accepts null params; no event is sent anywhere.
     */
    public void logEvent(String name, Bundle params) {
        StringBuilder sb = new StringBuilder("logEvent ").append(name).append(" {");
        for (String key : params.keySet()) {
            sb.append(' ').append(key).append('=').append(params.get(key));
        }
        Log.i(TAG, sb.append(" }").toString());
    }

    public static class Param {
        public static final String CURRENCY = "currency";
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String ITEM_CATEGORY = "item_category";
        public static final String QUANTITY = "quantity";
        public static final String VALUE = "value";
    }

    public static class Event {
        public static final String ECOMMERCE_PURCHASE = "ecommerce_purchase";
        public static final String ADD_TO_CART = "add_to_cart";
    }
}
