/*
 * Turns Android broadcasts into a plain callback: the receiver keeps the listener given at
 * construction and, for any intent delivered to it, calls receivedBroadcast() without passing the
 * intent or context along.
 */
package com.vallaria.overseasdk.platform.googlepay.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 监听特定的Intent广播通知,并被其检索为
 *  Context对象的注册。当收到广播时，
 *  它的方法receivedBroadcast(), 将会被调用。这就
 *  允许进程的监听器对象实现(或扩展Activity活动)
 *  响应广播通知，而不需要创建匿名对象
 *  为了这个特殊的目的。
 */
public class IabBroadcastReceiver extends BroadcastReceiver {
    /**
     * BroadcastReceiver监听回调接口.
     */
    public interface IabBroadcastListener {
        /**
         * 当接收到Intent时调用.
         */
        void receivedBroadcast();
    }

    private IabBroadcastListener listener;

    public IabBroadcastReceiver(IabBroadcastListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With a null listener, broadcasts are received and silently ignored.
        if (listener != null) {
            listener.receivedBroadcast();
        }
    }
}
