/*
 * Payment callback reporting success or failure without any details.
 */
package com.vallaria.support.listener;

public interface OnPayListenter {
    void onSuccess();

    void onFail();
}
