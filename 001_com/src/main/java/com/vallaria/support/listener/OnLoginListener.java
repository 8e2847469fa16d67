/*
 * Login callback: success gives a LoginResult, failure a message string.
 */
package com.vallaria.support.listener;

import com.vallaria.support.bean.LoginResult;

public interface OnLoginListener {
    void onSuccess(LoginResult result);

    void onFail(String msg);
}
