// Stand-in for Umeng push's UmengNotificationClickHandler (not served here): receives custom
// click actions; this one only logs them.
package com.umeng.message;

import android.content.Context;
import android.util.Log;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {

    public void dealWithCustomAction(Context context, UMessage msg) {
        Log.i("UmengNotificationClickHandler", "dealWithCustomAction " + msg.custom);
    }
}
