/*
 * Holds one eagerly created wrapper around FirebaseAnalytics. init stores the analytics instance,
 * and every track method dereferences it, so init must run before any event is logged. trackEvent
 * converts a generic map into a Bundle. trackPurchase and trackAddToCart fill Firebase's standard
 * e-commerce parameters.
 */
package com.vallaria.overseasdk.statistics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.vallaria.support.utils.LogUtil;

import java.util.Map;

public final class FirebaseTracking {

  private FirebaseTracking() {
  }

  private FirebaseAnalytics mFirebaseAnalytics;

  private static FirebaseTracking instance;

  static {
    // The instance is created when the class loads, so getInstance needs no lock or null check.
    instance = new FirebaseTracking();
  }

  public static FirebaseTracking getInstance() {
    return instance;
  }

  public final void init(Context context) {
    LogUtil.i("firebase 初始化...");

    mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
  }

  public final void trackEvent(String eventName, Map<String, Object> eventValue) {
    LogUtil.i("firebase 事件上报...");
    Bundle params = new Bundle();
    if (eventValue != null && eventValue.size() > 0) {
      // Uses the same conversion rules as FacebookTracking: the five listed types stay typed,
      // anything else including null is sent as String.valueOf text, and a null map gives an empty
      // Bundle.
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

    mFirebaseAnalytics.logEvent(eventName, params);
  }

  /**
   * contentType is only logged and is not added to the Firebase parameters.
   */
  public final void trackPurchase(String contentType, float revenue, String currency) {
    LogUtil.i("FirebaseTracking trackPurchase = " + contentType);
    Bundle params = new Bundle();
    params.putString(FirebaseAnalytics.Param.CURRENCY, currency);
    // Going through String.valueOf keeps the float's decimal text. For example, 4.99f becomes
    // 4.99, where a plain widening cast would give 4.989999771118164.
    params.putDouble(FirebaseAnalytics.Param.VALUE, Double.parseDouble(String.valueOf(revenue)));

    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ECOMMERCE_PURCHASE, params);
  }

  public final void trackAddToCart(String itemCartName, String itemCartId, float totalOrderCharge, String paymentCurrency) {
    Bundle params = new Bundle();
    params.putString(FirebaseAnalytics.Param.ITEM_ID, itemCartId);
    params.putString(FirebaseAnalytics.Param.ITEM_NAME, itemCartName);
    // The category is fixed as "prop" and the quantity as long 1. The currency is passed as given,
    // with no default.
    params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "prop");
    params.putLong(FirebaseAnalytics.Param.QUANTITY, 1);
    params.putDouble(FirebaseAnalytics.Param.VALUE, Double.parseDouble(String.valueOf(totalOrderCharge)));
    params.putString(FirebaseAnalytics.Param.CURRENCY, paymentCurrency);

    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_TO_CART, params);
  }
}
