// Stand-in for Umeng push's UmengMessageHandler (not served here): receives custom messages;
// this one only logs them.
package com.umeng.message;

import android.content.Context;
import android.util.Log;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

    public void dealWithCustomMessage(Context context, UMessage msg) {
        Log.i("UmengMessageHandler", "dealWithCustomMessage " + msg.custom);
    }
}
