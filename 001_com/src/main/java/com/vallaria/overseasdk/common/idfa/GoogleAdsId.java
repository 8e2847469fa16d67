/*
 * Fetches the Google advertising ID on a background thread, stores it in the "GoogleAdsId.xml"
 * preferences together with a "hasget" flag, and then hands it to an optional callback on the main
 * thread. fetchAdsId turns any failure into the literal string "null", so storage and the callback
 * always receive a non-null value. AccountManager later reads the stored "adsId" entry when it
 * builds its install request.
 */
package com.vallaria.overseasdk.common.idfa;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.vallaria.support.utils.LogUtil;
import com.vallaria.support.utils.SharedPreferencesUtil;

public final class GoogleAdsId {

    /**
     * Blocking lookup that must run off the main thread, which is why requestAdsId calls it only
     * from its worker thread.
     */
    private static String fetchAdsId(Context context) {
        String adsId;
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);

            LogUtil.i("GoogleAdsId start getId, isLimitAdTrackingEnabled=" + adInfo.isLimitAdTrackingEnabled());

            adsId = adInfo.getId();
            LogUtil.i("GoogleAdsId start getId, id: " + adsId);

        } catch (Exception e) {
            e.printStackTrace();
            // The "null" string is the agreed placeholder; AccountManager sends the same string
            // when no ID is stored.
            adsId = "null";
        }
        return adsId;
    }


    public static void requestAdsId(final Context context, final IAdsIdCallBack callBack) {
        LogUtil.i("GoogleAdsId start getId");

        new Thread(new Runnable() {
            @Override
            public void run() {
                final String adsId = fetchAdsId(context);
                LogUtil.i("GoogleAdsId start getId,adsId= " + adsId);
                //save adsId
                try {
                    // A failure to save is swallowed on purpose, so the callback below still fires
                    // with the fetched value.
                    SharedPreferencesUtil.saveSimpleInfo(context, "GoogleAdsId.xml", "adsId", adsId);
                    SharedPreferencesUtil.saveSimpleInfo(context, "GoogleAdsId.xml", "hasget", true);
                } catch (Exception e) {
                }

                //callback to user
                if (callBack != null) {
                    // Posting to the main looper makes onGet run on the UI thread, not on the
                    // worker thread that did the lookup.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onGet(adsId);
                        }
                    });
                }
            }
        }).start();
    }

    public interface IAdsIdCallBack {
        void onGet(String adsId);
    }
}
