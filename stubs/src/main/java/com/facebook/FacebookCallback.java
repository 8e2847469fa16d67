// Stand-in for the Facebook SDK's FacebookCallback (its services cannot be reached from here).
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
