/*
 * Rescales the app's and each activity's DisplayMetrics so that a layout drawn for a template
 * screen fills the real screen in the same proportion. init must run first, usually from the
 * Application. It computes the target density, dpi and font scale into static fields and writes
 * them into the application's metrics. setAutoDensity then copies those same fields into an
 * activity's metrics. A registered configuration callback recomputes the font values when the
 * system font scale changes.
 */
package com.vallaria.support.utils;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.util.Log;

public class AutoUtils {
    private static float targetDensity;//目标像素密度
    private static int targetDensityDpi;//目标像素密度dpi
    /**
     * System scaled density as read from the application's resources, unlike targetScaledDensity,
     * which is the adjusted value written into metrics.
     */
    public static float targetScaleDensity;//字体缩放比例
    private static float targetScaledDensity;//目标的字体缩放比例


    public static void init(final Application application, @NonNull int templateWidth, @NonNull int templateHeight, @NonNull float templateDensity) {
        Log.w("yoyo", "--> templateWidth = " + templateWidth + " ,templateHeight = " + templateHeight + " ,templateDensity =" + templateDensity);

        final DisplayMetrics appDisplayMetrics = application.getResources().getDisplayMetrics();

        // Read before the metrics are overwritten below, so later font recalculations still divide
        // by the device's own density.
        float applicationDensity = appDisplayMetrics.density;
        targetScaleDensity = appDisplayMetrics.scaledDensity;

        // Keeps the system font scale current after a settings change, and the target font scale
        // that activities take with it.
        application.registerComponentCallbacks(new ComponentCallbacks() {
            @Override
            public void onConfigurationChanged(Configuration configuration) {
                if (configuration != null && configuration.fontScale > 0) {
                    targetScaleDensity = application.getResources().getDisplayMetrics().scaledDensity;
                    // Only the stored targets change here; an activity picks them up on its next
                    // setAutoDensity call.
                    targetScaledDensity = (targetDensity * targetScaleDensity) / applicationDensity;
                }
            }

            @Override
            public void onLowMemory() {
            }
        });

        boolean isLandscape;//是否是横屏设置
        // A square screen counts as landscape and is scaled by its height.
        if (appDisplayMetrics.widthPixels < appDisplayMetrics.heightPixels) {
            isLandscape = false;
        } else {
            isLandscape = true;
        }

        Log.w("yoyo", "--> appDisplayMetrics.widthPixels = " + appDisplayMetrics.widthPixels + " ,appDisplayMetrics.heightPixels = " + appDisplayMetrics.heightPixels);
        //如果不是横屏设置那么根据屏幕宽度测算屏幕密度
        if (!isLandscape) {
            // Example: widthPixels 1080, templateWidth 360 and templateDensity 1 give 3.0, so 360
            // template units span the full width and the target dpi is 3.0 × 160 = 480.
            targetDensity = (appDisplayMetrics.widthPixels * templateDensity) / templateWidth;
        } else {
            //反之根据屏幕高度测算
            targetDensity = (appDisplayMetrics.heightPixels * templateDensity) / templateHeight;
        }

        //计算目标dpi
        targetDensityDpi = (int) (targetDensity * DisplayMetrics.DENSITY_DEFAULT);
        //得到目标字体缩放比例
        targetScaledDensity = (targetDensity * targetScaleDensity) / applicationDensity;
        Log.w("yoyo", "--> appDisplayMetrics.density = " + appDisplayMetrics.density + " ,appDisplayMetrics.densityDpi = " + appDisplayMetrics.densityDpi + " ,appDisplayMetrics.scaledDensity =" + appDisplayMetrics.scaledDensity);
        //给当前应用设置新的像素密度以及字体缩放比例
        appDisplayMetrics.density = targetDensity;
        appDisplayMetrics.densityDpi = targetDensityDpi;
        // The user's font scale ratio is kept: system density 2.75, scaledDensity 3.025 and target
        // 3.0 give 3.0 × 3.025 / 2.75 = 3.3.
        appDisplayMetrics.scaledDensity = targetScaledDensity;
        Log.w("yoyo", "--> targetDensity = " + targetDensity + " ,targetDensityDip = " + targetDensityDpi + " targetScaledDensity =" + targetScaledDensity);
    }


    public static void setAutoDensity(@NonNull Activity activity) throws Exception {
        // targetDensity stays 0 until init runs, so an activity set up before initialization fails
        // here.
        if (targetDensity <= 0) {
            throw new Exception("please invoke McSdk.initApplication() in your Application onCreate()");
        }

        DisplayMetrics activityDisplayMetrics = activity.getResources().getDisplayMetrics();
        activityDisplayMetrics.scaledDensity = targetScaledDensity;
        activityDisplayMetrics.density = targetDensity;
        activityDisplayMetrics.densityDpi = targetDensityDpi;
        Log.w("yoyo", "--> activityDisplayMetrics.density = " + activityDisplayMetrics.density + " ,activityDisplayMetrics.densityDpi = " + activityDisplayMetrics.densityDpi + " activityDisplayMetrics.scaledDensity =" + activityDisplayMetrics.scaledDensity);

    }


}
