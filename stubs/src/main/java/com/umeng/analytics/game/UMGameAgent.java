// Stand-in for Umeng game analytics' UMGameAgent (not served here): logs what it is given.
package com.umeng.analytics.game;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class UMGameAgent {

    private static final String TAG = "UMGameAgent";

    public static void init(Context context) {
        Log.i(TAG, "init " + context.getPackageName());
    }

    public static void setTraceSleepTime(boolean trace) {
        Log.i(TAG, "setTraceSleepTime " + trace);
    }

    /**
     * Unlike Umeng, which times a session between onResume and onPause, this keeps no session and
     * sends nothing.
     */
    public static void onResume(Context context) {
        Log.i(TAG, "onResume " + context);
    }

    public static void onPause(Context context) {
        Log.i(TAG, "onPause " + context);
    }

    public static void onEvent(Context context, String eventId) {
        Log.i(TAG, "onEvent " + eventId);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        Log.i(TAG, "onEvent " + eventId + " " + map);
    }

    public static void pay(double money, double coin, int source) {
        Log.i(TAG, "pay money=" + money + " coin=" + coin + " source=" + source);
    }

    public static void pay(double money, String item, int number, double price, int source) {
        Log.i(TAG, "pay money=" + money + " item=" + item + " number=" + number + " price=" + price
                + " source=" + source);
    }

    /**
     * No user is kept here, so later calls carry no user id, unlike Umeng, which attaches the
     * signed-in user to the events that follow.
     */
    public static void onProfileSignIn(String userId) {
        Log.i(TAG, "onProfileSignIn " + userId);
    }

    public static void onProfileSignOff() {
        Log.i(TAG, "onProfileSignOff");
    }

    public static void startLevel(String level) {
        Log.i(TAG, "startLevel " + level);
    }

    public static void failLevel(String level) {
        Log.i(TAG, "failLevel " + level);
    }

    public static void finishLevel(String level) {
        Log.i(TAG, "finishLevel " + level);
    }

    public static void buy(String item, int number, double price) {
        Log.i(TAG, "buy item=" + item + " number=" + number + " price=" + price);
    }

    public static void use(String item, int number, double price) {
        Log.i(TAG, "use item=" + item + " number=" + number + " price=" + price);
    }

    public static void bonus(double coin, int trigger) {
        Log.i(TAG, "bonus coin=" + coin + " trigger=" + trigger);
    }

    public static void bonus(String item, int number, double price, int trigger) {
        Log.i(TAG, "bonus item=" + item + " number=" + number + " price=" + price + " trigger=" + trigger);
    }

    public static void setPlayerLevel(int level) {
        Log.i(TAG, "setPlayerLevel " + level);
    }
}
