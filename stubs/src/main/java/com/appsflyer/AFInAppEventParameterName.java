// Stand-in for the AppsFlyer SDK's AFInAppEventParameterName (not served here): the parameter
// names used.
package com.appsflyer;

public interface AFInAppEventParameterName {

    String REVENUE = "af_revenue";

    String PRICE = "af_price";

    String CONTENT_TYPE = "af_content_type";

    String CONTENT_ID = "af_content_id";

    String CURRENCY = "af_currency";

    String QUANTITY = "af_quantity";
}
