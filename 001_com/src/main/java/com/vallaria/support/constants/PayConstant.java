/*
 * Numeric codes for currency, payment channel and payment state that the SDK and its server share;
 * each nested class groups one kind of code.
 */
package com.vallaria.support.constants;

public class PayConstant {
    public static class Currency{
        public static final int RMB = 1;
        public static final int USD = 2;
    }

    /**
     * Sent as "payType" when an order is created and appended to the verify URL path when a result
     * is reported.
     */
    public static class PayType{
        public static final int ALIPAY_SDK = 1;
        public static final int ALIPAY_H5 = 2;
        public static final int ADYEN_H5 = 3;
        public static final int PAYPAL_H5 = 4;
        public static final int BRAINTREE_H5 = 5;
        public static final int ONESTORE = 6;
        public static final int WECHAT_SDK = 7;
        public static final int WECHAT_H5 = 8;
        public static final int APPLE = 9;
        public static final int GOOGLE = 10;
    }

    public static class PayStatus{
        public static final int WAIT_PAY = 0;
        public static final int SUC = 1;
        public static final int FAIL= 2;
    }
}
