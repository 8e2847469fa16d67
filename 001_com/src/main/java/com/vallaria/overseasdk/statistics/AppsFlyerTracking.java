/*
 * Static wrappers that forward analytics to the AppsFlyer SDK. trackEvent passes the caller's map
 * through unchanged. trackPurchase and trackAddToCart build AppsFlyer's standard parameter maps.
 * The methods are static, so getInstance only creates an unused object. AppsFlyer itself is
 * initialised in McEventTracking.init.
 */
package com.vallaria.overseasdk.statistics;

import android.content.Context;
import android.text.TextUtils;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.vallaria.support.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerTracking {

  private AppsFlyerTracking() {
  }

  private static AppsFlyerTracking instance;

  /**
   * Lazily creates one instance, with a recheck under the class lock, though no method here needs
   * it.
   */
  public static AppsFlyerTracking getInstance() {
    if (instance == null) {
      synchronized (AppsFlyerTracking.class) {
        if (instance == null) {
          instance = new AppsFlyerTracking();
        }
      }
    }

    return instance;
  }

  /**
   * The raw map is handed to AppsFlyer with no key or type conversion.
   */
  public static void trackEvent(Context context, String eventName, Map eventValue) {
    LogUtil.i("AfEventTracking trackEvent = " + eventName);
    AppsFlyerLib.getInstance().trackEvent(context, eventName, eventValue);
  }

  public static void trackPurchase(Context context, String contentType, String contentId, float revenue, String currency) {
    LogUtil.i("AfEventTracking trackPurchase = " + contentType);
    Map eventValue = new HashMap();
    eventValue.put(AFInAppEventParameterName.REVENUE, revenue);
    eventValue.put(AFInAppEventParameterName.CONTENT_TYPE, contentType);
    eventValue.put(AFInAppEventParameterName.CONTENT_ID, contentId); // 购买的产品的唯一标识
    // A null or empty currency defaults to USD. For example, trackPurchase(ctx, "gem", "p1",
    // 4.99f, null) sends CURRENCY "USD".
    if (TextUtils.isEmpty(currency)) {
      currency = "USD";
    }

    eventValue.put(AFInAppEventParameterName.CURRENCY, currency);
    AppsFlyerLib.getInstance().trackEvent(context, AFInAppEventType.PURCHASE, eventValue);
  }

  /**
   * The quantity is fixed at 1. Unlike trackPurchase, the currency is passed as given, with no
   * default.
   */
  public static void trackAddToCart(Context context, String contentType, String contentId, float priceIndex, String priceCurrency) {
    LogUtil.i("AfEventTracking trackAddToCart = " + contentType);
    Map eventValue = new HashMap();
    eventValue.put(AFInAppEventParameterName.PRICE, priceIndex);
    eventValue.put(AFInAppEventParameterName.CONTENT_ID, contentId);
    eventValue.put(AFInAppEventParameterName.CONTENT_TYPE, contentType);
    eventValue.put(AFInAppEventParameterName.CURRENCY, priceCurrency);
    eventValue.put(AFInAppEventParameterName.QUANTITY, 1);
    AppsFlyerLib.getInstance().trackEvent(context, AFInAppEventType.ADD_TO_CART, eventValue);
  }
}
