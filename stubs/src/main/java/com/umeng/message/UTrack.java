// Stand-in for Umeng push's UTrack (not served here): logs the messages it is told about.
package com.umeng.message;

import android.content.Context;
import android.util.Log;

import com.umeng.message.entity.UMessage;

public class UTrack {

    private static final String TAG = "UTrack";

    private static final UTrack instance = new UTrack();

    private UTrack() {
    }

    public static UTrack getInstance(Context context) {
        return instance;
    }

    public void trackMsgClick(UMessage msg) {
        Log.i(TAG, "trackMsgClick " + msg.custom);
    }
}
