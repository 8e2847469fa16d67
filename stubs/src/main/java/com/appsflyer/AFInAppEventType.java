// Stand-in for the AppsFlyer SDK's AFInAppEventType (not served here): the event names used.
package com.appsflyer;

public interface AFInAppEventType {

    String PURCHASE = "af_purchase";

    String ADD_TO_CART = "af_add_to_cart";
}
