/*
 * Hands the application instance to the McSdk singleton as soon as the process starts.
 */
package com.mc.maichisdkjava;

import android.app.Application;

import com.vallaria.overseasdk.entrance.McSdk;

public class McApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        McSdk.getInstance().initApplication(this);
    }
}
