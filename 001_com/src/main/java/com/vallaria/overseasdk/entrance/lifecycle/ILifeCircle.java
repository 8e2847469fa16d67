/*
 * Callbacks that match the Android Activity lifecycle, plus the activity-result and
 * permission-result events. Each callback receives the Activity it concerns, so one implementation
 * can respond to these events for whichever Activity reports them.
 */
package com.vallaria.overseasdk.entrance.lifecycle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public interface ILifeCircle {
    void onCreate(Activity activity, Bundle bundle);

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);
}
