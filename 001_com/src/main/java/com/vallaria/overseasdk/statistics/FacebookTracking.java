/*
 * Sends custom events to Facebook App Events. init enables debug and app-event logging, runs
 * FacebookFactory's init and builds the logger from the Application. trackEvent copies the
 * caller's map into a Bundle and logs it. If trackEvent runs before init, it creates the logger
 * from the given context instead.
 */
package com.vallaria.overseasdk.statistics;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.vallaria.overseasdk.platform.facebook.FacebookFactory;
import com.vallaria.support.utils.LogUtil;

import java.util.Map;

public class FacebookTracking {

  private FacebookTracking() {
  }

  private static FacebookTracking instance;

  public static FacebookTracking getInstance() {
    if (instance == null) {
      synchronized (FacebookTracking.class) {
        if (instance == null) {
          instance = new FacebookTracking();
        }
      }
    }

    return instance;
  }

  private AppEventsLogger appEventsLogger;

  public final void init(Application application) {
    LogUtil.i("FbEventTracking init...");
    // Debug mode and APP_EVENTS logging are switched on unconditionally whenever init runs.
    FacebookSdk.setIsDebugEnabled(true);
    FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
    FacebookFactory.getInstance().init(application);
    appEventsLogger = AppEventsLogger.newLogger(application);
  }

  public final void trackEvent(Context context, String eventName, Map<String, Object> eventValue) {
    LogUtil.i("FbEventTracking trackEvent...");
    // This lazy creation keeps trackEvent usable when init was skipped, for example when
    // McEventTracking found no Facebook app id.
    if (appEventsLogger == null) {
      appEventsLogger = AppEventsLogger.newLogger(context);
    }

    Bundle params = new Bundle();
    // A null or empty map logs the event with an empty Bundle. String, Integer, Float, Double and
    // Boolean values keep their type. Any other value becomes text, so 5L is sent as "5" and null
    // as "null".
    if (eventValue != null && eventValue.size() > 0) {
      for (String key : eventValue.keySet()) {
        Object value = eventValue.get(key);
        if (value instanceof String) {
          params.putString(key, (String) value);
        } else if (value instanceof Integer) {
          params.putInt(key, (Integer) value);
        } else if (value instanceof Float) {
          params.putFloat(key, (Float) value);
        } else if (value instanceof Double) {
          params.putDouble(key, (Double) value);
        } else if (value instanceof Boolean) {
          params.putBoolean(key, (Boolean) value);
        } else {
          params.putString(key, String.valueOf(value));
        }
      }
    }

    appEventsLogger.logEvent(eventName, params);
  }
}
