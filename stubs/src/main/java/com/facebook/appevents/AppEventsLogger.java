// Stand-in for the Facebook SDK's AppEventsLogger (its services cannot be reached from here): logs
// each event's name and parameters.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger {

    private static final String TAG = "AppEventsLogger";

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        Log.i(TAG, "newLogger " + context.getPackageName());
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        StringBuilder sb = new StringBuilder("logEvent ").append(eventName).append(" {");
        // A null Bundle throws here; Facebook's accepts it.
        for (String key : parameters.keySet()) {
            sb.append(' ').append(key).append('=').append(parameters.get(key));
        }
        Log.i(TAG, sb.append(" }").toString());
    }
}
