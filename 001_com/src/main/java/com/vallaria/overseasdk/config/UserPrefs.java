/*
 * Saves and reads the user's app token, user id and login flag as simple values in the shared
 * preferences store named mc.db.
 */
package com.vallaria.overseasdk.config;

import android.content.Context;

import com.vallaria.support.utils.SharedPreferencesUtil;

public final class UserPrefs {
    public static void setToken(Context context, String token) {
        SharedPreferencesUtil.saveSimpleInfo(context,"mc.db","app_token",token);
    }

    /**
     * Reads back the value saved by setToken under the same store and key.
     */
    public static String getToken(Context context) {
        return SharedPreferencesUtil.getSimpleString(context,"mc.db","app_token");
    }

    public static void setUserId(Context context, String id) {
        SharedPreferencesUtil.saveSimpleInfo(context,"mc.db","mc_user_id",id);
    }

    public static void setLogin(Context context, boolean login) {
        SharedPreferencesUtil.saveSimpleInfo(context,"mc.db","login",login);
    }
}
