/*
 * Reads values from the meta-data entries of the app's own manifest through PackageManager. Each
 * call looks up the ApplicationInfo again. A missing package or a missing bundle gives a default,
 * null or false, instead of an exception.
 */
package com.vallaria.support.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

public class MetadataUtil {

    static String tag="Meta-data";
    /**
     * 根据name来获取meta-data中的参数,如果不存在将返回null
     *
     * @param context
     * @param name
     * @return
     */
    public static String getStringMeta(Context context, String name) {
        String value = null;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;

            // A non-empty value is trimmed, so " abc " becomes "abc", and a value of only spaces
            // becomes an empty string, not null.
            value = bundle == null ? null : bundle.getString(name);

            if (!TextUtils.isEmpty(value)) {
                value = value.trim();
            }

            Log.i(tag,"getStringMeta name ="+name+" ,value="+value);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            value = null;
        }
        return value;
    }

    /**
     * Returns false when the key or the metadata bundle is absent or the package cannot be found.
     */
    public static boolean getBooleanMeta(Context context, String name) {
        boolean value = false;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;

            // Bundle.getBoolean returns false for a key stored under another type, so such a key
            // also reads as false.
            value = bundle != null && bundle.getBoolean(name);

            Log.i(tag,"getStringMeta name ="+name+" ,value = "+value);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            value = false;
        }
        return value;
    }

}
