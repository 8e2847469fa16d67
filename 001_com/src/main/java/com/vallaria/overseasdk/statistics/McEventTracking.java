/*
 * Fans analytics out to AppsFlyer, Facebook and Firebase. init decides which backends are active
 * from configured keys and initialises only those. The track methods then forward each event to
 * every enabled backend. Role events bypass the flags and go to RoleReporter. The flags are static
 * and start false, so track calls before init send nothing to the three backends.
 */
package com.vallaria.overseasdk.statistics;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.vallaria.overseasdk.statistics.role.RoleReporter;
import com.vallaria.support.utils.LogUtil;
import com.vallaria.support.utils.MetadataUtil;
import com.vallaria.support.utils.ResourceUtil;

import java.util.Map;

public class McEventTracking {

  private McEventTracking() {
  }

  private static McEventTracking instance;

  public static McEventTracking getInstance() {
    if (instance == null) {
      synchronized (McEventTracking.class) {
        if (instance == null) {
          instance = new McEventTracking();
        }
      }
    }

    return instance;
  }

  /**
   * These flags are static, so every caller shares the values set by the most recent init.
   */
  private static boolean fcmEnabled = false;
  private static boolean appsFlyerEnabled = false;
  private static boolean facebookEnabled = false;

  public void init(Application application) {
    // Facebook is enabled when facebook_app_id is non-empty, either as a string resource or as
    // manifest meta-data.
    if (!TextUtils.isEmpty(ResourceUtil.findStringByName(application.getApplicationContext(), "facebook_app_id"))
        || !TextUtils.isEmpty(MetadataUtil.getStringMeta(application.getApplicationContext(), "facebook_app_id"))) {
      facebookEnabled = true;
    } else {
      facebookEnabled = false;
    }

    // AppsFlyer is enabled by af_dev_key from either the same resource or the meta-data source.
    if (!TextUtils.isEmpty(ResourceUtil.findStringByName(application.getApplicationContext(), "af_dev_key"))
        || !TextUtils.isEmpty(MetadataUtil.getStringMeta(application.getApplicationContext(), "af_dev_key"))) {
      appsFlyerEnabled = true;
    } else {
      appsFlyerEnabled = false;
    }

    // FCM is enabled only by a gcm_defaultSenderId string resource. Unlike the other two backends,
    // there is no meta-data fallback.
    if (!TextUtils.isEmpty(ResourceUtil.findStringByName(application.getApplicationContext(), "gcm_defaultSenderId"))) {
      fcmEnabled = true;
    } else {
      fcmEnabled = false;
    }

    if (facebookEnabled) {
      FacebookTracking.getInstance().init(application);
    }

    if (appsFlyerEnabled) {
      AppsFlyerTracking.getInstance();
      LogUtil.i("AfEventTracking init...");
      AppsFlyerLib.getInstance().setDebugLog(true);
      // The listener only writes conversion and attribution errors to the log, and app-open
      // attribution data is ignored.
      AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
        @Override
        public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
          for (String attrName : conversionData.keySet()) {
            Log.d("AppsFlyer_4.8.15", "attribute: " + attrName + " = " + conversionData.get(attrName));
          }
        }

        @Override
        public void onInstallConversionFailure(String errorMessage) {
          Log.d("AppsFlyer_4.8.15", "error getting conversion data: " + errorMessage);
        }

        @Override
        public void onAppOpenAttribution(Map<String, String> conversionData) {
        }

        @Override
        public void onAttributionFailure(String errorMessage) {
          Log.d("AppsFlyer_4.8.15", "error onAttributionFailure : " + errorMessage);
        }
      };
      String devKey = ResourceUtil.findStringByName(application, "af_dev_key");
      // The resource value takes precedence. If the resource is empty, the meta-data value is
      // used, which the enable check above ensured is non-empty.
      String afDevKey = TextUtils.isEmpty(devKey) ? MetadataUtil.getStringMeta(application, "af_dev_key") : devKey;
      AppsFlyerLib.getInstance().init(afDevKey, conversionListener, application.getApplicationContext());
      // Tracking starts only after init has received the dev key and the listener.
      AppsFlyerLib.getInstance().startTracking(application);
    }

    if (fcmEnabled) {
      FirebaseTracking.getInstance().init(application);
    }
  }

  /**
   * Generic events go to all three backends, each only if its flag is set.
   */
  public void trackEvent(Context context, String eventName, Map<String, Object> eventValue) {
    if (appsFlyerEnabled) {
      AppsFlyerTracking.getInstance().trackEvent(context, eventName, eventValue);
    }

    if (facebookEnabled) {
      FacebookTracking.getInstance().trackEvent(context, eventName, eventValue);
    }

    if (fcmEnabled) {
      FirebaseTracking.getInstance().trackEvent(eventName, eventValue);
    }
  }

  /**
   * Add-to-cart and purchase events are not sent to Facebook, only to AppsFlyer and Firebase.
   */
  public void trackAddToCart(Context context, String itemCartName, String itemCartId, float priceIndex, String priceCurrency) {
    if (appsFlyerEnabled) {
      AppsFlyerTracking.getInstance().trackAddToCart(context, itemCartName, itemCartId, priceIndex, priceCurrency);
    }

    if (fcmEnabled) {
      FirebaseTracking.getInstance().trackAddToCart(itemCartName, itemCartId, priceIndex, priceCurrency);
    }
  }

  /**
   * productId reaches only AppsFlyer, because the Firebase purchase call takes just the type,
   * price and currency.
   */
  public void trackPurchase(Context context, String contentType, String productId, float price, String paymentCurrency) {
    if (appsFlyerEnabled) {
      AppsFlyerTracking.getInstance().trackPurchase(context, contentType, productId, price, paymentCurrency);
    }

    if (fcmEnabled) {
      FirebaseTracking.getInstance().trackPurchase(contentType, price, paymentCurrency);
    }
  }

  public void createRoleEvent(Context context, String serverId, String serverName, String roleId, String roleName) {
    LogUtil.i("createRoleEvent...");
    RoleReporter.getInstance().createRole(context, serverId, serverName, roleId, roleName);
  }

  public void roleLevelUp(Context context, String serverId, String roleId, int level) {
    LogUtil.i("roleLevelUp...");
    RoleReporter.getInstance().roleLevelUp(context, serverId, roleId, level);
  }

  public void durationPerInning(Context context, String uid, String roleId, long elapsedRealtime) {
    LogUtil.i("durationPerInning...");
    // The elapsed time is reported as a generic RoleReporter event named "_duration_per_inning_",
    // with its value converted to a decimal string.
    RoleReporter.getInstance().reportEvent(context, uid, roleId, "_duration_per_inning_", String.valueOf(elapsedRealtime));
  }
}
