/*
 * Contract for a payment channel tied to an Activity: set up, start a purchase, forward activity
 * results, release.
 */
package com.vallaria.support.commoninterface;

import android.app.Activity;
import android.content.Intent;

public interface IPayment {
    void init(Activity activity);

    void pay(Activity activity, String productId, String orderNum);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onDestroy();
}
