// Stand-in for Umeng feedback's FeedbackAgent (not served here): logs what it is asked.
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

public class FeedbackAgent {

    private static final String TAG = "FeedbackAgent";

    public FeedbackAgent(Context context) {
        Log.i(TAG, "new FeedbackAgent " + context.getPackageName());
    }

    public void sync() {
        Log.i(TAG, "sync");
    }
}
