// Stand-in for Google Play services' AdvertisingIdClient (its services cannot be reached from
// here): the advertising id lookup always fails.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

public class AdvertisingIdClient {

    private static final String TAG = "AdvertisingIdClient";

    /**
     * This stub always throws, but Google Play services' client returns the device's advertising
     * id info when its services are reachable.
     */
    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        Log.i(TAG, "getAdvertisingIdInfo " + context.getPackageName() + ": Google Play services not available");
        throw new IOException("Google Play services not available");
    }

    public static final class Info {

        private final String id;
        private final boolean limitAdTrackingEnabled;

        public Info(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }
}
