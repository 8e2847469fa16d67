// Stand-in for Adobe AIR's StateChangeCallback (the AIR runtime is not served here): told of the
// runtime activity's state changes.
package com.adobe.air;

import android.content.res.Configuration;

public interface StateChangeCallback {
    void onActivityStateChanged(AndroidActivityWrapper.ActivityState state);

    void onConfigurationChanged(Configuration newConfig);
}
