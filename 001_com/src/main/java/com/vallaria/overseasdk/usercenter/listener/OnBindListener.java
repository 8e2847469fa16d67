/*
 * Callback that reports success or failure of an operation, each with a message string.
 */
package com.vallaria.overseasdk.usercenter.listener;

/**
 * 操作状态监听器
 */
public interface OnBindListener {

    void onSuccess(String msg);
    void onFail(String msg);
}
