/*
 * Logout callback reporting success or failure without any arguments.
 */
package com.vallaria.support.listener;

public interface OnLogoutListener {
    void onSuccess();

    void onFail();
}
