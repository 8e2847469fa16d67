/*
 * Shows a long toast, skipping empty text and resource ids that are zero or negative.
 */
package com.vallaria.support.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastUtils {

    public static void show(Context context, CharSequence message) {
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

    public static void show(Context context, int resId) {
        // Zero or a negative value is not a valid resource id, so it is treated as no message.
        if (resId > 0) {
            Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
        }
    }
}
