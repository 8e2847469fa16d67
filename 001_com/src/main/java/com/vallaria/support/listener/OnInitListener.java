/*
 * Initialization callback: success or failure, neither carrying any detail.
 */
package com.vallaria.support.listener;

public interface OnInitListener {
    void onSuccess();

    void onFail();
}
