/*
 * Reads the boolean resource named loadMini, returning false when it is missing or the lookup
 * throws.
 */
package com.vallaria.overseasdk.config;

import android.content.Context;

import com.vallaria.support.utils.ResourceUtil;

public final class MiniLoader {

    public static boolean isMini(Context context) {
        boolean isLoadMini = false;
        try {
            isLoadMini = context.getResources().getBoolean(ResourceUtil.findBoolIdByName(context, "loadMini"));
        } catch (Exception e) {
        }
        return isLoadMini;
    }
}
