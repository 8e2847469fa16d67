// Stand-in for Adobe AIR's FREContext (the AIR runtime is not served here): an extension context;
// its status events go, logged, to the listener the host sets.
package com.adobe.fre;

import android.app.Activity;
import android.util.Log;

import com.adobe.air.AndroidActivityWrapper;

import java.util.Map;

public abstract class FREContext {
    private static final String TAG = "FREContext";

    /** Host side: receives every status event, on the thread that dispatched it. */
    public interface StatusEventListener {
        void onStatusEvent(String code, String level);
    }

    private volatile StatusEventListener statusEventListener;

    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();

    /** The activity the runtime runs in. */
    public Activity getActivity() {
        return AndroidActivityWrapper.GetAndroidActivityWrapper().getActivity();
    }

    /** Host side. */
    public void setStatusEventListener(StatusEventListener listener) {
        statusEventListener = listener;
    }

    public void dispatchStatusEventAsync(String code, String level) {
        Log.i(TAG, "dispatchStatusEventAsync code=" + code + " level=" + level);
        StatusEventListener listener = statusEventListener;
        if (listener != null) {
            // Runs at once on the caller's thread; AIR delivers it later.
            listener.onStatusEvent(code, level);
        }
    }
}
