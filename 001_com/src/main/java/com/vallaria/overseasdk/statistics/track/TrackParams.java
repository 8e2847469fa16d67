/*
 * Supplies event-tracking values by reading them from the trackParams.xml shared preferences
 * store.
 */
package com.vallaria.overseasdk.statistics.track;

import android.content.Context;

import com.vallaria.support.utils.SharedPreferencesUtil;

/**
 * 获取埋点所需参数
 */
public final class TrackParams {
    //货币类型
    public static String getCurrency(Context context) {
        // The file name and CURRENCY key must match exactly what the code that stores the currency
        // uses.
        return SharedPreferencesUtil.getSimpleString(context, "trackParams.xml", "CURRENCY");
    }
}
