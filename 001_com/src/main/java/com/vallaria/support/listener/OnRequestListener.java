/*
 * Request callback: success passes an untyped result, failure a message or null.
 */
package com.vallaria.support.listener;

public interface OnRequestListener {
    void onSuccess(Object o);

    void onFail(String status);
}
