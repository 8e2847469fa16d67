// Stand-in for Adobe AIR's AndroidActivityWrapper (the AIR runtime is not served here): keeps the
// activity the runtime runs in and hands its results and state changes to the registered listeners.
package com.adobe.air;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AndroidActivityWrapper {
    private static final String TAG = "AndroidActivityWrapper";

    public enum ActivityState {
        STARTED, RESTARTED, RESUMED, PAUSED, STOPPED, DESTROYED
    }

    private static AndroidActivityWrapper instance = new AndroidActivityWrapper();

    private final List<ActivityResultCallback> resultListeners = new CopyOnWriteArrayList<ActivityResultCallback>();
    private final List<StateChangeCallback> stateListeners = new CopyOnWriteArrayList<StateChangeCallback>();
    private volatile Activity activity;

    private AndroidActivityWrapper() {
    }

    /** One per runtime. */
    public static synchronized AndroidActivityWrapper GetAndroidActivityWrapper() {
        return instance;
    }

    /** Host side: starts a fresh runtime, with no activity and no listeners. */
    public static synchronized void reset() {
        Log.i(TAG, "reset");
        instance = new AndroidActivityWrapper();
    }

    public void addActivityResultListener(ActivityResultCallback listener) {
        Log.i(TAG, "addActivityResultListener " + listener);
        resultListeners.add(listener);
    }

    public void addActivityStateChangeListner(StateChangeCallback listener) {
        Log.i(TAG, "addActivityStateChangeListner " + listener);
        stateListeners.add(listener);
    }

    public void removeActivityResultListener(ActivityResultCallback listener) {
        Log.i(TAG, "removeActivityResultListener " + listener);
        resultListeners.remove(listener);
    }

    public void removeActivityStateChangeListner(StateChangeCallback listener) {
        Log.i(TAG, "removeActivityStateChangeListner " + listener);
        stateListeners.remove(listener);
    }

    /** Host side. */
    public void setActivity(Activity activity) {
        Log.i(TAG, "setActivity " + activity);
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    /** Host side: hands the result to every result listener. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode + " data=" + data);
        for (ActivityResultCallback listener : resultListeners) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** Host side: hands the state to every state listener. */
    public void onActivityStateChanged(ActivityState state) {
        Log.i(TAG, "onActivityStateChanged " + state);
        for (StateChangeCallback listener : stateListeners) {
            listener.onActivityStateChanged(state);
        }
    }
}
